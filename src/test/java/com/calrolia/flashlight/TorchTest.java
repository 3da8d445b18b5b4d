/*
 * Runs BigActivity on a device with camera and flash, and checks the torch through the flash mode
 * its Camera reports, together with the image in sos_image and the flashOn and number preferences.
 * start() gives the video view a surface so the camera can come up. The slider and drum tests then
 * size their own surfaces and feed touch events, some of them holding frames back with a
 * semaphore. Blinking is measured by litSpells, which polls torch() in a busy loop, so the strobe
 * and SOS checks depend on wall-clock timing.
 */
package com.calrolia.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/** The torch from the saved state and the slider, the drum, strobe and SOS. */
@RunWith(RobolectricTestRunner.class)
public class TorchTest {

    private static final String TORCH = Camera.Parameters.FLASH_MODE_TORCH;

    private ActivityController<BigActivity> controller;
    private BigActivity big;

    /** Launches on a device with camera and flash and lets MyVideoView's surface come. */
    private void start(boolean magnet) {
        Host.device(true, true, magnet, true);
        controller = Host.launch();
        big = controller.get();
        Host.surface(big.findViewById(R.id.video), 1, 1);
    }

    /**
     * Counts as off while no camera is open, as after a pause.
     */
    private boolean torch() {
        Camera camera = big.getCamera();
        return camera != null && TORCH.equals(camera.getParameters().getFlashMode());
    }

    private int numberImage() {
        return LaunchTest.resId(((ImageView) big.findViewById(R.id.sos_image)).getDrawable());
    }

    @Test
    public void savedFlashOnTurnsTorchOnOnceTheCameraIsReady() {
        start(false);
        // No flashOn preference is written first, so the torch must come on when nothing was
        // saved.
        Host.await("torch", this::torch);
        Host.close(controller);
    }

    @Test
    public void savedFlashOffLeavesTorchOff() throws InterruptedException {
        Host.prefs().edit().putBoolean("flashOn", false).apply();
        start(false);
        Host.await("camera", () -> big.getCamera() != null);
        // Gives a late switch-on time to happen before asserting that the torch stays off.
        Thread.sleep(200);
        assertFalse(torch());
        Host.close(controller);
    }

    @Test
    public void sliderTapsSwitchTorchAndSaveIt() {
        start(false);
        Host.await("torch", this::torch);
        View slider = big.findViewById(R.id.slider_button);
        Host.surface((SliderView) slider, 100, 200);

        // On the 100x200 surface, y 190 is near the bottom and switches the torch off, while y 10
        // near the top switches it on. Each await reads the preference with the opposite default,
        // so a key that was never written fails the check.
        tap(slider, 50, 190);
        Host.await("torch off", () -> !torch() && !Host.prefs().getBoolean("flashOn", true));
        tap(slider, 50, 10);
        Host.await("torch on", () -> torch() && Host.prefs().getBoolean("flashOn", false));
        Host.close(controller);
    }

    @Test
    public void slowDragMovesThatArriveBetweenFramesAllMoveTheThumb() {
        Host.prefs().edit().putBoolean("flashOn", false).apply();
        start(false);
        View slider = big.findViewById(R.id.slider_button);
        // Starts with no permits, so the moves below come before a frame; the single release
        // further down lets one frame through.
        Semaphore frames = new Semaphore(0);
        Host.holder((SliderView) slider).frames = frames;
        Host.surface((SliderView) slider, 100, 200);

        // The thumb rests at the bottom (y 71 of a 10..71 track); five 10 px moves upward come
        // before the next frame, which together take it past the middle.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 150, 0));
        for (int y = 140; y >= 100; y -= 10) {
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        frames.release();
        Host.await("light switched on", () -> Host.prefs().getBoolean("flashOn", false));
        Host.close(controller);
    }

    @Test
    public void aNewSurfaceSizeRescalesWithOneDrawingThreadPerView() throws InterruptedException {
        start(false);
        Host.await("torch", this::torch);
        View[] views = {big.findViewById(R.id.slider_button), big.findViewById(R.id.magazin_rotator), big.findViewById(R.id.compass)};
        for (View view : views) {
            Host.surface((SurfaceView) view, 100, 200);
            Host.Holder holder = Host.holder((SurfaceView) view);
            // Swaps in a 120x240 canvas and reports that size to every callback, as a real resize
            // would.
            holder.canvas = new Canvas(Bitmap.createBitmap(120, 240, Bitmap.Config.ARGB_8888));
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceChanged(holder, 0, 120, 240);
            }
        }
        Thread.sleep(100);
        for (View view : views) {
            // Counts live threads whose class is nested in the view's class. Exactly one per view
            // shows that a resize leaves no old drawing thread running.
            long drawing = Thread.getAllStackTraces().keySet().stream()
                    .filter(thread -> thread.getClass().getEnclosingClass() == view.getClass()).count();
            assertEquals(view.getClass().getSimpleName(), 1, drawing);
        }
        // y 230 lies below a 200 px surface, so it reaches the slider's bottom and turns the torch
        // off only if the slider took the new 240 px height.
        tap(views[0], 60, 230);
        Host.await("torch off", () -> !torch() && !Host.prefs().getBoolean("flashOn", true));
        Host.close(controller);
    }

