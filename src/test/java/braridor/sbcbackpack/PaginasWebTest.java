/*
 * Drives the main activity's drawer and area buttons to the daily position screen and to the
 * company web pages, checking what each screen shows or loads. Most tests log in with entrar, move
 * through the drawer with irA and the area buttons with pulsar, then use abreConUsuario to check
 * that the last WebView URL carries the user and the Base64 password. The daily position tests
 * read values fetched from the stub server and change the date through the real DatePickerDialog.
 * sinConexion and fallar cover the no-network and failed-load paths, and atras plus fragmento
 * confirm which area fragment back navigation returns to.
 */
package braridor.sbcbackpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import servidor.Servidor;

/** Menús de área, posición diaria y las pantallas de páginas web de la empresa. */
public class PaginasWebTest extends PruebaBase {

    @Test
    public void posicionDiariaMuestraLaUltimaYLaDeLaFechaElegida() {
        Segunda_Actividad menu = entrar("jperez");
        irA(menu, R.id.nav_1_1, "Tesorería", "Posición Diaria (valores)");
        // Values arrive asynchronously, so the test waits on the cash figure before reading the
        // date and total.
        esperar(() -> texto(menu, R.id.tv_cash_2).equals("1.310.500"));
        assertEquals("04-01-2024", texto(menu, R.id.txt_fecha));
        assertEquals("952.500", texto(menu, R.id.tv_total_2));

        // Month 0 is January because DatePicker months are zero-based; the screen shows the date
        // as "03-01-2024".
        elegirFecha(menu, 2024, 0, 3);
        esperar(() -> texto(menu, R.id.txt_fecha).equals("03-01-2024"));
        assertEquals("1.250.000", texto(menu, R.id.tv_cash_2));
        assertEquals("900.000", texto(menu, R.id.tv_total_2));

        // 5 January has no record: the date view shows no_hay_registros, and the request carried
        // fecha "05-01-2024".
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
        // The network is removed only after the first load, so only the date change runs without
        // connection.
        sinConexion();

        // elegirFecha idles the looper, so the error text, red color and zeroed value are already
        // in place with no wait.
        elegirFecha(menu, 2024, 0, 3);
        TextView fecha = menu.findViewById(R.id.txt_fecha);
        assertEquals(menu.getString(R.string.error_internet), fecha.getText().toString());
        assertEquals(Color.RED, fecha.getCurrentTextColor());
        assertEquals("0", texto(menu, R.id.tv_cash_2));
        // The consulta endpoint must never be reached while offline.
        assertEquals(0, Servidor.cuenta("/posicionDiariaConsulta.php"));
    }

    @Test
    public void posicionDiariaWebAbreLaPaginaDelUsuario() {
        Segunda_Actividad menu = entrar("jperez");
        irA(menu, R.id.nav_1_1, "Tesorería", "Posición Diaria");
        Activity pantalla = abrir(siguiente());
        // The "Posición Diaria" button starts a separate activity, whose WebView has its own base
        // URL.
        abreConUsuario(pantalla.findViewById(R.id.wv_posicion_diaria), "https://reportes.company.example/app/WebViewDailyPosition.php");

        // The "(web)" button instead loads a different base URL into the main activity's own
        // webView and sets the toolbar subtitle.
        pulsar(menu, "Posición Diaria (web)");
        assertEquals(menu.getString(R.string.posicion_diaria), texto(menu, R.id.toolbar_subtitle));
        abreConUsuario(menu.findViewById(R.id.webView), "https://reportes.example/app/WebViewDailyPosition.php");
    }

