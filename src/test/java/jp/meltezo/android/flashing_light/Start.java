package jp.meltezo.android.flashing_light;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/**
 * The start: Robolectric plays the phone. It gives the camera service one camera (the torch), starts the
 * activity that the manifest's launcher intent names, lets the app run for a few seconds in real time and
 * prints what the screen shows and each time the torch goes on or off.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        addTorch();
        Activity activity = launch();
        System.out.println("screen: " + activity.getClass().getSimpleName() + ", on "
                + ((TextView) activity.findViewById(R.id.text_on)).getText() + ", off "
                + ((TextView) activity.findViewById(R.id.text_off)).getText());
        runFor(3000, System.out::println);
    }

    static CameraManager camera() {
        return (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
    }

    static void addTorch() {
        // "0" is the id that torch() reads back.
        shadowOf(camera()).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    }

    static boolean torch() {
        return shadowOf(camera()).getTorchMode("0");
    }

    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The intent comes from the manifest's launcher entry. Without one it is null, and the
        // next line throws.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the app for about ms of real time, idling the main looper as it goes; tells each torch change. */
    static void runFor(int ms, Consumer<String> changes) throws InterruptedException {
        // This starts as off whatever the torch is, so a torch already on is reported at the first
        // step.
        boolean lit = false;
        // Steps are 10 ms each, for example 100 steps for 1000 ms. Below 10 ms nothing runs.
        for (int t = 10; t <= ms; t += 10) {
            // The real sleep lets the app's java.util.Timer thread fire. idleFor only advances the
            // main looper's own clock.
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            if (lit != torch()) {
                lit = !lit;
                // For example "10 ms: torch on".
                changes.accept(t + " ms: torch " + (lit ? "on" : "off"));
            }
        }
    }
}
