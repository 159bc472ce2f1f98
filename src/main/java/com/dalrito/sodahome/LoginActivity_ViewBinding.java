/*
 * Binds LoginActivity's progress bar and web view from a view tree, and clears them again. The
 * one-argument constructor uses the activity's window decor view as that tree, so it must run
 * after the content view is set. findRequiredViewAsType fails when an id is missing or holds the
 * wrong view type. unbind may run only once: it nulls target first, so a second call throws.
 */
package com.dalrito.sodahome;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrito.Helper.CustomWebView;

/**
 * ButterKnife binding for LoginActivity. It fills proBar from R.id.proBar and webView from R.id.web.
 */
public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;

        target.proBar = Utils.findRequiredViewAsType(source, R.id.proBar, "field 'proBar'", ProgressBar.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.web, "field 'webView'", CustomWebView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LoginActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.proBar = null;
        target.webView = null;
    }
}
