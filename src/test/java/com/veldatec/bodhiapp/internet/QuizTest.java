/*
 * Robolectric tests of quiz 502 opened from the playlist's quiz row: answers graded online with
 * attempt counts and revealed answers, the quiz stored for offline use with an answer saved
 * locally and sent after sign-in, and deletion of the stored questions. openQuiz opens the quiz
 * dialog and waits until all four question views exist, and each test calls it before touching a
 * question. submitAndWait treats a change of a question's attempts label as proof that a graded
 * reply arrived. status reads question_table directly to follow a saved answer from pending (1) to
 * sent (2).
 */
package com.veldatec.bodhiapp.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.veldatec.bodhiapp.AppTest;
import com.veldatec.bodhiapp.R;
import com.veldatec.bodhiapp.activities.CourseActivity;
import com.veldatec.bodhiapp.database.DBHandlerQuestion;
import com.veldatec.bodhiapp.fragments.PlaylistFragment;
import com.veldatec.bodhiapp.items.QuestionItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Quiz 502 of the example data holds, in order, a multiple choice (702), a fill-in (703), a
 * display-only (704) and a single choice (705) question.
 */
public class QuizTest extends AppTest {

    /**
     * Row index of the quiz in the concept's playlist.
     */
    private static final int QUIZ_ROW = 4;

    /**
     * Questions arrive asynchronously, so getChildAt is only used after the count reaches four.
     */
    private LinearLayout openQuiz(PlaylistFragment playlist) throws Exception {
        row(playlist, QUIZ_ROW).findViewById(R.id.title).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout questions = dialog.findViewById(R.id.question_ll);
        waitFor(() -> questions.getChildCount() == 4);
        return questions;
    }

    private static String text(View question, int id) {
        return ((TextView) question.findViewById(id)).getText().toString();
    }

    /**
     * Returns at once if the label already reads attempts; "Attempts 0/2" becoming "Attempts 1/2"
     * marks the first graded multiple-choice submit.
     */
    private void submitAndWait(View question, String attempts) throws Exception {
        question.findViewById(R.id.submit_button).performClick();
        waitFor(() -> text(question, R.id.attempts).equals(attempts));
    }

