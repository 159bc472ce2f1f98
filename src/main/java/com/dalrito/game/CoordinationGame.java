/*
 * Runs a light-pressing game on a board of 16 devices, where each problem (topic) is a list of
 * 1-based device numbers that light red together and must all be pressed. setLevel picks the
 * device table and scoring band, setProblem turns that table into a set of topics and lights the
 * first one, and CheckAsk reads each comma-separated press report, removing hit devices until the
 * topic is cleared or a miss restarts the set. Colours go out through Send_3A as eight pairs with
 * the higher device of each pair first, and CheckAsk reads presses back with the same pairing.
 * CoordTipRunnable, posted on tipHandler after TipSeconds, puts waving hands over the devices
 * still to press and blinks them.
 */
package com.dalrito.game;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.dalrito.library.ModuleClass;
import com.dalrito.library.Variable;
import com.dalrito.sodahome.GameActivity;
import com.soda40.R;

import java.util.ArrayList;

public class CoordinationGame extends Game {

	public CoordinationGame(Context context){
		super(context);
		nowGame = GameMode.CoordinationGame;
		nowTopics = new ArrayList<ArrayList<Integer>>();
		tipRunnable = new CoordTipRunnable();
	}



	
	/**
	 * Topics still unsolved in the current set; it counts down as each topic is cleared, and once
	 * it reaches zero (or is forced to zero on a miss) the next setProblem builds a fresh set.
	 */
	private int onProblemNum=0;
	/**
	 * Size of the set when it was built; WaitPat compares against it so the timer starts only
	 * before the first topic is cleared.
	 */
	private int ProblemSum=0;

	/**
	 * Device table indexed [group][row][column]; below level 10 each column of one random group
	 * becomes a topic, while at level 10 each topic takes one entry from each of the two rows.
	 */
	public int[][][] randDevice;
	private int[][][] array1;
	private ArrayList<ArrayList<Integer>> nowTopics;

	/**
	 * Last press report that hit a device; an identical repeat report is ignored by CheckAsk.
	 */
	private String lastPat = "";
	/**
	 * Device numbers already hit: oldanswer holds the first hit of a two-device topic, oldanswer2
	 * the later or only hit; while either still reads as pressed, CheckAsk returns without
	 * judging.
	 */
	private int oldanswer = -1;
	private int oldanswer2 = -1;
	private MediaPlayer mp;
	/**
	 * Indices used by the previous level-10 draws, excluded from the next draw; both start at 1.
	 */
	private int rand2=1,rand3=1;
	@Override
	public void onStart() {		
		onProblemNum=0;
		super.onStart();
	}

	/**
	 * Delay in milliseconds before the hand tip is posted after a new problem.
	 */
	private long TipSeconds = 3000;

