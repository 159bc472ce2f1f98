/*
 * Runs an attention round on a board of 16 lit devices. setLevel fixes how many red targets, blue
 * distractors and green lure flashes a round uses, and setProblem draws distinct red and blue
 * devices. ProblemRunnable then lights them, after a green lure flash when one is set, and starts
 * the timer. CheckAsk reads the comma-separated button state and clears pressed reds one by one;
 * the last red, or any other press, is handed to Game.CheckAsk. AttenTipRunnable, posted
 * TipSeconds after lighting, draws a waving hand over each remaining red and blinks it, and
 * setProblem cancels it before each new round.
 */
package com.dalrito.game;

import android.content.Context;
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

import java.util.Arrays;

public class AttentionGame extends Game{
	private int redLightNum = 0;
	/**
	 * Last button string that cleared a red; an identical repeat is ignored in CheckAsk.
	 */
	private String lastPat = "";
	private String lastPat2 = "a";
	private String lastPat3 = "b";
	private String lastPat4 = "c";
	/**
	 * Last four cleared red devices, newest first, with -1 meaning none; while any still reads
	 * pressed, CheckAsk ignores input, so a held button cannot count twice.
	 */
	private int oldAnswer = -1;
	private int oldAnswer2 = -1;
	private int oldAnswer3 = -1;
	private int oldAnswer4 = -1;
	/**
	 * Delay in ms between lighting the problem and showing the hand tip.
	 */
	private long TipSeconds = 3000;
	/**
	 * Blue distractor device numbers from 1 to 16; the array length is chosen per level in
	 * setLevel.
	 */
	private int[] blueLight;
	/**
	 * Number of blue devices flashed green before the problem lights; 0 skips the lure and its
	 * delay.
	 */
	private int deceiveLight;
	public AttentionGame(Context context) {
		super(context);
		nowGame = GameMode.AttentionGame;
		tipRunnable = new AttenTipRunnable();
	}
	
	/**
	 * Problem : Setup the topic of this game
	 */
	public void setProblem(){
		super.setProblem();
		// Drop a ProblemRunnable still pending from an earlier round so only this round's lighting
		// runs.
		Variable.TimerLoop.removeCallbacks(ProblemRunnable);
		nowTopics.clear();
		lastPat = "";
		lastPat2 = "a";
		lastPat3 = "b";
		lastPat4 = "c";
		oldAnswer = -1;
		oldAnswer2 = -1;
		oldAnswer3 = -1;
		oldAnswer4 = -1;
		boolean isRepeat = false;
		int icnt2 = 0;

		//Random set topic
		int x;
		// Draw random devices until redLightNum distinct reds are chosen; a repeated draw is
		// discarded and retried.
		do{
			x = (int)(Math.random() * randDevice.length);
			isRepeat = false;
			for(int y=0;y<nowTopics.size();y++){
				if(randDevice[x] == nowTopics.get(y)){
					isRepeat = true;
					break;
				}
			}
			if(!isRepeat){
				nowTopics.add(randDevice[x]);
			}
		}while(nowTopics.size() < redLightNum);

		//Random set blue light
		do{
			// Blue picks must differ from every red and from earlier blues; at most 4 reds plus 5
			// blues use 9 of 16 devices, so free devices always remain.
			x = (int)(Math.random() * randDevice.length);
			isRepeat = false;
			for(int y=0;y<nowTopics.size();y++){
				if(randDevice[x] == nowTopics.get(y)){
					isRepeat = true;
					break;
				}
			}
			if(!isRepeat){
				for(int y=0;y<icnt2;y++){
					if(randDevice[x] == blueLight[y]){
						isRepeat = true;
						break;
					}
				}
			}
			if(!isRepeat){
				blueLight[icnt2] = randDevice[x];
				icnt2++;
			}
		}while(icnt2 < blueLight.length);
		
		nowState = State.Wait;
		// Clear any hand tip and its pending post from the previous round.
		tipRunnable.Cancel();
		
		// Lure phase: all lights go off, then deceiveLight blue devices show green, and
		// ProblemRunnable follows after DelayedProblem (940 ms) so the lure is seen first.
		if(deceiveLight > 0){
			gameActivity.runOnUiThread(new Runnable(){
				public void run(){
					Arrays.fill(ModuleClass.deviceColor, No_Light);
					int x = -1;
					int icnt=0;
					do{
						int idx = (int)(Math.random() * blueLight.length);
						// A pick only counts when it differs from the previous pick, so the same
						// device is not lit twice in a row.
						if(x != blueLight[idx]){
							icnt++;
							x = blueLight[idx];
							gameActivity.deviceView[x-1].setBackgroundResource(blueViewId[x-1]);
							ModuleClass.deviceColor[x-1] = Green_Light;
						}
					}while(icnt < deceiveLight);
					
					ModuleClass.sendInstruction();
				}});	
			
    		Variable.TimerLoop.postDelayed(ProblemRunnable,DelayedProblem);
		}else{
			Variable.TimerLoop.post(ProblemRunnable);
		}
	}
	
