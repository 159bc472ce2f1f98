/*
 * Runs a two-team reaction race on a 16-device board: setProblem lights four red and four blue
 * devices, CheckAsk reads the button report sent back by the devices, and SetShowLight or
 * pressGreenLight handle each hit. The shared int array randDevice holds the colour code of every
 * device. Changes to it are pushed to the hardware as a whole board through sendInstruction, while
 * the matching device views are redrawn on the UI thread. A hit on a red or blue light clears it
 * and lights a new one on the other side, sometimes green for one second; pressing a green light
 * instead lights up to two more devices on the pressed device's own side. After each move
 * CheckWinner counts the empty devices on both sides, ends the game when the side opposite the hit
 * is full, and otherwise sets Winner to the side that is ahead, or to 2 for a tie.
 */
package com.dalrito.game;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dalrito.library.ModuleClass;
import com.dalrito.library.Variable;

import java.util.Random;

public class AttentionPKGame extends Game {
	/**
	 * Empty-device counts of the red and blue sides as CheckWinner last recorded them; 4 matches a
	 * fresh setProblem, which lights four of each side's eight devices.
	 */
	private int play1Empty = 4;
	private int play2Empty = 4;
	private int redStep = 1;
	private int blueStep = 2;
	private int redWin = 1;
	private int blueWin = 1;
	/**
	 * Devices of the red side. In the Send_3APK text, group k covers devices 2k and 2k+1, and
	 * these are the devices of groups 0, 2, 4 and 6, so CheckAsk treats even groups as red.
	 */
	private int[] resultRed_ = { 0, 1, 4, 5, 8, 9, 12, 13 };
	/**
	 * Devices of the blue side, those of the odd groups 1, 3, 5 and 7.
	 */
	private int[] resultblue_ = { 2, 3, 6, 7, 10, 11, 14, 15 };

	public AttentionPKGame(Context c) {
		super(c);
		nowGame = GameMode.ReactionPKGame;
	}

