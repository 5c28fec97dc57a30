/*
 * Robolectric test of the app picker. It installs fake launchable packages with chosen flags and
 * stores one existing group. It then opens AppListActivity with a group name, checks which
 * packages are listed, and checks what a tap saves. The expected list holds user apps and updated
 * system apps, but no plain system app and no app that already has a group.
 */
package rox.notification.history;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import rox.notification.history.activities.AppListActivity;
import rox.notification.history.database.ROX_NOTIFICATION_HISTORY_Database;
import rox.notification.history.model.Group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers the package both as installed and as the target of a MAIN/LAUNCHER intent, so a
     * launcher query finds it. The flags sit on one ApplicationInfo shared by both entries, so
     * either lookup sees the same flags.
     */
    private void installLaunchable(String pack, int flags) {
        ApplicationInfo application = new ApplicationInfo();
        application.packageName = pack;
        application.flags = flags;
        PackageInfo info = new PackageInfo();
        info.packageName = pack;
        info.applicationInfo = application;
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pack;
        launcher.activityInfo.name = pack + ".Main";
        launcher.activityInfo.applicationInfo = application;
        packageManager.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    @Test
    public void listsUngroupedUserAndUpdatedSystemAppsAndTapStoresTheGroup() {
        installLaunchable("com.user", 0);
        // FLAG_UPDATED_SYSTEM_APP alongside FLAG_SYSTEM is expected to keep the app listed, while
        // FLAG_SYSTEM alone on the next line hides it.
        installLaunchable("com.updated", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        installLaunchable("com.system", ApplicationInfo.FLAG_SYSTEM);
        installLaunchable("com.grouped", 0);
        ROX_NOTIFICATION_HISTORY_Database database = new ROX_NOTIFICATION_HISTORY_Database(app);
        database.open();
        // Giving com.grouped a group beforehand means the picker must leave it out.
        database.createGroup("Old", "com.grouped");
        database.close();

        // The "groupName" extra is the name that a tap is expected to store for the picked
        // package.
        AppListActivity appList = Robolectric.buildActivity(AppListActivity.class,
                new Intent(app, AppListActivity.class).putExtra("groupName", "Work")).setup().get();
        ListView list = appList.findViewById(R.id.list_apps);
        ListAdapter adapter = list.getAdapter();
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Adapter items are compared as package-name strings.
            shown.add(adapter.getItem(i));
        }
        assertTrue(shown.contains("com.user"));
        assertTrue(shown.contains("com.updated"));
        assertFalse(shown.contains("com.system"));
        assertFalse(shown.contains("com.grouped"));

        // Clicks the position where com.user appears, with no view passed; the picker is then
        // expected to finish itself.
        list.performItemClick(null, shown.indexOf("com.user"), 0);
        assertTrue(appList.isFinishing());
        database.open();
        List<Group> groups = database.getAllGroups();
        database.close();
        // Two groups: "Old" from the setup, then the new one at index 1. The test therefore
        // expects getAllGroups to return groups in insertion order.
        assertEquals(2, groups.size());
        assertEquals("Work", groups.get(1).getName());
        assertEquals("com.user", groups.get(1).getPackageName());
    }
}
