/*
 * Builds a full-screen table of saved play results entirely in code, on top of the inflated
 * layout: a left column holds three filter fields and Search and Back buttons, and a right side
 * holds a fixed header row over a scrolling list of rows. Each filter field opens a single-choice
 * dialog, saves the chosen index to the "DataActivity" preferences file and updates its own text.
 * The table is rebuilt only when searchData runs, once at the end of onCreate and again on each
 * Search click. searchData reads the three field texts back as filters, walks all 250 combinations
 * and, for each match, loads the play count, last play date and best score from a preferences file
 * named after that combination. Header cells and row cells use the same widths, margins and
 * weights so the columns line up.
 */
package com.talvotra.perfectpitchtraining;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import java.util.Locale;

/**
 * データ表示画面クラス
 */
public class DataActivity extends Activity {

    // スクロールビュー内に検索結果の行を並べるレイアウト
    private LinearLayout dataView;

    /** ポリフォニーの種類選択リスト [1,2,3,4,5] */
    private String polyphonyItemArray[] = {"1","2","3","4","5"};
    /** テトラコードの種類選択リスト [空(全件),1,2,3,4,5] */
    private String tupletItemArray[] = {"","1","2","3","4","5"};
    /** レベルの種類選択リスト [空(全件),1～10] */
    private String levelItemArray[] = {"","1","2","3","4","5","6","7","8","9","10"};

    /** 検索条件の種類選択フィールド(ポリフォニー) */
    private TextView searchPolyphonyTextView;
    /** 検索条件の種類選択フィールド(テトラコード) */
    private TextView searchTupletTextView;
    /** 検索条件の種類選択フィールド(レベル) */
    private TextView searchLevelTextView;
    