    /**
     * With no matching row the cursor has no current row and getInt throws instead of returning a
     * status.
     */
    private int status(int questionId) {
        try (Cursor c = new DBHandlerQuestion(app).getReadableDatabase()
                .rawQuery("SELECT status FROM question_table WHERE question_id = ?", new String[]{"" + questionId})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void answersAreGradedOnline() throws Exception {
        CourseActivity course = openCourse();
        LinearLayout questions = openQuiz(openPlaylist(course));
        // Children follow the question order from the class comment.
        View multiple = questions.getChildAt(0), fill = questions.getChildAt(1), display = questions.getChildAt(2), single = questions.getChildAt(3);

        // The display-only question has neither a submit button nor an answer field.
        assertEquals(View.GONE, display.findViewById(R.id.submit_button).getVisibility());
        assertEquals(View.GONE, display.findViewById(R.id.answer).getVisibility());
        // The label shows attempts used over attempts allowed.
        assertEquals("Attempts 0/2", text(multiple, R.id.attempts));

        // Ticking options 0 and 2 matches the expected pattern [true,false,true] reported back.
        find(multiple, CheckBox.class).get(0).setChecked(true);
        find(multiple, CheckBox.class).get(2).setChecked(true);
        submitAndWait(multiple, "Attempts 1/2");
        assertContains(text(multiple, R.id.correct_answer), "CORRECT : [true,false,true]");

        // An empty fill-in is refused by a toast before anything is sent.
        fill.findViewById(R.id.submit_button).performClick();
        assertEquals("Please input an answer", lastToast());
        ((EditText) fill.findViewById(R.id.answer)).setText("5");
        submitAndWait(fill, "Attempts 1/3");
        // A wrong answer with attempts left shows no correct answer yet.
        assertEquals("INCORRECT :", text(fill, R.id.correct_answer).trim());
        ((EditText) fill.findViewById(R.id.answer)).setText(" Four ");
        submitAndWait(fill, "Attempts 2/3");
        // The padded, capitalised " Four " is accepted, and the reply lists both accepted answers.
        assertEquals("CORRECT : 4, four", text(fill, R.id.correct_answer));

        // The same toast text was shown before, so clearing toasts makes sure the check sees a new
        // one.
        ShadowToast.reset();
        single.findViewById(R.id.submit_button).performClick();
        assertEquals("Please input an answer", lastToast());
        find(single, RadioButton.class).get(2).setChecked(true);
        submitAndWait(single, "Attempts 1/2");
        assertEquals("INCORRECT :", text(single, R.id.correct_answer).trim());
        submitAndWait(single, "Attempts 2/2");
        // The second wrong answer uses the last attempt, so the correct option 0 is revealed.
        assertEquals("INCORRECT : 0", text(single, R.id.correct_answer));
        single.findViewById(R.id.submit_button).performClick();
        // A further submit is refused with the no-attempts message.
        waitFor(() -> text(single, R.id.correct_answer).equals("You have no attempts left for this question"));

        // options that are not a list give nothing to tick, so submit asks for an answer
        QuestionItem odd = new QuestionItem(799, 2, 1.0, "Pick", "M", "Array, Tree", false, "");
        // Built outside any quiz dialog, with the course activity as the view's context.
        odd.setAnswerData("null", "null");
        // Cleared again so the same toast text must come from this click.
        ShadowToast.reset();
        odd.createMCQuestion(course).findViewById(R.id.submit_button).performClick();
        assertEquals("Please input an answer", lastToast());

        // The fill-in question had used 2 of 3 attempts, so this submit goes out and fails against
        // the stopped server.
        server.stop();
        ((EditText) fill.findViewById(R.id.answer)).setText("4");
        fill.findViewById(R.id.submit_button).performClick();
        waitFor(() -> "Answer could not be sent, please try again".equals(lastToast()));
    }

    @Test
    public void storedQuizIsAnsweredOfflineAndSentOnceSignedIn() throws Exception {
        CourseActivity course = openCourse();
        PlaylistFragment playlist = openPlaylist(course);
        row(playlist, QUIZ_ROW).findViewById(R.id.lv_tickmark).performClick();
        // Storing waits for all four questions of quiz 502 in the local table and for the row's
        // downloaded flag.
        waitFor(() -> new DBHandlerQuestion(app).getPlaylist(502).size() == 4 && playlist.getValues().get(QUIZ_ROW).downloaded);
        assertEquals(R.drawable.icon_delete, shadowOf(((android.widget.ImageView) row(playlist, QUIZ_ROW)
                .findViewById(R.id.lv_tickmark)).getDrawable()).getCreatedFromResId());

        leave(course);
        // Clearing AUTOLOGIN and rebuilding the activity from the same intent opens the course
        // from stored data.
        save("AUTOLOGIN", "");
        CourseActivity offline = Robolectric.buildActivity(CourseActivity.class, course.getIntent()).setup().get();
        PlaylistFragment cached = openPlaylist(offline);
        LinearLayout questions = openQuiz(cached);
        // The quiz header reads "OFFLINE MODE" and submit turns into "SAVE FOR LATER".
        assertEquals("OFFLINE MODE", text((View) questions.getParent(), R.id.question));
        View fill = questions.getChildAt(1);
        assertEquals("SAVE FOR LATER", ((Button) fill.findViewById(R.id.submit_button)).getText().toString());
        ((EditText) fill.findViewById(R.id.answer)).setText("4");
        fill.findViewById(R.id.submit_button).performClick();
        waitFor(() -> "Answer Saved".equals(lastToast()));
        // Status 1 marks the stored answer as not yet sent.
        assertEquals(1, status(703));
        // Reopening the quiz refills the saved answer from storage.
        assertEquals("4", ((EditText) openQuiz(cached).getChildAt(1).findViewById(R.id.answer)).getText().toString());

        leave(offline);
        save("AUTOLOGIN", "TRUE");
        // With an expired session the pending send fails, and the status stays 1.
        save("SESSION_ID", "expired");
        new DBHandlerQuestion(app).submitPendingQuizzes();
        waitFor(() -> "Answer could not be sent, please try again".equals(lastToast()));
        assertEquals(1, status(703));
        signIn();
        // Signing in sends the pending answer, which then moves to status 2.
        waitFor(() -> status(703) == 2);
        LinearLayout online = openQuiz(openPlaylist(openCourse()));
        // The server counted the saved answer as the first of three attempts and reveals the
        // answer.
        assertEquals("Attempts 1/3", text(online.getChildAt(1), R.id.attempts));
        assertEquals(View.VISIBLE, online.getChildAt(1).findViewById(R.id.correct_answer).getVisibility());
    }

    @Test
    public void deletingAStoredQuizRemovesItsQuestions() throws Exception {
        PlaylistFragment playlist = openPlaylist(openCourse());
        row(playlist, QUIZ_ROW).findViewById(R.id.lv_tickmark).performClick();
        waitFor(() -> playlist.getValues().get(QUIZ_ROW).downloaded);
        // On a stored quiz the tickmark asks to delete, and the positive button confirms.
        row(playlist, QUIZ_ROW).findViewById(R.id.lv_tickmark).performClick();
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting the quiz removes its stored questions and clears the row's downloaded flag.
        assertEquals(0, new DBHandlerQuestion(app).getPlaylist(502).size());
        assertTrue(!playlist.getValues().get(QUIZ_ROW).downloaded);
    }
}
