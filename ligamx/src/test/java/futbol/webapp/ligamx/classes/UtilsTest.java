/*
 * Checks that Utils.quitarCaracteresRaros lowercases, strips accents, drops spaces and dots,
 * writes a plus sign as "plus", and throws NullPointerException on null input.
 */
package futbol.webapp.ligamx.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void quitarCaracteresRarosDaLaClave() {
        assertEquals("queretarofc", Utils.quitarCaracteresRaros("Querétaro F.C."));
        assertEquals("leonpumasunam", Utils.quitarCaracteresRaros("LEÓN Pumas  UNAM"));
        assertEquals("aplusb", Utils.quitarCaracteresRaros("A + B"));
        assertThrows(NullPointerException.class, () -> Utils.quitarCaracteresRaros(null));
    }
}
