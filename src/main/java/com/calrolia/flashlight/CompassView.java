/*
 * Draws a compass on a translucent surface: a board, a needle rotated by the current angle, and a
 * glass overlay, repainted in a loop by a background thread. The surface callbacks run the
 * lifecycle: surfaceCreated decodes the raw images, surfaceChanged stops any running thread,
 * rescales the images to a square the width of the surface and starts a new thread, and
 * surfaceDestroyed joins the thread before recycling every bitmap. setFieldVector turns an x/y
 * field vector into a target angle and eases the shared angle toward it, and each frame reads that
 * angle. The volatile live flag lets the callbacks stop the thread.
 */
package com.calrolia.flashlight;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CompassView extends SurfaceView implements SurfaceHolder.Callback{

	private boolean magnetAvailability;

	private volatile boolean live;
	private SurfaceHolder holder;
	private DrawingThread drawingThread;
	
	private boolean surfaceExists;

    private Bitmap backBitmap;
    private Bitmap backBitmapRaw;
    private Bitmap needleBitmap;
    private Bitmap needleBitmapRaw;
    private Bitmap compassGlassBitmap;
    private Bitmap compassGlassBitmapRaw;
    
    private double angle = -90.0;
    private double previousAngle, targetAngle;
    private boolean skinChanged = false;
    private BigActivity big;
    private int width, height;

    private int skinNumSelected;
    
    private float pos0YPrm;

    public CompassView(Context context, AttributeSet attrs) {
       super(context, attrs);
       
       // Puts the surface above its window; with the translucent format, the cleared areas of each
       // frame show the views beneath.
       setZOrderOnTop(true);
       
       holder = getHolder();
       holder.addCallback(this);
       holder.setFormat(PixelFormat.TRANSLUCENT);
    }
   
	public void surfaceCreated(SurfaceHolder holder) {
        
       Resources r = this.getResources();
       
       backBitmapRaw = BitmapFactory.decodeResource(r, R.drawable.compass_board);

       needleBitmapRaw = BitmapFactory.decodeResource(r, R.drawable.compass_needle);
       
       compassGlassBitmapRaw = BitmapFactory.decodeResource(r, R.drawable.compass_glass);
       surfaceExists = true;
       // Created but not started, so the join in surfaceChanged returns at once; its constructor
       // also sets live and big.
       drawingThread = new DrawingThread(this.holder);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	      
       this.width = width;
       // Height is forced to the width so the images are scaled to a square; the surface's real
       // height is used only for pos0YPrm, e.g. 1080x1920 gives 960 - 540 = 420.
       this.height = width;

       pos0YPrm = (float) (height / 2f - width / 2f);

       // A later call for the same surface, e.g. with a new size, first ends the running thread;
       // the raw decodes are kept until the surface goes, so they can be scaled again.
       live = false;
       try{
           drawingThread.join();
       }
       catch(InterruptedException e){
       }
       
       try{
           backBitmap = Bitmap.createScaledBitmap(backBitmapRaw, width, width, true);
       }
       catch(NullPointerException e){
       }
       needleBitmap = Bitmap.createScaledBitmap(needleBitmapRaw, width, this.height, true);
       // The glass is 90/125 of the width and half of 88/125 of the height, e.g. width 1000 gives
       // 720 by 352, drawn at (144, 152).
       compassGlassBitmap= Bitmap.createScaledBitmap(compassGlassBitmapRaw, (int)(width * 90f / 125f), (int)(this.height * 88f / 125f) / 2, true);

       startThread();
	}
	
	private void startThread(){
		drawingThread = new DrawingThread(holder);
		drawingThread.start();
	}


	public void surfaceDestroyed(SurfaceHolder holder) {
        live = false;
        surfaceExists = false;

        boolean retry = true;
        // The join is retried after an interruption, so the bitmaps are never recycled while the
        // thread may still draw them.
        while (retry) {
         try {
        	 drawingThread.join();
             retry = false;
         } catch (InterruptedException e) {
         }
        }

		// Recycled only once the thread has ended, so no frame draws a recycled bitmap.
		recycle(backBitmap);
		recycle(needleBitmap);
		recycle(compassGlassBitmap);
		
	   	backBitmap = null;
	   	needleBitmap = null;
	   	compassGlassBitmap = null;

       recycle(backBitmapRaw);
       recycle(needleBitmapRaw);
       recycle(compassGlassBitmapRaw);
       backBitmapRaw = null;
       needleBitmapRaw = null;
       compassGlassBitmapRaw = null;
		
		if(backBitmap != null)
		backBitmap.recycle();
	}

	private void recycle(Bitmap b){
		if(b != null)
		b.recycle();
	}
	
	/**
	 * big is set by a DrawingThread constructor, which surfaceCreated has already run whenever
	 * surfaceExists is true.
	 */
	public void startDrawThread(){
		if(surfaceExists){
			 drawingThread = new DrawingThread(holder);
			 drawingThread.start();
			 big.startSensor();
		}
	}
	
	public void setFieldVector(double x, double y){
	
	  double a = Math.sqrt(y*y + x*x);
	  double yAngle = 0;
	  byte quarter = 0;
	  
	  // asin alone only covers -90 to 90 degrees, so the quarter of the vector decides how the
	  // result is mirrored; for example x=0, y=1 gives -90 and x=1, y=0 gives 0.
	  if(y > 0 && x >= 0) quarter = 1;
	  else if(y > 0 && x < 0) quarter = 2;
	  else if(y <= 0 && x < 0) quarter = 3;
	  else if(y <= 0 && x >= 0) quarter = 4;

	  
	  switch(quarter){
	  case 1: yAngle = -Math.asin(y/a);
	  	break;
	  case 2: yAngle = Math.PI - Math.asin(y/a);
	  	yAngle = -yAngle; 
	  	break;
	  case 3: yAngle = -Math.PI - Math.asin(y/a);
	  	yAngle = -yAngle; 
	  	break;
	  case 4: yAngle = Math.asin(y/a); 
	  	yAngle = -yAngle;
	  	break;
	  }
	   
	  yAngle *= 180/Math.PI;
	  
	  targetAngle = yAngle; // get angle against parallel line
	  if(targetAngle>180) targetAngle = targetAngle - 360;
	  // check near bound
	  if((170 < targetAngle && targetAngle < 190) || (-170 > targetAngle && targetAngle > -190)){
           angle = (float)yAngle;
           return;
        }
	  //damping
	   previousAngle = angle;
	   // Each reading moves the needle 6% of the remaining gap, e.g. from 0 toward 50 it goes to
	   // 3.
	   angle = angle + (targetAngle - angle)*0.06;
	}
	
	public void setBackgroundImages(int skinNumSelected){ }

  	public void setBackgroundImagesPublic(int skinNumSelected){
  		// The change takes effect on the next frame, when the drawing thread sees the flag, calls
  		// setBackgroundImages and clears it.
  		this.skinNumSelected = skinNumSelected;
  		skinChanged = true;
  	}
  	
  	public void setMagnetAvailability(boolean availability){
  		magnetAvailability = availability;
  		if(!availability)
  			angle = -90.0;
  	}
  	
	public void stopIt() {
		// The loop ends after its current frame; unlike the surface callbacks, this does not wait
		// for the thread.
		live = false;
	}
	
	/**
	 * Each instance draws until live becomes false; because the constructor sets live back to
	 * true, creating a new thread re-arms the loop.
	 */
	private class DrawingThread extends Thread {
		private boolean alive = true;
		private boolean notSounded;
		private boolean flashOn;

		private SurfaceHolder holder;

		DrawingThread(SurfaceHolder holder) {
			live = true;
			this.holder = holder;
			big = BigActivity.getInstance();
			notSounded = true;
		}

		public void run() {
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);

			// Computed once, after surfaceChanged has set width and height and before it starts
			// the thread.
			float glassLeft = width * 18 / 125f;
            float glassTop = height * 19 / 125f;
						
			Matrix frontCompassMatrixRotated;
			Canvas canvas;

			while (live) {
				canvas = null;

				try {
					// lockCanvas returns null while the surface is not ready; the resulting
					// exception is swallowed, and the finally block posts only a canvas that was
					// actually locked.
					canvas = holder.lockCanvas(null);
					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					
					if (skinChanged) {
						setBackgroundImages(skinNumSelected);
						skinChanged = false;
					}
					
					canvas.drawBitmap(backBitmap, 0, 0, paint);

					synchronized (holder) {
					
								frontCompassMatrixRotated = new Matrix();
								// Both pivot coordinates use the width, which is the centre
								// because the needle bitmap was scaled to a square.
								frontCompassMatrixRotated.preRotate((float)angle, needleBitmap.getWidth() / 2f, needleBitmap.getWidth() / 2f);
							canvas.drawBitmap(needleBitmap, frontCompassMatrixRotated, paint);
					}
					
						// Drawn last so the glass covers the needle.
						canvas.drawBitmap(compassGlassBitmap, glassLeft, glassTop, paint);

				}catch(Exception e){
				// drawing errors are ignored so the compass keeps running instead of crashing
				}finally{
		            if(canvas!=null)
		            holder.unlockCanvasAndPost(canvas);
				}
				
			}

		}
		private void switchOn(boolean b) {
			big.switchOnLight(b);
		}

		public boolean alive() {
			return live;
		}
	}	
}
