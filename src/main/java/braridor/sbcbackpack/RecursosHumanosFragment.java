/*
 * Recursos Humanos menu: checks nav_1_3 and starts BuscadorTrabajadoresActivity when the
 * worker-search module flag is set.
 */
package braridor.sbcbackpack;

public class RecursosHumanosFragment extends FragmentoArea {

    @Override
    int itemMenu() { return R.id.nav_1_3; }

    @Override
    String subtitulo() { return "Recursos Humanos"; }

    @Override
    void crearBotones() {
        boton("Buscador de Trabajadores", app.isModulo_buscador_trabajadores(), BuscadorTrabajadoresActivity.class);
    }
}
