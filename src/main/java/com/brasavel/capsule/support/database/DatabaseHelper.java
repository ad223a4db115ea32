package com.brasavel.capsule.support.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brasavel.capsule.base.App;

/**
 * The one store of the older account, care-log and alert-message tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "capsule_support.db";
    private static final int DATABASE_VERSION = 1;
    private static DatabaseHelper instance;

    private DatabaseHelper() {
        super(App.appContext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE account_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_id INTEGER,"
                + " mobile TEXT, nick_name TEXT)");
        db.execSQL("CREATE TABLE carelog_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, record_id INTEGER,"
                + " isplay INTEGER, record_path TEXT, record_date TEXT, record_time TEXT, address TEXT)");
        db.execSQL("CREATE TABLE message_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, message_date TEXT,"
                + " message_type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
