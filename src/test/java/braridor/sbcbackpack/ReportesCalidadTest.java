/*
 * Drives the quality-report screens under Robolectric against the in-process Servidor, reusing the
 * list, dialog and record helpers that ReportesHseTest exposes as statics. Each test opens a
 * screen with pantalla for a user and a menu button, acts through views and dialogs, then checks
 * both the screen and the JSON record that reporte reads from Servidor's "reportes" list. Some
 * tests set a record's estado to Cerrado between filling a form and sending it. They then check
 * three things: the server refuses the change, the screen stays open, and the retry stores only
 * the text typed for it.
 */
package braridor.sbcbackpack;

import static braridor.sbcbackpack.ReportesHseTest.aceptar;
import static braridor.sbcbackpack.ReportesHseTest.administrar;
import static braridor.sbcbackpack.ReportesHseTest.asignarA;
import static braridor.sbcbackpack.ReportesHseTest.cierre;
import static braridor.sbcbackpack.ReportesHseTest.confirmar;
import static braridor.sbcbackpack.ReportesHseTest.dialogo;
import static braridor.sbcbackpack.ReportesHseTest.enviar;
import static braridor.sbcbackpack.ReportesHseTest.enviarRespuesta;
import static braridor.sbcbackpack.ReportesHseTest.estadoEnLista;
import static braridor.sbcbackpack.ReportesHseTest.fila;
import static braridor.sbcbackpack.ReportesHseTest.folios;
import static braridor.sbcbackpack.ReportesHseTest.opcion;
import static braridor.sbcbackpack.ReportesHseTest.rehusado;
import static braridor.sbcbackpack.ReportesHseTest.reporte;
import static braridor.sbcbackpack.ReportesHseTest.responderSinDetalle;
import static braridor.sbcbackpack.ReportesHseTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import servidor.Servidor;

public class ReportesCalidadTest extends PruebaBase {

    @Test
    public void veoMisReportesDeCalidadYElDetalleConFotosRespuestaYRechazo() throws Exception {
        // The base64 of a real temp JPEG, so the detail screen receives image data it can load for
        // both the report photo and the response photo.
        String foto = Base64.getEncoder().encodeToString(Files.readAllBytes(jpeg(File.createTempFile("foto", ".jpg")).toPath()));
        // reporte returns the element held inside the server's JsonArray, not a copy, so these
        // addProperty calls change what the screen will load.
        JsonObject r = reporte(202);
        r.addProperty("estado", "Rechazado");
        r.addProperty("reporte_foto_1", foto);
        r.addProperty("reporte_comentarios_foto_1", "Lote sin etiqueta");
        r.addProperty("respuesta_nombre_completo_usuario", "María González");
        r.addProperty("respuesta_descripcion", "Se pidió el certificado");
        r.addProperty("respuesta_imagen_1", foto);
        r.addProperty("rechazo_nombre_completo_usuario", "Juan Pérez");
        r.addProperty("rechazo_descripcion", "Falta la firma del certificado");

        Activity lista = pantalla("jperez", "Ver Mis Reportes de Calidad").get();
        // jperez owns 201 and 202; the "rech" typed into the estado filter matches only 202, whose
        // estado was set to Rechazado above.
        assertEquals(List.of("201", "202"), folios(lista));
        escribir(lista, R.id.et_buscador_estado, "rech");
        esperar(() -> folios(lista).equals(List.of("202")));

        // After filtering, row 0 is 202, the report filled in above.
        fila(lista, 0).performClick();
        Activity detalle = abrir(siguiente());
        assertEquals(HSEQ_Ver_Mis_Reportes_Calidad_2.class, detalle.getClass());
        // Joins four fields with spaces so that one assertion covers hallazgo type, category, area
        // and the first affected document.
        assertEquals("Negativo Proceso Bodega Procedimiento de recepción", texto(detalle, R.id.tv_tipo_hallazgo) + " "
                + texto(detalle, R.id.tv_categoria_hallazgo) + " " + texto(detalle, R.id.tv_area) + " " + texto(detalle, R.id.tv_documento_afectado_1));
        assertEquals("Lote sin etiqueta", texto(detalle, R.id.tv_comentarios_foto_1));
        // Only reporte_foto_1 was set, so only the first report-photo layout is visible.
        assertEquals("VISIBLE GONE GONE", visibles(detalle, R.id.layout_foto_reporte_1, R.id.layout_foto_reporte_2, R.id.layout_foto_reporte_3));
        // respuesta_imagen_1 makes the first resolution photo visible, and the rechazo fields make
        // the rejection card visible.
        assertEquals("VISIBLE VISIBLE GONE VISIBLE", visibles(detalle, R.id.cv_resolucion_reporte, R.id.layout_foto_resolucion_1,
                R.id.layout_foto_resolucion_2, R.id.cv_rechazo_reporte));
        assertEquals("Se pidió el certificado", texto(detalle, R.id.tv_detalle_solucion));
        assertEquals("Falta la firma del certificado", texto(detalle, R.id.tv_detalle_rechazo));
        // Waits until Servidor counts at least two hits under the photos path, one for each image
        // put on the record.
        esperar(() -> Servidor.cuenta("/Fotos_Reportes_HSEQ/") >= 2);
    }

