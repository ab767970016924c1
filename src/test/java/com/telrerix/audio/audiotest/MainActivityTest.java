/*
 * Drives MainActivity under Robolectric with a shadowed microphone and a camera "0" whose torch
 * state the tests read back. The tests set the microphone's loudness, a prepare failure and a stop
 * failure through static fields. setUp resets those fields and grants audio and camera permissions
 * before each test. Every activity started through start() is recorded, so the After method can
 * end its polling thread. Tests set an amplitude, then use ticks to let the polling thread post
 * its updates and drain the main looper, and then check the meter, panel colour and alpha, torch
 * and saved slots.
 */
package com.telrerix.audio.audiotest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Config line puts Microphone in place of MediaRecorder's default shadow for every test in
 * this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.Microphone.class)
public class MainActivityTest {

    /** The host's microphone: getMaxAmplitude is native, so the test sets the loudness. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Static because Robolectric creates the shadow instance itself, so tests can reach it
         * only through the class; each getMaxAmplitude call reads it, so a change shows on the
         * polling thread's next sample.
         */
        static int amplitude;
        /** As on a device: a busy microphone fails prepare, and a recorder that took no audio fails stop. */
        static boolean busy, silent;

        @Implementation
        protected int getMaxAmplitude() {
            return amplitude;
        }

        @Implementation
        protected void prepare() {
            // The IOException leaves without being declared, and super.prepare is skipped, so the
            // recorder never reaches the prepared state.
            if (busy) Microphone.<RuntimeException>sneakyThrow(new IOException("microphone busy"));
            super.prepare();
        }

        /** MediaRecorder.prepare throws IOException, which ShadowMediaRecorder.prepare does not declare. */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> void sneakyThrow(Throwable e) throws T {
            // The cast is unchecked and erased, so the original IOException is thrown unchanged;
            // the caller fixes T as RuntimeException, so no throws clause is needed there.
            throw (T) e;
        }

        @Implementation
        protected void start() {
            // A start after a failed prepare therefore throws instead of recording.
            if (getState() != STATE_PREPARED) throw new IllegalStateException();
            super.start();
        }

