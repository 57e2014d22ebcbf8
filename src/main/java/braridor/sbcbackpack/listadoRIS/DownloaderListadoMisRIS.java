/*
 * Fetches the report list from a URL off the UI thread, reading the whole response into one
 * string, and hands that string to DataParserListadoMisRIS for parsing and display. A progress
 * dialog covers the download, and onPostExecute chooses between a "no reports" toast and starting
 * the parser.
 */
package braridor.sbcbackpack.listadoRIS;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import braridor.sbcbackpack.notificaciones.Connector;

public class DownloaderListadoMisRIS extends AsyncTask<Void, Void, String>
{
    Context c;
    String urlAddress;
    ListView lv;

    ProgressDialog pd;

    public DownloaderListadoMisRIS(Context c, String urlAddress, ListView lv) {
        this.c = c;
        this.urlAddress = urlAddress;
        this.lv = lv;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        pd = new ProgressDialog(c);
        pd.setTitle("Cargando");
        pd.setMessage("Espere por favor...");
        pd.show();
    }

    @Override
    protected String doInBackground(Void... params)
    {
        return this.downloadData();
    }

    @Override
    protected void onPostExecute(String jsonData) {
        super.onPostExecute(jsonData);

        Log.e("RIS_JSON","" + jsonData);

        pd.dismiss();

        // null means Connector.connect gave no connection or reading failed with IOException.
        if(jsonData == null)
        {
            Toast.makeText(c, "No hay Reportes", Toast.LENGTH_SHORT).show();
        }

        else
        {
            //PASAR LOS DATOS DEL JSON AL PARSER
            new DataParserListadoMisRIS(c, lv, jsonData).execute();
        }
        // Catches a response too short to hold any record: "[]" is read back as "[]\n", length 3,
        // so this toast appears while the parser still runs and shows an empty list.
        if (jsonData != null && jsonData.length() < 4){
            Toast.makeText(c, "No posee Reportes", Toast.LENGTH_SHORT).show();
        }
    }

    private String downloadData()
    {
        HttpURLConnection con = Connector.connect(urlAddress);
        if(con == null)
        {
            return null;
        }

        InputStream is = null;
        try
        {
            is = new BufferedInputStream(con.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            StringBuffer sb = new StringBuffer();

            String line = "";
            while( (line = br.readLine()) != null )
            {
                // readLine strips line endings, so one newline is appended per line; a one-line
                // body therefore grows by one character.
                sb.append(line+"\n");
            }

            br.close();

            return sb.toString();
        }

        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closes the stream when reading throws before br.close is reached; on the normal path
            // the stream is closed again here after br.close.
            if(is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }
}
