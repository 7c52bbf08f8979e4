// A small replacement of the SignalR client, talking to the stand-in backend's chat hub (standin.backend.ChatHub)
// over plain HTTP long-polling; only the members the app calls.
package microsoft.aspnet.signalr.client.hubs;

import microsoft.aspnet.signalr.client.SignalRFuture;

/** One hub of a connection: calls its methods. The hub's deliveries reach the connection's received handlers. */
public class HubProxy {
    private final HubConnection connection;
    private final String hubName;

    HubProxy(HubConnection connection, String hubName) {
        this.connection = connection;
        this.hubName = hubName;
    }

    /** Calls a hub method; the future completes once the hub has taken the call. */
    public SignalRFuture<Void> invoke(String method, Object... args) {
        return connection.invoke(hubName, method, args);
    }

    /** Keeps nothing: the stand-in hub sends only what the received handlers take. */
    public void subscribe(Object handler) {
    }

    String getHubName() {
        return hubName;
    }
}
