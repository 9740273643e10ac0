package com.cydedex.sdk.auth.types;

import java.util.Locale;

/**
 * Scopes a JWT can request. getValue() is the name in lower case, as sent in requestedScope.
 */
public enum Scope {
    XOTP_PROFILE,
    XOTP_LIST_PROFILES,
    XOTP_PROFILE_DELETE,
    XOTP_PAYMENT,
    XOTP_LIST_ACCOUNTS,
    XOTP_AUTOPAY;
    
    public String getValue() {
        return name().toLowerCase(Locale.ROOT);
    }
}
