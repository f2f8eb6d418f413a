/*
 * Runs the pitch-training screen: onCreate builds the layout in code, and the setting buttons step
 * the polyphony, tuplet and level that ScoreView holds and that each round reads. A round runs
 * startTraining, startQuestion, then playQuestion one row per beat through the Handler, then
 * startAnswer, then one answer call per key until the grid is full; two seconds later comes the
 * next question or, after ten, finishTraining, which saves the record. The SoundPool and its id
 * arrays are static so the keyboards can call playSound and stopSound; onResume makes the pool,
 * onPause releases it, and the keyboards' listener remakes it through createSoundPool.
 */
package com.talvotra.perfectpitchtraining;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * メイン画面クラス: the setting, the keyboard, the training round and the sound pool.
 */
public class MainActivity extends Activity implements KeyboardListener {

    /** レベル1～10の1拍の長さ(ms)、ScoreViewのbpmと同じ */
    private static final int[] BEAT_ARRAY = {5000, 4000, 3000, 2500, 2000, 1750, 1500, 1250, 1000, 800};
    /** 1回のトレーニングの問題数 */
    private static final int QUESTION_COUNT = 10;

    /** 36鍵の音。onResumeで作り、onPauseで解放してnullにする */
    private static SoundPool soundPool;
    /**
     * Load id of each key's sound, indexed by key number 0..35; refilled whenever createSoundPool
     * makes a pool, since an id belongs to the pool that loaded it.
     */
    private static int[] soundIdArray = new int[36];
    /**
     * Stream id of each key's last play, so stopSound stops only that key's most recent stream; a
     * second play of the same key overwrites the earlier id.
     */
    private static int[] streamIdArray = new int[36];

    /**
     * Posts the beat-timed question rows and the two-second pause after an answer back onto the
     * thread that made the activity.
     */
    private Handler handler = new Handler();

    /**
     * Holds the three settings; showEmptyQuestion, startQuestion, playQuestion and finishTraining
     * all read them from here, so a change shows in the next grid's shape and timing.
     */
    private ScoreView scoreView;
    private QuestionView questionView;
    private KeyboardView keyboardView;
    private ExpandedKeyboardView expandedKeyboardView;
    private CustomButton polyphonyButton;
    private CustomButton tupletButton;
    private CustomButton levelButton;
    private CustomButton startButton;

    /** 出題済みの問題数 */
    private int questionNo;
    /** 正解した問題数 */
    private int score;
    /** 今の問題で入力済みの解答数 */
    private int answerCount;

