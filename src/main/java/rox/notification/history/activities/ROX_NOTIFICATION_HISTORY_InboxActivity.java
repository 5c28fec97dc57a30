/*
 * Shows stored notifications grouped into time sections, with controls to pick how far back to
 * look, to clear everything, and to open settings or a per-app detail screen. On creation it loads
 * ads and deletes one old day from the database based on a saved day limit. It then either sends
 * the user to the notification-listener settings or enables the listener service component. The
 * selected range lives in timePosition, and every path that changes the data or the range ends in
 * updateInbox, which queries the database in stages, marks the first row of each stage as a header
 * and rebinds the list. A broadcast receiver registered while the screen is resumed lets other
 * components trigger the same reload.
 */
package rox.notification.history.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import rox.notification.history.R;
import rox.notification.history.adapter.ROX_NOTIFICATION_HISTORY_InboxAdapter;
import rox.notification.history.database.ROX_NOTIFICATION_HISTORY_Database;
import rox.notification.history.model.ROX_NOTIFICATION_HISTORY_InboxDetail;
import rox.notification.history.service.ROX_NOTIFICATION_HISTORY_NotificationServices;

/**
 * Activity holding both the list and two pop-up panels, the delete confirmation and the duration
 * choice, whose visibility and icon images are kept in step by the click handlers and
 * dispatchTouchEvent.
 */
@SuppressLint("NewApi")
public class ROX_NOTIFICATION_HISTORY_InboxActivity extends Activity {

    private Typeface montserratRegular, montserratLight;

    private TextView txt_no, txt_header, txt_yes, txt_recent, txt_today, txt_yesterday, txt_two_day, txt_three_day;
    private ListView list_notification;
    /**
     * Index in the current result list where the next section starts; updateInbox sets it to the
     * list size before each new query so setHeader marks the first appended row.
     */
    private int count;
    /**
     * Last row marked as a section header by setHeader.
     */
    private ROX_NOTIFICATION_HISTORY_InboxDetail inboxDetail;
    private LinearLayout linear_delete_options, linear_duration_option, linear_recent, linear_today, linear_yesterday, linear_two_day, linear_three_day;
    private ImageView img_clean_all_notification, img_duration;
    private ImageView img_setting;
    private InterstitialAd interstitialAd;
    private AdView adView;


    /**
     * Created once with the activity so onPause unregisters the same instance that onResume
     * registered.
     */
    private UpdateInboxBroadcast updateInboxBroadcast = new UpdateInboxBroadcast();

    /**
     * Selected range: 0 shows recent rows, 1 adds today, 2 adds yesterday, and 3 and 4 add older
     * days. It matches the order of the duration rows in setViews and the cases in updateInbox and
     * setSelection. It starts at 1, so Today is highlighted on first show.
     */
    private int timePosition = 1;