    @Test
    public void respondoUnReporteDeCalidadConDetalleYFoto() throws Exception {
        // mgonzalez has only 202 left to respond to.
        ActivityController<Activity> control = pantalla("mgonzalez", "Responder Reportes de Calidad");
        Activity lista = control.get();
        assertEquals(List.of("202"), folios(lista));
        // responderSinDetalle also checks that sending with an empty detail is blocked locally,
        // before any responder_reporte call.
        Activity respuesta = responderSinDetalle(lista);

        // The permissions are granted up front, so the attach button opens its chooser instead of
        // a permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        respuesta.findViewById(R.id.btn_adjuntar_foto_cierre_2).performClick();
        // Item 1 of the chooser starts the gallery pick that the next line reads back.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent galeria = shadowOf(respuesta).getNextStartedActivityForResult().intent;
        // The result goes back to the started intent with a file Uri to a fresh temp JPEG.
        shadowOf(respuesta).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(File.createTempFile("foto", ".jpg")))));
        // Adding through the second attach button fills only the second photo slot, and the button
        // then offers to remove that photo.
        assertEquals("GONE VISIBLE", visibles(respuesta, R.id.iv_foto_cierre_1, R.id.iv_foto_cierre_2));
        assertEquals("Quitar foto", texto(respuesta, R.id.btn_adjuntar_foto_cierre_2));

        // Cerrado entretanto no se responde; reabierto, el reintento lleva solo lo escrito esta vez
        reporte(202).addProperty("estado", "Cerrado");
        enviar(respuesta, "Llegó el certificado");
        // rehusado waits for the server error toast and checks that the response screen did not
        // finish.
        rehusado(respuesta);
        reporte(202).addProperty("estado", "Asignado");
        enviarRespuesta(respuesta, "Llegó el certificado del lote");
        JsonObject r = reporte(202);
        assertEquals("En Revisión", r.get("estado").getAsString());
        assertEquals("Llegó el certificado del lote", r.get("respuesta_descripcion").getAsString());
        // The photo was attached to slot 2, so slot 1 is stored empty and slot 2 is not.
        assertEquals("", r.get("respuesta_imagen_1").getAsString());
        assertFalse(r.get("respuesta_imagen_2").getAsString().isEmpty());
        // Pause and resume reload the list; 202 is now En Revisión and drops out of the list to
        // respond.
        control.pause().resume();
        esperar(() -> folios(lista).isEmpty());
    }

    @Test
    public void administroAsignandoYCerrandoDeInmediato() {
        ActivityController<Activity> lista = pantalla("jperez", "Administrar Reportes de Calidad");
        assertEquals(List.of("201", "202", "203"), folios(lista.get()));
        // administrar opens 201's detail and picks Asignar from the Administrar options.
        Activity detalle = administrar(lista.get(), "201", "Asignar");
        asignarA("María González");
        confirmar(detalle, "Reporte asignado correctamente.");
        // The assignment is stored as the username mgonzalez, while the dialog shows the full
        // name.
        assertEquals("mgonzalez", reporte(201).get("reporte_usuario_persona_asignada").getAsString());
        // estadoEnLista reloads the list and polls until row 201 shows Asignado.
        estadoEnLista(lista, "201", "Asignado");

        detalle = administrar(lista.get(), "202", "Cerrar");
        // Cerrado entretanto no se cierra otra vez; reabierto, el reintento lleva solo lo escrito esta vez
        reporte(202).addProperty("estado", "Cerrado");
        cierre("Juan Pérez", "Se devolvió");
        // aceptar presses OK on the close dialog and also on a follow-up confirmation, if one
        // appears.
        aceptar();
        rehusado(detalle);
        reporte(202).addProperty("estado", "Asignado");
        // The refused close leaves the detail open, so Cerrar is picked again to get a new close
        // dialog for the retry.
        opcion(detalle, "Cerrar");
        cierre("Juan Pérez", "El lote se devolvió al proveedor");
        confirmar(detalle, "Reporte cerrado correctamente.");
        assertEquals("El lote se devolvió al proveedor", reporte(202).get("cierre_detalles").getAsString());
        estadoEnLista(lista, "202", "Cerrado");
    }

    @Test
    public void administroRechazandoUnaRespuestaYCerrandoOtra() {
        // Setting 201 to En Revisión before the list loads means its later Cerrar is confirmed
        // without filling in the person or the detail.
        reporte(201).addProperty("estado", "En Revisión");
        ActivityController<Activity> lista = pantalla("jperez", "Administrar Reportes de Calidad");
        Activity detalle = administrar(lista.get(), "203", "Rechazar");
        ((EditText) dialogo().findViewById(R.id.et_detalle_rechazo_reporte)).setText("Falta el registro de la capacitación");
        confirmar(detalle, "Respuesta del reporte rechazada correctamente.");
        assertEquals("Falta el registro de la capacitación", reporte(203).get("rechazo_descripcion").getAsString());
        estadoEnLista(lista, "203", "Rechazado");

        confirmar(administrar(lista.get(), "201", "Cerrar"), "Reporte cerrado correctamente.");
        // The closing user is stored as the logged-in username.
        assertEquals("jperez", reporte(201).get("cierre_usuario").getAsString());
        estadoEnLista(lista, "201", "Cerrado");
    }

    @Test
    public void alVolverLaListaFiltradaSeRecargaSinVaciarseNiRepetirse() {
        ActivityController<Activity> lista = pantalla("jperez", "Administrar Reportes de Calidad");
        // La recarga de onResume ya respondió: el filtro no se cruza con ella
        esperar(() -> Servidor.cuenta("listar_reportes_administrar") == 2);
        // esperar polls until this wall-clock deadline passes, which gives an extra 300 ms after
        // the reload before the filter is typed.
        long fin = System.currentTimeMillis() + 300;
        esperar(() -> System.currentTimeMillis() > fin);
        // "asig" keeps only 202, the one report already in state Asignado.
        escribir(lista.get(), R.id.et_buscador_estado, "asig");
        esperar(() -> folios(lista.get()).equals(List.of("202")));

        // With 201 now Asignado on the server, the reload on resume must apply the typed filter
        // again, so the list shows both 201 and 202 without repeats.
        reporte(201).addProperty("estado", "Asignado");
        lista.pause().resume();
        esperar(() -> folios(lista.get()).equals(List.of("201", "202")));
        // Clearing the filter brings back all three reports from the reloaded data.
        escribir(lista.get(), R.id.et_buscador_estado, "");
        esperar(() -> folios(lista.get()).equals(List.of("201", "202", "203")));
    }

    @Test
    public void siLaListaNoCargaAvisaYFiltrarNoLaCae() {
        // Keeps the real array so it can be put back after the failure has been simulated.
        JsonArray reportes = Servidor.lista("reportes");
        // JsonObject.add replaces the "reportes" member with a plain string, so the listing fails.
        Servidor.datos.add("reportes", new JsonPrimitive("sin datos"));
        Activity lista = pantalla("jperez", "Responder Reportes de Calidad").get();
        esperar(() -> app().getString(R.string.error_servidor_intente_nuevamente).equals(ultimoToast()));
        escribir(lista, R.id.et_buscador_folio, "20");
        // Filtering with no loaded list must not set an adapter; the adapter stays null.
        assertNull(((ListView) lista.findViewById(R.id.lv_listado_reportes)).getAdapter());
        // Tampoco al administrar, ni su recarga al volver cuando el servidor ya responde
        ActivityController<Activity> admin = pantalla("jperez", "Administrar Reportes de Calidad");
        escribir(admin.get(), R.id.et_buscador_folio, "20");
        assertNull(((ListView) admin.get().findViewById(R.id.lv_listado_reportes)).getAdapter());
        // With the real data back, the reload on resume can succeed.
        Servidor.datos.add("reportes", reportes);
        admin.pause().resume();
        // Waits for the third listing call and for every dialog to be closed, so the assertion
        // below sees the state after the reload.
        esperar(() -> Servidor.cuenta("listar_reportes_administrar") == 3 && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertFalse(admin.get().isFinishing());
    }

    /**
     * Typing fires the filter's text listeners; the callers then wait for the list to change.
     */
    private static void escribir(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    /**
     * Gives one word per id, in order, separated by spaces; anything not VISIBLE, INVISIBLE
     * included, reads as GONE, e.g. first shown and two hidden gives "VISIBLE GONE GONE".
     */
    private static String visibles(Activity a, int... ids) {
        StringBuilder s = new StringBuilder();
        // The separator is added only when something is already written, so the first word has no
        // space before it.
        for (int id : ids) s.append(s.length() > 0 ? " " : "").append(a.findViewById(id).getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE");
        return s.toString();
    }
}
