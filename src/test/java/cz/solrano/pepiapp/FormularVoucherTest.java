/*
 * Drives MainActivity through its drawer menu under Robolectric, against a stub HTTPS server that
 * each test gets fresh from @Before. The form tests fill the "Rezervace" section, press its send
 * button and read the mail left in an outbox folder under the temporary folder. The voucher test
 * lists "APP Kupóny", opens a detail activity from the recorded intent and redeems it, first with
 * a wrong code and then a right one, which sets a flag in shared preferences. A new alert dialog
 * is taken as the sign that the server answered.
 */
package cz.solrano.pepiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Jobs 6 (form) and 9 (vouchers), drawer menu. */
@RunWith(RobolectricTestRunner.class)
public class FormularVoucherTest {

    @Rule
    public TemporaryFolder slozka = new TemporaryFolder();
    HttpsServer server;
    MainActivity aktivita;

    @Before
    public void spust() throws Exception {
        server = Spusteni.server(slozka.getRoot());
        aktivita = Spusteni.spust(null);
    }

    @After
    public void zastav() {
        // formularBezServeruNelzeOdeslat stops the server itself and clears the field, so this
        // check keeps it from being stopped a second time.
        if (server != null) {
            StubServer.stop(server);
        }
    }

    @Test
    public void formularOdesleOdpovediNaEmail() throws Exception {
        otevri("Rezervace");
        List<String> texty = Spusteni.texty(aktivita);
        // Each label of the form must appear among the screen's texts; the whole list goes into
        // the message to show what was there instead.
        for (String pole : new String[]{"Údaje o hostovi", "Jméno a příjmení", "Počet osob", "Služby navíc", "Sauna", "Typ pokoje", "Dvoulůžkový pokoj", "Poznámka"}) {
            assertTrue(pole + " " + texty, texty.contains(pole));
        }
        // najdi returns the fields in view-tree order, which here is name, number of people, note;
        // the indexes 0 to 2 depend on that layout order.
        List<EditText> pole = najdi(aktivita.getWindow().getDecorView(), EditText.class);
        pole.get(0).setText("Jan Novák");
        pole.get(1).setText("2");
        pole.get(2).setText("Přijedeme pozdě");
        // The third checkbox gives "Sauna" in the mail and spinner position 2 gives "Apartmá",
        // while the untouched spinner later sends its first item.
        najdi(aktivita.getWindow().getDecorView(), CheckBox.class).get(2).setChecked(true);
        najdi(aktivita.getWindow().getDecorView(), Spinner.class).get(0).setSelection(2);
        odesli();

        assertTrue(titulek().contains("byl odesl"));
        assertTrue(posta().contains("Subject: Rezervace (sekce 3607)"));
        // Each field goes out as <p><strong>label:</strong>value</p> in form order, after an h2
        // with the section heading; the subject carries the section number.
        assertTrue(posta().contains("<h2>Údaje o hostovi</h2><p><strong>Jméno a příjmení:</strong>Jan Novák</p><p><strong>Počet osob:</strong>2</p>"
                + "<p><strong>Služby navíc:</strong>Sauna</p><p><strong>Typ pokoje:</strong>Apartmá</p><p><strong>Poznámka:</strong>Přijedeme pozdě</p>"));
        // Closing the success dialog with its positive button leads back to the start screen,
        // whose heading is checked to be "Vítejte".
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Spusteni.cekej(() -> true, 0);
        assertEquals("Vítejte", MainActivity.nadpis.getText().toString());

        // Left empty, the form is sent all the same; the select keeps its first item.
        otevri("Rezervace");
        odesli();
        assertTrue(titulek().contains("byl odesl"));
        // Empty text fields and an unchecked checkbox group leave nothing after the label, so only
        // the spinner has a value.
        assertTrue(posta().contains("<p><strong>Jméno a příjmení:</strong></p><p><strong>Počet osob:</strong></p><p><strong>Služby navíc:</strong></p>"
                + "<p><strong>Typ pokoje:</strong>Dvoulůžkový pokoj</p><p><strong>Poznámka:</strong></p>"));
    }

    @Test
    public void formularBezServeruNelzeOdeslat() throws Exception {
        otevri("Rezervace");
        // The server goes away after the form is open, so only the send fails: the dialog title
        // says it cannot be sent and no outbox folder is created.
        StubServer.stop(server);
        server = null;
        odesli();
        assertTrue(titulek().contains("nelze odeslat"));
        assertFalse(new File(slozka.getRoot(), "outbox").exists());
    }

