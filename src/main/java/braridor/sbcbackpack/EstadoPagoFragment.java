/*
 * Shows the treasury income page inside a WebView, with the user and the base64-encoded password
 * of the shared Aplicacion_Variables in the query string, after marking the first submenu entry as
 * checked and setting the toolbar subtitle. The fragment registers itself with Segunda_Actividad
 * as the back-press handler, so back replaces it with TesoreriaFragment.
 */
package braridor.sbcbackpack;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import cz.msebera.android.httpclient.extras.Base64;

public class EstadoPagoFragment extends Fragment implements Segunda_Actividad.OnBackPressedListener {

    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unspecified orientation lets the system choose rotation while this page is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        View view = inflater.inflate(R.layout.fragment_estado_pago, container, false);

        // Menu lateral
        NavigationView nv = (NavigationView) getActivity().findViewById(R.id.nav_view);
        // Indexes are fixed positions in the drawer menu: top item 0 is unchecked, and submenu 0
        // of item 1 is checked while items 1 to 9 are cleared; reordering the menu changes which
        // entry is highlighted.
        nv.getMenu().getItem(0).setChecked(false);
        nv.getMenu().getItem(1).getSubMenu().getItem(0).setChecked(true);
        nv.getMenu().getItem(1).getSubMenu().getItem(1).setChecked(false);
        nv.getMenu().getItem(1).getSubMenu().getItem(2).setChecked(false);
        nv.getMenu().getItem(1).getSubMenu().getItem(3).setChecked(false);
        nv.getMenu().getItem(1).getSubMenu().getItem(4).setChecked(false);
        nv.getMenu().getItem(1).getSubMenu().getItem(5).setChecked(false);
        nv.getMenu().getItem(1).getSubMenu().getItem(6).setChecked(false);
        nv.getMenu().getItem(1).getSubMenu().getItem(7).setChecked(false);
        nv.getMenu().getItem(1).getSubMenu().getItem(8).setChecked(false);
        nv.getMenu().getItem(1).getSubMenu().getItem(9).setChecked(false);

        // Cambiar texto TOOLBAR
        TextView toolbar_subtitle = ((TextView) getActivity().findViewById(R.id.toolbar_subtitle));
        // Changes the activity's toolbar view, so the text stays after this fragment is replaced
        // unless the next screen sets it again.
        toolbar_subtitle.setText("Ingresos");

        // Cargar pagina de ingresos de tesoreria
        Aplicacion_Variables app = (Aplicacion_Variables) getActivity().getApplicationContext();
        webView = (WebView) view.findViewById(R.id.wv_deposito_recibido);
        webView.getSettings().setJavaScriptEnabled(true);
        String usuario = app.getUsuario();
        String password_encoded = Base64.encodeToString(app.getPassword().getBytes(), Base64.NO_PADDING);
        // A transparent background lets the layout behind the WebView show until the page draws.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl("https://intranet.example/ingresoTesoreriaPrimero.php?usu=" + Uri.encode(usuario) + "&pw=" + Uri.encode(password_encoded));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registration happens here, after the view exists, so the activity routes back presses to
        // doBack while this fragment is shown.
        super.onViewCreated(view, savedInstanceState);
        ((Segunda_Actividad)getActivity()).setOnBackPressedListener(this);
    }

    @Override
    public void doBack() {
        // Replacing the container without addToBackStack means back always goes to
        // TesoreriaFragment, not to whatever screen came before.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_segunda__actividad,new TesoreriaFragment())
                .commit();
    }
}
