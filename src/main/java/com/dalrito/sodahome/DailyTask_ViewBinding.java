/*
 * ButterKnife view binding for DailyTask. It needs the class to have a CustomWebView field webView
 * and an onViewClicked(View) method. It binds R.id.web and wires debounced start_bt clicks, and
 * unbind clears both only once.
 */
package com.dalrito.sodahome;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalrito.Helper.CustomWebView;

public class DailyTask_ViewBinding implements Unbinder {
    private DailyTask target;

    private View startBtView;

    @UiThread
    public DailyTask_ViewBinding(DailyTask target) {
        // Searches for the views from the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DailyTask_ViewBinding(final DailyTask target, View source) {
        this.target = target;

        View view;
        target.webView = Utils.findRequiredViewAsType(source, R.id.web, "field 'webView'", CustomWebView.class);
        view = Utils.findRequiredView(source, R.id.start_bt, "method 'onViewClicked'");
        startBtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DailyTask target = this.target;
        // Throws on a repeated unbind, since the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webView = null;

        startBtView.setOnClickListener(null);
        startBtView = null;
    }
}
