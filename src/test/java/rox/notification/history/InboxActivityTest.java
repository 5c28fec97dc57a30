/*
 * Robolectric tests of the inbox screen. Rows are inserted straight into the "inbox" table with
 * chosen times, listener access is granted through the secure setting, and a fresh activity is
 * built for each test. The tests read the list items to check section headers for each time range,
 * check that the chosen range button is painted green, and step through the clean-all prompt. They
 * also check the reload on the refresh broadcast and the jump to settings when access is missing.
 * store and grantAccess are package-visible so the other screen tests can reuse them.
 */
package rox.notification.history;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import rox.notification.history.activities.ROX_NOTIFICATION_HISTORY_InboxActivity;
import rox.notification.history.activities.ROX_NOTIFICATION_HISTORY_InboxDetailsActivity;
import rox.notification.history.database.ROX_NOTIFICATION_HISTORY_Database;
import rox.notification.history.model.ROX_NOTIFICATION_HISTORY_InboxDetail;
import rox.notification.history.service.ROX_NOTIFICATION_HISTORY_NotificationServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InboxActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Stores a row at noon, the given number of days back, or a minute ago (a recent row) for 0. */
    static void store(String pack, int daysBack) {
        Calendar time = Calendar.getInstance();
        // The minute goes back first in every case; for days back the hour is then set to 12. For
        // example, daysBack 3 gives the current minute less one, at hour 12, three dates ago.
        time.add(Calendar.MINUTE, -1);
        if (daysBack > 0) {
            time.set(Calendar.HOUR_OF_DAY, 12);
            time.add(Calendar.DATE, -daysBack);
        }
        store(pack, time.getTimeInMillis());
    }

    /**
     * Inserting through the raw writable database, rather than the helper's insert methods, lets
     * the test set the time column to any value.
     */
    static void store(String pack, long time) {
        ContentValues row = new ContentValues();
        row.put("package", pack);
        row.put("title", "title " + pack);
        row.put("text", "text");
        row.put("time", time);
        ROX_NOTIFICATION_HISTORY_Database database = new ROX_NOTIFICATION_HISTORY_Database(RuntimeEnvironment.getApplication());
        database.open();
        database.getWritableDatabase().insert("inbox", null, row);
        database.close();
    }

    static void grantAccess(Application app) {
        // Listing the service's flattened component name in enabled_notification_listeners is how
        // access is granted here. Without it, the last test expects the settings screen to open.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, ROX_NOTIFICATION_HISTORY_NotificationServices.class).flattenToString());
    }

    private ROX_NOTIFICATION_HISTORY_InboxActivity inbox() {
        grantAccess(app);
        return Robolectric.buildActivity(ROX_NOTIFICATION_HISTORY_InboxActivity.class).setup().get();
    }

    /**
     * Joins each row's header label, or "-" for a row that is not a header, and ends each entry
     * with "|". For example, a Today header followed by one plain row gives "Today|-|".
     */
    private static String headers(ListView list) {
        StringBuilder headers = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ROX_NOTIFICATION_HISTORY_InboxDetail row = (ROX_NOTIFICATION_HISTORY_InboxDetail) list.getAdapter().getItem(i);
            headers.append(row.isHeader() ? row.getHeader() : "-").append("|");
        }
        return headers.toString();
    }

    private static boolean highlighted(ROX_NOTIFICATION_HISTORY_InboxActivity inbox, int id) {
        // A button counts as highlighted when its background is a ColorDrawable of the green color
        // resource; any other background type would throw ClassCastException here.
        return ((ColorDrawable) inbox.findViewById(id).getBackground()).getColor() == inbox.getColor(R.color.green);
    }

    @Test
    public void sectionsFollowTheChosenRangeAndTheOldDayIsDeleted() {
        // Rows are stored 0, 1, 3 and 4 days back. The 4-day row is expected to be deleted from
        // storage once the inbox opens.
        store("com.today", 0);
        store("com.yesterday", 1);
        store("com.older", 3);
        store("com.expired", 4);
        ROX_NOTIFICATION_HISTORY_InboxActivity inbox = inbox();
        ListView list = inbox.findViewById(R.id.list_notification);

        // The default range lists only today's row, under a single Today section.
        assertEquals("Today|", headers(list));
        assertTrue(highlighted(inbox, R.id.linear_today));

        // The duration button reveals the range options, and picking a range hides them again, as
        // checked below.
        inbox.findViewById(R.id.img_duration).performClick();
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.linear_duration_option).getVisibility());
        inbox.findViewById(R.id.linear_three_day).performClick();
        Calendar threeDaysBack = Calendar.getInstance();
        threeDaysBack.add(Calendar.DATE, -3);
        // Three sections, one per day: Today, Yesterday, then the 3-day-old row headed by its date
        // in dd,MM,yyyy form.
        assertEquals("Today|Yesterday|" + new SimpleDateFormat("dd,MM,yyyy").format(threeDaysBack.getTime()) + "|",
                headers(list));
        assertTrue(highlighted(inbox, R.id.linear_three_day));
        assertFalse(highlighted(inbox, R.id.linear_today));
        assertEquals(View.GONE, inbox.findViewById(R.id.linear_duration_option).getVisibility());

        ROX_NOTIFICATION_HISTORY_Database database = new ROX_NOTIFICATION_HISTORY_Database(app);
        database.open();
        // Only the 4-day row is gone from storage; the three rows within range remain.
        assertEquals(3, database.getInboxDetails().size());
        assertEquals(0, database.getInboxDetailsForPackage("com.expired").size());
        database.close();
    }

    @Test
    public void recentListsTheRowsOfTheCurrentMinute() {
        // The service stores a notification at its minute with the seconds zeroed.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.SECOND, 0);
        // The row lands at second zero of the current minute, and the Recent range is expected to
        // list it under a single Recent header.
        now.set(Calendar.MILLISECOND, 999);
        store("com.now", now.getTimeInMillis());
        ROX_NOTIFICATION_HISTORY_InboxActivity inbox = inbox();
        inbox.findViewById(R.id.img_duration).performClick();
        inbox.findViewById(R.id.linear_recent).performClick();
        assertEquals("Recent|", headers((ListView) inbox.findViewById(R.id.list_notification)));
    }

    @Test
    public void recycledRowOfAnUninstalledAppDropsTheOldIcon() {
        ColorDrawable ownIcon = new ColorDrawable(Color.BLUE);
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), ownIcon);
        // The first row uses the app's own package with a known icon; the second belongs to a
        // package that is not installed, so no icon can be found for it.
        store(app.getPackageName(), 0);
        store("com.gone", 0);
        ListView list = inbox().findViewById(R.id.list_notification);
        // getView with a null view builds a new row. Passing that row back for position 1 imitates
        // the list reusing it.
        View row = list.getAdapter().getView(0, null, list);
        assertSame(ownIcon, ((ImageView) row.findViewById(R.id.img_app)).getDrawable());
        list.getAdapter().getView(1, row, list);
        // The uninstalled app's row must not keep the icon left from its earlier binding.
        assertNotSame(ownIcon, ((ImageView) row.findViewById(R.id.img_app)).getDrawable());
    }

    @Test
    public void cleanAllAsksFirstThenEmptiesTheList() {
        store("com.a", 0);
        store("com.b", 0);
        ROX_NOTIFICATION_HISTORY_InboxActivity inbox = inbox();
        ListView list = inbox.findViewById(R.id.list_notification);
        View options = inbox.findViewById(R.id.linear_delete_options);
        // The list must be laid out with visible rows before clearing, so the clear acts on a
        // showing list.
        assertTrue(list.getHeight() > 0 && list.getChildCount() > 0);

        // The clean-all button first shows a yes/no panel. No hides the panel and keeps both rows;
        // yes empties the list and hides the clean-all button itself.
        inbox.findViewById(R.id.img_clean_all_notification).performClick();
        assertEquals(View.VISIBLE, options.getVisibility());
        inbox.findViewById(R.id.txt_no).performClick();
        assertEquals(View.GONE, options.getVisibility());
        assertEquals(2, list.getAdapter().getCount());

        inbox.findViewById(R.id.img_clean_all_notification).performClick();
        inbox.findViewById(R.id.txt_yes).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, inbox.findViewById(R.id.img_clean_all_notification).getVisibility());
    }

    @Test
    public void rowOpensDetailsAndBroadcastReloads() {
        ROX_NOTIFICATION_HISTORY_InboxActivity inbox = inbox();
        ListView list = inbox.findViewById(R.id.list_notification);
        // The list starts empty, so the row stored next can only appear through the broadcast.
        assertEquals(0, list.getAdapter().getCount());

        store("com.a", 0);
        app.sendBroadcast(new Intent(app.getString(R.string.updateInboxBroadcast)));
        // Idling the main looper delivers the broadcast before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());

        // Tapping a row opens the details screen with that row's package in the "packageName"
        // extra.
        list.performItemClick(null, 0, 0);
        Intent details = shadowOf(inbox).getNextStartedActivity();
        assertEquals(ROX_NOTIFICATION_HISTORY_InboxDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("com.a", details.getStringExtra("packageName"));
    }

    @Test
    public void listenerAccessOpensSettingsWhenMissingAndEnablesTheServiceWhenGranted() {
        // Built without granted access, the activity is expected to start the notification
        // listener settings screen.
        ROX_NOTIFICATION_HISTORY_InboxActivity inbox = Robolectric.buildActivity(ROX_NOTIFICATION_HISTORY_InboxActivity.class).setup().get();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(inbox).getNextStartedActivity().getAction());

        inbox = inbox();
        // With access granted, no activity is started and the listener service component is
        // enabled.
        assertNull(shadowOf(inbox).getNextStartedActivity());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(
                new ComponentName(app, ROX_NOTIFICATION_HISTORY_NotificationServices.class)));
    }
}
