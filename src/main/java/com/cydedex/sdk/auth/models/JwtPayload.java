/*
 * Claim set for the token request, filled through a Builder that writes into one payload and
 * returns it from build(). Auth converts it with Jackson, so the getters decide the claim names
 * and values. Unset fields appear as nulls.
 */
package com.cydedex.sdk.auth.models;

import com.cydedex.sdk.auth.types.Audience;
import com.cydedex.sdk.auth.types.PaymentData;
import com.cydedex.sdk.auth.types.Scope;

import java.util.List;
import java.util.stream.Collectors;

public class JwtPayload {
    private String iss;
    private long iat;
    private List<String> requestedScope;
    /**
     * Nothing in Auth sets this, so it stays null unless a caller uses requestedTTL.
     */
    private Integer requestedTTL;
    private String aud;
    private List<String> pmToken;
    private String userLogin;
    private List<PaymentData> paymentsData;
    
    private JwtPayload() {
    
    }
    
    public static Builder builder() {
        return new Builder();
    }
    
    public static class Builder {
        private final JwtPayload payload = new JwtPayload();
        
        /**
         * iat starts as the current time in seconds, so a payload built without issuedAt still has
         * an issue time.
         */
        private Builder() {
            payload.iat = System.currentTimeMillis() / 1000;
        }
        
        public Builder issuer(String iss) {
            payload.iss = iss;
            return this;
        }
        
        public Builder issuedAt(long iat) {
            payload.iat = iat;
            return this;
        }
        
        /**
         * Stores each Scope's string value in list order. A null list throws NullPointerException;
         * Auth always passes a non-null list.
         */
        public Builder requestedScope(List<Scope> scope) {
            payload.requestedScope = scope.stream()
                .map(Scope::getValue)
                .collect(Collectors.toList());
            return this;
        }
        
        public Builder requestedTTL(Integer ttl) {
            payload.requestedTTL = ttl;
            return this;
        }
        
        /**
         * Stores the enum's string value, while the String overload stores its value as given. A
         * null Audience throws here, so Auth calls this only when aud is set.
         */
        public Builder audience(Audience audience) {
            payload.aud = audience.getValue();
            return this;
        }
        
        public Builder audience(String audience) {
            payload.aud = audience;
            return this;
        }
        
        public Builder pmToken(List<String> pmToken) {
            payload.pmToken = pmToken;
            return this;
        }
        
        public Builder userLogin(String userLogin) {
            payload.userLogin = userLogin;
            return this;
        }
        
        public Builder paymentsData(List<PaymentData> paymentsData) {
            payload.paymentsData = paymentsData;
            return this;
        }
        
        public JwtPayload build() {
            return payload;
        }
    }
    
    public String getIss() { return iss; }
    public long getIat() { return iat; }
    public List<String> getRequestedScope() { return requestedScope; }
    public Integer getRequestedTTL() { return requestedTTL; }
    public String getAud() { return aud; }
    public List<String> getPmToken() { return pmToken; }
    public String getUserLogin() { return userLogin; }
    public List<PaymentData> getPaymentsData() { return paymentsData; }
}
