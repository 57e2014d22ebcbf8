/*
 * HSE reports submenu under HSEQ, keeping nav_1_6 checked and returning to HseqFragment on Back.
 * Each button starts its own activity; none replaces this fragment.
 */
package braridor.sbcbackpack;

import androidx.fragment.app.Fragment;

public class ReportesHSEFragment extends FragmentoArea {

    @Override
    int itemMenu() { return R.id.nav_1_6; }

    @Override
    String subtitulo() { return "Reportes HSE"; }

    @Override
    Fragment anterior() { return new HseqFragment(); }

    @Override
    void crearBotones() {
        // The four HSE report buttons pass true, so any logged-in user opens them with no
        // permission check.
        boton("Ingresar Reporte", true, HSEQ_Ingresar_Reporte.class);
        boton("Ver Mis Reportes HSE", true, HSEQ_Ver_Mis_Reportes_1.class);
        boton("Responder Reportes HSE", true, HSEQ_Responder_Reportes_1.class);
        boton("Administrar Reportes HSE", true, HSEQ_Administrar_Reportes_1.class);
        // The Calidad and RIS buttons depend on flags in app; a user without the flag gets
        // no_posee_permisos instead.
        boton("Ver Mis Reportes de Calidad", app.isAplicacion_ver_mis_reportes_calidad(), HSEQ_Ver_Mis_Reportes_Calidad_1.class);
        boton("Responder Reportes de Calidad", app.isAplicacion_responder_reportes_calidad(), HSEQ_Responder_Reportes_Calidad_1.class);
        boton("Administrar Reportes de Calidad", app.isAplicacion_administrar_reportes_calidad(), HSEQ_Administrar_Reportes_Calidad_1.class);
        boton("Ingresar RIS", app.isAplicacion_ingreso_ris(), IngresarRis_1.class);
        boton("Responder RIS", app.isAplicacion_responder_ris(), ResponderRIS.class);
        boton("Ver Mis RIS", app.isAplicacion_ver_mis_ris(), Ver_mis_RIS.class);
        boton("Ver RIS de Faena", app.isAplicacion_administrar_ris(), Ver_RIS_Faena.class);
    }
}
