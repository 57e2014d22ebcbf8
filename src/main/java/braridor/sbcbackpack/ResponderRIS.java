/*
 * Activity that shows a list loaded from the server for the current user. onCreate applies the
 * regular font to the title and builds a request URL from the user held by the application object,
 * passing that user through Uri.encode so characters such as spaces or ampersands cannot break the
 * query string. It then hands the URL and the ListView to DownloaderListadoMisRIS, which runs
 * asynchronously.
 */
package braridor.sbcbackpack;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import braridor.sbcbackpack.listadoRIS.DownloaderListadoMisRIS;

public class ResponderRIS extends Activity {

    Typeface TF, TFB;
    TextView tv_titulo_responder_ris;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_responder_ris);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Instanciamos las fuentes
        TF = Typeface.createFromAsset(getAssets(), "font/Vinci_Sans_Regular.otf");
        TFB = Typeface.createFromAsset(getAssets(), "font/Vinci_Sans_Black.otf");

        tv_titulo_responder_ris = (TextView) findViewById(R.id.tv_titulo_responder_ris);

        //Aplicando fuentes
        tv_titulo_responder_ris.setTypeface(TF);

        // URL del archivo
        String url = "https://intranet.empresa.example/register.php?usu=" + Uri.encode(((Aplicacion_Variables) getApplicationContext()).getUsuario()) + "&ac=listar_ris_hseq";

        // Lista
        ListView lv = (ListView) findViewById(R.id.lv);

        // Llamada
        new DownloaderListadoMisRIS(ResponderRIS.this, url, lv).execute();
    }

    @Override
    public void onBackPressed() {
        // When the static flag is false, Segunda_Actividad is started with
        // FLAG_ACTIVITY_CLEAR_TOP, which brings an existing instance forward and finishes the
        // activities above it in the task, this one included; when the flag is true, this activity
        // simply finishes and returns to whatever is below it.
        if (Segunda_Actividad.estado_actividad == false) {
            Intent intent = new Intent(ResponderRIS.this, Segunda_Actividad.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            finish();
        }

    }
}
