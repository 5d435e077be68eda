/*
 * Serves read access to a prebuilt SQLite database shipped in the app's assets, plus writes to its
 * bookmarks table. The single instance from getInstance copies the asset into the app's database
 * directory when opening the file read-only fails; after that, the inherited getReadableDatabase
 * and getWritableDatabase open that copy. Each query method opens the database and runs one
 * parameterized query on a table named by the static fields. It maps the rows into NotesMcq or
 * IdValueData objects, then closes cursor and database, so no connection stays open between calls.
 * Read errors, including empty results, are caught and printed, and the method returns what it had
 * built so far.
 */
package ixvitro.gkinbangla2017;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DataBaseHelper extends SQLiteOpenHelper {
    /**
     * The same name opens the asset and names the copy in the database directory, so the asset
     * file must carry exactly this name.
     */
    private static final String DB_NAME = "GK_in_Bangla_2017.db";
    /**
     * Passed to SQLiteOpenHelper; onUpgrade only runs when this exceeds the version stored in the
     * opened file, and its body is empty.
     */
    private static final int DB_VERSION = 1;

    /**
     * Table names are concatenated into the SQL strings below; only row values go through ?
     * placeholders.
     */
    public static String TABLE_NOTES_MCQ = "notes_mcq";
    public static String TABLE_NOTES_DATA = "notes_data";
    public static String TABLE_QUESTIONS = "questions";
    public static String TABLE_OPTIONS = "options";
    public static String TABLE_MCQ_ANSWERS = "mcq_answers";
    public static String TABLE_BOOKMARKS = "bookmarks";

    /**
     * Holds the one helper built by getInstance; the private constructor makes getInstance the
     * only way to obtain it.
     */
    private static DataBaseHelper instance;

    private DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // isDataBaseExists opens and closes the file on each call, so the check runs twice here:
        // once for the log and once for the decision.
        Log.d("DataBaseHelper", "IS DB EXISTS? : " + isDataBaseExists(context));
        // This runs inside construction, before any getReadableDatabase call, so the helper later
        // opens the copied file rather than a fresh empty one at that path.
        if (!isDataBaseExists(context)) {
            try {
                copyDataBase(context);
            } catch (IOException e) {
                // A partly written copy is removed, so the next start copies the asset again.
                new File(getDatabasePath(context, DB_NAME)).delete();
                // getInstance then throws and instance stays null, so a later getInstance call
                // tries the copy again.
                throw new RuntimeException("Could not copy " + DB_NAME, e);
            }
        }
    }

    private static String getDatabasePath(Context aContext, String databaseName) {
        return aContext.getDatabasePath(databaseName).getPath();
    }

    public static DataBaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the passed one, so the stored instance
            // does not hold on to a short-lived Activity.
            instance = new DataBaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Tables come from the copied asset file, so nothing is created here.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * @param aContext The application context
     * @throws IOException if the db cannot be copied to device storage
     */
    private void copyDataBase(Context aContext) throws IOException {
        InputStream myInput = aContext.getAssets().open(DB_NAME);   // Open the db in asset folder
        String outFileName = getDatabasePath(aContext, DB_NAME);    // PATH to save the db to. Android str path for written db
        File databaseDir = new File(outFileName).getParentFile();           // check for db dir not created yet
        // mkdir makes only the last directory level, so this depends on its parent already
        // existing.
        if (!databaseDir.exists()) {
            databaseDir.mkdir();
        }
        // Try-with-resources closes both streams even when a read or write throws; the constructor
        // then deletes the partial file. FileOutputStream truncates anything already at that path.
        try (myInput; OutputStream myOutput = new FileOutputStream(outFileName)) {  // open empty file as output
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, ending the loop; with this 1024-byte buffer a
            // 5000-byte asset goes over in four full chunks and one of 904 bytes.
            while ((length = myInput.read(buffer)) > 0) {   // copy db from asset to physical device storage
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        }
        System.out.println(DB_NAME + " copied");
    }

    /**
     * @param aContext The application context
     * @return boolean if the db exists
     */
    private boolean isDataBaseExists(Context aContext) {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = getDatabasePath(aContext, DB_NAME);
            // A missing or unreadable file throws SQLiteException here, leaving checkDB null so
            // the method returns false.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
            checkDB.close();
        } catch (SQLiteException e) {
            System.out.println(DB_NAME + " does not exists");
        }
        return checkDB != null;
    }

    ////////////////////////////////Application specific DB method starts///////////////////////////////////////

    public ArrayList<NotesMcq> getNotesMcqs(String parent_id) {
        ArrayList<NotesMcq> notesMcqs = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // No ORDER BY, so the rows come in whatever order SQLite returns.
        Cursor c = db.rawQuery("select * from " + TABLE_NOTES_MCQ + " where parent_id=?", new String[]{parent_id});
        try {
            // With no matching rows moveToFirst returns false and the first getInt throws; the
            // catch then leaves the list empty.
            c.moveToFirst();
            do {
                boolean isMCQType = false;
                // Only type 1 marks an MCQ entry; any other value, such as 0 or 2, gives false.
                if (c.getInt(c.getColumnIndex("type"))==1) {
                    isMCQType = true;
                }
                notesMcqs.add(new NotesMcq((int) c.getLong(c.getColumnIndex("id")), c.getString(c.getColumnIndex("title")), isMCQType));
            } while (c.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();
        // Closing after each call means the next call reopens the database through
        // getReadableDatabase.
        db.close();
        return notesMcqs;
    }
    public String getNotesData(String parent_id) {
        // Stays "" when no row matches, since the read on the empty cursor throws before the
        // assignment; with several matches only the first row is used.
        String data = "";
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("select data from " + TABLE_NOTES_DATA + " where parent_id=?", new String[]{parent_id});
        try {
            c.moveToFirst();

            data = c.getString(c.getColumnIndex("data"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();
        db.close();
        return data;
    }
    public ArrayList<IdValueData> getQuestions(String parent_id) {
        ArrayList<IdValueData> questions = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // random() reorders on every call, so each call draws up to 10 questions in a new order;
        // with 4 matching rows all 4 come back shuffled.
        Cursor c = db.rawQuery("select * from " + TABLE_QUESTIONS + " where parent_id=? order by random() limit 10", new String[]{parent_id});
        try {
            c.moveToFirst();
            do {
                questions.add(new IdValueData((int) c.getLong(c.getColumnIndex("id")), c.getString(c.getColumnIndex("question"))));
            } while (c.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();
        db.close();
        return questions;
    }
    public ArrayList<IdValueData> getOptions(String question_id) {
        ArrayList<IdValueData> options = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // At most 4 options per question; without ORDER BY, which four are kept when more exist is
        // up to SQLite.
        Cursor c = db.rawQuery("select * from " + TABLE_OPTIONS + " where question_id=? limit 4", new String[]{question_id});
        try {
            c.moveToFirst();
            do {
                options.add(new IdValueData((int) c.getLong(c.getColumnIndex("id")), c.getString(c.getColumnIndex("option"))));
            } while (c.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();
        db.close();
        return options;
    }
    public IdValueData getAnswer(String question_id) {
        // Returned unchanged when no answer row exists, because the throw on the empty cursor
        // skips the reassignment.
        IdValueData data = new IdValueData();
        SQLiteDatabase db = getReadableDatabase();
        Log.d("log", "QUESTION ID : " + question_id);
        Cursor c = db.rawQuery("select * from " + TABLE_MCQ_ANSWERS + " where question_id=?", new String[]{question_id});
        try {
            c.moveToFirst();

            String explanation = c.getString(c.getColumnIndex("explanation"));
            // A NULL explanation becomes "" so callers always get a non-null text here.
            if (explanation == null) {
                explanation = "";
            }

            // The id field carries option_id, which callers can match against the ids returned by
            // getOptions for the same question.
            data = new IdValueData((int) c.getLong(c.getColumnIndex("option_id")), explanation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();
        db.close();
        return data;
    }

    public ArrayList<NotesMcq> getBookmarks() {
        ArrayList<NotesMcq> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor bookmarksCursor = db.rawQuery("select * from " + TABLE_BOOKMARKS, null);
        Cursor notesMcqCursor = null;
        try {
            bookmarksCursor.moveToFirst();
            do {
                // Each bookmark's parent_id is looked up as an id in notes_mcq, one query per
                // bookmark; the type saved in bookmarks is not read here.
                notesMcqCursor = db.rawQuery("select * from " + TABLE_NOTES_MCQ + " where id=?", new String[]{bookmarksCursor.getString(bookmarksCursor.getColumnIndex("parent_id"))});
                notesMcqCursor.moveToFirst();
                boolean isMCQType = false;
                if (notesMcqCursor.getInt(notesMcqCursor.getColumnIndex("type"))==1) {
                    isMCQType = true;
                }
                list.add(new NotesMcq((int) notesMcqCursor.getLong(notesMcqCursor.getColumnIndex("id")), notesMcqCursor.getString(notesMcqCursor.getColumnIndex("title")), isMCQType));
                // Closed on each pass before the next query reassigns the variable.
                notesMcqCursor.close();
            } while (bookmarksCursor.moveToNext());
        } catch (Exception e) {
            // An empty bookmarks table, or a bookmark with no notes_mcq row, throws and ends the
            // loop; the list keeps the entries gathered before that.
            e.printStackTrace();
            if (notesMcqCursor != null) {
                notesMcqCursor.close();
            }
        }
        bookmarksCursor.close();
        db.close();
        return list;
    }

    public void saveBookmark(int parent_id, int type) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("parent_id", parent_id);
        values.put("type", type);
        // No duplicate check: saving the same parent_id twice adds two rows, and both then show up
        // in getBookmarks.
        db.insert(TABLE_BOOKMARKS, null, values);
        db.close();
    }

    public void removeFromBookmark(int parent_id) {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes every row with this parent_id, so duplicates from repeated saves are removed
        // together.
        db.delete(TABLE_BOOKMARKS, "parent_id=?", new String[]{Integer.toString(parent_id)});
        db.close();
    }

    public Boolean checkInBookmarks(int parent_id) {
        boolean isInBookmarks = false;
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("select * from " + TABLE_BOOKMARKS + " where parent_id=?", new String[]{Integer.toString(parent_id)});
        // Only the row count is used; any match, including duplicates, gives true.
        if (c != null && c.getCount() > 0) {
            isInBookmarks = true;
        }
        if (c != null) {
            c.close();
        }
        db.close();
        return isInBookmarks;
    }

    ////////////////////////////////////////////Application specific DB method ends///////////////////////////////////////////////////////
}
