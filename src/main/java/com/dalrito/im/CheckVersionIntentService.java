/*
 * Checks on a background worker thread whether the app is up to date and reports the result as a
 * local broadcast whose action is TAG and whose "states" extra is isNewest, needUpdate or
 * noNetworkOrFail. When getWifiState is false, or when today's date already matches the stored
 * last-check date, no request is made. Otherwise the server is asked first about the app_version
 * string resource, and only if that is current about the package versionCode. The date is saved
 * only when both stages report newest, and checkAppVersion relies on myConfig having been set
 * earlier in onHandleIntent.
 */
package com.dalrito.im;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalrito.api.ApiConnection;
import com.dalrito.library.Config;
import com.dalrito.library.Variable;
import com.soda40.R;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class CheckVersionIntentService extends IntentService {
	/**
	 * Assigned only in the Wi-Fi branch of onHandleIntent, which is the sole caller path to
	 * checkAppVersion whose isNewest callback writes through it.
	 */
	private Config myConfig;
	/**
	 * Also used as the broadcast action, so receivers must filter on the simple class name.
	 */
	private String TAG = CheckVersionIntentService.class.getSimpleName();
	private LocalBroadcastManager mLocalBroadcastManager;

	public CheckVersionIntentService() {
		super("CheckVersion");	
	}

	@Override
	public void onCreate() {   
		if (Variable.DEBUG_MODE){
				Log.d("ActivityCreate", TAG + " onCreate");
		}

		super.onCreate();    
		// The broadcast manager must exist before onHandleIntent runs, since every outcome ends in
		// a sendBroadcast call.
		init();
	}

	private void init() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Exceptions are printed and swallowed so a failed broadcast never propagates out of a
	 * listener callback.
	 */
	private void sendBroadcast(final String states) {
		try {
			if (Variable.DEBUG_MODE)
				Log.d(TAG, "sendBroadcast states=" + states);

			Intent intent = new Intent();
			intent.putExtra("states", states);
			intent.setAction(TAG);
			mLocalBroadcastManager.sendBroadcast(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same as sendBroadcast but adds the "URL" extra, which only the app-version stage supplies.
	 */
	private void sendUpdateBroadcast(final String states, String url) {
		try {
			if (Variable.DEBUG_MODE)
				Log.d(TAG, "sendBroadcast states=" + states);

			Intent intent = new Intent();
			intent.putExtra("states", states);
			intent.putExtra("URL", url);
			intent.setAction(TAG);
			mLocalBroadcastManager.sendBroadcast(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Variable.DEBUG_MODE)
			Log.d(TAG, "onStartCommand");

		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	public void onStart(Intent intent, int startId) {
		if (Variable.DEBUG_MODE)
			Log.d(TAG, "onStart");
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (Variable.DEBUG_MODE){
				Log.d(TAG, "onBind");
		}

		return super.onBind(intent);
	}

	@Override
	public void setIntentRedelivery(boolean enabled) {
		super.setIntentRedelivery(enabled);

		if (Variable.DEBUG_MODE){
				Log.d(TAG, "setIntentRedelivery");
		}

	}
    @Override
    protected void onHandleIntent(Intent intent) {
		if (Variable.DEBUG_MODE) Log.d(TAG, "確認版本號 onHandleIntent");

		if (Variable.getWifiState(this)){
			myConfig = Config.getInstance(this);
			String getLast = myConfig.getLastCheckVersion();
			// already checked today
			if(getLast.contentEquals(Variable.GatDate())){
				sendBroadcast("isNewest");
			} else{
				// An API-stage needUpdate broadcasts without a URL, unlike the app-version stage.
				ApiConnection.getApiVersion(getString(R.string.app_version), new ApiConnection.OnGetApiVersionListener() {
					@Override
					public void needUpdate() {
						CheckVersionIntentService.this.sendBroadcast("needUpdate");
					}

					@Override
					public void isNewest() {
						checkAppVersion();
					}

					@Override
					public void onRequestFail(String message) {
						CheckVersionIntentService.this.sendBroadcast("noNetworkOrFail");
					}

					@Override
					public void onNetworkOrServerFailed(String message) {
						CheckVersionIntentService.this.sendBroadcast("noNetworkOrFail");
					}
				});
			}
		}else{
			sendBroadcast("noNetworkOrFail");
		}
	}

	private void checkAppVersion() {
		// If the package lookup fails, versionCode stays 0 and is still sent to the server.
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ApiConnection.getAppVersion(versionCode, new ApiConnection.OnGetAppVersionListener() {
			@Override
			public void needUpdate(String url) {
				sendUpdateBroadcast("needUpdate", url);
			}

			@Override
			public void isNewest() {
				// Saving the date first makes later intents the same day return isNewest without a
				// request.
				myConfig.setLastCheckVersion(Variable.GatDate());
				CheckVersionIntentService.this.sendBroadcast("isNewest");
			}

			@Override
			public void onRequestFail(String message) {
				CheckVersionIntentService.this.sendBroadcast("noNetworkOrFail");
			}

			@Override
			public void onNetworkOrServerFailed(String message) {
				CheckVersionIntentService.this.sendBroadcast("noNetworkOrFail");
			}
		});
	}

	@Override
	public void onDestroy() {   
		if (Variable.DEBUG_MODE){
				Log.d("ActivityCreate", "onDestroy");
		}

		super.onDestroy();    
	}

}
