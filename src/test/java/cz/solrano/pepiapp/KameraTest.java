/*
 * Robolectric tests with native graphics, so photos are real pixels that can be decoded and
 * measured, for the fault reporter and the Fotobox. Before each test a back camera is registered
 * with ShadowCamera, and the stub server and MainActivity are started. Nothing makes preview
 * surfaces here, so the helpers fire the SurfaceHolder callbacks themselves, in the order the
 * system would. A photo is then taken, the shared JPEG is read back through the content provider
 * and checked by its pixels: lines of bright text, the frame's corner colour, and where and in
 * what shape the logo lies.
 */
package cz.solrano.pepiapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cz.solrano.faultreporter.MyLocationListener;
import cz.solrano.faultreporter.PhotoActivity;
import cz.solrano.fotobox.FotoBoxActivity;
import stubserver.StubServer;

/** Jobs 10 (fault reporter) and 11 (Fotobox) on the host's camera, location and geocoder (Robolectric's shadows). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KameraTest {

    @Rule
    public TemporaryFolder slozka = new TemporaryFolder();
    HttpsServer server;
    MainActivity aktivita;

    @Before
    public void spust() throws Exception {
        // the device has a back camera
        Camera.CameraInfo zadni = new Camera.CameraInfo();
        zadni.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        zadni.orientation = 90;
        // Camera.open() without an id opens the first back-facing camera and returns null when
        // there is none; startCamera then makes no preview and the take button does nothing.
        ShadowCamera.addCameraInfo(0, zadni);
        server = Spusteni.server(slozka.newFolder());
        aktivita = Spusteni.spust(null);
    }

    @After
    public void zastav() {
        StubServer.stop(server);
    }

    @Test
    public void hlasicZavadOdesleFotkuSPolohouEmailem() throws Exception {
        PhotoActivity hlasic = otevriHlasic().get();
        Location poloha = new Location(LocationManager.GPS_PROVIDER);
        poloha.setLatitude(49.7384);
        poloha.setLongitude(13.3736);
        poloha.setAccuracy(10);
        poloha.setTime(System.currentTimeMillis());
        // The simulated fix reaches the activity only once the main looper has run its queued
        // work.
        shadowOf((LocationManager) hlasic.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(poloha);
        shadowOf(Looper.getMainLooper()).idle();
        // This text is set only in onLocationSet, which also marks the location search as done.
        assertTrue(Spusteni.texty(hlasic).contains(hlasic.getString(R.string.photo_poloha_nalezena)));

        Intent email = vyfotAOdesli(hlasic, "Rozbitá lavička");
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"zavady@penzion-mytinka.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Rozbitá lavička", email.getStringExtra(Intent.EXTRA_TEXT));
        // date, location, address and description stamped on the photo: the location line
        // "Poloha: 49.7384, 13.3736 (10m)" is longer than the date line
        List<Integer> radky = radkyTextu(priloha(hlasic, email));
        assertEquals(radky.toString(), 4, radky.size());
        // The second line, with the location, must be wider than the first, the date.
        assertTrue(radky.toString(), radky.get(1) > radky.get(0));
    }

    @Test
    public void hlasicZavadBezPolohyOdesleSPomlckou() throws Exception {
        PhotoActivity hlasic = otevriHlasic().get();
        // Moving the looper's clock by the search time runs the timeout posted in onLocationStart
        // (MAX_TIME_TO_FIND_LOCATION * 1000 ms) without waiting in real time; it sets the address
        // to "-" and marks the search done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(MyLocationListener.MAX_TIME_TO_FIND_LOCATION));
        assertTrue(Spusteni.texty(hlasic).contains(hlasic.getString(R.string.photo_poloha_nenalezena)));

        Intent email = vyfotAOdesli(hlasic, "Nesvítí lampa");
        assertArrayEquals(new String[]{"zavady@penzion-mytinka.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // the location line is "Poloha: ---", shorter than the date line
        List<Integer> radky = radkyTextu(priloha(hlasic, email));
        assertEquals(radky.toString(), 4, radky.size());
        assertTrue(radky.toString(), radky.get(1) < radky.get(0));
    }

    @Test
    public void hlasicZavadFotiIPoNavratuZPozadi() throws Exception {
        ActivityController<PhotoActivity> rizeni = otevriHlasic();
        PhotoActivity hlasic = rizeni.get();
        SurfaceView plocha = hlasic.findViewById(R.id.photoSurface);
        // in the background the surface is destroyed, on return it is made again
        rizeni.pause().stop();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(plocha).getFakeSurfaceHolder();
        // Copies of the callback lists are walked, so a callback that adds or removes callbacks
        // while it runs does not break the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceDestroyed(holder);
        }
        // onStart calls startCamera again, which returns at once because the preview exists; the
        // preview itself reopens the camera when plochaVznikne makes the surface anew.
        rizeni.restart().start().resume();
        plochaVznikne(plocha);
        // a touch focuses the camera
        plocha.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // No location is simulated, so only the timeout can finish the search and let the report
        // be sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(MyLocationListener.MAX_TIME_TO_FIND_LOCATION));
        assertEquals(Intent.ACTION_SEND, vyfotAOdesli(hlasic, "Prasklé okno").getAction());
    }

    @Test
    public void fotoboxVyfotiUloziASdiliFotkuSRamemALogem() throws Exception {
        FotoBoxActivity fotobox = otevriFotobox();

        Intent sdileni = vyfot(fotobox);
        assertEquals(Intent.ACTION_SEND, sdileni.getAction());
        File[] fotky = new File(Environment.getExternalStorageDirectory(), fotobox.getString(R.string.foto_folder_name)).listFiles();
        assertEquals(1, fotky.length);
        Uri uri = sdileni.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI maps that file through the app's provider under the external path, with
        // the same file name.
        assertEquals("content://cz.solrano.pepiapp.provider/external/Fotobox/" + fotky[0].getName(), uri.toString());
        Bitmap fotka = BitmapFactory.decodeStream(fotobox.getContentResolver().openInputStream(uri));
        Bitmap ram = BitmapFactory.decodeResource(fotobox.getResources(), R.drawable.ram_1);
        // The frame's top left pixel shows through at the photo's corner, within the tolerance of
        // podobna.
        assertTrue(podobna(ram.getPixel(0, 0), fotka.getPixel(0, 0)));
        // the logo sits in the bottom right quarter
        Bitmap logo = BitmapFactory.decodeFile(new File(fotobox.getFilesDir(), "logo.png").getPath());
        // The logo is read from the app's files directory and its colour is sampled at its centre.
        int barvaLoga = logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2);
        boolean logoNakresleno = false;
        // One pixel close to that colour anywhere in the bottom right quarter is enough.
        for (int x = fotka.getWidth() / 2; x < fotka.getWidth(); x++) {
            for (int y = fotka.getHeight() / 2; y < fotka.getHeight(); y++) {
                logoNakresleno |= podobna(barvaLoga, fotka.getPixel(x, y));
            }
        }
        assertTrue(logoNakresleno);

        // After "new photo" the take button shows its fotobox_vyfotit text again, and a second
        // photo can be shared.
        fotobox.findViewById(R.id.newFoto).performClick();
        assertTrue(Spusteni.texty(fotobox).contains(fotobox.getString(R.string.fotobox_vyfotit)));
        assertEquals(Intent.ACTION_SEND, vyfot(fotobox).getAction());
    }

    @Test
    public void fotoboxKresliVysokeLogoNaVysku() throws Exception {
        // A blue logo three times as tall as it is wide is saved as logo.png before the Fotobox
        // opens.
        Bitmap vysoke = Bitmap.createBitmap(30, 90, Bitmap.Config.ARGB_8888);
        vysoke.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(aktivita.getFilesDir(), "logo.png"))) {
            vysoke.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FotoBoxActivity fotobox = otevriFotobox();
        Bitmap fotka = priloha(fotobox, vyfot(fotobox));
        // the box the logo is drawn in
        int vlevo = fotka.getWidth(), vpravo = 0, nahore = fotka.getHeight(), dole = 0;
        for (int x = 0; x < fotka.getWidth(); x++) {
            for (int y = 0; y < fotka.getHeight(); y++) {
                if (podobna(Color.BLUE, fotka.getPixel(x, y))) {
                    vlevo = Math.min(vlevo, x);
                    vpravo = Math.max(vpravo, x);
                    nahore = Math.min(nahore, y);
                    dole = Math.max(dole, y);
                }
            }
        }
        // A 30 by 90 logo scaled by any factor s covers 30s by 90s, a height three times the
        // width; demanding more than twice leaves room for edge pixels while failing a logo turned
        // or squeezed wide.
        assertTrue(vlevo + "-" + vpravo + " x " + nahore + "-" + dole, dole - nahore > 2 * (vpravo - vlevo));
    }

    @Test
    public void fotoboxBezOpravneniUkazeToast() throws Exception {
        // Without granted permissions, choosing Fotobox asks for camera and external storage
        // instead of opening it.
        Spusteni.vyberZNabidky(aktivita, "Fotobox");
        ShadowActivity.PermissionsRequest zadost = shadowOf(aktivita).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, zadost.requestedPermissions);
        // Robolectric records the permission request as a started activity; taking it here leaves
        // only later starts for the null check.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(aktivita).getNextStartedActivity().getAction());
        // With both denied, a toast asks for the permission and no Fotobox is started.
        aktivita.onRequestPermissionsResult(zadost.requestCode, zadost.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(aktivita.getString(R.string.fotobox_permission_needed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(aktivita).getNextStartedActivity());
    }

    /** Opens the Fotobox from the options menu with camera and storage allowed; its preview surface is made. */
    private FotoBoxActivity otevriFotobox() {
        shadowOf(aktivita.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Spusteni.vyberZNabidky(aktivita, "Fotobox");
        Intent intent = shadowOf(aktivita).getNextStartedActivity();
        assertEquals(FotoBoxActivity.class.getName(), intent.getComponent().getClassName());
        FotoBoxActivity fotobox = Robolectric.buildActivity(FotoBoxActivity.class, intent).setup().get();
        plochaVznikne(fotobox.findViewById(R.id.surfaceView11));
        return fotobox;
    }

    /** Opens "Hlásič závad" from the drawer with camera and location allowed; its preview surface is made. */
    private ActivityController<PhotoActivity> otevriHlasic() {
        // With both granted, PhotoActivity's onCreate asks for the location at once instead of
        // requesting permissions.
        shadowOf(aktivita.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        ListView menu = aktivita.findViewById(R.id.left_drawer);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((Sekce) menu.getAdapter().getItem(i)).jmeno.equals(aktivita.getString(R.string.hlasic_zavad))) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, 0);
            }
        }
        Intent intent = shadowOf(aktivita).getNextStartedActivity();
        assertEquals("zavady@penzion-mytinka.example", intent.getStringExtra("recipient"));
        // setup() runs create, start and resume; onStart opens the camera and makes the
        // CameraPreview, which waits for its surface.
        ActivityController<PhotoActivity> hlasic = Robolectric.buildActivity(PhotoActivity.class, intent).setup();
        plochaVznikne(hlasic.get().findViewById(R.id.photoSurface));
        return hlasic;
    }

    private Intent vyfotAOdesli(PhotoActivity hlasic, String popis) {
        hlasic.findViewById(R.id.photoTake).performClick();
        ((EditText) hlasic.findViewById(R.id.photoDescription)).setText(popis);
        // The shadow camera has delivered the JPEG by now, so the photo is set; the button is
        // enabled only with a photo and a finished location search.
        assertTrue(hlasic.findViewById(R.id.photoSend).isEnabled());
        hlasic.findViewById(R.id.photoSend).performClick();
        return shadowOf(hlasic).getNextStartedActivity();
    }

    private Bitmap priloha(Activity aktivita, Intent intent) throws Exception {
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("cz.solrano.pepiapp.provider", uri.getAuthority());
        return BitmapFactory.decodeStream(aktivita.getContentResolver().openInputStream(uri));
    }

    /** The system makes the SurfaceView's surface: created, then sized. */
    private static void plochaVznikne(SurfaceView plocha) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(plocha).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            // surfaceCreated goes to every callback first, then one size change with the view's
            // own size, in the order the system sends them.
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBX_8888, plocha.getWidth(), plocha.getHeight());
    }

    /** Takes a photo; the screen is drawn, which saves the framed photo and opens the share intent. */
    private Intent vyfot(FotoBoxActivity fotobox) throws Exception {
        fotobox.findViewById(R.id.takeFoto).performClick();
        // one shot at a time
        assertFalse(fotobox.findViewById(R.id.takeFoto).isShown());
        // 300 ms of looper time lets delayed work after the shot run before the screen is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Spusteni.obrazek(fotobox, slozka.newFile());
        return shadowOf(fotobox).getNextStartedActivity();
    }

    /** The width of each line of white text, top to bottom. */
    private static List<Integer> radkyTextu(Bitmap fotka) {
        int[] body = new int[fotka.getWidth() * fotka.getHeight()];
        fotka.getPixels(body, 0, fotka.getWidth(), 0, 0, fotka.getWidth(), fotka.getHeight());
        List<Integer> radky = new ArrayList<>();
        boolean predtim = false;
        for (int y = 0; y < fotka.getHeight(); y++) {
            // For each row, konec is the rightmost x whose red channel is above 200; a row with
            // such a pixel only at x 0 counts as empty.
            int konec = 0;
            for (int x = 0; x < fotka.getWidth(); x++) {
                if (Color.red(body[y * fotka.getWidth() + x]) > 200) {
                    konec = x;
                }
            }
            // A lit row after an unlit one starts a new line, and later lit rows only widen it:
            // rows with ends 120, 135 and 128, then a dark row, give one line of width 135.
            if (konec > 0 && !predtim) {
                radky.add(konec);
            } else if (konec > 0) {
                radky.set(radky.size() - 1, Math.max(konec, radky.get(radky.size() - 1)));
            }
            predtim = konec > 0;
        }
        return radky;
    }

    private static boolean podobna(int barva, int jina) {
        // Alpha is ignored and each colour channel may differ by up to 39: 250,10,10 and 220,30,0
        // match, with differences of 30, 20 and 10.
        return Math.abs(Color.red(barva) - Color.red(jina)) < 40 && Math.abs(Color.green(barva) - Color.green(jina)) < 40
                && Math.abs(Color.blue(barva) - Color.blue(jina)) < 40;
    }
}