    /**
     * Creates the whole view tree in one pass, and the order matters: the three search fields must
     * exist before the final searchData call, because that call reads their texts to filter the
     * rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout file only has to supply the RelativeLayout with id dataRelativeLayout; every
        // other view is added to it below.
        setContentView(R.layout.activity_data);

        // ステータスバーを消す
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 音量キーでメディア音量を調整する
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // システムUIを隠す
        hideSystemUI();

        // 画面の密度（1.0なら1px:1dp、1.5なら1px:0.667dp）
        float density = getResources().getDisplayMetrics().density;
        // This padding is in raw pixels and is not scaled by density, unlike most sizes in this
        // method, so the black border looks thinner on denser screens.
        int imagePadding = 30;

        RelativeLayout layout = findViewById(R.id.dataRelativeLayout);

        // ********** dataLinerLayout **********
        // 全体のレイアウト作成
        LinearLayout dataLinerLayout = new LinearLayout(DataActivity.this);
        // The horizontal root holds, left to right, the fixed-width filter column, a 10px spacer
        // and the right column, which takes the remaining width.
        dataLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
        dataLinerLayout.setBackgroundColor(Color.BLACK);
        dataLinerLayout.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(dataLinerLayout, params);

        // ********** leftLinerLayout **********
        // 背景のレイアウト作成
        LinearLayout leftLinerLayout = new LinearLayout(DataActivity.this);
        leftLinerLayout.setOrientation(LinearLayout.VERTICAL);
        leftLinerLayout.setBackgroundColor(Color.GRAY);
        leftLinerLayout.setPadding(10, 10, 10, 10);
        // Sizes given in dp are turned into pixels by multiplying by density; for example, with
        // density 2.0 this column is 200px wide.
        params = new LinearLayout.LayoutParams((int) (100 * density), ViewGroup.LayoutParams.MATCH_PARENT);
        dataLinerLayout.addView(leftLinerLayout, params);

        // 選択アイテムのタッチイベントリスナー作成
        View.OnTouchListener onItemTouchListener = new View.OnTouchListener() {
            // Shared by all three search fields. It gives press feedback by turning the field gray
            // on touch-down and back to black on release or cancel.
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // It always returns false, so the event is not consumed and the field's
                // OnClickListener still receives the tap.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(Color.GRAY);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundColor(Color.BLACK);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Touch coordinates are relative to the view. For example, with a
                        // 200px-wide field, x = -5 or x = 230 means the finger has slid off, so
                        // the highlight is cleared even though no UP event has arrived yet.
                        float x = event.getX();
                        float y = event.getY();
                        if(x < 0 || v.getWidth() < x
                                || y < 0 || v.getHeight() < y) {
                            v.setBackgroundColor(Color.BLACK);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundColor(Color.BLACK);
                        break;
                }
                return false;
            }
        };

        // ********** polyphonyLinerLayout **********
        // ポリフォニー(1～5個）レイアウト作成
        LinearLayout polyphonyLinerLayout = new LinearLayout(DataActivity.this);
        // Each filter block is a white vertical box holding a blue title above the tappable value
        // field. The 3px margins let the white show through as a thin frame.
        polyphonyLinerLayout.setOrientation(LinearLayout.VERTICAL);
        polyphonyLinerLayout.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams polyphonyLinerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        polyphonyLinerLayoutParams.setMargins(0, 0, 0, 0);
        leftLinerLayout.addView(polyphonyLinerLayout, polyphonyLinerLayoutParams);

        // polyphonyのタイトル表示作成
        final float titleMessageDialogSize = 14 * density;
        TextView polyphonyTitle = new TextView(DataActivity.this);
        polyphonyTitle.setText(R.string.data_polyphony_title);
        polyphonyTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleMessageDialogSize);
        polyphonyTitle.setTypeface(Typeface.SERIF, Typeface.NORMAL);
        polyphonyTitle.setBackgroundColor(Color.BLUE);
        polyphonyTitle.setTextColor(Color.WHITE);
        polyphonyTitle.setGravity(Gravity.CENTER);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(30 * density));
        params.setMargins(3, 3, 3, 3);
        polyphonyLinerLayout.addView(polyphonyTitle, params);

        // ポリフォニーの種類選択アイテムの読込、初期値は1
        int polyphonyIdx = loadDataInt("DataActivity", "polyphonyIdx", -1);
        // A missing key gives -1, and an index past the end, for example 7 for this five-entry
        // list, would fail the array lookup below. Both fall back to index 0, which is "1", so
        // polyphony is always filtered by some value.
        if (polyphonyIdx == -1 || polyphonyIdx >= polyphonyItemArray.length) {
            polyphonyIdx = 0;
        }
        // ポリフォニー種類選択フィールド
        searchPolyphonyTextView = new TextView(DataActivity.this);
        // The field's text is the only record of the current choice. Both the dialog and
        // searchData read it back, so it must always be exactly one of the array entries.
        searchPolyphonyTextView.setText(polyphonyItemArray[polyphonyIdx]);
        searchPolyphonyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleMessageDialogSize);
        searchPolyphonyTextView.setTypeface(Typeface.SERIF, Typeface.NORMAL);
        searchPolyphonyTextView.setBackgroundColor(Color.BLACK);
        searchPolyphonyTextView.setTextColor(Color.WHITE);
        searchPolyphonyTextView.setGravity(Gravity.CENTER);
        searchPolyphonyTextView.setPadding((int)(20 * density), 0, 10, 0);
        // The pulldown drawable is placed on the right as a dropdown hint. The left padding of
        // 20dp roughly balances it so the centred text looks centred.
        searchPolyphonyTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.pulldown_mini,0);
        searchPolyphonyTextView.setOnTouchListener(onItemTouchListener);
        // ポリフォニーの種類選択クリックイベント
        searchPolyphonyTextView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // The dialog's preselected row is worked out from the displayed text rather than
                // from stored state. If nothing matches, the first entry is preselected.
                int selectIdx = 0;
                // 表示中のポリフォニーから選択位置を求める
                for(int i = 0; i < polyphonyItemArray.length; i++ ){
                    // String comparison against each entry. The entries are unique, so at most one
                    // index matches.
                    if(searchPolyphonyTextView.getText().toString().equals(polyphonyItemArray[i])){
                        selectIdx = i;
                    }
                }

                // ダイアログをContextThemeWrapperで囲ってあげる（DialogTheme)
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        new ContextThemeWrapper(DataActivity.this, R.style.DialogTheme));
                // ダイアログタイトルの設定
                alertDialogBuilder.setTitle(R.string.data_polyphony_message);
                // ダイアログ内のリスト項目を設定
                alertDialogBuilder.setSingleChoiceItems(polyphonyItemArray, selectIdx, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 選択されたポリフォニーの種類選択アイテムを保存。
                        saveDataInt("DataActivity", "polyphonyIdx", which);
                        // The index is persisted before the text is updated, and the list has not
                        // been re-queried at this point. The rows only change after Search is
                        // pressed.
                        searchPolyphonyTextView.setText(polyphonyItemArray[which]);
                        dialog.dismiss();
                    }
                });

                // The built dialog is handed to the shared helper to be shown, instead of calling
                // show on the builder here.
                AlertDialogUtil.showAlertDialog(DataActivity.this, alertDialogBuilder);
            }
        });

        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(30 * density));
        params.setMargins(3, 0, 3, 3);
        polyphonyLinerLayout.addView(searchPolyphonyTextView, params);

        // 空のViewの設置
        View spaceView_1 = new View(this);
        // The 20-pixel height is raw pixels, so the vertical gaps between filter blocks do not
        // scale with density.
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20);
        leftLinerLayout.addView(spaceView_1,params);

        // tupletLinerLayout
        // テトラコード(1～5個）レイアウト作成
        LinearLayout tupletLinerLayout = new LinearLayout(DataActivity.this);
        tupletLinerLayout.setOrientation(LinearLayout.VERTICAL);
        tupletLinerLayout.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams tupletLinerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tupletLinerLayoutParams.setMargins(0, 0, 0, 0);
        leftLinerLayout.addView(tupletLinerLayout, tupletLinerLayoutParams);

        // tupletのタイトル表示作成
        TextView tupletTitle = new TextView(DataActivity.this);
        tupletTitle.setText(R.string.data_tuplet_title);
        tupletTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleMessageDialogSize);
        tupletTitle.setTypeface(Typeface.SERIF, Typeface.NORMAL);
        tupletTitle.setBackgroundColor(Color.BLUE);
        tupletTitle.setTextColor(Color.WHITE);
        tupletTitle.setGravity(Gravity.CENTER);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(30 * density));
        params.setMargins(3, 3, 3, 3);
        tupletLinerLayout.addView(tupletTitle, params);

        // テトラコードの種類選択アイテムの読込、初期値は空(全件)
        int tupletIdx = loadDataInt("DataActivity", "tupletIdx", -1);
        // The tetrachord list starts with an empty entry, so the fallback index 0 means no
        // tetrachord filter, and all five values are shown.
        if (tupletIdx == -1 || tupletIdx >= tupletItemArray.length) {
            tupletIdx = 0;
        }
        // テトラコード種類選択フィールド
        searchTupletTextView = new TextView(DataActivity.this);
        // An empty string here is what searchData treats as no filter for this column.
        searchTupletTextView.setText(tupletItemArray[tupletIdx]);
        searchTupletTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleMessageDialogSize);
        searchTupletTextView.setTypeface(Typeface.SERIF, Typeface.NORMAL);
        searchTupletTextView.setBackgroundColor(Color.BLACK);
        searchTupletTextView.setTextColor(Color.WHITE);
        searchTupletTextView.setGravity(Gravity.CENTER);
        searchTupletTextView.setPadding((int)(20 * density),0,10,0);
        searchTupletTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.pulldown_mini,0);
        searchTupletTextView.setOnTouchListener(onItemTouchListener);
        // テトラコードの種類選択クリックイベントリスナー
        searchTupletTextView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Because the first entry is "", an empty field matches index 0, so the dialog
                // opens with the blank all-items row selected.
                int selectIdx = 0;
                // 表示中のテトラコードから選択位置を求める
                for(int i = 0; i < tupletItemArray.length; i++ ){
                    if(searchTupletTextView.getText().toString().equals(tupletItemArray[i])){
                        selectIdx = i;
                    }
                }

                // ダイアログをContextThemeWrapperで囲ってあげる（DialogTheme)
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        new ContextThemeWrapper(DataActivity.this, R.style.DialogTheme));
                // ダイアログタイトルの設定
                alertDialogBuilder.setTitle(R.string.data_tuplet_message);
                // ダイアログ内のリスト項目を設定
                alertDialogBuilder.setSingleChoiceItems(tupletItemArray, selectIdx, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // 選択されたテトラコードの種類選択アイテムを保存。
                        saveDataInt("DataActivity", "tupletIdx", which);
                        // Choosing the blank row stores index 0 and clears the filter. It takes
                        // effect the next time searchData runs.
                        searchTupletTextView.setText(tupletItemArray[which]);
                        dialog.dismiss();
                    }
                });

                AlertDialogUtil.showAlertDialog(DataActivity.this, alertDialogBuilder);
            }
        });

        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(30 * density));
        params.setMargins(3, 0, 3, 3);
        tupletLinerLayout.addView(searchTupletTextView, params);

        // 空のViewの設置
        View spaceView_2 = new View(this);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20);
        leftLinerLayout.addView(spaceView_2,params);

        // levelLinerLayout
        // レベル(1～10）レイアウト作成
        LinearLayout levelLinerLayout = new LinearLayout(DataActivity.this);
        levelLinerLayout.setOrientation(LinearLayout.VERTICAL);
        levelLinerLayout.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams levelLinerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        levelLinerLayoutParams.setMargins(0, 0, 0, 0);
        leftLinerLayout.addView(levelLinerLayout, levelLinerLayoutParams);

        // levelのタイトル表示作成
        TextView levelTitle = new TextView(DataActivity.this);
        levelTitle.setText(R.string.data_level_title);
        levelTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleMessageDialogSize);
        levelTitle.setTypeface(Typeface.SERIF, Typeface.NORMAL);
        levelTitle.setBackgroundColor(Color.BLUE);
        levelTitle.setTextColor(Color.WHITE);
        levelTitle.setGravity(Gravity.CENTER);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(30 * density));
        params.setMargins(3, 3, 3, 3);
        levelLinerLayout.addView(levelTitle, params);

        // レベルの種類選択アイテムの読込、初期値は空(全件)
        int levelIdx = loadDataInt("DataActivity", "levelIdx", -1);
        // The level list also starts with "", so the default and the fallback both mean all ten
        // levels.
        if (levelIdx == -1 || levelIdx >= levelItemArray.length) {
            levelIdx = 0;
        }
        // レベル種類選択フィールド
        searchLevelTextView = new TextView(DataActivity.this);
        searchLevelTextView.setText(levelItemArray[levelIdx]);
        searchLevelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleMessageDialogSize);
        searchLevelTextView.setTypeface(Typeface.SERIF, Typeface.NORMAL);
        searchLevelTextView.setBackgroundColor(Color.BLACK);
        searchLevelTextView.setTextColor(Color.WHITE);
        searchLevelTextView.setGravity(Gravity.CENTER);
        searchLevelTextView.setPadding((int)(20 * density),0,10,0);
        searchLevelTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.pulldown_mini,0);
        searchLevelTextView.setOnTouchListener(onItemTouchListener);
        // レベルの種類選択クリックイベントリスナー
        searchLevelTextView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                int selectIdx = 0;
                // 表示中のレベルから選択位置を求める
                for(int i = 0; i < levelItemArray.length; i++ ){
                    // Levels "1" and "10" are compared as whole strings, so "1" does not match
                    // "10".
                    if(searchLevelTextView.getText().toString().equals(levelItemArray[i])){
                        selectIdx = i;
                    }
                }

                // ダイアログをContextThemeWrapperで囲ってあげる（DialogTheme)
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        new ContextThemeWrapper(DataActivity.this, R.style.DialogTheme));
                // ダイアログタイトルの設定
                alertDialogBuilder.setTitle(R.string.data_level_message);
                // ダイアログ内のリスト項目を設定
                alertDialogBuilder.setSingleChoiceItems(levelItemArray, selectIdx, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // 選択されたレベルの種類選択アイテムを保存。
                        saveDataInt("DataActivity", "levelIdx", which);
                        // As with the other fields, only the display and the saved index change
                        // here. The table keeps its old rows until Search is pressed.
                        searchLevelTextView.setText(levelItemArray[which]);
                        dialog.dismiss();
                    }
                });

                AlertDialogUtil.showAlertDialog(DataActivity.this,alertDialogBuilder);
            }
        });

        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(30 * density));
        params.setMargins(3, 0, 3, 3);
        levelLinerLayout.addView(searchLevelTextView, params);

        // 空のViewの設置
        View spaceView_3 = new View(this);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 30);
        leftLinerLayout.addView(spaceView_3,params);

        // ********** 左のSearchボタンのレイアウト作成 **********
        // ボタン表示部分のレイアウト作成
        CustomButton searchBtnLayout = new CustomButton(DataActivity.this, density);
        searchBtnLayout.setText(R.string.data_button_search);
        searchBtnLayout.setBackgroundColor(Color.GRAY);
        searchBtnLayout.setButtonColor(Color.rgb(192,192,255));
        searchBtnLayout.setStrokeColor(Color.rgb(168,168,255));
        searchBtnLayout.setMargin(0, 5 * density);
        searchBtnLayout.setStrokeWidth(0, 1 * density);
        searchBtnLayout.setShadowWidth(0, 15 * density);
        searchBtnLayout.setTextSize(0, 16 * density);
        searchBtnLayout.setRound(0, 5 * density);
        searchBtnLayout.setGravity(Gravity.CENTER);
        // クリックの設定
        searchBtnLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Rebuilds the table from the current field texts. density is the local value
                // captured from onCreate.
                searchData(density);
            }
        });

        // The buttons are 45dp tall, matching each other, and span the 100dp column.
        leftLinerLayout.addView(searchBtnLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(45 * density)));

        // ********** 左の空のレイアウト作成 **********
        // 空のViewの設置
        View spaceView_4 = new View(this);
        // A height of 1 with weight 1 makes this spacer take all leftover vertical space in the
        // column, which pushes the Back button to the bottom edge.
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1,1);
        leftLinerLayout.addView(spaceView_4,params);

        // ********** 左のBackボタンのレイアウト作成 **********
        // ボタン表示部分のレイアウト作成
        CustomButton finishBtnLayout = new CustomButton(DataActivity.this, density);
        finishBtnLayout.setText(R.string.button_back);
        finishBtnLayout.setBackgroundColor(Color.GRAY);
        finishBtnLayout.setButtonColor(Color.rgb(192,192,255));
        finishBtnLayout.setStrokeColor(Color.rgb(168,168,255));
        finishBtnLayout.setMargin(0, 5 * density);
        finishBtnLayout.setStrokeWidth(0, 1 * density);
        finishBtnLayout.setShadowWidth(0, 15 * density);
        finishBtnLayout.setTextSize(0, 16 * density);
        finishBtnLayout.setRound(0, 5 * density);
        finishBtnLayout.setGravity(Gravity.CENTER);
        // クリックの設定
        finishBtnLayout.setText(R.string.button_back);
        // Back here behaves the same as the hardware back key, since both go through hideDataView.
        finishBtnLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                hideDataView();
            }
        });

        leftLinerLayout.addView(finishBtnLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(45 * density)));

        // 空のViewの設置
        View spaceView_sep = new View(this);
        // A fixed 10-pixel gap between the filter column and the table.
        params = new LinearLayout.LayoutParams(10, ViewGroup.LayoutParams.MATCH_PARENT);
        dataLinerLayout.addView(spaceView_sep,params);

        // 右部のレイアウト作成
        LinearLayout rightLinerLayout = new LinearLayout(DataActivity.this);
        rightLinerLayout.setOrientation(LinearLayout.VERTICAL);
        rightLinerLayout.setBackgroundColor(Color.BLACK);
        // A width of 1 with weight 1 lets the right column fill whatever width the 100dp left
        // column and the spacer leave.
        params = new LinearLayout.LayoutParams(1,ViewGroup.LayoutParams.MATCH_PARENT,1);
        dataLinerLayout.addView(rightLinerLayout, params);

        // ********** topLinerLayout **********
        // ホリゾンタルレイアウト作成
        LinearLayout horizontalLinerLayout = new LinearLayout(DataActivity.this);
        horizontalLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
        horizontalLinerLayout.setBackgroundColor(Color.WHITE);
        // The header row has a fixed height of 50dp and sits above the scroll view, so it stays
        // visible while the rows scroll.
        LinearLayout.LayoutParams horizontalLinerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(50 * density));
        horizontalLinerLayoutParams.setMargins(0, 0, 0, 0);
        rightLinerLayout.addView(horizontalLinerLayout, horizontalLinerLayoutParams);

        // ポリフォニータイトル表示作成
        TextView polyphonyTitle2 = new TextView(DataActivity.this);
        polyphonyTitle2.setText(R.string.data_polyphony_title);
        polyphonyTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleMessageDialogSize);
        polyphonyTitle2.setTypeface(Typeface.SERIF, Typeface.NORMAL);
        polyphonyTitle2.setBackgroundColor(Color.BLUE);
        polyphonyTitle2.setTextColor(Color.WHITE);
        polyphonyTitle2.setGravity(Gravity.CENTER);
        polyphonyTitle2.setPadding(0, 0, 0, 0);
        // Every header cell pairs a base width with weight 1, so spare width is shared equally.
        // Each base width must match the row cell built in searchData, or the columns drift apart.
        LinearLayout.LayoutParams polyphonyTitleParams2 = new LinearLayout.LayoutParams((int) (47 * density), ViewGroup.LayoutParams.MATCH_PARENT, 1);
        polyphonyTitleParams2.setMargins(3, 3, 3, 3);
        horizontalLinerLayout.addView(polyphonyTitle2, polyphonyTitleParams2);

        // テトラコードタイトル表示作成
        int tupletWidth = (int) (47 * density);
        if (!Locale.getDefault().equals(Locale.JAPAN)) {
            // 日本語以外の場合は幅を大きくする
            tupletWidth= (int) (87 * density);
        }

        TextView tupletTitle2 = new TextView(DataActivity.this);
        tupletTitle2.setText(R.string.data_tuplet_title);
        tupletTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleMessageDialogSize);
        tupletTitle2.setTypeface(Typeface.SERIF, Typeface.NORMAL);
        tupletTitle2.setBackgroundColor(Color.BLUE);
        tupletTitle2.setTextColor(Color.WHITE);
        tupletTitle2.setGravity(Gravity.CENTER);
        tupletTitle2.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams tupletTitleParams2 = new LinearLayout.LayoutParams(tupletWidth, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // Cells after the first have no left margin, so neighbouring cells share one 3px gap
        // instead of two.
        tupletTitleParams2.setMargins(0, 3, 3, 3);
        horizontalLinerLayout.addView(tupletTitle2, tupletTitleParams2);

        // レベルタイトル表示作成
        TextView levelTitle2 = new TextView(DataActivity.this);
        levelTitle2.setText(R.string.data_level_title);
        levelTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleMessageDialogSize);
        levelTitle2.setTypeface(Typeface.SERIF, Typeface.NORMAL);
        levelTitle2.setBackgroundColor(Color.BLUE);
        levelTitle2.setTextColor(Color.WHITE);
        levelTitle2.setGravity(Gravity.CENTER);
        levelTitle2.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams levelTitleParams2 = new LinearLayout.LayoutParams((int) (47 * density), ViewGroup.LayoutParams.MATCH_PARENT, 1);
        levelTitleParams2.setMargins(0, 3, 3, 3);
        horizontalLinerLayout.addView(levelTitle2, levelTitleParams2);

        // プレイ回数タイトル表示作成
        TextView playCountTitle = new TextView(DataActivity.this);
        playCountTitle.setText(R.string.data_play_count_title);
        playCountTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleMessageDialogSize);
        playCountTitle.setTypeface(Typeface.SERIF, Typeface.NORMAL);
        playCountTitle.setBackgroundColor(Color.BLUE);
        playCountTitle.setTextColor(Color.WHITE);
        playCountTitle.setGravity(Gravity.CENTER);
        playCountTitle.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams playCountTitleParams = new LinearLayout.LayoutParams((int) (85 * density), ViewGroup.LayoutParams.MATCH_PARENT, 1);
        playCountTitleParams.setMargins(0, 3, 3, 3);
        horizontalLinerLayout.addView(playCountTitle, playCountTitleParams);

        // 最終プレイ日時タイトル表示作成
        TextView lastPlayDateTitle = new TextView(DataActivity.this);
        lastPlayDateTitle.setText(R.string.data_last_play_date_title);
        lastPlayDateTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleMessageDialogSize);
        lastPlayDateTitle.setTypeface(Typeface.SERIF, Typeface.NORMAL);
        lastPlayDateTitle.setBackgroundColor(Color.BLUE);
        lastPlayDateTitle.setTextColor(Color.WHITE);
        lastPlayDateTitle.setGravity(Gravity.CENTER);
        lastPlayDateTitle.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams lastPlayDateTitleParams = new LinearLayout.LayoutParams((int) (115 * density), ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lastPlayDateTitleParams.setMargins(0, 3, 3, 3);
        horizontalLinerLayout.addView(lastPlayDateTitle, lastPlayDateTitleParams);

        // 最大スコアタイトル表示作成
        TextView maxScoreTitle = new TextView(DataActivity.this);
        maxScoreTitle.setText(R.string.data_max_score_title);
        maxScoreTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleMessageDialogSize);
        maxScoreTitle.setTypeface(Typeface.SERIF, Typeface.NORMAL);
        maxScoreTitle.setBackgroundColor(Color.BLUE);
        maxScoreTitle.setTextColor(Color.WHITE);
        maxScoreTitle.setGravity(Gravity.CENTER);
        maxScoreTitle.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams maxScoreTitleParams = new LinearLayout.LayoutParams((int) (75 * density), ViewGroup.LayoutParams.MATCH_PARENT, 1);
        maxScoreTitleParams.setMargins(0, 3, 3, 3);
        horizontalLinerLayout.addView(maxScoreTitle, maxScoreTitleParams);


        // スターレイアウト作成
        StarView starView = new StarView(DataActivity.this);
        // The header's star cell is fixed at 3 and does not depend on any score.
        starView.setStarCount(3);
        starView.setBackgroundColor(Color.BLUE);
        starView.setPadding(0,0,0,0);
        LinearLayout.LayoutParams starViewParams = new LinearLayout.LayoutParams((int) (48 * density), ViewGroup.LayoutParams.MATCH_PARENT,1);
        starViewParams.setMargins(0, 3, 3, 3);
        horizontalLinerLayout.addView(starView, starViewParams);

        // 縦スクロールviewの作成
        ScrollView scrollView = new ScrollView(DataActivity.this);
        // Height 1 with weight 1 makes the scroll view fill the space below the header.
        rightLinerLayout.addView(scrollView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1,1));

        // 縦スクロールviewの中のlinearLayoutの作成
        dataView = new LinearLayout(DataActivity.this);
        dataView.setOrientation(LinearLayout.VERTICAL);
        // WRAP_CONTENT height lets the inner list grow with the row count, so the ScrollView can
        // scroll it.
        scrollView.addView(dataView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Fills the table once with the restored filters. With the defaults ("1", blank, blank)
        // this shows the 50 rows with polyphony 1.
        searchData(density);
    }

    // ポリフォニーとテトラコードとレベル種類から、再度検索する。
    private void searchData(float density) {
        // Old rows are cleared first so repeated searches replace the list instead of adding to
        // it.
        dataView.removeAllViews();
        // -1 means no filter for that column. Every real value is at least 1, so -1 never collides
        // with data.
        int searchPolyphonyValue = -1;
        int searchTupletValue = -1;
        int searchLevelValue = -1;

        // The texts can only come from the choice arrays, so a non-empty text is always a plain
        // number that parseInt accepts.
        if (!searchPolyphonyTextView.getText().toString().equals("")) {
            searchPolyphonyValue = Integer.parseInt(searchPolyphonyTextView.getText().toString());
        }
        if (!searchTupletTextView.getText().toString().equals("")) {
            searchTupletValue = Integer.parseInt(searchTupletTextView.getText().toString());
        }
        if (!searchLevelTextView.getText().toString().equals("")) {
            searchLevelValue = Integer.parseInt(searchLevelTextView.getText().toString());
        }

        // 250件(ポリフォニー1～5 × テトラコード1～5 × レベル1～10)分繰り返す。
        for (int i = 0; i < 250; i++) {

            // ポリフォニー(50件ごとに変わる)
            int polyphony = ((i/5)/10+1);

            // テトラコード(10件ごとに変わる)
            int tuplet = (i/10)%5+1;

            // レベル(1件ごとに変わる)
            int level = (i%10+1);

            // A row is shown only if it passes all three filters; any one mismatch hides it.
            boolean display = true;

            // ポリフォニーの種類で表示を判断
            if ((searchPolyphonyValue != -1) &&
                    (searchPolyphonyValue != polyphony)) {
                display = false;
            }

            // テトラコードの種類で表示を判断
            if ((searchTupletValue != -1) &&
                    (searchTupletValue != tuplet)) {
                display = false;
            }

            // レベルの種類で表示を判断
            if ((searchLevelValue != -1) &&
                    (searchLevelValue != level)) {
                display = false;
            }

            // Filtered-out combinations are skipped before any preferences are read, so hidden
            // rows cost no storage reads.
            if (!display) {
                continue;
            }

            // ハノンの種類からインデックスを作成
            String index = polyphony + "-" + tuplet + "-" + level;

            // インデックスから情報を取得
            int playCount = loadDataInt(index, "playCount", -1);
            String playCountStr = "-";
            if (playCount != -1) {
                playCountStr = String.valueOf(playCount);
            }

            // The stored key is spelt "lastPalyDate", as MainActivity writes it; reading it under
            // any other spelling would turn every date into "-".
            String lastPlayDate = loadDataString(index, "lastPalyDate", "-");
            // The best score uses the same -1-means-absent convention, and the star count below
            // depends on it.
            int score = loadDataInt(index, "maxScore", -1);
            String scoreStr = "-";
            if (score != -1) {
                scoreStr = String.valueOf(score);
            }

            // Stars come from the best score in bands: 10 or more gives 3, 7 to 9 gives 2, 4 to 6
            // gives 1, anything lower gives 0. For example, a score of 8 gives 2. With no score
            // the value stays -1 and is passed on unchanged.
            int starCount = -1;
            if (score != -1) {
                if (score >= 10) {
                    starCount = 3;
                } else if (score >= 7) {
                    starCount = 2;
                } else if (score >= 4) {
                    starCount = 1;
                } else {
                    starCount = 0;
                }
            }

            // テーブル用のレイアウトを作成
            LinearLayout tableLayout = new LinearLayout(DataActivity.this);
            tableLayout.setOrientation(LinearLayout.HORIZONTAL);
            tableLayout.setBackgroundColor(Color.WHITE);
            LinearLayout.LayoutParams tableLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * density));
            tableLayoutParams.setMargins(0, 0, 0, 0);
            dataView.addView(tableLayout, tableLayoutParams);

            // 該当ハノンのポリフォニー値を表示
            TextView polyphonyTextView = new TextView(DataActivity.this);
            polyphonyTextView.setText(String.valueOf(polyphony));
            float textSize = 14 * density;
            polyphonyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            polyphonyTextView.setTypeface(Typeface.SERIF, Typeface.NORMAL);
            polyphonyTextView.setBackgroundColor(Color.BLACK);
            polyphonyTextView.setTextColor(Color.WHITE);
            polyphonyTextView.setGravity(Gravity.CENTER);
            polyphonyTextView.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams polyphonyLayoutParams = new LinearLayout.LayoutParams((int) (47 * density), ViewGroup.LayoutParams.MATCH_PARENT, 1);
            // The first cell keeps a 3px left margin, like the first header cell, but has no top
            // margin, so rows sit directly under one another with only the bottom gap between
            // them.
            polyphonyLayoutParams.setMargins(3, 0, 3, 3);
            tableLayout.addView(polyphonyTextView, polyphonyLayoutParams);

            // テトラコード表示作成
            int tupletWidth = (int) (47 * density);
            if (!Locale.getDefault().equals(Locale.JAPAN)) {
                // 日本語以外の場合は幅を大きくする
                tupletWidth = (int) (87 * density);
            }

            TextView tupletTextView = new TextView(DataActivity.this);
            tupletTextView.setText(String.valueOf(tuplet));
            tupletTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tupletTextView.setTypeface(Typeface.SERIF, Typeface.NORMAL);
            tupletTextView.setBackgroundColor(Color.BLACK);
            tupletTextView.setTextColor(Color.WHITE);
            tupletTextView.setGravity(Gravity.CENTER);
            tupletTextView.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams tupletLayoutParams = new LinearLayout.LayoutParams(tupletWidth, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            tupletLayoutParams.setMargins(0, 0, 3, 3);
            tableLayout.addView(tupletTextView, tupletLayoutParams);

            // レベル表示作成
            TextView levelTextView = new TextView(DataActivity.this);
            levelTextView.setText(String.valueOf(level));
            levelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            levelTextView.setTypeface(Typeface.SERIF, Typeface.NORMAL);
            levelTextView.setBackgroundColor(Color.BLACK);
            levelTextView.setTextColor(Color.WHITE);
            levelTextView.setGravity(Gravity.CENTER);
            levelTextView.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams levelLayoutParams = new LinearLayout.LayoutParams((int) (47 * density), ViewGroup.LayoutParams.MATCH_PARENT, 1);
            levelLayoutParams.setMargins(0, 0, 3, 3);
            tableLayout.addView(levelTextView, levelLayoutParams);

            // 該当ハノンのプレイ回数値を表示
            TextView playCountView = new TextView(DataActivity.this);
            playCountView.setText(playCountStr);
            playCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            playCountView.setTypeface(Typeface.SERIF, Typeface.NORMAL);
            playCountView.setBackgroundColor(Color.BLACK);
            playCountView.setTextColor(Color.WHITE);
            playCountView.setGravity(Gravity.CENTER);
            playCountView.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams playCountLayoutParams = new LinearLayout.LayoutParams((int) (85 * density), ViewGroup.LayoutParams.MATCH_PARENT, 1);
            playCountLayoutParams.setMargins(0, 0, 3, 3);
            tableLayout.addView(playCountView, playCountLayoutParams);

            // 該当ハノンの最終プレイ日時値を表示
            TextView lastPlayDateView = new TextView(DataActivity.this);
            // The stored date text, or "-", is shown exactly as loadDataString returns it, without
            // any date parsing.
            lastPlayDateView.setText(lastPlayDate);
            lastPlayDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            lastPlayDateView.setTypeface(Typeface.SERIF, Typeface.NORMAL);
            lastPlayDateView.setBackgroundColor(Color.BLACK);
            lastPlayDateView.setTextColor(Color.WHITE);
            lastPlayDateView.setGravity(Gravity.CENTER);
            lastPlayDateView.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams lastPlayDateLayoutParams = new LinearLayout.LayoutParams((int) (115 * density), ViewGroup.LayoutParams.MATCH_PARENT, 1);
            lastPlayDateLayoutParams.setMargins(0, 0, 3, 3);
            tableLayout.addView(lastPlayDateView, lastPlayDateLayoutParams);

            // 該当ハノンの最高スコア値を表示
            TextView maxScoreView = new TextView(DataActivity.this);
            maxScoreView.setText(scoreStr);
            maxScoreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            maxScoreView.setTypeface(Typeface.SERIF, Typeface.NORMAL);
            maxScoreView.setBackgroundColor(Color.BLACK);
            maxScoreView.setTextColor(Color.WHITE);
            maxScoreView.setGravity(Gravity.CENTER);
            maxScoreView.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams maxScoreLayoutParams = new LinearLayout.LayoutParams((int) (75 * density), ViewGroup.LayoutParams.MATCH_PARENT, 1);
            maxScoreLayoutParams.setMargins(0, 0, 3, 3);
            tableLayout.addView(maxScoreView, maxScoreLayoutParams);

            // 最高スコアから評価スターを作成し、表示
            StarView qualityView = new StarView(DataActivity.this);
            qualityView.setStarCount(starCount);
            // Data rows set an explicit star size, while the header star cell keeps whatever size
            // StarView uses by default.
            qualityView.setStarSize(18);
            qualityView.setBackgroundColor(Color.BLACK);
            qualityView.setPadding(0, 0, 0, 0);
            // 48dp with weight 1 matches the header's star cell.
            LinearLayout.LayoutParams qualityLayoutParams = new LinearLayout.LayoutParams((int) (48 * density), ViewGroup.LayoutParams.MATCH_PARENT, 1);
            qualityLayoutParams.setMargins(0, 0, 3, 3);
            tableLayout.addView(qualityView, qualityLayoutParams);
        }
    }

    /**
     * Intパラメータ値をSharedPreferencesに保存
     * @param fileName キーのフォルダ
     * @param keyName キーの名前
     * @param value 保存する値
     */
    private void saveDataInt(String fileName, String keyName, int value) {
        // ***************** setting ファイルへの入出力
        SharedPreferences settings = getSharedPreferences(fileName, MODE_PRIVATE);
        // Each call opens the named preferences file and writes a single key.
        SharedPreferences.Editor editor = settings.edit();

        // Keyを指定し値を書き込む
        editor.putInt(keyName, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // later loadDataInt in the same process already sees the new index.
        editor.apply();
    }

    /**
     * SharedPreferencesに保存されたINTパラメータ値を読み込む
     * @param fileName キーのフォルダ
     * @param keyName キーの名前
     * @param defaultInt　値が存在しない場合の初期値
     * @return 選択された値
     */
    private int loadDataInt(String fileName, String keyName, int defaultInt){
        //***************** setting ファイルへの入出力
        SharedPreferences settings = getSharedPreferences(fileName, MODE_PRIVATE);

        // 指定キーの値を読み込む
        return settings.getInt(keyName, defaultInt);
    }

    /**
     * Reads a string from the named preferences file and drops one trailing "#" if present. For
     * example, a stored "abc#" becomes "abc", while "abc##" becomes "abc#". The default is
     * returned unchanged unless it also ends in "#".
     */
    public String loadDataString(String fileName, String keyName, String defaultString){
        //***************** setting ファイルへの入出力
        SharedPreferences settings = getSharedPreferences(fileName, MODE_PRIVATE);

        // 指定キーの値を読み込み、末尾の「#」を取り除く
        String value = settings.getString(keyName, defaultString);
        // Only a single trailing character is removed. An empty value or one without "#" passes
        // through as is.
        if (value.endsWith("#")) {
            value = value.substring(0, value.length()-1);
        }
        return value;
    }

    /**
     * Called from onCreate and again on every focus change, because the sticky immersive flags can
     * be lost once a dialog or the system bars take focus.
     */
    public void hideSystemUI() {
        // ステータスバーとナビゲーションバーを隠す(IMMERSIVE_STICKY)
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    // フォーカス変化時にシステムUIを再度隠す
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs for both gaining and losing focus. It matters most after the choice dialogs close
        // and the activity's window gets focus back.
        hideSystemUI();
    }

    /**
     * データ画面を終了する
     */
    private void hideDataView() {
        // Finishing is the only exit path; both the Back button and the hardware back key come
        // here.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // バックキーの判定
        switch (keyCode) {
            // The back key is consumed by returning true, so the activity closes through
            // hideDataView instead of the default back handling.
            case KeyEvent.KEYCODE_BACK:
                hideDataView();
                return true;
            default:
                break;
        }

        // Other keys are reported as unhandled by returning false, without passing them to the
        // superclass's onKeyDown.
        return false;
    }

    @Override
    public void onPause() {
        // Nothing needs saving on pause, because each filter choice is written to preferences when
        // it is made.
        super.onPause();
        // 何もしない。
    }
}