	@Override
	public void setProblem() {//show problems
		super.setProblem();
		lastPat = "";
		if(onProblemNum<=0)
		{
			nowTopics.clear();
			// With one random group, column i across all rows forms topic i: level 5's
			// {13,14,15,16},{1,2,3,4} gives [13,1],[14,2],[15,3],[16,4], and level 1's single row
			// of eight gives eight one-device topics.
			if(gameActivity.nowLevel <10){
				int rand = (int)(Math.random()*randDevice.length);
				for(int i = 0; i < randDevice[0][0].length;i++){
					ArrayList<Integer> topic = new ArrayList<Integer>();
					for(int q = 0; q < randDevice[rand].length  ;q++){
						topic.add(randDevice[rand][q][i]);
					}
					nowTopics.add(topic);
				}		
			}else{
				// This branch uses the rand field, since the local rand above is out of scope.
				// Four two-device topics are built: the row-0 index must differ from both previous
				// draws, and the row-1 index from the previous row-1 draw and the row-0 index just
				// drawn. So row 0 {9..16} at index 3 and row 1 {1..8} at index 5 give [12,6].
				for(int i = 0; i < 4 ;i++)
				{
					ArrayList<Integer> topic = new ArrayList<Integer>();
					for(int j = 0; j < randDevice[0].length;j++)
					{
						if(j==0)
						{
							do{
								rand = (int)(Math.random()*randDevice[0][j].length);
							}while(rand==rand2||rand==rand3);
							rand2=rand;

						}
						if(j==1)
						{
							do{
								rand = (int)(Math.random()*randDevice[0][j].length);
							}while(rand==rand3||rand==rand2);
							rand3=rand;
						}


						if(Variable.DEBUG_MODE)
							Log.d("TAG",	"rand++"+randDevice[0][j][rand]);

						topic.add(randDevice[0][j][rand]);
					}		
					
					
					
					nowTopics.add(topic);
				}	
			}
			onProblemNum = nowTopics.size();
			ProblemSum=onProblemNum;
		}
		if(nowTopics.size() > 0){
			gameActivity.runOnUiThread(new Runnable() {							
				@Override
				public void run() {
					// Device numbers are 1-based, so num-1 indexes deviceView and redViewId.
					for(int i=0; i < nowTopics.get(0).size() ;i++){

						int num = nowTopics.get(0).get(i)-1;
						gameActivity.deviceView[num].setBackgroundResource(redViewId[num]);

					}		
					setDeviceColor();
				}
			});
		}
		else setProblem();

	}
	private int rand;
	/**
	 * Lights every device of the first topic red and turns all others off, both on screen and in
	 * ModuleClass.deviceColor, then sends the whole board.
	 */
	public void setDeviceColor(){
		String str="";
		for(int i = 0 ; i< ModuleClass.deviceColor.length ;i++){
			boolean open=false;
			for (int ColorIndex = 0; ColorIndex < nowTopics.get(0).size(); ColorIndex++) {
				if (i == nowTopics.get(0).get(ColorIndex)-1) 
				{						
					open=true;
				break;
				}
			}

			if (open) {
				ModuleClass.deviceColor[i] = Red_Light;
				gameActivity.deviceView[i].setBackgroundResource(redViewId[i]);
			} else {//no_light
				ModuleClass.deviceColor[i] = No_Light;
				gameActivity.deviceView[i]
						.setBackgroundDrawable(null);
			}

		}
		// Packs 16 colours into eight comma-separated pairs with the odd index first, so pair 0 is
		// deviceColor[1] then deviceColor[0]; CheckAsk reads presses back in this same order.
		for(int i = 0 ; i< 8 ;i++){
			str = str + ModuleClass.deviceColor[2*i+1];  
			str = str + ModuleClass.deviceColor[2*i]; 
			if(i < 7)
				str = str + ",";				
		}
		if(Variable.DEBUG_MODE)
		{
			Log.d("coordination", "alex setDeviceColor 3a");
			Log.d("coordination", "alex str="+str);
		}
		
		Variable.protocol_App.Send_3A(str);
	}
	@Override
	public void CheckAsk(String str) {
		Variable.sound.setStop();
		if(str.equals(lastPat)) return ;		
		// pat counts every pressed device; more than two held at once turns a partial hit into a
		// miss below.
		int pat = 0;
		for(int j = 0 ; j < str.length(); j++)
		{//caculate the num of device open
			if(str.charAt(j)=='1')
				pat++;
		}
		if(Variable.DEBUG_MODE)
		{
		Log.d("oldanswer", "1209 str="+str);
		Log.d("oldanswer", "1209 pat="+pat);
		}
		
		String [] strZone = str.split(",");
		//caculate the position of device
		for(int i = 0; i < nowTopics.get(0).size() ;i++){
			if(oldanswer!=-1&&strZone[(oldanswer-1)/2].charAt(oldanswer%2) == '1')
			{
				if(Variable.DEBUG_MODE)
					Log.d("oldanswer", "1209 oldswer the same="+oldanswer);
				return;
			}
			if(oldanswer2!=-1&&strZone[(oldanswer2-1)/2].charAt(oldanswer2%2) == '1')
			{
				if(Variable.DEBUG_MODE)
					Log.d("oldanswer", "1209 oldswer2 the same= "+oldanswer2);
				return;
			}
			final int tmp = nowTopics.get(0).get(i);
			if(Variable.DEBUG_MODE)
			{
			Log.d("oldanswer2", "1209 i= "+i);
			Log.d("oldanswer2", "1209 tmp="+tmp);
			}
			if(strZone[(tmp-1)/2].charAt(tmp%2) == '1'){//the device open


				if(Variable.DEBUG_MODE)
				{
				Log.d("oldanswer2", "1209 nowTopics.get(0).size()= "+nowTopics.get(0).size());
				Log.d("oldanswer2", "1209 i= "+i);
				Log.d("oldanswer2", "1209 tmp="+tmp);
				}
				// A topic of size two has had no hit yet, so this first hit goes to oldanswer;
				// later hits and one-device topics go to oldanswer2.
				if(nowTopics.get(0).size()==2)
				{
					oldanswer=tmp;
					if(Variable.DEBUG_MODE)
						Log.d("oldanswer", "1209 oldswer set = "+oldanswer);
				}
				else
				{
					oldanswer2=tmp;
					if(Variable.DEBUG_MODE)
						Log.d("oldanswer", "1209 oldswer2 set = "+oldanswer2);
				}

				
				lastPat = str;
				// Removing the hit device shortens the topic; the hand tip at the same index is
				// cancelled next.
				nowTopics.get(0).remove(i);
				gameActivity.runOnUiThread(new Runnable() {							
					@Override
					public void run() {

						gameActivity.deviceView[tmp-1].setBackgroundDrawable(null);

					}
				});
				((CoordTipRunnable)tipRunnable).Cancel(i);
				
				// With devices left and at most two pressed, the hit device is dimmed and the
				// method waits for the next report. With none left the topic is complete and
				// onProblemNum counts down, playing sound 1 unless this was the set's last topic.
				if(nowTopics.get(0).size() > 0){
					if(pat <= 2)
					{
						ModuleClass.setDeviceColor((tmp),No_Light,Constant_Light);
						return;
					}
				}
				else{
					ModuleClass.setDeviceColor(No_Light);
					onProblemNum--;
					if(onProblemNum>0)
					Variable.sound.play(1);
				}
			}		

		}
		((CoordTipRunnable)tipRunnable).Cancel();

		// Reaching here means the topic was either completed or judged a miss, because a device
		// was left unhit or more than two were pressed.
		nowState = State.Init;
		if(nowTopics.get(0).size()==0)
		{
			Variable.NowActivity.UpdatedInterface("Send2D");
			nowTopics.remove(0);
			// More topics remain in the set, so the next one is shown at once, without the result
			// image.
			if(nowTopics.size() > 0){//next problem			
				tipHandler.postDelayed(tipRunnable, TipSeconds);
				setProblem();
				return;
			}
			else{//finish all problem
				oldanswer=-1;
				oldanswer2=-1;
				// The whole set is done, so levelSum is added to sum once per set.
				sum+=levelSum;
				gameActivity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						
						game_efImg.setImageResource(R.drawable.game_ef_a_o);
						
						Variable.NowActivity.UpdatedInterface("Answer-0");
					}
				});
			}
		}
		else 
		{
			
			// A miss forces onProblemNum to 0, so the next setProblem discards the rest of the set
			// and builds a new one.
			oldanswer=-1;
			oldanswer2=-1;
			onProblemNum=0;
			gameActivity.runOnUiThread(new Runnable() {					
				@Override
				public void run() {
					game_efImg.setImageResource(R.drawable.game_ef_a_x);//if the answer is wrong to show the answer_x image 
					
					Variable.NowActivity.UpdatedInterface("Answer-1");
				}
			});
		}
		
		if(nowTopics.size() > 0){
			gameActivity.runOnUiThread(new Runnable() {	
				@Override
				public void run() {
					for(int i=0; i < nowTopics.get(0).size() ;i++){
						gameActivity.deviceView[nowTopics.get(0).get(i)-1].setBackgroundDrawable(null);
					}
				}
			});
		}

		ModuleClass.setDeviceColor(No_Light);
		// After DelayedProblem the result image is cleared and, if nothing has moved the state out
		// of Init in the meantime, the next problem is shown.
		tipHandler.postDelayed(new Runnable() {
			public void run() {
				
				game_efImg.setImageDrawable(null);	
				if(nowState==State.Init){
					tipHandler.postDelayed(tipRunnable, TipSeconds);
					setProblem();
				}
			}
		}, DelayedProblem);


	}


	@Override
	public void WaitPat(){
		nowState=State.Wait;
		// The timer starts only while the set is untouched, before its first topic is cleared.
		if(onProblemNum == ProblemSum)
		{
			startTimer();	
		}
	}


	public void PlayerWaitPatSound()
	{
	}


	/**
	 * Gives the devices of the first topic pColor and the rest oColor; with no topics left, the
	 * stored colours stay unchanged but are still sent.
	 */
	public void setDeviceColor(String pColor,String oColor){
		String str="";
		for(int i = 0 ; i< ModuleClass.deviceColor.length ;i++){
			for (int ColorIndex = 0; nowTopics.size() > 0 && ColorIndex < nowTopics.get(0).size(); ColorIndex++) {
				if (i == nowTopics.get(0).get(ColorIndex)-1) 
				{						
					ModuleClass.deviceColor[i] = pColor;
					break;
				}
				ModuleClass.deviceColor[i] = oColor;
			}
		}
		for(int i = 0 ; i< 8 ;i++){
			str = str + ModuleClass.deviceColor[2*i+1];  
			str = str + ModuleClass.deviceColor[2*i]; 
			if(i < 7)
				str = str + ",";				
		}
		if(Variable.DEBUG_MODE)
		Log.d("coordination", "alex setDeviceColor(String color,String otherColor) 3a");
		Variable.protocol_App.Send_3A(str);
	}

	@Override
	public void setLevel(int level) { 
		// Levels above 10 are clamped to 10. The bands give levelSum 8 for levels 1–4, 10 for 5–7,
		// 12 for 8–9 and 5 for 10. Levels below 1 match no case and leave randDevice as it was.
		int leve1_Max=4;
		int leve2_Max=7;
		int leve3_Max=9;
		if(level>10) level=10;
		
		if(level<=leve1_Max)
		{
			levelSum=8f;
		}
		else if(level<=leve2_Max){
			levelSum=10f;
		}
		
		else if(level<leve3_Max+1)
			levelSum=12f;
			
		else levelSum=5f;
		
		switch(level){
		
		// Levels 1 to 4 use one row of eight, so each device is its own topic, in the listed
		// order.
		case 1:
			randDevice =new int[][][]{{{13,14,15,16,
								   1,2,3,4}}};
			
			break;
		case 2:
			randDevice =new int[][][]{{{16,12,8,4,
				  13,9,5,1}}};
			break;
		case 3:
			randDevice =new int[][][]{{{13,1,14,2,
				  15,3,16,4}}};
			break;
		case 4:
			randDevice =new int[][][]{{{16,13,12,9,
				  8,5,4,1}}};
			break;
		case 5:
			
			randDevice =new int[][][]{{{13,14,15,16},
								{1,2,3,4}}};
			break; 
		case 6:
			randDevice =new int[][][]{{{13,9,5,1},
				{16,12,8,4}}};
			break; 
		case 7:
			
			// Levels 7 to 9 list several groups, and setProblem picks one of them at random for
			// each set.
			randDevice =new int[][][]{{{13,14,15,16},
									{9,10,11,12}},					
									{{5,6,7,8},
									 {1,2,3,4}}};
			break;
		case 8:
			
			randDevice =new int[][][]{{{13,14,15,16},
									   {12,11,10,9}},
									  {{5,6,7,8},
									   {4,3,2,1}},
									  {{16,15,14,13},
									   {9,10,11,12}},
									  {{8,7,6,5},
									   {1,2,3,4}}
									   
									   };
			break;
		case 9:
			
			randDevice =new int[][][]{{{13,14,15,16},
									{4,3,2,1}},	
									{{16,15,14,13},
									   {1,2,3,4}},	
									{{9,10,11,12},
									 {8,7,6,5}},	
									{{12,11,10,9},
									 {5,6,7,8}},	
									{{13,14,15,16},
									   {8,7,6,5}},
									{{16,15,14,13},
									 {5,6,7,8}},
									{{9,10,11,12},
									 {4,3,2,1}},
									{{12,11,10,9},
									 {1,2,3,4}}};
											
													
			break;
		case 10:

			
			// Level 10's table is drawn from by row rather than by column; see setProblem.
			randDevice =new int[][][]{{{9,10,11,12,13,14,15,16},
		    
									   {1,2,3,4,5,6,7,8}}};
			break;
			

		}
		
	
	}

	@Override
	public void addScore(int correct, int error) {
		if(Variable.DEBUG_MODE)
		Log.d("", "correctcoord"+correct);
		int total=0;
		for(int i=0;i<correct;i++)
		{

			if(i<5) levelSum=12;
			else if(i<7) levelSum=8;
			else if(i<10) levelSum=6;
			else levelSum=2;
			total+=levelSum;
			if(Variable.DEBUG_MODE)
			Log.d("", "totalcoord"+total);
			
		}
		Score=total;
		if(Score>100) Score=100;

	}

	/**
	 * Tip posted on tipHandler that puts a waving hand over each device still to press in the
	 * first topic and blinks that device.
	 */
	public class CoordTipRunnable extends TipRunnable {
		private View[] handView;
		@Override
		public void run() {
			isRun = true;
			
			// Sized to the devices left, so a topic that is already partly hit shows hands only on
			// the rest.
			handView = new View[nowTopics.get(0).size()];
			if(handView.length == 0) {
				return;
			}			
			if(handPoint == null){
				setHandPoint();//setpoint
			}				
			
			Variable.sound.playGuideSound(Variable.guideSound.s16_1);
			for(int i=0; i < handView.length ;i++){
				num = nowTopics.get(0).get(i)-1;		
				handView[i] = new View(gameActivity);
				
				// handPoint[num] holds left, top, width and height in unscaled units, which are
				// multiplied by the activity's scaling factors.
				FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams((int)(handPoint[num][2]*GameActivity.ScalingW),(int)(handPoint[num][3]*GameActivity.ScalingH));
				lp1.leftMargin =  (int)(handPoint[num][0]*GameActivity.ScalingW);//getpoint
				lp1.topMargin =   (int)(handPoint[num][1]*GameActivity.ScalingH);
				handView[i].setLayoutParams(lp1);	
				// Devices listed in isRight (1-based) get the right hand, which swings from 30
				// degrees about its bottom-right corner; the others get the left hand, which
				// swings from -30 about its bottom-left corner.
				boolean issetHandLeft=true;
				for(int ii=0; ii < isRight.length ;ii++){
					if(num==isRight[ii]-1)
					{
						issetHandLeft=false;
						break;
					}
					
				}
				if(issetHandLeft){
					handView[i].setBackgroundResource(R.drawable.game_ef_b_hand_l);	
					rotate= new RotateAnimation(-30f, 0f, RotateAnimation.RELATIVE_TO_SELF, 0f, RotateAnimation.RELATIVE_TO_SELF, 1f);
				}
				else{
					handView[i].setBackgroundResource(R.drawable.game_ef_b_hand_r);	
					rotate= new RotateAnimation(30f, 0f, RotateAnimation.RELATIVE_TO_SELF, 1f, RotateAnimation.RELATIVE_TO_SELF, 1f);				

				}
					// Each 300 ms swing reverses forever, and every repeat toggles the device view
					// between red and blank, so the device blinks in step with the hand.
					rotate.setDuration(300);			
					rotate.setRepeatMode(Animation.REVERSE);
					rotate.setRepeatCount(Animation.INFINITE);
					rotate.setInterpolator(AnimationUtils.loadInterpolator(gameActivity,android.R.anim.accelerate_interpolator));
					rotate.setAnimationListener(new Animation.AnimationListener() {
	
						boolean onShow = false;
						// num is reassigned on every loop pass, so the listener keeps its own
						// copy.
						int aniNum = num; 
	
						@Override
						public void onAnimationStart(Animation animation) {
							gameActivity.runOnUiThread(new Runnable() {								
								@Override
								public void run() {
									gameActivity.deviceView[aniNum].setBackgroundResource(redViewId[aniNum]);
									onShow = true;

									ModuleClass.setDeviceColor(aniNum+1,Red_Light,Constant_Light);									
								}
							});	
						}
	
						@Override
						public void onAnimationEnd(Animation animation) {
	
						}
	
						@Override
						public void onAnimationRepeat(Animation animation) {
							gameActivity.runOnUiThread(new Runnable() {								
								@Override
								public void run() {
									
									if(!onShow)
									{
										gameActivity.deviceView[aniNum].setBackgroundResource(redViewId[aniNum]);
										onShow = true;										
									}
									else{
										gameActivity.deviceView[aniNum].setBackgroundDrawable(null);
										onShow = false;	
									}
								}
							});
						}
					});
					GameFLayout.addView(handView[i]);
					handView[i].startAnimation(rotate);
				}
			}
	
		@Override
		public void Cancel() {
			if(isRun){
				gameActivity.runOnUiThread(new Runnable() {								
					@Override
					public void run() {				
						
						for(int j=0; j < handView.length ;j++){	
							
							handView[j].clearAnimation();
							GameFLayout.removeView(handView[j]);
						}
						handView = null;
					}
				});
				ModuleClass.setDeviceColor(Constant_Light);
			}
			isRun = false;
			tipHandler.removeCallbacks(this);
		}
		/**
		 * Removes only the hand at index num, which is used when one device of the topic is hit;
		 * the array itself is kept.
		 */
		public void Cancel(final int num) {
			if(handView != null){
				gameActivity.runOnUiThread(new Runnable() {								
					@Override
					public void run() {
						handView[num].clearAnimation();
						GameFLayout.removeView(handView[num]);
					}
				});
			}
		}
	}
	

}
