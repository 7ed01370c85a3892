/*
 * Abstract Socket.IO client contract: connect to a URL with options and an event listener, then
 * disconnect.
 */
package app.network.api;

import java.net.URISyntaxException;

public abstract class SocketClient {
    public abstract void connect(String url, io.socket.client.IO.Options options, SocketEventListener socketEventListener, boolean flag) throws URISyntaxException;

    public abstract void disconnect();
}
