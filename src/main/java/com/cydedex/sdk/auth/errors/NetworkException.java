/*
 * Thrown when the service can't be reached or its reply isn't JSON.
 */
package com.cydedex.sdk.auth.errors;

public class NetworkException extends AuthException {
    public NetworkException(String message) {
        super(message);
    }
}
