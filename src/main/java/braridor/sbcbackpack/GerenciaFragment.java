/*
 * Gerencia menu: checks nav_1_4 and, with the document-approval module flag, opens
 * AprobacionDocumentosFragment in the same container.
 */
package braridor.sbcbackpack;

public class GerenciaFragment extends FragmentoArea {

    @Override
    int itemMenu() { return R.id.nav_1_4; }

    @Override
    String subtitulo() { return "Gerencia"; }

    @Override
    void crearBotones() {
        boton("Aprobación de Documentos", app.isModulo_aprobacion_documentos(), new AprobacionDocumentosFragment());
    }
}
