/*
 * A WebView whose constructors both end in the two-argument one, which turns on JavaScript and DOM
 * storage before any page loads.
 */
package com.dalrito.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 開啟伺服器網頁需要的設定（JavaScript、DOM storage）
 */
public class CustomWebView extends WebView {
    public CustomWebView(Context context) {
        // Passing null attributes keeps the settings in the single constructor below.
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
