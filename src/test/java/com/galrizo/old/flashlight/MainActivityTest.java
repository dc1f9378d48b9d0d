/*
 * Drives MainActivity under Robolectric with simulated touches and sensor events and checks the
 * torch, background, brightness and compass results. Each test first prepares the phone through
 * Phone, which also waits for earlier blink threads and clears the torch log. Torch blinking runs
 * on real threads and is measured in wall-clock time, while picker animation and sensor handling
 * need the main looper advanced by hand.
 */
package com.galrizo.old.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void start() {
        // Window focus is given after setup; switchingOnAgainKeepsOneStrobe skips this step to
        // reach the state before the first focus.
        controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        activity = controller.get();
    }

    private int background() {
        // Reports which drawable resource the background view was created from, so the on and off
        // images can be told apart.
        return shadowOf(activity.findViewById(R.id.bg_off).getBackground()).getCreatedFromResId();
    }

    private void tapSwitch() {
        Finger.tap(activity.findViewById(R.id.control), 10, 10);
    }

    private View picker() {
        return activity.findViewById(R.id.picker_horizontal);
    }

    @Test
    public void steadyTorchFollowsTheSwitch() {
        Phone.withFlash();
        start();
        // The torch is expected to be on straight after start, before any tap.
        assertTrue(Phone.torchOn());
        assertEquals(R.drawable.bg_on, background());
        tapSwitch();
        assertFalse(Phone.torchOn());
        assertEquals(R.drawable.bg_off, background());
        tapSwitch();
        assertTrue(Phone.torchOn());
        assertEquals(R.drawable.bg_on, background());
    }

    @Test
    public void torchFailureAsksForThePermission() {
        Phone.bare();
        // The phone has no camera, so the torch request made at start-up cannot succeed; the
        // manufacturer name is set before start.
        ShadowBuild.setManufacturer("acme");
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.premission_title_open), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the looper lets the click's posted work show the second dialog, which must have
        // its own title and still be showing.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog fallback = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_default_title), shadowOf(fallback).getTitle().toString());
        assertTrue(fallback.isShowing());
    }

    @Test
    public void sosBlinksThePattern() {
        Phone.withFlash();
        start();
        // Only torch changes after this moment are counted, so the steady light from start-up is
        // left out.
        long chosen = System.currentTimeMillis();
        Finger.drag(picker(), 160, 240, 30);
        List<Long> pulses = Phone.pulses(chosen, 4, 5000);
        // The switch is turned off once the pulses are in, so the blink thread can end before the
        // next test's Phone.bare joins it.
        tapSwitch();
        assertEquals(4, pulses.size());
        // . . . then - : three 200 ms flashes, then a 600 ms one
        for (int i = 0; i < 3; i++) {
            assertTrue("short pulse " + pulses, pulses.get(i) >= 150 && pulses.get(i) < 400);
        }
        assertTrue("long pulse " + pulses, pulses.get(3) >= 550 && pulses.get(3) < 850);
    }

    @Test
    public void strobeLevelsBlinkFromOneSecondDownTo200Ms() {
        Phone.withFlash();
        start();
        Finger.tap(picker(), 224, 30);
        // the picker settles in the looper's time; the torch then blinks in real time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        long level1 = Phone.pulses(System.currentTimeMillis(), 1, 3000).get(0);
        // A fling from 300 to 10 moves content left, which raises the picker position towards the
        // last item.
        Finger.fling(picker(), 300, 10, 30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        long level9 = Phone.pulses(System.currentTimeMillis(), 1, 3000).get(0);
        tapSwitch();
        // Each level is judged by the length of its first pulse after measuring begins, with room
        // left for thread scheduling.
        assertTrue("level 1: " + level1, level1 >= 950 && level1 < 1250);
        assertTrue("level 9: " + level9, level9 >= 150 && level9 < 400);
    }

    @Test
    public void switchingOnAgainKeepsOneStrobe() {
        Phone.withFlash();
        // before the window first has focus, the switch's thumb still shows off while the light is on
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Finger.tap(picker(), 224, 30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        tapSwitch();
        tapSwitch();
        long off = System.currentTimeMillis() + 100;
        // a stopped strobe ends its cycle and does not light the torch again
        assertFalse(Phone.await(2500, () -> Phone.torchLog().stream().anyMatch(c -> c[0] > off && c[1] == 1)));
    }

    @Test
    public void seekBarSetsTheScreenBrightness() {
        Phone.withFlash();
        start();
        ((SeekBar) activity.findViewById(R.id.brightness)).setProgress(128);
        // With a 0 to 255 mapping, 128 gives about 0.502, which is within the 0.01 tolerance of
        // 0.5.
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
    }

    private float dialAfter(int[] sensorTypes, float[][] values) {
        Phone.withFlash(sensorTypes);
        start();
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        Sensor last = sensors.getDefaultSensor(sensorTypes[sensorTypes.length - 1]);
        // Registration may happen after start, so the test waits until the last sensor type has a
        // listener before sending events in array order.
        assertTrue(Phone.await(2000, () -> shadowOf(sensors).hasListener(activity, last)));
        for (int i = 0; i < sensorTypes.length; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(sensorTypes[i])).setValues(values[i]).build());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The pointer's angle field is read by reflection after the looper has run for 3 s.
        return ReflectionHelpers.getField(activity.findViewById(R.id.compass_pointer), "angle");
    }

    @Test
    public void compassTurnsWithTheHeading() {
        // heading 90 (east) turns the dial to 270, from the orientation sensor
        assertEquals(270, dialAfter(new int[]{Sensor.TYPE_ORIENTATION}, new float[][]{{90, 0, 0}}), 1);
    }

    @Test
    public void compassTurnsFromAccelerometerAndMagnetometer() {
        // lying flat, with magnetic north to the device's left: heading 90
        assertEquals(270, dialAfter(new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD},
                new float[][]{{0, 0, 9.81f}, {-20, 0, -40}}), 1);
    }

    @Test
    public void sensorsRestWhilePausedAndListenAgainOnResume() {
        Phone.withFlash(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        start();
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        Sensor magnet = sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        assertTrue(Phone.await(2000, () -> shadowOf(sensors).hasListener(activity, magnet)));
        controller.pause();
        // Pausing must remove every sensor listener of the activity, and resuming must register
        // both sensor types again.
        assertFalse(shadowOf(sensors).hasListener(activity));
        controller.resume();
        assertTrue(Phone.await(2000, () -> shadowOf(sensors).hasListener(activity, magnet)));
        assertTrue(shadowOf(sensors).hasListener(activity, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)));
    }

    @Test
    public void switchKeepsItsStateWhenTheWindowRegainsFocus() {
        Phone.withFlash();
        start();
        tapSwitch();
        controller.windowFocusChanged(false).windowFocusChanged(true);
        View thumb = ((android.view.ViewGroup) activity.findViewById(R.id.control)).getChildAt(1);
        // The thumb must be back at translation 0 after focus returns, and the next tap must turn
        // the torch on, so the switch must still count as off.
        assertEquals(0, thumb.getTranslationY(), 0);
        tapSwitch();
        assertTrue(Phone.torchOn());
    }
}
