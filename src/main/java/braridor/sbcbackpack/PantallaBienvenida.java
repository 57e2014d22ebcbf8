package braridor.sbcbackpack;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Bienvenida que se muestra sobre el primer menú principal; al cerrarla no vuelve a aparecer hasta
 * que se cierre la sesión.
 */
public class PantallaBienvenida extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pantalla_bienvenida);

        TextView tv_bienvenida = findViewById(R.id.tv_bienvenida);
        tv_bienvenida.setText(getResources().getString(R.string.bienvenida, ((Aplicacion_Variables) getApplicationContext()).getNombre_completo()));

        Button btn_comenzar = findViewById(R.id.btn_comenzar);
        btn_comenzar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Session(PantallaBienvenida.this).setMostrar_Bienvenida(true);
                finish();
            }
        });
    }
}
