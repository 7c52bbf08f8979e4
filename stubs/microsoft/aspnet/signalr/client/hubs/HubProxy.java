// A small replacement of the SignalR client, talking to the stand-in backend's chat hub (standin.backend.ChatHub)
// over plain HTTP long-polling; only the members the app calls.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import microsoft.aspnet.signalr.client.SignalRFuture;

/** One hub of a connection: calls its methods, and hands its deliveries to the subscribed objects. */
public class HubProxy {
    private static final Gson GSON = new Gson();
    private final HubConnection connection;
    private final String hubName;
    private final List<Object> handlers = new CopyOnWriteArrayList<Object>();

    HubProxy(HubConnection connection, String hubName) {
        this.connection = connection;
        this.hubName = hubName;
    }

    /** Calls a hub method; the future completes once the hub has taken the call. */
    public SignalRFuture<Void> invoke(String method, Object... args) {
        return connection.invoke(hubName, method, args);
    }

    /** A delivery of method M runs each public method of that name (any case) and of as many parameters as "A" has. */
    public void subscribe(Object handler) {
        handlers.add(handler);
    }

    String getHubName() {
        return hubName;
    }

    void dispatch(String method, JsonArray args) {
        for (Object handler : handlers) {
            for (Method m : handler.getClass().getMethods()) {
                if (m.getDeclaringClass() == Object.class || !m.getName().equalsIgnoreCase(method)
                        || m.getParameterTypes().length != args.size() || Modifier.isStatic(m.getModifiers())) {
                    continue;
                }
                try {
                    Object[] values = new Object[args.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = GSON.fromJson(args.get(i), m.getGenericParameterTypes()[i]);
                    }
                    m.setAccessible(true);
                    m.invoke(handler, values);
                } catch (Exception e) {
                    HubConnection.log("subscribed method " + method + " failed", e);
                }
            }
        }
    }
}
