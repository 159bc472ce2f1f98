/*
 * Rebuilds the local user and training-record tables. It copies every row into memory, resets the
 * table, and reinserts the rows on a worker thread, encrypting member codes and some user text
 * with CompileData. Workers report progress to the UpdateState handler (what 1 for users, 2 for
 * records). When the user count reaches its total, the record pass starts, and when the record
 * pass completes the app moves on to BluetoothActivity. The user pass also stores the highest
 * member number in SerialDB.
 */
package com.dalrito.sodahome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrito.api.ApiConstant;
import com.dalrito.api.ApiEncrypt;
import com.dalrito.library.Config;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Protocol_App;
import com.dalrito.sql.RecordDB;
import com.dalrito.sql.SerialDB;
import com.dalrito.sql.UserDB;

import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseFieldUpdate extends MRAActivity {
	
	private ProgressBar barUpdate;
	private TextView txtUpdateProgress;
	
	private SerialDB serialDB;
	
	/**
	 * Decrypted account, stripped from each member code to get its numeric suffix.
	 */
	private String account = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.database_field_update);
		InitParmeter();
		InitIntenerface();
		InitTouch();
	}
	
	@Override
	public void InitParmeter() {
		serialDB = new SerialDB(this);
		serialDB.setBuild();
	}

	@Override
	public void InitIntenerface() {
		barUpdate = findViewById(R.id.barUpdate);
		txtUpdateProgress = findViewById(R.id.txtUpdateProgress);
		
		account = ApiEncrypt.decryptData(Variable.NowSystem.account);
		
		// Rows are copied out before setReBuildUser, and the in-memory copy is what gets
		// reinserted.
		ArrayList<HashMap<String, Object>> UserData = Variable.UserDB.SelectAllUser();
		Variable.UserDB.setReBuildUser();
		
		if(Variable.DEBUG_MODE)
			Log.d("CODE_", "number:" + Variable.UserDB.getMaxMemberCode());
		
		barUpdate.setMax(UserData.size());
		barUpdate.setProgress(0);
		txtUpdateProgress.setText("使用者資料更新 0/" + UserData.size());
		
		UserDB tempUserDB = new UserDB(this);
		// Inserts run off the main thread, and the UI is updated only through UpdateState
		// messages.
		new Thread(new UserDBUpdate(UserData, tempUserDB)).start();
	}

	@Override
	public void InitTouch() {
		
	}
	
	private void getAllRecord() {
		// Rows must be copied before cleanTable, because the copy is the only source for
		// reinsertion.
		ArrayList<HashMap<String, Object>> RecordData = Variable.RecordDB.SelectAllRecord();
		Variable.RecordDB.cleanTable();
		
		barUpdate.setMax(RecordData.size());
		barUpdate.setProgress(0);
		txtUpdateProgress.setText("歷史紀錄資料更新 0/" + RecordData.size());
		
		RecordDB tempRecordDB = new RecordDB(this);
		new Thread(new RecordDBUpdate(RecordData, tempRecordDB)).start();
	}
	
	private class RecordDBUpdate implements Runnable {

		ArrayList<HashMap<String, Object>> arrayList;
		RecordDB recordDB;
		
		public RecordDBUpdate(ArrayList<HashMap<String, Object>> RecordDatas, RecordDB recordDB) {
			this.arrayList = RecordDatas;
			this.recordDB = recordDB;
		}
		
		@Override
		public void run() {
			// Each row sends arg2 = count before increment, so 3 rows send 0, 1, 2 and the final
			// send after the loop sends 3 = max. Only that final message starts the next phase;
			// with no rows it sends 0/0 and moves on at once.
			int max = arrayList.size(), nowCount = 0;
			for (HashMap<String, Object> item : arrayList) {
				recordDB.Training_Date = item.get("Training_Date").toString();
				recordDB.Training_Item = Integer.valueOf(item.get("Training_Item").toString());
				recordDB.Training_Level = Integer.valueOf(item.get("Training_Level").toString());
				recordDB.Training_Time = Integer.valueOf(item.get("Training_Time").toString());
				recordDB.Training_Number = Integer.valueOf(item.get("Training_Number").toString());
				recordDB.Correct_Number = Integer.valueOf(item.get("Correct_Number").toString());
				recordDB.Correct_Time = item.get("Correct_Time").toString();
				recordDB.Score = Integer.valueOf(item.get("Score").toString());
				recordDB.Ask_Level = item.get("Ask_Level").toString();
				recordDB.Correct_Level = item.get("Correct_Level").toString();
				recordDB.Correct_Rate = item.get("Correct_Rate").toString();
				recordDB.Integration = item.get("Integration").toString();
				recordDB.UpLoad = item.get("UpLoad").toString();
				recordDB.Training_Code = Long.parseLong(item.get("Training_Code").toString());
				recordDB.Reaction_Time = Integer.valueOf(item.get("Reaction_Time").toString());
				recordDB.Member_Code = CompileData(item.get("Member_Code").toString());
				recordDB.InsertData();
				
				Message message = new Message();
				message.what = 2;
				message.arg1 = max;
				message.arg2 = nowCount;
				UpdateState.sendMessage(message);
				nowCount++;
				try {
					// Paces inserts at 100 ms per row, so 50 rows take at least 5 s.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			Message message = new Message();
			message.what = 2;
			message.arg1 = max;
			message.arg2 = nowCount;
			UpdateState.sendMessage(message);
		}
		
	}
	
	private class UserDBUpdate implements Runnable {

		ArrayList<HashMap<String, Object>> arrayList;
		UserDB userDB;
		
		public UserDBUpdate(ArrayList<HashMap<String, Object>> UserDatas, UserDB userDB) {
			this.arrayList = UserDatas;
			this.userDB = userDB;
		}
		
		@Override
		public void run() {
			int max = arrayList.size(), nowCount = 0;
			int maxMemberNumber = 0;
			for (HashMap<String, Object> item : arrayList) {
				userDB.User_ID = item.get("User_ID").toString();
				userDB.User_Name = CompileData(item.get("User_Name").toString());
				userDB.User_Gender = item.get("User_Gender").toString();
				userDB.setUser_Community(CompileData(item.get("User_Community").toString()));
				userDB.User_Barcode = item.get("User_Barcode").toString();
				userDB.User_Score = Integer.valueOf(item.get("User_Score").toString());
				userDB.User_Birth = item.get("User_Birth").toString();
				userDB.User_Birth_Month = item.get("User_Birth_Month").toString();
				userDB.User_Birth_Day = item.get("User_Birth_Day").toString();
				userDB.User_Account = "";
				userDB.User_Password = "";
				userDB.Ins_Upload = "";
				userDB.Upd_Upload = "";
				userDB.Del_Upload = "";
				userDB.Average_Score = item.get("Average_Score").toString();
				String memberCode = item.get("Member_Code").toString();
				// For account "abc" and member code "abc12", "12" gives 12. A non-numeric
				// remainder counts as 1.
				int num = stringToInt(memberCode.replace(account, ""));
				if(maxMemberNumber < num)
					maxMemberNumber = num;
				userDB.Member_Code = CompileData(memberCode);
				userDB.Sync_Date = item.get("Sync_Date").toString();
				userDB.member_status = item.get("member_status").toString();
				userDB.WEIGHT = item.get("WEIGHT").toString();
				userDB.HEIGHT = item.get("HEIGHT").toString();
				userDB.Fraction = Integer.valueOf(item.get("Fraction").toString());
				userDB.InsertData();
				
				Message message = new Message();
				message.what = 1;
				message.arg1 = max;
				message.arg2 = nowCount;
				UpdateState.sendMessage(message);
				nowCount++;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Saved after all users, with the still-encrypted NowSystem account and the highest
			// number found (0 if there were no users).
			serialDB.account = Variable.NowSystem.account;
			serialDB.is_test_website = ApiConstant.getNowAPIType();
			serialDB.member_index = maxMemberNumber;
			serialDB.InsertData();
			serialDB.close();
			Message message = new Message();
			message.what = 1;
			message.arg1 = max;
			message.arg2 = nowCount;
			UpdateState.sendMessage(message);
		}
		
	}
	
	/**
	 * Encrypts with ApiEncrypt, keeping the original text if encryption returns an empty string.
	 */
	private String CompileData(String data) {
		String temp = ApiEncrypt.encryptData(data);
		if(temp.contentEquals(""))return data;
    	return temp;
	}
	
	private int stringToInt(String data) {
		int result = 1;
		try {
			result = Integer.parseInt(data);
		} catch (NumberFormatException e) { }
		return result;
	}
	
	/**
	 * Created on the main thread as the activity is built, so handleMessage runs there and may
	 * touch the views.
	 */
	private Handler UpdateState = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1) {
				barUpdate.setProgress(msg.arg2);
				txtUpdateProgress.setText("使用者資料更新 " + msg.arg2 + "/" + msg.arg1);
				if(msg.arg2 == msg.arg1)
					getAllRecord();
			} else if(msg.what == 2) {
				barUpdate.setProgress(msg.arg2);
				txtUpdateProgress.setText("歷史紀錄資料更新 " + msg.arg2 + "/" + msg.arg1);
				if(msg.arg2 == msg.arg1) {
					goToBluetooth();
				}
			}
		}
	};
	
	private void goToBluetooth() {
		// Sets the config flag to 1 and the Bluetooth disconnect countdown before leaving this
		// screen.
		Config.getInstance(this).setSQL_Update_Table_Val(1);
		Variable.protocol_App.setDisConnectCountdown(Protocol_App.countdownInBluetooth);
		Intent intent = new Intent(DatabaseFieldUpdate.this, BluetoothActivity.class);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		startActivity(intent);
		finish();
	}
	
}
