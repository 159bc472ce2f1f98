/*
 * Application subclass that keeps the current community login in a static field.
 */
package com.dalrito.base;

import android.app.Application;

import com.dalrito.data.LoginData;

public class BaseApplication extends Application {
    public static LoginData currentCommunityLogin;
}
