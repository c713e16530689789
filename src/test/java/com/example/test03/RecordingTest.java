/*
 * Drives the setup screen's output to a file, using a real temporary folder served through
 * StandInDocuments and a folder picker that the test answers itself. It checks the warnings for a
 * missing folder or name. It checks that starting output replaces an existing file and then
 * appends each device chunk in order until stopped. It also checks that recording stays off when
 * the user leaves while the file is still being made.
 */
package com.example.test03;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import stubs.StandInDocuments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest extends AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens the folder picker and answers it as the system's would, with the folder picked. */
    private void pickFolder() {
        // Must be served before the picker is answered, so the tree Uri it returns resolves to the
        // folder.
        Uri tree = StandInDocuments.serve(folder.getRoot());
        click(R.id.dirSelBT);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The started intent carries the real request in EXTRA_INTENT, so the inner intent's
        // action is checked. The result goes back against the outer intent.
        Intent asked = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, asked.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void startOutputWarnsOfAMissingFolderOrName() throws Exception {
        start(1);
        click(R.id.setupScreen);
        click(R.id.startOutput);
        assertTrue(within(2000, () -> shows(activity.getString(R.string.selectDir))));
        pickFolder();
        ((EditText) view(R.id.fileName)).setText("  ");
        click(R.id.startOutput);
        assertTrue(within(2000, () -> shows(activity.getString(R.string.noFileName))));
        assertFalse(activity.mInRecord);
        // Neither warning case creates a file.
        assertEquals(0, folder.getRoot().list().length);
    }

    @Test
    public void recordsDeviceDataToANewFileUntilStopped() throws Exception {
        File log = folder.newFile("log.txt");
        // The log starts with old text. The test expects it emptied and still the only file, so "
        // log " must be trimmed and the existing file replaced rather than a second one made.
        Files.write(log.toPath(), "old".getBytes());
        start(1);
        click(R.id.setupScreen);
        pickFolder();
        ((EditText) view(R.id.fileName)).setText(" log ");
        click(R.id.startOutput);
        assertTrue(within(5000, () -> view(R.id.stopOutput).isEnabled()));
        assertFalse(view(R.id.startOutput).isEnabled());
        assertEquals("", read(log));

        device.send("RV1,2\r\n");
        assertTrue(within(5000, () -> read(log).equals("RV1,2\r\n")));
        device.send("RV2,3\r\n");
        assertTrue(within(5000, () -> read(log).equals("RV1,2\r\nRV2,3\r\n")));

        click(R.id.stopOutput);
        assertTrue(view(R.id.startOutput).isEnabled());
        device.send("RV3,4\r\n");
        // within gives false if the log never changes within 500 ms, so this asserts that data
        // sent after stop is not written.
        assertFalse(within(500, () -> !read(log).equals("RV1,2\r\nRV2,3\r\n")));
        assertEquals(1, folder.getRoot().list().length);
    }

    @Test
    public void leavingSetupWhileTheFileIsMadeStartsNoRecording() throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask background work now waits until runAll, so the test decides when it happens.
        ShadowPausedAsyncTask.overrideExecutor(background);
        start(1);
        click(R.id.setupScreen);
        pickFolder();
        ((EditText) view(R.id.fileName)).setText("log");
        click(R.id.startOutput);
        // The background part finishes here, but its result is posted to the main looper. That
        // looper does not run until the idle below, after the user has left.
        background.runAll();
        // The check ends after the user has cancelled the dialog and left.
        ShadowDialog.getLatestDialog().cancel();
        // Clicked without idling, then executePendingTransactions, so the setup screen is gone
        // before the task's end is handled.
        view(R.id.calScreen).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.mInRecord);
    }
}
