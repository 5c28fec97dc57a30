/*
 * Shows the device's launchable apps that are not yet linked to any group and lets the user pick
 * one to add under the group name passed in the launching intent. onCreate queries launcher
 * activities, reads all groups from the database once, filters the activities against the groups'
 * package names, and feeds the rest to an AppAdapter-backed list. Tapping a row reopens the same
 * database handle, stores a group pairing the name with the chosen entry, and closes the screen;
 * the back image simply closes it.
 */
package rox.notification.history.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rox.notification.history.R;
import rox.notification.history.adapter.AppAdapter;
import rox.notification.history.database.ROX_NOTIFICATION_HISTORY_Database;
import rox.notification.history.model.Group;

public class AppListActivity extends Activity {

    private ListView list_apps;
    String groupName;
    private TextView txt_header;
    private Typeface montserratLight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);

        // The name is only used later, when a row is tapped, and is passed on as received.
        groupName = getIntent().getStringExtra("groupName");

        montserratLight = Typeface.createFromAsset(getAssets(), "MontserratLight.otf");
        txt_header = (TextView) findViewById(R.id.txt_header);
        txt_header.setTypeface(montserratLight);

        // ACTION_MAIN plus CATEGORY_LAUNCHER matches activities shown in the launcher, so the
        // query yields one ResolveInfo per such activity.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> infos = getPackageManager().queryIntentActivities(intent, 0);
        getPackageManager().getInstalledApplications(0);

        ArrayList<ApplicationInfo> appsToShow = new ArrayList<>();

        // Final so the click listener below can reuse it; it is opened and closed around each use.
        final ROX_NOTIFICATION_HISTORY_Database database = new ROX_NOTIFICATION_HISTORY_Database(getApplicationContext());
        database.open();

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ArrayList<Group> allGroups = database.getAllGroups();
        // Groups are read once here, so the list is not refreshed while this screen stays open.
        database.close();

        // Updated system apps and regular apps get the same group check, while system apps that
        // were never updated are skipped.
        for (ResolveInfo info : infos) {
            if ((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                //Only list apps that do not already belong to a group
                if (allGroups.size() > 0) {
                    // A package matching any group's package name breaks out; an app is added only
                    // when the loop reaches the last group without a match. With groups for
                    // packages a, b and c, app b breaks at i=1, while app d passes i=0..2 and is
                    // added at i=2.
                    for (int i = 0; i < allGroups.size(); i++) {
                        if (!info.activityInfo.packageName.trim().equals(allGroups.get(i).getPackageName())) {
                            //Check and ADD if it is Last Item
                            if (i == allGroups.size() - 1) {
                                if (!info.activityInfo.packageName.trim().equals(allGroups.get(i))) {
                                    appsToShow.add(info.activityInfo.applicationInfo);
                                }
                            }
                        } else break;
                    }
                } else
                    appsToShow.add(info.activityInfo.applicationInfo);
            }
            else if ((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            else {
                // With no groups the loop would never run, so the app is added directly.
                if (allGroups.size() > 0) {
                    for (int i = 0; i < allGroups.size(); i++) {
                        if (!info.activityInfo.packageName.trim().equals(allGroups.get(i).getPackageName())) {
                            if (i == allGroups.size() - 1) {
                                if (!info.activityInfo.packageName.trim().equals(allGroups.get(i)))
                                    appsToShow.add(info.activityInfo.applicationInfo);
                            }
                        } else break;
                    }
                } else
                    appsToShow.add(info.activityInfo.applicationInfo);
            }

        }

        // Row positions follow the order of appsToShow, which is what getItem(position) relies on
        // when a row is clicked.
        final AppAdapter appAdapter = new AppAdapter(appsToShow, this);

        list_apps = (ListView) findViewById(R.id.list_apps);
        list_apps.setAdapter(appAdapter);

        list_apps.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reopened because the handle was closed after the groups were read.
                database.open();
                database.createGroup(groupName, appAdapter.getItem(position));
                database.close();
                finish();
            }

        });

    }

}
