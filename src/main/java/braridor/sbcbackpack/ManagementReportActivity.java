/*
 * Shows the url_management_report page in wv_management_report via PaginaWebActivity, signed in as
 * the current user.
 */
package braridor.sbcbackpack;

public class ManagementReportActivity extends PaginaWebActivity {

    public ManagementReportActivity() {
        super(R.layout.activity_management_report, R.id.wv_management_report, R.string.url_management_report);
    }
}
