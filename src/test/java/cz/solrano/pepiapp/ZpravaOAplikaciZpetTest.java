package cz.solrano.pepiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Jobs 12 (push message), 13 (O aplikaci) and 14 (Back). */
@RunWith(RobolectricTestRunner.class)
public class ZpravaOAplikaciZpetTest {

    @Rule
    public TemporaryFolder slozka = new TemporaryFolder();
    HttpsServer server;

    @Before
    public void spustServer() throws Exception {
        // Runs before every test, so every test has a server on its own copy of the data,
        // including the push test, which later starts the app.
        server = Spusteni.server(slozka.getRoot());
    }

    @After
    public void konec() {
        System.clearProperty("stub.typMenu");
        StubServer.stop(server);
    }

    @Test
    public void zpravaUkazeOznameniKtereOtevreAplikaciSeZpravou() throws Exception {
        // Robolectric builds and creates the service, so getSystemService gives a notification
        // manager whose shadow records each notification posted.
        MessagingService sluzba = Robolectric.buildService(MessagingService.class).create().get();
        NotificationManager oznameni = (NotificationManager) sluzba.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, String> data = new HashMap<>();
        data.put("message", "Dnes sauna zdarma");
        data.put("to_ios", "1");
        // With to_ios set to 1, no notification may be posted.
        sluzba.onMessageReceived(new RemoteMessage(data));
        assertTrue(shadowOf(oznameni).getAllNotifications().isEmpty());

        // The same map is reused: put replaces to_ios and keeps the message.
        data.put("to_ios", "0");
        sluzba.onMessageReceived(new RemoteMessage(data));
        List<Notification> vsechna = shadowOf(oznameni).getAllNotifications();
        assertEquals(1, vsechna.size());
        assertEquals("Dnes sauna zdarma", vsechna.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The intent saved in the notification's PendingIntent, as a tap would send it.
        Intent klepnuti = shadowOf(vsechna.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), klepnuti.getComponent().getClassName());

        // spust copies this intent's extras onto the launch intent, so the message reaches
        // MainActivity the way a launcher start would bring it.
        Spusteni.spust(klepnuti);
        // the last dialog shown, after the splash
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Dnes sauna zdarma", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void oAplikaciZeZasuvkyZalozekTlacitekAMrizky() throws Exception {
        // Types 0 to 3 cover the drawer, the tabs, the buttons and the grid.
        for (int typ = 0; typ <= 3; typ++) {
            System.setProperty("stub.typMenu", String.valueOf(typ));
            MainActivity aktivita = Spusteni.spust(null);
            if (typ == 0) {
                ListView menu = aktivita.findViewById(R.id.left_drawer);
                // "O aplikaci" is the last section, so its row is at the last index.
                int posledni = menu.getAdapter().getCount() - 1;
                // performItemClick passes the row view, its position and an id of 0 to the list's
                // listener; the adapter makes the row view because none is laid out for the click.
                menu.performItemClick(menu.getAdapter().getView(posledni, null, menu), posledni, 0);
            } else if (typ == 1) {
                aktivita.actionBar.getTabAt(aktivita.actionBar.getTabCount() - 1).select();
            } else {
                klikni(aktivita.getWindow().getDecorView(), "O aplikaci");
            }
            // Robolectric records the started activity without creating it, so the test builds the
            // about screen from the recorded intent.
            Intent intent = shadowOf(aktivita).getNextStartedActivity();
            AboutActivity oAplikaci = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
            // List equality: the about screen must show exactly these two texts, in this order,
            // and no other visible text.
            assertEquals("typMenu " + typ, Arrays.asList(aktivita.getString(R.string.app_name), "Verze " + BuildConfig.VERSION_NAME),
                    Spusteni.texty(oAplikaci));
            aktivita.finish();
        }
    }

    @Test
    public void zpetNaHorniUrovniSeZeptaNaUkonceni() throws Exception {
        MainActivity aktivita = Spusteni.spust(null);
        // the drawer is open after the start
        aktivita.onBackPressed();
        List<String> texty = Spusteni.texty(aktivita);
        assertTrue(texty.toString(), texty.contains(aktivita.getString(R.string.ukonceni_aplikace)));
        // While the drawer is open, the quit dialog does not show the otevrit_menu text.
        assertFalse(texty.contains(aktivita.getString(R.string.otevrit_menu)));
        // The negative button closes the dialog without quitting, so the same activity is used
        // next.
        klikni(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);

        // Passing false closes the drawer at once, without animation, so it is already closed when
        // Back is pressed.
        aktivita.drawerLayout.closeDrawer(Gravity.LEFT, false);
        aktivita.onBackPressed();
        texty = Spusteni.texty(aktivita);
        assertTrue(texty.toString(), texty.contains(aktivita.getString(R.string.ukonceni_aplikace)));
        assertTrue(texty.contains(aktivita.getString(R.string.otevrit_menu)));
        klikni(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(aktivita.isFinishing());
    }

    @Test
    public void zpetZeSekceVratiMenuTlacitekIMrizky() throws Exception {
        // Types 2 and 3 are the button menu and the grid menu.
        for (int typ = 2; typ <= 3; typ++) {
            System.setProperty("stub.typMenu", String.valueOf(typ));
            MainActivity aktivita = Spusteni.spust(null);
            klikni(aktivita.getWindow().getDecorView(), "Vítejte");
            List<String> texty = Spusteni.texty(aktivita);
            assertTrue(texty.toString(), texty.contains("Napište nám"));
            // The section takes the place of the menu, so the menu entries are gone.
            assertFalse(texty.contains("Fotogalerie"));

            aktivita.onBackPressed();
            texty = Spusteni.texty(aktivita);
            assertTrue("typMenu " + typ + " " + texty, texty.containsAll(Arrays.asList("Vítejte", "Fotogalerie", "O aplikaci")));
            assertFalse(texty.contains("Napište nám"));

            // A second Back, now at the top level, asks before quitting.
            aktivita.onBackPressed();
            assertTrue(Spusteni.texty(aktivita).contains(aktivita.getString(R.string.ukonceni_aplikace)));
            klikni(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        }
    }

    /** Taps the menu button that shows the text. */
    private static void klikni(View okno, String text) {
        // najdi gives null when no shown TextView holds exactly this text, and the loop then
        // throws NullPointerException, so the text must be on the screen.
        View view = najdi(okno, text);
        // The text often sits in a child of the clickable view, so the loop climbs the parents
        // until one has a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View najdi(View view, String text) {
        // isShown is false when the view or any of its ancestors is not visible, so texts inside
        // hidden groups never match.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        // Depth-first in child order; the first match is returned, so if a text appears twice the
        // earlier one is tapped.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View nalezeny = najdi(((ViewGroup) view).getChildAt(i), text);
                if (nalezeny != null) {
                    return nalezeny;
                }
            }
        }
        return null;
    }

    private static void klikni(AlertDialog dialog, int tlacitko) {
        dialog.getButton(tlacitko).performClick();
        // Idling the main looper runs the work the click posted before the next check reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
