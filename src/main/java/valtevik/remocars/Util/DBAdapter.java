/*
 * Keeps a local SQLite database named localdata with two tables: user, holding one account's
 * fields by id, and response, holding response strings stored under a key. open must be called
 * before any insert, select, update or delete, since it sets the db field those methods use; close
 * closes the helper. The select methods return cursors already moved to their first row, and
 * closing them is left to the caller. Raising DATABASE_VERSION makes the helper drop and recreate
 * both tables, so all stored rows are lost.
 */
package valtevik.remocars.Util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {
    public static final String PARAM_ID = "id";
    public static final String PARAM_USERID = "userid";
    public static final String PARAM_USERNAME = "username";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_STATE = "state";
    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_CATEGORY = "category";
    public static final String PARAM_UPDATE = "update";
    public static final String PARAM_KEY = "key";

    public static final String PARAM_MITRAID = "idprefix";
    /**
     * DATABASE MASTER
     */
    private static final String TAG = "DBAdapter";
    private static final String DATABASE_NAME = "localdata";
    private static final String DATABASE_TABLE = "user";
    private static final String DATABASE_TABLE2 = "response";
    /**
     * A higher value than the stored schema runs onUpgrade on the next open.
     */
    private static final int DATABASE_VERSION = 6;
    /**
     * id is the primary key, so inserting an existing id fails. userid and idprefix may be null;
     * every other column must be given.
     */
    private static final String DATABASE_CREATE = "create table user (id integer primary key ," +
            "userid integer ,username text not null,name text not null, state text not null," +
            "idprefix text,email text not null, category text not null)";
    /**
     * This table has no primary key or unique constraint, so one key can hold several rows. The
     * state column is not written by insertresponse and stays null.
     */
    private static final String DATABASE_CREATE2 = "create table response (id integer,key text ," +
            "response text not null,state date)";
    private final Context context;
    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    public DBAdapter(Context ctx) {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);

    }

    /**
     * On first use getWritableDatabase runs onCreate, and after a version change it runs
     * onUpgrade, before db is set.
     */
    public DBAdapter open() throws SQLException {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        DBHelper.close();
    }

    /*
    insert into database local
    */
    public long insertuser(int id, String userid, String username, String name, String email,
                           String state, String category, String idprefix) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(PARAM_ID, id);
        initialValues.put(PARAM_USERID, userid);
        initialValues.put(PARAM_USERNAME, username);
        initialValues.put(PARAM_NAME, name);
        initialValues.put(PARAM_EMAIL, email);
        initialValues.put(PARAM_MITRAID, idprefix);
        initialValues.put(PARAM_STATE, state);
        initialValues.put(PARAM_CATEGORY, category);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
        // on a duplicate id or a missing required column.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Always adds a row, even when the key is already present; updateresponse changes an existing
     * row instead.
     */
    public long insertresponse(int id, String key, String response) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(PARAM_ID, id);
        initialValues.put("response", response);
        initialValues.put(PARAM_KEY, key);
        return db.insert(DATABASE_TABLE2, null, initialValues);
    }

    /*
     select from database local
  	 */
    public Cursor selectUser(int id) throws SQLException {
        // The projection order userid, username, name, email, category, state fixes the indexes
        // callers read with getString. The integer id is concatenated into the WHERE clause.
        Cursor mCursor1 = db.query(true, DATABASE_TABLE, new String[]{
                        PARAM_USERID, PARAM_USERNAME, PARAM_NAME, PARAM_EMAIL, PARAM_CATEGORY, PARAM_STATE},
                PARAM_ID + "=" + id, null,
                null, null, null, null);
        // moveToFirst returns false on an empty result, and the cursor is still returned so
        // callers can test it.
        if (mCursor1 != null) {
            mCursor1.moveToFirst();
        }
        return mCursor1;
    }

    public Cursor selectresponse(String key) throws SQLException {
        // The key is bound as an argument. DISTINCT returns each different response text once when
        // duplicate rows share a key.
        Cursor mCursor1 = db.query(true, DATABASE_TABLE2, new String[]{
                        "response"},
                PARAM_KEY + "=?", new String[]{String.valueOf(key)},
                null, null, null, null);
        if (mCursor1 != null) {
            mCursor1.moveToFirst();
        }
        return mCursor1;
    }

    /**
     * Reads only the idprefix column of the user row with the given id.
     */
    public Cursor selectStatemitra(int id) throws SQLException {
        Cursor mCursor1 = db.query(true, DATABASE_TABLE, new String[]{
                        PARAM_MITRAID},
                PARAM_ID + "=" + id, null,
                null, null, null, null);


        if (mCursor1 != null) {
            mCursor1.moveToFirst();
        }
        return mCursor1;
    }


    /*
     delete from database local
     */
    public boolean deleteUser(int rowId) {
        int flag = 0;
        // delete returns the number of rows removed, so the result is true only when a row with
        // rowId existed.
        flag = db.delete(DATABASE_TABLE, PARAM_ID + "=" + rowId, null);
        if (flag > 0) {
            return true;
        } else {
            return false;
        }

    }

    /*
    update the stored mitra id
     */
    public boolean updateStateMitra(int rowId, String mitraid) {
        ContentValues args = new ContentValues();
        int flag = 0;
        args.put(PARAM_MITRAID, mitraid);
        // Nothing is inserted when no row has rowId; the method then returns false.
        flag = db.update(DATABASE_TABLE, args, PARAM_ID + "=" + rowId, null);

        if (flag > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean updateresponse(int id, String key, String response) {
        ContentValues args = new ContentValues();
        int flag = 0;
        args.put("response", response);
        // Rows are matched on key alone, so every row under that key gets the new response. A
        // false result means no row matched and nothing was written.
        flag = db.update(DATABASE_TABLE2, args, PARAM_KEY + "=?", new String[]{String.valueOf(key)});

        if (flag > 0) {
            return true;
        } else {
            return false;
        }
    }

    public Cursor rawQuery(String selectQuery, Object object) {
        return null;
    }

    /**
     * Creates the schema on first open and, on a version change, replaces it with an empty schema.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
            db.execSQL(DATABASE_CREATE2);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("DATABASE QUERY", "Upgrading database from version " + oldVersion
                    + " to " + newVersion + ", which will destroy all old data");
            // Both tables are dropped whatever the old version was, then onCreate builds them
            // empty.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE2);
            onCreate(db);
        }
    }
}
