/*
 * Shows a popup list of twelve card options and copies the chosen option's label into the
 * risk-standard field of the IngresarRis_2 form. onCreate sizes the window, binds each card from
 * the layout and attaches a click listener to each one. A click shows a short toast with the
 * option's code, writes the label into the static IngresarRis_2.et_estandar_riesgo field and
 * closes the popup. The result goes back through that shared static field rather than through an
 * activity result, so the form must have set it before this popup opens.
 */
package braridor.sbcbackpack;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

public class PopEstandarRiesgos extends Activity {
    /**
     * One card per option, bound in onCreate to the layout id of the same name; opcionN always
     * maps to the Nth label below.
     */
    CardView opcion1, opcion2, opcion3, opcion4, opcion5, opcion6, opcion7, opcion8, opcion9, opcion10, opcion11, opcion12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_estandar_riesgos);
        // The window is sized to 80% of the display in each dimension, with the cast truncating
        // the result; a 1080x1920 display gives an 864x1536 popup, so part of the screen below
        // stays visible around it.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        getWindow().setLayout((int)(width*.8),(int)(height*.8));

        // The layout must hold a CardView under each of these twelve ids; a missing id returns
        // null and the setOnClickListener call below would throw, and a different view type fails
        // the cast.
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

        // Each listener does the same three steps in this order: toast, write the label, finish;
        // the label is written before finish so the form already holds the choice when it returns
        // to the front.
        opcion1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"ERC 1",Toast.LENGTH_SHORT).show();
                // Writes through the static field, which has to reference the form's live view at
                // this point; if it is null this throws and the popup stays open.
                IngresarRis_2.et_estandar_riesgo.setText("Guardas y protecciones de equipos");
                finish();
            }
        });
        opcion2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"ERC 2",Toast.LENGTH_SHORT).show();
                IngresarRis_2.et_estandar_riesgo.setText("Trabajo en altura");
                finish();
            }
        });
        opcion3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"ERC 3",Toast.LENGTH_SHORT).show();
                IngresarRis_2.et_estandar_riesgo.setText("Aislación y bloqueo");
                finish();
            }
        });
        opcion4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"ERC 4",Toast.LENGTH_SHORT).show();
                IngresarRis_2.et_estandar_riesgo.setText("Vehículos livianos");
                finish();
            }
        });
        opcion5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"ERC 5",Toast.LENGTH_SHORT).show();
                // The toast code and the label are independent strings; changing a label here does
                // not change the "ERC n" code shown to the user, so both need editing together.
                IngresarRis_2.et_estandar_riesgo.setText("Equipos pesados");
                finish();
            }
        });
        opcion6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"ERC 6",Toast.LENGTH_SHORT).show();
                IngresarRis_2.et_estandar_riesgo.setText("Herramientas portátiles y manuales");
                finish();
            }
        });
        opcion7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"ERC 7",Toast.LENGTH_SHORT).show();
                IngresarRis_2.et_estandar_riesgo.setText("Izaje");
                finish();
            }
        });
        opcion8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"ERC 8",Toast.LENGTH_SHORT).show();
                IngresarRis_2.et_estandar_riesgo.setText("Sustancias peligrosas");
                finish();
            }
        });
        opcion9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"ERC 9",Toast.LENGTH_SHORT).show();
                IngresarRis_2.et_estandar_riesgo.setText("Incendio");
                finish();
            }
        });
        opcion10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"ERC 10",Toast.LENGTH_SHORT).show();
                IngresarRis_2.et_estandar_riesgo.setText("Control de terreno");
                finish();
            }
        });
        opcion11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"ERC 11",Toast.LENGTH_SHORT).show();
                IngresarRis_2.et_estandar_riesgo.setText("Trabajos en caliente");
                finish();
            }
        });
        // The twelve labels, in the same order, are also written by PopObservacionConductual into
        // a different field, so a change to the list here usually needs the same change there.
        opcion12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"ERC 12",Toast.LENGTH_SHORT).show();
                IngresarRis_2.et_estandar_riesgo.setText("Cuerpo/postura/movimiento");
                finish();
            }
        });

    }
}
