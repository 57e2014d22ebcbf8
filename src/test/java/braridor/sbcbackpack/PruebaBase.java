package braridor.sbcbackpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.google.android.material.navigation.NavigationView;

import com.google.firebase.FirebaseApp;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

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
        return abrir(siguiente());
    }

    /** Elige el ítem del menú lateral y luego toca los botones de nombre dado, uno tras otro. */
    static void irA(Segunda_Actividad menu, int item, String... botones) {
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        for (String b : botones) pulsar(menu, b);
    }

    /** Toca el botón de ese texto en el menú de área abierto. */
    static void pulsar(Activity a, String texto) {
        ViewGroup botones = a.findViewById(R.id.ll_botones);
        for (int i = 0; i < botones.getChildCount(); i++) {
            if (((Button) botones.getChildAt(i)).getText().toString().equals(texto)) {
                botones.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No hay botón " + texto);
    }

    /** Entra y abre desde el menú HSEQ > Reportes HSE la pantalla del botón, como lo hace una persona. */
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> pantalla(String usuario, String boton) {
        irA(entrar(usuario), R.id.nav_1_6, "Reportes HSE", boton);
        Intent intent = siguiente();
        try {
            return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Le avisa al WebViewClient de la pantalla que la página no cargó. */
    static void fallar(WebView web) {
        fallar(web, true);
    }

    /** Le avisa al WebViewClient que no cargó la página (principal) o uno de sus recursos. */
    static void fallar(WebView web, boolean principal) {
        WebResourceRequest pedido = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(shadowOf(web).getLastLoadedUrl()); }
            public boolean isForMainFrame() { return principal; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        shadowOf(web).getWebViewClient().onReceivedError(web, pedido, error);
    }

    /** El WebView abrió la página con el usuario jperez y su clave (en Base64, con su "+" intacto). */
    static void abreConUsuario(WebView web, String pagina) {
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(pagina + "?usu=jperez&pw="));
        String pw = Uri.parse(url).getQueryParameter("pw");
        assertEquals(Servidor.usuario("jperez").get("password").getAsString(), new String(Base64.decode(pw, Base64.DEFAULT)));
    }

    /** Una foto JPEG en el archivo dado, como la que la cámara o la galería le entregan a la app. */
    static File jpeg(File archivo) throws Exception {
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", archivo);
        return archivo;
    }
}
