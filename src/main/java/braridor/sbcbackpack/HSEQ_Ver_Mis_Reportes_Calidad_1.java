/*
 * Fetches the signed-in user's quality reports from the server, shows them in a list, and lets
 * five search boxes narrow that list. onCreate binds the views and starts the POST in
 * generar_listado_reportes. The reply callback turns each JSON element into a
 * Reportes_Calidad_Class, appends it to array_reportes, and only then attaches a new adapter. Each
 * edit in any box calls aplicar_filtro_listado, which joins all five texts into one string for the
 * adapter's filter, so filtering does nothing until that adapter exists.
 * actualizar_listado_reportes sends the same request but reuses the existing adapter. The exit
 * button and the back key both leave through salir.
 */
package braridor.sbcbackpack;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

public class HSEQ_Ver_Mis_Reportes_Calidad_1 extends AppCompatActivity {

    /**
     * Log tag used when the received report array is logged in generar_listado_reportes.
     */
    private static final String TAG = "HSEQ_Mis_Reportes_Cal_1 ->";

    /**
     * Search boxes. aplicar_filtro_listado reads them in the order folio, tipo, estado, faena,
     * potencial, and that order sets where each text sits in the filter string.
     */
    private EditText et_buscador_folio, et_buscador_tipo, et_buscador_estado,
            et_buscador_faena, et_buscador_potencial;
    private ListView lv_listado_reportes;
    private Button btn_salir;

    /**
     * Set in onCreate from the application context. Its getUsuario() value is posted as "usuario"
     * by both list requests.
     */
    private Aplicacion_Variables app;
    private Session session;
    /**
     * Server endpoint read from a string resource in onCreate. Both requests post to it.
     */
    private String url;
    private Typeface font;

    final AsyncHttpClient client = new AsyncHttpClient();
    final RequestParams requestParams = new RequestParams();

    /**
     * Holds the item built in the latest loop pass of either request. It is reassigned for every
     * element, so it keeps only the last report parsed.
     */
    private Reportes_Calidad_Class reportes_calidad_class;
    /**
     * List that backs the adapter created in generar_listado_reportes. It is emptied at the start
     * of each call to that method.
     */
    private ArrayList<Reportes_Calidad_Class> array_reportes = new ArrayList<>();

