/*
 * Checks PartidoActivity, the match screen, against the stub server. It covers the header for a
 * live, a finished and a not-yet-started match, the tabs offered for each status, the rows each
 * tab loads, and the reload and alert-bell buttons. It also checks that loads cancelled by
 * stopping, or left behind by finish, are redone. abrir starts the activity with an id and status,
 * stores it in partido and waits for the bottom pager. The other helpers read that field, so abrir
 * (or a direct build) must come first. After each test, stub data is restored and the activity is
 * left through onBackPressed.
 */
package futbol.webapp.ligamx.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import futbol.webapp.ligamx.R;
import futbol.webapp.ligamx.fragments.ClasificacionFragment;
import futbol.webapp.ligamx.fragments.ResultadosFragment;
import futbol.webapp.stubs.AppHost;
import futbol.webapp.stubs.DataServer;
import futbol.webapp.stubs.Pruebas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PartidoActivityTest {

    /**
     * The activity under test, set by abrir or by a test that builds it directly; every helper
     * reads it, and salir backs out of it.
     */
    private PartidoActivity partido;

    @Before
    public void servidor() throws Exception {
        DataServer.start();
    }

    @After
    public void salir() throws Exception {
        Pruebas.restaurar();
        if (partido != null) {
            // Leaving through onBackPressed runs the activity's back handling after each test;
            // cerradaSinAtrasLaSiguienteCargaSusPestanas covers leaving through finish instead.
            partido.onBackPressed();
        }
        Pruebas.colasNuevas(ResultadosFragment.class, ClasificacionFragment.class, PartidoActivity.class);
    }

    private PartidoActivity abrir(int id, String estado) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PartidoActivity.class)
                .putExtra("id_partido", id).putExtra("estado", estado);
        partido = Robolectric.buildActivity(PartidoActivity.class, intent).setup().get();
        // pager, pestanas, pagina and texto all depend on partido being set here.
        assertTrue(AppHost.until(() -> pager() != null, 10000));
        return partido;
    }

    private ViewPager pager() {
        List<ViewPager> pagers = Pruebas.vistas(partido.findViewById(R.id.contenedorAbajo), ViewPager.class);
        // Null until a pager has been added under contenedorAbajo, which is what abrir waits for.
        return pagers.isEmpty() ? null : pagers.get(0);
    }

    private List<String> pestanas() {
        List<String> titulos = new ArrayList<String>();
        for (int i = 0; i < pager().getAdapter().getCount(); i++) {
            titulos.add(pager().getAdapter().getPageTitle(i).toString());
        }
        return titulos;
    }

    private String texto(int id) {
        return ((TextView) partido.findViewById(id)).getText().toString();
    }

    private View pagina(Class<? extends Fragment> tipo) {
        // Searches the activity's fragment manager and returns the view of the first fragment of
        // the requested class, or null if none is there yet.
        for (Fragment f : partido.getSupportFragmentManager().getFragments()) {
            if (tipo.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    private static int filas(View pagina, int id) {
        return ((ViewGroup) pagina.findViewById(id)).getChildCount();
    }

    @Test
    public void partidoEnJuegoConSusPestanas() throws Exception {
        // Match 505 is live, so the view with id hora shows the score and the one with id dia
        // shows the current minute; these views hold different things depending on the status.
        abrir(505, "comenzado");
        assertEquals("Pachuca", texto(R.id.equipoLocal));
        assertEquals("León", texto(R.id.equipoVisitante));
        assertEquals("2-1", texto(R.id.hora));
        assertEquals("67'", texto(R.id.dia));
        // Only a live match gets the events tab, placed first; the finished and not-started cases
        // below get three tabs.
        assertEquals(Arrays.asList("Eventos", "Información", "Local", "Visitante"), pestanas());

        final View eventos = pagina(PartidoActivity.EventosFragment.class);
        assertTrue(AppHost.until(() -> filas(eventos, R.id.contenedorEventos) == 10, 10000));
        ViewGroup lista = (ViewGroup) eventos.findViewById(R.id.contenedorEventos);
        // Row 0 is the kick-off marker and has a single text.
        assertEquals(Arrays.asList("INICIO DEL PARTIDO"), Pruebas.textos(lista.getChildAt(0)));
        assertEquals("12'", Pruebas.textos(lista.getChildAt(1)).get(0)); // home: minute first
        assertEquals("23'", Pruebas.textos(lista.getChildAt(2)).get(1)); // away: minute after
        assertTrue(Pruebas.textos(lista.getChildAt(5)).get(1).contains("\r\n")); // substitution: in and out

        // Selecting tab 1 without animation; the wait then expects two rows in its information
        // container.
        pager().setCurrentItem(1, false);
        final View informacion = pagina(PartidoActivity.InformacionFragment.class);
        assertTrue(AppHost.until(() -> filas(informacion, R.id.contenedorInformacion) == 2, 10000));
        List<String> info = Pruebas.textos(informacion);
        assertTrue(info.contains("Estadio: Estadio Hidalgo"));
        assertTrue(info.contains("Canales de TV: TUDN"));

        pager().setCurrentItem(2, false);
        final View local = pagina(PartidoActivity.AlineacionFragment.class);
        // Sixteen rows make up a lineup: the TITULARES header at 0, eleven starters at 1 to 11,
        // the SUPLENTES header at 12, and three substitutes at 13 to 15.
        assertTrue(AppHost.until(() -> filas(local, R.id.contenedorJugadores) == 16, 10000));
        ViewGroup jugadores = (ViewGroup) local.findViewById(R.id.contenedorJugadores);
        assertEquals("TITULARES", Pruebas.textos(jugadores.getChildAt(0)).get(0));
        assertEquals("SUPLENTES", Pruebas.textos(jugadores.getChildAt(12)).get(0));
        pager().setCurrentItem(3, false);
        // The away lineup uses its own fragment class, with the same 16-row layout.
        final View visitante = pagina(PartidoActivity.AlineacionVisitanteFragment.class);
        assertTrue(AppHost.until(() -> filas(visitante, R.id.contenedorJugadores) == 16, 10000));

        // The refresh reloads the tabs shown, and the header with them.
        JSONObject datos = Pruebas.datos("aso1_mexico");
        // Only minuto_actual of match 505 changes, from the live minute to 70, so the header
        // turning to 70' proves the header was fetched again.
        datos.getJSONObject("partidos").getJSONObject("505").getJSONObject("detalles_partido").put("minuto_actual", "70");
        Pruebas.usar("aso1_mexico", datos);
        partido.findViewById(R.id.recargar).performClick();
        assertTrue(AppHost.until(() -> texto(R.id.dia).equals("70'"), 10000));
    }

    @Test
    public void finalizadoSinEventosNiRecarga() {
        // Status "Fin." marks a finished match: it shows the final score and FIN, has no events
        // tab, and its reload and bell views carry empty text.
        abrir(502, "Fin.");
        assertEquals("0-0", texto(R.id.hora));
        assertEquals("FIN", texto(R.id.dia));
        assertEquals(Arrays.asList("Información", "Local", "Visitante"), pestanas());
        assertEquals("", texto(R.id.recargar));
        assertEquals("", texto(R.id.alertas));
    }

    @Test
    public void sinComenzarNiCanalesNiAlineaciones() {
        // An empty status means not started: hora shows the kick-off hour and dia shows the day in
        // short numeric form.
        abrir(506, "");
        assertEquals("18:00", texto(R.id.hora));
        assertEquals("12/13/26", texto(R.id.dia));
        assertEquals(Arrays.asList("Información", "Local", "Visitante"), pestanas());
        final View informacion = pagina(PartidoActivity.InformacionFragment.class);
        assertTrue(AppHost.until(() -> filas(informacion, R.id.contenedorInformacion) == 2, 10000));
        // Every line is checked, because a match without channels must omit the Canales de TV line
        // entirely rather than show it empty.
        for (String linea : Pruebas.textos(informacion)) {
            assertFalse(linea.startsWith("Canales de TV"));
        }
        pager().setCurrentItem(1, false);
        final View local = pagina(PartidoActivity.AlineacionFragment.class);
        // With no lineups, textoNo is shown in place of rows; isShown is true only if its parents
        // are visible too.
        assertTrue(AppHost.until(() -> local.findViewById(R.id.textoNo).isShown(), 10000));
        assertEquals("No hay alineaciones", ((TextView) local.findViewById(R.id.textoNo)).getText().toString());
    }

    private TextView campana() {
        // Saves registration id "reg-1" so the stub server records the bell's subscription under
        // it. It then opens live match 505, waits for its events, and returns the bell after
        // checking that it starts off.
        RuntimeEnvironment.getApplication().getSharedPreferences("futbol.webapp.ligamx.regid", Context.MODE_PRIVATE)
                .edit().putString(PartidoActivity.PROPERTY_REG_ID, "reg-1").commit();
        abrir(505, "comenzado");
        final View eventos = pagina(PartidoActivity.EventosFragment.class);
        assertTrue(AppHost.until(() -> filas(eventos, R.id.contenedorEventos) > 0, 10000));
        TextView alertas = (TextView) partido.findViewById(R.id.alertas);
        assertEquals(partido.getString(R.string.fa_alertas_off), alertas.getText().toString());
        return alertas;
    }

    @Test
    public void laCampanaActivaYDesactivaLasAlertas() {
        final TextView alertas = campana();
        alertas.performClick();
        // Waiting for isEnabled as well as fa_alertas_on makes sure the request has finished
        // before the server's subscription for partido-505 is checked.
        assertTrue(AppHost.until(() -> alertas.isEnabled()
                && alertas.getText().toString().equals(partido.getString(R.string.fa_alertas_on)), 10000));
        assertTrue(DataServer.isSubscribed("reg-1", "partido-505"));

        // A second tap turns alerts off again and removes the subscription.
        alertas.performClick();
        assertTrue(AppHost.until(() -> alertas.isEnabled()
                && alertas.getText().toString().equals(partido.getString(R.string.fa_alertas_off)), 10000));
        assertFalse(DataServer.isSubscribed("reg-1", "partido-505"));
    }

    @Test
    public void sinServidorLaCampanaNoCambia() throws Exception {
        final TextView alertas = campana();
        // With the stub server stopped, the subscribe request fails: the bell must come back
        // enabled, error_alertas must be toasted, and the bell must stay off. The finally block
        // restarts the server for salir and for later tests.
        DataServer.stop();
        try {
            alertas.performClick();
            assertTrue(AppHost.until(() -> alertas.isEnabled()
                    && partido.getString(R.string.error_alertas).equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertEquals(partido.getString(R.string.fa_alertas_off), alertas.getText().toString());
        } finally {
            DataServer.start();
        }
    }

    @Test
    public void cerradaSinAtrasLaSiguienteCargaSusPestanas() {
        // finish skips the back handler; the next open of the same match must still load all 10
        // event rows.
        abrir(505, "comenzado");
        final View eventos = pagina(PartidoActivity.EventosFragment.class);
        assertTrue(AppHost.until(() -> filas(eventos, R.id.contenedorEventos) == 10, 10000));
        partido.finish(); // not through the back handler

        abrir(505, "comenzado");
        final View otra = pagina(PartidoActivity.EventosFragment.class);
        assertTrue(AppHost.until(() -> filas(otra, R.id.contenedorEventos) == 10, 10000));
    }

    @Test
    public void alVolverCargaLaPestanaQueSeCancelo() {
        // Delays answers so the activity can be stopped while the events are still pending.
        System.setProperty("stubs.delay", "1000");
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PartidoActivity.class)
                    .putExtra("id_partido", 505).putExtra("estado", "comenzado");
            ActivityController<PartidoActivity> control = Robolectric.buildActivity(PartidoActivity.class, intent).setup();
            partido = control.get();
            // getFragments can be null before any fragment is added, and pagina iterates it
            // without a check, so null is tested first.
            assertTrue(AppHost.until(() -> partido.getSupportFragmentManager().getFragments() != null
                    && pagina(PartidoActivity.EventosFragment.class) != null, 10000));
            control.pause().stop(); // the events are on their way
            // The delay is cleared before resuming so the events requested again come back
            // promptly.
            System.clearProperty("stubs.delay");
            // Only lets time pass while the activity is stopped; the resumed screen must still
            // fill its events list with 10 rows.
            AppHost.until(() -> false, 1500);
            control.restart().resume();
            final View eventos = pagina(PartidoActivity.EventosFragment.class);
            assertTrue(AppHost.until(() -> filas(eventos, R.id.contenedorEventos) == 10, 10000));
        } finally {
            // Cleared in finally so a failed assertion cannot leave later tests with slow answers.
            System.clearProperty("stubs.delay");
        }
    }
}
