package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** Ingreso de reportes HSEQ: los usuarios de una faena y el reporte enviado. */
final class AccionesHseq {

    static void registrar() {
        Servidor.accion("extraer_usuarios_faena", AccionesHseq::usuariosFaena);
        Servidor.accion("ingresar_reporte_hseq_v2", AccionesHseq::ingresarReporte);
    }

    private static Object usuariosFaena(Map<String, String> p) {
        JsonArray usuarios = new JsonArray(), nombres = new JsonArray();
        for (JsonElement e : Servidor.lista("usuarios")) {
            JsonObject u = e.getAsJsonObject();
            for (JsonElement f : u.getAsJsonArray("faenas")) {
                if (f.getAsString().equals(p.get("faena"))) {
                    usuarios.add(u.get("usuario"));
                    nombres.add(u.get("nombre_completo"));
                }
            }
        }
        JsonObject r = new JsonObject();
        r.add("array_nombres_usuarios_faena", usuarios);
        r.add("array_nombres_completos_usuarios_faena", nombres);
        return r;
    }

    /** Guarda el reporte con cada parámetro recibido, con el folio siguiente; "0" si no se puede. */
    private static Object ingresarReporte(Map<String, String> p) {
        JsonObject r = new JsonObject();
        if (Servidor.usuario(p.get("usuario")) == null) {
            r.addProperty("folio_reporte", "0");
            return r;
        }
        int folio = 0;
        for (JsonElement e : Servidor.lista("reportes")) folio = Math.max(folio, e.getAsJsonObject().get("folio").getAsInt());
        JsonObject reporte = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("accion") && !e.getKey().equals("_ruta")) reporte.addProperty(e.getKey(), e.getValue());
        }
        reporte.addProperty("folio", folio + 1);
        reporte.addProperty("estado", p.get("reporte_estado"));
        Servidor.lista("reportes").add(reporte);
        r.addProperty("folio_reporte", String.valueOf(folio + 1));
        return r;
    }
}