    @Test
    public void pauseReleasesCameraAndResumeOpensAFreshOne() throws InterruptedException {
        start(false);
        Host.await("torch", this::torch);
        Camera first = big.getCamera();
        View firstView = big.findViewById(R.id.video);

        controller.pause();
        // Pausing releases the camera at once. Resume builds a new video view, which needs its own
        // surface before a new Camera can relight the torch.
        assertTrue(shadowOf(first).isReleased());
        Thread.sleep(100);
        controller.resume();
        View secondView = big.findViewById(R.id.video);
        assertNotSame(firstView, secondView);
        Host.surface((MyVideoView) secondView, 1, 1);
        Host.await("torch on a new camera", () -> torch() && big.getCamera() != first);
        Host.close(controller);
    }

    @Test
    public void dragOnDrumStepsTheNumber() throws InterruptedException {
        Host.prefs().edit().putInt("number", 3).apply();
        start(false);
        MagazinView drum = big.findViewById(R.id.magazin_rotator);
        Semaphore frames = new Semaphore(0);
        Host.holder(drum).frames = frames;
        Host.surface(drum, 300, 80);

        // A drag of 60 px to the right, from x 100 to x 160.
        drum.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 40, 0));
        drum.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 160, 40, 0));
        // Lets up to 200 frames through, 20 ms apart, until the image leaves text_3. The cancel
        // then ends the drag, and a single step up to text_4 is expected.
        for (int frame = 0; frame < 200 && numberImage() == R.drawable.text_3; frame++) {
            frames.release();
            Thread.sleep(20);
            Host.idle();
        }
        drum.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_CANCEL, 160, 40, 0));
        assertEquals(R.drawable.text_4, numberImage());
        Host.close(controller);
    }

    @Test
    public void drumWrapsAroundAndNumberIsSavedOnPause() {
        Host.prefs().edit().putInt("number", 10).apply();
        start(false);
        // From 10, one turn forward wraps to 0 and one turn back returns to 10, so the numbers run
        // from 0 to 10. Closing pauses the activity, which saves the final 9.
        big.magazineTurned(1f);
        Host.idle();
        assertEquals(R.drawable.text_0, numberImage());
        big.magazineTurned(-1f);
        Host.idle();
        assertEquals(R.drawable.text_10, numberImage());
        big.magazineTurned(-1f);
        Host.idle();
        assertEquals(R.drawable.text_9, numberImage());
        Host.close(controller);
        assertEquals(9, Host.prefs().getInt("number", 0));
    }

    @Test
    public void strobeNumberBlinksAndZeroStaysLit() {
        Host.prefs().edit().putInt("number", 9).apply();
        start(false);
        Host.await("torch", this::torch);
        // Number 9 blinks, giving at least three lit spells in a second. Nine backward turns reach
        // 0, whose steady light shows as one spell cut at the window's end.
        assertTrue(litSpells(1000).size() >= 3);

        for (int step = 9; step > 0; step--) {
            big.magazineTurned(-1f);
        }
        Host.await("torch", this::torch);
        assertEquals(1, litSpells(500).size());
        Host.close(controller);
    }

    @Test
    public void sosBlinksShortLongShort() {
        Host.prefs().edit().putInt("number", 10).apply();
        start(false);
        Host.await("torch", this::torch);
        StringBuilder pattern = new StringBuilder();
        // Number 10 blinks SOS: over 5.4 s, the spells split at 500 ms must read three short,
        // three long, three short.
        for (long spell : litSpells(5400)) {
            pattern.append(spell < 500 ? 'S' : 'L');
        }
        assertEquals("SSSLLLSSS", pattern.toString());
        Host.close(controller);
    }

    /** Samples the flash mode that the camera reports: the lengths in ms of its lit spells. */
    private List<Long> litSpells(long millis) {
        List<Long> spells = new ArrayList<>();
        long start = System.currentTimeMillis();
        // A value of -1 means dark. A rise records its time, and a fall adds the spell's length.
        long litSince = -1;
        for (long now = start; now < start + millis; now = System.currentTimeMillis()) {
            boolean lit = torch();
            if (lit && litSince < 0) {
                litSince = now;
            } else if (!lit && litSince >= 0) {
                spells.add(now - litSince);
                litSince = -1;
            }
            Thread.yield();
        }
        // A spell still lit when the window ends is cut there: lit from 4900 ms in a 5400 ms
        // window, it counts as 500.
        if (litSince >= 0) {
            spells.add(start + millis - litSince);
        }
        return spells;
    }

    private static void tap(View view, float x, float y) {
        // A down and an up 50 ms later at the same point, which the slider takes as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
