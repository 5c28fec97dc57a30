/*
 * Drives GroupNotificationActivity against a database seeded with one group, "Family", for this
 * app's own package, plus one inbox row for it. Setup captures the first grid cell, and each test
 * clicks the delete or rename button on that cell. The confirmation is fetched as the newest
 * dialog shown. stored reopens the database, so the tests check what was saved apart from what the
 * adapter holds.
 */
package rox.notification.history;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import rox.notification.history.activities.GroupNotificationActivity;
import rox.notification.history.activities.ROX_NOTIFICATION_HISTORY_InboxDetailsActivity;
import rox.notification.history.adapter.GroupAppAdapter;
import rox.notification.history.database.ROX_NOTIFICATION_HISTORY_Database;
import rox.notification.history.model.Group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupNotificationActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private GroupNotificationActivity groups;
    private GridView grid;
    private View cell;

    @Before
    public void openGroups() {
        ROX_NOTIFICATION_HISTORY_Database database = new ROX_NOTIFICATION_HISTORY_Database(app);
        database.open();
        // The app's own package is used because the package manager knows it, so the cell can load
        // an icon for it.
        database.createGroup("Family", app.getPackageName());
        // This single row is what makes the cell's count read "1".
        database.addInboxRecord(app.getPackageName(), "Hi", "there");
        database.close();
        // Robolectric knows no icon of an installed app unless it is given one.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new ColorDrawable(Color.BLUE));
        groups = Robolectric.buildActivity(GroupNotificationActivity.class).setup().get();
        grid = groups.findViewById(R.id.grid_groups);
        // Child 0 exists only because setup has already laid out the grid.
        cell = grid.getChildAt(0);
    }

    private List<Group> stored() {
        ROX_NOTIFICATION_HISTORY_Database database = new ROX_NOTIFICATION_HISTORY_Database(app);
        database.open();
        List<Group> all = database.getAllGroups();
        database.close();
        return all;
    }

    private Dialog dialogAfterClicking(int id) {
        cell.findViewById(id).performClick();
        // The click is expected to show a dialog, which is read back as the latest one so its
        // buttons can be clicked by id.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void gridShowsTheGroupAndTapOpensItsNotificationsUnderItsName() {
        assertEquals("Family", ((TextView) cell.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("1", ((TextView) cell.findViewById(R.id.txt_notification_count)).getText().toString());

        // The click goes through the grid's item listener, which starts the details screen with
        // the group's extras.
        grid.performItemClick(cell, 0, 0);
        Intent intent = shadowOf(groups).getNextStartedActivity();
        assertEquals(app.getPackageName(), intent.getStringExtra("packageName"));
        // Listener access is granted before the details screen is built from the captured intent,
        // as the inbox tests do.
        InboxActivityTest.grantAccess(app);
        ROX_NOTIFICATION_HISTORY_InboxDetailsActivity details =
                Robolectric.buildActivity(ROX_NOTIFICATION_HISTORY_InboxDetailsActivity.class, intent).setup().get();
        // The header is the "group" extra "Family" followed by " Notifications".
        assertEquals("Family Notifications", ((TextView) details.findViewById(R.id.txt_header)).getText().toString());
    }

    @Test
    public void deleteAfterConfirmRemovesTheGroup() {
        dialogAfterClicking(R.id.img_delete_group).findViewById(R.id.txt_ok).performClick();
        // Deleting must empty both the adapter shown and the stored groups.
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(0, stored().size());
    }

    @Test
    public void recycledCellOfAnUninstalledAppActsOnItsOwnGroup() {
        ROX_NOTIFICATION_HISTORY_Database database = new ROX_NOTIFICATION_HISTORY_Database(app);
        database.open();
        database.createGroup("Old", "com.gone");
        database.addInboxRecord("com.gone", "a", "b");
        database.addInboxRecord("com.gone", "c", "d");
        GroupAppAdapter adapter = new GroupAppAdapter(database.getAllGroups(), groups);
        database.close();
        // Binds position 1, the group of a package that is not installed, into the cell that
        // showed Family, as a grid does when it reuses views. The count shows 2 from the two rows
        // stored above.
        adapter.getView(1, cell, grid);
        assertEquals("2", ((TextView) cell.findViewById(R.id.txt_notification_count)).getText().toString());

        // Deleting from the reused cell must remove "Old", the group now bound to it, and leave
        // "Family".
        dialogAfterClicking(R.id.img_delete_group).findViewById(R.id.txt_ok).performClick();
        assertEquals("Family", stored().get(0).getName());
        assertEquals(1, stored().size());
    }

    @Test
    public void renameSavesTheTrimmedNameAndRejectsEmpty() {
        Dialog dialog = dialogAfterClicking(R.id.img_rename_group);
        EditText name = dialog.findViewById(R.id.edt_group);
        // A name that is only whitespace is refused with a toast, and the stored name stays
        // "Family".
        name.setText(" ");
        dialog.findViewById(R.id.txt_ok).performClick();
        assertEquals("Invalid Group Name", ShadowToast.getTextOfLatestToast());
        assertEquals("Family", stored().get(0).getName());

        // The surrounding spaces are trimmed before saving, and the Group in the adapter carries
        // the new name as well.
        name.setText("  Work  ");
        dialog.findViewById(R.id.txt_ok).performClick();
        assertEquals("Work", stored().get(0).getName());
        assertEquals("Work", ((Group) grid.getAdapter().getItem(0)).getName());
    }
}
