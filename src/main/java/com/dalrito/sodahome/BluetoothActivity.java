/*
 * Lists nearby Bluetooth devices in a cover-flow gallery and connects to the one the user taps,
 * while two text views take turns sliding through introduction strings. The state it shares with
 * the IM service lives in Variable statics: the device list in im_Service.dictionary, the selected
 * index in deviceNum, plus RepeatScan and connectStatus. Progress reaches the activity as
 * dash-separated mode strings passed to UpdatedInterface; "ReSet" builds or refreshes the gallery.
 * "AutoConnection" or a tap starts a 20-second timeout that "Connection" or "BluetoothError"
 * cancels. A successful connection saves the device MAC and moves on to the main or login page.
 */
package com.dalrito.sodahome;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.dalrito.im.IM_Bluetooth;
import com.dalrito.im.IM_Service;
import com.dalrito.library.Config;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BluetoothActivity extends MRAActivity {

	public static final String TAG = "BluetoothActivity";
	private static final int REQUEST_PERMISSION_CODE = 1;
	/**
	 * Set in onPause and cleared in onResume; the introduction thread reads it to know when to
	 * leave its loop.
	 */
	private boolean onPause = false; //是否離開App

	private IntroductionLoop introductionLoop; //介紹文字的Handler
	private Thread timeThread; //介紹文字的Thread

	private FancyCoverFlow BlueGallery; //藍芽裝置顯示區塊
	private BlueAdapter blueAdapter; //藍芽裝置內容
	/**
	 * One map per device with "Name" and "MAC" keys, in the same order as im_Service.dictionary,
	 * so index i here, gallery position i and deviceNum all refer to the same device.
	 */
	private List<HashMap<String,Object>> BlueData=null; //顯示藍芽裝置所需物件
	/**
	 * Chooses between building the gallery and just refreshing it when "ReSet" arrives; error,
	 * timeout and rescan paths clear it so the next "ReSet" rebuilds the gallery.
	 */
	private boolean showBlue=false; //目前是否有顯示藍芽裝置的內容

	private Configuration configuration; //抓取橫向直向的Configuration

	private AlertDialog dialogAll =null; //對話方塊
	/**
	 * Runs ConnectionError 20000 ms after a connection attempt starts, unless "Connection" or
	 * "BluetoothError" removes the callback first.
	 */
	private Handler handler; //連接超過20秒未完成就彈出訊窗
	private ProgressDialog progress; //對話圖示按鈕

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth);
		if (Variable.DEBUG_MODE) Log.d("ActivityCreate", "BluetoothActivity onCreate");
		InitParmeter();
		InitIntenerface();
		InitTouch();
	}

	@Override
	public void InitParmeter() {
		configuration =this.getResources().getConfiguration();
		Variable.UserDB.setUser_Community(Variable.NowSystem.community_name);
		Variable.NextPage = Variable.Page.BluetoothActivity;
		if (Variable.DEBUG_MODE) Log.d("OPEN_PAGE", "BluetoothActivity");

		// Stops any IM service still running, so the startService call in onResume begins from a
		// fresh start.
		if(Variable.im_ServiceIntent!=null)stopService(Variable.im_ServiceIntent);
		Variable.im_ServiceIntent=null;

		// IntroductionLoop looks up its views in its constructor, so it must be created after
		// setContentView; onCreate calls things in that order. The Handler is made on the main
		// thread, so the text swaps it runs touch views on that thread.
		introductionLoop=new IntroductionLoop(new Handler());
		handler = new Handler();
		Variable.protocol_App.InitParameter();
	}

	@Override
	public void InitIntenerface() {
		//將顯示相關元件大小，先全部乘上比例
		View BluetoothFLayout=findViewById(R.id.BluetoothFLayout);
		LayoutScanner(BluetoothFLayout);
	}

	@Override
	public void InitTouch() {
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so permissions revoked while the app was in the background are
		// requested again.
		checkPermission();
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (Variable.DEBUG_MODE) Log.d(TAG,"----onPause");
		onPause = true;
		// Wakes the loop from its 5-second sleep; the loop may still post one more swap before it
		// sees onPause and exits.
		if(timeThread!=null)timeThread.interrupt();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (Variable.DEBUG_MODE) Log.d(TAG,"----onResume");
		onPause = false;
		// A Thread cannot be restarted, so each resume starts a new one on the same
		// IntroductionLoop; nowNumber carries over, and the strings continue where they stopped.
		timeThread = new Thread(introductionLoop);
		timeThread.start();
		//Service啟動IM
		startService();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 螢幕方向改回依感應器旋轉
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		if (Variable.DEBUG_MODE) Log.d(TAG,"-----onDestroy");
		if(dialogAll!=null)dialogAll.cancel();
		if(progress!=null)progress.cancel();
	}

	@Override
	public void UpdatedInterface(String mode) {
		super.UpdatedInterface(mode);
		if (Variable.DEBUG_MODE) Log.d(TAG,"UpdatedInterface mode="+mode);
		if (Variable.DEBUG_MODE) Log.d(TAG, "UpdatedInterface showBlue=" + showBlue);
		// The first dash-separated field picks the action, and some actions read the second field:
		// "Scan-1" gives "Scan" and "1", and for "BluetoothError" the second field becomes the
		// dialog message.
		final String[] array =mode.split("-");
		if(array[0].equals("ReSet")) {
			// The first "ReSet" slides the container back to x=0 and builds the gallery; later
			// ones only reload the device list into the existing adapter.
			if(!showBlue) {
				findViewById(R.id.bluetoothFL).setX(0);
				InitBlue();
			}else{
				blueAdapter.reset();
			}
		}else if(array[0].equals("BluetoothError")){
			handler.removeCallbacks(ConnectionError);
			// Acts only while the progress dialog is showing, meaning an attempt is under way. It
			// stops the service, moves the gallery 800*ScalingW off-screen and shows a dialog that
			// cannot be dismissed by tapping outside.
			if(progress!=null && progress.isShowing()) {
				if (Variable.im_ServiceIntent != null) stopService(Variable.im_ServiceIntent);
				Variable.im_ServiceIntent = null;
				showBlue=false;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progress.dismiss();
						findViewById(R.id.bluetoothFL).setX(800 * ScalingW); //消失
						AlertDialog.Builder builder = new AlertDialog.Builder(Variable.NowActivity);
						builder.setCancelable(false);//點空白不會消失
						builder.setTitle(BluetoothActivity.this.getString(R.string.ble_connecterror)); //設定標題
						builder.setMessage(array[1] + "\n" + BluetoothActivity.this.getString(R.string.ble_reconnect));
						// 設定 Button
						builder.setPositiveButton(R.string.msg_sure, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialogAll = null;
								// Scanning restarts from this button only when connectStatus is
								// not 1.
								if (Variable.im_Service.connectStatus != 1) {
									Variable.im_Service.RepeatScan = true;
									//Service啟動IM
									startService();
								}
							}
						});
						dialogAll = builder.show();
					}
				});
			}
		}else if(array[0].equals("Connection")){
			//藍芽連接上
			handler.removeCallbacks(ConnectionError);
			if(progress!=null && progress.isShowing())progress.dismiss();
			// Needs BlueData to still match the service's list, because deviceNum indexes it to
			// find the MAC saved as lastMAC.
			Variable.NowSystem.lastMAC = BlueData.get(Variable.im_Service.deviceNum).get("MAC").toString();
			Variable.NowSystem.Save();
			GoMain();
		}else if(array[0].equals("AutoConnection")){
			//連接開始 用戶
			if(progress!=null && progress.isShowing())progress.dismiss();
			// Any earlier progress dialog is dismissed first, so only one is ever on screen; the
			// orientation is then locked to whatever it is now for the rest of the attempt.
			progress = ProgressDialog.show(Variable.NowActivity, null, "Connecting\u2026\u2026");
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				//鎖定為橫屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}else{
				//鎖定為直屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			handler.postDelayed(ConnectionError,20000);
		}else if(array[0].equals("Scan")&&array[1].equals("1")){
			if(BlueData!=null) {
				if (BlueData.isEmpty()) {
					if (Variable.im_ServiceIntent != null) stopService(Variable.im_ServiceIntent);
					Variable.im_ServiceIntent = null;
					showBlue = false;
					Variable.im_Service.RepeatScan = true;
					//Service啟動IM
					startService();
					if (Variable.DEBUG_MODE) Log.d("blueact", "janet0828 BlueData.isEmpty()=");
				}
			}else {
				if (Variable.im_ServiceIntent != null) stopService(Variable.im_ServiceIntent);
				Variable.im_ServiceIntent = null;
				showBlue = false;
				Variable.im_Service.RepeatScan = true;
				//Service啟動IM
				startService();
				if (Variable.DEBUG_MODE) Log.d("blueact", "janet0828 BlueData.isEmpty()=1");
			}
		}
	}

	/**
	 * Posted only after progress is assigned, so progress is non-null here; it does nothing if the
	 * dialog has already closed. Unless connectStatus is 4, it sets connectStatus to 2 and stops
	 * the service. Its OK button clears dialogAll only when it restarts the scan.
	 */
	private Runnable ConnectionError = new Runnable(){
		@Override
		public void run(){
			if(progress.isShowing()) {
				progress.dismiss();
				if (Variable.DEBUG_MODE)
					Log.d("Asiz", getString(R.string.ble_timeout) + progress.isShowing());
				findViewById(R.id.bluetoothFL).setX(800 * ScalingW); //消失
				showBlue=false;
				if (Variable.im_Service.connectStatus != 4) {
					Variable.im_Service.connectStatus = 2;
					if (Variable.im_ServiceIntent != null) stopService(Variable.im_ServiceIntent);
					Variable.im_ServiceIntent = null;
				}

				// 建立Dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(Variable.NowActivity);
				builder.setCancelable(false);//點空白不會消失
				builder.setTitle(getString(R.string.ble_timeout)); //設定標題
				builder.setMessage(getString(R.string.ble_reconnect));
				// 設定 Button
				builder.setPositiveButton(R.string.msg_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Variable.im_Service.connectStatus != 1) {
							Variable.im_Service.RepeatScan = true;
							//Service啟動IM
							startService();
							dialogAll = null;
						}
					}
				});
				dialogAll = builder.show();
			}
		}
	};

	/**
	 * The adapter constructor fills BlueData, so BlueData is ready before the listeners below read
	 * it. Spacing comes from the orientation captured in InitParmeter: 0 in landscape, 50 in
	 * portrait.
	 */
	public void InitBlue(){
		showBlue=true;
		blueAdapter = new BlueAdapter(BluetoothActivity.this);
		//目標藍芽配對
		BlueGallery = findViewById(R.id.BlueGallery);
		BlueGallery.setUnselectedAlpha(0.7f);
		BlueGallery.setUnselectedSaturation(1.0f);
		BlueGallery.setUnselectedScale(0.8f);
		BlueGallery.setMaxRotation(0);
		BlueGallery.setScaleDownGravity(0.5f);
		// The 165*ScalingW distance equals the item width set in getCoverFlowItem.
		BlueGallery.setActionDistance((int)(165 * ScalingW));
		BlueGallery.setAdapter(blueAdapter);
		if(configuration.orientation==Configuration.ORIENTATION_LANDSCAPE)BlueGallery.setSpacing(0);
		else BlueGallery.setSpacing(50);

		// When the selection moves to a new item, its name goes in the label and deviceNum
		// changes; reset then redraws the items so the highlighted icon follows deviceNum.
		BlueGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			final TextView bluetoothNameText=findViewById(R.id.bluetoothNameText);
			@Override
			public void onItemSelected(AdapterView<?> parent, View layout, int position, long id) {
				bluetoothNameText.setText(BlueData.get(position).get("Name").toString());
				if(Variable.im_Service.deviceNum!=position){
					Variable.im_Service.deviceNum = position;
					blueAdapter.reset();
				}
			}
			@Override public void onNothingSelected(AdapterView<?> parent) { }
		});
		BlueGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
    	{
    		@Override
    		public void onItemClick(AdapterView<?> parent, View layout, int position, long id) {
    			// Only a click on the item that is already selected starts a connection; clicks on
    			// other items do nothing here. The cast needs im_Service to be an IM_Bluetooth.
    			if(position == Variable.im_Service.deviceNum)
    			{
    				//連接藍芽
    				((IM_Bluetooth)Variable.im_Service).DoConnection(BluetoothActivity.this);
					if(progress!=null && progress.isShowing())progress.dismiss();
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
						//鎖定為橫屏
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}else{
						//鎖定為直屏
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					progress = ProgressDialog.show(Variable.NowActivity, null, "Connecting\u2026\u2026");
					handler.postDelayed(ConnectionError,20000);
    			}
    		}
    	});
	}

	//Scan
	public List<HashMap<String,Object>> getBlueData() {
	    // Takes a new snapshot on each call and casts each dictionary entry to BluetoothDevice,
	    // keeping the dictionary's order; an empty dictionary gives an empty list, not null.
	    List<HashMap<String,Object>> list=new ArrayList<HashMap<String,Object>>();
	    for(int i=0;i<Variable.im_Service.dictionary.size();i++) {
	    	HashMap<String,Object> dic=new HashMap<String,Object>();
	    	dic.put("Name", ((BluetoothDevice) Variable.im_Service.dictionary.get(i)).getName());
	    	dic.put("MAC", ((BluetoothDevice) Variable.im_Service.dictionary.get(i)).getAddress());
	    	list.add(dic);
	    }
	    return list;
	}
	/**
	 * True only for a non-null, non-empty name that contains "SODA" or "CITD" anywhere; for
	 * example "XSODA1" passes, and null or "" return false.
	 */
	private boolean CompareBLE(String name) {
		if (Variable.DEBUG_MODE) Log.d(TAG,"janet0908 name="+ name);
		if(name!=null&&!name.equals("")){
			if (name.contains("SODA")||name.contains("CITD")) {
				if (Variable.DEBUG_MODE) Log.d(TAG,"janet0908 name="+ name);
				return true;
			}
		}else{
			if (Variable.DEBUG_MODE) Log.d(TAG,"janet0908 name="+ name);
		}
		return false;
	}

	/**
	 * Every 5 seconds the worker thread posts a swap to the main-thread handler. The visible view
	 * slides left out of sight while the other gets the next string and slides in from the right;
	 * onOneVisible tracks which view is showing.
	 */
	class IntroductionLoop implements Runnable {
		private Handler handler;
		private TextView IntroductionText;
		private TextView IntroductionText2;
		private int nowNumber=0;
		private String[] StrAry;
		private boolean onOneVisible=true;
		private TranslateAnimation moveIn; //移動動畫
		private TranslateAnimation moveOut; //移動動畫

		public IntroductionLoop(Handler handler) {
			this.handler = handler;
			IntroductionText = findViewById(R.id.IntroductionText);
			IntroductionText2 = findViewById(R.id.IntroductionText2);
			StrAry = new String[]{
					BluetoothActivity.this.getString(R.string.Introduction_1),
					BluetoothActivity.this.getString(R.string.Introduction_2),
					BluetoothActivity.this.getString(R.string.Introduction_3),
					BluetoothActivity.this.getString(R.string.Introduction_4),
					BluetoothActivity.this.getString(R.string.Introduction_5),
					BluetoothActivity.this.getString(R.string.Introduction_6),
					BluetoothActivity.this.getString(R.string.Introduction_7),
					BluetoothActivity.this.getString(R.string.Introduction_8),
					BluetoothActivity.this.getString(R.string.Introduction_9),
					BluetoothActivity.this.getString(R.string.Introduction_10)
			};
			
			//設定移動動畫
			moveIn = new TranslateAnimation(
					800 * ScalingW, 0f, //左右 
						0, 0 //上下
					);
			// With fill-after, each view stays where its animation ends, so the view that slid out
			// remains off-screen until its next moveIn.
			moveIn.setDuration(500);
	        moveIn.setFillAfter(true);   
	        //設定移動動畫
	        moveOut = new TranslateAnimation(
	        		0, -800 * ScalingW, //左右
	        			0, 0 //上下
	        		);
	        moveOut.setDuration(500);
	        moveOut.setFillAfter(true);   
		}
		@Override
		public void run() {
			while(!onPause){
				try{
					Thread.sleep(5000);
				}catch(Exception e){
					
				}
				
				handler.post(new Runnable(){
					public void run() {
						if(onOneVisible) {
							IntroductionText2.setText(StrAry[nowNumber]);
							IntroductionText.startAnimation(moveOut);
							IntroductionText2.startAnimation(moveIn);
							onOneVisible = false;
						}else{
							IntroductionText.setText(StrAry[nowNumber]);
							IntroductionText.startAnimation(moveIn);
							IntroductionText2.startAnimation(moveOut);
							onOneVisible = true;
						}
					}
				});
				// Cycles through the ten strings: after index 9 it goes back to 0.
				nowNumber = (nowNumber < StrAry.length-1 ? nowNumber + 1 : 0);
			}
		}
    }
 
	/**
	 * Items are numbered by position: getItem and getItemId return the index itself, and the count
	 * is BlueData's size. The constructor and reset both swap in a new snapshot of the service's
	 * list.
	 */
	public class BlueAdapter extends FancyCoverFlowAdapter {
        @Override
        public int getCount() {
            return BlueData.size();
        }
 
        @Override
        public Object getItem(int i) {
            return i;
        }
 
        @Override
        public long getItemId(int i) {
            return i;
        }

        public BlueAdapter(Context context) {
			BlueData=getBlueData();
        }
        
        public void reset(){
        	BlueData=getBlueData();
			notifyDataSetChanged();
		}
        
        @Override
        public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
            // Makes a new ImageView each time; the selected device, matched by deviceNum, gets the
            // bt_2 image and the others get bt_1.
            ImageView imageView = new ImageView(viewGroup.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(new FancyCoverFlow.LayoutParams((int)(165 * ScalingW),(int)(165 * ScalingH)));
            if(i==Variable.im_Service.deviceNum){
            	imageView.setImageResource(R.drawable.bt_btn_a_bt_2);
		    }else{
		        imageView.setImageResource(R.drawable.bt_btn_a_bt_1);
		    }
            return imageView;
        }
 
    }
	private void checkPermission() {
		if (Variable.DEBUG_MODE) Log.d("測試0125","checkPermission");
		// Runtime permission requests exist only from API 23; below that, nothing is asked here.
		if (Build.VERSION.SDK_INT >= 23) {
			String[] permissions = {
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.ACCESS_FINE_LOCATION
			};
			getPermissions(getApplicationContext(), permissions);
		}
	}
	public boolean getPermissions(Context context, String... permissions) {
		// Asks only for the permissions not yet granted, using REQUEST_PERMISSION_CODE; it returns
		// false only when an argument is null.
		if (context == null || permissions == null) return false;
		List<String> request_permissions = new ArrayList<String>();
		for (String permission : permissions) {
			if ( ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				request_permissions.add(permission);
			}
		}
		if (!request_permissions.isEmpty()) {
			ActivityCompat.requestPermissions(this, request_permissions.toArray(new String[request_permissions.size()]), REQUEST_PERMISSION_CODE);
			return true;
		} else {
			return true;
		}
	}

	public static boolean checkAndRequestPermissions(Activity context) {
		int readStoragePermission = ContextCompat.checkSelfPermission(context,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		int writeStoragePermission = ContextCompat.checkSelfPermission(context,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int locationPermission = ContextCompat.checkSelfPermission(context,
				Manifest.permission.ACCESS_FINE_LOCATION);
		int internetPermission = ContextCompat.checkSelfPermission(context,
				Manifest.permission.INTERNET);
		List<String> listPermissionsNeeded = new ArrayList<>();
		if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}
		if (locationPermission != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		if (internetPermission != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.INTERNET);
		}
		return true;
	}

	//跳轉主頁面或登入頁面
	public void GoMain(){
		if (Variable.DEBUG_MODE) Log.d(TAG, "GoMain");
		// In a community build it goes straight to the main page. Otherwise an empty account leads
		// to login, and NowPage is changed to LoginActivity first.
		Variable.LastPage  = Variable.NowPage;
		Variable.NowPage = Variable.Page.MainActivity;
		if (Variable.webPageType != Variable.WebPageType.NotWeb) Variable.setDailyTask(Variable.DailyCourse.Course);
		if (Global.IsCommunity)IsMain();
		else if(Variable.NowSystem.account.equals("")){
			Variable.NowPage = Variable.Page.LoginActivity;
			gotoLogin();
		}else IsMain();
	}
	private void IsMain() {
		// Reloads the last user unless the daily task is PauseGame or Finish, or is Course in a
		// community build.
		if (Variable.getDailyTask() != Variable.DailyCourse.PauseGame
				&& Variable.getDailyTask() != Variable.DailyCourse.Finish
				&& (Variable.getDailyTask() != Variable.DailyCourse.Course || !Global.IsCommunity)) {
			Variable.UserDB.SelectLastUser();
		}
		Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
        if (Variable.DEBUG_MODE) Log.d(TAG, "GoMain = "+intent);
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		// Finishing this activity means back navigation from the next page does not return to
		// device selection.
		finish();
	}
	private void gotoLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			case REQUEST_CODE_BLUETOOTH_ON:
				switch (resultCode) {
					case Activity.RESULT_OK:
						// Once Bluetooth is switched on, the service restarts with RepeatScan set
						// so a new scan fills the list; any other result is ignored.
						if(Variable.im_ServiceIntent!=null)stopService(Variable.im_ServiceIntent);
						Variable.im_ServiceIntent=null;
						showBlue=false;
						Variable.im_Service.RepeatScan=true;
						//Service啟動IM
						startService();
						break;
					default:
						break;
				}
		}
	}

    /**
     * Has the same value as REQUEST_PERMISSION_CODE, but the two arrive through different
     * callbacks, so they do not conflict.
     */
    private final int REQUEST_CODE_BLUETOOTH_ON = 1;


	@Override
	public void onRequestPermissionsResult(int  requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_PERMISSION_CODE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (Variable.DEBUG_MODE)  Log.d("lulu", "permission was granted, yay! Do the");
					Config config = Config.getInstance(this);
					Global.havePermissions = true;
					config.setHavePermissions(true);
					if (Variable.DEBUG_MODE)  Log.d("lulu","account:"+Variable.NowSystem.account);
				} else {
					//不允許開權限
					if (Variable.DEBUG_MODE)  Log.d("lulu", "permission denied, boo! Disable the");
				}
				return;
			}
		}

	}


}
