/*
 * Blinks the torch on a background thread with on and off times in milliseconds until stopBlinking
 * clears the volatile flag. The flag is checked once per cycle, so stopping can lag by up to one
 * on-plus-off period; while MainActivity.foreground is true the off call is skipped.
 */
package com.galrizo.old.flashlight.util;

import android.content.Context;

import com.galrizo.old.flashlight.MainActivity;

public class TorchBlinkThread extends Thread {
    private int onDuration;
    private int offDuration;
    private volatile boolean running = true;
    private Context context;
    public TorchBlinkThread(Context context, int onDuration, int offDuration) {
        this.onDuration = onDuration;
        this.offDuration = offDuration;
        this.context = context;
    }

    private void sleepQuietly(long time) {
        try {
            sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void stopBlinking() {
        running = false;
    }

    /**
     * Sets both durations to the same value, so a thread created with (300, 700) blinks 500/500
     * after setOnDuration(500).
     */
    public void setOnDuration(int onDuration) {
        this.onDuration = onDuration;
        this.offDuration = onDuration;
    }

    @Override
    public void run() {
        while (running) {
            TorchController.turnOnTorch(context);
            sleepQuietly(onDuration);
            if(!MainActivity.foreground) {
                TorchController.turnOffTorch(context);
            }
            sleepQuietly(offDuration);
        }
    }
}
