// A small replacement of the SignalR client, talking to the stand-in backend's chat hub (standin.backend.ChatHub)
// over plain HTTP long-polling; only the members the app calls.
package microsoft.aspnet.signalr.client;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a connect or an invoke, known later. Callbacks run on the thread that completes the future
 * (a connection's worker thread), or at once on the caller's thread when it is already complete.
 */
public class SignalRFuture<V> {
    private final List<Action<V>> doneActions = new ArrayList<Action<V>>();
    private final List<ErrorCallback> errorCallbacks = new ArrayList<ErrorCallback>();
    private boolean complete;
    private V result;
    private Throwable error;

    public SignalRFuture<V> done(Action<V> action) {
        boolean runNow;
        synchronized (this) {
            runNow = complete && error == null;
            if (!complete) {
                doneActions.add(action);
            }
        }
        if (runNow) {
            runAction(action);
        }
        return this;
    }

    public SignalRFuture<V> onError(ErrorCallback callback) {
        Throwable failed;
        synchronized (this) {
            failed = complete ? error : null;
            if (!complete) {
                errorCallbacks.add(callback);
            }
        }
        if (failed != null) {
            runCallback(callback, failed);
        }
        return this;
    }

    public void setResult(V value) {
        List<Action<V>> actions;
        synchronized (this) {
            if (complete) {
                return;
            }
            complete = true;
            result = value;
            actions = new ArrayList<Action<V>>(doneActions);
        }
        for (Action<V> action : actions) {
            runAction(action);
        }
    }

    public void triggerError(Throwable failure) {
        List<ErrorCallback> callbacks;
        synchronized (this) {
            if (complete) {
                return;
            }
            complete = true;
            error = failure;
            callbacks = new ArrayList<ErrorCallback>(errorCallbacks);
        }
        for (ErrorCallback callback : callbacks) {
            runCallback(callback, failure);
        }
    }

    private void runAction(Action<V> action) {
        try {
            action.run(result);
        } catch (Exception e) {
            log("done action failed", e);
        }
    }

    private static void runCallback(ErrorCallback callback, Throwable failure) {
        try {
            callback.onError(failure);
        } catch (RuntimeException e) {
            log("error callback failed", e);
        }
    }

    private static void log(String message, Throwable e) {
        java.util.logging.Logger.getLogger("SignalR").log(java.util.logging.Level.WARNING, message, e);
    }
}
