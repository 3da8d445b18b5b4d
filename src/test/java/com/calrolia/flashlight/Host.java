package com.calrolia.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Plays the host's part for the tests: the device, its surfaces and the passing of time. */
final class Host {

    private static final List<Holder> surfaces = new ArrayList<>();

    private Host() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("replayflashprefs", 0);
    }

    /** A device with or without a camera, a flash and a magnetometer, CAMERA granted or not. */
    static void device(boolean camera, boolean flash, boolean magnet, boolean granted) {
        PackageManager pm = app().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        if (magnet) {
            SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
            shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        }
        if (granted) {
            shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        } else {
            shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        }
    }

    /** No store app: only a browser, which opens the given web address. */
    static void onlyBrowser(String url) {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        shadowOf(app()).checkActivities(true);
    }

    /** Starts the launcher activity as Android does: create, start, resume, visible. */
    static ActivityController<BigActivity> launch() {
        return Robolectric.buildActivity(BigActivity.class).setup();
    }

    /** Pauses and ends what launch started; the surfaces go, so the drawing threads stop. */
    static void close(ActivityController<BigActivity> controller) {
        controller.pause();
        for (Holder holder : surfaces) {
            holder.frames = null;
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceDestroyed(holder);
            }
        }
        surfaces.clear();
        controller.stop().destroy();
        idle();
    }

    /** Creates the view's surface at the given size, as the window system would. */
    static void surface(SurfaceView view, int width, int height) {
        Holder holder = holder(view);
        holder.canvas = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        surfaces.add(holder);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, width, height);
        }
    }

    static Holder holder(SurfaceView view) {
        return ((Drawn) Shadow.extract(view)).holder;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after five seconds. */
    static void await(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 5_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** SurfaceView's shadow with a holder whose canvas is a bitmap, paced like a display. */
    @Implements(SurfaceView.class)
    public static class Drawn extends ShadowSurfaceView {

        final Holder holder = new Holder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {

        Canvas canvas;
        /** Null: a frame every 5 ms. Else each frame waits for one of its permits. */
        volatile Semaphore frames;

        @Override
        public Canvas lockCanvas(Rect dirty) {
            try {
                Semaphore step = frames;
                if (step == null) {
                    Thread.sleep(5);
                } else if (!step.tryAcquire(100, TimeUnit.MILLISECONDS)) {
                    return null;
                }
            } catch (InterruptedException e) {
                return null;
            }
            return canvas;
        }
    }
}
