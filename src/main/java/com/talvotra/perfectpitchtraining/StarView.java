/*
 * Draws three five-pointed stars in a centred row over a solid colour, filling as many as
 * setStarCount asks from the left and outlining the rest; a count of -1 shows a dash instead. The
 * constructor starts a 100 ms invalidate loop, and onDraw passes one timestamp to every drawStar
 * call so all filled stars share a five-step colour pulse. The overridden setBackgroundColor only
 * stores the colour for onDraw and does not call the View version.
 */
package com.talvotra.perfectpitchtraining;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class StarView extends View {
	
	private Paint paint = new Paint();
	private int bg = Color.WHITE;
	/**
	 * -1 shows the dash; 0 to 3 fills that many stars, and any higher count fills all three.
	 */
	private int star = 0;
	/**
	 * Outer star radius; the star centres are also spaced 3*size apart.
	 */
	private int size = 18;
	
	public StarView(Context con){
		super(con);
	    
	    // Repaints every 100 ms to keep the star colours pulsing, until the view is detached.
	    post(new Runnable(){   
	        public void run()    {   
	           invalidate();
	           if (isAttachedToWindow()) postDelayed(this, 100);   
	        }   
	    }); 
	}
	@Override
	public void setBackgroundColor(int color){
		bg = color;
	}
	public void setStarCount(int n){
		star = n;
	}
	public void setStarSize(int n){
		size = n;
	}
	@Override 
    protected void onDraw(Canvas canvas){
    	super.onDraw(canvas);

	    int width = this.getWidth();
		int height = this.getHeight();
	    paint.setStyle(Paint.Style.FILL_AND_STROKE);
	    paint.setColor(bg);
	    canvas.drawRect(0, 0, width, height, paint);
	    if(star==-1){
	    	paint.setColor(Color.WHITE);
	    	paint.setTextSize(45);
	    	float length = paint.measureText("-");
	    	// The +19 lowers the baseline so the 45 px dash sits near the vertical middle.
	    	canvas.drawText("-", width/2-length/2, height/2+19, paint);
	    }else{
	    	long millis = System.currentTimeMillis();
	    	if(star>0)
	    		drawStar(canvas, width/2-size*3, height/2, size, true, millis);
	    	else
	    		drawStar(canvas, width/2-size*3, height/2, size, false, millis);
	    	if(star>1)
	    		drawStar(canvas, width/2, height/2, size, true, millis);
	    	else
	    		drawStar(canvas, width/2, height/2, size, false, millis);
	    	if(star>2)
	    		drawStar(canvas, width/2+size*3, height/2, size, true, millis);
	    	else
	    		drawStar(canvas, width/2+size*3, height/2, size, false, millis);
	    }
    }
    private void drawStar(Canvas canvas, float cx, float cy, float d, boolean coloring, long millis){
    	// Stars with centre x up to 735 are opaque and fade out by x 1500; for example, cx 1200
    	// gives (1500-1200)/3 = 100.
    	int alpha = (int)((1500-cx)/3);
    	if(alpha<0)alpha=0;
    	else if(alpha>255) alpha=255;
        if(coloring==false){
        	paint.setColor(Color.argb(alpha, 0xEE, 0x64, 0));
        }else{
        	// Steps every 100 ms through light, mid, deep, mid and light, a 500 ms pulse.
        	switch((int)(millis/100%5)){
        	case 0:
        		paint.setColor(Color.argb(alpha, 0xFC, 0xE6, 0x98));
        		break;
        	case 1:
        		paint.setColor(Color.argb(alpha, 0xF8, 0xC8, 0x20));
        		break;
        	case 2:
        		paint.setColor(Color.argb(alpha, 0xF4, 0xAA, 0));
        		break;
        	case 3:
        		paint.setColor(Color.argb(alpha, 0xF8, 0xC8, 0x20));
        		break;
        	case 4:
        		paint.setColor(Color.argb(alpha, 0xFC, 0xE6, 0x98));
        		break;
        	}
        }
	    if(coloring){
	        paint.setStyle(Paint.Style.FILL_AND_STROKE);
	    }else{
	    	paint.setStyle(Paint.Style.STROKE);
	    }
	    paint.setStrokeWidth(3);
	    
	    // outer and inner vertices at 72 and 144 degrees (in radians)
    	Path path = new Path();
	    // The inner vertices reuse the 72 and 144 degree terms with the y sign flipped, which
	    // places them at 108 and 36 degrees, at 0.38 of the outer radius.
	    float py1 = (float)(d*Math.cos(1.2566371f));
	    float px1 = (float)(d*Math.sin(1.2566371f));
	    float py2 = (float)(d*Math.cos(2.5132742f));
	    float px2 = (float)(d*Math.sin(2.5132742f));
	    float iY1 = (float)(0.38f*d*Math.cos(1.2566371f));
	    float iX1 = (float)(0.38f*d*Math.sin(1.2566371f));
	    float iY2 = (float)(0.38f*d*Math.cos(2.5132742f));
	    float iX2 = (float)(0.38f*d*Math.sin(2.5132742f));
	    path.moveTo(cx, cy-d);
	    path.lineTo(cx+iX2, cy+iY2);
	    path.lineTo(cx+px1, cy-py1);
	    path.lineTo(cx+iX1, cy+iY1);
	    path.lineTo(cx+px2, cy-py2);
	    path.lineTo(cx, cy+d*0.38f);
	    path.lineTo(cx-px2, cy-py2);
	    path.lineTo(cx-iX1, cy+iY1);
	    path.lineTo(cx-px1, cy-py1);
	    path.lineTo(cx-iX2, cy+iY2);
	    path.lineTo(cx,cy-d);
	    // Retracing the first edge makes the top point a stroke join instead of two open ends.
	    path.lineTo(cx+iX2, cy+iY2);
	    canvas.drawPath(path, paint);
    }
}
