/*
 * Shows a splash layout and, after one second, decides where the user goes. With no connection, or
 * with any stored login field empty, it opens MainActivity. Otherwise it posts the stored
 * credentials to the server URL from resources. A JSON reply with a non-empty username copies the
 * profile into the Aplicacion_Variables application object and opens Segunda_Actividad. An empty
 * username, a JSON error or a failed request shows a message and opens MainActivity. Each branch
 * that starts another activity also finishes this one, so the splash is not left on the back
 * stack.
 */
package braridor.sbcbackpack;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.extras.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {

    private Aplicacion_Variables app;
    private Session session;
    private String url;

    private static final String TAG = "SplashScreen ->";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        getSupportActionBar().hide(); //Ocultar el ActionBar

        //APLICATION-Variables y SESSION
        app = ((Aplicacion_Variables) getApplicationContext());
        // This Session supplies the stored login that decides between the direct route to
        // MainActivity and the server check.
        session = new Session(SplashScreenActivity.this);

        // Obtener URL de recurso
        url = this.getResources().getString(R.string.url_servidor);

        // A Handler created in onCreate posts to the main thread, so the routing below runs on the
        // UI thread one second after creation.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                // Obteniendo estado de Conexion y redirigir a menu principal si no hay
                if (!app.verificaConexion()) {

                    // No hay red disponible
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
                    // Crear Intent para ir a la activity_main
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    finish();

                } else {

                    // Llamar a las variables de login de la sesion de usuario
                    String usuario = session.getUsuario();
                    String password = session.getPassword();
                    String nombre_completo = session.getNombre_Completo();

                    // Verificar si algún valor viene vacío, y si lo están redirigir a menu principal
                    if (usuario.equals("") || password.equals("") || nombre_completo.equals("")) {

                        // Crear Intent para ir a la activity_main
                        Intent intent = new Intent(getApplication(), MainActivity.class);
                        startActivity(intent);
                        finish();

                    } else {

                        // The stored password is passed along and saved into the application
                        // object once the server accepts it.
                        connectToServer(usuario, password, url);

                    }
                }

            }
        }, 1000);   //1 segundo
    }

    /**
     * Método que se encarga de conectar con el servidor para iniciar SESION
     */

    private void connectToServer(String username, String password, String url){

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // These form fields are sent in the POST body, with the action name first and then both
        // credentials.
        params.add("accion", "login_usuario_app");
        // Credenciales codificadas en Base64
        params.add("username", Base64.encodeToString(username.getBytes(), Base64.NO_PADDING));
        params.add("password", Base64.encodeToString(password.getBytes(), Base64.NO_PADDING));
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // called when response HTTP status is "200 OK"
                if(statusCode == 200){
                    try{
                        // getString throws JSONException when a key is missing, which sends
                        // control to the catch branch below and back to MainActivity.
                        JSONObject  respuesta = new JSONObject(new String(response));

                        String username = respuesta.getString("username");
                        String nombre_completo = respuesta.getString("nombre_completo");
                        String email = respuesta.getString("email");

                        if(!TextUtils.isEmpty(username)) {

                            app.setUsuario(username);
                            app.setNombre_completo(nombre_completo);
                            app.setNombreRis(nombre_completo);

                            // Validar si email viene vacío o no
                            if(email.equals("null")) {
                                email = "No Tiene E-Mail";
                            }

                            app.setEmail(email);
                            app.setPassword(password);
                            // The whole response object is handed over so the application object
                            // can read any further login fields from it.
                            app.aplicar_datos_login(respuesta);
                            // The offline flag is cleared only after the server has confirmed the
                            // login.
                            session.setSin_Conexion(false);

                            Intent intent = new Intent(SplashScreenActivity.this, Segunda_Actividad.class);
                            startActivity(intent);
                            finish();

                        } else{

                            // A reply that parses but carries an empty username is treated as
                            // rejected credentials.
                            Toast.makeText(SplashScreenActivity.this, getResources().getString(R.string.datos_error), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }

                    } catch (JSONException e){
                        e.printStackTrace();
                        Toast.makeText(SplashScreenActivity.this, getResources().getString(R.string.error_servidor_intente_nuevamente), Toast.LENGTH_LONG).show();

                        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }

            // This covers network errors and error statuses, and it always returns the user to
            // MainActivity with a short message.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when the request fails

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_servidor_intente_nuevamente),
                        Toast.LENGTH_SHORT).show();
                // Crear Intent para ir a la activity_main
                Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
