/*
 * Drives the main screen under Robolectric, with the SoundPool shadow logging each play and stop
 * so that sounds can be checked by key. Each test starts from a resumed and drawn screen. The
 * tests cover the built views, the setting buttons' stepping, multi-touch on the keyboard, how the
 * score view and buttons draw, the redraw loops ending on destroy, the pool made again after a
 * pause, and the Data button.
 */
package com.talvotra.perfectpitchtraining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screen.SoundLog.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private KeyboardView keyboard;

    @Before
    public void start() {
        // setup runs create, start and resume, so a pool exists; one draw lays out the keys that
        // Screen.key aims at, and the log is cleared so that only each test's own sounds count.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Screen.draw(activity);
        keyboard = Screen.find(activity, KeyboardView.class);
        Screen.SoundLog.log.clear();
    }

    @Test
    public void startShowsTheMainScreenFromTheRealViews() {
        for (Class<? extends View> type : Arrays.asList(TitleView.class, ScoreView.class, QuestionView.class, KeyboardView.class)) {
            assertTrue(type.getSimpleName(), Screen.find(activity, type).isShown());
        }
        assertEquals(View.GONE, Screen.find(activity, ExpandedKeyboardView.class).getVisibility());
        // Start, Data and the three setting buttons.
        assertEquals(5, Screen.find(activity.getWindow().getDecorView(), CustomButton.class).size());
        assertFalse(MainActivity.deadSoundPool());
    }

    @Test
    public void settingButtonsStepTheValueOnAndBackToOne() {
        ScoreView scoreView = Screen.find(activity, ScoreView.class);
        Screen.text(activity, "Polyphony").performClick();
        Screen.text(activity, "Polyphony").performClick();
        Screen.text(activity, "Tuplet").performClick();
        for (int i = 0; i < 4; i++) {
            Screen.text(activity, "Level").performClick();
        }
        // From 1 each, two Polyphony clicks give 3, one Tuplet click gives 2 and four Level clicks
        // give 5.
        assertEquals(Arrays.asList(3, 2, 5), Arrays.asList(scoreView.getPolyphonyNo(), scoreView.getTupletNo(), scoreView.getLevelNo()));
        assertEquals("Polyphony 3 Tuplet 2 Level 5", Screen.text(activity, "Polyphony").getText() + " "
                + Screen.text(activity, "Tuplet").getText() + " " + Screen.text(activity, "Level").getText());
        // Six more clicks take level 5 through 10 and back round to 1.
        for (int i = 0; i < 6; i++) {
            Screen.text(activity, "Level").performClick();
        }
        assertEquals(1, scoreView.getLevelNo());
        assertEquals("Level 1", Screen.text(activity, "Level").getText().toString());
    }

    @Test
    public void heldKeysSoundAndALiftedFingerStopsOnlyItsKeyAndACancelStopsAll() {
        // Keys 12 and 16; the shadow logs sound ids, which are key + 1, so these log as 13 and 17.
        float[] c1 = Screen.key(keyboard, 12);
        float[] e1 = Screen.key(keyboard, 16);
        Screen.touch(keyboard, MotionEvent.ACTION_DOWN, c1);
        // A second finger goes down as pointer index 1 while the first finger stays on key 12.
        Screen.touch(keyboard, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c1, e1);
        assertEquals(Arrays.asList("play 13", "play 17"), Screen.SoundLog.log);
        // Lifting pointer 1 stops only key 16's sound.
        Screen.touch(keyboard, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c1, e1);
        assertEquals(Arrays.asList("play 13", "play 17", "stop 17"), Screen.SoundLog.log);
        Screen.touch(keyboard, MotionEvent.ACTION_UP, c1);
        assertEquals("stop 13", Screen.SoundLog.log.get(3));
        Screen.touch(keyboard, MotionEvent.ACTION_DOWN, e1);
        // A cancel stops the key that is still held.
        Screen.touch(keyboard, MotionEvent.ACTION_CANCEL, e1);
        assertEquals(Arrays.asList("play 13", "play 17", "stop 17", "stop 13", "play 17", "stop 17"), Screen.SoundLog.log);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aScoreViewSmallerThanItsDrawingSpaceIsFilledBlack() {
        ScoreView scoreView = Screen.find(activity, ScoreView.class);
        // The view is narrower than 720 px, and its bottom-right pixel must come out black.
        assertTrue(scoreView.getWidth() < 720);
        Bitmap bitmap = Bitmap.createBitmap(scoreView.getWidth(), scoreView.getHeight(), Bitmap.Config.ARGB_8888);
        scoreView.draw(new Canvas(bitmap));
        assertEquals(Color.BLACK, bitmap.getPixel(scoreView.getWidth() - 1, scoreView.getHeight() - 1));
    }

    @Test
    public void buttonTextIsDrawnAtTheSizeTheButtonMeasures() throws Exception {
        CustomButton button = (CustomButton) Screen.text(activity, "Start");
        button.setTextSize(20);
        // The private textSize the button draws with must equal the size it reports after
        // setTextSize.
        assertEquals(button.getTextSize(), (float) Screen.field(button, "textSize"), 0.01f);
    }

    @Test
    public void closingTheScreenEndsItsRedrawLoops() {
        controller.pause().stop().destroy();
        Screen.idle(1000);
        // After destroy and a second of idling, no task is left scheduled on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void afterPauseAKeyPressMakesTheSoundPoolAnewAndTheNextPressSounds() {
        // After pause there is no pool; the first tap only makes a new one and plays nothing, and
        // the next tap plays key 0 as sound id 1.
        controller.pause();
        assertTrue(MainActivity.deadSoundPool());
        Screen.tap(keyboard, Screen.key(keyboard, 0));
        assertFalse(MainActivity.deadSoundPool());
        assertTrue(Screen.SoundLog.log.isEmpty());
        Screen.tap(keyboard, Screen.key(keyboard, 0));
        assertEquals("play 1", Screen.SoundLog.log.get(0));
    }

    @Test
    public void dataButtonOpensTheRecordsScreen() {
        Screen.text(activity, "Data").performClick();
        // The Data button starts DataActivity.
        assertEquals(DataActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
