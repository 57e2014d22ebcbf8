/*
 * Drives the HSEQ report form end to end against the test server, as a user would. Each test opens
 * the form from the menu and fills it through helper chains: comienzo sets the stop card and type,
 * datosComunes fills the shared fields, flash and hallazgo add type-specific parts, and categoria
 * picks a card in the category pop-up. Then terminar opens the summary and enviar confirms and
 * returns the stored server report. Shared state lives in the app object, which keeps draft values
 * across screens, and in Servidor's lists, which the assertions read. Medios stands in for the
 * media provider so the photo tests can use camera and gallery URIs.
 */
package braridor.sbcbackpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Base64;

import servidor.Servidor;

public class IngresoReporteHseqTest extends PruebaBase {

    @Test
    public void risSeguridadConReporteFlashSeEnviaYRecibeFolio() {
        HSEQ_Ingresar_Reporte f = formulario("jperez");
        comienzo(f, "No", "RIS - Seguridad y Salud Ocupacional");
        datosComunes(f);
        elegir(f, R.id.et_potencial_gravedad, "Alto");
        flash(f);
        categoria(f, R.id.opcion7);
        // Choosing category card 7 on an RIS report shows the ERC 7 toast as a side effect of the
        // category pick.
        assertEquals("ERC 7", ultimoToast());
        HSEQ_Resumen_Reporte r = terminar(f);

        assertEquals("Izaje", texto(r, R.id.tv_clasificacion_reporte_categoria_hallazgo_2));
        assertEquals("Rigger, Soldador", texto(r, R.id.tv_cargos_involucrados));
        assertEquals("Juan Pérez", texto(r, R.id.tv_nombre_reportador));
        JsonObject rep = enviar(r);
        // A successful send also finishes the form underneath the summary, not just the summary.
        assertTrue(f.isFinishing());
        assertEquals("jperez", valor(rep, "usuario"));
        assertEquals("RIS - Seguridad y Salud Ocupacional", valor(rep, "reporte_tipo"));
        assertEquals("Faena Norte", valor(rep, "reporte_faena"));
        assertEquals("Alto", valor(rep, "reporte_potencial_gravedad"));
        // Booleans reach the server as strings, so the check compares against the text "true".
        assertEquals("true", valor(rep, "reporte_flash"));
        assertEquals("2", valor(rep, "reporte_flash_numero_personas_involucradas"));
        assertEquals("Rigger, Soldador", valor(rep, "reporte_flash_cargos_involucrados"));
        assertEquals("Izaje", valor(rep, "reporte_clasificacion_reporte_categoria_hallazgo"));
        assertEquals("Reportado", valor(rep, "estado"));
    }

    @Test
    public void ocConEstandarAsociadoSinGravedadPorSerSegura() {
        HSEQ_Ingresar_Reporte f = formulario("mgonzalez");
        comienzo(f, "No", "OC");
        // mgonzalez no asigna al reportar: elegir el tipo no muestra el interruptor
        assertEquals(View.GONE, f.findViewById(R.id.sw_asignar_reporte).getVisibility());
        datosComunes(f);
        elegir(f, R.id.et_clasificacion_conducta_tipo_hallazgo, "Seguro");
        elegir(f, R.id.et_parte_cuerpo_afectada, "Manos");
        categoria(f, R.id.opcion7);
        // On an OC report, card 7 reveals the ERC-association field, which the other tests never
        // touch.
        assertEquals(View.VISIBLE, f.findViewById(R.id.layout_asociados_a_los_erc).getVisibility());
        f.findViewById(R.id.et_asociados_a_los_erc).performClick();
        // The ERC field opens another activity-based selector, and card 3 there becomes the
        // reportado text.
        abrir(siguiente()).findViewById(R.id.opcion3).performClick();
        HSEQ_Resumen_Reporte r = terminar(f);

        assertEquals(View.VISIBLE, r.findViewById(R.id.layout_asociados_a_los_erc).getVisibility());
        assertEquals("Aislación y bloqueo", texto(r, R.id.tv_asociados_a_erc));
        assertEquals("Manos", texto(r, R.id.tv_parte_cuerpo_afectada));
        JsonObject rep = enviar(r);
        assertEquals("OC", valor(rep, "reporte_tipo"));
        assertEquals("Seguro", valor(rep, "reporte_clasificacion_conducta_tipo_hallazgo"));
        assertEquals("Asociados a los estándares de riesgos críticos", valor(rep, "reporte_clasificacion_reporte_categoria_hallazgo"));
        assertEquals("Aislación y bloqueo", valor(rep, "reporte_asociados_erc"));
        // A safe (Seguro) conduct leaves severity unasked, and the server stores an empty string
        // rather than omitting the key.
        assertEquals("", valor(rep, "reporte_potencial_gravedad"));
    }

