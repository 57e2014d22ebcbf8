/*
 * Fragment hosted by Segunda_Actividad that shows the HSE management chart page in a WebView when
 * the app reports a connection, or an error message when it does not. onCreateView also marks the
 * matching drawer entry and sets the toolbar subtitle in the host activity. Once its view exists,
 * the fragment registers itself as the host's back-press listener. doBack then swaps it for
 * HseqFragment in the content container.
 */
package braridor.sbcbackpack;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;

import cz.msebera.android.httpclient.extras.Base64;

public class IndicadoresHseFragment extends Fragment implements Segunda_Actividad.OnBackPressedListener {

    /**
     * Root view inflated in onCreateView and returned to the fragment manager.
     */
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /** Habilitamos la rotación de orientación del celular. */
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Cargar variables globales.
        final Aplicacion_Variables app = (Aplicacion_Variables) getActivity().getApplicationContext();

        // Cargamos el layout del fragmento.
        rootView = inflater.inflate(R.layout.fragment_management, container, false);

        // Marcamos en el menú del drawer solo el ítem de este fragmento.
        NavigationView nav = (NavigationView) getActivity().findViewById(R.id.nav_view);
        // Checks exactly one drawer entry, item 5 of the submenu under top item 1, and clears the
        // others by position. Reordering the menu resource changes which entries these indices
        // touch.
        nav.getMenu().getItem(0).setChecked(false);
        nav.getMenu().getItem(1).getSubMenu().getItem(0).setChecked(false);
        nav.getMenu().getItem(1).getSubMenu().getItem(1).setChecked(false);
        nav.getMenu().getItem(1).getSubMenu().getItem(2).setChecked(false);
        nav.getMenu().getItem(1).getSubMenu().getItem(3).setChecked(false);
        nav.getMenu().getItem(1).getSubMenu().getItem(4).setChecked(false);
        nav.getMenu().getItem(1).getSubMenu().getItem(5).setChecked(true);
        nav.getMenu().getItem(1).getSubMenu().getItem(6).setChecked(false);
        nav.getMenu().getItem(1).getSubMenu().getItem(7).setChecked(false);
        nav.getMenu().getItem(1).getSubMenu().getItem(8).setChecked(false);
        nav.getMenu().getItem(1).getSubMenu().getItem(9).setChecked(false);

        TextView toolbar_subtitle = (TextView) getActivity().findViewById(R.id.toolbar_subtitle);
        // The toolbar belongs to the host activity's layout, so it is looked up through
        // getActivity() rather than rootView.
        toolbar_subtitle.setText(getResources().getString(R.string.management_report));

        final TextView tv_error = (TextView) rootView.findViewById(R.id.tv_error);
        final ImageView iv_alert = (ImageView) rootView.findViewById(R.id.iv_alert);

        // Verificamos si existe conexión a intranet.
        if(app.verificaConexion()) {
            // Clears any leftover error text and hides the icon with INVISIBLE, which still keeps
            // its space in the layout.
            tv_error.setText("");
            iv_alert.setVisibility(View.INVISIBLE);

            WebView webView = (WebView) rootView.findViewById(R.id.webView);
            webView.getSettings().setJavaScriptEnabled(true);
            // Credentials go in the query string: the user name is escaped with Uri.encode, and
            // the password is Base64-encoded without padding and then escaped. This is the same
            // scheme IndicadoresHSEActivity uses.
            webView.loadUrl("https://intranet.empresa.example/graficoHSEQMobile.php?usu=" + Uri.encode(app.getUsuario()) + "&pw=" + Uri.encode(Base64.encodeToString(app.getPassword().getBytes(), Base64.NO_PADDING)));
        }else{
            tv_error.setText(getResources().getString(R.string.error_internet_management_report));
            iv_alert.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((Segunda_Actividad) getActivity()).setOnBackPressedListener(this);
    }

    @Override
    public void doBack() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Replaces this fragment with a new HseqFragment. The transaction is committed without
        // addToBackStack, so a later back press does not restore this fragment.
        fragmentManager.beginTransaction().replace(R.id.content_segunda__actividad, new HseqFragment()).commit();
    }
}
