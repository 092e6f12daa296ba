/*
 * Tests choosing a facility and the beacon lists of the Install and Edit tabs against the server's
 * data for facility 1. One test goes from the main menu through FacilityListActivity; the others
 * open InstallEditBeaconActivity directly and read the tabs' adapters, which hold every row, not
 * only those on screen. Search is driven by typing in a tab's field, and sorting through a sheet
 * of radio buttons. The chosen sort is kept in App's static fields, so tearDown resets both to
 * ROOMID for the next test. The last test calls the two comparators on rows built from JSON.
 */
package com.torratec.wifitool;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.torratec.wifitool.common.RoomDescriptionSort;
import com.torratec.wifitool.common.RoomTypeSort;
import com.torratec.wifitool.models.FacilityList;
import com.torratec.wifitool.models.RoomDetails;
import com.torratec.wifitool.services.Constants;
import com.torratec.wifitool.services.SharedPreferenceManager;
import com.torratec.wifitool.userinterface.App;
import com.torratec.wifitool.userinterface.FacilityListActivity;
import com.torratec.wifitool.userinterface.FacilityListitemHolder;
import com.torratec.wifitool.userinterface.InstallEditBeaconActivity;
import com.torratec.wifitool.userinterface.MainActivity;
import com.torratec.wifitool.userinterface.fragments.EditBeaconFragment;
import com.torratec.wifitool.userinterface.fragments.InstallBeaconFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking a facility and the beacon lists of the Install and Edit tabs with their
 * search and sort, against the stand-in backend (facility 1, North Wing).
 */
public class FacilityBeaconTest extends AppTestBase {

