/*
 * On any broadcast it receives, reads the current Wi-Fi state and passes it to the screen held in
 * Variable.NowActivity, which must be set first.
 */
package com.dalrito.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrito.library.Variable;

/**
 * 網路狀態變化時通知目前的畫面
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Variable.NowActivity.wifiStateChange(Variable.getWifiState(context));
    }
}
