/*
 * Static helpers over carelog_table that read one day's records, bulk-add new records, test
 * whether a record id is stored, mark a record played and delete one. Records are keyed by
 * record_id, and isplay holds 0 when a record is inserted and 1 after setRecordPlay.
 */
package com.brasavel.capsule.support.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brasavel.capsule.bean.CareLogBean;

import java.util.ArrayList;
import java.util.List;

public class CareLogDBTask {
    private static SQLiteDatabase getWsd() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getWritableDatabase();
    }

    private static SQLiteDatabase getRsd() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getReadableDatabase();
    }

    /**
     * Matches record_date exactly against the given string and returns an empty list, not null,
     * when nothing matches; a null date becomes the text "null" through string concatenation.
     */
    public static List<CareLogBean> getDayCareLog(String date) {
        List<CareLogBean> result = null;

        String where = "record_date" + "=?";
        String[] selectionArgs = { date + "" };
        Cursor c = getRsd().query("carelog_table", null, where,
                selectionArgs, null, null, null);
        result = new ArrayList<CareLogBean>();
        while (c.moveToNext()) {
            CareLogBean bean = new CareLogBean();
            bean.setRecordId(c.getInt(c
                    .getColumnIndex("record_id")));
            bean.setAddress(c.getString(c
                    .getColumnIndex("address")));
            bean.setpath(c.getString(c
                    .getColumnIndex("record_path")));
            bean.setdate(c.getString(c
                    .getColumnIndex("record_date")));
            bean.setTime(c.getString(c
                    .getColumnIndex("record_time")));
            int isplay = c.getInt(c
                    .getColumnIndex("isplay"));
            // Only a stored 1 counts as played; 0 or any other number reads as not played.
            if (isplay == 1) {
                bean.setPlay(true);
            } else {
                bean.setPlay(false);
            }
            result.add(bean);
        }
        c.close();

        return result;
    }

    /**
     * All inserts run in one transaction, and records that isIdExist already finds are skipped, so
     * adding the same day's list again inserts nothing new; an empty list commits an empty
     * transaction.
     */
    public static void addDayCareLog(List<CareLogBean> careLogBeans) {
        ContentValues cv = new ContentValues();
        getWsd().beginTransaction();
        for (CareLogBean bean : careLogBeans) {
            if (isIdExist((int)bean.getRecordId()) == false) {
                // One ContentValues is reused, so it is cleared before each record to avoid
                // carrying over earlier values.
                cv.clear();
                cv.put("record_id",
                        bean.getRecordId());
                cv.put("isplay", 0);
                cv.put("record_path",
                        bean.getpath());
                cv.put("record_date",
                        bean.getdate());
                cv.put("record_time",
                        bean.getTime());
                cv.put("address", bean.getAddress());

                getWsd().insert("carelog_table",
                        "record_id", cv);
            }

        }
        getWsd().setTransactionSuccessful();
        getWsd().endTransaction();

    }

    /**
     * True when at least one row has this record_id.
     */
    public static boolean isIdExist(int id) {

        boolean result = false;
        String where = "record_id" + "=?";
        String[] selectionArgs = { id + "" };
        Cursor c = getRsd().query("carelog_table", null, where,
                selectionArgs, null, null, null);

        if (c.moveToNext()) {
            result = true;
            c.close();
        }else{
            c.close();
        }

        return result;
    }
    
    /**
     * After this, getDayCareLog reports the record as played; an unknown id updates no rows.
     */
    public static void setRecordPlay(int recordId) {  
        ContentValues cv = new ContentValues();               
        cv.put("isplay", 1);    
        getWsd().update("carelog_table",
                        cv,
                        "record_id" + "=?",
                        new String[]{recordId+""});
    }

    public static void deleteRecord(int recordId) {
        getWsd().delete("carelog_table", "record_id" + "=?", new String[] { recordId + "" });
    }

}
