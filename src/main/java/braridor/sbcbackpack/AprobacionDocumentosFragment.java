/*
 * Shows the document-approval web page inside Segunda_Actividad. onCreateView pins the screen to
 * portrait, marks the matching drawer entry, sets the toolbar subtitle and loads a URL carrying
 * the stored user and a Base64 form of the stored password. onViewCreated casts the host to
 * Segunda_Actividad to register this fragment as its back listener, and doBack then swaps the
 * content area to GerenciaFragment.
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
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import cz.msebera.android.httpclient.extras.Base64;

public class AprobacionDocumentosFragment extends Fragment implements Segunda_Actividad.OnBackPressedListener{

    WebView webView;
    Aplicacion_Variables app;

    public AprobacionDocumentosFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Desactivar Sensor
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        View view = inflater.inflate(R.layout.fragment_aprobacion_documentos, container, false);

        //Application
        app = (Aplicacion_Variables) getActivity().getApplicationContext();

        //Seteo del BotonMenu
        NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
        // Drawer state is set by position: top item 0 is cleared and, of the first ten entries in
        // item 1's submenu, only index 3 is checked, so reordering the menu resource changes which
        // entry looks selected.
        navigationView.getMenu().getItem(0).setChecked(false);
        navigationView.getMenu().getItem(1).getSubMenu().getItem(0).setChecked(false);
        navigationView.getMenu().getItem(1).getSubMenu().getItem(1).setChecked(false);
        navigationView.getMenu().getItem(1).getSubMenu().getItem(2).setChecked(false);
        navigationView.getMenu().getItem(1).getSubMenu().getItem(3).setChecked(true);
        navigationView.getMenu().getItem(1).getSubMenu().getItem(4).setChecked(false);
        navigationView.getMenu().getItem(1).getSubMenu().getItem(5).setChecked(false);
        navigationView.getMenu().getItem(1).getSubMenu().getItem(6).setChecked(false);
        navigationView.getMenu().getItem(1).getSubMenu().getItem(7).setChecked(false);
        navigationView.getMenu().getItem(1).getSubMenu().getItem(8).setChecked(false);
        navigationView.getMenu().getItem(1).getSubMenu().getItem(9).setChecked(false);

        //Modificar Subtitulo del Toolbar
        TextView tv_subtitle = (TextView) getActivity().findViewById(R.id.toolbar_subtitle);
        tv_subtitle.setText("Aprobación de Documentos");

        String usuario = app.getUsuario();
        String password = app.getPassword();
        // The password is Base64-encoded without '=' padding before it goes into the query string.
        // Uri.encode below then escapes any '+' or '/' that the encoding may contain.
        String password_encoded = Base64.encodeToString(password.getBytes(), Base64.NO_PADDING);
        String url_to_load = getResources().getString(R.string.url_aprobacion_documentos);

        webView = (WebView) view.findViewById(R.id.wv_aprobacion_documentos);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The query has the shape base URL + '?usu=' + encoded user + '&pw=' + encoded password.
        // The string resource must hold a URL without its own query part, or a second '?' is
        // added.
        webView.loadUrl(url_to_load+"?usu="+Uri.encode(usuario)+"&pw="+Uri.encode(password_encoded));
        webView.setWebViewClient(new MyWebViewClient());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((Segunda_Actividad)getActivity()).setOnBackPressedListener(this);
    }

    private class MyWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView  view, String  url)
        {
            // Loading the URL here and returning true keeps every followed link inside this
            // WebView instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void doBack() {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_segunda__actividad, new GerenciaFragment()).commit();
    }
}
