/*
 * Draws a button entirely on the canvas: a flat background, a rounded body with light gradients on
 * the top and left and shading on the bottom and right, an outline, a translucent press overlay
 * and centered text. The setters only store colors and sizes in fields that onDraw reads. The
 * two-argument size setters convert their value to pixels through changeSize, and the one-argument
 * ones take pixels as given, except setTextSize, which treats its value as sp. onTouchEvent keeps
 * a pressed flag that onDraw uses for the overlay, then passes the event on to the normal button
 * handling.
 */
package com.talvotra.perfectpitchtraining;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

public class CustomButton extends AppCompatButton {
	private Paint paint = new Paint();
	/**
	 * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL; while it is set and the button
	 * is enabled, onDraw paints the blue press overlay.
	 */
	private boolean touchDownFlg = false;
	/**
	 * Pixels per dip supplied by the creator; changeSize uses it for COMPLEX_UNIT_DIP in place of
	 * the display metrics.
	 */
	private float density;

	private int backgroundColor = Color.WHITE;
	private int buttonColor = Color.WHITE;
	private int strokeColor = Color.BLACK;
	private int textColor = Color.BLACK;
	/**
	 * The size fields hold pixels. margin insets the body from every view edge, and both margin
	 * and shadowWidth are measured from the view edge when the gradient bands are placed.
	 */
	private float margin = 15;
	private float strokeWidth = 3;
	private float shadowWidth = 3;
	private float textSize = 50;
	private float textVerticalAdd = 0;
	private float round = 5;

	public CustomButton(Context context, float density) {
		super(context);
		this.density = density;
	}

	/**
	 * Only records the color of the full-view fill in onDraw; super is not called, so the view's
	 * own background stays as it was, and no redraw is requested.
	 */
	@Override
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setButtonColor(int buttonColor) {
		this.buttonColor = buttonColor;
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}

	/**
	 * Only records the color onDraw uses for enabled text; the TextView text color is not changed
	 * and no redraw is requested.
	 */
	@Override
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setMargin(int unit, float margin) {
		this.margin = changeSize(unit, margin);
	}

	public void setMargin(float margin) {
		this.margin = margin;
	}

