/*
 * Builds the daily cash position screen inside Segunda_Actividad. It marks the first Tesorería
 * submenu entry as the only one checked, sets the toolbar subtitle, applies typefaces and starts
 * an asynchronous POST. When a 200 response with a complete JSON object arrives, the date and the
 * second column of amounts are filled in. A calendar button opens SelectDateFragment. The fragment
 * registers itself with the host for back presses, and doBack replaces it with TesoreriaFragment.
 */
package braridor.sbcbackpack;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be a Segunda_Actividad, since onViewCreated casts to it and doBack comes from its
 * listener interface.
 */
public class PosicionDiariaFragment extends Fragment implements Segunda_Actividad.OnBackPressedListener{

    /**
     * The views ending in _1 only ever receive a typeface. tv_fecha and the views ending in _2
     * receive values from the server response.
     */
    Button boton_calendario;
    TextView tv_daily_cash_position,tv_cash_1,tv_short_investment_1,tv_leasing_1,tv_short_term_borrowings_1,
            tv_group_loans_1,tv_total_1,tv_kclp,tv_fecha,tv_cash_2,tv_short_investment_2,tv_leasing_2,tv_short_term_borrowings_2,
            tv_group_loans_2,tv_total_2;


    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public PosicionDiariaFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This changes the orientation of the whole host activity, not just this fragment.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        View view=inflater.inflate(R.layout.fragment_posicion_diaria, container, false);

