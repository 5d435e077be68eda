/*
 * Robolectric tests for the DataBaseHelper singleton. Each test resets it through startApp, seeds
 * tables through write and checks the helper's answers: entries by parent, note text, quiz
 * questions, options and answers, and bookmarks. Two tests restart the helper partway through. One
 * checks that written rows survive a new start. The other blocks the databases directory to force
 * a failed copy, then checks that the next start succeeds.
 */
package ixvitro.a500southindianrecipesinhindi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

    private DataBaseHelper helper;

    @Before
    public void setUp() throws Exception {
        helper = startApp();
    }

    // The helper keeps its instance across Robolectric's tests: clearing it is an app's new start.
    private static DataBaseHelper startApp() throws Exception {
        // Reflection looks up the static field by the name instance; if the helper renames it,
        // getDeclaredField throws and every test fails in setUp.
        Field instance = DataBaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Each call opens its own writable handle, runs one statement with the values bound to its ?
     * marks in order, and closes the handle.
     */
    private void write(String sql, Object... values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sql, values);
        db.close();
    }

    @Test
    public void openCopiesTheAssetOnceAndKeepsItsRowsOnRestart() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("500_South_Indian_Recipes_Hindi.db").isFile());
        write("insert into notes_mcq (id, parent_id, title, type) values (?, ?, ?, ?)", 1, 0, "Kept", 0);

        // The restart finds the file already present; copying the asset over it again would erase
        // the Kept row and fail the check below.
        helper = startApp();

        assertEquals("Kept", helper.getNotesMcqs("0").get(0).getTitle());
    }

    @Test
    public void aFailedCopyIsReportedAndTheNextStartCopiesAgain() throws Exception {
        File databases = RuntimeEnvironment.getApplication().getDatabasePath("500_South_Indian_Recipes_Hindi.db").getParentFile();
        // The directory is emptied, deleted and replaced by a plain file of the same name, so the
        // helper has no directory to write the database into.
        for (File file : databases.listFiles()) {
            file.delete();
        }
        databases.delete();
        assertTrue(databases.createNewFile());

        // The failing start must surface as a RuntimeException whose cause is an IOException,
        // rather than as a helper with no usable database.
        RuntimeException failure = assertThrows(RuntimeException.class, DataBaseHelperTest::startApp);
        assertTrue(failure.getCause() instanceof IOException);

        // Deleting the blocking file clears the way; startApp resets the singleton again, so this
        // start makes a fresh copy attempt.
        databases.delete();
        helper = startApp();
        write("insert into notes_mcq (id, parent_id, title, type) values (?, ?, ?, ?)", 1, 0, "Copied", 0);
        assertEquals("Copied", helper.getNotesMcqs("0").get(0).getTitle());
    }

    @Test
    public void getNotesMcqsListsTheParentsEntriesWithOnlyType1AsMcq() {
        // Three rows sit under parent 7 with types 0, 1 and 2; the row under parent 8 must be left
        // out of the result.
        write("insert into notes_mcq (id, parent_id, title, type) values (?, ?, ?, ?), (?, ?, ?, ?), (?, ?, ?, ?), (?, ?, ?, ?)",
                1, 7, "Notes", 0, 2, 7, "Quiz", 1, 3, 7, "Other", 2, 4, 8, "Elsewhere", 1);

        ArrayList<NotesMcq> entries = helper.getNotesMcqs("7");

        assertEquals(3, entries.size());
        assertEquals(2, entries.get(1).getId());
        assertEquals("Quiz", entries.get(1).getTitle());
        // Types 0 and 2 both read as false: only type 1 counts as multiple-choice, not any nonzero
        // type.
        assertFalse(entries.get(0).isMCQType());
        assertTrue(entries.get(1).isMCQType());
        assertFalse(entries.get(2).isMCQType());
        assertTrue(helper.getNotesMcqs("9").isEmpty());
    }

    @Test
    public void getNotesDataGivesTheParentsTextOrEmpty() {
        write("insert into notes_data (parent_id, data) values (?, ?)", 5, "Text of five");

        assertEquals("Text of five", helper.getNotesData("5"));
        assertEquals("", helper.getNotesData("6"));
    }

    @Test
    public void quizGivesTenQuestionsFourOptionsAndTheAnswer() {
        // There are twelve questions under parent 4 and one under parent 5, so ten results show
        // both a cap and a filter on parent.
        for (int id = 1; id <= 12; id++) {
            write("insert into questions (id, parent_id, question) values (?, ?, ?)", id, 4, "Q" + id);
        }
        write("insert into questions (id, parent_id, question) values (?, ?, ?)", 13, 5, "Q13");
        for (int id = 1; id <= 6; id++) {
            // Options 1 to 5 belong to question 1 and option 6 to question 2, so four of question
            // 1's five are expected back.
            write("insert into options (id, question_id, option) values (?, ?, ?)", id, id < 6 ? 1 : 2, "O" + id);
        }
        // Question 1's answer is option 2 with an explanation and question 2's has a null
        // explanation; question 3 has no answer row at all.
        write("insert into mcq_answers (question_id, option_id, explanation) values (?, ?, ?), (?, ?, ?)",
                1, 2, "Because", 2, 6, null);

        ArrayList<IdValueData> questions = helper.getQuestions("4");
        assertEquals(10, questions.size());
        for (IdValueData question : questions) {
            assertTrue(question.getId() <= 12);
            assertEquals("Q" + question.getId(), question.getValue());
        }
        ArrayList<IdValueData> options = helper.getOptions("1");
        assertEquals(4, options.size());
        for (IdValueData option : options) {
            assertTrue(option.getId() <= 5);
            assertEquals("O" + option.getId(), option.getValue());
        }

        IdValueData answer = helper.getAnswer("1");
        assertEquals(2, answer.getId());
        assertEquals("Because", answer.getValue());
        assertEquals("", helper.getAnswer("2").getValue());
        IdValueData none = helper.getAnswer("3");
        // With no answer row the helper still returns an object, with id 0 and a null value, like
        // a default-constructed IdValueData.
        assertEquals(0, none.getId());
        assertNull(none.getValue());
    }

    @Test
    public void bookmarksAreSavedListedAndRemovedWithTheirDuplicates() {
        write("insert into notes_mcq (id, parent_id, title, type) values (?, ?, ?, ?)", 6, 0, "Saved", 1);

        helper.saveBookmark(6, 1);
        assertTrue(helper.checkInBookmarks(6));
        ArrayList<NotesMcq> bookmarks = helper.getBookmarks();
        assertEquals(1, bookmarks.size());
        assertEquals(6, bookmarks.get(0).getId());
        assertEquals("Saved", bookmarks.get(0).getTitle());
        assertTrue(bookmarks.get(0).isMCQType());

        // A second save of id 6 comes before one removal; both checks below expect nothing left,
        // so removal must clear the repeat too.
        helper.saveBookmark(6, 1);
        helper.removeFromBookmark(6);
        assertFalse(helper.checkInBookmarks(6));
        assertTrue(helper.getBookmarks().isEmpty());
    }
}
