/*
 * Stores and reads the app's local SQLite data: tracked holders, their positions, server messages,
 * typed push alerts, a merged message history and one row of app settings. The constructor builds
 * a SQLiteOpenHelper subclass, and open() obtains the writable database that the query and update
 * methods then share through the db field. The helper's onCreate makes the tables on first use,
 * and onUpgrade adds columns or rebuilds tables when DATABASE_VERSION is above the stored version.
 * Callers pass beans, whose getContentValues or getSystemValues supply the row values. Read
 * methods copy cursor columns back into beans by column position. Several capsule writes also push
 * the selected holder to App and to preferences.
 */
package com.brasavel.capsule.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.bean.AppSetBean;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.HolderPositionDto;
import com.brasavel.capsule.bean.json.MessageDto;
import com.brasavel.capsule.push.model.PushMessageData;

import java.util.ArrayList;
import java.util.List;

/***
 * DBAdapter 数据库
 */
public class DBAdapter {

    /**
     * Raising this number makes the helper call onUpgrade with the stored version on the next
     * open, so each raise needs a matching branch there; onCreate only runs for a database that
     * does not exist yet.
     */
    private static final int    DATABASE_VERSION                 = 15;
    private static final String DATABASE_NAME                    = "com.brasavel.capsule.db";

    /**
     * The table names below appear both in the CREATE strings and in the queries, so renaming one
     * here changes both. The five push tables and the history table are public so callers can pass
     * them to updateIsRead, updateAdress and getMsgCountByType.
     */
    private static final String CAPSULE_TABLE_NAME               = "capsule";           //胶囊表
    private static final String POSITION_TABLE_NAME              = "position";          //位置表
    private static final String MESSAGE_TABLE_NAME               = "system_msg";        //服务信息
    public static final String PUSH_POSITION_TABLE_NAME          = "push_position";     // 定位点
    public static final String ALL_MESSAGE_TABLE_NAME            = "message_list";      // 历史信息
    public static final String PUSH_SOS_TABLE_NAME               = "push_sos";          // sos
    public static final String PUSH_RANGE_TABLE_NAME             = "push_range";        // 越界
    public static final String PUSH_ELECTRIC_TABLE_NAME          = "push_electric";     // 电量
    public static final String PUSH_RECORD_TABLE_NAME            = "push_record";       // 录音

    /**
     * Stays null until open() succeeds; the data methods dereference it directly, so open() must
     * run before them.
     */
    private SQLiteDatabase      db;
    private final Context       context;
    private DatabaseHelper      databaseHelper;

    /**
     * Tracks only whether open() and close() were called on this adapter; it does not query the
     * database's real state.
     */
    private boolean             opened                           = false;
    static String               THIS_FILE                        = "DBAdapter";

    /**
     * Holder rows; choose holds 1 for the selected holder and 0 otherwise, as set by
     * updateCurrentHolder and modifyCurrentHolder. Column order here does not matter because reads
     * name their columns explicitly.
     */
    private static final String TABLE_CAPSULE_CREATE             = "CREATE TABLE IF NOT EXISTS " + CAPSULE_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + //
    "holderId TEXT,frequency INTEGER,holderName TEXT,avatar TEXT,monitorId TEXT,choose INTEGER,sim TEXT,admin INTEGER,imei TEXT,deviceType TEXT" + //
    ",sex TEXT,relation TEXT,height TEXT,weight TEXT,grade TEXT,birthday TEXT,isMoveRemind TEXT,staticopen TEXT,starthours TEXT,endhours TEXT,channelSms TEXT);";

    /**
     * Unlike the other tables, _id here is plain TEXT with no primary key or autoincrement, so it
     * only carries what the inserted values supply. Dates are TEXT, so the range queries on date
     * compare strings, not times.
     */
    private static final String TABLE_POSITION_CREATE            = "CREATE TABLE IF NOT EXISTS " + POSITION_TABLE_NAME + " (_id TEXT,holderId TEXT,longitude TEXT,latitude TEXT," + //
    "date TEXT,station TEXT,electric INTEGER,outrange INTEGER,address TEXT,locationMode TEXT,nearPositionCount INTEGER,quantum TEXT);";

    /**
     * _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite assigns a rowid when the
     * inserted values give none.
     */
    private static final String TABLE_MESSAGE_CREATE             = "CREATE TABLE IF NOT EXISTS " + MESSAGE_TABLE_NAME + " (_id INTEGER PRIMARY KEY," + //
    "type INTEGER,remark TEXT,address TEXT,longitude TEXT,latitude TEXT,radius TEXT,barrierId TEXT,memberId TEXT" + //
    ",date TEXT,state INTEGER,imei TEXT,messageId TEXT,adminId TEXT,adminMobile TEXT,memberMobile TEXT);";

    /**
     * The five push tables share the same core columns (holderId, sim, name, coordinates,
     * datatime, isRead, address), which lets one PushMessageData bean feed any of them; only
     * push_record adds url.
     */
    private static final String TABLE_PUSH_POSITION_CREATE       = "CREATE TABLE IF NOT EXISTS " + PUSH_POSITION_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + //
    "holderId TEXT,sim TEXT,name TEXT,longitude TEXT,latitude TEXT,datatime TEXT,isRead INTEGER,address TEXT);";

    private static final String TABLE_PUSH_RECORD_CREATE         = "CREATE TABLE IF NOT EXISTS " + PUSH_RECORD_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + //
    "holderId TEXT,sim TEXT,name TEXT,longitude TEXT,latitude TEXT,datatime TEXT,isRead INTEGER,address TEXT,url TEXT);";

    private static final String TABLE_PUSH_SOS_CREATE            = "CREATE TABLE IF NOT EXISTS " + PUSH_SOS_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + //
    "holderId TEXT,sim TEXT,name TEXT,longitude TEXT,latitude TEXT,isRead INTEGER,datatime TEXT,address TEXT);";

    private static final String TABLE_PUSH_RANGE_CREATE          = "CREATE TABLE IF NOT EXISTS " + PUSH_RANGE_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + //
    "holderId TEXT,sim TEXT,name TEXT,longitude TEXT,latitude TEXT,isRead INTEGER,datatime TEXT,address TEXT);";

    private static final String TABLE_PUSH_ELECTRIC_CREATE       = "CREATE TABLE IF NOT EXISTS " + PUSH_ELECTRIC_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + //
    "holderId TEXT,sim TEXT,name TEXT,longitude TEXT,latitude TEXT,datatime TEXT,isRead INTEGER,address TEXT);";

    /**
     * Merged message history; ispush and isRead drive the unread counts, and messageId is the key
     * used for duplicate checks, address updates and deletes.
     */
    private static final String TABLE_ALL_MESSAGE_CREATE         = "CREATE TABLE IF NOT EXISTS " + ALL_MESSAGE_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + //
    "holderId TEXT,sim TEXT,name TEXT,longitude TEXT,latitude TEXT,date TEXT,timelong TEXT,flag TEXT,isRead INTEGER,address TEXT,ispush TEXT,url TEXT,type TEXT,messageId TEXT,remark TEXT);";

