/*
 * Login screen: the button validates the fields and connectivity, then posts both credentials
 * Base64-encoded to url_servidor; a reply with a non-empty username is copied into
 * Aplicacion_Variables and Session before Segunda_Actividad opens. A reply missing a key, or any
 * HTTP failure, only shows a toast. The offline button is visible only while verificaConexion() is
 * false.
 */
package braridor.sbcbackpack;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.extras.Base64;

/**
 * Pantalla de inicio de sesión. Guarda la sesión para que SplashScreenActivity entre sola la próxima
 * vez. Sin conexión ofrece ingresar un reporte HSEQ que se guarda en el dispositivo.
 */
public class MainActivity extends AppCompatActivity {

    Aplicacion_Variables app;
    /**
     * Gets the same user data as app on login, plus the Sin_Conexion flag, set true by the offline
     * button and false by a successful login.
     */
    Session session;
    EditText et_usuario, et_password;
    Button btn_ingresar, btn_sin_conexion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Otras pantallas cierran la aplicación volviendo aquí con EXIT
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
            // After finish() inside onCreate Android skips onResume, so the unset btn_sin_conexion
            // is never touched.
            return;
        }

        setContentView(R.layout.activity_main);

        app = (Aplicacion_Variables) getApplicationContext();
        session = new Session(this);

        et_usuario = findViewById(R.id.et_usuario);
        et_password = findViewById(R.id.et_password);
        btn_ingresar = findViewById(R.id.btn_ingresar);
        btn_sin_conexion = findViewById(R.id.btn_sin_conexion);

        btn_ingresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String usuario = et_usuario.getText().toString().trim();
                String password = et_password.getText().toString();

                // Checks stop at the first failure: an empty user name marks only et_usuario even
                // if the password is also empty, and connectivity is checked only once both are
                // filled.
                if (usuario.equals("")) {
                    et_usuario.setError(getResources().getString(R.string.campos_obligatorios));
                } else if (password.equals("")) {
                    et_password.setError(getResources().getString(R.string.campos_obligatorios));
                } else if (!app.verificaConexion()) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
                } else {
                    iniciar_sesion(usuario, password);
                }
            }
        });

        btn_sin_conexion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.setSin_Conexion(true);
                startActivity(new Intent(MainActivity.this, HSEQ_Ingresar_Reporte.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume, so the offline button follows connectivity changes made while
        // the user was away.
        btn_sin_conexion.setVisibility(app.verificaConexion() ? View.GONE : View.VISIBLE);
    }

    private void iniciar_sesion(final String usuario, final String password) {
        RequestParams params = new RequestParams();
        params.add("accion", "login_usuario_app");
        // Sent without '=' padding; PaginaWebActivity encodes the stored password the same way for
        // its pw parameter.
        params.add("username", Base64.encodeToString(usuario.getBytes(), Base64.NO_PADDING));
        params.add("password", Base64.encodeToString(password.getBytes(), Base64.NO_PADDING));

        new AsyncHttpClient().post(getResources().getString(R.string.url_servidor), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // getString throws JSONException when username, nombre_completo or email is
                    // absent, ending in the catch with the generic server-error toast.
                    JSONObject respuesta = new JSONObject(new String(response));
                    String username = respuesta.getString("username");
                    String nombre_completo = respuesta.getString("nombre_completo");
                    String email = respuesta.getString("email");

                    // A present but empty username stops here with datos_error before anything is
                    // stored.
                    if (TextUtils.isEmpty(username)) {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.datos_error), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // getString returns a JSON null as the text "null", so it is replaced with a
                    // readable placeholder.
                    if (email.equals("null")) {
                        email = "No Tiene E-Mail";
                    }

                    // app holds the values for this run and session keeps them; both receive the
                    // raw password, not its Base64 form.
                    app.setUsuario(username);
                    app.setNombre_completo(nombre_completo);
                    app.setNombreRis(nombre_completo);
                    app.setEmail(email);
                    app.setPassword(password);
                    app.aplicar_datos_login(respuesta);
                    session.setInicio_Sesion(username, nombre_completo, email, password);
                    session.setSin_Conexion(false);

                    startActivity(new Intent(MainActivity.this, Segunda_Actividad.class));
                    // finish() drops the login screen, so Back from Segunda_Actividad does not
                    // return here.
                    finish();

                } catch (JSONException e) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Any HTTP error status or connection failure lands here; the fields keep their
                // text so the user can retry.
                Toast.makeText(MainActivity.this, getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
