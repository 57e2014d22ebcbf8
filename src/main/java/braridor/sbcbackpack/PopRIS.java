/*
 * Shows a pop-up picker of eleven cards sized to 80% of the screen. Tapping a card shows a short
 * toast with "ERC" and the card's number, writes one fixed category label into the static field
 * HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo, clears that field's error and
 * closes the picker. No result intent is returned, so the choice reaches the report form only
 * through that shared static field. That field must already hold a view when the picker opens, or
 * any tap throws a NullPointerException.
 */
package braridor.sbcbackpack;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

/**
 * The only state is the card references. The layout activity_pop_ris must contain ids opcion1 to
 * opcion11, because every lookup result is used without a null check.
 */
public class PopRIS extends Activity {
    /**
     * Card references are looked up once in onCreate and kept only so listeners can be attached;
     * card opcionN always toasts "ERC N".
     */
    private CardView opcion1;
    private CardView opcion2;
    private CardView opcion3;
    private CardView opcion4;
    private CardView opcion5;
    private CardView opcion6;
    private CardView opcion7;
    private CardView opcion8;
    private CardView opcion9;
    private CardView opcion10;
    private CardView opcion11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById call, or every lookup returns null.
        setContentView(R.layout.activity_pop_ris);

        // Reads the default display's full pixel size so the window can be scaled from it.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Shrinks the window to 80% of the display in each direction, truncating toward zero. On a
        // 1080 x 1920 display that gives 864 x 1536, which leaves a margin around the picker.
        getWindow().setLayout((int) (width * 0.8),(int) (height * 0.8));

        // Each cast assumes the id belongs to a CardView in this layout; any other view type
        // throws ClassCastException here.
        opcion1 = (CardView) findViewById(R.id.opcion1);
        opcion2 = (CardView) findViewById(R.id.opcion2);
        opcion3 = (CardView) findViewById(R.id.opcion3);
        opcion4 = (CardView) findViewById(R.id.opcion4);
        opcion5 = (CardView) findViewById(R.id.opcion5);
        opcion6 = (CardView) findViewById(R.id.opcion6);
        opcion7 = (CardView) findViewById(R.id.opcion7);
        opcion8 = (CardView) findViewById(R.id.opcion8);
        opcion9 = (CardView) findViewById(R.id.opcion9);
        opcion10 = (CardView) findViewById(R.id.opcion10);
        opcion11 = (CardView) findViewById(R.id.opcion11);

        // Every handler keeps the same order: toast, set the label, clear the error, finish.
        // setError(null) removes any validation message the form showed for a missing category.
        // finish comes last so the picker closes only after the field holds the new text.
        opcion1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "ERC 1", Toast.LENGTH_SHORT).show();
                // This string is the value the report form keeps as its category, so editing it
                // changes stored data, not only what is displayed.
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setText("Guardas y protecciones");
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setError(null);
                finish();
            }
        });

        // Apart from the toast number and label text, this handler works exactly like the first
        // one.
        opcion2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "ERC 2", Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setText("Trabajo/Caida en altura");
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setError(null);
                finish();
            }
        });

        opcion3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "ERC 3", Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setText("Aislación y bloqueo");
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setError(null);
                finish();
            }
        });

        opcion4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "ERC 4", Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setText("Vehiculos livianos");
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setError(null);
                finish();
            }
        });

        // Cards one to eleven each map to exactly one label; no card reads the field's current
        // value, so a second tap simply overwrites the first.
        opcion5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "ERC 5", Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setText("Equipos pesados");
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setError(null);
                finish();
            }
        });

        opcion6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "ERC 6", Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setText("Herramientas portátiles");
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setError(null);
                finish();
            }
        });

        opcion7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "ERC 7", Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setText("Izaje");
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setError(null);
                finish();
            }
        });

        // Between the toast and finish the field is changed directly from this activity, which
        // works only while the form's view object still exists.
        opcion8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "ERC 8", Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setText("Sustancias peligrosas");
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setError(null);
                finish();
            }
        });

        opcion9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "ERC 9", Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setText("Incendio");
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setError(null);
                finish();
            }
        });

        opcion10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "ERC 10", Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setText("Control de terreno");
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setError(null);
                finish();
            }
        });

        // This is the last card. Adding a twelfth option needs a new field, a new id in the layout
        // and a copy of this handler, because nothing loops over the cards.
        opcion11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "ERC 11", Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setText("Trabajos en caliente");
                HSEQ_Ingresar_Reporte.et_clasificacion_reporte_categoria_hallazgo.setError(null);
                finish();
            }
        });
    }
}
