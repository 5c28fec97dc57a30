/*
 * Hands hand-built StatusBarNotification objects straight to the listener service's callbacks,
 * with no binding. It then checks what gets stored, which broadcasts go out, the static list of
 * showing notifications, and the skip rules set through default shared preferences. The service is
 * created once per test instance through Robolectric.
 */
package rox.notification.history;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Process;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import rox.notification.history.database.ROX_NOTIFICATION_HISTORY_Database;
import rox.notification.history.model.ROX_NOTIFICATION_HISTORY_InboxDetail;
import rox.notification.history.service.ROX_NOTIFICATION_HISTORY_NotificationServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ROX_NOTIFICATION_HISTORY_NotificationServices service =
            Robolectric.buildService(ROX_NOTIFICATION_HISTORY_NotificationServices.class).create().get();

    /**
     * Builds a notification with the given flags, the given title, and a text of "about " plus the
     * title. It posts it for the package with id 1 and a null tag. Every post from one package
     * therefore shares a key, so a second post counts as an update of the first.
     */
    private StatusBarNotification post(String pack, String title, int flags) {
        Notification notification = new Notification();
        notification.flags = flags;
        notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
        notification.extras.putCharSequence(Notification.EXTRA_TEXT, "about " + title);
        StatusBarNotification sbn = new StatusBarNotification(pack, pack, 1, null, 0, 0, 0, notification,
                Process.myUserHandle(), System.currentTimeMillis());
        service.onNotificationPosted(sbn);
        return sbn;
    }

    private List<ROX_NOTIFICATION_HISTORY_InboxDetail> stored() {
        ROX_NOTIFICATION_HISTORY_Database database = new ROX_NOTIFICATION_HISTORY_Database(app);
        database.open();
        List<ROX_NOTIFICATION_HISTORY_InboxDetail> rows = database.getInboxDetails();
        database.close();
        return rows;
    }

    @Test
    public void postedNotificationIsStoredAndBothRefreshBroadcastsGoOut() {
        post(app.getPackageName(), "Hello", 0);

        // The stored title and text come from EXTRA_TITLE and EXTRA_TEXT.
        ROX_NOTIFICATION_HISTORY_InboxDetail row = stored().get(0);
        assertEquals(app.getPackageName(), row.getPackageName());
        assertEquals("Hello", row.getTitle());
        assertEquals("about Hello", row.getText());
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        assertTrue(actions.contains(app.getString(R.string.updateInboxBroadcast)));
        // A single post sends both refresh broadcasts, one for the inbox and one for the details
        // screen.
        assertTrue(actions.contains(app.getString(R.string.updateInboxDetailsBroadcast)));
    }

    @Test
    public void heldListKeepsOnlyTheShowingNotifications() {
        // The list is static and lives on between tests, so it is cleared first.
        List<StatusBarNotification> held = ROX_NOTIFICATION_HISTORY_NotificationServices.statusBarNotifications;
        held.clear();
        post(app.getPackageName(), "First", 0);
        StatusBarNotification update = post(app.getPackageName(), "Update", 0);
        // Same package, id and tag: the update replaces the first entry instead of adding a
        // second.
        assertEquals(1, held.size());
        service.onNotificationRemoved(update);
        assertEquals(0, held.size());

        shadowOf(service).addActiveNotification(update);
        // Connecting twice while one notification is active still leaves one entry, so
        // reconnecting must not add duplicates.
        service.onListenerConnected();
        service.onListenerConnected();
        assertEquals(1, held.size());
    }

    @Test
    public void skipRulesDownloadsTitleAndLimit() {
        // With default preferences an ongoing notification is not stored.
        post(app.getPackageName(), "Playing", Notification.FLAG_ONGOING_EVENT);
        assertEquals(0, stored().size());

        post("com.android.providers.downloads", "file.zip", 0);
        // Notifications from the download provider are stored with the fixed title
        // "Downloading..." in place of their own.
        assertEquals("Downloading...", stored().get(0).getTitle());

        // Turns the ongoing exclusion off and the system exclusion on. A package with no launcher
        // entry is then skipped, while the ongoing post is now stored, bringing the count to 2.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("excludeOngoingNotification", false)
                .putBoolean("excludeSystemNotification", true).commit();
        post("com.example.nolauncher", "Hidden", 0);
        assertEquals(1, stored().size());
        post(app.getPackageName(), "Playing", Notification.FLAG_ONGOING_EVENT);
        assertEquals(2, stored().size());

        // No toast has appeared yet, so the limit message checked below can only come from
        // reaching the limit.
        assertNull(ShadowToast.getTextOfLatestToast());
        // With a limit of 2 and two rows already stored, the third post is not stored and a toast
        // beginning "Notification Limit reached" is shown.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("notificationLimit", 2).commit();
        post(app.getPackageName(), "Over", 0);
        assertEquals(2, stored().size());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Notification Limit reached"));
    }
}
