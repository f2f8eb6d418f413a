/*
 * Checks the records screen under Robolectric: records are written the way finishTraining saves
 * them, the screen is opened, and its table is read back as text rows, with the star count read
 * from each row's star view. The tests cover picking and searching, the picks being kept when the
 * screen is opened again, stars by best score, and the redraw loops ending once the screen is
 * destroyed.
 */
package com.talvotra.perfectpitchtraining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataActivityTest {

    private static void store(String setting, int playCount, String lastPlayDate, int maxScore) {
        // commit writes at once, so the record is already there when the screen opens and reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences(setting, Context.MODE_PRIVATE).edit()
                .putInt("playCount", playCount).putString("lastPalyDate", lastPlayDate).putInt("maxScore", maxScore).commit();
    }

    private static DataActivity open() {
        DataActivity activity = Robolectric.buildActivity(DataActivity.class).setup().get();
        // Running the posted tasks lets the screen finish filling its table.
        Screen.idle(0);
        return activity;
    }

    /** Each table row as "polyphony|tuplet|level|plays|last play|best|stars". */
    private static List<String> rows(DataActivity activity) throws Exception {
        // The table is the ScrollView's first child; each row holds six text columns and a seventh
        // view whose private star field is read by reflection.
        LinearLayout table = (LinearLayout) Screen.find(activity, ScrollView.class).getChildAt(0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) table.getChildAt(i);
            StringBuilder text = new StringBuilder();
            for (int j = 0; j < 6; j++) {
                text.append(((TextView) row.getChildAt(j)).getText()).append('|');
            }
            rows.add(text.append(Screen.field(row.getChildAt(6), "star")).toString());
        }
        return rows;
    }

    /** Opens the picker's single-choice dialog and picks item index. */
    private static void pick(DataActivity activity, String picker, int index) throws Exception {
        ((TextView) Screen.field(activity, picker)).performClick();
        // Clicking the item in the latest dialog does what a user's pick does.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        Screen.idle(0);
    }

    @Test
    public void searchShowsThePickedSettingsRecordsAndKeepsThePicks() throws Exception {
        store("2-3-4", 3, "2026/12/01 10:00", 8);
        DataActivity activity = open();
        List<String> rows = rows(activity);
        // Before any search, the table lists 50 settings; a setting with no record shows dashes
        // and star -1.
        assertEquals(50, rows.size());
        assertEquals("1|1|1|-|-|-|-1", rows.get(0));

        pick(activity, "searchPolyphonyTextView", 1);
        // A pick alone leaves the table as it was until Search is pressed.
        assertEquals("1|1|1|-|-|-|-1", rows(activity).get(0));
        Screen.text(activity, "Search").performClick();
        rows = rows(activity);
        assertEquals(50, rows.size());
        // Polyphony pick index 1 lists polyphony 2's 50 settings, tuplet 1..5 by level 1..10, so
        // 2-3-4 sits at (3 - 1) * 10 + (4 - 1) = 23, and its best of 8 shows two stars.
        assertEquals("2|3|4|3|2026/12/01 10:00|8|2", rows.get(23));

        pick(activity, "searchTupletTextView", 3);
        pick(activity, "searchLevelTextView", 4);
        Screen.text(activity, "Search").performClick();
        // With all three picked, only the one matching setting is left.
        assertEquals(List.of("2|3|4|3|2026/12/01 10:00|8|2"), rows(activity));
        Screen.text(activity, "Back").performClick();
        assertTrue(activity.isFinishing());

        activity = open();
        // A newly opened screen shows the same single row, so the picks outlive the screen.
        assertEquals(List.of("2|3|4|3|2026/12/01 10:00|8|2"), rows(activity));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void starsFollowTheBestScoreAndAMissingRecordShowsDashes() throws Exception {
        // Best scores for levels 1 to 7, checked below against 3, 2, 2, 1, 1, 0 and 0 stars.
        int[] scores = {10, 9, 7, 6, 4, 3, 0};
        for (int level = 1; level <= scores.length; level++) {
            store("1-1-" + level, 1, "2026/12/0" + level, scores[level - 1]);
        }
        // A polyphony pick index is written straight into the screen's own preferences before it
        // opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("DataActivity", Context.MODE_PRIVATE).edit()
                .putInt("polyphonyIdx", 9).commit();
        List<String> rows = rows(open()).subList(0, 8);
        assertEquals(List.of("1|1|1|1|2026/12/01|10|3", "1|1|2|1|2026/12/02|9|2", "1|1|3|1|2026/12/03|7|2",
                "1|1|4|1|2026/12/04|6|1", "1|1|5|1|2026/12/05|4|1", "1|1|6|1|2026/12/06|3|0",
                "1|1|7|1|2026/12/07|0|0", "1|1|8|-|-|-|-1"), rows);
    }

    @Test
    public void closingTheScreenEndsTheStarsRedrawLoops() {
        Robolectric.buildActivity(DataActivity.class).setup().pause().stop().destroy();
        Screen.idle(1000);
        // After destroy and a second of idling, nothing is left scheduled, so no redraw loop keeps
        // posting.
        assertEquals(Duration.ZERO, Shadows.shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
