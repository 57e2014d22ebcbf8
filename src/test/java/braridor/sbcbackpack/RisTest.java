/*
 * Tests the RIS flows against Servidor. They cover the three-step entry, where pasos1y2 fills
 * steps 1 and 2 and returns step 3, and offline entry, which is stored in DatabaseHandler and sent
 * later from the main-menu snackbar. They also cover entry screens opened by name through
 * ENTRAR_A_ACTIVITY, answering an assigned RIS, and the two WebView list screens. Results are
 * checked on the last element of Servidor's "ris" list, through ultimoRis, and on the last toast.
 * The static helpers here (pasos1y2, adjuntarFoto, confirmar, desdeMenu) bundle those UI steps so
 * each test lists only its own choices.
 */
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import servidor.Servidor;

public class RisTest extends PruebaBase {

    @Test
    public void ingresarRisEnLineaConFotoYAsignado() throws Exception {
        // jperez with faena index 1, the case whose result risDeLosPasos checks.
        IngresarRis_3 paso3 = pasos1y2("jperez", 1);
        Spinner sp_personal = paso3.findViewById(R.id.sp_personal);
        // Marca asignar antes de que llegue la lista del personal
        paso3.findViewById(R.id.cb_asignar).performClick();
        // Polls until the spinner holds two entries before it selects the second one.
        esperar(() -> sp_personal.getCount() == 2);
        sp_personal.setSelection(1);
        // Runs the spinner's selection callbacks before the photo is attached.
        shadowOf(Looper.getMainLooper()).idle();
        adjuntarFoto(paso3);

        paso3.findViewById(R.id.btn_enviar).performClick();
        confirmar();
        esperar(paso3::isFinishing);

        // psoto is the person picked at spinner position 1.
        risDeLosPasos("psoto");
        assertEquals("Asignado", ultimoRis().get("estado").getAsString());
    }

