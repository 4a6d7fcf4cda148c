package cz.solrano.pepiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import cz.solrano.faultreporter.PhotoActivity;
import stubserver.StubServer;

/** Job 1: start and load. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** The sample app's eight sections, then vouchers, the fault reporter and "O aplikaci". */
    static final int POCET_SEKCI = 11;

    @Rule
    public TemporaryFolder slozka = new TemporaryFolder();
    HttpsServer server;

    @After
    public void konec() {
        // Cleared in every test, even those that never set it, so a typMenu left by kazdyTypMenu
        // is not served to a later test.
        System.clearProperty("stub.typMenu");
        if (server != null) {
            StubServer.stop(server);
        }
    }

    @Test
    public void prvniSpusteniBezServeruUkazeChybu() throws Exception {
        // With no server started, the first load has nothing to reach and no stored data to fall
        // back on.
        MainActivity aktivita = Spusteni.spust(null);
        List<String> texty = Spusteni.texty(aktivita);
        assertTrue(texty.toString(), texty.contains(aktivita.getString(R.string.data_nelze_nacist)));
        assertTrue(texty.contains(aktivita.getString(R.string.internet_prvni_spusteni)));
    }

    @Test
    public void nactiZeServeruPakBezServeruZUlozenychDat() throws Exception {
        server = Spusteni.server(slozka.getRoot());
        MainActivity aktivita = Spusteni.spust(null);
        // Reads what the first load stored; the "" default makes a missing key fail the equality
        // instead of throwing.
        SharedPreferences nastaveni = aktivita.getSharedPreferences("ApplicationSettings", 0);
        assertEquals("Penzion Mýtinka", nastaveni.getString("nazev", ""));
        assertEquals("../app-data/1234/logo.png", nastaveni.getString("logo", ""));
        // Each named file must have been downloaded into the app's files folder by the first load.
        for (String soubor : new String[] {"logo.png", "icon-domu.png", "galerie-1.png", "kupon-kava.png"}) {
            assertTrue(soubor, new File(aktivita.getFilesDir(), soubor).exists());
        }
        assertEquals(POCET_SEKCI, ((ListView) aktivita.findViewById(R.id.left_drawer)).getAdapter().getCount());
        assertEquals("Penzion Mýtinka", ((TextView) aktivita.findViewById(R.id.actionBarTitle)).getText().toString());
        assertTrue(Spusteni.texty(aktivita).contains("VÍTEJTE"));

        // Stopped and set to null so the @After method does not stop it a second time; the second
        // start then has only what the first one stored.
        StubServer.stop(server);
        server = null;
        aktivita = Spusteni.spust(null);
        assertEquals(POCET_SEKCI, ((ListView) aktivita.findViewById(R.id.left_drawer)).getAdapter().getCount());
        assertTrue(Spusteni.texty(aktivita).contains("Fotogalerie"));
    }

    @Test
    public void prerusenaStahovaniNenechajiCastSouboru() throws Exception {
        server = Spusteni.server(slozka.getRoot());
        MainActivity aktivita = Spusteni.spust(null);
        File logo = new File(aktivita.getFilesDir(), "logo.png");
        // a new logo with no old one stored
        logo.delete();
        // The logo must come back here while the server still works, so the later failure of the
        // same call can come only from the broken server.
        MainActivity.basicSettings.getLogo("", "../app-data/1234/logo.png");
        assertTrue(logo.exists());

        // every download breaks off after its first bytes
        server.removeContext("/");
        // A length of 0 in sendResponseHeaders makes the response chunked with no length
        // announced, so the client cannot tell from the headers how much to expect; the handler
        // writes ten zero bytes and then throws instead of ending the body.
        server.createContext("/", spojeni -> {
            spojeni.sendResponseHeaders(200, 0);
            OutputStream telo = spojeni.getResponseBody();
            telo.write(new byte[10]);
            telo.flush();
            throw new IOException("spojení přerušeno");
        });
        // logo.png is deleted again so that the broken getLogo call is checked as well.
        String[] soubory = {"galerie-1.png", "kupon-kava.png", "logo.png"};
        for (String soubor : soubory) {
            new File(aktivita.getFilesDir(), soubor).delete();
        }
        // All three loaders run against the broken server; afterwards each listed file must still
        // be missing rather than left as a ten-byte part.
        MainActivity.basicSettings.checkImages(MainActivity.db, "", "", "");
        MainActivity.basicSettings.checkVoucherImages(MainActivity.db);
        MainActivity.basicSettings.getLogo("", "../app-data/1234/logo.png");
        for (String soubor : soubory) {
            assertFalse(soubor, new File(aktivita.getFilesDir(), soubor).exists());
        }
    }

    @Test
    public void aktualizovatNactePoZnovu() throws Exception {
        server = Spusteni.server(slozka.getRoot());
        MainActivity aktivita = Spusteni.spust(null);
        Spusteni.vyberZNabidky(aktivita, "Aktualizovat");
        // A finishing activity together with a new MainActivity start is how the test sees the
        // reload.
        assertTrue(aktivita.isFinishing());
        Intent znovu = shadowOf(aktivita).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), znovu.getComponent().getClassName());
    }

    @Test
    public void kazdyTypMenu() throws Exception {
        server = Spusteni.server(slozka.getRoot());
        for (int typ = 0; typ <= 7; typ++) {
            System.setProperty("stub.typMenu", String.valueOf(typ));
            MainActivity aktivita = Spusteni.spust(null);
            String zprava = "typMenu " + typ;
            assertEquals(zprava, typ, MainActivity.basicSettings.typMenu);
            if (typ == 0 || typ == 7) {
                ListView zasuvka = (ListView) aktivita.findViewById(R.id.left_drawer);
                assertEquals(zprava, POCET_SEKCI, zasuvka.getAdapter().getCount());
                assertTrue(zprava, aktivita.drawerLayout.isDrawerOpen(zasuvka));
                float dp = aktivita.getResources().getDisplayMetrics().density;
                // For type 0 this comparison must be false and for type 7 true; for example, at a
                // density of 1.5 the 80 dp width is 120 pixels.
                assertEquals(zprava, typ == 7, zasuvka.getLayoutParams().width == (int) (80 * dp));
            } else if (typ == 1) {
                assertEquals(zprava, ActionBar.NAVIGATION_MODE_TABS, aktivita.actionBar.getNavigationMode());
                assertEquals(zprava, POCET_SEKCI, aktivita.actionBar.getTabCount());
                // the fault reporter's tab, before "O aplikaci"
                aktivita.actionBar.getTabAt(POCET_SEKCI - 2).select();
                assertEquals(zprava, PhotoActivity.class.getName(), shadowOf(aktivita).getNextStartedActivity().getComponent().getClassName());
            } else if (typ == 3 || typ == 4) {
                assertEquals(zprava, aktivita.buttonMenuGrid, MainActivity.baseLayout.getChildAt(0));
                TableLayout tabulka = (TableLayout) aktivita.buttonMenuGrid.getChildAt(aktivita.buttonMenuGrid.getChildCount() - 1);
                // Adding 2 before dividing rounds up to full rows of three: (11 + 2) / 3 = 4 rows,
                // the last one holding two sections.
                assertEquals(zprava, (POCET_SEKCI + 2) / 3, tabulka.getChildCount());
                assertTrue(zprava, !aktivita.actionBar.isShowing());
            } else {
                LinearLayout tlacitka = aktivita.buttonMenu;
                assertEquals(zprava, tlacitka, MainActivity.baseLayout.getChildAt(0));
                // types 5 and 6 put the logo and the name above the buttons and hide the action bar
                int nahore = typ == 2 ? 0 : 2;
                assertEquals(zprava, POCET_SEKCI + nahore, tlacitka.getChildCount());
                assertEquals(zprava, typ == 2, aktivita.actionBar.isShowing());
                List<String> texty = Spusteni.texty(aktivita);
                // Type 5 shows the section titles in capitals; types 2 and 6 show them as stored.
                assertTrue(zprava, texty.contains(typ == 5 ? "FOTOGALERIE" : "Fotogalerie"));
            }
            // Finished before the next type, so every round starts a new activity.
            aktivita.finish();
        }
    }
}
