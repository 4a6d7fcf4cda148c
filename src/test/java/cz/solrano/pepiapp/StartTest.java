package cz.solrano.pepiapp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 1: start and load. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void prvniSpusteniBezServeruUkazeChybu() throws Exception {
        MainActivity aktivita = Spusteni.spust(null);
        List<String> texty = Spusteni.texty(aktivita);
        assertTrue(texty.toString(), texty.contains(aktivita.getString(R.string.data_nelze_nacist)));
        assertTrue(texty.contains(aktivita.getString(R.string.internet_prvni_spusteni)));
    }
}