    @Test
    public void finanzasAbrenIngresosYManagementReport() {
        Segunda_Actividad menu = entrar("jperez");
        irA(menu, R.id.nav_1_1, "Tesorería", "Ingresos Contabilidad");
        Activity ingresos = abrir(siguiente());
        // The Ingresos activity and the in-menu "Estado de Pago" page load the same
        // url_ingreso_tesoreria resource.
        abreConUsuario(ingresos.findViewById(R.id.wv_ingresos_contabilidad), menu.getString(R.string.url_ingreso_tesoreria));

        pulsar(menu, "Estado de Pago");
        assertEquals("Ingresos", texto(menu, R.id.toolbar_subtitle));
        abreConUsuario(menu.findViewById(R.id.wv_deposito_recibido), menu.getString(R.string.url_ingreso_tesoreria));
        // Back from the in-menu page must return to the Tesorería area fragment.
        atras(menu);
        assertTrue(fragmento(menu) instanceof TesoreriaFragment);

        irA(menu, R.id.nav_1_1, "Control de Gestión", "Management Report");
        Activity reporte = abrir(siguiente());
        abreConUsuario(reporte.findViewById(R.id.wv_management_report), menu.getString(R.string.url_management_report));
    }

    @Test
    public void gerenciaAbreLosDocumentosPorAprobarDelUsuario() {
        Segunda_Actividad menu = entrar("jperez");
        irA(menu, R.id.nav_1_4, "Aprobación de Documentos");
        // Aprobación de Documentos loads inside the main activity; back returns to
        // GerenciaFragment.
        abreConUsuario(menu.findViewById(R.id.wv_aprobacion_documentos), menu.getString(R.string.url_aprobacion_documentos));
        atras(menu);
        assertTrue(fragmento(menu) instanceof GerenciaFragment);

        // The same page opened through the OPEN_FRAGMENT_APROBACION_DOCUMENTOS extra comes up as a
        // separate AprobacionDocumentosActivity.
        Activity aprobacion = desdeElMenu("OPEN_FRAGMENT_APROBACION_DOCUMENTOS", "1");
        assertTrue(aprobacion instanceof AprobacionDocumentosActivity);
        abreConUsuario(aprobacion.findViewById(R.id.wv_aprobacion_documentos), menu.getString(R.string.url_aprobacion_documentos));
    }

    @Test
    public void hseqAbreLosIndicadoresDeSusFaenas() {
        Segunda_Actividad menu = entrar("jperez");
        irA(menu, R.id.nav_1_6, "Indicadores HSE");
        abreConUsuario(menu.findViewById(R.id.webView), menu.getString(R.string.url_indicadores_hse));
        atras(menu);
        assertTrue(fragmento(menu) instanceof HseqFragment);

        // ENTRAR_A_ACTIVITY names the screen to open directly, here the HSE indicators activity.
        Activity indicadores = desdeElMenu("ENTRAR_A_ACTIVITY", "IndicadoresHSEActivity");
        abreConUsuario(indicadores.findViewById(R.id.wv_indicadores_hse), menu.getString(R.string.url_indicadores_hse));
    }

