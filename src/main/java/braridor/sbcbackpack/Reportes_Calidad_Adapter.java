/*
 * Shows quality reports as rows of a list, coloring each row's state and severity and opening one
 * of three report screens when a row is tapped. The tapped report is sent to that screen as JSON.
 * The adapter keeps two list references: array_reportes_calidad is what getCount, getItem and
 * getView read, and array_reportes_calidad_temp is the full set the filters search. Each of the
 * two filters builds a new list of matching copies from the full set and swaps it in as the shown
 * list; an empty query swaps the full list back. Custom_Filter_General matches a term against any
 * of six fields, while Custom_Filter_General_V2 takes five "__"-separated terms that must all
 * match their own field.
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

public class Reportes_Calidad_Adapter extends BaseAdapter implements Filterable {

    private static final String TAG = "HSEQ_Reportes_Adap->";
    Context ctx;
    LayoutInflater layout_inflater;
    /**
     * List the adapter currently displays; after a filter runs, it points to that filter's result
     * list instead of the list passed in.
     */
    ArrayList<Reportes_Calidad_Class> array_reportes_calidad;
    /**
     * Full, unfiltered list that both filters search; nothing in this class reassigns it after
     * construction, so clearing a filter can always bring back every report.
     */
    ArrayList<Reportes_Calidad_Class> array_reportes_calidad_temp;
    /**
     * Selects the screen opened on tap; only "Listado_Mis_Reportes", "Listado_Responder_Reportes"
     * and "Listado_Administrar_Reportes" launch anything, other values leave the rows without a
     * target.
     */
    String origen_tipo_reporte;
    Custom_Filter_General custom_filter_general;
    Custom_Filter_General_V2 custom_filter_general_v2;
    TextView tv_folio_2, tv_tipo_reporte_2, tv_estado_2, tv_faena_2, tv_fecha_2, tv_potencial_gravedad_1, tv_potencial_gravedad_2;

    public Reportes_Calidad_Adapter(Context ctx, ArrayList<Reportes_Calidad_Class> array_reportes_calidad, String origen_tipo_reporte) {
        this.ctx = ctx;
        this.array_reportes_calidad = array_reportes_calidad;
        // Both fields start as the same list object; they only diverge when publishResults points
        // array_reportes_calidad at a new list.
        this.array_reportes_calidad_temp = array_reportes_calidad;
        this.origen_tipo_reporte = origen_tipo_reporte;
        layout_inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the displayed list, which after filtering holds copies of the matches rather than
     * the caller's original list.
     */
    public ArrayList<Reportes_Calidad_Class> getData() {
        return array_reportes_calidad;
    }

    @Override
    public int getCount() {
        return array_reportes_calidad.size();
    }

    @Override
    public Object getItem(int position) {
        return array_reportes_calidad.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position in the displayed list, so the same report gets a different id
        // once a filter removes earlier rows.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so the colors and
        // visibility set below always start from the layout's defaults and need no reset for
        // states that match no branch.
        final ViewGroup fila = (ViewGroup) layout_inflater.inflate(R.layout.content_item_listado_reportes_hse, null);
        tv_folio_2 = fila.findViewById(R.id.tv_folio_2);
        tv_tipo_reporte_2 = fila.findViewById(R.id.tv_tipo_reporte_2);
        tv_estado_2 = fila.findViewById(R.id.tv_estado_2);
        tv_faena_2 = fila.findViewById(R.id.tv_faena_2);
        tv_fecha_2 = fila.findViewById(R.id.tv_fecha_2);
        tv_potencial_gravedad_1 = fila.findViewById(R.id.tv_potencial_gravedad_1);
        tv_potencial_gravedad_2 = fila.findViewById(R.id.tv_potencial_gravedad_2);
        Log.e(TAG, array_reportes_calidad.get(position).getComentarios_foto_1());
        tv_folio_2.setText(array_reportes_calidad.get(position).getFolio());
        tv_tipo_reporte_2.setText(array_reportes_calidad.get(position).getTipo_reporte());
        tv_estado_2.setText(array_reportes_calidad.get(position).getEstado());
        tv_faena_2.setText(array_reportes_calidad.get(position).getFaena());
        tv_fecha_2.setText(array_reportes_calidad.get(position).getFecha());
        tv_potencial_gravedad_2.setText(array_reportes_calidad.get(position).getPotencial_gravedad());
        // Exact, case-sensitive state match: "Reportado" is green, "Cerrado" red, and the three
        // remaining listed states orange; any other text keeps the layout's color.
        if (array_reportes_calidad.get(position).getEstado().equals("Reportado")) {
            tv_estado_2.setTextColor(ctx.getResources().getColor(R.color.Green));
        } else if (array_reportes_calidad.get(position).getEstado().equals("Cerrado")) {
            tv_estado_2.setTextColor(ctx.getResources().getColor(R.color.Red));
        } else if (array_reportes_calidad.get(position).getEstado().equals("Asignado")) {
            tv_estado_2.setTextColor(ctx.getResources().getColor(R.color.Orange));
        } else if (array_reportes_calidad.get(position).getEstado().equals("Rechazado")) {
            tv_estado_2.setTextColor(ctx.getResources().getColor(R.color.Orange));
        } else if (array_reportes_calidad.get(position).getEstado().equals("En Revisi\u00f3n")) {
            tv_estado_2.setTextColor(ctx.getResources().getColor(R.color.Orange));
        }
        // A report with an empty severity hides both the severity caption and its value.
        if (array_reportes_calidad.get(position).getPotencial_gravedad().equals("")) {
            tv_potencial_gravedad_1.setVisibility(View.GONE);
            tv_potencial_gravedad_2.setVisibility(View.GONE);
        } else {
            tv_potencial_gravedad_1.setVisibility(View.VISIBLE);
            tv_potencial_gravedad_2.setVisibility(View.VISIBLE);
            // Severity is compared with the app's string resources, so the stored text must equal
            // the resource text in the active language to get a color; an unmatched value stays
            // visible with the default color.
            if (array_reportes_calidad.get(position).getPotencial_gravedad().equals(ctx.getResources().getString(R.string.ris_bajo))) {
                tv_potencial_gravedad_2.setTextColor(Color.rgb(87, 245, 29));
            } else if (array_reportes_calidad.get(position).getPotencial_gravedad().equals(ctx.getResources().getString(R.string.ris_medio))) {
                tv_potencial_gravedad_2.setTextColor(Color.rgb(241, 245, 29));
            } else if (array_reportes_calidad.get(position).getPotencial_gravedad().equals(ctx.getResources().getString(R.string.ris_alto))) {
                tv_potencial_gravedad_2.setTextColor(Color.rgb(245, 177, 29));
            } else if (array_reportes_calidad.get(position).getPotencial_gravedad().equals(ctx.getResources().getString(R.string.ris_inaceptable))) {
                tv_potencial_gravedad_2.setTextColor(Color.rgb(232, 0, 12));
            }
        }
        // The listener keeps the bound position and reads the displayed list when the row is
        // clicked.
        fila.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch serializes the whole report with Gson under the extra key "reporte";
                // the opened screen must read that key and turn the JSON back into a
                // Reportes_Calidad_Class.
                if (origen_tipo_reporte.equals("Listado_Mis_Reportes")) {
                    Intent go_a_reporte_calidad = new Intent(ctx, HSEQ_Ver_Mis_Reportes_Calidad_2.class);
                    go_a_reporte_calidad.putExtra("reporte", new Gson().toJson(array_reportes_calidad.get(position)));
                    ctx.startActivity(go_a_reporte_calidad);
                } else if (origen_tipo_reporte.equals("Listado_Responder_Reportes")) {
                    Intent go_a_reporte_calidad = new Intent(ctx, HSEQ_Responder_Reportes_Calidad_2.class);
                    go_a_reporte_calidad.putExtra("reporte", new Gson().toJson(array_reportes_calidad.get(position)));
                    ctx.startActivity(go_a_reporte_calidad);
                } else if (origen_tipo_reporte.equals("Listado_Administrar_Reportes")) {
                    Intent go_a_reporte_calidad = new Intent(ctx, HSEQ_Administrar_Reportes_Calidad_2.class);
                    go_a_reporte_calidad.putExtra("reporte", new Gson().toJson(array_reportes_calidad.get(position)));
                    ctx.startActivity(go_a_reporte_calidad);
                }
            }
        });
        return fila;
    }

    public Filter getFilter() {
        return null;
    }

    /**
     * Created on first request and then reused, so every caller of this method shares one filter
     * instance per adapter.
     */
    public Filter getFilter_General() {
        if (custom_filter_general == null) {
            custom_filter_general = new Custom_Filter_General();
        }
        return custom_filter_general;
    }

    /**
     * Same lazy, single-instance creation as getFilter_General, kept in its own field.
     */
    public Filter getFilter_General_V2() {
        if (custom_filter_general_v2 == null) {
            custom_filter_general_v2 = new Custom_Filter_General_V2();
        }
        return custom_filter_general_v2;
    }

    /**
     * Free-text filter: a report matches when any one of folio, type, state, site, date or
     * severity contains the query.
     */
    class Custom_Filter_General extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty query skips matching and returns the full list.
            if (constraint != null && constraint.length() > 0) {
                // Both the query and each field are upper-cased, so matching ignores case: typing
                // "cerr" becomes "CERR" and matches a state of "Cerrado" through "CERRADO".
                String filterString_filtro = constraint.toString().toUpperCase();
                ArrayList<Reportes_Calidad_Class> filterList = new ArrayList<>();
                for (int i = 0; i < array_reportes_calidad_temp.size(); i++) {
                    if (array_reportes_calidad_temp.get(i).getFolio().toUpperCase().contains(filterString_filtro)
                            || array_reportes_calidad_temp.get(i).getTipo_reporte().toUpperCase().contains(filterString_filtro)
                            || array_reportes_calidad_temp.get(i).getEstado().toUpperCase().contains(filterString_filtro)
                            || array_reportes_calidad_temp.get(i).getFaena().toUpperCase().contains(filterString_filtro)
                            || array_reportes_calidad_temp.get(i).getFecha().toUpperCase().contains(filterString_filtro)
                            || array_reportes_calidad_temp.get(i).getPotencial_gravedad().toUpperCase().contains(filterString_filtro)) {
                        // Matches are copied into new report objects field by field; the argument
                        // order has to follow the constructor's parameter order, and changes made
                        // to a filtered item do not reach the object in the full list.
                        Reportes_Calidad_Class reporte = new Reportes_Calidad_Class(array_reportes_calidad_temp.get(i).getFolio()
                                , array_reportes_calidad_temp.get(i).getTarjeta_stop()
                                , array_reportes_calidad_temp.get(i).getTipo_reporte()
                                , array_reportes_calidad_temp.get(i).getEstado()
                                , array_reportes_calidad_temp.get(i).getFecha()
                                , array_reportes_calidad_temp.get(i).getHora()
                                , array_reportes_calidad_temp.get(i).getFecha_hora()
                                , array_reportes_calidad_temp.get(i).getFaena()
                                , array_reportes_calidad_temp.get(i).getLugar_evento()
                                , array_reportes_calidad_temp.get(i).getNombre_reportador()
                                , array_reportes_calidad_temp.get(i).getCargo_reportador()
                                , array_reportes_calidad_temp.get(i).getEmpresa()
                                , array_reportes_calidad_temp.get(i).getQuien_reporta()
                                , array_reportes_calidad_temp.get(i).getTurno()
                                , array_reportes_calidad_temp.get(i).getTipo_hallazgo()
                                , array_reportes_calidad_temp.get(i).getPotencial_gravedad()
                                , array_reportes_calidad_temp.get(i).getCategoria_hallazgo()
                                , array_reportes_calidad_temp.get(i).getArea()
                                , array_reportes_calidad_temp.get(i).getDocumento_afectado_1()
                                , array_reportes_calidad_temp.get(i).getDocumento_afectado_2()
                                , array_reportes_calidad_temp.get(i).getDescripcion_evento()
                                , array_reportes_calidad_temp.get(i).getAccion_inmediata()
                                , array_reportes_calidad_temp.get(i).getFoto_1()
                                , array_reportes_calidad_temp.get(i).getComentarios_foto_1()
                                , array_reportes_calidad_temp.get(i).getFoto_2()
                                , array_reportes_calidad_temp.get(i).getComentarios_foto_2()
                                , array_reportes_calidad_temp.get(i).getFoto_3()
                                , array_reportes_calidad_temp.get(i).getComentarios_foto_3()
                                , array_reportes_calidad_temp.get(i).getOrigen_reporte()
                                , array_reportes_calidad_temp.get(i).getUsuario_origen()
                                , array_reportes_calidad_temp.get(i).getRespuesta_usuario()
                                , array_reportes_calidad_temp.get(i).getRespuesta_nombre_completo_usuario()
                                , array_reportes_calidad_temp.get(i).getRespuesta_descripcion()
                                , array_reportes_calidad_temp.get(i).getRespuesta_foto_1()
                                , array_reportes_calidad_temp.get(i).getRespuesta_foto_2()
                                , array_reportes_calidad_temp.get(i).getRespuesta_foto_3()
                                , array_reportes_calidad_temp.get(i).getRechazo_usuario()
                                , array_reportes_calidad_temp.get(i).getRechazo_nombre_completo_usuario()
                                , array_reportes_calidad_temp.get(i).getRechazo_descripcion());
                        filterList.add(reporte);
                    }
                }
                // The count is the number of copied matches, zero when nothing matched.
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = array_reportes_calidad_temp.size();
                // Hands back the full list object itself, not a copy, so the display shares it
                // with array_reportes_calidad_temp again.
                results.values = array_reportes_calidad_temp;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // results.values is always the ArrayList built or chosen in performFiltering, which is
            // what makes this cast hold.
            array_reportes_calidad = (ArrayList<Reportes_Calidad_Class>) results.values;
            // Tells the list view to re-query getCount and getView against the newly swapped list.
            notifyDataSetChanged();
        }
    }

    /**
     * Positional filter: the query carries up to five terms in a fixed order, and a report matches
     * only when every term is found in its own field; the date field is not used here.
     */
    class Custom_Filter_General_V2 extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                String filterString_filtro = constraint.toString().toUpperCase();
                String[] partes_filtro = null;
                String patron;
                String folio_filtro = "", tipo_filtro = "", estado_filtro = "", faena_filtro = "", gravedad_filtro = "";
                // Filter text has the form folio__tipo__estado__faena__gravedad
                patron = "__";
                // Splitting with a limit of 5 yields at most five parts, and the fifth keeps any
                // further separators: "A__B__C__D__E__F" gives a last part "E__F". Empty parts
                // between separators are kept, so "__OBS" gives "" and "OBS".
                partes_filtro = Pattern.compile(patron).split(filterString_filtro, 5);
                // Parts are assigned by position; a query with fewer than five parts leaves the
                // later terms as "".
                for (int i = 0; i < partes_filtro.length; i++) {
                    if (i == 0) {
                        folio_filtro = partes_filtro[i];
                    } else if (i == 1) {
                        tipo_filtro = partes_filtro[i];
                    } else if (i == 2) {
                        estado_filtro = partes_filtro[i];
                    } else if (i == 3) {
                        faena_filtro = partes_filtro[i];
                    } else if (i == 4) {
                        gravedad_filtro = partes_filtro[i];
                    }
                }
                // Logs only the first two terms.
                Log.e(TAG, "folio => " + folio_filtro);
                Log.e(TAG, "tipo => " + tipo_filtro);
                ArrayList<Reportes_Calidad_Class> filterList = new ArrayList<>();
                // contains("") is always true, so an empty term matches every value: "A1__OBS"
                // splits into "A1" and "OBS", and the state, site and severity terms stay empty
                // and accept any report whose folio contains "A1" and whose type contains "OBS".
                for (int i = 0; i < array_reportes_calidad_temp.size(); i++) {
                    // Each field is upper-cased before the test, matching the upper-cased terms
                    // taken from the query.
                    if (array_reportes_calidad_temp.get(i).getFolio().toUpperCase().contains(folio_filtro) &&
                            array_reportes_calidad_temp.get(i).getTipo_reporte().toUpperCase().contains(tipo_filtro) &&
                            array_reportes_calidad_temp.get(i).getEstado().toUpperCase().contains(estado_filtro) &&
                            array_reportes_calidad_temp.get(i).getFaena().toUpperCase().contains(faena_filtro) &&
                            array_reportes_calidad_temp.get(i).getPotencial_gravedad().toUpperCase().contains(gravedad_filtro)) {
                        // Builds the same field-by-field copy as Custom_Filter_General, with the
                        // same dependence on the constructor's parameter order.
                        Reportes_Calidad_Class reporte = new Reportes_Calidad_Class(array_reportes_calidad_temp.get(i).getFolio()
                                , array_reportes_calidad_temp.get(i).getTarjeta_stop()
                                , array_reportes_calidad_temp.get(i).getTipo_reporte()
                                , array_reportes_calidad_temp.get(i).getEstado()
                                , array_reportes_calidad_temp.get(i).getFecha()
                                , array_reportes_calidad_temp.get(i).getHora()
                                , array_reportes_calidad_temp.get(i).getFecha_hora()
                                , array_reportes_calidad_temp.get(i).getFaena()
                                , array_reportes_calidad_temp.get(i).getLugar_evento()
                                , array_reportes_calidad_temp.get(i).getNombre_reportador()
                                , array_reportes_calidad_temp.get(i).getCargo_reportador()
                                , array_reportes_calidad_temp.get(i).getEmpresa()
                                , array_reportes_calidad_temp.get(i).getQuien_reporta()
                                , array_reportes_calidad_temp.get(i).getTurno()
                                , array_reportes_calidad_temp.get(i).getTipo_hallazgo()
                                , array_reportes_calidad_temp.get(i).getPotencial_gravedad()
                                , array_reportes_calidad_temp.get(i).getCategoria_hallazgo()
                                , array_reportes_calidad_temp.get(i).getArea()
                                , array_reportes_calidad_temp.get(i).getDocumento_afectado_1()
                                , array_reportes_calidad_temp.get(i).getDocumento_afectado_2()
                                , array_reportes_calidad_temp.get(i).getDescripcion_evento()
                                , array_reportes_calidad_temp.get(i).getAccion_inmediata()
                                , array_reportes_calidad_temp.get(i).getFoto_1()
                                , array_reportes_calidad_temp.get(i).getComentarios_foto_1()
                                , array_reportes_calidad_temp.get(i).getFoto_2()
                                , array_reportes_calidad_temp.get(i).getComentarios_foto_2()
                                , array_reportes_calidad_temp.get(i).getFoto_3()
                                , array_reportes_calidad_temp.get(i).getComentarios_foto_3()
                                , array_reportes_calidad_temp.get(i).getOrigen_reporte()
                                , array_reportes_calidad_temp.get(i).getUsuario_origen()
                                , array_reportes_calidad_temp.get(i).getRespuesta_usuario()
                                , array_reportes_calidad_temp.get(i).getRespuesta_nombre_completo_usuario()
                                , array_reportes_calidad_temp.get(i).getRespuesta_descripcion()
                                , array_reportes_calidad_temp.get(i).getRespuesta_foto_1()
                                , array_reportes_calidad_temp.get(i).getRespuesta_foto_2()
                                , array_reportes_calidad_temp.get(i).getRespuesta_foto_3()
                                , array_reportes_calidad_temp.get(i).getRechazo_usuario()
                                , array_reportes_calidad_temp.get(i).getRechazo_nombre_completo_usuario()
                                , array_reportes_calidad_temp.get(i).getRechazo_descripcion());
                        filterList.add(reporte);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                // An empty query restores the full list, exactly as in Custom_Filter_General.
                results.count = array_reportes_calidad_temp.size();
                results.values = array_reportes_calidad_temp;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps the displayed list on the main thread, so getView afterwards reads the
            // filtered copies or the full list.
            array_reportes_calidad = (ArrayList<Reportes_Calidad_Class>) results.values;
            notifyDataSetChanged();
        }
    }
}
