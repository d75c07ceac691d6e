/*
 * Keeps a local SQLite table of alarm records, each holding a backup_id, a count and a fire time,
 * all stored as text. syncDatabase is the main write path: for each incoming AlarmData it asks
 * checkExists whether the backup_id is already stored, updates that row in place if so, and
 * collects the rest for one batched insertRecords call. The read methods build a fresh AlarmData
 * from each row, and delete removes rows by backup_id. The table has no key or uniqueness
 * constraint, so nothing in the schema stops two rows from sharing a backup_id.
 */
package com.client.backupcontact.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.client.backupcontact.DataModel.AlarmData;

import java.util.ArrayList;
import java.util.List;

public class AlarmHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "alarm_backup";

    private static final String TABLE_ALARM = "forgotData";

    private static final String KEY_BACKUP_ID = "backup_id";

    private static final String KEY_COUNT = "count";

    private static final String KEY_ALARM_FIRE_TIME = "alarm_fire_time";

    public AlarmHandler(Context context) {
        // A null CursorFactory selects the default cursor. The database file is opened lazily by
        // the first getWritableDatabase call, which runs onCreate when the file does not exist
        // yet.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The column name is concatenated into the SQL, so it must be a column of this table; only
     * the value is bound. Returns true when at least one row matches.
     */
    public boolean checkExists(String column, String value) {
        String query = "Select * from " + TABLE_ALARM + " where " + column + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(value) });
        if(cursor.getCount() <= 0){
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    public void syncDatabase(List<AlarmData> alarmDatas){
        ArrayList<AlarmData> alarmDataArrayList = new ArrayList<AlarmData>();
        for (AlarmData  alarmData : alarmDatas) {
            // Each lookup sees the table as it was before the batch insert below. So two new items
            // in one list with the same backup_id are both inserted, while an item whose id is
            // already stored gets its own update call outside the insert transaction.
            if(checkExists("backup_id", alarmData.getBackup_id())){
                updateRecord(alarmData);
            }else {
                alarmDataArrayList.add(alarmData);

            }
        }

        // This runs even when every item was an update; an empty list just opens and commits an
        // empty transaction.
        insertRecords(alarmDataArrayList);
    }

    /**
     * Inserts every item inside one transaction so a large batch costs a single commit. bindString
     * rejects a null argument, so every field of every item must be non-null; an exception there
     * skips setTransactionSuccessful, so the batch is rolled back as the transaction ends.
     */
    public boolean insertRecords(ArrayList<AlarmData> alarmDataArrayList) {
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteStatement stmt = db.compileStatement("INSERT INTO "+ TABLE_ALARM + "(backup_id, count, alarm_fire_time) VALUES (?,?,?);");
        db.beginTransaction();
        try {
        for (int i = 0; i < alarmDataArrayList.size(); i++) {
            stmt.clearBindings();
            AlarmData alarmData=alarmDataArrayList.get(i);
            stmt.bindString(1, alarmData.getBackup_id());
            stmt.bindString(2, alarmData.getCount());
            stmt.bindString(3, alarmData.getAlarm_fire_time());
            stmt.execute();
        }
        db.setTransactionSuccessful();
        } finally {
        db.endTransaction();
        stmt.close();
        }
        return true;
    }

    public boolean updateRecord(AlarmData alarmData){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put(KEY_BACKUP_ID, alarmData.getBackup_id());
        contentValues.put(KEY_COUNT, alarmData.getCount());
        contentValues.put(KEY_ALARM_FIRE_TIME, alarmData.getAlarm_fire_time());

        // Every row with this backup_id is overwritten, the key column with its own value. The
        // method returns true even when no row matched, because the affected-row count from update
        // is not checked.
        db.update(TABLE_ALARM, contentValues, KEY_BACKUP_ID + "  = ? ", new String[] { alarmData.getBackup_id() } );
        return true;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All three columns are TEXT, so count and alarm_fire_time are stored and read back as
        // strings. IF NOT EXISTS lets onUpgrade call this again after its drop.
        String CREATE_ALARM_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_ALARM + "("
                + KEY_BACKUP_ID + " TEXT, " + KEY_COUNT   + " TEXT, "
                + KEY_ALARM_FIRE_TIME + " TEXT)";

        db.execSQL(CREATE_ALARM_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        // This runs when the stored version is older than DATABASE_VERSION. Dropping the table
        // discards every saved alarm before onCreate rebuilds it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALARM);
        onCreate(db);
    }

    public ArrayList<AlarmData> getAllRecords(){
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<AlarmData> alarmDataArraylist = new ArrayList<AlarmData>();
        Cursor res =  db.rawQuery( "select * from "+ TABLE_ALARM, null );
        // For an empty result, moveToFirst fails and isAfterLast is true at once, so the loop is
        // skipped and an empty list is returned.
        res.moveToFirst();

        while(!res.isAfterLast()){
            AlarmData alarmData = new AlarmData();
            alarmData.setBackup_id(res.getString(res.getColumnIndex(KEY_BACKUP_ID)));
            alarmData.setCount(res.getString(res.getColumnIndex(KEY_COUNT)));
            alarmData.setAlarm_fire_time(res.getString(res.getColumnIndex(KEY_ALARM_FIRE_TIME)));
            alarmDataArraylist.add(alarmData);
            res.moveToNext();
        }
        res.close();
        return alarmDataArraylist;
    }

    /**
     * The result is a list because backup_id is not unique; an id with no match gives an empty
     * list.
     */
    public ArrayList<AlarmData> getSingleRecord(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<AlarmData> alarmDataList = new ArrayList<AlarmData>();
        Cursor res =  db.rawQuery( "SELECT * FROM "+ TABLE_ALARM + " where " + KEY_BACKUP_ID + " = ?", new String[] { String.valueOf(id) } );
        res.moveToFirst();

        while(!res.isAfterLast()){
            AlarmData alarmData = new AlarmData();
            alarmData.setBackup_id(res.getString(res.getColumnIndex(KEY_BACKUP_ID)));
            alarmData.setCount(res.getString(res.getColumnIndex(KEY_COUNT)));
            alarmData.setAlarm_fire_time(res.getString(res.getColumnIndex(KEY_ALARM_FIRE_TIME)));
            alarmDataList.add(alarmData);
            res.moveToNext();
        }
        res.close();
        return alarmDataList;
    }

    public void delete(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "delete from "+TABLE_ALARM +" where "+ KEY_BACKUP_ID + " = ?";
        // This removes every row with this id; an id that matches nothing leaves the table
        // unchanged without error.
        db.execSQL(query, new Object[] { id });
    }
}
