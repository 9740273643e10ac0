package com.cydedex.sdk.auth.models;

/**
 * The token service's reply, read by Jackson: {"token": ..., "exp": ...}, exp in epoch seconds.
 */
public class TokenResponse {
    private String token;
    private Long exp;
    
    public String getToken() { return token; }
    public Long getExp() { return exp; }
}
