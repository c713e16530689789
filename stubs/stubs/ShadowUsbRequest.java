/*
 * Part of the stand-in magnetometer (see StandInMagnetometer): a read request that the stand-in
 * fills with its next output, of any length up to the buffer's room.
 */
package stubs;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.nio.ByteBuffer;

@Implements(UsbRequest.class)
public class ShadowUsbRequest {
    @RealObject
    private UsbRequest realRequest;
    private ShadowUsbDeviceConnection connection;

    @Implementation
    protected boolean initialize(UsbDeviceConnection conn, UsbEndpoint endpoint) {
        connection = Shadow.extract(conn);
        return connection.device != null;
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected boolean queue(ByteBuffer buffer) {
        String packet;
        try {
            packet = connection.device.read(buffer.remaining());
        } catch (InterruptedException e) {
            return false;
        }
        if (packet == null) return false;
        buffer.put(packet.getBytes());
        connection.filled = realRequest;
        return true;
    }
}
