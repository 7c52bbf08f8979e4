/*
 * Part of the stand-in backend (see Backend): the chat hub that the app's SignalR client replacement talks to
 * (GlobalApplication.ChatServer = base() + "/signalr"), and the chat history routes.
 * The hub, plain HTTP long-polling:
 *   POST /signalr/connect              -> {"id":"<connection id>"}
 *   GET  /signalr/poll?id=..           -> held up to 20 s; a JSON array of the messages queued for the connection
 *   POST /signalr/invoke {"id":..,"H":"ChatHub","M":method,"A":[args]}
 *        "JoinGroup" [group]           -> the connection joins the group (the app's is its tournament id)
 *        "send" [ChatDetailsDto]       -> {"H":"ChatHub","M":"addMessage","A":[message]} is queued for every
 *                                         connection in the message's tournament group, the sender's included
 *   POST /signalr/disconnect?id=..     -> the connection is forgotten
 * An unknown connection answers 404, an unknown hub or method 400. A connection that stops polling for a
 * minute is dropped. Chat/SaveUsersChat keeps a message for Chat/GetAllUsersChat, after the seeded history.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import com.cytavio.whowins.dto.responsedto.ChatDetailsDto;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

final class ChatHub {
    static final String HUB = "ChatHub";
    private static final long POLL_MILLIS = 20000;
    private static final long DROP_MILLIS = 60000;

    private static final class Connection {
        final LinkedBlockingQueue<JsonObject> queue = new LinkedBlockingQueue<>();
        final Set<String> groups = ConcurrentHashMap.newKeySet();
        volatile long seen = System.currentTimeMillis();
    }

    private final Map<String, Connection> connections = new ConcurrentHashMap<>();
    private final List<ChatDetailsDto> messages = new ArrayList<>(Arrays.asList(Backend.seed("chat.json", ChatDetailsDto[].class)));

    ChatHub(Backend backend) {
        backend.raw("/signalr", this::hub);
        backend.route("/api/Chat/GetAllUsersChat", req -> history(req.paramInt("TournamentId")));
        backend.route("/api/Chat/SaveUsersChat", req -> {
            save(req.body(ChatDetailsDto.class));
            return null;
        });
    }

    /** The tournament's messages, oldest first. */
    synchronized ChatDetailsDto[] history(int tournamentId) {
        return messages.stream().filter(m -> m.TournamentId == tournamentId).toArray(ChatDetailsDto[]::new);
    }

    synchronized void save(ChatDetailsDto message) {
        if (message == null) {
            return;
        }
        message.ChatId = messages.stream().mapToLong(m -> m.ChatId).max().orElse(0) + 1;
        messages.add(message);
    }

    private void hub(HttpExchange exchange) throws IOException {
        try {
            Backend.Request req = new Backend.Request(exchange);
            String action = exchange.getRequestURI().getPath().substring("/signalr".length());
            if (action.equals("/connect")) {
                long now = System.currentTimeMillis();
                connections.values().removeIf(c -> now - c.seen > DROP_MILLIS);
                String id = UUID.randomUUID().toString();
                connections.put(id, new Connection());
                JsonObject answer = new JsonObject();
                answer.addProperty("id", id);
                json(exchange, answer.toString());
                return;
            }
            String id = action.equals("/invoke") && req.json() != null ? req.json().getAsJsonObject().get("id").getAsString() : req.param("id");
            Connection connection = id == null ? null : connections.get(id);
            if (connection == null) {
                Backend.send(exchange, 404, "unknown connection".getBytes(StandardCharsets.UTF_8));
            } else if (action.equals("/poll")) {
                json(exchange, poll(connection).toString());
            } else if (action.equals("/invoke")) {
                String error = invoke(connection, req.json().getAsJsonObject());
                Backend.send(exchange, error == null ? 200 : 400, error == null ? new byte[0] : error.getBytes(StandardCharsets.UTF_8));
            } else if (action.equals("/disconnect")) {
                connections.remove(id);
                Backend.send(exchange, 200, new byte[0]);
            } else {
                Backend.send(exchange, 404, new byte[0]);
            }
        } catch (RuntimeException | InterruptedException e) {
            e.printStackTrace();
            Backend.send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonArray poll(Connection connection) throws InterruptedException {
        connection.seen = System.currentTimeMillis();
        JsonArray out = new JsonArray();
        JsonObject first = connection.queue.poll(POLL_MILLIS, TimeUnit.MILLISECONDS);
        if (first != null) {
            List<JsonObject> rest = new ArrayList<>();
            connection.queue.drainTo(rest);
            out.add(first);
            rest.forEach(out::add);
        }
        connection.seen = System.currentTimeMillis();
        return out;
    }

    /** Runs a hub call; returns an error, or null when done. */
    private String invoke(Connection connection, JsonObject call) {
        if (!HUB.equalsIgnoreCase(call.get("H").getAsString())) {
            return "unknown hub " + call.get("H");
        }
        String method = call.get("M").getAsString();
        JsonArray args = call.has("A") ? call.getAsJsonArray("A") : new JsonArray();
        if (method.equalsIgnoreCase("JoinGroup") && args.size() == 1) {
            connection.groups.add(args.get(0).getAsString());
            return null;
        }
        if (method.equalsIgnoreCase("send") && args.size() == 1 && args.get(0).isJsonObject()) {
            ChatDetailsDto message = Backend.GSON.fromJson(args.get(0), ChatDetailsDto.class);
            String group = String.valueOf(message.TournamentId);
            JsonObject delivery = new JsonObject();
            delivery.addProperty("H", HUB);
            delivery.addProperty("M", "addMessage");
            JsonArray a = new JsonArray();
            a.add(args.get(0));
            delivery.add("A", a);
            for (Connection c : connections.values()) {
                if (c.groups.contains(group)) {
                    c.queue.add(delivery);
                }
            }
            return null;
        }
        return "unknown method " + method + " with " + args.size() + " arguments";
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        Backend.send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
    }
}
