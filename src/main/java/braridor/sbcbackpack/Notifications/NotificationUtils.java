/*
 * Turns a NotificationVO into a posted system notification. The constructor records the
 * application object, a Session and the context, and fills two maps keyed by destination name: one
 * maps to an activity class, the other to a notification id. displayNotification picks the tap
 * target from the action: a browser URI, a mapped activity, or Segunda_Actividad as fallback. It
 * then downloads the optional picture on the calling thread, which decides between a big-picture
 * and an inbox layout, registers a channel on Android O and later, and posts. checkAppIsRunning
 * and getBitmapFromURL2 stand apart from that path and only read the shared context.
 */
package braridor.sbcbackpack.Notifications;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import braridor.sbcbackpack.Aplicacion_Variables;
import braridor.sbcbackpack.AprobacionDocumentosActivity;
import braridor.sbcbackpack.HSEQ_Administrar_Reportes_1;
import braridor.sbcbackpack.HSEQ_Administrar_Reportes_Calidad_1;
import braridor.sbcbackpack.HSEQ_Ingresar_Reporte;
import braridor.sbcbackpack.HSEQ_Responder_Reportes_1;
import braridor.sbcbackpack.HSEQ_Responder_Reportes_Calidad_1;
import braridor.sbcbackpack.HSEQ_Ver_Mis_Reportes_1;
import braridor.sbcbackpack.HSEQ_Ver_Mis_Reportes_Calidad_1;
import braridor.sbcbackpack.IngresarRis_1;
import braridor.sbcbackpack.IngresosContabilidadActivity;
import braridor.sbcbackpack.MainActivity;
import braridor.sbcbackpack.ManagementReportActivity;
import braridor.sbcbackpack.PosicionDiariaActivity;
import braridor.sbcbackpack.R;
import braridor.sbcbackpack.ResponderRIS;
import braridor.sbcbackpack.Segunda_Actividad;
import braridor.sbcbackpack.Session;
import braridor.sbcbackpack.Ver_RIS_Faena;
import braridor.sbcbackpack.Ver_mis_RIS;

public class NotificationUtils {

    private static final String TAG = "NotifUtils";
    private static final String PUSH_NOTIFICATION = "pushNotification";
    private static final String ACTIVITY = "activity";
    private static final String FRAGMENT = "fragment";
    /**
     * Action value that makes a tap open action_destination as a URI. Inside getBitmapFromURL the
     * name URL in a type position still means the imported java.net.URL.
     */
    private static final String URL = "url";
    /**
     * Passed to the builder, but replaced by setChannelId on Android O and later.
     */
    private static final String CHANNEL_ID = "myChannel";
    private static final int NOTIFICATION_ID = 200;

    /**
     * Static, so each new instance overwrites it, and every instance, older ones included, then
     * uses the context from the latest construction.
     */
    private static Context mContext;
    private Aplicacion_Variables app;
    private Session session;

    /**
     * Maps the destination name sent in the payload to the activity a tap opens; names missing
     * here fall back to Segunda_Actividad.
     */
    private Map<String, Class> activityMap = new HashMap<String, Class>();
    /**
     * Maps each destination name to a notification id; every entry holds the same per-instance
     * random value.
     */
    private Map<String, Integer> activityNumber = new HashMap<String, Integer>();

