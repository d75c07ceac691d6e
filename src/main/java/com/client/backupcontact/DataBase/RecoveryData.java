/*
 * Mirrors contacts into a local SQLite table of id, name, phone number, email and an is_delete
 * flag, all stored as text. syncDatabase merges an incoming list by id: stored ids are updated row
 * by row through updateRecord, and the rest go to insertRecords in one transaction. getAllRecords
 * returns every row, and getDeletedRecord returns only the rows whose is_delete text equals the
 * given value. The DisplayContact fields contact1 and email1 map to the phoneno and email columns
 * in both directions. Nothing in the schema makes id unique.
 */
package com.client.backupcontact.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.client.backupcontact.DataModel.DisplayContact;

import java.util.ArrayList;
import java.util.List;

public class RecoveryData extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "recovery_database";

    private static final String TABLE_RECOVERY = "recoveryData";

    private static final String KEY_ID = "id";

    private static final String KEY_NAME = "name";

    private static final String KEY_PHONENO = "phoneno";

    private static final String KEY_EMAIL = "email";

    private static final String KEY_IS_DELETE = "is_delete";


    public RecoveryData(Context context) {
        // The null factory means the default cursor is used. The table is created by onCreate on
        // the first getWritableDatabase call against a new database file.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * column is inserted into the SQL text as a column name and must be one of this table's columns;
     * value is bound as a parameter. True when any row matches.
     */
    public boolean checkExists(String column, String value) {
        String query = "Select * from " + TABLE_RECOVERY + " where " + column + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(value) });
        if(cursor.getCount() <= 0){
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    public void syncDatabase(List<DisplayContact> contacts){
        ArrayList<DisplayContact> displayContacts = new ArrayList<DisplayContact>();
        for (DisplayContact  contact : contacts) {
            // Lookups see the table before the batch insert that follows. Two new contacts with
            // the same id in one list are therefore both inserted, and each stored contact is
            // updated on its own outside that transaction.
            if(checkExists("id", contact.getId())){
                updateRecord(contact);
            }else {
                displayContacts.add(contact);

            }
        }

        // This is called even when every contact was an update; an empty list commits an empty
        // transaction.
        insertRecords(displayContacts);
    }

    /**
     * All rows go in under one transaction. Every bound field, including the email and is_delete
     * flag, must be non-null or bindString throws; the transaction is then rolled back and ended.
     */
    public boolean insertRecords(ArrayList<DisplayContact> contactDataArrayList) {
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteStatement stmt = db.compileStatement("INSERT INTO "+ TABLE_RECOVERY + "(id, name, phoneno, email, is_delete) VALUES (?,?,?,?,?);");
        db.beginTransaction();
        try {
        for (int i = 0; i < contactDataArrayList.size(); i++) {
            stmt.clearBindings();
            DisplayContact contact=contactDataArrayList.get(i);
            // Column order here must match the INSERT column list: id, name, phoneno from
            // contact1, email from email1, then is_delete.
            stmt.bindString(1, contact.getId());
            stmt.bindString(2, contact.getName());
            stmt.bindString(3, contact.getContact1());
            stmt.bindString(4, contact.getEmail1());
            stmt.bindString(5, contact.getIs_delete());
            stmt.execute();
        }
        db.setTransactionSuccessful();
        } finally {
        db.endTransaction();
        stmt.close();
        }
        return true;
    }

    public boolean updateRecord(DisplayContact contact){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put(KEY_ID, contact.getId());
        contentValues.put(KEY_NAME, contact.getName());
        contentValues.put(KEY_PHONENO, contact.getContact1());
        contentValues.put(KEY_EMAIL, contact.getEmail1());
        contentValues.put(KEY_IS_DELETE, contact.getIs_delete());

        // Every row with this id is rewritten with all five fields. The method returns true
        // whether or not any row matched.
        db.update(TABLE_RECOVERY, contentValues, KEY_ID + "  = ? ", new String[] { contact.getId() } );
        return true;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is TEXT, so the is_delete flag is compared as a string in getDeletedRecord.
        // IF NOT EXISTS lets onUpgrade reuse this after dropping the table.
        String CREATE_CONTACT_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_RECOVERY + "("
                + KEY_ID + " TEXT, " + KEY_NAME   + " TEXT, "
                + KEY_PHONENO + " TEXT, " + KEY_EMAIL + " TEXT, "
                + KEY_IS_DELETE + " TEXT)";

        db.execSQL(CREATE_CONTACT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        // This runs when the stored version is older than DATABASE_VERSION. It discards all saved
        // contacts and then recreates the empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECOVERY);
        onCreate(db);
    }

    public ArrayList<DisplayContact> getAllRecords() {
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<DisplayContact> contactDataArrayList = new ArrayList<DisplayContact>();
        Cursor res = db.rawQuery("select * from " + TABLE_RECOVERY, null);
        // When the table is empty, moveToFirst fails and isAfterLast is already true, so the loop
        // body never runs and the list is empty.
        res.moveToFirst();

        while (!res.isAfterLast()) {
            DisplayContact contact = new DisplayContact();
            contact.setId(res.getString(res.getColumnIndex(KEY_ID)));
            contact.setName(res.getString(res.getColumnIndex(KEY_NAME)));
            // The phoneno column is read back into contact1, the same field insertRecords and
            // updateRecord take it from.
            contact.setContact1((res.getString(res.getColumnIndex(KEY_PHONENO))));
            contact.setEmail1(res.getString(res.getColumnIndex(KEY_EMAIL)));
            contact.setIs_delete(res.getString(res.getColumnIndex(KEY_IS_DELETE)));
            contactDataArrayList.add(contact);
            res.moveToNext();
        }
        res.close();
        return contactDataArrayList;
    }

    /**
     * Matching is exact text equality on is_delete. For example, rows stored with "1" are found
     * only by passing "1", not "true".
     */
    public ArrayList<DisplayContact> getDeletedRecord(String is_delete){
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<DisplayContact> contactDataArrayList = new ArrayList<DisplayContact>();
        Cursor res =  db.rawQuery( "SELECT * FROM "+ TABLE_RECOVERY + " where " + KEY_IS_DELETE + " = ?", new String[] { String.valueOf(is_delete) } );
        res.moveToFirst();

        while(!res.isAfterLast()){
            DisplayContact contact = new DisplayContact();
            contact.setId(res.getString(res.getColumnIndex(KEY_ID)));
            contact.setName(res.getString(res.getColumnIndex(KEY_NAME)));
            contact.setContact1((res.getString(res.getColumnIndex(KEY_PHONENO))));
            contact.setEmail1(res.getString(res.getColumnIndex(KEY_EMAIL)));
            contact.setIs_delete(res.getString(res.getColumnIndex(KEY_IS_DELETE)));
            contactDataArrayList.add(contact);
            res.moveToNext();
        }
        res.close();
        return contactDataArrayList;
    }


    public void delete(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "delete from "+TABLE_RECOVERY +" where "+ KEY_ID + " = ?";
        // This deletes all rows carrying this id; an unknown id deletes nothing and raises no
        // error.
        db.execSQL(query, new Object[] { id });
    }
}
