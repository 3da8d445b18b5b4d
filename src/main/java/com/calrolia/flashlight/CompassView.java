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

/**
 * Draws on its own thread into a translucent surface above the window, so cleared pixels show the
 * views beneath.
 */
public class CompassView extends SurfaceView implements SurfaceHolder.Callback{

	private boolean magnetAvailability;

	private volatile boolean alivee;
	private SurfaceHolder holder;
	private DrawingThread drawingThread;
	
	private boolean faceCreated;

    private Bitmap backBitmap;
    private Bitmap backBitmapRaw;
    private Bitmap faceBitmap;
    private Bitmap faceBitmapRaw;
    private Bitmap compassGlassBitmap;
    private Bitmap compassGlassBitmapRaw;
    
    private double gradus = -90.0;
    private double gradus0, gradus1;
    private boolean skinChanged = false;
    private BigActivity big;
    private int widthh, height;

    private int skinNumSelected;
    
    private float pos0YPrm;

    public CompassView(Context context, AttributeSet attrs) {
       super(context, attrs);
       
       setZOrderOnTop(true);
       
       holder = getHolder();
       holder.addCallback(this);
       holder.setFormat(PixelFormat.TRANSLUCENT);
    }
   
	public void surfaceCreated(SurfaceHolder holder) {
        
       Resources r = this.getResources();
       
       backBitmapRaw = BitmapFactory.decodeResource(r, R.drawable.compass_board);

       faceBitmapRaw = BitmapFactory.decodeResource(r, R.drawable.compass_needle);
       
       compassGlassBitmapRaw = BitmapFactory.decodeResource(r, R.drawable.compass_glass);
       faceCreated = true;
       drawingThread = new DrawingThread(this.holder);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	      
       widthh = width;
       // Height is forced to the width so the dial and needle are square; the needle pivot relies
       // on that.
       this.height = width;

       pos0YPrm = (float) (height / 2f - width / 2f);

       // A later call for the same surface, e.g. with a new size, first ends the running thread;
       // the raw decodes are kept until the surface goes, so they can be scaled again.
       alivee = false;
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
       faceBitmap = Bitmap.createScaledBitmap(faceBitmapRaw, widthh, this.height, true);
       // The glass is scaled from a 125-unit design, e.g. width 500 gives a 360 by 176 image.
       compassGlassBitmap= Bitmap.createScaledBitmap(compassGlassBitmapRaw, (int)(widthh * 90f / 125f), (int)(this.height * 88f / 125f) / 2, true);

       startTthread();
	}
	
	private void startTthread(){
		drawingThread = new DrawingThread(holder);
		drawingThread.start();
	}


	public void surfaceDestroyed(SurfaceHolder holder) {
        alivee = false;
        faceCreated = false;

        boolean retry = true;
        while (retry) {
         try {
        	 drawingThread.join();
             retry = false;
         } catch (InterruptedException e) {
         }
        }

		// Recycled only once the thread has ended, so no frame draws a recycled bitmap.
		recycle(backBitmap);
		recycle(faceBitmap);
		recycle(compassGlassBitmap);
		
	   	backBitmap = null;
	   	faceBitmap = null;
	   	compassGlassBitmap = null;

       recycle(backBitmapRaw);
       recycle(faceBitmapRaw);
       recycle(compassGlassBitmapRaw);
       backBitmapRaw = null;
       faceBitmapRaw = null;
       compassGlassBitmapRaw = null;
		
		if(backBitmap != null)
		backBitmap.recycle();
	}

	private void recycle(Bitmap b){
		if(b != null)
		b.recycle();
	}
	
	public void startDrawThread(){
		// Only starts once the surface exists, since the bitmaps are decoded in surfaceCreated.
		if(faceCreated){
			 drawingThread = new DrawingThread(holder);
			 drawingThread.start();
			 big.startSensor();
		}
	}
	
	/**
	 * Turns the vector (x, y) into a needle angle in degrees, e.g. (0, 1) gives -90 and (-1, 0)
	 * gives 180. With both zero, y/a is NaN.
	 */
	public void setAddress(double x, double y){
	
	  double a = Math.sqrt(y*y + x*x);
	  double yAngle = 0;
	  byte quarter = 0;
	  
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
	  
	  gradus1 = (yAngle); // get angle against parallel line
	  if(gradus1>180) gradus1 = gradus1 - 360;
	  // check near bound
	  if((170 < gradus1 && gradus1 < 190) || (-170 > gradus1 && gradus1 > -190)){
           // Within 10 degrees of the ±180 seam the angle is set directly, so easing does not
           // swing the needle the long way round.
           gradus = (float)yAngle;
           return;
        }
	  //damping
	   gradus0 = gradus;
	   // Moves 6% of the remaining gap per call, e.g. from 0 towards 100 gives 6.
	   gradus = gradus + (gradus1 - gradus)*0.06;
	}
	
	public void setBackgroundImages(int skinNumSelected){ }

  	public void setBackgroundImagesPublic(int skinNumSelected){
  		this.skinNumSelected = skinNumSelected;
  		skinChanged = true;
  	}
  	
  	public void setMagnetAvailability(boolean availability){
  		magnetAvailability = availability;
  		// -90 is the same resting angle the field starts with.
  		if(!availability)
  			gradus = -90.0;
  	}
  	
	public void stopIt() {
		alivee = false;
	}
	
	private class DrawingThread extends Thread {
		private boolean alive = true;
		private boolean notSounded;
		private boolean flashOn;

		private SurfaceHolder holderrr;

		/**
		 * Sets the shared running flag, so creating a thread restarts drawing after stopIt.
		 */
		DrawingThread(SurfaceHolder holderrr) {
			alivee = true;
			this.holderrr = holderrr;
			big = BigActivity.getInstance();
			notSounded = true;
		}

		public void run() {
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);

			// Places the glass on the same 125-unit grid, e.g. width 500 puts it at (72, 76).
			float shaderWidht = widthh * 18 / 125f;
            float shaderHeight = height * 19 / 125f;
						
			Matrix frontCompassMatrixRotated;
			Canvas canvas;

			while (alivee) {
				canvas = null;

				try {
					canvas = holderrr.lockCanvas(null);
					// The surface keeps the previous frame, so it is cleared before each redraw.
					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					
					if (skinChanged) {
						setBackgroundImages(skinNumSelected);
						skinChanged = false;
					}
					
					canvas.drawBitmap(backBitmap, 0, 0, paint);

					synchronized (holderrr) {
					
								frontCompassMatrixRotated = new Matrix();
								frontCompassMatrixRotated.preRotate((float)gradus, faceBitmap.getWidth() / 2f, faceBitmap.getWidth() / 2f);
							canvas.drawBitmap(faceBitmap, frontCompassMatrixRotated, paint);
					}
					
						canvas.drawBitmap(compassGlassBitmap, shaderWidht, shaderHeight, paint);

				}catch(Exception e){
				// drawing errors are ignored so the compass keeps running instead of crashing
				}finally{
		            // Posts only a canvas that was actually locked, even when drawing threw.
		            if(canvas!=null)
		            holderrr.unlockCanvasAndPost(canvas);
				}
				
			}

		}
		private void switchOn(boolean b) {
			big.switchOnLight(b);
		}

		public boolean alive() {
			return alivee;
		}
	}	
}
