/*
 * Downloads the user's notifications in the background and shows them in a ListView.
 * doInBackground opens the connection through Connector, reads the whole body as UTF-8 text and
 * parses it as a JSON array. Each element becomes a map holding only the keys in CAMPOS.
 * onPostExecute runs on the UI thread and uses null as the one failure signal, for no connection,
 * a read error or bad JSON. On null it shows a toast, and otherwise it binds the maps to
 * item_notificacion through a SimpleAdapter.
 */
package braridor.sbcbackpack.notificaciones;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import braridor.sbcbackpack.R;

/**
 * Descarga el listado de notificaciones del usuario (arreglo JSON de {titulo, mensaje, fecha}) en
 * segundo plano y lo muestra en el ListView.
 */
public class DownloaderListadoNotificaciones extends AsyncTask<Void, Void, List<Map<String, String>>>
{
    /**
     * The order matters: SimpleAdapter pairs each key with the view id at the same index in
     * onPostExecute, so titulo goes to txt_titulo_notificacion, mensaje to
     * txt_mensaje_notificacion and fecha to txt_fecha_notificacion.
     */
    private static final String[] CAMPOS = {"titulo", "mensaje", "fecha"};

    Context c;
    String urlAddress;
    ListView lv;

    public DownloaderListadoNotificaciones(Context c, String urlAddress, ListView lv) {
        this.c = c;
        this.urlAddress = urlAddress;
        this.lv = lv;
    }

    @Override
    protected List<Map<String, String>> doInBackground(Void... params)
    {
        // A null connection returns at once, so the finally block never runs with a null con.
        HttpURLConnection con = Connector.connect(urlAddress);
        if(con == null)
        {
            return null;
        }

        try
        {
            BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line breaks, so one newline is appended per line; JSON parsing
            // ignores that whitespace.
            while( (line = br.readLine()) != null )
            {
                sb.append(line).append("\n");
            }
            br.close();

            // Any body that is not a top-level array, such as an object or an error page, throws
            // JSONException and ends in the null result below.
            JSONArray ja = new JSONArray(sb.toString());
            List<Map<String, String>> notificaciones = new ArrayList<>();
            for(int i=0; i<ja.length(); i++)
            {
                JSONObject jo = ja.getJSONObject(i);
                Map<String, String> notificacion = new HashMap<>();
                for (String campo : CAMPOS) {
                    // optString returns an empty string for a missing key, so every map has all
                    // three keys and the adapter never sees a null.
                    notificacion.put(campo, jo.optString(campo));
                }
                notificaciones.add(notificacion);
            }
            return notificaciones;
        }
        catch (IOException | JSONException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs on the success path too, after the return value is computed, so the connection
            // is released in every case except the early null return.
            con.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<Map<String, String>> notificaciones) {
        // Null covers both a connection failure and a parse failure, and either one gets the same
        // internet-error toast. An empty array is not null, so it sets an adapter with no rows.
        if(notificaciones == null)
        {
            Toast.makeText(c, R.string.error_internet, Toast.LENGTH_SHORT).show();
            return;
        }
        lv.setAdapter(new SimpleAdapter(c, notificaciones, R.layout.item_notificacion, CAMPOS,
                new int[]{R.id.txt_titulo_notificacion, R.id.txt_mensaje_notificacion, R.id.txt_fecha_notificacion}));
    }
}
