package com.cydedex.sdk.auth.types;

import java.util.Locale;

/**
 * Pixels a caller can request. Each adds scopes (PixelScopeMap) and may require claims
 * (PixelClaimRequirements). getValue() is the name in lower case.
 */
public enum PixelType {
    TOKENIZATION_PIXEL,
    LIST_WALLETS_PIXEL,
    USER_CHECKOUT_PIXEL,
    GUEST_CHECKOUT_PIXEL,
    USER_AUTOPAY_PIXEL,
    LIST_AUTOPAY_PIXEL;
    
    public String getValue() {
        return name().toLowerCase(Locale.ROOT);
    }
}
