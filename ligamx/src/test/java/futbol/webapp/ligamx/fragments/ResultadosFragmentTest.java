/*
 * Checks the results section that MainActivity opens first. It is a pager of rounds opened on the
 * current one; each page is an expandable list of matches grouped by day, or a no-results text
 * when the round is empty. A tap on a match starts PartidoActivity with its id and status. Each
 * test pins the default time zone to UTC so kick-off hours render the same on any machine, and
 * restores it afterwards. pagina finds a round's page by the "posicion" argument of the child
 * fragments, and texto reads one TextView of a row.
 */
package futbol.webapp.ligamx.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import futbol.webapp.ligamx.R;
import futbol.webapp.ligamx.fragments.ClasificacionFragment;
import futbol.webapp.ligamx.views.MainActivity;
import futbol.webapp.ligamx.views.PartidoActivity;
import futbol.webapp.stubs.AppHost;
import futbol.webapp.stubs.DataServer;
import futbol.webapp.stubs.Pruebas;

import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ResultadosFragmentTest {

    /**
     * The machine's default zone, saved before preparar forces UTC and put back in restaurar so
     * later tests see it again.
     */
    private TimeZone zona;

    @Before
    public void preparar() throws Exception {
        DataServer.start();
        zona = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restaurar() throws Exception {
        TimeZone.setDefault(zona);
        Pruebas.colasNuevas(ResultadosFragment.class, ClasificacionFragment.class, PartidoActivity.class);
    }

    private static View pagina(Fragment resultados, int posicion) {
        // The child fragment list can be null before the pager has made any page; returning null
        // then lets the wait conditions treat the page as not ready.
        if (resultados.getChildFragmentManager().getFragments() == null) {
            return null;
        }
        for (Fragment f : resultados.getChildFragmentManager().getFragments()) {
            // Pages are matched by their "posicion" argument rather than by list position, because
            // the list follows creation order and the current page is made first.
            if (f != null && f.getArguments().getInt("posicion") == posicion) {
                return f.getView();
            }
        }
        return null;
    }

    private static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    @Test
    public void jornadasConLosPartidosPorDia() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppHost.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.contenido) != null, 10000));
        final Fragment resultados = main.getSupportFragmentManager().findFragmentById(R.id.contenido);
        // Waits until page 3 exists and shows its no-results text, and page 1 shows its list.
        // Round n sits at page n − 1, so page 3 is round 4, which has no matches in the stub data.
        assertTrue(AppHost.until(() -> pagina(resultados, 3) != null
                && pagina(resultados, 3).findViewById(R.id.noResults).getVisibility() == View.VISIBLE
                && pagina(resultados, 1).findViewById(R.id.lista).getVisibility() == View.VISIBLE, 10000));

        ViewPager pager = Pruebas.vistas(resultados.getView(), ViewPager.class).get(0);
        assertEquals(4, pager.getAdapter().getCount());
        // Round numbers start at 1 and pages at 0, so current round 2 lands on page 1, titled
        // "Jornada 2".
        assertEquals(1, pager.getCurrentItem()); // jornada_actual 2
        assertEquals("Jornada 2", pager.getAdapter().getPageTitle(1).toString());

        ExpandableListView lista = (ExpandableListView) pagina(resultados, 1).findViewById(R.id.lista);
        ExpandableListAdapter adapter = lista.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount()); // two days
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals(2, adapter.getChildrenCount(1));
        assertTrue(texto(adapter.getGroupView(0, true, null, lista), R.id.texto).contains("12 Dec 2026"));

        // Day 0 holds a finished match first, showing its score, and then a live one. The hour is
        // rendered in the default zone, which is why this check depends on preparar setting UTC.
        View fin = adapter.getChildView(0, 0, false, null, lista);
        assertEquals("Toluca", texto(fin, R.id.equipoLocal));
        assertEquals("Santos Laguna", texto(fin, R.id.equipoVisitante));
        assertEquals("3-1", texto(fin, R.id.resultado));
        assertEquals("18:00", texto(fin, R.id.textoHora)); // 19:00 in Madrid
        // A match that has not started shows "vs" in place of a score.
        View sinComenzar = adapter.getChildView(1, 0, false, null, lista);
        assertEquals("vs", texto(sinComenzar, R.id.resultado));

        assertEquals(main.getString(R.string.no_results), texto(pagina(resultados, 3), R.id.noResults));

        View vivo = adapter.getChildView(0, 1, false, null, lista);
        // performItemClick takes a flat list position, so the packed position of group 0, child 1
        // is converted first. The Robolectric shadow records the activity the click starts.
        lista.performItemClick(vivo, lista.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 1);
        Intent partido = shadowOf(main).getNextStartedActivity();
        assertEquals(PartidoActivity.class.getName(), partido.getComponent().getClassName());
        assertEquals(505, partido.getIntExtra("id_partido", 0));
        assertEquals("comenzado", partido.getStringExtra("estado"));
    }

    @Test
    public void rondaVaciaEnSuPaginaYDiasEnElOrdenRecibido() throws Exception {
        // Builds altered data from the "aso1_mexico" set: round 2 is emptied and round 4 gets
        // round 2's entries in reverse. The page must then keep the order received instead of
        // sorting.
        JSONObject datos = Pruebas.datos("aso1_mexico");
        JSONArray segunda = datos.getJSONObject("jornadas").getJSONArray("2");
        JSONArray alReves = new JSONArray();
        // Copies from the last index down to 0, so round 2's last entry becomes the first entry of
        // round 4.
        for (int i = segunda.length() - 1; i >= 0; i--) {
            alReves.put(segunda.get(i));
        }
        datos.getJSONObject("jornadas").put("2", new JSONArray()).put("4", alReves);
        // Pruebas.usar installs the altered set. The finally block calls Pruebas.restaurar so
        // later tests get the original data even when an assertion fails.
        Pruebas.usar("aso1_mexico", datos);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(AppHost.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.contenido) != null, 10000));
            final Fragment resultados = main.getSupportFragmentManager().findFragmentById(R.id.contenido);
            // The empty round is the current one, the first page made, not the last.
            assertTrue(AppHost.until(() -> pagina(resultados, 3) != null
                    && pagina(resultados, 3).findViewById(R.id.lista).getVisibility() == View.VISIBLE
                    && pagina(resultados, 1).findViewById(R.id.noResults).getVisibility() == View.VISIBLE, 10000));
            // Round 4 now has matches, so its no-results text must be GONE, not merely covered by
            // the list.
            assertEquals(View.GONE, pagina(resultados, 3).findViewById(R.id.noResults).getVisibility());

            // The later day comes first, as sent, and a tap opens the match shown.
            ExpandableListView lista = (ExpandableListView) pagina(resultados, 3).findViewById(R.id.lista);
            View primero = lista.getExpandableListAdapter().getChildView(0, 0, false, null, lista);
            assertEquals("Cruz Azul", texto(primero, R.id.equipoLocal));
            lista.performItemClick(primero, lista.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
            // Match 507 heads the reversed entries, so the tap must resolve the match from the row
            // shown.
            assertEquals(507, shadowOf(main).getNextStartedActivity().getIntExtra("id_partido", 0));
        } finally {
            Pruebas.restaurar();
        }
    }

    @Test
    public void alVolverPideLoQueSeCancelo() {
        // The stubs.delay property slows the stub answers so the activity can be stopped while a
        // request is still pending. Resuming must then ask again for what the stop cancelled.
        System.setProperty("stubs.delay", "1000");
        try {
            ActivityController<MainActivity> control = Robolectric.buildActivity(MainActivity.class).setup();
            final MainActivity main = control.get();
            assertTrue(AppHost.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.contenido) != null, 10000));
            final Fragment resultados = main.getSupportFragmentManager().findFragmentById(R.id.contenido);
            // AppHost.until with a condition of false only lets time pass. After 1500 no pager
            // exists, so the round-list answer was not applied while the activity was stopped.
            control.pause().stop(); // the round list is on its way
            AppHost.until(() -> false, 1500);
            assertEquals(0, Pruebas.vistas(resultados.getView(), ViewPager.class).size());
            // Restarting must request the round list again, so page 1 appears.
            control.restart().resume();
            assertTrue(AppHost.until(() -> pagina(resultados, 1) != null, 10000));

            control.pause().stop(); // the rounds are on their way
            // Even after this longer wait, page 1's list stays GONE, so the pending round load was
            // dropped on stop. The delay is cleared before resuming so the reload answers
            // promptly.
            AppHost.until(() -> false, 2500);
            assertEquals(View.GONE, pagina(resultados, 1).findViewById(R.id.lista).getVisibility());
            System.clearProperty("stubs.delay");
            control.restart().resume();
            assertTrue(AppHost.until(() -> pagina(resultados, 1).findViewById(R.id.lista).getVisibility() == View.VISIBLE, 10000));
        } finally {
            // Cleared again here so a failed assertion cannot leave later tests with slow answers.
            System.clearProperty("stubs.delay");
        }
    }
}
