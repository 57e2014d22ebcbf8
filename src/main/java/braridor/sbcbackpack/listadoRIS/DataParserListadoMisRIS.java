/*
 * Turns a JSON array string into SpacecraftListadoMisRIS records off the UI thread, then attaches
 * them to a ListView through CustomAdapterListadoMisRIS. A progress dialog covers the parse: it is
 * shown in onPreExecute and dismissed in onPostExecute, whose result code picks between an error
 * toast and setting the adapter.
 */
package braridor.sbcbackpack.listadoRIS;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataParserListadoMisRIS extends AsyncTask<Void, Void, Integer>
{
    Context c;
    ListView lv;
    String jsonData;

    ProgressDialog pd;

    ArrayList<SpacecraftListadoMisRIS> spacecrafts = new ArrayList<>();
    CustomAdapterListadoMisRIS adapter;

    public DataParserListadoMisRIS(Context c, ListView lv, String jsonData) {
        this.c = c;
        this.lv = lv;
        this.jsonData = jsonData;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        pd = new ProgressDialog(c);
        pd.setTitle("Cargando");
        pd.setMessage("Espere por favor");
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Runs on a worker thread, so it only fills the list; views are touched only in
        // onPostExecute on the UI thread.
        return this.parseData();
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        pd.dismiss();

        // parseData returns 0 only on JSONException; then the adapter is left unset and any
        // records parsed before the error are not shown.
        if(result == 0)
        {
            Toast.makeText(c, "Error al procesar los datos", Toast.LENGTH_SHORT).show();
        }

        else
        {
            //SETEAR ADAPTER
            if(adapter == null)
            {
                adapter = new CustomAdapterListadoMisRIS(c, spacecrafts);
                lv.setAdapter(adapter);
            }

            else
            {
                adapter.addAll(spacecrafts);
                adapter.notifyDataSetChanged();

            }
        }
    }

    private int parseData()
    {
        try
        {
            JSONArray ja = new JSONArray(jsonData);
            JSONObject jo = null;
            spacecrafts.clear();

            SpacecraftListadoMisRIS spacecraft;

            for(int i=0; i<ja.length(); i++)
            {
                jo = ja.getJSONObject(i);

                // Each element must hold folio as an int plus tipo, faena, estado and fecha; a
                // missing key or a non-numeric folio throws JSONException and fails the whole
                // parse.
                int folio = jo.getInt("folio");
                String tipo = jo.getString("tipo");
                String faena = jo.getString("faena");
                String estado = jo.getString("estado");
                String fecha = jo.getString("fecha");

                spacecraft = new SpacecraftListadoMisRIS();
                spacecraft.setFolio(folio);
                spacecraft.setTipo(tipo);
                spacecraft.setFaena(faena);
                spacecraft.setEstado(estado);
                spacecraft.setFecha(fecha);

                spacecrafts.add(spacecraft);
            }

            // An empty array "[]" also ends here with 1, so the adapter is set with an empty list.
            return 1; //SIGNIFICA QUE ESTÁ TODO OK
        }

        catch (JSONException e)
        {
            e.printStackTrace();;
        }

        return 0;
    }

}
