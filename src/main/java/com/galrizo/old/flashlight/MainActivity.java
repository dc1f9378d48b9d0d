/*
 * A flashlight screen that combines a vertical on/off slider, a horizontal picker of modes and a
 * compass needle. Picker position 0 runs an SOS pattern thread, 1 a steady torch, and 2 to 10 a
 * blink thread whose timing comes from levelToDelay. Slider moves reach onToggle, which applies
 * the picker's current position through applyMode. Picker moves reach onPickerSelected, which uses
 * handleUiType to stop the mode recorded in uiType before starting the new one, and these paths
 * share switchOn, torchOn, uiType and the two thread fields. Sensor events set a target heading,
 * and rotateRunnable eases the shown compass angle toward it every 16 ms between onResume and
 * onPause.
 */
package com.galrizo.old.flashlight;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.mobstat.x;
import com.galrizo.old.flashlight.Activity.SettingActivity;
import com.galrizo.old.flashlight.util.BrightnessUtil;
import com.galrizo.old.flashlight.util.PatternBlinkThread;
import com.galrizo.old.flashlight.util.TorchBlinkThread;
import com.galrizo.old.flashlight.util.TorchController;
import com.galrizo.old.flashlight.widget.BitmapScrollPicker;
import com.galrizo.old.flashlight.widget.CompassView;
import com.galrizo.old.flashlight.widget.ScrollPicker;
import com.galrizo.old.flashlight.widget.SlideListener;
import com.galrizo.old.flashlight.widget.SwitchVerticalSlide;

import java.util.ArrayList;

public class MainActivity extends Activity implements SlideListener, SeekBar.OnSeekBarChangeListener, SensorEventListener {

    public static boolean foreground = false;
    CompassView compass;
    FrameLayout background;
    ImageView settingButton;
    private SwitchVerticalSlide controlSlider;
    private BitmapScrollPicker picker;
    private PatternBlinkThread sosThread;
    private TorchBlinkThread fixFlashThread;
    private SensorManager sensorManager;
    private Sensor magneticSensor;
    private Sensor orientationSensor;
    private Sensor accelerometer;
    private AccelerateInterpolator interpolator;
    /**
     * Names the mode whose output may be running; handleUiType reads it to stop that output. It
     * starts as UI_TYPE_MAIN, matching picker position 1.
     */
    private UiType uiType = UiType.UI_TYPE_MAIN;
    /**
     * Mirrors the slider; written by onToggle and onCreate, and read by every mode change.
     */
    private boolean switchOn;
    /**
     * True only after TorchController reported that the torch turned on; every turn-off path sets
     * it false whether or not the call succeeded.
     */
    private boolean torchOn = false;
    /**
     * True when the device has an accelerometer but no orientation sensor; the heading is then
     * computed from the accelerometer and magnetometer readings.
     */
    boolean fallbackMode = false;
    /**
     * These hold the array of the latest event of each kind, not a copy, and are read only in
     * fallback mode.
     */
    float[] accelValues = new float[3];
    float[] magnetValues = new float[3];
    /**
     * All three are in degrees within [0, 360): displayedAzimuth is what the needle shows,
     * targetAzimuth is where it eases to, and lastAzimuth is the last heading that passed the
     * 1-degree dead band.
     */
    private float displayedAzimuth;
    private float targetAzimuth;
    private float lastAzimuth = 0;
    private final Handler handler = new Handler();
    /**
     * Starts true in initSensors; onResume clears it and onPause sets it.
     */
    private boolean paused;
    /**
     * Holds the negated heading, so the needle turns opposite to the device.
     */
    private float rotationValue;
    private Runnable rotateRunnable = new Runnable() {
        public void run() {
            if (paused)
                return;
            if (displayedAzimuth != targetAzimuth) {
                // Picks the shorter way round. For displayed 350 and target 10, the first test
                // fails (-340 is not above 180), the second adds 360 because -340 is below -180,
                // so targetV is 370 and the needle moves +20 through north, not -340.
                float targetV = (targetAzimuth - displayedAzimuth > 180) ? targetAzimuth - 360 : targetAzimuth;
                targetV = (targetV - displayedAzimuth < -180) ? targetV + 360 : targetV;
                float gap = targetV - displayedAzimuth;
                if (Math.abs(gap) > 1) {
                    gap = gap > 0 ? 1 : -1;
                }
                // The default AccelerateInterpolator returns t*t. After the clamp above, |gap| is
                // at most 1, so the 0.3 branch applies and each frame moves 9% of the gap: a
                // 20-degree gap closes by 1.8.
                float factor = interpolator.getInterpolation(Math.abs(gap) > 1 ? 0.4f : 0.3f);
                // The clamped gap is discarded here; it served only to choose the interpolator
                // input.
                gap = targetV - displayedAzimuth;
                gap = gap * factor;
                displayedAzimuth += gap;
                // Brings a value stepped past a full turn back into range: 360.5 becomes 0.5.
                displayedAzimuth = normalizeAngle(displayedAzimuth);
                if (compass != null) compass.setAngle(displayedAzimuth);
            }
            // This reposts itself once a frame (16 ms) until paused is true or onDestroy clears the
            // handler.
            handler.postDelayed(rotateRunnable, 16);
        }
    };
    /**
     * Target updates are throttled to at most one per 100 ms.
     */
    long lastUpdateTime = 0;

