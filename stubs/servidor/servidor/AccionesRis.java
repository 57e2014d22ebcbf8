// Part of the stand-in for the company's web server, which can't be had here: answers the RIS actions (enter, staff of a site, list, view, answer), their photos and the RIS web pages.
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.Base64;
import java.util.Map;

/** RIS: ingreso, personal de una faena, RIS por responder, ver y responder uno, sus fotos y las páginas web. */
final class AccionesRis {

    private static final String[] CAMPOS = {"tipo", "fecha", "hora", "faena", "lugar_evento", "nombre", "cargo", "empresa",
            "quien_reporta", "turno", "potencial_gravedad", "estandar_riesgos_criticos", "observacion_conductual",
            "clasificacion_conductas", "parte_cuerto_comprometida", "descripcion_evento", "accion_inmediata", "foto",
            "motivo_rechazo", "estado"};

    static void registrar() {
        Servidor.accion("spinners_ris_2", AccionesRis::personal);
        Servidor.accion("ingreso_ris", AccionesRis::ingresar);
        Servidor.accion("listar_ris_hseq", AccionesRis::listar);
        Servidor.accion("rescatar_ris", p -> {
            JsonObject ris = buscar(p.get("folio"));
            if (ris == null) return null;
            JsonObject r = new JsonObject();
            r.addProperty("id", ris.get("folio").getAsString());
            for (String c : CAMPOS) r.addProperty(c, texto(ris, c));
            return r;
        });
        Servidor.accion("ingreso_respuesta_ris", AccionesRis::responder);
        Servidor.pagina("/imagenesAndroid/RIS/Reportados/", p -> {
            String nombre = p.get("_ruta").substring(p.get("_ruta").lastIndexOf('/') + 1);
            for (JsonElement e : Servidor.lista("ris")) {
                if (!nombre.isEmpty() && nombre.equals(texto(e.getAsJsonObject(), "foto"))) return imagen(texto(e.getAsJsonObject(), "image"));
            }
            return null;
        });
        Servidor.pagina("/app/listadoMisReportes.php", p -> pagina(p, false));
        Servidor.pagina("/app/listadoReportesFaena.php", p -> pagina(p, true));
    }

    /** El personal de la faena, como dos listas paralelas. */
    private static Object personal(Map<String, String> p) {
        JsonArray[] personal = Servidor.personalDeFaena(p.get("faena"));
        JsonArray r = new JsonArray();
        r.add(personal[0]);
        r.add(personal[1]);
        return r;
    }

    private static Object ingresar(Map<String, String> p) {
        String usuario = p.getOrDefault("usuario", ""), asignada = p.getOrDefault("persona_asignada", "nada");
        byte[] foto = imagen(p.get("image"));
        boolean valido = foto != null && (usuario.isEmpty() || Servidor.usuario(usuario) != null)
                && ("nada".equals(asignada) || Servidor.usuario(asignada) != null);
        int folio = 0;
        if (valido) {
            for (JsonElement e : Servidor.lista("ris")) folio = Math.max(folio, e.getAsJsonObject().get("folio").getAsInt());
            folio++;
            JsonObject ris = new JsonObject();
            for (Map.Entry<String, String> e : p.entrySet()) {
                if (!e.getKey().equals("accion") && !e.getKey().equals("_ruta")) ris.addProperty(e.getKey(), e.getValue());
            }
            ris.addProperty("folio", folio);
            ris.addProperty("estado", "nada".equals(asignada) ? "Nuevo" : "Asignado");
            ris.addProperty("fecha", LocalDateTime.now().toLocalDate().toString());
            ris.addProperty("hora", LocalDateTime.now().toLocalTime().withNano(0).toString());
            ris.addProperty("foto", foto.length > 0 ? "RIS_" + folio + ".jpg" : "");
            Servidor.lista("ris").add(ris);
        }
        JsonObject r = new JsonObject();
        r.addProperty("respuesta", String.valueOf(valido));
        r.addProperty("idUsado", String.valueOf(folio));
        r.addProperty("respuestaFoto", foto == null ? "Error" : "");
        return r;
    }

