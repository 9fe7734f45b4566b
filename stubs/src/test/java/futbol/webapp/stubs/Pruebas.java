package futbol.webapp.stubs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Helpers of the apps' tests: the data server with the app's data or a changed copy, and views. */
public final class Pruebas {

    private static final String DATA = System.getProperty("stubs.data");

    private Pruebas() {
    }

    /** The app's data file, to change and hand to usar. */
    public static JSONObject datos(String app) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(new File(DATA, app + ".json").toPath()), StandardCharsets.UTF_8));
    }

    /** Serves the given data for the app, or nothing at all (every request an error) for null. */
    public static void usar(String app, JSONObject datos) throws IOException {
        File folder = Files.createTempDirectory("datos").toFile();
        if (datos != null) {
            Files.copy(new File(DATA, "placeholder.png").toPath(), new File(folder, "placeholder.png").toPath());
            Files.write(new File(folder, app + ".json").toPath(), datos.toString().getBytes(StandardCharsets.UTF_8));
        }
        System.setProperty("stubs.data", folder.getPath());
    }

    public static void restaurar() {
        System.setProperty("stubs.data", DATA);
    }

    /**
     * Cancels what the screens' request queues still carry, when a test ends, and gives the next
     * test new queues. Robolectric drops what the main looper holds when a test ends, so an answer
     * on its way would never finish and would hold back every later request for the same address,
     * or it would reach the next test's looper, even while that test is set up, and the screens of
     * the test before.
     */
    public static void colasNuevas(Class<?>... clases) throws ReflectiveOperationException {
        for (Class<?> clase : clases) {
            Field campo = clase.getDeclaredField("mRequestQueue");
            campo.setAccessible(true);
            Object cola = campo.get(null);
            if (cola != null) {
                Class<?> filtro = Class.forName("com.android.volley.RequestQueue$RequestFilter", false, clase.getClassLoader());
                Object todas = Proxy.newProxyInstance(filtro.getClassLoader(), new Class<?>[] {filtro}, (p, m, a) -> true);
                cola.getClass().getMethod("cancelAll", filtro).invoke(cola, todas);
            }
            campo.set(null, null);
        }
    }

    /** Every view of the type under root, in layout order. */
    public static <T extends View> List<T> vistas(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(vistas(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The texts of the visible TextViews under root. */
    public static List<String> textos(View root) {
        List<String> texts = new ArrayList<String>();
        for (TextView tv : vistas(root, TextView.class)) {
            if (tv.isShown()) {
                texts.add(tv.getText().toString());
            }
        }
        return texts;
    }
}
