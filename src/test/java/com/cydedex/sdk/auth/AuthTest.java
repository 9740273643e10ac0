/*
 * Tests the auth client against a MockWebServer that is started fresh for each test, so a test
 * queues its own replies and reads back only the requests it caused. The mock server answers
 * requests in the order its replies were queued, so each reply() must come before the fetchToken
 * call that consumes it. The tests check four things: client creation refuses bad settings,
 * fetchToken sends a signed JWT with merged scopes and session headers, failed fetches throw
 * without losing the stored token, and expiry follows the exp field.
 */
package com.cydedex.sdk.auth;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.cydedex.sdk.auth.errors.AuthException;
import com.cydedex.sdk.auth.errors.ConfigurationException;
import com.cydedex.sdk.auth.errors.NetworkException;
import com.cydedex.sdk.auth.errors.TokenException;
import com.cydedex.sdk.auth.models.AuthConfig;
import com.cydedex.sdk.auth.types.Audience;
import com.cydedex.sdk.auth.types.PaymentData;
import com.cydedex.sdk.auth.types.PixelType;
import com.cydedex.sdk.auth.types.Scope;
import com.fasterxml.jackson.databind.ObjectMapper;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

class AuthTest {
    /**
     * The tests verify the signed JWT with this same key, so a passing verify proves the client
     * signs with the configured pre-shared key.
     */
    private static final String KEY = "test-pre-shared-key";
    private final ObjectMapper objectMapper = new ObjectMapper();
    private MockWebServer server;
    private AuthConfig config;

