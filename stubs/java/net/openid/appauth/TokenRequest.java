// Stand-in for AppAuth's TokenRequest.
package net.openid.appauth;

public class TokenRequest {
}
