/*
 * Administración y Finanzas menu: checks nav_1_1 and opens Control de Gestión or Tesorería in
 * place when the matching module flag allows it.
 */
package braridor.sbcbackpack;

public class AdminYFinanzasFragment extends FragmentoArea {

    @Override
    int itemMenu() { return R.id.nav_1_1; }

    @Override
    String subtitulo() { return "Administración y Finanzas"; }

    @Override
    void crearBotones() {
        boton("Control de Gestión", app.isModulo_control_gestion(), new ControlDeGestionFragment());
        boton("Tesorería", app.isModulo_tesoreria(), new TesoreriaFragment());
    }
}
