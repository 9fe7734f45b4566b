/*
 * Starts MainActivity against DataServer and checks its own behaviour. That covers switching
 * between results and standings, and reloading the shown section without starting new network
 * threads. It also covers saving the push registration id, the update dialog that opens the store,
 * and the interstitial request. Sections load asynchronously, so each check waits with
 * AppHost.until for up to 10 seconds before asserting.
 */
package futbol.webapp.ligachile.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.TableRow;

import futbol.webapp.ligachile.R;
import futbol.webapp.ligachile.fragments.ClasificacionFragment;
import futbol.webapp.ligachile.fragments.ResultadosFragment;
import futbol.webapp.stubs.AppHost;
import futbol.webapp.stubs.DataServer;
import futbol.webapp.stubs.Pruebas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void servidor() throws Exception {
        DataServer.start();
    }

    @After
    public void colas() throws Exception {
        Pruebas.colasNuevas(ResultadosFragment.class, ClasificacionFragment.class, PartidoActivity.class);
    }

    /**
     * Number of pagers in the fragment's view, zero while the view does not exist yet, so the wait
     * can poll before the fragment is drawn.
     */
    private static int pagers(Fragment f) {
        return f.getView() == null ? 0 : Pruebas.vistas(f.getView(), ViewPager.class).size();
    }

    /** Volley's network threads alive in this process. */
    private static int despachadores() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Matches threads by simple class name only, counting those still running.
            n += t.getClass().getSimpleName().equals("NetworkDispatcher") && t.isAlive() ? 1 : 0;
        }
        return n;
    }

    @Test
    public void cambiaDeSeccionYRecargaLaActual() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Fragment resultados = main.getSupportFragmentManager().findFragmentById(R.id.contenido);
        // Results is the section shown on launch.
        assertTrue(resultados instanceof ResultadosFragment);
        assertTrue(AppHost.until(() -> pagers(resultados) == 1, 10000));

        main.findViewById(R.id.clasificacion).performClick();
        // Runs the pending fragment transaction that the click started.
        shadowOf(main.getMainLooper()).idle();
        final Fragment clasificacion = main.getSupportFragmentManager().findFragmentById(R.id.contenido);
        assertTrue(clasificacion instanceof ClasificacionFragment);
        assertTrue(main.findViewById(R.id.clasificacion).isSelected());
        assertTrue(AppHost.until(() -> pagers(clasificacion) == 1, 10000));

        // The standings reload their table list, which replaces the tab strip and pager; the
        // tables load again through the same queue.
        final ViewPager antes = Pruebas.vistas(clasificacion.getView(), ViewPager.class).get(0);
        // Taken before the reload; an equal count afterwards shows the reload started no extra
        // NetworkDispatcher threads.
        final int despachadores = despachadores();
        main.findViewById(R.id.recargar).performClick();
        // Waits for a single pager that is a new object, with table rows in it, so both the table
        // list and the tables have come back.
        assertTrue(AppHost.until(() -> pagers(clasificacion) == 1
                && Pruebas.vistas(clasificacion.getView(), ViewPager.class).get(0) != antes
                && Pruebas.vistas(clasificacion.getView(), TableRow.class).size() > 0, 10000));
        assertEquals(despachadores, despachadores());
    }

    @Test
    public void guardaElIdDeRegistroPush() {
        Robolectric.buildActivity(MainActivity.class).setup();
        final SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("futbol.webapp.ligachile.regid", Context.MODE_PRIVATE);
        assertTrue(AppHost.until(() -> !prefs.getString(PartidoActivity.PROPERTY_REG_ID, "").isEmpty(), 10000));
    }

    @Test
    public void avisoDeActualizacionAbreLaTienda() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("nueva_version", true).putExtra("texto_actualizacion", "Versión 2 disponible");
        // setup() runs onCreate, which shows the dialog because nueva_version is true.
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Pruebas.textos(dialog.getWindow().getDecorView()).contains("Versión 2 disponible"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tienda = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tienda.getAction());
        // The expected URI is the first store URL plus this app's package, so the fallback URL was
        // not needed.
        assertEquals("market://details?id=futbol.webapp.ligachile", tienda.getDataString());
    }

    @Test
    public void pideElIntersticial() {
        // The unit id must be saved before the activity starts, since onCreate reads it when the
        // interstitial extra is set.
        RuntimeEnvironment.getApplication().getSharedPreferences("futbol.webapp.ligachile.datos", Context.MODE_PRIVATE)
                .edit().putString("interstitial_id", "ca-app-pub-3940256099942544/1033173712").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("interstitial", true);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Offline the request itself fails later (no fill): there is no ad service here.
        boolean pedido = false;
        // The request is detected through the Ads log tag rather than through a shown ad.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            pedido |= item.msg.equals("Starting ad request.");
        }
        assertTrue(pedido);
    }
}
