// Part of the stand-in for the company's web server, which can't be had here: answers extraer_usuarios_faena and ingresar_reporte_hseq_v2 (HSEQ report entry).
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/** Ingreso de reportes HSEQ: los usuarios de una faena y el reporte enviado. */
final class AccionesHseq {

    static void registrar() {
        Servidor.accion("extraer_usuarios_faena", AccionesHseq::usuariosFaena);
        Servidor.accion("ingresar_reporte_hseq_v2", AccionesHseq::ingresarReporte);
    }

    private static Object usuariosFaena(Map<String, String> p) {
        JsonArray[] personal = Servidor.personalDeFaena(p.get("faena"));
        JsonObject r = new JsonObject();
        r.add("array_nombres_usuarios_faena", personal[0]);
        r.add("array_nombres_completos_usuarios_faena", personal[1]);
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
        reporte.addProperty("fecha", LocalDate.now().toString());
        reporte.addProperty("hora", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm")));
        Servidor.lista("reportes").add(reporte);
        r.addProperty("folio_reporte", String.valueOf(folio + 1));
        return r;
    }
}
