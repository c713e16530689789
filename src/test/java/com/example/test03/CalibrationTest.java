package com.example.test03;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.Spinner;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.Series;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalibrationTest extends AppTest {

    private Series<?> plot() {
        return ((GraphView) view(R.id.plot)).getSeries().get(0);
    }

    /** Picks an axis, enters the field and starts a calibration; waits until samples are plotted. */
    private void calibrate(int axis, String field) throws InterruptedException {
        ((Spinner) view(R.id.axiSP)).setSelection(axis);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.EditText) view(R.id.calField)).setText(field);
        click(R.id.calSel);
        // Waits until the first sample is plotted, so the capture has started before any value is
        // checked.
        assertTrue(within(5000, () -> !plot().isEmpty()));
    }

    private void assertCalibration(String max, String min, String scale, String offset) throws InterruptedException {
        // Polls because max and min change as samples arrive. The waveform's peaks fall on
        // samples, so the exact extremes appear within one period of 20 samples.
        assertTrue(within(5000, () -> text(R.id.posVolVal).equals(max) && text(R.id.neqVolVal).equals(min)));
        assertEquals(scale, text(R.id.mV_V_OeVal));
        assertEquals(offset, text(R.id.offsetVol));
    }

    /** Stops the capture, saves with the given button and waits for the message that ends it. */
    private void stopAndSave(int button) throws InterruptedException {
        click(R.id.stop);
        click(button);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The save must show a progress dialog at once, and that dialog must be dismissed by the
        // time the success message shows.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertTrue(within(10000, () -> shows(activity.getString(R.string.opOK))));
        assertFalse(progress.isShowing());
    }

    private List<String> lastCommands(int n) {
        // Throws if fewer than n commands have been received.
        return device.commands.subList(device.commands.size() - n, device.commands.size());
    }

    @Test
    public void startListsTheThreeAxesOfTheDevice() throws Exception {
        start(3);
        assertTrue(view(R.id.calSel).isEnabled());
        // Opening the calibration screen sends PE and then RM, and nothing else.
        assertEquals(Arrays.asList("PE", "RM"), device.commands);
        Spinner axes = view(R.id.axiSP);
        assertEquals(3, axes.getCount());
        assertEquals("z", axes.getItemAtPosition(2));
    }

    @Test
    public void startListsTheOneAxisOfTheDevice() throws Exception {
        start(1);
        Spinner axes = view(R.id.axiSP);
        assertEquals(1, axes.getCount());
        assertEquals("x", axes.getItemAtPosition(0));
    }

    @Test
    public void switchesToSetupAndBack() throws Exception {
        start(3);
        click(R.id.setupScreen);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SetupFragment);
        assertTrue(view(R.id.startOutput).isShown());
        click(R.id.calScreen);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CalFragment);
        assertTrue(within(5000, () -> view(R.id.calSel).isEnabled()));
        // The fresh CalFragment repeats PE and RM when the screen is shown again.
        assertEquals(Arrays.asList("PE", "RM", "PE", "RM"), device.commands);
    }

    @Test
    public void calibrateShowsPeaksScaleAndOffsetOfTheChosenAxis() throws Exception {
        start(3);
        calibrate(1, "0.5");
        // For the scale: field 0.5 and amplitude 0.75 give 0.75 / 0.5 × 1000 = 1500.
        assertEquals(Arrays.asList("PE", "VC"), lastCommands(2));
        // y: centre -0.5, amplitude 0.75.
        assertCalibration("0.250000", "-1.250000", "1500.000000", "-0.500000");
    }

    @Test
    public void resetChartClearsThePlotWhileCaptureGoesOn() throws Exception {
        start(3);
        calibrate(0, "1");
        // Clicked without idling the looper, so the plot must already be empty right after the
        // click itself.
        view(R.id.resetChart).performClick();
        assertTrue(plot().isEmpty());
        assertEquals("VC", lastCommands(1).get(0));
        assertTrue(within(5000, () -> !plot().isEmpty()));
        // The device's sample number keeps counting across VC. A lowest x of 0 therefore shows
        // that after a reset the plot does not take x from the RV number.
        assertEquals(0, plot().getLowestValueX(), 0);
    }

    @Test
    public void stopEndsTheStream() throws Exception {
        start(3);
        calibrate(0, "1");
        click(R.id.stop);
        assertEquals("PE", lastCommands(1).get(0));
        assertTrue(view(R.id.saveRuntime).isEnabled());
        assertFalse(view(R.id.stop).isEnabled());
        // Only runs the looper for about 300 ms. If the highest x is unchanged afterwards, no
        // sample was plotted after PE.
        within(300, () -> false);
        double last = plot().getHighestValueX();
        within(300, () -> false);
        assertEquals(last, plot().getHighestValueX(), 0);
    }

    @Test
    public void saveToRuntimeSendsScaleAndOffsetOfTheAxis() throws Exception {
        start(3);
        calibrate(1, "0.5");
        assertCalibration("0.250000", "-1.250000", "1500.000000", "-0.500000");
        stopAndSave(R.id.saveRuntime);
        // Runtime commands name the axis, here y.
        assertEquals(Arrays.asList("PE", "SM y 1500.000000", "OM y -0.500000"), lastCommands(3));
        assertEquals("1500.000000", device.values.get("SM y"));
    }

    @Test
    public void saveGoesOnWhenTheScreenIsLeft() throws Exception {
        start(3);
        calibrate(1, "0.5");
        assertCalibration("0.250000", "-1.250000", "1500.000000", "-0.500000");
        click(R.id.stop);
        click(R.id.saveRuntime);
        // Cancelling the progress dialog and leaving the screen must not stop the save, which
        // still sends OM y.
        ShadowDialog.getLatestDialog().cancel();
        click(R.id.setupScreen);
        assertTrue(within(10000, () -> device.values.containsKey("OM y")));
        within(500, () -> false); // the task's end runs with the screen gone
        assertEquals("1500.000000", device.values.get("SM y"));
    }

    @Test
    public void calibrateWithoutAFieldWarnsAndSendsNothing() throws Exception {
        start(3);
        click(R.id.calSel);
        assertTrue(within(2000, () -> shows(activity.getString(R.string.noField))));
        assertTrue(view(R.id.calSel).isEnabled());
        // Nothing is sent beyond the start-up commands.
        assertEquals(Arrays.asList("PE", "RM"), device.commands);
    }

    /** A German locale shows decimal commas, but the device still gets points. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void saveToRomInOneAxisMode() throws Exception {
        start(1);
        // Field 1.5 over amplitude 1.5 gives scale 1000. Only max and min are expected with
        // decimal commas; scale and offset keep points.
        calibrate(0, "1.5");
        // x: centre 0.25, amplitude 1.5.
        assertCalibration("1,750000", "-1,250000", "1000.000000", "0.250000");
        stopAndSave(R.id.saveROM);
        // In one-axis mode the ROM commands carry no axis, and the device files them under x.
        assertEquals(Arrays.asList("PE", "SW 1000.000000", "OW 0.250000"), lastCommands(3));
        assertEquals("0.250000", device.values.get("OW x"));
    }

    @Test
    public void samplesCountAfterAMalformedLineAndAcrossChunks() throws Exception {
        start(1);
        calibrate(0, "1");
        // Field 1 with x's amplitude 1.5 gives scale 1500.
        assertCalibration("1.750000", "-1.250000", "1500.000000", "0.250000");
        // The first line's index is not a number, so that line must be skipped while the second
        // still counts, raising max to 9.
        device.send("RVx,1\r\nRV7,9\r\n");
        assertTrue(within(5000, () -> text(R.id.posVolVal).equals("9.000000")));
        // Longer than a USB packet, so it comes in two chunks.
        device.send("RV8," + String.format("%080d", 12) + "\r\n");
        // The line is 86 characters against 64-byte packets. Its 80-digit zero-padded number reads
        // as 12 only if the two chunks are joined.
        assertTrue(within(5000, () -> text(R.id.posVolVal).equals("12.000000")));
    }
}
