/*
 * A stand-in for the USB magnetometer, which is not here. It is attached to Robolectric's
 * UsbManager as a device with a bulk IN and a bulk OUT endpoint, and ShadowUsbDeviceConnection and
 * ShadowUsbRequest carry the app's commands to it and its output back. It answers the protocol of
 * ../shared/PROJECT.md from the commands it gets: RM gives one RD field (the runtime scale) per
 * axis; VC streams RV lines until PE, each axis a triangle wave with its own centre and amplitude
 * whose peaks fall on samples; SM/OM and SW/OW keep the values they are given, per axis.
 */
package stubs;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class StandInMagnetometer {
    /** Samples per period of the waveform; the peaks fall on samples PERIOD / 2 apart. */
    public static final int PERIOD = 20;
    static volatile StandInMagnetometer attached;

    public final int axes;
    public final float[] centre = {0.25f, -0.5f, 0.125f};
    public final float[] amplitude = {1.5f, 0.75f, 2f};
    /** Every command received, in order. */
    public final List<String> commands = new ArrayList<>();
    /** What SM, OM, SW and OW set, under "SM x", "OW z" and so on. */
    public final Map<String, String> values = new HashMap<>();

    private final StringBuilder input = new StringBuilder(), output = new StringBuilder();
    private boolean streaming, connected = true;
    private int sample;

    public StandInMagnetometer(int axes) {
        this.axes = axes;
    }

    /** Plugs the device in, with the app's permission to use it. */
    public StandInMagnetometer attach() {
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface data = new UsbInterface(0, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[]{in, out});
        UsbConfiguration cfg = new UsbConfiguration(1, "cfg", 0x80, 50);
        cfg.setInterfaces(new Parcelable[]{data});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5740, 0, 0, 0,
                "stand-in", "magnetometer", "1.0", new UsbConfiguration[]{cfg}, "1", false, false,
                false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        UsbManager manager = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        shadowOf(manager).addOrUpdateUsbDevice(device, true);
        attached = this;
        return this;
    }

    /** Output that the device sends as it is, as a faulty or slow device might. */
    public synchronized void send(String text) {
        output.append(text);
        notifyAll();
    }

    synchronized void take(String text) {
        input.append(text);
        for (int end; (end = input.indexOf("\r\n")) >= 0; input.delete(0, end + 2)) {
            String cmd = input.substring(0, end);
            commands.add(cmd);
            String[] parts = cmd.split(" ");
            if (cmd.equals("PE")) streaming = false;
            if (cmd.equals("VC")) streaming = true;
            if (cmd.equals("RM")) {
                StringBuilder reply = new StringBuilder("RD");
                for (int i = 0; i < axes; i++) {
                    reply.append(i == 0 ? "" : ",").append(values.getOrDefault("SM " + "xyz".charAt(i), "1"));
                }
                output.append(reply).append("\r\n");
            }
            if (parts[0].matches("[SO][MW]") && parts.length > 1) {
                values.put(parts[0] + " " + (parts.length == 3 ? parts[1] : "x"), parts[parts.length - 1]);
            }
        }
        notifyAll();
    }

    /**
     * What the device has sent and the app not yet read, up to max characters. While streaming it
     * sends a sample line every 2 ms, so a read usually carries one whole line.
     */
    synchronized String read(int max) throws InterruptedException {
        while (connected) {
            if (output.length() > 0) {
                String packet = output.substring(0, Math.min(max, output.length()));
                output.delete(0, packet.length());
                return packet;
            }
            if (streaming) {
                wait(2);
                if (streaming && output.length() == 0) output.append(nextSample());
            } else {
                wait();
            }
        }
        return null;
    }

    private String nextSample() {
        float wave = 1 - Math.abs(sample % PERIOD - PERIOD / 2) / (PERIOD / 4f);
        StringBuilder line = new StringBuilder("RV").append(sample++);
        for (int i = 0; i < axes; i++) line.append(',').append(centre[i] + amplitude[i] * wave);
        return line.append("\r\n").toString();
    }

    synchronized void disconnect() {
        connected = false;
        notifyAll();
    }
}