    public NotificationUtils(Context context){
        app = (Aplicacion_Variables) context.getApplicationContext();
        session = new Session(context);
        mContext = context;

        // Drawn once per instance, from 0 to 999999. All destinations share it: with notif = 4321,
        // a VerMisRIS notification and a later PosicionDiaria one from the same instance both post
        // as id 4321, and the second replaces the first.
        int notif = new Random().nextInt(1000000);

        this.activityMap.put("MainActivity", MainActivity.class);
        this.activityMap.put("Segunda_Actividad", Segunda_Actividad.class);
        this.activityMap.put("ManagementReport", ManagementReportActivity.class);
        this.activityMap.put("AprobacionDocumentos", AprobacionDocumentosActivity.class);
        this.activityMap.put("PosicionDiaria", PosicionDiariaActivity.class);
        this.activityMap.put("Ingresos", IngresosContabilidadActivity.class);
        this.activityMap.put("IngresarRIS", IngresarRis_1.class);
        this.activityMap.put("VerMisRIS", Ver_mis_RIS.class);
        this.activityMap.put("ResponderRIS", ResponderRIS.class);
        this.activityMap.put("VerRISFaena", Ver_RIS_Faena.class);
        this.activityMap.put("HSEQ_Ingresar_Reporte", HSEQ_Ingresar_Reporte.class);
        this.activityMap.put("HSEQ_Ver_Mis_Reportes_1", HSEQ_Ver_Mis_Reportes_1.class);
        this.activityMap.put("HSEQ_Responder_Reportes_1", HSEQ_Responder_Reportes_1.class);
        this.activityMap.put("HSEQ_Administrar_Reportes_1", HSEQ_Administrar_Reportes_1.class);
        this.activityMap.put("HSEQ_Ver_Mis_Reportes_Calidad_1", HSEQ_Ver_Mis_Reportes_Calidad_1.class);
        this.activityMap.put("HSEQ_Responder_Reportes_Calidad_1", HSEQ_Responder_Reportes_Calidad_1.class);
        this.activityMap.put("HSEQ_Administrar_Reportes_Calidad_1", HSEQ_Administrar_Reportes_Calidad_1.class);

        this.activityNumber.put("MainActivity", notif);
        this.activityNumber.put("Segunda_Actividad", notif);
        this.activityNumber.put("ManagementReport", notif);
        this.activityNumber.put("AprobacionDocumentos", notif);
        this.activityNumber.put("PosicionDiaria", notif);
        this.activityNumber.put("Ingresos", notif);
        this.activityNumber.put("IngresarRIS", notif);
        this.activityNumber.put("VerMisRIS", notif);
        this.activityNumber.put("ResponderRIS", notif);
        this.activityNumber.put("VerRISFaena", notif);
        this.activityNumber.put("HSEQ_Ingresar_Reporte", notif);
        this.activityNumber.put("HSEQ_Ver_Mis_Reportes_1", notif);
        this.activityNumber.put("HSEQ_Responder_Reportes_1", notif);
        this.activityNumber.put("HSEQ_Administrar_Reportes_1", notif);
        this.activityNumber.put("HSEQ_Ver_Mis_Reportes_Calidad_1", notif);
        this.activityNumber.put("HSEQ_Responder_Reportes_Calidad_1", notif);
        this.activityNumber.put("HSEQ_Administrar_Reportes_Calidad_1", notif);
    }

    /**
     * Title and message must be non-null; a null or empty icon URL means no big picture.
     */
    public void displayNotification(NotificationVO notificationVO, Intent data) {

        app.existen_datos_usuario();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);