    @Test
    public void indicadoresHseSinConexionMuestraElAviso() {
        Segunda_Actividad menu = entrar("jperez");
        // The drawer item is chosen while still online; the connection is cut just before the
        // button tap.
        irA(menu, R.id.nav_1_6);
        sinConexion();
        pulsar(menu, "Indicadores HSE");
        assertEquals(menu.getString(R.string.error_internet_management_report), texto(menu, R.id.tv_error));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.iv_alert).getVisibility());
        // No URL may be loaded when offline; the shadow records null if loadUrl was never called.
        assertEquals(null, urlDe(menu.findViewById(R.id.webView)));
    }

    @Test
    public void rrhhYPortalAbrenSusPaginas() {
        Segunda_Actividad menu = entrar("jperez");
        irA(menu, R.id.nav_1_3, "Buscador de Trabajadores");
        abreConUsuario(abrir(siguiente()).findViewById(R.id.wv_buscador_trabajadores), menu.getString(R.string.rrhh_url_buscador_trabajador));

        irA(menu, R.id.nav_1_0);
        // nav_1_0 starts another Segunda_Actividad, whose "SBC Conectados" button opens the portal
        // activity.
        Segunda_Actividad inicio = abrir(siguiente());
        pulsar(inicio, "SBC Conectados");
        // Only the prefix is checked, so anything the portal appends to url_sbc_conectados is
        // accepted.
        assertTrue(urlDe(abrir(siguiente()).findViewById(R.id.web_view)).startsWith(menu.getString(R.string.url_sbc_conectados)));
    }

    @Test
    public void paginaQueFallaMuestraSuAviso() {
        // Logging in first gives the directly built screens a stored session.
        entrar("jperez");
        // Map.of iterates in no fixed order, so the class's simple name is passed as the assertion
        // message to identify which screen failed.
        Map<Class<? extends Activity>, Integer> pantallas = Map.of(
                IngresosContabilidadActivity.class, R.id.wv_ingresos_contabilidad,
                ManagementReportActivity.class, R.id.wv_management_report,
                IndicadoresHSEActivity.class, R.id.wv_indicadores_hse,
                BuscadorTrabajadoresActivity.class, R.id.wv_buscador_trabajadores);
        for (Map.Entry<Class<? extends Activity>, Integer> p : pantallas.entrySet()) {
            Activity pantalla = Robolectric.buildActivity(p.getKey()).setup().get();
            WebView web = pantalla.findViewById(p.getValue());
            // A failed subresource (principal false) must leave the page visible; only a
            // main-frame failure hides it and shows the alert and error views.
            fallar(web, false);
            assertEquals(p.getKey().getSimpleName(), View.VISIBLE, web.getVisibility());
            fallar(web);
            assertEquals(p.getKey().getSimpleName(), View.GONE, web.getVisibility());
            assertEquals(View.VISIBLE, pantalla.findViewById(R.id.iv_alert).getVisibility());
            assertEquals(View.VISIBLE, pantalla.findViewById(R.id.tv_error).getVisibility());
        }

        SBConectadosWebView portal = Robolectric.buildActivity(SBConectadosWebView.class).setup().get();
        fallar(portal.findViewById(R.id.web_view), false);
        assertEquals(View.VISIBLE, portal.findViewById(R.id.web_view).getVisibility());
        fallar(portal.findViewById(R.id.web_view));
        assertEquals(View.GONE, portal.findViewById(R.id.web_view).getVisibility());
        // After a failed load, back must finish the portal activity rather than navigate within
        // the page.
        portal.onBackPressed();
        assertTrue(portal.isFinishing());
    }

    @Test
    public void sinPermisoElBotonDelAreaMuestraNoPoseePermisos() {
        // mgonzalez lacks the door permission: the button only shows a toast, and the Oficina
        // fragment stays in place.
        Segunda_Actividad menu = entrar("mgonzalez");
        irA(menu, R.id.nav_1_5, "Abrir Puerta");
        assertEquals(menu.getString(R.string.no_posee_permisos), ultimoToast());
        assertTrue(fragmento(menu) instanceof OficinaFragment);
    }

    private static void atras(Segunda_Actividad menu) {
        menu.onBackPressed();
        // Idling completes the fragment pop before fragmento reads the container.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Abre el menú principal con un extra (como una notificación) y devuelve la pantalla que este abre. */
    private static Activity desdeElMenu(String extra, String valor) {
        // The extra is a String here, and siguiente returns the first intent still queued after
        // the menu's setup.
        Robolectric.buildActivity(Segunda_Actividad.class, new Intent(app(), Segunda_Actividad.class).putExtra(extra, valor)).setup();
        return abrir(siguiente());
    }

    private static Fragment fragmento(Segunda_Actividad menu) {
        // This helper does not idle the looper itself; atras, irA and pulsar idle before it is
        // called.
        return menu.getSupportFragmentManager().findFragmentById(R.id.content_segunda__actividad);
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void elegirFecha(Segunda_Actividad menu, int anio, int mes, int dia) {
        menu.findViewById(R.id.boton_calendario).performClick();
        // Idling shows the DialogFragment tagged "DatePicker", so its dialog exists before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialogo = (DatePickerDialog) ((SelectDateFragment) menu.getSupportFragmentManager()
                .findFragmentByTag("DatePicker")).getDialog();
        dialogo.updateDate(anio, mes, dia);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second idle runs the work the positive button posted, including any request it
        // triggers and the view updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sinConexion() {
        // From here on the ConnectivityManager reports no active network for the rest of the test.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private static String urlDe(WebView web) {
        // Returns the last URL passed to loadUrl, or null if nothing was loaded.
        return shadowOf(web).getLastLoadedUrl();
    }
}
