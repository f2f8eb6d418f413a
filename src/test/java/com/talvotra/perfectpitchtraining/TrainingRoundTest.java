/*
 * Drives MainActivity under Robolectric, with Screen.SoundLog recording each sound the app plays,
 * and checks a training round from the outside by touching the keyboard views and reading private
 * state through Screen.field. Before each test a fresh activity is built and drawn, its question
 * view, keyboard and expanded keyboard are found, and the sound log is emptied. The helpers then
 * chain together: answerRound plays out questions with answerQuestion, which touches each key
 * through answer. Every test except the last two relies on virtual time passing through
 * Screen.idle, so waits are counted in milliseconds, not run.
 */
package com.talvotra.perfectpitchtraining;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screen.SoundLog.class)
public class TrainingRoundTest {
    /**
     * The controller is kept, not only the activity, so the round test can pause, stop and destroy
     * the screen at its end.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private QuestionView questionView;
    private KeyboardView keyboard;
    private ExpandedKeyboardView expandedKeyboard;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Screen.draw(activity);
        questionView = Screen.find(activity, QuestionView.class);
        keyboard = Screen.find(activity, KeyboardView.class);
        expandedKeyboard = Screen.find(activity, ExpandedKeyboardView.class);
        // Cleared after setup so a test's log holds only the sounds that come after its own
        // actions.
        Screen.SoundLog.log.clear();
    }

    /** Touches one answer key, on the keyboard or through the expanded keyboard of its octave. */
    private void answer(int keyNo, boolean expanded) {
        // The expanded path taps the octave strip keyNo / 12, then key keyNo % 12 inside it. For
        // example, key 17 taps strip 1 and then key 5; the expanded keyboard must then close and
        // give way to the keyboard again.
        if (expanded) {
            Screen.tap(keyboard, Screen.strip(keyboard, keyNo / 12));
            Screen.draw(activity);
            assertEquals(View.VISIBLE, expandedKeyboard.getVisibility());
            Screen.tap(expandedKeyboard, Screen.key(expandedKeyboard, keyNo % 12));
            assertEquals(View.GONE, expandedKeyboard.getVisibility());
            assertEquals(View.VISIBLE, keyboard.getVisibility());
        } else {
            Screen.tap(keyboard, Screen.key(keyboard, keyNo));
        }
        Screen.draw(activity);
        Screen.idle(600);
    }

    /** After the question's rows have sounded: answers each row right in reverse order, or a semitone up. */
    private void answerQuestion(boolean right, boolean expanded) {
        int[][] questionArray = questionView.getQuestionArray();
        for (int row = 0; row < questionArray.length; row++) {
            assertEquals(row + 1, rowOfArrow());
            for (int col = questionArray[row].length - 1; col >= 0; col--) {
                // A wrong answer is one semitone up, wrapping within the 36 keys, so 35 becomes 0.
                // Only column 0, the last key touched in each row, goes through the expanded
                // keyboard.
                answer(right ? questionArray[row][col] : (questionArray[row][col] + 1) % 36, expanded && col == 0);
            }
        }
    }

