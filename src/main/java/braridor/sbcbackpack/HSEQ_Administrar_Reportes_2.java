/*
 * Shows one HSE report, received as Gson JSON in the intent extra "reporte", and lets the user
 * assign it, reject its response or close it. onCreate fills the views, hides sections whose
 * fields are empty, builds the action menu from the report's state and starts a background fetch
 * of the faena's users into two parallel lists that the assign dialogs read. Each action runs an
 * input dialog where needed, then a yes/no confirmation, then a POST to the server URL told apart
 * by "accion". When both result flags come back true, a toast is shown and the activity finishes.
 * One client, one params field and one progress dialog are shared by every request.
 */
package braridor.sbcbackpack;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parsed report lives only in a final local of onCreate, which the menu listener captures;
 * every other method gets the folio, names or details it needs as arguments rather than reading
 * shared report state.
 */
public class HSEQ_Administrar_Reportes_2 extends AppCompatActivity {

    /**
     * Log tag, used only by the two logs of the user-list fetch.
     */
    private static final String TAG = " HSEQ_Admin_Report_2 ->";
    /**
     * Application object cast to the app's own type; its user name and full name go into each of
     * the four state-changing POSTs as the acting user.
     */
    private Aplicacion_Variables app;
    private Session session;
    /**
     * Server endpoint read from a string resource; every request in this class posts to this one
     * URL and the server tells the actions apart by the "accion" parameter.
     */
    private String url;
    /**
     * One progress dialog shared by the four update requests: each shows it before posting and
     * dismisses it in its response handlers. It is made non-cancelable so the user can't start a
     * second action while a request is pending.
     */
    private ProgressDialog progress_dialog;
    private Typeface font;
    /**
     * Used once, to turn the intent extra into a Reportes_HSE_Class.
     */
    private Gson gson = new Gson();

    /**
     * One async client for every request; each request sets the timeout to 30000 ms (30 s) before
     * posting, so the value holds for that call and any later one.
     */
    final AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Each change sent to the server starts it anew, so no entry of an earlier call travels with a
     * later post.
     */
    RequestParams requestParams = new RequestParams();

    /**
     * Read-only fields, each set once in onCreate from the matching report getter.
     */
    private TextView tv_folio_reporte;
    private TextView tv_estado_reporte;
    private TextView tv_tarjeta_stop;
    private TextView tv_tipo_reporte;
    private TextView tv_faena;
    private TextView tv_lugar_evento;
    private TextView tv_nombre_reportador;
    private TextView tv_cargo;
    private TextView tv_empresa;
    private TextView tv_quien_reporta;
    private TextView tv_turno;
    private TextView tv_clasificacion_conducta_tipo_hallazgo_1;
    private TextView tv_clasificacion_conducta_tipo_hallazgo_2;
    private TextView tv_potencial_gravedad;
    private TextView tv_clasificacion_reporte;
    private TextView tv_asociados_a_erc;
    private TextView tv_parte_cuerpo_afectada;
    private TextView tv_descripcion_evento;
    private TextView tv_accion_inmediata;
    private TextView tv_persona_a_cargo;
    private TextView tv_detalle_solucion;
    private TextView tv_persona_a_cargo_rechazo;
    private TextView tv_detalle_rechazo;
    /**
     * Containers for optional sections, hidden with GONE when their report field is empty so no
     * label is left above a blank value.
     */
    private LinearLayout layout_clasificacion_conducta_tipo_hallazgo;
    private LinearLayout layout_potencial_gravedad;
    private LinearLayout layout_asociados_a_los_erc;
    private LinearLayout layout_parte_cuerpo_afectada;
    private LinearLayout layout_foto_reporte;
    private LinearLayout layout_foto_resolucion;
    /**
     * Response and rejection cards, each shown only when its full-name field holds text.
     */
    private CardView cv_resolucion_reporte;
    private CardView cv_rechazo_reporte;
    /**
     * Targets that Picasso loads the report and response photos into.
     */
    private ImageView iv_foto_reporte;
    private ImageView iv_foto_resolucion;
    private Button btn_administrar;
    private Button btn_atras;
    /**
     * Menu labels built in onCreate from the report's state; whatever the state, the list ends
     * with "Cerrar" followed by the cancel label.
     */
    private List<String> lista_opciones = new ArrayList<>();
    /**
     * Array copy of lista_opciones made once after the list is filled; the admin dialog shows it
     * and the click handler maps the tapped index back to a label through it.
     */
    private CharSequence[] opciones;

