/*
 * Shows the signed-in user's scores in four training areas (reaction, attention, coordination,
 * memory) as a pie chart with an average, plus rotating advice text, and offers navigation,
 * clearing and a text export of records. onCreate runs InitParmeter (getScore fills score, strAry
 * and haveResults), then InitIntenerface (setPic draws from score), then InitTouch (wires buttons)
 * and IsHealthPage, so getScore must run before setPic. onResume then either launches a pending
 * game, closes the app, or starts IntroductionLoop on a background thread that cycles strAry until
 * the onPause flag is set.
 */
package com.dalrito.sodahome;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrito.data.DailyData;
import com.dalrito.im.IM_Service;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.dalrito.library.Variable.DailyCourse;
import com.dalrito.library.Variable.Page;
import com.dalrito.library.Variable.WebPageType;
import com.dalrito.protocol.Global;
import com.dalrito.sql.UserDB;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;


public class ResultsActivity extends MRAActivity 
{
	/**
	 * Per-area average scores, indexed 0 reaction, 1 attention, 2 coordination, 3 memory; the same
	 * order is used by every resource array below, and 0 means no score for that area.
	 */
	private int[] score=new int[]{0,0,0,0};
	/**
	 * Advice strings shown in IntroductionText; getScore always assigns at least one entry, so
	 * onResume can read strAry[0] safely.
	 */
	private String[] strAry;
	/**
	 * Read by the IntroductionLoop thread each cycle; setting it to true ends the rotation loop.
	 */
	private boolean onPause=false;
	private Thread timeThread;
	private String text;
	/**
	 * True when the user has at least one dated record; gates the next button.
	 */
	private boolean haveResults=false;
	