        // The navigation drawer lives in the host's layout, so the host must contain nav_view or
        // the following calls throw.
        NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);

        // Controlador del MENÚ
        navigationView.getMenu().getItem(0).setChecked(false);
        //TESORERIA
        navigationView.getMenu().getItem(1).getSubMenu().getItem(0).setChecked(true);
        // Unchecks submenu items 1 to 9 so that only item 0 appears selected. This assumes the
        // submenu has at least ten items, or getItem throws.
        navigationView.getMenu().getItem(1).getSubMenu().getItem(1).setChecked(false);
        navigationView.getMenu().getItem(1).getSubMenu().getItem(2).setChecked(false);
        navigationView.getMenu().getItem(1).getSubMenu().getItem(3).setChecked(false);
        navigationView.getMenu().getItem(1).getSubMenu().getItem(4).setChecked(false);
        navigationView.getMenu().getItem(1).getSubMenu().getItem(5).setChecked(false);
        navigationView.getMenu().getItem(1).getSubMenu().getItem(6).setChecked(false);
        navigationView.getMenu().getItem(1).getSubMenu().getItem(7).setChecked(false);
        navigationView.getMenu().getItem(1).getSubMenu().getItem(8).setChecked(false);
        navigationView.getMenu().getItem(1).getSubMenu().getItem(9).setChecked(false);

        TextView tv_subtitle=(TextView) getActivity().findViewById(R.id.toolbar_subtitle);
        // The subtitle view belongs to the host's toolbar, not to this fragment's inflated layout.
        tv_subtitle.setText(getResources().getString(R.string.posicion_diaria));

        boton_calendario=(Button)view.findViewById(R.id.boton_calendario);
        tv_daily_cash_position=(TextView) view.findViewById(R.id.tv_daily_cash_position);

        tv_fecha=(TextView) view.findViewById(R.id.txt_fecha);
        tv_cash_1=(TextView) view.findViewById(R.id.tv_cash_1);
        tv_cash_2=(TextView) view.findViewById(R.id.tv_cash_2);
        tv_short_investment_1=(TextView) view.findViewById(R.id.tv_short_investment_1);
        tv_short_investment_2=(TextView) view.findViewById(R.id.tv_short_investment_2);
        tv_leasing_1=(TextView) view.findViewById(R.id.tv_leasing_1);
        tv_leasing_2=(TextView) view.findViewById(R.id.tv_leasing_2);
        tv_short_term_borrowings_1=(TextView) view.findViewById(R.id.tv_short_term_borrowings_1);
        tv_short_term_borrowings_2=(TextView) view.findViewById(R.id.tv_short_term_borrowings_2);
        tv_group_loans_1=(TextView) view.findViewById(R.id.tv_group_loans_1);
        tv_group_loans_2=(TextView) view.findViewById(R.id.tv_group_loans_2);
        tv_total_1=(TextView) view.findViewById(R.id.tv_total_1);
        tv_total_2=(TextView) view.findViewById(R.id.tv_total_2);
        tv_kclp=(TextView) view.findViewById(R.id.tv_kclp);

        boton_calendario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows SelectDateFragment as a dialog tagged "DatePicker" on the fragment manager
                // that holds this fragment.
                new SelectDateFragment().show(getFragmentManager(), "DatePicker");
            }
        });


        String ruta_fuente = "font/Vinci_Sans_Regular.otf";
        String ruta_fuente2 = "font/Vinci_Sans_Black.otf";
        Typeface TF = Typeface.createFromAsset(getActivity().getAssets(), ruta_fuente);
        Typeface TF_B = Typeface.createFromAsset(getActivity().getAssets(), ruta_fuente2);

        // The heading, date, totals and tv_kclp use the black face; row values and the button use
        // the regular face.
        tv_daily_cash_position.setTypeface(TF_B);
        tv_fecha.setTypeface(TF_B);

        tv_cash_1.setTypeface(TF);
        tv_cash_2.setTypeface(TF);

        tv_short_investment_1.setTypeface(TF);
        tv_short_investment_2.setTypeface(TF);

        tv_leasing_1.setTypeface(TF);
        tv_leasing_2.setTypeface(TF);

        tv_short_term_borrowings_1.setTypeface(TF);
        tv_short_term_borrowings_2.setTypeface(TF);

        tv_group_loans_1.setTypeface(TF);
        tv_group_loans_2.setTypeface(TF);

        tv_total_1.setTypeface(TF_B);
        tv_total_2.setTypeface(TF_B);

        tv_kclp.setTypeface(TF_B);
        boton_calendario.setTypeface(TF);

        String urlWeb = "https://intranet.company.example/posicionDiariaPrimera.php";

        // The parameters are empty, so the POST carries no fields.
        RequestParams param=new RequestParams();

        AsyncHttpClient client=new AsyncHttpClient();
        // The request runs asynchronously, so onCreateView returns before any response arrives.
        // The handler is created on the main thread, and its callbacks run there, which is what
        // allows setText inside them.
        client.post(urlWeb,param,new AsyncHttpResponseHandler(){

            // These fields are per-request and hold the parsed strings before any view is updated.
            String fecha=null, cash=null, short_investment=null, leasing=null, short_term_borrowings=null, group_loans=null, total=null;
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // Only status 200 is handled; any other success code leaves the screen unchanged.
                if (statusCode == 200){
                    try {
                        // getString throws if a key is missing. Every read happens before the
                        // first setText, so a reply without "total" fills in none of the views.
                        JSONObject consulta=new JSONObject(new String(responseBody));

                        fecha=consulta.getString("fecha");

                        cash=consulta.getString("cash");

                        short_investment=consulta.getString("short_investment");
                        leasing=consulta.getString("leasing");
                        short_term_borrowings=consulta.getString("short_term_borrowings");
                        group_loans=consulta.getString("group_loans");
                        total=consulta.getString("total");

                        // The date goes into tv_fecha, and each amount goes into the second-column
                        // view of its row.
                        tv_fecha.setText(fecha);
                        tv_cash_2.setText(cash);
                        tv_short_investment_2.setText(short_investment);
                        tv_leasing_2.setText(leasing);
                        tv_short_term_borrowings_2.setText(short_term_borrowings);
                        tv_group_loans_2.setText(group_loans);
                        tv_total_2.setText(total);

                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

        // The view is returned immediately, and the network callback fills it in later.
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Registration happens after the view exists. The cast throws ClassCastException if the
        // host is not Segunda_Actividad.
        super.onViewCreated(view, savedInstanceState);

        ((Segunda_Actividad) getActivity()).setOnBackPressedListener(this);

    }

    @Override
    public void doBack() {
        // Replaces the content_segunda__actividad container with a new TesoreriaFragment. Because
        // nothing is added to the back stack, this fragment is removed rather than kept for a
        // later return.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_segunda__actividad, new TesoreriaFragment()).commit();
    }
}
