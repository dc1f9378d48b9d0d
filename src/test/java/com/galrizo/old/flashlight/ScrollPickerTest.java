/*
 * Drives the mode picker in MainActivity with touches made through the Finger helper. Before each
 * check of the selected position, it runs the main looper forward so the picker's motion can
 * finish. The drag and tap tests also wait for the torch log to show a mode switch, and every test
 * ends with a tap on the control view.
 */
package com.galrizo.old.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galrizo.old.flashlight.widget.ScrollPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The mode picker in MainActivity: 5 items of 64 px show, position 1 (steady light) in the centre. */
@RunWith(RobolectricTestRunner.class)
public class ScrollPickerTest {
    private MainActivity activity;
    private ScrollPicker<?> picker;

    @Before
    public void start() {
        Phone.withFlash();
        activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        picker = activity.findViewById(R.id.picker_horizontal);
    }

    @After
    public void switchOff() {
        Finger.tap(activity.findViewById(R.id.control), 10, 10);
    }

    private void settle() {
        // Runs the paused main looper's clock forward three seconds, so the scroll and settle work
        // queued on it completes before the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The steady light went off and a blinking mode turned it on again. */
    private boolean modeChanged() {
        return Phone.await(2000, () -> Phone.torchLog().size() >= 3);
    }

    @Test
    public void dragSettlesOnTheNearestItemAndTheModeFollows() {
        // A drag from x 160 to x 80 moves 80 px, which is 1.25 items of 64 px, so the nearest item
        // is one step on and position 1 becomes 2.
        Finger.drag(picker, 160, 80, 30);
        settle();
        assertEquals(2, picker.getSelectedPosition());
        assertTrue(modeChanged());
    }

    @Test
    public void tapOnANeighbourBringsItToTheCentre() {
        // Position 1 sits in the middle slot (128 to 192 px), so x 96 falls in the slot to its
        // left, which holds position 0.
        Finger.tap(picker, 96, 30);
        settle();
        assertEquals(0, picker.getSelectedPosition());
        assertTrue(modeChanged());
    }

    @Test
    public void flingStopsAtEitherEnd() {
        Finger.fling(picker, 300, 10, 30);
        settle();
        assertEquals(10, picker.getSelectedPosition());
        Finger.fling(picker, 10, 300, 30);
        settle();
        assertEquals(0, picker.getSelectedPosition());
    }
}