    /**
     * Builds the screen in code on the layout's root: the title with the Start and Data buttons on
     * top, the score view, the setting buttons and the question grid in the middle, and the
     * keyboard at the bottom with the expanded keyboard hidden in the same place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout only has to supply a RelativeLayout with id mainRelativeLayout; every other
        // view is added to it below.
        setContentView(R.layout.activity_main);

        // ステータスバーを消す
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 音量キーでメディア音量を調整する
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // システムUIを隠す
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Pixels per dp, used to size the buttons so they look alike at any screen density.
        float density = getResources().getDisplayMetrics().density;
        RelativeLayout layout = findViewById(R.id.mainRelativeLayout);

        LinearLayout mainLinerLayout = new LinearLayout(this);
        mainLinerLayout.setOrientation(LinearLayout.VERTICAL);
        mainLinerLayout.setBackgroundColor(Color.BLACK);
        layout.addView(mainLinerLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // タイトルとStart・Dataボタン
        LinearLayout topLinerLayout = new LinearLayout(this);
        // The three rows share the height 1:3:4 by weight; on an 800 px tall column, for example,
        // the top row gets 100 px, the middle row 300 px and the keyboard 400 px.
        mainLinerLayout.addView(topLinerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // The title takes half the top row's width, and Start and Data take a quarter each.
        topLinerLayout.addView(new TitleView(this), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
        startButton = createButton(getString(R.string.button_start), density, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTraining();
            }
        });
        topLinerLayout.addView(startButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        CustomButton dataButton = createButton(getString(R.string.button_data), density, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, DataActivity.class));
            }
        });
        topLinerLayout.addView(dataButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        // スコア、設定ボタン、問題
        LinearLayout middleLinerLayout = new LinearLayout(this);
        mainLinerLayout.addView(middleLinerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 3));
        scoreView = new ScoreView(this);
        // Across the middle row, the score view, the setting column and the question grid share
        // the width 4:2:5.
        middleLinerLayout.addView(scoreView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 4));

        LinearLayout settingLinerLayout = new LinearLayout(this);
        settingLinerLayout.setOrientation(LinearLayout.VERTICAL);
        middleLinerLayout.addView(settingLinerLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
        // Each setting button steps its value on, past the top back to 1.
        polyphonyButton = createButton(getString(R.string.button_polyphony, scoreView.getPolyphonyNo()), density, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Polyphony 2 becomes 2 % 5 + 1 = 3, and 5 becomes 5 % 5 + 1 = 1, so a value in
                // 1..5 stays there; the empty grid is redrawn because polyphony sets its column
                // count.
                scoreView.setPolyphonyNo(scoreView.getPolyphonyNo() % 5 + 1);
                polyphonyButton.setText(getString(R.string.button_polyphony, scoreView.getPolyphonyNo()));
                showEmptyQuestion();
            }
        });
        tupletButton = createButton(getString(R.string.button_tuplet, scoreView.getTupletNo()), density, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tuplet steps the same way and sets the grid's row count, so the grid is redrawn
                // here too.
                scoreView.setTupletNo(scoreView.getTupletNo() % 5 + 1);
                tupletButton.setText(getString(R.string.button_tuplet, scoreView.getTupletNo()));
                showEmptyQuestion();
            }
        });
        levelButton = createButton(getString(R.string.button_level, scoreView.getLevelNo()), density, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Level runs through 1..BEAT_ARRAY.length, so level 10 becomes 10 % 10 + 1 = 1;
                // level does not change the grid's shape, so no redraw is needed.
                scoreView.setLevelNo(scoreView.getLevelNo() % BEAT_ARRAY.length + 1);
                levelButton.setText(getString(R.string.button_level, scoreView.getLevelNo()));
            }
        });
        for (CustomButton button : new CustomButton[] {polyphonyButton, tupletButton, levelButton}) {
            settingLinerLayout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }

        questionView = new QuestionView(this);
        middleLinerLayout.addView(questionView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 5));
        // Must come after scoreView is made, since the empty grid takes its shape from the current
        // settings.
        showEmptyQuestion();

        // 鍵盤と拡大鍵盤(同じ場所、解答中に帯をタッチするまで非表示)
        SoundPoolListener soundPoolListener = new SoundPoolListener() {
            @Override
            void dead() {
                createSoundPool();
            }
        };
        FrameLayout keyboardLayout = new FrameLayout(this);
        mainLinerLayout.addView(keyboardLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 4));
        keyboardView = new KeyboardView(this, density);
        keyboardView.setKeyboardListener(this);
        keyboardView.setSoundPoolListener(soundPoolListener);
        keyboardLayout.addView(keyboardView);
        expandedKeyboardView = new ExpandedKeyboardView(this);
        expandedKeyboardView.setKeyboardListener(this);
        expandedKeyboardView.setSoundPoolListener(soundPoolListener);
        // Hidden at first; hojo shows it in the keyboard's place and answer hides it again.
        expandedKeyboardView.setVisibility(View.GONE);
        keyboardLayout.addView(expandedKeyboardView);
    }

    /**
     * ボタン作成、DataActivityのボタンと同じ見た目
     */
    private CustomButton createButton(String text, float density, View.OnClickListener onClickListener) {
        CustomButton button = new CustomButton(this, density);
        button.setText(text);
        button.setBackgroundColor(Color.BLACK);
        button.setButtonColor(Color.rgb(192, 192, 255));
        button.setStrokeColor(Color.rgb(168, 168, 255));
        // Every size is multiplied by density, so margins, strokes, shadows, text and corners keep
        // the same dp size on every screen.
        button.setMargin(0, 5 * density);
        button.setStrokeWidth(0, 1 * density);
        button.setShadowWidth(0, 15 * density);
        button.setTextSize(0, 16 * density);
        button.setRound(0, 5 * density);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(onClickListener);
        return button;
    }

