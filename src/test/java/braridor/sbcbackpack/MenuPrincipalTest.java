/*
 * Checks the main menu after entering as a test user: area navigation by permission, logout with
 * confirmation, notification settings, the shake-to-open door and push-token registration.
 * Navigation is driven by calling onNavigationItemSelected and idling the main looper. Server
 * effects are read from Servidor's lists and call counts, waiting where the app works in the
 * background. For the door tests the accelerometer must be added before the menu opens, because
 * the menu registers its listener in onResume.
 */
package braridor.sbcbackpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.Switch;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import servidor.Servidor;

/** Menú principal: áreas, cierre de sesión, ajustes, puerta y token. */
public class MenuPrincipalTest extends PruebaBase {

    private static void elegir(Segunda_Actividad menu, int item) {
        NavigationView nav = menu.findViewById(R.id.nav_view);
        // Calls the handler directly instead of clicking the drawer, then idles the looper so
        // fragment changes and toasts settle.
        menu.onNavigationItemSelected(nav.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void areaConPermisoAbreSuMenuYSinPermisoLoNiega() {
        Segunda_Actividad menu = entrar("mgonzalez");
        elegir(menu, R.id.nav_1_6);
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.content_segunda__actividad) instanceof HseqFragment);
        // An area without permission shows a toast and leaves the current fragment in place.
        elegir(menu, R.id.nav_1_1);
        assertEquals(app().getString(R.string.no_posee_permisos), ultimoToast());
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.content_segunda__actividad) instanceof HseqFragment);
        elegir(menu, R.id.nav_1_8);
        assertEquals(app().getString(R.string.en_construccion), ultimoToast());
    }

    @Test
    public void cerrarSesionBorraLaSesionYElTokenSoloAlConfirmar() throws Exception {
        Segunda_Actividad menu = entrar("jperez");
        // Entering the menu registers one token in the background, so this waits for it before
        // logging out.
        esperar(() -> Servidor.lista("tokens").size() == 1);
        elegir(menu, R.id.nav_desconectar);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The wait gives any background work time to reach the server, so the zero count below
        // means that cancelling really sent nothing.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isFinishing());
        assertEquals(0, Servidor.cuenta("eliminar_token_usuario"));
        assertEquals(1, Servidor.lista("tokens").size());

        elegir(menu, R.id.nav_desconectar);
        // Confirming clears the session, returns to login and deletes the token in the background.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), siguiente().getComponent().getClassName());
        assertTrue(menu.isFinishing());
        assertEquals("", new Session(app()).getUsuario());
        esperar(() -> Servidor.lista("tokens").size() == 0);
    }

    @Test
    public void ajustesMuestranYGuardanLoDelServidor() {
        Segunda_Actividad menu = entrar("jperez");
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        PopAjustes ajustes = abrir(siguiente());
        Switch ingresos = ajustes.findViewById(R.id.switch3);
        Switch management = ajustes.findViewById(R.id.switch1);
        // The switches start from local defaults and are updated once the server's settings
        // arrive. The unchecked ingresos switch marks that the server values have loaded.
        esperar(() -> !ingresos.isChecked());
        assertTrue(management.isChecked());

        management.setChecked(false);
        ajustes.findViewById(R.id.btn_guardar).performClick();
        esperar(ajustes::isFinishing);
        assertEquals(app().getString(R.string.guardado_correctamente), ultimoToast());
        // Only management_report changes on the server, and posicion_diaria keeps its value.
        assertFalse(Servidor.usuario("jperez").getAsJsonObject("notificaciones").get("management_report").getAsBoolean());
        assertTrue(Servidor.usuario("jperez").getAsJsonObject("notificaciones").get("posicion_diaria").getAsBoolean());
    }

    /** Un acelerómetro en el dispositivo; se agrega antes de abrir el menú, que se registra en onResume. */
    private static ShadowSensorManager acelerometro() {
        ShadowSensorManager sensores = shadowOf(app().getSystemService(SensorManager.class));
        sensores.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return sensores;
    }

    private static void sacudir(ShadowSensorManager sensores) {
        Sensor sensor = app().getSystemService(SensorManager.class).getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Sends four readings that swing between +40 and -40 on the x axis, all with timestamp 0.
        for (float x : new float[]{40, -40, 40, -40}) {
            sensores.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensor).setValues(new float[]{x, 0, 0}).setTimestamp(0).build());
        }
    }

    @Test
    public void sacudirAbreLaPuertaConPermiso() {
        ShadowSensorManager sensores = acelerometro();
        entrar("jperez");
        sacudir(sensores);
        // A permitted user triggers one door request and the success toast.
        esperar(() -> Servidor.lista("puerta").size() == 1);
        assertEquals(app().getString(R.string.puerta_abierta_exito), ultimoToast());
    }

    @Test
    public void sacudirSinPermisoNoEnviaNada() throws Exception {
        ShadowSensorManager sensores = acelerometro();
        entrar("psoto");
        sacudir(sensores);
        // This is a negative check, so it sleeps and idles to let any stray request or toast
        // appear first.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Servidor.cuenta("/abrir-puerta.php"));
        assertEquals(null, ultimoToast());
    }

    @Test
    public void abrirElMenuRegistraElTokenDelUsuario() {
        entrar("mgonzalez");
        // The token request carries both the user name and the full name.
        esperar(() -> Servidor.cuenta("registrar_token_usuario") == 1);
        assertEquals("mgonzalez", Servidor.ultimo("registrar_token_usuario").get("usuario"));
        assertEquals("María González", Servidor.ultimo("registrar_token_usuario").get("nombre_completo"));
    }
}
