/*
 * Registers a token for a user with a fixed server endpoint by posting form fields through an
 * asynchronous HTTP client. The outcome is only written to the log and guardar always returns
 * null, so callers learn nothing about success.
 */
package braridor.sbcbackpack;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class BackGroundWorkerCustom {

    private static final String TAG = "BackGroundWorkerCustom";

    public String guardar(final String token, final String usuario, final String nombreCompleto, final String email) {

        String url_to_register = "https://intranet.empresa.example/register.php";

        // usuario must be non-null; an empty one skips the request entirely.
        if (!usuario.equals("")) {

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("accion", "registrarToken");
            params.put("token", token);
            params.put("usuario", usuario);
            params.put("nombreCompleto", nombreCompleto);
            params.put("email", email);

            client.post(url_to_register, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    // onSuccess receives any 2xx reply, so a status such as 201 still takes the
                    // failure log branch here.
                    if(statusCode == 200) {
                        Log.e(TAG, "Impeque");
                    } else {
                        Log.e(TAG, "Fallo");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.e(TAG, "Fallo Fatal");
                }
            });
        }


        return null;
    }
}
