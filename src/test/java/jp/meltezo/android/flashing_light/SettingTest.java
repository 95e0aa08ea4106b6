/*
 * Checks the settings screen against the same preferences and static flashing state as the
 * launcher screen, reusing MainTest's helpers. Where the flashing timer matters, tests start Main
 * first, then build Setting on its own and move its sliders. They check the shown text, the saved
 * values and whether Main.mainTimer is replaced or stays null. The last test runs both screens
 * without addTorch, so the camera service has no camera and the steps pass only if nothing throws.
 */
package jp.meltezo.android.flashing_light;

import static jp.meltezo.android.flashing_light.MainTest.save;
import static jp.meltezo.android.flashing_light.MainTest.saved;
import static jp.meltezo.android.flashing_light.MainTest.settled;
import static jp.meltezo.android.flashing_light.MainTest.slide;
import static jp.meltezo.android.flashing_light.MainTest.text;
import static jp.meltezo.android.flashing_light.Start.addTorch;
import static jp.meltezo.android.flashing_light.Start.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.List;
import java.util.Timer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @After
    public void stopTimer() {
        // Cancels the static timer left by launch so it does not run on into the next test.
        if (Main.mainTimer != null)
            Main.mainTimer.cancel();
    }

    static Activity setting() {
        // setup takes the activity through create, start and resume, so its views exist and their
        // listeners are set.
        return Robolectric.buildActivity(Setting.class).setup().get();
    }

    @Test
    public void opensWithSavedValuesAndRestartsFlashingWithNewTimes() throws Exception {
        addTorch();
        save("on", 5);
        save("off", 7);
        launch();
        // The timer Main started is kept to compare with the one after the sliders move.
        Timer flashing = Main.mainTimer;
        Activity setting = setting();
        // Saved 5 and 7 open as "05" and "07", padded to two digits.
        assertEquals("05", text(setting, R.id.text_on));
        assertEquals("07", text(setting, R.id.text_off));
        // Off goes to 9 first, then on to 30, and on at 30 means steady light, so settled sees one
        // change.
        slide(setting, R.id.seek_off, 9);
        slide(setting, R.id.seek_on, 30);
        assertEquals("99", text(setting, R.id.text_on));
        assertEquals(9, saved("off"));
        assertEquals(30, saved("on"));
        // A different Timer object shows flashing was restarted with the new times.
        assertNotSame(flashing, Main.mainTimer);
        assertEquals(1, settled(1000).size());
    }

    @Test
    public void slidersLeaveTheLightOffWhileItIsOff() throws Exception {
        addTorch();
        // The launcher opens lit, so one click turns it off before settings open.
        launch().findViewById(R.id.image_button).performClick();
        Activity setting = setting();
        slide(setting, R.id.seek_on, 30);
        assertEquals(30, saved("on"));
        // A slider moved while the light is off saves its value but starts no timer and lights
        // nothing.
        assertNull(Main.mainTimer);
        assertEquals(List.of(), settled(500));
    }

    @Test
    public void reviewIconOpensStorePageAndReturnIconOrBackKeyCloses() throws Exception {
        Activity setting = setting();
        setting.findViewById(R.id.icon_review).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the store-page prefix is checked here.
        assertTrue(intent.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
        // The left icon finishes the screen, and a fresh one is built to check the back key the
        // same way.
        setting.findViewById(R.id.icon_left).performClick();
        assertTrue(setting.isFinishing());
        Activity again = setting();
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }

    @Test
    public void phoneWithoutCameraCrashesNeitherScreen() throws Exception {
        // Clicks twice, slides on both screens and presses back on each, all without a torch; both
        // finishing and a false lightFlag show the run got through.
        Activity main = launch();
        main.findViewById(R.id.image_button).performClick();
        main.findViewById(R.id.image_button).performClick();
        slide(main, R.id.seek_on, 4);
        Activity setting = setting();
        slide(setting, R.id.seek_off, 2);
        setting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(setting.isFinishing() && main.isFinishing());
        assertFalse(Main.lightFlag);
    }
}
