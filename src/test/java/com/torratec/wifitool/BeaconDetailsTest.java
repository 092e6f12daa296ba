/*
 * Drives the beacon screens end to end under Robolectric against the shared local server. Each
 * test either opens the tabbed InstallEditBeaconActivity for a facility and taps a row's icon, or
 * builds BeaconDetailsActivity straight from an intent carrying the row id, beacon id, serial and
 * screen mode. The helpers find a tab's fragment view, a visible row by its description and the
 * serial it shows, and wait until the form's spinners are filled. After a save or a removal the
 * tests check the toast, then pause and resume the tabs so their lists reload, and wait for the
 * new serial. The scanner tests write a CODE 128 image to a temporary folder and name it in the
 * camera.image property. The facility id and token live in SharedPreferenceManager, and tearDown
 * clears both system properties.
 */
package com.torratec.wifitool;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.torratec.wifitool.services.SharedPreferenceManager;
import com.torratec.wifitool.userinterface.BeaconDetailsActivity;
import com.torratec.wifitool.userinterface.InstallEditBeaconActivity;
import com.torratec.wifitool.userinterface.ScanSerialActivity;
import com.torratec.wifitool.userinterface.fragments.EditBeaconFragment;
import com.torratec.wifitool.userinterface.fragments.InstallBeaconFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Editing, removing and installing a beacon through BeaconDetailsActivity against the
 * stand-in backend, and the form's checks. Facility 2's "Room 201 bed" is edited and removed (either
 * order leaves both tests' expectations true); facility 1's "Hallway east door" gets a beacon.
 * The screen is tall enough for a facility's rows to be on it without scrolling.
 */
@Config(qualifiers = "h1000dp")
public class BeaconDetailsTest extends AppTestBase {

    /**
     * Gives each test a fresh directory for the barcode image and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    /**
     * Used both for the preferences the screens read and as the context of the intents built here.
     */
    private final Context m_context = RuntimeEnvironment.getApplication();

    /**
     * The property is set before any activity is built, so every spinner created in the test uses
     * the device-like selection timing.
     */
    @Before
    public void setUp() throws Exception {
        // Robolectric's spinner calls its listener inside setSelection; a device calls it after the
        // next layout, and the screen's guards against reloading rely on that.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Starts the shared server on the first call of the run and sets api.base.url, so the URL
        // is in place before the first screen sends a request.
        server();
        // The same installer token that mainMenu stores; the screens send it with their requests.
        SharedPreferenceManager.setAuthToken(m_context, "token-installer-0001");
    }

    /**
     * Clears both properties so that the next test gets Robolectric's own spinner behaviour and
     * has no camera image unless it sets one.
     */
    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        System.clearProperty("camera.image");
    }

    /**
     * The facility id is stored before the activity is built, because the tabs load that
     * facility's rows when they start.
     */
    private ActivityController<InstallEditBeaconActivity> openFacility(String facilityId) throws Exception {
        SharedPreferenceManager.setFacilityId(m_context, facilityId);
        final ActivityController<InstallEditBeaconActivity> tabs = Robolectric.buildActivity(InstallEditBeaconActivity.class).setup().visible();
        // getChildCount counts laid-out rows, not adapter items, so this returns only once rows
        // are on screen and row() can find them.
        waitFor(() -> ((ListView) tab(tabs, EditBeaconFragment.class).findViewById(R.id.listView)).getChildCount() > 0);
        return tabs;
    }

    /**
     * Returns the view of the first attached fragment of that type, and fails the test if there is
     * none.
     */
    private static View tab(ActivityController<InstallEditBeaconActivity> tabs, Class<? extends Fragment> type) {
        for (Fragment fragment : tabs.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The tab's row showing this description, or null. */
    private static View row(ActivityController<InstallEditBeaconActivity> tabs, Class<? extends Fragment> type, String description) {
        // Only the list's laid-out children are searched, so a row scrolled off the screen returns
        // null just like one that does not exist.
        ListView list = tab(tabs, type).findViewById(R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv_room_description)).getText().toString().equals(description)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Comes back to the tabs, which reload their lists, until the Edit tab's row shows this serial. */
    private static void reload(ActivityController<InstallEditBeaconActivity> tabs, String description, String serial) throws Exception {
        // Pausing and resuming makes the tabs reload, as when the user comes back from the details
        // screen.
        tabs.pause().resume();
        // The row is looked up afresh on every poll, because a reload can replace the list's child
        // views.
        waitFor(() -> row(tabs, EditBeaconFragment.class, description) != null
                && serial.equals(serialShown(row(tabs, EditBeaconFragment.class, description))));
    }

    private static String serialShown(View row) {
        TextView serial = row.findViewById(R.id.tv_beacon_serial);
        // A hidden serial counts as the empty string, so the reload after a removal can wait for
        // "".
        return serial.getVisibility() == View.VISIBLE ? serial.getText().toString() : "";
    }

    /** Opens the details screen and waits until its four lists are loaded. */
    private static BeaconDetailsActivity details(Intent intent) throws Exception {
        // Each spinner holds a placeholder at position 0, so a selection above 0 means its list
        // has loaded and a value was picked; the identifier list only needs one item beyond the
        // placeholder.
        final BeaconDetailsActivity activity = Robolectric.buildActivity(BeaconDetailsActivity.class, intent).setup().visible().get();
        final Spinner description = activity.findViewById(R.id.sp_beacon_description);
        final Spinner roomType = activity.findViewById(R.id.sp_room_type);
        final Spinner locationType = activity.findViewById(R.id.sp_location_type);
        final Spinner identifier = activity.findViewById(R.id.sp_room_identifier);
        waitFor(() -> description.getSelectedItemPosition() > 0 && roomType.getSelectedItemPosition() > 0
                && locationType.getSelectedItemPosition() > 0 && identifier.getCount() > 1);
        return activity;
    }

    /**
     * This is the intent the Edit tab sends; the remove row is visible in the tests that pass
     * "edit" and gone in the one that omits it.
     */
    private Intent detailsIntent(int id, int beaconId, String serial) {
        return new Intent(m_context, BeaconDetailsActivity.class).putExtra("id", id).putExtra("beacon_id", beaconId)
                .putExtra("serial", serial).putExtra("screen", "edit");
    }

    private static EditText serialField(BeaconDetailsActivity activity) {
        return activity.findViewById(R.id.txt_edit_beacon_serial);
    }

    @Test
    public void editBeaconFromEditTabSavesNewSerial() throws Exception {
        // Facility 2 holds "Room 201 bed", whose row id is 21.
        ActivityController<InstallEditBeaconActivity> tabs = openFacility("2");
        row(tabs, EditBeaconFragment.class, "Room 201 bed").findViewById(R.id.iv_edit).performClick();
        Intent intent = shadowOf(tabs.get()).getNextStartedActivity();
        assertEquals(21, intent.getIntExtra("id", 0));
        assertEquals("edit", intent.getStringExtra("screen"));

        final BeaconDetailsActivity activity = details(intent);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_remove_beacon).getVisibility());
        assertEquals("Room 201 bed", ((Spinner) activity.findViewById(R.id.sp_beacon_description)).getSelectedItem().toString());
        // Typed in lower case; the reload below waits for "2010B7", because the field upper-cases
        // what is typed.
        serialField(activity).setText("2010b7");
        activity.findViewById(R.id.btn_save).performClick();

        // The save runs in the background; waitFor idles the main looper until its response has
        // finished the screen.
        waitFor(activity::isFinishing);
        assertEquals("Beacon updated successfully", ShadowToast.getTextOfLatestToast());
        reload(tabs, "Room 201 bed", "2010B7");
    }

    @Test
    public void serialOfAnotherBeaconIsRefusedOnSerialField() throws Exception {
        SharedPreferenceManager.setFacilityId(m_context, "1");
        // Opened for row 13 of facility 1, which has beacon 3 with serial 100233.
        final BeaconDetailsActivity activity = details(detailsIntent(13, 3, "100233"));
        final EditText serial = serialField(activity);
        assertEquals("100233", serial.getText().toString());
        // another description reloads the form: each list holds its placeholder and rows once
        final Spinner description = activity.findViewById(R.id.sp_beacon_description);
        final Spinner locationType = activity.findViewById(R.id.sp_location_type);
        // Position 4 counts the placeholder, so it is the fourth row, "Room 102 closet"; the wait
        // runs until the reload has set the location type and the latest dialog has closed.
        description.setSelection(4);
        waitFor(() -> locationType.getSelectedItemPosition() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Room 102 closet", description.getSelectedItem().toString());
        // Facility 1 has five rows, so 6 descriptions is the placeholder plus five; a reload that
        // appended the lists again instead of replacing them would give larger counts.
        assertEquals(Arrays.asList(6, 4, 3, 4), Arrays.asList(description.getCount(),
                ((Spinner) activity.findViewById(R.id.sp_room_type)).getCount(), locationType.getCount(),
                ((Spinner) activity.findViewById(R.id.sp_room_identifier)).getCount()));

        // 100231 belongs to another beacon of the facility, so the save must be refused on the
        // field and the screen must stay open.
        serial.setText("100231");
        activity.findViewById(R.id.btn_save).performClick();

        waitFor(() -> serial.getError() != null);
        assertEquals("The beacon serial already exists", serial.getError().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void formNeedsSerialAndLocationTypeOfChosenRoomType() throws Exception {
        // as the scanner opens it for "Room 102 closet" (BEDROOM, CLOSET)
        SharedPreferenceManager.setFacilityId(m_context, "1");
        // No "screen" extra and an empty serial, so the form opens in install mode for row 14.
        final BeaconDetailsActivity activity = details(new Intent(m_context, BeaconDetailsActivity.class)
                .putExtra("id", 14).putExtra("serial", ""));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_remove_beacon).getVisibility());
        EditText serial = serialField(activity);
        // The empty-serial check is made at once, without waiting, so it happens before any
        // request.
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("Please enter beacon serial number", serial.getError().toString());

        // Thirteen characters typed, twelve kept: the field keeps at most 12 characters and
        // upper-cases them, giving 9ABCDEF01234.
        serial.setText("9abcdef012345");
        assertEquals("9ABCDEF01234", serial.getText().toString());
        final Spinner roomType = activity.findViewById(R.id.sp_room_type);
        final Spinner locationType = activity.findViewById(R.id.sp_location_type);
        // Choosing BATHROOM reloads the location types for that room type: the placeholder plus
        // two entries, with SHOWER first, and the selection falls back to the placeholder.
        roomType.setSelection(2);
        assertEquals("BATHROOM", roomType.getSelectedItem().toString());
        waitFor(() -> locationType.getAdapter().getCount() == 3 && "SHOWER".equals(locationType.getAdapter().getItem(1).toString()));
        assertEquals(0, locationType.getSelectedItemPosition());
        activity.findViewById(R.id.btn_save).performClick();

        // The serial now passes, so the next check, the location type, fails; its error is set on
        // the spinner's selected TextView.
        assertNull(serial.getError());
        assertEquals("please select location type", ((TextView) locationType.getSelectedView()).getError().toString());
    }

    @Test
    public void removeBeaconAfterConfirm() throws Exception {
        ActivityController<InstallEditBeaconActivity> tabs = openFacility("2");
        row(tabs, EditBeaconFragment.class, "Room 201 bed").findViewById(R.id.iv_edit).performClick();
        // The intent comes from tapping the Edit tab's row, just as a user opens it.
        final BeaconDetailsActivity activity = details(shadowOf(tabs.get()).getNextStartedActivity());

        activity.findViewById(R.id.iv_remove_beacon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(activity::isFinishing);
        assertEquals("Beacon removed successfully", ShadowToast.getTextOfLatestToast());
        // An empty serial means the row's serial view is hidden after the reload.
        reload(tabs, "Room 201 bed", "");
        // Without a beacon, the place shows up on the Install tab again.
        waitFor(() -> row(tabs, InstallBeaconFragment.class, "Room 201 bed") != null);
    }

    @Test
    public void removeCancelledOrRefusedKeepsScreen() throws Exception {
        // "Lounge sofa" has no beacon, so the backend refuses to remove one
        SharedPreferenceManager.setFacilityId(m_context, "2");
        final BeaconDetailsActivity activity = details(detailsIntent(22, 0, ""));

        activity.findViewById(R.id.iv_remove_beacon).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !confirm.isShowing());
        // No toast has been shown yet in this test.
        assertNull(ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.iv_remove_beacon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Row 22 has no beacon, so the backend refuses; the screen shows this toast and stays
        // open.
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /** The stand-in camera sees a CODE 128 barcode of this text. */
    private void cameraSees(String text) throws Exception {
        File barcode = new File(m_folder.getRoot(), "serial.png");
        // The image is 300 by 80 pixels, wide enough for the scanner to read the bars.
        MatrixToImageWriter.writeToPath(new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, 300, 80), "png", barcode.toPath());
        System.setProperty("camera.image", barcode.getPath());
    }

    /** Tells the scanner's preview callbacks that its surface was created. */
    private static void surfaceCreated(ScanSerialActivity scanner) {
        // Calls surfaceCreated on every callback registered with the preview's holder, as a device
        // does when the surface appears.
        SurfaceView preview = scanner.findViewById(R.id.surfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(shadowOf(preview).getFakeSurfaceHolder());
        }
    }

    @Test
    public void scannerStartsPreviewWhenCameraIsGrantedInItsOwnRequest() throws Exception {
        cameraSees("HALL15");
        ScanSerialActivity scanner = Robolectric.buildActivity(ScanSerialActivity.class,
                new Intent(m_context, ScanSerialActivity.class).putExtra("id", 15)).setup().visible().get();
        // The surface has to exist before the scanner asks for the camera, which the next lines
        // check.
        surfaceCreated(scanner);
        ShadowActivity.PermissionsRequest request = shadowOf(scanner).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The result goes straight to the scanner, since the permission request was its own and
        // not the tabs'.
        scanner.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        waitFor(scanner::isFinishing);
        // Once it has decoded the barcode, the scanner finishes and starts the next screen with
        // the serial it read.
        assertEquals("HALL15", shadowOf(scanner).getNextStartedActivity().getStringExtra("serial"));
    }

    @Test
    public void installBeaconByScanningItsBarcode() throws Exception {
        cameraSees("HALL15");
        ActivityController<InstallEditBeaconActivity> tabs = openFacility("1");

        row(tabs, InstallBeaconFragment.class, "Hallway east door").findViewById(R.id.iv_scan).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(tabs.get()).getLastRequestedPermission();
        // The tabs ask for the camera with request code 4 before they start the scanner.
        assertEquals(4, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The result is delivered between pause and resume, the order a device uses when its
        // permission dialog closes.
        tabs.pause();
        tabs.get().onRequestPermissionsResult(4, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        tabs.resume();

        Intent scan = shadowOf(tabs.get()).getNextStartedActivity();
        assertEquals(ScanSerialActivity.class.getName(), scan.getComponent().getClassName());
        final ScanSerialActivity scanner = Robolectric.buildActivity(ScanSerialActivity.class, scan).setup().visible().get();
        surfaceCreated(scanner);
        // The scanner finishes on its own once it has decoded the image.
        waitFor(scanner::isFinishing);
        SurfaceView preview = scanner.findViewById(R.id.surfaceView);
        SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Tells the callbacks that the surface is gone, as a device does when a finishing screen's
        // preview goes away.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        Intent install = shadowOf(scanner).getNextStartedActivity();
        assertEquals(15, install.getIntExtra("id", 0));
        assertEquals("HALL15", install.getStringExtra("serial"));

        final BeaconDetailsActivity activity = details(install);
        assertEquals("HALL15", serialField(activity).getText().toString());
        // Only the serial is new; the other fields were loaded for row 15 before details()
        // returned.
        activity.findViewById(R.id.btn_save).performClick();

        waitFor(activity::isFinishing);
        assertEquals("Beacon updated successfully", ShadowToast.getTextOfLatestToast());
        reload(tabs, "Hallway east door", "HALL15");
        // With a beacon on it, the place leaves the Install tab.
        waitFor(() -> row(tabs, InstallBeaconFragment.class, "Hallway east door") == null);
    }
}
