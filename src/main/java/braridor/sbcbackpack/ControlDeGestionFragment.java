/*
 * Control de Gestión submenu, still checking nav_1_1: one button starts ManagementReportActivity
 * when the user has that application flag, and Back returns to AdminYFinanzasFragment.
 */
package braridor.sbcbackpack;

import androidx.fragment.app.Fragment;

public class ControlDeGestionFragment extends FragmentoArea {

    @Override
    int itemMenu() { return R.id.nav_1_1; }

    @Override
    String subtitulo() { return "Control de Gestión"; }

    @Override
    Fragment anterior() { return new AdminYFinanzasFragment(); }

    @Override
    void crearBotones() {
        boton("Management Report", app.isAplicacion_management_report(), ManagementReportActivity.class);
    }
}
