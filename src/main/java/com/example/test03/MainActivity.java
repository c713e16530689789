/*
 * Wires two buttons that swap a fresh CalFragment or SetupFragment into R.id.container, then opens
 * the first USB device that has bulk endpoints, asking for permission first when needed. Commands
 * wait on a main-thread Handler, which writes them out and remembers the last one in mLastCmd. A
 * separate reader thread waits on the IN endpoint and posts each received chunk back to the main
 * thread. There onDeviceData gives the chunk, together with mLastCmd, to the shown screen, and
 * while mInRecord holds it also appends the chunk to the output file.
 */
package com.example.test03;

import Model.HandleDataFragment;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Hosts the calibration and setup screens and links them to the USB magnetometer: commands go out
 * through sendCmd, and what the device sends back goes to the screen on show and, while recording,
 * to the output file.
 */
public class MainActivity extends AppCompatActivity implements CalFragment.OnFragmentInteractionListener,
        SetupFragment.OnFragmentInteractionListener {

    /**
     * Used both for the permission PendingIntent and the receiver's IntentFilter, so the two must
     * match for a grant to reach openDevice.
     */
    private static final String ACTION_USB_PERMISSION = "com.example.test03.USB_PERMISSION";

    Uri mRecordUri;             //  the output folder (a document tree).
    String mRecordFileName;     //  the output file name, without ".txt".
    /**
     * Checked on the main thread for every received chunk. When true, mRecordUri and
     * mRecordFileName must name an existing folder and file, or the write throws and is only
     * logged.
     */
    boolean mInRecord;          //  device data is appended to the output file.

    private UsbManager mUsbManager;
    private UsbDevice mDevice;
    private UsbInterface mInterface;
    private UsbEndpoint mIn, mOut;
    private UsbDeviceConnection mConnection;
    /**
     * Volatile because openDevice and onDestroy set it on the main thread while the reader thread
     * tests it once per packet.
     */
    private volatile boolean mReading;
    /**
     * Set when a send message is handled, that is after its delay, not when sendCmd is called.
     * onDeviceData passes it with every chunk that arrives afterwards.
     */
    private String mLastCmd;

    /**
     * Runs on the main looper, so writes happen one at a time in due-time order. With no open
     * connection the command is dropped and mLastCmd keeps its old value. Messages of any other
     * kind are consumed without effect.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == CHelp.SEND_CMD && mConnection != null) {
            mLastCmd = (String) msg.obj;
            byte[] out = (mLastCmd + "\r\n").getBytes();
            mConnection.bulkTransfer(mOut, out, out.length, 1000);
        }
        return true;
    });

    private BroadcastReceiver mPermissionReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Each click builds a new fragment, so a screen's state is not kept across switches and
        // returning to calibration starts it afresh.
        findViewById(R.id.calScreen).setOnClickListener(v -> showScreen(new CalFragment()));
        findViewById(R.id.setupScreen).setOnClickListener(v -> showScreen(new SetupFragment()));
        findDevice();
        // On recreation the fragment manager restores the screen that was shown, so a new one is
        // added only on first start.
        if (savedInstanceState == null) showScreen(new CalFragment());
    }

    private void showScreen(Fragment screen) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, screen).commit();
    }

    /**
     * Takes the first attached device with a bulk IN and a bulk OUT endpoint; it is opened at once
     * when the app may use it, and otherwise when the user grants the permission asked for.
     */
    private void findDevice() {
        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface intf = device.getInterface(i);
                UsbEndpoint in = null, out = null;
                for (int j = 0; j < intf.getEndpointCount(); j++) {
                    UsbEndpoint ep = intf.getEndpoint(j);
                    // Non-bulk endpoints are skipped and any non-IN endpoint counts as OUT. If an
                    // interface has several bulk endpoints in one direction, the last one wins.
                    if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                    if (ep.getDirection() == UsbConstants.USB_DIR_IN) in = ep;
                    else out = ep;
                }
                if (in != null && out != null) {
                    mDevice = device;
                    mInterface = intf;
                    mIn = in;
                    mOut = out;
                    if (mUsbManager.hasPermission(device)) {
                        openDevice();
                    } else {
                        mPermissionReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) openDevice();
                            }
                        };
                        registerReceiver(mPermissionReceiver, new IntentFilter(ACTION_USB_PERMISSION));
                        // FLAG_MUTABLE lets the system add EXTRA_PERMISSION_GRANTED to the
                        // broadcast, and setPackage keeps the broadcast within this app.
                        mUsbManager.requestPermission(device, PendingIntent.getBroadcast(this, 0,
                                new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName()),
                                PendingIntent.FLAG_MUTABLE));
                    }
                    return;
                }
            }
        }
    }

    private void openDevice() {
        UsbDeviceConnection connection = mUsbManager.openDevice(mDevice);
        // A failed open or claim returns quietly. mConnection stays null, so later commands are
        // dropped by mHandler.
        if (connection == null || !connection.claimInterface(mInterface, true)) return;
        mConnection = connection;
        mReading = true;
        // The connection is passed in rather than read from mConnection, which onDestroy sets to
        // null while the thread may still run.
        new Thread(() -> readDevice(connection), "usb-reader").start();
    }

    /**
     * Reads what the device sends, a packet at a time, and hands it to the main thread as text.
     */
    private void readDevice(UsbDeviceConnection connection) {
        UsbRequest request = new UsbRequest();
        if (!request.initialize(connection, mIn)) return;
        // A read takes at most one packet, so a line longer than the IN endpoint's max packet size
        // arrives as several chunks; onDeviceData sees chunks, not lines.
        ByteBuffer buffer = ByteBuffer.allocate(mIn.getMaxPacketSize());
        while (mReading) {
            buffer.clear();
            // Ends when queuing fails or requestWait returns anything but this request. Clearing
            // mReading alone takes effect only after the current wait returns.
            if (!request.queue(buffer) || connection.requestWait() != request) break;
            // position() is the number of bytes the request put in, so only those are decoded,
            // using the platform's default charset.
            String text = new String(buffer.array(), 0, buffer.position());
            mHandler.post(() -> onDeviceData(text));
        }
        request.close();
    }

    private void onDeviceData(String text) {
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.container);
        if (screen instanceof HandleDataFragment) {
            ((HandleDataFragment) screen).onHandleData(mLastCmd, text);
        }
        if (mInRecord) {
            try {
                // The file is looked up by name for every chunk. findFile gives null if the file
                // does not exist, and the exception that follows is caught below.
                DocumentFile file = DocumentFile.fromTreeUri(this, mRecordUri).findFile(mRecordFileName + ".txt");
                // "wa" opens the file for appending, so each chunk lands after the previous ones;
                // closing per chunk leaves nothing buffered between chunks.
                OutputStream out = getContentResolver().openOutputStream(file.getUri(), "wa");
                out.write(text.getBytes());
                out.close();
            } catch (Exception e) {
                Log.e("exp", e.toString());
            }
        }
    }

    /**
     * Sends cmd, ended by CR LF, to the device after delayMs; it may be called from any thread.
     */
    public void sendCmd(String cmd, int delayMs) {
        // A negative delay counts as zero, and commands due at the same time go out in call order.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(CHelp.SEND_CMD, cmd), delayMs);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops delayed commands and chunks not yet handled, so none of them runs after the
        // connection is closed below.
        mHandler.removeCallbacksAndMessages(null);
        mReading = false;
        if (mConnection != null) {
            mConnection.releaseInterface(mInterface);
            mConnection.close();
            mConnection = null;
        }
        if (mPermissionReceiver != null) unregisterReceiver(mPermissionReceiver);
    }

    @Override
    public void onCalFragmentInteraction(Uri uri) {
    }

    @Override
    public void onSetupFragmentInteraction(Uri uri) {
    }
}
