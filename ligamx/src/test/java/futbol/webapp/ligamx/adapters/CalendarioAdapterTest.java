/*
 * Robolectric tests that the calendar row adapters show a match's team names and convert its
 * kick-off time into the device's time zone. The default zone is pinned to UTC for each test and
 * restored afterwards, so the expected hours do not depend on the host. The December case shows
 * 18:00 as 17:00 and the July case shows 20:00 as 18:00, in line with Madrid at UTC+1 in winter
 * and UTC+2 in summer. The flat adapter and the expandable adapter must agree.
 */
package futbol.webapp.ligamx.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.util.LongSparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import futbol.webapp.ligamx.R;
import futbol.webapp.ligamx.classes.Partido;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarioAdapterTest {

    /**
     * The host's zone, saved so that teardown can restore it for other tests.
     */
    private TimeZone zona;

    @Before
    public void enUtc() {
        zona = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restaurar() {
        TimeZone.setDefault(zona);
    }

    @Test
    public void filaDelPartidoConLaFilaDeLaApp() {
        Application app = RuntimeEnvironment.getApplication();
        Partido p = new Partido(506, 0, "América", "Guadalajara", "", "2026-12-13", "18:00", "",
                "http://img.futbolapp.example/imagenes/escudos/america.png",
                "http://img.futbolapp.example/imagenes/escudos/guadalajara.png");
        CalendarioAdapter adapter = new CalendarioAdapter(app, R.layout.itemlistrow_calendario, Arrays.asList(p));
        // A null convertView makes the adapter inflate a new row into the given parent.
        View fila = adapter.getView(0, null, new FrameLayout(app));
        assertEquals("América", ((TextView) fila.findViewById(R.id.equipoLocal)).getText().toString());
        assertEquals("Guadalajara", ((TextView) fila.findViewById(R.id.equipoVisitante)).getText().toString());
        // With no score, the result view shows vs.
        assertEquals("vs", ((TextView) fila.findViewById(R.id.resultado)).getText().toString());
        // 18:00 on 13 December, less one hour to reach UTC, gives 17:00.
        assertEquals("17:00", ((TextView) fila.findViewById(R.id.textoHora)).getText().toString());
        assertEquals(app.getString(R.string.fa_hora), ((TextView) fila.findViewById(R.id.iconoHora)).getText().toString());
    }

    @Test
    public void horaDeVeranoDeMadridEnAmbasListas() {
        Application app = RuntimeEnvironment.getApplication();
        // 20:00 in Madrid in July is 18:00 UTC: summer time there is UTC+2.
        Partido p = new Partido(1, 0, "Local", "Visitante", "", "2026-07-18", "20:00", "",
                "http://img.ligadatos.example/imagenes/escudos/local.png",
                "http://img.ligadatos.example/imagenes/escudos/visitante.png");
        View fila = new CalendarioAdapter(app, R.layout.itemlistrow_calendario, Arrays.asList(p)).getView(0, null, new FrameLayout(app));
        assertEquals("18:00", ((TextView) fila.findViewById(R.id.textoHora)).getText().toString());

        LongSparseArray<ArrayList<Partido>> partidos = new LongSparseArray<ArrayList<Partido>>();
        partidos.put(1L, new ArrayList<Partido>(Arrays.asList(p)));
        // Group key 1 maps to the list holding p, so group 0 child 0 is the same match and must
        // show the same 18:00.
        View hijo = new ExpandableCalendarioAdapter(app, new ArrayList<Long>(Arrays.asList(1L)), partidos)
                .getChildView(0, 0, false, null, new FrameLayout(app));
        assertEquals("18:00", ((TextView) hijo.findViewById(R.id.textoHora)).getText().toString());
    }
}
