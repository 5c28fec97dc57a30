/*
 * Robolectric tests of navigation from the start screen and of the exit confirmation screen. A
 * shadow installed through @Config records calls to finishAffinity. Because ShadowActivity also
 * handles a plain finish, a test can tell whether Yes closed the whole task or No closed only the
 * Exit screen.
 */
package rox.notification.history;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import rox.notification.history.activities.Exit;
import rox.notification.history.activities.GroupNotificationActivity;
import rox.notification.history.activities.ROX_NOTIFICATION_HISTORY_InboxActivity;
import rox.notification.history.activities.StartActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartActivityTest.AffinityShadow.class)
public class StartActivityTest {

    /** Tells finishAffinity, which closes the whole app, apart from a plain finish. */
    @Implements(Activity.class)
    public static class AffinityShadow extends ShadowActivity {
        /**
         * Set only by finishAffinity. Each activity gets its own shadow, so the flag starts false
         * for every new activity.
         */
        boolean affinityFinished;

        @Implementation
        @Override
        protected void finishAffinity() {
            affinityFinished = true;
            // Calling super keeps the normal shadow behaviour, so isFinishing still turns true.
            super.finishAffinity();
        }
    }

    private static String next(Activity activity) {
        // Each call takes the next intent from the shadow's queue, so the calls must follow the
        // order of the clicks.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void buttonsOpenTheInboxAndTheGroupsAndBackOpensExit() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btn_all).performClick();
        assertEquals(ROX_NOTIFICATION_HISTORY_InboxActivity.class.getName(), next(start));
        start.findViewById(R.id.btn_group).performClick();
        assertEquals(GroupNotificationActivity.class.getName(), next(start));
        // Back opens Exit but leaves the start activity running.
        start.onBackPressed();
        assertEquals(Exit.class.getName(), next(start));
        assertFalse(start.isFinishing());
    }

    @Test
    public void exitYesClosesTheAppAndNoReturns() {
        Exit exit = Robolectric.buildActivity(Exit.class, new Intent()).setup().get();
        exit.findViewById(R.id.btn_yes).performClick();
        assertTrue(exit.isFinishing());
        // Yes ends through finishAffinity, not only through finish.
        assertTrue(((AffinityShadow) shadowOf(exit)).affinityFinished);

        exit = Robolectric.buildActivity(Exit.class).setup().get();
        exit.findViewById(R.id.btn_no).performClick();
        assertTrue(exit.isFinishing());
        // No finishes only the Exit screen.
        assertFalse(((AffinityShadow) shadowOf(exit)).affinityFinished);
    }
}
