package braridor.sbcbackpack.Services;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import braridor.sbcbackpack.Notifications.NotificationUtils;
import braridor.sbcbackpack.Notifications.NotificationVO;
import braridor.sbcbackpack.Segunda_Actividad;

/**
 * Routes incoming FCM messages. A non-empty data map always takes priority, so a message carrying
 * both payloads is handled only through its data.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgingService";

    //DATA
    private static final String IMAGE = "image";
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String NUMBER_NOTIFICATIONS = "numberNotifications";
    private static final String ACTION = "action";
    private static final String ACTION_DESTINATION = "action_destination";
    private static final String DATA = "data";

    //OTROS
    private static final String EMPTY = "";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        //OBTENGO LOS VALORES QUE ME ESTÁN LLEGANDO
        Log.e(TAG, "From: " + remoteMessage.getFrom());


        /*Este caso contempla que haya Payload
        de Datos */
        if (remoteMessage.getData().size() > 0) {

            /*Compruebo si en notificaciones llegan los mensajes como
            in Hashtable Data*/

            //HASHTABLE
            Map<String, String> params = remoteMessage.getData();

            // Logs the whole data map, including the message text.
            Log.e(TAG, "" + params);


            //compruebo de dónde vienen mis datos.

            String action = params.get(ACTION);

            // A missing or empty "action" key means a plain notification. Any other value goes to
            // handleData, which also forwards action and action_destination.
            if (action == null || action.equals(EMPTY)) {
                //NOTIFICACION CON DATOS

                //Escribo el valor de Mesage.
                Log.e(TAG, "1.- Message data payload: " + remoteMessage.getData());

                //Escribo el valor del Push
                Log.e(TAG, "1.- Message body notification: " + params.get(MESSAGE));

                //LLAMO AL MÉTODO QUE SE ENCARGA DE MOSTRAR LAS NOTIFICACIOS
                handleNotificationString(params.get(TITLE),params.get(MESSAGE),params.get(NUMBER_NOTIFICATIONS),params.get(IMAGE));

            } else {

                //ACTION PARA UN TABLERO

                //Escribo el valor de Mesage.
                Log.e(TAG, "2.- Message data payload: " + remoteMessage.getData());

                //Escribo el valor del Push
                Log.e(TAG, "2.- Message body notification: " + remoteMessage.getData().get(MESSAGE));

                //LLAMO AL MÉTODO QUE SE ENCARGA DE MOSTRAR LAS NOTIFICACIOS
                handleData(params);
            }
        } else if (null != remoteMessage.getNotification()) {
            // Reached only when the data map is empty. Messages with neither payload are ignored.
            Log.e(TAG, "3.- Message Notification Body: " + remoteMessage.getNotification().getBody());
            handleNotification(remoteMessage.getNotification());
        }

    }

    //Método que muestra una notificación recibida como payload de notificación
    private void handleNotification(RemoteMessage.Notification message) {
        Log.e(TAG, "HANDLE NOTIFICATIONS 1");
        String messageBody = message.getBody();
        String title = message.getTitle();
        NotificationVO push = new NotificationVO();
        push.setTitle(title);
        push.setMessage(messageBody);
        // Notification payloads carry no image here, so the icon URL is an empty string rather
        // than null.
        push.setIconUrl("");
        Intent resultIntent = new Intent(getApplicationContext(), Segunda_Actividad.class);
        NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
        notificationUtils.displayNotification(push,resultIntent);
    }

    /**
     * Any argument may be null, because Map.get returns null for keys the sender omitted.
     * numberNotifications is passed on as a String, unparsed.
     */
    private void handleNotificationString(String title,String messageBody,String numberNotifications,String urlIcon) {
        Log.e(TAG, "HANDLE NOTIFICATIONS 2");
        NotificationVO push = new NotificationVO();
        push.setTitle(title);
        push.setMessage(messageBody);
        push.setNumberNotifications(numberNotifications);
        push.setIconUrl(urlIcon);

        Intent resultIntent = new Intent(getApplicationContext(), Segunda_Actividad.class);
        NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
        notificationUtils.displayNotification(push,resultIntent);
    }

    //Método que muestra la notificación mediante un HasTable
    private void handleData(Map<String,String> params) {
        // Same fields as handleNotificationString plus the two action keys. All three handlers
        // build the same Intent for Segunda_Actividad.
        Log.e(TAG, "HANDLE DATA");
        String title = params.get(TITLE);
        String message = params.get(MESSAGE);
        String numberNotifications = params.get(NUMBER_NOTIFICATIONS);
        String imageUrl = params.get(IMAGE);
        String action = params.get(ACTION);
        String actionDestination = params.get(ACTION_DESTINATION);

        NotificationVO push = new NotificationVO();
        push.setTitle(title);
        push.setMessage(message);
        push.setNumberNotifications(numberNotifications);
        push.setIconUrl(imageUrl);
        push.setAction(action);
        push.setActionDestination(actionDestination);

        Intent resultIntent = new Intent(getApplicationContext(), Segunda_Actividad.class);
        NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
        notificationUtils.displayNotification(push,resultIntent);
    }
}
