package com.example.test03;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.StandInMagnetometer;

import static org.robolectric.Shadows.shadowOf;

/** Starts MainActivity with the stand-in magnetometer plugged in, and drives its screens. */
abstract class AppTest {
    StandInMagnetometer device;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /** Starts the app and waits until the device's RD reply has enabled Calibrate. */
    void start(int axes) throws InterruptedException {
        device = new StandInMagnetometer(axes).attach();
        // setup runs create, start and resume, so the activity already holds the device and its
        // reader thread when it returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The result is not checked; if Calibrate stays disabled, later assertions fail instead.
        within(5000, () -> view(R.id.calSel).isEnabled());
    }

    @After
    public void end() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Runs the main thread until done holds or ms of real time have passed; says whether it holds. */
    static boolean within(long ms, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) return false;
            // Advances the looper's clock by 50 ms per round and runs delayed commands that fall
            // due. For example, a command sent with a 200 ms delay goes out after four rounds. The
            // short real sleep gives the reader thread time to post.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        return true;
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    boolean shows(String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View v, String text) {
        // isShown requires this view and all its parents to be visible, and the text must match
        // exactly.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