	/**
	 * CheckAsk : Check the players' answer
	 * @param str : a string from the main game when player push the buttons
	 */
	public void CheckAsk(String str){
		Variable.sound.setStop();
		if(Variable.DEBUG_MODE){
			Log.d("atten","1209 str="+str);
		}

		// Each comma field covers a pair of devices: device n is read at
		// strs[(n-1)/2].charAt(n%2), so device 5 is strs[2].charAt(1) and device 6 is
		// strs[2].charAt(0).
		String strs[] = str.split(",");

		if(lastPat.equals(str)){
			return;
		}
		if(Variable.DEBUG_MODE){
			Log.d("atten","1209---- str="+str);
		}
		// A press is ignored while any of the last four cleared reds still reads '1'.
		if(oldAnswer != -1 && strs[(oldAnswer-1) / 2].charAt(oldAnswer % 2) == '1'){
			return;
		}
		if(oldAnswer2 != -1 && strs[(oldAnswer2-1) / 2].charAt(oldAnswer2 % 2) == '1'){
			return;
		}
		if(oldAnswer3 != -1 && strs[(oldAnswer3-1) / 2].charAt(oldAnswer3 % 2) == '1'){
			return;
		}
		if(oldAnswer4 != -1 && strs[(oldAnswer4-1) / 2].charAt(oldAnswer4 % 2) == '1'){
			return;
		}
		
		// A red is only cleared here while two or more remain; the final red, or a press on no
		// red, goes on to Game.CheckAsk.
		if(nowTopics.size() > 1){
			if(Variable.DEBUG_MODE){
				Log.d("Game","CheckAsk");
			}
			for(int x=0;x<nowTopics.size();x++){
				final int tmp = nowTopics.get(x);
				// The first pressed red in list order is cleared, and shifting the oldAnswer
				// fields keeps the four most recent.
				if(strs[(tmp-1) / 2].charAt(tmp % 2)=='1'){
					oldAnswer4 = oldAnswer3;
					oldAnswer3 = oldAnswer2;
					oldAnswer2 = oldAnswer;
					oldAnswer = tmp;
					lastPat = str;
					
					if(Variable.DEBUG_MODE){
						Log.d("Game","1209 press right----");
						Log.d("Game","1209 press oldAnswer="+oldAnswer);
						Log.d("Game","1209 press oldAnswer2="+oldAnswer2);
						Log.d("Game","1209 press oldAnswer3="+oldAnswer3);
						Log.d("Game","1209 press oldAnswer4="+oldAnswer4);
					}
					// Removing index x before Cancel(x) keeps nowTopics and handView in the same
					// order.
					nowTopics.remove(x);
					
					gameActivity.runOnUiThread(new Runnable(){
						public void run(){
							gameActivity.deviceView[tmp-1].setBackgroundDrawable(null);
						}
					});
					((AttenTipRunnable)tipRunnable).Cancel(x);
					ModuleClass.setDeviceColor(tmp, No_Light,
							Constant_Light);
					return;
				}else{
					if(Variable.DEBUG_MODE){
						Log.d("Game","1209 press error----");
						Log.d("Game","1209 tmp="+tmp);
					}
				}
			}
		}
		
		// Blue views are cleared on screen before the base class judges the press.
		gameActivity.runOnUiThread(new Runnable(){
			public void run(){
				for(int x=0;x<blueLight.length;x++){
					if(blueLight[x]-1 >= 0){
						gameActivity.deviceView[blueLight[x]-1].setBackgroundDrawable(null);
					}
				}
			}
		});
		
		super.CheckAsk(str);
	}
	
	private Runnable ProblemRunnable = new Runnable(){
		public void run(){
			setDeviceColor();
    		// The tip draws one hand per red, so it is only scheduled when reds remain.
    		if(nowTopics.size()>0){
    			tipHandler.postDelayed(tipRunnable, TipSeconds);
    		}
    		startTimer();
		}
	};
	
