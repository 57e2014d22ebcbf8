/*
 * Shows a popup window of eleven cards, each tied to one fixed text value, and writes the chosen
 * value into a field of HSEQ_Ingresar_Reporte. Every card's listener runs the same steps in the
 * same order: a short toast with its number, setText on the static et_asociados_a_los_erc field,
 * setError(null) on it, then finish() to close the popup. Nothing is returned through an Intent;
 * the hand-off depends entirely on that static field.
 */
package braridor.sbcbackpack;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

public class PopAsociadosERC extends Activity {

    /**
     * opcionN maps to the toast "ERC N"; each card is found by its id in
     * activity_pop_asociados_erc and must exist there, or its setOnClickListener call throws
     * NullPointerException.
     */
    private CardView opcion1, opcion2, opcion3, opcion4, opcion5, opcion6, opcion7, opcion8, opcion9, opcion10, opcion11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_asociados_erc);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        Window window = getWindow();
        // The window is 80 percent of the screen in each direction, truncated to int: a 1080 by
        // 1920 display gives 864 by 1536.
        window.setLayout((int)(width*0.8),(int)(height*0.8));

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

        opcion1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast uses the application context, so it keeps showing after finish()
                // closes this activity.
                Toast.makeText(getApplicationContext(), "ERC 1", Toast.LENGTH_SHORT).show();
                // et_asociados_a_los_erc is static on HSEQ_Ingresar_Reporte and must already point
                // at a view when a card is tapped; if it is null this call throws
                // NullPointerException.
                HSEQ_Ingresar_Reporte.et_asociados_a_los_erc.setText("Guardas y protecciones");
                // setError(null) removes any error message shown on the field, since it now holds
                // a value.
                HSEQ_Ingresar_Reporte.et_asociados_a_los_erc.setError(null);
                // finish() comes last so the text is in place before the popup closes.
                finish();
            }
        });
        opcion2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "ERC 2", Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_asociados_a_los_erc.setText("Trabajo/Caida en altura");
                HSEQ_Ingresar_Reporte.et_asociados_a_los_erc.setError(null);
                finish();
            }
        });
        opcion3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "ERC 3", Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_asociados_a_los_erc.setText("Aislación y bloqueo");
                HSEQ_Ingresar_Reporte.et_asociados_a_los_erc.setError(null);
                finish();
            }
        });
        opcion4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "ERC 4", Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_asociados_a_los_erc.setText("Vehiculos livianos");
                HSEQ_Ingresar_Reporte.et_asociados_a_los_erc.setError(null);
                finish();
            }
        });
        opcion5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "ERC 5", Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_asociados_a_los_erc.setText("Equipos pesados");
                HSEQ_Ingresar_Reporte.et_asociados_a_los_erc.setError(null);
                finish();
            }
        });
        // Each listener repeats the same steps with only the number and text changed; adding an
        // option means a new card id in the layout, a field here and a matching listener.
        opcion6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "ERC 6", Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_asociados_a_los_erc.setText("Herramientas portátiles");
                HSEQ_Ingresar_Reporte.et_asociados_a_los_erc.setError(null);
                finish();
            }
        });
        opcion7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "ERC 7", Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_asociados_a_los_erc.setText("Izaje");
                HSEQ_Ingresar_Reporte.et_asociados_a_los_erc.setError(null);
                finish();
            }
        });
        opcion8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "ERC 8", Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_asociados_a_los_erc.setText("Sustancias peligrosas");
                HSEQ_Ingresar_Reporte.et_asociados_a_los_erc.setError(null);
                finish();
            }
        });
        opcion9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "ERC 9", Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_asociados_a_los_erc.setText("Incendio");
                HSEQ_Ingresar_Reporte.et_asociados_a_los_erc.setError(null);
                finish();
            }
        });
        opcion10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "ERC 10", Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_asociados_a_los_erc.setText("Control de terreno");
                HSEQ_Ingresar_Reporte.et_asociados_a_los_erc.setError(null);
                finish();
            }
        });
        opcion11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // opcion11 is the last card; its toast reads "ERC 11", so toast numbers follow the
                // field numbers one to one.
                Toast.makeText(getApplicationContext(), "ERC 11", Toast.LENGTH_SHORT).show();
                HSEQ_Ingresar_Reporte.et_asociados_a_los_erc.setText("Trabajos en caliente");
                HSEQ_Ingresar_Reporte.et_asociados_a_los_erc.setError(null);
                // As with the other cards, nothing is passed back through setResult; the caller
                // sees the choice only through the static field.
                finish();
            }
        });
    }
}
