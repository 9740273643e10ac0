/*
 * Signals a JWT that cannot be signed, or a reply without a usable token.
 */
package com.cydedex.sdk.auth.errors;

public class TokenException extends AuthException {
    public TokenException(String message) {
        super(message);
    }

    public TokenException(String message, Throwable cause) {
        super(message, cause);
    }
}
