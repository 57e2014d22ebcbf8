/*
 * Tesorería submenu under nav_1_1, returning to AdminYFinanzasFragment on Back; two buttons start
 * activities and three swap fragments in place.
 */
package braridor.sbcbackpack;

import androidx.fragment.app.Fragment;

public class TesoreriaFragment extends FragmentoArea {

    @Override
    int itemMenu() { return R.id.nav_1_1; }

    @Override
    String subtitulo() { return "Tesorería"; }

    @Override
    Fragment anterior() { return new AdminYFinanzasFragment(); }

    @Override
    void crearBotones() {
        boton("Posición Diaria", app.isAplicacion_posicion_diaria(), PosicionDiariaActivity.class);
        boton("Ingresos Contabilidad", app.isAplicacion_ingresos_contabilidad(), IngresosContabilidadActivity.class);
        // Three Posición Diaria buttons share one flag, and Estado de Pago shares the Ingresos
        // Contabilidad flag, so lacking one flag blocks several entries at once.
        boton("Posición Diaria (valores)", app.isAplicacion_posicion_diaria(), new PosicionDiariaFragment());
        boton("Posición Diaria (web)", app.isAplicacion_posicion_diaria(), new PosicionDiariaFragmentNew());
        boton("Estado de Pago", app.isAplicacion_ingresos_contabilidad(), new EstadoPagoFragment());
    }
}
