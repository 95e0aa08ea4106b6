/*
 * Drives the launcher activity under Robolectric and checks what it shows, what it saves and when
 * the torch changes. Helpers read view text, write and read the "flashing" preferences, move
 * sliders through their registered listener and sample the torch over real time through
 * Start.runFor. Tests that need the torch call addTorch before launch, and values saved beforehand
 * are the ones the screen opens with. Main.mainTimer is static, so the @After step cancels it to
 * keep one test's flashing out of the next.
 */
package jp.meltezo.android.flashing_light;

import static android.os.Looper.getMainLooper;
import static jp.meltezo.android.flashing_light.Start.addTorch;
import static jp.meltezo.android.flashing_light.Start.launch;
import static jp.meltezo.android.flashing_light.Start.runFor;
import static jp.meltezo.android.flashing_light.Start.torch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @After
    public void stopTimer() {
        // The timer is null when a test ended with the light off, so it is checked before cancel.
        if (Main.mainTimer != null)
            Main.mainTimer.cancel();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void save(String key, int value) {
        // commit writes at once, so a launch right after sees the value.
        RuntimeEnvironment.getApplication().getSharedPreferences("flashing", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    static int saved(String key) {
        // -1 comes back for a key never written, which tells an unsaved slider apart from a saved
        // 0 such as the off slider's.
        return RuntimeEnvironment.getApplication().getSharedPreferences("flashing", Context.MODE_PRIVATE).getInt(key, -1);
    }

    /** Moves a slider through its own listener, once what was posted before has run: touch, steps, release. */
    static void slide(Activity activity, int id, int... steps) {
        // Idling first lets work posted by the launch run before the slide starts.
        shadowOf(getMainLooper()).idle();
        SeekBar seek = activity.findViewById(id);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seek).getOnSeekBarChangeListener();
        // Start and stop bracket the setProgress steps as a drag does, so code tied to either end
        // of the touch runs too.
        listener.onStartTrackingTouch(seek);
        for (int step : steps)
            seek.setProgress(step);
        listener.onStopTrackingTouch(seek);
    }

    /** The torch's changes over ms, once what was pending before has run out (a flash lasts up to 1500 ms). */
    static List<String> settled(int ms) throws InterruptedException {
        // The first 2000 ms are dropped so a flash already under way ends before recording.
        // runFor's record starts as off on each call, so a steadily lit torch yields exactly one
        // "torch on" entry and a dark one an empty list.
        runFor(2000, change -> { });
        List<String> changes = new ArrayList<>();
        runFor(ms, changes::add);
        return changes;
    }

    static boolean wakeLockHeld() {
        return ShadowPowerManager.getLatestWakeLock().isHeld();
    }

    @Test
    public void startsFromLauncherAndFlashes() throws Exception {
        addTorch();
        Activity main = launch();
        assertTrue(main instanceof Main);
        // With nothing saved, the on and off times open as "03" and "12".
        assertEquals("03", text(main, R.id.text_on));
        assertEquals("12", text(main, R.id.text_off));
        LinearLayout ad = main.findViewById(R.id.linearLayoutAd);
        assertEquals(1, ad.getChildCount());
        assertTrue(ad.getChildAt(0) instanceof AdView);
        assertNull(main.findViewById(R.id.myCell1));
        List<String> changes = new ArrayList<>();
        runFor(1000, changes::add);
        // Within 1000 ms the torch must go on and then off again, so the second change ends in
        // "torch off"; the list's text is the failure message.
        assertTrue(changes.toString(), changes.size() >= 2 && changes.get(1).endsWith("torch off"));
        assertTrue(wakeLockHeld());
    }

    @Test
    public void lightButtonTurnsSteadyLightOffAndOnAgain() throws Exception {
        addTorch();
        // On set to 30, the slider's top, gives a steady light: settled(500) sees one "torch on"
        // and nothing more.
        save("on", 30);
        Activity main = launch();
        ImageView button = main.findViewById(R.id.image_button);
        assertEquals(1, settled(500).size());
        // Pending work runs before the click, so the click handler sees the started state.
        shadowOf(getMainLooper()).idle();
        button.performClick();
        assertEquals(R.drawable.off, shadowOf(button.getDrawable()).getCreatedFromResId());
        // Turning off drops the timer and the wake lock, and settled then sees no change at all.
        assertNull(Main.mainTimer);
        assertFalse(wakeLockHeld());
        assertEquals(List.of(), settled(500));
        assertFalse(torch());
        // From off, 21 taps is an odd count, so the light should end on; the image, the wake lock
        // and a steady torch are checked after the last tap.
        for (int tap = 0; tap < 21; tap++)
            button.performClick();
        assertEquals(R.drawable.on, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertTrue(wakeLockHeld());
        assertEquals(1, settled(500).size());
        assertTrue(torch());
    }

    @Test
    public void onSliderShowsTwoDigitsOrTopAs99AndSavesSteadyLight() throws Exception {
        addTorch();
        Activity main = launch();
        // 7 shows as "07", while 30 shows as "99" rather than "30", and 30 is the value saved.
        slide(main, R.id.seek_on, 7);
        assertEquals("07", text(main, R.id.text_on));
        slide(main, R.id.seek_on, 30);
        assertEquals("99", text(main, R.id.text_on));
        assertEquals(30, saved("on"));
        // A saved 30 gives steady light, so there is one change in the settled second.
        assertEquals(1, settled(1000).size());
    }

    @Test
    public void offSliderAtZeroSavesSteadyLight() throws Exception {
        addTorch();
        Activity main = launch();
        // An off time of 0 shows "00", is saved as 0, and also leaves the torch steadily on.
        slide(main, R.id.seek_off, 0);
        assertEquals("00", text(main, R.id.text_off));
        assertEquals(0, saved("off"));
        assertEquals(1, settled(1000).size());
    }

    @Test
    public void reviewIconOpensStorePage() throws Exception {
        // No addTorch here, because the icon's intent does not depend on a camera.
        Activity main = launch();
        main.findViewById(R.id.icon_review).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The page is the store listing for this exact package id.
        assertEquals("https://play.google.com/store/apps/details?id=jp.meltezo.android.flashing_light", intent.getDataString());
    }

    @Test
    public void backKeyTurnsLightOffAndCloses() throws Exception {
        addTorch();
        Activity main = launch();
        // A single ACTION_DOWN is enough to finish the activity, clear lightFlag and release the
        // wake lock.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        assertFalse(Main.lightFlag);
        assertFalse(wakeLockHeld());
        // After back, the torch stays dark through a settled second.
        assertEquals(List.of(), settled(1000));
    }
}
