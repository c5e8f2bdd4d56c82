/*
 * Runs camera discovery on a daemon thread. startDiscovery reads the target address from the
 * default preferences and starts the thread. discover sends one probe datagram, then collects
 * answers until the deadline and inserts an ip_devices row for each well-formed answer. The single
 * instance holds the application context and the current thread, and startDiscovery is
 * synchronized, so two callers cannot start two threads at once.
 */
package com.telvilix.util;

import android.content.ContentValues;
import android.content.Context;

import androidx.preference.PreferenceManager;

import com.telvilix.content.IPDevicesTable;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Finds cameras on the local network. A probe goes to the "camera_discovery_address" setting
 * ("host:port", the network's broadcast address on a phone), and each camera answers with
 * "<serial> <mac address>"; the answering address is stored as an ip_devices row.
 */
public class CameraDiscovery {
    private static final byte[] PROBE = "DISCOVER".getBytes(StandardCharsets.US_ASCII);
    private static CameraDiscovery sInstance;

    private final Context mContext;
    private Thread mThread;

    private CameraDiscovery(Context context) {
        // The application context is kept so that the long-lived instance never holds on to an
        // activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized CameraDiscovery getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CameraDiscovery(context);
        }
        return sInstance;
    }

    /**
     * Listens for answers for durationMillis in the background. A discovery already running
     * goes on as it is.
     */
    public synchronized void startDiscovery(int durationMillis) {
        String address = PreferenceManager.getDefaultSharedPreferences(mContext).getString("camera_discovery_address", null);
        // With no configured address, or with a thread still alive, the call does nothing; a
        // thread that has finished is simply replaced.
        if (address == null || (mThread != null && mThread.isAlive())) {
            return;
        }
        // Splitting at the last colon separates host from port, so "camera-host:9999" gives host
        // "camera-host" and port 9999.
        int colon = address.lastIndexOf(':');
        InetSocketAddress target = new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
        // The deadline is fixed here, so the listening window counts from the startDiscovery call.
        mThread = new Thread(() -> discover(target, System.currentTimeMillis() + durationMillis), "CameraDiscovery");
        mThread.setDaemon(true);
        mThread.start();
    }

    private void discover(InetSocketAddress target, long endMillis) {
        try (DatagramSocket socket = new DatagramSocket()) {
            // Broadcast must be enabled before the probe can be sent to a broadcast address.
            socket.setBroadcast(true);
            socket.send(new DatagramPacket(PROBE, PROBE.length, target));
            byte[] buffer = new byte[512];
            // left is recomputed on every round, so a stream of answers cannot stretch the window
            // past endMillis. The loop condition also keeps left above 0, because a socket timeout
            // of 0 would make receive block without limit.
            for (long left; (left = endMillis - System.currentTimeMillis()) > 0; ) {
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                socket.setSoTimeout((int) left);
                try {
                    socket.receive(answer);
                }
                catch (SocketTimeoutException e) {
                    break;
                }
                String[] parts = new String(answer.getData(), 0, answer.getLength(), StandardCharsets.US_ASCII).trim().split("\\s+");
                // Only answers of exactly two whitespace-separated words are stored; the row gets
                // the sender's IP address and the second word as its MAC address.
                if (parts.length == 2) {
                    ContentValues values = new ContentValues();
                    values.put(IPDevicesTable.IP_ADDRESS, answer.getAddress().getHostAddress());
                    values.put(IPDevicesTable.MAC_ADDRESS_FKEY, parts[1]);
                    mContext.getContentResolver().insert(IPDevicesTable.CONTENT_URI, values);
                }
            }
        }
        catch (Exception e) {
            // Any failure ends discovery with only a stack trace, and try-with-resources closes
            // the socket either way.
            e.printStackTrace();
        }
    }
}
