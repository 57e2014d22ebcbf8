/*
 * Popup with two choices that set the finding category on the HSEQ_Ingresar_Reporte form. A choice
 * writes "Producto" or "Proceso" into that form's static category field, clears its error marker,
 * empties the area field and closes the popup.
 */
package braridor.sbcbackpack;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

public class PopHallazgoCalidad extends Activity {

    private CardView opcion1, opcion2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_hallazgo_calidad);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // 80% of the display in each dimension, truncated by the cast; e.g. 720x1280 becomes
        // 576x1024.
        getWindow().setLayout((int)(width*.8),(int)(height*.8));

        opcion1 =  (CardView)findViewById(R.id.opcion1);
        opcion2 =  (CardView)findViewById(R.id.opcion2);

        opcion1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"RC 1",Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setText("Producto");
                // Clears any validation error the form may have put on the category field, since
                // the field now holds a value.
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setError(null);
                // The area field is emptied on every choice, so any area entered before the
                // category changed has to be entered again.
                HSEQ_Ingresar_Reporte.et_area.setText("");
                finish();
            }
        });

        opcion2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"RC 2",Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setText("Proceso");
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setError(null);
                HSEQ_Ingresar_Reporte.et_area.setText("");
                finish();
            }
        });
    }
}
