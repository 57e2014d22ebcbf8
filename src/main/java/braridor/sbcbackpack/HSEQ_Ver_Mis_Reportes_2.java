/*
 * Shows the full details of one HSE report, which it reads from a JSON string the caller placed in
 * the "reporte" Intent extra. onCreate binds every view, uses Gson to turn that JSON back into a
 * Reportes_HSE_Class, and fills the views in a single pass. Optional blocks are shown or hidden
 * depending on whether their value is empty, and the severity text is also colored by level. The
 * back button only finishes the activity.
 */
package braridor.sbcbackpack;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

public class HSEQ_Ver_Mis_Reportes_2 extends AppCompatActivity {
    private static final String TAG = "HSEQ_Mis_Reportes2 ->";

    // GENERALES
    private Button btn_atras;
    /**
     * Cards for the resolution and rejection blocks; each card is shown only when the matching
     * person's name is present.
     */
    private CardView cv_resolucion_reporte, cv_rechazo_reporte;
    /**
     * Whole rows, label and value together, that are hidden when the report has no value for them.
     */
    private LinearLayout layout_clasificacion_conducta_tipo_hallazgo, layout_potencial_gravedad, layout_foto_reporte, layout_asociados_a_los_erc, layout_parte_cuerpo_afectada, layout_foto_resolucion;

    private TextView  tv_folio_reporte, tv_estado_reporte, tv_tarjeta_stop,
            tv_faena, tv_lugar_evento, tv_nombre_reportador, tv_cargo, tv_empresa,
            tv_quien_reporta, tv_turno, tv_potencial_gravedad, tv_clasificacion_reporte, tv_asociados_a_erc, tv_parte_cuerpo_afectada, tv_descripcion_evento, tv_accion_inmediata,
            tv_tipo_reporte, tv_clasificacion_conducta_tipo_hallazgo_1, tv_clasificacion_conducta_tipo_hallazgo_2, tv_persona_a_cargo, tv_persona_a_cargo_rechazo, tv_detalle_solucion, tv_detalle_rechazo;

    private ImageView iv_foto_reporte, iv_foto_resolucion;

