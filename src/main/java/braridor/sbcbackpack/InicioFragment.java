/*
 * Home menu: checks nav_1_0 and always lets SBC Conectados open; because anterior() is null, Back
 * keeps Segunda_Actividad's own handling.
 */
package braridor.sbcbackpack;

import androidx.fragment.app.Fragment;

public class InicioFragment extends FragmentoArea {

    @Override
    int itemMenu() { return R.id.nav_1_0; }

    @Override
    String subtitulo() { return "Inicio"; }

    @Override
    Fragment anterior() { return null; }

    @Override
    void crearBotones() {
        boton("SBC Conectados", true, SBConectadosWebView.class);
    }
}
