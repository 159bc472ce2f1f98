// Stand-in for AppAuth's AuthorizationException.
package net.openid.appauth;

import android.content.Intent;

public class AuthorizationException extends Exception {
    public AuthorizationException(String message) {
        super(message);
    }

    /**
     * Never null, unlike AppAuth's fromIntent for an intent carrying no error.
     */
    public static AuthorizationException fromIntent(Intent intent) {
        return new AuthorizationException("Not signed in");
    }
}
