/*
 * Drives LoginActivity and MainActivity by typing into the form and clicking buttons. Each test
 * then inspects the next started intent, field errors, toasts and the account values kept by
 * SharedPreferenceManager. setUp calls server() before every test. Logins that wait on a reply use
 * waitFor. Form checks, the stored-token shortcut and logout happen during the click or setup
 * call, so they are asserted at once.
 */
package com.torratec.wifitool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.torratec.wifitool.services.SharedPreferenceManager;
import com.torratec.wifitool.userinterface.LoginActivity;
import com.torratec.wifitool.userinterface.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in against the stand-in backend and logging out from the main menu.
 */
public class LoginTest extends AppTestBase {

    /**
     * The application context, where SharedPreferenceManager reads and writes the account values
     * the tests set and assert.
     */
    private final Context m_context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server();
    }

    /**
     * Builds a new LoginActivity on each call, fills both fields and clicks login. It returns at
     * once, and each caller chooses what to wait for.
     */
    private LoginActivity typeAndLogIn(String username, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_username)).setText(username);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.bt_login).performClick();
        return activity;
    }

    @Test
    public void logInStoresAccountAndOpensMainMenu() throws Exception {
        // The padded username still yields the installer account's token, email and id below, so
        // the spaces do not block the login.
        final LoginActivity activity = typeAndLogIn(" installer ", "install123");

        // The reply arrives on another thread, so the test waits for the activity to finish
        // instead of checking straight after the click.
        waitFor(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("token-installer-0001", SharedPreferenceManager.getAuthToken(m_context));
        assertEquals("installer@example.com", SharedPreferenceManager.getEmail(m_context));
        assertEquals(1001, SharedPreferenceManager.getConsumerAccountId(m_context));
    }

    @Test
    public void emptyFieldsAreMarkedAndNothingIsSent() {
        // A username of only spaces counts as empty. Only the username gets an error, and the
        // password field is left without one.
        LoginActivity activity = typeAndLogIn("   ", "install123");
        EditText username = activity.findViewById(R.id.et_username);
        EditText password = activity.findViewById(R.id.et_password);
        assertEquals("Please enter username", String.valueOf(username.getError()));
        assertNull(password.getError());

        username.setText("installer");
        password.setText("");
        activity.findViewById(R.id.bt_login).performClick();
        assertEquals("Please enter password", String.valueOf(password.getError()));
        // Nothing is awaited: the rejected form must neither finish the activity nor start
        // another, right after the click.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedLoginShowsErrorAndStaysOnForm() throws Exception {
        final LoginActivity activity = typeAndLogIn("installer", "wrong");

        // A refused login shows a toast rather than finishing, so the test waits for that toast to
        // appear.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // With no login stored, getAuthToken reads as the empty string, not null.
        assertEquals("", SharedPreferenceManager.getAuthToken(m_context));
    }

    @Test
    public void storedTokenSkipsLoginForm() {
        // The token is stored before the activity is built, so LoginActivity forwards to
        // MainActivity during setup() without any click.
        SharedPreferenceManager.setAuthToken(m_context, "token-installer-0001");

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOutClearsAccountAndOpensLoginForm() {
        SharedPreferenceManager.setAuthToken(m_context, "token-installer-0001");
        // The facility is set to 1 so that its reset to 0 on logout shows.
        SharedPreferenceManager.setFacilityId(m_context, "1");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.iv_logout).performClick();

        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", SharedPreferenceManager.getAuthToken(m_context));
        assertEquals("0", SharedPreferenceManager.getFacilityId(m_context));
        // the login screen it opens shows the form again
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The intent that logout started opens a form that stays open, because the token was
        // cleared.
        assertFalse(login.isFinishing());
    }
}
