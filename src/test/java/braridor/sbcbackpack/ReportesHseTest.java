/*
 * Tests the HSE report screens and holds the static helpers that ReportesCalidadTest imports. The
 * usual path is list screen, then a row click to the detail, then an Administrar option dialog,
 * then the record in Servidor, then a list reload through pause and resume. folios waits until the
 * list is loaded and no dialog is showing before it reads rows, and administrar, estadoEnLista and
 * the tests build on it. aceptar, confirmar and rehusado press the latest AlertDialog and wait for
 * the resulting toast or finish. reporte returns the live JSON record, so a test can change estado
 * between steps to simulate a change made elsewhere.
 */
package braridor.sbcbackpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import servidor.Servidor;

public class ReportesHseTest extends PruebaBase {

    @Test
    public void misReportesSeFiltranYAbrenSuDetalle() {
        Activity lista = pantalla("mgonzalez", "Ver Mis Reportes HSE").get();
        // mgonzalez owns 103 and 104.
        assertEquals(List.of("103", "104"), folios(lista));

        String[] filtro = {"10", "ris", "rech", "norte", "med"};
        int[] campos = {R.id.et_buscador_folio, R.id.et_buscador_tipo, R.id.et_buscador_estado, R.id.et_buscador_faena, R.id.et_buscador_potencial};
        // Each text goes to the filter field at the same index; together the five leave only 104.
        for (int i = 0; i < campos.length; i++) ((EditText) lista.findViewById(campos[i])).setText(filtro[i]);
        esperar(() -> folios(lista).equals(List.of("104")));

        fila(lista, 0).performClick();
        Activity detalle = abrir(siguiente());
        assertEquals("104", texto(detalle, R.id.tv_folio_reporte));
        // 104 has no report photo, so its photo layout is hidden, while its response and rejection
        // cards are shown.
        assertEquals(View.GONE, detalle.findViewById(R.id.layout_foto_reporte).getVisibility());
        assertEquals(View.VISIBLE, detalle.findViewById(R.id.cv_resolucion_reporte).getVisibility());
        assertEquals("Se pidió un extintor nuevo", texto(detalle, R.id.tv_detalle_solucion));
        assertEquals(View.VISIBLE, detalle.findViewById(R.id.cv_rechazo_reporte).getVisibility());
        assertEquals("Falta el registro de la recarga", texto(detalle, R.id.tv_detalle_rechazo));
    }

