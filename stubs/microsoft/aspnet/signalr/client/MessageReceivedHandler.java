// A small replacement of the SignalR client, talking to the stand-in backend's chat hub (standin.backend.ChatHub)
// over plain HTTP long-polling; only the members the app calls.
package microsoft.aspnet.signalr.client;

import com.google.gson.JsonElement;

/** Takes every message the hub delivers to a connection: {"H":hub,"M":method,"A":[args]}. */
public interface MessageReceivedHandler {
    void onMessageReceived(JsonElement json);
}
