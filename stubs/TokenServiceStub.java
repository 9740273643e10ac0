/*
 * Stand-in for the token service, which can't be had here; not part of the SDK or its jar.
 * A plain HTTP server on loopback: POST /api/token/{tla} with {"jwt": "..."} is answered 200
 * {"token": <a new random token>, "exp": <now + one hour, epoch seconds>} when the JWT verifies
 * with the pre-shared key (HS256) and its iss is the tla; anything else gets 401.
 * Arguments: <port> <preSharedKey>
 */
import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;

public class TokenServiceStub {
    private static final String PATH = "/api/token/";
    private static final long LIFETIME_SECONDS = 3600;
    
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Algorithm algorithm = Algorithm.HMAC256(args[1]);
        ObjectMapper objectMapper = new ObjectMapper();
        SecureRandom random = new SecureRandom();
        
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> {
            int status = 401;
            byte[] reply = new byte[0];
            try {
                if ("POST".equals(exchange.getRequestMethod())) {
                    String tla = exchange.getRequestURI().getPath().substring(PATH.length());
                    Map<?, ?> body = objectMapper.readValue(exchange.getRequestBody(), Map.class);
                    JWT.require(algorithm).withIssuer(tla).build().verify((String) body.get("jwt"));
                    byte[] token = new byte[32];
                    random.nextBytes(token);
                    reply = objectMapper.writeValueAsBytes(Map.of(
                        "token", Base64.getUrlEncoder().withoutPadding().encodeToString(token),
                        "exp", System.currentTimeMillis() / 1000 + LIFETIME_SECONDS));
                    status = 200;
                }
            } catch (Exception e) {
                // Unreadable body, missing or unverifiable jwt, wrong key or another iss: 401.
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        System.out.println("Token service stand-in listening on http://localhost:" + port);
    }
}