    /**
     * Used for the preferences that the screens read and write.
     */
    private final Context m_context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server();
        SharedPreferenceManager.setAuthToken(m_context, "token-installer-0001");
    }

    /**
     * The sort choices are static and would otherwise carry over into later tests.
     */
    @After
    public void tearDown() {
        App.selectedRbInstall = Constants.ROOMID;
        App.selectedRbEdit = Constants.ROOMID;
    }

    @Test
    public void tappedFacilityIsStoredAndOpensInstallEdit() throws Exception {
        MainActivity main = mainMenu();
        // The install and edit tile leads to the facility list first.
        main.findViewById(R.id.linear_layout_install_edit_beacon).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FacilityListActivity.class.getName(), open.getComponent().getClassName());
        final FacilityListActivity activity = Robolectric.buildActivity(FacilityListActivity.class, open).setup().visible().get();
        final RecyclerView facilities = activity.findViewById(R.id.listings_view);
        // Waits for the second name, which shows the list has loaded; the exact text is checked
        // next.
        waitFor(() -> screenText(facilities).contains("South Wing"));
        assertEquals("North Wing\nSouth Wing\n", screenText(facilities));
        // a device's uptime is past the holder's 2 s double-tap guard; the test clock starts near 0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The second card is South Wing, whose id "2" is stored.
        facilities.getChildAt(1).findViewById(R.id.cardview).performClick();

        assertEquals("2", SharedPreferenceManager.getFacilityId(m_context));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstallEditBeaconActivity.class.getName(), next.getComponent().getClassName());

        // a row reused for a facility without a name shows no name
        FacilityListitemHolder holder = (FacilityListitemHolder) facilities.getChildViewHolder(facilities.getChildAt(1));
        // The facility has an id but no name; screenText skips empty TextViews, so only North Wing
        // remains in the text.
        holder.bindFacility(activity, new Gson().fromJson("{\"facility_id\":3}", FacilityList.MessageItem.class));
        assertEquals("North Wing\n", screenText(facilities));
    }

    private InstallEditBeaconActivity openFacility(String facilityId) throws Exception {
        SharedPreferenceManager.setFacilityId(m_context, facilityId);
        final InstallEditBeaconActivity activity = Robolectric.buildActivity(InstallEditBeaconActivity.class).setup().visible().get();
        // Waits on the adapters of both tabs, since each tab loads its own list.
        waitFor(() -> rows(activity, EditBeaconFragment.class).size() > 0 && rows(activity, InstallBeaconFragment.class).size() > 0);
        return activity;
    }

    private static View tab(InstallEditBeaconActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The description of each row the tab's list shows, in order. */
    private static List<String> rows(InstallEditBeaconActivity activity, Class<? extends Fragment> type) {
        ListView list = tab(activity, type).findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        // Reads adapter items, so rows off the screen are included.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((RoomDetails.MessageItem) list.getAdapter().getItem(i)).getDescription());
        }
        return rows;
    }

    @Test
    public void installTabListsPlacesWithoutBeaconEditTabListsAll() throws Exception {
        InstallEditBeaconActivity activity = openFacility("1");

        List<String> install = rows(activity, InstallBeaconFragment.class);
        // Room 101 bed already has a beacon, so it is absent from the Install tab.
        assertTrue(install.toString(), install.contains("Room 102 closet"));
        assertFalse(install.toString(), install.contains("Room 101 bed"));
        List<String> edit = rows(activity, EditBeaconFragment.class);
        assertTrue(edit.toString(), edit.containsAll(Arrays.asList("Room 101 bed", "Room 102 closet", "Hallway east door")));
        String editScreen = screenText(tab(activity, EditBeaconFragment.class).findViewById(R.id.listView));
        // Each row shows its description, then its room type.
        assertTrue(editScreen, editScreen.contains("Room 102 closet\nBEDROOM\n"));

        EditText search = tab(activity, EditBeaconFragment.class).findViewById(R.id.et_search);
        // An upper-case query still matches "Room 102 …", so the search ignores case.
        search.setText("ROOM 102");
        assertEquals(Arrays.asList("Room 102 bed", "Room 102 closet"), rows(activity, EditBeaconFragment.class));
        search.setText("");
        // Clearing the search brings back every row in the original order.
        assertEquals(edit, rows(activity, EditBeaconFragment.class));
    }

    private void sort(InstallEditBeaconActivity activity, Class<? extends Fragment> type, int choice) {
        tab(activity, type).findViewById(R.id.iv_sort).performClick();
        // Lets the sheet be shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Keeps the last dialog fragment found; if there is none, sheet stays null and the
            // test fails with an exception.
            if (fragment instanceof DialogFragment) {
                sheet = (DialogFragment) fragment;
            }
        }
        View view = sheet.getDialog().findViewById(R.id.rg_sort);
        ((RadioButton) view.findViewById(choice)).setChecked(true);
        // The save button is looked up from the dialog's root view, not inside the radio group.
        view.getRootView().findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sortSheetSortsOnlyItsOwnTab() throws Exception {
        InstallEditBeaconActivity activity = openFacility("1");
        List<String> edit = rows(activity, EditBeaconFragment.class);
        // With no sort chosen, the rows come in the order the backend sends them.
        assertEquals(Arrays.asList("Room 101 bed", "Room 102 bed", "Room 102 closet", "Room 101 shower", "Hallway east door"), edit);

        sort(activity, InstallBeaconFragment.class, R.id.rb_room_descr);
        // Sorting the Install tab sets only its own static choice.
        assertEquals(Constants.ROOMDESC, App.selectedRbInstall);
        List<String> install = rows(activity, InstallBeaconFragment.class);
        List<String> sorted = new ArrayList<>(install);
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, install);
        assertEquals(edit, rows(activity, EditBeaconFragment.class));

        // sorted during a search, the tab gets every row back in that order when the search is cleared
        EditText search = tab(activity, EditBeaconFragment.class).findViewById(R.id.et_search);
        // The sort is applied while the search shows two rows.
        search.setText("room 101");
        sort(activity, EditBeaconFragment.class, R.id.rb_room_descr);
        assertEquals(Arrays.asList("Room 101 bed", "Room 101 shower"), rows(activity, EditBeaconFragment.class));
        search.setText("");
        // After the search is cleared, every row comes back sorted by description.
        assertEquals(Arrays.asList("Hallway east door", "Room 101 bed", "Room 101 shower", "Room 102 bed", "Room 102 closet"),
                rows(activity, EditBeaconFragment.class));

        search.setText("room 102");
        sort(activity, EditBeaconFragment.class, R.id.rb_room_id);
        search.setText("");
        // Sorting by room id during a search restores the backend's order once the search is
        // cleared.
        assertEquals(edit, rows(activity, EditBeaconFragment.class));
    }

    /**
     * Builds a row the way Gson reads one from the backend, with only the description and
     * room_value set.
     */
    private static RoomDetails.MessageItem row(String description, int roomValue) {
        return new Gson().fromJson("{\"description\":\"" + description + "\",\"room_value\":" + roomValue + "}",
                RoomDetails.MessageItem.class);
    }

    @Test
    public void comparatorsOrderByRoomTypeIdAsNumberAndByDescriptionIgnoringCase() {
        RoomDetails.MessageItem lounge = row("lounge", 2);
        RoomDetails.MessageItem hall = row("Hall", 10);
        RoomDetails.MessageItem bath = row("bath", 12);
        List<RoomDetails.MessageItem> rows = new ArrayList<>(Arrays.asList(hall, bath, lounge));

        Collections.sort(rows, new RoomTypeSort());
        // room_value is compared as a number, 2 < 10 < 12; as text, "10" and "12" would come
        // before "2".
        assertEquals(Arrays.asList(lounge, hall, bath), rows);
        Collections.sort(rows, new RoomDescriptionSort());
        // bath, Hall, lounge, ignoring case; a case-sensitive order would put "Hall" first,
        // because upper-case letters sort before lower-case ones.
        assertEquals(Arrays.asList(bath, hall, lounge), rows);
    }
}
