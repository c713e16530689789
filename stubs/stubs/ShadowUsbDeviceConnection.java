/*
 * Part of the stand-in magnetometer (see StandInMagnetometer): the connection that the app gets
 * from UsbManager.openDevice talks to the attached stand-in instead of a USB device.
 */
package stubs;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UsbDeviceConnection.class)
public class ShadowUsbDeviceConnection {
    StandInMagnetometer device;
    UsbRequest filled;

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        device = StandInMagnetometer.attached;
        return device != null;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface intf) {
        return true;
    }

    @Implementation
    protected void close() {
        if (device != null) device.disconnect();
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        device.take(new String(buffer, 0, length));
        return length;
    }

    /**
     * Returns at once with the request that queue last filled, or null. The real requestWait
     * blocks until a queued request completes.
     */
    @Implementation
    protected UsbRequest requestWait() {
        UsbRequest request = filled;
        filled = null;
        return request;
    }
}
