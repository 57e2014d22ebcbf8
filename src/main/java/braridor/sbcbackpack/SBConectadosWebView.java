/*
 * Activity that loads a page address taken from string resources into a WebView with JavaScript
 * enabled. If the main page fails to load, the WebView is hidden. The user leaves through the
 * button, or through the back key once the view is hidden.
 */
package braridor.sbcbackpack;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class SBConectadosWebView extends Activity {

    WebView web_view;
    Button btn_ir_aplicacion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sbconectados_web_view);

        // Instanciar botones
        btn_ir_aplicacion = (Button) findViewById(R.id.btn_ir_aplicacion);

        // URL
        String url =  getResources().getString(R.string.url_sbc_conectados);

        // WebView
        web_view = (WebView) findViewById(R.id.web_view);

        // ajustes
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.getSettings().setAllowUniversalAccessFromFileURLs(true);
        web_view.setBackgroundColor(Color.TRANSPARENT); // Color transparente

        // Setting webview to a web chrome client
        web_view.setWebChromeClient(new WebChromeClient());
        // Cargamos la URL
        web_view.loadUrl(url);
        // onPageFinished is overridden with an empty body, so a finished page load changes nothing
        // here; only the error callback has an effect.
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures hide the view; a failing image, script or other
                // subresource leaves the page visible.
                if (!request.isForMainFrame()) return;
                // OCULTAR WEBVIEW SI TUVO ALGUN ERROR
                web_view.setVisibility(View.GONE);
            }
        });

        // Listener btn_ir_aplicacion
        btn_ir_aplicacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to whichever activity started this one, regardless of the
                // WebView history.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Once the view is hidden, back falls through to the default behaviour and closes the
        // activity. While it is visible, back only walks the WebView history, and on a page with
        // no history it does nothing, which leaves the button as the way out.
        if(web_view.getVisibility() == View.VISIBLE){
            // Si WebView está visible puedo volver hacia atrás si hay

            if(web_view.canGoBack()){
                web_view.goBack();
            }
        }else{
            // Si no esta visible el webview cerramos el activity
            super.onBackPressed();
        }
    }


}
