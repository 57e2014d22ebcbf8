/*
 * Shows one quality report handed over as JSON in the launching intent, then lets the user assign
 * it, reject its response or close it through chains of dialogs, each ending in a form POST to the
 * single server address from resources. On start the screen fills every view from the parsed
 * report and, in the background, asks the server for the users of the report's faena; the two name
 * lists that reply fills are what the assignment picker and its validation read, so assigning only
 * works once that reply has arrived. Each state change shows a non-cancelable progress dialog,
 * sends a fresh parameter set with the shared HTTP client, and finishes the screen only when the
 * server reports both of its updates as done. Which actions the menu offers is fixed once in
 * onCreate from the report's state.
 */
package braridor.sbcbackpack;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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
 * Activity that displays a quality report and drives its assign, reject and close actions against
 * the server.
 */
public class HSEQ_Administrar_Reportes_Calidad_2 extends AppCompatActivity {

    /**
     * Tag for every Log.e call in this screen.
     */
    private static final String TAG = " Admin_Report_Cal_2 ->";

    // DECLARACION DE OBJETOS TIPO LAYOUTS
    private LinearLayout layout_potencial_gravedad, layout_foto_reporte_1, layout_foto_reporte_2,
            layout_foto_reporte_3, layout_foto_resolucion_1, layout_foto_resolucion_2,
            layout_foto_resolucion_3;

    // DECLARACION DE OBJETOS TIPO CARDVIEW
    private CardView cv_resolucion_reporte, cv_rechazo_reporte;

    // DECLARACION DE OBJETOS TIPO TEXTVIEW
    private TextView tv_folio_reporte, tv_estado_reporte, tv_tarjeta_stop, tv_tipo_reporte,
            tv_faena, tv_lugar_evento, tv_nombre_reportador, tv_cargo, tv_empresa, tv_quien_reporta,
            tv_turno, tv_tipo_hallazgo, tv_potencial_gravedad, tv_categoria_hallazgo, tv_area,
            tv_documento_afectado_1, tv_documento_afectado_2, tv_descripcion_evento,
            tv_accion_inmediata, tv_comentarios_foto_1, tv_comentarios_foto_2,
            tv_comentarios_foto_3, tv_persona_a_cargo, tv_detalle_solucion, tv_persona_a_cargo_rechazo,
            tv_detalle_rechazo;

    // DECLARACION DE OBJETOS TIPO IMAGEVIEW
    private ImageView iv_foto_reporte_1, iv_foto_reporte_2, iv_foto_reporte_3,
            iv_foto_resolucion_1, iv_foto_resolucion_2, iv_foto_resolucion_3;

    // DECLARACION DE OBJETOS TIPO BUTTON
    private Button btn_administrar, btn_atras;

    private Typeface font;
    private String url;
    private Gson gson = new Gson();
    private Aplicacion_Variables app;
    private Reportes_HSE_Class reporte_class;
    /**
     * One client serves every request made from this screen; the timeout is set again before each
     * post, and each change sent to the server starts the parameter set anew.
     */
    final AsyncHttpClient client = new AsyncHttpClient();
    /**
     * The user-list request in onCreate fills this initial instance with put; every later request
     * replaces it with a new instance first, so no key from an earlier request is sent again.
     */
    RequestParams requestParams = new RequestParams();
    /**
     * Created once in onCreate and reused by every request method, which each set its message and
     * show it before posting.
     */
    private ProgressDialog progress_dialog;
    private Session session;
    /**
     * Array form of lista_opciones built once in onCreate; the menu's click handler looks up the
     * chosen label in it by position.
     */
    private CharSequence[] opciones;
    /**
     * The two faena lists are parallel: the entry at index i of the full-name list belongs to the
     * username at index i, which is how the assignment dialog turns a chosen full name into the
     * username it sends.
     */
    private List<String> lista_opciones = new ArrayList<>(),
            list_nombres_usuarios_faena = new ArrayList<>(),
            list_nombres_completos_usuarios_faena = new ArrayList<>();

