/*
 * Shows a second pop-up picker of six cards, sized to 80% of the screen like PopRIS. Each card
 * shows a toast with "RA" and its number, writes its label into the same static field
 * HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo, clears that field's error and
 * finishes. Because both pickers write the same field, the last tap in either picker decides the
 * category.
 */
package braridor.sbcbackpack;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

/**
 * Holds only card references; the other activity uses the same ids, but here they are resolved
 * inside activity_pop_ris_ambiental.
 */
public class PopRISAmbiental extends Activity {
    private CardView opcion1;
    private CardView opcion2;
    private CardView opcion3;
    private CardView opcion4;
    private CardView opcion5;
    private CardView opcion6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must define opcion1 to opcion6, because each lookup is dereferenced without
        // a null check.
        setContentView(R.layout.activity_pop_ris_ambiental);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Takes 80% of the display width and height, truncated. A 720 x 1280 screen gives 576 x
        // 1024.
        getWindow().setLayout((int) (width * 0.8),(int) (height * 0.8));

        opcion1 = (CardView) findViewById(R.id.opcion1);
        opcion2 = (CardView) findViewById(R.id.opcion2);
        opcion3 = (CardView) findViewById(R.id.opcion3);
        opcion4 = (CardView) findViewById(R.id.opcion4);
        opcion5 = (CardView) findViewById(R.id.opcion5);
        opcion6 = (CardView) findViewById(R.id.opcion6);

        // Order matters here: the field is updated and its error cleared before finish closes this
        // window.
        opcion1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "RA 1", Toast.LENGTH_SHORT).show();
                // The label string is what the form keeps, so changing it changes the stored
                // category.
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setText("Derrame");
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setError(null);
                finish();
            }
        });

        opcion2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "RA 2", Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setText("Manejo de residuos");
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setError(null);
                finish();
            }
        });

        opcion3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "RA 3", Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setText("Baños");
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setError(null);
                finish();
            }
        });

        // Like the other cards, this one ignores the field's previous text and replaces it.
        opcion4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "RA 4", Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setText("Acopio");
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setError(null);
                finish();
            }
        });

        opcion5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "RA 5", Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setText("Polvo");
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setError(null);
                finish();
            }
        });

        // This is the sixth and last card, so toast "RA 6" pairs with opcion6. A new option needs
        // a field, a layout id and a copy of this handler.
        opcion6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "RA 6", Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setText("Ruido");
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setError(null);
                finish();
            }
        });


    }
}
