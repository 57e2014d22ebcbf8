package braridor.sbcbackpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import servidor.Servidor;

/** Menús de área, posición diaria y las pantallas de páginas web de la empresa. */
public class PaginasWebTest extends PruebaBase {

    @Test
    public void posicionDiariaMuestraLaUltimaYLaDeLaFechaElegida() {
        Segunda_Actividad menu = entrar("jperez");
        irA(menu, R.id.nav_1_1, "Tesorería", "Posición Diaria (valores)");
        esperar(() -> texto(menu, R.id.tv_cash_2).equals("1.310.500"));
        assertEquals("04-01-2024", texto(menu, R.id.txt_fecha));
        assertEquals("952.500", texto(menu, R.id.tv_total_2));

        elegirFecha(menu, 2024, 0, 3);
        esperar(() -> texto(menu, R.id.txt_fecha).equals("03-01-2024"));
        assertEquals("1.250.000", texto(menu, R.id.tv_cash_2));
        assertEquals("900.000", texto(menu, R.id.tv_total_2));

        elegirFecha(menu, 2024, 0, 5);
        esperar(() -> texto(menu, R.id.txt_fecha).equals(menu.getString(R.string.no_hay_registros)));
        assertEquals("05-01-2024", Servidor.ultimo("/posicionDiariaConsulta.php").get("fecha"));

        atras(menu);
        assertTrue(fragmento(menu) instanceof TesoreriaFragment);
    }

    @Test
    public void posicionDiariaSinConexionLoDiceYPoneCeros() {
        Segunda_Actividad menu = entrar("jperez");
        irA(menu, R.id.nav_1_1, "Tesorería", "Posición Diaria (valores)");
        esperar(() -> texto(menu, R.id.tv_cash_2).equals("1.310.500"));
        sinConexion();

        elegirFecha(menu, 2024, 0, 3);
        TextView fecha = menu.findViewById(R.id.txt_fecha);
        assertEquals(menu.getString(R.string.error_internet), fecha.getText().toString());
        assertEquals(Color.RED, fecha.getCurrentTextColor());
        assertEquals("0", texto(menu, R.id.tv_cash_2));
        assertEquals(0, Servidor.cuenta("/posicionDiariaConsulta.php"));
    }

    @Test
    public void posicionDiariaWebAbreLaPaginaDelUsuario() throws Exception {
        Segunda_Actividad menu = entrar("jperez");
        irA(menu, R.id.nav_1_1, "Tesorería", "Posición Diaria");
        Activity pantalla = abrir(siguiente());
        String url = urlDe(pantalla.findViewById(R.id.wv_posicion_diaria));
        assertTrue(url.startsWith("https://reportes.company.example/app/WebViewDailyPosition.php?usu=jperez&pw="));
        assertTrue(pagina(url).contains("952.500"));

        tocar(menu, "Posición Diaria (web)");
        assertEquals(menu.getString(R.string.posicion_diaria), texto(menu, R.id.toolbar_subtitle));
        url = urlDe(menu.findViewById(R.id.webView));
        assertTrue(url.startsWith("https://reportes.example/app/WebViewDailyPosition.php?usu=jperez&pw="));
        assertTrue(pagina(url).contains("952.500"));
    }

    @Test
    public void finanzasAbrenIngresosYManagementReport() throws Exception {
        Segunda_Actividad menu = entrar("jperez");
        irA(menu, R.id.nav_1_1, "Tesorería", "Ingresos Contabilidad");
        Activity ingresos = abrir(siguiente());
        assertTrue(pagina(urlDe(ingresos.findViewById(R.id.wv_ingresos_contabilidad))).contains("605500"));

        tocar(menu, "Estado de Pago");
        assertEquals("Ingresos", texto(menu, R.id.toolbar_subtitle));
        assertTrue(pagina(urlDe(menu.findViewById(R.id.wv_deposito_recibido))).contains("Minera Andes"));
        atras(menu);
        assertTrue(fragmento(menu) instanceof TesoreriaFragment);

        irA(menu, R.id.nav_1_1, "Control de Gestión", "Management Report");
        Activity reporte = abrir(siguiente());
        String html = pagina(urlDe(reporte.findViewById(R.id.wv_management_report)));
        assertTrue(html.contains("605500") && html.contains("952.500"));
    }