    /**
     * Builds the whole screen in one pass: views, report data, photo loading, visibility by report
     * state, and the fixed option menu; it also starts the background user-list request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold every view id looked up below, since each result is cast and used
        // without a null check.
        setContentView(R.layout.activity_hseq_administrar_reportes_calidad_2);

        // getSupportActionBar returns null when the theme has no action bar, so this screen relies
        // on one being present.
        getSupportActionBar().hide();
        // With ADJUST_RESIZE the window shrinks when the keyboard opens, so input fields in the
        // dialogs stay on screen instead of being covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // OBJETOS
        app = ((Aplicacion_Variables) getApplicationContext());
        // Kept in a field but not read again in this class.
        session = new Session(HSEQ_Administrar_Reportes_Calidad_2.this);
        // Every request from this screen, whatever its action, posts to this one address; the
        // "accion" parameter tells the server what to do.
        url = getResources().getString(R.string.url_servidor);
        progress_dialog = new ProgressDialog(this);
        // Set again before each show in the request methods, so the user can never dismiss the
        // progress dialog by tapping back while a request is running.
        progress_dialog.setCancelable(false);

        // IDENTIFICAR OBJETOS POR ID
        cv_resolucion_reporte = (CardView) findViewById(R.id.cv_resolucion_reporte);
        cv_rechazo_reporte = (CardView) findViewById(R.id.cv_rechazo_reporte);
        layout_potencial_gravedad = (LinearLayout) findViewById(R.id.layout_potencial_gravedad);
        layout_foto_reporte_1 = (LinearLayout) findViewById(R.id.layout_foto_reporte_1);
        layout_foto_reporte_2 = (LinearLayout) findViewById(R.id.layout_foto_reporte_2);
        layout_foto_reporte_3 = (LinearLayout) findViewById(R.id.layout_foto_reporte_3);
        layout_foto_resolucion_1 = (LinearLayout) findViewById(R.id.layout_foto_resolucion_1);
        layout_foto_resolucion_2 = (LinearLayout) findViewById(R.id.layout_foto_resolucion_2);
        layout_foto_resolucion_3 = (LinearLayout) findViewById(R.id.layout_foto_resolucion_3);
        tv_folio_reporte = (TextView) findViewById(R.id.tv_folio_reporte);
        tv_estado_reporte = (TextView) findViewById(R.id.tv_estado_reporte);
        tv_tarjeta_stop = (TextView) findViewById(R.id.tv_tarjeta_stop);
        tv_tipo_reporte = (TextView) findViewById(R.id.tv_tipo_reporte);
        tv_faena = (TextView) findViewById(R.id.tv_faena);
        tv_lugar_evento = (TextView) findViewById(R.id.tv_lugar_evento);
        tv_nombre_reportador = (TextView) findViewById(R.id.tv_nombre_reportador);
        tv_cargo = (TextView) findViewById(R.id.tv_cargo);
        tv_empresa = (TextView) findViewById(R.id.tv_empresa);
        tv_quien_reporta = (TextView) findViewById(R.id.tv_quien_reporta);
        tv_turno = (TextView) findViewById(R.id.tv_turno);
        tv_folio_reporte = (TextView) findViewById(R.id.tv_folio_reporte);
        tv_estado_reporte = (TextView) findViewById(R.id.tv_estado_reporte);
        tv_tarjeta_stop = (TextView) findViewById(R.id.tv_tarjeta_stop);
        tv_tipo_hallazgo = (TextView) findViewById(R.id.tv_tipo_hallazgo);
        tv_potencial_gravedad = (TextView) findViewById(R.id.tv_potencial_gravedad);
        tv_categoria_hallazgo = (TextView) findViewById(R.id.tv_categoria_hallazgo);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_documento_afectado_1 = (TextView) findViewById(R.id.tv_documento_afectado_1);
        tv_documento_afectado_2 = (TextView) findViewById(R.id.tv_documento_afectado_2);
        tv_descripcion_evento = (TextView) findViewById(R.id.tv_descripcion_evento);
        tv_accion_inmediata = (TextView) findViewById(R.id.tv_accion_inmediata);
        tv_comentarios_foto_1 = (TextView) findViewById(R.id.tv_comentarios_foto_1);
        tv_comentarios_foto_2 = (TextView) findViewById(R.id.tv_comentarios_foto_2);
        tv_comentarios_foto_3 = (TextView) findViewById(R.id.tv_comentarios_foto_3);
        tv_persona_a_cargo = (TextView) findViewById(R.id.tv_persona_a_cargo);
        tv_detalle_solucion = (TextView) findViewById(R.id.tv_detalle_solucion);
        tv_persona_a_cargo_rechazo = (TextView) findViewById(R.id.tv_persona_a_cargo_rechazo);
        tv_detalle_rechazo = (TextView) findViewById(R.id.tv_detalle_rechazo);
        iv_foto_reporte_1 = (ImageView) findViewById(R.id.iv_foto_reporte_1);
        iv_foto_reporte_2 = (ImageView) findViewById(R.id.iv_foto_reporte_2);
        iv_foto_reporte_3 = (ImageView) findViewById(R.id.iv_foto_reporte_3);
        iv_foto_resolucion_1 = (ImageView) findViewById(R.id.iv_foto_resolucion_1);
        iv_foto_resolucion_2 = (ImageView) findViewById(R.id.iv_foto_resolucion_2);
        iv_foto_resolucion_3 = (ImageView) findViewById(R.id.iv_foto_resolucion_3);
        btn_atras = (Button) findViewById(R.id.btn_atras);
        btn_administrar = (Button) findViewById(R.id.btn_administrar);


        // CAPTURAR REPORTE PASADO POR INTENT
        String reporte = getIntent().getStringExtra("reporte");
        // Precondition: the intent must carry a "reporte" extra with the report's JSON; Gson
        // returns null for a null string, and the getFaena call on the next step would then throw.
        final Reportes_Calidad_Class reporte_class = gson.fromJson(reporte, Reportes_Calidad_Class.class);

        // Started before the views are filled, but it runs asynchronously; until its reply arrives
        // the two user lists stay empty, so the picker shows no names and every assignment attempt
        // is refused.
        extraer_usuarios_faena(reporte_class.getFaena());

        // The report's string fields are copied straight into their views; a null value simply
        // leaves the view without text.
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
        tv_tipo_hallazgo.setText(reporte_class.getTipo_hallazgo());

        // isEmpty is called on the value, so potencial_gravedad must not be null; an empty value
        // hides the whole row instead of showing a blank label.
        if (reporte_class.getPotencial_gravedad().isEmpty()) {
            layout_potencial_gravedad.setVisibility(View.GONE);
        } else {
            layout_potencial_gravedad.setVisibility(View.VISIBLE);
            tv_potencial_gravedad.setText(reporte_class.getPotencial_gravedad());
            // The level text is compared with the four localized risk strings: low gets green,
            // medium yellow, high orange and unacceptable red; any other text keeps the view's
            // default colour.
            if (reporte_class.getPotencial_gravedad().equals(getResources().getString(R.string.ris_bajo))) {
                tv_potencial_gravedad.setTextColor(Color.rgb(87, 245, 29));
            } else if (reporte_class.getPotencial_gravedad().equals(getResources().getString(R.string.ris_medio))) {
                tv_potencial_gravedad.setTextColor(Color.rgb(241, 245, 29));
            } else if (reporte_class.getPotencial_gravedad().equals(getResources().getString(R.string.ris_alto))) {
                tv_potencial_gravedad.setTextColor(Color.rgb(245, 177, 29));
            } else if (reporte_class.getPotencial_gravedad().equals(getResources().getString(R.string.ris_inaceptable))) {
                tv_potencial_gravedad.setTextColor(Color.rgb(232, 0, 12));
            }
        }

        // These six fields are shown whatever their content; empty values leave their views blank
        // but visible.
        tv_categoria_hallazgo.setText(reporte_class.getCategoria_hallazgo());
        tv_area.setText(reporte_class.getArea());
        tv_documento_afectado_1.setText(reporte_class.getDocumento_afectado_1());
        tv_documento_afectado_2.setText(reporte_class.getDocumento_afectado_2());
        tv_descripcion_evento.setText(reporte_class.getDescripcion_evento());
        tv_accion_inmediata.setText(reporte_class.getAccion_inmediata());

        // Report photos use a fixed sin_foto.jpg address, not an empty string, to mean no photo;
        // only that exact address hides the row, so an empty or null value is not treated as
        // missing.
        if (reporte_class.getFoto_1().equals("https://intranet.example/Fotos_Reportes_HSEQ/Reportes_Hallazgo_Calidad/Reportados/sin_foto.jpg")) {
            layout_foto_reporte_1.setVisibility(View.GONE);
        } else {
            layout_foto_reporte_1.setVisibility(View.VISIBLE);
            // Appending the current time in milliseconds makes each load use a URL not used
            // before, so Picasso fetches the image again rather than reusing a copy cached under
            // the earlier URL.
            Picasso.with(getApplicationContext())
                    .load(reporte_class.getFoto_1() + "? =" + System.currentTimeMillis())
                    .into(iv_foto_reporte_1);
            tv_comentarios_foto_1.setText(reporte_class.getComentarios_foto_1());
        }
        // Same placeholder test and cache-busting load as the first photo, for the second slot.
        if (reporte_class.getFoto_2().equals("https://intranet.example/Fotos_Reportes_HSEQ/Reportes_Hallazgo_Calidad/Reportados/sin_foto.jpg")) {
            layout_foto_reporte_2.setVisibility(View.GONE);
        } else {
            layout_foto_reporte_2.setVisibility(View.VISIBLE);
            Picasso.with(getApplicationContext())
                    .load(reporte_class.getFoto_2() + "? =" + System.currentTimeMillis())
                    .into(iv_foto_reporte_2);
            tv_comentarios_foto_2.setText(reporte_class.getComentarios_foto_2());
        }
        // Same placeholder test and cache-busting load as the first photo, for the third slot.
        if (reporte_class.getFoto_3().equals("https://intranet.example/Fotos_Reportes_HSEQ/Reportes_Hallazgo_Calidad/Reportados/sin_foto.jpg")) {
            layout_foto_reporte_3.setVisibility(View.GONE);
        } else {
            layout_foto_reporte_3.setVisibility(View.VISIBLE);
            Picasso.with(getApplicationContext())
                    .load(reporte_class.getFoto_3() + "? =" + System.currentTimeMillis())
                    .into(iv_foto_reporte_3);
            tv_comentarios_foto_3.setText(reporte_class.getComentarios_foto_3());
        }

        // The resolution card appears only when the response carries the full name of the person
        // who answered; without it the card, and any response photos, stay hidden.
        if (!reporte_class.getRespuesta_nombre_completo_usuario().isEmpty()) {
            cv_resolucion_reporte.setVisibility(View.VISIBLE);
            tv_persona_a_cargo.setText(reporte_class.getRespuesta_nombre_completo_usuario());
            tv_detalle_solucion.setText(reporte_class.getRespuesta_descripcion());
            // Unlike the report photos, a response photo counts as missing when its value is
            // empty, so each of the three slots shows or hides on its own.
            if (!reporte_class.getRespuesta_foto_1().isEmpty()) {
                Picasso.with(getApplicationContext())
                        .load(reporte_class.getRespuesta_foto_1() + "? =" + System.currentTimeMillis())
                        .into(iv_foto_resolucion_1);
                layout_foto_resolucion_1.setVisibility(View.VISIBLE);
            } else {
                layout_foto_resolucion_1.setVisibility(View.GONE);
            }
            if (!reporte_class.getRespuesta_foto_2().isEmpty()) {
                Picasso.with(getApplicationContext())
                        .load(reporte_class.getRespuesta_foto_2() + "? =" + System.currentTimeMillis())
                        .into(iv_foto_resolucion_2);
                layout_foto_resolucion_2.setVisibility(View.VISIBLE);
            } else {
                layout_foto_resolucion_2.setVisibility(View.GONE);
            }
            if (!reporte_class.getRespuesta_foto_3().isEmpty()) {
                Picasso.with(getApplicationContext())
                        .load(reporte_class.getRespuesta_foto_3() + "? =" + System.currentTimeMillis())
                        .into(iv_foto_resolucion_3);
                layout_foto_resolucion_3.setVisibility(View.VISIBLE);
            } else {
                layout_foto_resolucion_3.setVisibility(View.GONE);
            }
        } else {
            cv_resolucion_reporte.setVisibility(View.GONE);
        }

        // The rejection card follows the same rule as the resolution card: it is shown only when a
        // rejecting user's full name is present.
        if (!reporte_class.getRechazo_nombre_completo_usuario().isEmpty()) {
            cv_rechazo_reporte.setVisibility(View.VISIBLE);
            tv_persona_a_cargo_rechazo.setText(reporte_class.getRechazo_nombre_completo_usuario());
            tv_detalle_rechazo.setText(reporte_class.getRechazo_descripcion());
        } else {
            cv_rechazo_reporte.setVisibility(View.GONE);
        }

        // CONDICION PARA MOSTRAR EL BOTON ADMINISTRAR DEPENDIENDO DE SI EL REPORTE ESTA CERRADO O EN ABIERTO
        if (reporte_class.getEstado().equals("Cerrado")) {
            // INVISIBLE rather than GONE hides the button while keeping its space, so a closed
            // report offers no actions yet the layout does not shift.
            btn_administrar.setVisibility(View.INVISIBLE);
        } else {
            btn_administrar.setVisibility(View.VISIBLE);
        }

        // LLENANDO CHARSEQUENCE PARA LAS OPCIONES DE ADMINISTRACION DEL REPORTE
        if (reporte_class.getEstado().equals("Reportado")) {
            // The menu depends on the state: "Reportado" gives Asignar, Cerrar and cancel; "En
            // Revisión" gives Rechazar, Cerrar and cancel; "Rechazado" or any other state gives
            // only Cerrar and cancel.
            lista_opciones.add("Asignar");
        } else if (reporte_class.getEstado().equals("En Revisi\u00f3n")) {
            lista_opciones.add("Rechazar");
        } else if (reporte_class.getEstado().equals("Rechazado")) {
            // SIN OPCIONES ADICIONALES
        }
        // Cerrar and the localized cancel label are added for every state, so the menu never has
        // fewer than two entries.
        lista_opciones.add("Cerrar");
        lista_opciones.add(getResources().getString(R.string.cancelar));

        // Built once here, so the menu keeps these options even if the report changes on the
        // server while the screen is open.
        opciones = lista_opciones.toArray(new CharSequence[lista_opciones.size()]);

        // HACER CLIC BOTON ADMINISTRAR DEL REPORTE
        btn_administrar.setOnClickListener(new View.OnClickListener() {
            // Opens the option menu; each choice is matched by its label text, so labels here must
            // stay equal to those added to lista_opciones.
            @Override
            public void onClick(View view) {
                // DIALOG CON LISTADO DE OPCIONES
                AlertDialog.Builder opciones_reportes = new AlertDialog.Builder(HSEQ_Administrar_Reportes_Calidad_2.this);
                // reporte_class is the final local parsed in onCreate, captured by this listener,
                // so every action uses the folio, type and state of the report as it was when the
                // screen opened.
                opciones_reportes.setTitle("Opciones de administraci\u00f3n").setItems(opciones, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Menu entries are compared with equals on the CharSequence held in the
                        // array, which works because each entry is a String.
                        if (opciones[item].equals("Asignar")) {
                            show_dialog_asignar_reporte_personal(reporte_class.getTipo_reporte(), reporte_class.getFolio());
                        } else if (opciones[item].equals("Rechazar")) {
                            show_dialog_rechazar_respuesta_reporte(reporte_class.getFolio());
                        } else if (opciones[item].equals("Cerrar")) {
                            // Closing takes two paths: a report under review closes after a plain
                            // yes or no confirmation, while a report in any other state first asks
                            // for the closing person and details through the immediate-close form.
                            if (reporte_class.getEstado().equals("En Revisi\u00f3n")) {
                                show_dialog_confirmacion_cerrar_reporte(reporte_class.getFolio());
                            } else {
                                show_dialog_cerrar_reporte_inmediato(reporte_class.getFolio());
                            }
                        } else if (opciones[item].equals(getResources().getString(R.string.cancelar))) {
                            // The cancel entry only dismisses the menu; no request is sent.
                            dialog.dismiss();
                        }
                    }
                }).create().show();
            }
        });

        // HACER CLIC BOTON ATRAS
        btn_atras.setOnClickListener(new View.OnClickListener() {
            // The back button only finishes this activity, with nothing saved or sent.
            @Override
            public void onClick(View view) {
                salir();
            }
        });
    }

    // FUNCION PARA VOLVER A LA PANTALLA ANTERIOR
    public void salir() {
        // finish returns to the activity below this one on the back stack.
        this.finish();
    }

    // FUNCION PARA LLEVAR EL FOCO FUERA DE UN OBJETO Y CERRAR EL TECLADO VIRTUAL AUTOMATICAMENTE
    private void close_keyboard() {
        // Nothing to hide when no view holds focus, which is why the null check guards the call.
        View view = this.getCurrentFocus();
        if (view != null) {
            // The window token of the focused view tells the input method which window's keyboard
            // to close; flag 0 hides it without extra conditions.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(HSEQ_Administrar_Reportes_Calidad_2.this.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // =============================================================================================
    // INICIO FUNCION PARA EXTRAER EL NOMBRE DE LOS USUARIOS PARA ASIGNAR ALGUN REPORTE (LISTA DESPLEGABLE)
    // =============================================================================================
    private void extraer_usuarios_faena(String faena) {
        // 30000 ms gives the request thirty seconds before onFailure is called.
        client.setTimeout(30000);
        // Uses put on the field instance created at construction; the later state-change requests
        // build their own instances and do not read these keys.
        requestParams.put("accion", "extraer_usuarios_faena");
        requestParams.put("faena", faena);
        // The reply arrives asynchronously on the main thread, so the lists are changed only
        // inside the handler and never while onCreate is still filling views.
        client.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // onSuccess covers all 2xx codes; only 200 is parsed, so any other success code
                // leaves the lists as they were.
                if(statusCode == 200) {
                    try {
                        // The body is decoded with the platform's default charset before JSON
                        // parsing.
                        String response = new String(responseBody);
                        JSONObject object = new JSONObject(response);

                        // The reply must be a JSON object with both arrays; if either key is
                        // missing getJSONArray throws, the catch logs it and the lists keep their
                        // earlier contents.
                        JSONArray array_nombres_usuarios = object.getJSONArray("array_nombres_usuarios_faena");
                        JSONArray array_nombres_completos_usuarios = object.getJSONArray("array_nombres_completos_usuarios_faena");

                        // Clearing first makes a repeated reply replace the names instead of
                        // adding duplicates to the end.
                        list_nombres_usuarios_faena.clear();
                        list_nombres_completos_usuarios_faena.clear();

                        // The loop runs over the full-name array's length and reads the username
                        // array at the same index, keeping the two lists paired position by
                        // position; if a read throws, the lists keep only the pairs added so far.
                        for (int i = 0; i < array_nombres_completos_usuarios.length(); i++) {
                            list_nombres_usuarios_faena.add(array_nombres_usuarios.getString(i));
                            list_nombres_completos_usuarios_faena.add(array_nombres_completos_usuarios.getString(i));
                        }

                    } catch (JSONException e) {
                        // Parsing errors are only logged; the user sees no message and assignment
                        // keeps working with whatever the lists hold.
                        android.util.Log.e(TAG, "Error de Excepcion => " + e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network errors, timeouts and non-2xx codes are only logged, leaving both lists
                // empty when this was the first reply.
                android.util.Log.e(TAG, "Error onFailure => " + statusCode);
            }
        });
    }
    // =============================================================================================
    // F I N   FUNCION PARA EXTRAER EL NOMBRE DE LOS USUARIOS PARA ASIGNAR ALGUN REPORTE (LISTA DESPLEGABLE)
    // =============================================================================================


    // =============================================================================================
    // INICIO FUNCION PARA MOSTRAR DIALOG ASIGNAR REPORTE A ALGUIEN
    // =============================================================================================
    private void show_dialog_asignar_reporte_personal(String tipo_reporte, final String folio_reporte) {
        // Hides any open keyboard before the assignment dialog appears.
        close_keyboard();
        // The style wrapper gives this dialog the app's own dialog look; the same wrapper is used
        // for every confirmation and form dialog on this screen.
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog_New));

        dialog.setIcon(R.drawable.ic_user);
        dialog.setTitle("Asignar " + tipo_reporte);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent because the dialog attaches the view itself through setView
        // below.
        final View dialog_layout = inflater.inflate(R.layout.dialog_asignar_reporte, null);

        dialog.setView(dialog_layout);

        // The name field is not meant to be typed into directly; tapping it opens the list picker,
        // which fills it with an exact name from the faena list.
        final EditText et_persona_asignar_reporte = dialog_layout.findViewById(R.id.et_persona_asignar_reporte);
        et_persona_asignar_reporte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the one-argument overload, passing the tapped EditText so the picker can
                // write the chosen name into it.
                show_dialog_asignar_reporte_personal(v);
            }
        });

        // BOTON CANCELAR REPORTE
        dialog.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // BOTON ASIGNAR REPORTE
        dialog.setPositiveButton("Asignar reporte", new DialogInterface.OnClickListener() {
            // Runs after the user taps the assign button; validation and the lookup of the
            // username both depend on the faena lists being filled.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a name of the faena's list goes on: empty text, spaces or any other name
                // show the error. The dialog closes on the click, so a toast shows it too.
                if (!list_nombres_completos_usuarios_faena.contains(et_persona_asignar_reporte.getText().toString().trim())) {
                    // The error icon is set on a field whose dialog has already closed, so the
                    // toast is the part the user actually sees.
                    et_persona_asignar_reporte.setError(getResources().getString(R.string.campos_obligatorios));
                    et_persona_asignar_reporte.requestFocus();
                    Toast.makeText(HSEQ_Administrar_Reportes_Calidad_2.this, getResources().getString(R.string.campos_obligatorios), Toast.LENGTH_SHORT).show();
                } else {
                    // The trimmed text equals an entry of the full-name list here, since the check
                    // above has just passed.
                    final String nombre_completo_persona_asignada_reporte = et_persona_asignar_reporte.getText().toString().trim();
                    // indexOf returns the first match, so when two users share a full name the
                    // first one's username is used; for example, with full names [Ana, Luis, Ana]
                    // and usernames [u1, u2, u3], choosing Ana sends u1.
                    int index = list_nombres_completos_usuarios_faena.indexOf(nombre_completo_persona_asignada_reporte);
                    // The same index in the parallel list gives the username the server expects.
                    String usuario_persona_asignada_reporte = list_nombres_usuarios_faena.get(index);

                    // Nothing is sent yet; the server is called only after this second
                    // confirmation.
                    show_dialog_confirmacion_asignar_reporte_personal(
                            nombre_completo_persona_asignada_reporte,
                            usuario_persona_asignada_reporte,
                            folio_reporte
                    );
                }
            }
        });

        // CREAR EL DIALOG Y MOSTRARLO
        dialog.create().show();
    }
    // =============================================================================================
    // F I N   FUNCION PARA MOSTRAR DIALOG ASIGNAR REPORTE A ALGUIEN
    // =============================================================================================

    // =============================================================================================
    // INICIO FUNCION PARA MOSTRAR DIALOG ASIGNAR REPORTE DE CALIDAD A PERSONAL
    // =============================================================================================
    private void show_dialog_confirmacion_asignar_reporte_personal(final String nombre_completo_persona_asignada_reporte, final String usuario_persona_asignada_reporte, final String folio_reporte) {
        // Second step of assignment: a yes or no dialog naming the folio and the chosen person.
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog_New));

        dialog.setIcon(R.drawable.ic_user);
        // The question text embeds the folio and full name so the user sees exactly what will be
        // sent.
        dialog.setTitle("Confirmaci\u00f3n")
                .setMessage("\u00bfEst\u00e1 seguro que desea asignar el reporte con el folio N\u00b0 " + folio_reporte + " a " + nombre_completo_persona_asignada_reporte + "?")
                .setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes on the full name, username and folio exactly as chosen in the
                        // previous dialog.
                        enviar_asignacion_reporte_servidor(nombre_completo_persona_asignada_reporte, usuario_persona_asignada_reporte, folio_reporte);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel here only closes the confirmation; the assignment form has
                        // already closed, so the user must start again from the menu.
                        dialog.cancel();
                    }
                }).create().show();
    }
    // =============================================================================================
    // F I N   FUNCION PARA MOSTRAR DIALOG ASIGNAR REPORTE DE CALIDAD A PERSONAL
    // =============================================================================================

    private void enviar_asignacion_reporte_servidor(String nombre_persona_asignada, String usuario_persona_asignada, String folio) {
        // Shows the progress dialog before posting; each response path below dismisses it.
        progress_dialog.setMessage("Actualizando estado del reporte");
        progress_dialog.setCancelable(false);
        progress_dialog.show();

        // Thirty seconds before the request counts as failed.
        client.setTimeout(30000);
        // A fresh parameter set so keys from the earlier user-list request are not sent along.
        requestParams = new RequestParams();
        requestParams.add("accion", "asignar_reasignar_reporte");
        requestParams.add("usuario", app.getUsuario());
        requestParams.add("tipo_reporte", "calidad");
        requestParams.add("nombre_completo_usuario", app.getNombre_completo());
        requestParams.add("nombre_persona_asignada_reporte", nombre_persona_asignada);
        requestParams.add("usuario_persona_asignada_reporte", usuario_persona_asignada);
        requestParams.add("folio_reporte", folio);
        client.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only status 200 is parsed; the progress dialog is dismissed only inside this
                // branch or in onFailure.
                if(statusCode == 200) {
                    try {
                        // The body is decoded with the platform's default charset before JSON
                        // parsing.
                        String response = new String(responseBody);
                        JSONObject object = new JSONObject(response);
                        // The server reports two separate updates, one for the report header and
                        // one for its flow record; getBoolean throws when either key is missing or
                        // not a boolean, which leads to the catch.
                        Boolean result_query_cabecera = object.getBoolean("result_query_cabecera");
                        Boolean result_query_flujo = object.getBoolean("result_query_flujo");

                        // Both updates must be true; a reply with only one true still counts as an
                        // error and keeps the screen open so the user can try again.
                        if (result_query_cabecera.equals(true) && result_query_flujo.equals(true)) {
                            Toast.makeText(HSEQ_Administrar_Reportes_Calidad_2.this, "Reporte asignado correctamente.", Toast.LENGTH_LONG).show();
                            // Finishing returns to the report list, which shows the new state once
                            // it is loaded again.
                            finish(); // VOLVER A LA PANTALLA ANTERIOR LUEGO DE ASIGNAR EL REPORTE
                        } else {
                            // A false result keeps the activity open and shows the generic retry
                            // message.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
                        }

                        // Runs on both the success and the false-result path, so the progress
                        // dialog never stays up after a parsed reply.
                        progress_dialog.dismiss();
                    } catch (JSONException ex) {
                        // A malformed reply gets the same retry message as a false result.
                        ex.printStackTrace();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
                        progress_dialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network errors, timeouts and non-2xx codes all show the same retry message and
                // release the progress dialog.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
                progress_dialog.dismiss();
            }
        });
    }
    // =============================================================================================
    // F I N   FUNCION PARA ENVIAR ASIGNACION DE REPORTE DE CALIDAD AL SERVIDOR
    // =============================================================================================


    // =============================================================================================
    // INICIO FUNCION PARA RECHAZAR RESPUESTA AL REPORTE DE CALIDAD
    // =============================================================================================
    private void show_dialog_rechazar_respuesta_reporte(final String folio_reporte) {
        // First step of rejecting a response: a form asking for the reason, then a confirmation,
        // then the request.
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog_New));

        dialog.setIcon(R.drawable.ic_notificacion);
        dialog.setTitle("Rechazar respuesta al reporte");

        LayoutInflater inflater = getLayoutInflater();
        View dialog_layout = inflater.inflate(R.layout.dialog_rechazar_respuesta_reporte, null);

        // The detail field comes from the inflated layout, which is attached to the dialog by
        // setView further down.
        final EditText et_detalle_rechazo_reporte = dialog_layout.findViewById(R.id.et_detalle_rechazo_reporte);

        // The reason is required; the empty check reads the text as typed, while the value passed
        // on is trimmed.
        dialog.setPositiveButton("Rechazar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes on the click, so the toast is what the user sees when the
                // reason is missing.
                if (et_detalle_rechazo_reporte.getText().toString().isEmpty()) {
                    et_detalle_rechazo_reporte.setError(getResources().getString(R.string.campos_obligatorios));
                    et_detalle_rechazo_reporte.requestFocus();
                    Toast.makeText(HSEQ_Administrar_Reportes_Calidad_2.this, getResources().getString(R.string.campos_obligatorios), Toast.LENGTH_SHORT).show();
                } else {
                    // Only the trimmed reason and folio move on to the confirmation step.
                    final String detalles_rechazo_reporte = et_detalle_rechazo_reporte.getText().toString().trim();
                    show_dialog_confirmacion_rechazar_reporte(detalles_rechazo_reporte, folio_reporte);
                }
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface mDialog, int id) {
                mDialog.dismiss();
            }
        });
        // setView is called after the buttons; order does not matter because the builder applies
        // all settings when create runs.
        dialog.setView(dialog_layout);
        dialog.create().show();
    }

    /**
     * Yes or no confirmation naming the folio before the rejection is sent.
     */
    private void show_dialog_confirmacion_rechazar_reporte(final String detalles_rechazo_reporte, final String folio_reporte) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog_New));

        dialog.setIcon(R.drawable.ic_notificacion);
        dialog.setTitle("Confirmaci\u00f3n")
                .setMessage("\u00bfEst\u00e1 seguro que desea rechazar la respuesta al reporte con el folio N\u00b0 " + folio_reporte + "?")
                .setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes on the trimmed reason collected by the previous dialog.
                        enviar_rechazo_reporte_servidor(detalles_rechazo_reporte, folio_reporte);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create().show();
    }

    /**
     * Sends the rejection with the current user's username and full name taken from the
     * application object, under the action rechazar_respuesta_reporte.
     */
    private void enviar_rechazo_reporte_servidor(String detalles_rechazo_reporte, String folio) {
        progress_dialog.setMessage("Actualizando estado del reporte");
        progress_dialog.setCancelable(false);
        progress_dialog.show();

        client.setTimeout(30000);
        // A fresh parameter set per request, so no key from an earlier request leaks into this
        // one.
        requestParams = new RequestParams();
        requestParams.add("accion", "rechazar_respuesta_reporte");
        requestParams.add("usuario", app.getUsuario());
        requestParams.add("tipo_reporte", "calidad");
        requestParams.add("nombre_completo_usuario", app.getNombre_completo());
        requestParams.add("detalles_rechazo_reporte", detalles_rechazo_reporte);
        requestParams.add("folio_reporte", folio);
        client.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Parsing and result handling are the same as for assignment: only status 200 is
                // read, and both flags must be true.
                if(statusCode == 200) {
                    try {
                        String response = new String(responseBody);
                        JSONObject object = new JSONObject(response);
                        Boolean result_query_cabecera = object.getBoolean("result_query_cabecera");
                        Boolean result_query_flujo = object.getBoolean("result_query_flujo");

                        // On success the activity finishes; any false flag keeps it open with the
                        // retry message.
                        if (result_query_cabecera.equals(true) && result_query_flujo.equals(true)) {
                            Toast.makeText(HSEQ_Administrar_Reportes_Calidad_2.this, "Respuesta del reporte rechazada correctamente.", Toast.LENGTH_LONG).show();
                            finish(); // VOLVER A LA PANTALLA ANTERIOR LUEGO DE RECHAZAR EL REPORTE
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
                        }

                        // Dismissed on both the success and the false-result path.
                        progress_dialog.dismiss();
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
                        progress_dialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network errors, timeouts and non-2xx codes show the retry message and release
                // the progress dialog.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
                progress_dialog.dismiss();
            }
        });
    }
    // =============================================================================================
    // F I N   FUNCION PARA RECHAZAR RESPUESTA AL REPORTE DE CALIDAD
    // =============================================================================================


    // =============================================================================================
    // INICIO FUNCION PARA CERRAR REPORTE INMEDIATO SIN PASAR POR RESPUESTA
    // =============================================================================================
    private void show_dialog_cerrar_reporte_inmediato(final String folio_reporte) {
        // Used for closing a report that is not under review: it asks who closed it and why,
        // before any confirmation.
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog_New));

        dialog.setIcon(R.drawable.ic_candado);
        dialog.setTitle("Cerrar reporte");

        LayoutInflater inflater = getLayoutInflater();
        View dialog_layout = inflater.inflate(R.layout.dialog_cerrar_reporte, null);

        // Both fields come from the inflated closing layout and are read when the positive button
        // is clicked.
        final EditText et_persona_cierre_reporte = dialog_layout.findViewById(R.id.et_persona_cierre_reporte);
        final EditText et_detalle_cierre_reporte = dialog_layout.findViewById(R.id.et_detalle_cierre_reporte);

        // BOTON CANCELAR
        dialog.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface mDialog, int id) {
                mDialog.dismiss();
            }
        });

        // BOTON CERRAR REPORTE
        dialog.setPositiveButton("Cerrar reporte", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When both fields are empty, the person field is checked last, so it ends up with
                // the focus. The dialog closes on the click, so a toast shows the error too.
                if (et_persona_cierre_reporte.getText().toString().isEmpty() || et_detalle_cierre_reporte.getText().toString().isEmpty()) {
                    Toast.makeText(HSEQ_Administrar_Reportes_Calidad_2.this, getResources().getString(R.string.campos_obligatorios), Toast.LENGTH_SHORT).show();
                    if (et_detalle_cierre_reporte.getText().toString().isEmpty()) {
                        et_detalle_cierre_reporte.setError(getResources().getString(R.string.campos_obligatorios));
                        et_detalle_cierre_reporte.requestFocus();
                    }
                    if (et_persona_cierre_reporte.getText().toString().isEmpty()) {
                        et_persona_cierre_reporte.setError(getResources().getString(R.string.campos_obligatorios));
                        et_persona_cierre_reporte.requestFocus();
                    }
                } else {
                    // Both values are trimmed before they go to the confirmation and then to the
                    // server.
                    final String persona_cierre_reporte = et_persona_cierre_reporte.getText().toString().trim();
                    final String detalles_cierre_reporte = et_detalle_cierre_reporte.getText().toString().trim();
                    // Nothing is sent yet; the request waits for the yes in the confirmation
                    // dialog.
                    show_dialog_confirmacion_cerrar_reporte_inmediato(
                            persona_cierre_reporte, detalles_cierre_reporte, folio_reporte
                    );
                }
            }
        });

        // The form view is attached last; the builder applies it together with the buttons when
        // create runs.
        dialog.setView(dialog_layout);
        dialog.create().show();
    }

    /**
     * Confirmation for the immediate close, naming only the folio; the person and details ride
     * along unchanged to the request.
     */
    private void show_dialog_confirmacion_cerrar_reporte_inmediato(final String persona_cierre_reporte, final String detalles_cierre_reporte, final String folio_reporte) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog_New));

        dialog.setIcon(R.drawable.ic_candado);
        dialog.setTitle("Confirmaci\u00f3n")
                .setMessage("\u00bfEst\u00e1 seguro que desea cerrar el reporte con el folio N\u00b0 " + folio_reporte + "?")
                .setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the trimmed person, details and folio to the request.
                        enviar_cierre_reporte_inmediato_servidor(persona_cierre_reporte, detalles_cierre_reporte, folio_reporte);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create().show();
    }

    /**
     * Sends action cerrar_reporte_inmediato with the closing person and details, together with the
     * current user's username and full name from the application object.
     */
    private void enviar_cierre_reporte_inmediato_servidor(String persona_cierre, String detalles_cierre, String folio) {
        progress_dialog.setMessage("Actualizando estado del reporte");
        progress_dialog.setCancelable(false);
        progress_dialog.show();

        client.setTimeout(30000);
        // Fresh parameters per request, as in the other state changes.
        requestParams = new RequestParams();
        requestParams.add("accion", "cerrar_reporte_inmediato");
        requestParams.add("usuario", app.getUsuario());
        requestParams.add("tipo_reporte", "calidad");
        requestParams.add("nombre_completo_usuario", app.getNombre_completo());
        requestParams.add("persona_cierre_reporte", persona_cierre);
        requestParams.add("detalles_cierre_reporte", detalles_cierre);
        requestParams.add("folio_reporte", folio);
        client.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if(statusCode == 200) {
                    try {
                        String response = new String(responseBody);
                        JSONObject object = new JSONObject(response);
                        Boolean result_query_cabecera = object.getBoolean("result_query_cabecera");
                        Boolean result_query_flujo = object.getBoolean("result_query_flujo");

                        // Same rule as the other requests: both server flags must be true before
                        // the screen finishes.
                        if (result_query_cabecera.equals(true) && result_query_flujo.equals(true)) {
                            Toast.makeText(HSEQ_Administrar_Reportes_Calidad_2.this, "Reporte cerrado correctamente.", Toast.LENGTH_LONG).show();
                            finish(); // VOLVER A LA PANTALLA ANTERIOR LUEGO DE CERRAR EL REPORTE
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
                        }

                        progress_dialog.dismiss();
                    } catch (JSONException ex) {
                        ex.printStackTrace();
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
    // =============================================================================================
    // F I N   FUNCION PARA CERRAR REPORTE INMEDIATO SIN PASAR POR RESPUESTA
    // =============================================================================================


    // =============================================================================================
    // INICIO FUNCION PARA CERRAR REPORTE DE CALIDAD
    // =============================================================================================
    private void show_dialog_confirmacion_cerrar_reporte(final String folio_reporte) {
        // Closing a report under review needs no form: this confirmation leads straight to the
        // request with only the folio.
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialog_New));

        dialog.setIcon(R.drawable.ic_candado);
        dialog.setTitle("Confirmaci\u00f3n")
                .setMessage("\u00bfEst\u00e1 seguro que desea cerrar el reporte con el folio N\u00b0 " + folio_reporte + "?")
                .setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the folio is passed; who closes the report comes from the
                        // application object inside the request method.
                        enviar_cierre_reporte_servidor(folio_reporte);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create().show();
    }

    /**
     * Sends action cerrar_reporte with the folio and the current user's username and full name;
     * unlike the immediate close, it carries no person or details from the user.
     */
    private void enviar_cierre_reporte_servidor(String folio) {
        progress_dialog.setMessage("Actualizando estado del reporte");
        progress_dialog.setCancelable(false);
        progress_dialog.show();

        client.setTimeout(30000);
        requestParams = new RequestParams();
        // Fresh parameters per request, so the fields of the immediate close are never sent with
        // this action.
        requestParams.add("accion", "cerrar_reporte");
        requestParams.add("usuario", app.getUsuario());
        requestParams.add("tipo_reporte", "calidad");
        requestParams.add("nombre_completo_usuario", app.getNombre_completo());
        requestParams.add("folio_reporte", folio);
        client.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if(statusCode == 200) {
                    try {
                        String response = new String(responseBody);
                        JSONObject object = new JSONObject(response);
                        Boolean result_query_cabecera = object.getBoolean("result_query_cabecera");
                        Boolean result_query_flujo = object.getBoolean("result_query_flujo");

                        // Both flags must be true; the same success toast as the immediate close
                        // is shown and the screen finishes.
                        if (result_query_cabecera.equals(true) && result_query_flujo.equals(true)) {
                            Toast.makeText(HSEQ_Administrar_Reportes_Calidad_2.this, "Reporte cerrado correctamente.", Toast.LENGTH_LONG).show();
                            finish(); // VOLVER A LA PANTALLA ANTERIOR LUEGO DE CERRAR EL REPORTE
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
                        }

                        progress_dialog.dismiss();
                    } catch (JSONException ex) {
                        ex.printStackTrace();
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
    // =============================================================================================
    // F I N   FUNCION PARA CERRAR REPORTE DE CALIDAD
    // =============================================================================================

    private void show_dialog_asignar_reporte_personal(final View v) {

        // Hides the keyboard so it does not cover the list of names.
        close_keyboard();

        // ALERTDIALOG CON EL LISTADO DE USUARIOS DE LA FAENA
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        // This picker uses the AndroidX dialog builder, separate from the form it was opened from,
        // which stays open underneath.
        builder.setTitle(getResources().getString(R.string.ris_asignar_a_personal));

        // Lists the faena's full names with nothing preselected (-1); with an empty list the
        // dialog shows only its title.
        builder.setSingleChoiceItems(list_nombres_completos_usuarios_faena.toArray(new String[list_nombres_completos_usuarios_faena.size()]), -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((EditText)v).setText(list_nombres_completos_usuarios_faena.get(which));
                ((EditText)v).setError(null);

                // A tap writes the exact full name into the field, clears any earlier error and
                // closes the picker, so the name always passes the list check in the assignment
                // dialog.
                dialog.dismiss();
            }
        });
        // The picker is shown on top of the still-open assignment form.
        builder.show();
    }
}
