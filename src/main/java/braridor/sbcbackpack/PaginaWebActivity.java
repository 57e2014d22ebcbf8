/*
 * Shared base for the company web pages: a subclass passes only its layout, WebView id and URL
 * resource, and onCreate loads that URL with the stored user and Base64 password as usu and pw.
 * The progress bar hides when a page finishes; a failed main document swaps the WebView for the
 * alert image and error text.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.msebera.android.httpclient.extras.Base64;

/** Pantalla con una página de la empresa abierta con el usuario y la contraseña (usu, pw). */
public abstract class PaginaWebActivity extends Activity {

    /**
     * Set once by each subclass's no-argument constructor, which lets Android instantiate the
     * subclass like any activity.
     */
    private final int layout, id_web_view, id_url;
    private WebView web_view;
    private ProgressBar pb_load_webview;
    private ImageView iv_alert;
    private TextView tv_titulo, tv_error;

    protected PaginaWebActivity(int layout, int id_web_view, int id_url) {
        this.layout = layout;
        this.id_web_view = id_web_view;
        this.id_url = id_url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);

        Aplicacion_Variables app = (Aplicacion_Variables) getApplicationContext();
        String url = getString(id_url);
        String usuario = app.getUsuario();
        // Same Base64 settings as the login request, so pw carries what the server received as
        // password at login.
        String password_encoded = Base64.encodeToString(app.getPassword().getBytes(), Base64.NO_PADDING);

        // Any layout used with this class must contain these four ids plus its WebView, or the
        // calls below fail on null.
        tv_titulo = (TextView) findViewById(R.id.tv_titulo);
        tv_error = (TextView) findViewById(R.id.tv_error);
        iv_alert = (ImageView) findViewById(R.id.iv_alert);
        pb_load_webview = (ProgressBar) findViewById(R.id.pb_load_webview);
        web_view = (WebView) findViewById(id_web_view);

        tv_titulo.setTypeface(Typeface.createFromAsset(getAssets(), "font/Vinci_Sans_Black.otf"));
        tv_error.setTypeface(Typeface.createFromAsset(getAssets(), "font/Vinci_Sans_Regular.otf"));

        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.getSettings().setDomStorageEnabled(true);
        web_view.setBackgroundColor(Color.TRANSPARENT);
        web_view.setWebChromeClient(new WebChromeClient());
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pb_load_webview.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors from images, scripts or subframes are ignored; only a failed main
                // document hides the page.
                if (!request.isForMainFrame()) return;
                pb_load_webview.setVisibility(View.GONE);
                web_view.setVisibility(View.GONE);
                iv_alert.setVisibility(View.VISIBLE);
                tv_error.setVisibility(View.VISIBLE);
            }
        });
        // Encoded because Base64 text may contain '+' and '/', which would otherwise change
        // meaning in the query string.
        web_view.loadUrl(url + "?usu=" + Uri.encode(usuario) + "&pw=" + Uri.encode(password_encoded));
    }

    @Override
    public void onBackPressed() {
        // When Segunda_Actividad reports it is not running, Back starts it with CLEAR_TOP instead
        // of just closing this page.
        if (!Segunda_Actividad.estado_actividad) {
            Intent intent = new Intent(getApplicationContext(), Segunda_Actividad.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            finish();
        }
    }
}