    /**
     * 設定の形の空の問題グリッドを表示する
     */
    private void showEmptyQuestion() {
        // An all-zero grid of tuplet rows by polyphony columns, the shape createQuestion will
        // fill; -1 is also the answer display value that startQuestion sets before any answer is
        // given.
        questionView.setQuestionArray(new int[scoreView.getTupletNo()][scoreView.getPolyphonyNo()]);
        questionView.setAnswerDisplayNo(-1);
        questionView.invalidate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this makes the first pool as well as a new
        // one after each onPause.
        createSoundPool();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null lets playSound, stopSound and deadSoundPool see that there is no pool until the
        // next createSoundPool.
        soundPool.release();
        soundPool = null;
    }

    /**
     * 36鍵の音(res/raw/tone0～tone35)を読み込んだSoundPoolを作る
     */
    private void createSoundPool() {
        soundPool = new SoundPool.Builder().setMaxStreams(10).build();
        for (int keyNo = 0; keyNo < soundIdArray.length; keyNo++) {
            // Each key's sound is looked up by resource name, tone0 for key 0 through tone35 for
            // key 35, and its load id is kept at the same index; load returns an id at once while
            // loading goes on in the background.
            soundIdArray[keyNo] = soundPool.load(this, getResources().getIdentifier("tone" + keyNo, "raw", getPackageName()), 1);
        }
    }

    /**
     * True from onPause's release until the next createSoundPool, whether that comes from onResume
     * or from the keyboards' listener.
     */
    public static boolean deadSoundPool() {
        return soundPool == null;
    }

    /**
     * Plays the key's sound and keeps its stream for stopSound. Nothing plays without a pool.
     */
    public static void playSound(int keyNo) {
        if (soundPool != null) {
            // Full volume on both channels, priority 1, loop 0 so it plays once, normal rate.
            streamIdArray[keyNo] = soundPool.play(soundIdArray[keyNo], 1f, 1f, 1, 0, 1f);
        }
    }

    /**
     * Stops the key's last stream; a delayed stop may come after onPause released the pool.
     */
    public static void stopSound(int keyNo) {
        if (soundPool != null) {
            soundPool.stop(streamIdArray[keyNo]);
        }
    }

    /**
     * トレーニング開始: 設定とStartボタンは終わるまで無効
     */
    private void startTraining() {
        // The settings stay locked for the whole round, so every question keeps the shape and
        // level the record is saved under; finishTraining unlocks them.
        setSettingEnabled(false);
        questionNo = 0;
        score = 0;
        startQuestion();
    }

    private void setSettingEnabled(boolean enabled) {
        polyphonyButton.setEnabled(enabled);
        tupletButton.setEnabled(enabled);
        levelButton.setEnabled(enabled);
        startButton.setEnabled(enabled);
    }

    /**
     * 1問出題: the labels of the last question are cleared, the keyboards stopped while the rows
     * sound.
     */
    private void startQuestion() {
        // The new question replaces the grid first, then the arrow and the shown answers are
        // cleared with -1.
        questionView.setQuestionArray(createQuestion(scoreView.getPolyphonyNo(), scoreView.getTupletNo(), scoreView.getLevelNo()));
        questionView.setYajirushiNo(-1);
        questionView.setAnswerDisplayNo(-1);
        questionView.invalidate();
        // An empty answer array clears the right-key labels that answer put on the keyboard for
        // the last question.
        keyboardView.setAnswerArray(new int[0][0]);
        keyboardView.setStopFlg(true);
        expandedKeyboardView.setStopFlg(true);
        keyboardView.invalidate();
        // playQuestion reads the question back from questionView, so the question has to be set
        // there before this call.
        playQuestion(0);
    }

