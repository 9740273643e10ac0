/*
 * Thrown by client creation when a setting is missing or invalid.
 */
package com.cydedex.sdk.auth.errors;

public class ConfigurationException extends AuthException {
    public ConfigurationException(String message) {
        super(message);
    }
}