    /**
     * Gives a result in [0, 360) for any input from -720 upward: -30 becomes 690 % 360 = 330.
     */
    private float normalizeAngle(float angle) {
        return (angle + 720) % 360;
    }


    /**
     * Picker positions 0 and 1 give 100 ms. From 2 (strobe level 1) the delay falls by 100 ms per
     * level: 2 gives 1000, 10 gives 200.
     */
    private int levelToDelay(int level) {
        switch (level) {
            case 0:
            case 1:
                return 100;
            case 2:
                return 1000;
            case 3:
                return 900;
            case 4:
                return 800;
            case 5:
                return 700;
            case 6:
                return 600;
            case 7:
                return 500;
            case 8:
                return 400;
            case 9:
                return 300;
            case 10:
                return 200;
        }
        // Any position outside 0 to 10 also gets 100 ms; the picker holds 11 bitmaps, at positions
        // 0 to 10.
        return 100;
    }

    /**
     * Nulling the fields lets later null checks treat the modes as stopped. The steady torch is
     * not touched here.
     */
    private void stopThreads() {
        if (sosThread != null) {
            sosThread.stopPattern();
            sosThread = null;
        }
        if (fixFlashThread != null) {
            fixFlashThread.stopBlinking();
            fixFlashThread = null;
        }
    }