    @Test
    public void sinPermisoDeAsignarNoHayPanelYElRisQuedaSinAsignarNiFoto() {
        IngresarRis_3 paso3 = pasos1y2("mgonzalez", 0);
        // For mgonzalez at faena 0, the assign panel is not shown.
        assertEquals(View.INVISIBLE, paso3.findViewById(R.id.rl_personal_asignar_1).getVisibility());
        paso3.findViewById(R.id.btn_enviar).performClick();
        // Without a photo, the confirmation dialog asks whether to send the report without an
        // image.
        assertEquals(app().getString(R.string.ris_seguro_enviar_reporte_sin_imagen), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        confirmar();
        esperar(paso3::isFinishing);
        JsonObject nuevo = ultimoRis();
        assertEquals("mgonzalez", nuevo.get("usuario").getAsString());
        // Unassigned is stored as "nada", with estado Nuevo and an empty image.
        assertEquals("nada", nuevo.get("persona_asignada").getAsString());
        assertEquals("Nuevo", nuevo.get("estado").getAsString());
        assertEquals("", nuevo.get("image").getAsString());
    }

    @Test
    public void asignadoSinLaListaDelPersonalSeEnviaSinAsignar() {
        IngresarRis_3 paso3 = pasos1y2("jperez", 1);
        Spinner sp_personal = paso3.findViewById(R.id.sp_personal);
        // The personnel list has loaded before the box is ticked, unlike the first test.
        esperar(() -> sp_personal.getCount() == 2);
        paso3.findViewById(R.id.cb_asignar).performClick();
        paso3.findViewById(R.id.btn_atras).performClick();
        IngresarRis_2 paso2 = abrir(siguiente());
        // Vuelve al paso 3 sin conexión (no se carga la lista) y la conexión vuelve antes de enviar
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkInfo red = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection while step 3 is opened again.
        shadowOf(cm).setActiveNetworkInfo(null);
        paso2.findViewById(R.id.btn_siguiente).performClick();
        paso3 = abrir(siguiente());
        // The network is back before sending, but the personnel list was never loaded on this step
        // 3.
        shadowOf(cm).setActiveNetworkInfo(red);
        paso3.findViewById(R.id.btn_enviar).performClick();
        confirmar();
        esperar(paso3::isFinishing);
        // Ticked but with no list, the RIS is sent as unassigned.
        assertEquals("nada", ultimoRis().get("persona_asignada").getAsString());
    }

    @Test
    public void unRisDeEstandarNoLlevaLaParteDelCuerpoDelOc() {
        IngresarRis_3 paso3 = pasos1y2("mgonzalez", 0);
        paso3.findViewById(R.id.btn_atras).performClick();
        IngresarRis_2 paso2 = abrir(siguiente());
        paso2.findViewById(R.id.btn_atras).performClick();
        IngresarRis_1 paso1 = abrir(siguiente());
        // The second type option, together with the estándar picked below, gives a RIS of type
        // "RIS".
        paso1.findViewById(R.id.tipo_ris_op_2).performClick();
        paso1.findViewById(R.id.btn_siguiente).performClick();
        paso2 = abrir(siguiente());
        paso2.findViewById(R.id.et_estandar_riesgo).performClick();
        PopEstandarRiesgos pop = abrir(siguiente());
        // Option 7 of the estándar popup is Izaje, as asserted below.
        pop.findViewById(R.id.opcion7).performClick();
        paso2.findViewById(R.id.btn_siguiente).performClick();
        paso3 = abrir(siguiente());
        paso3.findViewById(R.id.btn_enviar).performClick();
        confirmar();
        esperar(paso3::isFinishing);
        JsonObject nuevo = ultimoRis();
        assertEquals("RIS", nuevo.get("tipo").getAsString());
        assertEquals("Izaje", nuevo.get("estandar_riesgos_criticos").getAsString());
        // The body-part field, named as it stands, is empty for this type.
        assertEquals("", nuevo.get("parte_cuerto_comprometida").getAsString());
    }

    @Test
    public void losPasosPidenNombreYObservacion() {
        IngresarRis_1 paso1 = desdeMenu("jperez", "Ingresar RIS");
        EditText nombre = paso1.findViewById(R.id.et_nombre_ris);
        // The name field is cleared, so step 1 must refuse to continue.
        nombre.setText("");
        paso1.findViewById(R.id.btn_siguiente).performClick();
        assertEquals(app().getString(R.string.ris_complete_campo_nombre), ultimoToast());
        nombre.setText("Luis Rojas");
        paso1.findViewById(R.id.btn_siguiente).performClick();
        IngresarRis_2 paso2 = abrir(siguiente());
        paso2.findViewById(R.id.btn_siguiente).performClick();
        assertEquals(app().getString(R.string.ris_complete_campo_oc), ultimoToast());
        // Neither refused step started another activity.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void ingresarRisSinConexionLoGuardaYElMenuLoEnvia() throws Exception {
        IngresarRis_3 paso3 = pasos1y2("jperez", 1);
        adjuntarFoto(paso3);
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkInfo red = cm.getActiveNetworkInfo();
        // With no network, the send stores the RIS in the local database instead of posting it.
        shadowOf(cm).setActiveNetworkInfo(null);
        paso3.findViewById(R.id.btn_enviar).performClick();
        confirmar();
        // The next intent opens step 1 again, for another RIS.
        assertEquals(IngresarRis_1.class.getName(), siguiente().getComponent().getClassName());
        assertEquals(app().getString(R.string.ris_reportes_almacenados_hasta_conecte_internet), ultimoToast());
        assertEquals(1, new DatabaseHandler(app()).getAllReportesIDs().size());
        // The stored RIS made no ingreso_ris call.
        assertEquals(0, Servidor.cuenta("ingreso_ris"));

        shadowOf(cm).setActiveNetworkInfo(red);
        // Sending the stored RIS from the menu empties the database; the result carries no
        // assignee, "nada", since assigning was not ticked.
        enviarLosGuardados();
        esperar(() -> new DatabaseHandler(app()).getAllReportesIDs().isEmpty());
        risDeLosPasos("nada");
    }

    @Test
    public void unRisGuardadoQueElServidorRechazaSigueEnElTelefono() {
        Reporte ris = new Reporte();
        // A user the server does not accept, so the stored RIS fails to send.
        ris.setUsuarioRis("usuario_borrado");
        new DatabaseHandler(app()).addReporte(ris);
        enviarLosGuardados();
        esperar(() -> app().getString(R.string.ris_error_guardar_reporte).equals(ultimoToast()));
        assertEquals(1, new DatabaseHandler(app()).getAllReportesIDs().size());
        // The server's ris list keeps its three entries, and the phone keeps the report.
        assertEquals(3, Servidor.lista("ris").size());
    }

    /** Entra al menú principal y pulsa ENVIAR en el aviso de reportes sin enviar, confirmando. */
    static void enviarLosGuardados() {
        Segunda_Actividad menu = entrar("jperez");
        // The snackbar is shown asynchronously, so the test polls until its action view exists.
        esperar(() -> menu.findViewById(R.id.snackbar_action) != null);
        menu.findViewById(R.id.snackbar_action).performClick();
        // Confirms the send of the stored reports.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void ingresarRisImagenAbiertaPorNombreEnviaElRis() {
        Activity pantalla = porNombre("IngresarRis_Imagen");
        // La cámara vuelve sin haber escrito la foto, que no se decodifica (como en un teléfono)
        Robolectric.setupContentProvider(IngresoReporteHseqTest.Medios.class, MediaStore.AUTHORITY);
        // With invalid image data refused, decoding the empty capture fails as it would on a
        // device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        sacarFoto(pantalla, Activity.RESULT_OK);
        // Takes the crop intent off the queue; no result is ever delivered for it.
        siguiente(); // el recorte pedido, que no vuelve
        pantalla.findViewById(R.id.btn_enviar).performClick();
        confirmar();
        // Encoding fails with a toast, and nothing is posted.
        esperar(() -> app().getString(R.string.ris_error_codificar_imagen).equals(ultimoToast()));
        assertEquals(0, Servidor.cuenta("ingreso_ris"));
        // Otra foto, cancelada: el RIS sale sin imagen
        sacarFoto(pantalla, Activity.RESULT_CANCELED);
        pantalla.findViewById(R.id.btn_enviar).performClick();
        // This confirmation is read through the platform AlertDialog that ShadowAlertDialog
        // tracks, not the androidx dialog that confirmar casts to.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        enviado(pantalla);
        assertEquals("jperez", ultimoRis().get("usuario").getAsString());
        // After the cancelled photo the RIS is sent with an empty image.
        assertEquals("", ultimoRis().get("image").getAsString());
    }

    /** Elige "Tomar foto" en el diálogo de adjuntar y la cámara vuelve con el resultado dado. */
    static void sacarFoto(Activity pantalla, int resultado) {
        pantalla.findViewById(R.id.btn_adjuntar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The result answers the camera intent that was just started, with no data.
        shadowOf(pantalla).receiveResult(siguiente(), resultado, null);
    }

    @Test
    public void ingresarRisFotosAbiertaPorNombreEnviaElRisConLaFotoDeLaGaleria() throws Exception {
        Activity pantalla = porNombre("IngresarRis_Fotos");
        // Here item 0 of the chooser starts a gallery pick, read back as galeria.
        pantalla.findViewById(R.id.btn_sacar_foto).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent galeria = siguiente();
        // Con la galería abierta se giró el teléfono: la foto llega a la pantalla creada de nuevo
        pantalla = abrir(pantalla.getIntent());
        shadowOf(pantalla).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(new File(app().getCacheDir(), "foto.jpg")))));
        pantalla.findViewById(R.id.btn_enviar).performClick();
        confirmar();
        enviado(pantalla);
        // An image string longer than 100 characters shows that the picked JPEG was encoded.
        assertTrue(ultimoRis().get("image").getAsString().length() > 100);
    }

    @Test
    public void responderRisAsignadoConTextoYFoto() throws Exception {
        ResponderRIS lista = desdeMenu("jperez", "Responder RIS");
        ListView lv = lista.findViewById(R.id.lv);
        // The list fills asynchronously; the test polls until its adapter is set.
        esperar(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getAdapter().getCount());
        View fila = lv.getAdapter().getView(0, null, lv);
        assertEquals("1", ((TextView) fila.findViewById(R.id.txt_folio)).getText().toString());
        assertEquals("Asignado", ((TextView) fila.findViewById(R.id.txt_estado)).getText().toString());
        fila.performClick();
        ResponderRIS2 ver = abrir(siguiente());
        TextView nombre = ver.findViewById(R.id.tv_nombre_2);
        // The detail fields load after the screen opens, so the test polls until the name is
        // present.
        esperar(() -> nombre.getText().length() > 0);
        assertEquals("Luis Rojas", nombre.getText().toString());
        assertEquals("Trabajo en altura", ((TextView) ver.findViewById(R.id.tv_observacion_conductual_2)).getText().toString());
        ImageView foto = ver.findViewById(R.id.imageview);
        // Waits for the RIS photo to be set before checking that its row is shown.
        esperar(() -> foto.getDrawable() != null);
        assertEquals(View.VISIBLE, ver.findViewById(R.id.row_foto).getVisibility());

        ((EditText) ver.findViewById(R.id.et_respuesta_ris)).setText("Se instaló línea de vida");
        adjuntarFoto(ver);
        ver.findViewById(R.id.btn_enviar).performClick();
        confirmar();
        esperar(ver::isFinishing);
        assertEquals("Respuesta al RIS con folio 1 ingresada correctamente.", ultimoToast());
        // Folio 1 is the first element of the server list; its answer is the first element of its
        // respuestas.
        JsonObject ris = Servidor.lista("ris").get(0).getAsJsonObject();
        assertEquals("En Revisión", ris.get("estado").getAsString());
        JsonObject respuesta = ris.getAsJsonArray("respuestas").get(0).getAsJsonObject();
        assertEquals("Se instaló línea de vida", respuesta.get("descripcion").getAsString());
        assertTrue(respuesta.get("image").getAsString().length() > 100);
    }

    @Test
    public void risRechazadoMuestraElMotivoYNoSeRespondeVacio() {
        // Opens the detail for folio 2 directly after logging in with entrar, not through the
        // list.
        Intent intent = new Intent(app(), ResponderRIS2.class).putExtra("FOLIO", "2");
        entrar("jperez");
        ResponderRIS2 ver = abrir(intent);
        TextView motivo = ver.findViewById(R.id.tv_motivo_rechazo);
        esperar(() -> motivo.getVisibility() == View.VISIBLE);
        assertEquals("Falta la acción correctiva", motivo.getText().toString());
        // For this RIS the observation row is hidden while the rejection reason is shown.
        assertEquals(View.GONE, ver.findViewById(R.id.row_observacion_conductual).getVisibility());

        ver.findViewById(R.id.btn_enviar).performClick();
        // The response box is left empty and the send is confirmed anyway.
        confirmar();
        esperar(() -> "Hubo un error al guardar reporte".equals(ultimoToast()));
        assertFalse(ver.isFinishing());
        // The error leaves the screen open and folio 2 still Rechazado.
        assertEquals("Rechazado", Servidor.lista("ris").get(1).getAsJsonObject().get("estado").getAsString());
    }

    @Test
    public void verMisRisAbreSuPaginaYMuestraElErrorSiFalla() {
        Ver_mis_RIS ver = desdeMenu("jperez", "Ver Mis RIS");
        WebView wv = ver.findViewById(R.id.wv_listado_mis_ris);
        // abreConUsuario checks the page that the WebView loads for the listing URL.
        abreConUsuario(wv, app().getString(R.string.url_listado_mis_reportes));

        // The failure passed with false leaves the WebView visible; the one-argument failure hides
        // it and shows the alert and the error text.
        fallar(wv, false);
        assertEquals(View.VISIBLE, wv.getVisibility());
        fallar(wv);
        assertEquals(View.GONE, wv.getVisibility());
        assertEquals(View.VISIBLE, ver.findViewById(R.id.iv_alert).getVisibility());
        assertEquals(View.VISIBLE, ver.findViewById(R.id.tv_error).getVisibility());

        // The page calls back through the JavaScript interface registered as "Android".
        Ver_mis_RIS.WebAppInterface android = (Ver_mis_RIS.WebAppInterface) shadowOf(wv).getJavascriptInterface("Android");
        android.showToast("Folio 2");
        assertEquals("Folio 2", ultimoToast());
        // cerrarActivity finishes the screen.
        android.cerrarActivity();
        assertTrue(ver.isFinishing());
    }

    @Test
    public void verRisFaenaAbreLaPaginaDeSusFaenas() {
        Ver_RIS_Faena ver = desdeMenu("jperez", "Ver RIS de Faena");
        WebView wv = ver.findViewById(R.id.wv_listado_mis_ris);
        abreConUsuario(wv, app().getString(R.string.url_listado_reportes_faena));

        // Same JavaScript bridge as Ver_mis_RIS, with its own interface class.
        Ver_RIS_Faena.WebAppInterface android = (Ver_RIS_Faena.WebAppInterface) shadowOf(wv).getJavascriptInterface("Android");
        android.showToast("Folio 1");
        assertEquals("Folio 1", ultimoToast());
        android.cerrarActivity();
        assertTrue(ver.isFinishing());
    }

    /** Llena los pasos 1 y 2 y abre por su nombre la pantalla dada, que envía el RIS. */
    static Activity porNombre(String nombre) {
        // Fills steps 1 and 2 and then closes step 3 without sending, so the screen opened below
        // is the one that sends.
        pasos1y2("jperez", 1).finish();
        // The main menu gets ENTRAR_A_ACTIVITY with the screen name and starts that screen, which
        // siguiente returns.
        Robolectric.buildActivity(Segunda_Actividad.class, new Intent(app(), Segunda_Actividad.class).putExtra("ENTRAR_A_ACTIVITY", nombre)).setup();
        return abrir(siguiente());
    }

    static void enviado(Activity pantalla) {
        esperar(pantalla::isFinishing);
        // Three RIS are already on the server, so the new one gets folio 4.
        assertEquals("Reporte ingresado correctamente con el Folio: 4", ultimoToast());
        assertEquals("Obra Sur", ultimoRis().get("faena").getAsString());
        assertEquals("Trabajo en altura", ultimoRis().get("observacion_conductual").getAsString());
    }

    /** El RIS de pasos1y2("jperez", 1) con su foto llegó al servidor con el folio 4 y quien se asignó. */
    static void risDeLosPasos(String asignada) {
        JsonObject nuevo = ultimoRis();
        // The success toast is the resource text followed by the new folio.
        assertEquals(app().getString(R.string.ris_reporte_enviado_con_folio) + " 4", ultimoToast());
        assertEquals(4, nuevo.get("folio").getAsInt());
        assertEquals("jperez", nuevo.get("usuario").getAsString());
        assertEquals("OC", nuevo.get("tipo").getAsString());
        assertEquals("Obra Sur", nuevo.get("faena").getAsString());
        assertEquals("Operador", nuevo.get("cargo").getAsString());
        assertEquals("Trabajo en altura", nuevo.get("observacion_conductual").getAsString());
        // "Manos" comes from body-part index 7, and "Operador" from cargo index 3, chosen in
        // pasos1y2.
        assertEquals("Manos", nuevo.get("parte_cuerto_comprometida").getAsString());
        assertEquals("Se detuvo la tarea", nuevo.get("accion_inmediata").getAsString());
        assertEquals(asignada, nuevo.get("persona_asignada").getAsString());
        assertTrue(nuevo.get("image").getAsString().length() > 100);
    }

    static JsonObject ultimoRis() {
        JsonArray ris = Servidor.lista("ris");
        // The newest RIS is last in the server list.
        return ris.get(ris.size() - 1).getAsJsonObject();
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
        // Option 2 of the observation popup is "Trabajo en altura", as the tests assert.
        pop.findViewById(R.id.opcion2).performClick();
        ((Spinner) paso2.findViewById(R.id.sp_parte_cuerpo_comprometida)).setSelection(7);
        ((EditText) paso2.findViewById(R.id.et_descripcion_evento)).setText("Sin arnés");
        ((EditText) paso2.findViewById(R.id.et_accion_inmediata)).setText("Se detuvo la tarea");
        paso2.findViewById(R.id.btn_siguiente).performClick();
        return abrir(siguiente());
    }

    /** Entra, va a HSEQ > Reportes HSE y pulsa el botón; devuelve la pantalla que abre. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T desdeMenu(String usuario, String boton) {
        // The unchecked cast lets callers name the screen type; a wrong type fails with
        // ClassCastException at the call site.
        return (T) pantalla(usuario, boton).get();
    }

    /** Adjunta una foto elegida en la galería (la opción 1 del diálogo de adjuntar). */
    static void adjuntarFoto(Activity pantalla) throws Exception {
        // The default attach button, with chooser item 1.
        adjuntarFoto(pantalla, R.id.btn_adjuntar, 1);
    }

    static void adjuntarFoto(Activity pantalla, int boton, int opcion) throws Exception {
        // Only storage is granted; the camera is not needed for a gallery pick.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File foto = jpeg(new File(app().getCacheDir(), "foto.jpg"));
        pantalla.findViewById(boton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, opcion, opcion);
        Intent galeria = siguiente();
        // The picked JPEG goes back as the gallery result, as a file Uri.
        shadowOf(pantalla).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
    }

    static void confirmar() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
