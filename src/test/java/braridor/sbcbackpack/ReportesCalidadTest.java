package braridor.sbcbackpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

import servidor.Servidor;

public class ReportesCalidadTest extends PruebaBase {

    @Test
    public void veoMisReportesDeCalidadYElDetalleConFotosRespuestaYRechazo() throws Exception {
        JsonObject r = reporte("202");
        r.addProperty("estado", "Rechazado");
        r.addProperty("reporte_foto_1", jpeg());
        r.addProperty("reporte_comentarios_foto_1", "Lote sin etiqueta");
        r.addProperty("respuesta_nombre_completo_usuario", "María González");
        r.addProperty("respuesta_descripcion", "Se pidió el certificado");
        r.addProperty("respuesta_imagen_1", jpeg());
        r.addProperty("rechazo_nombre_completo_usuario", "Juan Pérez");
        r.addProperty("rechazo_descripcion", "Falta la firma del certificado");

        Activity lista = abrirLista("jperez", "Ver Mis Reportes de Calidad").get();
        ListView lv = lista.findViewById(R.id.lv_listado_reportes);
        esperar(() -> folios(lv).equals("201 202"));
        escribir(lista, R.id.et_buscador_estado, "rech");
        esperar(() -> folios(lv).equals("202"));

        Activity detalle = abrirFila(lv, 0);
        assertEquals(HSEQ_Ver_Mis_Reportes_Calidad_2.class, detalle.getClass());
        assertEquals("Rechazado", texto(detalle, R.id.tv_estado_reporte));
        assertEquals("Negativo Proceso Bodega Procedimiento de recepción", texto(detalle, R.id.tv_tipo_hallazgo) + " "
                + texto(detalle, R.id.tv_categoria_hallazgo) + " " + texto(detalle, R.id.tv_area) + " " + texto(detalle, R.id.tv_documento_afectado_1));
        assertEquals("Lote sin etiqueta", texto(detalle, R.id.tv_comentarios_foto_1));
        assertEquals("VISIBLE GONE GONE", visibles(detalle, R.id.layout_foto_reporte_1, R.id.layout_foto_reporte_2, R.id.layout_foto_reporte_3));
        assertEquals("VISIBLE VISIBLE GONE VISIBLE", visibles(detalle, R.id.cv_resolucion_reporte, R.id.layout_foto_resolucion_1,
                R.id.layout_foto_resolucion_2, R.id.cv_rechazo_reporte));
        assertEquals("Se pidió el certificado", texto(detalle, R.id.tv_detalle_solucion));
        assertEquals("Falta la firma del certificado", texto(detalle, R.id.tv_detalle_rechazo));
        esperar(() -> Servidor.cuenta("/Fotos_Reportes_HSEQ/") >= 2);
    }

