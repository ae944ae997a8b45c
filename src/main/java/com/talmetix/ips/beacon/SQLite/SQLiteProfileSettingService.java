/*
 * Stores and reads profile records in the profile table of the shared database, mapping each row
 * to a DBProfile. Insert copies back the row id that SQLite assigns, and update and delete then
 * find rows by that integer id. getAll reads every row through getRecord, whose fixed column
 * positions follow the CREATE statement's order, with tagPassword last. The service takes no
 * reference of its own on the shared connection and has no close method.
 */
package com.talmetix.ips.beacon.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class SQLiteProfileSettingService {
    private SQLiteDatabase db ;

    public SQLiteProfileSettingService(Context context) {
        // Reuses the process-wide connection; if it had been closed, getDatabase opens a new one.
        db = SQLiteDataBase.getDatabase(context);
    }


    //表名
    public static final String PROFILETABLE_NAME = "profile" ;


    public static final String PROFILECOL_ID = "id";
    public static final String PROFILECOL_NAME = "name";
    public static final String PROFILECOL_GROUP_ID = "groupId";
    public static final String PROFILECOL_TAG_ID = "tagId";
    public static final String PROFILECOL_TAG_PASSWORD = "tagPassword";
    public static final String PROFILECOL_STARTTIME = "starttime";
    public static final String PROFILECOL_ENDTIME = "endtime";
    public static final String PROFILECOL_ADVSET = "advset";
    public static final String PROFILECOL_ADVON = "advon";
    public static final String PROFILECOL_NORMAL = "normal";
    public static final String PROFILECOL_SLEEP = "sleep";
    /**
     * getRecord's column indexes come from this order: id 0, name 1, groupId 2, tagId 3, starttime
     * 4, endtime 5, advset 6, advon 7, normal 8, sleep 9, tagPassword 10.
     */
    public static final String CREATE_PROFILETABLE =
            "CREATE TABLE "
                    +PROFILETABLE_NAME
                    + " (" + PROFILECOL_ID +" INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + PROFILECOL_NAME + " TEXT NOT NULL, "
                    + PROFILECOL_GROUP_ID + " TEXT, "
                    + PROFILECOL_TAG_ID + " TEXT, "
                    + PROFILECOL_STARTTIME + " TEXT, "
                    + PROFILECOL_ENDTIME + " TEXT, "
                    + PROFILECOL_ADVSET + " TEXT, "
                    + PROFILECOL_ADVON + " TEXT, "
                    + PROFILECOL_NORMAL + " TEXT, "
                    + PROFILECOL_SLEEP+" TEXT,"
                    + PROFILECOL_TAG_PASSWORD+" TEXT)"
                    ;

    /**
     * name is NOT NULL, so an item without a name is not stored. SQLiteDatabase.insert returns -1
     * in that case instead of throwing. The id SQLite gives the new row (or -1) is copied to the
     * item, so that the screens' later update and delete of that item find its row.
     */
    public DBProfile insert(DBProfile item) {
        ContentValues cv = new ContentValues();

        cv.put(SQLiteProfileSettingService.PROFILECOL_NAME,item.getName());
        cv.put(SQLiteProfileSettingService.PROFILECOL_GROUP_ID,item.getGroupid());
        cv.put(SQLiteProfileSettingService.PROFILECOL_TAG_ID,item.getTagid());
        cv.put(SQLiteProfileSettingService.PROFILECOL_STARTTIME,item.getStarttime());
        cv.put(SQLiteProfileSettingService.PROFILECOL_ENDTIME,item.getEndtime());
        cv.put(SQLiteProfileSettingService.PROFILECOL_ADVSET,item.getAdvset());
        cv.put(SQLiteProfileSettingService.PROFILECOL_ADVON,item.getAdvon());
        cv.put(SQLiteProfileSettingService.PROFILECOL_NORMAL,item.getNormal());
        cv.put(SQLiteProfileSettingService.PROFILECOL_SLEEP,item.getSleep());
        cv.put(SQLiteProfileSettingService.PROFILECOL_TAG_PASSWORD,item.getPassword());

        // SQLiteDatabase.insert returns a long, and the cast to int keeps the row id intact only
        // while ids stay within int range.
        item.setId((int) db.insert(PROFILETABLE_NAME,null,cv));

        return item;
    }

    public boolean update(DBProfile item) {
        ContentValues cv = new ContentValues();
        // The id is written back with its own value, so the row keeps its key and only the other
        // ten columns change.
        cv.put(SQLiteProfileSettingService.PROFILECOL_ID,item.getId());
        cv.put(SQLiteProfileSettingService.PROFILECOL_NAME,item.getName());
        cv.put(SQLiteProfileSettingService.PROFILECOL_GROUP_ID,item.getGroupid());
        cv.put(SQLiteProfileSettingService.PROFILECOL_TAG_ID,item.getTagid());
        cv.put(SQLiteProfileSettingService.PROFILECOL_STARTTIME,item.getStarttime());
        cv.put(SQLiteProfileSettingService.PROFILECOL_ENDTIME,item.getEndtime());
        cv.put(SQLiteProfileSettingService.PROFILECOL_ADVSET,item.getAdvset());
        cv.put(SQLiteProfileSettingService.PROFILECOL_ADVON,item.getAdvon());
        cv.put(SQLiteProfileSettingService.PROFILECOL_NORMAL,item.getNormal());
        cv.put(SQLiteProfileSettingService.PROFILECOL_SLEEP,item.getSleep());
        cv.put(SQLiteProfileSettingService.PROFILECOL_TAG_PASSWORD,item.getPassword());

        // Built by concatenating the int, e.g. id=12, so no quoting or bound arguments are needed.
        String where = SQLiteProfileSettingService.PROFILECOL_ID+ "=" + item.getId();

        // Logs the where clause on every update.
        Log.i("sql", "update: "+where);

        // True when a row matched the id. An item left with id -1 by a failed insert matches
        // nothing, so this returns false.
        return db.update(PROFILETABLE_NAME, cv, where, null) > 0;
    }

    public boolean delete(int id) {
        String where = SQLiteProfileSettingService.PROFILECOL_ID+ "=" + id;
        // Returns false when no row has this id, so deleting the same id twice gives true and then
        // false.
        return db.delete(PROFILETABLE_NAME, where, null) > 0;
    }

    public ArrayList<DBProfile> getAll() {
        ArrayList<DBProfile> result = new ArrayList<DBProfile>();
        // A null column list returns the columns in table order, which getRecord's positional
        // reads need.
        Cursor cursor = db.query(
                PROFILETABLE_NAME, null, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            result.add(getRecord(cursor));
        }

        cursor.close();
        return result;
    }

    /**
     * The name at index 1 goes to the DBProfile constructor; the other ten columns are set
     * afterward through setters.
     */
    public DBProfile getRecord(Cursor cursor) {
        // 准备回传结果的变量
        DBProfile result = new DBProfile(cursor.getString(1));

        result.setId(cursor.getInt(0));
        result.setGroupid(cursor.getString(2));
        result.setTagid(cursor.getString(3));
        result.setStarttime(cursor.getString(4));
        result.setEndtime(cursor.getString(5));
        result.setAdvset(cursor.getString(6));
        result.setAdvon(cursor.getString(7));
        result.setNormal(cursor.getString(8));
        result.setSleep(cursor.getString(9));
        // tagPassword is read from index 10 because it is the last column in CREATE_PROFILETABLE.
        result.setPassword(cursor.getString(10));

        return result;
    }

    public int getCount(){
        int result = 0 ;
        // COUNT(*) returns a single row, so the moveToNext check normally passes and result holds
        // the row count.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + SQLiteProfileSettingService.PROFILETABLE_NAME, null);
        if(cursor.moveToNext()){
            result = cursor.getInt(0);
        }
        cursor.close();
        return result ;
    }
}
