// A small replacement of the SignalR client, talking to the stand-in backend's chat hub (standin.backend.ChatHub)
// over plain HTTP long-polling; only the members the app calls.
package microsoft.aspnet.signalr.client;

public interface Logger {
    void log(String message, LogLevel level);
}