    private int rowOfArrow() {
        try {
            // The arrow's row counts from 1, which answerQuestion checks before each row. The
            // reflection failure is rethrown unchecked so callers need no throws clause.
            return (Integer) Screen.field(questionView, "yajirushiNo");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Answers the round's questions from the given one on (level 2, tuplet 2) and returns the result dialog. */
    private AlertDialog answerRound(int fromQuestion, boolean right) {
        // Questions run up to index 9, ten per round. Each gets 8000 ms for both rows to sound at
        // 4000 ms each, and questions 1, 4 and 7 are answered through the expanded keyboard. The
        // 1400 ms after each question matches the wait after which the labels clear.
        for (int question = fromQuestion; question < 10; question++) {
            Screen.idle(8000);
            answerQuestion(right, question % 3 == 1);
            Screen.idle(1400);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void roundOfTenQuestionsSavesTheRecordAndShowsTheResult() throws Exception {
        // One click on each setting; the record then lands in the preferences named "2-2-2".
        for (String setting : new String[] {"Polyphony", "Tuplet", "Level"}) {
            Screen.text(activity, setting).performClick();
        }
        Screen.text(activity, "Start").performClick();
        assertFalse(Screen.text(activity, "Start").isEnabled());
        assertFalse(Screen.text(activity, "Polyphony").isEnabled());

        // Row 1 sounds for level 2's beat, 4000 ms, then row 2; a key touched meanwhile does nothing.
        int[][] questionArray = questionView.getQuestionArray();
        // A log entry is the key number plus one, so key 0 logs "play 1".
        List<String> row1 = Arrays.asList("play " + (questionArray[0][0] + 1), "play " + (questionArray[0][1] + 1));
        assertEquals(row1, Screen.SoundLog.log);
        // This tap falls while row 1 is still sounding, so the grid below stays at -1, which marks
        // an unanswered cell.
        Screen.tap(keyboard, Screen.key(keyboard, 0));
        Screen.idle(3999);
        assertEquals(row1, Screen.SoundLog.log);
        Screen.idle(4001);
        // At 8000 ms, the sixth log entry is row 2's second note.
        assertEquals("play " + (questionArray[1][1] + 1), Screen.SoundLog.log.get(5));
        assertArrayEquals(new int[] {-1, -1}, questionView.getAnswerArray()[0]);

        // Answers fill the grid row by row; then the right keys are labelled until the next question.
        answer(questionArray[0][1], false);
        // The grid keeps keys in the order they were touched, not the question's order.
        assertArrayEquals(new int[] {questionArray[0][1], -1}, questionView.getAnswerArray()[0]);
        answer(questionArray[0][0], true);
        assertEquals(2, rowOfArrow());
        answer(questionArray[1][0], false);
        answer(questionArray[1][1], false);
        assertArrayEquals(new int[][] {{questionArray[0][1], questionArray[0][0]}, {questionArray[1][0], questionArray[1][1]}}, questionView.getAnswerArray());
        assertFalse(((Map<?, ?>) Screen.field(keyboard, "answerMap")).isEmpty());
        Screen.idle(1400);
        assertTrue(((Map<?, ?>) Screen.field(keyboard, "answerMap")).isEmpty());
        // The first question is already done, so nine more right answers give 10 of 10 and three
        // stars.
        AlertDialog dialog = answerRound(1, true);
        DialogStarView result = (DialogStarView) Shadows.shadowOf(dialog).getView();
        assertEquals(3, Screen.field(result, "starCount"));
        assertEquals("Score 10 / 10", Screen.field(result, "message2"));
        SharedPreferences record = activity.getSharedPreferences("2-2-2", Context.MODE_PRIVATE);
        assertEquals(1, record.getInt("playCount", -1));
        assertEquals(10, record.getInt("maxScore", -1));
        String today = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date());
        // The stored date must begin with today's date in yyyy/MM/dd form; the key is read under
        // the name it is written with.
        assertTrue(record.getString("lastPalyDate", ""), record.getString("lastPalyDate", "").startsWith(today));
        assertTrue(Screen.text(activity, "Start").isEnabled());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling for zero lets the click's posted work run before the dialog is checked.
        Screen.idle(0);
        assertFalse(dialog.isShowing());

        // A round answered wrong gives no star and keeps the best score.
        Screen.text(activity, "Start").performClick();
        // Every answer is a semitone off, so no star; playCount rises to 2 while maxScore stays
        // 10.
        DialogStarView second = (DialogStarView) Shadows.shadowOf(answerRound(0, false)).getView();
        assertEquals(0, Screen.field(second, "starCount"));
        assertEquals("Best 10 / 10", Screen.field(second, "message3"));
        assertEquals(2, record.getInt("playCount", -1));
        assertEquals(10, record.getInt("maxScore", -1));

        // Closing the result and the screen ends every redraw loop.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        controller.pause().stop().destroy();
        Screen.idle(1000);
        // A zero duration means nothing is left scheduled on the main looper.
        assertEquals(Duration.ZERO, Shadows.shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void rightWhenEachRowHasTheQuestionRowsNoteNamesInAnyOrder() {
        int[][] questionArray = {{0, 16}, {5, 21}};
        // Keys are compared by note name, key mod 12, and the order within a row does not matter:
        // 24 and 0 are both note 0, and 17 and 5 are both note 5. Rows must still match in order,
        // as the swapped rows fail.
        assertTrue(MainActivity.isRight(questionArray, new int[][] {{16, 0}, {21, 5}}));
        assertTrue(MainActivity.isRight(questionArray, new int[][] {{24, 4}, {17, 9}}));
        assertFalse(MainActivity.isRight(questionArray, new int[][] {{0, 16}, {5, 22}}));
        assertFalse(MainActivity.isRight(questionArray, new int[][] {{5, 21}, {0, 16}}));
    }

    @Test
    public void questionRowsHoldDifferentAscendingKeysWhiteOnlyUpToLevel3() {
        boolean sharpAboveLevel3 = false;
        // Each level gets 100 tries, since the questions are random.
        for (int i = 0; i < 100; i++) {
            for (int level : new int[] {3, 4}) {
                int[][] questionArray = activity.createQuestion(5, 5, level);
                assertEquals(5, questionArray.length);
                for (int[] row : questionArray) {
                    for (int j = 0; j < row.length; j++) {
                        boolean sharp = keyboard.getNoteName(row[j] % 12).contains("#");
                        assertFalse(level == 3 && sharp);
                        sharpAboveLevel3 |= sharp;
                        // Each key lies in 0 to 35 and rises strictly within its row, so no key
                        // repeats in a row.
                        assertTrue(Arrays.toString(row), row[j] >= 0 && row[j] < 36 && (j == 0 || row[j - 1] < row[j]));
                    }
                }
            }
        }
        // Level 4 must give at least one sharp somewhere across its tries, while level 3 never
        // may.
        assertTrue(sharpAboveLevel3);
    }
}