    @Test
    public void respondoUnReporteAsignadoConDetalleYFoto() throws Exception {
        ActivityController<Activity> control = pantalla("mgonzalez", "Responder Reportes HSE");
        Activity lista = control.get();
        // "10" matches both 102 and 104, so row 0, opened below, is 102.
        assertEquals(List.of("102", "104"), folios(lista));
        EditText folio = lista.findViewById(R.id.et_buscador_folio);
        folio.setText("10");
        Activity respuesta = responderSinDetalle(lista);

        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        respuesta.findViewById(R.id.btn_adjuntar_foto_cierre).performClick();
        // elegir picks the chooser item by its label, not by its position.
        elegir((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog(), "Seleccionar de galería");
        Intent galeria = shadowOf(respuesta).getNextStartedActivityForResult().intent;
        shadowOf(respuesta).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(File.createTempFile("foto", ".jpg")))));
        assertEquals(View.VISIBLE, respuesta.findViewById(R.id.iv_foto_cierre).getVisibility());

        enviarRespuesta(respuesta, "Se instaló el cinturón");

        JsonObject r = reporte(102);
        assertEquals("En Revisión", r.get("estado").getAsString());
        assertEquals("Se instaló el cinturón", r.get("respuesta_descripcion").getAsString());
        assertFalse(r.get("respuesta_imagen_1").getAsString().isEmpty());
        control.pause().resume();
        // After the reload 102 is En Revisión, so under the "10" filter only 104 is left.
        esperar(() -> folios(lista).equals(List.of("104")));
        // El filtro escrito otra vez lee la lista recargada: el 102 ya no está por responder
        folio.setText("102");
        esperar(() -> folios(lista).isEmpty());
    }

    @Test
    public void siLaListaNoCargaAvisaYNiFiltrarNiLaRecargaAlVolverLaCaen() {
        JsonArray reportes = Servidor.lista("reportes");
        // Makes the listing fail by replacing the reports array with a plain string.
        Servidor.datos.add("reportes", new JsonPrimitive("sin datos"));
        ActivityController<Activity> control = pantalla("mgonzalez", "Responder Reportes HSE");
        esperar(() -> app().getString(R.string.error_servidor_intente_nuevamente).equals(ultimoToast()));
        ((EditText) control.get().findViewById(R.id.et_buscador_folio)).setText("10");
        Servidor.datos.add("reportes", reportes);
        control.pause().resume();
        // Waits for the third listing call after the data is restored, and for every dialog to be
        // closed.
        esperar(() -> Servidor.cuenta("listar_reportes_responder") == 3 && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertFalse(control.get().isFinishing());
    }

    @Test
    public void asignoUnReporteReportadoAUnaPersonaDeSuFaena() {
        ActivityController<Activity> lista = pantalla("jperez", "Administrar Reportes HSE");
        // The admin list shows all six reports to jperez.
        assertEquals(List.of("101", "102", "103", "104", "105", "106"), folios(lista.get()));
        Activity detalle = administrar(lista.get(), "101", "Asignar");
        assertEquals(View.GONE, detalle.findViewById(R.id.layout_foto_reporte).getVisibility());
        asignarA("María González");
        confirmar(detalle, "Reporte asignado correctamente.");
        assertEquals("mgonzalez", reporte(101).get("reporte_usuario_persona_asignada").getAsString());
        estadoEnLista(lista, "101", "Asignado");
    }

    @Test
    public void rechazoLaRespuestaDeUnReporteEnRevision() {
        ActivityController<Activity> lista = pantalla("jperez", "Administrar Reportes HSE");
        // Waits for the first load before typing, so the filter acts on a loaded list.
        folios(lista.get());
        EditText folio = lista.get().findViewById(R.id.et_buscador_folio);
        folio.setText("106");
        esperar(() -> folios(lista.get()).equals(List.of("106")));
        Activity detalle = administrar(lista.get(), "106", "Rechazar");
        ((EditText) dialogo().findViewById(R.id.et_detalle_rechazo_reporte)).setText("Falta la foto de la protección");
        confirmar(detalle, "Respuesta del reporte rechazada correctamente.");
        assertEquals("Falta la foto de la protección", reporte(106).get("rechazo_descripcion").getAsString());
        estadoEnLista(lista, "106", "Rechazado");
        // El filtro escrito otra vez lee la lista recargada
        folio.setText("106");
        esperar(() -> folios(lista.get()).equals(List.of("106")));
        // The reloaded row for 106 shows the new state under the same filter.
        assertEquals("Rechazado", ((TextView) fila(lista.get(), 0).findViewById(R.id.tv_estado_2)).getText().toString());
    }

    @Test
    public void cierroUnReporteRespondido() {
        ActivityController<Activity> lista = pantalla("jperez", "Administrar Reportes HSE");
        // 106 is already answered, so Cerrar is accepted without filling the close fields.
        confirmar(administrar(lista.get(), "106", "Cerrar"), "Reporte cerrado correctamente.");
        assertEquals("jperez", reporte(106).get("cierre_usuario").getAsString());
        estadoEnLista(lista, "106", "Cerrado");
    }

    @Test
    public void cierroDeInmediatoUnReporteDiciendoQuienYPorQue() {
        ActivityController<Activity> lista = pantalla("jperez", "Administrar Reportes HSE");
        // 102 is still open, so the close dialog needs the person and the detail, which cierre
        // fills in.
        Activity detalle = administrar(lista.get(), "102", "Cerrar");
        cierre("Juan Pérez", "El equipo fue retirado de la obra");
        confirmar(detalle, "Reporte cerrado correctamente.");
        assertEquals("El equipo fue retirado de la obra", reporte(102).get("cierre_detalles").getAsString());
        estadoEnLista(lista, "102", "Cerrado");
    }

    @Test
    public void unReporteCerradoEntretantoNoSeVuelveACerrarYElDetalleSigueAbierto() {
        ActivityController<Activity> lista = pantalla("jperez", "Administrar Reportes HSE");
        Activity detalle = administrar(lista.get(), "102", "Cerrar");
        // The report is closed on the server after the dialog opens, so the send that follows is
        // refused.
        reporte(102).addProperty("estado", "Cerrado");
        cierre("Juan Pérez", "Retirado");
        aceptar();
        // Waits for any toast before comparing it, so a slow reply is not read as the wrong
        // message.
        esperar(() -> ultimoToast() != null);
        assertEquals(app().getString(R.string.error_servidor_intente_nuevamente), ultimoToast());
        assertFalse(detalle.isFinishing());
        // The refused close leaves no cierre_detalles on the record.
        assertFalse(reporte(102).has("cierre_detalles"));
        // Reabierto, el reintento lleva solo lo escrito esta vez
        reporte(102).addProperty("estado", "Asignado");
        opcion(detalle, "Cerrar");
        cierre("Juan Pérez", "El equipo fue retirado de la obra");
        confirmar(detalle, "Reporte cerrado correctamente.");
        assertEquals("El equipo fue retirado de la obra", reporte(102).get("cierre_detalles").getAsString());
    }

    @Test
    public void sinDetalleNoSeEnviaElRechazo() {
        ActivityController<Activity> lista = pantalla("jperez", "Administrar Reportes HSE");
        administrar(lista.get(), "106", "Rechazar");
        // OK on an empty rejection dialog sends nothing, and the report stays En Revisión.
        aceptar();
        assertEquals(0, Servidor.cuenta("rechazar_respuesta_reporte"));
        assertEquals("En Revisión", reporte(106).get("estado").getAsString());
    }

    /** Los folios que muestra la lista, una vez que terminó de cargarla. */
    static List<String> folios(Activity lista) {
        // Polls until the adapter exists and no shown dialog is still showing, so rows are not
        // read while the list is still being set up.
        esperar(() -> ((ListView) lista.findViewById(R.id.lv_listado_reportes)).getAdapter() != null
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // Runs pending main-looper work, such as filter results, before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> folios = new ArrayList<>();
        ListAdapter adaptador = ((ListView) lista.findViewById(R.id.lv_listado_reportes)).getAdapter();
        // Reads tv_folio_2 from a row built for each adapter position, so the result follows the
        // adapter's order.
        for (int i = 0; i < adaptador.getCount(); i++) folios.add(((TextView) fila(lista, i).findViewById(R.id.tv_folio_2)).getText().toString());
        return folios;
    }

    /**
     * Builds a new row view with a null convertView on each call, not the view on screen; callers
     * click it and read its text views.
     */
    static View fila(Activity lista, int i) {
        ListView lv = lista.findViewById(R.id.lv_listado_reportes);
        return lv.getAdapter().getView(i, null, lv);
    }

    /** Abre la primera fila para responderla: sin detalle no se envía nada. */
    static Activity responderSinDetalle(Activity lista) {
        // Row 0 is opened; the send button is pressed before any detail is typed.
        fila(lista, 0).performClick();
        Activity respuesta = abrir(siguiente());
        respuesta.findViewById(R.id.btn_enviar).performClick();
        assertEquals("Ingrese el detalle de la respuesta al reporte", ultimoToast());
        // A zero count for responder_reporte proves that the empty send stayed local.
        assertEquals(0, Servidor.cuenta("responder_reporte"));
        return respuesta;
    }

    /** Envía la respuesta con su detalle, la confirma y espera el aviso con que se cierra. */
    static void enviarRespuesta(Activity respuesta, String detalle) {
        enviar(respuesta, detalle);
        esperar(respuesta::isFinishing);
        // The toast is read only after the screen finishes, so it is the success message.
        assertEquals("Respuesta enviada correctamente.", ultimoToast());
    }

    /** Envía la respuesta con su detalle y la confirma. */
    static void enviar(Activity respuesta, String detalle) {
        ((EditText) respuesta.findViewById(R.id.et_detalle_cierre_reporte)).setText(detalle);
        respuesta.findViewById(R.id.btn_enviar).performClick();
        // The send opens a confirmation AlertDialog; its positive button sends the response.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Abre el reporte del folio desde la lista de administrar y elige una opción de su botón Administrar. */
    static Activity administrar(Activity lista, String folio, String opcion) {
        // folios waits for the load and gives the row index; a folio missing from the list gives
        // -1 here.
        fila(lista, folios(lista).indexOf(folio)).performClick();
        Activity detalle = abrir(siguiente());
        opcion(detalle, opcion);
        return detalle;
    }

    /** Elige una opción del botón Administrar del detalle abierto. */
    static void opcion(Activity detalle, String opcion) {
        detalle.findViewById(R.id.btn_administrar).performClick();
        ShadowAlertDialog opciones = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The option is found by its label among the dialog's items; a label that is not there
        // gives index -1.
        opciones.clickOnItem(List.of(opciones.getItems()).indexOf(opcion));
    }

    static AlertDialog dialogo() {
        // The latest platform AlertDialog the shadow saw, which the helpers below use as the
        // dialog that is currently open.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Acepta el diálogo abierto y, si la pide, su confirmación. */
    static void aceptar() {
        AlertDialog abierto = dialogo();
        // The dialog is kept before the click, so the check below can tell whether a new dialog
        // appeared.
        abierto.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets any confirmation posted by the click appear before the latest dialog is read again.
        shadowOf(Looper.getMainLooper()).idle();
        // A different latest dialog is taken as a confirmation and accepted too; if the same one
        // is still latest, nothing more is pressed.
        if (dialogo() != abierto) dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Acepta y espera el aviso con que se cierra el detalle. */
    static void confirmar(Activity detalle, String aviso) {
        aceptar();
        // Waits for the detail to finish, then checks that the last toast is the expected notice.
        esperar(detalle::isFinishing);
        assertEquals(aviso, ultimoToast());
    }

    /** Espera el aviso de error del servidor: el cambio no se hizo y el detalle sigue abierto. */
    static void rehusado(Activity detalle) {
        esperar(() -> app().getString(R.string.error_servidor_intente_nuevamente).equals(ultimoToast()));
        // The detail must still be open after the error, so the user can retry.
        assertFalse(detalle.isFinishing());
    }

    /**
     * Only fills both fields of the close dialog; the button is pressed later by aceptar or
     * confirmar.
     */
    static void cierre(String persona, String detalles) {
        ((EditText) dialogo().findViewById(R.id.et_persona_cierre_reporte)).setText(persona);
        ((EditText) dialogo().findViewById(R.id.et_detalle_cierre_reporte)).setText(detalles);
    }

    /** Espera el estado del folio en la lista, que se recarga al volver a ella. */
    static void estadoEnLista(ActivityController<Activity> lista, String folio, String estado) {
        // Pause and resume make the list reload; the poll below repeats until the folio is listed
        // with the given state.
        lista.pause().resume();
        esperar(() -> {
            int i = folios(lista.get()).indexOf(folio);
            // contentEquals compares with the CharSequence that the TextView holds.
            return i >= 0 && estado.contentEquals(((TextView) fila(lista.get(), i).findViewById(R.id.tv_estado_2)).getText());
        });
    }

    /** Elige en el diálogo de asignar a la persona, una vez que llegaron las personas de la faena. */
    static void asignarA(String nombre) {
        esperar(() -> {
            // Each try clicks the person field, which opens a dialog listing the people.
            dialogo().findViewById(R.id.et_persona_asignar_reporte).performClick();
            androidx.appcompat.app.AlertDialog personas = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            if (personas.getListView().getCount() > 0) return true;
            // An empty list is closed and the click is tried again, until the people have arrived.
            personas.dismiss();
            return false;
        });
        elegir((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog(), nombre);
    }

    private static void elegir(androidx.appcompat.app.AlertDialog d, String item) {
        ListView lv = d.getListView();
        for (int i = 0; i < lv.getCount(); i++) {
            // Clicks every item whose text equals the label; if none matches, nothing is clicked.
            if (item.contentEquals((CharSequence) lv.getItemAtPosition(i))) lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        }
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static JsonObject reporte(int folio) {
        for (com.google.gson.JsonElement e : Servidor.lista("reportes")) {
            // A linear search of the server's reports by integer folio, returning the live
            // element.
            if (e.getAsJsonObject().get("folio").getAsInt() == folio) return e.getAsJsonObject();
        }
        // A missing folio fails the test here instead of returning null.
        throw new AssertionError("No existe el reporte " + folio);
    }
}
