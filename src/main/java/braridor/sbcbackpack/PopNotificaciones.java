/*
 * Full-screen notifications view that checks whether the logged-in user has notifications and
 * loads the list of them. onCreate reads the user name and password from the application object,
 * posts an asynchronous query to the server and, on a valid JSON answer, either clears the message
 * text or shows a "no notifications" notice. Separately it builds a listing URL with the user name
 * and hands it, together with the ListView, to DownloaderListadoNotificaciones, which fills the
 * list. The two requests are started one after the other and neither waits for the other.
 */
package braridor.sbcbackpack;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.extras.Base64;

import braridor.sbcbackpack.notificaciones.DownloaderListadoNotificaciones;

import org.json.JSONException;
import org.json.JSONObject;

public class PopNotificaciones extends Activity {

    TextView tv_titulo_notificaciones, tv_mensaje_notificaciones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_notificaciones);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Unlike the other popups this window takes the whole display width and height.
        getWindow().setLayout(width,height);

        tv_titulo_notificaciones = (TextView) findViewById(R.id.tv_titulo_notificaciones);
        tv_mensaje_notificaciones = (TextView) findViewById(R.id.tv_mensaje_notificaciones);

        // Both text views use the same font loaded from the app's assets folder.
        Typeface face = Typeface.createFromAsset(getLayoutInflater().getContext().getAssets(), "font/Vinci_Sans_Regular.otf");
        tv_titulo_notificaciones.setTypeface(face);
        tv_mensaje_notificaciones.setTypeface(face);

        //Obtenemos datos desde la memoria
        Aplicacion_Variables aplicacion = (Aplicacion_Variables) getApplicationContext();
        // The cast requires the application class to be Aplicacion_Variables; otherwise it throws
        // ClassCastException before any request is sent.
        final  String usuario = aplicacion.getUsuario();
        final String password = aplicacion.getPassword();
        // Base64 of the password bytes in the platform default charset with the trailing '='
        // padding dropped; a 5-byte password gives 7 characters instead of 8.
        byte[] data = password.getBytes(); //Codificación en base64
        String password_codificado = Base64.encodeToString(data,Base64.NO_PADDING);

        //Preguntamos si posee notificaciones
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("accion", "posee_notificaciones");
        params.put("usuario", aplicacion.getUsuario());

        // The post runs asynchronously, so its handler can run after the listing download below
        // has already started or finished.
        client.post("https://portal.example/register.php", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                //Si el codigo de respuesta es 200 quiere decir que todo salio bien
                if(statusCode == 200){
                    try {
                        //Creamos nuevo objeto llamado jObj
                        JSONObject jObj = new JSONObject(new String(response));
                        // getString throws JSONException when "permiso" is missing, which lands in
                        // the catch below and leaves the message unchanged.
                        String permiso = jObj.getString("permiso");

                        // Only the exact string "1" counts as having notifications and blanks the
                        // message; any other value, such as "0", shows the notice.
                        if (permiso.equals("1")){
                            tv_mensaje_notificaciones.setText("");
                        }
                        else{
                            tv_mensaje_notificaciones.setText("No posee notificaciones.");
                        }
                    } catch (JSONException e) {
                        //Respuesta no válida: se ignora
                    }
                }
            }

            // A failed request or a non-200 status leaves the message text as the layout set it.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
            }

        });

        //Descargamos el listado de notificaciones
        String url = "https://portal.example/register.php?usu="+Uri.encode(usuario)+"&ac=listar_notificaciones";
        ListView mListView;
        mListView = (ListView)findViewById(R.id.lv);
        // The downloader gets the activity, the URL with the user name percent-encoded (a space
        // becomes %20) and the ListView it is to fill.
        new DownloaderListadoNotificaciones(PopNotificaciones.this,url,mListView).execute();

    }
}
