/*
 * Signs a user in through a server page shown in a WebView, then copies the account and member
 * data into local storage. initParam runs on create and on every restart. It loads the login URL
 * only when Wi-Fi is up, and otherwise shows a dialog that opens the Wi-Fi settings. When a page
 * finishes loading at a URL that starts with "com.dalrito", saveLoginData parses the JSON in it
 * into Variable.NowSystem. It then fetches member data for the branch that BUILD_PACKAGE selects,
 * stores it through Variable.UserDB, and requests each stored user's training records. goMenuPage
 * ends the loading display and opens MainActivity or BluetoothActivity, depending on
 * Global.IsCommunity.
 */
package com.dalrito.sodahome;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalrito.Helper.CustomWebView;
import com.dalrito.LoginPreferences.GuidePreferences;
import com.dalrito.LoginPreferences.LoginPreferences;
import com.dalrito.api.ApiConnection;
import com.dalrito.api.ApiConstant;
import com.dalrito.api.ApiEncrypt;
import com.dalrito.base.BaseApplication;
import com.dalrito.data.MemberData;
import com.dalrito.data.PersonalData;
import com.dalrito.library.CSVFile;
import com.dalrito.library.Config;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.protocol.Protocol_App;
import com.dalrito.sql.SerialDB;
import com.dalrito.sql.UserDB;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Loads the server login page in a WebView. When the page navigates to a com.dalrito URL carrying
 * the account as JSON, it stores the account, syncs member data and moves on.
 */
public class LoginActivity extends MRAActivity {

	// 建置的套件名稱，決定使用一般會員或社區會員登入
	private static final String BUILD_PACKAGE = "com.soda40";

