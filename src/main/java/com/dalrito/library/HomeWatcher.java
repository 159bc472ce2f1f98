/*
 * Turns the system's close-system-dialogs broadcast into Home key callbacks. startWatch registers
 * the inner receiver, which reads the "reason" extra. It calls onHomePressed for "homekey" and
 * onHomeLongPressed for "recentapps", and drops a broadcast that has no listener or no reason.
 * stopWatch unregisters the receiver, so call it only after startWatch: unregistering a receiver
 * that is not registered throws.
 */
package com.dalrito.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 監聽Home鍵（短按、長按）
 */
public class HomeWatcher {
    private Context mContext;
    private OnHomePressedListener mListener;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if (mListener == null || reason == null) return;
            if (reason.equals("homekey")) {
                mListener.onHomePressed();
            } else if (reason.equals("recentapps")) {
                mListener.onHomeLongPressed();
            }
        }
    };

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void stopWatch() {
        mContext.unregisterReceiver(mReceiver);
    }

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }
}
