/*
 * Shows a full-screen settings screen with four on/off switches whose states are loaded from and
 * saved to a server. onCreate first starts an asynchronous POST that reads the stored flags, then
 * wires the views, hides the headings and switch rows whose Aplicacion_Variables flags are false,
 * and binds the save button. Both requests go to the same url from resources and reuse one
 * AsyncHttpClient and one RequestParams object. A confirmed save shows a toast and closes the
 * activity.
 */
package braridor.sbcbackpack;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class PopAjustes extends Activity {

    private Typeface TFB;
    private Typeface TF;
    private DisplayMetrics display_metrics;
    private Aplicacion_Variables app;
    private Session session;

    private Switch switch1, switch2, switch3, switch4;

    private TextView tv_titulo_ajustes, tv_notificaciones, tv_documentos, tv_admin_finanzas, tv_management_report, tv_posicion_diaria, tv_ingreso, tv_gerencia, tv_version;
    private Button btn_guardar;

    private static final String TAG = "PopAjustes->";
    /**
     * Both HTTP calls reuse this client and the params object below rather than building new ones
     * per request.
     */
    final AsyncHttpClient client = new AsyncHttpClient();
    final RequestParams requestParams = new RequestParams();
    private String url;
    private int versionCode = 39;
    /**
     * Text shown in tv_version, giving "Version: 3.9".
     */
    private String versionName = "3.9";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_ajustes);

        // The cast throws ClassCastException unless the application context is an
        // Aplicacion_Variables; its flags and user name drive everything below.
        app = ((Aplicacion_Variables) getApplicationContext());
        session = new Session(this);

        url = getResources().getString(R.string.url_servidor);

        display_metrics = new DisplayMetrics();

        // Called before the switches are looked up; the request is asynchronous and its handler
        // runs later on this thread, after onCreate returns, so switch1 to switch4 are assigned by
        // the time it touches them.
        extraer_estado_notificaciones();

        tv_titulo_ajustes = (TextView) findViewById(R.id.tv_titulo_ajustes);
        tv_notificaciones = (TextView) findViewById(R.id.tv_notificaciones);
        tv_admin_finanzas = (TextView) findViewById(R.id.tv_admin_finanzas);
        tv_gerencia = (TextView) findViewById(R.id.tv_gerencia);
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_management_report = (TextView) findViewById(R.id.tv_management_report);
        tv_posicion_diaria = (TextView) findViewById(R.id.tv_posicion_diaria);
        tv_ingreso = (TextView) findViewById(R.id.tv_ingreso);
        tv_documentos = (TextView) findViewById(R.id.tv_documentos);
        switch1 = (Switch) findViewById(R.id.switch1);
        switch2 = (Switch) findViewById(R.id.switch2);
        switch3 = (Switch) findViewById(R.id.switch3);
        switch4 = (Switch) findViewById(R.id.switch4);
        btn_guardar = (Button) findViewById(R.id.btn_guardar);

        this.TF = Typeface.createFromAsset(getLayoutInflater().getContext().getAssets(), "font/Vinci_Sans_Regular.otf");
        this.TFB = Typeface.createFromAsset (getAssets(), "font/Vinci_Sans_Black.otf");

        tv_version.setText("Version: " + versionName);

        // Obtiene dimensiones de pantalla
        getWindowManager().getDefaultDisplay().getMetrics(display_metrics);
        int width = display_metrics.widthPixels;
        int height = display_metrics.heightPixels;

        // Factor 1 sizes the window to the full screen: a 1080 by 1920 display gives a 1080 by
        // 1920 window.
        getWindow().setLayout(1 * width, 1 * height);

        tv_titulo_ajustes.setTypeface(TF);
        tv_notificaciones.setTypeface(TFB);
        tv_admin_finanzas.setTypeface(TFB);
        tv_gerencia.setTypeface(TFB);
        tv_management_report.setTypeface(TF);
        tv_posicion_diaria.setTypeface(TF);
        tv_ingreso.setTypeface(TF);
        tv_documentos.setTypeface(TF);
        btn_guardar.setTypeface(TF);

        // Verifica permisos de accesos a contabilidad
        if (!app.isAplicacion_management_report() && !app.isAplicacion_posicion_diaria() && !app.isAplicacion_ingresos_contabilidad()) {
            tv_admin_finanzas.setVisibility(View.GONE);
        }

        // Verifica permisos de acceso a modulo Gerencia
        if (!app.isModulo_aprobacion_documentos()) {
            tv_gerencia.setVisibility(View.GONE);
        }

        // Aplicación Management report
        if (!app.isAplicacion_management_report()) {
            tv_management_report.setVisibility(View.GONE);
            switch1.setVisibility(View.GONE);
        }

        // Aplicación Posición diaria
        if (!app.isAplicacion_posicion_diaria()) {
            tv_posicion_diaria.setVisibility(View.GONE);
            switch2.setVisibility(View.GONE);
        }

        // Aplicación Ingresos
        if (!app.isModulo_contabilidad()) {
            tv_ingreso.setVisibility(View.GONE);
            switch3.setVisibility(View.GONE);
        }

        // Modulo Gerencia
        if (!app.isModulo_aprobacion_documentos()) {
            tv_documentos.setVisibility(View.GONE);
            switch4.setVisibility(View.GONE);
        }

        // Guardar configuracion
        btn_guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardar_estado_notificaciones();
            }
        });
    }

    /**
     * Asks the server for the user's saved flags and applies them to the four switches. Only false
     * values change anything: a false flag unchecks its switch, a true one leaves the switch as
     * the layout set it.
     */
    public void extraer_estado_notificaciones() {

        this.requestParams.put("accion", "extraer_estado_notificaciones");
        this.requestParams.put("usuario", app.getUsuario());

        client.post(this.url, this.requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // A non-200 status arriving in onSuccess is ignored with no log or message.
                if (statusCode == 200) {
                    try {
                        JSONObject jsonResponse = new JSONObject(new String(response));

                        // getBoolean throws JSONException for a missing or non-boolean key, which
                        // skips the keys after it: switches handled before the bad key keep their
                        // update, later ones do not.
                        boolean management_report = jsonResponse.getBoolean("management_report");
                        if (!management_report) {
                            switch1.setChecked(false);
                        }

                        boolean posicion_diaria = jsonResponse.getBoolean("posicion_diaria");
                        if (!posicion_diaria) {
                            switch2.setChecked(false);
                        }

                        boolean ingresos_contabilidad = jsonResponse.getBoolean("ingresos_contabilidad");
                        if (!ingresos_contabilidad) {
                            switch3.setChecked(false);
                        }

                        boolean aprobacion_documentos = jsonResponse.getBoolean("aprobacion_documentos");
                        if (!aprobacion_documentos) {
                            switch4.setChecked(false);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Exception extraer_estado_notificaciones");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On failure only a log entry is written; the switches keep their layout state,
                // and pressing save then sends those states.
                Log.e(TAG, "onFailure extraer_estado_notificaciones");
            }
        });
    }

    /**
     * Sends all four switch states at once, each as "1" when checked and "0" otherwise, so hidden
     * switches are sent too with whatever state they hold. Without a connection nothing is sent
     * and an error_internet toast appears instead.
     */
    public void guardar_estado_notificaciones() {

        if (app.verificaConexion()) {
            String management_report = "0";
            String posicion_diaria = "0";
            String ingresos_contabilidad = "0";
            String aprobacion_documentos = "0";

            // Example: switch1 and switch3 checked give management_report=1, posicion_diaria=0,
            // ingresos_contabilidad=1, aprobacion_documentos=0.
            if (switch1.isChecked()) {
                management_report = "1";
            }

            if (switch2.isChecked()) {
                posicion_diaria = "1";
            }

            if (switch3.isChecked()) {
                ingresos_contabilidad = "1";
            }

            if (switch4.isChecked()) {
                aprobacion_documentos = "1";
            }

            // Same keys as the load request, so put replaces their earlier values in the shared
            // params object.
            this.requestParams.put("accion", "guardar_estado_notificaciones");
            this.requestParams.put("usuario", app.getUsuario());

            this.requestParams.put("management_report", management_report);
            this.requestParams.put("posicion_diaria", posicion_diaria);
            this.requestParams.put("ingresos_contabilidad", ingresos_contabilidad);
            this.requestParams.put("aprobacion_documentos", aprobacion_documentos);

            client.post(this.url, this.requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (statusCode == 200) {
                        try {
                            JSONObject jsonResponse = new JSONObject(new String(response));

                            boolean result_query = jsonResponse.getBoolean("result_query");

                            // Only a true result_query shows the success toast and closes the
                            // screen; false shows nothing and leaves the activity open for another
                            // try.
                            if (result_query) {
                                Toast.makeText(getLayoutInflater().getContext(), getResources().getString(R.string.guardado_correctamente), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (JSONException e) {
                            // Unparsable JSON, a missing result_query, a non-200 status and
                            // onFailure all end in the same error_guardar toast with the screen
                            // left open.
                            Toast.makeText(getLayoutInflater().getContext(), getResources().getString(R.string.error_guardar), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getLayoutInflater().getContext(), getResources().getString(R.string.error_guardar), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    Toast.makeText(getLayoutInflater().getContext(), getResources().getString(R.string.error_guardar), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this.getLayoutInflater().getContext(), this.getResources().getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
        }
    }
}
