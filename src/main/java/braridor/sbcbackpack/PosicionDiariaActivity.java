/*
 * Loads one remote daily-position page into a WebView, passing the signed-in user's name and
 * encoded password as query parameters. A progress bar stays visible until the page reports it has
 * finished. The back action depends on the static flag Segunda_Actividad.estado_actividad: when it
 * is false, Segunda_Actividad is brought up again; when it is true, the activity just closes.
 */
package braridor.sbcbackpack;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.msebera.android.httpclient.extras.Base64;

public class PosicionDiariaActivity extends Activity {

    private static final String TAG = "PosicionDiaria->";
    private String url,usuario,password_encoded;
    private Aplicacion_Variables app;
    private Typeface TF,TFB;
    private WebView wv_posicion_diaria;
    private WebSettings webSettings;
    private ProgressBar pb_load_webview;
    private ImageView iv_alert;
    private TextView tv_titulo,tv_error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posicion_diaria);

        // The application object must be an Aplicacion_Variables instance, because it supplies
        // both the username and the password.
        app=(Aplicacion_Variables)getApplicationContext();
        url="https://reportes.company.example/app/WebViewDailyPosition.php";
        usuario=app.getUsuario();
        // Base64-encodes the password bytes and drops the trailing "=" padding. A 4-byte password
        // gives 6 characters instead of 8.
        password_encoded= Base64.encodeToString(app.getPassword().getBytes(),Base64.NO_PADDING);

        tv_titulo=(TextView)findViewById(R.id.tv_titulo);
        tv_error=(TextView)findViewById(R.id.tv_error);
        iv_alert=(ImageView) findViewById(R.id.iv_alert);
        pb_load_webview=(ProgressBar)findViewById(R.id.pb_load_webview);

        TF=Typeface.createFromAsset(getAssets(),"font/Vinci_Sans_Regular.otf");
        TFB=Typeface.createFromAsset(getAssets(),"font/Vinci_Sans_Black.otf");

        wv_posicion_diaria=(WebView) findViewById(R.id.wv_posicion_diaria);
        tv_error.setTypeface(TF);

        webSettings=wv_posicion_diaria.getSettings();
        // Turns on JavaScript and DOM storage for the loaded page; without them, scripts and web
        // storage on that page do not run.
        wv_posicion_diaria.getSettings().setJavaScriptEnabled(true);
        wv_posicion_diaria.getSettings().setDomStorageEnabled(true);
        // A transparent background lets the activity's own layout show behind the page until it
        // paints.
        wv_posicion_diaria.setBackgroundColor(Color.TRANSPARENT);
        wv_posicion_diaria.setWebChromeClient(new WebChromeClient());
        // Both values go through Uri.encode, so characters such as "&" or "+" cannot break the
        // query string.
        wv_posicion_diaria.loadUrl(url+"?usu="+Uri.encode(usuario)+"&pw="+Uri.encode(password_encoded));
        // The log line includes the username but leaves out the password parameter.
        Log.e(TAG,url+"?usu="+usuario);

        wv_posicion_diaria.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // GONE, unlike INVISIBLE, also removes the bar from layout once the page has
                // finished.
                pb_load_webview.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
    }

    @Override
    public void onBackPressed() {

        // When the flag is false, Segunda_Actividad is started with FLAG_ACTIVITY_CLEAR_TOP, which
        // closes any activities above an existing instance of it in the task. Otherwise finish
        // just drops back to whatever lies beneath.
        if(!Segunda_Actividad.estado_actividad){
            Intent intent = new Intent(getApplicationContext(), Segunda_Actividad.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }else{
            finish();
        }

    }
}
