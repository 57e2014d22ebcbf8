// Part of the stand-in for the company's web server, which can't be had here: answers the HSE and quality report lists, their actions (answer, assign, reject, close) and their photos.
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;

import javax.imageio.ImageIO;

/**
 * Listas de reportes HSE y de calidad (los míos, los que me asignaron, los de las faenas que
 * administro), sus acciones (responder, asignar, rechazar, cerrar) y sus fotos.
 */
final class AccionesReportes {

    static final String FOTOS = "https://intranet.example/Fotos_Reportes_HSEQ/";
    private static final String[] COMUNES = {"folio", "tarjeta_stop=reporte_tarjeta_stop", "tipo=reporte_tipo", "fecha", "hora",
            "faena=reporte_faena", "lugar_evento=reporte_lugar_evento", "nombre_reportador=reporte_nombre_reportador",
            "cargo_reportador=reporte_cargo", "empresa=reporte_empresa", "quien_reporta=reporte_quien_reporta", "turno=reporte_turno",
            "potencial_gravedad=reporte_potencial_gravedad", "descripcion_evento=reporte_descripcion_evento",
            "accion_inmediata=reporte_accion_inmediata", "origen_reporte", "usuario_origen=usuario", "respuesta_usuario",
            "respuesta_nombre_completo_usuario", "respuesta_descripcion", "rechazo_usuario", "rechazo_nombre_completo_usuario",
            "rechazo_descripcion"};
    private static final String[] HSE = {"clasificacion_conducta=reporte_clasificacion_conducta_tipo_hallazgo",
            "clasificacion_reporte=reporte_clasificacion_reporte_categoria_hallazgo", "asociados_a_erc=reporte_asociados_erc",
            "parte_cuerpo_afectada=reporte_parte_cuerpo_afectada"};
    private static final String[] CALIDAD = {"tipo_hallazgo=reporte_clasificacion_conducta_tipo_hallazgo",
            "categoria_hallazgo=reporte_clasificacion_reporte_categoria_hallazgo", "area=reporte_area_hallazgo_calidad",
            "documento_afectado_1=reporte_documento_afectado_1", "documento_afectado_2=reporte_documento_afectado_2",
            "comentarios_foto_1=reporte_comentarios_foto_1", "comentarios_foto_2=reporte_comentarios_foto_2",
            "comentarios_foto_3=reporte_comentarios_foto_3"};
    private static byte[] sin_foto;

    static void registrar() {
        Servidor.accion("listar_reportes_usuario", p -> listar(p, (r, u) -> u.equals(txt(r, "usuario"))));
        Servidor.accion("listar_reportes_responder", p -> listar(p, AccionesReportes::porResponder));
        Servidor.accion("listar_reportes_administrar", p -> listar(p, AccionesReportes::administra));
        Servidor.accion("responder_reporte", p -> cambiar(p, AccionesReportes::porResponder, (r, u) -> {
            r.addProperty("respuesta_usuario", p.get("usuario"));
            r.addProperty("respuesta_nombre_completo_usuario", p.get("nombre_completo_usuario"));
            r.addProperty("respuesta_descripcion", p.get("detalle_cierre_reporte"));
            for (int i = 1; i <= 3; i++) {
                String foto = p.get(i == 1 && p.containsKey("imagen_cierre_reporte") ? "imagen_cierre_reporte" : "imagen_codificada_reporte_" + i);
                r.addProperty("respuesta_imagen_" + i, foto == null ? "" : foto);
            }
            r.addProperty("estado", "En Revisión");
        }));
        Servidor.accion("asignar_reasignar_reporte", p -> cambiar(p, (r, u) -> administra(r, u) && !estado(r).equals("Cerrado")
                && trabajaEn(p.get("usuario_persona_asignada_reporte"), txt(r, "reporte_faena")), (r, u) -> {
            r.addProperty("reporte_usuario_persona_asignada", p.get("usuario_persona_asignada_reporte"));
            r.addProperty("reporte_nombre_persona_asignada", p.get("nombre_persona_asignada_reporte"));
            r.addProperty("estado", "Asignado");
        }));
        Servidor.accion("rechazar_respuesta_reporte", p -> cambiar(p, AccionesReportes::enRevision, (r, u) -> {
            r.addProperty("rechazo_usuario", u);
            r.addProperty("rechazo_nombre_completo_usuario", p.get("nombre_completo_usuario"));
            r.addProperty("rechazo_descripcion", p.get("detalles_rechazo_reporte"));
            r.addProperty("estado", "Rechazado");
        }));
        Servidor.accion("cerrar_reporte", p -> cambiar(p, AccionesReportes::enRevision, (r, u) -> cerrar(r, p)));
        Servidor.accion("cerrar_reporte_inmediato", p -> cambiar(p, (r, u) -> administra(r, u) && !estado(r).equals("Cerrado"), (r, u) -> {
            r.addProperty("cierre_persona", p.get("persona_cierre_reporte"));
            r.addProperty("cierre_detalles", p.get("detalles_cierre_reporte"));
            cerrar(r, p);
        }));
        Servidor.pagina("/Fotos_Reportes_HSEQ/", AccionesReportes::foto);
    }

