// Part of the stand-in for the company's web server, which can't be had here: answers login_usuario_app, the push token, the notification settings and the office door.
package servidor;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/** Login, token, notification settings and the office door. */
final class AccionesSesion {

    static void registrar() {
        Servidor.accion("login_usuario_app", AccionesSesion::login);
        Servidor.accion("registrar_token_usuario", p -> token(p, true));
        Servidor.accion("eliminar_token_usuario", p -> token(p, false));
        Servidor.accion("extraer_estado_notificaciones", p -> {
            JsonObject u = Servidor.usuario(p.get("usuario"));
            return u == null ? null : u.getAsJsonObject("notificaciones");
        });
        Servidor.accion("guardar_estado_notificaciones", p -> {
            JsonObject u = Servidor.usuario(p.get("usuario"));
            JsonObject r = new JsonObject();
            r.addProperty("result_query", u != null);
            if (u != null) {
                for (String clave : u.getAsJsonObject("notificaciones").keySet()) {
                    u.getAsJsonObject("notificaciones").addProperty(clave, "1".equals(p.get(clave)));
                }
            }
            return r;
        });
        Servidor.pagina("/abrir-puerta.php", p -> {
            if (!"abrete_sesamo".equals(p.get("boton"))) return null;
            Servidor.lista("puerta").add(new JsonPrimitive(p.get("boton")));
            return "{\"puerta\":\"abierta\"}";
        });
    }

    private static Object login(Map<String, String> p) {
        JsonObject u = Servidor.usuarioB64(p.get("username"), p.get("password"));
        JsonObject r = new JsonObject();
        r.addProperty("username", u == null ? "" : u.get("usuario").getAsString());
        r.addProperty("nombre_completo", u == null ? "" : u.get("nombre_completo").getAsString());
        r.addProperty("email", u == null ? "" : u.get("email").getAsString());
        if (u != null) {
            for (Map.Entry<String, com.google.gson.JsonElement> e : u.getAsJsonObject("permisos").entrySet()) {
                r.add(e.getKey(), e.getValue());
            }
            r.add("faenas_activas", Servidor.lista("faenas"));
            r.add("cargos_sbc", Servidor.lista("cargos"));
        }
        return r;
    }

    static Object token(Map<String, String> p, boolean registrar) {
        JsonObject t = new JsonObject();
        t.addProperty("usuario", p.get("usuario"));
        t.addProperty("token", p.get("token"));
        for (int i = Servidor.lista("tokens").size() - 1; i >= 0; i--) {
            if (Servidor.lista("tokens").get(i).getAsJsonObject().get("usuario").getAsString().equals(p.get("usuario"))) {
                Servidor.lista("tokens").remove(i);
            }
        }
        if (registrar) Servidor.lista("tokens").add(t);
        JsonObject r = new JsonObject();
        r.addProperty("resultado", true);
        return r;
    }
}
