/*
 * Shows a list of HSE reports fetched from the server and narrows it with five search boxes.
 * onCreate wires the views and makes a first request through generar_listado_reportes, which fills
 * array_reportes and creates the adapter. onResume then asks again through
 * actualizar_listado_reportes, which refills that same list and reapplies the filter instead of
 * building a new adapter. Both requests post form fields to the server address from resources and
 * read the rows from "array_listado_reportes". Every keystroke in any box sends the joined box
 * texts to the adapter's filter, and leaving the screen always goes through salir.
 */
package braridor.sbcbackpack;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the callbacks: array_reportes holds the parsed rows, and
 * reportes_hse_adapter stays null until the first load succeeds. Both the refresh and the filter
 * check that null before doing anything.
 */
public class HSEQ_Administrar_Reportes_1 extends AppCompatActivity {

    private static final String TAG = "HSEQ_Admin_Report_1 ->";
    final AsyncHttpClient client = new AsyncHttpClient();
    final RequestParams requestParams = new RequestParams();

    /**
     * The five search boxes feed one combined filter string, which is built in
     * aplicar_filtro_listado.
     */
    private EditText et_buscador_potencial, et_buscador_estado, et_buscador_tipo, et_buscador_faena, et_buscador_folio;
    private ListView lv_listado_reportes;
    private Button btn_salir;

    /**
     * A single list instance for the whole screen: the first load hands it to the adapter, and the
     * refresh clears and refills this same object and then only reapplies the filter, so the
     * adapter is never given a new list.
     */
    private ArrayList<Reportes_HSE_Class> array_reportes = new ArrayList<>();

    /**
     * Null until the first response parses completely; while it is null, the refresh discards its
     * response and filtering does nothing.
     */
    private Reportes_HSE_Adapter reportes_hse_adapter;
    /**
     * Each parse loop reassigns this for every JSON entry just before adding that entry to
     * array_reportes.
     */
    private Reportes_HSE_Class reportes_hse_class;

    private Session session;
    /**
     * The application object, reached by a cast that throws ClassCastException unless the app runs
     * with Aplicacion_Variables as its application class; it supplies the "usuario" value sent
     * with both requests.
     */
    private Aplicacion_Variables app;
    private Typeface font;
    /**
     * Server endpoint read once in onCreate from R.string.url_servidor; both requests post to it.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hseq_administrar_reportes_1);
        getSupportActionBar().hide();
        // Resizes the window when the soft keyboard opens, so typing in a search box shrinks the
        // layout instead of covering it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        /****************************************************
         INICIALIZACION DE VARIABLES
         ***************************************************/
        app = (Aplicacion_Variables) getApplicationContext();
        session = new Session(this);
        url = getResources().getString(R.string.url_servidor);

        /// CONEXION CON XML ///
        et_buscador_folio = (EditText) findViewById(R.id.et_buscador_folio);
        et_buscador_tipo = (EditText) findViewById(R.id.et_buscador_tipo);
        et_buscador_estado = (EditText) findViewById(R.id.et_buscador_estado);
        et_buscador_faena = (EditText) findViewById(R.id.et_buscador_faena);
        et_buscador_potencial = (EditText) findViewById(R.id.et_buscador_potencial);
        lv_listado_reportes = (ListView) findViewById(R.id.lv_listado_reportes);
        btn_salir = (Button) findViewById(R.id.btn_salir);

        /*---------------------------------------------------
          EJECUCION DE FUNCIONALIDADES
          --------------------------------------------------*/
        generar_listado_reportes();

