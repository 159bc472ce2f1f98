// Stand-in for AppAuth's AuthorizationService: it signs nobody in.
package net.openid.appauth;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AuthorizationService {
    public interface TokenResponseCallback {
        void onTokenRequestCompleted(TokenResponse response, AuthorizationException ex);
    }

    public AuthorizationService(Context context) {
    }

    /**
     * Opens no browser and never sends completedIntent, whereas AppAuth launches the sign-in page.
     */
    public void performAuthorizationRequest(AuthorizationRequest request, PendingIntent completedIntent) {
    }

    public void performTokenRequest(TokenRequest request, final TokenResponseCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTokenRequestCompleted(null, new AuthorizationException("Not signed in"));
            }
        });
    }

    public void dispose() {
    }
}
