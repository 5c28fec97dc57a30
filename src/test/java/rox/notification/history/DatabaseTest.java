/*
 * Runs the database helper directly under Robolectric, opening it before each test and closing it
 * after. One test covers adding, listing, finding and removing keywords. The other covers
 * per-package mask settings, their values when no row exists, and how a second insert for the same
 * package replaces the first.
 */
package rox.notification.history;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rox.notification.history.database.ROX_NOTIFICATION_HISTORY_Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * A single helper instance, shared by the open and close methods that run around each test.
     */
    private final ROX_NOTIFICATION_HISTORY_Database database =
            new ROX_NOTIFICATION_HISTORY_Database(RuntimeEnvironment.getApplication());

    @Before
    public void open() {
        database.open();
    }

    @After
    public void close() {
        database.close();
    }

    @Test
    public void keywordsAreAddedListedFoundAndRemoved() {
        database.addKeywords("otp");
        database.addKeywords("bank");
        assertEquals(2, database.getKeywords().size());
        assertTrue(database.keywordFound("otp"));
        assertFalse(database.keywordFound("other"));

        // Id 1 is expected to be "otp", the first keyword added, so ids are taken to start at 1 in
        // insert order.
        database.removeKeyword(1);
        assertFalse(database.keywordFound("otp"));
        assertEquals(1, database.getKeywords().size());
    }

    @Test
    public void messageSettingsPerApp() {
        // Three message rows exist before any insert, so the messages table starts out filled.
        assertEquals(3, database.getAllMessages().size());
        // With no row for the package, getMessage gives null and getMessageId gives 0.
        assertNull(database.getMessage("com.chat", 0));
        assertEquals(0, database.getMessageId("com.chat"));

        // As the checks below show, the arguments set message id 2, slot 0, notification id 7 and
        // count 3. The slot number decides which getMessage index returns text: index 0 here, and
        // index 1 after the second insert.
        database.insertAppsDetails("com.chat", 2, 0, 7, 3);
        assertEquals("You've Got a new message", database.getMessage("com.chat", 0));
        assertNull(database.getMessage("com.chat", 1));
        assertEquals(2, database.getMessageId("com.chat"));
        // Message id 2 carries a sub message; with id 0 after the second insert, getSubMessage
        // returns null.
        assertEquals("Facebook - Mask as text Messages", database.getSubMessage("com.chat"));
        assertEquals(7, database.getNotificationId("com.chat"));
        assertEquals(3, database.getNotificationCount("com.chat"));

        database.updateNotificationId("com.chat", 9);
        database.updateCount("com.chat", 5);
        assertEquals(9, database.getNotificationId("com.chat"));
        assertEquals(5, database.getNotificationCount("com.chat"));

        // A second insert for the package replaces its whole row.
        database.insertAppsDetails("com.chat", 1, 1, 0, 0);
        assertEquals("I Miss You...", database.getMessage("com.chat", 1));
        assertEquals(0, database.getMessageId("com.chat"));
        assertNull(database.getSubMessage("com.chat"));
        assertEquals(0, database.getNotificationCount("com.chat"));
    }
}
