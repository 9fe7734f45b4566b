/*
 * Checks MainActivity's start-up and section switching against the stub server. The global config
 * is stored in shared preferences before the results section shows. The standings button selects
 * and loads its section, and its reload rebuilds the pager without starting extra network threads.
 * A push registration id is saved, and a failed config load shows an error toast and stores
 * nothing. prefs opens the app's preference files by suffix, and pagers counts the pagers inside
 * the shown fragment only when it is of the expected class.
 */
package futbol.webapp.ligamx.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TableRow;

import futbol.webapp.ligamx.R;
import futbol.webapp.ligamx.fragments.ClasificacionFragment;
import futbol.webapp.ligamx.fragments.ResultadosFragment;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void servidor() throws Exception {
        DataServer.start();
    }

    @After
    public void restaurar() throws Exception {
        Pruebas.restaurar();
        Pruebas.colasNuevas(ResultadosFragment.class, ClasificacionFragment.class, PartidoActivity.class);
    }

    private static SharedPreferences prefs(String nombre) {
        // The file name is the package prefix plus the suffix, so prefs("datos") opens
        // futbol.webapp.ligamx.datos.
        return RuntimeEnvironment.getApplication().getSharedPreferences("futbol.webapp.ligamx." + nombre, Context.MODE_PRIVATE);
    }

    private static int pagers(MainActivity main, Class<? extends Fragment> tipo) {
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.contenido);
        // Returns 0 when another section is shown or its view is not created yet, so a wait for a
        // count of 1 also confirms which section is current.
        return tipo.isInstance(f) && f.getView() != null ? Pruebas.vistas(f.getView(), ViewPager.class).size() : 0;
    }

    /** Volley's network threads alive in this process. */
    private static int despachadores() {
        int n = 0;
        // Matches threads by their simple class name and counts only live ones; a reload that
        // started another dispatcher set would raise the count.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            n += t.getClass().getSimpleName().equals("NetworkDispatcher") && t.isAlive() ? 1 : 0;
        }
        return n;
    }

    @Test
    public void cargaLaConfigYLuegoLasSecciones() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppHost.until(() -> pagers(main, ResultadosFragment.class) == 1, 10000));
        // Once the config has loaded, its image base URL is stored under url_imagenes in the datos
        // preferences.
        assertEquals("http://img.futbolapp.example/imagenes/", prefs("datos").getString("url_imagenes", null));

        main.findViewById(R.id.clasificacion).performClick();
        assertTrue(AppHost.until(() -> pagers(main, ClasificacionFragment.class) == 1, 10000));
        // Choosing a section marks its button as selected.
        assertTrue(main.findViewById(R.id.clasificacion).isSelected());
        // The standings reload their table list, which replaces the tab strip and pager; the
        // tables load again through the same queue.
        final View clasificacion = main.getSupportFragmentManager().findFragmentById(R.id.contenido).getView();
        final ViewPager antes = Pruebas.vistas(clasificacion, ViewPager.class).get(0);
        // Taken before the reload; an equal count afterwards shows the reload used the threads
        // already running.
        final int despachadores = despachadores();
        main.findViewById(R.id.recargar).performClick();
        // The identity check against antes proves the pager was replaced, and a nonzero TableRow
        // count proves the tables loaded into the new one.
        assertTrue(AppHost.until(() -> pagers(main, ClasificacionFragment.class) == 1
                && Pruebas.vistas(clasificacion, ViewPager.class).get(0) != antes
                && Pruebas.vistas(clasificacion, TableRow.class).size() > 0, 10000));
        assertEquals(despachadores, despachadores());

        main.findViewById(R.id.resultados).performClick();
        assertTrue(AppHost.until(() -> pagers(main, ResultadosFragment.class) == 1, 10000));
    }

    @Test
    public void guardaElIdDeRegistroPush() {
        // The id is read from the regid preferences under PartidoActivity.PROPERTY_REG_ID; the
        // empty default stands for "not yet saved".
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The config's answer comes too, so none is on its way when the test ends.
        assertTrue(AppHost.until(() -> !prefs("regid").getString(PartidoActivity.PROPERTY_REG_ID, "").isEmpty()
                && main.getSupportFragmentManager().findFragmentById(R.id.contenido) != null, 10000));
    }

    @Test
    public void errorDeCargaAvisa() throws Exception {
        // With the "aso1_mexico" data given as null, the config load fails. The sections still
        // open, but a toast carries error_loading and url_imagenes is never written.
        Pruebas.usar("aso1_mexico", null);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppHost.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.contenido) != null, 10000));
        assertEquals(main.getString(R.string.error_loading), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs("datos").getString("url_imagenes", ""));
    }
}
