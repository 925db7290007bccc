// Stand-in for the Calendo API. Not the real Calendo backend: a small working replacement of its
// /api/smsgate/devices endpoints, for bearer tokens the Keycloak stand-in issued, kept in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONException;
import org.json.JSONObject;

public final class CalendoApiStandIn {
    private static final String DEVICES = "/api/smsgate/devices";

    private final String path;
    private final KeycloakStandIn keycloak;
    private final Map<String, JSONObject> devices = new ConcurrentHashMap<>();

    CalendoApiStandIn(String baseUrl, KeycloakStandIn keycloak) {
        this.path = StandIns.basePath(baseUrl);
        this.keycloak = keycloak;
    }

    /** The stored device (deviceId, deviceName, username, password, encryptionKey, isActive), or null. */
    public JSONObject device(String id) {
        JSONObject device = devices.get(id);
        try {
            return device == null ? null : new JSONObject(device.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    void handle(HttpExchange ex) throws Exception {
        String p = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        String devicesPath = path + DEVICES;
        if (!p.equals(devicesPath) && !p.startsWith(devicesPath + "/")) {
            StandIns.send(ex, 404, problem(404, "Not Found", "No endpoint " + p));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !keycloak.issued(auth.substring(7).trim())) {
            StandIns.send(ex, 401, new JSONObject().put("message", "Unauthorized"));
            return;
        }
        String id = p.equals(devicesPath) ? null : p.substring(devicesPath.length() + 1);
        if (id == null && method.equals("POST")) {
            JSONObject in = new JSONObject(StandIns.body(ex));
            if (StandIns.blank(in.optString("deviceId"))) {
                StandIns.send(ex, 400, problem(400, "Bad Request", "deviceId is required"));
            } else if (StandIns.blank(in.optString("deviceName"))) {
                StandIns.send(ex, 400, problem(400, "Bad Request", "deviceName is required"));
            } else {
                JSONObject device = store(in.optString("deviceId"), in);
                StandIns.send(ex, 201, view(device));
            }
        } else if (id != null && (method.equals("PUT") || method.equals("DELETE"))) {
            if (!devices.containsKey(id)) {
                StandIns.send(ex, 404, problem(404, "Not Found", "Device " + id + " not found"));
            } else if (method.equals("DELETE")) {
                devices.remove(id);
                StandIns.send(ex, 204, null);
            } else {
                JSONObject in = new JSONObject(StandIns.body(ex));
                if (StandIns.blank(in.optString("deviceName"))) {
                    StandIns.send(ex, 400, problem(400, "Bad Request", "deviceName is required"));
                } else {
                    StandIns.send(ex, 200, view(store(id, in)));
                }
            }
        } else {
            StandIns.send(ex, 405, problem(405, "Method Not Allowed", method + " " + p + " is not supported"));
        }
    }

    private JSONObject store(String id, JSONObject in) throws Exception {
        JSONObject device = new JSONObject()
                .put("deviceId", id)
                .put("deviceName", in.optString("deviceName").trim())
                .put("username", in.optString("username"))
                .put("password", in.optString("password"))
                .put("encryptionKey", in.optString("encryptionKey"))
                .put("isActive", true);
        devices.put(id, device);
        return device;
    }

    private static JSONObject view(JSONObject device) throws Exception {
        return new JSONObject()
                .put("deviceId", device.getString("deviceId"))
                .put("deviceName", device.getString("deviceName"))
                .put("isActive", device.getBoolean("isActive"));
    }

    private static JSONObject problem(int status, String title, String detail) throws Exception {
        return new JSONObject().put("title", title).put("status", status).put("detail", detail);
    }
}