    /**
     * Makes int[tuplet][polyphony] keys: each row different keys, ascending, white keys only at
     * level 3 and below.
     */
    int[][] createQuestion(int polyphony, int tuplet, int level) {
        List<Integer> keyList = new ArrayList<>();
        for (int keyNo = 0; keyNo < 36; keyNo++) {
            // Above level 3, any of the 36 keys can be asked; at level 3 and below, only keys
            // whose note name (looked up by key % 12) has no '#'.
            if (level > 3 || !keyboardView.getNoteName(keyNo % 12).contains("#")) {
                keyList.add(keyNo);
            }
        }
        int[][] questionArray = new int[tuplet][polyphony];
        for (int i = 0; i < tuplet; i++) {
            // Shuffling the pool and taking its first polyphony entries gives distinct keys within
            // a row, but each row is drawn on its own, so two rows can repeat. For example,
            // polyphony 3 and tuplet 2 give int[2][3], and a shuffle that starts 30, 4, 17 gives
            // the row {4, 17, 30}.
            Collections.shuffle(keyList);
            for (int j = 0; j < polyphony; j++) {
                questionArray[i][j] = keyList.get(j);
            }
            Arrays.sort(questionArray[i]);
        }
        return questionArray;
    }

    /**
     * Sounds the question's rows one after another, each for one beat of the level, then starts
     * the answer.
     */
    private void playQuestion(final int row) {
        // Each call sounds one row and posts the next one, so the rows follow each other without
        // blocking the UI thread.
        final int[][] questionArray = questionView.getQuestionArray();
        for (int keyNo : questionArray[row]) {
            playSound(keyNo);
        }
        // The row is stopped one beat later: level 1 waits BEAT_ARRAY[0] = 5000 ms and level 10
        // waits 800 ms, so three rows at level 1 sound for 15 s before answering starts.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int keyNo : questionArray[row]) {
                    stopSound(keyNo);
                }
                if (row + 1 < questionArray.length) {
                    playQuestion(row + 1);
                } else {
                    startAnswer();
                }
            }
        }, BEAT_ARRAY[scoreView.getLevelNo() - 1]);
    }

    private void startAnswer() {
        // Answer counting restarts, and both keyboards leave the stopped state for answer mode,
        // with the hojo lines shown.
        answerCount = 0;
        keyboardView.setStopFlg(false);
        keyboardView.setAnswerFlg(true);
        expandedKeyboardView.setStopFlg(false);
        expandedKeyboardView.setAnswerFlg(true);
        setHojoLineFlg(true);
        showAnswerRow(0);
    }

    /**
     * Sets all three hojo line flags to the same value and redraws the keyboard.
     */
    private void setHojoLineFlg(boolean hojoLineFlg) {
        keyboardView.setHojoLine1Flg(hojoLineFlg);
        keyboardView.setHojoLine2Flg(hojoLineFlg);
        keyboardView.setHojoLine3Flg(hojoLineFlg);
        keyboardView.invalidate();
    }

    /**
     * The arrow and the shown answers go down to the row being answered (0-based).
     */
    private void showAnswerRow(int row) {
        // Both take row + 1, so row 0 shows as 1 as soon as answering starts.
        questionView.setYajirushiNo(row + 1);
        questionView.setAnswerDisplayNo(row + 1);
        questionView.invalidate();
    }

    /**
     * Fills the next answer cell, row by row. Once all are filled, the question is judged, the
     * right keys are labelled and the next question follows two seconds later.
     */
    @Override
    public void answer(int keyNo) {
        int[][] answerArray = questionView.getAnswerArray();
        int polyphony = answerArray[0].length;
        // Cells fill row by row; with polyphony 3, the fifth answer (answerCount 4) goes to row 4
        // / 3 = 1, column 4 % 3 = 1.
        answerArray[answerCount / polyphony][answerCount % polyphony] = keyNo;
        answerCount++;
        // Any answer, from either keyboard, brings the normal keyboard back.
        expandedKeyboardView.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        // Cells remain: tuplet 2 with polyphony 3 has 6 cells, and after the third answer,
        // answerCount 3 moves the arrow to row 1.
        if (answerCount < answerArray.length * polyphony) {
            showAnswerRow(answerCount / polyphony);
            return;
        }

        // The grid is full, so answer mode ends on both keyboards and the hojo lines are removed.
        keyboardView.setAnswerFlg(false);
        expandedKeyboardView.setAnswerFlg(false);
        setHojoLineFlg(false);
        if (isRight(questionView.getQuestionArray(), answerArray)) {
            score++;
        }
        // The question's keys go to the keyboard so it labels the right answer; the next
        // startQuestion clears them.
        keyboardView.setAnswerArray(questionView.getQuestionArray());
        questionView.setYajirushiNo(-1);
        questionView.invalidate();
        // The count goes up before the delay, so the check two seconds later includes this
        // question; the tenth question leads to finishTraining.
        questionNo++;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (questionNo < QUESTION_COUNT) {
                    startQuestion();
                } else {
                    finishTraining();
                }
            }
        }, 2000);
    }

    /**
     * Right when every row holds the question row's note names (key % 12), in any order.
     */
    static boolean isRight(int[][] questionArray, int[][] answerArray) {
        // Rows are compared pairwise, so answerArray needs at least as many rows as questionArray.
        for (int i = 0; i < questionArray.length; i++) {
            // Both octave and order are ignored: question {12, 16} and answer {4, 0} both give {0,
            // 4}, so the row is right. A question row {0, 12} gives {0, 0}, so the answer also
            // needs note 0 twice.
            if (!Arrays.equals(sortedNoteNoArray(questionArray[i]), sortedNoteNoArray(answerArray[i]))) {
                return false;
            }
        }
        return true;
    }

    private static int[] sortedNoteNoArray(int[] keyNoArray) {
        // A new array is built, so sorting leaves the order of the question and answer rows as it
        // was.
        int[] noteNoArray = new int[keyNoArray.length];
        for (int i = 0; i < keyNoArray.length; i++) {
            noteNoArray[i] = keyNoArray[i] % 12;
        }
        Arrays.sort(noteNoArray);
        return noteNoArray;
    }

    /**
     * 拡大鍵盤を表示する: the octave's keyboard takes the keyboard's place until the next answer.
     */
    @Override
    public void hojo(int octaveNo) {
        // The octave is set before the view is shown, so it opens on the strip that was tapped.
        expandedKeyboardView.setOctaveNo(octaveNo);
        keyboardView.setVisibility(View.GONE);
        expandedKeyboardView.setVisibility(View.VISIBLE);
    }

    /**
     * トレーニング終了: the record of file "P-T-L" that DataActivity reads is updated and the
     * result shown.
     */
    private void finishTraining() {
        int polyphony = scoreView.getPolyphonyNo();
        int tuplet = scoreView.getTupletNo();
        int level = scoreView.getLevelNo();
        // One preferences file per setting, for example "2-3-4" for polyphony 2, tuplet 3 and
        // level 4, holding playCount, lastPalyDate and maxScore.
        SharedPreferences settings = getSharedPreferences(polyphony + "-" + tuplet + "-" + level, MODE_PRIVATE);
        // The best score is kept: a stored 8 and a round of 6 leave 8.
        int maxScore = Math.max(settings.getInt("maxScore", 0), score);
        settings.edit()
                .putInt("playCount", settings.getInt("playCount", 0) + 1)
                .putString("lastPalyDate", new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(new Date()))
                .putInt("maxScore", maxScore)
                .apply();

        DialogStarView dialogStarView = new DialogStarView(this);
        dialogStarView.setScore(score);
        dialogStarView.setMessage1(getString(R.string.result_setting, polyphony, tuplet, level));
        dialogStarView.setMessage2(getString(R.string.result_score, score));
        dialogStarView.setMessage3(getString(R.string.result_max_score, maxScore));
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(dialogStarView);
        alertDialogBuilder.setPositiveButton(R.string.button_ok, null);
        // AlertDialogUtil skips the dialog if the activity is finishing; OK has no listener, so it
        // only closes the dialog.
        AlertDialogUtil.showAlertDialog(this, alertDialogBuilder);
        // Start and the setting buttons work again for the next round.
        setSettingEnabled(true);
    }
}
