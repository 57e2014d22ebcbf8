/*
 * Shows the quality reports that the server returns for the user held by the application object,
 * and narrows the list as five search fields change. onCreate binds the views and starts the first
 * load, generar_listado_reportes, which builds the adapter. onResume also runs right after
 * onCreate, and starts actualizar_listado_reportes, which keeps that adapter and refills
 * array_reportes. Both loads post the same form fields to the server URL from resources and parse
 * the same array of report objects. Every text change, and every reload, passes the five fields
 * joined by double underscores to the adapter's filter, and leaving always goes through salir.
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

public class HSEQ_Administrar_Reportes_Calidad_1 extends AppCompatActivity
{
    /**
     * Tag for Log output; the first load logs the whole received report array under it.
     */
    private static final String TAG =   "Admin_Report_Cal_1 ->";
    /**************************************************** VARIABLES GLOBALES ********************************************************************************/
    private Aplicacion_Variables    app;
    private Session                 session;
    /**
     * Scratch reference reused by both loads: each parsed row is built here and then added to
     * array_reportes, so after a load it points at the last row built.
     */
    private Reportes_Calidad_Class  reportes_calidad_class;
    /**
     * Stays null until the first load parses its whole reply. actualizar_listado_reportes and
     * aplicar_filtro_listado both check it and do nothing while it is null.
     */
    private Reportes_Calidad_Adapter    reportes_calidad_adapter;
    private Typeface font;
    private Button  btn_salir;
    /**
     * The five search fields. Their text, joined in the order folio, tipo, estado, faena,
     * potencial, forms the one filter string.
     */
    private EditText    et_buscador_folio, et_buscador_tipo, et_buscador_estado, et_buscador_faena, et_buscador_potencial;
    private ListView    lv_listado_reportes;

    /**
     * Server endpoint read from resources in onCreate; both loads post to it.
     */
    private String  url;
    final AsyncHttpClient client = new AsyncHttpClient();
    final RequestParams requestParams = new RequestParams();
    /**
     * Rows behind the ListView. The first load clears it and appends to it; each later reload
     * clears and refills it, then reapplies the filter instead of building a new adapter.
     */
    private ArrayList<Reportes_Calidad_Class>   array_reportes  =   new ArrayList<Reportes_Calidad_Class>();
    /************************************************************************************************************************************************/

    //region ACTIVITY
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hseq_administrar_reportes_calidad_1);
        getSupportActionBar().hide();
        //... Ajustar la vista al abrir el teclado
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //... Cargar actividad
        app         =   ((Aplicacion_Variables) getApplicationContext());
        session     =   new Session(HSEQ_Administrar_Reportes_Calidad_1.this);
        // url and app must be set before generar_listado_reportes runs below, because that request
        // posts to url and reads the user from app.
        url =   getResources().getString(R.string.url_servidor);

        //... Vinculación de elementos XML
        et_buscador_folio			=   (EditText)  findViewById(R.id.et_buscador_folio);
        et_buscador_tipo			=   (EditText)  findViewById(R.id.et_buscador_tipo);
        et_buscador_estado			=   (EditText)  findViewById(R.id.et_buscador_estado);
        et_buscador_faena			=   (EditText)  findViewById(R.id.et_buscador_faena);
        et_buscador_potencial		=   (EditText)  findViewById(R.id.et_buscador_potencial);
        lv_listado_reportes         =   (ListView)  findViewById(R.id.lv_listado_reportes);
        // All views are bound before the first load, whose callback sets the adapter on
        // lv_listado_reportes and whose reply may arrive while the listeners below are still
        // unattached.
        btn_salir     =   (Button)    findViewById(R.id.btn_salir);

        //... Generar listado
        generar_listado_reportes();

        //... OnClick button Salir
        btn_salir.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The exit button takes the same path as Back, through salir.
                salir();
            }
        });
        //region Métodos para filtro
        et_buscador_folio.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Each keystroke rebuilds the filter from all five fields, not only this one.
                // Before the first load has built the adapter the call returns without effect.
                aplicar_filtro_listado();
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        et_buscador_tipo.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Same behaviour as the folio field: any change in tipo rebuilds the whole filter
                // string.
                aplicar_filtro_listado();
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        et_buscador_estado.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Same behaviour for estado: the filter is rebuilt from all five fields on every
                // change.
                aplicar_filtro_listado();
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        et_buscador_faena.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Same behaviour for faena: the filter is rebuilt from all five fields on every
                // change.
                aplicar_filtro_listado();
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        et_buscador_potencial.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Same behaviour for potencial: the filter is rebuilt from all five fields on
                // every change.
                aplicar_filtro_listado();
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // onResume also runs right after onCreate, so on first start this request runs alongside
        // the first load; if its reply comes before the adapter exists, it changes nothing. Later
        // resumes, such as coming back from another screen, reload the rows and keep the current
        // search text.
        actualizar_listado_reportes();
    }

    @Override
    public void onBackPressed()
    {
        // Back skips the default handling and goes through salir, so the same flag check decides
        // whether Segunda_Actividad is started.
        salir();
    }

    /**
     * Leaves this screen. When the static flag Segunda_Actividad.estado_actividad is false,
     * Segunda_Actividad is started first; when it is true, this activity only finishes.
     */
    public void salir()
    {
        if (!Segunda_Actividad.estado_actividad)
        {
            Intent  intent  =   new Intent(getApplicationContext(),Segunda_Actividad.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, if Segunda_Actividad is already in the task, the
            // activities above it are closed instead of another copy being stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // finish follows startActivity so this screen does not stay on the back stack behind
            // Segunda_Actividad.
            finish();
        }
        else
            finish();
    }
    //endregion
    //region LISTAR Y ACTUALIZAR REPORTES
    private void generar_listado_reportes()
    {
        // Starts from an empty list so rows are not doubled if this method runs again.
        array_reportes.clear();
        final ProgressDialog    progressDialog    =   new ProgressDialog(this);
        progressDialog.setMessage("Cargando listado de reportes");
        // The user cannot dismiss the dialog; it is closed only inside the response callbacks
        // below.
        progressDialog.setCancelable(false);
        progressDialog.show();
        //... Cargar listado
        AsyncHttpClient client      =   new AsyncHttpClient();
        RequestParams   params      =   new RequestParams();
        // Form fields of the POST: the action name, the report kind calidad, and the user taken
        // from the application object. actualizar_listado_reportes sends the identical three
        // fields.
        params.add("accion","listar_reportes_administrar");
        params.add("tipos_reportes","calidad");
        params.add("usuario",app.getUsuario());
        // The request is asynchronous: this method returns before the reply, and the handler runs
        // later.
        client.post(url, params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                // Only status 200 is parsed; the dialog is closed inside this branch.
                if (statusCode == 200)
                {
                    try
                    {
                        // The dialog is closed before parsing, so a JSONException still removes
                        // it. In that case the error message is shown and the list keeps the
                        // rows added before the error.
                        progressDialog.dismiss();
                        // The whole body is decoded with the platform default charset and must be
                        // a JSON object with the key array_listado_reportes; a body that is not
                        // JSON, or lacks that key, throws JSONException into the catch below.
                        JSONObject  jsonRespuesta           =   new JSONObject(new String(responseBody));
                        JSONArray   jsonArray_listado       =   jsonRespuesta.getJSONArray("array_listado_reportes");

                        // Logs the full received array at error level on every first load.
                        Log.e(TAG,"ACA ARRAY => \n"+jsonArray_listado);
                        // Rows are appended in server order. An empty array leaves the list empty
                        // but still sets a new adapter, so the ListView shows no rows and later
                        // reloads can refill it.
                        for(int n=0;n<jsonArray_listado.length();n++)
                        {
                            JSONObject  object_listado      =   jsonArray_listado.getJSONObject(n);
                            // getString throws when a key is absent, so every row must carry all
                            // 39 keys read here; one missing key ends the loop and sends control
                            // to the catch.
                            String folio                    =   object_listado.getString("folio");
                            String tarjeta_stop             =   object_listado.getString("tarjeta_stop");
                            String tipo                     =   object_listado.getString("tipo");
                            String estado                   =   object_listado.getString("estado");
                            String faena                    =   object_listado.getString("faena");
                            String fecha                    =   object_listado.getString("fecha");
                            String hora                     =   object_listado.getString("hora");
                            String fecha_hora               =   object_listado.getString("fecha_hora");
                            String lugar_evento             =   object_listado.getString("lugar_evento");
                            String nombre_reportador        =   object_listado.getString("nombre_reportador");
                            String cargo_reportador         =   object_listado.getString("cargo_reportador");
                            String empresa                  =   object_listado.getString("empresa");
                            String quien_reporta            =   object_listado.getString("quien_reporta");
                            String turno                    =   object_listado.getString("turno");
                            String tipo_hallazgo            =   object_listado.getString("tipo_hallazgo");
                            String potencial_gravedad       =   object_listado.getString("potencial_gravedad");
                            String categoria_hallazgo       =   object_listado.getString("categoria_hallazgo");
                            String area                     =   object_listado.getString("area");
                            String documento_afectado_1     =   object_listado.getString("documento_afectado_1");
                            String documento_afectado_2     =   object_listado.getString("documento_afectado_2");
                            String descripcion_evento       =   object_listado.getString("descripcion_evento");
                            String accion_inmediata         =   object_listado.getString("accion_inmediata");
                            String foto_1                   =   object_listado.getString("foto_1");
                            String comentarios_foto_1       =   object_listado.getString("comentarios_foto_1");
                            String foto_2                   =   object_listado.getString("foto_2");
                            String comentarios_foto_2       =   object_listado.getString("comentarios_foto_2");
                            String foto_3                   =   object_listado.getString("foto_3");
                            String comentarios_foto_3       =   object_listado.getString("comentarios_foto_3");
                            String origen_reporte           =   object_listado.getString("origen_reporte");
                            String usuario_origen           =   object_listado.getString("usuario_origen");
                            //...................................................................................................
                            String respuesta_usuario                        =   object_listado.getString("respuesta_usuario");
                            String respuesta_nombre_completo_usuario        =   object_listado.getString("respuesta_nombre_completo_usuario");
                            String respuesta_descripcion                    =   object_listado.getString("respuesta_descripcion");
                            String respuesta_foto_1                         =   object_listado.getString("respuesta_foto_1");
                            String respuesta_foto_2                         =   object_listado.getString("respuesta_foto_2");
                            String respuesta_foto_3                         =   object_listado.getString("respuesta_foto_3");
                            String rechazo_usuario                          =   object_listado.getString("rechazo_usuario");
                            String rechazo_nombre_completo_usuario          =   object_listado.getString("rechazo_nombre_completo_usuario");
                            String rechazo_descripcion                      =   object_listado.getString("rechazo_descripcion");

                            // The argument order differs from the read order: fecha, hora and
                            // fecha_hora are passed before faena. A change to the constructor must
                            // follow this order, not the order of the reads above.
                            reportes_calidad_class  =   new Reportes_Calidad_Class(folio,tarjeta_stop,tipo,estado,fecha,hora,fecha_hora,faena,lugar_evento,nombre_reportador,cargo_reportador,
                                    empresa,quien_reporta,turno,tipo_hallazgo,potencial_gravedad,categoria_hallazgo,area,documento_afectado_1,documento_afectado_2,
                                    descripcion_evento,accion_inmediata,foto_1,comentarios_foto_1,foto_2,comentarios_foto_2,foto_3,comentarios_foto_3,
                                    origen_reporte,usuario_origen,respuesta_usuario,respuesta_nombre_completo_usuario,respuesta_descripcion,respuesta_foto_1,
                                    respuesta_foto_2,respuesta_foto_3,rechazo_usuario,rechazo_nombre_completo_usuario,rechazo_descripcion);

                            array_reportes.add(reportes_calidad_class);
                        }
                        // The adapter is built from array_reportes only here; the third argument
                        // is a fixed label string passed to Reportes_Calidad_Adapter. No filter is
                        // applied at this point, so text typed before the reply arrived takes
                        // effect only at the next change or reload.
                        reportes_calidad_adapter    =   new Reportes_Calidad_Adapter(HSEQ_Administrar_Reportes_Calidad_1.this,array_reportes,"Listado_Administrar_Reportes");
                        lv_listado_reportes.setAdapter(reportes_calidad_adapter);
                    }
                    catch (JSONException e)
                    {
                        // If the error comes before the loop ends, no adapter is set: it stays
                        // null, and later reloads from onResume also return early until the
                        // activity is created again.
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.error_servidor_intente_nuevamente),Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                // Network errors and non-2xx statuses arrive here. The dialog is closed and the
                // list stays empty, since it was cleared before the request.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.error_servidor_intente_nuevamente),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reloads the rows for the adapter that the first load built, on every resume. It sends the
     * same request as generar_listado_reportes but keeps the adapter and its ListView binding, and
     * reapplies the current search text instead of showing all rows.
     */
    private void actualizar_listado_reportes()
    {
        // A second dialog; on first start this one and the first load's dialog can both be on
        // screen until their replies arrive.
        final ProgressDialog    progressDialog    =   new ProgressDialog(this);
        progressDialog.setMessage("Cargando listado de reportes");
        progressDialog.setCancelable(false);
        progressDialog.show();
        //... Cargar listado
        AsyncHttpClient client      =   new AsyncHttpClient();
        RequestParams   params      =   new RequestParams();
        params.add("accion","listar_reportes_administrar");
        params.add("tipos_reportes","calidad");
        params.add("usuario",app.getUsuario());
        client.post(url, params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                // As in the first load, only status 200 is parsed.
                if (statusCode == 200)
                {
                    try
                    {
                        // The dialog is closed before the adapter check below, so the early return
                        // still removes it.
                        progressDialog.dismiss();
                        JSONObject  jsonRespuesta           =   new JSONObject(new String(responseBody));
                        JSONArray   jsonArray_listado       =   jsonRespuesta.getJSONArray("array_listado_reportes");

                        // Until the first load has created the adapter, that load fills the list.
                        if (reportes_calidad_adapter == null)
                            return;
                        // The list is emptied before the new rows are parsed. After a parse error
                        // partway through, it holds only the rows read so far, which the catch
                        // shows.
                        array_reportes.clear();
                        // Same parsing as the first load, row by row into array_reportes, with the
                        // same 39 required keys.
                        for(int n=0;n<jsonArray_listado.length();n++)
                        {
                            JSONObject  object_listado      =   jsonArray_listado.getJSONObject(n);
                            String folio                    =   object_listado.getString("folio");
                            String tarjeta_stop             =   object_listado.getString("tarjeta_stop");
                            String tipo                     =   object_listado.getString("tipo");
                            String estado                   =   object_listado.getString("estado");
                            String faena                    =   object_listado.getString("faena");
                            String fecha                    =   object_listado.getString("fecha");
                            String hora                     =   object_listado.getString("hora");
                            String fecha_hora               =   object_listado.getString("fecha_hora");
                            String lugar_evento             =   object_listado.getString("lugar_evento");
                            String nombre_reportador        =   object_listado.getString("nombre_reportador");
                            String cargo_reportador         =   object_listado.getString("cargo_reportador");
                            String empresa                  =   object_listado.getString("empresa");
                            String quien_reporta            =   object_listado.getString("quien_reporta");
                            String turno                    =   object_listado.getString("turno");
                            String tipo_hallazgo            =   object_listado.getString("tipo_hallazgo");
                            String potencial_gravedad       =   object_listado.getString("potencial_gravedad");
                            String categoria_hallazgo       =   object_listado.getString("categoria_hallazgo");
                            String area                     =   object_listado.getString("area");
                            String documento_afectado_1     =   object_listado.getString("documento_afectado_1");
                            String documento_afectado_2     =   object_listado.getString("documento_afectado_2");
                            String descripcion_evento       =   object_listado.getString("descripcion_evento");
                            String accion_inmediata         =   object_listado.getString("accion_inmediata");
                            String foto_1                   =   object_listado.getString("foto_1");
                            String comentarios_foto_1       =   object_listado.getString("comentarios_foto_1");
                            String foto_2                   =   object_listado.getString("foto_2");
                            String comentarios_foto_2       =   object_listado.getString("comentarios_foto_2");
                            String foto_3                   =   object_listado.getString("foto_3");
                            String comentarios_foto_3       =   object_listado.getString("comentarios_foto_3");
                            String origen_reporte           =   object_listado.getString("origen_reporte");
                            String usuario_origen           =   object_listado.getString("usuario_origen");
                            //...................................................................................................
                            String respuesta_usuario                        =   object_listado.getString("respuesta_usuario");
                            String respuesta_nombre_completo_usuario        =   object_listado.getString("respuesta_nombre_completo_usuario");
                            String respuesta_descripcion                    =   object_listado.getString("respuesta_descripcion");
                            String respuesta_foto_1                         =   object_listado.getString("respuesta_foto_1");
                            String respuesta_foto_2                         =   object_listado.getString("respuesta_foto_2");
                            String respuesta_foto_3                         =   object_listado.getString("respuesta_foto_3");
                            String rechazo_usuario                          =   object_listado.getString("rechazo_usuario");
                            String rechazo_nombre_completo_usuario          =   object_listado.getString("rechazo_nombre_completo_usuario");
                            String rechazo_descripcion                      =   object_listado.getString("rechazo_descripcion");

                            // Same argument order as the first load, with faena passed after
                            // fecha_hora.
                            reportes_calidad_class  =   new Reportes_Calidad_Class(folio,tarjeta_stop,tipo,estado,fecha,hora,fecha_hora,faena,lugar_evento,nombre_reportador,cargo_reportador,
                                    empresa,quien_reporta,turno,tipo_hallazgo,potencial_gravedad,categoria_hallazgo,area,documento_afectado_1,documento_afectado_2,
                                    descripcion_evento,accion_inmediata,foto_1,comentarios_foto_1,foto_2,comentarios_foto_2,foto_3,comentarios_foto_3,
                                    origen_reporte,usuario_origen,respuesta_usuario,respuesta_nombre_completo_usuario,respuesta_descripcion,respuesta_foto_1,
                                    respuesta_foto_2,respuesta_foto_3,rechazo_usuario,rechazo_nombre_completo_usuario,rechazo_descripcion);

                            array_reportes.add(reportes_calidad_class);
                        }
                        // Reapplies the search fields to the reloaded rows, which redraws the
                        // ListView after all rows are added.
                        aplicar_filtro_listado();
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        // The rows read before the error are shown, with the error message.
                        aplicar_filtro_listado();
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.error_servidor_intente_nuevamente),Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                // On failure the current rows stay as they were, since the list is cleared only
                // after a reply has been parsed as a JSON object with the report array.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.error_servidor_intente_nuevamente),Toast.LENGTH_SHORT).show();
            }
        });
    }
    //endregion

    //region MÉTODOS PROPIOS
    private void aplicar_filtro_listado()
    {
        // Joins the five search texts in a fixed order with a double underscore between each pair.
        // Example: folio 12, estado Abierto and the other three empty give 12____Abierto____; all
        // five empty give eight underscores. The adapter's filter receives this one string.
        String  cadena_filtro   =   et_buscador_folio.getText().toString()      + "__" +
                et_buscador_tipo.getText().toString()       + "__" +
                et_buscador_estado.getText().toString()     + "__" +
                et_buscador_faena.getText().toString()      + "__" +
                et_buscador_potencial.getText().toString();

        // The adapter is created only by the first successful load in generar_listado_reportes.
        if (reportes_calidad_adapter == null)
            return;
        // Each call passes the full combined text, so clearing one field keeps the other four in
        // effect.
        reportes_calidad_adapter.getFilter_General_V2().filter(cadena_filtro);
    }
    //endregion
}