    /**
     * Stops the output of the given mode, and only while the switch is on. Callers pass the
     * current uiType before replacing it. For UI_TYPE_MAIN it turns the torch off through
     * toggleTorch.
     */
    private void handleUiType(UiType uiType) {
        switch (uiType) {
            case UI_TYPE_MAIN:
                if (switchOn) {
                    if (torchOn) {
                        toggleTorch();
                    }
                }
                break;
            case UI_TYPE_SOS:
                if (switchOn) {
                    if (sosThread != null) {
                        sosThread.stopPattern();
                        sosThread = null;
                    }
                }
                break;
            case UI_TYPE_FIXFLASH:
                if (switchOn) {
                    if (fixFlashThread != null) {
                        fixFlashThread.stopBlinking();
                        fixFlashThread = null;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The order of the bitmaps defines the picker positions: index 0 is SOS, index 1 (slot_0) is
     * the steady torch, and indexes 2 to 10 (slot_1 to slot_9) are blink levels. This needs the
     * views from findViews.
     */
    private void setupPicker() {
        ArrayList<Bitmap> mData = new ArrayList<>();
        mData.add(BitmapFactory.decodeResource(getResources(), R.mipmap.slot_sos));
        mData.add(BitmapFactory.decodeResource(getResources(), R.mipmap.slot_0));
        mData.add(BitmapFactory.decodeResource(getResources(), R.mipmap.slot_1));
        mData.add(BitmapFactory.decodeResource(getResources(), R.mipmap.slot_2));
        mData.add(BitmapFactory.decodeResource(getResources(), R.mipmap.slot_3));
        mData.add(BitmapFactory.decodeResource(getResources(), R.mipmap.slot_4));
        mData.add(BitmapFactory.decodeResource(getResources(), R.mipmap.slot_5));
        mData.add(BitmapFactory.decodeResource(getResources(), R.mipmap.slot_6));
        mData.add(BitmapFactory.decodeResource(getResources(), R.mipmap.slot_7));
        mData.add(BitmapFactory.decodeResource(getResources(), R.mipmap.slot_8));
        mData.add(BitmapFactory.decodeResource(getResources(), R.mipmap.slot_9));
        picker.setData(mData);
        picker.setCanTap(true);
        // Position 1 is the steady torch, matching the initial uiType and the torch that onCreate
        // turns on.
        picker.setSelectedPosition(1);
        picker.setOnSelectedListener(new ScrollPicker.OnSelectedListener() {
            @Override
            public void onSelected(ScrollPicker scrollPicker, int holderPosition) {
                onPickerSelected(holderPosition);
            }
        });
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
                overridePendingTransition(R.anim.enter_activity, R.anim.return_activity);
            }
        });
    }

    /**
     * Applies the mode at position when the slider changes. With the switch on it restarts SOS,
     * turns the steady torch on, or starts or retimes the blink thread; with the switch off it
     * stops only that mode's output. Unlike onPickerSelected, it does not first stop the other
     * modes.
     */
    private void applyMode(int position) {
        if (position == 0) {
            if (switchOn) {
                if (sosThread != null) {
                    sosThread.stopPattern();
                    sosThread = null;
                }

                // The old pattern thread is stopped just above, so only one pattern thread runs at
                // a time.
                sosThread = new PatternBlinkThread(this);
                sosThread.start();
            } else {
                if (sosThread != null) {
                    sosThread.stopPattern();
                    sosThread = null;
                }
            }
        } else if (position == 1) {
            if (switchOn) {
                if (torchOn == false) {
                    toggleTorch();
                }
                x.a(this, "手电筒", "手电筒");
            } else {
                if (torchOn) {
                    toggleTorch();
                }
            }
        } else {
            if (switchOn) {
                uiType = UiType.UI_TYPE_FIXFLASH;
                int delay = levelToDelay(position);
                if (fixFlashThread != null) {
                    // A running blink thread keeps going and only gets the new duration; a new
                    // thread receives delay as both of its arguments, so level 4 passes 800 and
                    // 800.
                    fixFlashThread.setOnDuration(delay);
                } else {
                    fixFlashThread = new TorchBlinkThread(this, delay, delay);
                    fixFlashThread.start();
                }
                x.a(this, "闪电", "闪电");
            } else {
                if (fixFlashThread != null) {
                    fixFlashThread.stopBlinking();
                    fixFlashThread = null;
                }
            }
        }
    }

    /**
     * Must run after setContentView and before setupPicker, which uses picker and settingButton.
     * The slider and the brightness seek bar both report back to this activity.
     */
    private void findViews() {
        compass = findViewById(R.id.compass_pointer);
        background = findViewById(R.id.bg_off);
        settingButton = findViewById(R.id.img_setting);
        controlSlider = findViewById(R.id.control);
        controlSlider.setSlideListener(this);
        picker = findViewById(R.id.picker_horizontal);
        ((SeekBar) findViewById(R.id.brightness)).setOnSeekBarChangeListener(this);
    }


    /**
     * A selection that matches the current uiType returns early for SOS and for the steady torch.
     * Otherwise the previous mode is stopped before the new one starts. Blink levels are not
     * short-circuited, so moving from level 3 to level 5 retimes the running thread.
     */
    private void onPickerSelected(int position) {
        if (position == 0) {
            if (uiType == UiType.UI_TYPE_SOS) {
                return;
            } else {
                if (fixFlashThread != null) {
                    fixFlashThread.stopBlinking();
                    fixFlashThread = null;
                }
                if (!switchOn) {
                    if (sosThread != null) {
                        sosThread.stopPattern();
                        sosThread = null;
                    }
                } else {
                    handleUiType(uiType);
                    this.uiType = UiType.UI_TYPE_SOS;
                    if (sosThread != null) {
                        sosThread.stopPattern();
                        sosThread = null;
                    }
                    sosThread = new PatternBlinkThread(this);
                    sosThread.start();
                }
            }
        } else if (position == 1) {
            if (uiType == UiType.UI_TYPE_MAIN) {
                return;
            }
            // Both threads are stopped whatever the switch state, before the torch itself is
            // handled.
            stopThreads();
            if (!switchOn) {
                if (torchOn) {
                    toggleTorch();
                }
            } else {
                handleUiType(uiType);
                if (!torchOn) {
                    // toggleFlashWithDelay sleeps the calling thread for at least 600 ms before
                    // trying the torch.
                    toggleFlashWithDelay();
                }
            }
        } else {
            // Moving to a blink level always ends SOS first.
            if (sosThread != null) {
                sosThread.stopPattern();
                sosThread = null;
            }
            if (!switchOn) {
                if (fixFlashThread != null) {
                    fixFlashThread.stopBlinking();
                    fixFlashThread = null;
                }
            } else {
                handleUiType(uiType);
                // uiType is set after handleUiType has stopped the old mode's output.
                this.uiType = UiType.UI_TYPE_FIXFLASH;
                int delay = levelToDelay(position);
                if (fixFlashThread != null) {
                    fixFlashThread.setOnDuration(delay);
                } else {
                    fixFlashThread = new TorchBlinkThread(this, delay, delay);
                    fixFlashThread.start();
                }
            }
        }
    }

    /**
     * Must run before onResume: it creates interpolator, which rotateRunnable uses, and sets
     * paused so the compass stays still until onResume. A sensor missing on the device comes back
     * null from getDefaultSensor.
     */
    private void initSensors() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        fallbackMode = false;
        // For example, a device with an accelerometer but no orientation sensor gets fallbackMode
        // true and computes its heading through getRotationMatrix.
        if (orientationSensor == null && accelerometer != null) {
            fallbackMode = true;
        }
        if (accelerometer != null) {
            // The accelerometer listens at SENSOR_DELAY_GAME, here and again on every resume, like
            // the other sensors; onPause unregisters them all.
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
        paused = true;
        displayedAzimuth = 0;
        targetAzimuth = 0;
        interpolator = new AccelerateInterpolator();
    }


    /**
     * Toggles the device's flashlight
     */
    private void toggleTorch() {
        // Turning off always leaves torchOn false. A failed turn-on shows the permission dialog
        // and returns early, so torchOn stays false and the preference is not written. A
        // successful one writes openLight true, which onCreate resets to false.
        boolean success;
        if (torchOn) {
            TorchController.turnOffTorchFallback(this);
            success = false;
        } else {
            if (!TorchController.turnOnTorch(this)) {
                TorchController.showTorchPermissionDialog(this);
                return;
            } else {
                success = true;
            }
            getSharedPreferences("light_record", Context.MODE_PRIVATE).edit().putBoolean("openLight", true).apply();
        }
        torchOn = success;
    }

    /**
     * A turn-on makes up to three attempts: this method sleeps 600 ms and tries; on failure it
     * sleeps another 600 ms and toggleFlashFallback tries; on failure it sleeps 600 ms more and
     * resetTorchState makes the last try. torchOn is false at each step, so each call takes its
     * turn-on branch, blocking for up to 1800 ms.
     */
    private void toggleFlashWithDelay() {
        if (torchOn) {
            // uiType becomes UI_TYPE_MAIN only when the turn-off succeeds, but torchOn is cleared
            // in either case.
            if (TorchController.turnOffTorch(this)) {
                uiType = UiType.UI_TYPE_MAIN;
            }
            torchOn = false;
        } else {
            try {
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (TorchController.turnOnTorch(this)) {
                uiType = UiType.UI_TYPE_MAIN;
                torchOn = true;
            } else {
                torchOn = false;
                try {
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                toggleFlashFallback();
            }
        }
    }

    private void toggleFlashFallback() {
        if (torchOn) {
            if (TorchController.turnOffTorch(this)) {
                uiType = UiType.UI_TYPE_MAIN;
            }
            torchOn = false;
        } else {
            if (TorchController.turnOnTorch(this)) {
                uiType = UiType.UI_TYPE_MAIN;
                torchOn = true;
            } else {
                torchOn = false;
                try {
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                resetTorchState();
            }
        }
    }

    /**
     * The last attempt in the chain; a failure here makes no further retry and leaves torchOn
     * false.
     */
    private void resetTorchState() {
        if (torchOn) {
            if (TorchController.turnOffTorch(this)) {
                uiType = UiType.UI_TYPE_MAIN;
            }
            torchOn = false;
        } else {
            if (TorchController.turnOnTorch(this)) {
                uiType = UiType.UI_TYPE_MAIN;
                torchOn = true;
            } else torchOn = false;
        }
    }

    @Override
    public void onToggle(boolean open) {
        if (!open) {
            background.setBackgroundResource(R.drawable.bg_off);
            switchOn = false;
        } else {
            background.setBackgroundResource(R.drawable.bg_on);
            switchOn = true;
        }
        applyMode(picker.getSelectedPosition());
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, int accuracy) {

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_flash);
        initSensors();
        findViews();
        setupPicker();
        getSharedPreferences("light_record", Context.MODE_PRIVATE).edit().putBoolean("openLight", false).apply();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            toggleTorch();
            // switchOn and the on background are set whatever toggleTorch achieved; only torchOn
            // records the result.
            background.setBackgroundResource(R.drawable.bg_on);
            switchOn = true;
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            toggleTorch();
            background.setBackgroundResource(R.drawable.bg_on);
            switchOn = true;
        } else {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    1025);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending repost of rotateRunnable, so it no longer runs after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        x.a(this);
        // rotateRunnable sees paused at its next run and stops reposting. unregisterListener(this)
        // drops every sensor this activity registered.
        paused = true;
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every progress change, from the user or not, goes straight to BrightnessUtil with false
        // as its third argument.
        BrightnessUtil.setBrightness(this, progress, false);
    }

    enum UiType {
        UI_TYPE_MAIN,
        UI_TYPE_SOS,
        UI_TYPE_FIXFLASH
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onResume() {
        super.onResume();
        x.b(this);
        new Thread() {
            @Override
            public void run() {
                if (orientationSensor != null) {
                    // When the device has an orientation sensor, its events drive the heading.
                    fallbackMode = false;
                }

                sensorManager.registerListener(MainActivity.this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
                sensorManager.registerListener(MainActivity.this, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
                sensorManager.registerListener(MainActivity.this, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
                Sensor linearAcceleration = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
                sensorManager.registerListener(MainActivity.this, linearAcceleration, SensorManager.SENSOR_DELAY_NORMAL);
                Sensor gravity = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
                sensorManager.registerListener(MainActivity.this, gravity, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }.start();
        // paused is cleared before the post so the runnable keeps reposting itself; a delay of 0
        // runs it on the next pass of the main looper.
        paused = false;
        handler.postDelayed(rotateRunnable, 0);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float azimuth;
        boolean shouldRotate = false;
        final int sensorType = sensorEvent.sensor.getType();
        switch (sensorType) {
            case Sensor.TYPE_ACCELEROMETER:
            case Sensor.TYPE_MAGNETIC_FIELD:
                if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    // Both readings are stored even outside fallback mode, so the first fallback
                    // computation has recent values.
                    accelValues = sensorEvent.values;
                } else {
                    magnetValues = sensorEvent.values;
                }
                if (!fallbackMode) {
                    // we're using Sensor.TYPE_ORIENTATION
                    break;
                }
                final float[] mRotation = new float[9];
                final float[] mOrientation = new float[3];
                SensorManager.getRotationMatrix(mRotation, null, accelValues, magnetValues);
                SensorManager.getOrientation(mRotation, mOrientation);
                // getOrientation gives the azimuth in radians within [-π, π], which becomes [-180,
                // 180] degrees here.
                azimuth = mOrientation[0] = (float) Math.toDegrees(mOrientation[0]);
                // A 1-degree dead band, on the heading wrapped like lastAzimuth; smaller changes
                // leave lastAzimuth and the target as they are.
                shouldRotate = (Math.abs(normalizeAngle(azimuth) - lastAzimuth) > 1);
                if (shouldRotate) {
                    lastAzimuth = azimuth;
                    // A negative heading is shifted into [0, 360): -30 becomes 330.
                    if (lastAzimuth < 0) {
                        lastAzimuth += 360;
                    }
                }
                // Set even when the dead band was not passed, from the previous lastAzimuth.
                rotationValue = lastAzimuth * -1;
                break;
            case Sensor.TYPE_ORIENTATION:
                // Any orientation event switches the heading back to this path.
                fallbackMode = false;
                azimuth = sensorEvent.values[0];
                // Here the dead band compares raw values, so crossing north, 359.5 against 0.5,
                // differs by 359 and counts as a change.
                shouldRotate = (Math.abs(azimuth - lastAzimuth) > 1);
                if (shouldRotate) {
                    lastAzimuth = azimuth;
                }
                rotationValue = lastAzimuth * -1;
                break;
        }

        if (shouldRotate) {
            long now = System.currentTimeMillis();
            // A change inside the 100 ms window is dropped from the target, but lastAzimuth has
            // already moved, so later readings are compared against it.
            if (now - lastUpdateTime > 100) {
                targetAzimuth = rotationValue;
                // A heading of 30 gives rotationValue -30, which becomes a target of 330.
                targetAzimuth = normalizeAngle(targetAzimuth);
                lastUpdateTime = now;
            }
        }

    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (controlSlider != null && switchOn) {
                // This runs each time the window regains focus; a switch that is off stays off.
                controlSlider.setOpen();
            }
        }
    }
}
