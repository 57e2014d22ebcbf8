/*
 * Robolectric tests that deliver Firebase messages to the app's messaging service, check the
 * notification it posts, and send that notification's content intent to see which screen opens.
 * empujar clears the NotificationManager before each delivery, so it can require exactly one
 * posted notification. tocar drains Robolectric's queue of started activities before sending, so
 * siguiente returns only what the tap opened. Other tests cover token registration with the stub
 * server, the notifications popup reached from the main menu, and how the main menu reacts to the
 * extras such intents carry.
 */
package braridor.sbcbackpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import braridor.sbcbackpack.Services.MyFirebaseInstanceIDService;
import braridor.sbcbackpack.Services.MyFirebaseMessagingService;
import servidor.Servidor;

public class NotificacionesTest extends PruebaBase {

    /** Entrega el mensaje al servicio de la app y devuelve la notificación que quedó publicada. */
    private static Notification empujar(RemoteMessage mensaje) {
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        // Without this, notifications from earlier pushes in the same test would still be listed,
        // and the single-notification assertion below would fail.
        nm.cancelAll();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(mensaje);
        // A service that posts nothing, or more than one notification, fails here before index 0
        // is read.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        return shadowOf(nm).getAllNotifications().get(0);
    }

    /**
     * Arguments are alternating key, value pairs, so an odd count makes claveValor[i + 1] run past
     * the end; ("title","T","message","M") yields two data entries.
     */
    private static RemoteMessage datos(String... claveValor) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("servidor@fcm.googleapis.com");
        for (int i = 0; i < claveValor.length; i += 2) b.addData(claveValor[i], claveValor[i + 1]);
        return b.build();
    }

    /** Toca la notificación y devuelve el Intent que abrió. */
    private static Intent tocar(Notification n) throws Exception {
        // Drains the queue first, so an intent left by an earlier step is not mistaken for the one
        // this tap starts.
        vaciarIniciadas();
        n.contentIntent.send();
        return siguiente();
    }

    /**
     * getNextStartedActivity removes each intent it returns, so the empty loop body ends once the
     * queue yields null.
     */
    private static void vaciarIniciadas() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    @Test
    public void pushConDatosMuestraLaNotificacionYAbreSuPantalla() throws Exception {
        // action "activity" with destination "VerMisRIS" must open Ver_mis_RIS.
        Notification n = empujar(datos("title", "RIS asignado", "message", "Tiene un RIS por responder",
                "numberNotifications", "1", "action", "activity", "action_destination", "VerMisRIS"));
        assertEquals("RIS asignado", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tiene un RIS por responder", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Ver_mis_RIS.class.getName(), tocar(n).getComponent().getClassName());

        // action "url" must open ACTION_VIEW with the destination string as the intent's data.
        Intent web = tocar(empujar(datos("title", "T", "message", "M", "action", "url",
                "action_destination", "https://portal.example/aviso")));
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://portal.example/aviso", web.getDataString());

        // With no action key at all, the tap falls back to the main menu activity.
        Intent menu = tocar(empujar(datos("title", "T", "message", "M", "numberNotifications", "2")));
        assertEquals(Segunda_Actividad.class.getName(), menu.getComponent().getClassName());
    }

    @Test
    public void pushSoloDeNotificacionMuestraTituloYCuerpo() {
        // These gcm.n.* keys form the notification part of the message rather than its data, so
        // the service must take title and body from there.
        Bundle b = new Bundle();
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", "Aviso");
        b.putString("gcm.n.body", "Reunión a las 10");
        Notification n = empujar(new RemoteMessage(b));
        assertEquals("Aviso", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Reunión a las 10", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void pushConImagenQueLlegaEnSegundoPlanoSeMuestra() throws Exception {
        NotificationManager nm = app().getSystemService(NotificationManager.class);
        MyFirebaseMessagingService servicio = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A one-element array lets the lambda hand its error back, because captured locals must be
        // effectively final.
        Throwable[] error = new Throwable[1];
        // Delivery runs on a separate thread, away from the main looper, while the image URL
        // cannot be fetched; the notification must still be posted with its title.
        Thread hilo = new Thread(() -> {
            try {
                servicio.onMessageReceived(datos("title", "Con imagen", "message", "M",
                        "image", "https://portal.example/imagenes/no_existe.jpg"));
            } catch (Throwable t) {
                error[0] = t;
            }
        });
        hilo.start();
        // join waits at most 10 s, and the assertions run even if the thread has not finished.
        hilo.join(10000);
        assertNull(error[0]);
        assertEquals("Con imagen", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void destinosDePaginasAbrenSusActividadesYLosDesconocidosElMenu() throws Exception {
        // Each row pairs a destination with the expected activity class; the unknown "NoExiste"
        // must fall back to Segunda_Actividad.
        String[][] casos = {{"AprobacionDocumentos", AprobacionDocumentosActivity.class.getName()},
                {"PosicionDiaria", PosicionDiariaActivity.class.getName()},
                {"Ingresos", IngresosContabilidadActivity.class.getName()},
                {"NoExiste", Segunda_Actividad.class.getName()}};
        for (String[] c : casos) {
            Notification n = empujar(datos("title", "T", "message", "M", "action", "activity", "action_destination", c[0]));
            // The destination is the assertion message, so a failure names the case.
            assertEquals(c[0], c[1], tocar(n).getComponent().getClassName());
        }
    }

    @Test
    public void renovarElTokenLoRegistraParaElUsuarioConectado() {
        entrar("jperez");
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // The registration request completes asynchronously; esperar pumps the looper until the
        // stub server has counted exactly one registrarToken call.
        esperar(() -> Servidor.cuenta("registrarToken") == 1);
        Map<String, String> p = Servidor.ultimo("registrarToken");
        assertEquals("jperez", p.get("usuario"));
        assertEquals("Juan Pérez", p.get("nombreCompleto"));
        assertEquals("jperez@empresa.example", p.get("email"));
    }

    @Test
    public void sinUsuarioConectadoNoSeRegistraElToken() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // Runs whatever the refresh posted to the main looper, so a registration attempt would
        // have been counted before the assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, Servidor.cuenta("registrarToken"));
    }

    /**
     * Logs in, drains earlier started intents, taps the toolbar's notifications item and opens the
     * activity that click requested.
     */
    private static PopNotificaciones abrirNotificaciones(String usuario) {
        Segunda_Actividad menu = entrar(usuario);
        vaciarIniciadas();
        shadowOf(menu).clickMenuItem(R.id.action_notificaciones);
        return abrir(siguiente());
    }

    @Test
    public void elListadoMuestraLasNotificacionesDelUsuario() {
        PopNotificaciones pop = abrirNotificaciones("jperez");
        ListView lv = pop.findViewById(R.id.lv);
        // Both conditions are needed: the adapter can be set before the server has counted its
        // posee_notificaciones call.
        esperar(() -> lv.getAdapter() != null && Servidor.cuenta("posee_notificaciones") == 1);
        assertEquals(2, lv.getAdapter().getCount());
        TextView titulo = lv.getAdapter().getView(0, null, lv).findViewById(R.id.txt_titulo_notificacion);
        assertEquals("Nuevo RIS asignado", titulo.getText().toString());
        TextView mensaje = lv.getAdapter().getView(1, null, lv).findViewById(R.id.txt_mensaje_notificacion);
        assertEquals("Ya está disponible la posición diaria.", mensaje.getText().toString());
        // An empty message view is expected whenever the list has entries.
        assertEquals("", ((TextView) pop.findViewById(R.id.tv_mensaje_notificaciones)).getText().toString());
    }

    @Test
    public void sinNotificacionesLoDice() {
        PopNotificaciones pop = abrirNotificaciones("psoto");
        ListView lv = pop.findViewById(R.id.lv);
        TextView mensaje = pop.findViewById(R.id.tv_mensaje_notificaciones);
        // For a user with no notifications, the test waits on the message text, because the
        // adapter may be set before that text is.
        esperar(() -> lv.getAdapter() != null && mensaje.length() > 0);
        assertEquals("No posee notificaciones.", mensaje.getText().toString());
        assertEquals(0, lv.getAdapter().getCount());
    }

    private static Segunda_Actividad menuCon(Intent extras) {
        vaciarIniciadas();
        // setClass modifies and returns the given Intent, so callers pass only extras; the menu is
        // built and taken through setup with them.
        return Robolectric.buildActivity(Segunda_Actividad.class, extras.setClass(app(), Segunda_Actividad.class)).setup().get();
    }

    private static Object fragmento(Segunda_Actividad menu) {
        // Idling lets pending fragment transactions commit before the container is inspected.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return menu.getSupportFragmentManager().findFragmentById(R.id.content_segunda__actividad);
    }

    @Test
    public void enlacesDelMenuAbrenSuPantalla() {
        // entrar stores the session the menu needs before the extras are read.
        entrar("jperez");
        menuCon(new Intent().putExtra("ENTRAR_A_ACTIVITY", "HSEQ_Ver_Mis_Reportes_1"));
        assertEquals(HSEQ_Ver_Mis_Reportes_1.class.getName(), siguiente().getComponent().getClassName());

        Segunda_Actividad menu = menuCon(new Intent().putExtra("OPEN_FRAGMENT_POSICION_DIARIA", true));
        // OPEN_FRAGMENT_POSICION_DIARIA both starts PosicionDiariaActivity and leaves
        // TesoreriaFragment in the menu's container.
        assertEquals(PosicionDiariaActivity.class.getName(), siguiente().getComponent().getClassName());
        assertTrue(fragmento(menu) instanceof TesoreriaFragment);

        menuCon(new Intent().putExtra("IngresarRIS", true));
        assertEquals(IngresarRis_1.class.getName(), siguiente().getComponent().getClassName());
        menuCon(new Intent().putExtra("VerMisRIS", true));
        assertEquals(Ver_mis_RIS.class.getName(), siguiente().getComponent().getClassName());
    }

    @Test
    public void enlaceSinPermisoSoloMuestraElMenu() {
        // psoto lacks this permission, so the extra must leave InicioFragment shown and start
        // nothing.
        entrar("psoto");
        Segunda_Actividad menu = menuCon(new Intent().putExtra("OPEN_FRAGMENT_APROBACION_DOCUMENTOS", true));
        assertTrue(fragmento(menu) instanceof InicioFragment);
        // menuCon drained the queue beforehand, so a non-null intent here could only come from
        // this menu.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
