/*
 * Binds a list of SpacecraftListadoMisRIS records to card rows of a ListView, showing folio, tipo,
 * faena, estado and fecha in one asset font. The estado text is colored by its value, and tapping
 * a row opens ResponderRIS2 with that row's folio. The list comes from the constructor or is
 * replaced whole by addAll, which triggers a redraw, while isOnlineNet separately tests
 * connectivity by running a ping process.
 */
package braridor.sbcbackpack.listadoRIS;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import braridor.sbcbackpack.R;
import braridor.sbcbackpack.ResponderRIS2;

public class CustomAdapterListadoMisRIS extends BaseAdapter
{
    Context c;
    ArrayList<SpacecraftListadoMisRIS> spacecrafts;

    LayoutInflater inflater;
    Typeface TF;

    public CustomAdapterListadoMisRIS(Context c, ArrayList<SpacecraftListadoMisRIS> spacecrafts) {
        this.c = c;
        this.spacecrafts = spacecrafts;

        // The typeface is loaded once here and shared by every row, instead of being read from
        // assets on each getView call.
        TF = Typeface.createFromAsset(c.getAssets(),"font/Vinci_Sans_Regular.otf");
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return spacecrafts.size();
    }

    @Override
    public Object getItem(int pos) {
        return spacecrafts.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The row id is the record's folio, so two records with the same folio report the same id.
        return spacecrafts.get(pos).getFolio();
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        //inflate/inicializar view con custom layout
        if (view == null) {
            // Rows are recycled: a view is inflated only when the ListView has none to reuse, so
            // every field below must be set again for each position.
            view = inflater.inflate(R.layout.content_activity_ver_mis__ris_cardview, parent, false);
        }

        TextView txtFolio = (TextView) view.findViewById(R.id.txt_folio);
        TextView txtTipo = (TextView) view.findViewById(R.id.txt_tipo);
        TextView txtFaena = (TextView) view.findViewById(R.id.txt_faena);
        TextView txtEstado = (TextView) view.findViewById(R.id.txt_estado);
        TextView txtFecha = (TextView) view.findViewById(R.id.txt_fecha);

        txtFolio.setTypeface(TF);
        txtTipo.setTypeface(TF);
        txtFaena.setTypeface(TF);
        txtEstado.setTypeface(TF);
        txtFecha.setTypeface(TF);

        //obtener datos del arraylist por pos
        //updatear/set text en textviews
        txtFolio.setText(spacecrafts.get(pos).getFolio()+"");
        txtTipo.setText(spacecrafts.get(pos).getTipo());
        txtFaena.setText(spacecrafts.get(pos).getFaena());
        txtEstado.setText(spacecrafts.get(pos).getEstado());
        txtFecha.setText(spacecrafts.get(pos).getFecha());

        // Resetting to black first matters for recycled views, which would otherwise keep the
        // color of an earlier row; a reused row that showed "Rechazado" in red and now shows any
        // other estado stays black.
        txtEstado.setTextColor(Color.BLACK);
        if (spacecrafts.get(pos).getEstado().equals("Asignado")){
            txtEstado.setTextColor(c.getResources().getColor(R.color.Green));
        }
        if (spacecrafts.get(pos).getEstado().equals("En Revisi\u00f3n")) {
            txtEstado.setTextColor(c.getResources().getColor(R.color.Orange));
        }
        if (spacecrafts.get(pos).getEstado().equals("Rechazado")){
            txtEstado.setTextColor(c.getResources().getColor(R.color.Red));
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The folio is read when the row is clicked, so folio 42 becomes the string "42"
                // passed as the FOLIO extra.
                String id = spacecrafts.get(pos).getFolio()+"";

                Intent intent = new Intent(c, ResponderRIS2.class);
                intent.putExtra("FOLIO",id);
                c.startActivity(intent);
            }
        });

        return view;
    }

    public void addAll(ArrayList<SpacecraftListadoMisRIS> spacecrafts) {
        // Replaces the list reference rather than appending to it, so the old records are dropped
        // from the view.
        this.spacecrafts = spacecrafts;
        notifyDataSetChanged();
    }

    //METODO QUE COMPRUEBA LA CONEXIÓN A INTERNET HACIENDO PING
    public Boolean isOnlineNet() {

        try {
            // Blocks the calling thread until the single ping exits; exit code 0 means a reply
            // came back, and any exception, including an interrupted wait, yields false.
            Process p = java.lang.Runtime.getRuntime().exec("ping -c 1 www.google.es");
            int val           = p.waitFor();
            p.destroy();
            return (val == 0);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }


}