	/**
	 * Marks reds over blues over dark on both screen and devices, then sends all 16 colors as 8
	 * comma fields.
	 */
	public void setDeviceColor(){
		boolean isRed,isBlue;
		int x,y;
		for(x=0;x<ModuleClass.deviceColor.length;x++){
			isRed = false;
			for(y=0;y<nowTopics.size();y++){
				if(x == nowTopics.get(y)-1){
					isRed = true;
					break;
				}
			}
			
			isBlue = false;
			for(y=0;y<blueLight.length;y++){
				if(!isRed){
					if(x == blueLight[y]-1){
						isBlue = true;
						break;
					} 
				}
			}
			
			if(isRed == true){
				ModuleClass.deviceColor[x] = Red_Light;
				gameActivity.deviceView[x].setBackgroundResource(redViewId[x]);
				if(Variable.DEBUG_MODE){
					Log.d("RED","red is push---------------------------------");
				}
			}else 
				if(isBlue){
				ModuleClass.deviceColor[x] = Blue_Light;
				gameActivity.deviceView[x].setBackgroundResource(blueViewId[x]);
			}else{
				ModuleClass.deviceColor[x] = No_Light;
				gameActivity.deviceView[x].setBackgroundDrawable(null);
			}
		}
		
		String st = "";
		// Each field lists the even device before the odd one: x=0 gives deviceColor[1] then
		// deviceColor[0], matching CheckAsk's charAt(n%2) reading.
		for(x=0;x<8;x++){
			st += ModuleClass.deviceColor[x*2+1];
			st += ModuleClass.deviceColor[x*2];
			if(x < 7){
				st += ",";
			}
		}
		Variable.protocol_App.Send_3A(st);
	}
	
	/**
	 * Paints reds with forTopics and every other device with otherDevice; with nowTopics empty the
	 * inner loop never runs and deviceColor keeps its previous values.
	 */
	public void setDeviceColor(String forTopics, String otherDevice){
		int x,y;
		for(x=0;x<ModuleClass.deviceColor.length;x++){
			for(y=0;y<nowTopics.size();y++){
				if(x == nowTopics.get(y)-1){
					ModuleClass.deviceColor[x] = forTopics;
					break;
				}else{
					ModuleClass.deviceColor[x] = otherDevice;
				}
			}
		}
		
		String st = "";
		for(x=0;x<8;x++){
			st += ModuleClass.deviceColor[x*2+1];
			st += ModuleClass.deviceColor[x*2];
			if(x < 7){
				st += ",";
			}
		}
		Variable.protocol_App.Send_3A(st);
	}
	
	/* Base on ProblemLevel set into setProblem() */
	public void setLevel(int ProblemLevel){
		// Levels above 10 play as level 10.
		DelayedProblem = 940;
		if(ProblemLevel > 10){
			ProblemLevel = 10;
		}
		// Blue count: 1 at level 1; 2 at levels 2, 4, 5 and 7; 3 at levels 3, 6 and 8; 4 at level
		// 9; 5 at level 10.
		switch(ProblemLevel){
		case 1:blueLight = new int[1];break;
		case 2:
		case 4:
		case 5:
		case 7:blueLight = new int[2];break;
		case 3:
		case 6:
		case 8:blueLight = new int[3];break;
		case 9:blueLight = new int[4];break;
		case 10:blueLight = new int[5];break;
		}
		// Reds grow with level: 1 below 3, 2 for 3–4, 3 for 5–6, 4 from 7; level 6 thus lights 3
		// reds and 3 blues after one green lure.
		if(ProblemLevel < 3){
			deceiveLight = 0;
			levelSum = 1.1f;
			redLightNum = 1;
		}else
			if(ProblemLevel < 5){
			deceiveLight = 1;
			levelSum = 2.0f;
			redLightNum = 2;
		}else
			if(ProblemLevel < 7){
			deceiveLight = 1;
			levelSum = 2.5f;
			redLightNum = 3;
		}else
			if(ProblemLevel >= 7){
			deceiveLight = 1;
			levelSum = 3f;
			redLightNum = 4;
		}
		randDevice = new int[]{1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16};
	}
	
	/**
	 * addScore : Add score, capped at 100
	 * @param count : number of topic
	 * @param second : player's time in second unit
	 */
	public void addScore(int count, int second){
		// The first 10 topics earn 6 each, the next 7 earn 5, later ones 1, with levelSum reused
		// as the per-topic value; count 12 gives 60+10=70, and count 22 reaches the cap of 100.
		int sum = 0;
		for(int x=0;x<count;x++){
			if(x < 10){
				levelSum = 6;
			}else
				if(x < 17){
				levelSum = 5;
			}else{
				levelSum = 1;
			}
			
			sum += levelSum;
		}
		Score = sum > 100 ? 100 : sum;
	}
	
	/**
	 * Tip shown TipSeconds after the problem lights, with one waving hand per remaining red kept
	 * in nowTopics order so Cancel(int) can drop one by the same index.
	 */
	public class AttenTipRunnable extends Game.TipRunnable{
		private View[] handView;
		