	public void setStrokeWidth(int unit, float strokeWidth) {
		this.strokeWidth = changeSize(unit, strokeWidth);
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public void setShadowWidth(int unit, float shadowWidth) {
		this.shadowWidth = changeSize(unit, shadowWidth);
	}

	public void setShadowWidth(float shadowWidth) {
		this.shadowWidth = shadowWidth;
	}

	/**
	 * Passes the size on to TextView so its own measuring matches, and keeps the pixel value for
	 * the Paint that onDraw draws the text with.
	 */
	@Override
	public void setTextSize(int unit, float textSize) {
		super.setTextSize(unit, textSize);
		this.textSize = changeSize(unit, textSize);
	}

	/**
	 * Follows TextView's rule that a unitless size is in sp, so with a scaledDensity of 3 a value
	 * of 16 becomes 48 px.
	 */
	@Override
	public void setTextSize(float textSize) {
		super.setTextSize(textSize);
		this.textSize = changeSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	}

	public void setTextVerticalAdd(int unit, float textVerticalAdd) {
		this.textVerticalAdd = changeSize(unit, textVerticalAdd);
	}

	public void setTextVerticalAdd(float textVerticalAdd) {
		this.textVerticalAdd = textVerticalAdd;
	}

	public void setRound(int unit, float round) {
		this.round = changeSize(unit, round);
	}

	public void setRound(float round) {
		this.round = round;
	}

	/**
	 * Converts a value in the given TypedValue unit to pixels. Physical units use the horizontal
	 * dpi, so at xdpi 420 a value of 12 pt gives 12 × 420 / 72 = 70 px. PX and any unknown unit
	 * return the value unchanged.
	 */
	private float changeSize(int unit, float value) {
		Context context = getContext();
		Resources resources = (context == null ? Resources.getSystem() : context.getResources());
		DisplayMetrics metrics = resources.getDisplayMetrics();

		switch (unit) {
			case TypedValue.COMPLEX_UNIT_PT:        //1ポイントは1/72インチ
				value *= metrics.xdpi * (1.0f / 72);
				break;
			case TypedValue.COMPLEX_UNIT_MM:        //1mmはほぼ0.03937008インチ
				value *= metrics.xdpi * (1.0f / 25.4f);
				break;
			case TypedValue.COMPLEX_UNIT_IN:        //1インチのピクセル数
				value *= metrics.xdpi;
				break;
			case TypedValue.COMPLEX_UNIT_SP:        //文字サイズを基準とする画面密度（scaledDensity）
				value *= metrics.scaledDensity;
				break;
			case TypedValue.COMPLEX_UNIT_DIP:       //画面密度(画面サイズ)を基準に自動調整
				value *= density;
				break;
			case TypedValue.COMPLEX_UNIT_PX:
			default:
				break;
		}
		return value;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// super draws the standard button first; the full-view fill below paints over it wherever
		// backgroundColor is opaque.
		super.onDraw(canvas);

		// 幅・高さ取得
		int w = getWidth();
		int h = getHeight();

		// 背景
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(backgroundColor);
		canvas.drawRect(0, 0, w, h, paint);

		// ボタンの本体色
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL);
		// A disabled button uses light gray for its body, and all the shading below is derived
		// from this chosen color.
		if (isEnabled()) {
			paint.setColor(buttonColor);
		} else {
			paint.setColor(Color.LTGRAY);
		}
		int red = Color.red(paint.getColor());
		int green = Color.green(paint.getColor());
		int blue = Color.blue(paint.getColor());
		// The high2 channels move the body color 70% of the way toward white: a red channel of 100
		// becomes 255 - (int)(155 × 0.3) = 209.
		int high2red = 255 - (int) ((255 - red) * 0.3f);
		int high2green = 255 - (int) ((255 - green) * 0.3f);
		int high2blue = 255 - (int) ((255 - blue) * 0.3f);
		// The low1 channels keep 65% of each channel, so 100 becomes 65; the bottom and right
		// bands use this darker tone.
		int low1red = (int) (red * 0.65f);
		int low1green = (int) (green * 0.65f);
		int low1blue = (int) (blue * 0.65f);
		RectF rect = new RectF(margin,
				margin,
				w - margin,
				h - margin);
		canvas.drawRoundRect(rect, round, round, paint);

		// Bottom shading is transparent at y = h - shadowWidth and reaches alpha 160 at y = h -
		// margin, clamped beyond those lines; the right band below does the same along x.
		LinearGradient lg = new LinearGradient(
				w / 2,
				h - shadowWidth,
				w / 2,
				h - margin,
				Color.argb(0, low1red, low1green, low1blue),
				Color.argb(160, low1red, low1green, low1blue),
				Shader.TileMode.CLAMP);
		paint.setShader(lg);
		RectF rect6 = new RectF(margin,
				h - shadowWidth,
				w - margin,
				h - margin);
		canvas.drawRoundRect(rect6, round, round, paint);
		lg = new LinearGradient(w - shadowWidth,
				h / 2,
				w - margin,
				h / 2,
				Color.argb(0, low1red, low1green, low1blue),
				Color.argb(160, low1red, low1green, low1blue),
				Shader.TileMode.CLAMP);
		paint.setShader(lg);
		RectF rect7 = new RectF(w - shadowWidth,
				margin,
				w - margin,
				h - margin);
		canvas.drawRoundRect(rect7, round, round, paint);

		// The top and left highlights run the other way: opaque light tone at the margin line,
		// fading to transparent at shadowWidth.
		lg = new LinearGradient(w / 2,
				margin,
				w / 2,
				shadowWidth,
				Color.argb(255, high2red, high2green, high2blue),
				Color.argb(0, high2red, high2green, high2blue),
				Shader.TileMode.CLAMP);
		paint.setShader(lg);
		RectF rect8 = new RectF(margin,
				margin,
				w - margin,
				shadowWidth);
		canvas.drawRoundRect(rect8, round, round, paint);

		lg = new LinearGradient(margin,
				h / 2,
				shadowWidth,
				h / 2,
				Color.argb(255, high2red, high2green, high2blue),
				Color.argb(0, high2red, high2green, high2blue),
				Shader.TileMode.CLAMP);
		paint.setShader(lg);
		RectF rect9 = new RectF(margin,
				margin,
				shadowWidth,
				h - margin);
		canvas.drawRoundRect(rect9, round, round, paint);

		// A white radial glow, centered 0.55 × shadowWidth from the top-left view corner and
		// fading out over the same radius, is drawn only inside the top-left corner rectangle.
		RadialGradient rg1 = new RadialGradient(shadowWidth * 0.55f,
				shadowWidth * 0.55f,
				shadowWidth * 0.55f,
				Color.argb(160, 255, 255, 255),
				Color.argb(0, 255, 255, 255),
				Shader.TileMode.CLAMP);
		paint.setShader(rg1);
		RectF rect1 = new RectF(margin,
				margin,
				shadowWidth,
				shadowWidth);
		canvas.drawRoundRect(rect1, round, round, paint);

		// Clears the gradient so the outline and the text are drawn in flat colors and not through
		// the last shader.
		paint.setShader(null);

		// 外枠
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(strokeColor);
		paint.setStrokeWidth(strokeWidth);
		// A stroke is centered on its path, so growing the rectangle by half the stroke width puts
		// the whole outline just outside the body edge.
		RectF rect10 = new RectF(margin - strokeWidth / 2,
				margin - strokeWidth / 2,
				w - margin + strokeWidth / 2,
				h - margin + strokeWidth / 2);
		canvas.drawRoundRect(rect10, round, round, paint);

		// 選択時
		if (isEnabled() && touchDownFlg) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setColor(Color.argb(128, 0, 198, 255));
			RectF rect11 = new RectF(round / 2,
					round / 2,
					w - round / 2,
					h - round / 2);
			canvas.drawRoundRect(rect11, round, round, paint);
		}

