/*
 * Shows the current user's HSE reports as a list that can be filtered. onCreate binds the views
 * and starts a single POST request through generar_listado_reportes. It also connects each of the
 * five search fields to aplicar_filtro_listado. The request callback parses the JSON reply into
 * Reportes_HSE_Class objects held in array_reportes, and only after that loop does it create the
 * adapter, so typing in a search field has no effect until a reply has been parsed. The exit
 * button and the back key both go through salir, which decides whether Segunda_Actividad must be
 * started again.
 */
package braridor.sbcbackpack;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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

public class HSEQ_Ver_Mis_Reportes_1 extends AppCompatActivity{
    private static final String TAG = "HSEQ_Mis_Reportes1->";

    private ListView lv_listado_reportes;
    private EditText et_buscador_folio, et_buscador_tipo, et_buscador_estado, et_buscador_faena, et_buscador_potencial;
    private Button btn_salir;

    private Typeface font;
    private Aplicacion_Variables app;
    private Session session;
    private String url;

    /**
     * Stays null until a reply has been parsed completely. aplicar_filtro_listado relies on this
     * null to skip filtering before the list exists.
     */
    private Reportes_HSE_Adapter reportes_hse_adapter;
    private Reportes_HSE_Class reportes_hse_class;
    /**
     * Backing list handed to the adapter. It is owned by this activity and is cleared and refilled
     * by generar_listado_reportes.
     */
    private ArrayList<Reportes_HSE_Class> array_reportes = new ArrayList<>();

