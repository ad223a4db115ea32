/*
 * Reads one day's alert messages from message_table, filling only each bean's date and type from
 * the message_date and message_type columns.
 */
package com.brasavel.capsule.support.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brasavel.capsule.bean.AlertMsgBean;

import java.util.ArrayList;
import java.util.List;

public class MessageDBTask {
    private static SQLiteDatabase getWsd() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getWritableDatabase();
    }

    private static SQLiteDatabase getRsd() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getReadableDatabase();
    }

    /**
     * Compares message_date exactly with the given string and returns an empty list, never null,
     * when no row matches; a null date is matched as the text "null".
     */
    public static List<AlertMsgBean> getDayMessage(String date) {

        List<AlertMsgBean> result = null;

        String where = "message_date" + "=?";
        String[] selectionArgs = { date + "" };
        Cursor c = getRsd().query("message_table", null, where,
                selectionArgs, null, null, null);

        result = new ArrayList<AlertMsgBean>();

        while (c.moveToNext()) {
            AlertMsgBean bean = new AlertMsgBean();
            bean.setdate(c.getString(c
                    .getColumnIndex("message_date")));
            bean.settype(c.getInt(c
                    .getColumnIndex("message_type")));
            result.add(bean);
        }
        c.close();

        return result;
    }
}
