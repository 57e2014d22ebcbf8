/*
 * Oficina menu: checks nav_1_5 and, with the door module flag, has the hosting Segunda_Actividad
 * run abrir_puerta_oficina(); the cast requires that host activity.
 */
package braridor.sbcbackpack;

import android.view.View;

public class OficinaFragment extends FragmentoArea {

    @Override
    int itemMenu() { return R.id.nav_1_5; }

    @Override
    String subtitulo() { return "Oficina"; }

    @Override
    void crearBotones() {
        boton("Abrir Puerta", app.isModulo_puerta(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Segunda_Actividad) getActivity()).abrir_puerta_oficina();
            }
        });
    }
}
