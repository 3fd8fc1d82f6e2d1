/*
 * Stores calendar appointments in one SQLite table inside its own database file, with every field
 * kept as text and looked up by an ID string. SQLiteOpenHelper creates the table the first time
 * the database opens and drops and recreates it when an older schema version is found. insertData
 * adds a row with an empty status, updateData rewrites a row's fields by ID, and removeRecord and
 * deleteDB delete rows. The three read methods each run a query, copy every row into an
 * AppointmentDBModel in cursor order, and close the cursor and the database before returning the
 * list.
 */
package com.raldetor.mycalender.DbManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.raldetor.mycalender.Model.AppointmentDBModel;
import com.raldetor.mycalender.Utils.MySharedPreference;

import java.util.ArrayList;
import java.util.List;

public class AppointmentDB extends SQLiteOpenHelper {

    Context cont;
    /**
     * The table and file names differ from those used by EventDB and SettingDB, so each helper
     * owns a separate database file and version number.
     */
    public static final String TABLE_NAME = "TABLEDemo6";
    public static final String DATABASE_NAME = "DBDemo7.db";
    public static final String X_ID = "ID";
    public static final String X_P_DATE = "app_date";
    public static final String X_P_TIME = "app_time";
    public static final String X_P_TYPE = "app_type";
    public static final String X_P_TEXT = "app_text";
    public static final String X_P_DESC = "app_des";
    public static final String X_P_CL_NO = "app_call_number";
    public static final String X_P_NT_TIME = "app_notif_time";
    public static final String X_P_FVRTS = "app_favorites";
    public static final String X_P_STUS = "app_status";

    MySharedPreference mySharedPreference;

    private static final String TAG = "TAG";

    public AppointmentDB(Context context){

        // Version 4 is the schema version. An installed database with a lower version triggers
        // onUpgrade, which wipes the table, so raising this number wipes it again.
        super(context, DATABASE_NAME, null, 4);
        mySharedPreference = new MySharedPreference(context);

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // Every column is TEXT NOT NULL and none is a primary key or unique. The same ID can
        // therefore be stored more than once, and a null value for any column makes that insert or
        // update fail.
        sqLiteDatabase.execSQL("CREATE TABLE "+ TABLE_NAME + "(" +
                X_ID +" TEXT NOT NULL , " +

                X_P_DATE +" TEXT NOT NULL , " +
                X_P_TIME +" TEXT NOT NULL , " +
                X_P_TYPE +" TEXT NOT NULL , " +
                X_P_TEXT +" TEXT NOT NULL , " +
                X_P_DESC +" TEXT NOT NULL , " +
                X_P_CL_NO +" TEXT NOT NULL , " +
                X_P_NT_TIME +" TEXT NOT NULL , " +
                X_P_FVRTS +" TEXT NOT NULL ," +
                X_P_STUS +" TEXT NOT NULL )");


    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

        // Dropping first is what lets onCreate run again, because CREATE TABLE fails on an
        // existing table. The cost is that every stored appointment is discarded on upgrade.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
        onCreate(sqLiteDatabase);
    }


    /**
     * The argument order differs from updateData: here type and text come before des and the
     * notification time. Callers must follow each signature exactly, since every argument is a
     * String and a swap compiles without error.
     */
    public boolean insertData(String id, String date,String time,String type,String text, String des, String notiftime,
                              String call,String favs){

        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues cv=new ContentValues();

        cv.put(X_ID, id);
        cv.put(X_P_DATE, date);
        cv.put(X_P_TIME, time);
        cv.put(X_P_TYPE, type);
        cv.put(X_P_TEXT, text);
        cv.put(X_P_DESC, des);

        cv.put(X_P_NT_TIME, notiftime);
        cv.put(X_P_CL_NO, call);
        cv.put(X_P_FVRTS, favs);
        // Status starts as the empty string because the column is NOT NULL; a null here would make
        // the whole insert fail.
        cv.put(X_P_STUS, "");

        // insert returns the new row ID, or -1 when SQLite rejects the row. For example, a null
        // date violates its NOT NULL column, and this method then returns false.
        long result=db.insert(TABLE_NAME,null, cv);

        return result != -1;
    }



    /**
     * Rewrites every column except ID on each row whose ID equals id. If the same ID was inserted
     * twice, both rows are changed together.
     */
    public boolean updateData(String id, String date,String time,String des, String ntfytime, String type,
                              String text,String call,String favs,String stus){

        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues cv=new ContentValues();

        cv.put(X_P_DATE, date);
        cv.put(X_P_TIME, time);
        cv.put(X_P_TYPE, type);
        cv.put(X_P_TEXT, text);
        cv.put(X_P_DESC, des);

        cv.put(X_P_NT_TIME, ntfytime);
        cv.put(X_P_CL_NO, call);
        cv.put(X_P_FVRTS, favs);
        cv.put(X_P_STUS, stus);

        // update returns the number of rows changed and never -1. A missing ID gives 0 and this
        // method returns false.
        long result=db.update(TABLE_NAME,cv, X_ID + "=?", new String[]{String.valueOf(id)});

        return result > 0;
    }



