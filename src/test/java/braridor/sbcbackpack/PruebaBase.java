package braridor.sbcbackpack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import servidor.Servidor;

/**
 * Base de las pruebas: el servidor de relleno en este JVM y las esperas del looper principal. Sin
 * Conscrypt, cuyos parámetros EC no sirven al servidor HTTPS del JDK.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class PruebaBase {

    @BeforeClass
    public static void iniciarServidor() throws Exception {
        Servidor.iniciar();
    }

    @Before
    public void reiniciarDatos() throws Exception {
        Servidor.reiniciarDatos();
    }

    @After
    public void limpiarFirebase() {
        FirebaseApp.clearInstancesForTest();
    }

    static Aplicacion_Variables app() {
        return (Aplicacion_Variables) RuntimeEnvironment.getApplication();
    }

    /** Deja correr el looper principal (con su reloj) hasta que se cumpla la condición, 10 s a lo más. */
    static void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 10000;
        while (!condicion.getAsBoolean()) {
            if (System.currentTimeMillis() > fin) throw new AssertionError("La condición no se cumplió a tiempo");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Espera a que se pida abrir otra actividad y la devuelve (el Intent). */
    static Intent siguiente() {
        final Intent[] intent = new Intent[1];
        esperar(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Crea y muestra la actividad de un Intent pedido por la app. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T abrir(Intent intent) {
        try {
            Class<T> clase = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(clase, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String ultimoToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Entra como un usuario del servidor de relleno por el ingreso automático de la app: su sesión
     * guardada y SplashScreenActivity, que aplica sus permisos. Devuelve el menú principal abierto.
     */
    static Segunda_Actividad entrar(String usuario) {
        JsonObject u = Servidor.usuario(usuario);
        Session session = new Session(app());
        session.setInicio_Sesion(usuario, u.get("nombre_completo").getAsString(), u.get("email").getAsString(), u.get("password").getAsString());
        session.setMostrar_Bienvenida(true);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent menu = siguiente();
        return abrir(menu);
    }
}
