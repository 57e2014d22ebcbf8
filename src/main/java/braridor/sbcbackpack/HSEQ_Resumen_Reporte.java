/*
 * Shows a read-only summary of an HSEQ report whose answers were collected earlier and are held in
 * the shared Aplicacion_Variables application object, then either posts the report to a server or
 * stores it in a local database. onCreate copies the getters into views and chooses which sections
 * appear from the report type text, the flash flag, the assigned person and which photo bitmaps
 * are non-null. The send button opens a confirmation dialog, and the session's getSin_Conexion
 * flag decides whether a yes runs enviar_reporte_servidor or guardar_reporte_local. Both paths
 * call limpiar_datos_reporte only after success, so the application object has to stay filled
 * until then. The on-screen back button and the system back key both go through dialog_atras.
 */
package braridor.sbcbackpack;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class HSEQ_Resumen_Reporte extends AppCompatActivity {
    /**
     * Log tag used by the Log.e calls in the server response handlers.
     */
    private static final String TAG = "ResumenReporte->";

    /**
     * Shared application object holding every field of the report in progress. It is read in
     * onCreate and by both save paths, and it is cleared only after a successful send or local
     * save.
     */
    private Aplicacion_Variables app;
    /**
     * Gives the flag that picks server or local save, and the user name copied into the report
     * before a local save.
     */
    private Session session;
    /**
     * Local report store. Only guardar_reporte_local writes to it.
     */
    private Database_Reportes_HSEQ db_reportes;
    /**
     * Blocking progress dialog. A new one is created, not cancelable, at the start of each send or
     * local save.
     */
    ProgressDialog progress_dialog;

    /**
     * The client and the parameter set live as long as the activity and are reused by every send
     * attempt. Each attempt puts the same keys again from the current application data.
     */
    final AsyncHttpClient client = new AsyncHttpClient();
    final RequestParams requestParams = new RequestParams();
    /**
     * Server endpoint, read once in onCreate from a string resource. Every report is posted to it.
     */
    private String url;

    private Button btn_atras, btn_enviar;

    /**
     * Summary views. The clasificacion_*_1 views hold a label and the matching *_2 views hold its
     * value, and the label text changes with the report type. The documento_afectado_1 and _2
     * views are two separate values.
     */
    private TextView tv_tarjeta_stop, tv_tipo_reporte, tv_faena, tv_lugar_evento, tv_nombre_reportador, tv_cargo, tv_quien_reporta, tv_turno,
                     tv_clasificacion_conducta_tipo_hallazgo_1, tv_clasificacion_conducta_tipo_hallazgo_2, tv_potencial_gravedad, tv_clasificacion_reporte_categoria_hallazgo_1, tv_clasificacion_reporte_categoria_hallazgo_2,
                     tv_asociados_a_erc, tv_parte_cuerpo_afectada, tv_area, tv_documento_afectado_1, tv_documento_afectado_2, tv_descripcion_evento, tv_accion_inmediata, tv_asignar_a_personal,
                     tv_tarea_realizaba, tv_clasificacion_incidente, tv_numero_personas_involucradas, tv_cargos_involucrados, tv_regla_oro_aplicable, tv_tipo_incidente_medio_ambiente,
                     tv_comentarios_foto_1_titulo, tv_comentarios_foto_1, tv_comentarios_foto_2, tv_comentarios_foto_3;

    /**
     * Sections that onCreate shows or hides by report type, flash flag, assignment and photo
     * presence.
     */
    private LinearLayout layout_reporte_hseq, layout_clasificacion_conducta_tipo_hallazgo, layout_tipo_reporte_hallazgo_calidad, layout_asociados_a_los_erc, layout_parte_cuerpo_afectada,
                         layout_reporte_flash, layout_tipo_incidente_medio_ambiente, layout_reporte_asignado,
                         layout_foto_1, layout_foto_2, layout_foto_3;
    /**
     * Card that wraps the three photo rows. It is hidden when no bitmap exists.
     */
    private CardView cv_fotos_reporte;
    private ImageView iv_foto_1, iv_foto_2, iv_foto_3;

    private Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById call below, or every lookup returns
        // null.
        setContentView(R.layout.activity_hseq_resumen_reporte);
        getSupportActionBar().hide();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The cast only succeeds when the application object is an Aplicacion_Variables. Otherwise
        // it throws ClassCastException before any view is filled.
        app = (Aplicacion_Variables) getApplicationContext();
        session = new Session(this);
        db_reportes = new Database_Reportes_HSEQ(this);
        // Endpoint is read before any click can trigger a send.
        url = getResources().getString(R.string.url_servidor);

        layout_reporte_hseq = (LinearLayout) findViewById(R.id.layout_reporte_hseq);
        layout_clasificacion_conducta_tipo_hallazgo = (LinearLayout) findViewById(R.id.layout_clasificacion_conducta_tipo_hallazgo);
        layout_tipo_reporte_hallazgo_calidad = (LinearLayout) findViewById(R.id.layout_tipo_reporte_hallazgo_calidad);
        layout_asociados_a_los_erc = (LinearLayout) findViewById(R.id.layout_asociados_a_los_erc);
        layout_parte_cuerpo_afectada = (LinearLayout) findViewById(R.id.layout_parte_cuerpo_afectada);
        layout_reporte_flash = (LinearLayout) findViewById(R.id.layout_reporte_flash);
        layout_tipo_incidente_medio_ambiente = (LinearLayout) findViewById(R.id.layout_tipo_incidente_medio_ambiente);
        layout_reporte_asignado = (LinearLayout) findViewById(R.id.layout_reporte_asignado);
        layout_foto_1 = (LinearLayout) findViewById(R.id.layout_foto_1);
        layout_foto_2 = (LinearLayout) findViewById(R.id.layout_foto_2);
        layout_foto_3 = (LinearLayout) findViewById(R.id.layout_foto_3);

        tv_tarjeta_stop = (TextView) findViewById(R.id.tv_tarjeta_stop);
        tv_tipo_reporte = (TextView) findViewById(R.id.tv_tipo_reporte);
        tv_faena = (TextView) findViewById(R.id.tv_faena);
        tv_lugar_evento = (TextView) findViewById(R.id.tv_lugar_evento);
        tv_nombre_reportador = (TextView) findViewById(R.id.tv_nombre_reportador);
        tv_cargo = (TextView) findViewById(R.id.tv_cargo);
        tv_quien_reporta = (TextView) findViewById(R.id.tv_quien_reporta);
        tv_turno = (TextView) findViewById(R.id.tv_turno);
        tv_clasificacion_conducta_tipo_hallazgo_1 = (TextView) findViewById(R.id.tv_clasificacion_conducta_tipo_hallazgo_1);
        tv_clasificacion_conducta_tipo_hallazgo_2 = (TextView) findViewById(R.id.tv_clasificacion_conducta_tipo_hallazgo_2);
        tv_potencial_gravedad = (TextView) findViewById(R.id.tv_potencial_gravedad);
        tv_clasificacion_reporte_categoria_hallazgo_1 = (TextView) findViewById(R.id.tv_clasificacion_reporte_categoria_hallazgo_1);
        tv_clasificacion_reporte_categoria_hallazgo_2 = (TextView) findViewById(R.id.tv_clasificacion_reporte_categoria_hallazgo_2);
        tv_asociados_a_erc = (TextView) findViewById(R.id.tv_asociados_a_erc);
        tv_parte_cuerpo_afectada = (TextView) findViewById(R.id.tv_parte_cuerpo_afectada);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_documento_afectado_1 = (TextView) findViewById(R.id.tv_documento_afectado_1);
        tv_documento_afectado_2 = (TextView) findViewById(R.id.tv_documento_afectado_2);
        tv_tarea_realizaba = (TextView) findViewById(R.id.tv_tarea_realizaba);
        tv_clasificacion_incidente = (TextView) findViewById(R.id.tv_clasificacion_incidente);
        tv_numero_personas_involucradas = (TextView) findViewById(R.id.tv_numero_personas_involucradas);
        tv_cargos_involucrados = (TextView) findViewById(R.id.tv_cargos_involucrados);
        tv_regla_oro_aplicable = (TextView) findViewById(R.id.tv_regla_oro_aplicable);
        tv_tipo_incidente_medio_ambiente = (TextView) findViewById(R.id.tv_tipo_incidente_medio_ambiente);
        tv_descripcion_evento = (TextView) findViewById(R.id.tv_descripcion_evento);
        tv_accion_inmediata = (TextView) findViewById(R.id.tv_accion_inmediata);
        tv_asignar_a_personal = (TextView) findViewById(R.id.tv_asignar_a_personal);
        tv_comentarios_foto_1_titulo = (TextView) findViewById(R.id.tv_comentarios_foto_1_titulo);
        tv_comentarios_foto_1 = (TextView) findViewById(R.id.tv_comentarios_foto_1);
        tv_comentarios_foto_2 = (TextView) findViewById(R.id.tv_comentarios_foto_2);
        tv_comentarios_foto_3 = (TextView) findViewById(R.id.tv_comentarios_foto_3);
        iv_foto_1 = (ImageView) findViewById(R.id.iv_foto_1);
        iv_foto_2 = (ImageView) findViewById(R.id.iv_foto_2);
        iv_foto_3 = (ImageView) findViewById(R.id.iv_foto_3);
        cv_fotos_reporte = (CardView) findViewById(R.id.cv_fotos_reporte);

        btn_atras = (Button) findViewById(R.id.btn_atras);
        btn_enviar = (Button) findViewById(R.id.btn_enviar);

        // LLENA LOS TEXTVIEW, LAYOUT Y OTROS //
        tv_tarjeta_stop.setText(app.getTarjeta_stop_reporte());
        // Header fields are copied straight from the application object, with no check for null or
        // empty values.
        tv_tipo_reporte.setText(app.getTipo_reporte());
        tv_faena.setText(app.getFaena_obra_reporte());
        tv_lugar_evento.setText(app.getLugar_evento_reporte());
        tv_nombre_reportador.setText(app.getNombre_reportador_reporte());
        tv_cargo.setText(app.getCargo_reporte());
        tv_quien_reporta.setText(app.getQuien_reporta_reporte());
        tv_turno.setText(app.getTurno_reporte());

        // Each severity tier matches either a localized string resource or a fixed Spanish word,
        // so both naming schemes get the same color. For example, "Leve" fails the first test,
        // matches the second and sets rgb(241, 245, 29). "Mayor" and "Significativo" both reach
        // the last tier and get rgb(232, 0, 12). A value that matches no tier keeps the layout's
        // default text color.
        tv_potencial_gravedad.setText(app.getPotencial_gravedad_reporte());
        if (app.getPotencial_gravedad_reporte().equals(getResources().getString(R.string.ris_bajo)) || app.getPotencial_gravedad_reporte().equals("Despreciable")) {
            tv_potencial_gravedad.setTextColor(Color.rgb(87, 245, 29));
        } else if (app.getPotencial_gravedad_reporte().equals(getResources().getString(R.string.ris_medio)) || app.getPotencial_gravedad_reporte().equals("Leve")) {
            tv_potencial_gravedad.setTextColor(Color.rgb(241, 245, 29));
        } else if (app.getPotencial_gravedad_reporte().equals(getResources().getString(R.string.ris_alto)) || app.getPotencial_gravedad_reporte().equals("Mediano")) {
            tv_potencial_gravedad.setTextColor(Color.rgb(245, 177, 29));
        } else if (app.getPotencial_gravedad_reporte().equals(getResources().getString(R.string.ris_inaceptable)) || app.getPotencial_gravedad_reporte().equals("Mayor")
                || app.getPotencial_gravedad_reporte().equals("Significativo")) {
            tv_potencial_gravedad.setTextColor(Color.rgb(232, 0, 12));
        }

        // Four branches set the labels and sections by exact type text. The last branch is a
        // catch-all, so any type that is not one of the three named here is shown as a quality
        // finding.
        if (app.getTipo_reporte().equals("RIS - Seguridad y Salud Ocupacional")) {
            layout_clasificacion_conducta_tipo_hallazgo.setVisibility(View.GONE);

            tv_clasificacion_reporte_categoria_hallazgo_1.setText(getResources().getString(R.string.ris_clasificacion_reporte));
            tv_clasificacion_reporte_categoria_hallazgo_2.setText(app.getClasificacion_reporte_categoria_hallazgo_reporte());

            layout_parte_cuerpo_afectada.setVisibility(View.GONE);
            layout_tipo_reporte_hallazgo_calidad.setVisibility(View.GONE);
        } else if (app.getTipo_reporte().equals("OC")) {
            layout_clasificacion_conducta_tipo_hallazgo.setVisibility(View.VISIBLE);

            // The conduct row holds the conduct classification and the second row holds the
            // report classification, each under its own label.
            tv_clasificacion_conducta_tipo_hallazgo_1.setText(getResources().getString(R.string.ris_clasificacion_conducta));
            tv_clasificacion_conducta_tipo_hallazgo_2.setText(app.getClasificacion_conducta_tipo_hallazgo_reporte());

            tv_clasificacion_reporte_categoria_hallazgo_1.setText(getResources().getString(R.string.ris_clasificacion_reporte));
            tv_clasificacion_reporte_categoria_hallazgo_2.setText(app.getClasificacion_reporte_categoria_hallazgo_reporte());

            // Exact text comparison. Any other category hides the critical-risk-standard row, so
            // the row never keeps a visibility left from the layout.
            if (app.getClasificacion_reporte_categoria_hallazgo_reporte().equals("Asociados a los estándares de riesgos críticos")) {
                layout_asociados_a_los_erc.setVisibility(View.VISIBLE);
                tv_asociados_a_erc.setText(app.getAsociados_erc_reporte());
            } else {
                layout_asociados_a_los_erc.setVisibility(View.GONE);
            }

            layout_parte_cuerpo_afectada.setVisibility(View.VISIBLE);
            tv_parte_cuerpo_afectada.setText(app.getParte_cuerpo_afectada_reporte());

            // The quality section is hidden for every type except the catch-all branch.
            layout_tipo_reporte_hallazgo_calidad.setVisibility(View.GONE);
        } else if (app.getTipo_reporte().equals("RIS - Ambiental")) {
            // The environmental branch matches the occupational health branch: one classification
            // row, no body part and no quality section.
            layout_clasificacion_conducta_tipo_hallazgo.setVisibility(View.GONE);

            tv_clasificacion_reporte_categoria_hallazgo_1.setText(getResources().getString(R.string.ris_clasificacion_reporte));
            tv_clasificacion_reporte_categoria_hallazgo_2.setText(app.getClasificacion_reporte_categoria_hallazgo_reporte());

            layout_parte_cuerpo_afectada.setVisibility(View.GONE);
            layout_tipo_reporte_hallazgo_calidad.setVisibility(View.GONE);
        } else { // CASO HALLAZGO DE CALIDAD
            layout_clasificacion_conducta_tipo_hallazgo.setVisibility(View.VISIBLE);

            // The same two label/value rows are reused with finding-specific labels. Here the
            // views named for conduct and report classification carry the finding type and the
            // finding category.
            tv_clasificacion_conducta_tipo_hallazgo_1.setText("Tipo de hallazgo");
            tv_clasificacion_conducta_tipo_hallazgo_2.setText(app.getClasificacion_conducta_tipo_hallazgo_reporte());

            tv_clasificacion_reporte_categoria_hallazgo_1.setText("Categoría del hallazgo");
            tv_clasificacion_reporte_categoria_hallazgo_2.setText(app.getClasificacion_reporte_categoria_hallazgo_reporte());

            layout_parte_cuerpo_afectada.setVisibility(View.GONE);
            layout_tipo_reporte_hallazgo_calidad.setVisibility(View.VISIBLE);

            // Area and affected documents are filled only in this branch, because the quality
            // section stays hidden in the others.
            tv_area.setText(app.getArea_reporte_calidad());
            tv_documento_afectado_1.setText(app.getDocumento_afectado_1_reporte_calidad());
            tv_documento_afectado_2.setText(app.getDocumento_afectado_2_reporte_calidad());
        }

        // The flash section is only ever made visible here. When the flag is false, nothing
        // changes its visibility, so it keeps whatever the layout defines.
        if (app.getExiste_reporte_flash()) {
            layout_reporte_flash.setVisibility(View.VISIBLE);

            tv_tarea_realizaba.setText(app.getTarea_que_realizaba());
            tv_clasificacion_incidente.setText(app.getClasificacion_incidente());
            // The count is turned into text first, because passing an int straight to setText
            // would be read as a string resource id.
            tv_numero_personas_involucradas.setText(String.valueOf(app.getNumero_personas_involucradas()));
            tv_cargos_involucrados.setText(app.getCargos_involucrados());
            tv_regla_oro_aplicable.setText(app.getRegla_oro_aplicable());
            // The environmental incident row appears only when that value is non-empty. The
            // isEmpty call needs the getter to return a non-null string.
            if (!app.getTipo_incidente_medio_ambiente().isEmpty()) {
                layout_tipo_incidente_medio_ambiente.setVisibility(View.VISIBLE);
                tv_tipo_incidente_medio_ambiente.setText(app.getTipo_incidente_medio_ambiente());
            } else {
                layout_tipo_incidente_medio_ambiente.setVisibility(View.GONE);
            }
        }

        // Description and immediate action are always shown, whatever the report type.
        tv_descripcion_evento.setText(app.getDescripcion_evento_reporte());
        tv_accion_inmediata.setText(app.getAccion_inmediata_reporte());
        // The assigned-person row is shown only when a name is set. With an empty name, the row
        // keeps its layout visibility and the text view is left unset.
        if (!app.getNombre_persona_asignada_reporte().isEmpty()) {
            tv_asignar_a_personal.setText(app.getNombre_persona_asignada_reporte());
            layout_reporte_asignado.setVisibility(View.VISIBLE);
        }

        // FOTOS //
        if (app.getImagen_bitmap_1() == null && app.getImagen_bitmap_2() == null && app.getImagen_bitmap_3() == null) { // NO hay fotos
            // All three bitmaps are null, so the whole photo card is hidden and the per-photo rows
            // are not touched.
            cv_fotos_reporte.setVisibility(View.GONE);
        } else { // SI hay fotos
            // At least one bitmap exists. Each row is then handled on its own: with only bitmap 3
            // set, the card and row 3 become visible, and rows 1 and 2 keep their layout
            // visibility.
            cv_fotos_reporte.setVisibility(View.VISIBLE);

            if (app.getImagen_bitmap_1() != null) {
                layout_foto_1.setVisibility(View.VISIBLE);
                iv_foto_1.setImageBitmap(app.getImagen_bitmap_1());
                tv_comentarios_foto_1.setText(app.getComentarios_foto_1());
                // Only photo 1 toggles its comment title and text, and only the flash or
                // quality-finding flags make them visible. Comments for photos 2 and 3 are set
                // whenever their bitmap exists and shown as the layout defines.
                if (app.getExiste_reporte_flash() || app.getExiste_hallazgo_calidad()) {
                    tv_comentarios_foto_1_titulo.setVisibility(View.VISIBLE);
                    tv_comentarios_foto_1.setVisibility(View.VISIBLE);
                } else {
                    tv_comentarios_foto_1_titulo.setVisibility(View.GONE);
                    tv_comentarios_foto_1.setVisibility(View.GONE);
                }
            }
            if (app.getImagen_bitmap_2() != null) {
                layout_foto_2.setVisibility(View.VISIBLE);
                iv_foto_2.setImageBitmap(app.getImagen_bitmap_2());
                tv_comentarios_foto_2.setText(app.getComentarios_foto_2());
            }
            if (app.getImagen_bitmap_3() != null) {
                layout_foto_3.setVisibility(View.VISIBLE);
                iv_foto_3.setImageBitmap(app.getImagen_bitmap_3());
                tv_comentarios_foto_3.setText(app.getComentarios_foto_3());
            }
        }

        // CLIC EN BOTONES //
        btn_atras.setOnClickListener(new View.OnClickListener() {
            // Same handler as the system back key.
            @Override
            public void onClick(View v) {
                dialog_atras();
            }
        });

        // Sending always goes through a confirmation dialog first.
        btn_enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_enviar();
            }
        });
    }

    /**
     * The system back key is routed to dialog_atras instead of the default handling. The screen
     * closes only under the conditions checked there.
     */
    @Override
    public void onBackPressed() {
        dialog_atras();
    }

    /* DIALOG ATRAS */
    public void dialog_atras() {
        // Closes only if the launching intent carries one of these two extras, and both branches
        // just finish. Without either extra the call returns and the activity stays open, keeping
        // the report data in the application object.
        if (getIntent().hasExtra("DESDE_INGRESAR_REPORTE")) {
            finish();
        } else if (getIntent().hasExtra("DESDE_INGRESAR_REPORTE_FLASH")) {
            finish();
        }
    }

    /* DIALOG ENVIAR */
    private void dialog_enviar() {
        // When the session flag is false the report is sent to the server, otherwise it is saved
        // locally. In both cases "No" only cancels the dialog and leaves the report data
        // untouched.
        if (!session.getSin_Conexion()) { // ENVIA AL SERVIDOR //
            AlertDialog.Builder dialog =
                    new AlertDialog.Builder(HSEQ_Resumen_Reporte.this)
                            .setMessage(getResources().getString(R.string.ris_seguro_enviar_reporte))
                            .setTitle(getResources().getString(R.string.enviar))
                            .setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Runs on the main thread from the dialog's positive button,
                                    // so the network request is started from there.
                                    enviar_reporte_servidor();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            // The builder is turned into a dialog and shown. Nothing happens until the user picks
            // a button.
            dialog.create().show();
        } else { // GUARDA LOCAL //
            AlertDialog.Builder dialog =
                    new AlertDialog.Builder(HSEQ_Resumen_Reporte.this)
                            .setMessage(getResources().getString(R.string.ris_seguro_guardar_reporte))
                            .setTitle(getResources().getString(R.string.guardar))
                            .setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // A local save runs straight away on the main thread,
                                    // including the database write.
                                    guardar_reporte_local();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            dialog.create().show();
        }

    }

    /* ENVIA REPORTE HSEQ AL SERVIDOR */
    private void enviar_reporte_servidor() {
        // Non-cancelable, so the user cannot leave the screen while the request is in flight. The
        // second setMessage replaces the first straight away.
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setCancelable(false);
        progress_dialog.setMessage(getResources().getString(R.string.ris_preparando_datos_subir_servidor));
        progress_dialog.show();
        progress_dialog.setMessage(getResources().getString(R.string.ris_subiendo_datos_servidor));

        String reporte_estado;

        // CAMBIA EL ESTADO DE ACUERDO SI ESTA O NO ASIGNADO//
        if (app.getNombre_persona_asignada_reporte().isEmpty()) {
            // Status depends only on whether an assigned name is present: an empty name gives
            // "Reportado", and any other name gives "Asignado".
            reporte_estado = "Reportado";
        } else {
            reporte_estado = "Asignado";
        }

        // Timeout in milliseconds: 30000 ms is 30 seconds.
        client.setTimeout(30000); // CONEXION ESPERA MAXIMA DE 30 SEGUNDOS //
        // The action value tells the endpoint which operation to run with the rest of the
        // parameters.
        requestParams.put("accion", "ingresar_reporte_hseq_v2");
        requestParams.put("usuario", app.getUsuario());

        // Three boolean flags tell the server which report sections apply.
        requestParams.put("reporte_hse", app.getExiste_reporte_hse());
        requestParams.put("reporte_flash", app.getExiste_reporte_flash());
        requestParams.put("reporte_hallazgo_calidad", app.getExiste_hallazgo_calidad());
        // Every report sent from this screen is marked as not closed.
        requestParams.put("reporte_cerrado", false);

        requestParams.put("reporte_tarjeta_stop", app.getTarjeta_stop_reporte());
        requestParams.put("reporte_tipo", app.getTipo_reporte());
        // Uses the status computed above from the assigned name.
        requestParams.put("reporte_estado", reporte_estado);
        requestParams.put("reporte_faena", app.getFaena_obra_reporte());
        requestParams.put("reporte_fecha_hora", false);
        requestParams.put("reporte_lugar_evento", app.getLugar_evento_reporte());
        requestParams.put("reporte_nombre_reportador", app.getNombre_reportador_reporte());
        requestParams.put("reporte_cargo", app.getCargo_reporte());
        requestParams.put("reporte_empresa", "Constructora Ejemplo");
        requestParams.put("reporte_quien_reporta", app.getQuien_reporta_reporte());
        requestParams.put("reporte_turno", app.getTurno_reporte());
        requestParams.put("reporte_clasificacion_conducta_tipo_hallazgo", app.getClasificacion_conducta_tipo_hallazgo_reporte());
        requestParams.put("reporte_potencial_gravedad", app.getPotencial_gravedad_reporte());
        requestParams.put("reporte_clasificacion_reporte_categoria_hallazgo", app.getClasificacion_reporte_categoria_hallazgo_reporte());
        requestParams.put("reporte_asociados_erc", app.getAsociados_erc_reporte());
        requestParams.put("reporte_parte_cuerpo_afectada", app.getParte_cuerpo_afectada_reporte());
        requestParams.put("reporte_area_hallazgo_calidad", app.getArea_reporte_calidad());
        requestParams.put("reporte_documento_afectado_1", app.getDocumento_afectado_1_reporte_calidad());
        requestParams.put("reporte_documento_afectado_2", app.getDocumento_afectado_2_reporte_calidad());
        requestParams.put("reporte_flash_tarea_realizaba", app.getTarea_que_realizaba());
        requestParams.put("reporte_flash_clasificacion_incidente", app.getClasificacion_incidente());
        // Fields of every section are sent whatever the report type, so sections not shown on
        // screen send whatever the application object currently holds for them.
        requestParams.put("reporte_flash_numero_personas_involucradas", app.getNumero_personas_involucradas());
        requestParams.put("reporte_flash_cargos_involucrados", app.getCargos_involucrados());
        requestParams.put("reporte_flash_regla_oro_aplicable", app.getRegla_oro_aplicable());
        requestParams.put("reporte_flash_tipo_incidente_medio_ambiente", app.getTipo_incidente_medio_ambiente());
        requestParams.put("reporte_descripcion_evento", app.getDescripcion_evento_reporte());
        requestParams.put("reporte_accion_inmediata", app.getAccion_inmediata_reporte());
        // Photos are sent as the encoded strings kept in the application object, separate from the
        // bitmaps used for display.
        requestParams.put("reporte_foto_1", app.getImagen_codificada_1());
        requestParams.put("reporte_comentarios_foto_1", app.getComentarios_foto_1());
        requestParams.put("reporte_foto_2", app.getImagen_codificada_2());
        requestParams.put("reporte_comentarios_foto_2", app.getComentarios_foto_2());
        requestParams.put("reporte_foto_3", app.getImagen_codificada_3());
        requestParams.put("reporte_comentarios_foto_3", app.getComentarios_foto_3());
        // Both the user id and the display name of the assigned person are sent. The name is also
        // what decides the status above.
        requestParams.put("reporte_usuario_persona_asignada", app.getUsuario_persona_asignada_reporte());
        requestParams.put("reporte_nombre_persona_asignada", app.getNombre_persona_asignada_reporte());

        // Asynchronous post. The handler below works with the dialog, toasts and activities, so it
        // runs after this method has already returned.
        client.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e(TAG, "onSuccess => " + statusCode);
                // Only a 200 status is parsed. The body is read as a JSON object.
                if (statusCode == 200) { // CONEXION OK //
                    try {
                        JSONObject respuesta = new JSONObject(new String(responseBody));
                        Log.e(TAG, "\n=> " + respuesta);
                        // getString throws JSONException when the key is missing, which the catch
                        // below handles. A folio of "0" is treated as a server-side failure, and
                        // the report data is kept so the user can retry.
                        String folio_cargado = respuesta.getString("folio_reporte");
                        if (folio_cargado.equals("0")) {
                            progress_dialog.dismiss();
                            Toast.makeText(HSEQ_Resumen_Reporte.this, "Hubo un error al enviar el reporte. Intente nuevamente.", Toast.LENGTH_SHORT).show();
                        } else {
                            // Any other folio counts as success. The folio is shown to the user,
                            // then the shared report data is cleared so the next report starts
                            // empty.
                            Toast.makeText(HSEQ_Resumen_Reporte.this, getResources().getString(R.string.ris_reporte_enviado_con_folio) + " "+folio_cargado, Toast.LENGTH_SHORT).show();
                            // LIMPIA LOS DATOS DEL REPORTE //
                            app.limpiar_datos_reporte();

                            // The entry form activity is finished through its static field, then
                            // this screen, so the user does not return to the filled form. This
                            // needs that static field to point at a live activity.
                            progress_dialog.dismiss();
                            HSEQ_Ingresar_Reporte.hseq_ingresar_reporte_activity.finish();
                            finish();
                        }
                    } catch (JSONException e) {
                        // A response that is not valid JSON, or lacks the folio, closes the
                        // dialog, logs the error and tells the user, as a folio of "0" does.
                        progress_dialog.dismiss();
                        // The exception is logged with the response tag.
                        Log.e(TAG, "Error de excepcion => " + e);
                        Toast.makeText(HSEQ_Resumen_Reporte.this, "Hubo un error al enviar el reporte. Intente nuevamente.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network or HTTP failures dismiss the dialog and log the status code only. The
                // report data stays in the application object, so sending again is possible.
                progress_dialog.dismiss();
                Log.e(TAG, "Error inFailure => " + statusCode);
            }
        });
    }

    // GUARDA EL REPORTE EN LA BASE DE DATOS LOCAL //
    private void guardar_reporte_local() {
        // The session user is copied into the application object before saving, so the stored
        // report carries it.
        app.setUsuario(session.getUsuario());

        // Same progress dialog and messages as the server path, although here the work is
        // synchronous.
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setCancelable(false);
        progress_dialog.setMessage(getResources().getString(R.string.ris_preparando_datos_subir_servidor));
        progress_dialog.show();
        progress_dialog.setMessage(getResources().getString(R.string.ris_subiendo_datos_servidor));

        // GUARDA REPORTE LOCAL //
        db_reportes.addReporte(app);

        // Shown once addReporte has returned, before the report data is cleared.
        Toast.makeText(this, "Reporte guardado correctamente", Toast.LENGTH_LONG).show();

        // LIMPIA LOS DATOS DEL REPORTE //
        app.limpiar_datos_reporte();

        // After clearing, MainActivity is started and this screen is finished.
        progress_dialog.dismiss();
        startActivity((new Intent(getApplicationContext(), MainActivity.class)));
        finish();
    }
}