    @Test
    public void gerenciaAbreLosDocumentosPorAprobarDelUsuario() throws Exception {
        Segunda_Actividad menu = entrar("jperez");
        irA(menu, R.id.nav_1_4, "Aprobación de Documentos");
        String html = pagina(urlDe(menu.findViewById(R.id.wv_aprobacion_documentos)));
        assertTrue(html.contains("Orden de compra 5521"));
        assertFalse(html.contains("Contrato de arriendo") || html.contains("Rendición de gastos"));
        atras(menu);
        assertTrue(fragmento(menu) instanceof GerenciaFragment);

        Activity aprobacion = desdeElMenu("OPEN_FRAGMENT_APROBACION_DOCUMENTOS", "1");
        assertTrue(aprobacion instanceof AprobacionDocumentosActivity);
        assertTrue(pagina(urlDe(aprobacion.findViewById(R.id.wv_aprobacion_documentos))).contains("Orden de compra 5521"));
    }

    @Test
    public void hseqAbreLosIndicadoresDeSusFaenas() throws Exception {
        Segunda_Actividad menu = entrar("jperez");
        irA(menu, R.id.nav_1_6, "Indicadores HSE");
        assertTrue(pagina(urlDe(menu.findViewById(R.id.webView))).contains("Obra Sur</td><td>" + reportesDe("Obra Sur") + " reportes"));
        atras(menu);
        assertTrue(fragmento(menu) instanceof HseqFragment);

        Activity indicadores = desdeElMenu("ENTRAR_A_ACTIVITY", "IndicadoresHSEActivity");
        assertTrue(pagina(urlDe(indicadores.findViewById(R.id.wv_indicadores_hse))).contains("Faena Norte</td><td>" + reportesDe("Faena Norte") + " reportes"));
    }

    private static int reportesDe(String faena) {
        int n = 0;
        for (JsonElement r : Servidor.lista("reportes")) {
            if (faena.equals(r.getAsJsonObject().get("reporte_faena").getAsString())) n++;
        }
        return n;
    }

