/*
 * Pins the key quitarCaracteresRaros makes from a team name: lower case, accents and Ñ reduced to
 * plain letters, spaces and dots dropped, and + written as plus.
 */
package futbol.webapp.ligachile.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void quitarCaracteresRarosDaLaClave() {
        assertEquals("unionespanola", Utils.quitarCaracteresRaros("Unión Española"));
        assertEquals("depnublense", Utils.quitarCaracteresRaros("Dep. ÑUBLENSE"));
        assertEquals("aplusb", Utils.quitarCaracteresRaros("A + B"));
        assertThrows(NullPointerException.class, () -> Utils.quitarCaracteresRaros(null));
    }
}
