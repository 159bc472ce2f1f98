// Stand-in for AppAuth's AuthState: never authorized.
package net.openid.appauth;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthState {
    private String refreshToken;
    private boolean needsTokenRefresh;

    public AuthState(AuthorizationResponse response, AuthorizationException ex) {
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void update(TokenResponse response, AuthorizationException ex) {
        if (response != null) refreshToken = response.refreshToken;
    }

    /**
     * Always false, even after update stores a token, unlike AppAuth, which counts a state holding
     * a token as authorized.
     */
    public boolean isAuthorized() {
        return false;
    }

    public void setNeedsTokenRefresh(boolean needsTokenRefresh) {
        this.needsTokenRefresh = needsTokenRefresh;
    }

    public String toJsonString() {
        try {
            return new JSONObject().putOpt("refreshToken", refreshToken).put("needsTokenRefresh", needsTokenRefresh).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public static AuthState fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        AuthState state = new AuthState(null, null);
        state.refreshToken = o.optString("refreshToken", null);
        state.needsTokenRefresh = o.optBoolean("needsTokenRefresh");
        return state;
    }
}
