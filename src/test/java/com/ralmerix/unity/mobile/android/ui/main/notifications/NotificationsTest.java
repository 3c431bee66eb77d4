package com.ralmerix.unity.mobile.android.ui.main.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.unity.mobile.android.LoggedIn;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.AppConstants;
import com.ralmerix.unity.mobile.android.data.local.DbManager;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.mobile.android.ui.main.contacts.contact_details.ContactDetailsActivity;
import com.ralmerix.unity.stubs.StandIns;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The notifications centre: unread call logs from the database, ordered and grouped by the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1200dp") // tall enough to lay out every row of the list
public class NotificationsTest {

    private static final String BOB = "bob@stub.example";
    /**
     * This is the base time in epoch milliseconds. Items are placed whole hours after it: hour 2
     * is T0 + 7,200,000 ms.
     */
    private static final long T0 = 1_765_000_000_000L;

    @Rule
    public final StandIns standIns = new StandIns();

    private DbManager db;

    @Before
    public void loggedInWithAFreshDatabase() {
        LoggedIn.as(standIns);
        db = DbManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void unreadItemsAreListedNewestFirstAndOpenTheirContact() {
        // c2 has no user id, so its chip shows the number in place of a name.
        store("c1", "Bob Smith", "5551234", BOB, 1);
        store("c2", "5550123", "5550123", null, 2);
        store("c3", "Carol Jones", "5554321", "carol@stub.example", 3);
        db.setSelectedUserCallLogsAsReadInDb("carol@stub.example"); // already read: her details were opened
        MainActivity main = openNotifications();

        // Two unread items, each with its own title chip above it, make 4 rows.
        assertTrue(StandIns.waitUntil(() -> rows(main).size() == 4, 5));
        // Newest first: c2 at hour 2 comes before Bob at hour 1. Carol's item is already read, so
        // it is left out.
        assertEquals(Arrays.asList("# 5550123", time(2), "# Bob Smith", time(1)), rows(main));
        assertEquals(View.GONE, main.findViewById(R.id.noView).getVisibility());

        // Position 3 is Bob's item row. Position 2 is his title chip.
        holder(main, 3).itemView.performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(BOB, details.getStringExtra("userId"));
        assertEquals("userId", details.getStringExtra("type"));
        assertEquals("callLog", details.getStringExtra("tabType"));
    }

    @Test
    public void orderAndGroupingFollowTheSettings() {
        PreferenceManager.getInstance().setNotificationOrderSelectedIndex(1); // oldest first
        PreferenceManager.getInstance().setGroupByContact(true);
        store("c1", "Bob Smith", "5551234", BOB, 3);
        store("c2", "Carol Jones", "5554321", "carol@stub.example", 2);
        store("c3", "Bob Smith", "5551234", BOB, 1);
        MainActivity main = openNotifications();

        // Grouped: one chip for Carol with one item, then one chip for Bob with both of his items,
        // which gives 5 rows.
        assertTrue(StandIns.waitUntil(() -> rows(main).size() == 5, 5));
        // Inside Bob's group the times follow the order setting: hour 1, then hour 3.
        assertEquals(Arrays.asList("# Carol Jones", time(2), "# Bob Smith", time(1), time(3)), rows(main));
    }

    @Test
    public void clearOneAGroupOrAll() {
        store("c1", "Bob Smith", "5551234", BOB, 1);
        store("c2", "Bob Smith", "5551234", BOB, 2);
        store("c3", "Carol Jones", "5554321", "carol@stub.example", 3);
        store("c4", "5550123", "5550123", null, 4);
        MainActivity main = openNotifications();
        // Not grouped, every one of the four items has its own chip, which gives 8 rows.
        assertTrue(StandIns.waitUntil(() -> rows(main).size() == 8, 5));

        chip(main, "# Carol Jones").performCloseIconClick();
        assertTrue(StandIns.waitUntil(() -> !rows(main).contains("# Carol Jones"), 5));
        // Only Carol's one item is gone. When not grouped, Bob's two items each still have their
        // own chip.
        assertEquals(Arrays.asList("# 5550123", time(4), "# Bob Smith", time(2), "# Bob Smith", time(1)), rows(main));

        PreferenceManager.getInstance().setGroupByContact(true);
        // Leave the screen so it lays itself out again with grouping on. The same activity is
        // reused.
        main.onBackPressed();
        MainActivity grouped = openNotifications(main);
        // Grouped: the 5550123 chip with its item, and Bob's chip with his two items, which gives
        // 5 rows.
        assertTrue(StandIns.waitUntil(() -> rows(grouped).size() == 5, 5));
        // Closing a grouped chip clears every item in that group, here both of Bob's.
        chip(grouped, "# Bob Smith").performCloseIconClick();
        assertTrue(StandIns.waitUntil(() -> rows(grouped).equals(Arrays.asList("# 5550123", time(4))), 5));

        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(grouped).clickMenuItem(R.id.action_clear));
        assertTrue(StandIns.waitUntil(() -> rows(grouped).isEmpty(), 5));
        assertEquals(View.VISIBLE, grouped.findViewById(R.id.noView).getVisibility());
        // Clear-all leaves nothing unread in the database, not just an empty list.
        assertEquals(0, db.countUnreadCallLogsFromDb());
    }

