// Stand-in for AppAuth's TokenResponse.
package net.openid.appauth;

public class TokenResponse {
    public String accessToken, idToken, refreshToken, scope, tokenType;
    public Long accessTokenExpirationTime;
}
