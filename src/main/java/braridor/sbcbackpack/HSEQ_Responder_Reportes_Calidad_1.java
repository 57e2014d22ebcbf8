/*
 * Loads a list of quality reports for the current user from the server and shows them in a list
 * that five search fields filter as the user types. onCreate binds the views and starts the first
 * load. That load posts a fixed action, report type and user to the configured URL, turns each
 * item of the returned JSON array into a Reportes_Calidad_Class row in array_reportes, and builds
 * the adapter over that list. Each onResume runs a second load that clears and refills the same
 * list and reapplies the filter, but only once the adapter exists. The exit button and the back
 * key both leave through salir.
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

public class HSEQ_Responder_Reportes_Calidad_1 extends AppCompatActivity {

    //********** Constantes **********
    private static final String TAG = "HSEQ_Resp_Report_Cal_1 ->";

    //********** Variables **********
    private Aplicacion_Variables app;
    private Session session;
    /**
     * Server address read from a string resource in onCreate; the first load and every refresh
     * post to it.
     */
    private String url;
    private Typeface font;

    //********** Cliente HTTP **********
    final AsyncHttpClient client = new AsyncHttpClient();
    final RequestParams requestParams = new RequestParams();

    //********** Objetos **********
    private Reportes_Calidad_Class reportes_calidad_class;
    /**
     * Rows shared by both loads and the filter. The first load fills it and builds the adapter
     * over it. Each refresh clears and refills this same list and then reruns the filter, instead
     * of building a new adapter. A JSON error partway through leaves only the rows parsed before
     * the failing item.
     */
    private ArrayList<Reportes_Calidad_Class> array_reportes = new ArrayList<Reportes_Calidad_Class>();
    /**
     * Stays null until the first load parses a response. The refresh and the filter both check for
     * null and do nothing until then, so the first load always decides the initial contents.
     */
    private Reportes_Calidad_Adapter reportes_calidad_adapter;

    //********** Defino los elementos de la vista **********
    private EditText et_buscador_folio;
    private EditText et_buscador_tipo;
    private EditText et_buscador_estado;
    private EditText et_buscador_faena;
    private EditText et_buscador_potencial;
    /**
     * Receives its adapter only from the first load; refreshes change the rows behind it and never
     * call setAdapter again.
     */
    private ListView lv_listado_reportes;

    private Button btn_salir;


    /**
     * Views are bound before generar_listado_reportes is called because its response callback
     * writes to lv_listado_reportes. The text listeners are attached after the request is sent.
     * The response is delivered later through the handler, so the listeners are in place by the
     * time any rows exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hseq_responder_reportes_calidad_1);
        //Oculto la barra de acción
        getSupportActionBar().hide();
        //La vista se redimensiona al mostrarse el teclado
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //********** Defino las variables **********
        app = (Aplicacion_Variables) getApplicationContext();
        session = new Session(this);
        // Resolved once per activity instance; changing the resource changes the endpoint for both
        // loads.
        url = getResources().getString(R.string.url_servidor);

        //********** Enlazo los elementos con la vista **********
        et_buscador_folio = (EditText) findViewById(R.id.et_buscador_folio);
        et_buscador_tipo = (EditText) findViewById(R.id.et_buscador_tipo);
        et_buscador_estado = (EditText) findViewById(R.id.et_buscador_estado);
        et_buscador_faena = (EditText) findViewById(R.id.et_buscador_faena);
        et_buscador_potencial = (EditText) findViewById(R.id.et_buscador_potencial);
        lv_listado_reportes = (ListView) findViewById(R.id.lv_listado_reportes);

        // The exit button shares salir with the back key, so both leave the screen the same way.
        btn_salir = (Button) findViewById(R.id.btn_salir);

        //********** Generar listado de reportes **********
        generar_listado_reportes();

        //********** Listeners **********
        btn_salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salir();
            }
        });

        //********** Configuración del componente EditText para que filtre en tiempo real **********
        et_buscador_folio.addTextChangedListener(new TextWatcher() {
            // Only onTextChanged does work: every character typed or deleted in any of the five
            // fields rebuilds the whole filter string from all five fields, not just the one that
            // changed.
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

        // Same wiring as the folio field. The filter always reads all five fields, so the listener
        // on each field calls the same method with no arguments.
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

    }//Fin onCreate

    //********** Cuando la actividad se reanuda **********
    @Override
    public void onResume() {
        // onResume also runs right after onCreate, so the first display sends both the initial
        // request and this refresh; the refresh is dropped if it answers first. Returning from
        // another screen refills the list the filter reads and applies the filter again.
        super.onResume();

        //********** Actualizar listado de reportes **********
        actualizar_listado_reportes();
    }//Fin onResume

    //********** Listener botón físico atrás **********
    @Override
    public void onBackPressed() {
        // The back key is routed through salir so it follows the same rule as the exit button
        // instead of the default finish.
        salir();
    }//Fin onBackPressed

    //********** Métodos **********
    public void salir() {
        // When the static flag on Segunda_Actividad is false, this screen starts that activity
        // before finishing, so leaving opens it rather than returning to whatever lies below. When
        // the flag is true, the screen only finishes.
        if (!Segunda_Actividad.estado_actividad) {
            Intent intent = new Intent(getApplicationContext(), Segunda_Actividad.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //Para limpiar todas las actividades que están en la pila
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }//Fin salir

    //********** Método para generar listado de reportes **********
    private void generar_listado_reportes() {
        // Emptied before the request so that the list holds only rows from this response. Rows
        // appear only after the callback runs.
        array_reportes.clear();

        //********** Progress Dialog **********
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Cargando listado de reportes");
        // The dialog cannot be dismissed by the user. Only the success or failure callbacks close
        // it, which blocks input to the search fields while the list loads.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Each load builds its own client and parameter set, so two requests in flight do not
        // share state.
        AsyncHttpClient obtener_lista = new AsyncHttpClient();
        RequestParams parametros = new RequestParams();
        parametros.add("accion", "listar_reportes_responder");
        parametros.add("tipos_reportes", "calidad");
        // Besides the fixed action and report type, the request carries the user value held by the
        // application object. The same three parameters are sent by the refresh.
        parametros.add("usuario", app.getUsuario());
        // loopj delivers these callbacks through the handler on the thread that made the call,
        // here the main thread. That is what lets them dismiss the dialog, show toasts and set the
        // adapter directly.
        obtener_lista.post(url, parametros, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only status 200 is parsed; any other success code skips parsing entirely.
                if (statusCode == 200) {
                    try {
                        //********** Se cierra el progress dialog **********
                        progressDialog.dismiss();
                        // The dialog is closed before parsing, so a JSONException below still
                        // leaves it dismissed. The body is decoded with the platform default
                        // charset.
                        JSONObject objetoJson = new JSONObject(new String(responseBody));

                        //********** Obtenemos el array **********
                        JSONArray listado_reportes = objetoJson.getJSONArray("array_listado_reportes");

                        // One row per array element in server order. An empty array still reaches
                        // the adapter creation after the loop, so the list shows no rows but the
                        // adapter exists and later refreshes and filters work.
                        for (int i = 0; i < listado_reportes.length(); i++) {
                            JSONObject responseObject = listado_reportes.getJSONObject(i);

                            //********** Obtengo los datos **********
                            String folio = responseObject.getString("folio");
                            // Every key is read with getString, so each of these fields must be
                            // present in every item. A missing key throws JSONException and stops
                            // the loop at that item, with earlier rows kept.
                            String tarjeta_stop = responseObject.getString("tarjeta_stop");
                            String tipo = responseObject.getString("tipo");
                            String estado = responseObject.getString("estado");
                            String fecha = responseObject.getString("fecha");
                            String hora = responseObject.getString("hora");
                            String fecha_hora = responseObject.getString("fecha_hora");
                            String faena = responseObject.getString("faena");
                            String lugar_evento = responseObject.getString("lugar_evento");
                            String nombre_reportador = responseObject.getString("nombre_reportador");
                            String cargo_reportador = responseObject.getString("cargo_reportador");
                            String empresa = responseObject.getString("empresa");
                            String quien_reporta = responseObject.getString("quien_reporta");
                            String turno = responseObject.getString("turno");
                            String tipo_hallazgo = responseObject.getString("tipo_hallazgo");
                            String categoria_hallazgo = responseObject.getString("categoria_hallazgo");
                            String potencial_gravedad = responseObject.getString("potencial_gravedad");
                            String area = responseObject.getString("area");
                            String documento_afectado_1 = responseObject.getString("documento_afectado_1");
                            String documento_afectado_2 = responseObject.getString("documento_afectado_2");
                            String descripcion_evento = responseObject.getString("descripcion_evento");
                            String accion_inmediata = responseObject.getString("accion_inmediata");
                            String foto_1 = responseObject.getString("foto_1");
                            String comentarios_foto_1 = responseObject.getString("comentarios_foto_1");
                            String foto_2 = responseObject.getString("foto_2");
                            String comentarios_foto_2 = responseObject.getString("comentarios_foto_2");
                            String foto_3 = responseObject.getString("foto_3");
                            String comentarios_foto_3 = responseObject.getString("comentarios_foto_3");
                            String origen_reporte = responseObject.getString("origen_reporte");
                            String usuario_origen = responseObject.getString("usuario_origen");
                            String respuesta_usuario = responseObject.getString("respuesta_usuario");
                            String respuesta_nombre_completo_usuario = responseObject.getString("respuesta_nombre_completo_usuario");
                            String respuesta_descripcion = responseObject.getString("respuesta_descripcion");
                            String respuesta_foto_1 = responseObject.getString("respuesta_foto_1");
                            String respuesta_foto_2 = responseObject.getString("respuesta_foto_2");
                            String respuesta_foto_3 = responseObject.getString("respuesta_foto_3");
                            String rechazo_usuario = responseObject.getString("rechazo_usuario");
                            String rechazo_nombre_completo_usuario = responseObject.getString("rechazo_nombre_completo_usuario");
                            // These locals are passed positionally, so the constructor call below
                            // must follow Reportes_Calidad_Class's parameter order, not the order
                            // in which the fields are read here.
                            String rechazo_descripcion = responseObject.getString("rechazo_descripcion");

                            //********** Crear la clase reporte **********
                            reportes_calidad_class = new Reportes_Calidad_Class(folio, tarjeta_stop, tipo, estado, fecha, hora, fecha_hora, faena, lugar_evento,
                                    nombre_reportador, cargo_reportador, empresa, quien_reporta, turno, tipo_hallazgo, potencial_gravedad, categoria_hallazgo,
                                    area, documento_afectado_1, documento_afectado_2, descripcion_evento, accion_inmediata, foto_1, comentarios_foto_1,
                                    foto_2, comentarios_foto_2, foto_3, comentarios_foto_3, origen_reporte, usuario_origen, respuesta_usuario,
                                    respuesta_nombre_completo_usuario, respuesta_descripcion, respuesta_foto_1, respuesta_foto_2, respuesta_foto_3,
                                    rechazo_usuario, rechazo_nombre_completo_usuario, rechazo_descripcion);

                            //********** Agrego la clase al array de reportes **********
                            array_reportes.add(reportes_calidad_class);

                        }//Fin for

                        //********** Creo el adapter **********
                        reportes_calidad_adapter = new Reportes_Calidad_Adapter(HSEQ_Responder_Reportes_Calidad_1.this, array_reportes, "Listado_Responder_Reportes");
                        //********** Adjunto el adapter al listview **********
                        lv_listado_reportes.setAdapter(reportes_calidad_adapter);

                    } catch (JSONException e) {
                        // On a parse error the adapter is not created or attached for this
                        // response, and the error message is shown. Rows added before the
                        // failing item stay in array_reportes.
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Covers network errors and non-2xx responses. The list is left as it was, and the
            // adapter stays null after a failed first load. Later refreshes on this instance then
            // return early without showing rows.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                //********** Se cierra el progress dialog **********
                progressDialog.dismiss();
                //********** Se muestra un mensaje informando que se produjo un error **********
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //********** Método para actualizar listado de reportes **********
    private void actualizar_listado_reportes() {
        //********** Progress Dialog **********
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Cargando listado de reportes");
        progressDialog.setCancelable(false);
        // On the first display onResume follows onCreate directly, so this dialog opens alongside
        // the first load's dialog. Each dialog is closed only by its own request's callback.
        progressDialog.show();

        // Same request as the first load; only the handling of the response differs.
        AsyncHttpClient actualizar_lista = new AsyncHttpClient();
        RequestParams parametros = new RequestParams();
        parametros.add("accion", "listar_reportes_responder");
        parametros.add("tipos_reportes", "calidad");
        parametros.add("usuario", app.getUsuario());
        actualizar_lista.post(url, parametros, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    try {
                        //********** Se cierra el progress dialog **********
                        progressDialog.dismiss();
                        // As in the first load, the dialog is closed before parsing so a JSON
                        // error cannot leave it on screen.
                        JSONObject objetoJson = new JSONObject(new String(responseBody));

                        //********** Obtenemos el array **********
                        JSONArray array_actualizado_reportes = objetoJson.getJSONArray("array_listado_reportes");

                        //********** Limpio el array de reportes **********
                        // Until the first load has created the adapter, that load fills the list.
                        if (reportes_calidad_adapter == null) {
                            return;
                        }
                        // Clearing happens only after the JSON array was obtained and the adapter
                        // exists. A missing array key or a failed request therefore keeps the
                        // previous rows on screen.
                        array_reportes.clear();

                        // Rows are rebuilt with the same field-by-field reads as the first load. A
                        // change to the JSON keys or to the constructor must be made in both
                        // places.
                        for (int i = 0; i < array_actualizado_reportes.length(); i++) {
                            JSONObject responseObject = array_actualizado_reportes.getJSONObject(i);

                            //********** Obtengo los datos **********
                            String folio = responseObject.getString("folio");
                            String tarjeta_stop = responseObject.getString("tarjeta_stop");
                            String tipo = responseObject.getString("tipo");
                            String estado = responseObject.getString("estado");
                            String fecha = responseObject.getString("fecha");
                            String hora = responseObject.getString("hora");
                            String fecha_hora = responseObject.getString("fecha_hora");
                            String faena = responseObject.getString("faena");
                            String lugar_evento = responseObject.getString("lugar_evento");
                            String nombre_reportador = responseObject.getString("nombre_reportador");
                            String cargo_reportador = responseObject.getString("cargo_reportador");
                            String empresa = responseObject.getString("empresa");
                            String quien_reporta = responseObject.getString("quien_reporta");
                            String turno = responseObject.getString("turno");
                            String tipo_hallazgo = responseObject.getString("tipo_hallazgo");
                            String categoria_hallazgo = responseObject.getString("categoria_hallazgo");
                            String potencial_gravedad = responseObject.getString("potencial_gravedad");
                            String area = responseObject.getString("area");
                            String documento_afectado_1 = responseObject.getString("documento_afectado_1");
                            String documento_afectado_2 = responseObject.getString("documento_afectado_2");
                            String descripcion_evento = responseObject.getString("descripcion_evento");
                            String accion_inmediata = responseObject.getString("accion_inmediata");
                            String foto_1 = responseObject.getString("foto_1");
                            String comentarios_foto_1 = responseObject.getString("comentarios_foto_1");
                            String foto_2 = responseObject.getString("foto_2");
                            String comentarios_foto_2 = responseObject.getString("comentarios_foto_2");
                            String foto_3 = responseObject.getString("foto_3");
                            String comentarios_foto_3 = responseObject.getString("comentarios_foto_3");
                            String origen_reporte = responseObject.getString("origen_reporte");
                            String usuario_origen = responseObject.getString("usuario_origen");
                            String respuesta_usuario = responseObject.getString("respuesta_usuario");
                            String respuesta_nombre_completo_usuario = responseObject.getString("respuesta_nombre_completo_usuario");
                            String respuesta_descripcion = responseObject.getString("respuesta_descripcion");
                            String respuesta_foto_1 = responseObject.getString("respuesta_foto_1");
                            String respuesta_foto_2 = responseObject.getString("respuesta_foto_2");
                            String respuesta_foto_3 = responseObject.getString("respuesta_foto_3");
                            String rechazo_usuario = responseObject.getString("rechazo_usuario");
                            String rechazo_nombre_completo_usuario = responseObject.getString("rechazo_nombre_completo_usuario");
                            String rechazo_descripcion = responseObject.getString("rechazo_descripcion");

                            //********** Crear la clase reporte **********
                            reportes_calidad_class = new Reportes_Calidad_Class(folio, tarjeta_stop, tipo, estado, fecha, hora, fecha_hora, faena, lugar_evento,
                                    nombre_reportador, cargo_reportador, empresa, quien_reporta, turno, tipo_hallazgo, potencial_gravedad, categoria_hallazgo,
                                    area, documento_afectado_1, documento_afectado_2, descripcion_evento, accion_inmediata, foto_1, comentarios_foto_1,
                                    foto_2, comentarios_foto_2, foto_3, comentarios_foto_3, origen_reporte, usuario_origen, respuesta_usuario,
                                    respuesta_nombre_completo_usuario, respuesta_descripcion, respuesta_foto_1, respuesta_foto_2, respuesta_foto_3,
                                    rechazo_usuario, rechazo_nombre_completo_usuario, rechazo_descripcion);

                            //********** Agrego la clase al array de reportes **********
                            array_reportes.add(reportes_calidad_class);

                        }//Fin for

                        //********** Aplicar de nuevo el filtro, que refresca el listado **********
                        aplicar_filtro_listado();

                    } catch (JSONException e) {
                        // A parse error here leaves the rows added before the error; they are
                        // shown with the error message.
                        e.printStackTrace();
                        aplicar_filtro_listado();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // On failure, array_reportes and the current filter result are left unchanged, so the
            // user keeps seeing the last loaded list.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                //********** Se cierra el progress dialog **********
                progressDialog.dismiss();
                //********** Se muestra un mensaje informando que se produjo un error **********
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //********** Método para aplicar filtro al listado **********
    private void aplicar_filtro_listado() {
        // the list may not be loaded yet
        if (reportes_calidad_adapter == null) {
            return;
        }
        //********** Obtengo las String de los EditText **********
        String filtro_folio = et_buscador_folio.getText().toString();
        // All five fields are read on every call, empty ones included, so each call sends the full
        // set of criteria rather than a change to one.
        String filtro_tipo = et_buscador_tipo.getText().toString();
        String filtro_estado = et_buscador_estado.getText().toString();
        String filtro_faena = et_buscador_faena.getText().toString();
        // Next the texts are joined with "__" in the fixed order folio, tipo, estado, faena,
        // potencial. For example, folio "12", estado "Abierto" and the rest empty give
        // "12____Abierto____", and all fields empty give eight underscores. The adapter's filter
        // receives only this single string.
        String filtro_potencial = et_buscador_potencial.getText().toString();

        //********** Concateno todo **********
        String filtro_todo = filtro_folio + "__" + filtro_tipo + "__" + filtro_estado + "__" + filtro_faena + "__" + filtro_potencial;

        //********** Aplico filtro **********
        reportes_calidad_adapter.getFilter_General_V2().filter(filtro_todo);

    }//Fin aplicar_filtro_listado

}//Fin HSEQ_Responder_Reportes_Calidad_1
