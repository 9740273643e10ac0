/*
 * Holds Auth's settings and is created only through the nested Builder. The Builder writes
 * straight into one AuthConfig and returns that same instance from build(). The Builder presets
 * timeout to 5000, and toBuilder starts a new Builder from the current values.
 */
package com.cydedex.sdk.auth.models;

import com.cydedex.sdk.auth.types.Audience;
import com.cydedex.sdk.auth.types.PaymentData;
import com.cydedex.sdk.auth.types.PixelType;
import com.cydedex.sdk.auth.types.Scope;

import java.util.List;

public class AuthConfig {
    private String baseUrl;
    private String preSharedKey;
    /**
     * Auth merges pixel scopes into a copy of this list, so this object's list is left unchanged.
     */
    private List<Scope> scope;
    /**
     * Milliseconds, used for the OkHttp connect, read and write timeouts. Null is allowed; Auth
     * then uses 5000.
     */
    private Integer timeout;
    private String tla;
    /**
     * Auth writes this into the JWT only when it is non-null.
     */
    private Audience aud;
    private String kid;
    private String userLogin;
    private List<String> pmToken;
    private List<PaymentData> paymentsData;
    private List<PixelType> pixels;
    private String sessionId;
    
    public static Builder builder() {
        return new Builder();
    }
    
    private AuthConfig() {
    
    }
    
    /**
     * Copies references, not contents: the lists in the new builder are the same objects as in
     * this config, so mutating one shows in both.
     */
    public Builder toBuilder() {
        return new Builder()
            .baseUrl(this.baseUrl)
            .preSharedKey(this.preSharedKey)
            .scope(this.scope)
            .timeout(this.timeout)
            .tla(this.tla)
            .aud(this.aud)
            .kid(this.kid)
            .userLogin(this.userLogin)
            .pmToken(this.pmToken)
            .paymentsData(this.paymentsData)
            .pixels(this.pixels)
            .sessionId(this.sessionId);
    }
    
    public static class Builder {
        /**
         * Single shared target, so calling a setter after build() also changes the AuthConfig
         * already returned.
         */
        private final AuthConfig config = new AuthConfig();
        
        private Builder() {
            config.timeout = 5000;
        }
        
        public Builder baseUrl(String baseUrl) {
            config.baseUrl = baseUrl;
            return this;
        }
        
        public Builder preSharedKey(String preSharedKey) {
            config.preSharedKey = preSharedKey;
            return this;
        }
        
        public Builder scope(List<Scope> scope) {
            config.scope = scope;
            return this;
        }
        
        /**
         * Passing null overrides the 5000 preset; Auth then falls back to 5000 itself.
         */
        public Builder timeout(Integer timeout) {
            config.timeout = timeout;
            return this;
        }
        
        public Builder tla(String tla) {
            config.tla = tla;
            return this;
        }
        
        public Builder aud(Audience aud) {
            config.aud = aud;
            return this;
        }
        
        public Builder kid(String kid) {
            config.kid = kid;
            return this;
        }
        
        public Builder userLogin(String userLogin) {
            config.userLogin = userLogin;
            return this;
        }
        
        public Builder pmToken(List<String> pmToken) {
            config.pmToken = pmToken;
            return this;
        }
        
        public Builder paymentsData(List<PaymentData> paymentsData) {
            config.paymentsData = paymentsData;
            return this;
        }
        
        public Builder pixels(List<PixelType> pixels) {
            config.pixels = pixels;
            return this;
        }
        
        public Builder sessionId(String sessionId) {
            config.sessionId = sessionId;
            return this;
        }
        
        /**
         * Performs no checks; Auth's validateConfig enforces the rules.
         */
        public AuthConfig build() {
            return config;
        }
    }
    
    public String getBaseUrl() { return baseUrl; }
    public String getPreSharedKey() { return preSharedKey; }
    public List<Scope> getScope() { return scope; }
    public Integer getTimeout() { return timeout; }
    public String getTla() { return tla; }
    public Audience getAud() { return aud; }
    public String getKid() { return kid; }
    public String getUserLogin() { return userLogin; }
    public List<String> getPmToken() { return pmToken; }
    public List<PaymentData> getPaymentsData() { return paymentsData; }
    public List<PixelType> getPixels() { return pixels; }
    public String getSessionId() { return sessionId; }
}
