/*
 * Handles Cloud Messaging intents passed on by a wakeful broadcast receiver and turns them into
 * status-bar notifications. onHandleIntent reads the message type and, for send-error, deleted and
 * ordinary messages, calls sendNotification with the extras. It then releases the wake lock.
 * Ordinary messages first run a five-step loop that sleeps 5 s per step, about 25 s in all.
 * sendNotification builds the title, text and tap target from the extras "titulo", "mensaje",
 * "destino" and "id_objeto". The static NOTIFICATION_ID is shared by every call and serves as both
 * notification id and PendingIntent request code.
 */
package futbol.webapp.ligachile.notifications;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import futbol.webapp.ligachile.R;
import futbol.webapp.ligachile.views.MainActivity;
import futbol.webapp.ligachile.views.PartidoActivity;

public class GcmIntentService extends IntentService {

    // Each notification takes the next id, so a new alert does not replace the previous one.
    public static int NOTIFICATION_ID = (int)(System.currentTimeMillis() % Integer.MAX_VALUE);

    /**
     * Looked up again on each sendNotification call, before it is used.
     */
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // With no extras at all, nothing is posted, but the wake lock is still released below.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type; any other message type
             * is ignored.
             **/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Send-error and deleted events are posted the same way as real messages, from
                // whatever extras they carry. Without a "mensaje" extra, they only produce an
                // error log.
                sendNotification(extras, 1);
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification(extras, 2);
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // This loop represents the service doing some work.
                for (int i = 0; i < 5; i++) {
                    Log.i("aso1_chile", "Working... " + (i+1)
                            + "/5 @ " + SystemClock.elapsedRealtime());
                    try {
                        // The sleep blocks this service's single worker thread, so later intents
                        // wait their turn. An interrupt is swallowed and the loop goes on to its
                        // next step.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                }
                Log.i("aso1_chile", "Completed work @ " + SystemClock.elapsedRealtime());
                // Post notification of received message.
                sendNotification(extras,0);
                Log.i("aso1_chile", "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(Bundle extras, int errorCode) {
        // Builds and posts one notification from the extras. If "mensaje" is absent, only an error
        // is logged and nothing is posted.
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        String msg;

        msg = extras.getString("mensaje");

        if (msg != null) {
            // An empty message string is shown as "Error" rather than as a blank body.
            if (msg.equals("")){
                msg = "Error";
            }

            String destino = extras.getString("destino");
            String strObjeto = extras.getString("id_objeto");
            // Stays 0 when "id_objeto" is absent or not a number. parseInt throws for null and for
            // text such as "12a", and the catch keeps 0.
            int idPost = 0;
            try {
                idPost = Integer.parseInt(strObjeto);
            }catch(Exception e){}

            String titulo = extras.getString("titulo");
            // A missing or empty title falls back to the app name.
            if (titulo == null || titulo.equals("")){
                titulo = getString(R.string.app_name);
            }

            // PendingIntent
            PendingIntent contentIntent;
            // Chooses what a tap opens. "partido" opens the match screen for idPost, marked as
            // coming from an alert. "descarga" opens a store listing. Any other value, or none,
            // opens the main screen.
            if (destino != null){
                if (destino.equals("partido")) {
                    Intent intent = new Intent(this, PartidoActivity.class);
                    intent.putExtra("id_partido", idPost);
                    intent.putExtra("deAlerta", true);
                    intent.putExtra("estado","comenzado");
                    // Using NOTIFICATION_ID as the request code keeps each notification's
                    // PendingIntent distinct. FLAG_UPDATE_CURRENT therefore cannot overwrite the
                    // extras of an earlier, still-visible alert.
                    contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                else if (destino.equals("descarga")){
                    Uri uri;
                    // The raw "id_objeto" string, not idPost, is used as the store package id.
                    uri = Uri.parse("market://details?id=" + strObjeto);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // Sound
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Build notification
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSound(alarmSound)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(titulo)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setAutoCancel(true)
                    .setContentText(msg);
            mBuilder.setContentIntent(contentIntent);
            // Post-increment posts under the current id, then advances it. For example, id 1000 is
            // posted and the next alert uses 1001.
            mNotificationManager.notify(NOTIFICATION_ID++, mBuilder.build());
        }
        else {
            Log.e("aso1_chile", "Error sending nofification");
        }
    }
}
