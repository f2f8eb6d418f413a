/*
 * Draws a three-octave, 36-key keyboard in a custom view, starts and stops sounds as keys are
 * touched, and labels answer notes with their tuplet numbers. The first onDraw builds rectMap,
 * which maps note strings such as "C#1" to one or two hit rectangles, and also builds three
 * hojoLine strips under the keys; onTouchEvent then tests every pointer against those rectangles.
 * A first-finger press in answer mode goes to touchKey(String), which colours one key for 500 ms
 * and reports its key number to keyboardListener. All other touches go to touchKey(List), which
 * keeps playFlg in step with the held keys. Note strings are a name plus one octave digit from 0
 * to 2, and key numbers are octave * 12 + note index.
 */
package com.talvotra.perfectpitchtraining;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KeyboardView extends View {

    private Handler handler = new Handler();
    private Paint paint = new Paint();

	/**
	 * Stays null until the first onDraw, and onTouchEvent ignores touches while it is null. It is
	 * only built when null, so its rectangles keep the size of the first layout. LinkedHashMap
	 * keeps the C0..B2 insertion order, which both drawing and touch scans follow.
	 */
	private Map<String, List<RectF>> rectMap = null;

	private float density;
	private String answerNoteInfo = "";
	/**
	 * Holds the note strings of the current multi-touch gesture; touchKey(List) compares new lists
	 * against it, and onDraw colours these keys.
	 */
	private List<String> noteInfoList = new ArrayList<>();
    /**
     * Holds one flag per key number 0..35, recording which notes playSound last started, so only
     * changes lead to playSound or stopSound calls.
     */
    private boolean[] playFlg = new boolean[36];
	/**
	 * Indexed by the octave digit 0..2; entries 0..2 also fill hojoLine1..3 when those strips are
	 * enabled.
	 */
	private int[] octaveColorArray = new int[] {Color.GREEN, Color.RED, Color.YELLOW};

    /**
     * Each strip sits under one octave, is drawn in that octave's colour and responds to taps only
     * while its flag is true.
     */
    private RectF hojoLine1;
	private boolean hojoLine1Flg = false;
	private RectF hojoLine2;
	private boolean hojoLine2Flg = false;
	private RectF hojoLine3;
	private boolean hojoLine3Flg = false;

	private String hojoString;

	/**
	 * When true, onTouchEvent consumes every event and does nothing with it.
	 */
	private boolean stopFlg = false;
	/**
	 * When true, a fresh ACTION_DOWN on a key counts as an answer and goes through
	 * touchKey(String).
	 */
	private boolean answerFlg = false;

	private PointF keyboardSize;
	/**
	 * Maps a note string to the 1-based numbers of the tuplets that contain it; onDraw draws these
	 * as labels.
	 */
	private Map<String, List<String>> answerMap = new HashMap<>();

	private KeyboardListener keyboardListener;
	private SoundPoolListener soundPoolListener;

	private int tupletSize = 0;

	@SuppressLint("NewApi")
	public KeyboardView(Context context, float density) {
		super(context);

		// Density scales only text sizes and label offsets in onDraw; key geometry comes from the
		// view size alone.
		this.density = density;
		// 1.3312501 ==> 2.222222
		if (this.density == 1.3312501f) {
			this.density = 2.222222f;
		}

		this.hojoString = context.getString(R.string.expanded);
	}

	public void setKeyboardListener(KeyboardListener keyboardListener) {
		this.keyboardListener = keyboardListener;
	}

	public void setSoundPoolListener(SoundPoolListener soundPoolListener) {
		this.soundPoolListener = soundPoolListener;
	}

	public void setHojoLine1Flg(boolean hojoLine1Flg) {
		this.hojoLine1Flg = hojoLine1Flg;
	}

	public void setHojoLine2Flg(boolean hojoLine2Flg) {
		this.hojoLine2Flg = hojoLine2Flg;
	}

	public void setHojoLine3Flg(boolean hojoLine3Flg) {
		this.hojoLine3Flg = hojoLine3Flg;
	}

	public void setStopFlg(boolean stopFlg) {
		this.stopFlg = stopFlg;
	}

	public void setAnswerFlg(boolean answerFlg) {
		this.answerFlg = answerFlg;
	}

	/**
	 * Returns the index 0..11 of a bare note name such as "F#", or -1 for anything else, including
	 * a name that still has its octave digit; callers strip the last character first.
	 */
	public int getNoteNo(String noteInfo) {
		String[] noteNameArray = new String[] {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
		for (int i=0; i<noteNameArray.length; i++) {
			if (noteNameArray[i].equals(noteInfo)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Rebuilds answerMap from rows of key numbers, one row per tuplet, and skips -1 entries.
	 * Example: {{14, -1}, {14, 26}} gives "D1" -> ["1","2"] and "D2" -> ["2"], with tupletSize 2.
	 * Key numbers must lie in 0..35 for onDraw's colour lookup. The method does not invalidate, so
	 * the labels appear on the next redraw.
	 */
	public void setAnswerArray(int[][] answerArray) {
		answerMap = new HashMap<>();
		this.tupletSize = answerArray.length;
		for (int tupletNo=0; tupletNo<tupletSize; tupletNo++) {
			int[] keynoArray = answerArray[tupletNo];
			for (int chordNoteNo=0; chordNoteNo<keynoArray.length; chordNoteNo++) {
				int keyno = keynoArray[chordNoteNo];
				if (keyno != -1) {
					int octave = keyno / 12;
					int noteNo = keyno % 12;

					String noteInfo = getNoteName(noteNo) + octave;
					List<String> tupletStringList = answerMap.get(noteInfo);
					if (tupletStringList == null) {
						tupletStringList = new ArrayList<>();
						answerMap.put(noteInfo, tupletStringList);
					}
					String tupletString = String.valueOf(tupletNo + 1);
					tupletStringList.add(tupletString);
				}
			}
		}
	}

    /**
     * keyNo must be 0..11; callers pass values already reduced modulo 12.
     */
    public String getNoteName(int keyNo) {
        String[] noteNameArray = new String[] {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
        return noteNameArray[keyNo];
    }

	/**
	 * Lays keys out in abstract units and scales them by the smaller of the width and height
	 * ratios, so the 49.25 x 18 unit keyboard fits the view, centred horizontally and pinned to
	 * the top. Example: for a 985 x 500 view the ratios are about 20 and 27.8, so the ratio is 20
	 * and the keyboard is 985 x 360 pixels.
	 */
	private PointF createRectMap(int canvasWidth, int canvasHeight) {
		float tmpRatio = canvasWidth / 49.250004f;

		// タテ基準
		float ratio = canvasHeight / 18f;
		// ヨコ基準になる場合判定
		if (tmpRatio < ratio) {
			ratio = tmpRatio;
		}

		float keyboardWidth = 49.250004f * ratio;
		float keyboardHeight = 18f * ratio;

		// 左右センタリングのオフセット
		float offsetX = (canvasWidth - keyboardWidth) / 2f;

		rectMap = new LinkedHashMap<>();

		float x = 0f;
		float xB = 0;

		// Every key gets an upper rectangle, placed left to right. One octave of upper widths sums
		// to 15.25, plus twelve 0.1 gaps, giving 16.45 units per octave. Three octaves minus the
		// last gap give 49.25, the same total as the 21 lower rectangles: 21 * 2.35 - 0.1.
		for (int i=0; i<36; i++) {
			int octave = i / 12;
			float noteWidth = 1.25f;
			float noteHeight = 10.0f;
			String noteName = getNoteName(i % 12);
            List<RectF> rectList = new ArrayList<>();
			if (noteName.contains("#")) {
				noteWidth = 1.4f;
				noteHeight = 9.9f;
			}
			else if (noteName.equals("F") || noteName.equals("B")) {
				noteWidth = 1.15f;
			}
			else if (noteName.equals("G") ||noteName.equals("A")) {
				noteWidth = 1.1f;
			}

			RectF rect = new RectF(offsetX + x * ratio, 0f, offsetX + (x + noteWidth) * ratio, noteHeight * ratio);
			x += (noteWidth + 0.1f);
            rectList.add(rect);

			if (!noteName.contains("#")) {
				// 黒鍵の分があるので段違い
				rect = new RectF(offsetX + xB * ratio, 10.0f * ratio, offsetX + (xB + 2.25f) * ratio, 15f * ratio);
				// Only natural keys advance xB, so the lower row packs the 2.25-unit rectangles
				// side by side.
				xB += (2.25f + 0.1f);
                rectList.add(rect);
			}

            rectMap.put(noteName + octave, rectList);
		}

        // The strips start at the octave origins 0, 16.45 and 32.9. Each is 16.35 units wide, the
        // span of one octave's upper row. The strips are inset 3 pixels at the top and bottom of
        // the 15..18 unit band, which keeps them off the lower key row.
        hojoLine1 = new RectF(offsetX + (0f * ratio), (15f * ratio) + 3f, offsetX + (0f + 16.35f) * ratio, 18f * ratio - 3f);
        hojoLine2 = new RectF(offsetX + (16.45f * ratio), (15f * ratio) + 3f, offsetX + (16.45f + 16.35f) * ratio, 18f * ratio - 3f);
        hojoLine3 = new RectF(offsetX + (32.9f * ratio), (15f * ratio) + 3f, offsetX + (32.9f + 16.35f) * ratio, 18f * ratio - 3f);

		return new PointF(keyboardWidth, keyboardHeight);
	}

	/**
	 * Setting answerNoteInfo sends playSound down its single-note branch and makes onDraw colour
	 * this key; it is cleared 500 ms later. While it is non-empty, onTouchEvent returns false
	 * without tracking the gesture.
	 */
	public void touchKey(String keyInfo) {
		this.answerNoteInfo = keyInfo;
		playSound();
		invalidate();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				KeyboardView.this.answerNoteInfo = "";
				invalidate();
			}
		}, 500);
	}

	/**
	 * Stores the list, updates sounds and redraws only when the list differs in length or in any
	 * position, so repeated ACTION_MOVE events do not restart notes. Lists built by onTouchEvent
	 * follow rectMap order, so the same held keys always compare equal.
	 */
	public void touchKey(List<String> keyInfoList) {
		boolean flg = false;
		if (this.noteInfoList.size() != keyInfoList.size()) {
			flg = true;
		}
		else {
			for (int i=0; i<keyInfoList.size(); i++) {
				if (!this.noteInfoList.get(i).equals(keyInfoList.get(i))) {
					flg = true;
					break;
				}
			}
		}
		if (flg) {
			this.noteInfoList = keyInfoList;
			playSound();
			invalidate();
		}
	}

	/**
	 * When MainActivity reports the sound pool dead, this only notifies soundPoolListener.
	 * Otherwise a pending answer note plays and is stopped 500 ms later. With no answer note, the
	 * held keys are compared with playFlg. Example: playFlg has 0 and 4 set and the list is
	 * ["E0","G0"]; key 0 stops, key 7 starts and key 4 is left alone.
	 */
	private void playSound() {
		if (MainActivity.deadSoundPool()) {
			if (soundPoolListener != null) {
				soundPoolListener.dead();
			}
		}
		else {
			if (!answerNoteInfo.equals("")) {
				// The last character is taken as the octave, so note strings must end in a single
				// digit.
				String octave = answerNoteInfo.substring(answerNoteInfo.length() - 1, answerNoteInfo.length());
				int octaveNo = Integer.parseInt(octave);
				String noteName = answerNoteInfo.substring(0, answerNoteInfo.length() - 1);
				int noteNo = getNoteNo(noteName);

				// The Runnable captures this value, so the delayed stop hits this note even if
				// answerNoteInfo changes first.
				final int keyNo = octaveNo * 12 + noteNo;
				MainActivity.playSound(keyNo);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
						MainActivity.stopSound(keyNo);
                    }
                }, 500);
			}
			else {
				// Rebuilt from scratch on each call, so any key absent from noteInfoList counts as
				// released.
				boolean[] pressFlg = new boolean[36];
				for (String noteInfo: noteInfoList) {
					String octave = noteInfo.substring(noteInfo.length() - 1, noteInfo.length());
					int octaveNo = Integer.parseInt(octave);
					String noteName = noteInfo.substring(0, noteInfo.length() - 1);
					int noteNo = getNoteNo(noteName);
					pressFlg[octaveNo * 12 + noteNo] = true;
				}

				for (int i=0; i<playFlg.length; i++) {
					if (playFlg[i] != pressFlg[i]) {
						if (pressFlg[i]) {
							MainActivity.playSound(i);
						}
						else {
							MainActivity.stopSound(i);
						}
						playFlg[i] = pressFlg[i];
					}
				}
			}
		}
	}

	/**
	 * Paints the background, the keys, the answer labels and then the three strips, in that order,
	 * so labels sit on top of the key fills. The answer key and held keys take their octave
	 * colour; other sharps are black and other naturals white.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();

		// keyboardSize is set only here, together with rectMap.
		if (rectMap == null) {
			keyboardSize = createRectMap(width, height);
		}

		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		// 背景
		paint.setColor(Color.BLACK);
		canvas.drawRect(0, 0, width, height, paint);

		// Keyboard area
		paint.setColor(Color.GRAY);
		// This offset is recomputed from the current width; it matches the key rectangles only
		// while the width equals the one used when rectMap was built.
		float offsetX = (width - keyboardSize.x) / 2f;
		canvas.drawRect(offsetX, 0, offsetX + keyboardSize.x, keyboardSize.y, paint);

		paint.setTextSize(13 * density);

		// Keys
		Iterator<String> keys = rectMap.keySet().iterator();
		while (keys.hasNext()) {
			String noteInfo = keys.next();

			if (noteInfo.equals(answerNoteInfo)) {
				String octave = noteInfo.substring(noteInfo.length() - 1, noteInfo.length());
				int octaveNo = Integer.parseInt(octave);
				int octaveColor = octaveColorArray[octaveNo];
				paint.setColor(octaveColor);
			}
			else if (noteInfoList.contains(noteInfo)) {
				String octave = noteInfo.substring(noteInfo.length() - 1, noteInfo.length());
				int octaveNo = Integer.parseInt(octave);
				int octaveColor = octaveColorArray[octaveNo];
				paint.setColor(octaveColor);
			}
			else {
				if (noteInfo.contains("#")) {
					paint.setColor(Color.BLACK);
				} else {
					paint.setColor(Color.WHITE);
				}
			}

            List<RectF> rectList = rectMap.get(noteInfo);
            for (RectF rect: rectList) {
                canvas.drawRect(rect, paint);
            }

            List<String> tupletStringList = answerMap.get(noteInfo);
            if (tupletStringList != null) {
				RectF rect;
				// Sharps have one rectangle and label it. Naturals label their lower rectangle at
				// index 1.
				if (rectList.size() == 1) {
					rect = rectList.get(0);
				}
				else {
					rect = rectList.get(1);
				}

                String octaveString = noteInfo.substring(noteInfo.length() - 1, noteInfo.length());
                int octaveNo = Integer.parseInt(octaveString);
				int octaveColor = octaveColorArray[octaveNo];

				String keyString = noteInfo.substring(0, noteInfo.length() - 1);

				// Tuplet numbers are stacked above the note name only when there is more than one
				// tuplet. Each is drawn twice: first a 6-pixel black stroke as an outline, then an
				// octave-coloured fill. Rows rise from 23 * density in steps of 12 * density, so
				// the last entry sits lowest. With three entries at density 2, the baselines are
				// 94, 70 and 46 pixels above rect.bottom.
				if (this.tupletSize > 1) {
					int rowCnt = tupletStringList.size();

					for (int i = 0; i < rowCnt; i++) {

						paint.setStyle(Paint.Style.FILL_AND_STROKE);
						paint.setStrokeWidth(6);
						paint.setColor(Color.BLACK);
						Typeface bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
						paint.setTypeface(bold);

						String tupletString = tupletStringList.get(i);
						float w2 = paint.measureText(tupletString);

						float x2 = ((rect.left + rect.right) - w2) / 2;
						float y2 = rect.bottom - (23 * density) - (12 * density) * (rowCnt - 1 - i);
						canvas.drawText(tupletString, x2, y2, paint);

						paint.setStyle(Paint.Style.FILL_AND_STROKE);
						paint.setStrokeWidth(0);
						paint.setColor(octaveColor);
						bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
						paint.setTypeface(bold);

						canvas.drawText(tupletString, ((rect.left + rect.right) - w2) / 2, rect.bottom - (23 * density) - (12 * density) * (rowCnt - 1 - i), paint);
					}
				}

				// The note name uses the same outline-then-fill pair, with its baseline 5 *
				// density above the bottom of the rectangle.
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setStrokeWidth(6);
				paint.setColor(Color.BLACK);
				Typeface bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
				paint.setTypeface(bold);

                float w2 = paint.measureText(keyString);
                canvas.drawText(keyString, ((rect.left + rect.right) - w2) / 2, rect.bottom - (5 * density), paint);

				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setStrokeWidth(0);
				paint.setColor(octaveColor);
				bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
				paint.setTypeface(bold);

                canvas.drawText(keyString, ((rect.left + rect.right) - w2) / 2, rect.bottom - (5 * density), paint);
            }
		}

        // The caption baseline below works out to the strip centre plus 8.5 * density.
        paint.setTextSize(23 * density);
        Typeface normal = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        paint.setTypeface(normal);

		// An enabled strip is filled in its octave colour, outlined in gray and captioned with
		// hojoString; a disabled strip is plain gray.
		if (hojoLine1Flg) {
			paint.setColor(octaveColorArray[0]);
		}
		else {
			paint.setColor(Color.GRAY);
		}
		canvas.drawRect(hojoLine1, paint);
		if (hojoLine1Flg) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
			paint.setColor(Color.GRAY);
			canvas.drawRect(hojoLine1, paint);

			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeWidth(0);
			paint.setColor(Color.BLACK);

			float w2 = paint.measureText(hojoString);
			canvas.drawText(hojoString, ((hojoLine1.left + hojoLine1.right) - w2) / 2, (hojoLine1.top + hojoLine1.bottom + 17 * density) / 2, paint);
		}

		if (hojoLine2Flg) {
			paint.setColor(octaveColorArray[1]);
		}
		else {
			paint.setColor(Color.GRAY);
		}
		canvas.drawRect(hojoLine2, paint);
		if (hojoLine2Flg) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
			paint.setColor(Color.GRAY);
			canvas.drawRect(hojoLine2, paint);

			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeWidth(0);
			paint.setColor(Color.BLACK);

			float w2 = paint.measureText(hojoString);
			canvas.drawText(hojoString, ((hojoLine2.left + hojoLine2.right) - w2) / 2, (hojoLine2.top + hojoLine2.bottom + 17 * density) / 2, paint);
		}

		if (hojoLine3Flg) {
			paint.setColor(octaveColorArray[2]);
		}
		else {
			paint.setColor(Color.GRAY);
		}
		canvas.drawRect(hojoLine3, paint);
		if (hojoLine3Flg) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
			paint.setColor(Color.GRAY);
			canvas.drawRect(hojoLine3, paint);

			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeWidth(0);
			paint.setColor(Color.BLACK);

			float w2 = paint.measureText(hojoString);
			canvas.drawText(hojoString, ((hojoLine3.left + hojoLine3.right) - w2) / 2, (hojoLine3.top + hojoLine3.bottom + 17 * density) / 2, paint);
		}
	}

	/**
	 * Each event rescans all pointers against every key rectangle and rebuilds the held-key list
	 * from scratch, so slides between keys and extra fingers need no per-pointer state.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (stopFlg) {
			return true;
		}

        if (rectMap == null) {
            return true;
        }

		// During the 500 ms answer highlight, the event is left unconsumed and nothing here runs.
		if (!"".equals(answerNoteInfo)) {
			return false;
		}

		int action = event.getActionMasked();
		int index = event.getActionIndex();
		int pointerCount = event.getPointerCount();

		List<String> tmpNoteInfoList = new ArrayList<>();
		Set<Map.Entry<String, List<RectF>>> nameKeySet = rectMap.entrySet();
		Iterator<Map.Entry<String, List<RectF>>> iterator = nameKeySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, List<RectF>> entry = iterator.next();
			String noteName = entry.getKey();
            List<RectF> rectList = entry.getValue();
            for (RectF rect: rectList) {
                for (int i = 0; i < pointerCount; i++) {
                    // The pointer being released, or any pointer of a cancelled gesture, no longer presses a key
                    if (action == MotionEvent.ACTION_CANCEL || ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) && i == index)) {
                        continue;
                    }
                    if (rect.contains(event.getX(i), event.getY(i))) {
						// Only the pointer that produced ACTION_DOWN, the first finger, can
						// answer. touchKey sets answerNoteInfo, so this event stops collecting
						// held keys after that.
						if (answerFlg && i == index && action == MotionEvent.ACTION_DOWN) {
							touchKey(noteName);
							if (keyboardListener != null) {
								String octaveString = noteName.substring(noteName.length() - 1, noteName.length());
								// Example: "A#1" gives 1 * 12 + 10 = 22.
								int noteNo = Integer.parseInt(octaveString) * 12 + getNoteNo(noteName.substring(0, noteName.length() - 1));
								keyboardListener.answer(noteNo);
							}
						}
						if ("".equals(answerNoteInfo)) {
							tmpNoteInfoList.add(noteName);
						}
					}
                }
            }
		}
		if ("".equals(answerNoteInfo)) {
			touchKey(tmpNoteInfoList);
		}

        // Only the first finger's ACTION_DOWN can tap a strip, and only an enabled strip reports
        // its index 0, 1 or 2.
        for (int i=0; i<pointerCount; i++) {
            if (i == index && action == MotionEvent.ACTION_DOWN) {
                float x = event.getX(i);
                float y = event.getY(i);

                if (hojoLine1.contains(x, y)) {
                    if (hojoLine1Flg && keyboardListener != null) {
                        keyboardListener.hojo(0);
                    }
                }
                else if (hojoLine2.contains(x, y)) {
                    if (hojoLine2Flg && keyboardListener != null) {
                        keyboardListener.hojo(1);
                    }
                }
                else if (hojoLine3.contains(x, y)) {
                    if (hojoLine3Flg && keyboardListener != null) {
                        keyboardListener.hojo(2);
                    }
                }
            }
        }
		return true;
	}
}
