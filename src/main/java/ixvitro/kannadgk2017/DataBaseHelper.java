/*
 * Gives the app read and write access to a prebuilt SQLite database that ships as an asset. On
 * first construction the asset is copied into the app's database directory, and the helper then
 * opens that copy instead of building a schema. Read methods run one query each, turn the rows
 * into NotesMcq or IdValueData objects and return them. Bookmarks are stored in their own table
 * and are matched back to notes_mcq rows by id. Each method opens the database, uses it and closes
 * it again, so no open database is kept between calls.
 */
package ixvitro.kannadgk2017;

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
     * The copied asset and the database that SQLiteOpenHelper opens share this name. With version
     * 1 and empty onCreate and onUpgrade, the schema comes only from the copied file.
     */
    private static final String DB_NAME = "GK_in_Kannada.db";
    private static final int DB_VERSION = 1;

    /**
     * These names are joined into every query string, while row values are passed as ? arguments.
     */
    public static String TABLE_NOTES_MCQ = "notes_mcq";
    public static String TABLE_NOTES_DATA = "notes_data";
    public static String TABLE_QUESTIONS = "questions";
    public static String TABLE_OPTIONS = "options";
    public static String TABLE_MCQ_ANSWERS = "mcq_answers";
    public static String TABLE_BOOKMARKS = "bookmarks";

    /**
     * Holds the one shared helper that getInstance creates on its first call.
     */
    private static DataBaseHelper instance;



    private DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        Log.d("DataBaseHelper", "IS DB EXISTS? : " +isDataBaseExists(context));
        // The copy has to finish before any getReadableDatabase call; otherwise SQLiteOpenHelper
        // would create an empty database at the same path and call the empty onCreate.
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
    private static String getDatabasePath(Context context, String dbName) {
        return context.getDatabasePath(dbName).getPath();
    }

    public static DataBaseHelper getInstance(Context context) {

        if (instance == null) {
            // Using the application context keeps the shared helper from holding on to whichever
            // Activity asked for it first.
            instance = new DataBaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private void copyDataBase(Context context) throws IOException {
        //Open your local db as the input stream
        InputStream myInput = context.getAssets().open(DB_NAME);
        // Path of the database file to write
        String outFileName = getDatabasePath(context,DB_NAME);
        // mkdir creates only this last directory, not any missing parents above it.
        File dbDir = new File(outFileName).getParentFile();
        if (!dbDir.exists()) {
            dbDir.mkdir();
        }
        //Open the db file as the output stream
        try (myInput; OutputStream myOutput = new FileOutputStream(outFileName)) {
            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the asset, which stops the loop. A 2500-byte asset is
            // written as 1024, 1024 and then 452 bytes.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        }
        System.out.println(DB_NAME + " copied");
    }

    private boolean isDataBaseExists(Context context) {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = getDatabasePath(context, DB_NAME);
            // When opening fails with SQLiteException, checkDB stays null, so false means the file
            // is missing or could not be opened read-only.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
            checkDB.close();
        } catch (SQLiteException e) {
            //database doesn't exist yet.
            System.out.println(DB_NAME + " does not exists");
        }
        return (checkDB != null);
    }


    /**
     * Left empty because the tables arrive with the copied asset.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    // Getting all notes/mcq entries of a parent
    public ArrayList<NotesMcq> getNotesMcqs(String parentId) {
        // Rows with type 1 become MCQ entries and any other type becomes a note. With no matching
        // rows, moveToFirst returns false, the first column read throws, the catch swallows it,
        // and an empty list is returned.
        ArrayList<NotesMcq> notesMcqs = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("select * from " + TABLE_NOTES_MCQ + " where parent_id=?", new String[]{parentId});
        try {
            c.moveToFirst();
            do {
                boolean isMCQType = false;
                if (c.getInt(c.getColumnIndex("type")) == 1) {
                    isMCQType = true;
                }
                notesMcqs.add(new NotesMcq((int) c.getLong(c.getColumnIndex("id")),
                        c.getString(c.getColumnIndex("title")), isMCQType));
            }
            while (c.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();
        // Closing here is safe for later calls, because the next getReadableDatabase or
        // getWritableDatabase reopens the file.
        db.close();
        return notesMcqs;
    }

    // getting notes data
    public String getNotesData(String parentId){
        // Stays "" when there is no matching row. Only the first matching row is read.
        String data = "";
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("select data from "+TABLE_NOTES_DATA+" where parent_id=?", new String[]{parentId});
        try{
            c.moveToFirst();
            data = c.getString(c.getColumnIndex("data"));
        }catch (Exception e){
            e.printStackTrace();
        }
        c.close();
        db.close();
        return data;
    }


    // getting mcq questions
    public ArrayList<IdValueData> getQuestions(String parentId) {
        ArrayList<IdValueData> questions = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Random order with limit 10 gives a different set of at most ten questions on each call.
        Cursor c = db.rawQuery("select * from " + TABLE_QUESTIONS + " where parent_id=? order by random() limit 10", new String[]{parentId});
        try {
            c.moveToFirst();
            do {
                questions.add(new IdValueData((int) c.getLong(c.getColumnIndex("id")), c.getString(c.getColumnIndex("question"))));
            }
            while (c.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();
        db.close();
        return questions;
    }

    // getting mcq options
    public ArrayList<IdValueData> getOptions(String questionId) {
        ArrayList<IdValueData> options = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // There is no ORDER BY, so the four options (or fewer) come in SQLite's row order.
        Cursor c = db.rawQuery("select * from " + TABLE_OPTIONS + " where question_id=? limit 4", new String[]{questionId});
        try {
            c.moveToFirst();
            do {
                options.add(new IdValueData((int) c.getLong(c.getColumnIndex("id")), c.getString(c.getColumnIndex("option"))));
            }
            while (c.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();
        db.close();
        return options;
    }

    // getting Mcq option result
    public IdValueData getAnswer(String questionId) {
        // Returned as it is when no answer row exists, because the failed read is caught before
        // data is replaced.
        IdValueData data = new IdValueData();
        SQLiteDatabase db = getReadableDatabase();
        Log.d("log", "QUESTION ID : " + questionId);
        Cursor c = db.rawQuery("select * from " + TABLE_MCQ_ANSWERS + " where question_id=?", new String[]{questionId});
        try {
            c.moveToFirst();
            String explanation = c.getString(c.getColumnIndex("explanation"));
            // A null explanation becomes "", so callers always get a string.
            if (explanation == null) {
                explanation = "";
            }
            // Pairs the stored option_id of the answer with its explanation. Only the first
            // matching row is used.
            data = new IdValueData((int) c.getLong(c.getColumnIndex("option_id")), explanation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();
        db.close();
        return data;
    }

    //getting bookmarks
    public ArrayList<NotesMcq> getBookmarks(){
        ArrayList<NotesMcq> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Bookmark rows hold only parent_id and type, so the title has to come from notes_mcq.
        Cursor bookmarksCursor = db.rawQuery("select * from "+TABLE_BOOKMARKS, null);
        Cursor notesMcqCursor = null;
        try{
            bookmarksCursor.moveToFirst();
            do{
                // One lookup runs per bookmark. If a bookmark has no matching notes_mcq row, the
                // read throws and ends the loop, and only the entries gathered before it are
                // returned.
                notesMcqCursor = db.rawQuery("select * from "+TABLE_NOTES_MCQ+" where id=?",
                        new String[]{bookmarksCursor.getString(bookmarksCursor.getColumnIndex("parent_id"))});
                notesMcqCursor.moveToFirst();

                boolean isMCQType = false;
                // The type here comes from the notes_mcq row, not from the type saved in the
                // bookmark.
                if (notesMcqCursor.getInt(notesMcqCursor.getColumnIndex("type")) == 1) {
                    isMCQType = true;
                }
                list.add(new NotesMcq((int) notesMcqCursor.getLong(notesMcqCursor.getColumnIndex("id")),
                        notesMcqCursor.getString(notesMcqCursor.getColumnIndex("title")), isMCQType));
                notesMcqCursor.close();
            }
            while(bookmarksCursor.moveToNext());
        }catch (Exception e){
            e.printStackTrace();
            // Closes the lookup cursor that was still open when the exception happened.
            if (notesMcqCursor != null) {
                notesMcqCursor.close();
            }
        }
        bookmarksCursor.close();
        db.close();
        return list;
    }

    //adding noteMcq to bookmarks
    public void saveBookmark(int parentId, int type){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("parent_id", parentId);
        values.put("type", type);
        // Each call adds a new row.
        db.insert(TABLE_BOOKMARKS, null, values);
        db.close();
    }

    //removing note from bookmarks
    public void removeFromBookmark(int parentId){
        SQLiteDatabase db = getWritableDatabase();
        // Deletes every bookmark row with this parent_id, including any repeats added by
        // saveBookmark.
        db.delete(TABLE_BOOKMARKS, "parent_id=?", new String[]{Integer.toString(parentId)});
        db.close();
    }

    public Boolean checkInBookmarks(int parentId){
        Boolean isInBookmarks = false;
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("select * from "+TABLE_BOOKMARKS+" where parent_id=?",new String[]{Integer.toString(parentId)});
        if(c!=null){
            // Any matching row, no matter how many, counts as bookmarked.
            if(c.getCount()>0){
                isInBookmarks = true;
            }
        }
        if(c!=null){
            c.close();
        }
        db.close();
        return isInBookmarks;
    }
}
