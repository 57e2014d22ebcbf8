/*
 * Shows a daily-position web page inside a fragment and hands the back button to its host
 * activity. When the view is created, the fragment marks the first entry of the drawer's second
 * submenu as checked and sets the toolbar subtitle. It then loads a page whose query string
 * carries the user name and the password read from the shared `Aplicacion_Variables` application
 * object. After the view exists, it registers itself with `Segunda_Actividad`, so a back press
 * calls `doBack`, which swaps in `TesoreriaFragment`.
 */
package braridor.sbcbackpack;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;

import cz.msebera.android.httpclient.extras.Base64;

public class PosicionDiariaFragmentNew extends Fragment implements Segunda_Actividad.OnBackPressedListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_posicion_diaria_fragment_new, container, false);

        // The application context is cast to `Aplicacion_Variables`; this throws
        // `ClassCastException` unless that class is the app's `Application`.
        Aplicacion_Variables global = (Aplicacion_Variables) getActivity().getApplicationContext();

        NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
        // Unchecks the first top-level item and every submenu entry except index 0, so exactly one
        // entry from indexes 0 to 9 stays highlighted; the submenu must have at least ten items.
        navigationView.getMenu().getItem(0).setChecked(false);
        navigationView.getMenu().getItem(1).getSubMenu().getItem(0).setChecked(true);
        navigationView.getMenu().getItem(1).getSubMenu().getItem(1).setChecked(false);
        navigationView.getMenu().getItem(1).getSubMenu().getItem(2).setChecked(false);
        navigationView.getMenu().getItem(1).getSubMenu().getItem(3).setChecked(false);
        navigationView.getMenu().getItem(1).getSubMenu().getItem(4).setChecked(false);
        navigationView.getMenu().getItem(1).getSubMenu().getItem(5).setChecked(false);
        navigationView.getMenu().getItem(1).getSubMenu().getItem(6).setChecked(false);
        navigationView.getMenu().getItem(1).getSubMenu().getItem(7).setChecked(false);
        navigationView.getMenu().getItem(1).getSubMenu().getItem(8).setChecked(false);
        navigationView.getMenu().getItem(1).getSubMenu().getItem(9).setChecked(false);

        TextView tv_subtitle = (TextView) getActivity().findViewById(R.id.toolbar_subtitle);
        tv_subtitle.setText(getResources().getString(R.string.posicion_diaria));

        WebView webView = (WebView) view.findViewById(R.id.webView);

        // JavaScript and DOM storage are turned on so the loaded page's scripts can run and keep
        // local state; `WebChromeClient` lets the page show browser-level UI such as dialogs.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());

        // The password bytes are Base64-encoded without padding, then URI-encoded because Base64
        // output can contain `+` and `/`; for example, "ab" becomes "YWI" rather than "YWI=".
        webView.loadUrl("https://reportes.example/app/WebViewDailyPosition.php?usu="+Uri.encode(global.getUsuario())+"&pw="+ Uri.encode(Base64.encodeToString(global.getPassword().getBytes(),Base64.NO_PADDING)));

        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registering here, after the view is built, routes the activity's back press to `doBack`;
        // the cast assumes the host is `Segunda_Actividad`.
        super.onViewCreated(view, savedInstanceState);
        ((Segunda_Actividad) getActivity()).setOnBackPressedListener(this);
    }

    @Override
    public void doBack()
    {
        // A new `TesoreriaFragment` replaces this one in the content container; the transaction is
        // not added to the back stack, so the back press does not return here.
        Fragment fragment = new TesoreriaFragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.content_segunda__actividad, fragment)
                .commit();

    }
}
