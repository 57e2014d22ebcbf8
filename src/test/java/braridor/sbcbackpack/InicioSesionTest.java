/*
 * Covers the login flow against the test server: the manual login screen, the splash's automatic
 * entry from a saved session, the one-time welcome screen and the EXIT extra. The login helper
 * fills the fields and taps the button without waiting. Tests that need the outcome then take the
 * next started activity or wait on the server's request count. Assertions read the app object and
 * the stored Session to check what a login leaves behind.
 */
package braridor.sbcbackpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import servidor.Servidor;

/** Inicio de la app: login, ingreso automático y bienvenida. */
public class InicioSesionTest extends PruebaBase {

    private static MainActivity login(String usuario, String password) {
        // setup() runs the full lifecycle, so the login screen is resumed before the fields are
        // filled.
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_usuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_ingresar).performClick();
        return login;
    }

    @Test
    public void sinSesionGuardadaMuestraElLogin() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // With no saved session, the splash sends the user straight to the login screen.
        assertEquals(MainActivity.class.getName(), siguiente().getComponent().getClassName());
    }

    @Test
    public void loginCorrectoAbreElMenuConNombreYCorreo() {
        MainActivity login = login("jperez", "clave~123");
        Segunda_Actividad menu = abrir(siguiente());
        assertTrue(login.isFinishing());
        TextView nombre = menu.findViewById(R.id.tv_nombreCompleto1);
        TextView email = menu.findViewById(R.id.tv_email1);
        assertEquals("Juan Pérez", nombre.getText().toString());
        assertEquals("jperez@empresa.example", email.getText().toString());
        // A successful login stores the user name in Session, which is what later launches read.
        assertEquals("jperez", new Session(app()).getUsuario());
        assertTrue(app().isSistema_hseq());
    }

    @Test
    public void loginSinCorreoMuestraAviso() {
        login("psoto", "clave789");
        siguiente();
        // A user without an e-mail gets a placeholder text in the app object instead of an empty
        // value.
        assertEquals("No Tiene E-Mail", app().getEmail());
        assertFalse(app().isSistema_hseq());
    }

    @Test
    public void loginConClaveErradaNoEntra() {
        MainActivity login = login("jperez", "otra");
        // The rejection arrives asynchronously, so this waits for one login request and a toast
        // before asserting.
        esperar(() -> Servidor.cuenta("login_usuario_app") == 1 && ultimoToast() != null);
        assertEquals(app().getString(R.string.datos_error), ultimoToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("", new Session(app()).getUsuario());
    }

    @Test
    public void campoVacioMarcaErrorYNoEnvia() {
        MainActivity login = login("jperez", "");
        assertEquals(app().getString(R.string.campos_obligatorios), ((EditText) login.findViewById(R.id.et_password)).getError());
        login = login("", "clave123");
        assertEquals(app().getString(R.string.campos_obligatorios), ((EditText) login.findViewById(R.id.et_usuario)).getError());
        // Both empty-field cases are caught locally, and no login request reaches the server.
        assertEquals(0, Servidor.cuenta("login_usuario_app"));
    }

    @Test
    public void alVolverAEntrarElSplashIngresaConLosMismosPermisos() {
        login("mgonzalez", "clave456");
        siguiente();
        // Un proceso nuevo: la aplicación sin usuario ni permisos, la sesión guardada
        app().cierre_sesion();
        app().aplicar_datos_login(new JSONObject());
        // With only the saved session left, the splash must go to the menu and restore the user
        // name, the module flags and the two active faenas.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertEquals(Segunda_Actividad.class.getName(), siguiente().getComponent().getClassName());
        assertEquals("mgonzalez", app().getUsuario());
        assertTrue(app().isSistema_hseq());
        assertFalse(app().isSistema_admin_finanzas());
        assertEquals(2, new Session(app()).getArray_Faenas_Activas().size());
    }

    @Test
    public void bienvenidaSoloEnElPrimerMenu() {
        login("jperez", "clave~123");
        // The first menu after login starts the welcome screen. A later menu starts nothing, so
        // the welcome is shown once.
        abrir(siguiente());
        PantallaBienvenida bienvenida = abrir(siguiente());
        bienvenida.findViewById(R.id.btn_comenzar).performClick();
        assertTrue(bienvenida.isFinishing());
        Robolectric.buildActivity(Segunda_Actividad.class).setup();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void conExtraExitElLoginSeCierra() {
        Intent salir = new Intent(app(), MainActivity.class).putExtra("EXIT", true);
        // With EXIT set, the login finishes during onCreate, before it is resumed.
        assertTrue(Robolectric.buildActivity(MainActivity.class, salir).create().get().isFinishing());
    }
}
