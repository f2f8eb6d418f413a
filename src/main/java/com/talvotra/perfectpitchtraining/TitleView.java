/*
 * Fills the view black and draws the title bitmap from the top-left corner, stretched to the
 * view's full height with its aspect ratio kept. The bitmap is decoded once, unscaled, so its own
 * pixel size sets the ratio.
 */
package com.talvotra.perfectpitchtraining;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class TitleView extends View {
	private Bitmap title;
	private Paint paint = new Paint();
	
	public TitleView(Context con){
		super(con);
	    BitmapFactory.Options opt = new BitmapFactory.Options();
	    opt.inScaled = false;
	    title = BitmapFactory.decodeResource(getResources(), R.drawable.title, opt);
	}
	
	@Override 
    protected void onDraw(Canvas canvas){
    	super.onDraw(canvas);
    	
	    int width = this.getWidth();
		int height = this.getHeight();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
	    paint.setColor(Color.BLACK);
	    canvas.drawRect(0, 0, width, height, paint);
	    
	    int x = title.getWidth();
	    int y = title.getHeight();
	    Rect src = new Rect(0,0,x,y);
	    // Integer maths truncates the width; an 800x200 bitmap in a 300-high view gets 800*300/200
	    // = 1200.
	    RectF dst = new RectF(0,0,x*height/y,height);
	    canvas.drawBitmap(title, src, dst, paint);
    }
}
