// Stands in for the phone's contacts provider (authority com.android.contacts), which Robolectric does not have:
// contacts (_id, display_name, has_phone_number) and their phone numbers (contact_id, data1) in an in-memory SQLite
// database, queried with the caller's projection, selection and sort order on Contacts.CONTENT_URI and Phone.CONTENT_URI.
package com.ralmerix.unity.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

public final class PhoneContactsStandIn extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers a new, empty contacts provider with the test's ContentResolver. */
    public static PhoneContactsStandIn install() {
        return Robolectric.setupContentProvider(PhoneContactsStandIn.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact with these phone numbers (none: a contact without a number); returns its _id. */
    public long add(String displayName, String... numbers) {
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, displayName);
        contact.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, numbers.length > 0 ? 1 : 0);
        long id = db.insert("contacts", null, contact);
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
            phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            db.insert("phones", null, phone);
        }
        return id;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (" + ContactsContract.Contacts._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ContactsContract.Contacts.DISPLAY_NAME + " TEXT, " + ContactsContract.Contacts.HAS_PHONE_NUMBER + " INTEGER)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " INTEGER, " + ContactsContract.CommonDataKinds.Phone.NUMBER + " TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the columns made in onCreate exist, so a projection or selection naming another
        // (Phone.DISPLAY_NAME, say) fails here, unlike the Android provider.
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    private static String table(Uri uri) {
        if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
            return "contacts";
        }
        if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
            return "phones";
        }
        throw new IllegalArgumentException("No such contacts table: " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes throw here; the Android contacts provider accepts them.
        throw new UnsupportedOperationException("The app only reads the phone's contacts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app only reads the phone's contacts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app only reads the phone's contacts");
    }
}
