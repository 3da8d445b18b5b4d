/*
 * Draws a horizontally turning strip of three copies of one magazine image, with a background
 * behind it and a glass overlay on top, and moves it with horizontal drags. onTouchEvent runs on
 * the UI thread and writes the per-frame shift delta. A DrawingThread, started from
 * surfaceChanged, adds delta to three x offsets each frame, rewraps them so the copies tile the
 * width, and after release lets delta decay to a stop. Each fifth of a width turned plays a sound
 * and is reported to BigActivity. surfaceCreated must precede surfaceChanged, which scales the
 * decoded bitmaps and restarts the thread; surfaceDestroyed stops the thread and recycles every
 * bitmap.
 */
package com.calrolia.flashlight;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.view.MotionEventCompat;

import java.util.Random;

public class MagazinView extends SurfaceView implements SurfaceHolder.Callback{
	
    /** Handle to the surface manager object we interact with */
    private final SurfaceHolder holder;
    /**
     * Replaced by each surfaceChanged, since a Thread object can only be started once.
     */
    private DrawingThread drawingThread;
    /**
     * Loop condition of the drawing thread; the DrawingThread constructor sets it true, and it is
     * cleared before each join so the running loop ends.
     */
    private volatile boolean alive;

    /**
     * Set by the DrawingThread constructor from BigActivity.getInstance(); the drawing thread
     * calls startSensor, sound and magazineTurned on it.
     */
    private BigActivity big;
    
    /**
     * The Raw bitmaps are decoded once per surface; the others are scaled to the surface size in
     * surfaceChanged, with three separate magazine copies so each can sit at its own x offset.
     */
    private Bitmap backBitmap,backBitmapRaw,magazinBitmapRaw,magazinBitmap,magazinBitmap2,magazinBitmap3,glassBitmap,glassBitmapRaw,backBitmapRawTemp;
    /**
     * Horizontal shift in pixels applied to the strip on every frame; touch events write it and
     * the drawing loop decays it after release.
     */
    private float delta;
    /**
     * True after the finger lifts or the gesture is cancelled; only then does the drawing loop
     * slow delta down.
     */
    private boolean actionUp;
    private float slowdownStep;
    private MotionEvent.PointerCoords pointerCoords;
    /**
     * Touch x of the previous and the latest sample, with index 0 the older one.
     */
    private float[] xCoords;
    
    /**
     * width is written both by surfaceChanged and by the drawing thread from each canvas, and
     * onTouchEvent reads it to cap the step.
     */
    private int width,scaledWidth,scaledHeight;
    private final float xdpi;
    
    /**
     * Value of delta at the moment of ACTION_UP, the base for each per-frame slowdown step.
     */
    private float releaseSpeed;
    
