/*
 * Shows a server-rendered report list inside a WebView. onCreate reads the signed-in user's name
 * and password from the application object, Base64-encodes the password, and loads the URL from
 * the url_listado_reportes_faena string resource with both values as query parameters. Page script
 * talks back through the object registered as "Android", which can show a toast or close the
 * screen. The progress bar is hidden once a page finishes. Back navigation returns to
 * Segunda_Actividad when that class's static flag is false.
 */
package braridor.sbcbackpack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.extras.Base64;

import java.util.ArrayList;

public class Ver_RIS_Faena extends Activity {

    Aplicacion_Variables app;
    Typeface TF;
    Typeface TFB;
    TextView tv_titulo_listado_mis_ris;
    WebView wv_listado_mis_ris;

    //Toast
    private ArrayList<Toast> msjsToast = new ArrayList<Toast>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ver__ris__faena);
        // Portrait is locked so a rotation does not recreate the activity and reload the page.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Obtener instancia app
        app = (braridor.sbcbackpack.Aplicacion_Variables) getApplicationContext();

        //Font
        TF =  Typeface.createFromAsset(getAssets(), "font/Vinci_Sans_Regular.otf");
        TFB =  Typeface.createFromAsset(getAssets(), "font/Vinci_Sans_Black.otf");

        //Lugar donde se muestra el Titulo de la activity
        tv_titulo_listado_mis_ris = (TextView)findViewById(R.id.tv_titulo_listado_mis_ris);
        tv_titulo_listado_mis_ris.setTypeface(TF);

        //Definir ProgressBar
        final ProgressBar pb_load_webview = (ProgressBar)findViewById(R.id.pb_load_webview);

        //Datos de usuario
        final String usu = app.getUsuario();
        String pw = app.getPassword().toString() ;

        //Convertir password en modo Base64
        byte[] data = pw.getBytes();
        // NO_PADDING drops the trailing '=' characters, so "ab" becomes "YWI" rather than "YWI=".
        // The result can still contain '+' or '/', which Uri.encode escapes when the URL is built.
        String password = Base64.encodeToString(data, Base64.NO_PADDING);

        //URL
        final String URL_ListadoRIS = getResources().getString(R.string.url_listado_reportes_faena);

        //Web View
        wv_listado_mis_ris = (WebView)findViewById(R.id.wv_listado_mis_ris);

        //Habilitar Javascript
        wv_listado_mis_ris.getSettings().setJavaScriptEnabled(true);
        // A fully transparent background lets the layout behind the WebView show through until the
        // page paints.
        wv_listado_mis_ris.setBackgroundColor(0x00000000);

        wv_listado_mis_ris.setWebChromeClient(new WebChromeClient());

        // The bridge is registered before loadUrl so the first page can already call
        // Android.showToast and Android.cerrarActivity.
        wv_listado_mis_ris.addJavascriptInterface(new WebAppInterface(this), "Android");
        wv_listado_mis_ris.loadUrl(URL_ListadoRIS + "?usu=" + Uri.encode(usu) + "&pw=" + Uri.encode(password));

        wv_listado_mis_ris.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after any page finishes, including later navigations inside the WebView.
                // Nothing here shows the spinner again.
                pb_load_webview.setVisibility(View.GONE);
            }
        });

    }

    public class WebAppInterface {
        Context mContext;

        //Instantiate the interface and set the context
        WebAppInterface(Context c) {
            mContext = c;
        }

        // Mostrar mensajes tipo Toast
        @JavascriptInterface
        public void showToast(String toast) {
            // Cancelling earlier toasts first keeps only the newest message on screen, so rapid
            // calls from the page do not queue up.
            killAllToast();

            Toast mostrarMensaje = Toast.makeText(mContext, toast, Toast.LENGTH_SHORT);
            mostrarMensaje.show();

            msjsToast.add(mostrarMensaje);
        }

        // Cerrar Actividad
        @JavascriptInterface
        public void cerrarActivity() {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // When the flag is false, Segunda_Actividad is brought forward with CLEAR_TOP, which
        // removes any activities stacked above an existing instance. Otherwise this screen simply
        // closes.
        if(!Segunda_Actividad.estado_actividad) {
            Intent intent = new Intent(getApplicationContext(), Segunda_Actividad.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else {finish();}

    }

    /**
     * Cancels every tracked toast, skipping null entries, then empties the list, so after
     * showToast it holds exactly one toast.
     */
    private void killAllToast() { // to kill all toast
        for(Toast toast: msjsToast)
            if(toast !=null)
                toast.cancel();
        msjsToast.clear();
    }
}