	/**
	 * Filled in by ButterKnife.bind in onCreate; setWebView uses both views.
	 */
	@BindView(R.id.proBar) ProgressBar proBar;
	@BindView(R.id.web) CustomWebView webView;
	private RelativeLayout titleBar;
	private boolean isCancelLoading;
	private ProgressDialog progress;
	private String name;
	private String community_id;
	private String account;
	private String password;
	private UserDB db;
	private Config config;
	/**
	 * The request code that onActivityResult acts on.
	 */
	private static final int REQUEST_GUIDE = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_web);

		// Binding must come before initParam, because setWebView uses webView and proBar.
		ButterKnife.bind(this);
		initParam();
	}

	/**
	 * super is not called, so the back key only shows a toast and leaves this activity open.
	 */
	@Override
	public void onBackPressed() {
		Toast.makeText(this,"Back to APP",Toast.LENGTH_SHORT).show();
	}

	/**
	 * Steps back through the WebView history, and offers to close the app only when there is no
	 * page to go back to.
	 */
	@Override
	public void UpdateWebViewPage() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			showDialogCloseApp();
		}
	}

	@Override
	public void InitParmeter() {
		Variable.NextPage = Variable.Page.LoginActivity;
	}

	@Override
	public void InitIntenerface() {

	}

	@Override
	public void InitTouch() {

	}

	/**
	 * The dialog cannot be dismissed; its only button opens the system Wi-Fi settings, and coming
	 * back triggers onRestart, which runs the Wi-Fi check again.
	 */
	private void checkWifiState() {
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this)
				.setCancelable(false)
				.setTitle("請檢察網路連線狀態")
				.setPositiveButton(getString(R.string.msg_sure),
						new DialogInterface.OnClickListener() { // 設定確定按鈕

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
								startActivity(intent);

							}
						});

		builder.show();
	}

	protected void initParam() {
		// Get SharedPreferences，初始化
		config = Config.getInstance(LoginActivity.this);
		LoginPreferences.getLoginData(LoginActivity.this);
		String communityId = BaseApplication.currentCommunityLogin.getCommunityId();

		// Without Wi-Fi nothing is loaded; the check repeats on the next restart.
		if (!Variable.getWifiState(getApplicationContext())) {
			checkWifiState();
		} else {
			setWebView(communityId);

			// The SerialDB build runs whenever the config value reads something other than 1;
			// afterwards setSQL_Update_Table_Val(1) is stored.
			if (config.getDefault_SQL_Update_Val() != 1) {
				SerialDB serialDb = new SerialDB(LoginActivity.this);
				serialDb.setBuild();
				config.setSQL_Update_Table_Val(1);
				serialDb.close();
			}
		}
	}

	/**
	 * Rerunning initParam retries after a trip to Wi-Fi settings, and it also reloads the login
	 * page on every restart.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		initParam();
	}

	private void setWebView(String communityId) {
		String url;
		String input_time = getInput_time();
		// BUILD_PACKAGE is the constant "com.soda40", so the default branch runs and
		// Global.IsCommunity becomes true; the same holds for the matching switch in
		// saveLoginData.
		switch (BUILD_PACKAGE) {
			case "com.dalrito.mesoda":
				url = getString(R.string.api_url) + ApiConstant.getPersonLogin() + communityId + "/" + input_time + "/" + Variable.getSysLanguage();
				Global.IsCommunity = false; // 一般會員
				break;
			default:
				url = getString(R.string.api_url) + "/spoz/app/area_index/soda/" + communityId + "/" + Variable.getSysLanguage();
				// In audit mode "2" is appended straight onto the language segment, with no
				// separator.
				if(Variable.IsAuditMode)
					url += "2";
				Global.IsCommunity = true; // 社區會員登入
				break;
		}
		if (Variable.DEBUG_MODE) {
			Log.d("LoginActivity","robin url=" + url);
		}
		webView.loadUrl(url);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (isCancelLoading) {
					return;
				} else {
					// The login result arrives as a navigation to a URL with the com.dalrito
					// prefix. The view is hidden so that URL's page is not shown.
					if (url.startsWith("com.dalrito")) {
						if (Variable.DEBUG_MODE) {
							Log.d("LoginActivity","robin url=" + url);
						}
						webView.setVisibility(View.INVISIBLE);
						saveLoginData(url);
					}
				}
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			// 更新進度條
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// 更新進度條控制
				if (newProgress >= 100) {
					proBar.setVisibility(View.GONE);
				} else {
					proBar.setVisibility(View.VISIBLE);
					proBar.setProgress(newProgress);
				}
			}
		});
	}

	/**
	 * The current local time in the pattern "yyyy-MM-dd kk:mm:ss"; only the person-login URL uses
	 * it.
	 */
	private String getInput_time() {
		//系統時間
		Calendar CDate = Calendar.getInstance();
		Date NowDate = CDate.getTime();
		return DateFormat.format("yyyy-MM-dd kk:mm:ss", NowDate).toString();
	}

	private void saveLoginData(String value) {
		try {
			if (Variable.DEBUG_MODE) {
				Log.d("========","robin value = " + value);
			}

			// The 6 skips the six characters of "?data=". If that marker is missing, indexOf gives
			// -1 and the text from index 5 is parsed, which is not valid JSON, so the exception
			// path below runs.
			String JsonStr = value.substring(value.indexOf("?data=") + 6,value.length());
			if (Variable.DEBUG_MODE) {
				Log.d("========","robin jsonStr = " + JsonStr);
			}
			// The payload must be an object that holds a "data" object; a missing key also throws
			// and goes to the catch block.
			JSONObject jsonObject = new JSONObject(JsonStr).getJSONObject("data");

			if (Global.IsCommunity) {
				Variable.NowSystem.account = jsonObject.getString("account");
				Variable.NowSystem.password = jsonObject.getString("password");
				Variable.NowSystem.community_name = jsonObject.getString("name");
				Variable.NowSystem.community_id = jsonObject.getString("community_id");
				Variable.NowSystem.Save();
				// The decrypted account is kept because the member loop strips it from each member
				// code.
				account = ApiEncrypt.decryptData(Variable.NowSystem.account);
			} else {
				Variable.NowSystem.account = jsonObject.getString("email");
				Variable.NowSystem.password = jsonObject.getString("password");
				Variable.NowSystem.community_name = jsonObject.getString("name");
				// In this branch the member_id is stored in the community_id slot.
				Variable.NowSystem.community_id = jsonObject.getString("member_id");
				Variable.NowSystem.Save();
			}
		} catch (Exception exception) {
			// 其他狀況都先導航至默認頁面
			Variable.IsNoLogin = true;
			Variable.IsPushError = true;
			goMenuPage();
			exception.printStackTrace();
			return;
		}

		if (Variable.DEBUG_MODE) {
			Log.d("Loginact","robin account = " + ApiEncrypt.decryptData(Variable.NowSystem.account));
			Log.d("Loginact","robin community_name = " + ApiEncrypt.decryptData(Variable.NowSystem.community_name));
			Log.d("Loginact","robin community_id = " + Variable.NowSystem.community_id);
		}
		Global.updateCourse = true;
		// loading
		Variable.setStartingRun(getString(R.string.synchronization),false,false,this);
		// 更新CSV來源Activity
		CSVFile.setActivity(this);

		switch (BUILD_PACKAGE) {
			case "com.dalrito.mesoda":
				Global.IsCommunity = false; // 一般會員
				// 取得個人資料
				ApiConnection.getUserAPI(new ApiConnection.OnGetUserListener() {
					@Override
					public void onRequestSuccess(PersonalData user) {
						Variable.UserDB.User_Name = user.getname();
						// Here sex 0 maps to 男 and anything else to 女; the community branch below
						// maps 1 to 男 instead.
						if (user.getsex() == 0) {
							Variable.UserDB.User_Gender = "男";
						} else {
							Variable.UserDB.User_Gender = "女";
						}

						String birth = user.getbirthday();
						// The birthday must have three dash-separated parts (year, month, day);
						// fewer parts make the Birth[1] or Birth[2] access throw.
						String Birth[] = birth.split("\\-");

						Variable.UserDB.setUser_Community("");
						Variable.UserDB.User_Barcode = "null";
						Variable.UserDB.User_Score = 0;
						Variable.UserDB.User_ID = user.getmember_id();
						Variable.UserDB.Member_Code = user.getmember_id();
						Variable.UserDB.User_Birth = Birth[0];
						Variable.UserDB.User_Birth_Month = Birth[1];
						Variable.UserDB.User_Birth_Day = Birth[2];
						Variable.UserDB.User_Account = user.getEmail();
						Variable.UserDB.User_Password = user.getPassword();
						Variable.UserDB.Upd_Upload = "";
						Variable.UserDB.Ins_Upload = "";
						Variable.UserDB.Del_Upload = "";
						Variable.UserDB.Average_Score = "0-0;0-0;0-0;0-0";
						Variable.UserDB.Sync_Date = "2018-01-01 09:00:00";
						Variable.UserDB.member_status = ""; // 鎖定
						Variable.UserDB.WEIGHT = user.getweight();
						Variable.UserDB.HEIGHT = user.getheight();
						if (Variable.DEBUG_MODE) {
							Log.d("Mimi","member_status:" + Variable.UserDB.member_status);
						}

						// Variable.UserDB is one shared record that is filled field by field and
						// then inserted, so every field must be set again before each InsertData.
						Variable.UserDB.InsertData();

						//用來判斷是否有資料，回傳的值
						ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();

						arrayList = Variable.UserDBAPI.SelectAllUser();

						if (Variable.DEBUG_MODE) {
							Log.d("login","robin arrayList.size =" + arrayList.size());
						}

						// SelectByMember loads each stored user into Variable.UserDB right before
						// getTraingRecordAPI, which takes no arguments.
						if (arrayList.size() != 0) {
							for (int i = 0;i < arrayList.size();i++) {
								HashMap<String, Object> NowUser = arrayList.get(i); // 讀取使用者
								//開始取得這個使用者資料
								Variable.UserDB.SelectByMember(NowUser.get("Member_Code").toString());
								ApiConnection.getTraingRecordAPI();
							}
						}
						// The app leaves after a fixed 3000 ms, whether or not the record requests
						// have finished.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								goMenuPage();
							}
						},3000);
					}

					@Override
					public void onRequestFail(String message) {
						goMenuPage();
					}

					@Override
					public void onNetworkOrServerFailed(String message) {
						goMenuPage();
					}
				});
				break;
			default:
				Global.IsCommunity = true; // 社區會員登入
				// 取得社區會員列表
				ApiConnection.getMember(new ApiConnection.OnGetMemberListener() {
					@Override
					public void onRequestSuccess(ArrayList<MemberData> users) {

						// Used as the Sync_Date of every member inserted below.
						String StartTime = "2018-01-01 09:00:00";

						SerialDB serialDb = new SerialDB(LoginActivity.this);
						serialDb.account = Variable.NowSystem.account;
						//取出這次測試是哪種類型：測試官網或正式官網
						serialDb.is_test_website = ApiConstant.getNowAPIType();
						//取出最後一位的編號
						int maxMemberIndex = 0;

						for (MemberData user : users) {
							Variable.UserDB.User_Name = user.getmember_name(); // 在社區裡的名稱就是會員名，而非member名
							if (Variable.DEBUG_MODE) {
								Log.w("LOGIN_","name:" + ApiEncrypt.decryptData(Variable.UserDB.User_Name));
							}
							if (user.getsex() == 1) {
								Variable.UserDB.User_Gender = "男";
							} else {
								Variable.UserDB.User_Gender = "女";
							}
							String birth = user.getbirthday();
							String Birth[] = birth.split("\\-");
							Variable.UserDB.setUser_Community(Variable.NowSystem.community_name);
							Variable.UserDB.User_Barcode = "null";
							Variable.UserDB.User_Score = user.getfraction();
							Variable.UserDB.User_ID = user.getmember_id();
							//取得會員代號
							//ej:test001
							String m_code = user.getmember_code();
							//session+會員代號
							int memberCodeNum = Variable.StringToInt(m_code.replace(account,""));
							//最後一碼最大的編號=未來新建的會員需要+1
							if (maxMemberIndex < memberCodeNum) maxMemberIndex = memberCodeNum;

							//會員編號為 公司編號(session)+會員編號
							Variable.UserDB.Member_Code = ApiEncrypt.encryptData(m_code);
							Variable.UserDB.User_Birth = Birth[0];
							Variable.UserDB.User_Birth_Month = Birth[1];
							Variable.UserDB.User_Birth_Day = Birth[2];
							Variable.UserDB.User_Account = user.getaccount();
							Variable.UserDB.User_Password = "null";
							Variable.UserDB.Upd_Upload = user.getupd_upload();
							Variable.UserDB.Ins_Upload = user.getins_upload();
							Variable.UserDB.Del_Upload = user.getdel_upload();
							Variable.UserDB.Average_Score = "0-0;0-0;0-0;0-0";
							Variable.UserDB.Sync_Date = StartTime;
							Variable.UserDB.member_status = user.getMember_status(); // 鎖定
							Variable.UserDB.WEIGHT = user.getweight();
							Variable.UserDB.HEIGHT = user.getheight();
							Variable.UserDB.Fraction = user.getfraction();
							//新增會員資料
							Variable.UserDB.InsertData();

						} // 重複讀取使用者資料

						// The highest suffix is saved together with the account and API type set
						// above.
						serialDb.member_index = maxMemberIndex;
						serialDb.InsertData();
						serialDb.close();

						if (Variable.DEBUG_MODE) {
							Log.d("Ins_Update","saveLoginData:" + Variable.UserDB.Ins_Upload);
						}

						//用來判斷是否有資料，回傳的值
						ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();

						arrayList = Variable.UserDBAPI.SelectAllUser();

						if (Variable.DEBUG_MODE) {
							Log.d("login","robin arrayList.size =" + arrayList.size());
						}

						if (arrayList.size() != 0) {
							for (int i = 0;i < arrayList.size();i++) {
								HashMap<String, Object> NowUser = arrayList.get(i); // 讀取使用者
								//開始取得這個使用者資料
								Variable.UserDB.SelectByMember(NowUser.get("Member_Code").toString());
								ApiConnection.getTraingRecordAPI();
							}
						}

						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// The config value is set to 1 on every exit path of this
								// listener, failures included.
								config.setSQL_Update_Table_Val(1);
								goMenuPage();
							}
						},3000);
					}

					@Override
					public void onRequestNoUser() {
						// 回應沒有用戶
						Variable.IsNoUser = true;
						config.setSQL_Update_Table_Val(1);
						goMenuPage();
					}

					@Override
					public void onRequestFail(String message) {
						config.setSQL_Update_Table_Val(1);
						goMenuPage();
					}

					@Override
					public void onNetworkOrServerFailed(String message) {
						config.setSQL_Update_Table_Val(1);
						goMenuPage();
					}
				});
				break;
		}
	}

	private void saveWorkoutRecord() {

	}

	private void goMenuPage() {
		// Ends the loading display started in saveLoginData before leaving.
		Variable.setCompletingRun();
		if (!Global.IsCommunity) {
			// 不是社區會員登入的話直接導航至Main頁面
			if (Variable.getDailyTask() != Variable.DailyCourse.PauseGame && Variable.getDailyTask() != Variable.DailyCourse.Finish
					&& (Variable.getDailyTask() != Variable.DailyCourse.Course || !Global.IsCommunity)) {
				Variable.UserDB.SelectLastUser();
			}

			Intent mainIntent = new Intent(LoginActivity.this,MainActivity.class);
			startActivity(mainIntent);
			//淡入淡出
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			LoginActivity.this.finish();

		} else {

			if (Variable.DEBUG_MODE) {
				Log.d("login","goMenuPage");
			}
			Variable.LastPage = Variable.NowPage;
			Variable.NowPage = Variable.Page.BluetoothActivity;

			// The Bluetooth disconnect countdown is set before BluetoothActivity starts.
			Variable.protocol_App.setDisConnectCountdown(Protocol_App.countdownInBluetooth);

			Intent bluetoothIntent = new Intent(LoginActivity.this, BluetoothActivity.class);
			startActivity(bluetoothIntent);
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			LoginActivity.this.finish();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);

		// Only REQUEST_GUIDE is handled. An OK result marks the guide as read and starts a new
		// LoginActivity; this one finishes in either case.
		switch (requestCode) {
			case REQUEST_GUIDE:
				if (resultCode == RESULT_OK) {
					GuidePreferences.setReadGuide(LoginActivity.this);
					startActivity(new Intent(this, LoginActivity.class));
				}

				finish();
				break;
		}

	}
}
