// A small replacement of the SignalR client, talking to the stand-in backend's chat hub (standin.backend.ChatHub)
// over plain HTTP long-polling; only the members the app calls.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import microsoft.aspnet.signalr.client.MessageReceivedHandler;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;

/**
 * A connection to the hubs at a url (the stand-in's "<server>/signalr"):
 * POST url/connect gives the connection id; a background thread then long-polls GET url/poll?id=.. (the hub
 * holds it up to 20 s) and hands each message of the returned JSON array, {"H":hub,"M":method,"A":[args]},
 * to the received handlers, on that thread.
 * A hub call is POST url/invoke with {"id":..,"H":hub,"M":method,"A":[args]}, sent in order from a worker
 * thread once the connection has its id. stop() ends the polling and POSTs url/disconnect?id=..
 */
public class HubConnection {
    private static final Gson GSON = new Gson();
    private final String url;
    private final List<MessageReceivedHandler> receivedHandlers = new CopyOnWriteArrayList<MessageReceivedHandler>();
    private final CountDownLatch connected = new CountDownLatch(1);
    private final ExecutorService invoker = Executors.newSingleThreadExecutor(r -> daemon(r, "signalr-invoke"));
    private volatile String connectionId;
    private volatile boolean stopped;
    private volatile HttpURLConnection currentPoll;

    public HubConnection(String url) {
        this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public HubProxy createHubProxy(String hubName) {
        return new HubProxy(this, hubName);
    }

    public void received(MessageReceivedHandler handler) {
        receivedHandlers.add(handler);
    }

    /** Connects and starts polling; the future completes with the connection id known, or fails. */
    public SignalRFuture<Void> start() {
        final SignalRFuture<Void> future = new SignalRFuture<Void>();
        daemon(() -> {
            try {
                // Only this one POST to /connect is made before polling starts, so no transport is
                // negotiated. The public SignalR client first sends a negotiate request and may
                // then use WebSockets or server-sent events instead of long polling.
                JsonObject answer = JsonParser.parseString(request("POST", "/connect", null)).getAsJsonObject();
                connectionId = answer.get("id").getAsString();
            } catch (Exception e) {
                future.triggerError(e);
                return;
            }
            connected.countDown();
            future.setResult(null);
            poll();
        }, "signalr-poll").start();
        return future;
    }

    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        HttpURLConnection poll = currentPoll;
        if (poll != null) {
            poll.disconnect();
        }
        invoker.execute(() -> {
            try {
                if (connectionId != null) {
                    request("POST", "/disconnect?id=" + URLEncoder.encode(connectionId, "UTF-8"), null);
                }
            } catch (IOException e) {
                log("disconnect failed", e);
            }
        });
        invoker.shutdown();
    }

    SignalRFuture<Void> invoke(String hub, String method, Object[] args) {
        final SignalRFuture<Void> future = new SignalRFuture<Void>();
        final JsonObject call = new JsonObject();
        call.addProperty("H", hub);
        call.addProperty("M", method);
        call.add("A", GSON.toJsonTree(args == null ? new Object[0] : args));
        try {
            invoker.execute(() -> {
                try {
                    if (!connected.await(30, TimeUnit.SECONDS) || stopped) {
                        throw new IOException("not connected to " + url);
                    }
                    call.addProperty("id", connectionId);
                    request("POST", "/invoke", GSON.toJson(call));
                    future.setResult(null);
                } catch (Exception e) {
                    future.triggerError(e);
                }
            });
        } catch (RuntimeException e) {
            future.triggerError(e);
        }
        return future;
    }

    private void poll() {
        boolean failing = false;
        while (!stopped) {
            JsonArray messages;
            try {
                messages = JsonParser.parseString(request("GET", "/poll?id=" + URLEncoder.encode(connectionId, "UTF-8"), null)).getAsJsonArray();
                failing = false;
            } catch (Exception e) {
                if (stopped || e instanceof HubException && ((HubException) e).status == HttpURLConnection.HTTP_NOT_FOUND) {
                    return;
                }
                if (!failing) {
                    log("poll failed, retrying every second", e);
                }
                failing = true;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    return;
                }
                continue;
            }
            for (JsonElement message : messages) {
                if (!stopped) {
                    deliver(message);
                }
            }
        }
    }

    private void deliver(JsonElement message) {
        for (MessageReceivedHandler handler : receivedHandlers) {
            try {
                handler.onMessageReceived(message);
            } catch (RuntimeException e) {
                log("received handler failed", e);
            }
        }
    }

    private String request(String method, String path, String body) throws IOException {
        HttpURLConnection http = Platform.getComponent().open(url + path);
        if (path.startsWith("/poll")) {
            currentPoll = http;
        }
        try {
            http.setRequestMethod(method);
            if (body != null) {
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = http.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            int status = http.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_NO_CONTENT) {
                throw new HubException(status, method + " " + path);
            }
            InputStream in = http.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            http.disconnect();
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread thread = new Thread(r, name);
        thread.setDaemon(true);
        return thread;
    }

    static void log(String message, Throwable e) {
        java.util.logging.Logger.getLogger("SignalR").log(java.util.logging.Level.WARNING, message, e);
    }

    /** The hub refused a request (unknown connection, hub or method). */
    private static class HubException extends IOException {
        final int status;

        HubException(int status, String request) {
            super(request + ": " + status);
            this.status = status;
        }
    }
}