    @Test
    public void kuponSeSpatnymKodemOdmitneASpravnymUplatni() throws Exception {
        otevri("APP Kupóny");
        ListView seznam = seznamKuponu();
        assertEquals(3, seznam.getAdapter().getCount());
        // Newest (highest id) first, each with its validity date.
        assertEquals(List.of("APP Kupóny", "Sauna za polovic", "Platnost do: 31.01.2027", "Káva zdarma", "Platnost do: 31.03.2027",
                "Sleva 10 % na ubytování", "Platnost do: 30.06.2027"), Spusteni.texty(aktivita).subList(0, 7));
        for (ImageView nahled : najdi(seznam, ImageView.class)) {
            assertNotNull(nahled.getDrawable());
        }

        // Position 0 is the newest voucher; the started intent is kept in detail so the same
        // voucher can be opened again after redeeming.
        seznam.performItemClick(null, 0, 0);
        Intent detail = shadowOf(aktivita).getNextStartedActivity();
        // Robolectric only records the started activity, so the detail is built by hand from that
        // intent.
        VoucherDetailActivity kupon = Robolectric.buildActivity(VoucherDetailActivity.class, detail).setup().get();
        assertEquals("Sauna za polovic", ((TextView) kupon.findViewById(R.id.voucherNadpis)).getText().toString());
        assertTrue(((ImageView) kupon.findViewById(R.id.voucherImage)).getDrawable().getIntrinsicWidth() > 0);
        assertTrue(shadowOf((WebView) kupon.findViewById(R.id.voucherPopis)).getLastLoadData().data.contains("31.01.2027"));

        // A wrong code gives an error title and message, and the preference vou-3 expected for
        // this voucher stays unset.
        uplatni(kupon, "SAUNA");
        assertTrue(titulek().contains("nelze uplatnit"));
        assertTrue(Spusteni.texty(kupon).contains("Zadaný kód není správný."));
        assertFalse(nastaveni().getBoolean("vou-3", false));

        seznam.performItemClick(null, 0, 0);
        kupon = Robolectric.buildActivity(VoucherDetailActivity.class, shadowOf(aktivita).getNextStartedActivity()).setup().get();
        // The right code sets vou-3; confirming the dialog then finishes the detail activity.
        uplatni(kupon, "SAUNA50");
        assertFalse(titulek().contains("nelze"));
        assertTrue(nastaveni().getBoolean("vou-3", false));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Spusteni.cekej(() -> true, 0);
        assertTrue(kupon.isFinishing());

        otevri("APP Kupóny");
        assertEquals(2, seznamKuponu().getAdapter().getCount());
        assertFalse(Spusteni.texty(aktivita).contains("Sauna za polovic"));
        // Opened again from the first intent, the redeemed voucher hides its redeem button as
        // INVISIBLE, not GONE.
        kupon = Robolectric.buildActivity(VoucherDetailActivity.class, detail).setup().get();
        assertEquals(View.INVISIBLE, kupon.findViewById(R.id.uplatnitKupon).getVisibility());
    }

    @Test
    public void kuponyBezPripojeniUkazeToast() throws Exception {
        // A null active network stands for no connection: the section shows a toast and no voucher
        // list at all.
        shadowOf((ConnectivityManager) aktivita.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        otevri("APP Kupóny");
        assertEquals(aktivita.getString(R.string.internet_for_kupon), ShadowToast.getTextOfLatestToast());
        assertNull(seznamKuponu());
        assertFalse(Spusteni.texty(aktivita).contains("Káva zdarma"));
    }

    /** Taps the drawer menu entry of that name. */
    void otevri(String jmeno) throws Exception {
        // Matches the entry by Sekce.jmeno; a name not in the menu ends in an AssertionError
        // carrying that name, which fails the test.
        ListView menu = aktivita.findViewById(R.id.left_drawer);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((Sekce) menu.getAdapter().getItem(i)).jmeno.equals(jmeno)) {
                menu.performItemClick(null, i, 0);
                Spusteni.cekej(() -> true, 0);
                return;
            }
        }
        throw new AssertionError(jmeno);
    }

    /** Taps the form's button and waits for the answer's dialog. */
    void odesli() throws Exception {
        // The dialog shown before the click is kept so the wait ends when a different one appears;
        // in the first test a dialog from the earlier send is still the latest.
        AlertDialog predchozi = ShadowAlertDialog.getLatestAlertDialog();
        for (TextView tlacitko : najdi(aktivita.getWindow().getDecorView(), TextView.class)) {
            if (tlacitko.getText().toString().equals("Odeslat rezervaci")) {
                tlacitko.performClick();
            }
        }
        Spusteni.cekej(() -> ShadowAlertDialog.getLatestAlertDialog() != predchozi, 30000);
    }

    /** Taps the redeem button, enters the code, confirms it and waits for the server's answer. */
    static void uplatni(VoucherDetailActivity kupon, String kod) throws Exception {
        kupon.findViewById(R.id.uplatnitKupon).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        najdi(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(kod);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Spusteni.cekej(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog, 30000);
    }

    static String titulek() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    String posta() throws Exception {
        // The mail file for the form's recipient; its text holds the Subject line and the HTML
        // body the form test checks.
        return Files.readString(new File(slozka.getRoot(), "outbox/rezervace@penzion-mytinka.example.txt").toPath());
    }

    SharedPreferences nastaveni() {
        return aktivita.getSharedPreferences("ApplicationSettings", Context.MODE_PRIVATE);
    }

    ListView seznamKuponu() {
        for (ListView seznam : najdi(aktivita.getWindow().getDecorView(), ListView.class)) {
            // The voucher list is told apart by its adapter type; null means no such list is on
            // screen, as the no-connection test expects.
            if (seznam.getAdapter() instanceof ListAdaptVouchers) {
                return seznam;
            }
        }
        return null;
    }

    /**
     * Depth-first, parent before its children and children in index order, and the given view
     * itself is included when it matches, so indexes stay stable for one layout.
     */
    static <T extends View> List<T> najdi(View view, Class<T> trida) {
        List<T> nalezene = new ArrayList<>();
        if (trida.isInstance(view)) {
            nalezene.add(trida.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                nalezene.addAll(najdi(((ViewGroup) view).getChildAt(i), trida));
            }
        }
        return nalezene;
    }
}
