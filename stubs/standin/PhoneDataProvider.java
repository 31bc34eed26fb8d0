/*
 * Stand-in for the phone's contacts provider (com.android.contacts) and call log (call_log), which
 * Robolectric, the app's host, does not have. Rows live in Robolectric's SQLite; query() runs the
 * app's own selection, arguments and sort order on them, and insert() stores rows, so the start
 * and the tests seed data through the ContentResolver; as on a phone, an insert notifies the cursors
 * queried on its URI. Host.installPhoneData registers it.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.HashMap;
import java.util.Map;

public class PhoneDataProvider extends ContentProvider {
    /** What each queried path reads: the stored tables, or views that join them as the phone does. */
    static final Map<String, String> QUERY_TABLES = new HashMap<>();

    static {
        QUERY_TABLES.put("contacts", "contacts_view");
        QUERY_TABLES.put("data", "data_view");
        QUERY_TABLES.put("data/phones", "phones");
        QUERY_TABLES.put("groups_summary", "groups_summary");
        QUERY_TABLES.put("calls", "calls");
    }

    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, phonetic_name TEXT, starred INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT)");
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, system_id TEXT, title TEXT, account_name TEXT, account_type TEXT, notes TEXT, group_visible INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, name TEXT, number TEXT, type INTEGER, date INTEGER)");
        db.execSQL("CREATE VIEW contacts_view AS SELECT *, EXISTS (SELECT 1 FROM data WHERE contact_id = contacts._id AND mimetype = '"
                + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number FROM contacts");
        db.execSQL("CREATE VIEW data_view AS SELECT data.*, display_name, phonetic_name, starred, has_phone_number"
                + " FROM data JOIN contacts_view c ON c._id = data.contact_id");
        db.execSQL("CREATE VIEW phones AS SELECT * FROM data_view WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
        db.execSQL("CREATE VIEW groups_summary AS SELECT *, (SELECT COUNT(*) FROM data WHERE mimetype = '"
                + GroupMembership.CONTENT_ITEM_TYPE + "' AND data1 = groups._id) AS summ_count FROM groups");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = QUERY_TABLES.get(uri.getPath().substring(1));
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** Stores a row in the table that the path names; a new contact gets its name row, as on a phone. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPath().substring(1);
        long id = db.insertOrThrow(table, null, values);
        if (table.equals("contacts")) {
            db.execSQL("INSERT INTO data (contact_id, mimetype, data1) VALUES (?, ?, ?)",
                    new Object[]{id, StructuredName.CONTENT_ITEM_TYPE, values.getAsString("display_name")});
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app does not update " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app does not delete " + uri);
    }
}
