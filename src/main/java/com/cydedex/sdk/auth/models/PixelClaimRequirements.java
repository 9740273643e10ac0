/*
 * Tells Auth's validateConfig which config fields each pixel needs. Each PixelType maps to a
 * Requirements set of flags for userLogin, paymentsData and pmTokens. The table is built once in
 * the static block and wrapped read-only, and no entry here requires pmTokens.
 */
package com.cydedex.sdk.auth.models;

import com.cydedex.sdk.auth.types.PixelType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class PixelClaimRequirements {
    private static final Map<PixelType, Requirements> PIXEL_CLAIM_REQUIREMENTS;
    
    static {
        // EnumMap holds one entry per pixel, so a repeated put would replace the earlier one.
        Map<PixelType, Requirements> map = new EnumMap<>(PixelType.class);
        
        map.put(PixelType.TOKENIZATION_PIXEL, new Requirements(
            false,  // userLogin
            false,  // paymentsData
            false   // pmTokens
        ));
        
        map.put(PixelType.LIST_WALLETS_PIXEL, new Requirements(
            true,   // userLogin
            false,  // paymentsData
            false   // pmTokens
        ));
        
        map.put(PixelType.USER_CHECKOUT_PIXEL, new Requirements(
            true,   // userLogin
            true,   // paymentsData
            false   // pmTokens
        ));
        
        map.put(PixelType.GUEST_CHECKOUT_PIXEL, new Requirements(
            false,  // userLogin
            true,   // paymentsData
            false   // pmTokens
        ));
        
        map.put(PixelType.USER_AUTOPAY_PIXEL, new Requirements(
            true,   // userLogin
            true,   // paymentsData
            false   // pmTokens
        ));
        
        map.put(PixelType.LIST_AUTOPAY_PIXEL, new Requirements(
            true,   // userLogin
            false,  // paymentsData
            false   // pmTokens
        ));
        
        PIXEL_CLAIM_REQUIREMENTS = Collections.unmodifiableMap(map);
    }
    
    /**
     * Immutable flags; a true flag makes validateConfig throw when the matching config field is
     * missing or empty.
     */
    public static class Requirements {
        private final boolean userLogin;
        private final boolean paymentsData;
        private final boolean pmTokens;
        
        public Requirements(boolean userLogin, boolean paymentsData, boolean pmTokens) {
            this.userLogin = userLogin;
            this.paymentsData = paymentsData;
            this.pmTokens = pmTokens;
        }
        
        public boolean requiresUserLogin() {
            return userLogin;
        }
        
        public boolean requiresPaymentsData() {
            return paymentsData;
        }
        
        public boolean requiresPmTokens() {
            return pmTokens;
        }
    }
    
    /**
     * A pixel with no entry gets all-false flags and passes with no extra fields.
     * USER_CHECKOUT_PIXEL returns userLogin and paymentsData as true, so both must be supplied.
     */
    public static Requirements getRequirementsForPixel(PixelType pixelType) {
        return PIXEL_CLAIM_REQUIREMENTS.getOrDefault(pixelType, new Requirements(false, false, false));
    }
    
    /**
     * Read-only view; put calls throw UnsupportedOperationException.
     */
    public static Map<PixelType, Requirements> getPixelClaimRequirements() {
        return PIXEL_CLAIM_REQUIREMENTS;
    }
}