        @Implementation
        protected void stop() {
            // With silent set, stop throws before the shadow's state changes, so a test can check
            // that the activity still releases the recorder.
            if (silent) throw new RuntimeException("stop failed");
            super.stop();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Lets the After method reach every activity's thread, even when a test fails partway.
     */
    private final List<MainActivity> launched = new ArrayList<>();
    /**
     * Used to add camera "0" and to read its torch mode.
     */
    private ShadowCameraManager camera;

    @Before
    public void setUp() {
        // Static shadow fields outlive a test, so they are reset here; otherwise a busy or loud
        // microphone from one test would carry into the next.
        Microphone.amplitude = 0;
        Microphone.busy = Microphone.silent = false;
        // Both permissions are granted by default; the denial test revokes audio itself.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        camera = Shadow.extract(app.getSystemService(Context.CAMERA_SERVICE));
        // Registers one camera with empty characteristics, giving the activity an id "0" whose
        // torch the tests check.
        camera.addCamera("0", Shadow.newInstanceOf(CameraCharacteristics.class));
    }

    @After
    public void stopPolling() throws InterruptedException {
        // Runs after each test, including failed ones, so no thread keeps sampling the shared
        // static amplitude into the next test.
        for (MainActivity activity : launched) stopPolling(activity);
    }

    /** The polling thread runs until runner is null; the static smoothing must hear one activity. */
    private static void stopPolling(MainActivity activity) throws InterruptedException {
        // Clearing runner is the stop signal; the local copy keeps a handle to join.
        Thread runner = activity.runner;
        activity.runner = null;
        // An activity already stopped inside a test has a null runner, so the second call from the
        // After method skips the join.
        if (runner != null) runner.join();
    }

    private ActivityController<MainActivity> start() {
        // setup() runs create through resume and makes the activity visible, so its recorder and
        // polling thread exist when this returns.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        launched.add(controller.get());
        return controller;
    }

    /** Lets the polling thread post its updates, then runs them on the main thread. */
    private static void ticks(int count) throws InterruptedException {
        // Each sleep is wall-clock time for the background thread to post, and idle then runs
        // whatever it posted; how many updates one tick covers depends on the thread's own timing.
        for (int i = 0; i < count; i++) {
            Thread.sleep(60);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int color(View view) {
        // Works only when the background is a plain ColorDrawable; any other background throws
        // ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static int rgb(View view) {
        // Drops the alpha byte, so colour checks ignore the level-driven transparency; for
        // example, 0x7F0000FF becomes 0x0000FF.
        return color(view) & 0xFFFFFF;
    }

    @Test
    public void launcherOpensSlotsHalfPanelAndStartFrame() {
        // Stores slot 2 as alpha, red, green, blue, so the launch must read it back as rgb(1,2,3)
        // while the other slots show the colours asserted below.
        app.getSharedPreferences("mySavedColors", Context.MODE_PRIVATE).edit().putString("barva2", "255,1,2,3").commit();
        // Building from the launcher intent also checks that the app's launch entry resolves to
        // MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        launched.add(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Color.rgb(255, 0, 0), color(activity.btnC1));
        assertEquals(Color.rgb(1, 2, 3), color(activity.btnC2));
        assertEquals(Color.rgb(0, 255, 255), color(activity.btnC3));
        assertEquals(Color.rgb(0, 255, 0), color(activity.btnC4));
        // The light panel and the black frame each take half the screen width, and the start frame
        // takes all of it.
        assertEquals(activity.sWidth / 2, activity.btnLight.getWidth());
        assertEquals(activity.sWidth / 2, activity.flBlack.getWidth());
        assertEquals(activity.sWidth, activity.startFrame.getWidth());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        activity.startFrame.performClick();
        assertEquals(View.GONE, activity.startFrame.getVisibility());
    }

    @Test
    public void soundDrivesMeterAndPanelAlphaOnlyWithAudioGrant() throws InterruptedException {
        // With audio denied, the activity must ask for both permissions in this order and create
        // no recorder; its thread is then stopped so it does not run alongside the next activity.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity denied = start().get();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                shadowOf(denied).getLastRequestedPermission().requestedPermissions);
        assertNull(denied.mRecorder);
        stopPolling(denied);

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        // Full scale, 32767, held for five ticks must drive both the meter and the panel alpha to
        // the 255 top.
        Microphone.amplitude = 32767;
        ticks(5);
        assertEquals(255, activity.vuMeter.getProgress());
        assertEquals(255, Color.alpha(color(activity.btnLight)));
        // 8000 is about a quarter of full scale; smoothing over five ticks depends on timing, so
        // the test only bounds the meter, but the alpha must equal it exactly.
        Microphone.amplitude = 8000;
        ticks(5);
        int quieter = activity.vuMeter.getProgress();
        assertTrue(quieter > 10 && quieter < 255);
        assertEquals(quieter, Color.alpha(color(activity.btnLight)));
        Microphone.amplitude = 0;
        // Ten silent ticks must bring the meter all the way back to 0.
        ticks(10);
        assertEquals(0, activity.vuMeter.getProgress());

        // The recorder is kept before pause clears the field, to prove pause released it rather
        // than only dropping the reference.
        MediaRecorder recorder = activity.mRecorder;
        controller.pause();
        assertNull(activity.mRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, ((ShadowMediaRecorder) Shadow.extract(recorder)).getState());
        // Stop and destroy must end the thread by themselves; the one-second join limit keeps a
        // hang from blocking the test, and isAlive reports it.
        Thread runner = activity.runner;
        controller.stop().destroy();
        runner.join(1000);
        assertFalse(runner.isAlive());
    }

    @Test
    public void recorderFailuresNeitherCrashNorStopTheNextStart() {
        // A busy prepare at launch must leave mRecorder null without crashing the activity.
        Microphone.busy = true;
        ActivityController<MainActivity> controller = start();
        assertNull(controller.get().mRecorder);
        Microphone.busy = false;
        // pause then resume retries the recorder, and with the microphone free it must reach
        // recording.
        controller.pause().resume();
        MediaRecorder recorder = controller.get().mRecorder;
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, ((ShadowMediaRecorder) Shadow.extract(recorder)).getState());
        // A failing stop on pause must still leave the recorder released and the field cleared.
        Microphone.silent = true;
        controller.pause();
        assertNull(controller.get().mRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, ((ShadowMediaRecorder) Shadow.extract(recorder)).getState());
    }

    @Test
    public void tappingASlotInPlayModePlaysItsColour() throws InterruptedException {
        MainActivity activity = start().get();
        // Alpha is masked because the panel's alpha follows the level, so only the slot's blue is
        // compared.
        activity.btnC2.performClick();
        ticks(2);
        assertEquals(Color.rgb(0, 0, 255) & 0xFFFFFF, rgb(activity.btnLight));
    }

    @Test
    public void slidersPaintAndPlayTheMixedColour() throws InterruptedException {
        MainActivity activity = start().get();
        // Each slider sets one channel, and the swatch shows the mix at once.
        activity.sbRed.setProgress(10);
        activity.sbGreen.setProgress(20);
        activity.sbBlue.setProgress(30);
        assertEquals(Color.rgb(10, 20, 30), color(activity.btnRGB));
        assertEquals(View.VISIBLE, activity.btnSave.getVisibility());
        activity.btnRGB.performClick();
        ticks(2);
        assertEquals(Color.rgb(10, 20, 30) & 0xFFFFFF, rgb(activity.btnLight));

        // The save button stays visible while any channel is non-zero and hides only when all
        // three are 0.
        activity.sbRed.setProgress(0);
        assertEquals(View.VISIBLE, activity.btnSave.getVisibility());
        activity.sbGreen.setProgress(0);
        activity.sbBlue.setProgress(0);
        assertEquals(View.GONE, activity.btnSave.getVisibility());
    }

    @Test
    public void saveModeStoresTheSliderColourInATappedSlot() {
        MainActivity activity = start().get();
        // Puts the button into its save state, showing the save label.
        activity.btnSave.setText(new String(activity.getString(R.string.save_text)));
        activity.sbRed.setProgress(1);
        activity.sbGreen.setProgress(2);
        activity.sbBlue.setProgress(3);
        // The first click enters save mode: the button offers cancel and each slot shows a prompt;
        // slot 3's prompt is checked.
        activity.btnSave.performClick();
        assertEquals(activity.getString(R.string.cancelSave), activity.btnSave.getText().toString());
        assertEquals(activity.getString(R.string.selectBtn3), activity.btnC3.getText().toString());
        // Tapping slot 3 paints it with the slider colour and stores it under "barva3" in the
        // alpha, red, green, blue string form.
        activity.btnC3.performClick();
        assertEquals(Color.rgb(1, 2, 3), color(activity.btnC3));
        assertEquals("255,1,2,3", app.getSharedPreferences("mySavedColors", Context.MODE_PRIVATE).getString("barva3", null));

        // The second click leaves save mode, clears the prompts and hides the button, even though
        // the channels are still non-zero.
        activity.btnSave.performClick();
        assertEquals("", activity.btnC3.getText().toString());
        assertEquals(View.GONE, activity.btnSave.getVisibility());
        // A fresh activity must read slot 3 back from preferences.
        assertEquals(Color.rgb(1, 2, 3), color(start().get().btnC3));
    }

    @Test
    public void randomModeTakesANewPaletteColourAfterEachPeak() throws InterruptedException {
        Set<Integer> palette = new HashSet<>();
        // The palette is kept without alpha, because the panel's alpha follows the level.
        for (int c : new int[]{Color.RED, Color.BLUE, Color.CYAN, Color.GREEN, Color.GRAY, Color.MAGENTA, Color.YELLOW}) palette.add(c & 0xFFFFFF);
        MainActivity activity = start().get();
        // With random on and a loud signal, every colour seen over 15 ticks must come from the
        // palette, and at least two must differ.
        activity.swRandom.setChecked(true);
        Microphone.amplitude = 32767;
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 15; i++) {
            ticks(1);
            seen.add(rgb(activity.btnLight));
        }
        assertTrue(palette.containsAll(seen));
        assertTrue(seen.size() > 1);

        // Turning random off must bring the panel back to red.
        activity.swRandom.setChecked(false);
        ticks(2);
        assertEquals(Color.rgb(255, 0, 0) & 0xFFFFFF, rgb(activity.btnLight));
    }

    @Test
    public void sideChoiceDrivesTorchAndPanel() throws InterruptedException {
        MainActivity activity = start().get();
        Microphone.amplitude = 32767;
        // radio1 sends the level to the torch: at full amplitude the torch turns on while the
        // panel stays opaque red.
        activity.findViewById(R.id.radio1).performClick();
        ticks(5);
        assertTrue(camera.getTorchMode("0"));
        assertEquals(Color.rgb(255, 0, 0), color(activity.btnLight));

        // radio0 must turn the torch off.
        activity.findViewById(R.id.radio0).performClick();
        ticks(2);
        assertFalse(camera.getTorchMode("0"));

        // radio2 drives both the torch and the panel: the torch is on and the panel black while
        // the signal is loud.
        activity.findViewById(R.id.radio2).performClick();
        ticks(2);
        assertTrue(camera.getTorchMode("0"));
        assertEquals(Color.BLACK, color(activity.btnLight));
        // Ten silent ticks must then turn the torch off.
        Microphone.amplitude = 0;
        ticks(10);
        assertFalse(camera.getTorchMode("0"));
    }

    @Test
    public void tappingThePanelEnlargesItAndBringsTheControlsBack() {
        MainActivity activity = start().get();
        // The first tap widens the panel to the full screen and hides the slots, the side choice
        // and the banner.
        activity.btnLight.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.sWidth, activity.btnLight.getWidth());
        assertEquals(View.GONE, activity.btnC1.getVisibility());
        assertEquals(View.GONE, activity.radioFrame.getVisibility());
        assertEquals(View.GONE, activity.adView.getVisibility());

        // The second tap restores half width and shows them all again.
        activity.btnLight.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.sWidth / 2, activity.btnLight.getWidth());
        assertEquals(View.VISIBLE, activity.btnC1.getVisibility());
        assertEquals(View.VISIBLE, activity.radioFrame.getVisibility());
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
    }

    @Test
    public void bannerShowsWhenTheAdLoads() {
        // The ad view posts its load callback to the main looper, so idle must run before the
        // banner becomes visible.
        MainActivity activity = start().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
    }

    @Test
    public void levelScalesAgainstThePeakWithFloorCapAndCutoff() {
        MainActivity activity = start().get();
        // Sixty silent updates first bring the meter down to zero.
        levelAfter(activity, 0, 60);
        // From there, amplitude 500 for 40 updates must read 127, and amplitude 30 must then fall
        // to 0.
        assertEquals(127, levelAfter(activity, 500, 40));
        assertEquals(0, levelAfter(activity, 30, 40));
        // A loud 20000 reaches the 255 cap, and a single update at 19800 still reads 255, with the
        // panel fully opaque.
        assertEquals(255, levelAfter(activity, 20000, 10));
        assertEquals(255, levelAfter(activity, 19800, 1));
        assertEquals(255, Color.alpha(color(activity.btnLight)));
    }

    /**
     * Calls updateTv directly the given number of times, so the level can settle without waiting
     * on the looper, then reads the meter.
     */
    private static int levelAfter(MainActivity activity, int amplitude, int updates) {
        Microphone.amplitude = amplitude;
        for (int i = 0; i < updates; i++) activity.updateTv();
        return activity.vuMeter.getProgress();
    }
}
