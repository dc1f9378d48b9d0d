package com.galrizo.old.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import com.galrizo.old.flashlight.util.PatternBlinkThread;
import com.galrizo.old.flashlight.util.TorchBlinkThread;
import com.galrizo.old.flashlight.util.TorchController;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The phone's part in a run: its camera, its sensors, and a record of what the torch did. */
public final class Phone {
    /** Torch changes, in order: the time (ms) and whether it went on. */
    public static final List<long[]> torch = new ArrayList<>();

    private Phone() {
    }

    /**
     * A phone without a camera. The blink threads of an earlier test, stopped by then, end first,
     * and the app's process-wide torch state starts fresh.
     */
    public static void bare() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof PatternBlinkThread || thread instanceof TorchBlinkThread) {
                try {
                    thread.join(3000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        TorchController.releaseCamera();
        TorchController.torchOn = false;
        torch.clear();
    }

    /** A phone with a back camera that has a flash unit, and the given sensors. */
    public static void withFlash(int... sensorTypes) {
        bare();
        Context app = RuntimeEnvironment.getApplication();
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        CameraManager cameras = app.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", characteristics);
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                synchronized (torch) {
                    torch.add(new long[]{System.currentTimeMillis(), enabled ? 1 : 0});
                }
            }
        }, null);
        for (int type : sensorTypes) {
            shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(type));
        }
    }

    public static boolean torchOn() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).getTorchMode("0");
    }

    /** Runs the main looper in steps of 10 ms, the clock with it, until the condition holds. */
    public static boolean await(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** The torch changes recorded so far. */
    public static List<long[]> torchLog() {
        synchronized (torch) {
            return new ArrayList<>(torch);
        }
    }

    /** How long (ms) each of the first n pulses lasts that the torch starts after the given time. */
    public static List<Long> pulses(long after, int n, long waitMillis) {
        List<Long> result = new ArrayList<>();
        await(waitMillis, () -> {
            result.clear();
            long on = -1;
            for (long[] change : torchLog()) {
                if (change[0] < after) {
                    continue;
                }
                if (change[1] == 1) {
                    on = change[0];
                } else if (on >= 0) {
                    result.add(change[0] - on);
                    on = -1;
                }
            }
            return result.size() >= n;
        });
        return result;
    }
}
