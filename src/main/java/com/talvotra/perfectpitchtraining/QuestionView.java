/*
 * Draws a scaled table with one row per question, a title cell, and one cell per note. Answers are
 * shown for rows before answerDisplayNo, and the yajirushi bitmap is placed beside a chosen row.
 * setQuestionArray sizes answerArray to match and fills it with -1, which marks an unanswered
 * cell. getAnswerArray returns that same array, so writes to it show on the next draw. onDraw fits
 * a 750 x 300 design space to the view and colours each answer by the octave of the question note.
 */
package com.talvotra.perfectpitchtraining;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class QuestionView extends View {

    private Paint paint = new Paint();

	/**
	 * Only rows with an index below this value show answers; -1 or 0 hides them all.
	 */
	private int answerDisplayNo = -1;
	private int yajirushiNo = -1;
	private int[][] questionArray;
	private int[][] answerArray;
	private String[] titleArray;
    private int[] octaveColorArray = new int[] {Color.GREEN, Color.RED, Color.YELLOW};

	private Bitmap yajirushi;

	private Context context;

	private String[] ordinalNumberArray;

	@SuppressLint("NewApi")
	public QuestionView(Context context) {
		super(context);
		this.context = context;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Load the bitmap without density scaling
		options.inScaled = false;
		yajirushi = BitmapFactory.decodeResource(getResources(), R.drawable.yajirushi, options);

		ordinalNumberArray = new String[] {
			context.getString(R.string.ordinal_number1),
			context.getString(R.string.ordinal_number2),
			context.getString(R.string.ordinal_number3),
			context.getString(R.string.ordinal_number4),
			context.getString(R.string.ordinal_number5),
		};
	}

	/**
	 * Every row must have the length of row 0, and there can be at most five rows because titles
	 * take their ordinal from ordinalNumberArray. Passing null clears the question but leaves
	 * answerArray and titleArray unchanged.
	 */
	public void setQuestionArray(int[][] questionArray) {
		this.questionArray = questionArray;
		if (questionArray == null) {
			return;
		}
		answerArray = new int[questionArray.length][questionArray[0].length];
		for (int i=0; i<answerArray.length; i++) {
			for (int j=0; j<answerArray[0].length; j++) {
				answerArray[i][j] = -1;
			}
		}

		String title;
		// Rows of one entry get the single-note title; wider rows get the chord title.
		if (questionArray[0].length == 1) {
			title = context.getString(R.string.question_view_title_note);
		}
		else {
			title = context.getString(R.string.question_view_title_chord);
		}

		titleArray = new String[questionArray.length];
		for (int i=0; i<questionArray.length; i++) {
			titleArray[i] = context.getString(R.string.question_view_title, ordinalNumberArray[i], title);
		}
	}

	public int[][] getQuestionArray() {
		return questionArray;
	}

	public int[][] getAnswerArray() {
		return answerArray;
	}

	public void setAnswerDisplayNo(int answerDisplayNo) {
		this.answerDisplayNo = answerDisplayNo;
	}

	public void setYajirushiNo(int yajirushiNo) {
		this.yajirushiNo = yajirushiNo;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();

		float xRatio = w / 750f;
		float yRatio = h / 300f;
		// Example: a 1500 x 450 view gives xRatio 2 and yRatio 1.5, so it uses 1.5. The background
		// then spans w / ratio by h / ratio units, which covers the whole view.
		float ratio = xRatio < yRatio ? xRatio : yRatio;
		canvas.scale(ratio, ratio);

		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		// 背景
		paint.setColor(Color.BLACK);
		canvas.drawRect(0, 0, w / ratio, h / ratio, paint);

		if (questionArray == null) {
			return;
		}

		int row = questionArray.length;
		int col = questionArray[0].length;

		// Each row is 55 units tall. The title cell spans x 80..340, and each note cell is 80
		// units wide starting at 340.
		int height = row * 55;
		paint.setColor(Color.WHITE);

		canvas.drawLine(80, 0, 340 + 80 * col, 0, paint);
		for(int i=0; i<row; i++){
			paint.setColor(Color.BLUE);

			canvas.drawRect(80, i * 55 + 1, 340, i * 55 + 55 , paint);

			paint.setColor(Color.WHITE);
			canvas.drawLine(80, i * 55 + 55, 340 + 80 * col, i * 55 + 55, paint);
		}

		paint.setColor(Color.WHITE);
		canvas.drawLine(80, 0, 80, height, paint);
		canvas.drawLine(340, 0, 340, height, paint);
		for(int i=0; i<col; i++){
			canvas.drawLine(420 + 80 * i, 0, 420 + 80 * i, height, paint);
		}

		paint.setTextSize(45);
		for(int i=0; i<row; i++){
			float w2 = paint.measureText(titleArray[i]);
			canvas.drawText(titleArray[i], 210 - w2 / 2, 45 + 55 * i, paint);
		}

        String[] noteNameArray = new String[] {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
		for(int i=0; i<row; i++){
			if (i >= answerDisplayNo) {
				break;
			}
			for(int j=0; j<col; j++){
				String answer = "?";
				int keyNo = answerArray[i][j];

				if (keyNo != -1) {
					int noteNo = keyNo % 12;
                    answer = noteNameArray[noteNo];
				}
				float w2 = paint.measureText(answer);

				// The colour follows the question note's octave, so question values must lie in
				// 0..35.
				int octave = questionArray[i][j] / 12;
				int octaveColor = octaveColorArray[octave];

				paint.setColor(octaveColor);
				canvas.drawText(answer, 350 + 80 * j + 30 - w2 / 2, 45 + 55 * i, paint);
			}
		}

		if (yajirushiNo != -1) {
			// The bitmap is drawn at y = 55 * (yajirushiNo - 1), so value 1 lines up with the
			// first row's top.
			canvas.drawBitmap(yajirushi, 15, 0 + 55 * yajirushiNo - 55, paint);
		}
	}
}
