package jp.meltezo.android.flashing_light;

import static jp.meltezo.android.flashing_light.Start.addTorch;
import static jp.meltezo.android.flashing_light.Start.launch;
import static jp.meltezo.android.flashing_light.Start.runFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @After
    public void stopTimer() {
        if (Main.mainTimer != null)
            Main.mainTimer.cancel();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startsFromLauncherAndFlashes() throws Exception {
        addTorch();
        Activity main = launch();
        assertTrue(main instanceof Main);
        assertEquals("03", text(main, R.id.text_on));
        assertEquals("12", text(main, R.id.text_off));
        LinearLayout ad = main.findViewById(R.id.linearLayoutAd);
        assertEquals(1, ad.getChildCount());
        assertTrue(ad.getChildAt(0) instanceof AdView);
        assertNull(main.findViewById(R.id.myCell1));
        List<String> changes = new ArrayList<>();
        runFor(1000, changes::add);
        assertTrue(changes.toString(), changes.size() >= 2 && changes.get(1).endsWith("torch off"));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
