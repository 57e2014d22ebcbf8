/*
 * Shows a list of HSE report objects as rows, giving the status and severity labels colours and
 * opening a detail screen when a row is tapped. Two lists are shared: array_reportes_hse is what
 * the rows show, and array_reportes_hse_temp keeps the list passed to the constructor. Both
 * filters search array_reportes_hse_temp in performFiltering, which the Filter framework runs off
 * the UI thread. Their publishResults then swaps the shown list and calls notifyDataSetChanged, so
 * getCount, getItem and getView work on the filtered rows.
 */
package braridor.sbcbackpack;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class Reportes_HSE_Adapter extends BaseAdapter implements Filterable
{
    private static final String TAG = "HSEQ_Reportes_Adap->";
    LayoutInflater layout_inflater;
    Context ctx;
    ArrayList<Reportes_HSE_Class> array_reportes_hse;
    /**
     * Source list for both filters; it is never reassigned after construction, so a narrowed view
     * can always be widened again to every report.
     */
    ArrayList<Reportes_HSE_Class> array_reportes_hse_temp;
    Custom_Filter_General custom_filter_general;
    Custom_Filter_General_V2 custom_filter_general_v2;
    /**
     * Selects which detail activity a row tap opens; it is compared against three exact strings in
     * the click listener.
     */
    String origen_tipo_reporte;

    /**
     * These row views are fields, not locals; each getView call overwrites them, so they point
     * only at the row most recently built.
     */
    TextView tv_folio_2,  tv_tipo_reporte_2, tv_estado_2, tv_faena_2, tv_fecha_2, tv_potencial_gravedad_1, tv_potencial_gravedad_2;

    public Reportes_HSE_Adapter(Context ctx, ArrayList<Reportes_HSE_Class> array_reportes_hse, String origen_tipo_reporte)
    {
        this.ctx = ctx;
        this.array_reportes_hse = array_reportes_hse;
        // Both fields start as the same list reference. Filtering later assigns a new list to
        // array_reportes_hse only, so this one stays the full source.
        this.array_reportes_hse_temp = array_reportes_hse;
        this.origen_tipo_reporte = origen_tipo_reporte;
        layout_inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the list currently shown, which after a filter runs is the filtered result rather
     * than the constructor's list.
     */
    public ArrayList<Reportes_HSE_Class> getData()
    {
        return this.array_reportes_hse;
    }

    @Override
    public int getCount()
    {
        // Counts the shown list, so the row count shrinks and grows as filters publish results.
        return array_reportes_hse.size();
    }

    @Override
    public Object getItem(int position)
    {
        return array_reportes_hse.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the row index, so the same report can get a different id after filtering.
        return position;
    }

    @Override
    public View getView(final int  position, View view, ViewGroup parent)
    {
        // A new row is inflated from the layout on each call; the view argument is not used.
        View fila = layout_inflater.inflate(R.layout.content_item_listado_reportes_hse, null);

        tv_folio_2 = (TextView) fila.findViewById(R.id.tv_folio_2);
        tv_tipo_reporte_2 = (TextView) fila.findViewById(R.id.tv_tipo_reporte_2);
        tv_estado_2 = (TextView) fila.findViewById(R.id.tv_estado_2);
        tv_faena_2 = (TextView) fila.findViewById(R.id.tv_faena_2);
        tv_fecha_2 = (TextView) fila.findViewById(R.id.tv_fecha_2);
        tv_potencial_gravedad_1 = (TextView) fila.findViewById(R.id.tv_potencial_gravedad_1);
        tv_potencial_gravedad_2 = (TextView) fila.findViewById(R.id.tv_potencial_gravedad_2);

        Log.e(TAG, array_reportes_hse.get(position).getFoto());

        tv_folio_2.setText(array_reportes_hse.get(position).getFolio());
        tv_tipo_reporte_2.setText(array_reportes_hse.get(position).getTipo_reporte());
        tv_estado_2.setText(array_reportes_hse.get(position).getEstado());
        tv_faena_2.setText(array_reportes_hse.get(position).getFaena());
        tv_fecha_2.setText(array_reportes_hse.get(position).getFecha());
        tv_potencial_gravedad_2.setText(array_reportes_hse.get(position).getPotencial_gravedad());

        // Status colours use exact, case-sensitive matches: Reportado gives green, Cerrado red,
        // and Asignado, Rechazado or En Revisión orange. Any other status keeps the layout's
        // default text colour.
        if (array_reportes_hse.get(position).getEstado().equals("Reportado"))
        {
            tv_estado_2.setTextColor(ctx.getResources().getColor(R.color.Green));
        }
        else if (array_reportes_hse.get(position).getEstado().equals("Cerrado"))
        {
            tv_estado_2.setTextColor(ctx.getResources().getColor(R.color.Red));
        }
        else if (array_reportes_hse.get(position).getEstado().equals("Asignado"))
        {
            tv_estado_2.setTextColor(ctx.getResources().getColor(R.color.Orange));
        }
        else if (array_reportes_hse.get(position).getEstado().equals("Rechazado"))
        {
            tv_estado_2.setTextColor(ctx.getResources().getColor(R.color.Orange));
        }
        else if (array_reportes_hse.get(position).getEstado().equals("En Revisión"))
        {
            tv_estado_2.setTextColor(ctx.getResources().getColor(R.color.Orange));
        }

        // An empty severity hides both the label and the value. The else branch sets them visible
        // again, so each row's visibility is set explicitly either way.
        if(array_reportes_hse.get(position).getPotencial_gravedad().equals(""))
        {
            tv_potencial_gravedad_1.setVisibility(View.GONE);
            tv_potencial_gravedad_2.setVisibility(View.GONE);
        }
        else
        {
            tv_potencial_gravedad_1.setVisibility(View.VISIBLE);
            tv_potencial_gravedad_2.setVisibility(View.VISIBLE);

            // Each severity tier accepts either a localized string resource or fixed Spanish
            // words. For example, "Leve" or the ris_medio text both get rgb(241, 245, 29). A value
            // matching none of the four tiers keeps the default colour.
            if (array_reportes_hse.get(position).getPotencial_gravedad().equals(ctx.getResources().getString(R.string.ris_bajo)) || array_reportes_hse.get(position).getPotencial_gravedad().equals("Despreciable"))
            {
                tv_potencial_gravedad_2.setTextColor(Color.rgb(87, 245, 29));
            }
            else if (array_reportes_hse.get(position).getPotencial_gravedad().equals(ctx.getResources().getString(R.string.ris_medio)) || array_reportes_hse.get(position).getPotencial_gravedad().equals("Leve"))
            {
                tv_potencial_gravedad_2.setTextColor(Color.rgb(241, 245, 29));
            }
            else if (array_reportes_hse.get(position).getPotencial_gravedad().equals(ctx.getResources().getString(R.string.ris_alto)) || array_reportes_hse.get(position).getPotencial_gravedad().equals("Mediano"))
            {
                tv_potencial_gravedad_2.setTextColor(Color.rgb(245, 177, 29));
            }
            else if (array_reportes_hse.get(position).getPotencial_gravedad().equals(ctx.getResources().getString(R.string.ris_inaceptable)) || array_reportes_hse.get(position).getPotencial_gravedad().equals("Mayor") || array_reportes_hse.get(position).getPotencial_gravedad().equals("Significativo"))
            {
                tv_potencial_gravedad_2.setTextColor(Color.rgb(232, 0, 12));
            }
        }

        // The listener captures position and reads array_reportes_hse only when tapped. The report
        // is serialized to JSON with Gson and passed in the "reporte" extra.
        fila.setOnClickListener(new View.OnClickListener()
        {
        public void onClick(View v) {

            // Only these three origin values start an activity; any other origen_tipo_reporte
            // makes the tap do nothing.
            if (origen_tipo_reporte.equals("Listado_Mis_Reportes")) {
                Intent i = new Intent(ctx, HSEQ_Ver_Mis_Reportes_2.class);
                i.putExtra("reporte", new Gson().toJson(array_reportes_hse.get(position)));
                ctx.startActivity(i);
            } else if (origen_tipo_reporte.equals("Listado_Responder_Reportes")) {
                Intent i = new Intent(ctx, HSEQ_Responder_Reportes_2.class);
                i.putExtra("reporte", new Gson().toJson(array_reportes_hse.get(position)));
                ctx.startActivity(i);
            } else if (origen_tipo_reporte.equals("Listado_Administrar_Reportes")) {
                Intent i = new Intent(ctx, HSEQ_Administrar_Reportes_2.class);
                i.putExtra("reporte", new Gson().toJson(array_reportes_hse.get(position)));
                ctx.startActivity(i);
            }
        }
        });

        return fila;
    }

    /**
     * Creates the filter on first use and returns the same instance afterwards, so repeated calls
     * share one Filter and its queue of pending requests.
     */
    public Filter getFilter_General()
    {
        if(custom_filter_general==null)
        {
            custom_filter_general = new Custom_Filter_General();
        }

        return custom_filter_general;
    }

    public Filter getFilter_General_V2()
    {
        if(custom_filter_general_v2==null)
        {
            custom_filter_general_v2 = new Custom_Filter_General_V2();
        }

        return custom_filter_general_v2;
    }

    /**
     * The Filterable method returns no filter; callers must use getFilter_General or
     * getFilter_General_V2 to filter rows.
     */
    @Override
    public Filter getFilter()
    {
        return null;
    }

    /**
     * Field-by-field filter: the text is split into up to five parts, and a report is kept only
     * when every part matches its own field.
     */
    class Custom_Filter_General_V2 extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults results = new FilterResults();

            if(constraint!=null && constraint.length()>0)
            {
                // Constraint holds folio__tipo__estado__faena__gravedad
                constraint = constraint.toString().toUpperCase();
                // The limit of 5 keeps any extra "__" inside the fifth part (gravedad) instead of
                // producing more pieces. For example, "12__OBS" yields two parts.
                String[] splited = constraint.toString().split(Pattern.quote("__"), 5);

                String folio = "";
                String tipo = "";
                String estado = "";
                String faena = "";
                String gravedad = "";

                // Parts map by index to folio, tipo, estado, faena and gravedad. Missing parts
                // stay "", and because contains("") is always true, those fields match any report.
                // For "12__OBS", a report passes if its folio contains "12" and its type contains
                // "OBS", whatever its status, site or severity.
                for(int i = 0;i < splited.length; i ++) {

                    if(i == 0)
                    {
                        folio = splited[i];
                    }
                    else if(i==1) {
                        tipo = splited[i];
                    }
                    else if(i==2) {
                        estado = splited[i];
                    }
                    else if(i==3) {
                        faena = splited[i];
                    }
                    else if(i==4) {
                        gravedad = splited[i];
                    }
                }

                Log.e(TAG,"folio => " + folio);
                Log.e(TAG,"tipo => " + tipo);

                ArrayList<Reportes_HSE_Class> reportes_filtrados = new ArrayList<Reportes_HSE_Class>();

                for(int i= 0; i < array_reportes_hse_temp.size(); i++)
                {
                    // All five checks are joined with AND. Both sides are upper-cased, so matching
                    // ignores case; the date is not checked by this filter.
                    if(array_reportes_hse_temp.get(i).getFolio().toUpperCase().contains(folio) && array_reportes_hse_temp.get(i).getTipo_reporte().toUpperCase().contains(tipo) && array_reportes_hse_temp.get(i).getEstado().toUpperCase().contains(estado) && array_reportes_hse_temp.get(i).getFaena().toUpperCase().contains(faena) && array_reportes_hse_temp.get(i).getPotencial_gravedad().toUpperCase().contains(gravedad) )
                    {
                        // Each match is added as a new Reportes_HSE_Class built from the source
                        // item's getter values, not as the source object itself.
                        reportes_filtrados.add(new Reportes_HSE_Class( array_reportes_hse_temp.get(i).getFolio(), array_reportes_hse_temp.get(i).getTarjeta_stop(), array_reportes_hse_temp.get(i).getTipo_reporte(), array_reportes_hse_temp.get(i).getEstado(), array_reportes_hse_temp.get(i).getFecha(), array_reportes_hse_temp.get(i).getHora(), array_reportes_hse_temp.get(i).getFecha_hora(), array_reportes_hse_temp.get(i).getFaena(), array_reportes_hse_temp.get(i).getLugar_evento(), array_reportes_hse_temp.get(i).getNombre_reportador(), array_reportes_hse_temp.get(i).getCargo_reportador(), array_reportes_hse_temp.get(i).getEmpresa(), array_reportes_hse_temp.get(i).getQuien_reporta(), array_reportes_hse_temp.get(i).getTurno(), array_reportes_hse_temp.get(i).getClasificacion_conducta_tipo_hallazgo(), array_reportes_hse_temp.get(i).getPotencial_gravedad(), array_reportes_hse_temp.get(i).getClasificacion_reporte(), array_reportes_hse_temp.get(i).getAsociados_a_erc(), array_reportes_hse_temp.get(i).getParte_cuerpo_afectada(), array_reportes_hse_temp.get(i).getDescripcion_evento(), array_reportes_hse_temp.get(i).getAccion_inmediata(), array_reportes_hse_temp.get(i).getFoto(), array_reportes_hse_temp.get(i).getOrigen_reporte(), array_reportes_hse_temp.get(i).getUsuario_origen(), array_reportes_hse_temp.get(i).getRespuesta_usuario(), array_reportes_hse_temp.get(i).getRespuesta_nombre_completo_usuario(), array_reportes_hse_temp.get(i).getRespuesta_descripcion(), array_reportes_hse_temp.get(i).getRespuesta_foto(), array_reportes_hse_temp.get(i).getRechazo_usuario(), array_reportes_hse_temp.get(i).getRechazo_nombre_completo_usuario(), array_reportes_hse_temp.get(i).getRechazo_descripcion() ));
                    }
                }

                results.count = reportes_filtrados.size();
                results.values = reportes_filtrados;
            }
            else
            {
                // A null or empty constraint publishes the source list itself, restoring every
                // report.
                results.count = array_reportes_hse_temp.size();
                results.values = array_reportes_hse_temp;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // Replacing the shown list and then notifying makes the list view re-read getCount and
            // getView against the new rows.
            array_reportes_hse = (ArrayList<Reportes_HSE_Class>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Single-term filter: one search text is matched against any of six fields, so a report is
     * kept if at least one field contains it.
     */
    class Custom_Filter_General extends Filter
    {

        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {


            FilterResults results = new FilterResults();

            if(constraint!=null && constraint.length()>0)
            {
                // Upper-casing here and on each field makes the search case-insensitive. For
                // example, typing "cerr" becomes "CERR", which matches a status of "Cerrado"
                // because "CERRADO" contains it.
                constraint = constraint.toString().toUpperCase();
                ArrayList<Reportes_HSE_Class> reportes_filtrados = new ArrayList<Reportes_HSE_Class>();

                for(int i= 0; i < array_reportes_hse_temp.size(); i++)
                {
                    // Unlike the V2 filter, this one also searches the date and joins the checks
                    // with OR.
                    if(array_reportes_hse_temp.get(i).getFolio().toUpperCase().contains(constraint) || array_reportes_hse_temp.get(i).getTipo_reporte().toUpperCase().contains(constraint) || array_reportes_hse_temp.get(i).getEstado().toUpperCase().contains(constraint) || array_reportes_hse_temp.get(i).getFaena().toUpperCase().contains(constraint) || array_reportes_hse_temp.get(i).getFecha().toUpperCase().contains(constraint)  || array_reportes_hse_temp.get(i).getPotencial_gravedad().toUpperCase().contains(constraint))
                    {
                        reportes_filtrados.add(new Reportes_HSE_Class( array_reportes_hse_temp.get(i).getFolio(), array_reportes_hse_temp.get(i).getTarjeta_stop(), array_reportes_hse_temp.get(i).getTipo_reporte(), array_reportes_hse_temp.get(i).getEstado(), array_reportes_hse_temp.get(i).getFecha(), array_reportes_hse_temp.get(i).getHora(), array_reportes_hse_temp.get(i).getFecha_hora(), array_reportes_hse_temp.get(i).getFaena(), array_reportes_hse_temp.get(i).getLugar_evento(), array_reportes_hse_temp.get(i).getNombre_reportador(), array_reportes_hse_temp.get(i).getCargo_reportador(), array_reportes_hse_temp.get(i).getEmpresa(), array_reportes_hse_temp.get(i).getQuien_reporta(), array_reportes_hse_temp.get(i).getTurno(), array_reportes_hse_temp.get(i).getClasificacion_conducta_tipo_hallazgo(), array_reportes_hse_temp.get(i).getPotencial_gravedad(), array_reportes_hse_temp.get(i).getClasificacion_reporte(), array_reportes_hse_temp.get(i).getAsociados_a_erc(), array_reportes_hse_temp.get(i).getParte_cuerpo_afectada(), array_reportes_hse_temp.get(i).getDescripcion_evento(), array_reportes_hse_temp.get(i).getAccion_inmediata(), array_reportes_hse_temp.get(i).getFoto(), array_reportes_hse_temp.get(i).getOrigen_reporte(), array_reportes_hse_temp.get(i).getUsuario_origen(), array_reportes_hse_temp.get(i).getRespuesta_usuario(), array_reportes_hse_temp.get(i).getRespuesta_nombre_completo_usuario(), array_reportes_hse_temp.get(i).getRespuesta_descripcion(), array_reportes_hse_temp.get(i).getRespuesta_foto(), array_reportes_hse_temp.get(i).getRechazo_usuario(), array_reportes_hse_temp.get(i).getRechazo_nombre_completo_usuario(), array_reportes_hse_temp.get(i).getRechazo_descripcion() ));
                    }
                }

                results.count = reportes_filtrados.size();
                results.values = reportes_filtrados;
            }
            else
            {
                // As in the V2 filter, clearing the search text shows the full source list again.
                results.count = array_reportes_hse_temp.size();
                results.values = array_reportes_hse_temp;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // The results' values are cast back to a report list. Assigning the list and notifying
            // must happen together so the row count and contents stay consistent.
            array_reportes_hse = (ArrayList<Reportes_HSE_Class>) results.values;
            notifyDataSetChanged();
        }
    }
}