    public MagazinView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	holder = getHolder();   	
    	holder.addCallback(this);
    	xCoords = new float[2];
    	xdpi = this.getResources().getDisplayMetrics().xdpi;
    	      
    }
    public void surfaceCreated(SurfaceHolder holder) { 
    	DebugLog.log("MagazinView-surfaceCreated");
    	Resources res = this.getResources();
    	BitmapFactory.Options opt = new  BitmapFactory.Options();
    	opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
    	
    	// rotator_bg_temp is decoded alongside so surfaceChanged can fall back to it if rotator_bg
    	// decodes to null.
    	backBitmapRaw = BitmapFactory.decodeResource(res, R.drawable.rotator_bg);
    	backBitmapRawTemp = BitmapFactory.decodeResource(res, R.drawable.rotator_bg_temp);
    	magazinBitmapRaw = BitmapFactory.decodeResource(res, R.drawable.rotator);
    	glassBitmapRaw = BitmapFactory.decodeResource(res, R.drawable.rotate_overlayer);
    	
    	// This thread is never started: its constructor only sets alive and big, and
    	// surfaceChanged joins it, which returns at once for an unstarted thread, before replacing
    	// it.
    	drawingThread = new DrawingThread(this.holder);
    }
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	this.width = width;
    	scaledWidth = width;
    	scaledHeight = height;
    	DebugLog.log("MagazinView-surfaceChanged : "+scaledWidth+"x"+scaledHeight);
    	// A later call for the same surface, e.g. with a new size, first ends the running thread.
    	alive = false;
    	try{
    		// Waits for the previous loop to finish its frame so bitmaps are not swapped under a
    		// frame being drawn; an interrupt is ignored and the code proceeds.
    		drawingThread.join();
    	}catch(InterruptedException e){
    	}
    	if (backBitmapRaw != null){
    		backBitmap = Bitmap.createScaledBitmap(backBitmapRaw, width, height, true);	
    	}else{
    		try{
    			backBitmap = Bitmap.createScaledBitmap(backBitmapRawTemp, width, height, true);
    		}catch(NullPointerException e){
    		}
    	}
    	
    	// Each copy spans the full surface, so three side by side cover three widths and any
    	// horizontal offset leaves the screen filled.
    	magazinBitmap = Bitmap.createScaledBitmap(magazinBitmapRaw,width, height, true);
    	magazinBitmap2 = Bitmap.createScaledBitmap(magazinBitmapRaw,width,height,true);
    	magazinBitmap3 = Bitmap.createScaledBitmap(magazinBitmapRaw,width, height, true);
    	glassBitmap = Bitmap.createScaledBitmap(glassBitmapRaw,width, height, true);
    	 
    	// The fresh DrawingThread sets alive back to true before it starts.
    	startThread();
    	
    }
    public void surfaceDestroyed(SurfaceHolder holder) {
    	alive=false;
    	boolean retry = true;
    	// Repeats the join until it returns without interruption, so the recycling below happens
    	// only once the loop has exited and no longer draws these bitmaps.
    	while(retry){
    		try{
    			drawingThread.join();
    			retry = false;
    		}catch(InterruptedException e){
    			
    		}
    	}
    	recycle(backBitmap);
    	recycle(magazinBitmap);
    	recycle(magazinBitmap2);
    	recycle(magazinBitmap3);
    	recycle(glassBitmap);
    	// The raw decodes are kept while the surface lives, so that a later surfaceChanged can
    	// scale them again; surfaceCreated decodes a fresh set.
    	recycle(backBitmapRaw);
    	recycle(backBitmapRawTemp);
    	recycle(magazinBitmapRaw);
    	recycle(glassBitmapRaw);
    	// Cleared so the recycled objects are no longer referenced; surfaceCreated assigns new
    	// decodes.
    	backBitmapRaw=null;
    	backBitmapRawTemp = null;
    	magazinBitmapRaw =null;
    	glassBitmapRaw=null;
    }
    private void recycle (Bitmap bitmap){
    	if (bitmap != null) bitmap.recycle();
    }
    @Override
    public boolean onTouchEvent(MotionEvent me) {
    	// Uses the x of the first pointer only, so extra fingers do not move the strip.
    	float x = me.getX();
    	int action = MotionEventCompat.getActionMasked(me);
    	switch (action) {
    		case MotionEvent.ACTION_DOWN:
    			// A new touch stops any glide in progress and seeds both samples with the touch x,
    			// so the first move measures from here.
    			actionUp = false;
    			releaseSpeed = 0;
    			delta = 0;
    			xCoords[1] = x;
    			xCoords[0] = x;
    			return true;
    		case MotionEvent.ACTION_MOVE:
    			actionUp = false;
    			// The loop body runs once and shifts the sample pair, leaving xCoords[0] as the x
    			// of the previous event.
    			for (int m = 0; m < 1; m++) {
    				xCoords[0] = xCoords[1];
    				xCoords[1] = x;
                }
    			float deltaX = x - xCoords[0];
    			float absDeltaX =Math.abs(deltaX);
    			// limit the per-move step relative to screen density and width
    			float deltaMax = xdpi*width/3969;
    			if (absDeltaX > deltaMax){
    				// Scales the step down to the cap and keeps its sign: a move of -300 with a
    				// cap of 120 gives -120.
    				delta = deltaX*(deltaMax/absDeltaX);
    			}else{
    				delta = deltaX;
    			}
    			return true;
    		case MotionEvent.ACTION_CANCEL:
    			// Cancel stops the strip at once: delta is zeroed, so the loop has nothing to
    			// decay.
    			actionUp = true;
    			delta = 0;
    			return true;
    		case MotionEvent.ACTION_UP:
    			actionUp = true;
    			// Records the release speed. The draw loop subtracts releaseSpeed/45 each frame, so
    			// the glide lasts about 45 frames in either direction.
    			releaseSpeed = delta;
    			return true;
    	}
    	// Other actions, such as a second pointer going down, are not consumed.
    	return false;
	}
    
    private void startThread (){
    	drawingThread = new DrawingThread(holder);
    	drawingThread.start();
    }
    /**
     * Runs the frame loop on its own thread while alive is true, locking the whole surface each
     * frame and posting it in finally.
     */
    private class DrawingThread extends Thread {
    	
        private final SurfaceHolder holder;
        DrawingThread(SurfaceHolder holder) {
            alive = true;
            this.holder= holder;
            big = BigActivity.getInstance();
        }
        /**
         * x2 is the reference offset of the middle copy, and x1 and x3 are derived from it each
         * frame; deltaCumulative gathers movement since the last sound or reset.
         */
        public void run(){
        	Paint paint = new Paint();
        	paint.setStyle(Paint.Style.FILL);
        	paint.setAntiAlias(true);
        	paint.setFilterBitmap(true);
        	int x1 = 0;
        	int x2 =0;
        	int x3 =0;
        	float deltaCumulative =0;
			// Called once per started thread, before the first frame.
			big.startSensor();
        	while (alive){
        		Canvas canvas = null;
        		try{
        			// If lockCanvas returns null, getWidth throws, the catch logs it and finally
        			// skips unlocking, so the loop tries again on its next pass.
        			canvas = holder.lockCanvas(null);
        			int width = canvas.getWidth();
        			MagazinView.this.width = width;
        			boolean forceRedraw = false;
        			if (actionUp){
        				// Example: releaseSpeed 30 gives a step of 30/45 ≈ 0.67, which takes delta
        				// from 30 down past zero after about 45 frames.
        				if (delta>0){
        					slowdownStep =releaseSpeed/45;
        					delta = delta - slowdownStep;
            				if (delta < 0){
            					// On overshooting zero, delta becomes one final nudge of width/75
            					// (14.4 for width 1080) in a random direction; forceRedraw makes
            					// the code below zero it after this frame.
            					delta = width/75.0f;
            					if (new Random().nextBoolean()){
        							delta = delta*-1;
        						}
            					actionUp = false;
            					forceRedraw = true;
            				}
        				}else if(delta <0 ){
        					// Mirrors the branch above for a leftward release: releaseSpeed is
        					// negative, so subtracting the step moves delta up toward zero.
        					slowdownStep =releaseSpeed/45;
        					delta = delta - slowdownStep;
            				if (delta > 0){
            					delta = width/75.0f;
            					if (new Random().nextBoolean()){
            						delta = delta*-1;
            					}
            					actionUp = false;
            					forceRedraw = true;
            				}
        				}
            		}
        			// A skin request from setBackgroundImagesPublic, written on another thread, is
        			// applied here between frames and then cleared.
        			if (skinChanged){
        				setBackgroundImages(skinNumSelected);
        				skinChanged = false;
        			}
            		// Draws in layers: the background first, the three magazine copies over it,
            		// and the glass overlay last.
            		canvas.drawBitmap(backBitmap, 0, 0, paint);
            		// Compound assignment to int truncates toward zero: x2 = 5 with delta 0.6
            		// stays 5, while -5 becomes -4, so sub-pixel deltas only move negative
            		// offsets.
            		x1+=delta;
            		x2+=delta;
            		x3+=delta;
            		// Repositions x1 and x3 around x2 so the three copies cover the screen: with
            		// width 1000 and x2 = 1050, x1 = 50 and x3 = -950; x2 = 2000 resets the copies
            		// to 1000, 0 and -1000.
            		if (delta >=0){
	            		if (x2 >=0 && x2 < width ){
	            			x1 = x2 - width ;
	            			x3 = x2 + width ;
	            		}else if(-width <= x2 && x2 < 0){
	            			x1 = x2 +2*width;
	            			x3 = x2  + width;
	            		}else if(x2 >= width && x2 < width*2){
	            			x1 = x2 -width;
	            			x3 = x2 -2*width;
	            		}else if( x2 >= 2*width){
	            			x1 = x2 -width;
	            			x3 = x1 -width;
	            			x2 = x3 - width;
	            		}
            		}
            		// Wraps the same way for leftward motion; once x2 falls below -width, for
            		// example -1010 with width 1000, x3 becomes -10 and x1 and x2 both become 990.
            		if (delta <0){
            			if (x2 >=0 && x2 < width ){
	            			x1 = x2 - width ;
	            			x3 = x2 + width ;
	            		}else if(-width <= x2 && x2 < 0){
	            			x1 = x2 + 2*width;
	            			x3 = x2 + width;
	            		}else if(x2 >= width && x2 < 2*width ){
	            			x1 = x2 - width;
	            			x3 = x2 - 2*width;
	            		}else if( x2 <= -width){
	            			x1 = x2 + 2*width;
	            			x3 = x2 + width;
	            			x2 = x3 + width;
	            		}
            		}
            		deltaCumulative+=delta;
            		// width/5 is integer division, 216 pixels for width 1080; each time that much
            		// has been turned in either direction, a click plays and the signed total goes
            		// to BigActivity.
            		if (Math.abs(deltaCumulative) >width/5 || forceRedraw){
            			// The final nudge ends the motion and resets the count without a sound or
            			// report.
            			if (forceRedraw){
            				delta = 0;
            			}else{
	            			big.sound(R.raw.rotator ,false);
	            			big.magazineTurned(deltaCumulative);
            			}
            			deltaCumulative = 0;
            		}
            		
            		canvas.drawBitmap(magazinBitmap, x1, 0, paint);
            		canvas.drawBitmap(magazinBitmap2, x2, 0, paint);
            		canvas.drawBitmap(magazinBitmap3, x3, 0, paint);
            		canvas.drawBitmap(glassBitmap, 0, 0, paint);
            		
        		}catch(Exception e){
        			DebugLog.log(" e.getMessage() = "+e.getMessage());
        		}
        		finally{
        			if (canvas != null){
        				holder.unlockCanvasAndPost(canvas);
        			}
        		}
        	}
        }
    }
    
    public void setBackgroundImages(int skinNum){
    }
    /**
     * Set from the UI thread by setBackgroundImagesPublic and read by the drawing loop.
     */
    private boolean skinChanged=false;
    private int skinNumSelected;
    /**
     * Only records the request; if called twice before the next frame, only the later skin number
     * is applied.
     */
    public void setBackgroundImagesPublic(int skinNum){
    	skinNumSelected = skinNum;
    	skinChanged = true;
    }
}