    private Aplicacion_Variables app;
    private Session session;
    private String url;
    private ProgressDialog progress_dialog;
    private Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hseq_ver_mis_reportes_2);
        getSupportActionBar().hide();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        app = (Aplicacion_Variables) getApplicationContext();
        session = new Session(HSEQ_Ver_Mis_Reportes_2.this);
        url = getResources().getString(R.string.url_servidor);

        progress_dialog = new ProgressDialog(HSEQ_Ver_Mis_Reportes_2.this);
        progress_dialog.setCancelable(false);

        cv_resolucion_reporte = findViewById(R.id.cv_resolucion_reporte);
        cv_rechazo_reporte = findViewById(R.id.cv_rechazo_reporte);

        layout_clasificacion_conducta_tipo_hallazgo = findViewById(R.id.layout_clasificacion_conducta_tipo_hallazgo);
        layout_potencial_gravedad = findViewById(R.id.layout_potencial_gravedad);
        layout_asociados_a_los_erc = findViewById(R.id.layout_asociados_a_los_erc);
        layout_parte_cuerpo_afectada = findViewById(R.id.layout_parte_cuerpo_afectada);
        layout_foto_reporte = findViewById(R.id.layout_foto_reporte);
        layout_foto_resolucion = findViewById(R.id.layout_foto_resolucion);

        tv_folio_reporte = findViewById(R.id.tv_folio_reporte);
        tv_estado_reporte = findViewById(R.id.tv_estado_reporte);
        tv_tarjeta_stop = findViewById(R.id.tv_tarjeta_stop);
        tv_tipo_reporte = findViewById(R.id.tv_tipo_reporte);
        tv_faena = findViewById(R.id.tv_faena);
        tv_lugar_evento = findViewById(R.id.tv_lugar_evento);
        tv_nombre_reportador = findViewById(R.id.tv_nombre_reportador);
        tv_cargo = findViewById(R.id.tv_cargo);
        tv_empresa = findViewById(R.id.tv_empresa);
        tv_quien_reporta = findViewById(R.id.tv_quien_reporta);
        tv_turno = findViewById(R.id.tv_turno);
        tv_clasificacion_conducta_tipo_hallazgo_1 = findViewById(R.id.tv_clasificacion_conducta_tipo_hallazgo_1);
        tv_clasificacion_conducta_tipo_hallazgo_2 = findViewById(R.id.tv_clasificacion_conducta_tipo_hallazgo_2);
        tv_potencial_gravedad = findViewById(R.id.tv_potencial_gravedad);
        tv_clasificacion_reporte = findViewById(R.id.tv_clasificacion_reporte);
        tv_asociados_a_erc = findViewById(R.id.tv_asociados_a_erc);
        tv_parte_cuerpo_afectada = findViewById(R.id.tv_parte_cuerpo_afectada);
        tv_descripcion_evento = findViewById(R.id.tv_descripcion_evento);
        tv_accion_inmediata = findViewById(R.id.tv_accion_inmediata);
        tv_persona_a_cargo = findViewById(R.id.tv_persona_a_cargo);
        tv_detalle_solucion = findViewById(R.id.tv_detalle_solucion);
        tv_persona_a_cargo_rechazo = findViewById(R.id.tv_persona_a_cargo_rechazo);
        tv_detalle_rechazo = findViewById(R.id.tv_detalle_rechazo);

        iv_foto_reporte = findViewById(R.id.iv_foto_reporte);
        iv_foto_resolucion = findViewById(R.id.iv_foto_resolucion);
        btn_atras = findViewById(R.id.btn_atras);

        Gson gson = new Gson();
        // Requires the starting Intent to carry a "reporte" extra holding the report as JSON whose
        // field names match Reportes_HSE_Class. Every line below dereferences this object.
        Reportes_HSE_Class reporte_incidente_soletanche = gson.fromJson(getIntent().getStringExtra("reporte"), Reportes_HSE_Class.class);

        // Header fields are copied straight into their views with no emptiness check, so an empty
        // value shows as a blank line.
        tv_folio_reporte.setText(reporte_incidente_soletanche.getFolio());
        tv_estado_reporte.setText(reporte_incidente_soletanche.getEstado());
        tv_tarjeta_stop.setText(reporte_incidente_soletanche.getTarjeta_stop());
        tv_tipo_reporte.setText(reporte_incidente_soletanche.getTipo_reporte());
        tv_faena.setText(reporte_incidente_soletanche.getFaena());
        tv_lugar_evento.setText(reporte_incidente_soletanche.getLugar_evento());
        tv_nombre_reportador.setText(reporte_incidente_soletanche.getNombre_reportador());
        tv_cargo.setText(reporte_incidente_soletanche.getCargo_reportador());
        tv_empresa.setText(reporte_incidente_soletanche.getEmpresa());
        tv_quien_reporta.setText(reporte_incidente_soletanche.getQuien_reporta());
        tv_turno.setText(reporte_incidente_soletanche.getTurno());

        // Each getter tested with isEmpty below must return a non-null String, otherwise the call
        // throws NullPointerException. An empty string hides the whole row, label included.
        if (reporte_incidente_soletanche.getClasificacion_conducta_tipo_hallazgo().isEmpty())
        {
            layout_clasificacion_conducta_tipo_hallazgo.setVisibility(View.GONE);
        }
        else
        {
            layout_clasificacion_conducta_tipo_hallazgo.setVisibility(View.VISIBLE);
            // The label comes from the ris_clasificacion_conducta resource; only the value comes
            // from the report.
            tv_clasificacion_conducta_tipo_hallazgo_1.setText(getResources().getString(R.string.ris_clasificacion_conducta));
            tv_clasificacion_conducta_tipo_hallazgo_2.setText(reporte_incidente_soletanche.getClasificacion_conducta_tipo_hallazgo());
        }

        if (reporte_incidente_soletanche.getPotencial_gravedad().isEmpty())
        {
            layout_potencial_gravedad.setVisibility(View.GONE);
        }
        else
        {
            layout_potencial_gravedad.setVisibility(View.VISIBLE);
            tv_potencial_gravedad.setText(reporte_incidente_soletanche.getPotencial_gravedad());

            // There are four color tiers, each matched by a resource label or a literal word.
            // ris_bajo or "Despreciable" gives green, ris_medio or "Leve" gives yellow, ris_alto
            // or "Mediano" gives orange, and ris_inaceptable, "Mayor" or "Significativo" gives
            // red. For example, "Leve" fails the first test, matches the second and sets
            // rgb(241,245,29). Matching is exact and case-sensitive, and a value that matches no
            // tier keeps the layout's default text color.
            if (reporte_incidente_soletanche.getPotencial_gravedad().equals(getResources().getString(R.string.ris_bajo)) || reporte_incidente_soletanche.getPotencial_gravedad().equals("Despreciable"))
            {
                tv_potencial_gravedad.setTextColor(Color.rgb(87,245,29));
            }
            else if (reporte_incidente_soletanche.getPotencial_gravedad().equals(getResources().getString(R.string.ris_medio)) || reporte_incidente_soletanche.getPotencial_gravedad().equals("Leve"))
            {
                tv_potencial_gravedad.setTextColor(Color.rgb(241,245,29));
            }
            else if (reporte_incidente_soletanche.getPotencial_gravedad().equals(getResources().getString(R.string.ris_alto)) || reporte_incidente_soletanche.getPotencial_gravedad().equals("Mediano"))
            {
                tv_potencial_gravedad.setTextColor(Color.rgb(245,177,29));
            }
            else if (reporte_incidente_soletanche.getPotencial_gravedad().equals(getResources().getString(R.string.ris_inaceptable)) || reporte_incidente_soletanche.getPotencial_gravedad().equals("Mayor") || reporte_incidente_soletanche.getPotencial_gravedad().equals("Significativo"))
            {
                tv_potencial_gravedad.setTextColor(Color.rgb(232,0,12));
            }
        }

        // The report classification is always shown, even when it is empty.
        tv_clasificacion_reporte.setText(reporte_incidente_soletanche.getClasificacion_reporte());

        if (reporte_incidente_soletanche.getAsociados_a_erc().isEmpty())
        {
            layout_asociados_a_los_erc.setVisibility(View.GONE);
        }
        else
        {
            layout_asociados_a_los_erc.setVisibility(View.VISIBLE);
            tv_asociados_a_erc.setText(reporte_incidente_soletanche.getAsociados_a_erc());
        }

        if (reporte_incidente_soletanche.getParte_cuerpo_afectada().isEmpty())
        {
            layout_parte_cuerpo_afectada.setVisibility(View.GONE);
        }
        else
        {
            layout_parte_cuerpo_afectada.setVisibility(View.VISIBLE);
            tv_parte_cuerpo_afectada.setText(reporte_incidente_soletanche.getParte_cuerpo_afectada());
        }

        tv_descripcion_evento.setText(reporte_incidente_soletanche.getDescripcion_evento());
        tv_accion_inmediata.setText(reporte_incidente_soletanche.getAccion_inmediata());

        // The photo row is hidden only when the URL equals this one fixed string. Any other value,
        // including an empty one, is passed to Picasso, which loads it into iv_foto_reporte in the
        // background.
        if (reporte_incidente_soletanche.getFoto().equals("https://intranet.example/Fotos_Reportes_HSEQ/Reportes_Incidentes/Reportados/sin_foto.jpg"))
        {
            layout_foto_reporte.setVisibility(View.GONE);
        }
        else
        {
            layout_foto_reporte.setVisibility(View.VISIBLE);
            Picasso.with(getApplicationContext()).load(reporte_incidente_soletanche.getFoto()).into(iv_foto_reporte);
        }

        // The resolution card depends only on the responder's name. If a name is present the card
        // is shown even when the description is empty.
        if (!reporte_incidente_soletanche.getRespuesta_nombre_completo_usuario().isEmpty())
        {
            cv_resolucion_reporte.setVisibility(View.VISIBLE);

            tv_persona_a_cargo.setText(reporte_incidente_soletanche.getRespuesta_nombre_completo_usuario());
            tv_detalle_solucion.setText(reporte_incidente_soletanche.getRespuesta_descripcion());

            // The resolution photo uses an emptiness test, not the fixed-URL comparison used for
            // the report photo.
            if (!reporte_incidente_soletanche.getRespuesta_foto().isEmpty())
            {
                // Picasso fills the view asynchronously, so setting the visibility after the load
                // call still shows the image once it arrives.
                Picasso.with(getApplicationContext()).load(reporte_incidente_soletanche.getRespuesta_foto()).into(iv_foto_resolucion);
                layout_foto_resolucion.setVisibility(View.VISIBLE);
            }
            else
            {
                layout_foto_resolucion.setVisibility(View.GONE);
            }
        }
        else
        {
            cv_resolucion_reporte.setVisibility(View.GONE);
        }

        // The rejection card follows the same rule as the resolution card but has no photo. Both
        // cards can be visible at once when both names are present.
        if (!reporte_incidente_soletanche.getRechazo_nombre_completo_usuario().isEmpty())
        {
            cv_rechazo_reporte.setVisibility(View.VISIBLE);
            tv_persona_a_cargo_rechazo.setText(reporte_incidente_soletanche.getRechazo_nombre_completo_usuario());
            tv_detalle_rechazo.setText(reporte_incidente_soletanche.getRechazo_descripcion());
        }
        else
        {
            cv_rechazo_reporte.setVisibility(View.GONE);
        }

        btn_atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                salir();
            }
        });
    }

    /**
     * Finishing returns to the activity below in the back stack; no result is passed back.
     */
    public void salir()
    {
        finish();
    }
}
