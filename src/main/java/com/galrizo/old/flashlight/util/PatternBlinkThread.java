/*
 * Runs on a background thread and flashes the torch in a fixed repeating rhythm through
 * TorchController until stopPattern clears the volatile flag. run walks the pattern array
 * cyclically, and playPulse turns each code into torch on/off calls and sleeps, skipping the off
 * call while MainActivity.foreground is true.
 */
package com.galrizo.old.flashlight.util;

import android.content.Context;

import com.galrizo.old.flashlight.MainActivity;

public class PatternBlinkThread extends Thread {
    private volatile boolean running = true;
    private Context context;
    /**
     * Code 1 is 200 ms on plus 200 ms off, code 2 a 600 ms gap, code 3 is 600 ms on plus 600 ms
     * off; one pass takes 1200+600+3600+600+1200+600 = 7800 ms when every call succeeds.
     */
    private final int[] pattern = {1, 1, 1, 2, 3, 3, 3, 2, 1, 1, 1, 2};

    public PatternBlinkThread(Context context) {
        this.context = context;
    }

    /**
     * An interrupt only cuts the current sleep short and the loop continues, so stopPattern is
     * what ends the thread.
     */
    private void sleepQuietly(long time) {
        try {
            sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void playPulse(int pulse) {
        switch (pulse) {
            case 1:
                if (TorchController.turnOnTorch(context) && running) {
                    sleepQuietly(200);
                    // With foreground true, short-circuit evaluation skips turnOffTorch and the
                    // second sleep still runs; otherwise a failed off call or a cleared flag ends
                    // the pulse early.
                    if (!MainActivity.foreground && (!TorchController.turnOffTorch(context) || !running)) {
                        break;
                    }
                    sleepQuietly(200);
                    break;
                }
                // Reached when the torch did not turn on, for example because torchOn was already
                // true, or when the flag was cleared.
                if (MainActivity.foreground) {
                    break;
                }
                TorchController.turnOffTorch(context);
                break;
            case 2:
                sleepQuietly(600);
                break;
            case 3:
                if (TorchController.turnOnTorch(context) && running) {
                    sleepQuietly(600);
                    if (!MainActivity.foreground && (!TorchController.turnOffTorch(context) || !running)) {
                        break;
                    }
                    sleepQuietly(600);
                    break;
                }
                if (MainActivity.foreground) {
                    break;
                }
                TorchController.turnOffTorch(context);
                break;
        }
    }

    public void stopPattern() {
        running = false;
    }

    @Override
    public void run() {
        int index = 0;
        while (running) {
            playPulse(pattern[index]);
            index = (index + 1) % pattern.length;
        }
    }
}
