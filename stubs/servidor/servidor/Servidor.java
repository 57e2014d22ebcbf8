package servidor;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the company's web server, which can't be had here. It answers every call of the app
 * on its own data (seeded from stubs/datos.json): HTTPS on 127.0.0.1:443 for every host name the app
 * names (mapped by stubs/hosts) and plain HTTP on 127.0.0.1:9090 for the office door.
 */
public final class Servidor {

    public interface Manejador {
        Object responder(Map<String, String> p) throws Exception;
    }

    public static JsonObject datos;
    private static final Map<String, Manejador> acciones = new HashMap<>(), paginas = new HashMap<>();
    private static final Map<String, Map<String, String>> ultimos = new ConcurrentHashMap<>();
    private static final Map<String, Integer> cuentas = new ConcurrentHashMap<>();
    private static boolean iniciado;

    public static synchronized void iniciar() throws Exception {
        if (iniciado) return;
        reiniciarDatos();
        AccionesSesion.registrar();
        AccionesHseq.registrar();
        AccionesReportes.registrar();
        AccionesRis.registrar();
        Paginas.registrar();
        AccionesNotificaciones.registrar();

        char[] clave = "servidor".toCharArray();
        KeyStore almacen = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(carpeta().resolve("servidor.p12").toFile())) {
            almacen.load(in, clave);
        }
        KeyManagerFactory claves = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        claves.init(almacen, clave);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(claves.getKeyManagers(), null, null);
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 9090), 0);
            for (HttpServer s : new HttpServer[]{https, http}) {
                s.createContext("/", Servidor::atender);
                s.setExecutor(Executors.newFixedThreadPool(4));
                s.start();
            }
        } catch (BindException e) {
            throw new IllegalStateException("Los puertos 443 y 9090 ya están en uso", e);
        }
        iniciado = true;
    }

    /** Vuelve a los datos del archivo, para que cada prueba parta de lo mismo. */
    public static synchronized void reiniciarDatos() throws IOException {
        datos = JsonParser.parseString(Files.readString(carpeta().resolve("datos.json"))).getAsJsonObject();
        ultimos.clear();
        cuentas.clear();
    }

    static Path carpeta() {
        return Path.of(System.getProperty("stubs", "stubs"));
    }

    public static void accion(String nombre, Manejador m) {
        acciones.put(nombre, m);
    }

    public static void pagina(String ruta, Manejador m) {
        paginas.put(ruta, m);
    }

    public static Map<String, String> ultimo(String clave) {
        return ultimos.get(clave);
    }

    public static int cuenta(String clave) {
        return cuentas.getOrDefault(clave, 0);
    }

    public static JsonArray lista(String seccion) {
        if (!datos.has(seccion)) datos.add(seccion, new JsonArray());
        return datos.getAsJsonArray(seccion);
    }

    public static JsonObject usuario(String usuario) {
        for (JsonElement e : lista("usuarios")) {
            if (e.getAsJsonObject().get("usuario").getAsString().equals(usuario)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Usuarios y nombres completos de quienes trabajan en la faena, como dos listas paralelas. */
    public static JsonArray[] personalDeFaena(String faena) {
        JsonArray usuarios = new JsonArray(), nombres = new JsonArray();
        for (JsonElement e : lista("usuarios")) {
            JsonObject u = e.getAsJsonObject();
            for (JsonElement f : u.getAsJsonArray("faenas")) {
                if (f.getAsString().equals(faena)) {
                    usuarios.add(u.get("usuario"));
                    nombres.add(u.get("nombre_completo"));
                }
            }
        }
        return new JsonArray[]{usuarios, nombres};
    }

    /** El usuario cuyas credenciales en Base64 (sin relleno, quizá con salto de línea) coinciden, o null. */
    public static JsonObject usuarioB64(String usuarioB64, String passwordB64) {
        JsonObject u = usuario(decodificar(usuarioB64));
        return u != null && u.get("password").getAsString().equals(decodificar(passwordB64)) ? u : null;
    }

    public static String decodificar(String b64) {
        if (b64 == null) return "";
        String limpio = b64.trim().replace(' ', '+');
        try {
            return new String(Base64.getMimeDecoder().decode(limpio), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static void atender(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        leer(ex.getRequestURI().getRawQuery(), p);
        leer(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String ruta = ex.getRequestURI().getPath();
        p.put("_ruta", ruta);

        // Primero la página de la ruta; si no hay, la acción (la app deja "accion" de otras llamadas
        // en los parámetros que reutiliza)
        String clave = null;
        for (String r : paginas.keySet()) {
            if (ruta.startsWith(r) && (clave == null || r.length() > clave.length())) clave = r;
        }
        Manejador m = clave == null ? null : paginas.get(clave);
        if (m == null) {
            clave = p.containsKey("accion") ? p.get("accion") : p.get("ac");
            m = clave == null ? null : acciones.get(clave);
        }

        Object respuesta = null;
        int estado = 404;
        if (m != null) {
            ultimos.put(clave, p);
            cuentas.merge(clave, 1, Integer::sum);
            try {
                synchronized (Servidor.class) {
                    respuesta = m.responder(p);
                }
                estado = respuesta == null ? 404 : 200;
            } catch (Exception e) {
                e.printStackTrace();
                estado = 500;
            }
        }

        byte[] cuerpo;
        String tipo;
        if (respuesta instanceof byte[]) {
            cuerpo = (byte[]) respuesta;
            tipo = "image/jpeg";
        } else {
            String texto = respuesta == null ? "" : respuesta instanceof String ? (String) respuesta : new Gson().toJson(respuesta);
            cuerpo = texto.getBytes(StandardCharsets.UTF_8);
            tipo = texto.startsWith("{") || texto.startsWith("[") ? "application/json; charset=utf-8" : "text/html; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(estado, cuerpo.length == 0 ? -1 : cuerpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(cuerpo);
        }
    }

    /** Parámetros de formulario o de la consulta: si uno viene dos veces, vale el último. */
    private static void leer(String texto, Map<String, String> p) {
        if (texto == null || texto.isEmpty()) return;
        for (String par : texto.split("&")) {
            int i = par.indexOf('=');
            if (i <= 0) continue;
            p.put(URLDecoder.decode(par.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
        }
    }
}
