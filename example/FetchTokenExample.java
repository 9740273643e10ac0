/*
 * A caller's part: fetches a token from the token service (the stand-in in stubs/).
 * Arguments: <baseUrl> <preSharedKey> <tla>
 */
import com.cydedex.sdk.auth.Auth;
import com.cydedex.sdk.auth.AuthSdk;
import com.cydedex.sdk.auth.errors.AuthException;
import com.cydedex.sdk.auth.models.AuthConfig;
import com.cydedex.sdk.auth.types.PaymentData;
import com.cydedex.sdk.auth.types.PixelType;
import com.cydedex.sdk.auth.types.Scope;

import java.util.List;

public class FetchTokenExample {
    public static void main(String[] args) {
        try {
            // The three command-line arguments are read in order: base URL, pre-shared key, tla.
            // Fewer than three throws ArrayIndexOutOfBoundsException, which the catch below does
            // not handle because it is not an AuthException.
            AuthConfig config = AuthConfig.builder()
                .baseUrl(args[0])
                .preSharedKey(args[1])
                .tla(args[2])
                .scope(List.of(Scope.XOTP_PAYMENT))
                .pixels(List.of(PixelType.USER_CHECKOUT_PIXEL))
                .userLogin("user@example.com")
                .paymentsData(List.of(PaymentData.builder().amount(25.0).currency("USD").build()))
                .build();
            
            // Settings are checked when the client is built, so a bad setting throws
            // ConfigurationException here, before any request is sent.
            Auth auth = AuthSdk.createAuthClient(config);
            // fetchToken posts to the service and stores the token it gets back. The next two
            // calls only read that stored token, so they print the same value and, for an
            // unexpired token, false.
            System.out.println("fetchToken(): " + auth.fetchToken());
            System.out.println("getCurrentToken(): " + auth.getCurrentToken());
            System.out.println("isTokenExpired(): " + auth.isTokenExpired());
        } catch (AuthException e) {
            // ConfigurationException, NetworkException and TokenException are AuthExceptions too.
            System.out.println(e.getMessage());
        }
    }
}