    /** A call log row as the call log refresh stores it: new until something marks it read. */
    private void store(String id, String name, String number, String userId, int hour) {
        CallLog callLog = new CallLog();
        callLog.setId(id);
        callLog.setCallId(id);
        callLog.setType("missed");
        callLog.setName(name);
        callLog.setNumber(number);
        // Only a contact with a user id gets the "userId" id type. A bare number gets neither
        // value.
        if (userId != null) {
            callLog.setUserId(userId);
            callLog.setIdType("userId");
        }
        // The long literal makes the sum long. Example: hour 3 gives T0 + 10,800,000.
        callLog.setTime(new Date(T0 + hour * 3_600_000L));
        db.insertAllCallLogsToDb(callLog);
    }

    private static String time(int hour) {
        // This uses the same offset as store(), so the expected text matches what the item shows.
        return AppConstants.sdfViewTimeCL.format(new Date(T0 + hour * 3_600_000L));
    }

    private static MainActivity openNotifications() {
        return openNotifications(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private static MainActivity openNotifications(MainActivity main) {
        // When the screen is reopened on the same activity, the More hub may already be showing,
        // so it is only opened when its entry is missing.
        if (main.findViewById(R.id.notificationsLayout) == null) {
            main.findViewById(R.id.moreLayout).performClick();
            assertTrue(StandIns.waitUntil(() -> main.findViewById(R.id.notificationsLayout) != null, 5));
        }
        main.findViewById(R.id.notificationsLayout).performClick();
        assertTrue(StandIns.waitUntil(() -> main.findViewById(R.id.notificationRv) != null, 5));
        // Drop any activity the setup started, so getNextStartedActivity later sees only what a
        // row click started.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** The list as shown: "# name" for a title chip, the time (its end) for an item. */
    private static List<String> rows(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.notificationRv);
        List<String> rows = new ArrayList<>();
        // Return an empty list while the list is missing or still changing. A waitUntil on the
        // size then keeps polling and does not match a half-built list.
        if (list == null || list.getAdapter() == null || list.hasPendingAdapterUpdates()) {
            return rows;
        }
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            NotificationsViewHolder holder = (NotificationsViewHolder) list.findViewHolderForAdapterPosition(i);
            // A position with no holder is not laid out yet. The whole read is then treated as
            // empty, not partial.
            if (holder == null) {
                return new ArrayList<>();
            }
            if (holder.titleChip != null) {
                rows.add("# " + holder.titleChip.getText());
            } else {
                String time = holder.timeTv.getText().toString();
                // Keep only the trailing characters, as many as one formatted time has (time(0)
                // gives the length). The max keeps the start at 0 when the text is shorter.
                rows.add(time.substring(Math.max(0, time.length() - time(0).length())));
            }
        }
        return rows;
    }

    private static NotificationsViewHolder holder(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.notificationRv);
        return (NotificationsViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static com.google.android.material.chip.Chip chip(MainActivity main, String row) {
        // rows() lists every adapter position in order, so its index is the adapter position.
        return holder(main, rows(main).indexOf(row)).titleChip;
    }
}
