/*
 * Tests the per-app details screen opened for this app's own package. The data is two rows of that
 * package, today and yesterday, plus one row of another package. The tests check that only the
 * chosen package is listed under its app label and that clean-all touches only that package. They
 * also check that tapping a row launches the app and removes that row. stored counts the rows left
 * in the database for a package.
 */
package rox.notification.history;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rox.notification.history.activities.ROX_NOTIFICATION_HISTORY_InboxDetailsActivity;
import rox.notification.history.activities.StartActivity;
import rox.notification.history.database.ROX_NOTIFICATION_HISTORY_Database;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InboxDetailsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ROX_NOTIFICATION_HISTORY_InboxDetailsActivity details;
    private ListView list;

    @Before
    public void openOwnAppsNotifications() {
        InboxActivityTest.store(app.getPackageName(), 0);
        // Yesterday's row is still expected in the list, so this screen shows every stored row of
        // the package, not just today's.
        InboxActivityTest.store(app.getPackageName(), 1);
        InboxActivityTest.store("com.other", 0);
        InboxActivityTest.grantAccess(app);
        details = Robolectric.buildActivity(ROX_NOTIFICATION_HISTORY_InboxDetailsActivity.class,
                new Intent(app, ROX_NOTIFICATION_HISTORY_InboxDetailsActivity.class).putExtra("packageName", app.getPackageName()))
                .setup().get();
        list = details.findViewById(R.id.list_notification);
    }

    private int stored(String pack) {
        ROX_NOTIFICATION_HISTORY_Database database = new ROX_NOTIFICATION_HISTORY_Database(app);
        database.open();
        int count = database.getInboxDetailsForPackage(pack).size();
        database.close();
        return count;
    }

    @Test
    public void listsOnePackageUnderTheAppName() {
        assertEquals(2, list.getAdapter().getCount());
        // The header is the app's label followed by " Notifications".
        assertEquals("Notification History Notifications", ((TextView) details.findViewById(R.id.txt_header)).getText().toString());
    }

    @Test
    public void cleanAllRemovesOnlyThisPackage() {
        // Clean-all here uses the same yes/no panel as the inbox, confirmed with txt_yes.
        details.findViewById(R.id.img_clean_all_notification).performClick();
        details.findViewById(R.id.txt_yes).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, stored(app.getPackageName()));
        // The other package keeps its single row.
        assertEquals(1, stored("com.other"));
    }

    @Test
    public void rowLaunchesTheAppAndDeletesThatRow() {
        list.performItemClick(null, 0, 0);
        // Launching the app's own package resolves to its StartActivity.
        assertEquals(StartActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // The tapped row is removed both from the list and from storage, leaving the package's
        // other row.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, stored(app.getPackageName()));
    }
}
