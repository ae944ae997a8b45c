/*
 * Keeps a list of types in the typesetting table, each with a flag for whether it is selected,
 * keyed by the type string. defultdata seeds the table from WelcomeMainActivity.TYPESTRINGARRAY
 * when it is empty. get, update and delete find rows by type using bound arguments. Each instance
 * holds a reference on the shared connection until close.
 */
package com.talmetix.ips.beacon.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talmetix.ips.beacon.Main.WelcomeMainActivity;

import java.util.ArrayList;
import java.util.List;

public class SQLiteTypeSettingService {
    private SQLiteDatabase db ;

    public SQLiteTypeSettingService(Context context) {
        db = SQLiteDataBase.getDatabase(context);
        db.acquireReference(); // close() releases this hold; the other services keep the connection
    }

    public void close(){
        db.close();
    }

    //表名
    public static final String TYPETABLE_NAME = "typesetting" ;

    public static final String TYPECOL_TYPE = "type";
    public static final String TYPECOL_SELECT = "issel";

    /**
     * The type string is the primary key, so each type has at most one row, and issel cannot be
     * null.
     */
    public static final String CREATE_TYPETABLE =
            "CREATE TABLE "
                    +TYPETABLE_NAME+" ("
                    + TYPECOL_TYPE +" TEXT PRIMARY KEY, " +
                    ""+ TYPECOL_SELECT + " INTEGER NOT NULL)"
                    ;

    /**
     * A type already in the table breaks the primary key. SQLiteDatabase.insert then returns -1
     * instead of throwing, and the existing row is left unchanged.
     */
    public DBType insert(DBType item) {
        ContentValues cv = new ContentValues();
        cv.put(SQLiteTypeSettingService.TYPECOL_TYPE,item.getType());
        cv.put(SQLiteTypeSettingService.TYPECOL_SELECT,item.getSelect());

        db.insert(TYPETABLE_NAME,null,cv);

        return item;
    }

    public boolean update(DBType item) {
        ContentValues cv = new ContentValues();
        cv.put(SQLiteTypeSettingService.TYPECOL_TYPE,item.getType());
        cv.put(SQLiteTypeSettingService.TYPECOL_SELECT,item.getSelect());

        // Bound with ?, so the type text is passed as an argument rather than spliced into the
        // SQL.
        String where = SQLiteTypeSettingService.TYPECOL_TYPE+ "=?";

        // True when a row with this type exists; a type not yet stored is not inserted.
        return db.update(TYPETABLE_NAME, cv, where, new String[]{String.valueOf(item.getType())}) > 0;
    }

    public boolean delete(String type) {
        String where = SQLiteTypeSettingService.TYPECOL_TYPE+ "=?";
        return db.delete(TYPETABLE_NAME, where, new String[]{type}) > 0;
    }

    public List<DBType> getAll() {
        List<DBType> result = new ArrayList<DBType>();
        Cursor cursor = db.query(
                TYPETABLE_NAME, null, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            result.add(getRecord(cursor));
        }

        cursor.close();
        return result;
    }

    public DBType get(String type) {
        // 准备回传结果的变量
        DBType result = null;

        // 使用主键查询资料
        String where = SQLiteTypeSettingService.TYPECOL_TYPE+ "=?";
        Cursor cursor = db.query(
                TYPETABLE_NAME, null, where, new String[]{type}, null, null, null, null);

        // At most one row can match because type is the primary key; when none matches, null is
        // returned.
        if (cursor.moveToFirst()) {
            result = getRecord(cursor);
        }

        cursor.close();
        return result;
    }

    public DBType getRecord(Cursor cursor) {
        // Index 0 is type and index 1 is issel, following the CREATE statement.
        DBType result = new DBType(cursor.getString(0),cursor.getInt(1));
        return result;
    }

    public int getCount(){
        int result = 0 ;
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + SQLiteTypeSettingService.TYPETABLE_NAME, null);
        if(cursor.moveToNext()){
            result = cursor.getInt(0);
        }
        cursor.close();
        return result ;
    }

    public void defultdata(){
        // Seeds only an empty table, so saved selections survive later calls; each type starts
        // unselected (0).
        if(getCount()==0){
            for(String s : WelcomeMainActivity.TYPESTRINGARRAY){
                insert(new DBType(s,0));
            }
        }
    }
}
