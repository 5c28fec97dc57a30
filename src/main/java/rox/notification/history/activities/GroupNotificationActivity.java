/*
 * Lists the stored groups in a grid and opens a group's notifications on tap. onCreate wires the
 * back button and the grid's item listener once. onResume then rebuilds the adapter from a
 * database read on every return to the screen. The item listener reads the tapped Group back from
 * that adapter and passes its package and name to the details screen as intent extras.
 */
package rox.notification.history.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import rox.notification.history.R;
import rox.notification.history.adapter.GroupAppAdapter;
import rox.notification.history.database.ROX_NOTIFICATION_HISTORY_Database;
import rox.notification.history.model.Group;

/**
 * Shows the groups in a grid; a tapped group opens its app's notifications under the group's name.
 */
public class GroupNotificationActivity extends Activity {

    /**
     * Kept as a field because onResume, which runs after onCreate and again on each return, sets a
     * new adapter on it.
     */
    private GridView grid_groups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notification);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        grid_groups = (GridView) findViewById(R.id.grid_groups);
        grid_groups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter set by the latest onResume, so position indexes
                // the group list read at that time.
                Group group = (Group) parent.getAdapter().getItem(position);
                Intent intent = new Intent(GroupNotificationActivity.this, ROX_NOTIFICATION_HISTORY_InboxDetailsActivity.class);
                // The extra keys are plain strings; the tests read "packageName" from the started
                // intent, and the details screen shows the "group" value in its header.
                intent.putExtra("packageName", group.getPackageName());
                intent.putExtra("group", group.getName());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each return, so counts follow rows deleted on the details screen.
        ROX_NOTIFICATION_HISTORY_Database database = new ROX_NOTIFICATION_HISTORY_Database(getApplicationContext());
        database.open();
        grid_groups.setAdapter(new GroupAppAdapter(database.getAllGroups(), this));
        // The adapter already holds the list read above, so the database can be closed right
        // after.
        database.close();
    }
}
