/*
 * Builds the settings screen: it reads the exclude-system and exclude-ongoing flags and the
 * integer "notificationLimit" from the default SharedPreferences, shows them, and writes them back
 * when the user taps a row or confirms the limit dialog. Each write uses commit() and then reads
 * the stored value again to refresh the icon or limit text, so those views reflect storage rather
 * than the tap itself. The create-group dialog lists installed non-system apps whose package is
 * not already in a stored group, and hands the typed group name to AppListActivity. The banner ad
 * is added in onCreate and destroyed in onDestroy, and the share, rate and privacy icons each
 * start another activity.
 */
package rox.notification.history.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import rox.notification.history.R;
import rox.notification.history.adapter.AppAdapter;
import rox.notification.history.database.ROX_NOTIFICATION_HISTORY_Database;
import rox.notification.history.model.Group;

public class ROX_NOTIFICATION_HISTORY_SettingActivity extends Activity {

    private LinearLayout linear_system_notification;
    private LinearLayout linear_ongoing_notification;
    private LinearLayout linear_notification_limit;
    private LinearLayout linear_set_notification_limit;
    private TextView txt_header;
    private TextView txt_system_notification;
    private TextView txt_exclude_system_notification;
    private TextView txt_ongoing_notification;
    private TextView txt_exclude_ongoing_notification;
    private TextView txt_limit_notification;
    private EditText edt_limit_notification_count;
    private TextView txt_notification_limit;
    private TextView txt_groups;
    private TextView txt_groups_notification;
    /**
     * Show the on or off drawable for each exclude flag; they are refreshed from storage after
     * every toggle.
     */
    private ImageView img_exlcude_system_notification;
    private ImageView img_exlcude_ongoing_notification;