    /**
     * Stays null until a first reply parses fully. aplicar_filtro_listado depends on that null
     * check, and actualizar_listado_reportes needs it to be non-null.
     */
    private Reportes_Calidad_Adapter reportes_calidad_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hseq_ver_mis_reportes_calidad_1);
        getSupportActionBar().hide();//ocultar titulo
        // With ADJUST_RESIZE, the window shrinks when the soft keyboard opens, so the search boxes
        // and list stay visible above the keyboard instead of being covered.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // This cast succeeds only if the manifest declares Aplicacion_Variables as the application
        // class. Otherwise it throws ClassCastException and the screen never opens.
        app = ((Aplicacion_Variables) getApplicationContext());
        session = new Session(this);
        url = getResources().getString(R.string.url_servidor);

        et_buscador_folio = findViewById(R.id.et_buscador_folio);
        et_buscador_tipo = findViewById(R.id.et_buscador_tipo);
        et_buscador_estado = findViewById(R.id.et_buscador_estado);
        et_buscador_faena = findViewById(R.id.et_buscador_faena);
        et_buscador_potencial = findViewById(R.id.et_buscador_potencial);
        lv_listado_reportes = findViewById(R.id.lv_listado_reportes);
        btn_salir = findViewById(R.id.btn_salir);

        // The request is asynchronous, so onCreate goes on to register the listeners at once. The
        // list fills later, from the network callback.
        generar_listado_reportes();

        btn_salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salir();
            }
        });

        // All five watchers act in onTextChanged and read every box again. An edit in one box
        // therefore refilters using the current contents of all five, not only the one that
        // changed.
        et_buscador_folio.addTextChangedListener(new TextWatcher() { //detecta cualquier cambio en el cuadro de texto para filtrar el array
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                aplicar_filtro_listado();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        et_buscador_tipo.addTextChangedListener(new TextWatcher() { //detecta cualquier cambio en el cuadro de texto para filtrar el array
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                aplicar_filtro_listado();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        et_buscador_estado.addTextChangedListener(new TextWatcher() { //detecta cualquier cambio en el cuadro de texto para filtrar el array
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                aplicar_filtro_listado();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        et_buscador_faena.addTextChangedListener(new TextWatcher() { //detecta cualquier cambio en el cuadro de texto para filtrar el array
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                aplicar_filtro_listado();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        et_buscador_potencial.addTextChangedListener(new TextWatcher() { //detecta cualquier cambio en el cuadro de texto para filtrar el array
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                aplicar_filtro_listado();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key is routed through salir, so it behaves exactly like the exit button instead
        // of the default back behavior.
        salir();
    }

    /**
     * When the static flag Segunda_Actividad.estado_actividad is false, this starts
     * Segunda_Actividad with FLAG_ACTIVITY_CLEAR_TOP. If an instance is already in the task, the
     * screens above it are removed and it comes to the front; otherwise a new one opens. This
     * screen then finishes. When the flag is true it only finishes, which shows whatever lies
     * below it in the back stack.
     */
    public void salir() {
        if(!Segunda_Actividad.estado_actividad) {
            Intent intent = new Intent(getApplicationContext(), Segunda_Actividad.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    private void generar_listado_reportes() {
        // Cleared before sending so that a repeated call does not append a second copy of each
        // report to the earlier ones.
        array_reportes.clear();
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Cargando listado de reportes");
        // A non-cancelable dialog cannot be dismissed with back or an outside touch. It stays
        // until a callback below calls dismiss.
        progressDialog.setCancelable(false);
        progressDialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The same three form fields go out in actualizar_listado_reportes, so both methods ask
        // for the same list. tipos_reportes is fixed to "calidad" and usuario comes from the
        // application object.
        params.add("accion", "listar_reportes_usuario");
        params.add("tipos_reportes", "calidad");
        params.add("usuario", app.getUsuario());
        // AsyncHttpResponseHandler delivers callbacks on the looper of the thread that created it.
        // Here that is the main thread, so the callbacks can touch views and show toasts directly.
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // onSuccess is called for any 2xx status, but only exactly 200 enters this block.
                // Any other 2xx reply is passed over without parsing.
                if (statusCode == 200) {
                    try {
                        // Dismissed before parsing starts, so a JSONException thrown below still
                        // leaves the dialog closed.
                        progressDialog.dismiss();
                        // The body is decoded with the platform default charset. It must be a JSON
                        // object whose "array_listado_reportes" key holds an array. A non-JSON
                        // body or a missing key throws JSONException and ends in the catch with a
                        // toast.
                        JSONObject jsonObject_data = new JSONObject(new String(responseBody));
                        JSONArray jsonArray_array_reportes = jsonObject_data.getJSONArray("array_listado_reportes");
                        Log.e(TAG, "ACA ARRAY => \n" + jsonArray_array_reportes);
                        // Items are appended in server order. With three elements, array_reportes
                        // ends with three entries. An empty array skips the loop and leaves an
                        // empty list under the new adapter.
                        for (int i = 0; i < jsonArray_array_reportes.length(); i++) {
                            JSONObject jsonObject_reporte = jsonArray_array_reportes.getJSONObject(i);
                            // getString turns non-string values into text: a number such as 15
                            // becomes "15", and a JSON null becomes the four-letter string "null".
                            // Only an absent key throws.
                            String folio = jsonObject_reporte.getString("folio");
                            String tarjeta_stop = jsonObject_reporte.getString("tarjeta_stop");
                            String tipo = jsonObject_reporte.getString("tipo");
                            String estado = jsonObject_reporte.getString("estado");
                            String faena = jsonObject_reporte.getString("faena");
                            String fecha = jsonObject_reporte.getString("fecha");
                            String hora = jsonObject_reporte.getString("hora");
                            String fecha_hora = jsonObject_reporte.getString("fecha_hora");
                            String lugar_evento = jsonObject_reporte.getString("lugar_evento");
                            String nombre_reportador = jsonObject_reporte.getString("nombre_reportador");
                            String cargo_reportador = jsonObject_reporte.getString("cargo_reportador");
                            String empresa = jsonObject_reporte.getString("empresa");
                            String quien_reporta = jsonObject_reporte.getString("quien_reporta");
                            String turno = jsonObject_reporte.getString("turno");
                            String tipo_hallazgo = jsonObject_reporte.getString("tipo_hallazgo");
                            String potencial_gravedad = jsonObject_reporte.getString("potencial_gravedad");
                            String categoria_hallazgo = jsonObject_reporte.getString("categoria_hallazgo");
                            String area = jsonObject_reporte.getString("area");
                            String documento_afectado_1 = jsonObject_reporte.getString("documento_afectado_1");
                            String documento_afectado_2 = jsonObject_reporte.getString("documento_afectado_2");
                            String descripcion_evento = jsonObject_reporte.getString("descripcion_evento");
                            String accion_inmediata = jsonObject_reporte.getString("accion_inmediata");
                            String foto_1 = jsonObject_reporte.getString("foto_1");
                            String comentarios_foto_1 = jsonObject_reporte.getString("comentarios_foto_1");
                            String foto_2 = jsonObject_reporte.getString("foto_2");
                            String comentarios_foto_2 = jsonObject_reporte.getString("comentarios_foto_2");
                            String foto_3 = jsonObject_reporte.getString("foto_3");
                            String comentarios_foto_3 = jsonObject_reporte.getString("comentarios_foto_3");
                            String origen_reporte = jsonObject_reporte.getString("origen_reporte");
                            String usuario_origen = jsonObject_reporte.getString("usuario_origen");
                            String respuesta_usuario = jsonObject_reporte.getString("respuesta_usuario");
                            String respuesta_nombre_completo_usuario = jsonObject_reporte.getString("respuesta_nombre_completo_usuario");
                            String respuesta_descripcion = jsonObject_reporte.getString("respuesta_descripcion");
                            String respuesta_foto_1 = jsonObject_reporte.getString("respuesta_foto_1");
                            String respuesta_foto_2 = jsonObject_reporte.getString("respuesta_foto_2");
                            String respuesta_foto_3 = jsonObject_reporte.getString("respuesta_foto_3");
                            String rechazo_usuario = jsonObject_reporte.getString("rechazo_usuario");
                            String rechazo_nombre_completo_usuario = jsonObject_reporte.getString("rechazo_nombre_completo_usuario");
                            String rechazo_descripcion = jsonObject_reporte.getString("rechazo_descripcion");
                            // Arguments are passed in the constructor's order, not the order they
                            // were read. fecha, hora and fecha_hora come before faena. Every
                            // parameter is a String, so swapping two of them would compile and
                            // silently put values in the wrong fields.
                            reportes_calidad_class = new Reportes_Calidad_Class(folio, tarjeta_stop, tipo, estado, fecha, hora,
                                    fecha_hora, faena, lugar_evento, nombre_reportador, cargo_reportador, empresa, quien_reporta,
                                    turno, tipo_hallazgo, potencial_gravedad, categoria_hallazgo, area, documento_afectado_1,
                                    documento_afectado_2, descripcion_evento, accion_inmediata, foto_1,comentarios_foto_1,
                                    foto_2, comentarios_foto_2, foto_3, comentarios_foto_3, origen_reporte, usuario_origen,
                                    respuesta_usuario, respuesta_nombre_completo_usuario, respuesta_descripcion, respuesta_foto_1,
                                    respuesta_foto_2, respuesta_foto_3, rechazo_usuario, rechazo_nombre_completo_usuario, rechazo_descripcion);
                            array_reportes.add(reportes_calidad_class);
                        }
                        // The adapter is created only after every element has parsed. If any key
                        // is missing, getString throws, the loop stops, and no adapter is set. The
                        // error is shown, the list stays empty and aplicar_filtro_listado returns
                        // early.
                        reportes_calidad_adapter = new Reportes_Calidad_Adapter(HSEQ_Ver_Mis_Reportes_Calidad_1.this,
                                array_reportes, "Listado_Mis_Reportes");
                        // Each successful load attaches a fresh adapter, replacing any earlier one
                        // along with its current filter state.
                        lv_listado_reportes.setAdapter(reportes_calidad_adapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
                // onFailure covers network errors and non-2xx replies. After
                // generar_listado_reportes it leaves the list empty, because array_reportes was
                // cleared before the request went out.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Repeats the request of generar_listado_reportes but keeps the current adapter instead of
     * building a new one. It needs a first load to have finished already, because it calls
     * reportes_calidad_adapter directly and would throw NullPointerException while that field is
     * still null.
     */
    private void actualizar_listado_reportes() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Cargando listado de reportes");
        progressDialog.setCancelable(false);
        progressDialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("accion", "listar_reportes_usuario");
        params.add("tipos_reportes", "calidad");
        params.add("usuario", app.getUsuario());
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    try {
                        progressDialog.dismiss();
                        JSONObject jsonObject_data = new JSONObject(new String(responseBody));
                        JSONArray jsonArray_array_reportes = jsonObject_data.getJSONArray("array_listado_reportes");
                        // The adapter's data is cleared, but the loop below adds items to
                        // array_reportes. The refreshed items appear only where getData() returns
                        // that same list.
                        reportes_calidad_adapter.getData().clear();
                        for (int i = 0; i < jsonArray_array_reportes.length(); i++) {
                            JSONObject jsonObject_reporte = jsonArray_array_reportes.getJSONObject(i);
                            String folio = jsonObject_reporte.getString("folio");
                            String tarjeta_stop = jsonObject_reporte.getString("tarjeta_stop");
                            String tipo = jsonObject_reporte.getString("tipo");
                            String estado = jsonObject_reporte.getString("estado");
                            String faena = jsonObject_reporte.getString("faena");
                            String fecha = jsonObject_reporte.getString("fecha");
                            String hora = jsonObject_reporte.getString("hora");
                            String fecha_hora = jsonObject_reporte.getString("fecha_hora");
                            String lugar_evento = jsonObject_reporte.getString("lugar_evento");
                            String nombre_reportador = jsonObject_reporte.getString("nombre_reportador");
                            String cargo_reportador = jsonObject_reporte.getString("cargo_reportador");
                            String empresa = jsonObject_reporte.getString("empresa");
                            String quien_reporta = jsonObject_reporte.getString("quien_reporta");
                            String turno = jsonObject_reporte.getString("turno");
                            String tipo_hallazgo = jsonObject_reporte.getString("tipo_hallazgo");
                            String potencial_gravedad = jsonObject_reporte.getString("potencial_gravedad");
                            String categoria_hallazgo = jsonObject_reporte.getString("categoria_hallazgo");
                            String area = jsonObject_reporte.getString("area");
                            String documento_afectado_1 = jsonObject_reporte.getString("documento_afectado_1");
                            String documento_afectado_2 = jsonObject_reporte.getString("documento_afectado_2");
                            String descripcion_evento = jsonObject_reporte.getString("descripcion_evento");
                            String accion_inmediata = jsonObject_reporte.getString("accion_inmediata");
                            String foto_1 = jsonObject_reporte.getString("foto_1");
                            String comentarios_foto_1 = jsonObject_reporte.getString("comentarios_foto_1");
                            String foto_2 = jsonObject_reporte.getString("foto_2");
                            String comentarios_foto_2 = jsonObject_reporte.getString("comentarios_foto_2");
                            String foto_3 = jsonObject_reporte.getString("foto_3");
                            String comentarios_foto_3 = jsonObject_reporte.getString("comentarios_foto_3");
                            String origen_reporte = jsonObject_reporte.getString("origen_reporte");
                            String usuario_origen = jsonObject_reporte.getString("usuario_origen");
                            String respuesta_usuario = jsonObject_reporte.getString("respuesta_usuario");
                            String respuesta_nombre_completo_usuario = jsonObject_reporte.getString("respuesta_nombre_completo_usuario");
                            String respuesta_descripcion = jsonObject_reporte.getString("respuesta_descripcion");
                            String respuesta_foto_1 = jsonObject_reporte.getString("respuesta_foto_1");
                            String respuesta_foto_2 = jsonObject_reporte.getString("respuesta_foto_2");
                            String respuesta_foto_3 = jsonObject_reporte.getString("respuesta_foto_3");
                            String rechazo_usuario = jsonObject_reporte.getString("rechazo_usuario");
                            String rechazo_nombre_completo_usuario = jsonObject_reporte.getString("rechazo_nombre_completo_usuario");
                            String rechazo_descripcion = jsonObject_reporte.getString("rechazo_descripcion");
                            reportes_calidad_class = new Reportes_Calidad_Class(folio, tarjeta_stop, tipo, estado, fecha, hora,
                                    fecha_hora, faena, lugar_evento, nombre_reportador, cargo_reportador, empresa, quien_reporta,
                                    turno, tipo_hallazgo, potencial_gravedad, categoria_hallazgo, area, documento_afectado_1,
                                    documento_afectado_2, descripcion_evento, accion_inmediata, foto_1,comentarios_foto_1,
                                    foto_2, comentarios_foto_2, foto_3, comentarios_foto_3, origen_reporte, usuario_origen,
                                    respuesta_usuario, respuesta_nombre_completo_usuario, respuesta_descripcion, respuesta_foto_1,
                                    respuesta_foto_2, respuesta_foto_3, rechazo_usuario, rechazo_nombre_completo_usuario, rechazo_descripcion);
                            array_reportes.add(reportes_calidad_class);
                        }
                        // Tells the ListView to redraw from the adapter's current data. No
                        // setAdapter call is needed because the adapter object is unchanged.
                        reportes_calidad_adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        // Unlike the first load, a parse error here shows no toast. It only prints
                        // the stack trace, and the list keeps whatever state the clear above left
                        // it in.
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void aplicar_filtro_listado() {
        // the list may not be loaded yet
        if (reportes_calidad_adapter == null) {
            return;
        }
        // Joins the five boxes with "__" between them, always producing five slots, even when a
        // box is empty. For example, folio "12" and estado "Abierto" with the other boxes empty
        // give "12____Abierto____". Text that itself contains "__" adds extra separators and
        // shifts the values that follow.
        String cadena_filtro = (et_buscador_folio.getText().toString() + "__" +
                et_buscador_tipo.getText().toString() + "__"+
                et_buscador_estado.getText().toString() + "__"+
                et_buscador_faena.getText().toString() + "__"+
                et_buscador_potencial.getText().toString() );
        // Calls getFilter_General_V2() on each edit, passing the full combined string rather than
        // only the box that changed.
        reportes_calidad_adapter.getFilter_General_V2().filter(cadena_filtro);
    }

}
