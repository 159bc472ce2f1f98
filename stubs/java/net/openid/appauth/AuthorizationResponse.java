// Stand-in for AppAuth's AuthorizationResponse: no intent ever carries one.
package net.openid.appauth;

import android.content.Intent;

public class AuthorizationResponse {
    public String accessToken, authorizationCode, idToken, scope, state, tokenType;
    public Long accessTokenExpirationTime;

    public static AuthorizationResponse fromIntent(Intent intent) {
        return null;
    }

    public TokenRequest createTokenExchangeRequest() {
        return new TokenRequest();
    }
}
