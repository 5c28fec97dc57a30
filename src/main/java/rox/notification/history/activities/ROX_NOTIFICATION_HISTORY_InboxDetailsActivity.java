/*
 * Shows the stored notification history of one package, passed in the "packageName" extra, as a
 * list that the user can clear or tap to open that app. onCreate sets the header from the app's
 * label, starts the notification service and opens listener settings when this app is not an
 * enabled notification listener, then setViews wires the delete confirmation and calls
 * updateInbox. updateInbox re-reads the database and rebuilds the list, and it runs again on each
 * resume, after a clear, after an item tap, and when the update broadcast arrives while the screen
 * is resumed. A touch outside the delete options panel hides it.
 */
package rox.notification.history.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import rox.notification.history.R;
import rox.notification.history.adapter.ROX_NOTIFICATION_HISTORY_InboxAdapter;
import rox.notification.history.adapter.ROX_NOTIFICATION_HISTORY_InboxAdapterDetail;
import rox.notification.history.database.ROX_NOTIFICATION_HISTORY_Database;
import rox.notification.history.model.ROX_NOTIFICATION_HISTORY_InboxDetail;
import rox.notification.history.service.ROX_NOTIFICATION_HISTORY_NotificationServices;

public class ROX_NOTIFICATION_HISTORY_InboxDetailsActivity extends Activity {
	private ImageView img_back, img_clean_all_notification;
	private UpdateInboxBroadcast updateInboxBroadcast = new UpdateInboxBroadcast();
	private ListView list_notification;
	private TextView txt_header, txt_no, txt_yes;
	private Typeface montserratRegular, montserratLight;
	String packageName;
	private LinearLayout linear_delete_options;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rox_notification_history_activity_inbox_detail);

		initBannerAd();
		montserratLight = Typeface.createFromAsset(getAssets(),
				"MontserratLight.otf");

		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();				
			}
		});

		// Every database query and the clear action filter on this value, so it has to be set
		// before setViews and updateInbox run.
		packageName = getIntent().getStringExtra("packageName");

		txt_header = (TextView) findViewById(R.id.txt_header);
		PackageManager packageManager = getApplicationContext()
				.getPackageManager();
		ApplicationInfo applicationInformation;
		try {
			applicationInformation = packageManager.getApplicationInfo(
					packageName, PackageManager.GET_META_DATA);
			final String appName = (String) packageManager
					.getApplicationLabel(applicationInformation);
			// The group screen passes the group's name in "group"; the inbox passes none.
			if(!getIntent().hasExtra("group"))
				txt_header.setText(appName + " Notifications");
			else
				txt_header.setText(getIntent().getStringExtra("group")+" Notifications");
		} catch (PackageManager.NameNotFoundException e) {
			// If the package is not installed, the header keeps its layout text and the rest of
			// the screen still loads.
			e.printStackTrace();
		}
		startService(new Intent(getApplicationContext(),
				ROX_NOTIFICATION_HISTORY_NotificationServices.class));

		linear_delete_options = (LinearLayout) findViewById(R.id.linear_delete_options);

		// The secure setting holds the enabled listener components as one string, and a substring
		// check for this package decides whether they include this app; a null setting is treated
		// the same as not enabled.
		String notificationListenerString = Settings.Secure.getString(this.getContentResolver(),
				"enabled_notification_listeners");
		if (notificationListenerString != null) {
			if (!notificationListenerString.contains(getPackageName()))
				startActivity(new Intent(
						Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
		} else {
			startActivity(new Intent(
					Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
		}

		setViews();
	}

	@Override
	protected void onPause() {
		// The receiver is registered only while the activity is resumed, so each pause must pair
		// with the registration made in onResume.
		unregisterReceiver(updateInboxBroadcast);
		super.onPause();
	}

	@Override
	protected void onResume() {
		registerReceiver(
				updateInboxBroadcast,
				new IntentFilter(getResources().getString(
						R.string.updateInboxDetailsBroadcast)));
		// Broadcasts sent while the screen was paused were missed, so the list is reloaded
		// directly on every resume.
		updateInbox();
		super.onResume();
	}

	// set up fonts, the list and the delete options
	private void setViews() {
		montserratRegular = Typeface.createFromAsset(getAssets(),
				"MontserratRegular.otf");
		txt_header.setTypeface(montserratLight);

		list_notification = (ListView) findViewById(R.id.list_notification);
		txt_no = (TextView) findViewById(R.id.txt_no);
		txt_yes = (TextView) findViewById(R.id.txt_yes);
		txt_no.setTypeface(montserratRegular);
		txt_yes.setTypeface(montserratRegular);

		// toggle the confirmation for cleaning all the notification details
		img_clean_all_notification = (ImageView) findViewById(R.id.img_clean_all_notification);
		img_clean_all_notification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the icon swaps the panel between GONE and VISIBLE, and the icon is then
				// picked from the new state: clean_hower while the panel is open, clean while it
				// is closed.
				linear_delete_options.setVisibility(linear_delete_options
						.getVisibility() == View.GONE ? View.VISIBLE
						: View.GONE);
				img_clean_all_notification
						.setImageResource(linear_delete_options
								.getVisibility() == View.GONE ? R.drawable.clean
								: R.drawable.clean_hower);
			}
		});

		txt_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				linear_delete_options.setVisibility(View.GONE);
				ROX_NOTIFICATION_HISTORY_Database database = new ROX_NOTIFICATION_HISTORY_Database(
						getApplicationContext());
				database.open();
				// Removes the stored rows for this package only; the updateInbox call that follows
				// re-queries an empty list and so hides the clean button.
				database.clearNotificationBox(packageName);
				database.close();
				updateInbox();
			}
		});
		txt_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				linear_delete_options.setVisibility(View.GONE);
				img_clean_all_notification.setImageResource(R.drawable.clean);
			}
		});
		updateInbox();
	}

	// display the notification details in list
	private void updateInbox() {
		final ROX_NOTIFICATION_HISTORY_Database database = new ROX_NOTIFICATION_HISTORY_Database(
				getApplicationContext());
		database.open();
		list_notification
				.setAdapter(new ROX_NOTIFICATION_HISTORY_InboxAdapterDetail(
						getApplicationContext(), database
								.getInboxDetailsForPackage(packageName)));
		// The clean button is shown only when this package has at least one stored entry.
		if (database.getInboxDetailsForPackage(packageName).size() > 0)
			img_clean_all_notification.setVisibility(View.VISIBLE);
		else
			img_clean_all_notification.setVisibility(View.GONE);
		database.close();

		// open the app when the user clicks the notification, then remove it
		list_notification.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				database.open();
				Log.d("package",
						((ROX_NOTIFICATION_HISTORY_InboxDetail) list_notification
								.getAdapter().getItem(position))
								.getPackageName());
				try {
					// getLaunchIntentForPackage returns null for a package with no launcher
					// activity, and startActivity then throws; the catch still lets the row be
					// deleted below.
					startActivity(getPackageManager().getLaunchIntentForPackage(
							((ROX_NOTIFICATION_HISTORY_InboxDetail) list_notification
									.getAdapter().getItem(position))
									.getPackageName()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The tapped row is removed by its time value, read from the adapter item rather
				// than from the list position.
				database.deleteInbox(((ROX_NOTIFICATION_HISTORY_InboxDetail) list_notification
						.getAdapter().getItem(position)).getTime());
				list_notification
						.setAdapter(new ROX_NOTIFICATION_HISTORY_InboxAdapter(
								getApplicationContext(), database
										.getInboxDetailsForPackage(packageName)));
				database.close();
				updateInbox();
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs for every touch before the views receive it, comparing raw screen coordinates with
		// the panel's on-screen origin plus its layout width and height. For example, with the
		// panel at (0, 1500) and height 200, a touch at y 1400 or y 1750 hides the panel and
		// resets the icon.
		int coords[] = new int[2];
		linear_delete_options.getLocationOnScreen(coords);
		int x1 = coords[0];
		int y1 = coords[1];

		if (ev.getRawX() < x1
				|| ev.getRawY() < y1
				|| ev.getRawX() > x1
						+ linear_delete_options.getLayoutParams().width
				|| ev.getRawY() > y1
						+ linear_delete_options.getLayoutParams().height) {
			linear_delete_options.setVisibility(View.GONE);
			img_clean_all_notification.setImageResource(R.drawable.clean);
		}
		return super.dispatchTouchEvent(ev);
	}

	// the broadcast receiver that updates the notification details
	class UpdateInboxBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// list_notification is assigned in setViews, so this check skips a reload if a
			// broadcast arrives before the views exist.
			if (null != list_notification)
				updateInbox();
		}
	}

	/**
	 * Builds the 50 dp banner in code and adds it to banner_container; it runs before the fonts
	 * and list are set up.
	 */
	private void initBannerAd() {
		adView = new AdView(this, getResources().getString(
				R.string.facebook_banner_id), AdSize.BANNER_HEIGHT_50);
		LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
		adContainer.addView(adView);
		adView.loadAd();
	}

}
