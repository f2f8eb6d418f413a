/*
 * Shows a result panel on black. Three stars slide in from the right one after another, a
 * "perfect" banner follows when all three are earned, and three lines of text are drawn. A
 * runnable started in the constructor invalidates every 100 ms while the view is attached, and
 * each onDraw moves the sliding items one step, so the animation speed follows that loop. setScore
 * decides how many stars are drawn filled, and the filled stars and the banner change their look
 * every 100 ms by the clock.
 */
package com.talvotra.perfectpitchtraining;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Result panel. Three stars and a banner slide in from the right, and a loop redraws every 100 ms
 * while the view is attached.
 */
public class DialogStarView extends View {
	private String message1 = "";
	private String message2 = "";
	private String message3 = "";
	/**
	 * Five banner frames, shown in turn by the clock.
	 */
	private Bitmap[] perfectArray;

	private Paint paint = new Paint();

	/**
	 * Starting x of each star and of the banner; each slides left to w / 2 - 350 plus its matching
	 * xEnd offset.
	 */
	private float x1 = 1500f;
	private float y1 = 160f;
	private float x2 = 1500f;
	private float y2 = 160f;
	private float x3 = 1500f;
	private float y3 = 160f;
	private float x4 = 2000f;
	private float xEnd1 = 0f;
	private float xEnd2 = 170f;
	private float xEnd3 = 340f;
	private float xEnd4 = 450f;

	private int starCount = 0;

	@SuppressLint("NewApi")
	public DialogStarView(Context context) {
		super(context);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// inScaled false keeps the bitmaps at their raw pixel size instead of scaling them to the
		// screen density.
		options.inScaled = false;
		perfectArray = new Bitmap[5];
		perfectArray[0] = BitmapFactory.decodeResource(getResources(), R.drawable.perfect_r, options);
		perfectArray[1] = BitmapFactory.decodeResource(getResources(), R.drawable.perfect_y, options);
		perfectArray[2] = BitmapFactory.decodeResource(getResources(), R.drawable.perfect_g, options);
		perfectArray[3] = BitmapFactory.decodeResource(getResources(), R.drawable.perfect_w, options);
		perfectArray[4] = BitmapFactory.decodeResource(getResources(), R.drawable.perfect_b, options);

		post(new Runnable() {
			@Override
			public void run() {
				invalidate();
				// Re-posts itself only while the view is attached, so the loop ends once the view
				// is detached.
				if (isAttachedToWindow()) postDelayed(this, 100);
			}
		});
	}

	/**
	 * 描画処理
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 幅・高さ取得
		int w = getWidth();
		int h = getHeight();

		// 背景
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(Color.BLACK);
		canvas.drawRect(0, 0, w, h, paint);

		// X座標
		if (x1 > w / 2 - 350f + xEnd1) {
			x1 -= 100;
			if (x1 < w / 2 - 350f + xEnd1) {
				x1 = w / 2 - 350f + xEnd1;
			}
		} else if (x2 > w / 2 - 350f + xEnd2) {
			x2 -= 100;
			if (x2 < w / 2 - 350f + xEnd2) {
				x2 = w / 2 - 350f + xEnd2;
			}
		} else if (x3 > w / 2 - 350f + xEnd3) {
			x3 -= 100;
			if (x3 < w / 2 - 350f + xEnd3) {
				x3 = w / 2 - 350f + xEnd3;
			}
		} else if (x4 > w / 2 - 350f + xEnd4) {
			x4 -= 200;
			if (x4 < w / 2 - 350f + xEnd4) {
				x4 = w / 2 - 350f + xEnd4;
			}
		}

		// 星
		paint.setColor(Color.WHITE);
		long time = System.currentTimeMillis();

		drawStar(canvas, x1, y1, 55, starCount >= 1, time);
		drawStar(canvas, x2, y2, 55, starCount >= 2, time);
		drawStar(canvas, x3, y3, 55, starCount >= 3, time);

		// メッセージなど
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTextSize(45f);
		canvas.drawText(message1, 100f, 75f, paint);
		canvas.drawText(message2, w / 2 + 100, 275f, paint);
		canvas.drawText(message3, w / 2 + 100, 325f, paint);

		// 全問正解!!の星
		if (starCount == 3) {
			// Changes frame every 100 ms, looping over the five bitmaps.
			int bm_index = (int) (time / 100 % 5);
			canvas.drawBitmap(perfectArray[bm_index], x4, 115f, paint);
		}
	}

	/**
	 * 現在時刻を用いて最適な色の星描画
	 *
	 * @param centerX  星の中心位置X
	 * @param centerY  星の中心位置Y
	 * @param radius   星の中心から頂点までの長さ
	 * @param solidFlg trueで塗りつぶしの星を、falseでは星形の枠線を描画する。
	 */
	private void drawStar(Canvas canvas, float centerX, float centerY, float radius, boolean solidFlg, long time) {
		int alpha = 255;
		// A star fades in as it moves away from x = 1500: at x = 1200 alpha is 100, and it stays
		// at 255 from x = 735 leftward.
		float v = (1500f - centerX) / 3;
		if (v < 0) {
			alpha = 0;
		} else if (v <= 255) {
			alpha = (int) v;
		}

		if (!solidFlg) {
			paint.setColor(Color.argb(alpha, 238, 100, 0));
		} else {
			// Filled stars pulse pale, gold, deep gold, gold, pale in 100 ms steps; stars not
			// earned are drawn as orange outlines.
			long sec = time / 100 % 5;
			if (sec == 0) {
				paint.setColor(Color.argb(alpha, 252, 230, 152));
			} else if (sec == 1) {
				paint.setColor(Color.argb(alpha, 248, 200, 32));
			} else if (sec == 2) {
				paint.setColor(Color.argb(alpha, 244, 170, 0));
			} else if (sec == 3) {
				paint.setColor(Color.argb(alpha, 248, 200, 32));
			} else {
				paint.setColor(Color.argb(alpha, 252, 230, 152));
			}
		}
		if (solidFlg) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
		} else {
			paint.setStyle(Paint.Style.STROKE);
		}
		paint.setStrokeWidth(5f);