	// CDR
	// setProblem是用於新的一個game時，Android Device要隨機亮燈，並存入一array:randDevice,代表著哪個位置為igno or wishnu
	// 為了等下CDR device 每次按下按鈕時，判斷是否按錯
	@Override
	public void setProblem() {
		// randDevice: 0-empty, 1-red, 2-blue, 3-green
		super.setProblem();
		// Colour code per device, filled from the picks below, then sent to the devices and copied
		// into randDevice.
		int[] result = new int[16];
		Random random = new Random();
		int[] red = { 0, 1, 4, 5, 8, 9, 12, 13 };

		// Swaps each slot with a random slot of the eight. Only red[1] to red[4] are used
		// afterwards, so the positions left in red[0] and red[5..7] stay dark.
		for (int i = 0; i < red.length; i++) {
			int ranInt = random.nextInt(8);// 0~7
			int a = red[ranInt];
			red[ranInt] = red[i];
			red[i] = a;
		}
		int[] blue = { 2, 3, 6, 7, 10, 11, 14, 15 };
		// the 1、2、3、4 index of blue just for topic
		// each picked red position gets a paired blue position
		for (int i = 1; i < 5; i++) {

			// Red position p pairs with blue (p + 10) mod 16, e.g. 4 -> 14 and 9 -> 3. Distinct
			// red picks therefore give four distinct blue ones, and only blue[1..4] are used.
			if (red[i] == 0)
				blue[i] = 10;
			if (red[i] == 1)
				blue[i] = 11;

			if (red[i] == 4)
				blue[i] = 14;
			if (red[i] == 5)
				blue[i] = 15;
			if (red[i] == 8)
				blue[i] = 2;
			if (red[i] == 9)
				blue[i] = 3;

			if (red[i] == 12)
				blue[i] = 6;
			if (red[i] == 13)
				blue[i] = 7;

		}

		// nowTopics holds the four red picks first and the four paired blue picks after them; the
		// UI loop below relies on that order, using red for i < 4 and blue otherwise.
		nowTopics.clear();
		nowTopics.add(red[1]);
		nowTopics.add(red[2]);
		nowTopics.add(red[3]);
		nowTopics.add(red[4]);
		nowTopics.add(blue[1]);
		nowTopics.add(blue[2]);
		nowTopics.add(blue[3]);
		nowTopics.add(blue[4]);
		// Views may only be touched on the UI thread, so the backgrounds are set in a posted
		// runnable that reads nowTopics when it runs.
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < 8; i++) {
					int tmp = nowTopics.get(i);
					if (i < 4)
						gameActivity.deviceView[tmp]
								.setBackgroundResource(redViewId[tmp]);
					else
						gameActivity.deviceView[tmp]
								.setBackgroundResource(blueViewId[tmp]);
				}
			}
		});

		// Marks each device 1 for a red pick, 2 for a paired blue pick and 0 otherwise. The two
		// sets never overlap, because red indices leave remainder 0 or 1 when divided by 4 and
		// blue ones 2 or 3. Example: red picks 4 and 9 give result[4]=1, result[14]=2, result[9]=1
		// and result[3]=2.
		for (int i = 0; i < 16; i++) {
			boolean isYes = false;
			for (int j = 1; j < 5; j++) {
				if (i == red[j]) {
					isYes = true;
					result[i] = 1; // 属于红玩家
					break;
				} else if (i == blue[j]) {
					isYes = true;
					result[i] = 2; // 蓝玩家
					break;
				}
			}

			if (!isYes) {
				result[i] = 0;
			}
		}

		for (int i = 0; i < 16; i++) {
			if (Variable.DEBUG_MODE)
				Log.d("result", "str2" + result[i]);
		}

		String str = "";
		// Each group puts the higher index first: group k is result[2k+1] then result[2k], so
		// result[0]=1 and result[1]=0 give "01". Eight groups joined by commas are the layout CheckAsk
		// splits back.
		str += str + result[1];
		str += result[0];
		str += ",";
		str = str + result[3];
		str += result[2];
		str += ",";
		str = str + result[5];
		str += result[4];
		str += ",";
		str = str + result[7];
		str += result[6];
		str += ",";
		str = str + result[9];
		str += result[8];
		str += ",";
		str = str + result[11];
		str += result[10];
		str += ",";
		str = str + result[13];
		str += result[12];
		str += ",";
		str = str + result[15];
		str += result[14];
		// android to device
		if (Variable.DEBUG_MODE)
			Log.d("result", "str" + str);

		// Sends the starting board; the same values are then copied into randDevice, which
		// CheckAsk and the hit handlers update from here on.
		Variable.protocol_App.Send_3APK(str);
		randDevice = new int[16]; // 寫到randdevice
		for (int i = 0; i < 16; i++) {
			randDevice[i] = result[i];
		}
	}

	// reaction
	public void setProblem1() {
		// randDevice: 0-empty, 1-red, 2-blue, 3-green
		super.setProblem();
		int[] result = new int[16];
		Random random = new Random();
		int[] red = { 0, 1, 2, 3, 4, 5, 6, 7 }; // red，就是這些id表示可是紅色的LED燈號

		// Same shuffle as setProblem, but over devices 0-7, so the red side is the first half of
		// the board and the blue side the second half, the layout CheckWinner1 and GetEmpty1 count
		// on.
		for (int i = 0; i < red.length; i++) {
			int ranInt = random.nextInt(8);// 0~7
			int a = red[ranInt];
			red[ranInt] = red[i];
			red[i] = a;
		}
		// Red p in 0-3 pairs with p+12 and p in 4-7 with p+4, e.g. 2 -> 14 and 6 -> 10. Only
		// blue[1..4] are overwritten and used.
		int[] blue = { 8, 9, 10, 11, 12, 13, 14, 15 };
		for (int i = 1; i < 5; i++) { // 這裡是要先決定OK/Answer的位置囉!
			// 這裡是一對一對選的唷
			// 都是隨機亮出來的
			if (red[i] == 0)
				blue[i] = 12;
			if (red[i] == 1)
				blue[i] = 13;
			if (red[i] == 2)
				blue[i] = 14;
			if (red[i] == 3)
				blue[i] = 15;
			if (red[i] == 4)
				blue[i] = 8;
			if (red[i] == 5)
				blue[i] = 9;
			if (red[i] == 6)
				blue[i] = 10;
			if (red[i] == 7)
				blue[i] = 11;
		}

		nowTopics.clear();
		nowTopics.add(red[1]);
		nowTopics.add(red[2]);
		nowTopics.add(red[3]);
		nowTopics.add(red[4]);
		nowTopics.add(blue[1]);
		nowTopics.add(blue[2]);
		nowTopics.add(blue[3]);
		nowTopics.add(blue[4]);
		gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < 8; i++) {
					int tmp = nowTopics.get(i);
					if (i < 4)
						gameActivity.deviceView[tmp]
								.setBackgroundResource(redViewId[tmp]);
					else
						gameActivity.deviceView[tmp]
								.setBackgroundResource(blueViewId[tmp]);
				}
			}
		});

		// Red and blue are marked in two passes because the halves are contiguous: 0-7 can only be
		// 1 or 0, and 8-15 only 2 or 0. Example: red picks 2 and 6 give result[2]=1, result[14]=2,
		// result[6]=1 and result[10]=2.
		for (int i = 0; i <= 7; i++) { // 基本上有亮的都設1 Red, and ps 0-7為紅色燈
			boolean isYes = false;
			for (int j = 1; j < 5; j++) {
				if (i == red[j]) {
					if (Variable.DEBUG_MODE)
						Log.d("RABBITS", "i" + i + "  result" + red[j]);
					isYes = true;
					result[i] = 1;
					break;
				}
			}

			if (!isYes) {
				if (Variable.DEBUG_MODE)
					Log.d("RABBITS", "i" + i);
				result[i] = 0;
			}
		}

		for (int i = 8; i < 16; i++) { // i=8 to 15, 基本上都設2, and ps 8-15為籃色燈
			boolean isYes = false;
			for (int j = 1; j < 5; j++) {
				if (i == blue[j]) {
					if (Variable.DEBUG_MODE)
						Log.d("RABBITS", "i" + i + "  result" + red[j]);
					isYes = true;
					result[i] = 2;
					break;
				}

			}

			if (!isYes) {
				if (Variable.DEBUG_MODE)
					Log.d("RABBITS", "i" + i);
				result[i] = 0;
			}
		}

		for (int i = 0; i < 16; i++) {
			if (Variable.DEBUG_MODE)
				Log.d("result", "str2" + result[i]);
		}

		// Uses the same high-index-first group order as setProblem, so groups 0 to 3 carry the red
		// half and groups 4 to 7 the blue half.
		String str = "";
		str += str + result[1];
		str += result[0];
		str += ",";
		str = str + result[3];
		str += result[2];
		str += ",";
		str = str + result[5];
		str += result[4];
		str += ",";
		str = str + result[7];
		str += result[6];
		str += ",";
		str = str + result[9];
		str += result[8];
		str += ",";
		str = str + result[11];
		str += result[10];
		str += ",";
		str = str + result[13];
		str += result[12];
		str += ",";
		str = str + result[15];
		str += result[14];
		// android to device
		if (Variable.DEBUG_MODE)
			Log.d("result", "str" + str);

		Variable.protocol_App.Send_3APK(str);
		randDevice = new int[16]; // 紀錄這些燈要顯示哪些顏色
		for (int i = 0; i < 16; i++) {
			randDevice[i] = result[i];
		}
	}

	@Override
	public void addScore(int teamNum, int score) {
		// Ignores teamNum and score and always sets Score to 0; hits are counted in PK_Red and
		// PK_Blue by CheckAsk.
		Score = 0;
	}

	// handles the button report from the device, two digits per device pair
	@Override
	public void CheckAsk(String str) {
		// Expects up to eight comma-separated groups of at least two characters each, one per
		// device pair, in the sendInstruction order. A ninth group would index randDevice beyond
		// 15, and a shorter group makes charAt throw StringIndexOutOfBoundsException.
		String[] strAry = str.split(",");
		for (int i = 0; i < strAry.length; i++) {
			if (Variable.DEBUG_MODE)
				Log.d("line", "strAry[" + i + "].charAt(0)"
						+ strAry[i].charAt(0));
			if (Variable.DEBUG_MODE)
				Log.d("line", "strAry[" + i + "].charAt(1)"
						+ strAry[i].charAt(1));
			// A pair with no pressed button changes nothing.
			if (strAry[i].equals("00")) {
				continue;
			}
			boolean isRed = false;
			// Even groups hold red-side devices (resultRed_) and odd groups hold blue-side ones,
			// so the group number alone decides which team scores and which side SetShowLight
			// treats as hit.
			if (i == 0 || i % 2 == 0) {
				// team red
				isRed = true;
			}
			else {
				// team blue
				isRed = false;
			}

			// The first character is the higher device of the pair, matching setProblem. Example:
			// group 2 reading "10" means device 5 was pressed; if randDevice[5] is 1, it is
			// cleared, PK_Red rises and SetShowLight(5, true) runs.
			if (strAry[i].charAt(0) == '1') {
				if (Variable.DEBUG_MODE)
					Log.d("line", "line++" + randDevice[i * 2 + 1]);
				if (randDevice[i * 2 + 1] == 1 || randDevice[i * 2 + 1] == 2) {
					// Cleared before SetShowLight, so that CheckWinner already counts the freed
					// slot on this side.
					randDevice[i * 2 + 1] = 0;
					if (isRed) PK_Red++;
					else PK_Blue++;

					SetShowLight(i * 2 + 1, isRed);
				}

				else if (randDevice[i * 2 + 1] == 3) { // pressGreenLight
					// A green light scores nothing; it is cleared and handed to pressGreenLight.
					randDevice[i * 2 + 1] = 0;
					pressGreenLight(i * 2 + 1, isRed);
				}
			}
			// The second character is the lower device of the pair, 2i, handled the same way as
			// the first.
			if (strAry[i].charAt(1) == '1') {
				if (Variable.DEBUG_MODE)
					Log.d("line", "line++" + randDevice[i * 2]);
				if (randDevice[i * 2] == 1 || randDevice[i * 2] == 2) {
					randDevice[i * 2] = 0;
					if (isRed) PK_Red++;
					else PK_Blue++;

					SetShowLight(i * 2, isRed);
				}

				else if (randDevice[i * 2] == 3) { // pressGreenLight
					randDevice[i * 2] = 0;
					pressGreenLight(i * 2, isRed);
				}
			}
		}
	}

	/**
	 * Reads the same report as CheckAsk, but passes true as the side to SetShowLight and
	 * pressGreenLight for every device. It scores by character position rather than by group: a
	 * hit in the first character raises PK_Red, and one in the second raises PK_Blue.
	 */
	public void CheckAsk1(String str) {
		String[] strAry = str.split(",");
		for (int i = 0; i < strAry.length; i++) {
			if (Variable.DEBUG_MODE)
				Log.d("line", "strAry[" + i + "].charAt(0)"
						+ strAry[i].charAt(0));
			if (Variable.DEBUG_MODE)
				Log.d("line", "strAry[" + i + "].charAt(1)"
						+ strAry[i].charAt(1));
			if (strAry[i].equals("00")) {
				continue;
			}

			if (strAry[i].charAt(0) == '1') {
				if (Variable.DEBUG_MODE)
					Log.d("line", "line++" + randDevice[i * 2 + 1]);
				if (randDevice[i * 2 + 1] == 1 || randDevice[i * 2 + 1] == 2) {
					randDevice[i * 2 + 1] = 0;
					SetShowLight(i * 2 + 1, true);
					PK_Red++;
				}

				else if (randDevice[i * 2 + 1] == 3) { // pressGreenLight
					randDevice[i * 2 + 1] = 0;
					pressGreenLight(i * 2 + 1, true);
				}
			}
			if (strAry[i].charAt(1) == '1') {
				if (Variable.DEBUG_MODE)
					Log.d("line", "line++" + randDevice[i * 2]);
				if (randDevice[i * 2] == 1 || randDevice[i * 2] == 2) {
					randDevice[i * 2] = 0;
					SetShowLight(i * 2, true);
					PK_Blue++;
				}
				else if (randDevice[i * 2] == 3) { // pressGreenLight
					randDevice[i * 2] = 0;
					pressGreenLight(i * 2, true);
				}
			}
		}
	}

	/**
	 * Counts empty devices on both sides after a hit on side isRed. If the side opposite the hit
	 * has none, it schedules the end-of-game show and returns true. Otherwise it stores the counts
	 * and sets Winner to 1 when the blue side has more empty devices, 0 when the red side has more
	 * and 2 on a tie, then returns false.
	 */
	private boolean CheckWinner(boolean isRed) { // true:red false:blue
		if (Variable.DEBUG_MODE) {
			Log.d("num--", "num++++" + isRed);
		}
		int empty = 0;
		if (isRed) { // ***** if red is true*****
			int[] array = resultblue_;
			for (int index : array) {// count empty
				if (randDevice[index] == 0) {
					empty++;
				}
			}
			int playerempty = 0;
			for (int index : resultRed_) { // count empty
				if (randDevice[index] == 0) {
					playerempty++;
				}
			}
			// Red hits have filled every blue-side device.
			if (empty == 0) {
				gameActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ModuleClass.setDeviceColor(No_Light);// game over
						// Created inside the UI runnable, so the Handler binds to the main
						// thread's Looper and both delayed runnables run on that thread.
						Handler han = new Handler();
						// After 1.5 s the devices get the two 4A signals and turn red, and
						// randDevice is filled with 1 and sent, so the whole board shows red.
						han.postDelayed(new Runnable() {// winner light
							@Override
							public void run() {
								Variable.protocol_App.Send_4A(1);
								Variable.protocol_App.Send_4A(0);
								ModuleClass.setDeviceColor(Red_Light);// game
																		// over
								randDevice = new int[] { 1, 1, 1, 1, 1, 1, 1,
										1, 1, 1, 1, 1, 1, 1, 1, 1 };
								sendInstruction();
							}
						}, 1500);
						
						// Posted with no delay, so Winner is set and "Answer-2" shown before the
						// 1.5 s light runnable. Winner only changes after CheckWinner has already
						// returned true.
						han.postDelayed(new Runnable() {// Score show
							@Override
							public void run() {
								Winner = 0;
								Variable.NowActivity
										.UpdatedInterface("Answer-2"); // reaction
							}
						}, 0);

					}
				});
				return true;
			}

			// reaction
			play2Empty = empty;//blue
			play1Empty = playerempty;//red
			if (Variable.DEBUG_MODE) {
				Log.d("winner", "blueempty+++" + empty);
			}
			
			// Example: 3 empty blue-side and 5 empty red-side devices give Winner 0, because red's
			// hits fill the blue side.
			if (play2Empty > play1Empty) {
				// player2 win
				Winner = 1;
			}
			else if (play2Empty < play1Empty) {
				// player1 win
				Winner = 0;
			}
			else if (play2Empty == play1Empty) {
				Winner = 2;
			}
			
			if (Variable.DEBUG_MODE) {
				Log.d("winner", "winner++" + Winner);
			}
			
		} else { // ****this function is blue occupied one grid .
			// Mirror of the red branch for a hit on the blue side: blue wins once the red side has
			// no empty device.
			int playerempty = 0; // in red.
			for (int index : resultRed_) { // count empty
				if (randDevice[index] == 0) {
					playerempty++;
				}
			}
			int[] array = resultblue_;
			for (int index : array) {// count empty
				if (randDevice[index] == 0) {
					empty++;
				}
			}
			if (playerempty == 0) { // no red space left
				gameActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Handler han = new Handler();
						// After 1.5 s the devices turn blue, and randDevice is filled with 2 and
						// sent; the zero-delay runnable below sets Winner to 1 and shows
						// "Answer-3" first.
						han.postDelayed(new Runnable() {
							@Override
							public void run() {
								Variable.protocol_App.Send_4A(1);
								Variable.protocol_App.Send_4A(0);
								ModuleClass.setDeviceColor(Blue_Light);// game
																		// over
								randDevice = new int[] { 2, 2, 2, 2, 2, 2, 2,
										2, 2, 2, 2, 2, 2, 2, 2, 2 };
								sendInstruction();
							}
						}, 1500);
						han.postDelayed(new Runnable() {

							@Override
							public void run() {
								Winner = 1;
								Variable.NowActivity
										.UpdatedInterface("Answer-3"); // reaction
							}
						}, 0);

					}
				});
				return true;
			}
			play2Empty = empty;
			play1Empty = playerempty;
			if (Variable.DEBUG_MODE) {
				Log.d("winner", "redempty+++" + playerempty);
			}
			
			if (play2Empty > play1Empty) {
				// player2 win
				Winner = 1;
			}
			else if (play2Empty < play1Empty) {
				// player1 win
				Winner = 0;
			}
			else if (play2Empty == play1Empty) {
				Winner = 2;
			}
			
			if (Variable.DEBUG_MODE) {
				Log.d("winner", "winner++" + Winner);
			}
		}
		return false;
	}

	/**
	 * Same rules as CheckWinner, but the side comes from the device number, and the sides are the
	 * halves 0-7 and 8-15 laid out by setProblem1. Example: num 3 counts as red and num 12 as
	 * blue.
	 */
	private boolean CheckWinner1(int num) { // num < 8:red otherwise:blue
		if (Variable.DEBUG_MODE) {
			Log.d("num--", "num++++" + num);
		}
		int empty = 0;
		if (num < 8) { // ***** if red *****
			for (int i=8;i<16;i++) {// count empty
				if (randDevice[i] == 0) {
					empty++;
				}
			}
			int playerempty = 0;
			for (int i=0;i<8;i++) { // count empty
				if (randDevice[i] == 0) {
					playerempty++;
				}
			}
			if (empty == 0) {
				gameActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ModuleClass.setDeviceColor(No_Light);// game over
						Handler han = new Handler();
						han.postDelayed(new Runnable() {// winner light
							@Override
							public void run() {
								Variable.protocol_App.Send_4A(1);
								Variable.protocol_App.Send_4A(0);
								ModuleClass.setDeviceColor(Red_Light);// game
																		// over
								randDevice = new int[] { 1, 1, 1, 1, 1, 1, 1,
										1, 1, 1, 1, 1, 1, 1, 1, 1 };
								sendInstruction();
							}
						}, 1500);

						han.postDelayed(new Runnable() {// Score show
							@Override
							public void run() {
								Winner = 0;
								Variable.NowActivity
										.UpdatedInterface("Answer-2"); // reaction
							}
						}, 0);

					}
				});
				return true;
			}

			// reaction
			play2Empty = empty;//blue
			play1Empty = playerempty;//red
			if (Variable.DEBUG_MODE) {
				Log.d("winner", "blueempty+++" + empty);
			}
			
			if (play2Empty > play1Empty) {
				// player2 win
				Winner = 1;
			}
			else if (play2Empty < play1Empty) {
				// player1 win
				Winner = 0;
			}
			else if (play2Empty == play1Empty) {
				Winner = 2;
			}
			
			if (Variable.DEBUG_MODE) {
				Log.d("winner", "winner++" + Winner);
			}
			
		} else { // ****this function is blue occupied one grid .
			int playerempty = 0; // in red.
			for (int i=0;i<8;i++) { // count empty
				if (randDevice[i] == 0) {
					playerempty++;
				}
			}
			for (int i=8;i<16;i++) {// count empty
				if (randDevice[i] == 0) {
					empty++;
				}
			}
			if (playerempty == 0) { // no red space left
				gameActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Handler han = new Handler();
						han.postDelayed(new Runnable() {
							@Override
							public void run() {
								Variable.protocol_App.Send_4A(1);
								Variable.protocol_App.Send_4A(0);
								ModuleClass.setDeviceColor(Blue_Light);// game
																		// over
								randDevice = new int[] { 2, 2, 2, 2, 2, 2, 2,
										2, 2, 2, 2, 2, 2, 2, 2, 2 };
								sendInstruction();
							}
						}, 1500);
						han.postDelayed(new Runnable() {

							@Override
							public void run() {
								Winner = 1;
								Variable.NowActivity
										.UpdatedInterface("Answer-3"); // reaction
							}
						}, 0);

					}
				});
				return true;
			}
			
			play2Empty = empty;
			play1Empty = playerempty;
			if (Variable.DEBUG_MODE) {
				Log.d("winner", "redempty+++" + playerempty);
			}
			
			if (play2Empty > play1Empty) {
				// player2 win
				Winner = 1;
			}
			else if (play2Empty < play1Empty) {
				// player1 win
				Winner = 0;
			}
			else if (play2Empty == play1Empty) {
				Winner = 2;
			}
			
			if (Variable.DEBUG_MODE) {
				Log.d("winner", "winner++" + Winner);
			}
		}
		return false;
	}
	
	// hint map
	private void SetShowLight(int num, boolean isRed) {
		// isRed means red hit a device, false means blue did. A random empty device on the
		// opponent's side lights green when getGreenRandom allows it, and in the opponent's colour
		// otherwise. When no device is empty, CheckWinner runs and "Answer-0" is not sent.
		if (Variable.DEBUG_MODE)
			Log.d("reac", "NUM=" + num);
		if (isRed) { // Red device
			int newpos = GetEmpty(1);// get empty grid light

			if (Variable.DEBUG_MODE)
				Log.d("TAG", "newpos========" + newpos);
			// A full opponent side ends the hit here; CheckWinner then finds no empty device there
			// and starts the end-of-game show.
			if (newpos == -1) {
				CheckWinner(true);
				return;
			}
			if (getGreenRandom(1)) {
				if (Variable.DEBUG_MODE)
					Log.d("Game", "1209 random red green");
				// The new light is written to randDevice and sent before the UI runnable, which
				// reads randDevice[newpos] to pick the drawable.
				randDevice[newpos] = 3;
				sendInstruction();
			} else {
				randDevice[newpos] = 2;
				if (Variable.DEBUG_MODE)
					Log.d("Game", "1209 get red light");
				sendInstruction();
			}
			gameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (randDevice[newpos] == 2) {
						// Clears the view of the pressed device num, which CheckAsk has already
						// set to 0 in randDevice.
						gameActivity.deviceView[num].setBackgroundDrawable(null);
						gameActivity.deviceView[newpos]
								.setBackgroundResource(blueViewId[newpos]);

						if (Variable.DEBUG_MODE)
							Log.d("TAG", "newtmpp==========" + newpos);
					} else if (randDevice[newpos] == 3) {
						gameActivity.deviceView[num].setBackgroundDrawable(null);
						gameActivity.deviceView[newpos]
								.setBackgroundResource(greenViewId[newpos]);
						// green turns back after one second
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Reverts only if the green light is still unpressed; if a player
								// hit it within the second, CheckAsk set it to 0 and the light
								// stays off.
								if (randDevice[newpos] == 3) {
									if (Variable.DEBUG_MODE)
										Log.d("Game", "1209 back to blue");
									gameActivity.deviceView[newpos]
											.setBackgroundResource(blueViewId[newpos]);
									randDevice[newpos] = 2;
									sendInstruction();
								}
							}
						}, 1000);
					}
				}
			});
			// Runs after the new light is in randDevice, so an opponent side filled by this very
			// hit ends the game now.
			CheckWinner(true);
		} else {
			// Blue-side hit: a random empty red-side device lights red, or green for one second.
			int newpos = GetEmpty(0);

			if (newpos == -1) {
				CheckWinner(false);
				return;
			}
			if (getGreenRandom(0)) {
				if (Variable.DEBUG_MODE)
					Log.d("Game", "1209 random blue green");
				randDevice[newpos] = 3;
				sendInstruction();
			} else {
				randDevice[newpos] = 1;
				if (Variable.DEBUG_MODE)
					Log.d("Game", "1209 get red light");
				sendInstruction();
			}
			gameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (randDevice[newpos] == 1) {
						gameActivity.deviceView[num].setBackgroundDrawable(null);
						gameActivity.deviceView[newpos]
								.setBackgroundResource(redViewId[newpos]);
					} else if (randDevice[newpos] == 3) {
						gameActivity.deviceView[num].setBackgroundDrawable(null);
						gameActivity.deviceView[newpos]
								.setBackgroundResource(greenViewId[newpos]);
						// green turns back after one second
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (randDevice[newpos] == 3) {
									if (Variable.DEBUG_MODE)
										Log.d("Game", "1209 back red light");
									gameActivity.deviceView[newpos]
											.setBackgroundResource(redViewId[newpos]);
									randDevice[newpos] = 1;
									sendInstruction();
								}
							}
						}, 1000);
					}
				}
			});
			CheckWinner(false);
		}

		// Reached only when a new light was placed; the early returns above skip it.
		Variable.NowActivity.UpdatedInterface("Answer-0"); // reaction

	}

	/**
	 * Handles a pressed green light on side isRed by lighting up to two empty devices on that same
	 * side in its own colour, red 1 or blue 2. The first device is chosen and written before the
	 * second GetEmpty call, so the two always differ. If the side is already full, only
	 * CheckWinner runs. Example: with red-side devices 4 and 12 empty, both turn red, leaving none
	 * empty on that side.
	 */
	private void pressGreenLight(int num, boolean isRed) {
		if (Variable.DEBUG_MODE)
			Log.d("Game", "pressGreenLight:" + num);
		if (isRed) { // red players's device
			if (Variable.DEBUG_MODE)
				Log.d("Game", "Red push");
			int newpos = GetEmpty(0);

			if (newpos == -1) {
				CheckWinner(true);
				return;
			}
			if (Variable.DEBUG_MODE)
				Log.d("Game", "1209 press 2  red light =");
			randDevice[newpos] = 1;
			// second random
			int newpos2 = GetEmpty(0);
			// The second light is optional: with one empty device left, newpos2 is -1 and only
			// newpos changes.
			if (newpos2 != -1)
				randDevice[newpos2] = 1;
			sendInstruction();
			gameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gameActivity.deviceView[num].setBackgroundDrawable(null);
					if (newpos2 != -1)
						gameActivity.deviceView[newpos2]
								.setBackgroundResource(redViewId[newpos2]);
					gameActivity.deviceView[newpos]
							.setBackgroundResource(redViewId[newpos]);

				}
			});
			// CheckWinner(true) tests the blue side, which this press left unchanged, but it still
			// refreshes the stored counts and Winner.
			CheckWinner(true);
		} else {
			if (Variable.DEBUG_MODE)
				Log.d("Game", "Blue push");

			int newpos = GetEmpty(1);
			if (newpos == -1) {
				CheckWinner(false);
				return;
			}
			if (Variable.DEBUG_MODE)
				Log.d("Game", "1209 press 2 blue light =");
			randDevice[newpos] = 2;
			int newpos2 = GetEmpty(1);
			if (newpos2 != -1)
				randDevice[newpos2] = 2;
			sendInstruction();

			gameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gameActivity.deviceView[num].setBackgroundDrawable(null);
					if (newpos2 != -1)
						gameActivity.deviceView[newpos2]
								.setBackgroundResource(blueViewId[newpos2]);
					gameActivity.deviceView[newpos]
							.setBackgroundResource(blueViewId[newpos]);

				}
			});
			CheckWinner(false);
		}

		// As in SetShowLight, this is skipped when the side was full and the method returned
		// early.
		Variable.NowActivity.UpdatedInterface("Answer-0"); // reaction
	}

	/**
	 * Player 0 checks the resultRed_ devices and player 1 the resultblue_ ones, the sides GetEmpty
	 * lights on. Two or more greens there block a new one. Otherwise the result is the parity of a
	 * value in 0-999, so it is true about half the time.
	 */
	private boolean getGreenRandom(int player) {
		int count1 = 0; // red
		int count2 = 0; // blue

		if (player == 0) {
			for (int i : resultRed_) {
				if (randDevice[i] == 3) {
					count1++;
					if (Variable.DEBUG_MODE)
						Log.d("Game", "1209 green1 =" + count1);
				}
			}
		}
		if (player == 1) {
			for (int i : resultblue_) {
				if (randDevice[i] == 3) {
					count2++;
					if (Variable.DEBUG_MODE)
						Log.d("Game", "1209 green1 =" + count2);
				}
			}
		}

		// For player 0 or 1 only one counter is filled, so the other stays 0; any other player
		// value skips both counts and goes straight to the coin toss.
		if (count1 >= 2) {
			return false;
		} else if (count2 >= 2) {
			return false;
		}

		// if < 2
		else if (((int) (Math.random() * 1000) & 0x1) == 0) {
			return false;
		}

		if (Variable.DEBUG_MODE)
			Log.d("Game", "1209 show green light =");

		if (Variable.DEBUG_MODE)
			Log.d("Game", "1209 player =" + player);

		return true;
	}

	/**
	 * Pushes the whole board from randDevice in the eight-group layout of setProblem, so codes 0-3
	 * each reach the devices. Example: randDevice[0]=1 and randDevice[1]=3 give the first group
	 * "31", and no comma follows the eighth group.
	 */
	private void sendInstruction() {
		String str = "";
		for (int i = 0; i < 8; i++) {
			str = str + randDevice[i * 2 + 1];
			str += randDevice[i * 2];
			if (i < 7) { // index< 7 --> X,X
				str += ",";
			}
		}
		if (Variable.DEBUG_MODE)
			Log.d("reac", "1209 mira sendInstruction 3a");
		if (Variable.DEBUG_MODE)
			Log.d("reac", "1209 mira str=" + str);
		Variable.protocol_App.Send_3APK(str); // reaction

	}

	// mode: 0, red, 1: blue
	private int GetEmpty(int mode) {
		// Collects the empty devices of one side, in resultRed_ or resultblue_ order, and returns
		// one of them at random, or -1 when there are none; any mode other than 1 is treated as
		// red.
		int[] vacancy = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
				-1, -1, -1 };

		int vacancy2 = 0;
		int vacancy3 = 0;

		if (Variable.DEBUG_MODE)
			Log.d("reac", "1209 mode++" + mode);

		if (mode == 1) {
			// blue vacancies are stored from index 8
			vacancy3 = 8;
			for (int index : resultblue_) {
				if (randDevice[index] == 0) {
					// vacancy3 rises with each stored index, so the slot is still -1 every time,
					// and vacancy2 ends equal to the number of indices stored.
					if (vacancy[vacancy3] == -1) {
						vacancy[vacancy3] = index;
						vacancy3++;
					}
					vacancy2++;
				}
			}
			if (vacancy2 > 0) {
				// Math.random() is below 1, so the offset stays below the count. Example: blue
				// empties 3 and 10 fill slots 8 and 9; a draw of 0.7 gives slot 9, which is device
				// 10.
				return vacancy[(int) (vacancy2 * Math.random()) + 8]; // blue
			}
			return -1;

		} else { // mode = 0 --> red
			for (int index : resultRed_) {
				if (randDevice[index] == 0) {
					if (vacancy[vacancy3] == -1) {
						vacancy[vacancy3] = index;
						vacancy3++;
					}
					vacancy2++;
				}
			}

			if (vacancy2 > 0) {
				// random index among the vacancies
				vacancy2 = (int) (vacancy2 * Math.random());
				if (Variable.DEBUG_MODE)
					Log.d("vacancy", "randvacancy[vacancy2]" + vacancy[vacancy2]);
				return vacancy[vacancy2];
			}
			return -1;
		}

	}

	// mode: 0, red, 1: blue
	private int GetEmpty1(int mode) {
		// Same selection as GetEmpty, over the setProblem1 halves: devices 0-7 for red, and 15
		// down to 8 for blue, so blue vacancies are listed from the highest index first.
		int[] vacancy = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
				-1, -1, -1 };

		int vacancy2 = 0;
		int vacancy3 = 0;

		if (Variable.DEBUG_MODE)
			Log.d("reac", "1209 mode++" + mode);

		if (mode == 1) {
			// blue vacancies are stored from index 8
			vacancy3 = 8;
			for (int i=15;i>=8;i--) {
				if (randDevice[i] == 0) {
					if (vacancy[vacancy3] == -1) {
						vacancy[vacancy3] = i;
						vacancy3++;
					}
					vacancy2++;
				}
			}
			if (vacancy2 > 0) {
				return vacancy[(int) (vacancy2 * Math.random()) + 8]; // blue
			}
			return -1;

		} else { // mode = 0 --> red

			for (int i=0;i<8;i++) {
				if (randDevice[i] == 0) {
					if (vacancy[vacancy3] == -1) {
						vacancy[vacancy3] = i;
						vacancy3++;
					}
					vacancy2++;
				}
			}

			if (vacancy2 > 0) {
				// random index among the vacancies
				vacancy2 = (int) (vacancy2 * Math.random());
				if (Variable.DEBUG_MODE)
					Log.d("vacancy", "randvacancy[vacancy2]" + vacancy[vacancy2]);
				return vacancy[vacancy2];
			}
			return -1;
		}

	}

	/**
	 * Overrides setLevel with an empty body and does not call the superclass version, so the
	 * levels argument has no effect here.
	 */
	@Override
	public void setLevel(int levels) {

	}

}
