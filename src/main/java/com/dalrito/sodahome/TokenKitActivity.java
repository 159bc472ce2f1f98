/*
 * Keeps one GoogleToken helper alive for this screen and forwards the activity's lifecycle calls
 * to it. InitParmeter reuses the instance from GoogleToken.getTokenFunction() or else creates and
 * initialises a new one. The two account callbacks decide where to go next. A non-null account
 * leads to MainActivity when Variable.IS_NEED_NEW_GOOGLE_TOKEN is set, clearing the flag and
 * closing billing, and to BillingActivity otherwise. A null account asks the helper to build its
 * authorization service. A give-up callback closes billing and returns to MainActivity, except for
 * the first one after onCreate.
 */
package com.dalrito.sodahome;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalrito.library.GoogleToken;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;

public class TokenKitActivity extends MRAActivity {
	
	private GoogleToken googleToken;
	/**
	 * Set in onCreate so that the first setGiveUpGoogleLogin call afterwards is ignored and clears
	 * it.
	 */
	boolean createLock=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_billing);
		if (Variable.DEBUG_MODE) {
			Log.d("TOKEN_TEST", "onCreate");
		}
		createLock=true;
		InitParmeter();
		InitIntenerface();
	}

	@Override
	@SuppressLint("NewApi")
	public void InitParmeter() {
		// A helper that already exists is reused without calling setInit again.
		googleToken=GoogleToken.getTokenFunction();
		if (googleToken==null) { 
			googleToken=new GoogleToken(this);
			googleToken.setInit();
		}
	}

	@Override
	public void InitTouch() {
		
	}

	@Override
	public void InitIntenerface() {
		LayoutScanner(findViewById(R.id.BillingFLayout));
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		if (Variable.DEBUG_MODE) { 
			Log.d("TOKEN_TEST", "onStart");
		}
		
		// Each lifecycle forward is skipped while googleToken is null.
		if (googleToken!=null) googleToken.setOnStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (Variable.DEBUG_MODE) {
			Log.d("TOKEN_TEST", "onStop");
		}
		if (googleToken!=null) googleToken.setOnStop();
		
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		if (Variable.DEBUG_MODE) {
			Log.d("TOKEN_TEST", "onResume");
		}
		if (googleToken!=null) googleToken.setOnResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Variable.DEBUG_MODE) {
			Log.d("TOKEN_TEST", "onDestroy");
		}
		// onDestroy forwards setOnStop as well.
		if (googleToken!=null) googleToken.setOnStop();
	}

	@Override
	public void setUpdateAccount(Account account) {
		if (account != null) {
			// 轉換已登入畫面
			Intent it;
			// The flag is consumed here, so only one account update takes the MainActivity route.
			if (Variable.IS_NEED_NEW_GOOGLE_TOKEN) {
				Variable.IS_NEED_NEW_GOOGLE_TOKEN = false;
				it = new Intent(TokenKitActivity.this, MainActivity.class);
				googleToken.setCloseBilling();
			} else {
				it = new Intent(TokenKitActivity.this, BillingActivity.class);
			}
			startActivity(it);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			finish();
		} else {

			// With no account, the screen stays open while the helper builds its authorization
			// service.
			googleToken.setBuildAuthorizationService();

		}
	}
	
	@Override
	public void setGiveUpGoogleLogin() {
		if (createLock) { 
			createLock=false;
			// This return skips the billing close and the navigation for this one call.
			return;
		}
		googleToken.setCloseBilling();
		Intent it;
		if (Variable.IS_NEED_NEW_GOOGLE_TOKEN) {
			Variable.IS_NEED_NEW_GOOGLE_TOKEN = false;
			it = new Intent(TokenKitActivity.this, MainActivity.class);
		} else {
			it = new Intent(TokenKitActivity.this, MainActivity.class);
		}
		startActivity(it);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		finish();
	}

}
