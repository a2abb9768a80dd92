/*
 * Stand-in for melo.com.androidsocket, written from RecVideoPlayer's calls: listens on the local UDP
 * port named by the system property standin.udp.port (18082 when unset) and hands the UTF-8 text
 * of each datagram to the listeners, on its receiving thread (RecVideoPlayer passes it on to its
 * handler itself). It sends nothing.
 */
package melo.com.androidsocket.socket.udp;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import melo.com.androidsocket.listener.OnMessageReceiveListener;

import static java.nio.charset.StandardCharsets.UTF_8;

public class UDPSocket {
    private static final String TAG = "UDPSocket";
    private final List<OnMessageReceiveListener> mListeners = new CopyOnWriteArrayList<>();
    private DatagramSocket mSocket;

    /** The context is not needed: the port is a setting. */
    public UDPSocket(Context context) {
    }

    public void addOnMessageReceiveListener(OnMessageReceiveListener listener) {
        mListeners.add(listener);
    }

    public void startUDPSocket() {
        int port = Integer.getInteger("standin.udp.port", 18082);
        try {
            mSocket = new DatagramSocket(port);
        } catch (SocketException e) {
            Log.e(TAG, "cannot listen on UDP port " + port, e);
            return;
        }
        DatagramSocket socket = mSocket;
        Thread receiver = new Thread(() -> {
            byte[] buffer = new byte[4096];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (IOException e) {
                    return; // closed by stopUDPSocket
                }
                String message = new String(packet.getData(), packet.getOffset(), packet.getLength(), UTF_8);
                for (OnMessageReceiveListener listener : mListeners) {
                    listener.onMessageReceived(message);
                }
            }
        }, TAG);
        receiver.setDaemon(true);
        receiver.start();
    }

    /** Closing the socket ends the receiving thread. */
    public void stopUDPSocket() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }
}