		// ボタンのテキスト
		paint.setStyle(Paint.Style.FILL);
		if (isEnabled()) {
			paint.setColor(textColor);
		} else {
			paint.setColor(Color.GRAY);
		}
		paint.setTextSize(textSize);
		String text = getText().toString();
		float textWidth = paint.measureText(text);
		// The measured text width centers the text horizontally. Because ascent is negative, a
		// baseline at h/2 minus half of (descent + ascent) centers the glyph box vertically, and
		// textVerticalAdd then moves it down by that many pixels.
		canvas.drawText(text, w / 2 - textWidth / 2,
				h / 2 - (paint.descent() + paint.ascent()) / 2.0f + textVerticalAdd,
				paint);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled button returns false, so it neither shows the press overlay nor clicks.
		if (!isEnabled()) return false;

		// Moves are not handled, so the overlay stays on while a finger slides off the button,
		// until it lifts or the gesture is cancelled; the flag checks make each change redraw only
		// once.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:  //1番目の指が押下したときの処理
				if (!touchDownFlg) {
					touchDownFlg = true;
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP: //最後の指が離れたときの処理
				if (touchDownFlg) {
					touchDownFlg = false;
					invalidate();
				}
				break;
			case MotionEvent.ACTION_CANCEL: //UPイベントが発生しないような特殊な状況。システムがジェスチャをキャンセルしたとき
				if (touchDownFlg) {
					touchDownFlg = false;
					invalidate();
				}
				break;
		}
		// The pressed flag is kept separately from the click logic, which still runs in super.
		return super.onTouchEvent(event);
	}
}
