package com.galrizo.old.flashlight;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** The user's finger on a view, in the view's own coordinates. */
public final class Finger {
    private Finger() {
    }

    /** A press and a release in one place. */
    public static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        send(view, t, t, MotionEvent.ACTION_DOWN, x, y);
        send(view, t, t + 50, MotionEvent.ACTION_UP, x, y);
    }

    /** A slow drag along x that rests before it lifts, so that it does not fling. */
    public static void drag(View view, float fromX, float toX, float y) {
        swipe(view, fromX, toX, y, 20, 200);
    }

    /** A quick swipe along x that lifts while it still moves. */
    public static void fling(View view, float fromX, float toX, float y) {
        swipe(view, fromX, toX, y, 10, 0);
    }

    /** A press at fromX, ten moves stepMillis apart to toX, a rest of restMillis, and the lift. */
    private static void swipe(View view, float fromX, float toX, float y, long stepMillis, long restMillis) {
        long t = SystemClock.uptimeMillis();
        send(view, t, t, MotionEvent.ACTION_DOWN, fromX, y);
        for (int i = 1; i <= 10; i++) {
            send(view, t, t + i * stepMillis, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y);
        }
        long end = t + 10 * stepMillis + restMillis;
        if (restMillis > 0) {
            send(view, t, end, MotionEvent.ACTION_MOVE, toX, y);
        }
        send(view, t, end + 10, MotionEvent.ACTION_UP, toX, y);
    }

    private static void send(View view, long downTime, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
