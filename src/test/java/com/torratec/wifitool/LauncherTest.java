/*
 * Finds the launcher activity through the package manager's launch intent, the same way a home
 * screen does, instead of naming a class. It then starts that activity and shows it, logs its
 * text, and checks that the login fields and the text 1.1 are on screen.
 */
package com.torratec.wifitool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app as a person does: the manifest's launcher activity, with the stand-ins running.
 * Prints the screen's text and saves target/launcher.png. The README's start command runs this.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest extends AppTestBase {

    @Test
    public void launcherShowsLoginForm() throws Exception {
        server();
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest has no launcher activity, so
        // the next assertion fails with a clear message rather than a NullPointerException later.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        // asSubclass throws ClassCastException if the launcher's class is not an Activity, which
        // buildActivity requires.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity to resumed, and visible() shows its window, so the decor
        // view has content to read and draw.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();

        String text = screenText(activity.getWindow().getDecorView());
        System.out.println("Screen of " + launcher.getSimpleName() + ":\n" + text);
        savePng(activity, "target/launcher.png");

        assertNotNull(activity.findViewById(R.id.et_username));
        assertNotNull(activity.findViewById(R.id.et_password));
        // The whole screen text is the assertion message, so a failure shows what was actually
        // displayed.
        assertTrue(text, text.contains("1.1"));
    }
}