    /**
     * Assigned in onCreate before any listener is set, then shared by every click handler and by
     * the create-group dialog.
     */
    SharedPreferences sharedPreferences;
    /**
     * Loaded once in onCreate; the dialogs reuse montserratRegular, so they depend on onCreate
     * having run first.
     */
    private Typeface montserratRegular, montserratLight;
    private AdView adView;
    private ListView list_groups;
    private int pos = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rox_notification_history_activity_setting);

        // Must follow setContentView, because initBannerAd looks up banner_container in the
        // inflated layout.
        initBannerAd();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        findViewById(R.id.img_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        montserratRegular = Typeface.createFromAsset(getAssets(), "MontserratRegular.otf");
        montserratLight = Typeface.createFromAsset(getAssets(), "MontserratLight.otf");
        // The two flags have different defaults (system false, ongoing true); each toggle handler
        // repeats the same default so the first tap inverts what the icon shows.
        boolean excludeSystemNotification = sharedPreferences.getBoolean("excludeSystemNotification", false);
        boolean excludeOngoingNotification = sharedPreferences.getBoolean("excludeOngoingNotification", true);
        txt_header = (TextView) findViewById(R.id.txt_header);
        txt_system_notification = (TextView) findViewById(R.id.txt_system_notification);
        txt_exclude_system_notification = (TextView) findViewById(R.id.txt_exclude_system_notification);
        txt_ongoing_notification = (TextView) findViewById(R.id.txt_ongoing_notification);
        txt_exclude_ongoing_notification = (TextView) findViewById(R.id.txt_exclude_ongoing_notification);
        txt_limit_notification = (TextView) findViewById(R.id.txt_limit_notification);
        edt_limit_notification_count = (EditText) findViewById(R.id.edt_limit_notification_count);
        // With no stored limit this field shows 1000, the limit the listener service applies.
        edt_limit_notification_count.setText("" + sharedPreferences.getInt("notificationLimit", 1000));
        txt_notification_limit = (TextView) findViewById(R.id.txt_notification_limit);
        txt_groups = (TextView) findViewById(R.id.txt_groups);
        txt_groups.setTypeface(montserratRegular);
        txt_groups_notification = (TextView) findViewById(R.id.txt_groups_notification);
        txt_groups_notification.setTypeface(montserratRegular);
        txt_header.setTypeface(montserratLight);
        txt_system_notification.setTypeface(montserratRegular);
        txt_system_notification.setTypeface(montserratRegular);
        txt_exclude_system_notification.setTypeface(montserratRegular);
        txt_ongoing_notification.setTypeface(montserratRegular);
        txt_exclude_ongoing_notification.setTypeface(montserratRegular);
        txt_limit_notification.setTypeface(montserratRegular);
        edt_limit_notification_count.setTypeface(montserratRegular);
        txt_notification_limit.setTypeface(montserratRegular);
        // Reads "notificationLimit" with the same fallback of 1000; after a save the stored value is
        // shown in both places.
        txt_notification_limit.setText("Maximum "+sharedPreferences.getInt("notificationLimit", 1000)+" notification saved");
        linear_system_notification = (LinearLayout) findViewById(R.id.linear_system_notification);
        linear_ongoing_notification = (LinearLayout) findViewById(R.id.linear_ongoing_notification);
        linear_notification_limit = (LinearLayout) findViewById(R.id.linear_notification_limit);
        linear_set_notification_limit = (LinearLayout) findViewById(R.id.linear_set_notification_limit);
        // Opens a dialog with its own EditText, prefilled with the stored limit. The dialog stays
        // open until a value in range is saved or Cancel is pressed.
        linear_set_notification_limit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(ROX_NOTIFICATION_HISTORY_SettingActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.dialog_notification_limit);
                final EditText edt_limit_notification_count = (EditText) dialog.findViewById(R.id.edt_limit_notification_count);
                TextView txt_header = (TextView) dialog.findViewById(R.id.txt_header);
                txt_header.setTypeface(montserratRegular);
                edt_limit_notification_count.setText("" + sharedPreferences.getInt("notificationLimit", 1000));
                TextView txt_ok = (TextView) dialog.findViewById(R.id.txt_ok);
                txt_ok.setTypeface(montserratRegular);
                txt_ok.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Empty, whitespace-only, non-numeric and out-of-int text all get the
                        // "Invalid Notification Limit" toast; surrounding spaces are trimmed.
                        if (edt_limit_notification_count.getText().toString() != null && edt_limit_notification_count.getText().toString().trim().length() > 0) {
                            try {
                                // The accepted range is 1000 to 5000 inclusive. Out-of-range input
                                // is only rewritten in the dialog field and nothing is saved, so
                                // the user must press OK again. For example, "750" becomes "1000"
                                // with a toast, and a second OK stores 1000. "2500" is stored at
                                // once.
                                if (Integer.parseInt(edt_limit_notification_count.getText().toString().trim()) < 1000) {
                                    edt_limit_notification_count.setText("1000");
                                    Toast.makeText(getApplicationContext(), "Minimum Notification Limit should be 1000", Toast.LENGTH_SHORT).show();
                                } else if (Integer.parseInt(edt_limit_notification_count.getText().toString().trim()) > 5000) {
                                    edt_limit_notification_count.setText("5000");
                                    Toast.makeText(getApplicationContext(), "Maximum Notification Limit should be 5000", Toast.LENGTH_SHORT).show();
                                } else {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    // commit() writes synchronously, so the reads on the next
                                    // lines already see the new limit.
                                    editor.putInt("notificationLimit", Integer.parseInt(edt_limit_notification_count.getText().toString().trim()));
                                    editor.commit();
                                    txt_notification_limit.setText("Maximum "+sharedPreferences.getInt("notificationLimit", 1000)+" notification saved");
                                    // The qualified this reaches the activity's field, because the
                                    // dialog's local EditText of the same name shadows it.
                                    ROX_NOTIFICATION_HISTORY_SettingActivity.this.edt_limit_notification_count.setText("" + sharedPreferences.getInt("notificationLimit", 1000));
                                    dialog.dismiss();
                                }
                            } catch (NumberFormatException e) {
                                Toast.makeText(getApplicationContext(), "Invalid Notification Limit", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Invalid Notification Limit", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                TextView txt_cancel = (TextView) dialog.findViewById(R.id.txt_cancel);
                txt_cancel.setTypeface(montserratRegular);
                txt_cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        });
        findViewById(R.id.linear_create_group).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showCreateGroupDialog();
            }
        });
        img_exlcude_system_notification = (ImageView) findViewById(R.id.img_exlcude_system_notification);
        img_exlcude_ongoing_notification = (ImageView) findViewById(R.id.img_exlcude_ongoing_notification);
        // Icons start from the values read above, before any tap.
        img_exlcude_system_notification.setImageResource(excludeSystemNotification ? R.drawable.on : R.drawable.off);
        img_exlcude_ongoing_notification.setImageResource(excludeOngoingNotification ? R.drawable.on : R.drawable.off);
        linear_system_notification.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Reads, inverts and writes the flag. With nothing stored the default false is
                // read, so the first tap stores true and the icon turns on.
                editor.putBoolean("excludeSystemNotification", !sharedPreferences.getBoolean("excludeSystemNotification", false));
                editor.commit();
                img_exlcude_system_notification.setImageResource(sharedPreferences.getBoolean("excludeSystemNotification", false) ? R.drawable.on : R.drawable.off);
            }
        });
        linear_ongoing_notification.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Uses the default true, matching the onCreate read. With nothing stored the icon
                // starts on, and the first tap stores false and turns it off.
                editor.putBoolean("excludeOngoingNotification", !sharedPreferences.getBoolean("excludeOngoingNotification", true));
                editor.commit();
                img_exlcude_ongoing_notification.setImageResource(sharedPreferences.getBoolean("excludeOngoingNotification", true) ? R.drawable.on : R.drawable.off);
            }
        });

        // Every callback is empty, so editing this on-screen field stores nothing; only the
        // dialog's OK saves a limit.
        edt_limit_notification_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        findViewById(R.id.img_share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared text is a store link built from this app's package name.
                String text = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(intent, "Share via"));
            }
        });
        findViewById(R.id.img_rate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Tries the market: scheme first. If no activity handles it, startActivity
                    // throws ActivityNotFoundException and the same page is opened as an https URL
                    // instead.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(i);
                }
            }
        });
        findViewById(R.id.img_privacy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ROX_NOTIFICATION_HISTORY_SettingActivity.this, ROX_NOTIFICATION_HISTORY_RecentNotificationPolicy.class);
                startActivity(intent);
            }
        });


    }

    @Override
    public void onBackPressed() {
        // Defers to the default handling, which finishes this activity.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases the banner created in initBannerAd before the activity is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private void initBannerAd() {
        // Uses the banner id from resources with a 90-high banner and appends it to
        // banner_container before loading.
        adView = new AdView(this, getResources().getString(R.string.facebook_banner_id), AdSize.BANNER_HEIGHT_90);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }

    /**
     * Shows the create-group dialog. It reads the installed apps and the stored groups on each
     * opening, filters the apps, and on OK starts AppListActivity with the typed name.
     */
    private void showCreateGroupDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_create_groups);
        final EditText edt_group = (EditText) dialog.findViewById(R.id.edt_group);
        TextView txt_header = (TextView) dialog.findViewById(R.id.txt_header);
        txt_header.setTypeface(montserratRegular);
        edt_limit_notification_count.setText("" + sharedPreferences.getInt("notificationLimit", 1000));
        TextView txt_ok = (TextView) dialog.findViewById(R.id.txt_ok);
        // A medium-weight typeface is created from assets each time the dialog opens and is used
        // for both OK and Cancel.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "MontserratMedium.ttf");
        txt_ok.setTypeface(typeface);
        // Lists installed applications with no extra flags; the group and system filtering below
        // narrows this list.
        final List<ApplicationInfo> appInfoList = getPackageManager().getInstalledApplications(0);
        final ArrayList<ApplicationInfo> applicationInfoArrayList = new ArrayList<>();
        // The database is opened, read and closed before the loop, so the loop works only on the
        // in-memory group list.
        ROX_NOTIFICATION_HISTORY_Database database = new ROX_NOTIFICATION_HISTORY_Database(getApplicationContext());
        database.open();
        ArrayList<Group> groupArrayList = database.getAllGroups();
        database.close();
        for (ApplicationInfo applicationInfo : appInfoList) {
            // Skip system apps and updated system apps
            if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {

            } else {
                // An app is added only when the loop reaches the last group without any group's
                // package name equalling its trimmed package name; a match breaks out early, so
                // the app is skipped. For example, with groups [a, b], app "b" fails at a, matches
                // b and is skipped, while app "c" reaches b unmatched and is added. With no
                // groups, every non-system app is added.
                if (groupArrayList.size() > 0) {
                    for (int i = 0; i < groupArrayList.size(); i++) {
                        if (applicationInfo.packageName.trim().equals(groupArrayList.get(i).getPackageName())) {
                            break;
                        } else {
                            if (i == groupArrayList.size() - 1) {
                                if (!applicationInfo.packageName.trim().equals(groupArrayList.get(i))) {
                                    applicationInfoArrayList.add(applicationInfo);
                                }
                            }
                        }
                    }
                } else {
                    applicationInfoArrayList.add(applicationInfo);
                }
            }
        }
        AppAdapter appAdapter = new AppAdapter(applicationInfoArrayList, this);

        txt_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name must be non-empty after trimming: "  " gives the toast, while " Work "
                // is passed as "Work" in the "groupName" extra. The dialog is dismissed after
                // AppListActivity is started.
                if (edt_group.getText().toString() != null && edt_group.getText().toString().trim().length() > 0) {
                    Intent intent = new Intent(ROX_NOTIFICATION_HISTORY_SettingActivity.this, AppListActivity.class);
                    intent.putExtra("groupName", edt_group.getText().toString().trim());
                    startActivity(intent);
                    dialog.dismiss();
                } else {
                    Toast.makeText(getApplicationContext(), "Invalid Group Name", Toast.LENGTH_SHORT).show();
                }

            }
        });
        TextView txt_cancel = (TextView) dialog.findViewById(R.id.txt_cancel);
        txt_cancel.setTypeface(typeface);
        txt_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