    @Test
    public void indicadoresHseSinConexionMuestraElAviso() {
        Segunda_Actividad menu = entrar("jperez");
        irA(menu, R.id.nav_1_6);
        sinConexion();
        tocar(menu, "Indicadores HSE");
        assertEquals(menu.getString(R.string.error_internet_management_report), texto(menu, R.id.tv_error));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.iv_alert).getVisibility());
        assertEquals(null, urlDe(menu.findViewById(R.id.webView)));
    }

    @Test
    public void rrhhYPortalAbrenSusPaginas() throws Exception {
        Segunda_Actividad menu = entrar("jperez");
        irA(menu, R.id.nav_1_3, "Buscador de Trabajadores");
        String url = urlDe(abrir(siguiente()).findViewById(R.id.wv_buscador_trabajadores));
        String html = pagina(url + "&q=prevencion");
        assertTrue(html.contains("María González") && !html.contains("Juan Pérez"));

        irA(menu, R.id.nav_1_0);
        Segunda_Actividad inicio = abrir(siguiente());
        tocar(inicio, "SBC Conectados");
        url = urlDe(abrir(siguiente()).findViewById(R.id.web_view));
        assertTrue(pagina(url).contains("Faena Norte</td><td>2 trabajadores"));
    }

    @Test
    public void paginaQueFallaMuestraSuAviso() {
        entrar("jperez");
        Map<Class<? extends Activity>, Integer> pantallas = Map.of(
                IngresosContabilidadActivity.class, R.id.wv_ingresos_contabilidad,
                ManagementReportActivity.class, R.id.wv_management_report,
                AprobacionDocumentosActivity.class, R.id.wv_aprobacion_documentos,
                IndicadoresHSEActivity.class, R.id.wv_indicadores_hse,
                BuscadorTrabajadoresActivity.class, R.id.wv_buscador_trabajadores);
        for (Map.Entry<Class<? extends Activity>, Integer> p : pantallas.entrySet()) {
            Activity pantalla = Robolectric.buildActivity(p.getKey()).setup().get();
            WebView web = pantalla.findViewById(p.getValue());
            fallar(web);
            assertEquals(p.getKey().getSimpleName(), View.GONE, web.getVisibility());
            assertEquals(View.VISIBLE, pantalla.findViewById(R.id.iv_alert).getVisibility());
            assertEquals(View.VISIBLE, pantalla.findViewById(R.id.tv_error).getVisibility());
        }

        SBConectadosWebView portal = Robolectric.buildActivity(SBConectadosWebView.class).setup().get();
        fallar(portal.findViewById(R.id.web_view));
        assertEquals(View.GONE, portal.findViewById(R.id.web_view).getVisibility());
        portal.onBackPressed();
        assertTrue(portal.isFinishing());
    }

    @Test
    public void sinPermisoElBotonDelAreaMuestraNoPoseePermisos() {
        Segunda_Actividad menu = entrar("mgonzalez");
        irA(menu, R.id.nav_1_6, "Indicadores HSE");
        assertEquals(menu.getString(R.string.no_posee_permisos), ultimoToast());
        assertTrue(fragmento(menu) instanceof HseqFragment);
    }

    @Test
    public void oficinaAbreLaPuerta() {
        Segunda_Actividad menu = entrar("jperez");
        irA(menu, R.id.nav_1_5, "Abrir Puerta");
        assertEquals(menu.getString(R.string.puerta_abierta_exito), ultimoToast());
        esperar(() -> Servidor.lista("puerta").size() == 1);
        assertEquals("jperez", Servidor.lista("puerta").get(0).getAsString());
    }

    /** Elige el ítem del menú lateral y luego toca los botones de nombre dado, uno tras otro. */
    private static void irA(Segunda_Actividad menu, int item, String... botones) {
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        for (String b : botones) tocar(menu, b);
    }

    private static void tocar(Segunda_Actividad menu, String boton) {
        ViewGroup botones = menu.findViewById(R.id.ll_botones);
        for (int i = 0; i < botones.getChildCount(); i++) {
            if (((Button) botones.getChildAt(i)).getText().toString().equals(boton)) {
                botones.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No hay botón " + boton);
    }

    private static void atras(Segunda_Actividad menu) {
        menu.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Abre el menú principal con un extra (como una notificación) y devuelve la pantalla que este abre. */
    private static Activity desdeElMenu(String extra, String valor) {
        Robolectric.buildActivity(Segunda_Actividad.class, new Intent(app(), Segunda_Actividad.class).putExtra(extra, valor)).setup();
        return abrir(siguiente());
    }

    private static Fragment fragmento(Segunda_Actividad menu) {
        return menu.getSupportFragmentManager().findFragmentById(R.id.content_segunda__actividad);
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void elegirFecha(Segunda_Actividad menu, int anio, int mes, int dia) {
        menu.findViewById(R.id.boton_calendario).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialogo = (DatePickerDialog) ((SelectDateFragment) menu.getSupportFragmentManager()
                .findFragmentByTag("DatePicker")).getDialog();
        dialogo.updateDate(anio, mes, dia);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sinConexion() {
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private static String urlDe(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Trae la página como lo haría el WebView, que quita los saltos de línea de la URL. */
    private static String pagina(String url) throws Exception {
        return new String(new URL(url.replace("\n", "")).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Le avisa al WebViewClient de la pantalla que la página no cargó. */
    private static void fallar(WebView web) {
        WebResourceRequest pedido = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(shadowOf(web).getLastLoadedUrl()); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        shadowOf(web).getWebViewClient().onReceivedError(web, pedido, error);
    }
}
