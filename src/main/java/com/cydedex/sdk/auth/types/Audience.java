package com.cydedex.sdk.auth.types;

import java.util.Locale;

/**
 * Audience of the signed JWT. getValue() is the name in lower case, as sent in aud.
 */
public enum Audience {
    TOKEN_SERVICE;
    
    public String getValue() {
        return name().toLowerCase(Locale.ROOT);
    }
}
