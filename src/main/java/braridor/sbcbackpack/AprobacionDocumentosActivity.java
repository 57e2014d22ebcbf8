/*
 * Opens the url_aprobacion_documentos page in wv_aprobacion_documentos through PaginaWebActivity,
 * signed in as the current user.
 */
package braridor.sbcbackpack;

public class AprobacionDocumentosActivity extends PaginaWebActivity {

    public AprobacionDocumentosActivity() {
        super(R.layout.activity_aprobacion_documentos, R.id.wv_aprobacion_documentos, R.string.url_aprobacion_documentos);
    }
}
