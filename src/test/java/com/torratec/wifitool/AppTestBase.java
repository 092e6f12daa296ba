package com.torratec.wifitool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torratec.wifitool.services.SharedPreferenceManager;
import com.torratec.wifitool.userinterface.MainActivity;
import com.torratec.wifitool.userinterface.MainSettings;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric with the stand-in backend and gateway of stubs/ on this machine;
 * one server serves the whole run, since ApiClient keeps the first base URL it is given.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    /**
     * There is one server per JVM, shared by every test class that runs in it.
     */
    private static StandInServer s_server;

    static {
        // Retrofit picks its platform once, from the VM's name: on a device it is Dalvik and
        // callbacks come on the main looper, so the tests make it pick the same.
        String vmName = System.getProperty("java.vm.name");
        // The name must read Dalvik while Platform initializes. The finally block restores the
        // real name even when loading fails.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // forName initializes the class, so Retrofit makes its one-time choice here, under the
            // borrowed name.
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            // Without Retrofit on the classpath no screen can reach the backend, so the test class
            // fails to load.
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vmName);
        }
    }

    /**
     * Synchronized so that concurrent first callers start only one server.
     */
    protected static synchronized StandInServer server() throws IOException {
        if (s_server == null) {
            // The ports actually in use are read back with getHttpPort and getGatewayPort.
            s_server = StandInServer.start(0, 0);
            // This must be set before the first request, because ApiClient keeps the first base
            // URL it sees.
            System.setProperty("api.base.url", "http://127.0.0.1:" + s_server.getHttpPort() + "/");
        }
        return s_server;
    }

    /**
     * The main menu as the installer of stubs/backend.json sees it after logging in, with the
     * gateway set to the stand-in's (MainSettings needs MainActivity created first).
     */
    protected static MainActivity mainMenu() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferenceManager.setAuthToken(context, "token-installer-0001");
        SharedPreferenceManager.setEmail(context, "installer@example.com");
        SharedPreferenceManager.setConsumerAccountId(context, 1001);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // These are set after setup, on the MainSettings that MainActivity's creation prepared.
        MainSettings.setGatewayIP("127.0.0.1");
        MainSettings.setGatewayPort(server().getGatewayPort());
        return main;
    }

    /** Runs the main looper until the condition holds, for what other threads post to it. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 s of wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // In PAUSED mode nothing posted to the main looper runs until it is idled.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            // The sleep gives background threads time between passes, about 500 passes at most.
            Thread.sleep(20);
        }
    }

    /**
     * Taps the main menu's list item of this title, with the microphone setting off, and starts the
     * screen it asks for.
     */
    protected static <T extends Activity> T openFromMainMenu(String title, Class<T> screen) throws IOException {
        MainActivity main = mainMenu();
        // This is set before the tap, so it already holds when the chosen screen is created.
        MainSettings.setEnableClientMic(false);
        ListView list = main.findViewById(R.id.main_activity_list);
        // There is no break, so every item with this title is clicked.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(title)) {
                // getView with a null convertView builds a fresh row just for the click.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // If no item matched, no activity was started and the assertion below fails on a null
        // intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // visible() attaches the window so views are laid out and have a size.
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    /**
     * BleWrapper.BleDisconnect shuts its BLE manager down a second after the link drops: a test
     * that ends the link waits for that, so that it cannot stop the next test's scan.
     */
    protected static void waitForBleShutdown() throws InterruptedException {
        // The 1.5 s sleep covers the one-second delay with half a second to spare, in real time.
        Thread.sleep(1500);
    }

    /** The text a person sees on the screen, one view a line. */
    protected static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        collectText(view, text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        // Views that are INVISIBLE or GONE are skipped together with all of their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), text);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    protected static void savePng(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Before layout the width and height are 0, and createBitmap rejects them, so the activity
        // must be laid out first.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