    /**
     * User names and full names of the faena, filled side by side from one server response so
     * index i in one list matches index i in the other. Both start empty and stay empty until the
     * fetch succeeds, so until then no assignment passes validation and the picker shows no items.
     */
    private List<String> list_nombres_usuarios_faena = new ArrayList<>();
    private List<String> list_nombres_completos_usuarios_faena = new ArrayList<>();

    /**
     * Everything here depends on the intent extra: views are looked up first, then filled from the
     * parsed report, and the action menu is fixed for the life of the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hseq_administrar_reportes_2);
        getSupportActionBar().hide();
        // ADJUST_RESIZE makes the window shrink when the soft keyboard opens, so the content is
        // resized to stay above it instead of being covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        app = (Aplicacion_Variables) getApplicationContext(); //donde se guardan los datos
        session = new Session(HSEQ_Administrar_Reportes_2.this); //Clase Session
        url = getResources().getString(R.string.url_servidor); //Url del servidor

        progress_dialog = new ProgressDialog(HSEQ_Administrar_Reportes_2.this);
        progress_dialog.setCancelable(false); //Deshabilitar la cancelacion del progress dialog

        cv_resolucion_reporte = findViewById(R.id.cv_resolucion_reporte);
        cv_rechazo_reporte = findViewById(R.id.cv_rechazo_reporte);
        layout_clasificacion_conducta_tipo_hallazgo = findViewById(R.id.layout_clasificacion_conducta_tipo_hallazgo);
        layout_potencial_gravedad = findViewById(R.id.layout_potencial_gravedad);
        layout_asociados_a_los_erc = findViewById(R.id.layout_asociados_a_los_erc);
        layout_parte_cuerpo_afectada = findViewById(R.id.layout_parte_cuerpo_afectada);
        layout_foto_reporte = findViewById(R.id.layout_foto_reporte);
        layout_foto_resolucion = findViewById(R.id.layout_foto_resolucion);
        tv_folio_reporte = findViewById(R.id.tv_folio_reporte);
        tv_estado_reporte = findViewById(R.id.tv_estado_reporte);
        tv_tarjeta_stop = findViewById(R.id.tv_tarjeta_stop);
        tv_tipo_reporte = findViewById(R.id.tv_tipo_reporte);
        tv_faena = findViewById(R.id.tv_faena);
        tv_lugar_evento = findViewById(R.id.tv_lugar_evento);
        tv_nombre_reportador = findViewById(R.id.tv_nombre_reportador);
        tv_cargo = findViewById(R.id.tv_cargo);
        tv_empresa = findViewById(R.id.tv_empresa);
        tv_quien_reporta = findViewById(R.id.tv_quien_reporta);
        tv_turno = findViewById(R.id.tv_turno);
        tv_clasificacion_conducta_tipo_hallazgo_1 = findViewById(R.id.tv_clasificacion_conducta_tipo_hallazgo_1);
        tv_clasificacion_conducta_tipo_hallazgo_2 = findViewById(R.id.tv_clasificacion_conducta_tipo_hallazgo_2);
        tv_potencial_gravedad = findViewById(R.id.tv_potencial_gravedad);
        tv_clasificacion_reporte = findViewById(R.id.tv_clasificacion_reporte);
        tv_asociados_a_erc = findViewById(R.id.tv_asociados_a_erc);
        tv_parte_cuerpo_afectada = findViewById(R.id.tv_parte_cuerpo_afectada);
        tv_descripcion_evento = findViewById(R.id.tv_descripcion_evento);
        tv_accion_inmediata = findViewById(R.id.tv_accion_inmediata);
        tv_persona_a_cargo = findViewById(R.id.tv_persona_a_cargo);
        tv_detalle_solucion = findViewById(R.id.tv_detalle_solucion);
        tv_persona_a_cargo_rechazo = findViewById(R.id.tv_persona_a_cargo_rechazo);
        tv_detalle_rechazo = findViewById(R.id.tv_detalle_rechazo);
        iv_foto_reporte = findViewById(R.id.iv_foto_reporte);
        iv_foto_resolucion = findViewById(R.id.iv_foto_resolucion);
        btn_atras = findViewById(R.id.btn_atras);
        btn_administrar = findViewById(R.id.btn_administrar);

        // The caller passes the whole report serialized as JSON under "reporte"; the parsed object
        // is final so the listeners below can capture it.
        String reporte_json = getIntent().getStringExtra("reporte"); //Capturar el elemento
        final Reportes_HSE_Class reporte_class = gson.fromJson(reporte_json, Reportes_HSE_Class.class);

        // The fetch returns asynchronously, after onCreate has finished filling the views; its
        // lists are only read later, when the user opens the assign dialog or its picker.
        extraer_usuarios_faena(reporte_class.getFaena());

        tv_folio_reporte.setText(reporte_class.getFolio());
        tv_estado_reporte.setText(reporte_class.getEstado());
        tv_tarjeta_stop.setText(reporte_class.getTarjeta_stop());
        tv_tipo_reporte.setText(reporte_class.getTipo_reporte());
        tv_faena.setText(reporte_class.getFaena());
        tv_lugar_evento.setText(reporte_class.getLugar_evento());
        tv_nombre_reportador.setText(reporte_class.getNombre_reportador());
        tv_cargo.setText(reporte_class.getCargo_reportador());
        tv_empresa.setText(reporte_class.getEmpresa());
        tv_quien_reporta.setText(reporte_class.getQuien_reporta());
        tv_turno.setText(reporte_class.getTurno());

        // Each optional section follows one rule: an empty field hides its whole layout with GONE,
        // and a non-empty one shows the layout and sets the text.
        if(reporte_class.getClasificacion_conducta_tipo_hallazgo().isEmpty()){
            layout_clasificacion_conducta_tipo_hallazgo.setVisibility(View.GONE);
        } else {
            layout_clasificacion_conducta_tipo_hallazgo.setVisibility(View.VISIBLE);
            // The label text comes from a string resource, the value beside it from the report.
            tv_clasificacion_conducta_tipo_hallazgo_1.setText(getResources().getString(R.string.ris_clasificacion_conducta));
            tv_clasificacion_conducta_tipo_hallazgo_2.setText(reporte_class.getClasificacion_conducta_tipo_hallazgo());
        }

        if(reporte_class.getPotencial_gravedad().isEmpty()){
            layout_potencial_gravedad.setVisibility(View.GONE);
        } else {
            layout_potencial_gravedad.setVisibility(View.VISIBLE);
            tv_potencial_gravedad.setText(reporte_class.getPotencial_gravedad());

            // Severity colour: each level matches either a localized resource string or fixed
            // Spanish labels. Low and "Despreciable" give green, medium and "Leve" yellow, high
            // and "Mediano" orange, and unacceptable, "Mayor" and "Significativo" red. For example
            // "Leve" fails the first test and takes rgb(241,245,29). A value that matches none
            // keeps the view's default text colour.
            if(reporte_class.getPotencial_gravedad().equals(getResources().getString(R.string.ris_bajo))
                || reporte_class.getPotencial_gravedad().equals("Despreciable")){
                tv_potencial_gravedad.setTextColor(Color.rgb(87,245,29));
            }else if(reporte_class.getPotencial_gravedad().equals(getResources().getString(R.string.ris_medio))
                    || reporte_class.getPotencial_gravedad().equals("Leve")){
                tv_potencial_gravedad.setTextColor(Color.rgb(241,245,29));
            }else if(reporte_class.getPotencial_gravedad().equals(getResources().getString(R.string.ris_alto))
                    || reporte_class.getPotencial_gravedad().equals("Mediano")){
                tv_potencial_gravedad.setTextColor(Color.rgb(245,177,29));
            }else if(reporte_class.getPotencial_gravedad().equals(getResources().getString(R.string.ris_inaceptable))
                    || reporte_class.getPotencial_gravedad().equals("Mayor")
                    || reporte_class.getPotencial_gravedad().equals("Significativo")){
                tv_potencial_gravedad.setTextColor(Color.rgb(232,0,12));
            }
        }

        tv_clasificacion_reporte.setText(reporte_class.getClasificacion_reporte());

        if(reporte_class.getAsociados_a_erc().isEmpty()){
            layout_asociados_a_los_erc.setVisibility(View.GONE);
        } else {
            layout_asociados_a_los_erc.setVisibility(View.VISIBLE);
            tv_asociados_a_erc.setText(reporte_class.getAsociados_a_erc());
        }

        if(reporte_class.getParte_cuerpo_afectada().isEmpty()){
            layout_parte_cuerpo_afectada.setVisibility(View.GONE);
        } else {
            layout_parte_cuerpo_afectada.setVisibility(View.VISIBLE);
            tv_parte_cuerpo_afectada.setText(reporte_class.getParte_cuerpo_afectada());
        }

        tv_descripcion_evento.setText(reporte_class.getDescripcion_evento());
        tv_accion_inmediata.setText(reporte_class.getAccion_inmediata());

        // The report photo block is hidden when the photo URL equals one fixed placeholder
        // address; any other URL is shown and loaded.
        if(reporte_class.getFoto().equals("https://intranet.example/Fotos_Reportes_HSEQ/Reportes_Incidentes/Reportados/sin_foto.jpg")) {
            layout_foto_reporte.setVisibility(View.GONE);
        } else {
            layout_foto_reporte.setVisibility(View.VISIBLE);
            // Appending the current time in milliseconds makes each load a different URL, so
            // Picasso's cache, keyed by URL, can't hand back an image stored under an earlier
            // request.
            Picasso.with(getApplicationContext()).load(reporte_class.getFoto() + "? =" + System.currentTimeMillis()).into(iv_foto_reporte);
        }

        // The resolution card appears only once the report has a respondent's full name; inside
        // it, the photo block is shown only when the response photo URL is non-empty, using the
        // same time suffix as the report photo.
        if(!reporte_class.getRespuesta_nombre_completo_usuario().isEmpty()){
            cv_resolucion_reporte.setVisibility(View.VISIBLE);
            tv_persona_a_cargo.setText(reporte_class.getRespuesta_nombre_completo_usuario());
            tv_detalle_solucion.setText(reporte_class.getRespuesta_descripcion());

            if(!reporte_class.getRespuesta_foto().isEmpty()){
                Picasso.with(getApplicationContext()).load(reporte_class.getRespuesta_foto() + "? =" + System.currentTimeMillis()).into(iv_foto_resolucion);
                layout_foto_resolucion.setVisibility(View.VISIBLE);

            }else{
                layout_foto_resolucion.setVisibility(View.GONE);
            }
        } else {
            cv_resolucion_reporte.setVisibility(View.GONE);
        }

        // The rejection card follows the same rule, keyed on the rejecter's full name, and has no
        // photo.
        if(!reporte_class.getRechazo_nombre_completo_usuario().isEmpty()){
            cv_rechazo_reporte.setVisibility(View.VISIBLE);
            tv_persona_a_cargo_rechazo.setText(reporte_class.getRechazo_nombre_completo_usuario());
            tv_detalle_rechazo.setText(reporte_class.getRechazo_descripcion());
        } else {
            cv_rechazo_reporte.setVisibility(View.GONE);
        }

        // A closed report keeps the button INVISIBLE rather than GONE, so it holds its place in
        // the layout while no action can be started.
        if(reporte_class.getEstado().equals("Cerrado")){
            btn_administrar.setVisibility(View.INVISIBLE);
        } else {
            btn_administrar.setVisibility(View.VISIBLE);
        }

        // The state picks at most one extra action: "Reportado" adds "Asignar", "En Revisión" adds
        // "Rechazar", any other state adds none. For example "Reportado" yields Asignar, Cerrar,
        // cancel, while "Rechazado" yields only Cerrar, cancel.
        if(reporte_class.getEstado().equals("Reportado")){
            lista_opciones.add("Asignar");
        } else if(reporte_class.getEstado().equals("En Revisión")){
            lista_opciones.add("Rechazar");
        } else if(reporte_class.getEstado().equals("Rechazado")){
            //Nothing
        }

        // Added for every state after the state's own action, so cancel is always the last item.
        lista_opciones.add("Cerrar");
        lista_opciones.add(getResources().getString(R.string.cancelar));

        // Built after every add; the array is what the dialog shows, so it must be made once the
        // list is complete.
        opciones = lista_opciones.toArray(new CharSequence[lista_opciones.size()]);

        btn_administrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new list dialog over the same opciones array.
                new AlertDialog.Builder(HSEQ_Administrar_Reportes_2.this)
                        .setTitle("Opciones de administración")
                        .setItems(opciones, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The tapped index is turned back into its label and compared as
                                // text, so these branches work whatever position each label holds
                                // in the array.
                                if(opciones[which].equals("Asignar")){
                                    show_dialog_asignar_reporte_personal(reporte_class.getTipo_reporte(), reporte_class.getFolio());
                                } else if(opciones[which].equals("Rechazar")){
                                    show_dialog_rechazar_respuesta_reporte(reporte_class.getFolio());
                                } else if(opciones[which].equals("Cerrar")){
                                    // Closing depends on the state: "En Revisión" goes straight to
                                    // a yes/no confirmation that sends only the folio, while every
                                    // other state first asks who closes the report and why.
                                    if(reporte_class.getEstado().equals("En Revisión")){
                                        show_dialog_confirmacion_cerrar_reporte(reporte_class.getFolio());
                                    }else{
                                        show_dialog_cerrar_reporte_inmediato(reporte_class.getFolio());
                                    }
                                } else if(opciones[which].equals(getResources().getString(R.string.cancelar))){
                                    dialog.dismiss();
                                }
                            }
                        }).create().show();
            }
        });

        btn_atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button only ends the activity; nothing is saved or sent.
                salir();
            }
        });
    }

    public void salir(){
        finish();
    }

    /**
     * Hides the soft keyboard for whichever view has focus; with no focused view getCurrentFocus
     * returns null and nothing happens. Called before the assign dialogs open so the keyboard
     * doesn't cover them.
     */
    private void close_keyboard(){
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Posts "extraer_usuarios_faena" with the faena name and fills the two user lists from the
     * reply's parallel arrays. It runs first, from onCreate, and is the one request that puts keys
     * into the field's starting params instead of a new object.
     */
    private void extraer_usuarios_faena(final String faena){
        client.setTimeout(30000);
        requestParams.put("accion", "extraer_usuarios_faena");
        requestParams.put("faena", faena);
        client.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only status 200 is parsed; any other success code leaves both lists as they
                // were.
                if (statusCode == 200) {
                    try {
                        JSONObject respuesta_servidor = new JSONObject(new String(responseBody));
                        JSONArray array_nombres_usuarios_faena = respuesta_servidor.getJSONArray("array_nombres_usuarios_faena");
                        JSONArray array_nombres_completos_usuarios_faena = respuesta_servidor.getJSONArray("array_nombres_completos_usuarios_faena");

                        // Clearing first keeps a repeated response from appending duplicates.
                        list_nombres_usuarios_faena.clear();
                        list_nombres_completos_usuarios_faena.clear();

                        // The loop length comes from the full-name array and index i is read from
                        // both arrays, so the pair stays aligned; if the user-name array is
                        // shorter, getString throws JSONException, which the catch below logs.
                        for(int i=0; i<array_nombres_completos_usuarios_faena.length(); i++){
                            list_nombres_usuarios_faena.add(array_nombres_usuarios_faena.getString(i));
                            list_nombres_completos_usuarios_faena.add(array_nombres_completos_usuarios_faena.getString(i));
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Error de Excepcion => " + e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed fetch is only logged; the lists stay empty, so every assignment attempt
                // fails validation and the picker has no names.
                Log.e(TAG, "Error onFailure => " + statusCode);
            }
        });
    }

    /**
     * Opens the assign dialog for one report: tapping the name field opens the picker overload
     * further down, and the positive button checks the typed name against the faena list before
     * moving on to the confirmation.
     */
    private void show_dialog_asignar_reporte_personal(String tipo_reporte, final String folio_reporte){
        close_keyboard();
        android.app.AlertDialog.Builder sb = new android.app.AlertDialog.Builder(new ContextThemeWrapper(HSEQ_Administrar_Reportes_2.this, R.style.AlertDialog_New));
        sb.setIcon(R.drawable.ic_user);
        sb.setTitle("Asignar " + tipo_reporte);

        // Inflated with a null parent because the dialog takes it as its content view; the name
        // field is looked up inside this inflated view, not in the activity.
        View vista = getLayoutInflater().inflate(R.layout.dialog_asignar_reporte, null);
        sb.setView(vista);

        final EditText et_persona_asignar_reporte = vista.findViewById(R.id.et_persona_asignar_reporte);
        // Passing the clicked view hands the picker the same EditText it must fill.
        et_persona_asignar_reporte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_dialog_asignar_reporte_personal(v);
            }
        });

        sb.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        sb.setPositiveButton("Asignar reporte", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Only a name of the faena's list goes on: empty text or any other name shows
                // the error. The dialog closes on the click, so a toast shows it too.
                if(!list_nombres_completos_usuarios_faena.contains(et_persona_asignar_reporte.getText().toString().trim())){
                    et_persona_asignar_reporte.setError(getResources().getString(R.string.campos_obligatorios));
                    et_persona_asignar_reporte.requestFocus();
                    Toast.makeText(HSEQ_Administrar_Reportes_2.this, getResources().getString(R.string.campos_obligatorios), Toast.LENGTH_SHORT).show();

                } else {
                    final String nombre_completo_persona_asignada_reporte = et_persona_asignar_reporte.getText().toString().trim();
                    // Both user lists are filled side by side from one response, so the position
                    // of a full name is also the position of its user name. The check above keeps
                    // indexOf from returning -1.
                    int index = list_nombres_completos_usuarios_faena.indexOf(nombre_completo_persona_asignada_reporte);
                    final String usuario_persona_asignada_reporte = list_nombres_usuarios_faena.get(index);
                    // The full name, its user name and the folio go on to the confirmation;
                    // nothing is sent yet.
                    show_dialog_confirmacion_asignar_reporte_personal(nombre_completo_persona_asignada_reporte, usuario_persona_asignada_reporte, folio_reporte);
                }
            }
        });
        android.app.AlertDialog dialog = sb.create();
        dialog.show();
    }

    /**
     * Asks yes/no before the assignment POST, repeating folio and chosen full name in the message.
     * Only Yes sends; No just closes, and since the input dialog already closed on its own click,
     * the user must start again from the menu.
     */
    private void show_dialog_confirmacion_asignar_reporte_personal(final String nombre_completo_persona_asignada_reporte, final String usuario_persona_asignada_reporte, final String folio_reporte){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog_New));
        builder.setIcon(R.drawable.ic_user);
        builder.setTitle("Confirmación")
                .setMessage("¿Está seguro que desea asignar el reporte con el folio N° " + folio_reporte + " a " + nombre_completo_persona_asignada_reporte + "?")
                .setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        enviar_asignacion_reporte_servidor(nombre_completo_persona_asignada_reporte, usuario_persona_asignada_reporte, folio_reporte);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create().show();
    }

    /**
     * Sends the assignment with action "asignar_reasignar_reporte", type "hse", the acting user
     * from app, and the assignee's user and full names. Success needs status 200 and both
     * "result_query_cabecera" and "result_query_flujo" true; it then toasts and finishes,
     * returning to the previous screen.
     */
    private void enviar_asignacion_reporte_servidor(final String nombre_completo_persona_asignada_reporte, final String usuario_persona_asignada_reporte, final String folio_reporte){
        progress_dialog.setMessage("Actualizando estado del reporte");
        progress_dialog.setCancelable(false);
        progress_dialog.show();

        client.setTimeout(30000);
        requestParams = new RequestParams();
        requestParams.add("accion", "asignar_reasignar_reporte");
        requestParams.add("usuario", app.getUsuario());
        requestParams.add("tipo_reporte", "hse");
        requestParams.add("nombre_completo_usuario", app.getNombre_completo());
        requestParams.add("nombre_persona_asignada_reporte", nombre_completo_persona_asignada_reporte);
        requestParams.add("usuario_persona_asignada_reporte", usuario_persona_asignada_reporte);
        requestParams.add("folio_reporte", folio_reporte);
        client.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    try {
                        JSONObject respuesta_servidor = new JSONObject(new String(responseBody));
                        // getBoolean throws JSONException when a key is missing or can't be read
                        // as a boolean, so a malformed reply lands in the catch and shows the same
                        // error toast.
                        Boolean result_query_cabecera = respuesta_servidor.getBoolean("result_query_cabecera");
                        Boolean result_query_flujo = respuesta_servidor.getBoolean("result_query_flujo");

                        // If either flag is false the activity stays open with an error toast, so
                        // the user can try the action again.
                        if (result_query_cabecera.equals(true) && result_query_flujo.equals(true)) {
                            Toast.makeText(HSEQ_Administrar_Reportes_2.this, "Reporte asignado correctamente.", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
                        }
                        // Runs after finish() on success too; finish only schedules the activity's
                        // end, so the dismiss still takes place.
                        progress_dialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
                        progress_dialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network errors and non-2xx statuses arrive here: an error toast, the progress
                // dialog dismissed and the activity left open.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
                progress_dialog.dismiss();
            }
        });
    }

    /**
     * Asks for the rejection detail; an empty field shows the error mark and a toast, and any
     * other text goes on to the confirmation.
     */
    private void show_dialog_rechazar_respuesta_reporte(final String folio_reporte){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog_New));
        builder.setIcon(R.drawable.ic_notificacion);
        builder.setTitle("Rechazar respuesta al reporte");
        // The view is inflated here but set as content only after the buttons; the builder order
        // doesn't matter because nothing is shown until create and show.
        View view = getLayoutInflater().inflate(R.layout.dialog_rechazar_respuesta_reporte, null);
        final EditText et_detalle_rechazo_reporte = view.findViewById(R.id.et_detalle_rechazo_reporte);

        builder.setPositiveButton("Rechazar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(et_detalle_rechazo_reporte.getText().toString().isEmpty()){
                    et_detalle_rechazo_reporte.setError(getResources().getString(R.string.campos_obligatorios));
                    et_detalle_rechazo_reporte.requestFocus();
                    Toast.makeText(HSEQ_Administrar_Reportes_2.this, getResources().getString(R.string.campos_obligatorios), Toast.LENGTH_SHORT).show();

                } else {
                    // The text is trimmed only here, after the check has passed.
                    final String detalles_rechazo_reporte = et_detalle_rechazo_reporte.getText().toString().trim();
                    show_dialog_confirmacion_rechazar_reporte(detalles_rechazo_reporte, folio_reporte);
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setView(view);
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Yes/no before the rejection POST; Yes passes detail and folio on, No sends nothing.
     */
    private void show_dialog_confirmacion_rechazar_reporte(final String detalles_rechazo_reporte, final String folio_reporte){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog_New));
        builder.setIcon(R.drawable.ic_notificacion);
        builder.setTitle("Confirmación")
                .setMessage("¿Está seguro que desea rechazar la respuesta al reporte con el folio N° " + folio_reporte + "?")
                .setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        enviar_rechazo_reporte_servidor(detalles_rechazo_reporte, folio_reporte);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create().show();
    }

    /**
     * Posts "rechazar_respuesta_reporte" with the acting user, type "hse", the rejection detail
     * and the folio. The reply is judged by the same two flags as the assignment, and success
     * finishes the activity.
     */
    private void enviar_rechazo_reporte_servidor(final String detalles_rechazo_reporte, final String folio_reporte){
        progress_dialog.setMessage("Actualizando estado del reporte");
        progress_dialog.setCancelable(false);
        progress_dialog.show();

        client.setTimeout(30000);
        requestParams = new RequestParams();
        requestParams.add("accion", "rechazar_respuesta_reporte");
        requestParams.add("usuario", app.getUsuario());
        requestParams.add("tipo_reporte", "hse");
        requestParams.add("nombre_completo_usuario", app.getNombre_completo());
        requestParams.add("detalles_rechazo_reporte", detalles_rechazo_reporte);
        requestParams.add("folio_reporte", folio_reporte);
        client.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    try {
                        JSONObject respuesta_servidor = new JSONObject(new String(responseBody));
                        Boolean result_query_cabecera = respuesta_servidor.getBoolean("result_query_cabecera");
                        Boolean result_query_flujo = respuesta_servidor.getBoolean("result_query_flujo");

                        if (result_query_cabecera.equals(true) && result_query_flujo.equals(true)) {
                            Toast.makeText(HSEQ_Administrar_Reportes_2.this, "Respuesta del reporte rechazada correctamente.", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
                        }
                        progress_dialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
                        progress_dialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
                progress_dialog.dismiss();
            }
        });
    }

    /**
     * Close path for states other than "En Revisión": asks who closes the report and why, then
     * both trimmed values go to the confirmation.
     */
    private void show_dialog_cerrar_reporte_inmediato(final String folio_reporte){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog_New));
        builder.setIcon(R.drawable.ic_candado);
        builder.setTitle("Cerrar reporte");
        View view = getLayoutInflater().inflate(R.layout.dialog_cerrar_reporte, null);
        // Both fields belong to the inflated view and are read only when the positive button is
        // tapped.
        final EditText et_persona_cierre_reporte = view.findViewById(R.id.et_persona_cierre_reporte);
        final EditText et_detalle_cierre_reporte = view.findViewById(R.id.et_detalle_cierre_reporte);

        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("Cerrar reporte", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(et_persona_cierre_reporte.getText().toString().isEmpty()
                        || et_detalle_cierre_reporte.getText().toString().isEmpty()){
                    // Both fields are checked so both errors show at once. The person field is
                    // checked last, so its requestFocus wins when both are empty. The dialog
                    // closes on the click, so a toast shows the error too.
                    Toast.makeText(HSEQ_Administrar_Reportes_2.this, getResources().getString(R.string.campos_obligatorios), Toast.LENGTH_SHORT).show();
                    if(et_detalle_cierre_reporte.getText().toString().isEmpty()){
                        et_detalle_cierre_reporte.setError(getResources().getString(R.string.campos_obligatorios));
                        et_detalle_cierre_reporte.requestFocus();
                    }

                    if(et_persona_cierre_reporte.getText().toString().isEmpty()){
                        et_persona_cierre_reporte.setError(getResources().getString(R.string.campos_obligatorios));
                        et_persona_cierre_reporte.requestFocus();
                    }

                } else {
                    final String persona_cierre_reporte = et_persona_cierre_reporte.getText().toString().trim();
                    final String detalles_cierre_reporte = et_detalle_cierre_reporte.getText().toString().trim();
                    // Nothing is sent yet; the confirmation below decides.
                    show_dialog_confirmacion_cerrar_reporte_inmediato(persona_cierre_reporte, detalles_cierre_reporte, folio_reporte);
                }
            }
        });

        builder.setView(view);
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Yes/no before the immediate-close POST; only Yes sends, carrying the person, details and
     * folio taken from the previous dialog.
     */
    private void show_dialog_confirmacion_cerrar_reporte_inmediato(final String persona_cierre_reporte, final String detalles_cierre_reporte, final String folio_reporte){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog_New));
        builder.setIcon(R.drawable.ic_candado);
        builder.setTitle("Confirmación")
                .setMessage("¿Está seguro que desea cerrar el reporte con el folio N° " + folio_reporte + "?")
                .setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        enviar_cierre_reporte_inmediato_servidor(persona_cierre_reporte, detalles_cierre_reporte, folio_reporte);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create().show();
    }

    /**
     * Posts "cerrar_reporte_inmediato" with the acting user, type "hse", the closing person, the
     * details and the folio; the same two-flag success rule and finish apply as in the other
     * updates.
     */
    private void enviar_cierre_reporte_inmediato_servidor(final String persona_cierre_reporte, final String detalles_cierre_reporte, final String folio_reporte){
        progress_dialog.setMessage("Actualizando estado del reporte");
        progress_dialog.setCancelable(false);
        progress_dialog.show();

        client.setTimeout(30000);
        requestParams = new RequestParams();
        requestParams.add("accion", "cerrar_reporte_inmediato");
        requestParams.add("usuario", app.getUsuario());
        requestParams.add("tipo_reporte", "hse");
        requestParams.add("nombre_completo_usuario", app.getNombre_completo());
        requestParams.add("persona_cierre_reporte", persona_cierre_reporte);
        requestParams.add("detalles_cierre_reporte", detalles_cierre_reporte);
        requestParams.add("folio_reporte", folio_reporte);
        client.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    try {
                        JSONObject respuesta_servidor = new JSONObject(new String(responseBody));
                        Boolean result_query_cabecera = respuesta_servidor.getBoolean("result_query_cabecera");
                        Boolean result_query_flujo = respuesta_servidor.getBoolean("result_query_flujo");

                        if (result_query_cabecera.equals(true) && result_query_flujo.equals(true)) {
                            Toast.makeText(HSEQ_Administrar_Reportes_2.this, "Reporte cerrado correctamente.", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
                        }
                        progress_dialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
                        progress_dialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
                progress_dialog.dismiss();
            }
        });
    }

    /**
     * Confirmation used for "En Revisión" reports: there is no input dialog, and Yes sends only
     * the folio.
     */
    private void show_dialog_confirmacion_cerrar_reporte(final String folio_reporte){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog_New));
        builder.setIcon(R.drawable.ic_candado);
        builder.setTitle("Confirmación")
                .setMessage("¿Está seguro que desea cerrar el reporte con el folio N° " + folio_reporte + "?")
                .setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        enviar_cierre_reporte_servidor(folio_reporte);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create().show();
    }

    /**
     * Posts "cerrar_reporte" with the acting user, type "hse" and the folio; the success toast and
     * the two-flag rule match the immediate close.
     */
    private void enviar_cierre_reporte_servidor(final String folio_reporte){
        progress_dialog.setMessage("Actualizando estado del reporte");
        progress_dialog.setCancelable(false);
        progress_dialog.show();

        client.setTimeout(30000);
        requestParams = new RequestParams();
        requestParams.add("accion", "cerrar_reporte");
        requestParams.add("usuario", app.getUsuario());
        requestParams.add("tipo_reporte", "hse");
        requestParams.add("nombre_completo_usuario", app.getNombre_completo());
        requestParams.add("folio_reporte", folio_reporte);
        client.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    try {
                        JSONObject respuesta_servidor = new JSONObject(new String(responseBody));
                        Boolean result_query_cabecera = respuesta_servidor.getBoolean("result_query_cabecera");
                        Boolean result_query_flujo = respuesta_servidor.getBoolean("result_query_flujo");

                        if (result_query_cabecera.equals(true) && result_query_flujo.equals(true)) {
                            Toast.makeText(HSEQ_Administrar_Reportes_2.this, "Reporte cerrado correctamente.", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
                        }
                        progress_dialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
                        progress_dialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
                progress_dialog.dismiss();
            }
        });
    }

    /**
     * Picker overload: lists the faena's full names and writes the tapped one into the given view,
     * which is cast to EditText. It is reached only from the name field's click listener, which
     * passes that field.
     */
    private void show_dialog_asignar_reporte_personal(final View v) {
        close_keyboard();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

        builder.setTitle(getResources().getString(R.string.ris_asignar_a_personal));
        // -1 leaves no item selected at first. The list is copied to an array when the picker
        // opens, so with an empty list (fetch not returned or failed) the picker shows its title
        // and no items.
        builder.setSingleChoiceItems(list_nombres_completos_usuarios_faena.toArray(new String[list_nombres_completos_usuarios_faena.size()]), -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((EditText) v).setText(list_nombres_completos_usuarios_faena.get(which));
                        ((EditText) v).setError(null);
                        // The chosen name comes from the same list the positive button checks, so
                        // a picked name always passes; the setError(null) above clears any earlier
                        // error mark on the field.
                        dialog.dismiss();
                    }
                });

        builder.show();
    }
}
