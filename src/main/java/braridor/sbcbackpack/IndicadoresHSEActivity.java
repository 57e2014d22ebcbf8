/*
 * Shows the HSE indicators web page in a WebView and passes the app-wide user name and password in
 * the query string. onCreate prepares the fonts and views, configures the WebView, loads the page
 * and then attaches a client. That client hides the progress bar when loading ends, or replaces
 * the WebView with an error message when the main page fails. onBackPressed either finishes or
 * reopens Segunda_Actividad, depending on that activity's static estado_actividad flag.
 */
package braridor.sbcbackpack;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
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

public class IndicadoresHSEActivity extends Activity {

    private static final String TAG = "IndicadoresHSE->";

    private TextView tv_error;
    private ImageView iv_alert;
    private WebView wv_indicadores_hse;
    private ProgressBar pb_load_webview;
    private WebSettings webSettings;

    private Aplicacion_Variables app;
    private String usuario, url, password_encoded;
    private Typeface TF, TFB;       // Creo tipos de letras que usaré.
    private TextView tv_titulo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indicadores_hse);
        // Clase de aplicación donde están todas las variables globales.
        app = (Aplicacion_Variables) getApplicationContext();

        // Rescato la url de la api.
        url = getResources().getString(R.string.url_indicadores_hse);
        usuario = app.getUsuario();
        // The password is Base64-encoded without '=' padding, and Uri.encode then escapes
        // characters such as '+' and '/' so they survive in the query string. For example, "abc"
        // becomes "YWJj" and passes through unchanged.
        password_encoded = Base64.encodeToString(app.getPassword().getBytes(), Base64.NO_PADDING);

        tv_titulo = (TextView) findViewById(R.id.tv_titulo);
        tv_error = (TextView) findViewById(R.id.tv_error);
        iv_alert = (ImageView) findViewById(R.id.iv_alert);
        pb_load_webview = (ProgressBar) findViewById(R.id.pb_load_webview);
        // The progress bar starts hidden; onPageFinished sets it to GONE again once the page has
        // loaded.
        pb_load_webview.setVisibility(View.GONE);

        // Both fonts are read from the app's assets folder; createFromAsset throws if the named
        // file is not there.
        TF = Typeface.createFromAsset(getAssets(), "font/Vinci_Sans_Regular.otf");
        TFB = Typeface.createFromAsset(getAssets(), "font/Vinci_Sans_Black.otf");

        wv_indicadores_hse = (WebView) findViewById(R.id.wv_indicadores_hse);

        tv_error.setTypeface(TF);

        wv_indicadores_hse.getSettings().setJavaScriptEnabled(true);    // Autorizo el javascript dentro del WebView.
        wv_indicadores_hse.getSettings().setAllowUniversalAccessFromFileURLs(true);
        wv_indicadores_hse.setBackgroundColor(Color.TRANSPARENT);       // Oculto el fondo blanco del webView;
        wv_indicadores_hse.setWebChromeClient(new WebChromeClient());       // Habilito diálogos de alerta.

        // The request goes out as url?usu=<user>&pw=<encoded password>, with both values escaped
        // by Uri.encode.
        wv_indicadores_hse.loadUrl(url+"?usu="+Uri.encode(usuario)+"&pw="+Uri.encode(password_encoded));
        // Listener para verificar que la pagina cargue completa.
        wv_indicadores_hse.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view,String url) {
                pb_load_webview.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of images, scripts or other sub-resources are ignored. Only a failure
                // of the main page hides the WebView and shows the alert icon and error text.
                if (!request.isForMainFrame()) return;
                wv_indicadores_hse.setVisibility(View.GONE);
                iv_alert.setVisibility(View.VISIBLE);
                tv_error.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Verificamos si es que el botón es presionado desde Segunda_Actividad.
        if(!Segunda_Actividad.estado_actividad) {
            // Si no es presionado desde Segunda_Actividad hacemos lo siguiente:
            Intent intent = new Intent(getApplicationContext(), Segunda_Actividad.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing Segunda_Actividad in the task and
            // removes the activities above it, instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }else{
            // Si es presionado desde Segunda_Actividad solo finalizamos la actividad.
            finish();
        }
    }
}