    @Test
    public void respondoUnReporteDeCalidadConDetalleYFoto() throws Exception {
        ActivityController<? extends Activity> lista = abrirLista("mgonzalez", "Responder Reportes de Calidad");
        ListView lv = lista.get().findViewById(R.id.lv_listado_reportes);
        esperar(() -> folios(lv).equals("202"));
        Activity rc2 = abrirFila(lv, 0);

        rc2.findViewById(R.id.btn_enviar).performClick();
        assertEquals("Ingrese el detalle de la respuesta al reporte", ultimoToast());
        assertEquals(0, Servidor.cuenta("responder_reporte"));

        File foto = new File(rc2.getCacheDir(), "certificado.jpg");
        Files.write(foto.toPath(), Base64.getDecoder().decode(jpeg()));
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        rc2.findViewById(R.id.btn_adjuntar_foto_cierre_2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult galeria = shadowOf(rc2).getNextStartedActivityForResult();
        shadowOf(rc2).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
        assertEquals("GONE VISIBLE", visibles(rc2, R.id.iv_foto_cierre_1, R.id.iv_foto_cierre_2));
        assertEquals("Quitar foto", texto(rc2, R.id.btn_adjuntar_foto_cierre_2));

        escribir(rc2, R.id.et_detalle_cierre_reporte, "Llegó el certificado del lote");
        rc2.findViewById(R.id.btn_enviar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(rc2::isFinishing);
        assertEquals("Respuesta enviada correctamente.", ultimoToast());
        JsonObject r = reporte("202");
        assertEquals("En Revisión", r.get("estado").getAsString());
        assertEquals("Llegó el certificado del lote", r.get("respuesta_descripcion").getAsString());
        assertEquals("", r.get("respuesta_imagen_1").getAsString());
        assertFalse(r.get("respuesta_imagen_2").getAsString().isEmpty());

        lista.pause().resume();
        esperar(() -> folios(lv).isEmpty());
    }

    @Test
    public void administroAsignandoYCerrandoDeInmediato() {
        ActivityController<? extends Activity> lista = abrirLista("jperez", "Administrar Reportes de Calidad");
        ListView lv = lista.get().findViewById(R.id.lv_listado_reportes);
        esperar(() -> folios(lv).equals("201 202 203"));

        Activity cal2 = abrirFila(lv, 0);
        AlertDialog asignar = opcion(cal2, "Asignar");
        esperar(() -> {
            asignar.findViewById(R.id.et_persona_asignar_reporte).performClick();
            return nombres(elegir().getListView()).contains("María González");
        });
        elegir().getListView().performItemClick(null, nombres(elegir().getListView()).indexOf("María González"), 0);
        assertEquals("María González", ((EditText) asignar.findViewById(R.id.et_persona_asignar_reporte)).getText().toString());
        confirmar(asignar);
        esperar(cal2::isFinishing);
        assertEquals("Reporte asignado correctamente.", ultimoToast());
        assertEquals("Asignado mgonzalez", estado("201") + " " + reporte("201").get("reporte_usuario_persona_asignada").getAsString());

        Activity cal2b = abrirFila(lv, 1);
        AlertDialog cerrar = opcion(cal2b, "Cerrar");
        ((EditText) cerrar.findViewById(R.id.et_persona_cierre_reporte)).setText("Juan Pérez");
        ((EditText) cerrar.findViewById(R.id.et_detalle_cierre_reporte)).setText("El lote se devolvió al proveedor");
        confirmar(cerrar);
        esperar(cal2b::isFinishing);
        assertEquals("Reporte cerrado correctamente.", ultimoToast());
        assertEquals("Cerrado", estado("202"));
        assertEquals("El lote se devolvió al proveedor", reporte("202").get("cierre_detalles").getAsString());

        lista.pause().resume();
        esperar(() -> estados(lv).equals("Asignado Cerrado En Revisión"));
    }

    @Test
    public void administroRechazandoUnaRespuestaYCerrandoOtra() {
        reporte("201").addProperty("estado", "En Revisión");
        ActivityController<? extends Activity> lista = abrirLista("jperez", "Administrar Reportes de Calidad");
        ListView lv = lista.get().findViewById(R.id.lv_listado_reportes);
        esperar(() -> estados(lv).equals("En Revisión Asignado En Revisión"));

        Activity cal2 = abrirFila(lv, 2);
        AlertDialog rechazar = opcion(cal2, "Rechazar");
        ((EditText) rechazar.findViewById(R.id.et_detalle_rechazo_reporte)).setText("Falta el registro de la capacitación");
        confirmar(rechazar);
        esperar(cal2::isFinishing);
        assertEquals("Respuesta del reporte rechazada correctamente.", ultimoToast());
        assertEquals("Rechazado", estado("203"));
        assertEquals("Falta el registro de la capacitación", reporte("203").get("rechazo_descripcion").getAsString());

        Activity cal2b = abrirFila(lv, 0);
        opcion(cal2b, "Cerrar");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(cal2b::isFinishing);
        assertEquals("Reporte cerrado correctamente.", ultimoToast());
        assertEquals("Cerrado", estado("201"));

        lista.pause().resume();
        esperar(() -> estados(lv).equals("Cerrado Asignado Rechazado"));
    }

    @Test
    public void alVolverLaListaFiltradaSeRecargaSinVaciarseNiRepetirse() {
        ActivityController<? extends Activity> lista = abrirLista("jperez", "Administrar Reportes de Calidad");
        ListView lv = lista.get().findViewById(R.id.lv_listado_reportes);
        esperar(() -> folios(lv).equals("201 202 203"));
        escribir(lista.get(), R.id.et_buscador_estado, "asig");
        esperar(() -> folios(lv).equals("202"));

        reporte("201").addProperty("estado", "Asignado");
        lista.pause().resume();
        esperar(() -> folios(lv).equals("201 202"));
        escribir(lista.get(), R.id.et_buscador_estado, "");
        esperar(() -> folios(lv).equals("201 202 203"));
    }

    @Test
    public void siLaListaNoCargaAvisaYElFiltroNoLaCae() {
        Servidor.datos.add("reportes", new JsonPrimitive("sin datos"));
        Activity lista = abrirLista("jperez", "Responder Reportes de Calidad").get();
        esperar(() -> getString(R.string.error_servidor_intente_nuevamente).equals(ultimoToast()));
        escribir(lista, R.id.et_buscador_folio, "20");
        assertEquals(null, ((ListView) lista.findViewById(R.id.lv_listado_reportes)).getAdapter());
    }

    /** Entra y abre una lista de calidad por el menú: HSEQ, Reportes HSE y el botón dado. */
    private static ActivityController<? extends Activity> abrirLista(String usuario, String boton) {
        Segunda_Actividad menu = entrar(usuario);
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_1_6, 0);
        pulsar(menu, "Reportes HSE");
        pulsar(menu, boton);
        Intent intent = siguiente();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void pulsar(Activity actividad, String texto) {
        esperar(() -> buscar(actividad.getWindow().getDecorView(), texto) != null);
        buscar(actividad.getWindow().getDecorView(), texto).performClick();
    }

    private static View buscar(View v, String texto) {
        if (v instanceof Button && texto.contentEquals(((Button) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = buscar(((ViewGroup) v).getChildAt(i), texto);
            if (r != null) return r;
        }
        return null;
    }

    /** Abre la fila como la toca una persona: la pantalla de detalle que pide. */
    private static <T extends Activity> T abrirFila(ListView lv, int posicion) {
        lv.getAdapter().getView(posicion, null, lv).performClick();
        return abrir(siguiente());
    }

    /** Elige una opción de Administrar y devuelve el diálogo que abre. */
    private static AlertDialog opcion(Activity cal2, String opcion) {
        cal2.findViewById(R.id.btn_administrar).performClick();
        AlertDialog opciones = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(opciones).clickOnItem(nombres(opciones.getListView()).indexOf(opcion));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Acepta el diálogo y luego la confirmación que abre (los botones responden por el looper). */
    private static void confirmar(AlertDialog dialogo) {
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static androidx.appcompat.app.AlertDialog elegir() {
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static java.util.List<String> nombres(ListView lv) {
        java.util.List<String> l = new java.util.ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) l.add(String.valueOf(lv.getAdapter().getItem(i)));
        return l;
    }

    private static String folios(ListView lv) {
        return filas(lv, R.id.tv_folio_2);
    }

    private static String estados(ListView lv) {
        return filas(lv, R.id.tv_estado_2);
    }

    private static String filas(ListView lv, int id) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            s.append(i > 0 ? " " : "").append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText());
        }
        return s.toString();
    }

    private static void escribir(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String visibles(Activity a, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(s.length() > 0 ? " " : "").append(a.findViewById(id).getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE");
        return s.toString();
    }

    private static String getString(int id) {
        return app().getString(id);
    }

    private static JsonObject reporte(String folio) {
        for (JsonElement e : Servidor.lista("reportes")) {
            if (e.getAsJsonObject().get("folio").getAsString().equals(folio)) return e.getAsJsonObject();
        }
        throw new AssertionError("No está el reporte " + folio);
    }

    private static String estado(String folio) {
        return reporte(folio).get("estado").getAsString();
    }

    /** Una foto JPEG pequeña en Base64. */
    private static String jpeg() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", b);
        return Base64.getEncoder().encodeToString(b.toByteArray());
    }
}
