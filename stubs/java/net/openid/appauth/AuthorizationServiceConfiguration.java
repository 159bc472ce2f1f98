// Stand-in for AppAuth's AuthorizationServiceConfiguration.
package net.openid.appauth;

import android.net.Uri;

public class AuthorizationServiceConfiguration {
    /**
     * Stores neither endpoint, unlike AppAuth.
     */
    public AuthorizationServiceConfiguration(Uri authorizationEndpoint, Uri tokenEndpoint) {
    }
}
