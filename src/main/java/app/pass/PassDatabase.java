package app.pass;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A class representing the database of the app
 */
public class PassDatabase extends SQLiteOpenHelper {

    public PassDatabase(Context context) {
        // Raising schema version 5 runs onUpgrade, which drops every table and all stored passes
        // and logs.
        super(context, "PrivoBexDB", null, 5);

    }

    /**
     * Sets the time for the provided calendar to 00:00:00 and 00 milliseconds
     *
     * @param calendar The calendar to "clear"
     */
    private void clearTimeOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }


    /**
     * Deletes all errors logs in the database
     */
    public void clearErrorLogs() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM ErrorLogs"); // delete all rows in a table
        db.close();
    }

    /**
     * Deletes the given error logs, one stored row for each, so logs stored since they were read
     * stay
     */
    public void deleteErrorLogs(List<ErrorLog> logs) {
        SQLiteDatabase db = this.getWritableDatabase();
        for (ErrorLog log : logs) {
            db.execSQL("DELETE FROM ErrorLogs WHERE LogId IN (SELECT LogId FROM ErrorLogs WHERE ErrorId = ? AND LocationId = ?"
                    + " AND ErrorDate IS ? AND ExtraInfo IS ? AND IsMotaTicket = ? LIMIT 1)", new Object[]{log.getErrorId(),
                    log.getLocationId(), log.getErrorDate(), log.getExtraInfo(), log.getIsMota()});
        }
        db.close();
    }

    /**
     * Deletes all scanned passes in the local database
     */
    public void clearScannedPasses() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM ScannedPasses"); // delete all rows in a table
        db.close();
    }

    /**
     * Deletes the passes which have an expiry date less than the current time
     */
    public void deleteExpiredPasses() {
        SQLiteDatabase db = this.getWritableDatabase();
        // AllPasses.ExpiryDate holds epoch milliseconds, so it compares directly with the current
        // time. A pass expiring exactly now is kept.
        db.execSQL("DELETE FROM AllPasses WHERE ExpiryDate < " + Calendar.getInstance().getTimeInMillis());
        db.close();
    }

    /**
     * Deletes the scanned records of a particular pass from the local database
     *
     * @param pass The pass whose scanned records are deleted
     */
    public void deleteScannedPass(Pass pass) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every scanned row with this PassId, not only the most recent one.
        db.delete("ScannedPasses", "PassId = ?", new String[]{String.valueOf(pass.getPassId())});
        db.close();
    }

    /**
     * Finds a pass using its passId field
     *
     * @param passId The pass id to search for
     * @return The pass
     */
    public Pass findPass(int passId) {
        Pass pass = null;
        SQLiteDatabase db = this.getReadableDatabase();
        // The projection order fixes the column indexes 0 to 5 read below.
        Cursor cursor = db.query("AllPasses", new String[]{"PassId", "PassType", "ExpiryDate", "ScanTime",
                        "FirstScanTime", "NumberOfScans"}, "PassId=?",
                new String[]{String.valueOf(passId)}, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            // An empty result leaves pass null, which recordPass treats as a first scan.
            if (cursor.getCount() > 0) {
                pass = new Pass(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)),
                        Long.parseLong(cursor.getString(2)), cursor.getString(3), cursor.getString(4),
                        Integer.parseInt(cursor.getString(5)));
                Log.e("DB", String.format("PASS: %s \n %s \n %s \n %s \n %s", cursor.getString(0),
                        cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
                // This block only logs. The returned pass does not depend on it.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.SECOND, -5);
                Log.e("DB", dateFormat.format(calendar.getTime()));
            }
            cursor.close();
        }
        db.close();
        return pass;
    }

    /**
     * Fetches all the error logs in the database
     *
     * @return A list of the logs
     */
    public List getErrorLogs() {
        List<ErrorLog> logs = new ArrayList<ErrorLog>();
        // Select all Query
        String _ERROR_LOG_QUERY = "SELECT %s, %s, %s, %s, %s FROM %s";
        // Column order matches the ErrorLog read constructor: ErrorId 0, LocationId 1, ErrorDate
        // 2, ExtraInfo 3, IsMotaTicket 4.
        String selectQuery = String.format(_ERROR_LOG_QUERY, "ErrorId", "LocationId", "ErrorDate", "ExtraInfo", "IsMotaTicket", "ErrorLogs");

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ErrorLog errorLog = new ErrorLog(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)), cursor.getString(2), cursor.getString(3), Integer.parseInt(cursor.getString(4)));
                logs.add(errorLog);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return logs;
    }

    /**
     * Inserts an error log to the table of error logs
     */
    public void insertErrorLog(ErrorLog log) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ErrorId", log.getErrorId());
        values.put("ErrorDate", log.getErrorDate());
        values.put("LocationId", log.getLocationId());
        values.put("ExtraInfo", log.getExtraInfo());
        values.put("IsMotaTicket", log.getIsMota());
        // Inserting Row
        db.insert("ErrorLogs", null, values);
        db.close(); // Closing database connection
    }

    /**
     * Method to get the count of error logs
     *
     * @return The number of stored error logs
     */
    public int countErrorLogs() {
        // The count comes from fetching every row, so its cost grows with the table.
        String countQuery = "SELECT  * FROM ErrorLogs";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        db.close();
        return cnt;
    }

    /**
     * Gets the scanned passes stored in the local database
     *
     * @return A list containing those passes
     */
    public List getScannedPasses() {
        List<Pass> passes = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM ScannedPasses";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // SELECT * puts the Id primary key at index 0, which is skipped. Indexes 1 to 8 follow
            // the CREATE TABLE order, which is also the Pass constructor order: PassId, PassType,
            // ExpiryDate, ScanTime, LocationId, IsMota, PassNu, PassKey.
            do {
                // adding to passes list
                passes.add(new Pass(Integer.parseInt(cursor.getString(1)), Integer.parseInt(cursor.getString(2)),
                        cursor.getString(3), cursor.getString(4), Integer.parseInt(cursor.getString(5)),
                        Integer.parseInt(cursor.getString(6)), cursor.getString(7), cursor.getString(8)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return passes;
    }

    /**
     * Method to get the count of scanned passes stored locally
     *
     * @return The number of stored scanned passes
     */
    public int countScannedPasses() {
        String countQuery = "SELECT  * FROM ScannedPasses";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        db.close();
        return cnt;
    }


    /**
     * Inserts a passes which has been scanned into the database
     */
    public void insertScannedPass(Pass pass) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("PassId", pass.getPassId());
        values.put("PassType", pass.getPassType());
        values.put("ExpiryDate", pass.getExpiryDate());
        values.put("ScanTime", pass.getScanTime());
        values.put("LocationId", pass.getLocationId());
        values.put("IsMota", pass.getIsMota());
        // The column is named PassNu in the schema, not PassNumber.
        values.put("PassNu", pass.getPassNumber());
        values.put("PassKey", pass.getPassKey());
        // Inserting Row
        db.insert("ScannedPasses", null, values);
        db.close(); // Closing database connection
    }

    /**
     * Records a scan of a pass: inserts it if unknown, otherwise updates its scan time
     * and counts one more scan when the scan falls on another day
     */
    public void recordPass(int passId, int passType, long expiryDate, String scanTime) {
        Pass passAlreadyFound = findPass(passId);
        // First sighting: ScanTime and FirstScanTime both get this scan, and NumberOfScans takes
        // the column default 1.
        if (passAlreadyFound == null) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("PassId", passId);
            values.put("PassType", passType);
            values.put("ExpiryDate", expiryDate);
            values.put("ScanTime", scanTime);
            values.put("FirstScanTime", scanTime);
            db.insert("AllPasses", null, values);
            db.close(); // Closing database connection
        } else {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("ScanTime", scanTime);
            try {
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Calendar calendar = Calendar.getInstance();
                clearTimeOfDay(calendar);
                // Compares against the last ScanTime, not FirstScanTime, and only the text before
                // the first space, the yyyy-MM-dd part. A second scan on the same day only updates
                // ScanTime. A scan on a later day raises NumberOfScans, for example from 1 to 2.
                Date firstDate = dateFormat.parse(passAlreadyFound.getScanTime().split(" ")[0]);
                Date secondDate = dateFormat.parse(scanTime.split(" ")[0]);
                if (firstDate.compareTo(secondDate) != 0) { //If the date is different from the last scan
                    values.put("NumberOfScans", passAlreadyFound.getNumberOfScans() + 1);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                // An unparseable stored or new scan time is counted as a new day.
                values.put("NumberOfScans", passAlreadyFound.getNumberOfScans() + 1);
            }

            // passId is an int, so the concatenated WHERE clause can only hold a number.
            db.update("AllPasses", values, "PassId = " + passId, null);
            db.close(); // Closing database connection

        }
    }

    public void clearAllPasses() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM AllPasses"); // delete all rows in a table
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ScannedPasses keeps ExpiryDate as TEXT, while AllPasses keeps it as INTEGER
        // milliseconds. Each table has its own Pass constructor for reading.
        String CREATE_TABLE_SCANNED_PASSES = "CREATE TABLE ScannedPasses("
                + "Id INTEGER PRIMARY KEY," + "PassId INTEGER," + "PassType INTEGER,"
                + "ExpiryDate TEXT, " + "ScanTime TEXT, " + "LocationId INT, "
                + "IsMota INTEGER, " + "PassNu TEXT, " + "PassKey TEXT " + ")";
        String CREATE_TABLE_ALL_PASSES = "CREATE TABLE AllPasses("
                + "Id INTEGER PRIMARY KEY," + "PassId INTEGER," + "PassType INTEGER,"
                + "ExpiryDate INTEGER, " + "ScanTime TEXT, "
                + "FirstScanTime TEXT, " + "NumberOfScans INTEGER DEFAULT 1 )";
        // LogId is the INTEGER PRIMARY KEY, so SQLite assigns it and insertErrorLog never sets it.
        String CREATE_TABLE_ERROR_LOGS = "CREATE TABLE ErrorLogs(" + "LogId INTEGER PRIMARY KEY,"
                + "ErrorId INTEGER," + "LocationId INTEGER, "
                + "ErrorDate TEXT, " + "ExtraInfo TEXT, " + "IsMotaTicket INTEGER " + ")";

        db.execSQL(CREATE_TABLE_SCANNED_PASSES);
        db.execSQL(CREATE_TABLE_ALL_PASSES);
        db.execSQL(CREATE_TABLE_ERROR_LOGS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade discards all data whatever oldVersion is. The recreated tables must stay
        // identical to those in onCreate.
        db.execSQL("DROP TABLE IF EXISTS AllPasses");
        db.execSQL("DROP TABLE IF EXISTS ScannedPasses");
        db.execSQL("DROP TABLE IF EXISTS ErrorLogs");

        String CREATE_TABLE_ALL_PASSES = "CREATE TABLE AllPasses("
                + "Id INTEGER PRIMARY KEY," + "PassId INTEGER," + "PassType INTEGER,"
                + "ExpiryDate INTEGER, " + "ScanTime TEXT, "
                + "FirstScanTime TEXT, " + "NumberOfScans INTEGER DEFAULT 1 )";

        db.execSQL(CREATE_TABLE_ALL_PASSES);
        db.execSQL("DROP TABLE IF EXISTS ScannedPasses");
        db.execSQL("CREATE TABLE ScannedPasses(Id INTEGER PRIMARY KEY,PassId INTEGER,PassType INTEGER,ExpiryDate TEXT, ScanTime TEXT, LocationId INT, IsMota INTEGER, PassNu TEXT, PassKey TEXT )");
        db.execSQL("CREATE TABLE ErrorLogs(LogId INTEGER PRIMARY KEY,ErrorId INTEGER,LocationId INTEGER, ErrorDate TEXT, ExtraInfo TEXT, IsMotaTicket INTEGER )");

    }


}
