/*
 * Keeps a local SQLite table of ID and type text pairs. Callers fill it with insertData, read it
 * back as AppointmentDBModel objects with getAllData, and empty it with deleteDB. The helper opens
 * the database on demand, and any schema version change drops and recreates the table, losing its
 * rows.
 */
package com.raldetor.mycalender.DbManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raldetor.mycalender.Model.AppointmentDBModel;
import com.raldetor.mycalender.Utils.MySharedPreference;

import java.util.ArrayList;
import java.util.List;

public class TypeListDB extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "DBTypeDemo.db";
    public static final String TABLE_NAME = "TABLEType";

    Context cont;
    private static final String TAG="TAG";



    public static final String X_ID = "ID";
    public static final String X_P_TYPE = "app_type";


    MySharedPreference mySharedPreference;

    public TypeListDB(Context context) {
        // Schema version 4; raising it makes onUpgrade run, which discards every stored row.
        super(context, DATABASE_NAME, null, 4);

        mySharedPreference= new MySharedPreference(context);

    }





    @Override
    public void onCreate(SQLiteDatabase db) {
        // Neither column is a key or unique, so the same ID can be stored several times, and a
        // null value in either column makes the insert fail.
        db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + X_ID + " TEXT NOT NULL" + " " + " , " + X_P_TYPE + " TEXT NOT NULL" + " )");

    }




    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);

    }


    public boolean insertData(String category_id_str  ,  String category_name_str ) {




        SQLiteDatabase db = this.getWritableDatabase();



        ContentValues contentValues = new ContentValues();


        contentValues.put(X_ID, category_id_str );
        contentValues.put(X_P_TYPE, category_name_str );


        // insert returns -1 when the row is rejected, for example on a NOT NULL violation, and the
        // new row id otherwise; these map to false and true.
        long result = db.insert(TABLE_NAME, null, contentValues);
        if (result == -1) {

            return false;
        } else {

            return true;
        }

    }
    public List<AppointmentDBModel> getAllData() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_NAME, null, null);

        List<AppointmentDBModel> contactList = new ArrayList<AppointmentDBModel>();

        // An empty table leaves moveToFirst false, so an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                AppointmentDBModel appointdbModel = new AppointmentDBModel();

                appointdbModel.setX_ID(String.valueOf(cursor.getString(cursor.getColumnIndex(X_ID))));
                appointdbModel.setX_P_TYPE(String.valueOf(cursor.getString(cursor.getColumnIndex(X_P_TYPE))));
                contactList.add(appointdbModel);


            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return contactList;

    }

    public void deleteDB()
    {
        SQLiteDatabase db=this.getWritableDatabase();
        // Removes every row but keeps the table, unlike onUpgrade, which drops it.
        db.execSQL("delete from "+ TABLE_NAME);
    }

}
