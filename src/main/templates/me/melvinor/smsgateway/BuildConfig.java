package me.melvinor.smsgateway;

public final class BuildConfig {
    public static final String APPLICATION_ID = "example.vendor.smsgate";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.0.0";
    public static final int VERSION_CODE = 1;
    public static final boolean DEBUG = false;

    public static final String CALENDO_API_BASE_URL = "${CALENDO_API_BASE_URL}";
    public static final String CALENDO_KEYCLOAK_ISSUER = "${CALENDO_KEYCLOAK_ISSUER}";
    public static final String CALENDO_CLIENT_ID = "${CALENDO_CLIENT_ID}";
    public static final String GATEWAY_API_URL = "${GATEWAY_API_URL}";
}
