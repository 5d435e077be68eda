package ixvitro.a500southindianrecipesinhindi;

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

/**
 * Wraps a prebuilt database that ships in the app's assets. Its tables are never created here; the
 * whole file is copied on first construction, and every query relies on the schema it brings.
 */
public class DataBaseHelper extends SQLiteOpenHelper{

    private static final String DB_NAME="500_South_Indian_Recipes_Hindi.db"; // the name of our database
    private static final int DB_VERSION=1; // the version of the database

    private static DataBaseHelper instance;

    public static String TABLE_NOTES_MCQ ="notes_mcq";
    public static String TABLE_NOTES_DATA ="notes_data";
    public static String TABLE_QUESTIONS ="questions";
    public static String TABLE_OPTIONS ="options";
    public static String TABLE_MCQ_ANSWERS ="mcq_answers";
    public static String TABLE_BOOKMARKS ="bookmarks";


    private DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        Log.d("DataBaseHelper","IS DB EXISTS? : "+isDataBaseExists(context));
        // The copy has to happen before any getReadableDatabase call. Otherwise the helper would
        // create an empty file through the empty onCreate, the file would then open, and the copy
        // would be skipped from then on.
        if(!isDataBaseExists(context)) {
            try {
                copyDataBase(context);
            } catch (IOException e) {
                // A partly written copy is removed, so the next start copies the asset again.
                new File(getDatabasePath(context,DB_NAME)).delete();
                throw new RuntimeException("Could not copy " + DB_NAME, e);
            }
        }
    }

    /**
     * Asks the context for the path, so it is the same file that the helper opens for DB_NAME.
     */
    private static String getDatabasePath(Context aContext,String databaseName){
        return aContext.getDatabasePath(databaseName).getPath();
    }

    /**
     * Keeps the application context, so the single instance does not hold on to whichever Activity
     * called first.
     */
    public static DataBaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DataBaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * This Method Copies Database to Local Storage
     * @param aContext - App Context
     * @throws IOException - Returns an Exception
     */

    private void copyDataBase(Context aContext) throws IOException{
        //Open your local db as the input stream
        InputStream myInput = aContext.getAssets().open(DB_NAME);
        //Path of the database file to write
        String outFileName = getDatabasePath(aContext,DB_NAME);
        //Create the databases directory if missing, then open the output stream
        File f = new File(outFileName).getParentFile();
        // mkdir creates only the last directory, so the package data directory above it must
        // already exist.
        if(!f.exists()) {
            f.mkdir();
        }
        try (myInput; OutputStream myOutput = new FileOutputStream(outFileName)) {
            //Copy Database
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop. A read into a non-empty buffer
            // never returns 0.
            while ((length = myInput.read(buffer))>0){
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        }

        System.out.println(DB_NAME+" copied");
    }

    /**
     * This method checks whether Database is existed in Local Storage
     * @param aContext App Context
     * @return Returns true if database exists. or else false
     */

    private boolean isDataBaseExists(Context aContext) {
        boolean flag = true;
        SQLiteDatabase checkDB = null;
        try {
            String myPath = getDatabasePath(aContext,DB_NAME);
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
            checkDB.close();
        }
        catch (SQLiteException e) { System.out.println(DB_NAME+" does not exists");}
        // checkDB stays null only when openDatabase threw. Any SQLiteException, whether from a
        // missing file or one that cannot be opened, counts as absent, and the asset is then
        // copied over that path.
        if(checkDB == null){
            flag = false;
        }
        return flag;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    /**
     * Raising DB_VERSION reaches this empty method. An existing file is not re-copied, because it
     * still opens.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * This method returns chapters list
     * @param parentId - Parent ID of the chapter
     * @return - Chapters List
     */

    public ArrayList<NotesMcq> getNotesMcqs(String parentId){
        ArrayList<NotesMcq> notesMcqs =new ArrayList<NotesMcq>();
        SQLiteDatabase db=getReadableDatabase();
        Cursor c=db.rawQuery("select * from "+TABLE_NOTES_MCQ+" where parent_id=?",new String[]{parentId});
        try{
            // The result of moveToFirst is not checked. On an empty result the first getInt
            // throws, the catch swallows it, and an empty list is returned. A row that fails
            // partway returns the rows read before it.
            c.moveToFirst();
            while(true){
                boolean isMCQType=false;
                // A type of 1 marks an MCQ entry. Every other value is treated as notes.
                if(c.getInt(c.getColumnIndex("type"))==1){
                    isMCQType=true;
                }
                notesMcqs.add(new NotesMcq((int)c.getLong(c.getColumnIndex("id")),c.getString(c.getColumnIndex("title")),isMCQType));
                if(!c.moveToNext()){
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        c.close();
        db.close();
        return notesMcqs;
    }

    /**
     * This method returns notes data of chapter
     * @param parentId - Parent ID
     * @return -  Notes Data
     */

    public String getNotesData(String parentId){
        // Stays the empty string when no row matches the parent_id.
        String data="";
        SQLiteDatabase db=getReadableDatabase();
        Cursor c=db.rawQuery("select data from "+ TABLE_NOTES_DATA +" where parent_id=?",new String[]{parentId});
        try{
            c.moveToFirst();
            data=c.getString(c.getColumnIndex("data"));
        }catch (Exception e){
            e.printStackTrace();
        }
        c.close();
        db.close();
        return data;
    }

    /**
     * This method returns questions list
     * @param parentId - Parent ID
     * @return - Questions List
     */

    public ArrayList<IdValueData> getQuestions(String parentId){
        ArrayList<IdValueData> questions=new ArrayList<IdValueData>();
        SQLiteDatabase db=getReadableDatabase();
        // Returns up to 10 questions in a new random order on each call.
        Cursor c=db.rawQuery("select * from "+ TABLE_QUESTIONS +" where parent_id=? order by random() limit 10",new String[]{parentId});
        try{
            c.moveToFirst();
            while(true){
                questions.add(new IdValueData((int)c.getLong(c.getColumnIndex("id")),c.getString(c.getColumnIndex("question"))));
                if(!c.moveToNext()){
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        c.close();
        db.close();
        return questions;
    }

    /**
     * This method returns options list
     * @param questionId - Question ID
     * @return Options List
     */

    public ArrayList<IdValueData> getOptions(String questionId){
        ArrayList<IdValueData> options=new ArrayList<IdValueData>();
        SQLiteDatabase db=getReadableDatabase();
        // Caps the result at 4 options, in whatever order the table yields.
        Cursor c=db.rawQuery("select * from "+ TABLE_OPTIONS +" where question_id=? limit 4",new String[]{questionId});
        try{
            c.moveToFirst();
            while(true){
                options.add(new IdValueData((int)c.getLong(c.getColumnIndex("id")),c.getString(c.getColumnIndex("option"))));
                if(!c.moveToNext()){
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        c.close();
        db.close();
        return options;
    }

    /**
     * This method returns answer of the question
     * @param questionId - Question ID
     * @return Answer
     */

    public IdValueData getAnswer(String questionId){
        // With no matching row, the no-argument IdValueData is returned.
        IdValueData data = new IdValueData();
        SQLiteDatabase db=getReadableDatabase();
        Log.d("log","QUESTION ID : "+questionId);
        Cursor c=db.rawQuery("select * from "+ TABLE_MCQ_ANSWERS +" where question_id=?",new String[]{questionId});
        try{
            c.moveToFirst();
            String explanation=c.getString(c.getColumnIndex("explanation"));
            // A NULL explanation column becomes an empty string.
            if(explanation == null){
                explanation = "";
            }
            data=new IdValueData((int)c.getLong(c.getColumnIndex("option_id")),explanation);
        }catch (Exception e){
            e.printStackTrace();
        }
        c.close();
        db.close();
        return data;
    }

    /**
     * This method returns bookmarks list
     * @return - Bookmarks List
     */

    public ArrayList<NotesMcq> getBookmarks(){
        ArrayList<NotesMcq> list=new ArrayList<NotesMcq>();
        SQLiteDatabase db=getReadableDatabase();
        Cursor bookmarksCursor=db.rawQuery("select * from "+ TABLE_BOOKMARKS,null);
        Cursor notesMcqCursor=null;
        try{
            bookmarksCursor.moveToFirst();
            while(true){
                // One lookup per bookmark. A parent_id with no notes_mcq row throws here, which
                // ends the loop and keeps only the earlier bookmarks. The bookmark's own type
                // column is not read; the type comes from notes_mcq.
                notesMcqCursor=db.rawQuery("select * from "+ TABLE_NOTES_MCQ +" where id=?",new String[]{bookmarksCursor.getString(bookmarksCursor.getColumnIndex("parent_id"))});
                notesMcqCursor.moveToFirst();
                boolean isMCQType=false;
                if(notesMcqCursor.getInt(notesMcqCursor.getColumnIndex("type"))==1){
                    isMCQType=true;
                }
                list.add(new NotesMcq((int)notesMcqCursor.getLong(notesMcqCursor.getColumnIndex("id")),notesMcqCursor.getString(notesMcqCursor.getColumnIndex("title")),isMCQType));
                notesMcqCursor.close();
                if(!bookmarksCursor.moveToNext()){
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            if(notesMcqCursor!=null){
                notesMcqCursor.close();
            }
        }
        bookmarksCursor.close();
        db.close();
        return list;
    }

    /**
     * This method inserts chapter or question into bookmarks list
     * @param parentId - Parent ID
     * @param type - Type of Bookmark
     */

    public void saveBookmark(int parentId,int type){
        SQLiteDatabase db=getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("parent_id",parentId);
        values.put("type",type);
        // Nothing here stops a second row for the same parent_id. removeFromBookmark deletes all
        // of them.
        db.insert(TABLE_BOOKMARKS,null,values);
        db.close();
    }

    /**
     * This method deletes chapter or question from bookmarks list
     * @param parentId - Parent ID
     */

    public void removeFromBookmark(int parentId){
        SQLiteDatabase db=getWritableDatabase();
        // Deletes every bookmark with this parent_id, whatever its type.
        db.delete(TABLE_BOOKMARKS,"parent_id=?",new String[]{Integer.toString(parentId)});
        db.close();
    }

    /**
     * True when at least one bookmark row has this parent_id.
     */
    public Boolean checkInBookmarks(int parentId){
        boolean isInBookmarks=false;
        SQLiteDatabase db=getReadableDatabase();
        Cursor c=db.rawQuery("select * from "+ TABLE_BOOKMARKS +" where parent_id=?",new String[]{Integer.toString(parentId)});
        if(c!=null){
            if(c.getCount()>0){
                isInBookmarks=true;
            }
        }
        if(c!=null){
            c.close();
        }
        db.close();
        return isInBookmarks;
    }

}
