// Part of the stand-in for the company's web server, which can't be had here: answers the daily position and the web pages of finance, management, HSE, HR and the portal.
package servidor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/** Posición diaria (JSON) y las páginas web de finanzas, gerencia, HSE, RRHH y el portal. */
final class Paginas {

    private static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final String[] CAMPOS = {"cash", "short_investment", "leasing", "short_term_borrowings", "group_loans", "total"};

    static void registrar() {
        Servidor.pagina("/posicionDiariaPrimera.php", p -> ultimaPosicion());
        Servidor.pagina("/posicionDiariaConsulta.php", p -> {
            for (JsonElement e : Servidor.lista("posicion_diaria")) {
                if (e.getAsJsonObject().get("fecha").getAsString().equals(p.get("fecha"))) return e;
            }
            JsonObject r = new JsonObject();
            r.addProperty("fecha", "No hay registros");
            for (String c : CAMPOS) r.addProperty(c, "0");
            return r;
        });
        Servidor.pagina("/app/WebViewDailyPosition.php", p -> conUsuario(p, u -> {
            JsonObject pos = ultimaPosicion();
            StringBuilder b = new StringBuilder("<p>Fecha: " + pos.get("fecha").getAsString() + " (KCLP)</p><table>");
            for (String c : CAMPOS) b.append(fila(c, pos.get(c).getAsString()));
            return html("Posición Diaria", b.append("</table>"));
        }));
        Servidor.pagina("/ingresoTesoreriaPrimero.php", p -> conUsuario(p, u -> {
            StringBuilder b = new StringBuilder("<table>");
            for (JsonElement e : Servidor.lista("ingresos")) {
                JsonObject i = e.getAsJsonObject();
                b.append(fila(i.get("fecha").getAsString() + " " + i.get("cliente").getAsString(), i.get("monto").getAsString()));
            }
            return html("Ingresos", b.append(fila("Total", String.valueOf(totalIngresos()))).append("</table>"));
        }));
        Servidor.pagina("/app/WebViewManagementReport.php", p -> conUsuario(p, u -> {
            JsonObject pos = ultimaPosicion();
            return html("Management Report", new StringBuilder("<table>")
                    .append(fila("Ingresos", String.valueOf(totalIngresos())))
                    .append(fila("Posición al " + pos.get("fecha").getAsString(), pos.get("total").getAsString()))
                    .append("</table>"));
        }));
        Servidor.pagina("/app/aprobacionDocumentos.php", p -> conUsuario(p, u -> {
            StringBuilder b = new StringBuilder("<table>");
            for (JsonElement e : Servidor.lista("documentos")) {
                JsonObject d = e.getAsJsonObject();
                if (d.get("aprobador").getAsString().equals(u.get("usuario").getAsString())
                        && d.get("estado").getAsString().equals("Pendiente")) {
                    b.append(fila(d.get("folio").getAsString(), d.get("documento").getAsString()));
                }
            }
            return html("Documentos por aprobar de " + u.get("nombre_completo").getAsString(), b.append("</table>"));
        }));
        Servidor.pagina("/graficoHSEQMobile.php", p -> conUsuario(p, u -> {
            StringBuilder b = new StringBuilder("<table>");
            for (JsonElement f : u.getAsJsonArray("faenas")) {
                int reportes = 0;
                for (JsonElement r : Servidor.lista("reportes")) {
                    if (f.equals(r.getAsJsonObject().get("reporte_faena"))) reportes++;
                }
                b.append(fila(f.getAsString(), reportes + " reportes"));
            }
            return html("Indicadores HSE", b.append("</table>"));
        }));
        Servidor.pagina("/rrhh/buscadorTrabajadores.php", p -> conUsuario(p, u -> {
            StringBuilder b = new StringBuilder("<table>");
            for (JsonElement e : Servidor.lista("usuarios")) {
                JsonObject t = e.getAsJsonObject();
                b.append(fila(t.get("nombre_completo").getAsString(), t.get("cargo").getAsString() + " - " + t.get("faenas")));
            }
            return html("Buscador de Trabajadores", b.append("</table>"));
        }));
        Servidor.pagina("/index.php", p -> {
            StringBuilder b = new StringBuilder("<table>");
            for (JsonElement f : Servidor.lista("faenas")) {
                int trabajadores = 0;
                for (JsonElement u : Servidor.lista("usuarios")) {
                    if (u.getAsJsonObject().getAsJsonArray("faenas").contains(f)) trabajadores++;
                }
                b.append(fila(f.getAsString(), trabajadores + " trabajadores"));
            }
            return html("SB Conectados", b.append("</table>"));
        });
    }

    interface Pagina {
        String armar(JsonObject usuario);
    }

    /** La página para el usuario de usu cuya contraseña viene en Base64 en pw; otro, rechazado (404). */
    private static String conUsuario(Map<String, String> p, Pagina pagina) {
        JsonObject u = Servidor.usuario(p.get("usu"));
        if (u == null || !u.get("password").getAsString().equals(Servidor.decodificar(p.get("pw")))) return null;
        return pagina.armar(u);
    }

    private static JsonObject ultimaPosicion() {
        JsonObject ultima = null;
        for (JsonElement e : Servidor.lista("posicion_diaria")) {
            JsonObject pos = e.getAsJsonObject();
            if (ultima == null || LocalDate.parse(pos.get("fecha").getAsString(), FECHA)
                    .isAfter(LocalDate.parse(ultima.get("fecha").getAsString(), FECHA))) ultima = pos;
        }
        return ultima;
    }

    private static long totalIngresos() {
        long total = 0;
        for (JsonElement e : Servidor.lista("ingresos")) total += e.getAsJsonObject().get("monto").getAsLong();
        return total;
    }

    private static String fila(String a, String b) {
        return "<tr><td>" + texto(a) + "</td><td>" + texto(b) + "</td></tr>";
    }

    private static String texto(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&#39;");
    }

    private static String html(String titulo, StringBuilder cuerpo) {
        return "<html><head><meta charset='utf-8'><title>" + texto(titulo) + "</title></head><body><h1>"
                + texto(titulo) + "</h1>" + cuerpo + "</body></html>";
    }
}
