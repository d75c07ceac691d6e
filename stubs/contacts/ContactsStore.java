// Stands in for the phone's contacts store: the ContactsContract provider, kept in an in-memory SQLite database.
package contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.telephony.PhoneNumberUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ContactsStore extends ContentProvider {

    private static final int CONTACTS = 1, CONTACT = 2, CONTACT_DATA = 3, DATA = 4, PHONES = 5, EMAILS = 6,
            PHONE_LOOKUP = 7, LOOKUP = 8, VCARD = 9;
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = ContactsContract.AUTHORITY;
        matcher.addURI(a, "contacts", CONTACTS);
        matcher.addURI(a, "contacts/#", CONTACT);
        matcher.addURI(a, "contacts/#/" + Contacts.Data.CONTENT_DIRECTORY, CONTACT_DATA);
        matcher.addURI(a, "contacts/lookup/*", LOOKUP);
        matcher.addURI(a, "contacts/lookup/*/#", CONTACT);
        matcher.addURI(a, "contacts/as_vcard/*", VCARD);
        matcher.addURI(a, "data", DATA);
        matcher.addURI(a, "data/phones", PHONES);
        matcher.addURI(a, "data/emails", EMAILS);
        matcher.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT)");
        // data1..data3 as ContactsContract lays them out per mimetype; data4 is the phone's normalized number
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT)");
        db.execSQL("CREATE VIEW contacts_view AS SELECT _id, display_name, lookup, EXISTS (SELECT 1 FROM data"
                + " WHERE contact_id = contacts._id AND mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number"
                + " FROM contacts");
        return true;
    }

    /**
     * Puts a contact in the store, as the phone's contacts app would; null or empty phone, email
     * and note add no row. Returns the contact's id.
     */
    public long addContact(String givenName, String familyName, String phone, String email, String note) {
        String displayName = familyName == null || familyName.isEmpty() ? givenName : givenName + " " + familyName;
        ContentValues contact = new ContentValues();
        contact.put(Contacts.DISPLAY_NAME, displayName);
        contact.put(Contacts.LOOKUP_KEY, UUID.randomUUID().toString());
        long id = db.insert("contacts", null, contact);

        ContentValues name = row(id, StructuredName.CONTENT_ITEM_TYPE, displayName);
        name.put(StructuredName.GIVEN_NAME, givenName);
        name.put(StructuredName.FAMILY_NAME, familyName);
        db.insert("data", null, name);
        if (phone != null && !phone.isEmpty()) {
            ContentValues number = row(id, Phone.CONTENT_ITEM_TYPE, phone);
            number.put(Phone.NORMALIZED_NUMBER, PhoneNumberUtils.normalizeNumber(phone));
            db.insert("data", null, number);
        }
        if (email != null && !email.isEmpty()) {
            db.insert("data", null, row(id, Email.CONTENT_ITEM_TYPE, email));
        }
        if (note != null && !note.isEmpty()) {
            db.insert("data", null, row(id, Note.CONTENT_ITEM_TYPE, note));
        }
        return id;
    }

    private static ContentValues row(long contactId, String mimetype, String data1) {
        ContentValues values = new ContentValues();
        values.put(Data.CONTACT_ID, contactId);
        values.put(Data.MIMETYPE, mimetype);
        values.put(Data.DATA1, data1);
        return values;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (matcher.match(uri)) {
            case CONTACTS:
                return select("contacts_view", null, null, projection, selection, selectionArgs, sortOrder);
            case CONTACT:
                return select("contacts_view", "_id = ?", new String[]{uri.getLastPathSegment()},
                        projection, selection, selectionArgs, sortOrder);
            case CONTACT_DATA:
                return select("data", "contact_id = ?", new String[]{uri.getPathSegments().get(1)},
                        projection, selection, selectionArgs, sortOrder);
            case DATA:
                return select("data", null, null, projection, selection, selectionArgs, sortOrder);
            case PHONES:
                return select("data", "mimetype = ?", new String[]{Phone.CONTENT_ITEM_TYPE},
                        projection, selection, selectionArgs, sortOrder);
            case EMAILS:
                return select("data", "mimetype = ?", new String[]{Email.CONTENT_ITEM_TYPE},
                        projection, selection, selectionArgs, sortOrder);
            case PHONE_LOOKUP:
                return select("contacts_view", "_id IN (SELECT contact_id FROM data WHERE mimetype = ? AND data4 = ?)",
                        new String[]{Phone.CONTENT_ITEM_TYPE, PhoneNumberUtils.normalizeNumber(uri.getLastPathSegment())},
                        projection, selection, selectionArgs, sortOrder);
            default:
                // e.g. a contact's photo: the store keeps none
                return null;
        }
    }

    private Cursor select(String table, String where, String[] whereArgs, String[] projection,
                          String selection, String[] selectionArgs, String sortOrder) {
        if (selection != null) {
            where = where == null ? selection : where + " AND (" + selection + ")";
            if (selectionArgs != null) {
                String[] args = whereArgs == null ? new String[0] : whereArgs;
                whereArgs = new String[args.length + selectionArgs.length];
                System.arraycopy(args, 0, whereArgs, 0, args.length);
                System.arraycopy(selectionArgs, 0, whereArgs, args.length, selectionArgs.length);
            }
        }
        return db.query(table, projection, where, whereArgs, null, null, sortOrder);
    }

    /**
     * Removes the contact of a lookup key with all its rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (matcher.match(uri) != LOOKUP) {
            return 0;
        }
        String[] key = {uri.getLastPathSegment()};
        db.delete("data", "contact_id IN (SELECT _id FROM contacts WHERE lookup = ?)", key);
        return db.delete("contacts", "lookup = ?", key);
    }

    /**
     * The vCard 3.0 of the contact of a lookup key, built from its rows.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        if (matcher.match(uri) != VCARD) {
            throw new FileNotFoundException(uri.toString());
        }
        Cursor rows = db.rawQuery("SELECT display_name, mimetype, data1, data2, data3 FROM contacts"
                + " JOIN data ON contact_id = contacts._id WHERE lookup = ? ORDER BY data._id", new String[]{uri.getLastPathSegment()});
        if (!rows.moveToFirst()) {
            rows.close();
            throw new FileNotFoundException(uri.toString());
        }
        StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        card.append("FN:").append(escape(rows.getString(0))).append("\r\n");
        do {
            String mimetype = rows.getString(1);
            if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                card.append("N:").append(escape(rows.getString(4))).append(';').append(escape(rows.getString(3))).append(";;;\r\n");
            } else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                card.append("TEL:").append(rows.getString(2)).append("\r\n");
            } else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                card.append("EMAIL:").append(rows.getString(2)).append("\r\n");
            } else if (Note.CONTENT_ITEM_TYPE.equals(mimetype)) {
                card.append("NOTE:").append(escape(rows.getString(2))).append("\r\n");
            }
        } while (rows.moveToNext());
        rows.close();
        byte[] bytes = card.append("END:VCARD\r\n").toString().getBytes();

        try {
            File file = File.createTempFile("vcard", ".vcf", getContext().getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            out.write(bytes);
            out.close();
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            file.delete();
            return new AssetFileDescriptor(fd, 0, bytes.length);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;").replace("\n", "\\n");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
