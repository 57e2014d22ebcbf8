/*
 * Shows a server web page inside a WebView, signing in by passing the stored user name and a
 * Base64-encoded password as query parameters on a URL taken from resources. A progress bar stays
 * visible until a page finishes loading. If the main page fails to load, the WebView is hidden and
 * an error icon and text are shown instead. Back navigation either opens Segunda_Actividad or
 * simply closes this screen, depending on a static flag on that class.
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

public class IngresosContabilidadActivity extends Activity {

    private WebView wv_ingresos_contabilidad;
    private Typeface TF, TFB;
    private String url, usuario, password_encoded;
    private WebSettings webSettings;
    private static final String TAG = "IngresosConta->";
    private Aplicacion_Variables app;
    private TextView tv_error, tv_titulo;
    private ImageView iv_alert;
    private ProgressBar pb_load_webview;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ingresos_contabilidad);

        //Obtenemos la instancia de la aplicacion
        app = (Aplicacion_Variables) getApplicationContext();

        //Seteamos url al iniciar
        url = getString(R.string.url_ingreso_tesoreria);

        // Cargamos usuario y contraseña
        usuario = app.getUsuario();
        // NO_PADDING drops the trailing = signs, so a two-byte password such as "ab" becomes "YWI"
        // rather than "YWI="; Uri.encode below then escapes characters like + and / so the value
        // survives in the query string.
        password_encoded = Base64.encodeToString(
                app.getPassword().getBytes(),
                Base64.NO_PADDING);

        //Encontramos referencia de las vistas
        tv_titulo = (TextView) findViewById(R.id.tv_titulo);
        tv_error = (TextView) findViewById(R.id.tv_error);
        iv_alert = (ImageView) findViewById(R.id.iv_alert);
        pb_load_webview = (ProgressBar) findViewById(R.id.pb_load_webview);

        //Carga de la fuente
        TF = Typeface.createFromAsset(getAssets(), "font/Vinci_Sans_Black.otf");
        TFB = Typeface.createFromAsset(getAssets(), "font/Vinci_Sans_Black.otf");

        wv_ingresos_contabilidad = (WebView) findViewById(R.id.wv_ingresos_contabilidad);
        tv_error.setTypeface(TF);

        webSettings = wv_ingresos_contabilidad.getSettings();

        // JavaScript and DOM storage are switched on for the loaded page; the transparent
        // background lets the layout behind the WebView show through.
        wv_ingresos_contabilidad.getSettings().setJavaScriptEnabled(true);
        wv_ingresos_contabilidad.getSettings().setDomStorageEnabled(true);
        wv_ingresos_contabilidad.setBackgroundColor(Color.TRANSPARENT);
        wv_ingresos_contabilidad.setWebChromeClient(new WebChromeClient());
        wv_ingresos_contabilidad.loadUrl(url + "?usu=" + Uri.encode(usuario) + "&pw=" + Uri.encode(password_encoded));

        wv_ingresos_contabilidad.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after each finished page load. The shown code never makes the progress bar
                // visible again, so it stays hidden after the first completed load.
                pb_load_webview.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors for sub-resources such as images or scripts are ignored, so only a failed
                // main document replaces the page with the error view.
                if (!request.isForMainFrame()) return;
                wv_ingresos_contabilidad.setVisibility(View.GONE);
                iv_alert.setVisibility(View.VISIBLE);
                tv_error.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // When the flag is false, Segunda_Actividad is started with CLEAR_TOP, which removes any
        // activities above an existing instance of it; when the flag is true, this screen just
        // finishes.
        if(!Segunda_Actividad.estado_actividad)
        {
            //Creamos intent y las propiedades de este
            Intent intent = new Intent(getApplicationContext(), Segunda_Actividad.class);
            //Cerramos las actividades que estén sobre Segunda_Actividad
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            //Inicializamos intent
            startActivity(intent);
        }
        else
        {
            //Cerramos actividad
            finish();
        }
    }

}
