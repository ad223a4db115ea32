/*
 * Static helpers over account_table in the shared DatabaseHelper: insert-or-update keyed on
 * account_id, lookup of one account, and deletion of one row or every row. Each method gets the
 * database from the helper on every call instead of holding it.
 */
package com.brasavel.capsule.support.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brasavel.capsule.bean.AccountBean;

public class AccountDBTask {
  
    private static SQLiteDatabase getWsd() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getWritableDatabase();
    }

    private static SQLiteDatabase getRsd() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
        return databaseHelper.getReadableDatabase();
    }

    /**
     * Returns the count of updated rows when a row with this account_id exists; otherwise it
     * returns the row id from insert cast to int, which is -1 if the insert fails.
     */
    public static int addOrUpdateAccount(AccountBean accountBean) {                    
        ContentValues cv = new ContentValues();
        cv.put("account_id", accountBean.getAccountId());
        cv.put("mobile", accountBean.getMobile());
        cv.put("nick_name", accountBean.getNickName());

        String where = "account_id" + "=?";
        String[] selectionArgs = { accountBean.getAccountId() + "" };
        Cursor c = getWsd().query("account_table", null, where,
                selectionArgs, null, null, null);

        // The cursor only tests existence, so it is closed before the write.
        boolean exists = c != null && c.getCount() > 0;
        if (c != null) {
            c.close();
        }

        if (exists) {
            where = "account_id" + "=?";
            String[] whereArgs = { String.valueOf(accountBean.getAccountId()) };
            return getWsd().update("account_table", cv, where, whereArgs);
        } else {            
            return (int) getWsd().insert("account_table", "account_id", cv);
        }
        
    }

    public static AccountBean getAccount(int accountId) {
        AccountBean accountBean = null;
        String sql = "select * from " + "account_table" + " where " + "account_id" + "=" + accountId;
        Cursor c = getRsd().rawQuery(sql, null);
        // Only the first matching row is read; null is returned when no row has this account_id.
        if(c.moveToNext()){
            accountBean = new AccountBean();
            int colid = c.getColumnIndex("_id");
            accountBean.setId(c.getInt(colid));
            colid = c.getColumnIndex("account_id");
            accountBean.setAccountId(c.getInt(colid));
            colid = c.getColumnIndex("mobile");
            accountBean.setMobile(c.getString(colid));
            colid = c.getColumnIndex("nick_name");
            accountBean.setNickName(c.getString(colid));
            c.close();
        }else{
            c.close();
        }
        return accountBean;
    }

    public static void deleteAccount(int accountId) {
        String sql = "delete from " + "account_table" + " where " + "account_id" + "=" + accountId;
        getWsd().execSQL(sql);
    }

    public static void deleteAll() {
        // A null where clause deletes every row in the table.
        getWsd().delete("account_table", null, null);
    }

}
