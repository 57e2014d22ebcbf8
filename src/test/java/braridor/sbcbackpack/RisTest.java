package braridor.sbcbackpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import servidor.Servidor;

public class RisTest extends PruebaBase {

    @Test
    public void ingresarRisEnLineaConFotoYAsignado() throws Exception {
        IngresarRis_3 paso3 = pasos1y2("jperez", 1);
        Spinner sp_personal = paso3.findViewById(R.id.sp_personal);
        esperar(() -> sp_personal.getCount() == 2);
        paso3.findViewById(R.id.cb_asignar).performClick();
        sp_personal.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        adjuntarFoto(paso3);

        paso3.findViewById(R.id.btn_enviar).performClick();
        confirmar();
        esperar(paso3::isFinishing);

        JsonObject nuevo = ultimoRis();
        assertEquals(app().getString(R.string.ris_reporte_enviado_con_folio) + " 4", ultimoToast());
        assertEquals(4, nuevo.get("folio").getAsInt());
        assertEquals("jperez", nuevo.get("usuario").getAsString());
        assertEquals("OC", nuevo.get("tipo").getAsString());
        assertEquals("Obra Sur", nuevo.get("faena").getAsString());
        assertEquals("Operador", nuevo.get("cargo").getAsString());
        assertEquals("Trabajo en altura", nuevo.get("observacion_conductual").getAsString());
        assertEquals("Manos", nuevo.get("parte_cuerto_comprometida").getAsString());
        assertEquals("psoto", nuevo.get("persona_asignada").getAsString());
        assertEquals("Asignado", nuevo.get("estado").getAsString());
        assertTrue(nuevo.get("image").getAsString().length() > 100);
    }

