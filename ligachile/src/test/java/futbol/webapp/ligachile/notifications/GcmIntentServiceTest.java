/*
 * Sends push intents to the receiver and to GcmIntentService, then checks the notification the
 * service posts: its text, its title and the screen its tap opens. A partido destino opens
 * PartidoActivity for the match id in id_objeto, marked as coming from an alert. descarga opens
 * the store page of the package in id_objeto, and no destino opens MainActivity. A message with no
 * text posts nothing, and two alerts keep separate notifications, each with its own match.
 */
package futbol.webapp.ligachile.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import futbol.webapp.ligachile.views.MainActivity;
import futbol.webapp.ligachile.views.PartidoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    /**
     * Action of incoming push intents.
     */
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /**
     * Builds a push intent; a null argument leaves its extra out, so the service sees a missing
     * extra rather than a null one, and titulo is always empty.
     */
    private static Intent mensaje(String tipo, String mensaje, String destino, String objeto) {
        Intent intent = new Intent(RECEIVE).putExtra("titulo", "").putExtra("id_objeto", objeto);
        if (tipo != null) {
            intent.putExtra("message_type", tipo);
        }
        if (mensaje != null) {
            intent.putExtra("mensaje", mensaje);
        }
        return destino == null ? intent : intent.putExtra("destino", destino);
    }

    /** Lets the service handle the intent and returns the notification it posts, or null. */
    private static Notification atender(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        GcmIntentService servicio = Robolectric.buildService(GcmIntentService.class, intent).create().get();
        servicio.onHandleIntent(intent);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service advances NOTIFICATION_ID after each post, so the one just posted sits at
        // NOTIFICATION_ID - 1; the result is null if nothing was posted there.
        return shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID - 1);
    }

    private static Intent destino(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void unAvisoDeGolAbreElPartido() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(mensaje(null, "¡Gol de Colo-Colo!", "partido", "4605"));
        // Idling the main looper delivers the broadcast, and the receiver's startWakefulService is
        // recorded as the next started service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent servicio = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), servicio.getComponent().getClassName());

        Notification n = atender(servicio); // the service's own work loop takes 25 s
        assertEquals("¡Gol de Colo-Colo!", shadowOf(n).getContentText());
        assertEquals(app.getString(futbol.webapp.ligachile.R.string.app_name), shadowOf(n).getContentTitle());
        Intent partido = destino(n);
        assertEquals(PartidoActivity.class.getName(), partido.getComponent().getClassName());
        assertEquals(4605, partido.getIntExtra("id_partido", 0));
        assertTrue(partido.getBooleanExtra("deAlerta", false));
    }

    @Test
    public void otrosDestinosYMensajesSinTexto() {
        // Deleted-message notices are posted at once, through the same notification code.
        Intent tienda = destino(atender(mensaje("deleted_messages", "Nueva app", "descarga", "futbol.webapp.ligamx")));
        assertEquals(Intent.ACTION_VIEW, tienda.getAction());
        // descarga builds the store URI from the package given in id_objeto.
        assertEquals("market://details?id=futbol.webapp.ligamx", tienda.getDataString());

        Intent main = destino(atender(mensaje("deleted_messages", "Hola", null, null)));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first ensures a notification left at that id by an earlier call cannot make the
        // null check pass.
        nm.cancelAll();
        assertNull(atender(mensaje("deleted_messages", null, "partido", "4605")));
    }

    @Test
    public void cadaAvisoQuedaConSuPartido() {
        Notification primero = atender(mensaje("deleted_messages", "Gol", "partido", "4605"));
        Notification segundo = atender(mensaje("deleted_messages", "Gol", "partido", "4606"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Two entries show the second post did not replace the first, and each notification still
        // opens its own match id.
        assertEquals(2, shadowOf(nm).size());
        assertEquals(4605, destino(primero).getIntExtra("id_partido", 0));
        assertEquals(4606, destino(segundo).getIntExtra("id_partido", 0));
    }
}
