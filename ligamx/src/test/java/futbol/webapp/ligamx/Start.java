package futbol.webapp.ligamx;

import futbol.webapp.ligamx.views.MainActivity;
import futbol.webapp.stubs.AppHost;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start command's entry (README): runs the app in Robolectric, its host. Not a test. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rMX")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Marked as a test only so the Robolectric runner builds the Android environment before
     * AppHost takes over.
     */
    @Test
    public void start() throws Exception {
        AppHost.run(MainActivity.class, new File("target"));
    }
}
