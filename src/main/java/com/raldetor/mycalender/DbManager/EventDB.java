/*
 * Keeps event records in one SQLite table inside its own database file: an ID, name, mobile,
 * email, birth date, anniversary date and notification value, all as text. The helper creates the
 * table on first open and drops and recreates it when upgrading an older version, which loses the
 * stored rows. insertData logs each field and the insert result, then reports whether the row was
 * added. getAllData reads every row into EvenDBModel objects and closes the cursor and database.
 * deleteDB empties the table.
 */
package com.raldetor.mycalender.DbManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.raldetor.mycalender.Model.EvenDBModel;
import com.raldetor.mycalender.Utils.MySharedPreference;

import java.util.ArrayList;
import java.util.List;

public class EventDB extends SQLiteOpenHelper {

    Context cont;
    public static final String TABLE_NAME = "TABLEEvent1";
    public static final String DATABASE_NAME = "DBEvent1.db";
    public static final String X_EID = "evnt_id";
    public static final String X_NAME = "evnt_name";
    public static final String X_MOBILE = "evnt_mobile";
    public static final String X_EMAIL = "evnt_email";
    public static final String X_BIRTH = "evnt_birth";
    public static final String X_ANNIDATE = "evnt_anv";
    public static final String X_NOTIFY = "evnt_notification";

    MySharedPreference mySharedPreference;
    private static final String TAG = "TAG";

    public EventDB(Context context){
        // Version 4 is the schema version. An installed file with a lower version goes through
        // onUpgrade, which discards all events.
        super(context, DATABASE_NAME, null, 4);
        mySharedPreference = new MySharedPreference(context);

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // All seven columns are NOT NULL with no key or unique constraint. Repeated event IDs are
        // therefore accepted, and a null argument makes insertData return false.
        sqLiteDatabase.execSQL("CREATE TABLE "+ TABLE_NAME + "(" +
                X_EID +"  TEXT NOT NULL ," +
                X_NAME +" TEXT NOT NULL , " +
                X_MOBILE +" TEXT NOT NULL , " +
                X_EMAIL +" TEXT NOT NULL , " +
                X_BIRTH +" TEXT NOT NULL , " +
                X_ANNIDATE +" TEXT NOT NULL , " +
                X_NOTIFY +" TEXT NOT NULL )");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
        onCreate(sqLiteDatabase);

    }


    public boolean insertData(String xid, String xname,String xmobile,String xemail,String xbirth,
                              String xdate,String xnotify){

        // Every field, including mobile and email, is written to the debug log before the insert.
        Log.d(TAG, "insertData: id "+xid);
        Log.d(TAG, "insertData: name "+xname);
        Log.d(TAG, "insertData: mobile "+xmobile);
        Log.d(TAG, "insertData: email "+xemail);
        Log.d(TAG, "insertData: birth "+xbirth);
        Log.d(TAG, "insertData: anniversary "+xdate);
        Log.d(TAG, "insertData: notification "+xnotify);

        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues cv=new ContentValues();

        cv.put(X_EID, xid);
        cv.put(X_NAME, xname);
        cv.put(X_MOBILE, xmobile);
        cv.put(X_EMAIL, xemail);
        cv.put(X_BIRTH, xbirth);
        cv.put(X_ANNIDATE, xdate);

        cv.put(X_NOTIFY, xnotify);

        // The result is the new row ID, or -1 when SQLite rejects the row, for example because a
        // NOT NULL column received null.
        long result=db.insert(TABLE_NAME,null, cv);
        Log.d(TAG, "insertData: result "+result);
        return result != -1;
    }


    public List<EvenDBModel> getAllData(){

        String selectQuery = "SELECT  * FROM " + TABLE_NAME ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null, null);

        List<EvenDBModel> mList = new ArrayList<>();

        // An empty table makes moveToFirst false, so an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                EvenDBModel e = new EvenDBModel();

                e.setxEid(String.valueOf(cursor.getString(cursor.getColumnIndex(X_EID))));
                e.setxName(String.valueOf(cursor.getString(cursor.getColumnIndex(X_NAME))));
                e.setxMobile(cursor.getString(cursor.getColumnIndex(X_MOBILE)));
                e.setxEmail(cursor.getString(cursor.getColumnIndex(X_EMAIL)));
                e.setxBirth(cursor.getString(cursor.getColumnIndex(X_BIRTH)));
                e.setxAnnidate(cursor.getString(cursor.getColumnIndex(X_ANNIDATE)));
                e.setxNotify(cursor.getString(cursor.getColumnIndex(X_NOTIFY)));

                mList.add(e);
            } while (cursor.moveToNext());
        }

        // Closing the database here means the next get...Database call reopens the file.
        cursor.close();
        db.close();

        return mList;
    }


    public void deleteDB(){
        SQLiteDatabase db=this.getWritableDatabase();
        // Deletes all rows while keeping the table in place.
        db.execSQL("delete from "+ TABLE_NAME);
    }

}