        /// CLICK DEL BOTON SALIR ///
        btn_salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit button and the back key both call salir, so they leave the screen the
                // same way.
                salir();
            }
        });

        /// CONTROLADORES DE LOS BUSCADORES ///
        et_buscador_folio.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every character change. Before the adapter exists the filter returns at
                // once, and the first load does not call the filter itself, so text typed before
                // that load arrives takes effect only with the next change or a later refresh.
                aplicar_filtro_listado();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Same listener as the folio box: any change rebuilds the filter from all five boxes, not
        // just this one.
        et_buscador_tipo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                aplicar_filtro_listado();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        et_buscador_estado.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                aplicar_filtro_listado();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        et_buscador_faena.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                aplicar_filtro_listado();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        et_buscador_potencial.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                aplicar_filtro_listado();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate on a fresh start, so a second request goes out
        // while the first is still pending; if its reply lands before the first one has built the
        // adapter, that reply is dropped.
        actualizar_listado_reportes();
    }

    @Override
    public void onBackPressed() {
        // Back is routed through salir so it can reopen Segunda_Actividad instead of only closing
        // this screen.
        salir();
    }

        /**
         * Chooses how to leave from the static flag Segunda_Actividad.estado_actividad: when it is
         * false, Segunda_Actividad is started with FLAG_ACTIVITY_CLEAR_TOP before this screen
         * finishes; when it is true, this screen only finishes.
         */
        public void salir(){
            /// SE VERIFICA QUE TIPO DE ACTIVIDAD HA LLAMADO ESTA ACTIVIDAD USANDO LA VARIABLE ESTATICA ///
            if (!Segunda_Actividad.estado_actividad) {
                /// SI LA VARIABLE VIENE EN FALSE SE ABRE LA 2DA ACTIVIDAD ///
                Intent intent = new Intent(getApplicationContext(), Segunda_Actividad.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    // SE LIMPIAN LAS ACTIVIDADES SOBRE LA 2DA ACTIVIDAD
                startActivity(intent);
                // Finishing after the start removes this screen, so going back from
                // Segunda_Actividad does not return here.
                finish();
            }else{
                finish();
            }
        }

    /******************************************************************************************************************************************************
     GENERACION DEL LISTADO DE REPORTES
     *****************************************************************************************************************************************************/
    private void generar_listado_reportes(){
        // Cleared first so the list holds only rows from this response; if the request fails, the
        // screen stays empty.
        array_reportes.clear();
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Cargando listado de reportes");
        // The user cannot dismiss the dialog, so it closes only when a callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        final AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // This request carries only accion and usuario, while the refresh also sends
        // tipos_reportes with the value "hse".
        params.add("accion", "listar_reportes_administrar");
        params.add("usuario", app.getUsuario());
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    try {
                        // Dismissed before parsing, so a JSONException cannot leave the dialog on
                        // screen.
                        progressDialog.dismiss();
                        // The body is decoded with the platform default charset. A body that is
                        // not a JSON object, or one that lacks the array key, goes straight to the
                        // catch.
                        JSONObject object = new JSONObject(new String(responseBody));
                        JSONArray jsonArray = object.getJSONArray("array_listado_reportes");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // A missing key throws and ends the loop. The adapter line after the
                            // loop is then never reached, so reportes_hse_adapter stays null, and
                            // later refreshes and the search boxes do nothing for this screen
                            // instance.
                            String folio = jsonObject.getString("folio");
                            String tarjetaStop = jsonObject.getString("tarjeta_stop");
                            String tipo = jsonObject.getString("tipo");
                            String estado = jsonObject.getString("estado");
                            String fecha = jsonObject.getString("fecha");
                            String hora = jsonObject.getString("hora");
                            String fechaHora = jsonObject.getString("fecha_hora");
                            String faena = jsonObject.getString("faena");
                            String lugarEvento = jsonObject.getString("lugar_evento");
                            String nombreReportador = jsonObject.getString("nombre_reportador");
                            String cargoReportador = jsonObject.getString("cargo_reportador");
                            String empresa = jsonObject.getString("empresa");
                            String quienReporta = jsonObject.getString("quien_reporta");
                            String turno = jsonObject.getString("turno");
                            String potencialGravedad = jsonObject.getString("potencial_gravedad");
                            String clasificacionReporte = jsonObject.getString("clasificacion_reporte");
                            String clasificacionConducta = jsonObject.getString("clasificacion_conducta");
                            String parteCuerpoAfectada = jsonObject.getString("parte_cuerpo_afectada");
                            String asociadosAErc = jsonObject.getString("asociados_a_erc");
                            String descripcionEvento = jsonObject.getString("descripcion_evento");
                            String accionInmediata = jsonObject.getString("accion_inmediata");
                            String foto = jsonObject.getString("foto");
                            String origenReporte = jsonObject.getString("origen_reporte");
                            String usuarioOrigen = jsonObject.getString("usuario_origen");
                            String respuestaNombreCompletoUsuario = jsonObject.getString("respuesta_nombre_completo_usuario");
                            String respuestaDescripcion = jsonObject.getString("respuesta_descripcion");
                            String respuestaFoto = jsonObject.getString("respuesta_foto");
                            String respuestaUsuario = jsonObject.getString("respuesta_usuario");
                            String rechazoNombreCompletoUsuario = jsonObject.getString("rechazo_nombre_completo_usuario");
                            String rechazoDescripcion = jsonObject.getString("rechazo_descripcion");
                            String rechazoUsuario = jsonObject.getString("rechazo_usuario");

                            // The call order differs from the order the keys are read in:
                            // clasificacionConducta comes before potencialGravedad, asociadosAErc
                            // before parteCuerpoAfectada, and each respuesta or rechazo user field
                            // before its name. Every argument is a String, so a swapped position
                            // still compiles and silently mislabels data.
                            reportes_hse_class = new Reportes_HSE_Class(
                                    folio, tarjetaStop, tipo, estado, fecha, hora, fechaHora, faena, lugarEvento,
                                    nombreReportador, cargoReportador, empresa, quienReporta, turno, clasificacionConducta,
                                    potencialGravedad, clasificacionReporte, asociadosAErc, parteCuerpoAfectada, descripcionEvento,
                                    accionInmediata, foto, origenReporte, usuarioOrigen, respuestaUsuario, respuestaNombreCompletoUsuario,
                                    respuestaDescripcion, respuestaFoto, rechazoUsuario, rechazoNombreCompletoUsuario, rechazoDescripcion);

                            array_reportes.add(reportes_hse_class);
                        }
                        /// SE GENERA EL ADAPTADOR CON LOS DATOS
                        reportes_hse_adapter = new Reportes_HSE_Adapter(HSEQ_Administrar_Reportes_1.this, array_reportes, "Listado_Administrar_Reportes");
                        lv_listado_reportes.setAdapter(reportes_hse_adapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On a parse error the user sees the generic server error message and no
                        // list.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On a network or HTTP failure the dialog closes and the list stays empty, because
                // it was cleared before the request.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /******************************************************************************************************************************************************
     ACTUALIZACION DEL LISTADO DE REPORTES
     *****************************************************************************************************************************************************/
    private void actualizar_listado_reportes(){
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Cargando listado de reportes");
        progressDialog.setCancelable(false);
        progressDialog.show();

        final AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("accion", "listar_reportes_administrar");
        params.add("tipos_reportes", "hse");
        params.add("usuario", app.getUsuario());
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    try {
                        // Dismissed before the adapter check, so the early return still closes the
                        // dialog.
                        progressDialog.dismiss();
                        /// EL ADAPTADOR AUN NO HA SIDO GENERADO
                        if (reportes_hse_adapter == null) {
                            // Drops this reply when the first load has not yet built the adapter,
                            // either on a fresh start or after a first load that failed;
                            // array_reportes is left untouched.
                            return;
                        }
                        // The body is parsed and the array fetched before the clear, so a
                        // malformed reply or a missing array key reaches the catch with the old
                        // rows still in place.
                        JSONObject object = new JSONObject(new String(responseBody));
                        JSONArray jsonArray = object.getJSONArray("array_listado_reportes");
                        /// SE BORRAN LOS REPORTES
                        array_reportes.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // A missing key here stops the refill part way. The list keeps only
                            // the rows read so far, which the catch shows with the error.
                            String folio = jsonObject.getString("folio");
                            String tarjetaStop = jsonObject.getString("tarjeta_stop");
                            String tipo = jsonObject.getString("tipo");
                            String estado = jsonObject.getString("estado");
                            String fecha = jsonObject.getString("fecha");
                            String hora = jsonObject.getString("hora");
                            String fechaHora = jsonObject.getString("fecha_hora");
                            String faena = jsonObject.getString("faena");
                            String lugarEvento = jsonObject.getString("lugar_evento");
                            String nombreReportador = jsonObject.getString("nombre_reportador");
                            String cargoReportador = jsonObject.getString("cargo_reportador");
                            String empresa = jsonObject.getString("empresa");
                            String quienReporta = jsonObject.getString("quien_reporta");
                            String turno = jsonObject.getString("turno");
                            String potencialGravedad = jsonObject.getString("potencial_gravedad");
                            String clasificacionReporte = jsonObject.getString("clasificacion_reporte");
                            String clasificacionConducta = jsonObject.getString("clasificacion_conducta");
                            String parteCuerpoAfectada = jsonObject.getString("parte_cuerpo_afectada");
                            String asociadosAErc = jsonObject.getString("asociados_a_erc");
                            String descripcionEvento = jsonObject.getString("descripcion_evento");
                            String accionInmediata = jsonObject.getString("accion_inmediata");
                            String foto = jsonObject.getString("foto");
                            String origenReporte = jsonObject.getString("origen_reporte");
                            String usuarioOrigen = jsonObject.getString("usuario_origen");
                            String respuestaNombreCompletoUsuario = jsonObject.getString("respuesta_nombre_completo_usuario");
                            String respuestaDescripcion = jsonObject.getString("respuesta_descripcion");
                            String respuestaFoto = jsonObject.getString("respuesta_foto");
                            String respuestaUsuario = jsonObject.getString("respuesta_usuario");
                            String rechazoNombreCompletoUsuario = jsonObject.getString("rechazo_nombre_completo_usuario");
                            String rechazoDescripcion = jsonObject.getString("rechazo_descripcion");
                            String rechazoUsuario = jsonObject.getString("rechazo_usuario");

                            // Uses the same positional argument order as the first load; keep both
                            // calls in step if the constructor changes.
                            reportes_hse_class = new Reportes_HSE_Class(
                                    folio, tarjetaStop, tipo, estado, fecha, hora, fechaHora, faena, lugarEvento,
                                    nombreReportador, cargoReportador, empresa, quienReporta, turno, clasificacionConducta,
                                    potencialGravedad, clasificacionReporte, asociadosAErc, parteCuerpoAfectada, descripcionEvento,
                                    accionInmediata, foto, origenReporte, usuarioOrigen, respuestaUsuario, respuestaNombreCompletoUsuario,
                                    respuestaDescripcion, respuestaFoto, rechazoUsuario, rechazoNombreCompletoUsuario, rechazoDescripcion);

                            // The visible list is refreshed through the filter call after the
                            // loop, not here.
                            array_reportes.add(reportes_hse_class);
                        }
                        /// SE APLICA DE NUEVO EL FILTRO, QUE NOTIFICA AL ADAPTADOR
                        aplicar_filtro_listado();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The rows read before the error are shown, with the error message.
                        aplicar_filtro_listado();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the previous rows stay in array_reportes and on screen, since this
                // path never clears the list.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*****************************************************************************************************************************************************
     ::::::::::::::::::::::::::::::::::::::::::::::::    PROCEDIMIENTO DE FILTRADO DEL LISTADO    ::::::::::::::::::::::::::::::::::::::::::::::::::::::
     *****************************************************************************************************************************************************/
    private void aplicar_filtro_listado(){
        /// EL LISTADO AUN NO HA SIDO CARGADO ///
        if (reportes_hse_adapter == null) {
            return;
        }
        /// SE OBTIENE EL TEXTO DE LOS BUSCADORES ///
        String buscador_folio = et_buscador_folio.getText().toString();
        String buscador_tipo = et_buscador_tipo.getText().toString();
        String buscador_estado = et_buscador_estado.getText().toString();
        String buscador_faena = et_buscador_faena.getText().toString();
        String buscador_potencial = et_buscador_potencial.getText().toString();
        // Joins the boxes in a fixed order (folio, tipo, estado, faena, potencial) with "__"
        // between each, so a box keeps its slot even when empty. For example, folio "12", estado
        // "abierto", potencial "alto" and the rest empty give "12____abierto____alto", and all
        // five boxes empty give eight underscores. The adapter's general filter receives this
        // single string.
        String todos = buscador_folio + "__" + buscador_tipo + "__" + buscador_estado + "__" + buscador_faena + "__" + buscador_potencial;
        /// SE APLICA EL FILTRO DE GENERAL POR PALABRAS SIMPLE
        reportes_hse_adapter.getFilter_General_V2().filter(todos);
    }
}
