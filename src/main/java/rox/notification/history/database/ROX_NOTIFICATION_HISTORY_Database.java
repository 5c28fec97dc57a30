/*
 * Keeps a notification history in an SQLite database of five tables: inbox holds captured
 * notifications per package, apps holds per-package settings whose message column points at a row
 * of messages, and keywords and groups hold user lists. Every data method works through the
 * sqLiteDatabase field, so open() must run before any of them and close() after; only onCreate and
 * addRowsInMessageTable take a database directly. getMessage and getSubMessage resolve an app's
 * setting in two steps, apps then messages, and getAllGroups counts each group's inbox rows
 * through getInboxDetailsForPackage.
 */
package rox.notification.history.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

import rox.notification.history.model.Group;
import rox.notification.history.model.ROX_NOTIFICATION_HISTORY_InboxDetail;
import rox.notification.history.model.ROX_NOTIFICATION_HISTORY_Keyword;
import rox.notification.history.model.ROX_NOTIFICATION_HISTORY_Messages;

@SuppressWarnings("ALL")
public class ROX_NOTIFICATION_HISTORY_Database extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "notification";

    private static final String TABLE_APPS = "apps";
    private static final String TABLE_MESSAGES = "messages";
    private static final String TABLE_KEYWORDS = "keywords";
    private static final String TABLE_INBOX = "inbox";
    private static final String TABLE_GROUPS = "groups";

    private static final String COL_APPS_PACKAGE = "package";
    private static final String COL_APPS_MESSAGE = "message";
    private static final String COL_APPS_IS_KEYWORD = "keyword";
    private static final String COL_APPS_NOTIFICATION_ID = "notificationid";
    private static final String COL_APPS_COUNT = "count";
    private static final String COL_GROUPS_PACKAGE = "package";
    private static final String COL_GROUPS_NAME = "name";
    private static final String COL_MESSAGES_ID = "id";
    private static final String COL_MESSAGES_MESSAGE = "message";
    private static final String COL_KEYWORDS_ID = "id";
    private static final String COL_KEYWORDS_TEXT = "text";
    private static final String COL_MESSAGES_SUB_MESSAGE = "sub_message";
    private static final String COL_INBOX_PACKAGE = "package";
    private static final String COL_INBOX_NOTIFICATION_TITLE = "title";
    private static final String COL_INBOX_TIME = "time";
    private static final String COL_INBOX_TEXT = "text";
    /**
     * Null until open() assigns the writable database; each query and write method below
     * dereferences it, and close() closes it.
     */
    private SQLiteDatabase sqLiteDatabase;

    public ROX_NOTIFICATION_HISTORY_Database(Context context) {
        // Schema version is 1 and onUpgrade has no steps, so raising this number runs no migration
        // and existing tables stay as they are.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // In apps the package is the key, so there is one row per package; message holds an id
        // from the messages table, and the keyword flag defaults to 1, which the lookups that ask
        // for 0 will not match.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_APPS + "(" + COL_APPS_PACKAGE + " TEXT NOT NULL PRIMARY KEY," + COL_APPS_MESSAGE + " INTEGER NOT NULL," + COL_APPS_COUNT + " INTEGER," + COL_APPS_NOTIFICATION_ID + " INTEGER," + COL_APPS_IS_KEYWORD + " INTEGER DEFAULT 1)");
        // sub_message is declared without a type; getAllMessages reads the three columns by
        // position in this order: id, message, sub_message.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGES + "(" + COL_MESSAGES_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + COL_MESSAGES_MESSAGE + " TEXT NOT NULL," + COL_MESSAGES_SUB_MESSAGE + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_INBOX + "(" + COL_INBOX_PACKAGE + " TEXT," + COL_INBOX_NOTIFICATION_TITLE + " TEXT," + COL_INBOX_TIME + " TEXT," + COL_INBOX_TEXT + " timestamp)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_KEYWORDS + "(" + COL_KEYWORDS_TEXT + " TEXT," + COL_KEYWORDS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_GROUPS + "(" + COL_GROUPS_NAME + " TEXT NOT NULL," + COL_GROUPS_PACKAGE + " TEXT NOT NULL PRIMARY KEY)");
        // Seeding runs only when the database file is first created, so the three default messages
        // get ids 1, 2 and 3 in the fresh AUTOINCREMENT table.
        addRowsInMessageTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void addRowsInMessageTable(SQLiteDatabase db) {
        // onCreate passes its own database because the field is not yet set at that point; other
        // callers may pass null to use the opened one, which then requires open() first.
        if (db == null) {
            db = sqLiteDatabase;
        }
        // One ContentValues is reused: each pair of puts overwrites both keys, so each insert
        // writes a separate row with the new text.
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_MESSAGES_MESSAGE, "I Miss You...");
        contentValues.put(COL_MESSAGES_SUB_MESSAGE, "Normal - Don't Show Notification Detail");
        db.insert(TABLE_MESSAGES, null, contentValues);
        contentValues.put(COL_MESSAGES_MESSAGE, "You've Got a new message");
        contentValues.put(COL_MESSAGES_SUB_MESSAGE, "Facebook - Mask as text Messages");
        db.insert(TABLE_MESSAGES, null, contentValues);
        contentValues.put(COL_MESSAGES_MESSAGE, "You've Got a new message");
        contentValues.put(COL_MESSAGES_SUB_MESSAGE, "Message - Mask as text Messages");
        db.insert(TABLE_MESSAGES, null, contentValues);
    }

    public void addInboxRecord(String packageName, String notificationTitle, String text) {
        Calendar calendar = Calendar.getInstance();
        // Only seconds are zeroed and milliseconds stay, so 10:15:42.317 is stored as
        // 10:15:00.317, and deleteInbox(long) must be given that exact stored value.
        calendar.set(Calendar.SECOND, 0);
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_INBOX_PACKAGE, packageName);
        contentValues.put(COL_INBOX_NOTIFICATION_TITLE, notificationTitle);
        // A null body is stored as an empty string, so readers get text rather than null.
        contentValues.put(COL_INBOX_TEXT, text == null ? "" : text);
        contentValues.put(COL_INBOX_TIME, calendar.getTimeInMillis());
        sqLiteDatabase.insert(TABLE_INBOX, null, contentValues);
    }

    public void addKeywords(String text) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_KEYWORDS_TEXT, text);
        // The only unique column is the auto-assigned id, which is not supplied, so the replace
        // policy never fires and adding the same text twice yields two rows.
        sqLiteDatabase.insertWithOnConflict(TABLE_KEYWORDS, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeKeyword(int id) {
        sqLiteDatabase.delete(TABLE_KEYWORDS, COL_KEYWORDS_ID + " = ?", new String[]{id + ""});
    }

    public ArrayList<ROX_NOTIFICATION_HISTORY_Keyword> getKeywords() {
        ArrayList<ROX_NOTIFICATION_HISTORY_Keyword> list = new ArrayList<>();
        // No orderBy is given, so rows come back in SQLite's default order.
        Cursor cursor = sqLiteDatabase.query(TABLE_KEYWORDS, null, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(new ROX_NOTIFICATION_HISTORY_Keyword(cursor.getInt(cursor.getColumnIndex(COL_KEYWORDS_ID)), cursor.getString(cursor.getColumnIndex(COL_KEYWORDS_TEXT))));
            }
            cursor.close();
        }
        return list;
    }

    public boolean keywordFound(String key) {
        // Exact, case-sensitive equality on the whole text; true when one or more rows match.
        Cursor cursor = sqLiteDatabase.query(TABLE_KEYWORDS, null, COL_KEYWORDS_TEXT + " = ?", new String[]{key}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    public void createGroup(String groupName, String apps) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_GROUPS_NAME, groupName);
        contentValues.put(COL_GROUPS_PACKAGE, apps);
        // The package column is the key, so inserting an existing value fails, and insert returns
        // -1 without throwing.
        sqLiteDatabase.insert(TABLE_GROUPS, null, contentValues);
    }

    public ArrayList<Group> getAllGroups() {
        ArrayList<Group> groups = new ArrayList<>();
        Cursor cursor = sqLiteDatabase.query(TABLE_GROUPS, null, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Each group runs one more inbox query, keyed by its package value, and keeps only
                // the row count; for example, three inbox rows for that value give a count of 3.
                groups.add(new Group(cursor.getString(cursor.getColumnIndex(COL_GROUPS_NAME)), cursor.getString(cursor.getColumnIndex(COL_GROUPS_PACKAGE)), getInboxDetailsForPackage(cursor.getString(cursor.getColumnIndex(COL_GROUPS_PACKAGE))).size()));
            }
            cursor.close();
        }
        return groups;
    }

    public void deleteInbox(String packageName) {
        sqLiteDatabase.delete(TABLE_INBOX, COL_INBOX_PACKAGE + " = ?", new String[]{packageName});
    }

    public void deleteInbox(long time) {
        sqLiteDatabase.delete(TABLE_INBOX, COL_INBOX_TIME + " = ?", new String[]{time + ""});
    }

    public void deleteInbox(long timeFrom, long timeTo) {
        // Both bounds are inclusive.
        sqLiteDatabase.delete(TABLE_INBOX, COL_INBOX_TIME + " >= ? AND " + COL_INBOX_TIME + " <= ?", new String[]{timeFrom + "", timeTo + ""});
    }

    public void removeAppFromService(String packageName) {
        sqLiteDatabase.delete(TABLE_APPS, COL_APPS_PACKAGE + " = ?", new String[]{packageName});
    }

    public void removeGroup(String groupName) {
        // Deletes by the package column, which is the key; renameGroup matches the same column and
        // changes only name.
        sqLiteDatabase.delete(TABLE_GROUPS, COL_GROUPS_PACKAGE + " = ?", new String[]{groupName});
    }

    public void renameGroup(String oldName, String newName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_GROUPS_NAME, newName);
        sqLiteDatabase.update(TABLE_GROUPS, contentValues, COL_GROUPS_PACKAGE + " = ?", new String[]{oldName});
    }

    public ArrayList<ROX_NOTIFICATION_HISTORY_InboxDetail> getInboxDetails(long from, long to) {
        ArrayList<ROX_NOTIFICATION_HISTORY_InboxDetail> inboxDetails = new ArrayList<>();
        // Grouping by package returns one row per package present in the range, ordered by package
        // descending; SQLite fills the other columns from one of that package's rows, not a chosen
        // one. For example, five rows from two packages give two entries.
        Cursor cursor = sqLiteDatabase.query(TABLE_INBOX, null, COL_INBOX_TIME + " >= ? AND " + COL_INBOX_TIME + " <= ?", new String[]{from + "", to + ""}, COL_INBOX_PACKAGE, null, COL_INBOX_PACKAGE + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                inboxDetails.add(new ROX_NOTIFICATION_HISTORY_InboxDetail(cursor.getString(cursor.getColumnIndex(COL_INBOX_PACKAGE)), cursor.getString(cursor.getColumnIndex(COL_INBOX_NOTIFICATION_TITLE)), cursor.getString(cursor.getColumnIndex(COL_INBOX_TEXT)), cursor.getLong(cursor.getColumnIndex(COL_INBOX_TIME))));
            }
            cursor.close();
        }
        return inboxDetails;
    }

    public ArrayList<ROX_NOTIFICATION_HISTORY_InboxDetail> getInboxDetailsForPackage(String packageName) {
        ArrayList<ROX_NOTIFICATION_HISTORY_InboxDetail> inboxDetails = new ArrayList<>();
        // Appending an empty string turns a null packageName into the text "null", so the query
        // binds a string rather than failing on a null argument.
        Cursor cursor = sqLiteDatabase.query(TABLE_INBOX, null, COL_INBOX_PACKAGE + " = ?", new String[]{packageName + ""}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                inboxDetails.add(new ROX_NOTIFICATION_HISTORY_InboxDetail(cursor.getString(cursor.getColumnIndex(COL_INBOX_PACKAGE)), cursor.getString(cursor.getColumnIndex(COL_INBOX_NOTIFICATION_TITLE)), cursor.getString(cursor.getColumnIndex(COL_INBOX_TEXT)), cursor.getLong(cursor.getColumnIndex(COL_INBOX_TIME))));
            }
            cursor.close();
        }
        return inboxDetails;
    }

    public ArrayList<ROX_NOTIFICATION_HISTORY_InboxDetail> getInboxDetails() {
        ArrayList<ROX_NOTIFICATION_HISTORY_InboxDetail> inboxDetails = new ArrayList<>();
        Cursor cursor = sqLiteDatabase.query(TABLE_INBOX, null, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Uses the constructor without time, so entries from this overload carry no
                // timestamp.
                inboxDetails.add(new ROX_NOTIFICATION_HISTORY_InboxDetail(cursor.getString(cursor.getColumnIndex(COL_INBOX_PACKAGE)), cursor.getString(cursor.getColumnIndex(COL_INBOX_NOTIFICATION_TITLE)), cursor.getString(cursor.getColumnIndex(COL_INBOX_TEXT))));
            }
            cursor.close();
        }
        return inboxDetails;
    }

    public void open() {
        // Opens or creates the file, running onCreate on first use; this must precede any other
        // data method.
        sqLiteDatabase = getWritableDatabase();
    }

    @Override
    public void close() {
        // Throws if open() has not run, since the field is still null.
        sqLiteDatabase.close();
    }

    public String getMessage(String pack, int keyword) {
        // Needs a row whose package and keyword flag both match; with none, null is returned
        // without touching messages.
        Cursor cursor = sqLiteDatabase.query(TABLE_APPS, new String[]{COL_APPS_MESSAGE}, COL_APPS_PACKAGE + " = ? AND " + COL_APPS_IS_KEYWORD + " = ?", new String[]{pack, keyword + ""}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int messageId = cursor.getInt(cursor.getColumnIndex(COL_APPS_MESSAGE));
            Log.d("messageId", messageId + "");
            cursor.close();
            // The second step resolves the stored id into text; for example, message id 2 gives
            // the seeded "You've Got a new message", and an id with no messages row also yields
            // null.
            Cursor c = sqLiteDatabase.query(TABLE_MESSAGES, new String[]{COL_MESSAGES_MESSAGE}, COL_MESSAGES_ID + " = ?", new String[]{"" + messageId}, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                String message = c.getString(c.getColumnIndex(COL_MESSAGES_MESSAGE));
                Log.d("message", message + "");
                c.close();
                return message;
            }
            if (c != null) {
                c.close();
            }
            return null;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    public int getMessageId(String pack) {
        // Same lookup with the flag fixed at 0; the 0 returned when no row matches never equals an
        // AUTOINCREMENT id, since those start at 1.
        Cursor cursor = sqLiteDatabase.query(TABLE_APPS, new String[]{COL_APPS_MESSAGE}, COL_APPS_PACKAGE + " = ? AND " + COL_APPS_IS_KEYWORD + " = ?", new String[]{pack, "0"}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int messageId = cursor.getInt(cursor.getColumnIndex(COL_APPS_MESSAGE));
            Log.d("messageId", messageId + "");
            cursor.close();
            return messageId;
        }
        if (cursor != null) {
            cursor.close();
        }
        return 0;
    }

    public String getSubMessage(String pack) {
        Cursor cursor = sqLiteDatabase.query(TABLE_APPS, new String[]{COL_APPS_MESSAGE}, COL_APPS_PACKAGE + " = ? AND " + COL_APPS_IS_KEYWORD + " = ?", new String[]{pack, 0 + ""}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int messageId = cursor.getInt(cursor.getColumnIndex(COL_APPS_MESSAGE));
            Log.d("messageId", messageId + "");
            cursor.close();
            // The cursor variable is reused; if this second query finds nothing, control falls to
            // the close below, which then closes this cursor instead of the first.
            cursor = sqLiteDatabase.query(TABLE_MESSAGES, new String[]{COL_MESSAGES_SUB_MESSAGE}, COL_MESSAGES_ID + " = ?", new String[]{"" + messageId}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String message = cursor.getString(cursor.getColumnIndex(COL_MESSAGES_SUB_MESSAGE));
                Log.d("message", message + "");
                cursor.close();
                return message;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    public int getNotificationId(String pack) {
        // Unlike the message lookups, this ignores the keyword flag; a missing package gives 0.
        Cursor cursor = sqLiteDatabase.query(TABLE_APPS, new String[]{COL_APPS_NOTIFICATION_ID}, COL_APPS_PACKAGE + " = ?", new String[]{pack}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int notificationId = cursor.getInt(cursor.getColumnIndex(COL_APPS_NOTIFICATION_ID));
            cursor.close();
            return notificationId;
        }
        if (cursor != null) {
            cursor.close();
        }
        return 0;
    }

    public void updateNotificationId(String pack, int id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_APPS_NOTIFICATION_ID, id);
        // Changes nothing when no apps row exists for the package; insertAppsDetails must have
        // created it.
        sqLiteDatabase.update(TABLE_APPS, contentValues, COL_APPS_PACKAGE + " = ?", new String[]{pack});
    }

    public void insertAppsDetails(String pack, int id, int keyword, int notificationId, int count) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_APPS_PACKAGE, pack);
        contentValues.put(COL_APPS_MESSAGE, id);
        contentValues.put(COL_APPS_IS_KEYWORD, keyword);
        contentValues.put(COL_APPS_NOTIFICATION_ID, notificationId);
        contentValues.put(COL_APPS_COUNT, count);
        // Package is the key, so an existing row is deleted and replaced whole: all five columns
        // take the new values.
        sqLiteDatabase.insertWithOnConflict(TABLE_APPS, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        // Logs the full apps table on each insert.
        Cursor cursor = sqLiteDatabase.query(TABLE_APPS, null, null, null, null, null, null);
        DatabaseUtils.dumpCursor(cursor);
        cursor.close();
    }

    public int getNotificationCount(String pack) {
        // Reads the count of the package's row regardless of the keyword flag; a missing row gives
        // 0.
        Cursor cursor = sqLiteDatabase.query(TABLE_APPS, null, COL_APPS_PACKAGE + "= ?", new String[]{pack}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int count = cursor.getInt(cursor.getColumnIndex(COL_APPS_COUNT));
            Log.d("getCount", count + "");
            cursor.close();
            return count;
        }
        if (cursor != null) {
            cursor.close();
        }
        return 0;
    }

    public ArrayList<ROX_NOTIFICATION_HISTORY_Messages> getAllMessages() {
        ArrayList<ROX_NOTIFICATION_HISTORY_Messages> list = new ArrayList<>();
        Cursor cursor = sqLiteDatabase.query(TABLE_MESSAGES, null, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Columns are read by position, which relies on the column order in onCreate.
                list.add(new ROX_NOTIFICATION_HISTORY_Messages(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
            }
            cursor.close();
        }
        return list;
    }


    public void updateCount(String pack, int count) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_APPS_COUNT, count);
        Log.d("updateCount", count + "");
        try {
            // Zero matching rows is not an error; exceptions are logged and swallowed, so callers
            // cannot tell that an update failed.
            sqLiteDatabase.update(TABLE_APPS, contentValues, COL_APPS_PACKAGE + " = ?", new String[]{pack});
            Log.d("updateCount", "updated");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("updateCount", e.getLocalizedMessage());
        }
    }

    public void clearNotificationBox() {
        // A null where clause deletes every inbox row; the overload below behaves the same as
        // deleteInbox(String).
        sqLiteDatabase.delete(TABLE_INBOX, null, null);
    }

    public void clearNotificationBox(String pack) {
        sqLiteDatabase.delete(TABLE_INBOX, COL_INBOX_PACKAGE + " = ?", new String[]{pack});
    }
}
