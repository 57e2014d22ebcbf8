/*
 * Full-screen activity that opens the worker-search web page in a WebView, passing the stored user
 * and Base64-encoded password as query parameters. A progress spinner shows while the page loads;
 * the WebViewClient hides it when loading finishes and, on a main-frame failure, swaps the WebView
 * for an alert icon and error text. Back navigation either reopens Segunda_Actividad or simply
 * finishes, depending on that activity's static estado_actividad flag.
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

public class BuscadorTrabajadoresActivity extends Activity {

    private static final String TAG = "BuscaTrabajadores->";
    private WebView wv_buscador_trabajadores;
    private ImageView iv_alert;
    private TextView tv_titulo, tv_error;
    private Aplicacion_Variables app;
    private ProgressBar pb_load_webview;
    private Typeface TF, TFB;
    private String url;
    private String usuario;
    private String password_encoded;

    private WebSettings webSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buscador_trabajadores);

        app = (Aplicacion_Variables) getApplicationContext();
        url = getResources().getString(R.string.rrhh_url_buscador_trabajador);
        usuario = app.getUsuario();
        // Uses the same encoding as the approval screen: Base64 without padding, escaped later
        // with Uri.encode so the value survives in the query string.
        password_encoded = Base64.encodeToString(app.getPassword().getBytes(), Base64.NO_PADDING);
        tv_titulo = (TextView) findViewById(R.id.tv_titulo);
        tv_error = (TextView) findViewById(R.id.tv_error);
        iv_alert = (ImageView) findViewById(R.id.iv_alert);
        pb_load_webview = (ProgressBar) findViewById(R.id.pb_load_webview);

        TF = Typeface.createFromAsset(getAssets(), "font/Vinci_Sans_Regular.otf");
        TFB = Typeface.createFromAsset(getAssets(), "font/Vinci_Sans_Black.otf");

        //Obtencion WebView del layout
        wv_buscador_trabajadores = (WebView) findViewById(R.id.wv_buscador_trabajadores);
        //Asignar Fonts
        tv_titulo.setTypeface(TF);
        tv_error.setTypeface(TF);

        //Habilitar Javascript
        webSettings = wv_buscador_trabajadores.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //Modificar color de fondo
        wv_buscador_trabajadores.setBackgroundColor(Color.TRANSPARENT);

        wv_buscador_trabajadores.setWebChromeClient(new WebChromeClient());

        //Carga de WebView
        wv_buscador_trabajadores.loadUrl(url+"?usu="+Uri.encode(usuario)+"&pw="+Uri.encode(password_encoded));

        wv_buscador_trabajadores.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                //Retirar Spinner de carga cuado la pagina termine de cargar
                pb_load_webview.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors for images, scripts or other sub-resources are ignored; only a failure of
                // the page itself replaces the WebView with the error views.
                if (!request.isForMainFrame()) return;

                wv_buscador_trabajadores.setVisibility(View.GONE);
                iv_alert.setVisibility(View.VISIBLE);
                tv_error.setVisibility(View.VISIBLE);
            }

        });


    }

    @Override
    public void onBackPressed() {
        // When estado_actividad is false, a Segunda_Actividad is started with
        // FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above it if an instance is already
        // in the task. Otherwise this activity just finishes and the screen below it reappears.
        if (Segunda_Actividad.estado_actividad == false) {
            Intent segunda_actividad = new Intent(getApplicationContext(), Segunda_Actividad.class);
            segunda_actividad.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(segunda_actividad);
        } else {
            finish();
        }
    }
}