    @Test
    public void ambientalConTarjetaStopTraeGravedadYPideElFlash() {
        HSEQ_Ingresar_Reporte f = formulario("jperez");
        comienzo(f, "Si", "RIS - Ambiental");
        datosComunes(f);
        // With the stop card set to Si on an environmental report, the severity field is hidden.
        // The summary still shows Significativo, which this test never chose.
        assertEquals(View.GONE, f.findViewById(R.id.layout_potencial_gravedad).getVisibility());
        flash(f);
        elegir(f, R.id.et_tipo_incidente_medio_ambiente, "Derrame de Hidrocarburos");
        categoria(f, R.id.opcion1);
        HSEQ_Resumen_Reporte r = terminar(f);

        assertEquals("Significativo", texto(r, R.id.tv_potencial_gravedad));
        assertEquals("Derrame de Hidrocarburos", texto(r, R.id.tv_tipo_incidente_medio_ambiente));
        JsonObject rep = enviar(r);
        assertEquals("Si", valor(rep, "reporte_tarjeta_stop"));
        assertEquals("Derrame", valor(rep, "reporte_clasificacion_reporte_categoria_hallazgo"));
        assertEquals("Derrame de Hidrocarburos", valor(rep, "reporte_flash_tipo_incidente_medio_ambiente"));
    }

    @Test
    public void hallazgoDeCalidadConAreaYDocumento() {
        HSEQ_Ingresar_Reporte f = formulario("jperez");
        hallazgo(f);
        HSEQ_Resumen_Reporte r = terminar(f);

        assertEquals("Túneles - TBM / MTBM", texto(r, R.id.tv_area));
        assertEquals("Plano", texto(r, R.id.tv_documento_afectado_1));
        assertEquals("Medio", texto(r, R.id.tv_potencial_gravedad));
        JsonObject rep = enviar(r);
        // A quality finding sends reporte_hse false and reporte_hallazgo_calidad true. The
        // free-text second document field goes through as typed.
        assertEquals("false", valor(rep, "reporte_hse"));
        assertEquals("true", valor(rep, "reporte_hallazgo_calidad"));
        assertEquals("Producto", valor(rep, "reporte_clasificacion_reporte_categoria_hallazgo"));
        assertEquals("Túneles - TBM / MTBM", valor(rep, "reporte_area_hallazgo_calidad"));
        assertEquals("Plano 12-B", valor(rep, "reporte_documento_afectado_2"));
    }

