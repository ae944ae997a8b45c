/*
 * Stores and reads beacon broadcast settings (uuid, major, minor, power, interval) in the
 * plinesetting table of the shared database. Each instance holds its own reference on the shared
 * connection from construction until close, so callers must pair the two. Rows map to and from
 * DBPLineSetting by fixed column positions that follow the CREATE statement's order.
 */
package com.talmetix.ips.beacon.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SQLitePLineSettingService {
    /**
     * Comes from SQLiteDataBase.getDatabase, so the same connection is also used by the other
     * services.
     */
    private SQLiteDatabase db ;

    public SQLitePLineSettingService(Context context){
        db = SQLiteDataBase.getDatabase(context);
        db.acquireReference(); // close() releases this hold; the other services keep the connection
    }

    /**
     * The connection is shared, so this releases only this service's hold on it; it stays open for
     * the other services.
     */
    public void close(){
        db.close();
    }

    //表名
    public static final String PLINE_SETTING_TABLE_NAME = "plinesetting" ;

    public static final String PLINE_SETTING_ID = "id";
    public static final String PLINE_SETTING_UUID = "uuid";
    public static final String PLINE_SETTING_MAJOR = "major";
    public static final String PLINE_SETTING_MINOR = "minor";
    public static final String PLINE_SETTING_POWER = "power";
    public static final String PLINE_SETTING_INTERVAL = "interval";

    /**
     * The column order here fixes the indexes getRecord reads: id 0, uuid 1, major 2, minor 3,
     * power 4, interval 5.
     */
    public static final String CREATE_PLINE_SETTING_TABLE =
            "CREATE TABLE " +PLINE_SETTING_TABLE_NAME
                    +" (" + PLINE_SETTING_ID +" INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + PLINE_SETTING_UUID + " TEXT, "
                    + PLINE_SETTING_MAJOR +" INTEGER, "
                    + PLINE_SETTING_MINOR+ " INTEGER, "
                    + PLINE_SETTING_POWER+ " INTEGER, "
                    + PLINE_SETTING_INTERVAL + " INTEGER)";

    /**
     * The id column is left out so that SQLite assigns it. The generated id is not read back, and
     * the item is returned as passed.
     */
    public DBPLineSetting insert(DBPLineSetting item)
    {
        ContentValues cv = new ContentValues();
        cv.put(SQLitePLineSettingService.PLINE_SETTING_UUID,item.getUuid());
        cv.put(SQLitePLineSettingService.PLINE_SETTING_MAJOR,item.getMajor());
        cv.put(SQLitePLineSettingService.PLINE_SETTING_MINOR,item.getMinor());
        cv.put(SQLitePLineSettingService.PLINE_SETTING_POWER,item.getPower());
        cv.put(SQLitePLineSettingService.PLINE_SETTING_INTERVAL,item.getInterval());
        db.insert(PLINE_SETTING_TABLE_NAME,null,cv);

        return item;
    }

    public boolean update(DBPLineSetting item) {
        ContentValues cv = new ContentValues();
        cv.put(SQLitePLineSettingService.PLINE_SETTING_UUID,item.getUuid());
        cv.put(SQLitePLineSettingService.PLINE_SETTING_MAJOR,item.getMajor());
        cv.put(SQLitePLineSettingService.PLINE_SETTING_MINOR,item.getMinor());
        cv.put(SQLitePLineSettingService.PLINE_SETTING_POWER,item.getPower());
        cv.put(SQLitePLineSettingService.PLINE_SETTING_INTERVAL,item.getInterval());

        // The id is written as a quoted literal, e.g. id='5'. SQLite applies the column's INTEGER
        // affinity to it, so it still matches row 5.
        String where = SQLitePLineSettingService.PLINE_SETTING_ID+ "=" +"\'" + item.getId() + "\'";
        // True only when at least one row changed; an id with no row gives false.
        return db.update(PLINE_SETTING_TABLE_NAME, cv, where, null) > 0;
    }

    public ArrayList<DBPLineSetting> getAll() {
        ArrayList<DBPLineSetting> result = new ArrayList<DBPLineSetting>();
        // A null column list selects every column in table order, which the positional reads in
        // getRecord depend on.
        Cursor cursor = db.query(
                PLINE_SETTING_TABLE_NAME, null, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            result.add(getRecord(cursor));
        }

        // Closed after the loop, which also covers an empty table where the loop never runs.
        cursor.close();
        return result;
    }

    /**
     * Expects a cursor positioned on a row that holds all six columns in table order.
     */
    public DBPLineSetting getRecord(Cursor cursor) {
        // 准备回传结果的变量
        DBPLineSetting result = new DBPLineSetting();

        result.setId(cursor.getInt(0));
        result.setUuid(cursor.getString(1));
        result.setMajor(cursor.getInt(2));
        result.setMinor(cursor.getInt(3));
        result.setPower(cursor.getInt(4));
        result.setInterval(cursor.getInt(5));

        return result;
    }

    public int getCount(){
        int result = 0 ;
        // COUNT(*) yields a single row, so result stays 0 only if the query returns no row at all.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + SQLitePLineSettingService.PLINE_SETTING_TABLE_NAME, null);
        if(cursor.moveToNext()){
            result = cursor.getInt(0);
        }
        cursor.close();
        return result ;
    }
}
