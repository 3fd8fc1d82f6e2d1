/*
 * Stores settings rows in one SQLite table inside its own database file: a time, a tone, a
 * birthday value and an anniversary value, keyed by an ID text. Callers add a row with insertData,
 * change it in place with updateData and read it back with getSelectedData, all matched on the ID
 * column; deleteDB clears the table. Because ID is neither a key nor unique, inserting twice with
 * one ID leaves two rows, and getSelectedData then returns both.
 */
package com.raldetor.mycalender.DbManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raldetor.mycalender.Model.SettinModelRes;
import com.raldetor.mycalender.Utils.MySharedPreference;

import java.util.ArrayList;
import java.util.List;

public class SettingDB extends SQLiteOpenHelper {

    Context cont;
    public static final String TABLE_NAME = "TABLESetting";
    public static final String DATABASE_NAME = "DBSetting.db";
    public static final String X_ID = "ID";
    public static final String X_P_TIME = "app_time";
    public static final String X_P_TONE = "app_tone";
    public static final String X_P_BDATE = "app_bdate";
    public static final String X_P_ANV = "app_anniversary";

    MySharedPreference mySharedPreference;
    private static final String TAG = "TAG";

    public SettingDB(Context context){
        // Version 4 is the schema version. A stored database with a lower version goes through
        // onUpgrade, which drops every saved setting.
        super(context, DATABASE_NAME, null, 4);
        mySharedPreference = new MySharedPreference(context);

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Every column is NOT NULL, so passing null for any value makes insertData return false.
        sqLiteDatabase.execSQL("CREATE TABLE "+ TABLE_NAME + "(" +
                X_ID +" TEXT NOT NULL  , " +
                X_P_TIME +" TEXT NOT NULL  , " +
                X_P_TONE +" TEXT NOT NULL  , " +
                X_P_BDATE +" TEXT NOT NULL  , " +
                X_P_ANV +" TEXT NOT NULL )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
        onCreate(sqLiteDatabase);
    }

    public boolean insertData(String id, String time,String tone,String bdate,String anv){

        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues cv=new ContentValues();

        cv.put(X_ID, id);
        cv.put(X_P_TIME, time);
        cv.put(X_P_TONE, tone);
        cv.put(X_P_BDATE, bdate);
        cv.put(X_P_ANV, anv);

        long result=db.insert(TABLE_NAME,null, cv);

        return result != -1;
    }

    /**
     * Rewrites time, tone, bdate and anv on each row whose ID equals id. An id with no matching
     * row leaves the table unchanged.
     */
    public boolean updateData(String id, String time,String tone,String bdate,String anv){

        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues cv=new ContentValues();

        cv.put(X_P_TIME, time);
        cv.put(X_P_TONE, tone);
        cv.put(X_P_BDATE, bdate);
        cv.put(X_P_ANV, anv);

        long result=db.update(TABLE_NAME,cv, X_ID + "=?", new String[]{String.valueOf(id)});

        return result != -1;
    }


    /**
     * Returns the matching rows, or an empty list when none exist. A null xid becomes the text
     * "null" through String.valueOf before it is bound.
     */
    public List<SettinModelRes> getSelectedData(String xid){

        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + X_ID + "=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(xid)}, null);
        List<SettinModelRes> mList = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                SettinModelRes e = new SettinModelRes();
                e.setX_ID(String.valueOf(cursor.getString(cursor.getColumnIndex(X_ID))));
                e.setX_P_TIME(String.valueOf(cursor.getString(cursor.getColumnIndex(X_P_TIME))));
                e.setX_P_TONE(cursor.getString(cursor.getColumnIndex(X_P_TONE)));
                e.setX_P_BDATE(cursor.getString(cursor.getColumnIndex(X_P_BDATE)));
                e.setX_P_ANV(cursor.getString(cursor.getColumnIndex(X_P_ANV)));
                mList.add(e);
            } while (cursor.moveToNext());
        }
        // Both cursor and database are closed, so the next access reopens the file.
        cursor.close();
        db.close();

        return mList;

    }

    /**
     * Clears all settings rows but keeps the table, so insertData works straight afterwards.
     */
    public void deleteDB(){
        SQLiteDatabase db=this.getWritableDatabase();
        db.execSQL("delete from "+ TABLE_NAME);
    }

}
