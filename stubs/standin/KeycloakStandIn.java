// Stand-in for Keycloak, the sign-in service Calendo uses. Not the real Keycloak: a plain stand-in with
// discovery, an authorize endpoint that signs in a fixed test user at once, and a token endpoint
// (authorization_code with PKCE S256, refresh_token) issuing unsigned JWTs.
package standin;

import com.sun.net.httpserver.HttpExchange;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONObject;

public final class KeycloakStandIn {
    /** Short, as a real session's may be: the app then refreshes its token each time it asks for one. */
    static final int LIFETIME = 60;
    public static final String EMAIL = "tester@calendo.test";
    public static final String USERNAME = "tester";
    public static final String SUBJECT = "7d3f0a52-4c1e-4b8a-9e61-2f5b8c9d0e14";
    private static final String AUTH = "/protocol/openid-connect/auth";
    private static final String TOKEN = "/protocol/openid-connect/token";
    private static final String CERTS = "/protocol/openid-connect/certs";

    private record Grant(String clientId, String redirectUri, String nonce, String challenge, String scope) {
    }

    private final String issuer;
    private final String clientId;
    private final String path;
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>(); // token -> scope
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private volatile boolean refreshAllowed = true;

    KeycloakStandIn(String issuer, String clientId) {
        this.issuer = issuer;
        this.clientId = clientId;
        this.path = StandIns.basePath(issuer);
    }

    /** True if this stand-in issued the access token. */
    public boolean issued(String accessToken) {
        return accessToken != null && accessTokens.contains(accessToken);
    }

    /** When false, the refresh_token grant fails as for an ended session. */
    public void setRefreshAllowed(boolean allowed) {
        refreshAllowed = allowed;
    }

    void handle(HttpExchange ex) throws Exception {
        String p = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (method.equals("GET") && p.equals(path + "/.well-known/openid-configuration")) {
            String base = issuer.endsWith("/") ? issuer.substring(0, issuer.length() - 1) : issuer;
            StandIns.send(ex, 200, new JSONObject()
                    .put("issuer", issuer)
                    .put("authorization_endpoint", base + AUTH)
                    .put("token_endpoint", base + TOKEN)
                    .put("jwks_uri", base + CERTS)
                    .put("response_types_supported", new JSONArray().put("code"))
                    .put("subject_types_supported", new JSONArray().put("public"))
                    .put("id_token_signing_alg_values_supported", new JSONArray().put("RS256"))
                    .put("code_challenge_methods_supported", new JSONArray().put("S256")));
        } else if (method.equals("GET") && p.equals(path + AUTH)) {
            authorize(ex);
        } else if (method.equals("POST") && p.equals(path + TOKEN)) {
            token(ex);
        } else {
            // The jwks_uri advertised in discovery also ends here with 404, whereas Keycloak
            // serves the realm's public signing keys at that path.
            StandIns.send(ex, 404, new JSONObject().put("error", "not_found"));
        }
    }

    private void authorize(HttpExchange ex) throws Exception {
        Map<String, String> q = StandIns.form(ex.getRequestURI().getRawQuery());
        String redirectUri = q.get("redirect_uri");
        // PKCE with S256 is mandatory here, so a request with plain or no challenge method gets
        // 400; Keycloak accepts both plain and S256 and demands PKCE only when the client is set
        // to require it.
        String method = q.getOrDefault("code_challenge_method", "plain");
        if (!clientId.equals(q.get("client_id")) || StandIns.blank(redirectUri)
                || StandIns.blank(q.get("code_challenge")) || !method.equals("S256")) {
            StandIns.send(ex, 400, error("invalid_request", "Unknown client or missing parameters"));
            return;
        }
        String code = StandIns.random(32);
        // Codes here never expire and leave the map only when redeemed, whereas Keycloak's
        // authorization codes lapse after a short lifespan.
        codes.put(code, new Grant(clientId, redirectUri, q.get("nonce"), q.get("code_challenge"), q.get("scope")));
        String location = redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + StandIns.encode(code);
        if (q.get("state") != null) location += "&state=" + StandIns.encode(q.get("state"));
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    private void token(HttpExchange ex) throws Exception {
        Map<String, String> f = StandIns.form(StandIns.body(ex));
        if (!clientId.equals(f.getOrDefault("client_id", clientId))) {
            StandIns.send(ex, 400, error("unauthorized_client", "Unknown client"));
        } else if ("authorization_code".equals(f.get("grant_type"))) {
            Grant grant = f.get("code") == null ? null : codes.remove(f.get("code"));
            String verifier = f.get("code_verifier");
            if (grant == null || !grant.redirectUri().equals(f.get("redirect_uri")) || verifier == null
                    || !grant.challenge().equals(s256(verifier))) {
                StandIns.send(ex, 400, error("invalid_grant", "Code not valid"));
            } else {
                StandIns.send(ex, 200, tokens(grant.scope(), grant.nonce()));
            }
        } else if ("refresh_token".equals(f.get("grant_type"))) {
            String scope = f.get("refresh_token") == null ? null : refreshTokens.get(f.get("refresh_token"));
            if (!refreshAllowed) {
                StandIns.send(ex, 400, error("invalid_grant", "Session not active"));
            } else if (scope == null) {
                StandIns.send(ex, 400, error("invalid_grant", "Invalid refresh token"));
            } else {
                StandIns.send(ex, 200, tokens(scope, null));
            }
        } else {
            StandIns.send(ex, 400, error("unsupported_grant_type", "Unsupported grant_type"));
        }
    }

    private JSONObject tokens(String scope, String nonce) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        String scopeText = scope == null ? "openid" : scope;
        String access = jwt(claims(now).put("aud", "account").put("typ", "Bearer").put("scope", scopeText));
        JSONObject idClaims = claims(now).put("aud", clientId).put("typ", "ID");
        if (nonce != null) idClaims.put("nonce", nonce);
        String refresh = StandIns.random(48);
        accessTokens.add(access);
        refreshTokens.put(refresh, scopeText);
        return new JSONObject()
                .put("access_token", access)
                .put("token_type", "Bearer")
                .put("expires_in", LIFETIME)
                .put("refresh_token", refresh)
                .put("id_token", jwt(idClaims))
                .put("scope", scopeText);
    }

    private JSONObject claims(long now) throws Exception {
        return new JSONObject()
                .put("iss", issuer)
                .put("azp", clientId)
                .put("sub", SUBJECT)
                .put("exp", now + LIFETIME)
                .put("iat", now)
                .put("jti", StandIns.random(16))
                .put("email", EMAIL)
                .put("preferred_username", USERNAME);
    }

    /**
     * Tokens carry alg none and an empty signature part, while Keycloak signs them with the realm
     * key (RS256 by default, which the discovery document here still advertises), so a client that
     * verifies signatures will reject these.
     */
    private static String jwt(JSONObject payload) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }

    private static String s256(String verifier) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
    }

    private static JSONObject error(String code, String description) throws Exception {
        return new JSONObject().put("error", code).put("error_description", description);
    }
}
