/*
 * Robolectric tests of the settings screen and the privacy policy page. open() builds a fresh
 * settings activity and its default preferences before each test. Each test clicks views and then
 * checks stored preferences, toggle icons, toasts, dialog state and the intents the activity
 * started. The helpers read a toggle's drawable resource, return the dialog a click opened, and
 * type into a dialog field before pressing its OK view. The last test builds the policy activity
 * on its own.
 */
package rox.notification.history;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Scanner;

import rox.notification.history.activities.AppListActivity;
import rox.notification.history.activities.ROX_NOTIFICATION_HISTORY_RecentNotificationPolicy;
import rox.notification.history.activities.ROX_NOTIFICATION_HISTORY_SettingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private ROX_NOTIFICATION_HISTORY_SettingActivity settings;
    private SharedPreferences preferences;

    @Before
    public void open() {
        // setup() runs create, start and resume, so views are inflated and click listeners are
        // attached before any test clicks them.
        settings = Robolectric.buildActivity(ROX_NOTIFICATION_HISTORY_SettingActivity.class).setup().get();
        // This is the default preferences file, read back to check what the activity stored.
        preferences = PreferenceManager.getDefaultSharedPreferences(settings);
    }

    private int icon(int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so it can be
        // compared with R.drawable ids. The view must be an ImageView with a resource drawable.
        return shadowOf(((ImageView) settings.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private Dialog dialogAfterClicking(int id) {
        settings.findViewById(id).performClick();
        // The latest dialog is taken to be the one this click opened. If the click opens none, an
        // earlier dialog or null comes back.
        return ShadowDialog.getLatestDialog();
    }

    private static void ok(Dialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
        // The dialog stays open after rejected input, so one dialog can be filled and confirmed
        // several times in a test.
        dialog.findViewById(R.id.txt_ok).performClick();
    }

    @Test
    public void togglesFlipTheirFlagsAndIcons() {
        // Defaults before any click: system notifications are not excluded and ongoing ones are.
        assertEquals(R.drawable.off, icon(R.id.img_exlcude_system_notification));
        assertEquals(R.drawable.on, icon(R.id.img_exlcude_ongoing_notification));

        settings.findViewById(R.id.linear_system_notification).performClick();
        settings.findViewById(R.id.linear_ongoing_notification).performClick();
        // Each getBoolean default is the opposite of the expected value, so the assert fails if
        // the key was never written.
        assertTrue(preferences.getBoolean("excludeSystemNotification", false));
        assertFalse(preferences.getBoolean("excludeOngoingNotification", true));
        assertEquals(R.drawable.on, icon(R.id.img_exlcude_system_notification));
        assertEquals(R.drawable.off, icon(R.id.img_exlcude_ongoing_notification));
    }

    @Test
    public void limitDialogSavesInRangeClampsOutsideAndRejectsEmpty() {
        TextView summary = settings.findViewById(R.id.txt_notification_limit);
        // Before anything is saved, the summary shows the default limit of 1000.
        assertEquals("Maximum 1000 notification saved", summary.getText().toString());
        Dialog dialog = dialogAfterClicking(R.id.linear_set_notification_limit);
        EditText field = dialog.findViewById(R.id.edt_limit_notification_count);
        // 800 is below the range, so the field is reset to the lower bound 1000 instead of being
        // saved. Likewise, 6000 is reset to the upper bound 5000.
        ok(dialog, R.id.edt_limit_notification_count, "800");
        assertEquals("1000", field.getText().toString());
        ok(dialog, R.id.edt_limit_notification_count, "");
        assertEquals("Invalid Notification Limit", ShadowToast.getTextOfLatestToast());
        ok(dialog, R.id.edt_limit_notification_count, "6000");
        assertEquals("5000", field.getText().toString());
        // 99999999999 does not fit in an int, so it is rejected with the same toast as empty input
        // rather than clamped.
        ok(dialog, R.id.edt_limit_notification_count, "99999999999");
        assertEquals("Invalid Notification Limit", ShadowToast.getTextOfLatestToast());
        // None of the four inputs above was stored, and the dialog is still open.
        assertFalse(preferences.contains("notificationLimit"));
        assertTrue(dialog.isShowing());

        // The spaces are trimmed, and 2500 lies within 1000 to 5000. It is stored, shown in the
        // summary, and the dialog closes.
        ok(dialog, R.id.edt_limit_notification_count, " 2500 ");
        assertEquals(2500, preferences.getInt("notificationLimit", 0));
        assertEquals("Maximum 2500 notification saved", summary.getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void groupDialogRejectsEmptyAndOpensTheAppListWithTheTrimmedName() {
        Dialog dialog = dialogAfterClicking(R.id.linear_create_group);
        // A name of only spaces counts as empty: a toast appears and no activity starts.
        ok(dialog, R.id.edt_group, "   ");
        assertEquals("Invalid Group Name", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());

        // The trimmed name "Work" reaches the app list as the groupName extra.
        ok(dialog, R.id.edt_group, "  Work  ");
        Intent appList = shadowOf(settings).getNextStartedActivity();
        assertEquals(AppListActivity.class.getName(), appList.getComponent().getClassName());
        assertEquals("Work", appList.getStringExtra("groupName"));
    }

    @Test
    public void shareRateAndPrivacyStartTheirIntents() {
        settings.findViewById(R.id.img_share).performClick();
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser does.
        Intent shared = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=rox.notification.history"));

        settings.findViewById(R.id.img_rate).performClick();
        // Robolectric does not check by default whether an intent resolves, so the market link
        // counts as started.
        assertEquals("market", shadowOf(settings).getNextStartedActivity().getData().getScheme());

        // Without a store app the web page opens instead.
        shadowOf(settings.getApplication()).checkActivities(true);
        // With checking on, only this web URL is registered, so the market launch cannot resolve
        // and the activity is expected to open this page instead.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=rox.notification.history"));
        ResolveInfo browser = new ResolveInfo();
        browser.isDefault = true;
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(web, browser);
        settings.findViewById(R.id.img_rate).performClick();
        assertEquals(web.getData(), shadowOf(settings).getNextStartedActivity().getData());

        settings.findViewById(R.id.img_privacy).performClick();
        // The privacy icon opens the policy activity by its class.
        assertEquals(ROX_NOTIFICATION_HISTORY_RecentNotificationPolicy.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyPolicyLoadsTheBundledPage() throws Exception {
        ROX_NOTIFICATION_HISTORY_RecentNotificationPolicy policy =
                Robolectric.buildActivity(ROX_NOTIFICATION_HISTORY_RecentNotificationPolicy.class).setup().get();
        WebView web = policy.findViewById(R.id.web);
        // The shadow records the last URL passed to the WebView without rendering it. The page is
        // the bundled asset.
        assertEquals("file:///android_asset/roxanne_privacy_policy.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream page = policy.getAssets().open("roxanne_privacy_policy.html")) {
            // The \A delimiter makes Scanner return the whole stream as one token.
            assertTrue(new Scanner(page).useDelimiter("\\A").next().contains("database on the device"));
        }
    }
}
