package com.brasavel.capsule.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.utils.JsonUtil;

/**
 * The app's local store. Each row keeps its bean as JSON beside the columns it is looked up by.
 */
public class DBAdapter {
    private static final String DATABASE_NAME = "capsule.db";
    private static final int DATABASE_VERSION = 1;

    static final String TABLE_PUSH_MESSAGE = "push_message";

    private static DatabaseHelper helper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_PUSH_MESSAGE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "messageId INTEGER, holderId INTEGER, type INTEGER, isRead INTEGER, json TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    static synchronized SQLiteDatabase db(Context context) {
        if (helper == null) {
            helper = new DatabaseHelper(context.getApplicationContext());
        }
        return helper.getWritableDatabase();
    }

    /** Forgets everything stored for the signed-in member. */
    public static void delAllData(Context context) {
        db(context).delete(TABLE_PUSH_MESSAGE, null, null);
    }

    /** Stores the message's address; returns the number of rows changed. */
    public static long updateMessageAdress(Context context, String address, PushMessageData data) {
        data.setAddress(address);
        return updateMessage(context, data);
    }

    /** Stores the message's text as the remark followed by the address. */
    public static long updateMessageAdressRemark(Context context, String remark, String address, PushMessageData data) {
        data.setAddress(address);
        data.setMsg(remark + address);
        return updateMessage(context, data);
    }

    private static long updateMessage(Context context, PushMessageData data) {
        ContentValues values = new ContentValues();
        values.put("json", JsonUtil.toJson(data));
        return db(context).update(TABLE_PUSH_MESSAGE, values, "messageId = ? AND holderId = ?",
                new String[]{String.valueOf(data.getMessageId()), String.valueOf(data.getHolderId())});
    }
}
