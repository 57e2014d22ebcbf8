/*
 * Starts the app from its splash activity under Robolectric, opens each activity it starts in
 * turn, and prints the visible texts of the screen it reaches. If the system properties usuario
 * and clave are set and the landing screen is the login, it fills the fields, taps login and
 * follows one more activity. On Segunda_Actividad it also prints the navigation header and the
 * menu tree, indented per submenu level.
 */
package braridor.sbcbackpack;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * El arranque de la app en su anfitrión (Robolectric) con el servidor de relleno: abre la actividad
 * de inicio del manifiesto, sigue las que se abren y muestra la pantalla a la que llega. Con
 * -Dusuario y -Dclave entra por la pantalla de login.
 */
public class Arranque extends PruebaBase {

    @Test
    public void arrancar() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The splash is not inspected itself; only the activity it starts is kept as the current
        // screen.
        Activity actividad = abrir(siguiente());

        String usuario = System.getProperty("usuario", "");
        // Login is attempted only on the login screen and only when usuario is set. An empty clave
        // is still sent as typed.
        if (actividad instanceof MainActivity && !usuario.isEmpty()) {
            ((EditText) actividad.findViewById(R.id.et_usuario)).setText(usuario);
            ((EditText) actividad.findViewById(R.id.et_password)).setText(System.getProperty("clave", ""));
            actividad.findViewById(R.id.btn_ingresar).performClick();
            // If the login tap starts no activity, the follow-up step fails with an
            // AssertionError. The test then prints the last toast as the reason and keeps printing
            // the login screen.
            try {
                actividad = abrir(siguiente());
            } catch (AssertionError e) {
                System.out.println("Aviso: " + ultimoToast());
            }
        }

        System.out.println("\n== Pantalla: " + actividad.getClass().getSimpleName());
        mostrar(actividad.getWindow().getDecorView());
        // NavigationView is skipped by the view walk, so its header and menu are printed here
        // separately.
        if (actividad instanceof Segunda_Actividad) {
            NavigationView nav = actividad.findViewById(R.id.nav_view);
            mostrar(nav.getHeaderView(0));
            System.out.println("== Menú");
            mostrar(nav.getMenu(), "");
        }
    }

    private static void mostrar(View v) {
        // An invisible view prunes its whole subtree, because its children are never visited.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Empty fields fall back to their hint, so a blank EditText still prints its prompt. A
            // view with neither text nor hint prints nothing.
            CharSequence texto = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (texto != null && texto.length() > 0) System.out.println("  " + texto);
        } else if (v instanceof ViewGroup && !(v instanceof NavigationView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) mostrar(((ViewGroup) v).getChildAt(i));
        }
    }

    private static void mostrar(Menu menu, String sangria) {
        for (int i = 0; i < menu.size(); i++) {
            System.out.println(sangria + "  " + menu.getItem(i).getTitle());
            // Each submenu level adds two spaces to the indent, so nesting shows as indentation in
            // the output.
            if (menu.getItem(i).hasSubMenu()) mostrar(menu.getItem(i).getSubMenu(), sangria + "  ");
        }
    }
}
