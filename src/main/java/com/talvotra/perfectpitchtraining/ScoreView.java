/*
 * Draws an animated score panel in a 720x310 space: staff lines, a tempo readout, a wobbling
 * toonkigo bitmap and a grid of note bitmaps, with one row per polyphony step and one column per
 * tuplet step. The constructor's 100 ms invalidate loop makes onDraw the animation clock, and each
 * frame advances the drop-and-bounce state in onpuY and onpuV. Every setter calls reset so the
 * notes fall in again, and levelNo also sets the shown bpm and whether the onlyWhiteKey text
 * blinks.
 */
package com.talvotra.perfectpitchtraining;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class ScoreView extends View {
	private Paint paint = new Paint();
	private Bitmap toonkigo;
	private Bitmap[] onpuArray;
	private Bitmap onpuMin;
	private Rect onpuSrc;
	private RectF tempoOnpuDst;
	private int polyphonyNo = 1;
	private int tupletNo = 1;
	private int levelNo = 1;
	/**
	 * Each array has five entries, so tupletNo must stay within 1 to 5; polyphonyNo must too,
	 * because it indexes the five onpuArray bitmaps.
	 */
	private float onpuV[] = {0,0,0,0,0};
	private float onpuY[] = {400,500,600,700,800};
	private String onlyWhiteKey;
	
	
	@SuppressLint("NewApi")
	public ScoreView(Context con){
		super(con);
	    BitmapFactory.Options opt = new BitmapFactory.Options();
	    opt.inScaled = false;
	    toonkigo = BitmapFactory.decodeResource(getResources(), R.drawable.toonkigo_b, opt);
	    Bitmap onpu_y = BitmapFactory.decodeResource(getResources(), R.drawable.onpu_y, opt);
	    Bitmap onpu_p = BitmapFactory.decodeResource(getResources(), R.drawable.onpu_p, opt);
	    Bitmap onpu_g = BitmapFactory.decodeResource(getResources(), R.drawable.onpu_g, opt);
	    Bitmap onpu_b = BitmapFactory.decodeResource(getResources(), R.drawable.onpu_b, opt);
	    Bitmap onpu_r = BitmapFactory.decodeResource(getResources(), R.drawable.onpu_r, opt);
	    onpuArray = new Bitmap[] {onpu_y, onpu_p, onpu_g, onpu_b, onpu_r};
	    onpuMin = BitmapFactory.decodeResource(getResources(), R.drawable.onpu_min, opt);
	    
	    int onpuWidth = onpu_p.getWidth();
	    int onpuHeight = onpu_p.getHeight();
	    onpuSrc = new Rect(0, 0, onpuWidth, onpuHeight);
	    tempoOnpuDst = new RectF(600  ,27  ,600+onpuWidth*0.3f  ,27+onpuHeight*0.3f);

	    onlyWhiteKey = con.getString(R.string.only_white_key);
	    
	    // Repaints every 100 ms to animate, from the view's attach until it is detached.
	    post(new Runnable(){   
	        public void run()    {   
	           invalidate();
	           if (isAttachedToWindow()) postDelayed(this, 100);   
	        }   
	    }); 
	}
	public void setPolyphonyNo(int n){
		polyphonyNo = n;
		reset();
	}
	public int  getPolyphonyNo(){
		return polyphonyNo;
	}
	public void setTupletNo(int n){
		tupletNo = n;
		reset();
	}
	public int  getTupletNo(){
		return tupletNo;
	}
	public void setLevelNo(int n){
		levelNo = n;
		reset();
	}
	public int  getLevelNo(){
		return levelNo;
	}
	/**
	 * Speeds go back to zero and start heights are 100 apart, so each column lands after the one
	 * to its left.
	 */
	private void reset(){
		onpuV = new float[] {0,0,0,0,0};
		onpuY =  new float[] {400,500,600,700,800};
	}
	@Override 
    protected void onDraw(Canvas canvas){
    	super.onDraw(canvas);

	    int width = this.getWidth();
		int height = this.getHeight();
		// Drawing uses a 720x310 space scaled evenly. The background and lines divide by scale so
		// they still span the whole view.
		float scaleX = width/720f;
		float scaleY = height/310f;
		float scale = Math.min(scaleX, scaleY);
		canvas.scale(scale, scale);
	    
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
	    paint.setStrokeWidth(0);
	    paint.setColor(Color.BLACK);
	    canvas.drawRect(0, 0, width/scale, height/scale, paint);
	    
	    paint.setColor(Color.WHITE);
	    canvas.drawLine(0, 110, width/scale, 110, paint);
	    canvas.drawLine(0, 145, width/scale, 145, paint);
	    canvas.drawLine(0, 180, width/scale, 180, paint);
	    canvas.drawLine(0, 215, width/scale, 215, paint);
	    canvas.drawLine(0, 250, width/scale, 250, paint);
	    
	    paint.setTextSize(45);
	    // levelNo must be 1 to 10 to index this table; level 1 gives 60000/5000 = 12 bpm and level
	    // 10 gives 60000/800 = 75.
	    int bpm = 60000/new int[] {5000,4000,3000,2500,2000,1750,1500,1250,1000,800}[levelNo-1];
	    canvas.drawText("= " +bpm, 630, 60, paint);
	    canvas.drawBitmap(onpuMin, onpuSrc, tempoOnpuDst, paint);
	    
	    long millis = System.currentTimeMillis();
	    // millis/100 is whole-number division, so the phase steps one radian every 100 ms and x
	    // stays within 37 to 43.
	    canvas.drawBitmap(toonkigo, 
	    		40+(float)(Math.sin(millis/100%(2*Math.PI))*3),
				70-(float)(Math.cos(millis/100%(2*Math.PI))*1), 
				paint);
	    
	    // A column starting at 400 reaches height 10 with speed 65 after 13 frames. On frame 14 it
	    // passes 0 and is clamped, and its speed of 70 flips to -28. Speeds of 15 or less keep
	    // only 10%, so the bounces die out.
	    for(int i=0;i<tupletNo;i++){
	    	onpuY[i] -= onpuV[i];
	    	onpuV[i] += 5;
	    	if(onpuY[i] < 0){
	    		onpuY[i] = 0;
	    		if(onpuV[i]>15){
	    			onpuV[i] *= -0.4f; 
	    		}else{
	    			onpuV[i] *= -0.1f; 
	    		}
	    	}
	    }
	    
	    for(int np=0;np<polyphonyNo;np++){
	    	for(int nt=0;nt<tupletNo;nt++){
	    		if(np==0 && nt%2==0 && onpuY[nt] < 20){
	    			canvas.drawLine(190+nt*80, 285, 
	    							255+nt*80, 285, 
	    							paint);
	    		}
	    		// Rows rise 35 per polyphony step and odd columns rise 35/2 = 17, so np 0, nt 1 at
	    		// rest sits at y 187-17 = 170. The (np+2)*0.5 factor makes higher rows fall from
	    		// farther.
	    		canvas.drawBitmap(onpuArray[np], 
	    							200+nt*80, 
	    							187-np*35-nt%2*35/2-onpuY[nt]*(np+2)*0.5f, 
	    							paint);
	    	}
	    }
	    if(levelNo<=3){
	    	// millis/200%3 sets green and blue to 0x40, 0x60 or 0x80 under full red, changing
	    	// every 200 ms.
	    	paint.setColor(Color.argb(255, 0xFF, (int)(0x20+0x20*(millis/200%3+1)), (int)(0x20+0x20*(millis/200%3+1))));
	    	paint.setTextSize(40);
			paint.setStrokeWidth(0);
		    canvas.drawText(onlyWhiteKey, 15, 40, paint);
	    }
	    
    }
}
