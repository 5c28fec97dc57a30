/*
 * Walks the start screen's view tree depth first, starting at the window's decor view. It writes
 * one line per view with its class, resource entry name and any text, indenting two spaces per
 * level. It asserts nothing.
 */
package rox.notification.history;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rox.notification.history.activities.StartActivity;

/**
 * Starts the app in its host, Robolectric, and prints what the start screen shows:
 * mvn -q test -Dtest=StartScreen
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Test
    public void show() {
        print(Robolectric.buildActivity(StartActivity.class).setup().get().getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // The top byte 0x7f marks a resource of the app's own package. Views with no id, or with a
        // framework id, print without a name.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
