/*
 * Robolectric tests for the splash screen. Each opens it, takes the Intent it starts from the
 * application's shadow, and checks the MainActivity extras, the config values saved to the
 * futbol.webapp.ligachile.datos preferences, toasts and a start-up promo. Tests change the served
 * config by editing the stub data for APP through config and Pruebas.usar. The server starts once
 * for the class, the Picasso singleton is cleared before each test, and Pruebas.restaurar runs
 * after each.
 */
package futbol.webapp.ligachile.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import futbol.webapp.ligachile.R;
import futbol.webapp.stubs.AppHost;
import futbol.webapp.stubs.DataServer;
import futbol.webapp.stubs.Pruebas;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * Key of the stub data set that every test edits.
     */
    private static final String APP = "aso1_chile";

    @BeforeClass
    public static void servidor() throws Exception {
        DataServer.start();
    }

    @Before
    public void picassoNuevo() {
        // Robolectric ends the threads of the Picasso an earlier test made.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
    }

    @After
    public void restaurar() {
        Pruebas.restaurar();
    }

    private static Intent siguiente(long millis) {
        // A one-element array is used because the lambda can only capture effectively final
        // locals. getNextStartedActivity removes the Intent it returns, so each call sees the next
        // start; the result is null if nothing starts within millis, since the outcome of until is
        // not checked.
        final Intent[] next = new Intent[1];
        AppHost.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    /** Opens the splash screen and returns what it starts. */
    private static Intent abrir() {
        // The activity itself is not kept; only what it starts matters here.
        Robolectric.buildActivity(SplashScreen.class).setup();
        return siguiente(10000);
    }

    private static SharedPreferences datos() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("futbol.webapp.ligachile.datos", Context.MODE_PRIVATE);
    }

    /**
     * Returns the whole data set with one key of its config object set, ready for Pruebas.usar.
     */
    private static JSONObject config(String clave, Object valor) throws Exception {
        JSONObject datos = Pruebas.datos(APP);
        datos.getJSONObject("config").put(clave, valor);
        return datos;
    }

    @Test
    public void guardaLaConfigYAbreLaPantallaPrincipal() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent main = siguiente(10000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // No ultimaPubli is stored yet, so the interstitial is due.
        assertTrue(main.getBooleanExtra("interstitial", false)); // first time
        assertFalse(main.getBooleanExtra("nueva_version", true));
        assertEquals("A new version is available. Update now?", main.getStringExtra("texto_actualizacion"));
        // The image base URL and the interstitial id are copied from the config into preferences.
        assertEquals("http://img.ligadatos.example/imagenes/", datos().getString("url_imagenes", null));
        assertEquals("ca-app-pub-3940256099942544/1033173712", datos().getString("interstitial_id", null));
    }

    @Test
    public void laConfigLlegaPorHttps() throws Exception {
        DataServer.stop();
        System.setProperty("stubs.port", "8080"); // plain HTTP no longer on port 80
        DataServer.start();
        try {
            // The config must still arrive, with no error toast; finally puts the default port
            // back for later tests.
            assertEquals(MainActivity.class.getName(), abrir().getComponent().getClassName());
            assertNull(ShadowToast.getTextOfLatestToast());
            assertEquals("http://img.ligadatos.example/imagenes/", datos().getString("url_imagenes", null));
        } finally {
            DataServer.stop();
            System.clearProperty("stubs.port");
            DataServer.start();
        }
    }

    @Test
    public void intersticialSegunTiempoPubli() throws Exception {
        // ultimaPubli is a stored time; at Long.MAX_VALUE no interval has passed, so no
        // interstitial is shown and the value is left alone.
        datos().edit().putLong("ultimaPubli", Long.MAX_VALUE).commit(); // shown just now
        assertFalse(abrir().getBooleanExtra("interstitial", true));
        assertEquals(Long.MAX_VALUE, datos().getLong("ultimaPubli", 0));

        // tiempo_publi 0 with ultimaPubli 1 makes the interstitial due, and showing it stores a
        // newer time.
        Pruebas.usar(APP, config("tiempo_publi", 0)); // due
        datos().edit().putLong("ultimaPubli", 1).commit();
        assertTrue(abrir().getBooleanExtra("interstitial", false));
        assertTrue(datos().getLong("ultimaPubli", 0) > 1);

        // tiempo_publi -1 turns the interstitial off even with no stored time.
        Pruebas.usar(APP, config("tiempo_publi", -1)); // never
        datos().edit().remove("ultimaPubli").commit();
        assertFalse(abrir().getBooleanExtra("interstitial", true));
    }

    @Test
    @Config(qualifiers = "es")
    public void avisaDeUnaVersionNueva() throws Exception {
        // A version_actual of 11 sets nueva_version, and the es qualifier picks the Spanish update
        // text.
        Pruebas.usar(APP, config("version_actual", 11));
        Intent main = abrir();
        assertTrue(main.getBooleanExtra("nueva_version", false));
        assertEquals("Hay una nueva versión con mejoras. ¿Quieres actualizar?", main.getStringExtra("texto_actualizacion"));
    }

    @Test
    public void promoDeInicioConBotonDeCerrar() throws Exception {
        JSONObject datos = config("extra_valor", "http://img.ligadatos.example/imagenes/promo/inicio.png");
        // extra_valor is the promo image, extra_url the link it opens, and extra_tipo_publi 1
        // gives it a close button.
        datos.getJSONObject("config").put("extra_url", "http://www.ligadatos.example/promo").put("extra_tipo_publi", 1);
        Pruebas.usar(APP, datos);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        final ImageView imagen = (ImageView) splash.findViewById(R.id.pub_imagen);
        final Drawable inicial = imagen.getDrawable();
        // The image counts as loaded once its drawable differs from the layout's; MainActivity
        // must not start while the promo is up.
        assertTrue(AppHost.until(() -> imagen.getDrawable() != inicial, 10000));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Tapping the image starts an Intent whose data is extra_url.
        imagen.performClick();
        assertEquals("http://www.ligadatos.example/promo", shadowOf(splash).getNextStartedActivity().getDataString());

        View cerrar = splash.findViewById(R.id.pub_close);
        assertEquals(View.VISIBLE, cerrar.getVisibility());
        // Closing hides the pub container and only then starts MainActivity.
        cerrar.performClick();
        assertEquals(View.GONE, splash.findViewById(R.id.pub).getVisibility());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void promoDeInicioSinBotonDeCerrar() throws Exception {
        // Without extra_tipo_publi the close button ends up GONE and nothing starts.
        Pruebas.usar(APP, config("extra_valor", "http://img.ligadatos.example/imagenes/promo/inicio.png"));
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertTrue(AppHost.until(() -> splash.findViewById(R.id.pub_close).getVisibility() == View.GONE, 10000));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void errorDeCargaAvisaYSigue() throws Exception {
        // With no data served, and below with version_actual missing, the splash shows
        // error_loading and still opens MainActivity.
        Pruebas.usar(APP, null);
        assertEquals(MainActivity.class.getName(), abrir().getComponent().getClassName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_loading), ShadowToast.getTextOfLatestToast());

        JSONObject datos = Pruebas.datos(APP);
        datos.getJSONObject("config").remove("version_actual");
        Pruebas.usar(APP, datos);
        // Reset so that the second check sees a new toast, not the first one.
        ShadowToast.reset();
        assertEquals(MainActivity.class.getName(), abrir().getComponent().getClassName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_loading), ShadowToast.getTextOfLatestToast());
    }
}
