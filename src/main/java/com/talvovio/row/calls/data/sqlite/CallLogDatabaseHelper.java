/*
 * Stores a recent-calls log and a message list in one SQLite database, and each insert method caps
 * its own table. Inserts add a row, count the table, and, when the count passes the cap, delete
 * the one row with the lowest id, so an insert that exceeds the cap by one brings the table back
 * to it. Deleting a call-log row through deleteCalllogId also rebuilds
 * LauncherActivity.mCallLogData from the newest rows, turning stored millisecond times into day
 * labels and clock times. Message rows carry a first flag that markMessagesRead clears for all
 * rows at once.
 */
package com.talvovio.row.calls.data.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.talvovio.row.calls.adapters.items.RecentCallLogModel;
import com.talvovio.row.calls.tinkerSupport.CommonMethods;
import com.talvovio.row.calls.ui.launcher.LauncherActivity;

import java.util.Calendar;

public class CallLogDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Upper bound both for the stored call-log rows and for the rows getCallLog returns.
     */
    public static final int CALLLOGLIMIT = 50;
    /**
     * Cap on message rows, enforced by insertMessageCenter in the same way as the call-log cap.
     */
    private static final int MESSAGELIMIT = 20;
    public static final String CALLLOG_ID = "calllog_id";
    public static final String CALLLOG_NAME = "name";
    public static final String CALLLOG_PHONENUMBER = "phonenumber";
    public static final String CALLLOG_DATETIME = "datetime";
    public static final String CALLLOG_IMAGE = "image";
    public static final String CALLLOG_DURATION = "duration";

    public static final String MESSAGE_ID = "message_id";
    public static final String MESSAGE_TYPE = "type";
    /**
     * Both tables have a column named datetime, so this and CALLLOG_DATETIME hold the same text
     * but refer to different tables.
     */
    public static final String MESSAGE_DATETIME = "datetime";
    public static final String MESSAGE_TITLE = "tittle";
    public static final String MESSAGE_SUBTITLE = "subtittle";
    public static final String MESSAGE_FIRST = "first";
    public static final String MESSAGE_IMAGE_URL = "imageurl";

    private static final String TABLE_CALLLOG = "call_log";
    private static final String TABLE_MESSAGE = "message_center";

    private static final String DATABASE_NAME = "MyOysterDatabase";


    public CallLogDatabaseHelper(Context context) {
        // Schema version 1: SQLiteOpenHelper calls onCreate when the database has not been created
        // yet and onUpgrade when the stored version is lower.
        super(context, DATABASE_NAME, null, 1);
    }

    /**
     * Lets callers choose the file name, cursor factory and schema version; a version above the
     * stored one triggers onUpgrade.
     */
    public CallLogDatabaseHelper(Context context, String dbname, SQLiteDatabase.CursorFactory factory, int i) {
        super(context, dbname, factory, i);
    }

    @Override
    public void onCreate(@NonNull SQLiteDatabase db) {
        // Times, durations and images are TEXT columns; setCallLogArray expects datetime to hold
        // epoch milliseconds written as a decimal string.
        String CREATE_CALLLOG_TABLE = "CREATE TABLE " + TABLE_CALLLOG + " (" + CALLLOG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + CALLLOG_NAME + " TEXT, " + CALLLOG_PHONENUMBER + " TEXT, " + CALLLOG_DATETIME + " TEXT,"  + CALLLOG_IMAGE + " TEXT, " + CALLLOG_DURATION + " TEXT);";
        db.execSQL(CREATE_CALLLOG_TABLE);
        // MESSAGE_FIRST holds an integer flag that markMessagesRead resets from 1 to 0.
        String CREATE_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE + " (" + MESSAGE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,  " + MESSAGE_TYPE + " INTEGER, " + MESSAGE_DATETIME + " TEXT," + MESSAGE_TITLE + " TEXT, " + MESSAGE_SUBTITLE + " TEXT, " + MESSAGE_FIRST + " INTEGER, " + MESSAGE_IMAGE_URL + " TEXT);";
        db.execSQL(CREATE_MESSAGE_TABLE);
    }

    @Override
    public void onUpgrade(@NonNull SQLiteDatabase db, int i, int j) {
        // An upgrade keeps no data: both tables are dropped and then rebuilt with the current
        // schema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALLLOG);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
        onCreate(db);
    }



    /*********************************************************************************
     * ADD NEW Call Log
     *********************************************************************************/

    public void insertCallLog(String name, @NonNull String phonenumber, String duration, String Image, String dateTime) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CALLLOG_NAME, name);
        values.put(CALLLOG_PHONENUMBER, phonenumber);
        values.put(CALLLOG_DATETIME, dateTime);
        values.put(CALLLOG_IMAGE, Image);
        values.put(CALLLOG_DURATION, duration);
        database.insert(TABLE_CALLLOG, null, values);
        // The count is taken after the insert: with 50 rows stored, the new row makes 51, which is
        // over CALLLOGLIMIT, so the lowest-id row is removed and 50 remain.
        int callLogCount = getCallLogCount();
        // Only this trimming path refreshes LauncherActivity.mCallLogData, through
        // deleteCalllogId; an insert below the cap leaves that list unchanged until
        // setCallLogArray is called.
        if (callLogCount > CALLLOGLIMIT)
            deleteCallLogLimit();
    }

    public int getLastInsertID() {
        int myID = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        // The highest id belongs to the latest insert, because AUTOINCREMENT never reuses or
        // lowers ids.
        String countQuery = "SELECT MAX(" + CALLLOG_ID + ") FROM " + TABLE_CALLLOG;
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor != null) {
            cursor.moveToFirst();
            myID = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return myID;
    }

    public int getCallLogCount() {
        // count(*) returns exactly one row, which is read below as a string and then parsed.
        String countQuery = "select count(*) as count from " + TABLE_CALLLOG;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = 0;
        String countTemp = "";
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                countTemp = cursor.getString(cursor.getColumnIndex("count"));
            }
        }
        cursor.close();
        try {
            // If no row was read, the string stays empty, the parse throws, and the method returns
            // 0.
            count = Integer.valueOf(countTemp);
        } catch (NumberFormatException e) {
            return count;
        }
        return count;
    }

    public void deleteCallLogLimit() {
        SQLiteDatabase database = this.getReadableDatabase();
        // Ascending id order with limit 1 picks the oldest inserted row, which is the one dropped
        // when the cap is exceeded.
        String countQuery = "select " + CALLLOG_ID + " from " + TABLE_CALLLOG + " order by " + CALLLOG_ID + " ASC limit 1";
        Cursor cursor = database.rawQuery(countQuery, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst())
                    deleteCalllogId(cursor.getInt(cursor.getColumnIndex(CALLLOG_ID)));
            }
            cursor.close();
        }
    }

    public void deleteCalllogId(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CALLLOG, CALLLOG_ID + " = ?",
                new String[]{Integer.toString(id)});
        // Rebuilds the shared list after each call-log delete so that
        // LauncherActivity.mCallLogData matches the table again.
        setCallLogArray();
    }

    public Cursor getCallLog() {
        SQLiteDatabase database = this.getReadableDatabase();
        // Returns rows newest first by id, at most CALLLOGLIMIT of them; the caller owns the
        // cursor and must close it.
        return database.rawQuery("SELECT * from " + TABLE_CALLLOG + "  ORDER BY " + CALLLOG_ID + " DESC limit " + CALLLOGLIMIT, null);
    }

    public void deleteAll() {
        SQLiteDatabase database = this.getWritableDatabase();
        // Clears only the call-log table; messages stay, and the shared list is not rebuilt here.
        database.delete(TABLE_CALLLOG, null, null);
    }

    public int getPhonenumberId(String phoneNumber) {
        int id = 0;
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = "SELECT " + CALLLOG_ID + " FROM " + TABLE_CALLLOG + " Where " + CALLLOG_PHONENUMBER + " = ?";
        // The number is a bound argument and must match the stored text exactly; String.valueOf
        // turns a null number into the text "null", not into SQL NULL.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(phoneNumber)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first matching row in cursor order is used; 0 means no match, because
                // autoincrement ids start at 1.
                id = cursor.getInt(cursor.getColumnIndex(CALLLOG_ID));
            }
            cursor.close();
        }
        return id;
    }

    public void setCallLogArray() {
        Cursor cursor = getCallLog();
        if (cursor != null) {
            // The list is emptied before it is refilled, so afterwards it holds exactly the
            // cursor's rows, newest first.
            LauncherActivity.mCallLogData.clear();
            if (cursor.moveToFirst()) {
                String tempDate = "";
                int callID = 0;
                String callName = "";
                String callPhone = "";
                String callDaylog = "";
                String callDuration = "";
                String thumb = "", todaysdate = "";
                boolean blDate = false;
                int dateDiff;
                do {
                    callName = cursor.getString(cursor.getColumnIndexOrThrow(CALLLOG_NAME));
                    callPhone = cursor.getString(cursor.getColumnIndexOrThrow(CALLLOG_PHONENUMBER));
                    callDaylog = cursor.getString(cursor.getColumnIndexOrThrow(CALLLOG_DATETIME));
                    callDuration = cursor.getString(cursor.getColumnIndexOrThrow(CALLLOG_DURATION));
                    callID = cursor.getInt(cursor.getColumnIndexOrThrow(CALLLOG_ID));
                    thumb = cursor.getString(cursor.getColumnIndexOrThrow(CALLLOG_IMAGE));
                    Calendar cal = Calendar.getInstance();
                    // The stored datetime must parse as a long millisecond count, or parseLong
                    // throws NumberFormatException and the rebuild stops with the list already
                    // cleared.
                    cal.setTimeInMillis(Long.parseLong(callDaylog));
                    String dateMillisToSort = "" + cal.getTimeInMillis();
                    dateDiff = CommonMethods.DateDiffValue(cal);
                    // MONTH is zero-based, hence the +1: a call on day 5 of month index 2 gives
                    // "5.3." followed by the year, with no zero padding.
                    String myDate = cal.get(Calendar.DAY_OF_MONTH) + "." + (cal.get(Calendar.MONTH) + 1) + "." + cal.get(Calendar.YEAR);
                    todaysdate = myDate;
                    // consecutive entries of the same day share one date header
                    if (tempDate.equals(myDate)) {
                        blDate = true;
                    } else {
                        blDate = false;
                    }
                    // The first row always gets false because tempDate starts empty; for example,
                    // rows dated 5.3.x, 5.3.x and 4.3.x get false, true, false.
                    tempDate = myDate;
                    // Math.abs makes the check ignore the sign that CommonMethods.DateDiffValue
                    // returns; a difference of 0 replaces the date label with "Today".
                    int currentDate = Math.abs(dateDiff);
                    // The hour in 24-hour form and the minute are each passed through
                    // CommonMethods.customFormat with the pattern "00".
                    String time = CommonMethods.customFormat("00", cal.get(Calendar.HOUR_OF_DAY)) + ":" + CommonMethods.customFormat("00", cal.get(Calendar.MINUTE));
                    if (currentDate == 0) {
                        todaysdate = "Today";
                    }
                    RecentCallLogModel objCallModel = new RecentCallLogModel();
                    objCallModel.setCallName(callName);
                    objCallModel.setCallPhoneNumber(callPhone);
                    objCallModel.setCallDaylog(time);
                    objCallModel.setCallDuration(callDuration);
                    objCallModel.setCallId(callID);
                    objCallModel.setThumb(thumb);
                    objCallModel.setBlDate(blDate);
                    objCallModel.setShowDate(todaysdate);
                    // The raw milliseconds are kept as a string for sorting, because the display
                    // fields hold only day labels and clock times.
                    objCallModel.setDateToSort(dateMillisToSort);
                    LauncherActivity.mCallLogData.add(objCallModel);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /*********************************************************************************
     * ADD NEW Message
     *********************************************************************************/

    public void insertMessageCenter(String dateTime, int type, String tittle, String subTittle, int first, String imageUrl) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MESSAGE_DATETIME, dateTime);
        values.put(MESSAGE_TYPE, type);
        values.put(MESSAGE_TITLE, tittle);
        values.put(MESSAGE_FIRST, first);
        values.put(MESSAGE_IMAGE_URL, imageUrl);
        values.put(MESSAGE_SUBTITLE, subTittle);
        db.insert(TABLE_MESSAGE, null, values);
        // Uses the same trimming as the call log: 21 rows after an insert lose the lowest message
        // id, leaving 20.
        int messageCount = getMessageCount();
        if (messageCount > MESSAGELIMIT) {
            deleteMessagelimit();
        }
        // Closes the handle after trimming; later calls reopen it through getWritableDatabase or
        // getReadableDatabase.
        db.close();
    }

    public int getMessageCount() {
        String countQuery = "select count(*) as count from " + TABLE_MESSAGE;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = 0;
        String countTemp = "";
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                countTemp = cursor.getString(cursor.getColumnIndex("count"));
            }
        }
        cursor.close();
        try {
            count = Integer.valueOf(countTemp);
        } catch (NumberFormatException e) {
            return count;
        }
        return count;
    }

    public void deleteMessagelimit() {
        SQLiteDatabase database = this.getReadableDatabase();
        // Ascending id order with limit 1 selects the oldest message.
        String countQuery = "select " + MESSAGE_ID + " from " + TABLE_MESSAGE + " order by " + MESSAGE_ID + " ASC limit 1";
        Cursor cursor = database.rawQuery(countQuery, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst())
                    deleteMessage(cursor.getInt(cursor.getColumnIndex(MESSAGE_ID)));
            }
            cursor.close();
        }
    }

    public Cursor getMessageCenter() {
        SQLiteDatabase database = this.getReadableDatabase();
        // Returns messages newest first with no row limit; the caller must close the cursor.
        return database.rawQuery("SELECT * FROM " + TABLE_MESSAGE + " ORDER BY " + MESSAGE_ID + " DESC", null);
    }


    public void markMessagesRead() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MESSAGE_FIRST, 0);
        // updating row
        db.update(TABLE_MESSAGE, values, MESSAGE_FIRST + " = '1'", null);
    }

    public void deleteMessage(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_MESSAGE, MESSAGE_ID + " = ?",
                new String[]{Integer.toString(id)});
    }

    public void deleteAllMessage() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every message; the call-log table is left untouched.
        db.delete(TABLE_MESSAGE, null, null);
    }
}