    /**
     * Settings are kept as a single row: updateByName updates every row and getAppSet reads only
     * the first.
     */
    private static final String TABLE_APPSET_CREATE              = "CREATE TABLE IF NOT EXISTS " + "app_set" + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,app_isdisturb TEXT,app_disturb_time TEXT,forced_ring TEXT,remark TEXT);" + "";

    /***
     * Constructor
     */
    public DBAdapter(Context ctx) {
        // Only builds the helper; no database file is opened or created until open() calls
        // getWritableDatabase.
        context = ctx;
        databaseHelper = new DatabaseHelper(context);
    }

    /**
     * Opens the named database at DATABASE_VERSION and creates or migrates the schema when the
     * framework first hands out a database.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // Every CREATE uses IF NOT EXISTS. Because all ten run inside one try, a failing
                // statement skips the ones after it and the error is only printed.
                db.execSQL(TABLE_CAPSULE_CREATE);
                db.execSQL(TABLE_POSITION_CREATE);
                db.execSQL(TABLE_MESSAGE_CREATE);
                db.execSQL(TABLE_APPSET_CREATE);

                db.execSQL(TABLE_PUSH_POSITION_CREATE);
                db.execSQL(TABLE_PUSH_RECORD_CREATE);
                db.execSQL(TABLE_PUSH_SOS_CREATE);
                db.execSQL(TABLE_PUSH_RANGE_CREATE);
                db.execSQL(TABLE_PUSH_ELECTRIC_CREATE);
                db.execSQL(TABLE_ALL_MESSAGE_CREATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // Only one branch runs, picked by the stored version: 3, then below 3, then 4, 5,
                // 6, 7 to 11, 12, 13 and 14 in that order. For example, a stored version of 12
                // falls through to the branch that adds message_list.remark and four capsule
                // columns. A version of 15 or more matches none and changes nothing.
                if (oldVersion == 3) {
                    // Version 3 is the only branch that also adds capsule.deviceType. The history
                    // table is dropped and recreated, so existing history rows are lost on this
                    // path.
                    db.execSQL(TABLE_APPSET_CREATE);
                    LogUtils.i("增加设备类型字段");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN deviceType text");
                    db.execSQL("DROP TABLE IF EXISTS " + ALL_MESSAGE_TABLE_NAME);
                    // Rebuilds message_list with the same columns as TABLE_ALL_MESSAGE_CREATE,
                    // inlined rather than referencing the constant.
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + ALL_MESSAGE_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + //
                    "holderId TEXT,sim TEXT,name TEXT,longitude TEXT,latitude TEXT,date TEXT,timelong TEXT,flag TEXT,isRead INTEGER,address TEXT,ispush TEXT,url TEXT,type TEXT,messageId TEXT,remark TEXT);");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN sex text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN relation text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN height text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN weight text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN grade text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN birthday text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN isMoveRemind text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN staticopen text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN starthours text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN endhours text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN channelSms text");
                } else if (oldVersion < 3) {
                    db.execSQL(TABLE_APPSET_CREATE);
                    db.execSQL(TABLE_ALL_MESSAGE_CREATE);
                    db.execSQL("ALTER TABLE capsule ADD COLUMN sex text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN relation text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN height text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN weight text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN grade text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN birthday text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN isMoveRemind text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN staticopen text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN starthours text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN endhours text");

                    db.execSQL("DROP TABLE IF EXISTS " + ALL_MESSAGE_TABLE_NAME);
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + ALL_MESSAGE_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + //
                    "holderId TEXT,sim TEXT,name TEXT,longitude TEXT,latitude TEXT,date TEXT,timelong TEXT,flag TEXT,isRead INTEGER,address TEXT,ispush TEXT,url TEXT,type TEXT,messageId TEXT,remark TEXT);");

                    db.execSQL("ALTER TABLE capsule ADD COLUMN channelSms text");
                } else if (oldVersion == 4) {
                    db.execSQL(TABLE_APPSET_CREATE);
                    db.execSQL(TABLE_ALL_MESSAGE_CREATE);
                    db.execSQL("ALTER TABLE capsule ADD COLUMN sex text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN relation text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN height text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN weight text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN grade text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN birthday text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN isMoveRemind text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN staticopen text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN starthours text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN endhours text");

                    db.execSQL("DROP TABLE IF EXISTS " + ALL_MESSAGE_TABLE_NAME);
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + ALL_MESSAGE_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + //
                    "holderId TEXT,sim TEXT,name TEXT,longitude TEXT,latitude TEXT,date TEXT,timelong TEXT,flag TEXT,isRead INTEGER,address TEXT,ispush TEXT,url TEXT,type TEXT,messageId TEXT,remark TEXT);");

                    db.execSQL("ALTER TABLE capsule ADD COLUMN channelSms text");
                } else if (oldVersion <= 5) {
                    db.execSQL(TABLE_ALL_MESSAGE_CREATE);
                    db.execSQL("ALTER TABLE capsule ADD COLUMN sex text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN relation text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN height text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN weight text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN grade text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN birthday text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN isMoveRemind text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN staticopen text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN starthours text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN endhours text");

                    db.execSQL("DROP TABLE IF EXISTS " + ALL_MESSAGE_TABLE_NAME);
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + ALL_MESSAGE_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + //
                    "holderId TEXT,sim TEXT,name TEXT,longitude TEXT,latitude TEXT,date TEXT,timelong TEXT,flag TEXT,isRead INTEGER,address TEXT,ispush TEXT,url TEXT,type TEXT,messageId TEXT,remark TEXT);");

                    db.execSQL("ALTER TABLE capsule ADD COLUMN channelSms text");
                } else if (oldVersion <= 6) {
                    db.execSQL("ALTER TABLE capsule ADD COLUMN sex text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN relation text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN height text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN weight text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN grade text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN birthday text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN isMoveRemind text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN staticopen text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN starthours text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN endhours text");

                    db.execSQL("DROP TABLE IF EXISTS " + ALL_MESSAGE_TABLE_NAME);
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + ALL_MESSAGE_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + //
                    "holderId TEXT,sim TEXT,name TEXT,longitude TEXT,latitude TEXT,date TEXT,timelong TEXT,flag TEXT,isRead INTEGER,address TEXT,ispush TEXT,url TEXT,type TEXT,messageId TEXT,remark TEXT);");

                    db.execSQL("ALTER TABLE capsule ADD COLUMN channelSms text");
                } else if (oldVersion <= 11) {
                    db.execSQL("ALTER TABLE capsule ADD COLUMN sex text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN relation text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN height text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN weight text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN grade text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN birthday text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN isMoveRemind text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN staticopen text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN starthours text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN endhours text");

                    db.execSQL("DROP TABLE IF EXISTS " + ALL_MESSAGE_TABLE_NAME);
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + ALL_MESSAGE_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + //
                    "holderId TEXT,sim TEXT,name TEXT,longitude TEXT,latitude TEXT,date TEXT,timelong TEXT,flag TEXT,isRead INTEGER,address TEXT,ispush TEXT,url TEXT,type TEXT,messageId TEXT,remark TEXT);");

                    db.execSQL("ALTER TABLE capsule ADD COLUMN channelSms text");
                } else if (oldVersion <= 12) {
                    // Version 12 keeps its history rows and only gains the remark column, instead
                    // of having the table rebuilt.
                    db.execSQL("ALTER TABLE message_list ADD COLUMN remark text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN staticopen text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN starthours text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN endhours text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN channelSms text");
                } else if (oldVersion <= 13) {
                    db.execSQL("ALTER TABLE capsule ADD COLUMN staticopen text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN starthours text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN endhours text");
                    db.execSQL("ALTER TABLE capsule ADD COLUMN channelSms text");
                } else if (oldVersion <= 14) {
                    // Version 14 lacks only channelSms, the newest capsule column.
                    db.execSQL("ALTER TABLE capsule ADD COLUMN channelSms text");
                }
            } catch (Exception e) {
                // ALTER TABLE ADD COLUMN fails when the column already exists; the failure ends
                // the branch there and is only printed, so later statements in that branch are
                // skipped.
                e.printStackTrace();
            }
        }
    }

    /**
     * Open Db
     */
    public DBAdapter open() {
        try {

            if (null != databaseHelper) {
                // getWritableDatabase creates or upgrades the file as needed; if it throws
                // SQLException, db and opened keep their earlier values.
                db = databaseHelper.getWritableDatabase();
                opened = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Returns this so a caller can create and open in one expression.
        return this;
    }

    /**
     * Close Db
     */
    public void close() {
        if (null != databaseHelper) {
            // Closes the database held by the helper; db keeps pointing at the closed instance, so
            // calls after close fail until open() is called again.
            databaseHelper.close();
        }
        opened = false;
    }

    public boolean isOpen() {
        return opened;
    }

    public long addPushMessageByType(PushMessageData datas, int type) {
        long ret = -1;
        // Sets the bean's read flag before getContentValues, so the stored row counts as unread in
        // getAllMsgCount and getMsgCountByType.
        datas.setIsRead(0);
        // Type picks the table: 12 position, 17 electric, 15 range, 13 record, 14 sos, 30
        // message_list. Any other type inserts nothing and leaves ret at -1, which is also what
        // insert returns when the insert fails.
        if (type == 12) {
            ret = db.insert(PUSH_POSITION_TABLE_NAME, null, datas.getContentValues());
        } else if (type == 17) {
            ret = db.insert(PUSH_ELECTRIC_TABLE_NAME, null, datas.getContentValues());
        } else if (type == 15) {
            ret = db.insert(PUSH_RANGE_TABLE_NAME, null, datas.getContentValues());
        } else if (type == 13) {
            ret = db.insert(PUSH_RECORD_TABLE_NAME, null, datas.getContentValues());
        } else if (type == 14) {
            ret = db.insert(PUSH_SOS_TABLE_NAME, null, datas.getContentValues());
        } else if (type == 30) {
            ret = db.insert(ALL_MESSAGE_TABLE_NAME, null, datas.getContentValues());
        }
        return ret;
    }

    public long updateAdress(String table_name, String adress, PushMessageData data) {
        long ret = 0;
        try {
            ContentValues cv = new ContentValues();
            String date = data.getDatatime();
            cv.put("address", adress);
            // datatime is bound as an argument while the holder id is written straight into the
            // clause; every row in that table with the same datatime and holder gets the new
            // address.
            ret = db.update(table_name, cv, "datatime=? and holderId=" + data.getHolderId(), new String[] { String.valueOf(date) });
        } catch (Exception e) {
            MyLog.e(this, e);
        }
        return ret;
    }

    public long addPushRecord(PushMessageData datas) {
        long ret = -1;
        // Unlike addPushMessageByType, the read flag is not reset, so the stored isRead is
        // whatever the bean already holds.
        ret = db.insert(PUSH_RECORD_TABLE_NAME, null, datas.getContentValues());
        return ret;
    }

    public PushMessageData getLastestPushData(long holderId, int type) {
        PushMessageData datas = null;
        try {
            // The setters below read by position, so this column order must match the getString
            // indexes 0 to 6.
            String[] arg = { "address", "datatime", "latitude", "longitude", "name", "sim", "holderId" };
            Cursor cursor = null;
            if (type == 13) {
                // The orderBy text carries LIMIT 1, so the row with the greatest datatime string
                // is the one returned. Types outside 12 to 17 leave cursor null.
                cursor = db.query(PUSH_RECORD_TABLE_NAME, arg, "holderId=" + holderId, null, null, null, "datatime DESC LIMIT 1");
            } else if (type == 12) {
                cursor = db.query(PUSH_POSITION_TABLE_NAME, arg, "holderId=" + holderId, null, null, null, "datatime DESC LIMIT 1");
            } else if (type == 17) {
                cursor = db.query(PUSH_ELECTRIC_TABLE_NAME, arg, "holderId=" + holderId, null, null, null, "datatime DESC LIMIT 1");
            } else if (type == 15) {
                cursor = db.query(PUSH_RANGE_TABLE_NAME, arg, "holderId=" + holderId, null, null, null, "datatime DESC LIMIT 1");
            } else if (type == 14) {
                cursor = db.query(PUSH_SOS_TABLE_NAME, arg, "holderId=" + holderId, null, null, null, "datatime DESC LIMIT 1");
            }

            // With no matching row, or a null cursor, datas stays null, and null is what the
            // caller gets.
            if (null != cursor && cursor.moveToNext()) {
                datas = new PushMessageData();
                datas.setAddress(cursor.getString(0));
                datas.setDatatime(cursor.getString(1));
                datas.setLatitude(cursor.getString(2));
                datas.setLongitude(cursor.getString(3));
                datas.setName(cursor.getString(4));
                datas.setSim(cursor.getString(5));
                // Long.parseLong throws on a null or non-numeric holderId; the catch below turns
                // that into a null result.
                datas.setHolderId(Long.parseLong(cursor.getString(6)));
            }
            // For a type that matched no table, cursor is null here. The resulting exception is
            // caught and printed, so such a type also yields null.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    public List<PushMessageData> getRecordDatas(long holderId) {

        List<PushMessageData> datas = new ArrayList<PushMessageData>();
        Cursor cursor;
        PushMessageData data;
        String[] recordArg = { "address", "datatime", "latitude", "longitude", "name", "sim", "url", "holderId" };
        // Returns every push_record row for the holder, with no ordering clause, so row order is
        // whatever SQLite yields.
        cursor = db.query(PUSH_RECORD_TABLE_NAME, recordArg, "holderId=" + holderId, null, null, null, null);

        if (null != cursor) {
            while (cursor.moveToNext()) {
                data = new PushMessageData();
                data.setAddress(cursor.getString(0));
                data.setDatatime(cursor.getString(1));
                data.setLatitude(cursor.getString(2));
                data.setLongitude(cursor.getString(3));
                data.setName(cursor.getString(4));
                data.setSim(cursor.getString(5));
                data.setTapeurl(cursor.getString(6));
                // A non-numeric holderId throws out of this method; there is no catch here.
                data.setHolderId(Long.parseLong(cursor.getString(7)));
                datas.add(data);
            }
            cursor.close();
        }

        return datas;
    }

    public List<PushMessageData> getPushMessageByType(long holderId, int type) {
        List<PushMessageData> datas = new ArrayList<PushMessageData>();
        Cursor cursor = null;
        PushMessageData data;
        String[] arg;
        // Only type 13 asks for url, so index 8 exists only in that case; the read below is
        // guarded by the same test.
        if (type == 13) {
            arg = new String[] { "address", "datatime", "latitude", "longitude", "name", "sim", "holderId", "isRead", "url" };
        } else {
            arg = new String[] { "address", "datatime", "latitude", "longitude", "name", "sim", "holderId", "isRead" };
        }
        // Unlike addPushMessageByType, type 30 is not handled here. Any unlisted type leaves
        // cursor null, and an empty list is returned.
        if (type == 12) {
            cursor = db.query(PUSH_POSITION_TABLE_NAME, arg, "holderId=" + holderId, null, null, null, null);
        } else if (type == 17) {
            cursor = db.query(PUSH_ELECTRIC_TABLE_NAME, arg, "holderId=" + holderId, null, null, null, null);
        } else if (type == 15) {
            cursor = db.query(PUSH_RANGE_TABLE_NAME, arg, "holderId=" + holderId, null, null, null, null);
        } else if (type == 13) {
            cursor = db.query(PUSH_RECORD_TABLE_NAME, arg, "holderId=" + holderId, null, null, null, null);
        } else if (type == 14) {
            cursor = db.query(PUSH_SOS_TABLE_NAME, arg, "holderId=" + holderId, null, null, null, null);
        }
        if (null != cursor) {
            while (cursor.moveToNext()) {
                data = new PushMessageData();
                data.setAddress(cursor.getString(0));
                data.setDatatime(cursor.getString(1));
                data.setLatitude(cursor.getString(2));
                data.setLongitude(cursor.getString(3));
                data.setName(cursor.getString(4));
                data.setSim(cursor.getString(5));
                data.setHolderId(Long.parseLong(cursor.getString(6)));
                // isRead is copied back so callers can tell read rows from unread ones.
                data.setIsRead(cursor.getInt(7));
                if (type == 13) {
                    data.setTapeurl(cursor.getString(8));
                }
                datas.add(data);
            }
            cursor.close();
        }

        return datas;
    }

    public List<PushMessageData> getPushMessageDatas(long holderId) {

        List<PushMessageData> datas = new ArrayList<PushMessageData>();
        Cursor cursor;
        PushMessageData data;
        // Reads message_list columns in this order; each getString or getInt index below depends
        // on it.
        String[] recordArg = { "holderId", "sim", "name", "longitude", "latitude", "date", "timelong", "flag", "isRead", "address", "ispush", "url", "type", "messageId", "remark" };
        cursor = db.query(ALL_MESSAGE_TABLE_NAME, recordArg, "holderId=" + holderId, null, null, null, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                data = new PushMessageData();

                try {
                    // Long.parseLong throws NumberFormatException on a null or bad holderId; only
                    // that field is skipped and the row is still added.
                    data.setHolderId(Long.parseLong(cursor.getString(0)));
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }
                data.setSim(cursor.getString(1));
                data.setName(cursor.getString(2));
                data.setLongitude(cursor.getString(3));
                data.setLatitude(cursor.getString(4));
                data.setDate(cursor.getString(5));
                data.setTimelong(cursor.getString(6));
                // The flag column is stored into the bean's state field, and ispush is read as an
                // int although the column is TEXT.
                data.setState(cursor.getInt(7));
                data.setIsRead(cursor.getInt(8));
                data.setAddress(cursor.getString(9));
                data.setIspush(cursor.getInt(10));
                data.setTapeurl(cursor.getString(11));
                data.setType(cursor.getInt(12));
                try {
                    data.setMessageId(Long.parseLong(cursor.getString(13)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // remark goes into the bean's msg field here, while getLastestPushMessage puts it
                // into remark.
                data.setMsg(cursor.getString(14));
                datas.add(data);
            }
            cursor.close();
        }

        return datas;

    }

    public PushMessageData getLastestPushMessage(long holderId) {
        PushMessageData datas = null;
        Cursor cursor;
        PushMessageData data = null;
        try {
            String[] recordArg = { "holderId", "sim", "name", "longitude", "latitude", "date", "timelong", "flag", "isRead", "address", "ispush", "url", "type", "messageId", "remark" };
            // Under SQL rules NULL <> 1 is not true, so rows whose ispush is NULL are excluded
            // along with rows where it is 1.
            cursor = db.query(ALL_MESSAGE_TABLE_NAME, recordArg, "holderId=" + holderId + " and ispush <> 1", null, null, null, null);

            if (null != cursor) {
                // There is no ORDER BY, so moveToLast takes the last row in SQLite's returned
                // order, not the newest by date.
                if (cursor.moveToLast()) {
                    data = new PushMessageData();
                    // a partly filled message is still returned if reading a column fails
                    datas = data;
                    try {
                        data.setHolderId(Long.parseLong(cursor.getString(0)));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    data.setSim(cursor.getString(1));
                    data.setName(cursor.getString(2));
                    data.setLongitude(cursor.getString(3));
                    data.setLatitude(cursor.getString(4));
                    data.setDate(cursor.getString(5));
                    data.setTimelong(cursor.getString(6));
                    data.setState(cursor.getInt(7));
                    data.setIsRead(cursor.getInt(8));
                    data.setAddress(cursor.getString(9));
                    data.setIspush(cursor.getInt(10));
                    data.setTapeurl(cursor.getString(11));
                    data.setType(cursor.getInt(12));
                    try {
                        data.setMessageId(Long.parseLong(cursor.getString(13)));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    data.setRemark(cursor.getString(14));
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;

    }

    public boolean isHasPushMessage(PushMessageData datas) {
        try {
            Cursor cursor;
            String[] recordArg = { "holderId", "sim", "name", "longitude", "latitude", "date", "timelong", "flag", "isRead", "address", "ispush", "url", "type", "messageId", "remark" };
            // Any row with the same messageId, whatever its holder, makes this return true; the id
            // is turned into a string with "" + value.
            cursor = db.query(ALL_MESSAGE_TABLE_NAME, recordArg, "messageId=?", new String[] { "" + datas.getMessageId() }, null, null, null);
            if (null != cursor) {
                if (cursor.moveToNext()) {
                    cursor.close();
                    return true;
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public long updateMessageAdress(String adress, PushMessageData data) {
        long ret = 0;
        try {
            ContentValues cv = new ContentValues();
            String msessageId = "" + data.getMessageId();
            cv.put("address", adress);
            // messageId is quoted as a string literal in the clause, matching the TEXT column;
            // every history row with that id gets the address.
            ret = db.update(ALL_MESSAGE_TABLE_NAME, cv, "messageId='" + msessageId + "'", null);
        } catch (Exception e) {
            MyLog.e(this, e);
        }
        return ret;
    }

    public long updateMessageAdressRemark(String message, String adress, PushMessageData data) {
        long ret = 0;
        try {
            ContentValues cv = new ContentValues();
            String msessageId = "" + data.getMessageId();
            cv.put("remark", message);
            cv.put("address", adress);
            // Sets remark and address together on every history row whose messageId matches.
            ret = db.update(ALL_MESSAGE_TABLE_NAME, cv, "messageId='" + msessageId + "'", null);
        } catch (Exception e) {
            MyLog.e(this, e);
        }
        return ret;
    }

    public long delPushMessageDatas(PushMessageData bean) {
        long ret = 0;
        try {
            String date = "" + bean.getMessageId();
            // A history row is removed only when both its messageId and its holderId match the
            // bean.
            ret = db.delete(ALL_MESSAGE_TABLE_NAME, "messageId=? and holderId =?", new String[] { date, bean.getHolderId() + "" });
        } catch (Exception e) {
            MyLog.e(this, e);
        }
        return ret;
    }

    public List<HolderBean> getHolders() {
        List<HolderBean> datas = new ArrayList<HolderBean>();
        Cursor cursor = null;
        try {

            // Indexes 0 to 20 below follow this column list, so adding a capsule column means
            // extending the list and the reads in the same order.
            cursor = db.query(CAPSULE_TABLE_NAME, new String[] { "holderId", "frequency", "holderName", "avatar", "monitorId", "choose"
                    , "sim", "admin", "imei", "deviceType", "sex", "relation", "height", "weight", "grade", "birthday", "isMoveRemind"
                    , "staticopen", "starthours", "endhours", "channelSms"
            }, null, null, null, null, null);
            while (cursor.moveToNext()) {
                HolderBean data = new HolderBean();
                // A null or non-numeric holderId or monitorId throws out of the method; the
                // finally still closes the cursor.
                data.setHolderId(Long.parseLong(cursor.getString(0)));
                data.setFrequency(cursor.getInt(1));
                data.setHolderName(cursor.getString(2));
                data.setAvatar(cursor.getString(3));
                data.setMonitorId(Long.parseLong(cursor.getString(4)));
                data.setSelect(cursor.getInt(5));
                data.setSim(cursor.getString(6));
                data.setIsAdmin(cursor.getInt(7));
                data.setImei(cursor.getString(8));
                data.setDevicetype(cursor.getString(9));
                data.setSex(cursor.getString(10));
                data.setRelation(cursor.getString(11));
                data.setHeight(cursor.getString(12));
                data.setWeight(cursor.getString(13));
                data.setGrade(cursor.getString(14));
                data.setBirthday(cursor.getString(15));
                data.setIsMoveRemind(cursor.getString(16));
                data.setStaticOpne(cursor.getString(17));
                data.setStartHours(cursor.getString(18));
                data.setEndHours(cursor.getString(19));
                data.setChannelSms(cursor.getString(20));
                datas.add(data);
            }
            return datas;
        } finally {
            if (null != cursor) {
                cursor.close();
            }

        }

    }

    public HolderBean getCurrentHolder() {
        HolderBean data = new HolderBean();

        // Always returns a bean. If no row has choose=1 the bean is returned unfilled, and if
        // several do the last one read overwrites the others.
        Cursor cursor = db.query(CAPSULE_TABLE_NAME,
        new String[] { "holderId", "frequency", "holderName", "avatar", "monitorId", "choose"
                , "sim", "admin", "imei", "deviceType", "sex", "relation", "height", "weight", "grade", "birthday", "isMoveRemind"
                , "staticopen", "starthours", "endhours", "channelSms"
        }, "choose=1", null, null, null, null);
        while (cursor.moveToNext()) {

            data.setHolderId(Long.parseLong(cursor.getString(0)));
            data.setFrequency(cursor.getInt(1));
            data.setHolderName(cursor.getString(2));
            data.setAvatar(cursor.getString(3));
            data.setMonitorId(Long.parseLong(cursor.getString(4)));
            data.setSelect(cursor.getInt(5));
            data.setSim(cursor.getString(6));
            data.setIsAdmin(cursor.getInt(7));
            data.setImei(cursor.getString(8));
            data.setDevicetype(cursor.getString(9));
            data.setSex(cursor.getString(10));
            data.setRelation(cursor.getString(11));
            data.setHeight(cursor.getString(12));
            data.setWeight(cursor.getString(13));
            data.setGrade(cursor.getString(14));
            data.setBirthday(cursor.getString(15));
            data.setIsMoveRemind(cursor.getString(16));
            data.setStaticOpne(cursor.getString(17));
            data.setStartHours(cursor.getString(18));
            data.setEndHours(cursor.getString(19));
            data.setChannelSms(cursor.getString(20));
        }
        cursor.close();
        return data;
    }

    public HolderBean getHolderById(String id) {
        HolderBean data = new HolderBean();

        Cursor cursor = db.query(CAPSULE_TABLE_NAME,
        new String[] { "holderId", "frequency", "holderName", "avatar", "monitorId", "choose"
                , "sim", "admin", "imei", "deviceType", "sex", "relation", "height", "weight", "grade", "birthday", "isMoveRemind"
                , "staticopen", "starthours", "endhours", "channelSms"
        }, "holderId=?", new String[] { id }, null, null, null);
        // Matching the holderId text against the bound string id. With no match, the returned bean
        // stays unfilled rather than null.
        while (cursor.moveToNext()) {

            data.setHolderId(Long.parseLong(cursor.getString(0)));
            data.setFrequency(cursor.getInt(1));
            data.setHolderName(cursor.getString(2));
            data.setAvatar(cursor.getString(3));
            data.setMonitorId(Long.parseLong(cursor.getString(4)));
            data.setSelect(cursor.getInt(5));
            data.setSim(cursor.getString(6));
            data.setIsAdmin(cursor.getInt(7));
            data.setImei(cursor.getString(8));
            data.setDevicetype(cursor.getString(9));
            data.setSex(cursor.getString(10));
            data.setRelation(cursor.getString(11));
            data.setHeight(cursor.getString(12));
            data.setWeight(cursor.getString(13));
            data.setGrade(cursor.getString(14));
            data.setBirthday(cursor.getString(15));
            data.setIsMoveRemind(cursor.getString(16));
            data.setStaticOpne(cursor.getString(17));
            data.setStartHours(cursor.getString(18));
            data.setEndHours(cursor.getString(19));
            data.setChannelSms(cursor.getString(20));
        }
        cursor.close();
        return data;
    }

    public long updateCurrentHolder(HolderBean bean) {
        long ret = 0;
        try {
            // Clears choose on the currently selected row before marking the new one, so at most
            // one row is left with choose=1 when both updates succeed.
            modifyCurrentHolder(getCurrentHolder());
            ContentValues cv = new ContentValues();
            String holderId = bean.getHolderId() + "";
            // The new ContentValues made above is replaced by the bean's own values, and choose is
            // then forced to 1.
            cv = bean.getContentValues();
            cv.put("choose", 1);
            ret = db.update(CAPSULE_TABLE_NAME, cv, "holderId=" + holderId, null);
            // After the row update, the bean is marked selected, saved to preferences and handed
            // to App, so the other stores agree with the database.
            bean.setSelect(1);
            bean.saveToPrefs(context);
            App.setHolder(bean);
        } catch (Exception e) {
            MyLog.e(this, e);
        }
        return ret;
    }

    public long updateCurrentHolderAvatar(String holderId, String images) {
        long ret = 0;
        try {
            // Clears the previous selection first, then marks the row with this id as selected
            // while setting its avatar.
            modifyCurrentHolder(getCurrentHolder());
            ContentValues cv = new ContentValues();
            cv.put("avatar", images);
            cv.put("choose", 1);
            ret = db.update(CAPSULE_TABLE_NAME, cv, "holderId=?", new String[] { holderId });
        } catch (Exception e) {
            MyLog.e(this, e);
        }
        return ret;
    }

    public long updateCurrentHolderRelation(String relation, HolderBean bean) {
        long ret = 0;
        try {
            // Clears the previous choose flag, then selects this holder while updating relation;
            // App is refreshed but preferences are not saved here.
            modifyCurrentHolder(getCurrentHolder());
            long holderId = bean.getHolderId();
            ContentValues cv = new ContentValues();
            cv.put("relation", relation);
            cv.put("choose", 1);
            ret = db.update(CAPSULE_TABLE_NAME, cv, "holderId=" + holderId, null);
            bean.setRelation(relation);
            App.setHolder(bean);
        } catch (Exception e) {
            MyLog.e(this, e);
        }
        return ret;

    }

    public long updateCurrentHolderStaticOpen(String staticopen, String startime, String endtime, HolderBean bean) {
        long ret = 0;
        try {
            // Same clear-then-select step as the other updateCurrentHolder methods, writing the
            // three values given as arguments.
            modifyCurrentHolder(getCurrentHolder());
            long holderId = bean.getHolderId();

            ContentValues cv = new ContentValues();
            cv.put("staticopen", staticopen);
            cv.put("starthours", startime);
            cv.put("endhours", endtime);
            cv.put("choose", 1);
            ret = db.update(CAPSULE_TABLE_NAME, cv, "holderId=" + holderId, null);
            // The bean given to App is the caller's own; the three new values are written only to
            // the table here, not copied into the bean.
            App.setHolder(bean);
        } catch (Exception e) {
            MyLog.e(this, e);
        }
        return ret;
    }

    public long updateHolder(HolderBean bean) {
        long ret = 0;
        try {
            String holderId = bean.getHolderId() + "";
            // Overwrites the row with all values from the bean; preferences and App are refreshed
            // only when the bean is marked selected.
            ret = db.update(CAPSULE_TABLE_NAME, bean.getContentValues(), "holderId=" + holderId, null);
            if (bean.getSelect() == 1) {
                bean.saveToPrefs(context);
                App.setHolder(bean);
            }
        } catch (Exception e) {
            MyLog.e(this, e);
        }
        return ret;
    }

    public long updateFreHolder(HolderBean bean, int updateFreq) {
        long ret = 0;
        try {
            ContentValues cv = new ContentValues();
            // Only the frequency column changes in the table; the prefs and App refresh below uses
            // the caller's bean as it is.
            cv.put("frequency", updateFreq);
            String holderId = bean.getHolderId() + "";
            ret = db.update(CAPSULE_TABLE_NAME, cv, "holderId=" + holderId, null);
            if (bean.getSelect() == 1) {
                bean.saveToPrefs(context);
                App.setHolder(bean);
            }
        } catch (Exception e) {
            MyLog.e(this, e);
        }
        return ret;
    }

    public long updateAllHolders(List<HolderBean> datas) {
        long ret = 0;
        try {
            // Returns the row count of the last update only; an empty list returns 0.
            for (HolderBean holderBean : datas) {
                String holderId = holderBean.getHolderId() + "";
                ret = db.update(CAPSULE_TABLE_NAME, holderBean.getContentValues(), "holderId=" + holderId, null);
            }
        } catch (Exception e) {
            MyLog.e(this, e);
        }
        return ret;
    }

    public long modifyCurrentHolder(HolderBean bean) {
        long ret = 0;
        try {
            ContentValues cv = new ContentValues();
            String holderId = bean.getHolderId() + "";
            // Unselects a holder by setting choose to 0; it does not select another row.
            cv.put("choose", 0);
            ret = db.update(CAPSULE_TABLE_NAME, cv, "holderId=" + holderId, null);
        } catch (Exception e) {
            MyLog.e(this, e);
        }
        return ret;
    }

    public long delCurrentHolder(HolderBean bean) {
        long ret = 0;
        try {
            String holderId = bean.getHolderId() + "";
            // After deleting, the first holder that getHolders returns is made current; the loop
            // exits at index 0, so no later index is used.
            ret = db.delete(CAPSULE_TABLE_NAME, "holderId=?", new String[] { holderId });
            // getHolders can throw on a bad id; the catch then logs the error and ret still holds
            // the delete count.
            List<HolderBean> lists = getHolders();
            if (lists.size() > 0) {
                for (int i = 0; i < lists.size(); i++) {
                    if (i == 0) {
                        updateCurrentHolder(lists.get(0));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            MyLog.e(this, e);
        }
        return ret;
    }

    public long delPushMsg(PushMessageData bean, int type) {
        long ret = 0;
        try {
            String date = bean.getDatatime();
            String tablename = null;
            // An unlisted type leaves tablename null; the delete then fails, the failure is
            // logged, and 0 is returned.
            if (type == 13) {
                tablename = PUSH_RECORD_TABLE_NAME;
            } else if (type == 12) {
                tablename = PUSH_POSITION_TABLE_NAME;
            } else if (type == 17) {
                tablename = PUSH_ELECTRIC_TABLE_NAME;
            } else if (type == 15) {
                tablename = PUSH_RANGE_TABLE_NAME;
            } else if (type == 14) {
                tablename = PUSH_SOS_TABLE_NAME;
            }
            // Rows are matched by datatime alone, so rows in that table from other holders with
            // the same datatime are deleted too.
            ret = db.delete(tablename, "datatime=?", new String[] { date });
        } catch (Exception e) {
            MyLog.e(this, e);
        }
        return ret;
    }

    public long delHolder(HolderBean bean) {
        long ret = 0;
        try {
            String holderId = bean.getHolderId() + "";
            ret = db.delete(CAPSULE_TABLE_NAME, "holderId=?", new String[] { holderId });
            // A new current holder is chosen only when the deleted bean was the selected one,
            // using the same first-row rule as delCurrentHolder.
            if (bean.getSelect() == 1) {
                List<HolderBean> lists = getHolders();
                if (lists.size() > 0) {
                    for (int i = 0; i < lists.size(); i++) {
                        if (i == 0) {
                            updateCurrentHolder(lists.get(0));
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            MyLog.e(this, e);
        }
        return ret;
    }

    public long delAllHolder() {
        long ret = 0;
        try {
            // Returns the number of capsule rows deleted.
            ret = db.delete(CAPSULE_TABLE_NAME, null, null);
        } catch (Exception e) {
            MyLog.e(this, e);
        }
        return ret;
    }

    public long delAllData() {
        long ret = 0;
        try {
            // Clears capsule, position and system_msg; push tables, message_list and app_set are
            // kept. The returned count is from the last delete only.
            ret = db.delete(CAPSULE_TABLE_NAME, null, null);
            ret = db.delete(POSITION_TABLE_NAME, null, null);
            ret = db.delete(MESSAGE_TABLE_NAME, null, null);
        } catch (Exception e) {
            MyLog.e(this, e);
        }
        return ret;
    }

    public List<MessageDto> getMessages() {
        List<MessageDto> datas = new ArrayList<MessageDto>();
        Cursor cursor = null;
        try {

            cursor = db.query(MESSAGE_TABLE_NAME, new String[] {
                        "address", "barrierId", "date", "imei", "state",
                        "latitude", "longitude", "memberId", "radius", "remark"
                        , "type", "messageId", "adminId", "adminMobile", "memberMobile"
                }, null, null, null, null, null);
            // Long.parseLong and Double.parseDouble throw on null or bad text; the catch then ends
            // reading, and the rows collected so far are returned.
            while (cursor.moveToNext()) {
                MessageDto data = new MessageDto();
                data.setAddress(cursor.getString(0));
                data.setBarrierId(Long.parseLong(cursor.getString(1)));
                data.setDate(cursor.getString(2));
                data.setImei(cursor.getString(3));
                data.setState(cursor.getInt(4));
                data.setLatitude(Double.parseDouble(cursor.getString(5)));
                data.setLongitude(Double.parseDouble(cursor.getString(6)));
                data.setMemberId(Long.parseLong(cursor.getString(7)));
                data.setRadius(Double.parseDouble(cursor.getString(8)));
                data.setRemark(cursor.getString(9));
                data.setType(cursor.getInt(10));
                data.setMessageId(Long.parseLong(cursor.getString(11)));
                data.setAdminId(Long.parseLong(cursor.getString(12)));
                data.setAdminMobile(cursor.getString(13));
                data.setMemberMobile(cursor.getString(14));

                datas.add(data);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    public long addHolders(List<HolderBean> holderBeans) {
        long ret = -1;
        // Each holder is inserted without a duplicate check, unlike addHolder; the id of the last
        // insert is returned, or -1 for an empty list.
        for (HolderBean n : holderBeans) {
            ret = db.insert(CAPSULE_TABLE_NAME, null, n.getContentValues());
        }

        return ret;
    }

    public long addPositions(List<HolderPositionDto> lists) {
        long ret = -1;
        try {
            for (HolderPositionDto n : lists) {

                // A position without a holder id is stored under the current holder from App.
                if (!isPositionExits(n.getDate(), n.getLongitude(), n.getLatitude(), n.getHolderID())) {
                    LogUtils.i("执行插入");
                    // The duplicate check just above uses the bean's holder id before this
                    // replacement, so a 0 id is compared as 0.
                    if (n.getHolderID() == 0)
                        n.setHolderID(App.getHolder(context).getHolderId());
                    // ret holds the id of the last inserted row; when nothing is inserted, or an
                    // exception is swallowed by the empty catch, it stays -1 or the last id.
                    ret = db.insert(POSITION_TABLE_NAME, null, n.getContentValues());

                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    public long delPositions(List<HolderPositionDto> lists) {
        long ret = -1;
        try {
            for (HolderPositionDto n : lists) {
                // Deletes by the text _id column, binding the DTO id as a string; ret ends as the
                // last delete's count.
                ret = db.delete(POSITION_TABLE_NAME, "_id=?", new String[] { n.getId() + "" });
            }
        } catch (Exception e) {
        }
        return ret;
    }

    public boolean isExistPositionById(long id) {
        boolean isExistPosition = false;
        // Returns true when any position row has this _id. The id is concatenated into the clause,
        // so it matches through SQLite's type affinity against the TEXT column.
        Cursor cursor = db.query(POSITION_TABLE_NAME, new String[] {
                    "longitude", "latitude", "date", "station", "electric"
                            , "outrange", "address", "locationMode", "nearPositionCount"
            }, "_id=" + id, null, null, null, null);

        while (cursor.moveToNext()) {
            isExistPosition = true;
        }
        cursor.close();
        return isExistPosition;
    }

    public List<HolderPositionDto> getPositions() {
        List<HolderPositionDto> datas = new ArrayList<HolderPositionDto>();

        Cursor cursor = db.query(POSITION_TABLE_NAME, new String[] {
                        "longitude", "latitude", "date", "station", "electric"
                                , "outrange", "address", "locationMode", "nearPositionCount"
                }, null, null, null, null, null);

        // Every position row of every holder is returned without ordering; a null or non-numeric
        // coordinate throws out of the method.
        while (cursor.moveToNext()) {
            HolderPositionDto data = new HolderPositionDto();

            data.setLongitude(Double.parseDouble(cursor.getString(0)));
            data.setLatitude(Double.parseDouble(cursor.getString(1)));
            data.setDate(cursor.getString(2));
            data.setStation(cursor.getString(3));
            data.setElectric(cursor.getInt(4));

            data.setOutrange(cursor.getInt(5));
            data.setAddress(cursor.getString(6));
            data.setLocationMode(cursor.getString(7));
            data.setNearbyPosition(cursor.getInt(8));
            datas.add(data);
        }
        cursor.close();
        return datas;
    }

    public List<HolderPositionDto> getPositionsByDate(long holderID, String start, String end) {
        List<HolderPositionDto> datas = new ArrayList<HolderPositionDto>();

        // Both date bounds are strict string comparisons, so rows whose date text equals start or
        // end are left out. Results are sorted by the date text ascending.
        Cursor cursor = db.query(POSITION_TABLE_NAME, new String[] {
                        "longitude", "latitude", "date", "station", "electric"
                                , "outrange", "address", "locationMode", "nearPositionCount", "_id", "holderId"
                }, "holderId=" + holderID + " and date>? and date<?", new String[] { String.valueOf(start), String.valueOf(end) }, null, null, "date");

        while (cursor.moveToNext()) {
            HolderPositionDto data = new HolderPositionDto();

            data.setLongitude(Double.parseDouble(cursor.getString(0)));
            data.setLatitude(Double.parseDouble(cursor.getString(1)));
            data.setDate(cursor.getString(2));
            data.setStation(cursor.getString(3));
            data.setElectric(cursor.getInt(4));
            data.setOutrange(cursor.getInt(5));
            data.setAddress(cursor.getString(6));
            data.setLocationMode(cursor.getString(7));
            data.setNearbyPosition(cursor.getInt(8));
            // _id and holderId are read here but not in getPositions, so only this method fills
            // the DTO's id for delPositions.
            data.setId(cursor.getInt(9));
            data.setHolderID(cursor.getLong(10));
            datas.add(data);
        }
        cursor.close();
        return datas;
    }


    public HolderPositionDto getLastPositionsByDate(long holderID, String date) {
        HolderPositionDto data = null;

        Cursor cursor = db.query(POSITION_TABLE_NAME, new String[] {
                        "longitude", "latitude", "date", "station", "electric"
                                , "outrange", "address", "locationMode", "nearPositionCount"
                }, "holderId=" + holderID + " and date>? and date<?", new String[] { date + " 00:00:00", date + " 24:00:00" }, null, null, "date DESC LIMIT 1");

        if (cursor != null && cursor.moveToNext()) {
            data = new HolderPositionDto();

            data.setLongitude(Double.parseDouble(cursor.getString(0)));
            data.setLatitude(Double.parseDouble(cursor.getString(1)));
            data.setDate(cursor.getString(2));
            data.setStation(cursor.getString(3));
            data.setElectric(cursor.getInt(4));
            data.setOutrange(cursor.getInt(5));
            data.setAddress(cursor.getString(6));
            data.setLocationMode(cursor.getString(7));
            data.setNearbyPosition(cursor.getInt(8));
        }
        cursor.close();
        return data;
    }

    public long addHolder(HolderBean n) {
        long ret = -1;
        // Inserts only when no capsule row has this id; an existing holder leaves ret at -1.
        if (!isHolderExits(n.getHolderId())) {
            ret = db.insert(CAPSULE_TABLE_NAME, null, n.getContentValues());
        }

        return ret;
    }

    public long addMessages(List<MessageDto> messageBeans) {
        long ret = -1;
        for (MessageDto n : messageBeans) {
            // Each message is stored with state 0 before insertion. The id of the last insert is
            // returned, or -1 for an empty list.
            n.setState(0);
            ret = db.insert(MESSAGE_TABLE_NAME, null, n.getContentValues());
        }

        return ret;
    }

    public long updateMessage(MessageDto bean) {
        long ret = 0;
        try {
            ContentValues cv = new ContentValues();
            String date = bean.getDate() + "";
            cv.put("state", 1);
            // Sets state to 1 on every system_msg row whose date text equals the bean's date.
            ret = db.update(MESSAGE_TABLE_NAME, cv, "date=?", new String[] { date });
        } catch (Exception e) {
            MyLog.e(this, e);
        }
        return ret;
    }

    public long updateHolderPositionDto(HolderPositionDto bean) {
        long ret = 0;
        try {
            ContentValues cv = new ContentValues();
            String date = bean.getDate() + "";
            cv.put("address", bean.getAddress());
            // Updates the address of every position row with that date text, whatever its holder.
            ret = db.update(POSITION_TABLE_NAME, cv, "date=?", new String[] { date });
        } catch (Exception e) {
            MyLog.e(this, e);
        }
        return ret;
    }

    public boolean isHolderExits(long holderId) {
        boolean result = false;

        try {
            // COUNT(*) always returns one row, so the result is true exactly when the count is
            // above 0; a query failure is printed and gives false.
            String sql = "SELECT COUNT(*) FROM " + CAPSULE_TABLE_NAME + " WHERE holderId=" + holderId;
            Cursor cursor = db.rawQuery(sql, null);

            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getInt(0) > 0) {
                    result = true;
                } else {
                    result = false;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean isPositionExits(String date, double lon, double lat, long holderId) {
        boolean result = false;
        try {

            // Longitude and latitude are compared as quoted text built from Java's double
            // formatting, so 113.5 becomes '113.5'; a match therefore also depends on how the
            // stored value was written.
            String sql = "SELECT COUNT(*) FROM " + POSITION_TABLE_NAME + " WHERE longitude='" + lon + "'" + " and holderId=" + holderId + " and " + "latitude='" + lat + "'" + " and " + "date=?";
            Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(date) });

            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getInt(0) > 0) {
                    result = true;
                } else {
                    result = false;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public int getUnreadCommunityCount() {
        int result = 0;
        try {
            // If the query throws, for example when the table is absent, the catch prints it and 0
            // is returned.
            Cursor cursor = db.rawQuery(String.format("SELECT COUNT(*) FROM community WHERE isRead=0"), null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /***
     *  获取未读信息总数
     */
    public int getAllMsgCount(long holderID) {
        int result = 0;
        try {
            // Counts unread rows in four tables (position, record, sos, electric); push_range is
            // not in the array. The loop runs to 5, but the length check skips index 4, so only
            // the four entries are queried. Counts such as 2, 0, 1 and 3 sum to 6.
            String arg[] = { PUSH_POSITION_TABLE_NAME, PUSH_RECORD_TABLE_NAME, PUSH_SOS_TABLE_NAME, PUSH_ELECTRIC_TABLE_NAME };
            for (int i = 0; i < 5; i++) {
                if (arg.length > i) {
                    Cursor cursor = db.rawQuery(String.format("SELECT COUNT(*) FROM " + arg[i] + " WHERE isRead=0 and holderId=" + holderID), null);
                    if (cursor != null && cursor.moveToFirst()) {
                        result += cursor.getInt(0);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public int getAllPushMsgCount(long holderID) {
        int result = 0;
        try {
            // Counts only history rows that are both marked as push and still unread for the
            // holder.
            Cursor cursor = db.rawQuery(String.format("SELECT COUNT(*) FROM " + ALL_MESSAGE_TABLE_NAME + " WHERE ispush=1 and isRead=0 and holderId=" + holderID), null);
            if (cursor != null && cursor.moveToFirst()) {
                result += cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public int upateAllPushMsgCount(long holderId) {
        int ret = 0;
        try {
            ContentValues cv = new ContentValues();
            cv.put("isRead", 1);
            // Marks every history row of the holder as read, push or not, and returns the number
            // of rows changed.
            ret = db.update(ALL_MESSAGE_TABLE_NAME, cv, "holderId=" + holderId, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int getMsgCountByType(String TABLE_NAME, long holderID) {
        int result = 0;
        try {
            // TABLE_NAME is placed directly into the SQL, so it must be one of the table-name
            // constants that has isRead and holderId columns.
            Cursor cursor = db.rawQuery(String.format("SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE isRead=0 and holderId=" + holderID), null);
            if (cursor != null && cursor.moveToFirst()) {
                result += cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public long updateIsRead(String table_name, PushMessageData data) {
        long ret = 0;
        try {
            ContentValues cv = new ContentValues();
            String date = data.getDatatime();
            cv.put("isRead", 1);
            // Marks read only the row or rows in the given table whose datatime and holder both
            // match the bean.
            ret = db.update(table_name, cv, "datatime=? and holderId=" + data.getHolderId(), new String[] { String.valueOf(date) });
        } catch (Exception e) {
            MyLog.e(this, e);
        }
        return ret;
    }

    public long updateIsReadBy(String table_name, String time, long holedId) {
        long ret = 0;
        try {
            ContentValues cv = new ContentValues();
            String date = time;
            cv.put("isRead", 1);
            // Same as updateIsRead, but takes the time and holder id directly instead of from a
            // bean.
            ret = db.update(table_name, cv, "datatime=? and holderId=" + holedId, new String[] { String.valueOf(date) });
        } catch (Exception e) {
            MyLog.e(this, e);
        }
        return ret;
    }

    public int updateByName(String odername, String value) {
        ContentValues cv = new ContentValues();
        cv.put(odername, value);
        // odername names the app_set column to change; with no WHERE clause every settings row
        // gets the value, and the return is the number of rows changed.
        return db.update("app_set", cv, null, null);
    }

    public long insertAppSetInto() {
        ContentValues cv = new ContentValues();
        // Inserts one settings row of default values; calling this while a row exists adds a
        // second row, and getAppSet reads only the first.
        cv.put("app_isdisturb", "1");
        cv.put("app_disturb_time", "22:00-06:00");
        cv.put("forced_ring", "1");
        cv.put("remark", "");
        return db.insert("app_set", null, cv);
    }

    public AppSetBean getAppSet() {
        AppSetBean bean = null;
        String sql = "select * from " + "app_set";
        Cursor c = db.rawQuery(sql, null);
        int colid;

        // Only the first app_set row is read; with an empty table the method returns null. Columns
        // are found by name because the query is select *.
        if (c.moveToNext()) {
            bean = new AppSetBean();
            colid = c.getColumnIndex("app_isdisturb");
            bean.setApp_isdisturb(c.getString(colid));
            colid = c.getColumnIndex("app_disturb_time");
            bean.setApp_disturb_time(c.getString(colid));
            colid = c.getColumnIndex("forced_ring");
            bean.setForced_ring(c.getString(colid));
            colid = c.getColumnIndex("remark");
            bean.setRemark(c.getString(colid));
        }
        c.close();
        return bean;
    }

    public void deleteAll() {
        db.delete("app_set", null, null);
    }

    /**
     * Standard SQLiteDatabase order: beginTransaction, then TransactionSuccessful once the writes
     * succeed, then endTransaction in all cases; without the success call, endTransaction rolls
     * the writes back.
     */
    public void beginTransaction() {
        db.beginTransaction();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public void TransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    /** # 获取系统消息 **/
    public List<PushMessageData> getSystemMessages() {
        List<PushMessageData> datas = new ArrayList<PushMessageData>();
        Cursor cursor = null;
        try {

            cursor = db.query(MESSAGE_TABLE_NAME, new String[] {
                        "address", "barrierId", "date", "imei", "state",
                        "latitude", "longitude", "memberId", "radius", "remark"
                        , "type", "messageId", "adminId", "adminMobile", "memberMobile"
                }, null, null, null, null, null);
            while (cursor.moveToNext()) {
                PushMessageData data = new PushMessageData();
                data.setAddress(cursor.getString(0));
                try {
                    // Unlike getMessages, each numeric parse here is guarded, so a null or bad
                    // field is skipped and the row is still added.
                    if (cursor.getString(1) != null) {
                        data.setBarrierId(Long.parseLong(cursor.getString(1)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                data.setDate(cursor.getString(2));
                data.setImei(cursor.getString(3));
                data.setState(cursor.getInt(4));
                // Coordinates are kept as strings here, while getMessages parses them into
                // doubles.
                data.setLatitude(cursor.getString(5));
                data.setLongitude(cursor.getString(6));
                try {
                    if (cursor.getString(7) != null) {
                        data.setMemberId(Long.parseLong(cursor.getString(7)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (cursor.getString(8) != null) {
                        data.setRadius(Double.parseDouble(cursor.getString(8)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                data.setRemark(cursor.getString(9));
                data.setType(cursor.getInt(10));

                try {
                    if (cursor.getString(11) != null) {
                        data.setMessageId(Long.parseLong(cursor.getString(11)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (cursor.getString(12) != null) {
                        data.setAdminId(Long.parseLong(cursor.getString(12)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                data.setAdminMobile(cursor.getString(13));
                data.setMemberMobile(cursor.getString(14));

                datas.add(data);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

/** # 添加系统消息 **/
    public long addSystemMessages(List< PushMessageData> messageBeans){
       long ret = -1;
      for (   PushMessageData n:messageBeans) {
      // The state is reset to 0 before insert, and getSystemValues supplies the columns, not
      // getContentValues. The last insert id is returned, or -1 for an empty list.
      n.setState(0);
      ret = db.insert(MESSAGE_TABLE_NAME, null, n.getSystemValues());
      }
      return ret;
      }

    public long addSystemMessages(PushMessageData messageBeans) {
        // Unlike the list overload, the bean's state is stored as it is and not reset to 0.
        return db.insert(MESSAGE_TABLE_NAME, null, messageBeans.getSystemValues());
    }

        public long updateSystemMessage(PushMessageData bean,int value){
     long ret = 0;
            try {
         ContentValues cv = new ContentValues();
        String date = bean.getDate() + "";
      cv.put("state", value);
      // Sets the given state value on every system_msg row whose date text equals the bean's date.
      ret = db.update(MESSAGE_TABLE_NAME, cv, "date=?", new String[] { date });
      } catch (Exception e) {
                MyLog.e(this, e);
          }
      return ret;
      }



    public long deleteSystemMessage(PushMessageData bean){
          long ret = 0;
          try {
            String messageId = bean.getMessageId() + "";
              // Deletes every system_msg row with the bean's messageId and returns the count.
              ret = db.delete(MESSAGE_TABLE_NAME, "messageId=?", new String[] { messageId });
              } catch (Exception e) {
                  MyLog.e(this, e);
              }
          return ret;
      }


    /**
     * 仅当该监护对象已有录音记录时插入系统消息
     */
    public void insertSystemData(List< PushMessageData > datas) {

        String[] arg = { "_id" };
        Cursor cursor;
        for ( PushMessageData n : datas ) {
              // Looks for the newest push_record row of this message's holder; only whether an _id
              // comes back matters, since the value itself is not stored.
              cursor = db.query(PUSH_RECORD_TABLE_NAME, arg, "holderId=" + n.getHolderId(), null, null, null, "datatime DESC LIMIT 1");
              String messageid = "";
              if (null != cursor) {
                  while (cursor.moveToNext( )) {
                      messageid = cursor.getString(0);
                  }
              }
              cursor.close();
              n.setState(0);
              // With no push_record row for the holder, messageid stays the empty string and the
              // message is skipped; otherwise it is stored with state 0.
              if (!messageid.equals("")) {
                    db.insert(MESSAGE_TABLE_NAME, null, n.getSystemValues());
                  }
            }
    }

}
