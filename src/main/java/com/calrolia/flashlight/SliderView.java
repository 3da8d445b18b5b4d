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
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Draws a vertical slider thumb over a background and turns the light on when the thumb sits in
 * the upper half of its track, off in the lower half.
 */
public class SliderView extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    private DrawingThread drawerThread;

    private int width, height;

    private BigActivity big;

    /**
     * Holds the last two y positions. Each ACTION_MOVE shifts them along and adds the movement
     * since the previous event to delta.
     */
    private final float[] yCoords; /*duble useh coordinati action move tai hamgiin suuliin hoyoryg huadag*/

    private boolean off;
    private boolean touched;

    private int skinNumSelected;
    private boolean skinChanged=false;

    private Bitmap backBitmapRaw;
    private Bitmap powerOffBitmapRaw;
    private Bitmap powerOnBitmapRaw;
    private Bitmap backBitmap;
    private Bitmap powerOnBitmap;
    private Bitmap powerOffBitmap;

    private float actionDownCoordY;


    /**
     * Pixels the thumb moves on the next frame. The drawing thread takes off what it drew after
     * every frame.
     */
    private float delta; /*hurdnii animatsid bgvduu hodolgoog heden pixel aar hodolohiig zaaj ugnu*/

    private int scaledWidth, scaledHeight;

    private boolean delay;

    private volatile boolean live;

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // On top and transparent so that the cleared areas of the surface show what lies behind
        // the view.
        setZOrderOnTop(true);
        holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSPARENT);
        yCoords = new float[2];

    }

    public void surfaceCreated(SurfaceHolder holder) {
        Resources res = getResources();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        backBitmapRaw = BitmapFactory.decodeResource(res, R.drawable.slider_bg, options);

        powerOffBitmapRaw = BitmapFactory.decodeResource(res, R.drawable.slider_off);
        powerOnBitmapRaw = BitmapFactory.decodeResource(res, R.drawable.slider_on);

        drawerThread = new DrawingThread(this.holder);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.width = width;
        this.height = height;
        // A later call for the same surface, e.g. with a new size, first ends the running thread;
        // the new one starts with the thumb in the same half.
        live = false;
        try {
            drawerThread.join();
        } catch (InterruptedException e) {
        }
        if (drawerThread.flashOn) {
            off = false;
        }
        backBitmap = getResizedBitmap(backBitmapRaw, width, height);
        // With a 480x840 surface this gives thumb bitmaps of 384x500.
        scaledWidth = (int)(width * 0.8f);
        scaledHeight = (int)(height * 0.5952381f);
        powerOffBitmap = Bitmap.createScaledBitmap(powerOffBitmapRaw, scaledWidth, scaledHeight, true);
        powerOnBitmap = Bitmap.createScaledBitmap(powerOnBitmapRaw, scaledWidth, scaledHeight, true);

        // Started last because run() reads width, height and powerOffBitmap.
        startThread();
    }


    /**
     * Stretches input to exactly width x height without keeping the aspect ratio. For example,
     * 100x200 into 300x300 scales 3 by 1.5 around (150,150), so the drawn left edge x=100 maps to
     * 150+3*(100-150)=0.
     */
    public Bitmap getResizedBitmap(Bitmap input, int width, int height) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        float scaleX = width / (float) input.getWidth();
        float scaleY = height / (float) input.getHeight();
        float pivotX = width / 2f;
        float pivotY = height / 2f;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotX, pivotY);

        Canvas canvas = new Canvas(output);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(input, pivotX - input.getWidth() / 2, pivotY - input.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        return output;
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Ends the drawing loop; join then waits for it, retrying whenever it is interrupted.
        live = false;

        boolean retry = true;
        while (retry) {
            try {
                drawerThread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }

        recycle(backBitmap);
        recycle(powerOffBitmap);
        recycle(powerOnBitmap);

        // The raw bitmaps are kept while the surface lives, so that a later surfaceChanged can
        // scale them again; only the scaled copies are drawn.
        recycle(backBitmapRaw);
        recycle(powerOnBitmapRaw);
        recycle(powerOffBitmapRaw);
        backBitmapRaw = powerOffBitmapRaw = powerOnBitmapRaw = null;
    }

    private void recycle(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * A release within a tenth of height of the press point is a tap. With height 800, a tap
     * below y=560 sends the thumb to the bottom and one above y=240 sends it to the top.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float y = ev.getY();

        if (action == MotionEvent.ACTION_DOWN) {
            touched = true;
            actionDownCoordY = y;
            yCoords[0] = y;
            yCoords[1] = y;
            return true;
        }else if(action == MotionEvent.ACTION_MOVE){
            touched = true;
            yCoords[0] = yCoords[1];
            yCoords[1] = y;
            // Adds up, so moves that come between two frames are all drawn.
            synchronized (this) {
                delta += yCoords[1] - yCoords[0];
            }
            return true;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            // The gesture ends: the pending movement is dropped and the thumb may snap again.
            touched = false;
            delta = 0;
            return true;
        } else if (action == MotionEvent.ACTION_UP) {
            touched = false;
            /*DelayThread*/
            new Thread(new Runnable() {
                public void run() {
                    DebugLog.pause(150);
                    delay =true;
                }
            }).start();
            delta = 0;
            float abs = Math.abs(actionDownCoordY - y);
            if (abs<height/10.0f){
                if (y > 0.7f*height){
                    setOffPos(true);
                }else if(y<0.3f*height){
                    setOffPos(false);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    private void setOffPos(boolean off){
        if (off){
            // Moves the thumb only while the drawing loop runs. off=true places it at
            // yBottomThumb.
            if (drawerThread != null && drawerThread.alive()) {
                drawerThread.setStartButtonPosition(true);
            }
        }else{
            if (drawerThread != null && drawerThread.alive()) {
                drawerThread.setStartButtonPosition(false);
            }
        }
    }

    private void startThread() {
        drawerThread = new DrawingThread(holder);
        drawerThread.start();
    }

    public void setBackgroundImages(int skinNum) {
    }

    /**
     * Picked up by the drawing thread on its next frame.
     */
    public void setBackgroundImagesPublic(int skinNum) {
        this.skinNumSelected = skinNum;
        skinChanged=true;
    }

    /**
     * false makes the drawing thread move the thumb to the top on its next frame and set off back
     * to true.
     */
    public void setOffPosPublic(boolean isOff) {
        this.off = isOff;
    }


    private class DrawingThread extends Thread {

        private SurfaceHolder holder;
        private boolean notSounded;
        private float yThumb;
        private float yTopThumb;
        private float yBottomThumb;
        private boolean alive=true;
        private boolean flashOn;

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

            // margin comes from the width but is also used vertically. For 480x840 with a 500px
            // thumb: margin 48, yBottomThumb 292, trackHeight 244, stepDelta 48.8.
            final float margin = width*0.1f;
            yBottomThumb = (height - margin) - powerOffBitmap.getHeight();
            yTopThumb = margin;
            float trackHeight = yBottomThumb - yTopThumb;
            float stepDelta = trackHeight*0.2f;
            // Starts at the bottom, which is the off half.
            yThumb = yBottomThumb;

            while (live) {
                if (!off){
                    setLightOnButtonPosition();
                    off = true;
                    // The flag is set directly, so no switchOn call is made for this jump.
                    flashOn = true;
                }
                Canvas c = null;
                try {
                    c = holder.lockCanvas(null);
                    c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    if (skinChanged){
                        setBackgroundImages(skinNumSelected);
                        skinChanged =false;
                    }

                    c.drawBitmap(backBitmap, 0, 0, paint);

                    // Once released and still, the thumb snaps one step per frame: down if it is
                    // below 0.6 of the track, up if it is above 0.4. Between those points it stays
                    // until delay is set.
                    if (/*just stopped*/(delta == 0f && !touched)){
                        if (((yTopThumb + (trackHeight*0.5f) <= yThumb) && yThumb < yBottomThumb)) {/*bottom is half of the trackheight*/
                            /*bottom*/
                            if (!(yThumb <= yTopThumb+(trackHeight*0.6f)) || delay/*at least 0.6f of the trackheight*/){
                                delta = stepDelta;
                            }
                        }else if (((yTopThumb < yThumb) && (yThumb < yTopThumb + (trackHeight * 0.5f)))){
                            /*top*/
                            if (!(yThumb >= yTopThumb+(trackHeight*0.4f)) || delay){
                                delta = -stepDelta;
                            }
                        }
                    }

                    /*switcher (top)*/
                    if (/*falseponit*/(yThumb > yTopThumb+(trackHeight*0.8f))|| yTopThumb+stepDelta > yThumb){
                        /*prevent repeating sound*/
                        notSounded=true;
                    }

                    // A local copy, so the whole frame uses one value while touch events write the
                    // field.
                    float delta = SliderView.this.delta;

                    // Plays once per pass through the middle band; notSounded is re-armed when the
                    // thumb leaves it.
                    if ((touched) && /*truepoint*/(yTopThumb + stepDelta < yThumb && yThumb < yTopThumb + (trackHeight * 0.8f))){
                        sound();
                    }

                    yThumb += delta;

                    /*clamping*/
                    if (yThumb < yTopThumb){
                        yThumb = yTopThumb;
                    }else if (yThumb > yBottomThumb){
                        yThumb = yBottomThumb;
                    }

                    // Reaching either end stops the delayed snapping.
                    if (yThumb == yBottomThumb || yThumb == yTopThumb){
                        delay =false;
                    }

                    if (yThumb > yTopThumb + 0.5f * trackHeight){
                        // switchOn is called only when the half changes.
                        if (flashOn){
                            switchOn(false);
                        }
                        flashOn = false;
                        c.drawBitmap(powerOffBitmap, margin, yThumb, paint);
                    }else{
                        if (!flashOn){
                            switchOn(true);
                        }
                        flashOn = true;
                        if (big.getThumbLittleLampIsOn()){
                            c.drawBitmap(powerOnBitmap, margin, yThumb, paint);
                        }else{
                            c.drawBitmap(powerOffBitmap, margin, yThumb, paint);
                        }
                    }

                    // Drag steps are applied once: only the step just drawn is taken off, so moves
                    // that came meanwhile wait for the next frame. Snapping sets delta again on
                    // every frame.
                    synchronized (SliderView.this) {
                        SliderView.this.delta -= delta;
                    }

                }catch (Exception ex){

                } finally {
                    // lockCanvas can return null, and only a locked canvas may be posted.
                    if (c != null) {
                        holder.unlockCanvasAndPost(c);
                    }
                }
            }
        }

        private void sound() {
            if (notSounded){
                notSounded = false;
                big.sound(R.raw.power, false);
            }
        }

        private void switchOn(final boolean state) {
            DebugLog.trace("switch on: " + state);
            big.switchOnLight(state);
        }

        public boolean alive() {
            return live;
        }

        public void setStartButtonPosition(boolean off){
            // Half the track. A sound plays only if the thumb starts in the opposite half.
            float halfTrack = (yBottomThumb - yTopThumb) / 2f;

            if (off){
                if (yThumb < yTopThumb+halfTrack){
                    sound();
                }
                yThumb = yBottomThumb;
            }else{
                if (yThumb > yBottomThumb-halfTrack){
                    sound();
                }
                yThumb = yTopThumb;
            }
        }

        private void setLightOnButtonPosition(){
            DebugLog.trace("setLightOnButtonPosition: before ythumb="+yThumb);
            yThumb = yTopThumb;
            DebugLog.trace("setLightOnButtonPosition: after ythumb="+yThumb);
        }

    }
}