    @Test
    public void sinPermisoDeAsignarNoHayPanelYElRisQuedaSinAsignarNiFoto() {
        IngresarRis_3 paso3 = pasos1y2("mgonzalez", 0);
        assertEquals(View.INVISIBLE, paso3.findViewById(R.id.rl_personal_asignar_1).getVisibility());
        paso3.findViewById(R.id.btn_enviar).performClick();
        assertEquals(app().getString(R.string.ris_seguro_enviar_reporte_sin_imagen), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        confirmar();
        esperar(paso3::isFinishing);
        JsonObject nuevo = ultimoRis();
        assertEquals("mgonzalez", nuevo.get("usuario").getAsString());
        assertEquals("nada", nuevo.get("persona_asignada").getAsString());
        assertEquals("Nuevo", nuevo.get("estado").getAsString());
        assertEquals("", nuevo.get("image").getAsString());
    }

    @Test
    public void losPasosPidenNombreYObservacion() {
        IngresarRis_1 paso1 = desdeMenu("jperez", "Ingresar RIS");
        EditText nombre = paso1.findViewById(R.id.et_nombre_ris);
        nombre.setText("");
        paso1.findViewById(R.id.btn_siguiente).performClick();
        assertEquals(app().getString(R.string.ris_complete_campo_nombre), ultimoToast());
        nombre.setText("Luis Rojas");
        paso1.findViewById(R.id.btn_siguiente).performClick();
        IngresarRis_2 paso2 = abrir(siguiente());
        paso2.findViewById(R.id.btn_siguiente).performClick();
        assertEquals(app().getString(R.string.ris_complete_campo_oc), ultimoToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void ingresarRisSinConexionLoGuardaEnElTelefono() throws Exception {
        IngresarRis_3 paso3 = pasos1y2("jperez", 1);
        adjuntarFoto(paso3);
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        paso3.findViewById(R.id.btn_enviar).performClick();
        confirmar();
        assertEquals(IngresarRis_1.class.getName(), siguiente().getComponent().getClassName());
        assertEquals(app().getString(R.string.ris_reportes_almacenados_hasta_conecte_internet), ultimoToast());
        List<Reporte> guardados = new DatabaseHandler(app()).getAllReportes();
        assertEquals(1, guardados.size());
        assertEquals("jperez", guardados.get(0).getUsuarioRis());
        assertEquals("Obra Sur", guardados.get(0).getFaenaRis());
        assertEquals("Trabajo en altura", guardados.get(0).getObservacionConductualRis());
        assertTrue(guardados.get(0).getEncodedImagenRis().length() > 100);
        assertEquals(0, Servidor.cuenta("ingreso_ris"));
    }

    @Test
    public void ingresarRisImagenAbiertaPorNombreEnviaElRis() {
        enviarPorNombre("IngresarRis_Imagen");
        assertEquals("jperez", ultimoRis().get("usuario").getAsString());
    }

    @Test
    public void ingresarRisFotosAbiertaPorNombreEnviaElRis() {
        enviarPorNombre("IngresarRis_Fotos");
    }

    @Test
    public void responderRisAsignadoConTextoYFoto() throws Exception {
        ResponderRIS lista = desdeMenu("jperez", "Responder RIS");
        ListView lv = lista.findViewById(R.id.lv);
        esperar(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getAdapter().getCount());
        View fila = lv.getAdapter().getView(0, null, lv);
        assertEquals("1", ((TextView) fila.findViewById(R.id.txt_folio)).getText().toString());
        assertEquals("Asignado", ((TextView) fila.findViewById(R.id.txt_estado)).getText().toString());
        fila.performClick();
        ResponderRIS2 ver = abrir(siguiente());
        TextView nombre = ver.findViewById(R.id.tv_nombre_2);
        esperar(() -> nombre.getText().length() > 0);
        assertEquals("Luis Rojas", nombre.getText().toString());
        assertEquals("Trabajo en altura", ((TextView) ver.findViewById(R.id.tv_observacion_conductual_2)).getText().toString());
        ImageView foto = ver.findViewById(R.id.imageview);
        esperar(() -> foto.getDrawable() != null);
        assertEquals(View.VISIBLE, ver.findViewById(R.id.row_foto).getVisibility());

        ((EditText) ver.findViewById(R.id.et_respuesta_ris)).setText("Se instaló línea de vida");
        adjuntarFoto(ver);
        ver.findViewById(R.id.btn_enviar).performClick();
        confirmar();
        esperar(ver::isFinishing);
        assertEquals("Respuesta al RIS con folio 1 ingresada correctamente.", ultimoToast());
        JsonObject ris = Servidor.lista("ris").get(0).getAsJsonObject();
        assertEquals("En Revisión", ris.get("estado").getAsString());
        JsonObject respuesta = ris.getAsJsonArray("respuestas").get(0).getAsJsonObject();
        assertEquals("Se instaló línea de vida", respuesta.get("descripcion").getAsString());
        assertTrue(respuesta.get("image").getAsString().length() > 100);
    }

    @Test
    public void risRechazadoMuestraElMotivoYNoSeRespondeVacio() {
        Intent intent = new Intent(app(), ResponderRIS2.class).putExtra("FOLIO", "2");
        entrar("jperez");
        ResponderRIS2 ver = abrir(intent);
        TextView motivo = ver.findViewById(R.id.tv_motivo_rechazo);
        esperar(() -> motivo.getVisibility() == View.VISIBLE);
        assertEquals("Falta la acción correctiva", motivo.getText().toString());
        assertEquals(View.GONE, ver.findViewById(R.id.row_observacion_conductual).getVisibility());

        ver.findViewById(R.id.btn_enviar).performClick();
        confirmar();
        esperar(() -> "Hubo un error al guardar reporte".equals(ultimoToast()));
        assertFalse(ver.isFinishing());
        assertEquals("Rechazado", Servidor.lista("ris").get(1).getAsJsonObject().get("estado").getAsString());
    }

    @Test
    public void verMisRisAbreSuPaginaYMuestraElErrorSiFalla() throws Exception {
        Ver_mis_RIS ver = desdeMenu("jperez", "Ver Mis RIS");
        WebView wv = ver.findViewById(R.id.wv_listado_mis_ris);
        String url = shadowOf(wv).getLastLoadedUrl();
        assertTrue(url.startsWith(app().getString(R.string.url_listado_mis_reportes) + "?usu=jperez&pw="));
        String pagina = leer(url);
        assertTrue(pagina.contains("<td>2</td>") && pagina.contains("<td>3</td>") && !pagina.contains("<td>1</td>"));
        assertTrue(leer(url.replace("usu=jperez", "usu=mgonzalez")).contains("incorrectos"));

        shadowOf(wv).getWebViewClient().onReceivedError(wv, new PedidoFallido(), new ErrorDePagina());
        assertEquals(View.GONE, wv.getVisibility());
        assertEquals(View.VISIBLE, ver.findViewById(R.id.iv_alert).getVisibility());
        assertEquals(View.VISIBLE, ver.findViewById(R.id.tv_error).getVisibility());

        Ver_mis_RIS.WebAppInterface android = (Ver_mis_RIS.WebAppInterface) shadowOf(wv).getJavascriptInterface("Android");
        android.showToast("Folio 2");
        assertEquals("Folio 2", ultimoToast());
        android.cerrarActivity();
        assertTrue(ver.isFinishing());
    }

    @Test
    public void verRisFaenaAbreLaPaginaDeSusFaenas() throws Exception {
        Ver_RIS_Faena ver = desdeMenu("jperez", "Ver RIS de Faena");
        WebView wv = ver.findViewById(R.id.wv_listado_mis_ris);
        String url = shadowOf(wv).getLastLoadedUrl();
        assertTrue(url.startsWith(app().getString(R.string.url_listado_reportes_faena) + "?usu=jperez&pw="));
        String pagina = leer(url);
        assertTrue(pagina.contains("<td>1</td>") && pagina.contains("<td>2</td>") && pagina.contains("<td>3</td>"));

        Ver_RIS_Faena.WebAppInterface android = (Ver_RIS_Faena.WebAppInterface) shadowOf(wv).getJavascriptInterface("Android");
        android.showToast("Folio 1");
        assertEquals("Folio 1", ultimoToast());
        android.cerrarActivity();
        assertTrue(ver.isFinishing());
    }

    /** Llena los pasos 1 y 2 y abre por su nombre la pantalla dada, que envía el RIS sin imagen. */
    static void enviarPorNombre(String nombre) {
        pasos1y2("jperez", 1).finish();
        Robolectric.buildActivity(Segunda_Actividad.class, new Intent(app(), Segunda_Actividad.class).putExtra("ENTRAR_A_ACTIVITY", nombre)).setup();
        Activity pantalla = abrir(siguiente());
        pantalla.findViewById(R.id.btn_enviar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(pantalla::isFinishing);
        assertEquals("Reporte ingresado correctamente con el Folio: 4", ultimoToast());
        assertEquals("Obra Sur", ultimoRis().get("faena").getAsString());
        assertEquals("Trabajo en altura", ultimoRis().get("observacion_conductual").getAsString());
    }

    static JsonObject ultimoRis() {
        JsonArray ris = Servidor.lista("ris");
        return ris.get(ris.size() - 1).getAsJsonObject();
    }

    static String leer(String url) throws Exception {
        // La WebView quita el salto de línea que deja Base64 al final de la clave.
        try (InputStream in = new URL(url.replaceAll("\\s", "")).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static class PedidoFallido implements WebResourceRequest {
        public Uri getUrl() { return Uri.parse("https://intranet.example/"); }
        public boolean isForMainFrame() { return false; }
        public boolean isRedirect() { return false; }
        public boolean hasGesture() { return false; }
        public String getMethod() { return "GET"; }
        public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
    }

    static class ErrorDePagina extends WebResourceError {
        public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
        public CharSequence getDescription() { return "sin red"; }
    }

    /** Llena los pasos 1 y 2 de un OC como lo haría una persona y devuelve el paso 3 abierto. */
    static IngresarRis_3 pasos1y2(String usuario, int faena) {
        IngresarRis_1 paso1 = desdeMenu(usuario, "Ingresar RIS");
        ((EditText) paso1.findViewById(R.id.et_nombre_ris)).setText("Luis Rojas");
        ((EditText) paso1.findViewById(R.id.et_lugar_evento)).setText("Taller");
        ((Spinner) paso1.findViewById(R.id.sp_faenas)).setSelection(faena);
        ((Spinner) paso1.findViewById(R.id.sp_cargos)).setSelection(3);
        paso1.findViewById(R.id.turno_op_3).performClick();
        paso1.findViewById(R.id.btn_siguiente).performClick();
        IngresarRis_2 paso2 = abrir(siguiente());
        paso2.findViewById(R.id.et_observacion_conductual).performClick();
        PopObservacionConductual pop = abrir(siguiente());
        pop.findViewById(R.id.opcion2).performClick();
        ((Spinner) paso2.findViewById(R.id.sp_parte_cuerpo_comprometida)).setSelection(7);
        ((EditText) paso2.findViewById(R.id.et_descripcion_evento)).setText("Sin arnés");
        ((EditText) paso2.findViewById(R.id.et_accion_inmediata)).setText("Se detuvo la tarea");
        paso2.findViewById(R.id.btn_siguiente).performClick();
        return abrir(siguiente());
    }

    /** Entra, va a HSEQ > Reportes HSE y pulsa el botón; devuelve la pantalla que abre. */
    static <T extends Activity> T desdeMenu(String usuario, String boton) {
        Segunda_Actividad menu = entrar(usuario);
        NavigationView nav = menu.findViewById(R.id.nav_view);
        menu.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_1_6));
        pulsar(menu, "Reportes HSE");
        pulsar(menu, boton);
        return abrir(siguiente());
    }

    static void pulsar(Activity a, String texto) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup botones = a.findViewById(R.id.ll_botones);
        for (int i = 0; i < botones.getChildCount(); i++) {
            if (((Button) botones.getChildAt(i)).getText().toString().equals(texto)) {
                botones.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("Sin botón " + texto);
    }

    /** Adjunta una foto elegida en la galería (la opción 1 del diálogo de adjuntar). */
    static void adjuntarFoto(Activity pantalla) throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File foto = new File(app().getCacheDir(), "foto.jpg");
        try (FileOutputStream out = new FileOutputStream(foto)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        pantalla.findViewById(R.id.btn_adjuntar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent galeria = siguiente();
        shadowOf(pantalla).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
    }

    static void confirmar() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
