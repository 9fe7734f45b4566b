/*
 * The host's part of the start command: Robolectric stands in for the device. It starts the data
 * server stand-in, launches the app's launcher activity, lets each screen load, follows every
 * activity the app starts, and reports each screen: its visible texts (and any toast or dialog)
 * on standard output and a PNG screenshot in the given folder. The system property "taps" may
 * name visible texts, comma-separated, to tap in turn as a user would.
 */
package futbol.webapp.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public final class AppHost {

    private static int screens;

    private AppHost() {
    }

    public static void run(Class<? extends Activity> launcher, File outDir) throws Exception {
        DataServer.start();
        try {
            Activity activity = settle(Robolectric.buildActivity(launcher).setup().get(), outDir);
            String taps = System.getProperty("taps", "");
            for (String text : taps.isEmpty() ? new String[0] : taps.split(",")) {
                System.out.println("== tap \"" + text + "\"");
                if (tap(activity.getWindow().getDecorView(), text)) {
                    activity = settle(activity, outDir);
                } else {
                    System.out.println("   (not on the screen)");
                }
            }
        } finally {
            DataServer.stop();
        }
    }

    /** Lets the screen load, reports it, and follows each activity it starts; returns the one in front. */
    private static Activity settle(Activity activity, File outDir) throws Exception {
        while (true) {
            final View root = activity.getWindow().getDecorView();
            final Intent[] next = new Intent[1];
            until(() -> {
                draw(root); // runs scrolls and animations, as frames would
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }, Long.getLong("stubs.wait", 8000));
            report(activity, outDir);
            if (next[0] == null) {
                return activity;
            }
            if (next[0].getComponent() == null) {
                System.out.println("== started outside the app: " + next[0]);
                return activity;
            }
            activity = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName())
                    .asSubclass(Activity.class), next[0]).setup().get();
        }
    }

    /**
     * Runs the main looper, moving the clock, while the app's requests and images arrive, until
     * the condition holds or the time is up; tells which.
     */
    public static boolean until(BooleanSupplier condition, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    private static void report(Activity activity, File outDir) throws Exception {
        View root = activity.getWindow().getDecorView();
        File png = new File(outDir, "screen-" + (++screens) + "-" + activity.getClass().getSimpleName() + ".png");
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : "")
                + ", screenshot " + png);
        print(root, "   ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog:");
            print(dialog.getWindow().getDecorView(), "     ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        Bitmap bitmap = draw(root);
        if (bitmap != null) {
            outDir.mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static Bitmap draw(View root) {
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /** Taps the first visible view showing the text: a row of a list, or the nearest clickable view. */
    private static boolean tap(View view, String text) {
        View found = find(view, text);
        for (View v = found; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                return list.performItemClick(v, position, list.getItemIdAtPosition(position));
            }
            if (v.isClickable()) {
                return v.performClick();
            }
        }
        return false;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
