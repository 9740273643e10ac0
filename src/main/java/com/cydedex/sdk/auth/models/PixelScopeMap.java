/*
 * Lists the scopes each pixel grants; Auth.processConfig unions these into the configured scopes.
 * The table is built once in the static block and exposed read-only.
 */
package com.cydedex.sdk.auth.models;

import com.cydedex.sdk.auth.types.PixelType;
import com.cydedex.sdk.auth.types.Scope;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class PixelScopeMap {
    private static final Map<PixelType, List<Scope>> PIXEL_SCOPE_MAP;
    
    static {
        // Order inside each list does not matter to Auth, which merges the lists through a
        // HashSet.
        Map<PixelType, List<Scope>> map = new EnumMap<>(PixelType.class);
        
        map.put(PixelType.TOKENIZATION_PIXEL, Collections.singletonList(Scope.XOTP_PROFILE));
        
        map.put(PixelType.LIST_WALLETS_PIXEL, Arrays.asList(
            Scope.XOTP_PROFILE,
            Scope.XOTP_LIST_PROFILES,
            Scope.XOTP_PROFILE_DELETE
        ));
        
        map.put(PixelType.USER_CHECKOUT_PIXEL, Arrays.asList(
            Scope.XOTP_PROFILE,
            Scope.XOTP_PAYMENT,
            Scope.XOTP_LIST_PROFILES,
            Scope.XOTP_LIST_ACCOUNTS,
            Scope.XOTP_PROFILE_DELETE
        ));
        
        map.put(PixelType.GUEST_CHECKOUT_PIXEL, Arrays.asList(
            Scope.XOTP_PAYMENT,
            Scope.XOTP_LIST_ACCOUNTS,
            Scope.XOTP_PROFILE
        ));
        
        map.put(PixelType.USER_AUTOPAY_PIXEL, Arrays.asList(
            Scope.XOTP_PROFILE,
            Scope.XOTP_AUTOPAY,
            Scope.XOTP_LIST_PROFILES,
            Scope.XOTP_LIST_ACCOUNTS,
            Scope.XOTP_PROFILE_DELETE,
            Scope.XOTP_PAYMENT
        ));
        
        map.put(PixelType.LIST_AUTOPAY_PIXEL, Arrays.asList(
            Scope.XOTP_PROFILE,
            Scope.XOTP_AUTOPAY,
            Scope.XOTP_LIST_PROFILES,
            Scope.XOTP_LIST_ACCOUNTS,
            Scope.XOTP_PROFILE_DELETE,
            Scope.XOTP_PAYMENT
        ));
        
        PIXEL_SCOPE_MAP = Collections.unmodifiableMap(map);
    }
    
    /**
     * A pixel with no entry yields an empty list and adds no scopes. TOKENIZATION_PIXEL plus
     * GUEST_CHECKOUT_PIXEL contribute XOTP_PROFILE, XOTP_PAYMENT and XOTP_LIST_ACCOUNTS, which is
     * three distinct scopes after deduplication.
     */
    public static List<Scope> getScopesForPixel(PixelType pixelType) {
        return PIXEL_SCOPE_MAP.getOrDefault(pixelType, Collections.emptyList());
    }

    public static Map<PixelType, List<Scope>> getPixelScopeMap() {
        return PIXEL_SCOPE_MAP;
    }
}
