/*
 * Turns an AuthConfig into a signed HS256 JWT, posts it to a token endpoint, and keeps the
 * returned token and its expiry. The constructor first validates the caller's config. It then
 * builds a processed copy whose scope list also holds each configured pixel's scopes, and creates
 * the HTTP client from that copy. fetchToken builds the payload, signs it with the pre-shared key
 * and calls the server. On success it stores currentToken and tokenExpiry, which getCurrentToken
 * and isTokenExpired read.
 */
package com.cydedex.sdk.auth;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.algorithms.Algorithm;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.uuid.Generators;
import com.cydedex.sdk.auth.errors.AuthException;
import com.cydedex.sdk.auth.errors.ConfigurationException;
import com.cydedex.sdk.auth.errors.NetworkException;
import com.cydedex.sdk.auth.errors.TokenException;
import com.cydedex.sdk.auth.models.AuthConfig;
import com.cydedex.sdk.auth.models.JwtPayload;
import com.cydedex.sdk.auth.models.PixelClaimRequirements;
import com.cydedex.sdk.auth.models.PixelScopeMap;
import com.cydedex.sdk.auth.models.TokenResponse;
import com.cydedex.sdk.auth.types.PixelType;
import com.cydedex.sdk.auth.types.Scope;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Auth {
    private final OkHttpClient client;
    private final AuthConfig config;
    private final ObjectMapper objectMapper;
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Set only by a successful fetchToken; null until then, and a failed fetch leaves the previous
     * value.
     */
    private String currentToken;
    /**
     * Treated as seconds, since isTokenExpired multiplies it by 1000. Null means no token yet, or
     * a response without exp.
     */
    private Long tokenExpiry;
    
    public Auth(AuthConfig config) {
        // Validation sees the caller's raw config, so pixel requirements are checked against the
        // fields the caller supplied.
        validateConfig(config);
        this.config = processConfig(config);
        this.client = createHttpClient();
        this.objectMapper = new ObjectMapper();
    }
    
    /**
     * Returns a new AuthConfig that matches the input except for scope, which becomes the union of
     * the explicit scopes and each pixel's PixelScopeMap scopes. With pixels, the union goes
     * through a HashSet, so duplicates drop and order is lost: scope [XOTP_PAYMENT] plus
     * TOKENIZATION_PIXEL gives XOTP_PAYMENT and XOTP_PROFILE in either order. Without pixels, the
     * list is copied as is. A null scope becomes an empty list.
     */
    private AuthConfig processConfig(AuthConfig config) {
        List<Scope> finalScopes = new ArrayList<>(config.getScope() != null ? config.getScope() : new ArrayList<>());
        
        if (config.getPixels() != null && !config.getPixels().isEmpty()) {
            Set<Scope> uniqueScopes = new HashSet<>(finalScopes);
            for (PixelType pixel : config.getPixels()) {
                uniqueScopes.addAll(PixelScopeMap.getScopesForPixel(pixel));
            }
            finalScopes = new ArrayList<>(uniqueScopes);
        }
        
        return AuthConfig.builder()
            .baseUrl(config.getBaseUrl())
            .preSharedKey(config.getPreSharedKey())
            .tla(config.getTla())
            .scope(finalScopes)
            .timeout(config.getTimeout())
            .aud(config.getAud())
            .kid(config.getKid())
            .userLogin(config.getUserLogin())
            .pmToken(config.getPmToken())
            .paymentsData(config.getPaymentsData())
            .pixels(config.getPixels())
            .sessionId(config.getSessionId())
            .build();
    }
    
    /**
     * Throws ConfigurationException on the first rule that fails. baseUrl, preSharedKey and tla
     * must be non-blank, scope or pixels must be non-empty, and each pixel's requirements must
     * hold. A userLogin of only spaces counts as missing; paymentsData and pmToken just need to be
     * non-null and non-empty.
     */
    private void validateConfig(AuthConfig config) {
        if (config.getBaseUrl() == null || config.getBaseUrl().trim().isEmpty()) {
            throw new ConfigurationException("Invalid baseUrl");
        }
        
        if (config.getPreSharedKey() == null || config.getPreSharedKey().trim().isEmpty()) {
            throw new ConfigurationException("Invalid preSharedKey");
        }
        
        if (config.getTla() == null || config.getTla().trim().isEmpty()) {
            throw new ConfigurationException("Invalid tla");
        }
        
        boolean hasScope = config.getScope() != null && !config.getScope().isEmpty();
        boolean hasPixels = config.getPixels() != null && !config.getPixels().isEmpty();
        
        if (!hasScope && !hasPixels) {
            throw new ConfigurationException("At least one scope or pixel is required");
        }
        
        // Example: GUEST_CHECKOUT_PIXEL with an empty paymentsData list fails here, while a
        // missing userLogin passes because that pixel does not require it.
        if (hasPixels) {
            for (PixelType pixel : config.getPixels()) {
                PixelClaimRequirements.Requirements requirements = PixelClaimRequirements.getRequirementsForPixel(pixel);
                
                if (requirements.requiresUserLogin() && (config.getUserLogin() == null || config.getUserLogin().trim().isEmpty())) {
                    throw new ConfigurationException("userLogin is required for " + pixel.getValue());
                }
                
                if (requirements.requiresPaymentsData() && (config.getPaymentsData() == null || config.getPaymentsData().isEmpty())) {
                    throw new ConfigurationException("paymentsData is required for " + pixel.getValue());
                }
                
                if (requirements.requiresPmTokens() && (config.getPmToken() == null || config.getPmToken().isEmpty())) {
                    throw new ConfigurationException("pmToken is required for " + pixel.getValue());
                }
            }
        }
    }
    
    /**
     * Reads the processed config, so it must run after config is assigned. A null timeout falls
     * back to 5000 ms for connect, read and write.
     */
    private OkHttpClient createHttpClient() {
        int timeout = config.getTimeout() != null ? config.getTimeout() : 5000;
        
        String sessionId = config.getSessionId();
        // Generated once per Auth instance, so all its requests share one session id.
        if (sessionId == null || sessionId.trim().isEmpty()) {
            sessionId = Generators.timeBasedGenerator().generate().toString();
        }
        final String finalSessionId = sessionId;
        final String sessionAppHeader = AuthSdk.getSessionAppName() + "@" + AuthSdk.getVersion();
        
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
            .connectTimeout(timeout, TimeUnit.MILLISECONDS)
            .readTimeout(timeout, TimeUnit.MILLISECONDS)
            .writeTimeout(timeout, TimeUnit.MILLISECONDS);
      
        // Tag every request with the session id and SDK identity
        clientBuilder.addInterceptor(chain -> {
            Request originalRequest = chain.request();
            // header() replaces any same-named value the request already carries.
            Request newRequest = originalRequest.newBuilder()
                .header("X-Ext-Session-Id", finalSessionId)
                .header("X-Ext-Session-App", sessionAppHeader)
                .build();
            return chain.proceed(newRequest);
        });
        
        return clientBuilder.build();
    }
    
    /**
     * The issuer is tla, and iat is now in whole seconds (12,345 ms becomes 12). requestedScope
     * already includes pixel scopes. The optional claims are set only when non-null; requestedTTL
     * is never set here.
     */
    private JwtPayload createJwtPayload() {
        JwtPayload.Builder payloadBuilder = JwtPayload.builder()
            .issuer(config.getTla())
            .issuedAt(System.currentTimeMillis() / 1000)
            .requestedScope(config.getScope());
        
        if (config.getAud() != null) {
            payloadBuilder.audience(config.getAud());
        }
        
        if (config.getUserLogin() != null) {
            payloadBuilder.userLogin(config.getUserLogin());
        }
        
        if (config.getPmToken() != null) {
            payloadBuilder.pmToken(config.getPmToken());
        }
        
        if (config.getPaymentsData() != null) {
            payloadBuilder.paymentsData(config.getPaymentsData());
        }
        
        return payloadBuilder.build();
    }
    
    /**
     * Signs with HMAC-SHA256 keyed by the pre-shared key, with kid defaulting to "001". Jackson
     * turns the payload into a map, and each entry goes to the JWT builder overload that matches
     * its runtime type. iat comes out as Integer or Long depending on its size. Any exception is
     * rethrown as TokenException.
     */
    @SuppressWarnings("unchecked")
    private String signJwt(JwtPayload payload) {
        try {
            Algorithm algorithmHS = Algorithm.HMAC256(config.getPreSharedKey());
            
            Map<String, Object> header = new HashMap<>();
            header.put("kid", config.getKid() != null ? config.getKid() : "001");
            header.put("alg", "HS256");
            header.put("typ", "JWT");
            
            Map<String, Object> claims = objectMapper.convertValue(payload, new TypeReference<Map<String, Object>>() {});
            
            JWTCreator.Builder builder = JWT.create()
                .withHeader(header);
            
            claims.forEach((k, v) -> {
                // Jackson keeps null fields by default, so unset fields such as requestedTTL
                // become explicit null claims.
                if (v == null) {
                    builder.withNullClaim(k);
                } else if (v instanceof List) {
                    builder.withClaim(k, (List<String>) v);
                } else if (v.getClass().isArray()) {
                    builder.withArrayClaim(k, (String[]) v);
                } else if (v instanceof Double) {
                    builder.withClaim(k, ((Double) v).doubleValue());
                } else if (v instanceof Boolean) {
                    builder.withClaim(k, ((Boolean) v).booleanValue());
                } else if (v instanceof Integer) {
                    builder.withClaim(k, ((Integer) v).intValue());
                } else if (v instanceof Date) {
                    builder.withClaim(k, (Date) v);
                } else if (v instanceof Long) {
                    builder.withClaim(k, (Long) v);
                } else {
                    builder.withClaim(k, (String) v);
                }
            });
            
            return builder.sign(algorithmHS);
        } catch (Exception e) {
            throw new TokenException("Failed to sign JWT", e);
        }
    }
    
    /**
     * Each call signs a fresh JWT and POSTs {"jwt": token} to baseUrl/api/token/tla; for tla ABC
     * the path ends in /api/token/ABC. There is no caching, even if the stored token is still
     * valid.
     */
    public String fetchToken() throws NetworkException, TokenException {
        try {
            JwtPayload payload = createJwtPayload();
            String signedJwt = signJwt(payload);
            
            String url = String.format("%s/api/token/%s", config.getBaseUrl(), config.getTla());
            
            Map<String, String> requestBody = new HashMap<>();
            requestBody.put("jwt", signedJwt);
            
            String requestBodyJson = objectMapper.writeValueAsString(requestBody);
            
            RequestBody body = RequestBody.create(requestBodyJson, JSON);
            
            Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
            
            try (Response response = client.newCall(request).execute()) {
                // Any status outside 200-299 is rejected before the body is read.
                if (!response.isSuccessful()) {
                    throw new AuthException("Request failed with status: " + response.code());
                }
                
                TokenResponse tokenResponse = objectMapper.readValue(response.body().string(), TokenResponse.class);
                
                // Only the token is checked; exp may be null.
                if (tokenResponse.getToken() == null || tokenResponse.getToken().trim().isEmpty()) {
                    throw new TokenException("Invalid token response");
                }
                
                this.currentToken = tokenResponse.getToken();
                this.tokenExpiry = tokenResponse.getExp();
                
                return tokenResponse.getToken();
            }
        } catch (IOException e) {
            throw new NetworkException("Network error: " + e.getMessage());
        }
    }
    
    public String getCurrentToken() {
        return currentToken;
    }
    
    /**
     * exp 100 means expired from 100,000 ms after the epoch onward.
     */
    public boolean isTokenExpired() {
        if (tokenExpiry == null) {
            return true;
        }
        return System.currentTimeMillis() >= tokenExpiry * 1000;
    }
}
