// A small replacement of the SignalR client, talking to the stand-in backend's chat hub (standin.backend.ChatHub)
// over plain HTTP long-polling; only the members the app calls.
package microsoft.aspnet.signalr.client;

/** Runs when a future completes, with its result. */
public interface Action<E> {
    void run(E obj) throws Exception;
}
