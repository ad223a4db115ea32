/*
 * Keeps one selected date in the selectedDate table and remembers the date it held before the
 * first overwrite. insert deletes every row and then writes one row, findAll reads the date from
 * the first row, and findBySelectedDate checks whether a given date is stored. Before it
 * overwrites, insert copies the stored date into prevDate, but only while currentPosition is 1; it
 * then raises currentPosition to 2, so only the first insert after construction or after
 * setCurrentPosition(1) records it. Each method opens its own database handle, runs inside a
 * transaction and closes the handle.
 */
package com.brasavel.capsule.ui.datesql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import brasavel.xmpp.util.DBOpenHelper;

/**
 * date数据库操作类
 */
public class DateService {
	private DBOpenHelper helper;
	/**
	 * Gate for capturing prevDate: insert records the old date only while this is 1, then moves it
	 * to 2.
	 */
	private int currentPosition = 1;

	public DateService(Context context) {
		helper = new DBOpenHelper(context);
	}

	/**
	 * Returns true when a row whose date equals the argument exists; if the query throws, control
	 * falls through to the false path below.
	 */
	public boolean findBySelectedDate(String id) {
		SQLiteDatabase db = helper.getReadableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery(
					"select *from selectedDate where date=?", new String[] { id });
			if (cursor.moveToFirst()) {
				cursor.close();
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
				return true;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return false;
	}

	private String prevDate;

	public String getPrevDate() {
		return prevDate;
	}

	public void setPrevDate(String prevDate) {
		this.prevDate = prevDate;
	}

	public void insert(String date) {
		// The stored date is read before the delete below removes it, so it can become prevDate.
		String prevDate = findAll();
		if (null != prevDate && currentPosition == 1) {
			setPrevDate(prevDate);
			currentPosition = currentPosition + 1;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		// Deleting every row first keeps the table at a single row, which lets findAll return the
		// current date from the first row.
		db.delete("selectedDate", null, null);
		ContentValues values = new ContentValues();
		values.put("date", date);
		db.insert("selectedDate", null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public String findAll() {
		String resultDate = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		db.beginTransaction();
		Cursor cursor = db.rawQuery("select *from selectedDate", null);
		if (cursor.moveToFirst()) {
			// Only the first row is read, and after insert there is at most one. With no rows,
			// null is returned.
			resultDate = cursor.getString(cursor.getColumnIndex("date"));
			cursor.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		} else {
			cursor.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
		return resultDate;
	}

}
