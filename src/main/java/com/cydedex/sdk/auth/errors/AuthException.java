package com.cydedex.sdk.auth.errors;

/**
 * Base of the SDK's errors. Unchecked, so Auth can throw it from calls that do not declare it.
 */
public class AuthException extends RuntimeException {
    public AuthException(String message) {
        super(message);
    }

    public AuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