    @BeforeEach
    void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // A minimal valid config with one scope and no pixels. Tests derive variants with
        // toBuilder, so each variant changes one thing at a time.
        config = AuthConfig.builder()
            .baseUrl("http://" + server.getHostName() + ":" + server.getPort())
            .preSharedKey(KEY)
            .tla("abc")
            .scope(List.of(Scope.XOTP_PAYMENT))
            .build();
    }

    @AfterEach
    void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Queues one 200 reply, and each fetchToken consumes exactly one queued reply.
     */
    private void reply(String token, long exp) {
        server.enqueue(new MockResponse().setBody("{\"token\":\"" + token + "\",\"exp\":" + exp + "}"));
    }

    /**
     * exp is in epoch seconds, so milliseconds are divided by 1000. For example, 1,700,000,000,000
     * ms gives 1,700,003,600.
     */
    private static long inOneHour() {
        return System.currentTimeMillis() / 1000 + 3600;
    }

    /**
     * Both build() and createAuthClient run inside the executable, so the check passes whichever
     * of them throws. The message must match exactly.
     */
    private static void assertRefused(String message, AuthConfig.Builder builder) {
        Executable create = () -> AuthSdk.createAuthClient(builder.build());
        assertEquals(message, assertThrows(ConfigurationException.class, create).getMessage());
    }

    @Test
    void createsClientAndRefusesInvalidSettings() {
        Auth auth = AuthSdk.createAuthClient(config);
        // With no token fetched yet, the current token is null and counts as expired.
        assertNull(auth.getCurrentToken());
        assertTrue(auth.isTokenExpired());

        assertRefused("Invalid baseUrl", config.toBuilder().baseUrl(" "));
        assertRefused("Invalid preSharedKey", config.toBuilder().preSharedKey(null));
        assertRefused("Invalid tla", config.toBuilder().tla(""));
        assertRefused("At least one scope or pixel is required", config.toBuilder().scope(List.of()));
        // The message names the pixel whose required claim is missing, written in lower case as
        // getValue() gives it.
        assertRefused("userLogin is required for list_wallets_pixel",
            config.toBuilder().pixels(List.of(PixelType.TOKENIZATION_PIXEL, PixelType.LIST_WALLETS_PIXEL)));
        // An empty paymentsData list counts as missing, just as an absent one would.
        assertRefused("paymentsData is required for guest_checkout_pixel",
            config.toBuilder().pixels(List.of(PixelType.GUEST_CHECKOUT_PIXEL)).paymentsData(List.of()));
        // A pixel alone is enough, once its claims are there.
        AuthSdk.createAuthClient(config.toBuilder().scope(null).pixels(List.of(PixelType.LIST_WALLETS_PIXEL))
            .userLogin("user").build());
    }

    @Test
    void fetchesTokenWithSignedJwtMergedScopesAndSessionHeaders() throws Exception {
        // The pixels add their scopes on top of the configured xotp_payment, and the signed JWT
        // must carry them all together.
        Auth auth = AuthSdk.createAuthClient(config.toBuilder()
            .pixels(List.of(PixelType.USER_CHECKOUT_PIXEL, PixelType.TOKENIZATION_PIXEL))
            .userLogin("user@example.com")
            .paymentsData(List.of(PaymentData.builder().amount(25.0).currency("USD").build()))
            .pmToken(List.of("pm-1"))
            .aud(Audience.TOKEN_SERVICE)
            .kid("k1")
            .sessionId("session-1")
            .build());
        reply("issued-token", inOneHour());

        assertEquals("issued-token", auth.fetchToken());
        assertEquals("issued-token", auth.getCurrentToken());
        assertFalse(auth.isTokenExpired());

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/api/token/abc", request.getPath());
        assertEquals("session-1", request.getHeader("X-Ext-Session-Id"));
        assertEquals("java-auth-sdk@1.0.0", request.getHeader("X-Ext-Session-App"));
        String jwt = (String) objectMapper.readValue(request.getBody().readUtf8(), Map.class).get("jwt");
        DecodedJWT decoded = JWT.require(Algorithm.HMAC256(KEY)).withIssuer("abc").build().verify(jwt);
        assertEquals("k1", decoded.getKeyId());
        List<String> scopes = decoded.getClaim("requestedScope").asList(String.class);
        // Checking the size as well as the set proves that each of the five scopes appears only
        // once.
        assertEquals(Set.of("xotp_payment", "xotp_profile", "xotp_list_profiles", "xotp_list_accounts",
            "xotp_profile_delete"), Set.copyOf(scopes));
        assertEquals(5, scopes.size());
        assertEquals(List.of("token_service"), decoded.getAudience());
        assertEquals("user@example.com", decoded.getClaim("userLogin").asString());
        assertEquals(List.of("pm-1"), decoded.getClaim("pmToken").asList(String.class));
        // PaymentData is sent as a map of its getters, so the claim is a JSON array of objects.
        assertEquals("[{\"amount\":25.0,\"currency\":\"USD\"}]", decoded.getClaim("paymentsData").toString());
        // No TTL was configured, so requestedTTL must read as null.
        assertTrue(decoded.getClaim("requestedTTL").isNull());
        assertNotNull(decoded.getIssuedAt());
    }

    @Test
    void defaultsKidAndKeepsOneTimeBasedSessionIdPerClient() throws Exception {
        Auth auth = AuthSdk.createAuthClient(config);
        reply("first", inOneHour());
        reply("second", inOneHour());
        auth.fetchToken();
        auth.fetchToken();

        RecordedRequest first = server.takeRequest();
        String sessionId = first.getHeader("X-Ext-Session-Id");
        // With no sessionId configured, the client makes a version-1, time-based UUID. Both
        // fetches must send that same id.
        assertEquals(1, UUID.fromString(sessionId).version());
        assertEquals(sessionId, server.takeRequest().getHeader("X-Ext-Session-Id"));
        String jwt = (String) objectMapper.readValue(first.getBody().readUtf8(), Map.class).get("jwt");
        // With no kid configured, the JWT header carries 001.
        assertEquals("001", JWT.decode(jwt).getKeyId());
    }

    @Test
    void failedFetchesThrowAndKeepThePreviousToken() throws Exception {
        Auth auth = AuthSdk.createAuthClient(config);
        reply("kept", inOneHour());
        auth.fetchToken();

        // The failures are tried in turn: HTTP 500, a blank token, a non-JSON body, and then,
        // after shutdown, an unreachable server.
        server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals("Request failed with status: 500", assertThrows(AuthException.class, auth::fetchToken).getMessage());
        reply(" ", inOneHour());
        assertEquals("Invalid token response", assertThrows(TokenException.class, auth::fetchToken).getMessage());
        server.enqueue(new MockResponse().setBody("not json"));
        assertThrows(NetworkException.class, auth::fetchToken);
        server.shutdown();
        assertThrows(NetworkException.class, auth::fetchToken);

        // None of the four failures replaced the token from the first fetch.
        assertEquals("kept", auth.getCurrentToken());
        assertFalse(auth.isTokenExpired());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void claimThatCannotBeSignedThrowsTokenException() {
        // The raw cast gets a list of a plain Object past the builder's generic type. The signer
        // can't encode that Object as a claim.
        Auth auth = AuthSdk.createAuthClient(config.toBuilder().pmToken((List) List.of(new Object())).build());
        assertEquals("Failed to sign JWT", assertThrows(TokenException.class, auth::fetchToken).getMessage());
        // Signing happens before sending, so a signing failure means no request reached the
        // server.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    void tokenCountsAsExpiredOnceTimeReachesExp() {
        Auth auth = AuthSdk.createAuthClient(config);
        // An exp equal to the current second already counts as expired, because expiry starts once
        // now reaches exp. The token is still stored and returned.
        reply("short-lived", System.currentTimeMillis() / 1000);
        auth.fetchToken();
        assertEquals("short-lived", auth.getCurrentToken());
        assertTrue(auth.isTokenExpired());
    }
}
