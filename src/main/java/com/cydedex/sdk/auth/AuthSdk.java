/*
 * Static entry point: createAuthClient builds an Auth, and the version and app name form its
 * X-Ext-Session-App header as name@version.
 */
package com.cydedex.sdk.auth;

import com.cydedex.sdk.auth.models.AuthConfig;

public class AuthSdk {
    public static final String VERSION = "1.0.0";
    public static final String SESSION_APP_NAME = "java-auth-sdk";

    public static Auth createAuthClient(AuthConfig config) {
        return new Auth(config);
    }

    public static String getVersion() {
        return VERSION;
    }

    public static String getSessionAppName() {
        return SESSION_APP_NAME;
    }

    private AuthSdk() {

    }
}
