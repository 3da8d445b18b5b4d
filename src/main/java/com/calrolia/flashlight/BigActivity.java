/*
 * Runs a flashlight screen whose torch can stay lit, strobe at nine speeds or blink an SOS
 * pattern, next to a compass fed by a bound MagnetService, with switchable skins, click sounds, a
 * consent-gated banner ad and share and store links. onCreate restores the skin, speed and sound
 * choices from SharedPreferences, onStart checks hardware and the camera permission, onResume
 * attaches the camera layout and starts the flash if the saved switch is on, and onPause saves the
 * speed and tears the camera, flash, compass and service down. The flash runs on one background
 * thread that reads the shared fields number, delay, isFlashOn, isFlashOn2 and zeroCame, which the
 * UI methods change. The Camera itself arrives through setCameraInstance; the flash loop waits
 * until it is there before lighting the lamp.
 */
package com.calrolia.flashlight;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.atomic.AtomicBoolean;

public class BigActivity extends FragmentActivity
{

    /**
     * Keeps the bound MagnetService and hands it this activity through setBig. A disconnect leaves
     * mMagnetService as it was, so killService can still call stopMagnet on it later.
     */
    private ServiceConnection conn = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            MagnetService.LocalBinder binder = (MagnetService.LocalBinder) service;
            mMagnetService = binder.getService();
            mMagnetService.setBig(BigActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
        }
    };
    /**
     * The MagnetService intent built by startMagnetService; killService reuses it to stop the same
     * service, so it is null until the service has been started once.
     */
    private Intent intent;
    private static final int REQUEST_INVITE = 0;
    /**
     * Length in milliseconds of the current on or off phase of the flash loop. setNumber writes it
     * for speeds 0 to 10 and sosDelay overwrites it on every phase while number is 10; the flash
     * thread reads it anew on every 10 ms tick.
     */
    private long delay;
    private MagnetService mMagnetService;
    private ProgressDialog wheel;
    public String alertText;
    public String logText;
    public static final int MY_PERMISSIONS_CAMERA = 0;
    private MyVideoView mMyVideoView;
    private ImageView sosImage;
    private SensorManager mSensorManager;
    private CompassView mCompassView;
    private boolean magnetAvailable;
    private MagazinView mMagazinView;
    private SliderView mSliderView;
    /**
     * Selected mode from 0 to 10: 0 keeps the lamp lit, 1 to 9 strobe with shorter phases as it
     * grows, 10 blinks SOS. magazineTurned wraps it around the ends and onPause saves it under
     * "number".
     */
    private int number;
    /**
     * Set by setNumber when mode 0 arrives during an off phase, so the flash loop ends its wait
     * early and lights the lamp at once; the loop clears it each time it switches the lamp on.
     */
    private boolean zeroCame;
    /**
     * Set when the magnet service is started.
     */
    private boolean isMagnetServiceOn;
    private ImageView imgReplaceCompass;
    private static BigActivity instance;
    public SharedPreferences prefs;
    private boolean firstTime;
    /**
     * Phase the flash loop will apply next: true lights the lamp, false turns it off.
     */
    private boolean isFlashOn2;
    /**
     * True while the flash loop thread should keep running; turnOffFlash and killCamera set it
     * false, which ends both the loop and its 10 ms wait.
     */
    private boolean isFlashOn;
    /**
     * Read by turnOffFlash: when false after the loop has stopped, the camera is released as well.
     */
    private boolean cameraAlive;
    private LinearLayout cameraLayout;
    private RelativeLayout barImage;
    private LinearLayout compassLayout;
    public boolean hasCamera;
    boolean hasFlash;
    /**
     * Mirrors the "prfIsSoundOn" preference inverted; setSoundImage is the only place it is set.
     */
    private boolean noSound;
    private FrameLayout frameLayout;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Whether the last torch command left the lamp lit, as set by flashOn2 and flashOff2 and read
     * through getThumbLittleLampIsOn.
     */
    private boolean thumbLittleLampIsOn = false;
    private Camera camera;
    private Camera.Parameters params;

    private ConsentInformation consentInformation;
    /**
     * Guards MobileAds.initialize so the consent callback, the end of consentDisplay and setupAds
     * together start the SDK at most once.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        // Preferences must be loaded before setNumber and the skin setters below, and
        // consentDisplay must run before consentInformation.canRequestAds, because consentDisplay
        // is what assigns that field.
        super.onCreate(savedInstanceState);
        DebugLog.log("inOnCreate=");

        DebugLog.log("MODEL: " + Build.MODEL);
        DebugLog.log("DEVICE: " + Build.DEVICE);
        DebugLog.log("PRODUCT: " + Build.PRODUCT);
        DebugLog.log("OS SDK: " + Build.VERSION.SDK_INT);

        // Published for getInstance; it is never cleared, so it keeps pointing at the most
        // recently created activity.
        instance = this;

        setContentView(R.layout.main);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        consentDisplay();


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        prefs = getSharedPreferences("replayflashprefs", MODE_PRIVATE);

        barImage = findViewById(R.id.bar_image);
        sosImage = findViewById(R.id.sos_image);

        // Restores the saved mode as an absolute value (step 0), which also sets delay; for
        // example a saved 4 gives number 4 and a 612 ms phase.
        setNumber(prefs.getInt("number", 0), 0);

        int textNumber = detectNumber(prefs.getInt("number", 0));
        sosImage.setImageResource(textNumber);

        mMagazinView = findViewById(R.id.magazin_rotator);
        mSliderView = findViewById(R.id.slider_button);
        mCompassView = findViewById(R.id.compass);


        setBackgroundAndBarImages(prefs.getInt("skin", 0));
        setOtherBackgroundImages(prefs.getInt("skin", 0));

        setCompassReplaceImages(prefs.getInt("skin", 0), prefs.getBoolean("flashOn", true));

        DebugLog.log("onStart: NUMBER STATUS: prefs->" + prefs.getInt("number", 0) + " number->" + number);
        DebugLog.log("onStart: FLASH STATUS: " + prefs.getBoolean("flashOn", true));
        DebugLog.log("onStart: SKIN STATUS: " + prefs.getInt("skin", 0));

        setSoundImage(prefs.getInt("skin", 0), prefs.getBoolean("prfIsSoundOn", true));

        // True straight away when consent was already gathered in an earlier session, so the
        // banner is set up without waiting for the asynchronous consent update.
        if(consentInformation.canRequestAds()){
            setupAds();
        }

        RateItDialogFragment.show(this, getFragmentManager());
    }

    /**
     * Asks the User Messaging Platform for the current consent state and, once it is known, shows
     * the consent form if one is required. Ads are initialized from the form callback when consent
     * allows them; failures of either step are only logged, and ads then stay off until a later
     * run reports that they may be requested.
     */
    public void consentDisplay(){
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            this,
                            loadAndShowError -> {
                                if (loadAndShowError != null) {
                                    // Consent gathering failed.
                                    Log.e("TAG", String.format("%s: %s",
                                            loadAndShowError.getErrorCode(),
                                            loadAndShowError.getMessage()));
                                }

                                // Consent has been gathered.
                                if (consentInformation.canRequestAds()) {
                                    initializeMobileAdsSdk();
                                }
                            }
                    );
                },
                requestConsentError -> {
                    // Consent gathering failed.
                    Log.e("TAG", String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                });

        if(consentInformation!=null&&consentInformation.canRequestAds())
            if (consentInformation.canRequestAds()) {
                initializeMobileAdsSdk();
            }
    }

    private void initializeMobileAdsSdk()
    {
        // getAndSet makes the check and the mark one atomic step, so a second call from any path
        // returns here.
        if (isMobileAdsInitializeCalled.getAndSet(true))
        {
            return;
        }
        MobileAds.initialize(this, new OnInitializationCompleteListener()
        {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus)
            {
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // The hardware checks below run before any camera work; each failure shows a closing
        // dialog and returns, which also skips the magnet sensor check further down.
        DebugLog.log("inOnStart=");

        {
            hasCamera = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
            if (hasCamera == false)
            {
                alertText = " is not supported on your device due to your hardware limitation. Try upgrading to a newer device with a more advanced " + "camera functionality. Please accept our apologies for the inconvenience and thank you for giving our flashlight a try.";
                logText = "Camera not present dialog when hasCamera = false";
                displayMsg(alertText, logText);
                return;
            }

            hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            if (hasFlash == false)
            {
                alertText = " is not supported on your device due to your hardware limitation. Try upgrading to a newer device with a more advanced " + "flash LED light functionality. Please accept our apologies for the inconvenience and thank you for giving our flashlight a try.";
                logText = "Flash not present dialog when hasFlash = false";
                displayMsg(alertText, logText);
                return;
            }

            // A missing permission is only requested here; onResume does its camera setup only
            // after the permission is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                DebugLog.log("inOnStart: requesting permissions");
                requestCameraPermissions();
            }
            else
            {
                DebugLog.log("inOnStart: permission already granted");
            }
        }


        // Without a magnetic field sensor the compass is told it has no data and the magnet
        // service is never started, since startSensor and onPause both test this flag.
        magnetAvailable = true;
        if (mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null)
        {
            magnetAvailable = false;

            AlertDialog.Builder builder = new AlertDialog.Builder(BigActivity.this);
            String alertText = getResources().getString(R.string.app_name) + " is not supported on your device due to your hardware limitation. The compass feature will not function. Try upgrading to a newer device with a magnet sensor functionality. Please accept our apologies for the inconvenience and thank you for giving our flashlight a try.";
            builder.setTitle("ATTENTION !");
            builder.setMessage(alertText);
            builder.setPositiveButton("Got It", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                }
            });
            builder.show();
        }
        else
        {
            // The calibration dialog is shown only on the first start that finds a magnet sensor,
            // because the flag is written false right after.
            if (prefs.getBoolean("calibrate", true))
            {
                showMyCalibrateDialog();
            }

            prefs.edit().putBoolean("calibrate", false).apply();
        }
        DebugLog.log("magnetAvailable: " + magnetAvailable);
    }

    /**
     * Both branches end in the same system request; when Android says a rationale should be shown,
     * the request is simply made again through requestCameraPermissionsAgain without extra
     * explanation.
     */
    public void requestCameraPermissions()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
            {
                requestCameraPermissionsAgain();
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_CAMERA);

            }
        }
        else
        {
            DebugLog.log("inReqPerm...permission already granted");
        }
    }

    /**
     * Rechecks the permission first, so the Try Again button does nothing if the permission was
     * granted meanwhile.
     */
    public void requestCameraPermissionsAgain()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            DebugLog.log("request permission again");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request code is handled; any other code falls out of the switch without
        // action.
        switch (requestCode)
        {
            case MY_PERMISSIONS_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    DebugLog.log("inonRequestPerm...permission granted");
                }
                else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) == false)
                {
                    DebugLog.log("inonRequestPerm...Never Ask Again selected");

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getResources().getString(R.string.app_name) + " cannot function without " + "this permission. Please go to the app's Settings, click the Permissions " + "area and enable the Camera permission. After you turn the permission ON, click your " + "Back button to return back to the application.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The package URI selects this app's details screen among all apps.
                            Uri uri = Uri.parse("package:" + getPackageName());
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("Close the App", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            finish();
                        }
                    });
                    builder.show();
                }
                else
                {
                    DebugLog.log("inonRequestPerm...Permission denied");

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getResources().getString(R.string.app_name) + " needs the requested permission, so it can enable the flashlight feature " + "on your device. Please try again and allow the permission.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            requestCameraPermissionsAgain();
                        }
                    });
                    builder.setNegativeButton("Close the App", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            finish();
                        }
                    });
                    builder.show();
                }
                return;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        DebugLog.log("inOnResume=");

        // Skins may have changed while another screen was in front, so the slider and magazine
        // views are redrawn from the saved skin on every resume.
        setScreenViewBackgroundImages(prefs.getInt("skin", 0));

        if (mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null)
        {
            magnetAvailable = true;
        }

        boolean flashOn = prefs.getBoolean("flashOn", true);
        DebugLog.log("onResume: FLASH STATUS: " + flashOn);

        // Puts the slider in the position that matches the saved switch: off position when the
        // flash preference is false.
        mSliderView.setOffPosPublic(!flashOn);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        {
            DebugLog.log("inOnResume: permission already granted");

            // cameraLayout is null after onCreate and after every onPause, so the camera layout is
            // inflated and attached to the bar once per resume.
            if (cameraLayout == null)
            {
                isFlashOn = false;
                cameraAlive = false;
                cameraLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.camera_layout, null);
                barImage.addView(cameraLayout);
            }
            // hasCamera is set in onStart, which runs before onResume. The first child of
            // camera_layout is taken as the MyVideoView, and the loop in turnOnFlash waits on its
            // cameraReady flag.
            if (mMyVideoView == null && hasCamera == true)
            {
                DebugLog.log("inOnResume: mMyVideoView == null");
                mMyVideoView = (MyVideoView) cameraLayout.getChildAt(0);
                firstTime = true;
                isFlashOn = false;
                cameraAlive = false;

                // The power sound and the flash start only when the saved switch is on; the sound
                // is forced past the mute check since noSound was already tested.
                if (flashOn == true)
                {
                    if (noSound == false)
                    {
                        sound(R.raw.power, true);
                    }
                    turnOnFlash();
                }
            }
        }

        // The compass draw thread runs from here until mCompassView.stopIt in onPause.
        mCompassView.setMagnetAvailability(magnetAvailable);
        mCompassView.startDrawThread();


    }

    @Override
    public void onPause()
    {
        super.onPause();

        DebugLog.log("inOnPause=");

        // The service is started only when the sensor exists, so it is stopped only then.
        if (magnetAvailable)
        {
            killService();
        }

        // Saves the mode so the next onCreate restores it through setNumber.
        prefs.edit().putInt("number", number).apply();
        DebugLog.log("SOS number: " + prefs.getInt("number", 0));

        // Detaching the layout and nulling the view also ends the flash loop's spin on
        // cameraReady, which exits when mMyVideoView becomes null.
        barImage.removeView(cameraLayout);
        mMyVideoView = null;
        cameraLayout = null;

        mCompassView.stopIt();

        // The camera is released before the flash threads run, so their flashOff2 finds no camera
        // and leaves the lamp flag false.
        killCamera();

        // turnOffFlash sets isFlashOn false on its own thread, which stops the flash loop within
        // one 10 ms wait tick.
        turnOffFlash();
        cameraAlive = false;
        preturnOffFlash();

        if (mMyVideoView != null)
        {
            mMyVideoView.releaseFlashCamera();
        }

        cameraLayout = null;

    }

    @Override
    public void onStop()
    {
        super.onStop();
        DebugLog.log("inOnStop=");

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        DebugLog.log("inOnDestroy=");

    }

    /**
     * Binds and starts the magnet service on a separate thread when a magnetic sensor was found;
     * with none it does nothing.
     */
    public void startSensor()
    {
        if (magnetAvailable)
        {
            new Thread(new Runnable()
            {

                @Override
                public void run()
                {
                    startMagnetService();
                }
            }).start();
        }
    }

    /**
     * Applies a switch change: on starts the flash loop, off stops it only when a loop with a
     * camera is running. The choice is saved under "flashOn" and the compass replacement image is
     * refreshed.
     */
    public void switchOnLight(boolean isChecked)
    {
        DebugLog.log("switchOnLight: " + isChecked);
        if (isChecked)
        {
            DebugLog.log("switchOnLight turn ON slider->flashOn:" + prefs.getBoolean("flashOn", true));
            turnOnFlash();
        }
        else
        {
            DebugLog.log("switchOnLight turn OFF slider->flashOn:" + prefs.getBoolean("flashOn", true));
            preturnOffFlash();
        }
        prefs.edit().putBoolean("flashOn", isChecked).apply();

        switchOnCompassReplaceImage(isChecked);
    }

    private void switchOnCompassReplaceImage(final boolean isFlashOn)
    {
        // Posted to the UI thread so callers on other threads can use it; the image is chosen from
        // the saved preferences, not from the argument.
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                setCompassReplaceImages(prefs.getInt("skin", 0), prefs.getBoolean("flashOn", true));

            }
        });
    }

    /**
     * Opens the skin dialog with the saved skin; the fragment work is posted back to the UI
     * thread, and the click sound starts without waiting for it.
     */
    public void onStarClick(View view)
    {
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        int skin = prefs.getInt("skin", 0);
                        showMyDialog(skin);
                    }
                });

            }
        }).start();
        sound(R.raw.click, false);
    }


    /**
     * Flips the sound setting; setSoundImage also updates noSound, so the new state is in effect
     * at once.
     */
    public void onSoundChangeClick(View view)
    {
        if (noSound)
        {
            setSoundImage(prefs.getInt("skin", 0), true);
            prefs.edit().putBoolean("prfIsSoundOn", true).apply();
        }
        else
        {
            setSoundImage(prefs.getInt("skin", 0), false);
            prefs.edit().putBoolean("prfIsSoundOn", false).apply();
        }

        // Played with alwaysSound true so the click is heard even when sound has just been turned
        // off.
        sound(R.raw.click, true);
    }

    public void onInviteClick(View view)
    {
        startCustomAction("invite");
        sound(R.raw.click, false);
    }

    /**
     * Plays a raw sound resource on a worker thread. Unless alwaysSound is true, nothing plays
     * while sound is off; a resource MediaPlayer cannot load is only logged.
     */
    public void sound(final int soundRes, final boolean alwaysSound)
    {
        DebugLog.log("inSound: noSound -> " + noSound + ", alwaysSound -> " + alwaysSound);

        if (alwaysSound == false)
        {
            if (noSound)
            {
                return;
            }
        }

        new Thread(new Runnable()
        {
            private MediaPlayer mp;

            @Override
            public void run()
            {
                mp = MediaPlayer.create(BigActivity.this, soundRes);

                if (mp != null)
                {
                    localSound(mp);
                }
                else
                {
                    DebugLog.log("inSound else: noSound -> " + noSound + ", alwaysSound -> " + alwaysSound + ",soundRes ->" + soundRes);
                }
            }

            // The completion listener stops, resets and releases the player, so every started
            // player frees itself when it finishes.
            private void localSound(final MediaPlayer mp)
            {
                if (mp == null)
                {
                    return;
                }
                synchronized (mp)
                {
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                    {

                        @Override
                        public void onCompletion(MediaPlayer player)
                        {
                            player.stop();
                            player.reset();
                            player.release();
                        }
                    });
                    mp.start();
                }
            }
        }).start();
    }

    /**
     * Moves the mode one step per turn, wrapping around: forward from 10 gives 0 and backward from
     * 0 gives 10. Any other value moves relative to the current one through setNumber's negative
     * first argument, so forward from 3 gives 4.
     */
    public void magazineTurned(float forward)
    {
        if (forward > 0)
        {
            if (number == 10)
            {
                setNumber(0, 0);
            }
            else
            {
                setNumber(-12000, 1);
            }
        }
        else
        {
            if (number == 0)
            {
                setNumber(10, 0);
            }
            else
            {
                setNumber(-12000, -1);
            }
        }
        // detectNumber picks the picture from the number field just updated above, not from its
        // argument.
        final int textNumber = detectNumber(forward);


        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                sosImage.setImageResource(textNumber);
            }
        });

    }

    /**
     * Stops the magnet readings at once, then unbinds and stops the service on a worker thread.
     * Unbinding goes through the application context because startMagnetService bound through it;
     * if unbinding throws, the service is still stopped.
     */
    public void killService()
    {

        if (mMagnetService == null)
        {
            return;
        }
        mMagnetService.stopMagnet();
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    getApplicationContext().unbindService(conn);
                    stopService(intent);
                }
                catch (Exception e)
                {
                    stopService(intent);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shows an indeterminate progress dialog that closes itself after two seconds; stopWheel can
     * close it sooner.
     */
    public void showWheel()
    {
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                wheel = ProgressDialog.show(BigActivity.this, "", "", true);

                new Thread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        try
                        {
                            Thread.sleep(2000);
                            wheel.cancel();
                        }
                        catch (InterruptedException e)
                        {
                            if (wheel != null)
                            {
                                wheel.cancel();
                            }
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Closes the progress dialog if one was ever shown; errors while cancelling are only printed.
     */
    public void stopWheel()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (wheel != null)
                {
                    try
                    {
                        wheel.cancel();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Passes both field components straight to the compass view.
     */
    public void setFieldVector(double x, double y)
    {
        mCompassView.setFieldVector(x, y);

    }

    //Make flash lights
    private void turnOnFlash()
    {
        DebugLog.log("inturnOnFlash and isFlashOn = " + isFlashOn);

        if (isFlashOn == false)
        {
            while (isFlashOn)
            {
                Thread.yield();
            }

            new Thread(new Runnable()
            {
                public void run()
                {
                    isFlashOn = true;
                    if (cameraAlive == false)
                    {
                        cameraAlive = true;
                    }
                    isFlashOn2 = true;

                    int step = 0;
                    while (isFlashOn == true)
                    {
                        {
                            if (isFlashOn2)
                            {
                                zeroCame = false;
                                // Without a camera the thread spins until the video view reports
                                // its camera ready or the view is gone, so the first torch command
                                // is not sent before setCameraInstance has been called.
                                if (camera == null)
                                {

                                    while (mMyVideoView != null && mMyVideoView.cameraReady == false)
                                    {
                                        Thread.yield();
                                    }
                                }
                                flashOn2();
                            }
                            else
                            {
                                flashOff2();
                            }
                        }

                        // Leaving SOS resets step to 0, so a later return to mode 10 starts the
                        // pattern from its beginning.
                        if (number == 10)
                        {
                            step = sosDelay(step);
                        }
                        else
                        {
                            step = 0;
                        }

                        // Waiting in 10 ms slices lets a stop (isFlashOn false) or a switch to
                        // mode 0 (zeroCame) end the phase within about 10 ms instead of after the
                        // full delay; with delay Long.MAX_VALUE only those two end it.
                        long waited = 0;
                        while (waited < delay && isFlashOn && !zeroCame)
                        {
                            waited += 10;
                            try
                            {
                                Thread.sleep(10);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                                try
                                {
                                    Thread.sleep(10);
                                }
                                catch (InterruptedException e2)
                                {
                                    e2.printStackTrace();
                                    try
                                    {
                                        Thread.sleep(10);
                                    }
                                    catch (InterruptedException e3)
                                    {
                                        e3.printStackTrace();
                                    }
                                }
                            }
                        }
                        isFlashOn2 = !isFlashOn2;

                        // step is 1 just after SOS step 0 was scheduled, so the following phase is
                        // forced off whatever the flip gave.
                        if (step == 1)
                        {
                            isFlashOn2 = false;
                        }

                        // Mode 0 overrides the flip, so every pass lights the lamp again.
                        if (number == 0)
                        {
                            isFlashOn2 = true;
                        }
                    }
                }

                // SOS pattern: sets the delay of the given step in 150 ms units and returns the next step
                private int sosDelay(int step)
                {
                    // Every step from 0 to 17 has a case, so delay is always 150, 300 or 900 ms;
                    // for example step 5 gives 2 units, 300 ms, and step 17 gives 900 ms before
                    // the count wraps to 0.
                    int units = 0;
                    switch (step)
                    {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 7:
                        case 9:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                            units = 1;
                            break;
                        case 5:
                        case 11:
                            units = 2;
                            break;
                        case 6:
                        case 8:
                        case 10:
                        case 17:
                            units = 6;
                            break;
                    }

                    delay = 150 * units;

                    return ++step < 18 ? step : 0;
                }
            }).start();
        }
    }

    private void flashOff2()
    {
        // Mirror of flashOn2: the lamp flag is cleared first and restored to true if switching off
        // fails on an open camera; with none (released by onPause), the lamp is off.
        try
        {
            {
                thumbLittleLampIsOn = false;
            }
            {
                params = camera.getParameters();
                DebugLog.log("flashOff2: TRY");
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);//set one of possible modes
                camera.setParameters(params);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            {
                thumbLittleLampIsOn = camera != null;
            }
            DebugLog.log("flashOff2: CATCH");
        }

    }

    /**
     * Lights the torch through the camera parameters. The lamp flag is set before the attempt and
     * put back to false if it throws, for instance while no camera has been handed in yet.
     */
    private void flashOn2()
    {
        try
        {
            {
                thumbLittleLampIsOn = true;
            }
            {
                params = camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);//set one of possible modes
                camera.setParameters(params);
                DebugLog.log("flashOn2: TRY");
            }
        }
        catch (Exception e)
        {
            {
                thumbLittleLampIsOn = false;
            }
            e.printStackTrace();
            DebugLog.log("flashOn2: CATCH");
        }
    }

    /**
     * Turns the flash off only when a loop is running and a camera with parameters exists; params
     * is non-null only once flashOn2 or flashOff2 has read it from a camera.
     */
    private void preturnOffFlash()
    {
        DebugLog.log("inpreturnOffFlash");
        if (isFlashOn && camera != null && params != null)
        {
            turnOffFlash();
        }
    }

    /**
     * Does the switching off on a worker thread: clearing isFlashOn ends the flash loop, flashOff2
     * turns the torch off, and the camera is released too when cameraAlive is already false. Any
     * exception is dropped.
     */
    private void turnOffFlash()
    {
        DebugLog.log("inturnOffFlash");
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    isFlashOn = false;
                    {
                        flashOff2();
                        if (cameraAlive == false)
                        {
                            killCamera();
                        }
                    }
                }
                catch (Exception e)
                {
                }


            }
        }).start();
    }

    /**
     * Stops the preview and releases the camera under its own lock, then forgets it and marks the
     * flash loop stopped; with no camera it does nothing.
     */
    private void killCamera()
    {
        DebugLog.log("inkillCamera");
        if (camera == null)
        {
            return;
        }
        synchronized (camera)
        {
            camera.stopPreview();
            camera.release();
            camera = null;
            isFlashOn = false;
        }
    }

    /**
     * Keeps noSound and the button picture in step; the skin argument does not change the picture.
     */
    private void setSoundImage(int skin, boolean isSoundOn)
    {
        int imgId = 0;

        if (isSoundOn)
        {
            noSound = false;

            imgId = R.drawable.btn_sound_on;
        }
        else
        {
            noSound = true;

            imgId = R.drawable.btn_sound_off;
        }

        ImageView imgSound = findViewById(R.id.btn_sound);
        imgSound.setImageResource(imgId);
    }

    private void setupAds(){
        initializeMobileAdsSdk();

        // Ad audio follows the app's own sound setting.
        MobileAds.setAppMuted(noSound);

        frameLayout = findViewById(R.id.adView);
        AdView adView = new AdView(this);

        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        frameLayout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdSize(getAdSize());

        adView.loadAd(adRequest);

        // Records under "free version" that the ad-supported build ran.
        prefs.edit().putBoolean("free version", true).apply();
    }

    /**
     * Converts the screen width from pixels to density-independent units for an adaptive banner;
     * for example 1080 px at density 2.75 gives a width of 392.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Logs a select_content analytics event with the given code as item id: skins use 0 to 5 and
     * startCustomAction uses 6, 8 and 9, so the codes stay apart.
     */
    private void trackMenuItems(int skinID){
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(skinID));
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Skin");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "MenuItem");
        mFirebaseAnalytics.logEvent("select_content", params);
    }

    /**
     * Binds through the application context with BIND_AUTO_CREATE and also starts the service;
     * killService undoes both, unbinding through the same context.
     */
    private void startMagnetService()
    {
        isMagnetServiceOn = true;
        intent = new Intent(this, MagnetService.class);
        getApplicationContext().bindService(intent, conn, BIND_AUTO_CREATE);
        startService(intent);
    }

    /**
     * Both dialogs use the tag "dialog", so opening one removes any dialog already shown under
     * that tag before show commits the transaction.
     */
    void showMyDialog(int prevSkin)
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null)
        {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.

        MyDialogFragment newFragment = MyDialogFragment.newInstance(prevSkin);
        newFragment.show(ft, "dialog");

    }

    private void showMyCalibrateDialog()
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null)
        {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.

        CalibrateDialogFragment newFragment = CalibrateDialogFragment.newInstance();
        newFragment.show(ft, "dialog");

    }

    /**
     * Runs a menu action: "ads" opens a store listing, "invite" opens the share chooser and
     * "privacy" shows the consent privacy options form, whose errors are ignored. Each action is
     * logged with its own analytics code.
     */
    public void startCustomAction(String action)
    {
        Intent storeIntent = new Intent(Intent.ACTION_VIEW);
        if (action == "ads")
        {
            storeIntent.setData(Uri.parse("market://details?id=military.flashlight.app"));
            trackMenuItems(8);
        }
        if (action == "ads")
        {
            // Without a store app, the store's web page opens instead.
            try
            {
                startActivity(storeIntent);
            }
            catch (ActivityNotFoundException anfe)
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=military.flashlight.app")));
            }
        }
        else if (action == "invite")
        {
            trackMenuItems(6);
            onInviteClicked();
        }
        else if (action == "privacy")
        {
            trackMenuItems(9);
            UserMessagingPlatform.showPrivacyOptionsForm(this, formError -> {
            });
        }

    }

    /**
     * Shows a dialog that cannot be cancelled and whose buttons both end the activity, one after
     * opening a store search first. It is skipped when the activity is already finishing, since a
     * dialog cannot be shown then.
     */
    public void displayMsg(String alertText, String logMsg)
    {
        DebugLog.log(logMsg);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.app_name) + alertText);
        builder.setCancelable(false);
        builder.setPositiveButton("Close the app", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                finish();
            }
        });
        builder.setNegativeButton("Try Other Apps", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                try
                {
                    // Opens the store app search; when no app handles market links, the web store
                    // search is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Apps")));
                }
                catch (ActivityNotFoundException anfe)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:Example Apps")));
                }
                finish();
            }
        });

        if (!isFinishing())
        {
            builder.show();
        }
    }

    private void onInviteClicked()
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The share text is the invite message with the deep link on a new line.
        String invitationMessage = getString(R.string.invite_message) + "\n" + Uri.parse(getString(R.string.invite_deep_link));
        sendIntent.putExtra(Intent.EXTRA_TEXT, invitationMessage);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share "));
    }

    private void setScreenViewBackgroundImages(int currentSkin)
    {
        mMagazinView.setBackgroundImagesPublic(currentSkin);
        mSliderView.setBackgroundImagesPublic(currentSkin);
    }

    /**
     * Saves and logs the chosen skin at once, then redraws every skinned view on the UI thread, so
     * it may be called from any thread.
     */
    public void changeBigBackground(final int skin)
    {
        prefs.edit().putInt("skin", skin).apply();

        trackMenuItems(skin);

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                setBackgroundAndBarImages(skin);
                setOtherBackgroundImages(skin);
                setCompassReplaceImages(skin, prefs.getBoolean("flashOn", true));
                setSoundImage(skin, prefs.getBoolean("prfIsSoundOn", true));

                mSliderView.setBackgroundImagesPublic(skin);
                mMagazinView.setBackgroundImagesPublic(skin);
            }
        });
    }

    /**
     * Sets the background and bar pictures for skins 0 to 5; any other value keeps the skin 0
     * pictures set as defaults.
     */
    private void setBackgroundAndBarImages(int skin)
    {
        DebugLog.log("skin: " + skin);

        int bgImageId = R.drawable.bg_01;
        int barImageId = R.drawable.bar_01;
        ImageView imgBackground = findViewById(R.id.big_background);

        switch (skin)
        {
            case 0:
                bgImageId = R.drawable.bg_01;
                barImageId = R.drawable.bar_01;
                break;
            case 1:
                bgImageId = R.drawable.bg_02;
                barImageId = R.drawable.bar_02;
                break;
            case 2:
                bgImageId = R.drawable.bg_03;
                barImageId = R.drawable.bar_03;
                break;
            case 3:
                bgImageId = R.drawable.bg_04;
                barImageId = R.drawable.bar_04;
                break;
            case 4:
                bgImageId = R.drawable.bg_05;
                barImageId = R.drawable.bar_05;
                break;
            case 5:
                bgImageId = R.drawable.bg_06;
                barImageId = R.drawable.bar_06;
                break;
        }

        imgBackground.setBackgroundResource(bgImageId);
        barImage.setBackgroundResource(barImageId);
    }

    public void setCompassReplaceImages(int skin, boolean flashOn)
    {
    }

    public void setOtherBackgroundImages(int skin)
    {
        ImageView imgSkins = findViewById(R.id.btn_skins);
        ImageView imgSOSBoard = findViewById(R.id.sos_board);

        boolean flashOn = prefs.getBoolean("flashOn", true);
    }

    /**
     * Maps the current number field from 0 to 10 to its text picture; a value outside that range
     * returns 0.
     */
    private int detectNumber(float forward)
    {
        int textNumber = 0;

        switch (number)
        {
            case 0:
                textNumber = R.drawable.text_0;
                break;
            case 1:
                textNumber = R.drawable.text_1;
                break;
            case 2:
                textNumber = R.drawable.text_2;
                break;
            case 3:
                textNumber = R.drawable.text_3;
                break;
            case 4:
                textNumber = R.drawable.text_4;
                break;
            case 5:
                textNumber = R.drawable.text_5;
                break;
            case 6:
                textNumber = R.drawable.text_6;
                break;
            case 7:
                textNumber = R.drawable.text_7;
                break;
            case 8:
                textNumber = R.drawable.text_8;
                break;
            case 9:
                textNumber = R.drawable.text_9;
                break;
            case 10:
                textNumber = R.drawable.text_10;
                break;
        }
        return textNumber;
    }

    /**
     * Returns the activity stored by the last onCreate, or null before any has run.
     */
    public static BigActivity getInstance()
    {
        return instance;
    }

    /**
     * A negative num moves the mode by step; otherwise the mode becomes num plus step. For example
     * setNumber(-12000, 1) at mode 8 gives 9 and a 107 ms phase, while setNumber(10, 0) gives 10.
     * Each value from 0 to 10 sets delay, and mode 0 uses Long.MAX_VALUE so the lamp phase never
     * times out.
     */
    private void setNumber(int num, int step)
    {
        if (num < 0)
        {
            number += step;
        }
        else
        {
            number = num + step;
        }

        switch (number)
        {
            case 0:
                delay = Long.MAX_VALUE;
                // Only during an off phase does the loop need waking; in an on phase the lamp is
                // already lit and the endless delay keeps it so.
                if (isFlashOn2 == false)
                {
                    zeroCame = true;
                }
                break;
            case 1:
                delay = 909;
                break;
            case 2:
                delay = 789;
                break;
            case 3:
                delay = 697;
                break;
            case 4:
                delay = 612;
                break;
            case 5:
                delay = 508;
                break;
            case 6:
                delay = 461;
                break;
            case 7:
                delay = 400;
                break;
            case 8:
                delay = 207;
                break;
            case 9:
                delay = 107;
                break;
            case 10:
                // This value is replaced by sosDelay on the loop's next pass while mode 10 is
                // active.
                delay = 1000;
                break;
        }
    }

    public Camera getCamera()
    {
        return camera;
    }

    public boolean getThumbLittleLampIsOn()
    {
        return thumbLittleLampIsOn;
    }

    /**
     * The flash loop and torch commands use this camera; until it is set, flashOn2 fails and the
     * loop waits on the video view's cameraReady flag.
     */
    public void setCameraInstance(Camera cam)
    {
        camera = cam;
    }
}
