/*
 * Loads the HSE reports that the logged-in user can respond to from the server, shows them in a
 * ListView and narrows them live as the user types in five search boxes. onCreate starts a first
 * POST that fills array_reportes and creates reportes_hse_adapter; onResume sends the same POST
 * again and refills that list in place before reapplying the filter. array_reportes and
 * reportes_hse_adapter are shared by both loads and the filter, and the adapter stays null until
 * the first load succeeds. Both the refresh and the filter check for that null and do nothing
 * before then. Leaving the screen, by button or back key, goes through salir.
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

public class HSEQ_Responder_Reportes_1 extends AppCompatActivity {

    private static final String TAG = "HSEQ_Resp_Report_1 ->";

    /**
     * The five search boxes, read in this order by aplicar_filtro_listado to build one combined
     * criterion, so their order there decides the criterion's layout.
     */
    private EditText et_buscador_folio, et_buscador_tipo, et_buscador_estado,
            et_buscador_faena, et_buscador_potencial;
    private ListView lv_listado_reportes;
    private Button btn_salir;

    private String url;

    final AsyncHttpClient client = new AsyncHttpClient();
    final RequestParams requestParams = new RequestParams();

    private Reportes_HSE_Adapter reportes_hse_adapter;
    private Reportes_HSE_Class reportes_hse_class;
    /**
     * Holds the parsed reports; it is the list handed to the adapter's constructor, and both
     * loaders clear it and append to it.
     */
    private ArrayList<Reportes_HSE_Class> array_reportes = new ArrayList<>();

    /**
     * The application object cast to Aplicacion_Variables; the cast throws ClassCastException if
     * the application class is different, and getUsuario supplies the user sent with every
     * request.
     */
    private Aplicacion_Variables app;
    private Session session;
    private Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must define every id looked up below, or findViewById returns null and the
        // later listener calls fail.
        setContentView(R.layout.activity_hseq_responder_reportes_1);

        // Ocultar ActionBar
        getSupportActionBar().hide();
        // Redimensionar el layout cuando se muestra el teclado
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);



        app = (Aplicacion_Variables) getApplicationContext();
        session = new Session(this);
        // Server endpoint taken from a string resource; both loaders POST to it.
        url = getResources().getString(R.string.url_servidor);

        // Buscador rapido
        et_buscador_folio = (EditText) findViewById(R.id.et_buscador_folio);
        et_buscador_tipo = (EditText) findViewById(R.id.et_buscador_tipo);
        et_buscador_estado = (EditText) findViewById(R.id.et_buscador_estado);
        et_buscador_faena = (EditText) findViewById(R.id.et_buscador_faena);
        et_buscador_potencial = (EditText) findViewById(R.id.et_buscador_potencial);

        lv_listado_reportes = (ListView) findViewById(R.id.lv_listado_reportes);
        btn_salir = (Button) findViewById(R.id.btn_salir);

        // Runs asynchronously, so the listeners below are attached before any data arrives;
        // keystrokes typed before the response find a null adapter and are ignored.
        generar_listado_reportes();

        // BOTONES

        btn_salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salir();
            }
        });

        // LISTENERS

        // Filtrar datos del ListView a partir de los EditText
        et_buscador_folio.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing "12" fires here twice, once after "1" and once after "12", each
                // time with the full five-box criterion.
                aplicar_filtro_listado();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        et_buscador_tipo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same filter call, triggered by the type box.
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
                // Same filter call, triggered by the state box.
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
                // Same filter call, triggered by the faena box.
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
                // Same filter call, triggered by the potencial box.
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

        // onResume also runs right after onCreate, so the first start sends two requests; this
        // one is dropped if it answers before generar_listado_reportes. Returning from another
        // screen reloads the list so answered reports are refreshed.
        actualizar_listado_reportes();
    }


    /**
     * The back key uses the same exit path as the salir button, so both behave the same way.
     */
    @Override
    public void onBackPressed() {
        salir();
    }

    // METODOS

    public void salir() {
        // When the static flag Segunda_Actividad.estado_actividad is false, Segunda_Actividad is
        // started before this screen finishes; otherwise this screen only finishes.
        // FLAG_ACTIVITY_CLEAR_TOP means that if Segunda_Actividad is already in the task, the
        // activities above it are removed instead of a second copy being stacked.
        if(Segunda_Actividad.estado_actividad == false){

            Intent intent = new Intent(getApplicationContext(), Segunda_Actividad.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            finish();
        }else{
            finish();
        }
    }

    /**
     * First load: clears the list, shows a blocking dialog, posts
     * accion=listar_reportes_responder, tipos_reportes=hse and the user, then builds the list from
     * the response and creates a new adapter over it.
     */
    private void generar_listado_reportes() {

        // Clearing before the request keeps rows from piling up if this method runs more than once
        // on the same list.
        array_reportes.clear();

        // --------------------------------------------------------------
        // CONSULTAR POR LISTADO DE REPORTES
        // --------------------------------------------------------------
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Cargando listado de reportes");
        // Not cancelable, so the user cannot dismiss the dialog with the back key while the
        // request is pending; only the callbacks close it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams parametros = new RequestParams();
        parametros.add("accion","listar_reportes_responder");
        parametros.add("tipos_reportes","hse");
        parametros.add("usuario",app.getUsuario());
        // The handler is created on the main thread, so the library delivers onSuccess and
        // onFailure there and they may touch views and the dialog.
        client.post(url,parametros, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (statusCode==200){
                    try {
                        progressDialog.dismiss();

                        // The body is decoded with the platform default charset and must be a JSON
                        // object with an array under array_listado_reportes; a missing key or a
                        // malformed body throws JSONException into the catch below.
                        JSONObject respuesta = new JSONObject(new String(response));
                        JSONArray array = respuesta.getJSONArray("array_listado_reportes");

                        // Every row must contain all the keys read below, because getString throws
                        // when a key is absent. A failure on row 3, for example, leaves rows 1 and
                        // 2 in array_reportes, but no adapter is ever set, so the screen stays
                        // empty and the refresh and filter stay idle.
                        for(int i=0; i<array.length(); i++){
                            JSONObject report = array.getJSONObject(i);

                            // Cargaremos el valor obtenido en un String
                            String folio = report.getString("folio");
                            String tarjeta_stop = report.getString("tarjeta_stop");
                            String tipo = report.getString("tipo");
                            String estado = report.getString("estado");
                            String fecha = report.getString("fecha");
                            String hora = report.getString("hora");
                            // getString turns non-string JSON values into text, so a numeric folio
                            // or a JSON null arrives as a string such as "null" rather than
                            // failing.
                            String fecha_hora = report.getString("fecha_hora");

                            String faena = report.getString("faena");
                            String lugar_evento = report.getString("lugar_evento");
                            String nombre_reportador = report.getString("nombre_reportador");
                            String cargo_reportador = report.getString("cargo_reportador");
                            String empresa = report.getString("empresa");

                            String quien_reporta = report.getString("quien_reporta");
                            String turno = report.getString("turno");
                            String potencial_gravedad = report.getString("potencial_gravedad");
                            String clasificacion_reporte = report.getString("clasificacion_reporte");
                            String clasificacion_conducta = report.getString("clasificacion_conducta");
                            String parte_cuerpo_afectada = report.getString("parte_cuerpo_afectada");
                            String asociados_a_erc = report.getString("asociados_a_erc");
                            String descripcion_evento = report.getString("descripcion_evento");
                            String accion_inmediata = report.getString("accion_inmediata");

                            String foto = report.getString("foto");
                            String origen_reporte = report.getString("origen_reporte");
                            String usuario_origen = report.getString("usuario_origen");

                            String respuesta_nombre_completo_usuario = report.getString("respuesta_nombre_completo_usuario");
                            String respuesta_descripcion = report.getString("respuesta_descripcion");
                            String respuesta_foto = report.getString("respuesta_foto");
                            String respuesta_usuario = report.getString("respuesta_usuario");
                            String rechazo_nombre_completo_usuario = report.getString("rechazo_nombre_completo_usuario");
                            String rechazo_descripcion = report.getString("rechazo_descripcion");
                            String rechazo_usuario = report.getString("rechazo_usuario");

                            // The constructor is positional and every argument is a String, so the
                            // compiler cannot catch a swap. Its order is not the reading order:
                            // clasificacion_conducta comes before potencial_gravedad,
                            // asociados_a_erc before parte_cuerpo_afectada, and the usuario field
                            // leads each respuesta and rechazo group.
                            reportes_hse_class = new Reportes_HSE_Class(folio,tarjeta_stop,
                                    tipo,estado,fecha,hora,fecha_hora,
                                    faena,lugar_evento,nombre_reportador,cargo_reportador,empresa,
                                    quien_reporta,turno,clasificacion_conducta,potencial_gravedad,
                                    clasificacion_reporte,asociados_a_erc,parte_cuerpo_afectada,
                                    descripcion_evento,accion_inmediata,foto,
                                    origen_reporte,usuario_origen,
                                    respuesta_usuario,respuesta_nombre_completo_usuario,respuesta_descripcion,respuesta_foto,
                                    rechazo_usuario,rechazo_nombre_completo_usuario,rechazo_descripcion);

                            array_reportes.add(reportes_hse_class);
                        }

                        // Una vez generado el array a mostrar, se instancia el adaptador
                        reportes_hse_adapter = new Reportes_HSE_Adapter(HSEQ_Responder_Reportes_1.this,array_reportes,"Listado_Responder_Reportes");
                        // The filter is not run here, so text typed during loading is not applied.
                        // For example, with "12" already in the folio box, the full list shows
                        // until the box changes again or a refresh runs.
                        lv_listado_reportes.setAdapter(reportes_hse_adapter);


                    } catch (JSONException e) {
                        // The dialog was already dismissed at the top of the try block, so on a
                        // parse error only the toast is added.
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.error_servidor_intente_nuevamente),Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                // Any network error or non-success status ends here: the dialog closes, a toast is
                // shown and the list is left as it was.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.error_servidor_intente_nuevamente),Toast.LENGTH_SHORT).show();
            }
        });//Fin peticion WEB

    }

    /**
     * Refresh: sends the same request as the first load, but keeps the existing adapter, rebuilds
     * the shared list from the response and reapplies the current search text instead of creating
     * a new adapter.
     */
    private void actualizar_listado_reportes() {

        // --------------------------------------------------------------
        // CONSULTAR POR LISTADO DE REPORTES
        // --------------------------------------------------------------
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Cargando listado de reportes");
        progressDialog.setCancelable(false);
        progressDialog.show();

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams parametros = new RequestParams();
        parametros.add("accion","listar_reportes_responder");
        parametros.add("tipos_reportes","hse");
        parametros.add("usuario",app.getUsuario());
        client.post(url,parametros, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (statusCode==200){
                    try {
                        progressDialog.dismiss();
                        // Before the first load has made the adapter there is nothing to refresh.
                        if (reportes_hse_adapter == null) {
                            return;
                        }

                        // Parsing the body and reading the array happen before the list is
                        // cleared, so a malformed body or a missing array key keeps the previous
                        // rows on screen.
                        JSONObject respuesta = new JSONObject(new String(response));
                        JSONArray array = respuesta.getJSONArray("array_listado_reportes");

                        // The list the filter reads is emptied and refilled in place, so the
                        // ListView keeps its adapter.
                        array_reportes.clear();
                        // Rows are read with the same keys and the same rules as in the first
                        // load; a missing key in any row ends the loop at that row.
                        for(int i=0; i<array.length(); i++){
                            JSONObject report = array.getJSONObject(i);

                            // Cargaremos el valor obtenido en un String
                            String folio = report.getString("folio");
                            String tarjeta_stop = report.getString("tarjeta_stop");
                            String tipo = report.getString("tipo");
                            String estado = report.getString("estado");
                            String fecha = report.getString("fecha");
                            String hora = report.getString("hora");
                            String fecha_hora = report.getString("fecha_hora");

                            String faena = report.getString("faena");
                            String lugar_evento = report.getString("lugar_evento");
                            String nombre_reportador = report.getString("nombre_reportador");
                            String cargo_reportador = report.getString("cargo_reportador");
                            String empresa = report.getString("empresa");

                            String quien_reporta = report.getString("quien_reporta");
                            String turno = report.getString("turno");
                            String potencial_gravedad = report.getString("potencial_gravedad");
                            String clasificacion_reporte = report.getString("clasificacion_reporte");
                            String clasificacion_conducta = report.getString("clasificacion_conducta");
                            String parte_cuerpo_afectada = report.getString("parte_cuerpo_afectada");
                            String asociados_a_erc = report.getString("asociados_a_erc");
                            String descripcion_evento = report.getString("descripcion_evento");
                            String accion_inmediata = report.getString("accion_inmediata");

                            String foto = report.getString("foto");
                            String origen_reporte = report.getString("origen_reporte");
                            String usuario_origen = report.getString("usuario_origen");

                            String respuesta_nombre_completo_usuario = report.getString("respuesta_nombre_completo_usuario");
                            String respuesta_descripcion = report.getString("respuesta_descripcion");
                            String respuesta_foto = report.getString("respuesta_foto");
                            String respuesta_usuario = report.getString("respuesta_usuario");
                            String rechazo_nombre_completo_usuario = report.getString("rechazo_nombre_completo_usuario");
                            String rechazo_descripcion = report.getString("rechazo_descripcion");
                            String rechazo_usuario = report.getString("rechazo_usuario");

                            // Same positional argument order as in the first load; keep both calls
                            // in step if the constructor changes.
                            reportes_hse_class = new Reportes_HSE_Class(folio,tarjeta_stop,
                                    tipo,estado,fecha,hora,fecha_hora,
                                    faena,lugar_evento,nombre_reportador,cargo_reportador,empresa,
                                    quien_reporta,turno,clasificacion_conducta,potencial_gravedad,
                                    clasificacion_reporte,asociados_a_erc,parte_cuerpo_afectada,
                                    descripcion_evento,accion_inmediata,foto,
                                    origen_reporte,usuario_origen,
                                    respuesta_usuario,respuesta_nombre_completo_usuario,respuesta_descripcion,respuesta_foto,
                                    rechazo_usuario,rechazo_nombre_completo_usuario,rechazo_descripcion);

                            array_reportes.add(reportes_hse_class);
                        }
                        // Aplica de nuevo el filtro, que carga el listado en el reportes_hse_adapter
                        aplicar_filtro_listado();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The rows read before the error are shown, with the error message.
                        aplicar_filtro_listado();
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.error_servidor_intente_nuevamente),Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                // A failed refresh leaves the last shown list and the adapter untouched, so
                // earlier data stays visible.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.error_servidor_intente_nuevamente),Toast.LENGTH_SHORT).show();
            }
        });//Fin peticion WEB

    }

    private void aplicar_filtro_listado() {
        // El adaptador solo existe una vez cargado el listado
        if (reportes_hse_adapter == null) {
            return;
        }
        // Joins the five texts with "__" in the fixed order folio, tipo, estado, faena, potencial;
        // empty boxes still contribute their separators. Example: folio "12" and estado "Abierto"
        // with the rest empty give "12____Abierto____", and all boxes empty give "________".
        String criterio = et_buscador_folio.getText().toString() +"__"
                + et_buscador_tipo.getText().toString() +"__"
                + et_buscador_estado.getText().toString() +"__"
                + et_buscador_faena.getText().toString() +"__"
                + et_buscador_potencial.getText().toString();
        // The combined string is handed to the adapter's filter as the single criterion; changing
        // the box order or the separator changes the string that filter receives.
        reportes_hse_adapter.getFilter_General_V2().filter(criterio);
    }

}
