/*
 * Informática menu: checks nav_1_2 and shows its subtitle but adds no buttons.
 */
package braridor.sbcbackpack;

public class InformaticaFragment extends FragmentoArea {

    @Override
    int itemMenu() { return R.id.nav_1_2; }

    @Override
    String subtitulo() { return "Informática"; }

    @Override
    void crearBotones() {
    }
}