    final AsyncHttpClient client = new AsyncHttpClient();
    final RequestParams requestParams = new RequestParams();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hseq_ver_mis_reportes_1);
        getSupportActionBar().hide();
        // Resizes the window when the soft keyboard opens, so the list and the five search fields
        // shrink instead of being covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The cast only works if the application class is Aplicacion_Variables; its getUsuario
        // value is the user sent with the request.
        app = (Aplicacion_Variables) getApplicationContext();
        session = new Session(HSEQ_Ver_Mis_Reportes_1.this);
        url = getResources().getString(R.string.url_servidor);

        et_buscador_folio = findViewById(R.id.et_buscador_folio);
        et_buscador_tipo = findViewById(R.id.et_buscador_tipo);
        et_buscador_estado = findViewById(R.id.et_buscador_estado);
        et_buscador_faena = findViewById(R.id.et_buscador_faena);
        et_buscador_potencial = findViewById(R.id.et_buscador_potencial);
        lv_listado_reportes = findViewById(R.id.lv_listado_reportes);
        btn_salir = findViewById(R.id.btn_salir);

        // The request is asynchronous, so its reply arrives after onCreate returns, once the text
        // watchers below are already attached.
        generar_listado_reportes();

        btn_salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salir();
            }
        });

        // All five watchers act in onTextChanged. Every keystroke or deletion in any field re-runs
        // the filter with the current text of all five fields, not just the one that changed.
        et_buscador_folio.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                aplicar_filtro_listado();
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        et_buscador_tipo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                aplicar_filtro_listado();
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        et_buscador_estado.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                aplicar_filtro_listado();
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        et_buscador_faena.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                aplicar_filtro_listado();
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        et_buscador_potencial.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                aplicar_filtro_listado();
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
    }

    /**
     * The back key takes the same path as the exit button, so both can reopen Segunda_Actividad
     * when needed.
     */
    @Override
    public void onBackPressed()
    {
        salir();
    }

    /**
     * Hides the soft keyboard using the window token of the focused view. If no view has focus it
     * does nothing.
     */
    private void close_keyboard()
    {
        View view = this.getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * If Segunda_Actividad.estado_actividad is false, it starts Segunda_Actividad with
     * FLAG_ACTIVITY_CLEAR_TOP, which removes any activities above an existing instance, and then
     * finishes. If the flag is true it only finishes, so the user goes back to whatever is below
     * in the back stack.
     */
    public void salir()
    {
        if (!Segunda_Actividad.estado_actividad)
        {
            Intent intent = new Intent(getApplicationContext(), Segunda_Actividad.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        else
        {
            finish();
        }
    }

    private void generar_listado_reportes()
    {
        // Cleared first so that a repeated call replaces the earlier results instead of adding
        // duplicates after them.
        array_reportes.clear();

        final ProgressDialog progressDialog = new ProgressDialog(HSEQ_Ver_Mis_Reportes_1.this);
        progressDialog.setMessage("Cargando listado de reportes");
        // Not cancelable, so the back key cannot dismiss it while the request runs; only the
        // response callbacks dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        // Form parameters: the action name, the logged-in user taken from app, and the report
        // family "hse".
        requestParams.add("accion", "listar_reportes_usuario");
        requestParams.add("usuario", app.getUsuario());
        requestParams.add("tipos_reportes", "hse");

        asyncHttpClient.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Only status 200 is parsed; for any other success code the body is ignored.
                if (statusCode == 200) {
                    try {
                        progressDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(new String(response));
                        // A response without array_listado_reportes throws here. The catch then
                        // leaves the list empty, sets no adapter and shows the error.
                        JSONArray listado_reportes = jsonObject.getJSONArray("array_listado_reportes");

                        // Writes the whole raw array to the log at error level under TAG.
                        Log.e(TAG, "ACA ARRAY => \n" + listado_reportes);

                        // getString throws when a key is absent, so one incomplete element aborts
                        // the whole loop. No row is shown in that case, only the error, because
                        // the adapter is only set after the loop.
                        for (int i = 0; i < listado_reportes.length(); i++)
                        {
                            JSONObject object_respuesta = listado_reportes.getJSONObject(i);
                            String folio = object_respuesta.getString("folio");
                            String tarjeta_stop = object_respuesta.getString("tarjeta_stop");
                            String tipo = object_respuesta.getString("tipo");
                            String estado = object_respuesta.getString("estado");
                            String fecha = object_respuesta.getString("fecha");
                            String hora = object_respuesta.getString("hora");
                            String fecha_hora = object_respuesta.getString("fecha_hora");
                            String faena = object_respuesta.getString("faena");
                            String lugar_evento = object_respuesta.getString("lugar_evento");
                            String nombre_reportador = object_respuesta.getString("nombre_reportador");
                            String cargo_reportador = object_respuesta.getString("cargo_reportador");
                            String empresa = object_respuesta.getString("empresa");
                            String quien_reporta = object_respuesta.getString("quien_reporta");
                            String turno = object_respuesta.getString("turno");
                            String potencial_gravedad = object_respuesta.getString("potencial_gravedad");
                            String clasificacion_reporte = object_respuesta.getString("clasificacion_reporte");
                            String clasificacion_conducta = object_respuesta.getString("clasificacion_conducta");
                            String parte_cuerpo_afectada = object_respuesta.getString("parte_cuerpo_afectada");
                            String asociados_a_erc = object_respuesta.getString("asociados_a_erc");
                            String descripcion_evento = object_respuesta.getString("descripcion_evento");
                            String accion_inmediata = object_respuesta.getString("accion_inmediata");
                            String foto = object_respuesta.getString("foto");

                            String origen_reporte = object_respuesta.getString("origen_reporte");
                            String usuario_origen = object_respuesta.getString("usuario_origen");
                            String respuesta_nombre_completo_usuario = object_respuesta.getString("respuesta_nombre_completo_usuario");
                            String respuesta_descripcion = object_respuesta.getString("respuesta_descripcion");
                            String respuesta_foto = object_respuesta.getString("respuesta_foto");
                            String respuesta_usuario = object_respuesta.getString("respuesta_usuario");
                            String rechazo_nombre_completo_usuario = object_respuesta.getString("rechazo_nombre_completo_usuario");
                            String rechazo_descripcion = object_respuesta.getString("rechazo_descripcion");
                            String rechazo_usuario = object_respuesta.getString("rechazo_usuario");

                            // Values are passed in a different order than they were read.
                            // clasificacion_conducta comes before potencial_gravedad and
                            // clasificacion_reporte, asociados_a_erc comes before
                            // parte_cuerpo_afectada, and respuesta_usuario and rechazo_usuario
                            // come before their name and description. Every argument is a String,
                            // so the compiler cannot catch a swap, and this order must match the
                            // constructor's parameters exactly.
                            reportes_hse_class = new Reportes_HSE_Class(
                                    folio,
                                    tarjeta_stop,
                                    tipo,
                                    estado,
                                    fecha,
                                    hora,
                                    fecha_hora,
                                    faena,
                                    lugar_evento,
                                    nombre_reportador,
                                    cargo_reportador,
                                    empresa,
                                    quien_reporta,
                                    turno,
                                    clasificacion_conducta,
                                    potencial_gravedad,
                                    clasificacion_reporte,
                                    asociados_a_erc,
                                    parte_cuerpo_afectada,
                                    descripcion_evento,
                                    accion_inmediata,
                                    foto,
                                    origen_reporte,
                                    usuario_origen,
                                    respuesta_usuario,
                                    respuesta_nombre_completo_usuario,
                                    respuesta_descripcion,
                                    respuesta_foto,
                                    rechazo_usuario,
                                    rechazo_nombre_completo_usuario,
                                    rechazo_descripcion
                            );
                            // The field reportes_hse_class is reassigned on every pass; the list
                            // keeps each object that was added.
                            array_reportes.add(reportes_hse_class);
                        }

                        // The adapter is built once, after every element has been parsed. The
                        // label "Listado_Mis_Reportes" is passed to it as a plain argument.
                        reportes_hse_adapter = new Reportes_HSE_Adapter(HSEQ_Ver_Mis_Reportes_1.this, array_reportes, "Listado_Mis_Reportes");
                        lv_listado_reportes.setAdapter(reportes_hse_adapter);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        // Uses the same message as a network failure, so a malformed reply and a
                        // failed connection look the same to the user.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The dialog is dismissed here as well as on success, so the non-cancelable dialog
                // does not stay up after a failed request.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void aplicar_filtro_listado()
    {
        // Joins the five fields in a fixed order (folio, tipo, estado, faena, potencial) with "__"
        // between them. For example, folio "12" with the other fields empty gives "12________",
        // which is "12" followed by four separators. Every criterion reaches the adapter in this
        // one string, so the field order and the separator must match what its filter expects.
        String cadena_filtro = et_buscador_folio.getText().toString() +
                "__" + et_buscador_tipo.getText().toString() +
                "__" + et_buscador_estado.getText().toString() +
                "__" + et_buscador_faena.getText().toString() +
                "__" + et_buscador_potencial.getText().toString();

        // The adapter only exists once the list has been loaded
        if (reportes_hse_adapter == null)
        {
            return;
        }

        // Each call sends the full set of criteria again, so clearing every field sends only the
        // four separators.
        reportes_hse_adapter.getFilter_General_V2().filter(cadena_filtro);
    }
}
