/*
 * Stand-in for the phone's contacts (the device's own provider, authority
 * com.android.contacts): an in-memory database of a few groups and contacts,
 * answering the Groups, Data and Phone queries that MsgPhoneGroup and
 * GroupSummary make. The start and the tests register it with
 * Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY).
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class PhoneContacts extends ContentProvider {
    private static final int GROUPS = 1, DATA = 2, PHONES = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "groups", GROUPS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
    }
    /** Group titles as a phone keeps them: the app trims "Group:" and skips the system ones. */
    private static final String[] GROUP_TITLES = { "Family", "System Group: Coworkers", "Starred in Android", "My Contacts" };
    /** name, number, groups (1-based ids above). */
    private static final Object[][] CONTACTS = {
            { "Asha Rao", "+91 98765 43210", new int[] { 1, 4 } },
            { "Ravi Kumar", "9812345678", new int[] { 1, 2 } },
            { "Old Landline", "12345", new int[] { 2 } },
            { "Meena Iyer", "+91 99001 12233", new int[] { 3, 4 } } };

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT)");
        // Only these five data columns exist, so a projection or selection naming any other
        // Contacts column fails here, whereas the device's provider has many more.
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, mimetype TEXT, data1 TEXT)");
        for (String title : GROUP_TITLES)
            db.execSQL("INSERT INTO groups (title) VALUES (?)", new Object[] { title });
        for (int c = 0; c < CONTACTS.length; c++) {
            Object[] contact = CONTACTS[c];
            row(c + 1, contact[0], Phone.CONTENT_ITEM_TYPE, contact[1]);
            for (int group : (int[]) contact[2])
                row(c + 1, contact[0], GroupMembership.CONTENT_ITEM_TYPE, group);
        }
        return true;
    }

    private void row(int contactId, Object name, String mimetype, Object data1) {
        db.execSQL("INSERT INTO data (contact_id, display_name, mimetype, data1) VALUES (?, ?, ?, ?)",
                new Object[] { contactId, name, mimetype, data1 });
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case GROUPS:
                return db.query("groups", projection, selection, selectionArgs, null, null, sortOrder);
            case DATA:
                return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONES:
                return db.query("data", projection, DatabaseUtils.concatenateWhere("mimetype = ?", selection),
                        DatabaseUtils.appendSelectionArgs(new String[] { Phone.CONTENT_ITEM_TYPE },
                                selectionArgs == null ? new String[0] : selectionArgs),
                        null, null, sortOrder);
            default:
                return null;
        }
    }

    /**
     * Type lookups and every write do nothing here and return null or 0, whereas the device's
     * provider answers MIME types and stores inserts, updates and deletes.
     */
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
