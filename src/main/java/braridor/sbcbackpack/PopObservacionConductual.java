/*
 * Popup list of twelve card options that writes the chosen label into the behavioural observation
 * field of the IngresarRis_2 form. onCreate sizes the window, binds the cards and gives each a
 * click listener that toasts an "OC n" code, sets the label on the static
 * IngresarRis_2.et_observacion_conductual field and finishes the popup. The labels and their order
 * match those in PopEstandarRiesgos, while the target field and the toast prefix differ. Because
 * the choice travels through the static field, that field must reference the form's view before
 * any option is clicked.
 */
package braridor.sbcbackpack;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

public class PopObservacionConductual extends Activity {

    /**
     * Twelve cards, opcion1 to opcion12, each bound to the layout id of the same name; the Nth
     * card always writes the Nth label.
     */
    CardView opcion1, opcion2, opcion3, opcion4, opcion5, opcion6, opcion7, opcion8, opcion9, opcion10, opcion11, opcion12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_observacion_conductual);

        // Width and height are read in pixels from the default display and reduced to 80% each,
        // truncated by the cast; 720x1280 gives a 576x1024 window.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        getWindow().setLayout((int)(width*.8),(int)(height*.8));

        // pop_observacion_conductual must contain all twelve ids as CardViews; a missing one
        // returns null and its setOnClickListener call throws.
        opcion1 =  (CardView)findViewById(R.id.opcion1);
        opcion2 =  (CardView)findViewById(R.id.opcion2);
        opcion3 =  (CardView)findViewById(R.id.opcion3);
        opcion4 =  (CardView)findViewById(R.id.opcion4);
        opcion5 =  (CardView)findViewById(R.id.opcion5);
        opcion6 =  (CardView)findViewById(R.id.opcion6);
        opcion7 =  (CardView)findViewById(R.id.opcion7);
        opcion8 =  (CardView)findViewById(R.id.opcion8);
        opcion9 =  (CardView)findViewById(R.id.opcion9);
        opcion10 =  (CardView)findViewById(R.id.opcion10);
        opcion11 =  (CardView)findViewById(R.id.opcion11);
        opcion12 =  (CardView)findViewById(R.id.opcion12);

        // Each listener repeats the same sequence: a short toast, the label written to the form,
        // then finish so the user returns to the form.
        opcion1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"OC 1",Toast.LENGTH_SHORT).show();
                // The write happens before finish, so the form shows the new value as soon as it
                // is back in front; a null static field would throw here instead.
                IngresarRis_2.et_observacion_conductual.setText("Guardas y protecciones de equipos");
                finish();
            }
        });
        opcion2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"OC 2",Toast.LENGTH_SHORT).show();
                IngresarRis_2.et_observacion_conductual.setText("Trabajo en altura");
                finish();
            }
        });
        opcion3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"OC 3",Toast.LENGTH_SHORT).show();
                IngresarRis_2.et_observacion_conductual.setText("Aislación y bloqueo");
                finish();
            }
        });
        opcion4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"OC 4",Toast.LENGTH_SHORT).show();
                IngresarRis_2.et_observacion_conductual.setText("Vehículos livianos");
                finish();
            }
        });
        opcion5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "OC n" toast codes reuse the prefix PopOC shows for its own options,
                // although this popup fills a different form.
                Toast.makeText(getApplicationContext(),"OC 5",Toast.LENGTH_SHORT).show();
                IngresarRis_2.et_observacion_conductual.setText("Equipos pesados");
                finish();
            }
        });
        opcion6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"OC 6",Toast.LENGTH_SHORT).show();
                IngresarRis_2.et_observacion_conductual.setText("Herramientas portátiles y manuales");
                finish();
            }
        });
        opcion7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"OC 7",Toast.LENGTH_SHORT).show();
                IngresarRis_2.et_observacion_conductual.setText("Izaje");
                finish();
            }
        });
        opcion8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"OC 8",Toast.LENGTH_SHORT).show();
                IngresarRis_2.et_observacion_conductual.setText("Sustancias peligrosas");
                finish();
            }
        });
        opcion9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"OC 9",Toast.LENGTH_SHORT).show();
                IngresarRis_2.et_observacion_conductual.setText("Incendio");
                finish();
            }
        });
        // As in the other options, the label replaces any text already in the field rather than
        // being added to it.
        opcion10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"OC 10",Toast.LENGTH_SHORT).show();
                IngresarRis_2.et_observacion_conductual.setText("Control de terreno");
                finish();
            }
        });
        opcion11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"OC 11",Toast.LENGTH_SHORT).show();
                IngresarRis_2.et_observacion_conductual.setText("Trabajos en caliente");
                finish();
            }
        });
        // Last option; adding a thirteenth needs a new field, a new id in the layout and a
        // matching listener, since the cards are not built from a list.
        opcion12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"OC 12",Toast.LENGTH_SHORT).show();
                IngresarRis_2.et_observacion_conductual.setText("Cuerpo/postura/movimiento");
                finish();
            }
        });
    }
}
