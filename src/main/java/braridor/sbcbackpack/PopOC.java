/*
 * Popup with seven card options that set the finding category on the HSEQ_Ingresar_Reporte form.
 * Each click shows a toast with its "OC n" code, writes the option's label into the form's static
 * category field, clears that field's error marker, sets the visibility of the form's
 * layout_asociados_a_los_erc panel and closes the popup. Options 1 to 6 hide that panel; option 7
 * is the only one that shows it, so the panel always reflects the last choice made here. Both form
 * fields are static, so the form must have set them before this popup opens.
 */
package braridor.sbcbackpack;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

public class PopOC extends Activity {

    /**
     * Seven cards, each bound in onCreate to the layout id of the same name and mapped to one
     * category label.
     */
    private CardView opcion1, opcion2, opcion3, opcion4, opcion5, opcion6, opcion7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_oc);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // 80% of the display in each dimension, truncated; 1080x1920 gives 864x1536.
        getWindow().setLayout((int)(width*.8),(int)(height*.8));

        // Each id must exist in activity_pop_oc as a CardView, or the listener setup below fails
        // with a null reference or the cast fails.
        opcion1 =  (CardView)findViewById(R.id.opcion1);
        opcion2 =  (CardView)findViewById(R.id.opcion2);
        opcion3 =  (CardView)findViewById(R.id.opcion3);
        opcion4 =  (CardView)findViewById(R.id.opcion4);
        opcion5 =  (CardView)findViewById(R.id.opcion5);
        opcion6 =  (CardView)findViewById(R.id.opcion6);
        opcion7 =  (CardView)findViewById(R.id.opcion7);

        opcion1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"OC 1",Toast.LENGTH_SHORT).show();
                // Writes the label through the form's static field; clearing the error afterwards
                // removes a marker left by the form's validation now that the field has a value.
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setText("Uso de EPP");
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setError(null);
                // GONE hides the panel and also drops the space it takes in the form's layout, so
                // a panel opened by option 7 closes when the user picks another category.
                HSEQ_Ingresar_Reporte.layout_asociados_a_los_erc.setVisibility(View.GONE);
                finish();
            }
        });
        opcion2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"OC 2",Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setText("Atención en la tarea");
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setError(null);
                HSEQ_Ingresar_Reporte.layout_asociados_a_los_erc.setVisibility(View.GONE);
                finish();
            }
        });
        opcion3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"OC 3",Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setText("Comunicación");
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setError(null);
                HSEQ_Ingresar_Reporte.layout_asociados_a_los_erc.setVisibility(View.GONE);
                // Every listener finishes the popup only after updating both fields, so the form
                // already shows the new state when it returns to the front.
                finish();
            }
        });
        opcion4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"OC 4",Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setText("Ritmo de trabajo");
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setError(null);
                HSEQ_Ingresar_Reporte.layout_asociados_a_los_erc.setVisibility(View.GONE);
                finish();
            }
        });
        opcion5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"OC 5",Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setText("Postura del cuerpo");
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setError(null);
                HSEQ_Ingresar_Reporte.layout_asociados_a_los_erc.setVisibility(View.GONE);
                finish();
            }
        });
        opcion6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"OC 6",Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setText("Procedimientos y documentación");
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setError(null);
                HSEQ_Ingresar_Reporte.layout_asociados_a_los_erc.setVisibility(View.GONE);
                finish();
            }
        });
        // The last option differs from the other six only in the visibility it sets on the panel.
        opcion7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"OC 7",Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setText("Asociados a los estándares de riesgos críticos");
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setError(null);
                // VISIBLE shows the panel for this category alone; it stays shown until another
                // option here or the form itself hides it.
                HSEQ_Ingresar_Reporte.layout_asociados_a_los_erc.setVisibility(View.VISIBLE);
                finish();
            }
        });
    }
}