    static String txt(JsonObject r, String clave) {
        JsonElement e = r.get(clave);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String estado(JsonObject r) {
        return r.has("estado") ? txt(r, "estado") : txt(r, "reporte_estado");
    }

    static boolean esCalidad(JsonObject r) {
        return txt(r, "reporte_hallazgo_calidad").equals("true");
    }

    private static boolean porResponder(JsonObject r, String usuario) {
        return usuario.equals(txt(r, "reporte_usuario_persona_asignada")) && (estado(r).equals("Asignado") || estado(r).equals("Rechazado"));
    }

    private static boolean administra(JsonObject r, String usuario) {
        JsonObject u = Servidor.usuario(usuario);
        return u != null && u.getAsJsonArray("administra").contains(new JsonPrimitive(txt(r, "reporte_faena")));
    }

    private static boolean enRevision(JsonObject r, String usuario) {
        return administra(r, usuario) && estado(r).equals("En Revisión");
    }

    private static boolean trabajaEn(String usuario, String faena) {
        JsonObject u = Servidor.usuario(usuario == null ? "" : usuario);
        return u != null && u.getAsJsonArray("faenas").contains(new JsonPrimitive(faena));
    }

    private static void cerrar(JsonObject r, Map<String, String> p) {
        r.addProperty("cierre_usuario", p.get("usuario"));
        r.addProperty("cierre_nombre_completo_usuario", p.get("nombre_completo_usuario"));
        r.addProperty("estado", "Cerrado");
    }

    private static Object listar(Map<String, String> p, BiPredicate<JsonObject, String> elegir) {
        boolean calidad = "calidad".equals(p.get("tipos_reportes"));
        String usuario = p.getOrDefault("usuario", "");
        JsonArray filas = new JsonArray();
        for (JsonElement e : Servidor.lista("reportes")) {
            JsonObject r = e.getAsJsonObject();
            if (esCalidad(r) == calidad && elegir.test(r, usuario)) filas.add(fila(r, calidad));
        }
        JsonObject respuesta = new JsonObject();
        respuesta.add("array_listado_reportes", filas);
        return respuesta;
    }

    /** Un reporte guardado con los nombres de campo que leen las pantallas de las listas. */
    private static JsonObject fila(JsonObject r, boolean calidad) {
        JsonObject f = new JsonObject();
        for (String[] claves : new String[][]{COMUNES, calidad ? CALIDAD : HSE}) {
            for (String c : claves) f.addProperty(c.split("=")[0], txt(r, c.contains("=") ? c.split("=")[1] : c));
        }
        f.addProperty("estado", estado(r));
        f.addProperty("fecha_hora", (txt(r, "fecha") + " " + txt(r, "hora")).trim());
        String carpeta = FOTOS + (calidad ? "Reportes_Hallazgo_Calidad/" : "Reportes_Incidentes/");
        String folio = txt(r, "folio");
        for (int i = 1; i <= (calidad ? 3 : 1); i++) {
            String sufijo = calidad ? "_" + i : "";
            f.addProperty("foto" + sufijo, carpeta + "Reportados/" + (txt(r, "reporte_foto_" + i).isEmpty() ? "sin_foto" : folio + "_" + i) + ".jpg");
            f.addProperty("respuesta_foto" + sufijo, txt(r, "respuesta_imagen_" + i).isEmpty() ? "" : carpeta + "Respuestas/" + folio + "_" + i + ".jpg");
        }
        return f;
    }

    /** Busca el reporte por folio y tipo, y lo cambia si el usuario puede hacerlo en su estado. */
    private static Object cambiar(Map<String, String> p, BiPredicate<JsonObject, String> puede, BiConsumer<JsonObject, String> cambio) {
        boolean hecho = false;
        String usuario = p.getOrDefault("usuario", "");
        for (JsonElement e : Servidor.lista("reportes")) {
            JsonObject r = e.getAsJsonObject();
            if (txt(r, "folio").equals(p.get("folio_reporte")) && esCalidad(r) == "calidad".equals(p.get("tipo_reporte"))
                    && puede.test(r, usuario)) {
                cambio.accept(r, usuario);
                JsonObject paso = new JsonObject();
                paso.addProperty("accion", p.get("accion"));
                paso.addProperty("usuario", usuario);
                paso.addProperty("estado", estado(r));
                if (!r.has("flujo")) r.add("flujo", new JsonArray());
                r.getAsJsonArray("flujo").add(paso);
                hecho = true;
            }
        }
        JsonObject respuesta = new JsonObject();
        respuesta.addProperty("result_query_cabecera", hecho);
        respuesta.addProperty("result_query_flujo", hecho);
        return respuesta;
    }

    /** .../Reportados/<folio>_<n>.jpg y .../Respuestas/<folio>_<n>.jpg; sin_foto.jpg es una imagen gris. */
    private static Object foto(Map<String, String> p) throws Exception {
        String ruta = p.get("_ruta");
        String nombre = ruta.substring(ruta.lastIndexOf('/') + 1).replace(".jpg", "");
        if (nombre.equals("sin_foto")) {
            if (sin_foto == null) {
                BufferedImage gris = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                gris.getGraphics().fillRect(0, 0, 64, 64);
                ByteArrayOutputStream jpg = new ByteArrayOutputStream();
                ImageIO.write(gris, "jpg", jpg);
                sin_foto = jpg.toByteArray();
            }
            return sin_foto;
        }
        String[] partes = nombre.split("_");
        String clave = (ruta.contains("/Respuestas/") ? "respuesta_imagen_" : "reporte_foto_") + partes[partes.length - 1];
        for (JsonElement e : Servidor.lista("reportes")) {
            JsonObject r = e.getAsJsonObject();
            if (txt(r, "folio").equals(partes[0]) && !txt(r, clave).isEmpty()) return Base64.getMimeDecoder().decode(txt(r, clave));
        }
        return null;
    }
}