	private String TAG = "ResultsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_results);
		if(Variable.DEBUG_MODE)Log.d(TAG ,"onCreate"); 
		InitParmeter();
		InitIntenerface();
		InitTouch();
		// Runs after the listeners are wired, so a pending health-page task opens HealthActivity
		// on top of a fully built screen.
		IsHealthPage();
	}
	
	@Override
	public void InitParmeter()
	{	
      Variable.NextPage=Page.ResultsActivity;
      
      getScore();
      updateUserName();
	}
	private void updateUserName()
	{
		TextView UserText = findViewById(R.id.UserText);
		UserText.setText(this.getString(R.string.main_user)+Variable.UserDB.getUserName());
		
	}
	
	@Override
	public void InitIntenerface()
	{	
		setPic();
		LayoutScanner(findViewById(R.id.ResultsFLayout));	
	}
	public void IsHealthPage(){
		// PauseGame and Finish both send the user straight to the health page; this activity is
		// not finished, so returning comes back here.
		if(Variable.getDailyTask()==DailyCourse.PauseGame||Variable.getDailyTask()==DailyCourse.Finish){
			goToHealth();
		}
	}
	@Override
	public void InitTouch()
	{	
		findViewById(R.id.backView).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{	
				GoMain();
			}
		});
		
		findViewById(R.id.nextView).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{	
				if(haveResults)
					GoResultsActivity1();
				else
					Toast.makeText(ResultsActivity.this, getString(R.string.NoRecords), Toast.LENGTH_SHORT ).show();
					
			}
		});
		//健康護照
		if((Variable.IsNoLogin ||(!Global.HaveSubject)))
		{
			findViewById(R.id.cloudText).setEnabled(false);
		}else{
			findViewById(R.id.cloudText).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{	
				RunGoCloud();
				}
			});
		}
		
		// In household mode the clear and export views are made invisible with alpha 0 but get no
		// listeners, so taps on them do nothing.
		if(Variable.onHousehold)
		{
			findViewById(R.id.clearView).setAlpha(0);
			findViewById(R.id.outView).setAlpha(0);
		}else{
			findViewById(R.id.clearView).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{	
					AlertDialog.Builder ClearDialog = new AlertDialog.Builder(ResultsActivity.this);
					ClearDialog.setCancelable(false);
					ClearDialog.setTitle(getString(R.string.msg_clear));
					ClearDialog.setMessage(getString(R.string.msg_cleardata));
					ClearDialog.setPositiveButton(getString(R.string.msg_sure), new DialogInterface.OnClickListener()
					{		
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							// Prescription data and the record table are wiped, then recreate()
							// rebuilds the activity so getScore and setPic run again on the
							// emptied data.
							Variable.PrescriptionDB.resetData();
							Variable.RecordDB.cleanTable();
							recreate();		
						}
					});
					ClearDialog.setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener()
					{		
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							
						}
					});
					ClearDialog.show();		
				}
			});
			//匯出
			findViewById(R.id.outView).setOnClickListener(new OnClickListener()   //"匯出"按键的监听事件
			{
				@Override
				public void onClick(View v)
				{
					
					AlertDialog.Builder OutDialog = new AlertDialog.Builder(ResultsActivity.this);
					OutDialog.setCancelable(false);
					OutDialog.setTitle(getString(R.string.msg_export));
					OutDialog.setMessage(getString(R.string.msg_exportdata));
					LayoutInflater in = LayoutInflater.from(ResultsActivity.this);
					View item_View = in.inflate(R.layout.item_out, null);
					LayoutScanner(item_View);
					OutDialog.setView(item_View);
					((TextView)item_View.findViewById(R.id.userNum)).setText(""+Variable.UserDB.GetUserNumber2());
					OutDialog.setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() 
					{	
						@Override
						public void onClick(DialogInterface dialog, int which) {			
						}
					});
					OutDialog.setPositiveButton(getString(R.string.msg_sure), new DialogInterface.OnClickListener()
					{		
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{	
							// Asks for both storage permissions when writing isn't granted yet;
							// the request doesn't block, and the export below runs in this same
							// click.
							if (ActivityCompat.checkSelfPermission(ResultsActivity.this,
									"android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
								ActivityCompat.requestPermissions(ResultsActivity.this,
										new String[]{
												"android.permission.WRITE_EXTERNAL_STORAGE",
												"android.permission.READ_EXTERNAL_STORAGE"
										}, REQUEST_EXTERNAL_STORAGE
								);
							}
							String date=Variable.GatDate();
							// Slashes in the date are replaced because '/' would act as a path
							// separator; a date "a/b/c" gives the file name "SODA_a_b_c.txt".
							String Filename="SODA_"+date.replace('/', '_')+".txt";
							if(Variable.DEBUG_MODE)Log.d("result" ,"mira filename = "+Filename);
							boolean SuccessFull = false;
								
							try 
							{		
								FileWriter fr = null;
								BufferedWriter out;
								Environment e = new Environment();
								// The file goes to the root of external storage, and FileWriter
								// with append false overwrites an earlier export of the same day.
								String path = e.getExternalStorageDirectory().getPath() + "/"
										+ Filename;
								fr = new FileWriter(path, false); 
								out = new BufferedWriter(fr);
								int Total_User_Num=Variable.UserDB.GetUserNumber2();
								out.write("\n\n"+getString(R.string.export_start));
								out.write("\n\n"+getString(R.string.export_totaluser)+Total_User_Num);
								out.write("\t\t"+getString(R.string.export_date)+date);
								UserDB db = new UserDB(ResultsActivity.this);
								ArrayList userID = db.GetAllUserID();
								for(int i=0; i<userID.size(); i++ ){
									if(Variable.DEBUG_MODE)Log.d("result" ,"mira userid="+userID.get(i).toString());
									// SelectFromData loads the matched user into db's fields,
									// which the writes below read; a user it doesn't find ends the
									// loop, so users after it are not exported.
									Boolean found= db.SelectFromData("User_ID",userID.get(i).toString());
									if(found){
										// The export numbers users by loop index i, not by their
										// stored ID.
										out.write("\n\n"+getString(R.string.export_userid)+i);
										out.write("\n"+getString(R.string.export_username)+db.getUserName());
										out.write("\n"+getString(R.string.export_usercode)+db.getMemberCode());
										out.write("\n"+getString(R.string.export_usersex)+db.User_Gender);
										out.write("\n"+getString(R.string.export_commuity)+db.getUser_Community());
										out.write("\nBarCode:"+db.User_Barcode);
										out.write("\n"+getString(R.string.export_score)+db.User_Score);
										out.write("\n"+getString(R.string.export_birthday)+db.User_Birth+"/"+db.User_Birth_Month+"/"+db.User_Birth_Day);
										out.write("\n"+getString(R.string.export_accout)+db.User_Account);
										// The password is always written masked.
										out.write("\n"+getString(R.string.export_password)+"******");								
										// Records are looked up by the member code of the user
										// just loaded, one entry per record date.
										ArrayList Date_Data = Variable.RecordDB.GetDateDataFromUid(db.Member_Code);
										out.write("\n"+getString(R.string.export_recordnum)+Date_Data.size());
										for(int j=0; j<Date_Data.size(); j++){
											out.write("\n"+getString(R.string.export_recordid)+j);
											
											String tDate=Date_Data.get(j).toString();
											out.write("\n"+getString(R.string.export_recorddate)+tDate);
											HashMap hashTemp= Variable.RecordDB.SelectRecordFromDate(Date_Data.get(j).toString());
											
											if(hashTemp.get("Training_Item").equals("99")){
												return;
											}
											// Training_Item codes 0 to 5 map to area titles; any
											// other code writes no title line but the remaining
											// fields are still written.
											switch(Integer.parseInt(hashTemp.get("Training_Item").toString())){
												case 0:	out.write("\n"+getString(R.string.Introduction_title_6)+":"+getString(R.string.title_reaction)); break;
												case 1:	out.write("\n"+getString(R.string.Introduction_title_6)+":"+getString(R.string.title_attention)); break;
												case 2:	out.write("\n"+getString(R.string.Introduction_title_6)+":"+getString(R.string.title_coordination)); break;
												case 3:	out.write("\n"+getString(R.string.Introduction_title_6)+":"+getString(R.string.title_memory)); break;
												case 4:	out.write("\n"+getString(R.string.Introduction_title_6)+":"+getString(R.string.title_reactionPK)); break;
												case 5: out.write("\n"+getString(R.string.Introduction_title_6)+":"+getString(R.string.title_attentionPK)); break;
												}
												out.write("\t"+getString(R.string.export_time)+hashTemp.get("Training_Time").toString());
												out.write("\t\t"+getString(R.string.export_level)+hashTemp.get("Training_Level").toString());
												out.write("\n"+getString(R.string.export_questionnum)+hashTemp.get("Training_Number").toString());
												out.write("\t"+getString(R.string.export_answerlevel)+hashTemp.get("Correct_Number").toString());
												out.write("\t"+getString(R.string.export_score)+hashTemp.get("Score").toString());
												out.write("\n"+getString(R.string.export_answertime));
												out.write(hashTemp.get("Correct_Time").toString());
												out.write("\n"+getString(R.string.export_answerlevel)+hashTemp.get("Correct_Level").toString());
												out.write("\n"+getString(R.string.export_correctrate)+hashTemp.get("Correct_Rate").toString());
												out.write("\n"+getString(R.string.export_total));
												out.write(hashTemp.get("Integration").toString());
										} //recordID 結束
										out.write("\n"+getString(R.string.export_total));
									}else{
										break;
									}
									
								}  //userID 結束							
								out.newLine(); 
								out.close();
								fr.close();	
								// Only reached when every write and close finished without an
								// IOException, which selects the success toast and a recreate.
								SuccessFull = true;									
										
							} 
							catch (IOException e) 
							{
								e.printStackTrace();
							}
							if(SuccessFull)
							{
								Toast t= Toast.makeText(ResultsActivity.this ,"匯出完成", "匯出完成".length()  );  
								t.show();  
								recreate();
							}else{
								Toast t= Toast.makeText(ResultsActivity.this ,"匯出失敗", "匯出失敗".length()  );  
								t.show();  
							}
								

						}
					});
					OutDialog.show();										
				}
			});	
		}
	}

	
	
	@Override
    protected void onPause()
	{
		super.onPause();
	    onPause=true;
	    // Interrupting wakes IntroductionLoop from its sleep so it sees onPause at once rather
	    // than up to five seconds later.
	    if(timeThread!=null) {timeThread.interrupt();}
	};
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		onPause=false;

		// A daily task of Play means a game is due: the next item's type, time and difficulty are
		// passed to GameActivity and this screen finishes.
		if(Variable.getDailyTask()==DailyCourse.Play)
		{
			DailyData item=Parameter.getNowItem();
			
			Variable.LastPage=Variable.NowPage;
			Variable.NowPage=Page.GameActivity;
			
			Variable.nowItem=Parameter.getTrainingType(item.getTrainingType());
			Intent it = new Intent(ResultsActivity.this, GameActivity.class);
			Bundle bundle=new Bundle();
			bundle.putInt("Type", 0);
			bundle.putInt("Time", item.getTrainingTime());
			bundle.putInt("Level", item.getDifficulty());
			it.putExtra("Bundle", bundle);
			startActivity(it);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			this.finish();

		}else if(Variable.getDailyTask()==DailyCourse.HomeClose){

			// In HomeClose mode the protocol message is sent only while the IM service reports
			// status 1, and the task is reset to None so the close isn't repeated.
			if(IM_Service.connectStatus==1)
			{			
				Variable.protocol_App.Send_1A();			
			}
			Variable.setDailyTask(DailyCourse.None);
			
			MRAActivity.backgroundMode =true;
			// finishAffinity (API 16 and up) closes every activity in this task; older versions
			// close only this one.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				finishAffinity();
			}else{
				finish();
			}



		}
		else
		{	Variable.webPageType=WebPageType.NotWeb;
			// Rotation only makes sense with two or more strings; a single string is set once. A
			// new Handler made here on the main thread lets the loop post UI updates back to it.
			if(strAry.length>1)
			{
				timeThread=new Thread(new IntroductionLoop(new Handler()));  
				timeThread.start();  
			}else{
				((TextView) findViewById(R.id.IntroductionText)).setText(strAry[0]);  
			}	
		}
		
	}   
	/**
	 * Loads each area's average, marks haveResults from the user's dated records, and builds
	 * strAry: prompts for unplayed areas if any exist, otherwise one advice line for the weakest
	 * area.
	 */
	public void getScore(){
		int[] topics = {R.string.proposal_reaction,
						R.string.proposal_attention,
						R.string.proposal_coordination,
						R.string.proposal_memory};
		ArrayList data = new ArrayList();
		ArrayList DateData = new ArrayList();
		String temp_uid = Variable.UserDB.User_ID;
		
		// Community builds look records up by member code, others by account.
		if(Global.IsCommunity)
			DateData = Variable.RecordDB.GetDateDataFromUid(Variable.UserDB.Member_Code);  //社群版用這個撈資料
		else	
			DateData   = Variable.RecordDB.GetDateDataFromUid(Variable.UserDB.User_Account);	//用Account來撈資料
		
		if(Variable.DEBUG_MODE){Log.d(TAG ,"GetDateDataFromUid size=" + DateData.size()); }
		
		if(DateData.size() != 0)
		{
			haveResults=true;		
		}
		
		// min starts at 100 and only a strictly lower nonzero score replaces it, so on a tie the
		// first area wins and scores of 100 leave minI at 0.
		int min=100,minI=0;
		
		for(int i=0;i<4;i++){
			score[i]=Variable.getAverScore(i);
			if(Variable.DEBUG_MODE){Log.d(TAG ,"score"+i+"="+score[i]); }
			// Zero-score areas collect a prompt instead of competing for the minimum; with scores
			// {50,0,30,0} strAry gets the attention and memory prompts.
			if(score[i]==0) data.add(this.getString(topics[i]));	
			else if(min>score[i])
			{
				min=score[i];
				minI=i;
			}
			
			
		}

		if(data.size()>0){
		    strAry = new String[data.size()];  
		    for(int i=0;i<data.size();i++){
		    	strAry[i] = data.get(i).toString();
		    }
				
		}else{
			int[] topicsName = {R.string.title_reaction,
					R.string.title_attention,
					R.string.title_coordination,
					R.string.title_memory};
			int[] advantages = {R.string.advantages_reaction,
					R.string.advantages_attention,
					R.string.advantages_coordination,
					R.string.advantages_memory};
			int[] proposals = {R.string.proposal_20,
								R.string.proposal_40,
								R.string.proposal_60,
								R.string.proposal_80,
								R.string.proposal_100};
			
			int topic = 0;
			
			// The weakest score picks one of five advice bands; scores {50,35,60,70} give min 35
			// and minI 1, so band 1 (proposal_40) is used.
			if		(min<20)topic=0;
			else if	(min<40)topic=1;
			else if	(min<60)topic=2;
			else if	(min<80)topic=3;
			else 	topic=4;
			
			strAry=new String[1];
			// The chosen template is filled with the weakest area's title, its benefit text and
			// the time EnhanceDB returns for that area.
			strAry[0] = String.format( this.getString(proposals[topic]), 
										this.getString(topicsName[minI]),
										this.getString(advantages[minI]),
										Variable.EnhanceDB.SelectTime(minI));
			

		}
		
	}
	
	/**
	 * Fills the four score labels, composites one quarter-arc bitmap per area onto a 250x250 pie,
	 * and shows the average of the areas that have a score.
	 */
	public void setPic(){
		TextView []textView=new TextView[4];
		textView[0]=findViewById(R.id.reactionText);
		textView[1]=findViewById(R.id.attentionText);
		textView[2]=findViewById(R.id.coordinationText);
		textView[3]=findViewById(R.id.memoryext);
		TextView sumText = findViewById(R.id.sumText);
		ImageView pieImgView = findViewById(R.id.pieImgView);
		Bitmap pieBmp = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);		
		Canvas canvas = new Canvas(pieBmp);
		Paint paint = new Paint();
		paint.setAntiAlias(true); // 消除鋸齒
		paint.setFilterBitmap(true);
		
		int scoreTotal = 0, scoreNo = 0;
		
		for(int i=0;i<4;i++){
			textView[i].setText(score[i]+this.getString(R.string.topic_score));
			canvas.drawBitmap(getPicBmp(i,score[i]), 0, 0, paint);
			scoreTotal += score[i];
			if(score[i] == 0)
				scoreNo++;
		}
		// Zero scores are left out of the average: {50,0,30,70} gives 150/3 = 50 with integer
		// division; when all four are 0 the guard avoids dividing by zero and shows 0.
		if(scoreTotal !=0)
			sumText.setText(String.valueOf(scoreTotal/(4-scoreNo)));
		else
			sumText.setText("0");
		
		pieImgView.setImageDrawable(new BitmapDrawable(pieBmp));
	
	}
	/**
	 * Draws one area's slice on its own transparent 250x250 bitmap; each area owns a 90-degree
	 * quarter and the score sets how much of it is filled.
	 */
	private Bitmap getPicBmp(int num, int score){
		// A score of 100 fills the full 90 degrees and 50 gives 45; a score of 0 or less draws the
		// whole quarter in the light color to mark an empty area.
		int degree=(int)(score*0.9f);
		if(score<=0) degree=90;
		int[][] piecolor = {	{R.color.pie_reaction,R.color.pie_reaction_light},
								{R.color.pie_attention,R.color.pie_attention_light},
								{R.color.pie_coordination,R.color.pie_coordination_light},
								{R.color.pie_memory,R.color.pie_memory_light}};
		
		Paint paint = new Paint();
		paint.setAntiAlias(true); // 消除鋸齒
		paint.setStyle(Style.FILL);
		// The color resources are read as strings so Color.parseColor can turn them into ints,
		// which requires them to hold color text such as "#RRGGBB".
		if(score>0)
			paint.setColor(Color.parseColor(this.getString(piecolor[num][0])));
		else
			paint.setColor(Color.parseColor(this.getString(piecolor[num][1])));
			
		// Canvas angles run clockwise from three o'clock, so area 0 starts at -90 (twelve
		// o'clock), then 0, 90 and 180 for areas 1 to 3.
		float startDegree=90*num-90;
		
		
		Bitmap pieBmp = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);		
		Canvas canvas = new Canvas(pieBmp);
	        
	    RectF rect = new RectF(0, 0, 250, 250);
	    canvas.drawArc(rect,startDegree,degree, true, paint);
	    canvas.save();
	    return pieBmp;
	}

	
	
	
	private final static int REQUEST_EXTERNAL_STORAGE = 0;
	private void RunGoCloud()
	{
		// The health page needs a network, so without Wi-Fi the user is offered the system
		// settings instead.
		if(!Variable.getWifiState(getApplicationContext()))
		{		
				showWifiMsg();
		}else
			goToHealth();

	}

	private void showWifiMsg()  
	{
		AlertDialog.Builder MsgDialog = new AlertDialog.Builder(ResultsActivity.this);
		MsgDialog.setCancelable(false);
		MsgDialog.setTitle(getString(R.string.msg_nowifi));
    	MsgDialog.setMessage(getString(R.string.msg_setwifi));
    	MsgDialog.setPositiveButton(getString(R.string.msg_set), new DialogInterface.OnClickListener()
    	{
			public void onClick(DialogInterface dialog, int which) 
			{

				goWifiSeting();
			}
        });

		MsgDialog.setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener()
        {
			public void onClick(DialogInterface dialog, int which) {}
        });
		
		MsgDialog.show(); 	
	}
    private void goWifiSeting()
	{
	      Intent intent = new Intent();
	      // Targets the system Settings app by explicit component, then finishes this screen.
	      intent.setComponent(new ComponentName("com.android.settings","com.android.settings.Settings"));
	      intent.setAction("android.intent.action.VIEW");
	      startActivity(intent); 
	      this.finish();
	}

	
	public void GoMain()
	{
		// Page bookkeeping is updated before switching so LastPage records where the user came
		// from.
		Variable.LastPage=Variable.NowPage;
		Variable.NowPage=Page.MainActivity;
		Intent it = new Intent(ResultsActivity.this, MainActivity.class);
		startActivity(it);
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
		this.finish();
	}

	public void GoResultsActivity1()
	{
		
		// Same page bookkeeping as GoMain, and the detail results screen replaces this one.
		Variable.LastPage=Variable.NowPage;
		Variable.NowPage=Page.ResultsActivity1;
		
		Intent it = new Intent(ResultsActivity.this, ResultsActivity1.class);
		startActivity(it);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		this.finish();	
	}
	
	public void goToHealth()
	{
		Variable.webPageType=WebPageType.HealthPage;
		
		Intent it ;
		it = new Intent(ResultsActivity.this, HealthActivity.class);
		// Unlike the other navigation methods this one doesn't finish, so HealthActivity stacks on
		// top and onResume runs again when the user returns.
		it.putExtra("IsHealthPassport", true);
		
		startActivity(it);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		if(Variable.DEBUG_MODE)Log.d(TAG,"HealthActivity = "+it);
	}
	
	
	
	
	
	/**
	 * Runs on a background thread, posting a text change to the main thread every 5 seconds and
	 * alternating two TextViews so one slides out while the other slides in.
	 */
	class IntroductionLoop implements Runnable {  
		private Handler handler;  
		private TextView IntroductionText;
		private TextView IntroductionText2;
		private int nowNumber=0;
		private int nowTextNum=0;
		private TranslateAnimation moveIn;
		private TranslateAnimation moveOut;
		public IntroductionLoop(Handler handler) 
	    {  
	       this.handler = handler;	
	       IntroductionText = findViewById(R.id.IntroductionText);
	       IntroductionText2 = findViewById(R.id.IntroductionText2);
	       
	       // moveIn starts ScalingW*800 to the right and ends in place; moveOut ends the same
	       // distance to the left, both over 500 ms.
	       moveIn =  new TranslateAnimation(ScalingW*800, 0, 0, 0);	//(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) 
	       moveIn.setDuration(500);											//設定移動需花費時間單位為ms
	       moveIn.setFillAfter(true);     									//true 動作完成後會停留在移動結束的位置 false 會停留在移動開始的位置
	       
	       moveOut=  new TranslateAnimation(0, ScalingW*(-800), 0, 0);	//(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) 
	       moveOut.setDuration(500);											//設定移動需花費時間單位為ms
	       moveOut.setFillAfter(true);     									//true 動作完成後會停留在移動結束的位置 false 會停留在移動開始的位置
	    }  
	  
	    @Override    
		public void run() {  
	        while (!onPause) {  
	        handler.post(new Runnable() 
	        {   @Override    
	            public void run() 
	            {  	
	            	// nowTextNum 0 is the first pass and just sets text; after that it toggles
	            	// between 1 and 2, choosing which TextView becomes visible and gets the next
	            	// string.
	            	if(nowTextNum==1)
	            	{
	            		IntroductionText.setVisibility(View.GONE);
	            		IntroductionText2.setVisibility(View.VISIBLE);
	            		IntroductionText2.setText( strAry[nowNumber] );
	            		
	            		IntroductionText.startAnimation(moveOut);
	            		IntroductionText2.startAnimation(moveIn);
	            		nowTextNum=2;
	            	}else if(nowTextNum==2)
	            	{
	            		IntroductionText2.setVisibility(View.GONE);
	            		IntroductionText.setVisibility(View.VISIBLE);
					     
	            		IntroductionText.setText( strAry[nowNumber] );

	            		IntroductionText.startAnimation(moveIn);
	            		IntroductionText2.startAnimation(moveOut);
	            		nowTextNum=1;
	            	}else
	            	{
	            		IntroductionText.setText( strAry[nowNumber] );
	            		nowTextNum=1;
	            	}
	            	// nowNumber wraps to 0 after the last entry: with three strings it runs 0, 1,
	            	// 2, 0.
	            	nowNumber=nowNumber<strAry.length-1?nowNumber+1:0;
	            	
	            }  
	        });  
	        // An interrupt from onPause ends the sleep early; the exception is swallowed and the
	        // while condition then sees onPause and stops.
	        try {  
	            Thread.sleep(5000);  
	        } catch (Exception e) {  
	        }
	      }  
	    }  
	}  

	
}
