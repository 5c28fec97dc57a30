/*
 * Records notifications that other apps post and keeps a shared list of those now showing. When
 * the listener connects, the static list is refilled from the active notifications; each post then
 * replaces any entry with the same key, and each removal drops entries by key. A posted
 * notification is also written to the inbox database unless preferences exclude it (ongoing, or
 * from apps without a launch intent) or the stored count has reached the limit. After a stored
 * write, two broadcasts tell other code to refresh its inbox views.
 */
package rox.notification.history.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import rox.notification.history.R;
import rox.notification.history.database.ROX_NOTIFICATION_HISTORY_Database;

@SuppressLint("NewApi")
public class ROX_NOTIFICATION_HISTORY_NotificationServices extends NotificationListenerService {

    /**
     * The notifications now showing: the active ones on connect, then each posted one, replacing
     * an earlier post with the same key, until it is removed.
     */
    public static ArrayList<StatusBarNotification> statusBarNotifications = new ArrayList<>();
    /**
     * Points to the running service; assigned in onCreate.
     */
    public static ROX_NOTIFICATION_HISTORY_NotificationServices notificationServices;
    SharedPreferences sharedPreferences;
    @Override
    @SuppressLint("NewApi")

    public void onNotificationPosted(StatusBarNotification sbn) {
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Removing by key before adding keeps at most one entry per key, so a progress update to
        // an existing notification replaces it rather than adding a second copy.
        removeNotification(sbn.getKey());
        statusBarNotifications.add(sbn);
        ROX_NOTIFICATION_HISTORY_Database database=new ROX_NOTIFICATION_HISTORY_Database(getApplicationContext());
        Log.d("meeting", String.valueOf(sharedPreferences.getBoolean("meeting", false)));

        database.open();


        // Ongoing notifications and, if excluded, those of apps without a launch intent are not stored
        if (sharedPreferences.getBoolean("excludeOngoingNotification", true) && sbn.isOngoing() ) {

        }
    else
        if (sharedPreferences.getBoolean("excludeSystemNotification", false) && getPackageManager().getLaunchIntentForPackage(sbn.getPackageName()) == null) {}
    else
                if((database.getInboxDetails().size())>=sharedPreferences.getInt("notificationLimit",1000)){
            // With the default limit of 1000, a database already holding 1000 inbox rows gives
            // 1000 >= 1000, so this notification is not stored.
            Toast.makeText(getApplicationContext(),"Notification Limit reached delete some notification to store future notification",Toast.LENGTH_SHORT).show();
        }
                else{
                    try {
                        // Notifications from the download provider are stored with the fixed title
                        // "Downloading..." and only their text.
                        if (sbn.getPackageName().equals("com.android.providers.downloads")) {
                            database.addInboxRecord(sbn.getPackageName(), "Downloading...", String.valueOf(sbn.getNotification().extras.get(Notification.EXTRA_TEXT)));
                        }
                        else {
                            // String.valueOf turns a missing title or text extra into the string
                            // "null" rather than throwing.
                            database.addInboxRecord(sbn.getPackageName(), String.valueOf(sbn.getNotification().extras.get(Notification.EXTRA_TITLE)), String.valueOf(sbn.getNotification().extras.get(Notification.EXTRA_TEXT)));
                        }
                        // These broadcasts run only after the insert succeeds, since an exception
                        // skips to the catch.
                        ROX_NOTIFICATION_HISTORY_NotificationServices.this.sendBroadcast(new Intent(getResources().getString(R.string.updateInboxBroadcast)));
                        ROX_NOTIFICATION_HISTORY_NotificationServices.this.sendBroadcast(new Intent(getResources().getString(R.string.updateInboxDetailsBroadcast)));

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }


        // Reached on every branch, including filtered and over-limit ones, so the database opened
        // above is always closed here.
        database.close();


    }


    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        removeNotification(sbn.getKey());
    }

    private static void removeNotification(String key) {
        // Removing through the iterator lets entries be dropped during the loop, and every
        // matching entry is removed.
        for (Iterator<StatusBarNotification> iterator = statusBarNotifications.iterator(); iterator.hasNext(); ) {
            if (iterator.next().getKey().equals(key)) {
                iterator.remove();
            }
        }
    }

    @Override
    public void onListenerConnected() {

        // Clearing first keeps a reconnect from duplicating notifications already in the list.
        statusBarNotifications.clear();
        statusBarNotifications.addAll(Arrays.asList(ROX_NOTIFICATION_HISTORY_NotificationServices.this.getActiveNotifications()));
        sharedPreferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        super.onListenerConnected();
    }

    @Override
    public void onListenerDisconnected() {

        super.onListenerDisconnected();
    }

    @Override
    public void onCreate() {
notificationServices=this;
        super.onCreate();
    }
}