		public void run(){
			isRun = true;
			handView = new View[nowTopics.size()];
			if(Variable.DEBUG_MODE){
				Log.d("Game","nowTopics size:"+nowTopics.size());			
			}
			// With no reds there is no hand, but isRun stays true, so Cancel still turns the
			// lights off.
			if(handView.length == 0){
				return;
			}
			
			if(handPoint == null){
				setHandPoint();
			}
			
			Variable.sound.playGuideSound(Variable.guideSound.s12);
			boolean isleft;
			for(int x=0;x<handView.length;x++){
				num = nowTopics.get(x)-1;
				handView[x] = new View(gameActivity);
				// handPoint[num] supplies left, top, width and height, scaled by the screen
				// factors.
				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams((int)(handPoint[num][2]*GameActivity.ScalingW),(int)(handPoint[num][3]*GameActivity.ScalingH));
				param.leftMargin = (int)(handPoint[num][0]*GameActivity.ScalingW);
				param.topMargin = (int)(handPoint[num][1]*GameActivity.ScalingH);
				handView[x].setLayoutParams(param);
				
				isleft = true;
				// Devices listed in isRight get a right hand; all others get a left hand.
				for(int y=0;y<isRight.length;y++){
					if(num == isRight[y]-1){
						isleft = false;
						break;
					}
				}
				
				if(isleft){
					handView[x].setBackgroundResource(R.drawable.game_ef_b_hand_l);
					// Swings from -30 degrees back to 0 about the view's bottom-left corner; the
					// right hand mirrors this about its bottom-right corner.
					rotate = new RotateAnimation(-30,0,RotateAnimation.RELATIVE_TO_SELF,0,RotateAnimation.RELATIVE_TO_SELF,1);
				}else{
					handView[x].setBackgroundResource(R.drawable.game_ef_b_hand_r);
					rotate = new RotateAnimation(30,0,RotateAnimation.RELATIVE_TO_SELF,1,RotateAnimation.RELATIVE_TO_SELF,1);
				}
				
				// Each 300 ms swing reverses indefinitely until clearAnimation in Cancel.
				rotate.setDuration(300);
				rotate.setRepeatMode(Animation.REVERSE);
				rotate.setRepeatCount(Animation.INFINITE);
				rotate.setInterpolator(AnimationUtils.loadInterpolator(gameActivity, android.R.anim.accelerate_interpolator));
				rotate.setAnimationListener(new Animation.AnimationListener(){
					private boolean onShow = false;
					// num is a shared field the loop keeps changing, so each listener copies its
					// own device index.
					private int aniNum = num;
					public void onAnimationEnd(Animation arg0) {}

					// Each repeat toggles the red image on the device view, so the target blinks
					// in time with the hand.
					public void onAnimationRepeat(Animation arg0) {
						gameActivity.runOnUiThread(new Runnable(){
							public void run(){
								if(!onShow){
									gameActivity.deviceView[aniNum].setBackgroundResource(redViewId[aniNum]);
									onShow = true;
								}else{
									gameActivity.deviceView[aniNum].setBackgroundDrawable(null);
									onShow = false;
								}
							}
						});
						
					}

					public void onAnimationStart(Animation arg0) {}
					
				});
				
				GameFLayout.addView(handView[x]);
				handView[x].startAnimation(rotate);
			}
		}
		
		/**
		 * Ends the tip: removes every hand on the UI thread, turns all device lights off if the
		 * tip ran, and drops pending ProblemRunnable and tip posts.
		 */
		public void Cancel(){
			if(isRun){
				gameActivity.runOnUiThread(new Runnable(){
					public void run(){
						try{
							if(handView!=null){
								for(int x=0;x<handView.length;x++){
									handView[x].clearAnimation();
									GameFLayout.removeView(handView[x]);
								}
							}
							handView = null;
						}catch(Exception e){
							if(Variable.DEBUG_MODE){
								Log.e("20190709","error msg:"+e.getMessage().toString());
							}
						}
						
					}
				});
				
				ModuleClass.setDeviceColor(No_Light);
			}
			Variable.TimerLoop.removeCallbacks(ProblemRunnable);
			isRun = false;
			tipHandler.removeCallbacks(this);	
		}
		
		/**
		 * num is the red's index in nowTopics, not a device number; its hand also leaves handView,
		 * so that both keep the same order.
		 */
		public void Cancel(int num){
			// Before the tip has run, handView is null and there is nothing to remove.
			if(handView != null){
				final View hand = handView[num];
				// The hand is taken before the shift so the right view is removed later; with
				// length 3 and num 1, element 2 moves to slot 1 and the array is trimmed to 2.
				System.arraycopy(handView, num + 1, handView, num, handView.length - num - 1);
				handView = Arrays.copyOf(handView, handView.length - 1);
				gameActivity.runOnUiThread(new Runnable(){
					public void run(){
						hand.clearAnimation();
						GameFLayout.removeView(hand);
					}
				});
			}
		}
	}
}
