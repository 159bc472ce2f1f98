/*
 * Binds HealthActivity's web view, title and start button from a source view and routes the
 * button's clicks to onViewClicked; unbind clears those references and removes the listener.
 */
package com.dalrito.sodahome;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalrito.Helper.CustomWebView;

public class HealthActivity_ViewBinding implements Unbinder {
  private HealthActivity target;

  private View startBtView;

  @UiThread
  public HealthActivity_ViewBinding(HealthActivity target) {
    // The single-argument form binds against the activity's whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HealthActivity_ViewBinding(final HealthActivity target, View source) {
    this.target = target;

    View view;
    target.webView = Utils.findRequiredViewAsType(source, R.id.web, "field 'webView'", CustomWebView.class);
    target.webTitle = Utils.findRequiredViewAsType(source, R.id.webTitle, "field 'webTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.start_bt, "method 'onViewClicked'");
    startBtView = view;
    // The debouncing listener drops near-simultaneous repeat taps, so onViewClicked runs once per
    // tap burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HealthActivity target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.webTitle = null;

    startBtView.setOnClickListener(null);
    startBtView = null;
  }
}
