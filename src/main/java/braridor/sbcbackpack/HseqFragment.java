/*
 * HSEQ menu: checks nav_1_6 and opens either the HSE reports or the HSE indicators fragment, each
 * gated by its own module flag.
 */
package braridor.sbcbackpack;

public class HseqFragment extends FragmentoArea {

    @Override
    int itemMenu() { return R.id.nav_1_6; }

    @Override
    String subtitulo() { return "HSEQ"; }

    @Override
    void crearBotones() {
        boton("Reportes HSE", app.isModulo_reportes_hse(), new ReportesHSEFragment());
        boton("Indicadores HSE", app.isModulo_indicadores_hse(), new IndicadoresHseFragment());
    }
}
