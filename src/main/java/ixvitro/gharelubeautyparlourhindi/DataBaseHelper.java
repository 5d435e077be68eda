/*
 * Gives access to an SQLite database that ships as an app asset and is copied into the app's
 * database folder when no readable copy exists there. getInstance builds one shared helper, and
 * its constructor checks that the file opens and, if not, streams the asset over. The query
 * methods read note and MCQ entries by parent id, a note's text, up to ten random questions, up to
 * four options and the stored answer. The bookmark methods add, remove, test and list rows of the
 * bookmarks table. Each method opens the database, reads or writes, and closes it before
 * returning.
 */
package ixvitro.gharelubeautyparlourhindi;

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
     * The one shared helper, created lazily by getInstance and kept for the life of the process.
     */
    private static DataBaseHelper instance;

    public static String TABLE_NOTES_MCQ = "notes_mcq";
    public static String TABLE_NOTES_DATA = "notes_data";
    public static String TABLE_QUESTIONS = "questions";
    public static String TABLE_OPTIONS = "options";
    public static String TABLE_MCQ_ANSWERS = "mcq_answers";
    public static String TABLE_BOOKMARKS = "bookmarks";
    /**
     * Serves both as the asset name and as the file name under the database folder, so the two
     * must match for the copy and later opens to meet.
     */
    private static final String DB_NAME = "Gharelu_Beauty_Parlour_Hindi.db";
    private static final int DB_VERSION = 1;

    private DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        Log.d("DataBaseHelper", "IS DB EXISTS? : " + isDataBaseExists(context));
        // The copy runs only when the file cannot be opened, so a copy already on the device, with
        // its saved bookmarks, is left in place on later starts.
        if(!isDataBaseExists(context)){
            try {
                copyDataBase(context);
            } catch (IOException e) {
                // A partly written copy is removed, so the next start copies the asset again.
                new File(getDatabasePath(context, DB_NAME)).delete();
                throw new RuntimeException("Could not copy " + DB_NAME, e);
            }
        }
    }

    /**
     * Empty because the tables arrive with the copied asset instead of being created here.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    /**
     * Empty, so raising DB_VERSION alone neither changes the tables nor recopies the asset.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    private static String getDatabasePath(Context aContext, String databaseName){
        return aContext.getDatabasePath(databaseName).getPath();
    }

    /**
     * Passing the application context keeps the helper from holding on to the calling screen.
     */
    public static DataBaseHelper getInstance(Context context){
        if(instance == null){
            instance = new DataBaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Streams the bundled asset into the database path in 1024-byte chunks; for a 2500-byte asset
     * the loop writes 1024, 1024 and then 452 bytes.
     */
    private void copyDataBase(Context aContext) throws IOException {
        //Open your local db as the input stream
        InputStream myInput = aContext.getAssets().open(DB_NAME);

        // Path to the destination db
        String outFileName = getDatabasePath(aContext, DB_NAME);

        //Make sure databases dir exists
        File f = new File(outFileName).getParentFile();
        // mkdir creates only the last folder of the path, not any missing parents.
        if (!f.exists())
            f.mkdir();

        //Open the destination db file as the output stream
        try (myInput; OutputStream myOutput = new FileOutputStream(outFileName)) {
            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
        }
        System.out.println(DB_NAME + " copied");
    }

    /**
     * A missing or unreadable file makes openDatabase throw, which leaves checkDB null and gives
     * false.
     */
    private boolean isDataBaseExists(Context aContext){
        SQLiteDatabase checkDB = null;
        try{
            checkDB = SQLiteDatabase.openDatabase(getDatabasePath(aContext, DB_NAME), null, SQLiteDatabase.OPEN_READONLY);
            checkDB.close();
        }catch(SQLiteException e){
            System.out.println(DB_NAME + " does not exists");
        }
        return checkDB != null;
    }

    public ArrayList<NotesMcq> getNotesMcqs(String parentId){
        ArrayList<NotesMcq> notesMcqs = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from " + TABLE_NOTES_MCQ + " where parent_id=?", new String[]{parentId});
        try{
            // On an empty result the first column read throws, and the catch returns the list
            // still empty.
            c.moveToFirst();
            do{
                Boolean isMCQType = false;
                // A type of 1 marks an MCQ entry; any other value is treated as notes.
                if(c.getInt(c.getColumnIndex("type")) == 1) isMCQType = true;
                notesMcqs.add(new NotesMcq((int)c.getLong(c.getColumnIndex("id")), c.getString(c.getColumnIndex("title")), isMCQType));
            }while (c.moveToNext());
        }catch (Exception e){
            e.printStackTrace();
        }
        c.close();
        db.close();
        return notesMcqs;
    }

    public String getNotesData(String parentId){
        String data = "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select data from " + TABLE_NOTES_DATA + " where parent_id=?", new String[]{parentId});
        try{
            c.moveToFirst();
            // Only the first matching row is read; with no match the read throws and the initial
            // empty string is returned.
            data = c.getString(c.getColumnIndex("data"));
        }catch (Exception e){
            e.printStackTrace();
        }
        c.close();
        db.close();
        return data;
    }

    public ArrayList<IdValueData> getQuestions(String parentId){
        ArrayList<IdValueData> questions = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // random() shuffles rows in SQLite, so each call returns up to 10 questions in a new
        // order.
        Cursor c = db.rawQuery("select * from " + TABLE_QUESTIONS + " where parent_id=? order by random() limit 10", new String[]{parentId});
        try{
            c.moveToFirst();
            do{
                questions.add(new IdValueData((int)c.getLong(c.getColumnIndex("id")), c.getString(c.getColumnIndex("question"))));
            }while (c.moveToNext());
        }catch (Exception e){
            e.printStackTrace();
        }
        c.close();
        db.close();
        return questions;
    }

    public ArrayList<IdValueData> getOptions(String questionId){
        ArrayList<IdValueData> options = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // With no order by, the four rows are whichever SQLite returns first for that question.
        Cursor c = db.rawQuery("select * from " + TABLE_OPTIONS + " where question_id=? limit 4", new String[]{questionId});
        try{
            c.moveToFirst();
            do{
                options.add(new IdValueData((int)c.getLong(c.getColumnIndex("id")), c.getString(c.getColumnIndex("option"))));
            }while (c.moveToNext());
        }catch (Exception e){
            e.printStackTrace();
        }
        c.close();
        db.close();
        return options;
    }

    public IdValueData getAnswer(String questionId){
        // Returned as it is when no answer row exists, since the read inside the try then throws.
        IdValueData data = new IdValueData();
        SQLiteDatabase db = this.getReadableDatabase();
        Log.d("log", "QUESTION ID : " + questionId);
        Cursor c = db.rawQuery("select * from " + TABLE_MCQ_ANSWERS + " where question_id=?", new String[]{questionId});
        try{
            c.moveToFirst();
            String explanation = c.getString(c.getColumnIndex("explanation"));
            // A null explanation becomes empty so callers always get a string here.
            if(explanation == null) explanation = "";
            data = new IdValueData((int)c.getLong(c.getColumnIndex("option_id")), explanation);
        }catch (Exception e){
            e.printStackTrace();
        }
        c.close();
        db.close();
        return data;
    }

    public ArrayList<NotesMcq> getBookmarks(){
        ArrayList<NotesMcq> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor bookmarksCursor = db.rawQuery("select * from " + TABLE_BOOKMARKS, null);
        Cursor notesMcqCursor = null;
        try{
            bookmarksCursor.moveToFirst();
            do{
                // Each bookmark's parent_id is looked up as an id in notes_mcq to get the title
                // and type.
                notesMcqCursor = db.rawQuery("select * from " + TABLE_NOTES_MCQ + " where id=?", new String[]{bookmarksCursor.getString(bookmarksCursor.getColumnIndex("parent_id"))});
                notesMcqCursor.moveToFirst();
                Boolean isMCQType = false;
                if(notesMcqCursor.getInt(notesMcqCursor.getColumnIndex("type")) == 1) isMCQType = true;
                list.add(new NotesMcq((int)notesMcqCursor.getLong(notesMcqCursor.getColumnIndex("id")), notesMcqCursor.getString(notesMcqCursor.getColumnIndex("title")), isMCQType));
                notesMcqCursor.close();
            }while (bookmarksCursor.moveToNext());
        }catch (Exception e){
            e.printStackTrace();
            // A failure ends the loop, so bookmarks read before it are still returned and later
            // ones are dropped.
            if(notesMcqCursor!=null) notesMcqCursor.close();
        }
        bookmarksCursor.close();
        db.close();
        return list;
    }

    public void saveBookmark(int parentId, int type){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("parent_id", parentId);
        values.put("type", type);
        // No existing row is checked for first, so repeated calls each insert a row.
        db.insert(TABLE_BOOKMARKS, null, values);
        db.close();
    }

    public void removeFromBookmark(int parentId){
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every bookmark row with this parent_id.
        db.delete(TABLE_BOOKMARKS, "parent_id=?", new String[]{Integer.toString(parentId)});
        db.close();
    }

    public Boolean checkInBookmarks(int parentId){
        Boolean isInBookmarks = false;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from " + TABLE_BOOKMARKS + " where parent_id=?", new String[]{Integer.toString(parentId)});
        // Any matching row counts as bookmarked.
        if(c != null && c.getCount() > 0){
            isInBookmarks = true;
        }
        if(c!=null) c.close();
        db.close();
        return isInBookmarks;
    }

}
