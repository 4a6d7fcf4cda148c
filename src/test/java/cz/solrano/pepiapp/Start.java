package cz.solrano.pepiapp;

import android.app.Activity;

import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubserver.StubServer;

/**
 * The app's start, not a test: starts the server stand-in (unless -Dstart.server=off) on -Dstub.data
 * (default stubs/data), starts the launcher activity the way its host does, lets the splash close,
 * prints the texts on the screen and draws it into -Dstart.png (default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // With the server off, server stays null, which the finally block checks.
        HttpsServer server = "off".equals(System.getProperty("start.server")) ? null : StubServer.start();
        try {
            Activity aktivita = Spusteni.spust(null);
            // The condition never holds, so this just runs the looper for start.wait ms (default
            // 1000) after the splash has closed.
            Spusteni.cekej(() -> false, Long.getLong("start.wait", 1000));
            for (String text : Spusteni.texty(aktivita)) {
                System.out.println("| " + text);
            }
            // A relative path resolves against the working folder.
            File png = new File(System.getProperty("start.png", "target/screen.png"));
            Spusteni.obrazek(aktivita, png);
            System.out.println("Screen drawn into " + png);
        } finally {
            if (server != null) {
                StubServer.stop(server);
            }
        }
    }
}
