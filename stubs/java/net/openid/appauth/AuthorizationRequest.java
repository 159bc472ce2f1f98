// Stand-in for AppAuth's AuthorizationRequest.
package net.openid.appauth;

import android.net.Uri;

import java.util.Map;

public class AuthorizationRequest {
    public static class Builder {
        /**
         * Keeps and checks no argument, whereas AppAuth rejects an empty client id.
         */
        public Builder(AuthorizationServiceConfiguration configuration, String clientId, String responseType, Uri redirectUri) {
        }

        public Builder setScope(String scope) {
            return this;
        }

        public Builder setAdditionalParameters(Map<String, String> parameters) {
            return this;
        }

        public AuthorizationRequest build() {
            return new AuthorizationRequest();
        }
    }
}