    /**
     * Returns the rows whose ID matches, or an empty list when none do. String.valueOf turns a
     * null xid into the text "null", which is then bound as the query argument.
     */
    public List<AppointmentDBModel> getSelectedData(String xid){

        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + X_ID + "=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(xid)}, null);
        List<AppointmentDBModel> mList = new ArrayList<>();

        // moveToFirst returns false on an empty result, so the do-while body runs only when at
        // least one row exists.
        if (cursor.moveToFirst()) {
            do {
                AppointmentDBModel e = new AppointmentDBModel();
                e.setX_ID(String.valueOf(cursor.getString(cursor.getColumnIndex(X_ID))));
                e.setX_P_DATE(String.valueOf(cursor.getString(cursor.getColumnIndex(X_P_DATE))));
                e.setX_P_TIME(cursor.getString(cursor.getColumnIndex(X_P_TIME)));
                e.setX_P_TYPE(cursor.getString(cursor.getColumnIndex(X_P_TYPE)));
                e.setX_P_TEXT(cursor.getString(cursor.getColumnIndex(X_P_TEXT)));
                e.setX_P_DESC(cursor.getString(cursor.getColumnIndex(X_P_DESC)));
                e.setX_P_CL_NO(cursor.getString(cursor.getColumnIndex(X_P_CL_NO)));
                e.setX_P_NT_AS(cursor.getString(cursor.getColumnIndex(X_P_NT_TIME)));
                e.setX_P_FVRTS(cursor.getString(cursor.getColumnIndex(X_P_FVRTS)));
                e.setX_P_STUS(cursor.getString(cursor.getColumnIndex(X_P_STUS)));


                mList.add(e);
            } while (cursor.moveToNext());
        }

        // Closing the database as well as the cursor means the next getReadableDatabase or
        // getWritableDatabase call opens the file again.
        cursor.close();
        db.close();

        return mList;

    }



    /**
     * Returns every appointment in whatever order SQLite yields, since the query has no ORDER BY.
     */
    public List<AppointmentDBModel> getAllData(){

        String selectQuery = "SELECT  * FROM " + TABLE_NAME ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null, null);

        List<AppointmentDBModel> mList = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                AppointmentDBModel e = new AppointmentDBModel();

                e.setX_ID(String.valueOf(cursor.getString(cursor.getColumnIndex(X_ID))));
                e.setX_P_DATE(String.valueOf(cursor.getString(cursor.getColumnIndex(X_P_DATE))));
                e.setX_P_TIME(cursor.getString(cursor.getColumnIndex(X_P_TIME)));
                e.setX_P_TYPE(cursor.getString(cursor.getColumnIndex(X_P_TYPE)));
                e.setX_P_TEXT(cursor.getString(cursor.getColumnIndex(X_P_TEXT)));
                e.setX_P_DESC(cursor.getString(cursor.getColumnIndex(X_P_DESC)));
                e.setX_P_CL_NO(cursor.getString(cursor.getColumnIndex(X_P_CL_NO)));
                e.setX_P_NT_AS(cursor.getString(cursor.getColumnIndex(X_P_NT_TIME)));
                e.setX_P_FVRTS(cursor.getString(cursor.getColumnIndex(X_P_FVRTS)));
                e.setX_P_STUS(cursor.getString(cursor.getColumnIndex(X_P_STUS)));


                mList.add(e);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return mList;
    }


    public List<AppointmentDBModel> getFvrtAllData(){


        // Keeps only rows whose favorites value is exactly the lowercase text y. Any other value,
        // such as Y or an empty string, is left out.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME+ " WHERE " + X_P_FVRTS + "='" + "y" + "'";


        Log.d(TAG, "getFvrtAllData: selectQuery "+selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null, null);

        List<AppointmentDBModel> mList = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                AppointmentDBModel e = new AppointmentDBModel();

                e.setX_ID(String.valueOf(cursor.getString(cursor.getColumnIndex(X_ID))));
                e.setX_P_DATE(String.valueOf(cursor.getString(cursor.getColumnIndex(X_P_DATE))));
                e.setX_P_TIME(cursor.getString(cursor.getColumnIndex(X_P_TIME)));
                e.setX_P_TYPE(cursor.getString(cursor.getColumnIndex(X_P_TYPE)));
                e.setX_P_TEXT(cursor.getString(cursor.getColumnIndex(X_P_TEXT)));
                e.setX_P_DESC(cursor.getString(cursor.getColumnIndex(X_P_DESC)));
                e.setX_P_CL_NO(cursor.getString(cursor.getColumnIndex(X_P_CL_NO)));
                e.setX_P_NT_AS(cursor.getString(cursor.getColumnIndex(X_P_NT_TIME)));
                e.setX_P_FVRTS(cursor.getString(cursor.getColumnIndex(X_P_FVRTS)));
                e.setX_P_STUS(cursor.getString(cursor.getColumnIndex(X_P_STUS)));


                mList.add(e);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return mList;

    }


    /**
     * Removes every row but keeps the table, so later inserts work without onCreate running again.
     */
    public void deleteDB(){
        SQLiteDatabase db=this.getWritableDatabase();
        db.execSQL("delete from "+ TABLE_NAME);
    }



    public boolean removeRecord(String id){
        SQLiteDatabase db=this.getWritableDatabase();

        long result=db.delete(TABLE_NAME,X_ID + "=?", new String[]{String.valueOf(id)});

        return result != -1;
    }
}