    /**
     * Filled by updateInbox with one Calendar per listed row, then pruned by day of month.
     */
    ArrayList<Calendar> days = new ArrayList<Calendar>();
    SharedPreferences sharedPreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rox_notification_history_activity_inbox);
        initBannerAd();
        // The interstitial is loaded up front so it may be ready when the settings icon is tapped;
        // the listener in setViews requests the next one after each dismissal.
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.facebook_fullscreen_id));
        interstitialAd.loadAd();
        montserratLight = Typeface.createFromAsset(getAssets(), "MontserratLight.otf");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The saved day limit defaults to 3, which makes deleteOldNotification delete the day four
        // days back and everything older.
        deleteOldNotification(sharedPreferences.getInt(getResources().getString(R.string.daylimit), 3));
        // The secure setting lists the components granted notification access; a null value, or
        // one without this package name, means access has not been granted yet.
        String notificationListenerString = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");

        if (notificationListenerString == null || !notificationListenerString.contains(getPackageName())) {
            // Opens the system screen where the user grants access; the inbox still builds below
            // and reloads on return through onResume.
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            startActivity(intent);
        } else {
            // With access granted, makes sure the listener service component is enabled;
            // DONT_KILL_APP keeps the process running after the change.
            getPackageManager().setComponentEnabledSetting(new ComponentName(this, ROX_NOTIFICATION_HISTORY_NotificationServices.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        }
        setViews();


    }

    @Override
    protected void onPause() {
        // Must pair with the registration in onResume, since unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(updateInboxBroadcast);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Registered only while in the foreground, and each broadcast with this action reloads the
        // list. updateInbox also runs here so that data stored while paused appears on return.
        registerReceiver(updateInboxBroadcast, new IntentFilter(getResources().getString(R.string.updateInboxBroadcast)));
        updateInbox();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void setViews() {
        img_setting = (ImageView) findViewById(R.id.img_setting);
        // With a loaded interstitial, settings opens only after the ad is dismissed; otherwise it
        // opens at once. Both paths use request code 456.
        img_setting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                            // Interstitial displayed callback
                        }

                        // On dismissal the next ad is requested first and then settings opens, so
                        // a later tap can show an ad again.
                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            // Interstitial dismissed callback
                            interstitialAd.loadAd();
                            Intent intent = new Intent(ROX_NOTIFICATION_HISTORY_InboxActivity.this, ROX_NOTIFICATION_HISTORY_SettingActivity.class);
                            startActivityForResult(intent, 456);
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // Ad error callback

                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            // Interstitial ad is loaded and ready to be displayed
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            // Ad clicked callback
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            // Ad impression logged callback
                        }
                    });
                    // Settings is started from the dismiss callback, not here, so nothing opens
                    // while the ad is on screen.
                    interstitialAd.show();
                } else {
                    Intent intent = new Intent(ROX_NOTIFICATION_HISTORY_InboxActivity.this, ROX_NOTIFICATION_HISTORY_SettingActivity.class);
                    startActivityForResult(intent, 456);

                }



            }
        });
        txt_no = (TextView) findViewById(R.id.txt_no);
        txt_yes = (TextView) findViewById(R.id.txt_yes);
        txt_recent = (TextView) findViewById(R.id.txt_recent);
        txt_today = (TextView) findViewById(R.id.txt_today);
        txt_yesterday = (TextView) findViewById(R.id.txt_yesterday);
        txt_two_day = (TextView) findViewById(R.id.txt_two_day);
        txt_three_day = (TextView) findViewById(R.id.txt_three_day);
        img_duration = (ImageView) findViewById(R.id.img_duration);
        linear_duration_option = (LinearLayout) findViewById(R.id.linear_duration_option);
        linear_delete_options = (LinearLayout) findViewById(R.id.linear_delete_options);
        linear_recent = (LinearLayout) findViewById(R.id.linear_recent);
        linear_today = (LinearLayout) findViewById(R.id.linear_today);
        linear_yesterday = (LinearLayout) findViewById(R.id.linear_yesterday);
        linear_two_day = (LinearLayout) findViewById(R.id.linear_two_day);
        linear_three_day = (LinearLayout) findViewById(R.id.linear_three_day);
        montserratRegular = Typeface.createFromAsset(getAssets(), "MontserratRegular.otf");
        montserratLight = Typeface.createFromAsset(getAssets(), "MontserratLight.otf");
        txt_header = (TextView) findViewById(R.id.txt_header);
        txt_header.setTypeface(montserratLight);
        findViewById(R.id.img_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txt_no.setTypeface(montserratRegular);
        txt_yes.setTypeface(montserratRegular);
        txt_recent.setTypeface(montserratRegular);
        txt_today.setTypeface(montserratRegular);
        txt_yesterday.setTypeface(montserratRegular);
        txt_two_day.setTypeface(montserratRegular);
        txt_three_day.setTypeface(montserratRegular);

        list_notification = (ListView) findViewById(R.id.list_notification);
        // resetSelection paints all duration rows neutral and setSelection then highlights the row
        // for timePosition; both need the rows found above.
        resetSelection();
        setSelection();
        img_clean_all_notification = (ImageView) findViewById(R.id.img_clean_all_notification);
        img_clean_all_notification.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the delete confirmation, always closes the duration panel, and swaps the
                // clean icon to its highlighted image while the confirmation is visible.
                linear_delete_options.setVisibility(linear_delete_options.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                linear_duration_option.setVisibility(View.GONE);
                img_clean_all_notification.setImageResource(linear_delete_options.getVisibility() == View.GONE ? R.drawable.clean : R.drawable.clean_hower);
                img_duration.setImageResource(R.drawable.duration);

            }
        });
        txt_yes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the confirmation, deletes every stored notification through the database,
                // then reloads so the list and the clean icon reflect the emptied table.
                linear_delete_options.setVisibility(View.GONE);
                ROX_NOTIFICATION_HISTORY_Database database = new ROX_NOTIFICATION_HISTORY_Database(getApplicationContext());
                database.open();
                database.clearNotificationBox();
                database.close();


                updateInbox();
            }
        });
        txt_no.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                linear_delete_options.setVisibility(View.GONE);
                img_clean_all_notification.setImageResource(R.drawable.clean);

            }
        });

        // Mirrors the clean icon handler: toggles the duration panel, highlights its icon while
        // open, and closes the delete confirmation.
        img_duration.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                linear_duration_option.setVisibility(linear_duration_option.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                img_duration.setImageResource(linear_duration_option.getVisibility() == View.GONE ? R.drawable.duration : R.drawable.duration_hower);

                linear_delete_options.setVisibility(View.GONE);
                img_clean_all_notification.setImageResource(R.drawable.clean);
            }
        });
        // Each duration row sets timePosition and reloads through setTimePosition, then moves the
        // highlight; the numbers 0 to 4 must match the cases in updateInbox.
        linear_recent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setTimePosition(0);
                setSelection();
            }
        });
        linear_today.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setTimePosition(1);
                setSelection();

            }
        });
        linear_yesterday.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimePosition(2);
                setSelection();
            }
        });
        linear_two_day.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimePosition(3);
                setSelection();
            }
        });
        linear_three_day.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimePosition(4);
                setSelection();
            }
        });

        // First load of the list; onResume loads it again once the activity resumes.
        updateInbox();
    }

    private void setBackTextColor(LinearLayout linear, TextView txt) {

        // The two-argument getColor exists from API 23 on, and older versions use the
        // single-argument form; a null theme is passed.
        if (Build.VERSION.SDK_INT >= 23) {
            linear.setBackgroundColor(getResources().getColor(R.color.green, null));
        } else {
            linear.setBackgroundColor(getResources().getColor(R.color.green));
        }

        txt.setTextColor(Color.parseColor("#FFFFFF"));

    }

    /**
     * Base colours for all five duration rows; setSelection calls this before highlighting so that
     * only one row is green.
     */
    private void resetSelection() {
        linear_recent.setBackgroundColor(Color.parseColor("#FFFFFF"));
        linear_today.setBackgroundColor(Color.parseColor("#FFFFFF"));
        linear_yesterday.setBackgroundColor(Color.parseColor("#FFFFFF"));
        linear_two_day.setBackgroundColor(Color.parseColor("#FFFFFF"));
        linear_three_day.setBackgroundColor(Color.parseColor("#FFFFFF"));
        txt_recent.setTextColor(Color.parseColor("#515151"));
        txt_today.setTextColor(Color.parseColor("#515151"));
        txt_yesterday.setTextColor(Color.parseColor("#515151"));
        txt_two_day.setTextColor(Color.parseColor("#515151"));
        txt_three_day.setTextColor(Color.parseColor("#515151"));
    }

    /**
     * Reloads the data before closing the duration panel and resetting its icon; callers then call
     * setSelection to move the highlight.
     */
    private void setTimePosition(int position) {
        timePosition = position;
        updateInbox();
        linear_duration_option.setVisibility(View.GONE);
        img_duration.setImageResource(R.drawable.duration);

    }

    private void setSelection() {

        resetSelection();
        switch (timePosition) {
            case 0:
                setBackTextColor(linear_recent, txt_recent);
                break;
            case 1:
                setBackTextColor(linear_today, txt_today);
                break;
            case 2:
                setBackTextColor(linear_yesterday, txt_yesterday);
                break;
            case 3:
                setBackTextColor(linear_two_day, txt_two_day);
                break;
            case 4:
                setBackTextColor(linear_three_day, txt_three_day);
                break;
        }
    }

    /**
     * Builds the list by running one query per section, newest first, into the same list, dropping
     * rows already present by time and marking the first row of each section with setHeader. Each
     * higher timePosition repeats the steps of the lower ones and adds one more, older range. The
     * Calendar objects are reused between stages, so each stage's bounds depend on what the
     * previous stage left in them.
     */
    private void updateInbox() {
        ROX_NOTIFICATION_HISTORY_Database database = new ROX_NOTIFICATION_HISTORY_Database(getApplicationContext());
        database.open();
        Calendar calendarMin = Calendar.getInstance();
        Calendar calendarMax = Calendar.getInstance();
        ArrayList<ROX_NOTIFICATION_HISTORY_InboxDetail> inboxDetails = new ArrayList<ROX_NOTIFICATION_HISTORY_InboxDetail>();
        switch (timePosition) {

            case 0:
                inboxDetails.clear();
                calendarMin = Calendar.getInstance();
                calendarMax = Calendar.getInstance();
                // The lower bound's seconds are zeroed and it moves back ten minutes; the upper
                // bound's go to 59, so rows stored in the current minute are included. At 14:37:25
                // the window is 14:27:00 to 14:37:59, with milliseconds kept. At 14:05 the minute
                // becomes -5, and the lenient Calendar rolls it to 13:55 of the previous hour.
                calendarMin.set(Calendar.SECOND, 0);
                calendarMax.set(Calendar.SECOND, 59);

                calendarMin.set(Calendar.MINUTE, calendarMin.get(Calendar.MINUTE) - 10);
                inboxDetails.addAll(database.getInboxDetails(calendarMin.getTimeInMillis(), calendarMax.getTimeInMillis()));
                // count is 0 here, so the first recent row, if any, carries the Recent header.
                count = 0;
                setHeader(inboxDetails, "Recent", count);
                removeDuplicate(inboxDetails);

                break;
            case 1:
                inboxDetails.clear();
                calendarMin = Calendar.getInstance();
                calendarMax = Calendar.getInstance();
                calendarMin.set(Calendar.SECOND, 0);
                calendarMax.set(Calendar.SECOND, 59);

                calendarMin.set(Calendar.MINUTE, calendarMin.get(Calendar.MINUTE) - 10);
                inboxDetails.addAll(database.getInboxDetails(calendarMin.getTimeInMillis(), calendarMax.getTimeInMillis()));
                count = 0;
                setHeader(inboxDetails, "Recent", count);


                // Rows from the recent window now occupy indexes 0 to count-1.
                count = inboxDetails.size();

                // Widens the range to the whole current day, 00:00:00 to 23:59:59. Rows already
                // fetched for the recent window come back again and are removed by
                // removeDuplicate, which keeps the earlier copies.
                calendarMin.set(Calendar.MINUTE, 0);
                calendarMin.set(Calendar.SECOND, 0);
                calendarMin.set(Calendar.HOUR_OF_DAY, 0);
                calendarMax.set(Calendar.HOUR_OF_DAY, 23);
                calendarMax.set(Calendar.MINUTE, 59);
                calendarMax.set(Calendar.SECOND, 59);
                inboxDetails.addAll(database.getInboxDetails(calendarMin.getTimeInMillis(), calendarMax.getTimeInMillis()));
                removeDuplicate(inboxDetails);
                // Index 0 is passed, so the first row's label becomes Today, replacing Recent.
                setHeader(inboxDetails, "Today", 0);

                break;
            case 2:
                inboxDetails.clear();
                calendarMin = Calendar.getInstance();
                calendarMax = Calendar.getInstance();
                calendarMin.set(Calendar.SECOND, 0);
                calendarMax.set(Calendar.SECOND, 59);

                calendarMin.set(Calendar.MINUTE, calendarMin.get(Calendar.MINUTE) - 10);
                inboxDetails.addAll(database.getInboxDetails(calendarMin.getTimeInMillis(), calendarMax.getTimeInMillis()));
                count = 0;
                setHeader(inboxDetails, "Recent", count);


                count = inboxDetails.size();

                calendarMin.set(Calendar.MINUTE, 0);
                calendarMin.set(Calendar.SECOND, 0);
                calendarMin.set(Calendar.HOUR_OF_DAY, 0);
                calendarMax.set(Calendar.HOUR_OF_DAY, 23);
                calendarMax.set(Calendar.MINUTE, 59);
                calendarMax.set(Calendar.SECOND, 59);
                inboxDetails.addAll(database.getInboxDetails(calendarMin.getTimeInMillis(), calendarMax.getTimeInMillis()));
                removeDuplicate(inboxDetails);
                setHeader(inboxDetails, "Today", 0);

                count = inboxDetails.size();
                // Yesterday's range runs from midnight of the previous day to the present moment,
                // so it overlaps today's rows. removeDuplicate drops those, and count points to
                // where the new rows begin.
                calendarMax = Calendar.getInstance();
                calendarMin.set(Calendar.MINUTE, 0);
                calendarMin.set(Calendar.SECOND, 0);
                calendarMin.set(Calendar.HOUR_OF_DAY, 0);
                calendarMin.set(Calendar.DATE, calendarMin.get(Calendar.DATE) - 1);
                inboxDetails.addAll(database.getInboxDetails(calendarMin.getTimeInMillis(), calendarMax.getTimeInMillis()));

                removeDuplicate(inboxDetails);
                setHeader(inboxDetails, "Yesterday", count);

                break;
            case 3:
                inboxDetails.clear();
                calendarMin = Calendar.getInstance();
                calendarMax = Calendar.getInstance();
                calendarMin.set(Calendar.SECOND, 0);
                calendarMax.set(Calendar.SECOND, 59);
                inboxDetails.clear();

                calendarMin.set(Calendar.MINUTE, calendarMin.get(Calendar.MINUTE) - 10);
                inboxDetails.addAll(database.getInboxDetails(calendarMin.getTimeInMillis(), calendarMax.getTimeInMillis()));
                count = 0;
                setHeader(inboxDetails, "Recent", count);


                count = inboxDetails.size();

                calendarMin.set(Calendar.MINUTE, 0);
                calendarMin.set(Calendar.SECOND, 0);
                calendarMin.set(Calendar.HOUR_OF_DAY, 0);
                calendarMax.set(Calendar.HOUR_OF_DAY, 23);
                calendarMax.set(Calendar.MINUTE, 59);
                calendarMax.set(Calendar.SECOND, 59);
                inboxDetails.addAll(database.getInboxDetails(calendarMin.getTimeInMillis(), calendarMax.getTimeInMillis()));
                removeDuplicate(inboxDetails);
                setHeader(inboxDetails, "Today", 0);

                count = inboxDetails.size();

                calendarMin.set(Calendar.MINUTE, 0);
                calendarMin.set(Calendar.SECOND, 0);
                calendarMax = Calendar.getInstance();
                calendarMin.set(Calendar.HOUR_OF_DAY, 0);
                calendarMin.set(Calendar.DATE, calendarMin.get(Calendar.DATE) - 1);
                inboxDetails.addAll(database.getInboxDetails(calendarMin.getTimeInMillis(), calendarMax.getTimeInMillis()));
                removeDuplicate(inboxDetails);
                setHeader(inboxDetails, "Yesterday", count);

                count = inboxDetails.size();

                calendarMin.set(Calendar.MINUTE, 0);
                calendarMin.set(Calendar.SECOND, 0);
                calendarMin.set(Calendar.HOUR_OF_DAY, 0);
                // calendarMin already sits at yesterday's midnight, so subtracting 2 moves it to
                // three days before today. That date, formatted as day,month,year, labels the
                // section.
                calendarMin.set(Calendar.DATE, calendarMin.get(Calendar.DATE) - 2);
                inboxDetails.addAll(database.getInboxDetails(calendarMin.getTimeInMillis(), calendarMax.getTimeInMillis()));
                removeDuplicate(inboxDetails);
                setHeader(inboxDetails, new SimpleDateFormat("dd,MM,yyyy").format(calendarMin.getTime()), count);
                break;

            case 4:
                inboxDetails.clear();
                calendarMin = Calendar.getInstance();
                calendarMax = Calendar.getInstance();
                calendarMin.set(Calendar.SECOND, 0);
                calendarMax.set(Calendar.SECOND, 59);

                calendarMin.set(Calendar.MINUTE, calendarMin.get(Calendar.MINUTE) - 10);
                inboxDetails.addAll(database.getInboxDetails(calendarMin.getTimeInMillis(), calendarMax.getTimeInMillis()));
                count = 0;
                setHeader(inboxDetails, "Recent", count);


                count = inboxDetails.size();

                calendarMin.set(Calendar.MINUTE, 0);
                calendarMin.set(Calendar.SECOND, 0);
                calendarMin.set(Calendar.HOUR_OF_DAY, 0);
                calendarMax.set(Calendar.HOUR_OF_DAY, 23);
                calendarMax.set(Calendar.MINUTE, 59);
                calendarMax.set(Calendar.SECOND, 59);
                inboxDetails.addAll(database.getInboxDetails(calendarMin.getTimeInMillis(), calendarMax.getTimeInMillis()));

                setHeader(inboxDetails, "Today", 0);

                removeDuplicate(inboxDetails);
                count = inboxDetails.size();

                calendarMax = Calendar.getInstance();
                calendarMin.set(Calendar.MINUTE, 0);
                calendarMin.set(Calendar.SECOND, 0);
                calendarMin.set(Calendar.HOUR_OF_DAY, 0);
                calendarMin.set(Calendar.DATE, calendarMin.get(Calendar.DATE) - 1);
                inboxDetails.addAll(database.getInboxDetails(calendarMin.getTimeInMillis(), calendarMax.getTimeInMillis()));
                removeDuplicate(inboxDetails);
                setHeader(inboxDetails, "Yesterday", count);

                // count now marks where the rows of the next, older range will start.
                count = inboxDetails.size();

                calendarMin.set(Calendar.MINUTE, 0);
                calendarMin.set(Calendar.SECOND, 0);
                calendarMin.set(Calendar.HOUR_OF_DAY, 0);
                calendarMin.set(Calendar.DATE, calendarMin.get(Calendar.DATE) - 2);
                inboxDetails.addAll(database.getInboxDetails(calendarMin.getTimeInMillis(), calendarMax.getTimeInMillis()));
                removeDuplicate(inboxDetails);


                setHeader(inboxDetails, new SimpleDateFormat("dd,MM,yyyy").format(calendarMin.getTime()), count);
                count = inboxDetails.size();


                calendarMin.set(Calendar.MINUTE, 0);
                calendarMin.set(Calendar.SECOND, 0);
                calendarMin.set(Calendar.HOUR_OF_DAY, 0);
                // Moves the lower bound a further three days back from where the previous stage
                // left it, while calendarMax stays at the present moment.
                calendarMin.set(Calendar.DATE, calendarMin.get(Calendar.DATE) - 3);
                inboxDetails.addAll(database.getInboxDetails(calendarMin.getTimeInMillis(), calendarMax.getTimeInMillis()));
                removeDuplicate(inboxDetails);


                setHeader(inboxDetails, new SimpleDateFormat("dd,MM,yyyy").format(calendarMin.getTime()), count);

                break;

        }
        // Collects one Calendar per listed row, then removes the entry at m whenever a later entry
        // falls on the same day of month.
        days.clear();
        for (int j = 0; j < inboxDetails.size(); j++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(inboxDetails.get(j).getTime());
            days.add(calendar);
        }


        for (int m = 0; m < days.size(); m++) {
            for (int k = m + 1; k < days.size(); k++) {
                if (days.get(m).get(Calendar.DAY_OF_MONTH) == days.get(k).get(Calendar.DAY_OF_MONTH)) {

                    days.remove(m);
                }
            }
        }

        // The adapter receives the whole merged list, header flags included.
        list_notification.setAdapter(new ROX_NOTIFICATION_HISTORY_InboxAdapter(getApplicationContext(), inboxDetails));
        // Runs one more query over the last bounds the switch left in calendarMin and calendarMax,
        // and shows the clean icon only when that range has rows.
        if (database.getInboxDetails(calendarMin.getTimeInMillis(), calendarMax.getTimeInMillis()).size() > 0) {
            img_clean_all_notification.setVisibility(View.VISIBLE);
        } else {
            img_clean_all_notification.setVisibility(View.GONE);
        }

        // Closed after the last query; the click listener below reads rows from the adapter, not
        // from the database.
        database.close();

        // Closes both panels and resets their icons, then opens the detail screen for the tapped
        // row's package name with request code 123.
        list_notification.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                linear_duration_option.setVisibility(View.GONE);
                linear_delete_options.setVisibility(View.GONE);
                img_duration.setImageResource(R.drawable.duration);
                img_clean_all_notification.setImageResource(R.drawable.clean);
                Intent intent = new Intent(ROX_NOTIFICATION_HISTORY_InboxActivity.this, ROX_NOTIFICATION_HISTORY_InboxDetailsActivity.class);
                intent.putExtra("packageName", ((ROX_NOTIFICATION_HISTORY_InboxDetail) list_notification.getAdapter().getItem(position)).getPackageName());
                startActivityForResult(intent, 123);


            }

        });


    }

    /**
     * Marks the row at index i as a header with the given label. Nothing happens for an empty list
     * or when i is past the end, so a section whose query added no rows gets no header. Example:
     * with 3 rows before a query that adds 2, i is 3 and the first new row is marked.
     */
    private void setHeader(ArrayList<ROX_NOTIFICATION_HISTORY_InboxDetail> inboxDetails, String header, int i) {
        if (inboxDetails.size() > 0) {
            if (inboxDetails.size() > i) {
                inboxDetail = inboxDetails.get(i);
                inboxDetail.setHeader(true);
                inboxDetail.setHeader(header);
            }

        }
    }

    /**
     * Keeps the first row for each time value and removes later rows with the same time. Since
     * sections are appended newest range first, a row already shown in an earlier section stays
     * there.
     */
    private void removeDuplicate(ArrayList<ROX_NOTIFICATION_HISTORY_InboxDetail> inboxDetails) {
        for (int j = 0; j < inboxDetails.size(); j++) {
            for (int k = j + 1; k < inboxDetails.size(); k++) {
                if (inboxDetails.get(j).getTime() == inboxDetails.get(k).getTime()) {
                    inboxDetails.remove(k);
                }
            }
        }
    }


    /**
     * Deletes everything up to 23:59:59 of the day lying dayLimit+1 days before today, so days
     * missed while the app was not opened go too: 0 deletes yesterday and older, 3 the day four
     * days back and older. A limit outside 0 to 3 deletes nothing.
     */
    private void deleteOldNotification(int dayLimit) {

        ROX_NOTIFICATION_HISTORY_Database database = new ROX_NOTIFICATION_HISTORY_Database(getApplicationContext());
        database.open();
        Calendar maxDay = Calendar.getInstance();
        maxDay.set(Calendar.HOUR_OF_DAY, 23);
        maxDay.set(Calendar.MINUTE, 59);
        maxDay.set(Calendar.SECOND, 59);
        switch (dayLimit) {
            case 0:
                maxDay.set(Calendar.DATE, maxDay.get(Calendar.DATE) - 1);

                break;
            case 1:
                maxDay.set(Calendar.DATE, maxDay.get(Calendar.DATE) - 2);
                break;
            case 2:
                maxDay.set(Calendar.DATE, maxDay.get(Calendar.DATE) - 3);
                break;
            case 3:
                maxDay.set(Calendar.DATE, maxDay.get(Calendar.DATE) - 4);
                break;
            default:
                database.close();
                return;

        }


        database.deleteInbox(0, maxDay.getTimeInMillis());

        database.close();

    }

    /**
     * Reloads the inbox when the activity's update broadcast arrives; the null check skips the
     * reload before setViews has found the list view.
     */
    class UpdateInboxBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (list_notification != null) {
                updateInbox();
            }
        }
    }

    /**
     * Runs for every touch event before child views see it. A touch outside a panel's on-screen
     * rectangle, sized from its layout params, hides that panel and resets its icon. The event is
     * then passed on as usual, so an icon's click handler sees its panel already hidden by the
     * earlier events of the same tap.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int[] location = new int[2];
        linear_delete_options.getLocationOnScreen(location);

        // Screen position of the delete options panel
        int uiX = location[0];
        int uiY = location[1];

        if (ev.getRawX() < uiX || ev.getRawY() < uiY || ev.getRawX() > (uiX + linear_delete_options.getLayoutParams().width) || ev.getRawY() > (uiY + linear_delete_options.getLayoutParams().height)) {
            linear_delete_options.setVisibility(View.GONE);
            img_clean_all_notification.setImageResource(R.drawable.clean);
        }

        // Same bounds test for the duration panel, using its own screen position.
        int[] location1 = new int[2];
        linear_duration_option.getLocationOnScreen(location1);

        // Screen position of the duration options panel
        uiX = location1[0];
        uiY = location1[1];

        if (ev.getRawX() < uiX || ev.getRawY() < uiY || ev.getRawX() > (uiX + linear_duration_option.getLayoutParams().width) || ev.getRawY() > (uiY + linear_duration_option.getLayoutParams().height)) {
            linear_duration_option.setVisibility(View.GONE);
            img_duration.setImageResource(R.drawable.duration);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Must run after setContentView because it adds the banner to banner_container; the banner is
     * requested at the 50 dp height.
     */
    private void initBannerAd() {
        adView = new AdView(this, getResources().getString(R.string.facebook_banner_id), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(adView);

        // Request an ad
        adView.loadAd();
    }
}
