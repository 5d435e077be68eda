/*
 * Keeps a prebuilt SQLite file from the app's assets as the app's database, copying it into the
 * databases folder the first time the helper is built. After that it reads notes, randomized quiz
 * questions, their options and answers, and manages bookmark rows. The single helper is reached
 * through getInstance, and its constructor finishes the copy before any caller can run a query.
 * Each data method opens the database, uses it and closes it again, and bookmark inserts and
 * deletes are the only writes.
 */
package renvono.developsupermemory;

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

    private static final String DB_NAME = "Super_Memory_Develop.db";
    /**
     * This is checked against the version stored in the copied file, but onUpgrade is empty and a
     * copy is made only when opening fails, so a higher number would leave an old copy in place.
     */
    private static final int DB_VERSION = 1;

    /**
     * These names are concatenated into the SQL strings, while values go in through ? bindings.
     */
    public static String TABLE_NOTES_MCQ = "notes_mcq";
    public static String TABLE_NOTES_DATA = "notes_data";
    public static String TABLE_QUESTIONS = "questions";
    public static String TABLE_OPTIONS = "options";
    public static String TABLE_MCQ_ANSWERS = "mcq_answers";
    public static String TABLE_BOOKMARKS = "bookmarks";

    private static DataBaseHelper instance;

    /**
     * getInstance is the only caller. The existence check is evaluated once for the log and once
     * for the decision, and the asset is copied only when the file cannot be opened.
     */
    private DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        Log.d("DataBaseHelper", "IS DB EXISTS? : " + isDataBaseExists(context));
        if (!isDataBaseExists(context)) {
            try {
                copyDataBase(context);
            } catch (IOException e) {
                // A partly written copy is removed, so the next start copies the asset again.
                new File(getDatabasePath(context, DB_NAME)).delete();
                throw new RuntimeException("Could not copy " + DB_NAME, e);
            }
        }
    }

    private static String getDatabasePath(Context aContext, String databaseName) {
        return aContext.getDatabasePath(databaseName).getPath();
    }

    /**
     * Builds the helper from the application context, so the kept instance does not hold an
     * activity the caller passed in.
     */
    public static DataBaseHelper getInstance(Context context) {
        if(instance == null) {
            instance = new DataBaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * No tables are created here because they arrive with the copied asset.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Copies the database from the assets folder into the app's databases folder.
     * This is done by transferring bytestream.
     */
    private void copyDataBase(Context aContext) throws IOException {
        //Open your local db as the input stream
        InputStream myInput = aContext.getAssets().open(DB_NAME);
        // Path the db is copied to
        String outFileName = getDatabasePath(aContext, DB_NAME);
        File f = new File(outFileName).getParentFile();
        //Check if the directory is there or not
        if (!f.exists())
            f.mkdir();

        // Try-with-resources closes the asset stream and the file stream on every exit, and a
        // thrown IOException keeps going to the caller.
        try (myInput; OutputStream myOutput = new FileOutputStream(outFileName)) {
            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // Each read delivers up to 1,024 bytes, and -1 at the end ends the loop; for example a
            // 3,000-byte asset might be written as 1,024, 1,024 and 952 bytes.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
        }

        System.out.println(DB_NAME + " copied");
    }

    /**
     * Check if the database exists in order to avoid unnecessary copying procedure
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean isDataBaseExists(Context aContext) {
        // Only a successful openDatabase assigns checkDB, so returning checkDB != null means the
        // file could be opened.
        SQLiteDatabase checkDB = null;
        try {
            String databasePath = getDatabasePath(aContext, DB_NAME);
            checkDB = SQLiteDatabase.openDatabase(databasePath, null,
                    SQLiteDatabase.OPEN_READONLY);
            checkDB.close();
        } catch (SQLiteException e) {
            System.out.println(DB_NAME + " does not exists");
        }
        return checkDB != null;
    }

    public ArrayList<NotesMcq> getNotesMcqs(String parentId) {
        ArrayList<NotesMcq> notesMcqs = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("select * from " + TABLE_NOTES_MCQ + " where parent_id=?", new String[]{parentId});
        try {
            // With no matching rows moveToFirst returns false and the first read throws into the
            // catch, which returns an empty list. A failing later row keeps the earlier rows. Type
            // 1 sets the MCQ flag and every other value clears it.
            c.moveToFirst();
            do {
                boolean isMCQType = false;
                if(c.getInt(c.getColumnIndex("type")) == 1) {
                    isMCQType = true;
                }
                notesMcqs.add(new NotesMcq((int) c.getLong(c.getColumnIndex("id")),
                        c.getString(c.getColumnIndex("title")), isMCQType));
            } while (c.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();
        db.close();
        return notesMcqs;
    }

    /**
     * Gives the data of the first row for this parent, the empty string when none exists, and null
     * when the column is NULL.
     */
    public String getNotesData(String parentId) {
        String data = "";
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("select data from " + TABLE_NOTES_DATA + " where parent_id=?", new String[]{parentId});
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

    public ArrayList<IdValueData> getQuestions(String parentId) {
        ArrayList<IdValueData> questions = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // random() ordering with limit 10 returns up to ten questions in a new random selection on
        // every call.
        Cursor c = db.rawQuery("select * from " + TABLE_QUESTIONS + " where parent_id=? order by random() limit 10", new String[]{parentId});
        try {
            c.moveToFirst();
            do {
                questions.add(new IdValueData((int) c.getLong(c.getColumnIndex("id")),
                        c.getString(c.getColumnIndex("question"))));
            } while (c.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();
        db.close();
        return questions;
    }

    public ArrayList<IdValueData> getOptions(String questionId) {
        ArrayList<IdValueData> options = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Without an ORDER BY, the at most four options arrive in SQLite's own row order.
        Cursor c = db.rawQuery("select * from " + TABLE_OPTIONS + " where question_id=? limit 4", new String[]{questionId});
        try {
            c.moveToFirst();
            do {
                options.add(new IdValueData((int) c.getLong(c.getColumnIndex("id")),
                        c.getString(c.getColumnIndex("option"))));
            } while (c.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();
        db.close();
        return options;
    }

    /**
     * Puts option_id in the id slot and the explanation in the value slot. If no answer row
     * exists, the default IdValueData made here is returned unchanged.
     */
    public IdValueData getAnswer(String questionId) {
        IdValueData data = new IdValueData();
        SQLiteDatabase db = getReadableDatabase();
        Log.d("log", "QUESTION ID : " + questionId);
        Cursor c = db.rawQuery("select * from " + TABLE_MCQ_ANSWERS + " where question_id=?", new String[]{questionId});
        try {
            c.moveToFirst();
            String explanation = c.getString(c.getColumnIndex("explanation"));
            if(explanation == null) {
                explanation = "";
            }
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
                notesMcqCursor = db.rawQuery("select * from " + TABLE_NOTES_MCQ + " where id=?",
                        new String[]{bookmarksCursor.getString(bookmarksCursor.getColumnIndex("parent_id"))});
                // A bookmark whose id has no notes_mcq row makes this read throw, which ends the
                // loop, so only bookmarks before it are returned. The MCQ flag is taken from
                // notes_mcq, not from the bookmark's stored type.
                notesMcqCursor.moveToFirst();
                boolean isMCQType = false;
                if(notesMcqCursor.getInt(notesMcqCursor.getColumnIndex("type")) == 1) {
                    isMCQType = true;
                }
                list.add(new NotesMcq((int) notesMcqCursor.getLong(notesMcqCursor.getColumnIndex("id")),
                        notesMcqCursor.getString(notesMcqCursor.getColumnIndex("title")), isMCQType));
                notesMcqCursor.close();
            } while (bookmarksCursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
            if (notesMcqCursor != null) {
                notesMcqCursor.close();
            }
        }
        bookmarksCursor.close();
        db.close();
        return list;
    }

    /**
     * Adds a row without checking for one already there, so repeated calls can store the same id
     * more than once unless the schema prevents it; removeFromBookmark clears all of them.
     */
    public void saveBookmark(int parentId, int type) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("parent_id", parentId);
        values.put("type", type);
        db.insert(TABLE_BOOKMARKS, null, values);
        db.close();
    }

    public void removeFromBookmark(int parentId) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_BOOKMARKS, "parent_id=?", new String[]{Integer.toString(parentId)});
        db.close();
    }

    /**
     * Returns true when any bookmark row carries this parent_id.
     */
    public Boolean checkInBookmarks(int parentId) {
        boolean isInBookmarks = false;
        SQLiteDatabase db = getReadableDatabase();

        Cursor c = db.rawQuery("select * from " + TABLE_BOOKMARKS + " where parent_id=?", new String[]{Integer.toString(parentId)});
        if(c != null && c.getCount() > 0) {
            isInBookmarks = true;
        }
        if(c != null) {
            c.close();
        }
        db.close();
        return isInBookmarks;
    }
}
