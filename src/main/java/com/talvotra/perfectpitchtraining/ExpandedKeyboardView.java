/*
 * Draws one octave of twelve notes as two rows of rectangles, turns a single finger press on a key
 * into a note, plays it and reports it. The key rectangles are laid out on the first draw and then
 * reused for hit testing, so touches do nothing until the view has drawn once. A press calls
 * touchKey, which starts the sound through MainActivity and colors the key for 500 ms in the
 * octave's color, and further presses are declined until then. The listener receives octaveNo × 12
 * plus the note index. stopFlg and answerFlg, set from outside, decide whether touches do
 * anything.
 */
package com.talvotra.perfectpitchtraining;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExpandedKeyboardView extends View {
	private Paint paint = new Paint();
	private int octaveNo = -1;
	/**
	 * Maps each note name to its rectangles in C-to-B order. A natural note owns a slot in the
	 * upper row plus a full key in the lower row; a sharp owns only its upper slot.
	 */
	private Map<String, List<RectF>> rectMap = null;
	private PointF keyboardSize;
	/**
	 * Indexed by octaveNo to color the pressed key, so the highlight covers octave numbers 0 to 2.
	 */
	private int[] octaveColorArray = {Color.GREEN, Color.RED, Color.YELLOW};
	private String answerNoteName = "";
	private KeyboardListener keyboardListener;
	private SoundPoolListener soundPoolListener;

	private boolean stopFlg = false;
	private boolean answerFlg = false;

	private Handler handler = new Handler();

	@SuppressLint("NewApi")
	public ExpandedKeyboardView(Context context) {
		super(context);
	}

	public void setKeyboardListener(KeyboardListener keyboardListener) {
		this.keyboardListener = keyboardListener;
	}

	public void setSoundPoolListener(SoundPoolListener soundPoolListener) {
		this.soundPoolListener = soundPoolListener;
	}

	/**
	 * 鍵盤のオクターブ設定
	 *
	 * @param octaveNo 鍵盤のオクターブ
	 */
	public void setOctaveNo(int octaveNo) {
		this.octaveNo = octaveNo;
	}

	public int getOctaveNo() {
		return octaveNo;
	}

	public void setStopFlg(boolean stopFlg) {
		this.stopFlg = stopFlg;
	}

	public void setAnswerFlg(boolean answerFlg) {
		this.answerFlg = answerFlg;
	}


	/**
	 * ノート番号の取得
	 *
	 * @param noteName C,D,Eなどの音の文字表記
	 * @return C,C#,D,D#,E,F,F#,G,G#,A,A#,B順で0-11
	 */
	public int getNoteNo(String noteName) {
		String[] nameArray = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
		for (int i = 0; i < nameArray.length; i++) {
			if (nameArray[i].equals(noteName)) {
				return i;
			}
		}
		// Any other name, including the empty string, gives -1.
		return -1;
	}

	/**
	 * ノート番号のノート名取得
	 *
	 * @param index C,C#,D,D#,E,F,F#,G,G#,A,A#,B順で0-11
	 * @return C,D,Eなどの音の文字表記
	 */
	public String getNoteName(int index) {
		String[] nameArray = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
		// An index outside 0 to 11 throws ArrayIndexOutOfBoundsException.
		return nameArray[index];
	}

	/**
	 * 鍵盤部分のタッチ領域を作成する
	 *
	 * @param viewW View横サイズ
	 * @param viewH View縦サイズ
	 * @return 鍵盤部分の横サイズ、縦サイズ
	 */
	private PointF createRectMap(int viewW, int viewH) {
		// These sizes are abstract units, multiplied by the scale w below.
		float defaultWhiteW = 1.25f;
		float defaultWhiteH = 10f;
		float gapW = 0.1f;
		float blackW = 2.25f;
		float blackH = 5f;

		float zenHeight = defaultWhiteH + blackH;
		// 下段7鍵の幅(2.25 * 7)と隙間(0.1 * 6)の合計
		float wZenWhiteW = 16.35f;
		// The scale fits 16.35 × 15 units into the view and centers the keyboard horizontally: for
		// a 1080 × 600 view, w = min(66.06, 40) = 40, the keyboard is 654 px wide and margin is
		// 213 px.
		float w = Math.min(viewW / wZenWhiteW, viewH / zenHeight);
		float rectWidth = wZenWhiteW * w;
		float totalMargin = viewW - rectWidth;
		float margin = totalMargin / 2f;

		rectMap = new LinkedHashMap<>();
		float wX = 0;   // 上段の鍵盤座標
		float bX = 0;   // 下段の鍵盤座標
		for (int i = 0; i < 12; i++) {
			String noteName = getNoteName(i);
			List<RectF> list = new ArrayList<>();
			float wW = defaultWhiteW;
			float wH = defaultWhiteH;
			float bW = blackW;
			float bH = blackH;
			if (noteName.contains("#")) {
				// The upper-row widths plus eleven gaps also add up to 16.35 units, so both rows
				// end at the same x. Sharps stop at 9.9 units, which leaves a gray strip between
				// them and the lower row.
				wW = 1.4f;
				wH = 9.9f;
			} else if (noteName.equals("F") || noteName.equals("B")) {
				wW = 1.15f;
			} else if (noteName.equals("G") || noteName.equals("A")) {
				wW = 1.1f;
			}

			RectF rectWKey = new RectF(margin + wX * w,
					0 * w,
					margin + (wX + wW) * w,
					wH * w);
			wX += wW + gapW;
			list.add(rectWKey);
			if (!noteName.contains("#")) {
				// The lower row starts at the 10 units where a natural note's upper slot ends, so
				// the two rectangles of that note touch.
				RectF rectBKey = new RectF(margin + bX * w,
						wH * w,
						margin + (bX + bW) * w,
						(wH + bH) * w);
				bX += blackW + gapW;
				list.add(rectBKey);
			}

			rectMap.put(noteName, list);
		}

		return new PointF(wZenWhiteW * w, zenHeight * w);
	}

	public void touchKey(String noteName) {
		answerNoteName = noteName;
		// playSound reads answerNoteName, so it must be set first.
		playSound();
		invalidate();
		// After 500 ms the highlight clears, which also lets touches through again.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				answerNoteName = "";
				invalidate();
			}
		}, 500);
	}

	/**
	 * 鍵盤の音再生
	 */
	private void playSound() {
		// When MainActivity reports the sound pool as dead, the listener is told and nothing
		// plays.
		if (MainActivity.deadSoundPool()) {
			if (soundPoolListener != null) {
				soundPoolListener.dead();
			}
			return;
		}

		final int noteNo = getNoteNo(answerNoteName);
		// Octave 1 with D# plays index 1 × 12 + 3 = 15, and the same index is stopped after 500
		// ms.
		MainActivity.playSound(octaveNo * 12 + noteNo);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MainActivity.stopSound(octaveNo * 12 + noteNo);
			}
		}, 500);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 幅・高さ取得
		int w = getWidth();
		int h = getHeight();

		// Built once from the first drawn size; a later size change keeps the first layout.
		if (rectMap == null) {
			keyboardSize = createRectMap(w, h);
		}

		// 背景
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(Color.BLACK);
		canvas.drawRect(0, 0, w, h, paint);

		paint.setColor(Color.GRAY);
		// The gray backing under the keys shows through the gaps between them.
		float margin = w - keyboardSize.x;
		float left = margin / 2f;
		canvas.drawRect(left, 0, left + keyboardSize.x, keyboardSize.y, paint);

		// 鍵盤
		Set<String> keySet = rectMap.keySet();
		for (String noteName : keySet) {
			if (noteName.equals(answerNoteName)) {
				paint.setColor(octaveColorArray[octaveNo]);
			} else if (noteName.contains("#")) {
				paint.setColor(Color.BLACK);
			} else {
				paint.setColor(Color.WHITE);
			}

			List<RectF> list = rectMap.get(noteName);
			for (RectF rectF : list) {
				canvas.drawRect(rectF, paint);
			}
		}
	}

	/**
	 * タッチ検出
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (stopFlg) return true;
		if (rectMap == null) return true;
		// While a key is highlighted, the event is declined with false.
		if (!answerNoteName.equals("")) return false;

		int action = event.getActionMasked();
		int event_index = event.getActionIndex();
		int count = event.getPointerCount();
		Set<String> keySet = rectMap.keySet();

		for (String noteName : keySet) {
			List<RectF> list = rectMap.get(noteName);
			for (RectF rectF : list) {
				for (int i = 0; i < count; i++) {
					// The pointer being lifted is skipped. A key fires only when answerFlg is set
					// and the action is ACTION_DOWN for this pointer, so a second finger's
					// ACTION_POINTER_DOWN never plays a note. The rectangles do not overlap, so
					// one press hits at most one key.
					if ((action == MotionEvent.ACTION_UP
							|| action == MotionEvent.ACTION_POINTER_UP)
							&& i == event_index) continue;
					if (rectF.contains(event.getX(i), event.getY(i))) {
						if (!answerFlg) continue;
						if (i != event_index) continue;
						if (action != MotionEvent.ACTION_DOWN) continue;

						touchKey(noteName);
						if (keyboardListener != null) {
							int answerNo = octaveNo * 12 + getNoteNo(noteName);
							keyboardListener.answer(answerNo);
						}
					}
				}
			}
		}

		return true;
	}
}
