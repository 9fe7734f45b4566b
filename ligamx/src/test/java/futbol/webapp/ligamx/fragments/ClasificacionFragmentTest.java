/*
 * Drives MainActivity under Robolectric against the stub data server, switches to the standings
 * section and checks the tabbed tables it builds. The checks cover two pages titled GENERAL and
 * COCIENTE, the header row, the cells and crest of the first team, alternating row backgrounds,
 * and the coloured badge picked for each row. The helper tablas collects every TableLayout under a
 * fragment's view. After each test, the two fragment classes and PartidoActivity are handed to
 * Pruebas.colasNuevas.
 */
package futbol.webapp.ligamx.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import futbol.webapp.ligamx.R;
import futbol.webapp.ligamx.views.MainActivity;
import futbol.webapp.ligamx.views.PartidoActivity;
import futbol.webapp.stubs.AppHost;
import futbol.webapp.stubs.DataServer;
import futbol.webapp.stubs.Pruebas;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClasificacionFragmentTest {

    /**
     * Index 0 is treated as the general table and index 1 as the quotient table, matching the page
     * order asserted below.
     */
    private static List<TableLayout> tablas(Fragment f) {
        return Pruebas.vistas(f.getView(), TableLayout.class);
    }

    @After
    public void colas() throws Exception {
        Pruebas.colasNuevas(ResultadosFragment.class, ClasificacionFragment.class, PartidoActivity.class);
    }

    @Test
    public void unaPestanaPorTablaConCabeceraYColores() throws Exception {
        DataServer.start();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sections open once the global config has loaded.
        assertTrue(AppHost.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.contenido) != null, 10000));
        // The click posts the fragment swap to the main looper; idling the looper runs it, so the
        // lookup below finds the standings fragment rather than the previous section.
        main.findViewById(R.id.clasificacion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Fragment clasificacion = main.getSupportFragmentManager().findFragmentById(R.id.contenido);
        // Rows appear only after the data loads, so this waits for both tables to fill: 11 rows in
        // the first (a header plus ten teams) and 5 in the second, whose last row is checked at
        // the end.
        assertTrue(AppHost.until(() -> tablas(clasificacion).size() == 2
                && tablas(clasificacion).get(0).getChildCount() == 11 && tablas(clasificacion).get(1).getChildCount() == 5, 10000));

        ViewPager pager = Pruebas.vistas(clasificacion.getView(), ViewPager.class).get(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("GENERAL", pager.getAdapter().getPageTitle(0));
        assertEquals("COCIENTE", pager.getAdapter().getPageTitle(1));

        TableLayout tabla = tablas(clasificacion).get(0);
        // The header has eleven cells while a team row yields ten texts: the empty header cell
        // sits over the crest column, and the crest is an ImageView with no text.
        assertEquals(Arrays.asList("Pos", "", "Equipo", "PJ", "PG", "PE", "PP", "GF", "GC", "DG", "Pts"),
                Pruebas.textos(tabla.getChildAt(0)));
        TableRow primera = (TableRow) tabla.getChildAt(1);
        // Worked numbers: 14 wins and 0 draws give 14 × 3 + 0 = 42 points, and 30 goals for minus
        // 12 against give a difference of 18.
        assertEquals(Arrays.asList("1", "América", "15", "14", "0", "1", "30", "12", "18", "42"), Pruebas.textos(primera));
        assertTrue(primera.getChildAt(1) instanceof ImageView); // crest
        // Team rows alternate backgrounds: the first is white and the second is #f2f2f2.
        assertEquals(Color.WHITE, ((ColorDrawable) primera.getBackground()).getColor());
        assertEquals(Color.parseColor("#f2f2f2"), ((ColorDrawable) tabla.getChildAt(2).getBackground()).getColor());

        // The badge of each row follows its "color".
        int[] insignias = {R.drawable.cuadrado_verde, R.drawable.cuadrado_verde, R.drawable.cuadrado_verde_claro,
                R.drawable.cuadrado_verde_claro, R.drawable.cuadrado_azul, R.drawable.cuadrado_azul,
                R.drawable.cuadrado_gris, R.drawable.cuadrado_gris, R.drawable.cuadrado_naranja, R.drawable.cuadrado_rojo};
        // Row i + 1 is read because row 0 is the header; the badge is the background of cell 0,
        // identified by the drawable resource it was created from.
        for (int i = 0; i < insignias.length; i++) {
            TableRow fila = (TableRow) tabla.getChildAt(i + 1);
            assertEquals(insignias[i], shadowOf(fila.getChildAt(0).getBackground()).getCreatedFromResId());
        }
        // A row with an unknown colour gets the grey badge.
        TableRow sinColor = (TableRow) tablas(clasificacion).get(1).getChildAt(4);
        assertEquals(R.drawable.cuadrado_gris, shadowOf(sinColor.getChildAt(0).getBackground()).getCreatedFromResId());
    }
}