		// The inner vertices sit at 0.38 of the outer radius.
		float prpt_X = 0.38f;
		float prpt_Y = 0.38f;
		float rad_72 = (float) (2 * Math.PI * 72 / 360);
		float rad_144 = (float) (2 * Math.PI * 144 / 360);
		float temp_72X = radius;
		float temp_72Y = radius;
		float temp_144X = radius;
		float temp_144Y = radius;
		temp_72X *= Math.sin(rad_72);
		temp_72Y *= Math.cos(rad_72);
		temp_144X *= Math.sin(rad_144);
		temp_144Y *= Math.cos(rad_144);

		prpt_X = prpt_X * radius;
		prpt_Y = prpt_Y * radius;
		float temp_72prptX = prpt_X;
		float temp_72prptY = prpt_Y;
		float temp_144prptX = prpt_X;
		float temp_144prptY = prpt_Y;
		temp_72prptX *= Math.sin(rad_72);
		temp_72prptY *= Math.cos(rad_72);
		temp_144prptX *= Math.sin(rad_144);
		temp_144prptY *= Math.cos(rad_144);

		Path path = new Path();
		path.moveTo(centerX, centerY - radius);
		// Flipping the sign of the cosine puts the 144° and 72° inner points at 36° and 108° from
		// the top, halfway between the outer vertices at 0°, 72° and 144°.
		path.lineTo(centerX + temp_144prptX, centerY + temp_144prptY);
		path.lineTo(centerX + temp_72X, centerY - temp_72Y);
		path.lineTo(centerX + temp_72prptX, centerY + temp_72prptY);
		path.lineTo(centerX + temp_144X, centerY - temp_144Y);
		path.lineTo(centerX, centerY + prpt_Y);
		path.lineTo(centerX - temp_144X, centerY - temp_144Y);
		path.lineTo(centerX - temp_72prptX, centerY + temp_72prptY);
		path.lineTo(centerX - temp_72X, centerY - temp_72Y);
		path.lineTo(centerX - temp_144prptX, centerY + temp_144prptY);
		path.lineTo(centerX, centerY - radius);
		// Repeating the first edge makes the stroke meet itself at the top vertex with a join
		// instead of two loose ends.
		path.lineTo(centerX + temp_144prptX, centerY + temp_144prptY);

		canvas.drawPath(path, paint);
	}

	public void setMessage1(String message1) {
		this.message1 = message1;
	}

	public void setMessage2(String message2) {
		this.message2 = message2;
	}

	public void setMessage3(String message3) {
		this.message3 = message3;
	}

	/**
	 * A score of 10 or more earns three stars and the banner, 7 to 9 earns two, 4 to 6 earns one,
	 * and anything lower earns none.
	 */
	public void setScore(int score) {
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
}