        // Points at the raw resource named notification inside this app's own package.
        Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mContext.getPackageName() + "/raw/notification");

        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        String title = notificationVO.getTitle();
        String message = notificationVO.getMessage();
        String number_notification = notificationVO.getNumberNotifications();
        String icon_url = notificationVO.getIconUrl();
        String action = notificationVO.getAction();
        String action_destination = notificationVO.getActionDestination();

        // Keeps only the low 8 bits of the clock, giving 0 to 255; a time whose low byte is 0xA3
        // gives id 163. Times a multiple of 256 ms apart map to the same id, so the newer
        // notification replaces the older. The activity branch overrides this value.
        int int_notification = (int) (System.currentTimeMillis() & 0xFF);

        Bitmap big_picture_bitmap = null;

        // An image that can't be loaded yields null here, which selects the plain inbox layout
        // below.
        if(icon_url != null && !icon_url.equals("")){
            // Blocking download on the calling thread; Android rejects network access on the main
            // thread by default, so callers need a background thread.
            big_picture_bitmap = getBitmapFromURL(icon_url);
        }

        Log.e(TAG, "\ntitle =>"+title+"\nmessage => "+message
                +"\nnumber_notification => "+number_notification
                +"\nicon_url => "+icon_url
                +"\naction => "+action
                +"\naction_detination => "+action_destination);

        Intent intent;
        PendingIntent pendingIntent;

        // The constant is compared first so that a null action falls through instead of throwing.
        if(URL.equals(action)){
            Log.e(TAG, "DONDE ENTRO => URL");
            // Uri.parse throws on a null string, so a url action needs a destination.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action_destination));
            // Flags 0 reuses an existing matching PendingIntent unchanged. All three branches use
            // request code 0, so matching depends on the intent alone.
            pendingIntent  = PendingIntent.getActivity(mContext, 0, intent, 0);
        }else if(ACTIVITY.equals(action) && this.activityMap.containsKey(action_destination)){
            Log.e(TAG, "DONDE ENTRO => ACTIVITY");
            Class activity_class = this.activityMap.get(action_destination);
            // Replaces the clock-based id with the instance's shared random id, so activity
            // notifications from one instance occupy a single slot.
            int_notification = this.activityNumber.get(action_destination);

            intent  = new Intent(mContext, activity_class);
            // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with the same intent and
            // request code before creating a new one. An older notification pointing at the same
            // activity then loses its tap action.
            pendingIntent  = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }else{
            Log.e(TAG, "DONDE ENTRO => ELSE");
            intent = new Intent(mContext, Segunda_Actividad.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing Segunda_Actividad forward, finishing
            // the activities above it. The intent is delivered to that instance instead of
            // starting a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent  = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }


        // Null means either no icon URL or a failed download; both get the text-only inbox layout.
        if(big_picture_bitmap == null){
            Log.e(TAG, "icon_bitmap = NULL");

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            // The message becomes the single line of the expanded view, while setContentText shows
            // it when collapsed.
            inboxStyle.addLine(message);

            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(title)
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentIntent(pendingIntent)
                    .setStyle(inboxStyle)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                    .setContentText(message)
                    .setSound(alarmSound);
        }else{
            Log.e(TAG, "icon_bitmap != NULL");

            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(title);
            // Html.fromHtml strips markup for the expanded summary; the collapsed content text
            // below still carries the raw message.
            bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
            bigPictureStyle.bigPicture(big_picture_bitmap);

            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(title)
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentIntent(pendingIntent)
                    .setStyle(bigPictureStyle)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                    .setContentText(message)
                    .setSound(alarmSound);
        }

        // From Android O the channel, not setSound, decides sound and importance, so the
        // alarmSound above only applies on earlier versions. Creating a channel again with an id
        // that already exists keeps the existing channel's importance.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    "Your_channel_id",
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_HIGH);

            mNotificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId("Your_channel_id");
        }

        // Posting with an id that is already shown replaces that notification.
        mNotificationManager.notify(int_notification, builder.build());

    }

    /**
     * Returns null on any IOException, a malformed URL included; decodeStream also yields null
     * when the bytes are not an image.
     */
    private Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True when the top activity of the first task returned belongs to this package, compared
     * case-insensitively. An empty task list makes get(0) throw.
     */
    public Boolean checkAppIsRunning(){
        ActivityManager aManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = aManager.getRunningTasks(Integer.MAX_VALUE);
        String packageName = rti.get(0).topActivity.getPackageName();
        return packageName.toString().equalsIgnoreCase(mContext.getPackageName().toString());
    }

    /**
     * Loads the image and waits for it, so it must run off the main thread; null if it can't be loaded.
     */
    public Bitmap getBitmapFromURL2(String imge_url){
        try {
            return Picasso.with(mContext).load(imge_url).get();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
