/*
 * Opens and versions the app's SQLite database, and hands out one writable connection that the
 * setting services fetch through getDatabase. onCreate builds the three tables from the schema
 * strings each service declares. onUpgrade brings older files up to VERSION.
 */
package com.talmetix.ips.beacon.SQLite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteDataBase extends SQLiteOpenHelper {
    public static final String DBNAME = "itoudai.db" ;
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing files, so the branches there
     * must cover the new number.
     */
    public static final int VERSION = 4 ;

    public SQLiteDataBase(Context cotext,String name,SQLiteDatabase.CursorFactory factory,int version) {
        super(cotext,name,factory,version);
    }

    /**
     * Static, so every caller in the process gets the same connection until it is closed.
     */
    private static SQLiteDatabase database ;
    /**
     * Shares one writable connection across all callers. It reopens only when the connection was
     * never opened or has since been closed.
     */
    public static SQLiteDatabase getDatabase(Context context)
    {
        if (database == null || !database.isOpen()) {
            database = new SQLiteDataBase(context,DBNAME,null,VERSION).getWritableDatabase();
        }

        return database ;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only on a fresh file; an installed database at an older version goes through
        // onUpgrade instead.
        sqLiteDatabase.execSQL(SQLiteTypeSettingService.CREATE_TYPETABLE);
        sqLiteDatabase.execSQL(SQLiteProfileSettingService.CREATE_PROFILETABLE);
        sqLiteDatabase.execSQL(SQLitePLineSettingService.CREATE_PLINE_SETTING_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
        // The steps nest, so a file below version 3 gets both the new table and the rebuilt ones,
        // while version 3 only gains plinesetting.
        if (oldVer < 4) {
            // CREATE TABLE has no IF NOT EXISTS, so this step assumes no plinesetting table
            // existed below version 4.
            sqLiteDatabase.execSQL(SQLitePLineSettingService.CREATE_PLINE_SETTING_TABLE);
            if (oldVer < 3) {
                // Dropping discards every stored type and profile row; both tables are then
                // rebuilt empty with the current columns.
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + SQLiteTypeSettingService.TYPETABLE_NAME);
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + SQLiteProfileSettingService.PROFILETABLE_NAME);
                sqLiteDatabase.execSQL(SQLiteTypeSettingService.CREATE_TYPETABLE);
                sqLiteDatabase.execSQL(SQLiteProfileSettingService.CREATE_PROFILETABLE);
            }
        }
    }
}
