package cz.solrano.pepiapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubserver.StubServer;

/** Starts the app the way its host does (the launcher activity of the manifest) and reads what its screen shows. */
public class Spusteni {

    /** Starts the launcher activity with the given extras and waits until the splash has closed. */
    static MainActivity spust(Intent extras) throws Exception {
        // FileProvider keeps the roots of an earlier test's data folder; each test has a new one
        Field koreny = FileProvider.class.getDeclaredField("sCache");
        koreny.setAccessible(true);
        ((Map<?, ?>) koreny.get(null)).clear();
        Context context = RuntimeEnvironment.getApplication();
        // This resolves the manifest's launcher activity, so the test starts whatever the host
        // would start. The cast below fails unless that activity is MainActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The given extras are merged into the launch intent. Its component and action are not
        // used.
        if (extras != null) {
            launch.putExtras(extras);
        }
        Class<? extends Activity> trida = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final MainActivity aktivita = (MainActivity) Robolectric.buildActivity(trida, launch).setup().get();
        // After 60 s the wait simply ends. It does not fail, so a splash that never closes
        // surfaces later, in the caller's assertions.
        cekej(() -> aktivita.splashDialog == null, 60000);
        return aktivita;
    }

    /** Starts the server stand-in on a copy of the sample data in the given folder, since it writes into its data. */
    static HttpsServer server(File kopie) throws Exception {
        Path data = Paths.get("stubs/data");
        try (Stream<Path> soubory = Files.walk(data)) {
            for (Path soubor : (Iterable<Path>) soubory::iterator) {
                // The root itself relativizes to an empty path, so it maps onto kopie itself.
                Path cil = kopie.toPath().resolve(data.relativize(soubor).toString());
                // Files.walk gives a folder before its contents, so each target folder exists
                // before files are copied into it.
                if (Files.isDirectory(soubor)) {
                    Files.createDirectories(cil);
                } else {
                    // Without REPLACE_EXISTING this throws if the file already exists, so kopie
                    // must start empty.
                    Files.copy(soubor, cil);
                }
            }
        }
        return StubServer.start(kopie);
    }

    /** Picks the options menu item with the given title. */
    static void vyberZNabidky(MainActivity aktivita, String titulek) {
        // A fresh menu is filled by the activity's own onCreateOptionsMenu. onPrepareOptionsMenu
        // is not called.
        RoboMenu menu = new RoboMenu(aktivita);
        aktivita.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem polozka = menu.getItem(i);
            // Every item with that title is selected. No match does nothing, and an item without a
            // title throws.
            if (polozka.getTitle().toString().equals(titulek)) {
                aktivita.onOptionsItemSelected(polozka);
            }
        }
    }

    /** Runs the main looper until the condition holds or the time is up. */
    static void cekej(BooleanSupplier podminka, long maxMs) throws InterruptedException {
        long konec = System.currentTimeMillis() + maxMs;
        while (!podminka.getAsBoolean() && System.currentTimeMillis() < konec) {
            // idle runs what is queued on the paused main looper. The sleep gives background
            // threads time to post their results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // This final pass runs tasks posted during the last sleep, and runs once even when maxMs
        // is 0 or the condition already holds.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The windows on the screen: the activity's, then each dialog still showing. */
    static List<View> okna(Activity aktivita) {
        List<View> okna = new ArrayList<>();
        okna.add(aktivita.getWindow().getDecorView());
        // This list also keeps dialogs that were shown and later closed, hence the isShowing
        // check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                okna.add(dialog.getWindow().getDecorView());
            }
        }
        return okna;
    }

    /** The texts a user sees, window by window. */
    static List<String> texty(Activity aktivita) {
        List<String> texty = new ArrayList<>();
        for (View okno : okna(aktivita)) {
            pridejTexty(okno, texty);
        }
        return texty;
    }

    private static void pridejTexty(View view, List<String> texty) {
        // isShown is false when the view or any ancestor is hidden, so the whole hidden subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too. Empty texts are left out. A group's own text
        // comes before its children's.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texty.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pridejTexty(((ViewGroup) view).getChildAt(i), texty);
            }
        }
    }

    /** Draws the screen into a PNG: the activity's window with each dialog centred over it. */
    static void obrazek(Activity aktivita, File png) throws Exception {
        List<View> okna = okna(aktivita);
        View hlavni = okna.get(0);
        // createBitmap throws on a zero size, which a window not yet laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(hlavni.getWidth(), 1), Math.max(hlavni.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View okno : okna) {
            canvas.save();
            // For example, a 900 px wide dialog over a 1080 px window is shifted 90 px.
            // save/restore keeps the shifts from adding up.
            canvas.translate((hlavni.getWidth() - okno.getWidth()) / 2f, (hlavni.getHeight() - okno.getHeight()) / 2f);
            okno.draw(canvas);
            canvas.restore();
        }
        // The path must name a parent folder, since a bare file name gives null here.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality setting is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
