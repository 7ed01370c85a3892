/*
 * Callbacks for a named socket event arriving and for the socket disconnecting.
 */
package app.network.api;

public interface SocketEventListener {
    void onEvent(String event);

    void onDisconnect();
}
