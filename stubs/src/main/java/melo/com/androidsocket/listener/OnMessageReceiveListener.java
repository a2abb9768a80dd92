// Stand-in for melo.com.androidsocket: receives the text of each datagram that a UDPSocket gets.
package melo.com.androidsocket.listener;

public interface OnMessageReceiveListener {
    void onMessageReceived(String message);
}
