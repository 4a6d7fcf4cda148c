/*
 * Robolectric tests that open each section of MainActivity from its drawer menu and check the page
 * or intent it produces. The app data is served by a stub HTTPS server from a temporary folder.
 * The tests cover page items and their actions, item order, sharing, gallery groups and swiping,
 * article lists and detail, the RSS list, the web link with back history, GPS navigation and a
 * code-protected section. Each test gets a fresh folder and server in spustServer, which
 * zastavServer stops afterwards. Several tests rewrite app.json or delete served files and then
 * launch the activity, so it loads the changed data. The helpers read the shown page from the
 * static MainActivity.baseLayout, whose child 0 is the page title.
 */
package cz.solrano.pepiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Jobs 2, 3, 4, 5, 7 and 8: the sections opened from the drawer menu, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SekceTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so the data one test
     * changes never reaches the next.
     */
    @Rule
    public TemporaryFolder slozka = new TemporaryFolder();

    /**
     * Root the stub server serves from; tests delete files under it or rewrite 1234/app.json in it
     * to change what the app loads.
     */
    private File data;
    /**
     * Kept so zastavServer can stop the same server that spustServer started.
     */
    private HttpsServer server;

    @Before
    public void spustServer() throws Exception {
        // A new subfolder for each test, handed to Spusteni.server, which returns the running
        // server.
        data = slozka.newFolder();
        server = Spusteni.server(data);
    }

    @After
    public void zastavServer() {
        // Runs in @After, so JUnit calls it even when the test failed.
        StubServer.stop(server);
    }

    @Test
    public void strankaSpustiAkceSvychPolozek() throws Exception {
        MainActivity aktivita = Spusteni.spust(null);
        otevri(aktivita, "Vítejte");

        // Indexes into this list follow the order checked in polozkyJdouPodlePoradiNapricDruhy: 1
        // is the first image, 4 the video, 5 and 10 the two contact modules.
        List<View> polozky = polozky();
        Intent obrazek = klikni(aktivita, polozky.get(1));
        assertEquals(Intent.ACTION_VIEW, obrazek.getAction());
        assertEquals("content://cz.solrano.pepiapp.provider/files/foto-penzion.png", obrazek.getData().toString());
        assertEquals("image/*", obrazek.getType());
        // akce rebuilds only scheme and scheme-specific part, so these strings are compared in
        // decoded form and without any fragment.
        assertEquals("tel:+420777123456", akce(aktivita, tlacitko("Zavolejte na recepci")));
        assertEquals("mailto:recepce@penzion-mytinka.example", akce(aktivita, tlacitko("Napište nám")));
        assertEquals("google.navigation:q=49.7384,13.3736", akce(aktivita, tlacitko("Navigovat k penzionu")));
        assertEquals("https://www.content-host.example/app-data/1234/cenik.html", akce(aktivita, tlacitko("Ceník ubytování")));
        // The video starts no intent; its player address is checked in the HTML loaded into the
        // item's WebView.
        assertTrue(data(polozky.get(4)).contains("https://www.youtube.com/embed/M7lc1UVf-VE"));

        View kontakt = polozky.get(5);
        assertEquals("tel:+420777123456", akce(aktivita, kontakt.findViewById(R.id.contact_module_phone)));
        assertEquals("mailto:recepce@penzion-mytinka.example", akce(aktivita, kontakt.findViewById(R.id.contact_module_email)));
        assertEquals("https://www.content-host.example/app-data/1234/web.html", akce(aktivita, kontakt.findViewById(R.id.contact_module_link)));
        assertEquals("google.navigation:q=49.7384,13.3736", akce(aktivita, kontakt.findViewById(R.id.contact_module_gps)));
        // the second module has only a phone and an e-mail
        View kontakt2 = polozky.get(10);
        assertEquals("tel:+420603987654", akce(aktivita, kontakt2.findViewById(R.id.contact_module_phone)));
        // Fields the module lacks are hidden with GONE, so they take no space in the row.
        assertEquals(View.GONE, kontakt2.findViewById(R.id.contact_module_link).getVisibility());
        assertEquals(View.GONE, kontakt2.findViewById(R.id.contact_module_gps).getVisibility());
    }

    @Test
    public void strankaBezPripojeniUkazeMistoVidea() throws Exception {
        MainActivity aktivita = Spusteni.spust(null);
        ConnectivityManager cm = aktivita.getSystemService(ConnectivityManager.class);
        // With no active network set before the page opens, the page is built in its offline form.
        shadowOf(cm).setActiveNetworkInfo(null);
        otevri(aktivita, "Vítejte");

        View video = polozky().get(4);
        // The placeholder takes the video's own slot at index 4 and shows the offline_video string
        // instead of a player.
        assertTrue(video instanceof EmptyVideoView);
        assertTrue(Spusteni.texty(aktivita).contains(aktivita.getString(R.string.offline_video)));
    }

    @Test
    public void polozkyJdouPodlePoradiNapricDruhy() throws Exception {
        MainActivity aktivita = Spusteni.spust(null);
        otevri(aktivita, "Vítejte");

        // Kinds are mixed on the page by their order, so texts, images, buttons, video and
        // contacts interleave rather than being grouped by kind.
        List<String> poradi = Arrays.asList("text Vítejte", "obrázek", "Zavolejte na recepci", "text Ubytování", "video",
                "kontakt", "Napište nám", "Navigovat k penzionu", "obrázek", "Ceník ubytování", "kontakt");
        assertEquals(poradi, druhy());

        // an image with the same poradi as the first text stays after it, as texts come first
        upravSekci(3601, "obrazky", new JSONArray("[{\"id_sekce\":3601,\"url\":\"../app-data/1234/foto-pokoj.png\",\"poradi\":\"9\",\"id_clanku\":\"0\"},"
                + "{\"id_sekce\":3601,\"url\":\"../app-data/1234/foto-penzion.png\",\"poradi\":\"1\",\"id_clanku\":\"0\"}]"));
        // A new launch is needed so the activity reads the rewritten app.json. The images are
        // listed here with poradi 9 before poradi 1, so the unchanged result also shows the page
        // sorts by poradi, not by array order.
        aktivita = Spusteni.spust(null);
        otevri(aktivita, "Vítejte");
        assertEquals(poradi, druhy());
    }

    @Test
    public void sdileniStrankyPosleTextyAObrazky() throws Exception {
        MainActivity aktivita = Spusteni.spust(null);
        // Sharing is called directly on the first section, without opening it, using the static
        // database.
        aktivita.sekce.get(0).sdilej(aktivita, MainActivity.db);
        // The started intent is a chooser, and the actual share intent is carried in its
        // EXTRA_INTENT.
        Intent sdileni = shadowOf(aktivita).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text keeps the HTML markup of the page text rather than plain text.
        assertTrue(sdileni.getStringExtra(Intent.EXTRA_TEXT).contains("Vítejte v <strong>Penzionu Mýtinka</strong>"));
        // Both page images are attached as content URIs, in page order.
        assertEquals(Arrays.asList(Uri.parse("content://cz.solrano.pepiapp.provider/files/foto-penzion.png"),
                Uri.parse("content://cz.solrano.pepiapp.provider/files/foto-pokoj.png")), sdileni.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void galerieOtevreObrazekAPosouvaSeTahem() throws Exception {
        MainActivity aktivita = Spusteni.spust(null);
        otevri(aktivita, "Fotogalerie");

        // The title is followed by each group's title and image count: 3 images under the first
        // title, 2 under the second.
        assertEquals(Arrays.asList("FOTOGALERIE", "Interiér", "3", "Okolí penzionu", "2"), skupiny());
        // Child 0 is the page title and child 1 the first group title, so child 2 is the first
        // group's grid.
        GridView mrizka = (GridView) MainActivity.baseLayout.getChildAt(2);
        // Tapping position 1 must open the viewer on that same image, which zobrazeny checks
        // below.
        mrizka.performItemClick(mrizka.getChildAt(1), 1, 0);
        Intent intent = shadowOf(aktivita).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), intent.getComponent().getClassName());

        ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
        // The lambda never returns true, so this waits its full 200 ms for the viewer to show its
        // image.
        Spusteni.cekej(() -> false, 200);
        // The intent carries the file paths of the tapped group only, 3 images rather than all 5
        // in the gallery.
        String[] obrazky = intent.getStringArrayExtra("images");
        assertEquals(3, obrazky.length);
        assertEquals(1, zobrazeny(detail, obrazky));
        // A drag from x 250 to x 50 moves to the next image; at the last one, a further drag
        // leaves it there and does not wrap around.
        tahni(detail, 250, 50);
        assertEquals(2, zobrazeny(detail, obrazky));
        tahni(detail, 250, 50);
        assertEquals(2, zobrazeny(detail, obrazky));
        // Drags the other way step back, two of them from index 2 to 0, and a third one stays on
        // the first image.
        tahni(detail, 50, 250);
        tahni(detail, 50, 250);
        assertEquals(0, zobrazeny(detail, obrazky));
        tahni(detail, 50, 250);
        assertEquals(0, zobrazeny(detail, obrazky));
    }

    @Test
    public void galerieDeliSkupinyOddelovaci() throws Exception {
        // none: one untitled group
        upravSekci(3602, "separatory", new JSONArray());
        MainActivity aktivita = Spusteni.spust(null);
        otevri(aktivita, "Fotogalerie");
        // Without separators there is no group title, just one grid of all 5 images after the page
        // title.
        assertEquals(Arrays.asList("FOTOGALERIE", "5"), skupiny());

        // one at the start: every image under its title
        upravSekci(3602, "separatory", new JSONArray("[{\"id_sekce\":3602,\"text\":\"Vše\",\"poradi\":\"0\"}]"));
        aktivita = Spusteni.spust(null);
        otevri(aktivita, "Fotogalerie");
        assertEquals(Arrays.asList("FOTOGALERIE", "Vše", "5"), skupiny());

        // several, the first one later: the images before it untitled, an empty group left out
        upravSekci(3602, "separatory", new JSONArray("[{\"id_sekce\":3602,\"text\":\"Prázdná\",\"poradi\":\"4\"},"
                + "{\"id_sekce\":3602,\"text\":\"Venku\",\"poradi\":\"5\"}]"));
        aktivita = Spusteni.spust(null);
        otevri(aktivita, "Fotogalerie");
        // The separator at poradi 4 is followed directly by the one at 5, so its group has no
        // images and both its title and grid are left out.
        assertEquals(Arrays.asList("FOTOGALERIE", "3", "Venku", "2"), skupiny());
    }

    @Test
    public void clankyUkazouUvodASeznamAOtevrouClanek() throws Exception {
        MainActivity aktivita = Spusteni.spust(null);
        otevri(aktivita, "Aktuality");

        // The article page is built as: 0 title, 1 intro image, 2 intro text WebView, 3 article
        // list.
        LinearLayout stranka = MainActivity.baseLayout;
        assertEquals("AKTUALITY", ((TextView) stranka.getChildAt(0)).getText().toString());
        assertTrue(((ImageView) stranka.getChildAt(1)).getDrawable().getIntrinsicWidth() > 0);
        assertTrue(data(stranka.getChildAt(2)).contains("Co je u nás nového?"));
        ListView seznam = (ListView) stranka.getChildAt(3);
        assertEquals(3, seznam.getAdapter().getCount());
        // The first article is read from the database to check its stored date string and its
        // order value of 1.
        Clanek prvni = MainActivity.db.getClanky(3603).get(0);
        assertEquals("2026-11-20", prvni.datum);
        assertEquals(1, prvni.poradi);
        View radek = seznam.getChildAt(0);
        assertEquals("Otevíráme saunu", ((TextView) radek.findViewById(R.id.listItemClanekNadpis)).getText().toString());
        String nahled = ((TextView) radek.findViewById(R.id.listItemClanekText)).getText().toString();
        // Passing nahled as the message shows the actual preview if the check fails; the start and
        // the cut-off end with dots are checked, not the full text.
        assertTrue(nahled, nahled.startsWith("Od prosince je hostům") && nahled.endsWith("zapůjčíme na..."));

        // Tapping a row opens ClanekDetailActivity for that article.
        seznam.performItemClick(radek, 0, 0);
        Intent intent = shadowOf(aktivita).getNextStartedActivity();
        assertEquals(ClanekDetailActivity.class.getName(), intent.getComponent().getClassName());
        ClanekDetailActivity clanek = Robolectric.buildActivity(ClanekDetailActivity.class, intent).setup().get();
        LinearLayout obsah = clanek.findViewById(R.id.base_layout);
        List<String> druhy = new ArrayList<>();
        // The loop starts at 1 to skip the article title, checked separately below.
        for (int i = 1; i < obsah.getChildCount(); i++) {
            druhy.add(druh(obsah.getChildAt(i)));
        }
        assertEquals("OTEVÍRÁME SAUNU", ((TextView) obsah.getChildAt(0)).getText().toString());
        // The article body uses the same item kinds as a section page, including video and a
        // button.
        assertEquals(Arrays.asList("text Od", "obrázek", "video", "text Saunu", "Rezervovat saunu"), druhy);
    }

    @Test
    public void clankyBezUvodnihoObrazku() throws Exception {
        MainActivity aktivita = Spusteni.spust(null);
        // Deleting the intro image after launch but before the page opens leaves the page without
        // it, so the text moves to index 1 and the list to 2.
        new File(aktivita.getFilesDir(), "clanky-uvod.png").delete();
        otevri(aktivita, "Aktuality");
        LinearLayout stranka = MainActivity.baseLayout;
        assertTrue(data(stranka.getChildAt(1)).contains("Co je u nás nového?"));
        assertEquals(3, ((ListView) stranka.getChildAt(2)).getAdapter().getCount());
    }

    @Test
    public void clankyMajiCtyriVzhledy() throws Exception {
        // vzhledPodstranek is read from the section's skryt_obrazky column
        boolean[][] obrazekText = {{true, true}, {false, true}, {true, false}, {false, false}};
        for (int vzhled = 0; vzhled < 4; vzhled++) {
            // The value is written into skryt_obrazky, and the next line launches the activity
            // again so each pass reads its own vzhled.
            upravSekci(3603, "skryt_obrazky", vzhled);
            MainActivity aktivita = Spusteni.spust(null);
            otevri(aktivita, "Aktuality");
            ListView seznam = (ListView) MainActivity.baseLayout.getChildAt(3);
            // Row 1 is the second article, whose title and text are checked below.
            View radek = seznam.getChildAt(1);
            ImageView nahled = radek.findViewById(R.id.listItemClanekImage);
            // Waits at most 5000 ms until the row has no image view or its image has a drawable,
            // so the image check below does not run too early.
            Spusteni.cekej(() -> nahled == null || nahled.getDrawable() != null, 5000);
            List<String> texty = new ArrayList<>();
            // pridejTexty skips views that are not visible, so a hidden intro text is absent from
            // the list rather than empty.
            pridejTexty(radek, texty);
            List<String> ocekavane = new ArrayList<>(Arrays.asList("Letní grilování na zahradě"));
            if (obrazekText[vzhled][1]) {
                ocekavane.add("V sobotu 4. července zveme na grilování na zahradě. Připravíme klobásy, zeleninu i sladké palačinky.");
            }
            assertEquals("vzhled " + vzhled, ocekavane, texty);
            assertEquals("vzhled " + vzhled, obrazekText[vzhled][0], nahled != null && nahled.getDrawable() != null);
            // the list is as tall as its rows, its dividers and 20 px, at about the width it gets
            int vyska = 20;
            for (int i = 0; i < seznam.getChildCount(); i++) {
                vyska += seznam.getChildAt(i).getHeight() + seznam.getDividerHeight();
            }
            // The last argument is a tolerance of 20 px, as the height is set from a measured
            // width that may differ slightly from the final one.
            assertEquals("vzhled " + vzhled, vyska, seznam.getLayoutParams().height, 20);
        }
    }

    @Test
    public void uvodniTextClankuSeZkratiNa200Znaku() {
        // Each word is 10 characters including its trailing space, so 25 of them make 250
        // characters with spaces at indexes 9, 19, …, 199, 209 and so on.
        String slovo = "abcdefghi ";
        String dlouhy = "";
        for (int i = 0; i < 25; i++) {
            dlouhy += slovo;
        }
        // short: unchanged, paragraphs and repeated line breaks dropped
        assertEquals("Krátký text\nDalší", nahled("<p>Krátký text</p><p>Další</p>"));
        // cut inside a word: back to the last space
        assertEquals(dlouhy.substring(0, 189) + "...", nahled(dlouhy.substring(0, 199) + "x" + dlouhy.substring(200)));
        // cut just before a space: all 200 characters kept
        assertEquals("x" + dlouhy.substring(0, 199) + "...", nahled("x" + dlouhy));
        // no space at all: hard cut; exactly 200 characters: whole, without dots
        String bezMezer = dlouhy.replace(" ", "-");
        // 250 characters with no space are cut hard at 200 and followed by the dots.
        assertEquals(bezMezer.substring(0, 200) + "...", nahled(bezMezer));
        assertEquals(bezMezer.substring(0, 200), nahled(bezMezer.substring(0, 200)));
    }

    @Test
    public void rssUkazePolozkyKanaluAOtevreOdkaz() throws Exception {
        MainActivity aktivita = Spusteni.spust(null);
        otevri(aktivita, "Novinky z okolí");

        // The loading dialog must be closed once the feed is shown.
        assertFalse(aktivita.dialog.isShowing());
        // RSS items go into baseLayoutArticles, not into baseLayout like the other pages.
        ListView seznam = (ListView) MainActivity.baseLayoutArticles.getChildAt(0);
        assertEquals(3, seznam.getAdapter().getCount());
        List<String> texty = Spusteni.texty(aktivita);
        assertTrue(texty.contains("Nová cyklostezka k rybníku"));
        assertTrue(texty.contains("Z penzionu se nově dostanete k rybníku po zpevněné cestě, vhodné i pro kočárky."));
        Intent intent = klikni(aktivita, seznam.getChildAt(1));
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Tapping an item opens its link as ACTION_VIEW, with the fragment kept because the full
        // URI string is compared here.
        assertEquals("https://www.content-host.example/app-data/1234/web.html#cyklostezka", intent.getData().toString());
    }

    @Test
    public void rssBezKanaluNechaSeznamPrazdny() throws Exception {
        MainActivity aktivita = Spusteni.spust(null);
        // The feed is removed from the server data after launch, so only loading the section finds
        // it missing.
        new File(data, "app-data/1234/rss.xml").delete();
        otevri(aktivita, "Novinky z okolí");

        assertFalse(aktivita.dialog.isShowing());
        // Without a feed, the list area stays visible with no children, and no dialog is left
        // open.
        assertEquals(View.VISIBLE, MainActivity.baseLayoutArticles.getVisibility());
        assertEquals(0, MainActivity.baseLayoutArticles.getChildCount());
    }

    @Test
    public void odkazOtevreWebAZpetJdeHistorii() throws Exception {
        MainActivity aktivita = Spusteni.spust(null);
        otevri(aktivita, "Náš web");

        // Opening this section starts WebViewActivity at once instead of building a page.
        Intent intent = shadowOf(aktivita).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        String adresa = "https://www.content-host.example/app-data/1234/web.html";
        // The activity loads the link's address into its WebView field vw.
        assertEquals(adresa, shadowOf(web.vw).getLastLoadedUrl());
        // the user follows a link inside the page
        shadowOf(web.vw).pushEntryToHistory(adresa);
        shadowOf(web.vw).pushEntryToHistory(adresa + "#kontakt");

        // With two history entries, Back goes back inside the WebView and the activity stays open.
        zpet(web);
        assertEquals(adresa, web.vw.getOriginalUrl());
        assertFalse(web.isFinishing());
        // With no history left, Back finishes the activity.
        zpet(web);
        assertTrue(web.isFinishing());
    }

    @Test
    public void gpsSekceSpustiNavigaci() throws Exception {
        MainActivity aktivita = Spusteni.spust(null);
        otevri(aktivita, "Jak k nám");

        // The GPS section starts a navigation intent directly with the coordinates.
        Intent intent = shadowOf(aktivita).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("google.navigation:q=49.7384,13.3736", intent.getData().toString());
    }

    @Test
    public void chranenaSekceChceKod() throws Exception {
        MainActivity aktivita = Spusteni.spust(null);

        otevri(aktivita, "Pro stálé hosty");
        // A wrong code shows the chybny_kod toast and leaves the page that was already open, the
        // first section loaded at launch.
        zadejKod("0000");
        assertEquals(aktivita.getString(R.string.chybny_kod), ShadowToast.getTextOfLatestToast());
        assertEquals("VÍTEJTE", ((TextView) MainActivity.baseLayout.getChildAt(0)).getText().toString());

        // The section has to be opened again, which brings up a new code dialog for the right
        // code.
        otevri(aktivita, "Pro stálé hosty");
        zadejKod("1111");
        assertEquals("PRO STÁLÉ HOSTY", ((TextView) MainActivity.baseLayout.getChildAt(0)).getText().toString());
        assertTrue(Spusteni.texty(aktivita).contains("Linka pro stálé hosty"));
    }

    /** Taps the section's row in the drawer menu and waits until its page is loaded. */
    private static void otevri(MainActivity aktivita, String jmeno) throws Exception {
        ListView menu = aktivita.findViewById(R.id.left_drawer);
        for (int i = 0; i < aktivita.sekce.size(); i++) {
            if (aktivita.sekce.get(i).jmeno.equals(jmeno)) {
                // A new row view is built from the adapter to click on; every section with this
                // name is clicked, in menu order.
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, 0);
            }
        }
        // Sections that never show a dialog pass at once; otherwise it waits up to 20000 ms for
        // the loading dialog to close.
        Spusteni.cekej(() -> aktivita.dialog == null || !aktivita.dialog.isShowing(), 20000);
        // The lambda never returns true, so a further 300 ms passes for the page to finish
        // building.
        Spusteni.cekej(() -> false, 300);
    }

    /** What the items of the shown page are, in their order. */
    private static List<String> druhy() {
        List<String> druhy = new ArrayList<>();
        for (View polozka : polozky()) {
            druhy.add(druh(polozka));
        }
        return druhy;
    }

    /** The items of the shown page, without its title. */
    private static List<View> polozky() {
        List<View> polozky = new ArrayList<>();
        for (int i = 1; i < MainActivity.baseLayout.getChildCount(); i++) {
            polozky.add(MainActivity.baseLayout.getChildAt(i));
        }
        return polozky;
    }

    /** What a page item is: text (its first word), image, video, contact module or the button's label. */
    private static String druh(View polozka) {
        // A WebView is either a video, when its HTML holds an iframe, or a text.
        if (polozka instanceof WebView) {
            String html = data(polozka);
            if (html.contains("<iframe")) {
                return "video";
            }
            // Texts are expected to hold a <div>, since indexOf returns -1 without one and
            // substring then throws. Only the part from it onward is rendered to plain text and
            // split on whitespace, giving the first word.
            return "text " + Html.fromHtml(html.substring(html.indexOf("<div>")), 0).toString().trim().split("\\s")[0];
        } else if (polozka instanceof EmptyVideoView) {
            return "video";
        } else if (polozka instanceof ImageView) {
            return "obrázek";
        } else if (polozka.findViewById(R.id.contact_module_phone) != null) {
            return "kontakt";
        }
        return ((TextView) polozka.findViewById(R.id.item_button_text)).getText().toString();
    }

    private static String data(View webView) {
        // Reads the HTML passed to the WebView as data, so it fits only items loaded from a
        // string.
        return shadowOf((WebView) webView).getLastLoadData().data;
    }

    /** The page's button with this label. */
    private static View tlacitko(String text) {
        for (View polozka : polozky()) {
            TextView popis = polozka.findViewById(R.id.item_button_text);
            if (popis != null && popis.getText().toString().equals(text)) {
                return polozka;
            }
        }
        // A missing label fails the test with that label as the message.
        throw new AssertionError(text);
    }

    private static Intent klikni(MainActivity aktivita, View view) {
        // performClick returns true only when the view has a click listener, so this also checks
        // the item is clickable.
        assertTrue(view.performClick());
        // Each call takes the next started intent off the shadow's queue, so every click must be
        // read right after it.
        return shadowOf(aktivita).getNextStartedActivity();
    }

    /** The URI of the intent a tap starts, decoded. */
    private static String akce(MainActivity aktivita, View view) {
        Uri uri = klikni(aktivita, view).getData();
        // getSchemeSpecificPart is decoded and excludes the fragment.
        return uri.getScheme() + ":" + uri.getSchemeSpecificPart();
    }

    /** The gallery page as its titles and, for each group, the number of its images. */
    private static List<String> skupiny() {
        List<String> skupiny = new ArrayList<>();
        for (int i = 0; i < MainActivity.baseLayout.getChildCount(); i++) {
            View view = MainActivity.baseLayout.getChildAt(i);
            if (view instanceof GridView) {
                // A grid becomes its image count; every other child is taken to be a title
                // TextView.
                skupiny.add(String.valueOf(((GridView) view).getAdapter().getCount()));
            } else {
                skupiny.add(((TextView) view).getText().toString());
            }
        }
        return skupiny;
    }

    /** A finger drawn across the image from one x to another. */
    private static void tahni(ImageDetailActivity detail, float odX, float doX) throws Exception {
        // Down at y 200 and up 100 ms later at the end x, with no move events in between, so only
        // the two end points count.
        detail.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, odX, 200, 0));
        detail.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, doX, 200, 0));
        // The lambda never returns true, so 500 ms pass for the switch to finish before the next
        // check.
        Spusteni.cekej(() -> false, 500);
    }

    /** Which of the images the viewer shows, told by the colour in the middle of the picture. */
    private static int zobrazeny(ImageDetailActivity detail, String[] obrazky) {
        ImageSwitcher prepinac = detail.findViewById(R.id.imageSwitcher);
        // The switcher's current view holds the image being shown after any switch.
        Bitmap zobrazeny = ((BitmapDrawable) ((ImageView) prepinac.getCurrentView()).getDrawable()).getBitmap();
        int nejblizsi = -1;
        int nejmensi = Integer.MAX_VALUE;
        // Each path is decoded again and compared by its centre colour; strict less-than keeps the
        // first image on a tie, and -1 is returned only for an empty array.
        for (int i = 0; i < obrazky.length; i++) {
            int rozdil = rozdil(stred(zobrazeny), stred(BitmapFactory.decodeFile(obrazky[i])));
            if (rozdil < nejmensi) {
                nejmensi = rozdil;
                nejblizsi = i;
            }
        }
        return nejblizsi;
    }

    private static int stred(Bitmap bitmap) {
        // Integer division picks the centre; for a 1 by 1 bitmap that is pixel 0, 0.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int rozdil(int a, int b) {
        // Sums the absolute red, green and blue differences, from 0 to 765, with alpha ignored.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b));
    }

    /** Replaces one key of a section in the server's app data. */
    private void upravSekci(int id, String klic, Object hodnota) throws Exception {
        // The app data lies under the server folder at 1234/app.json, and the file is read as
        // UTF-8.
        File soubor = new File(data, "1234/app.json");
        JSONObject app = new JSONObject(new String(Files.readAllBytes(soubor.toPath()), StandardCharsets.UTF_8));
        JSONArray sekce = app.getJSONArray("sekce");
        for (int i = 0; i < sekce.length(); i++) {
            if (sekce.getJSONObject(i).getInt("id") == id) {
                // Every section with this id gets the key, and put replaces a value already there.
                sekce.getJSONObject(i).put(klic, hodnota);
            }
        }
        // The tests launch the activity after this call so it reads the rewritten file.
        Files.write(soubor.toPath(), app.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The intro text an article's list row shows for this first text. */
    private static String nahled(String text) {
        // The other constructor values only fill the article; the test reads uvodniText as set by
        // the constructor from the given text.
        return new Clanek(1, "Článek", new Obrazek("", 1), new Text(text, 1), 1, "").uvodniText;
    }

    private static void pridejTexty(View view, List<String> texty) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texty.add(((TextView) view).getText().toString());
        }
        // Children are visited depth-first in layout order, so the texts come in screen order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pridejTexty(((ViewGroup) view).getChildAt(i), texty);
            }
        }
    }

    /** Types the code into the code dialog and taps Vstoupit. */
    private static void zadejKod(String kod) throws Exception {
        // The latest dialog is the code prompt shown when the protected section was opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText(kod);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The lambda never returns true, so 300 ms pass for the result of the code check to show.
        Spusteni.cekej(() -> false, 300);
    }

    /** The Back key. */
    private static void zpet(WebViewActivity web) {
        // Both down and up are sent because an Activity handles Back when the key comes up after a
        // tracked down.
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
