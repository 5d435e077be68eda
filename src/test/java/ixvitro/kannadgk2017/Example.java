/*
 * Fills the helper's database with one small topic and prints what the app's screens would read
 * from it. Parent 0 gets a notes entry and an MCQ entry; the output shows the notes text, a
 * question with four options and its answer, then a bookmark of the MCQ entry. Nothing is
 * asserted; the printed output is the example.
 */
package ixvitro.kannadgk2017;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example, run with {@code mvn -B test -Dtest=Example}. Robolectric is the host and
 * gives the application context; the rest is what a content author and an app's screens do.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        DataBaseHelper helper = DataBaseHelper.getInstance(context);

        // Rows are written through the helper's own writable database, which is closed before any
        // helper query runs.
        SQLiteDatabase db = helper.getWritableDatabase();
        // Entry 1 is notes (type 0) and entry 2 is the quiz (type 1); the notes text and the
        // question use these ids as their parents.
        db.execSQL("insert into notes_mcq (id, parent_id, title, type) values (?, ?, ?, ?), (?, ?, ?, ?)",
                new Object[]{1, 0, "Rivers", 0, 2, 0, "Rivers quiz", 1});
        db.execSQL("insert into notes_data (parent_id, data) values (?, ?)",
                new Object[]{1, "The Kaveri rises at Talakaveri in Kodagu."});
        db.execSQL("insert into questions (id, parent_id, question) values (?, ?, ?)",
                new Object[]{1, 2, "Where does the Kaveri rise?"});
        db.execSQL("insert into options (id, question_id, option) values (?, ?, ?), (?, ?, ?), (?, ?, ?), (?, ?, ?)",
                new Object[]{1, 1, "Talakaveri", 2, 1, "Hampi", 3, 1, "Mysuru", 4, 1, "Bidar"});
        db.execSQL("insert into mcq_answers (question_id, option_id, explanation) values (?, ?, ?)",
                new Object[]{1, 1, "Talakaveri is in Kodagu district."});
        db.close();

        for (NotesMcq entry : helper.getNotesMcqs("0")) {
            System.out.println("entry " + entry.getId() + ": " + entry.getTitle()
                    + (entry.isMCQType() ? " (MCQ)" : " (notes)"));
        }
        System.out.println("notes of 1: " + helper.getNotesData("1"));
        for (IdValueData question : helper.getQuestions("2")) {
            // The helper's lookups take ids as strings, so each numeric question id is converted
            // before its options and answer are requested.
            String questionId = Integer.toString(question.getId());
            System.out.println("question " + questionId + ": " + question.getValue());
            for (IdValueData option : helper.getOptions(questionId)) {
                System.out.println("  option " + option.getId() + ": " + option.getValue());
            }
            IdValueData answer = helper.getAnswer(questionId);
            System.out.println("  answer: option " + answer.getId() + ", " + answer.getValue());
        }
        helper.saveBookmark(2, 1);
        // The bookmark's title comes from the notes_mcq row with id 2, so this prints Rivers quiz.
        for (NotesMcq bookmark : helper.getBookmarks()) {
            System.out.println("bookmark " + bookmark.getId() + ": " + bookmark.getTitle());
        }
        System.out.println("2 in bookmarks: " + helper.checkInBookmarks(2));
    }
}
