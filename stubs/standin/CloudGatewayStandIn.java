// Stand-in for the cloud SMS gateway (a server that commands phones). Not the real gateway: a plain
// stand-in with device registration, a per-device message queue that a sender fills with the device's
// login/password, handing the messages out to the phone and taking its state reports.
package standin;

import com.sun.net.httpserver.HttpExchange;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONObject;

public final class CloudGatewayStandIn {
    private record Device(String id, String token, String login, String password, String name) {
    }

    private static final class Message {
        final String id;
        final Device device;
        final String text;
        final JSONArray phoneNumbers;
        volatile String state = "Pending";
        volatile String error;

        Message(String id, Device device, String text, JSONArray phoneNumbers) {
            this.id = id;
            this.device = device;
            this.text = text;
            this.phoneNumbers = phoneNumbers;
        }
    }

    private final String path;
    private final Map<String, Device> byToken = new ConcurrentHashMap<>();
    private final Map<String, Device> byLogin = new ConcurrentHashMap<>();
    private final Map<String, Message> messages = new ConcurrentHashMap<>();
    private final List<Message> queue = new ArrayList<>(); // in arrival order; guarded by itself

    CloudGatewayStandIn(String apiUrl) {
        this.path = StandIns.basePath(apiUrl);
    }

    /** State of a message ("Pending", "Processed", "Sent", "Failed"), or null if unknown. */
    public String state(String messageId) {
        Message message = messages.get(messageId);
        return message == null ? null : message.state;
    }

    void handle(HttpExchange ex) throws Exception {
        String p = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        String rest = p.startsWith(path + "/") ? p.substring(path.length()) : "";
        if (rest.equals("/device") && method.equals("POST")) {
            register(ex);
        } else if (rest.equals("/message") && (method.equals("GET") || method.equals("PATCH"))) {
            Device device = bearer(ex);
            if (device == null) {
                StandIns.send(ex, 401, new JSONObject().put("message", "Unauthorized"));
            } else if (method.equals("GET")) {
                StandIns.send(ex, 200, handOut(device));
            } else {
                report(device, new JSONArray(StandIns.body(ex)));
                StandIns.send(ex, 204, null);
            }
        } else if (rest.equals("/sender/message") && method.equals("POST")
                || rest.startsWith("/sender/message/") && method.equals("GET")) {
            Device device = basic(ex);
            if (device == null) {
                StandIns.send(ex, 401, new JSONObject().put("message", "Unauthorized"));
            } else if (method.equals("POST")) {
                enqueue(ex, device);
            } else {
                Message message = messages.get(rest.substring("/sender/message/".length()));
                if (message == null || message.device != device) {
                    StandIns.send(ex, 404, new JSONObject().put("message", "Message not found"));
                } else {
                    StandIns.send(ex, 200, new JSONObject().put("id", message.id).put("state", message.state)
                            .put("error", message.error == null ? JSONObject.NULL : message.error));
                }
            }
        } else {
            StandIns.send(ex, 404, new JSONObject().put("message", "Not found"));
        }
    }

    private void register(HttpExchange ex) throws Exception {
        JSONObject in = new JSONObject(StandIns.body(ex));
        Device device = new Device(StandIns.random(21), StandIns.random(32),
                StandIns.random("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", 6),
                StandIns.random("abcdefghijklmnopqrstuvwxyz0123456789", 14), in.optString("name"));
        byToken.put(device.token(), device);
        byLogin.put(device.login(), device);
        StandIns.send(ex, 200, new JSONObject().put("id", device.id()).put("token", device.token())
                .put("login", device.login()).put("password", device.password()));
    }

    private JSONArray handOut(Device device) throws Exception {
        JSONArray out = new JSONArray();
        synchronized (queue) {
            for (Message message : queue) {
                // Handed out until the phone reports its state: a phone may stop or die mid-round.
                if (message.device == device && (message.state.equals("Pending") || message.state.equals("Processed"))) {
                    message.state = "Processed";
                    out.put(new JSONObject().put("id", message.id).put("message", message.text)
                            .put("phoneNumbers", message.phoneNumbers));
                }
            }
        }
        return out;
    }

    private void report(Device device, JSONArray states) throws Exception {
        for (int i = 0; i < states.length(); i++) {
            JSONObject item = states.getJSONObject(i);
            Message message = messages.get(item.optString("id"));
            if (message == null || message.device != device) continue;
            message.error = item.isNull("error") ? null : item.optString("error");
            message.state = item.optString("state", message.state);
        }
    }

    private void enqueue(HttpExchange ex, Device device) throws Exception {
        JSONObject in = new JSONObject(StandIns.body(ex));
        JSONArray phones = in.optJSONArray("phoneNumbers");
        if (StandIns.blank(in.optString("message")) || phones == null || phones.length() == 0) {
            StandIns.send(ex, 400, new JSONObject().put("message", "message and phoneNumbers are required"));
            return;
        }
        Message message = new Message(StandIns.random(21), device, in.getString("message"), phones);
        messages.put(message.id, message);
        synchronized (queue) {
            queue.add(message);
        }
        StandIns.send(ex, 202, new JSONObject().put("id", message.id).put("state", message.state));
    }

    private Device bearer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? byToken.get(auth.substring(7).trim()) : null;
    }

    private Device basic(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) return null;
        String[] pair;
        try {
            pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        } catch (IllegalArgumentException e) {
            return null;
        }
        Device device = pair.length == 2 ? byLogin.get(pair[0]) : null;
        return device != null && device.password().equals(pair[1]) ? device : null;
    }
}