    @Test
    public void fotosDeCamaraYDeGaleriaLleganAlServidor() throws Exception {
        Robolectric.setupContentProvider(Medios.class, MediaStore.AUTHORITY);
        HSEQ_Ingresar_Reporte f = formulario("jperez");
        hallazgo(f);
        // With no permissions granted, the first tap only requests them. Index 2 of the requested
        // array is expected to be CAMERA.
        f.findViewById(R.id.btn_adjuntar_foto_1).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(f).getLastRequestedPermission().requestedPermissions[2]);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Once permissions are granted, the same button opens a chooser: item 0 is the camera and
        // item 1 is the gallery.
        f.findViewById(R.id.btn_adjuntar_foto_1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camara = siguiente();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
        // The capture file must hold JPEG data before the result is delivered. The check at the
        // end expects the encoded photo to start with the JPEG start marker 0xFF 0xD8.
        jpeg(new File(((Uri) camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(f).receiveResult(camara, Activity.RESULT_OK, null);
        // After a photo is attached, the button turns into a remove action.
        assertEquals("Quitar foto", texto(f, R.id.btn_adjuntar_foto_1));

        f.findViewById(R.id.btn_adjuntar_foto_2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent galeria = siguiente();
        assertEquals(Intent.ACTION_PICK, galeria.getAction());
        // The last path segment 4711 maps, through Medios.archivo, to 4711.jpg in the cache
        // directory, which is where the gallery image is written.
        Uri elegida = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "4711");
        jpeg(Medios.archivo(elegida));
        shadowOf(f).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(elegida));
        f.findViewById(R.id.btn_adjuntar_foto_3).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Slot 3 reuses the same gallery URI only so that it has a photo to remove.
        shadowOf(f).receiveResult(siguiente(), Activity.RESULT_OK, new Intent().setData(elegida));
        assertEquals(View.VISIBLE, f.findViewById(R.id.iv_foto_3).getVisibility());
        // Tapping a filled slot asks for confirmation, and the positive button clears the image
        // and restores the button label.
        f.findViewById(R.id.btn_adjuntar_foto_3).performClick();
        pulsar(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(View.GONE, f.findViewById(R.id.iv_foto_3).getVisibility());
        assertEquals("Adjuntar foto", texto(f, R.id.btn_adjuntar_foto_3));
        escribir(f, R.id.et_comentarios_foto_2, "Vista lateral");
        HSEQ_Resumen_Reporte r = terminar(f);

        assertEquals(View.VISIBLE, r.findViewById(R.id.layout_foto_1).getVisibility());
        assertEquals("Vista lateral", texto(r, R.id.tv_comentarios_foto_2));
        JsonObject rep = enviar(r);
        for (String foto : new String[]{"reporte_foto_1", "reporte_foto_2"}) {
            // Photos are sent Base64-encoded, and the MIME decoder tolerates line breaks in the
            // encoded text.
            byte[] bytes = Base64.getMimeDecoder().decode(valor(rep, foto));
            assertEquals((byte) 0xFF, bytes[0]);
            assertEquals((byte) 0xD8, bytes[1]);
        }
        // The removed third photo goes to the server as an empty string.
        assertEquals("", valor(rep, "reporte_foto_3"));
        assertEquals("Vista lateral", valor(rep, "reporte_comentarios_foto_2"));
    }

    @Test
    public void seAsignaAUnUsuarioDeLaFaenaElegida() {
        HSEQ_Ingresar_Reporte f = formulario("jperez");
        comienzo(f, "No", "RIS - Seguridad y Salud Ocupacional");
        f.findViewById(R.id.sw_asignar_reporte).performClick();
        // Before a faena is chosen, the staff picker refuses to open and shows a toast instead.
        f.findViewById(R.id.et_asignar_personal).performClick();
        assertEquals("Seleccione primero una faena/obra", ultimoToast());

        datosComunes(f);
        // The user list for the faena loads in the background, so the picker may open empty. An
        // empty dialog is dismissed and the tap is retried until the list has entries.
        esperar(() -> {
            f.findViewById(R.id.et_asignar_personal).performClick();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d.getListView().getAdapter().getCount() > 0) return true;
            d.dismiss();
            return false;
        });
        elegirEn(ShadowAlertDialog.getLatestAlertDialog(), "María González");
        elegir(f, R.id.et_potencial_gravedad, "Bajo");
        categoria(f, R.id.opcion1);
        HSEQ_Resumen_Reporte r = terminar(f);

        assertEquals("María González", texto(r, R.id.tv_asignar_a_personal));
        JsonObject rep = enviar(r);
        // The staff lookup was sent with the chosen faena as its parameter.
        assertEquals("Faena Norte", Servidor.ultimo("extraer_usuarios_faena").get("faena"));
        assertEquals("mgonzalez", valor(rep, "reporte_usuario_persona_asignada"));
        assertEquals("María González", valor(rep, "reporte_nombre_persona_asignada"));
        // An assigned report is stored with state Asignado instead of Reportado. The server gets
        // the assignee's user name as well as the display name.
        assertEquals("Asignado", valor(rep, "estado"));
    }

    @Test
    public void unCampoObligatorioVacioDetieneElFormulario() {
        HSEQ_Ingresar_Reporte f = formulario("jperez");
        // An empty form submit marks the first missing field, the stop card, and shows the general
        // toast.
        f.findViewById(R.id.btn_siguiente).performClick();
        assertEquals("Complete los campos requeridos del formulario", ultimoToast());
        assertEquals("Campo obligatorio", error(f, R.id.et_tarjeta_stop));

        risBasico(f);
        elegir(f, R.id.et_potencial_gravedad, "Alto");
        // Clearing a required text field after risBasico filled it must block the summary again.
        // tarea_que_realizaba is flagged too, because High severity asks for it and it was never
        // filled.
        escribir(f, R.id.et_accion_inmediata, "");
        f.findViewById(R.id.btn_siguiente).performClick();
        assertEquals("Campo obligatorio", error(f, R.id.et_accion_inmediata));
        assertEquals("Campo obligatorio", error(f, R.id.et_tarea_que_realizaba));
        // No summary activity was started, so validation stopped the flow.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void siElServidorNoGuardaElReporteAvisaYConservaElBorrador() {
        HSEQ_Ingresar_Reporte f = formulario("jperez");
        risBasico(f);
        HSEQ_Resumen_Reporte r = terminar(f);
        int reportes = Servidor.lista("reportes").size();
        // Removing the reporting user from the server's user list makes the save fail.
        Servidor.lista("usuarios").remove(Servidor.usuario("jperez"));
        confirmarEnvio(r);
        esperar(() -> "Hubo un error al enviar el reporte. Intente nuevamente.".equals(ultimoToast()));
        assertFalse(r.isFinishing());
        assertEquals(reportes, Servidor.lista("reportes").size());
        // After the failure the summary stays open, and the description remains in the app object,
        // so the draft survives a retry.
        assertEquals("Baranda suelta", app().getDescripcion_evento_reporte());
    }

    @Test
    public void sinConexionSeGuardaEnElTelefonoYLuegoSeEnviaDesdeElMenu() {
        entrar("jperez");
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkInfo red = cm.getActiveNetworkInfo();
        // A null active network makes the app treat the phone as offline. The original value is
        // kept so it can be restored later.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        MainActivity login = abrir(siguiente());
        // The login screen's offline button goes straight to the form without a session check.
        login.findViewById(R.id.btn_sin_conexion).performClick();
        HSEQ_Ingresar_Reporte f = abrir(siguiente());
        // Offline, assignment is not offered.
        assertEquals(View.GONE, f.findViewById(R.id.sw_asignar_reporte).getVisibility());
        risBasico(f);
        confirmarEnvio(terminar(f));
        assertEquals("Reporte guardado correctamente", ultimoToast());
        // Saving offline returns to the login screen and makes no server call.
        assertEquals(MainActivity.class.getName(), siguiente().getComponent().getClassName());
        Database_Reportes_HSEQ db = new Database_Reportes_HSEQ(app());
        assertEquals(1, db.getAllReportesIDs().size());
        assertEquals(0, Servidor.cuenta("ingresar_reporte_hseq_v2"));

        shadowOf(cm).setActiveNetworkInfo(red);
        Segunda_Actividad menu = entrar("jperez");
        // On the next online entry the menu shows a snackbar for pending reports. Its action asks
        // for confirmation, then uploads them and empties the local table.
        esperar(() -> menu.findViewById(R.id.snackbar_action) != null);
        menu.findViewById(R.id.snackbar_action).performClick();
        pulsar(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        esperar(() -> "Se enviaron los reportes al servidor".equals(ultimoToast()));
        assertEquals(0, db.getAllReportesIDs().size());
        JsonObject rep = ultimoReporte();
        assertEquals("jperez", valor(rep, "usuario"));
        assertEquals("Guardas y protecciones", valor(rep, "reporte_clasificacion_reporte_categoria_hallazgo"));
    }

    @Test
    public void salirPideConfirmarYBorraElBorrador() {
        HSEQ_Ingresar_Reporte f = formulario("jperez");
        risBasico(f);
        HSEQ_Resumen_Reporte r = terminar(f);
        // Going back from the summary keeps the draft, so the type chosen on the form is still
        // set.
        r.findViewById(R.id.btn_atras).performClick();
        assertTrue(r.isFinishing());
        assertEquals("RIS - Seguridad y Salud Ocupacional", app().getTipo_reporte());

        // Back on the form asks for confirmation. The negative button keeps the form open, and
        // only the positive choice from the exit button finishes it and clears the app's draft
        // fields.
        f.onBackPressed();
        assertEquals("Los datos ingresados se perderán. ¿Desea salir?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        pulsar(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(f.isFinishing());
        f.findViewById(R.id.btn_salir).performClick();
        pulsar(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(f.isFinishing());
        assertEquals("", app().getTipo_reporte());
        assertEquals("", app().getDescripcion_evento_reporte());
    }

    /**
     * El proveedor de medios del teléfono, que Robolectric no trae: Android le pide registrar la foto de la
     * cámara, y sirve las fotos de la galería como content:// (su ruta y su contenido).
     */
    public static class Medios extends ContentProvider {
        /**
         * Maps a content URI to a cache file by its last path segment, so .../media/4711 resolves
         * to 4711.jpg.
         */
        static File archivo(Uri foto) {
            return new File(app().getCacheDir(), foto.getLastPathSegment() + ".jpg");
        }
        @Override public boolean onCreate() { return true; }
        @Override public ParcelFileDescriptor openFile(Uri u, String modo) throws FileNotFoundException {
            // Serves the mapped file read-only. If the file is missing, open throws
            // FileNotFoundException to the reader.
            return ParcelFileDescriptor.open(archivo(u), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * Answers every call method the same way, returning a file URI for the given path under
         * EXTRA_STREAM.
         */
        @Override public Bundle call(String metodo, String ruta, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(ruta)));
            return b;
        }
        /**
         * Ignores the projection, selection and sort, and always returns one row whose DATA column
         * is the mapped file path.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{archivo(u).getPath()});
            return c;
        }
        /**
         * The remaining operations are no-ops that return null or 0.
         */
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** El formulario, abierto desde el menú Reportes HSE como lo hace el usuario. */
    private static HSEQ_Ingresar_Reporte formulario(String usuario) {
        return (HSEQ_Ingresar_Reporte) pantalla(usuario, "Ingresar Reporte").get();
    }

    /**
     * stop must be exactly "Si" to press the yes button, and any other value presses no. The stop
     * card uses a custom dialog with buttons, not a list.
     */
    private static void comienzo(HSEQ_Ingresar_Reporte f, String stop, String tipo) {
        f.findViewById(R.id.et_tarjeta_stop).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(stop.equals("Si") ? R.id.btn_tarjeta_stop_si : R.id.btn_tarjeta_stop_no).performClick();
        elegir(f, R.id.et_tipo_reporte, tipo);
    }

    private static void datosComunes(HSEQ_Ingresar_Reporte f) {
        elegir(f, R.id.et_faena_obra, "Faena Norte");
        escribir(f, R.id.et_lugar_evento, "Bodega 3");
        elegir(f, R.id.et_cargo, "Supervisor");
        elegir(f, R.id.et_quien_reporta, "Trabajador");
        elegir(f, R.id.et_turno, "A");
    }

    private static void flash(HSEQ_Ingresar_Reporte f) {
        escribir(f, R.id.et_tarea_que_realizaba, "Montaje de andamio");
        elegir(f, R.id.et_clasificacion_incidente, "Cuasi accidente");
        escribir(f, R.id.et_numero_personas_involucradas, "2");
        f.findViewById(R.id.et_cargos_involucrados).performClick();
        // The cargos dialog is multi-choice and stays open across the two picks until the positive
        // button is pressed. The summary expects them as Rigger, Soldador, the reverse of the
        // order they were tapped.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        elegirEn(d, "Soldador");
        elegirEn(d, "Rigger");
        pulsar(d.getButton(DialogInterface.BUTTON_POSITIVE));
        elegir(f, R.id.et_regla_oro_aplicable, "No aplica");
    }

    private static void hallazgo(HSEQ_Ingresar_Reporte f) {
        comienzo(f, "No", "Hallazgo de Calidad");
        datosComunes(f);
        elegir(f, R.id.et_clasificacion_conducta_tipo_hallazgo, "Negativo");
        elegir(f, R.id.et_potencial_gravedad, "Medio");
        categoria(f, R.id.opcion1);
        elegir(f, R.id.et_area, "Túneles - TBM / MTBM");
        elegir(f, R.id.et_documento_afectado_1, "Plano");
        escribir(f, R.id.et_documento_afectado_2, "Plano 12-B");
    }

    private static void risBasico(HSEQ_Ingresar_Reporte f) {
        comienzo(f, "No", "RIS - Seguridad y Salud Ocupacional");
        datosComunes(f);
        escribir(f, R.id.et_nombre_reportador, "Juan Pérez");
        elegir(f, R.id.et_potencial_gravedad, "Bajo");
        categoria(f, R.id.opcion1);
        escribir(f, R.id.et_descripcion_evento, "Baranda suelta");
        escribir(f, R.id.et_accion_inmediata, "Se aisló el sector");
    }

    /** Abre el selector de categoría del tipo elegido y toca una de sus tarjetas. */
    private static void categoria(HSEQ_Ingresar_Reporte f, int tarjeta) {
        f.findViewById(R.id.et_clasificacion_reporte_categoria_hallazgo).performClick();
        Activity pop = abrir(siguiente());
        pop.findViewById(tarjeta).performClick();
        // Tapping a card closes the pop-up at once, and its choice reaches the form.
        assertTrue(pop.isFinishing());
    }

    private static HSEQ_Resumen_Reporte terminar(HSEQ_Ingresar_Reporte f) {
        // Fills the description and immediate action only when the description is empty, so tests
        // that set them keep their own text.
        if (texto(f, R.id.et_descripcion_evento).isEmpty()) {
            escribir(f, R.id.et_descripcion_evento, "Baranda suelta");
            escribir(f, R.id.et_accion_inmediata, "Se aisló el sector");
        }
        f.findViewById(R.id.btn_siguiente).performClick();
        return abrir(siguiente());
    }

    private static void confirmarEnvio(HSEQ_Resumen_Reporte r) {
        r.findViewById(R.id.btn_enviar).performClick();
        // The send confirmation is an AndroidX AlertDialog, which ShadowAlertDialog does not
        // track, so the latest generic dialog is cast instead.
        pulsar(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Envía el resumen, confirma y devuelve el reporte que quedó en el servidor. */
    private static JsonObject enviar(HSEQ_Resumen_Reporte r) {
        int antes = Servidor.lista("reportes").size();
        confirmarEnvio(r);
        // The send runs in the background, so this waits until the summary finishes before reading
        // the server.
        esperar(r::isFinishing);
        // Exactly one new report must be stored, and the toast must quote the folio the server
        // assigned to it.
        assertEquals(antes + 1, Servidor.lista("reportes").size());
        JsonObject rep = ultimoReporte();
        assertEquals("Reporte enviado con folio " + rep.get("folio").getAsInt(), ultimoToast());
        return rep;
    }

    private static JsonObject ultimoReporte() {
        // Reads the newest stored report, which is only valid while tests do not store reports
        // concurrently.
        return Servidor.lista("reportes").get(Servidor.lista("reportes").size() - 1).getAsJsonObject();
    }

    private static void elegir(Activity a, int campo, String opcion) {
        a.findViewById(campo).performClick();
        elegirEn(ShadowAlertDialog.getLatestAlertDialog(), opcion);
        // Confirms that the field shows the chosen option after the dialog closes.
        assertEquals(opcion, texto(a, campo));
    }

    private static void elegirEn(AlertDialog d, String opcion) {
        ListAdapter lista = d.getListView().getAdapter();
        for (int i = 0; i < lista.getCount(); i++) {
            if (opcion.equals(lista.getItem(i).toString())) {
                shadowOf(d).clickOnItem(i);
                return;
            }
        }
        // Fails with the missing option's name instead of clicking anything.
        throw new AssertionError("No está la opción " + opcion);
    }

    /** Los botones de un diálogo responden por el looper principal. */
    private static void pulsar(View boton) {
        boton.performClick();
        // Dialog button handlers are posted to the main looper, so idling it makes their effects
        // visible before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void escribir(Activity a, int campo, String texto) {
        ((TextView) a.findViewById(campo)).setText(texto);
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String error(Activity a, int id) {
        // String.valueOf turns a missing error into the text "null", so an unflagged field fails
        // the equality check.
        return String.valueOf(((TextView) a.findViewById(id)).getError());
    }

    private static String valor(JsonObject reporte, String clave) {
        // A missing key makes get return null and the call throws, which fails the test.
        return reporte.get(clave).getAsString();
    }
}