    /** Los RIS asignados al usuario. */
    private static Object listar(Map<String, String> p) {
        JsonArray r = new JsonArray();
        for (JsonElement e : Servidor.lista("ris")) {
            JsonObject ris = e.getAsJsonObject();
            if (texto(ris, "persona_asignada").equals(p.get("usu"))) r.add(fila(ris));
        }
        return r;
    }

    /** Solo quien tiene asignado el RIS lo responde, con texto, mientras está Asignado o Rechazado. */
    private static Object responder(Map<String, String> p) {
        JsonObject ris = buscar(p.get("folio"));
        String descripcion = p.getOrDefault("descripcion", "").trim();
        byte[] foto = imagen(p.get("image"));
        boolean valido = ris != null && foto != null && !descripcion.isEmpty()
                && texto(ris, "persona_asignada").equals(p.get("usuario"))
                && (texto(ris, "estado").equals("Asignado") || texto(ris, "estado").equals("Rechazado"));
        if (valido) {
            JsonObject respuesta = new JsonObject();
            respuesta.addProperty("usuario", p.get("usuario"));
            respuesta.addProperty("descripcion", descripcion);
            respuesta.addProperty("image", p.get("image"));
            respuesta.addProperty("fecha", LocalDateTime.now().withNano(0).toString());
            if (!ris.has("respuestas")) ris.add("respuestas", new JsonArray());
            ris.getAsJsonArray("respuestas").add(respuesta);
            ris.addProperty("estado", "En Revisión");
        }
        JsonObject r = new JsonObject();
        r.addProperty("respuesta", String.valueOf(valido));
        return r;
    }

    /** Lista HTML de los RIS que reportó el usuario, o de los de las faenas que administra. */
    private static Object pagina(Map<String, String> p, boolean deFaena) {
        JsonObject u = Servidor.usuario(p.get("usu"));
        if (u == null || !u.get("password").getAsString().equals(Servidor.decodificar(p.get("pw")))) {
            return "<!DOCTYPE html><html><body><p>Usuario o contraseña incorrectos</p></body></html>";
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><body><table>"
                + "<tr><th>Folio</th><th>Tipo</th><th>Faena</th><th>Estado</th><th>Fecha</th></tr>");
        for (JsonElement e : Servidor.lista("ris")) {
            JsonObject ris = e.getAsJsonObject();
            boolean incluye = deFaena ? u.getAsJsonArray("administra").contains(ris.get("faena"))
                    : texto(ris, "usuario").equals(u.get("usuario").getAsString());
            if (!incluye) continue;
            html.append("<tr onclick=\"Android.showToast('Folio ").append(ris.get("folio").getAsInt()).append("')\">");
            for (Map.Entry<String, JsonElement> c : fila(ris).entrySet()) {
                html.append("<td>").append(c.getValue().getAsString().replace("&", "&amp;").replace("<", "&lt;")).append("</td>");
            }
            html.append("</tr>");
        }
        return html.append("</table><button onclick=\"Android.cerrarActivity()\">Cerrar</button></body></html>").toString();
    }

    private static JsonObject fila(JsonObject ris) {
        JsonObject f = new JsonObject();
        f.add("folio", ris.get("folio"));
        for (String c : new String[]{"tipo", "faena", "estado", "fecha"}) f.addProperty(c, texto(ris, c));
        return f;
    }

    private static JsonObject buscar(String folio) {
        for (JsonElement e : Servidor.lista("ris")) {
            if (e.getAsJsonObject().get("folio").getAsString().equals(folio)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String texto(JsonObject o, String clave) {
        return o.has(clave) ? o.get(clave).getAsString() : "";
    }

    /** La imagen en Base64 como bytes (vacía si no viene), o null si no es Base64. */
    private static byte[] imagen(String b64) {
        try {
            return b64 == null ? new byte[0] : Base64.getMimeDecoder().decode(b64);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
