/*
 * Runs one timed training round, or a two-player round, on sixteen tile views. Incoming messages
 * become game steps, sounds, level changes and a saved record. onCreate reads the launch Bundle,
 * binds the tiles and calls setPreparationGame; after a delay or an intro clip, that calls
 * setGameType to build the Game for Variable.nowItem and apply the start level. UpdatedInterface
 * then sends Lights and Pat messages to the game, and feeds Answer messages into the counters, the
 * streak-based setLevel and the per-level Integration string, while startTimer counts the seconds
 * down. A normal round ends in GameOver, which scores, calls SaveGame and reaches GoGameResults;
 * two-player rounds end through PKGameOver on a result screen, and TimeOut is the shared step that
 * stops the countdown and the game.
 */
package com.dalrito.sodahome;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrito.data.AnswerStatusData;
import com.dalrito.data.DailyData;
import com.dalrito.game.AttentionGame;
import com.dalrito.game.AttentionPKGame;
import com.dalrito.game.CoordinationGame;
import com.dalrito.game.Game;
import com.dalrito.game.MemoryGame;
import com.dalrito.game.MusicGame;
import com.dalrito.game.ReactionGame;
import com.dalrito.game.ReactionPKGame;
import com.dalrito.library.CSVFile;
import com.dalrito.library.Config;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.protocol.Protocol_App;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 遊戲類別界面
 */

public class GameActivity extends MRAActivity {

	public static final String TAG = "GameActivity";

	private Configuration configuration;
	/**
	 * Text form of correct_rate_test, refreshed after each Answer message and stored by SaveGame
	 * and GoGameResults; it stays null until the first answer.
	 */
	private String correct_rate;
	private double correct_rate_test;
	private Game game;
	private LinearLayout pauseLinear;
	private TextView pauseText;
	public int nowLevel;
	/**
	 * Counts every Answer message, including the two-player endings 2 to 4; it is the denominator
	 * of the correct rate.
	 */
	private int training = 0;
	/**
	 * Counts answers with code 0 only; besides the rate, it indexes the melody in PlayMusicSound
	 * and feeds AddScore.
	 */
	private int correct = 0;
	/**
	 * Seconds left on the countdown: set to 60 times timeM in InitParmeter and lowered once per
	 * tick of startTimer, so 2 minutes starts it at 120.
	 */
	private int time;
	private int timeM;
	/**
	 * Comma-separated correct-answer times, each game.cNum scaled by 1000, such as "1700,850".
	 */
	private String askTime = "";
	/**
	 * Comma-separated levels of correct answers with no trailing comma, such as "3,3,4";
	 * allasklevel lists every answer's level with a comma after each, such as "3,3,4,".
	 */
	private String correctlevel = "";
	private String allasklevel = "";
	/**
	 * Filled in InitParmeter from the sixteen deviceView ids in the same order, and returned by
	 * getDeviceView.
	 */
	public View[] deviceView = new View[16];
	private View pauseView;
	private boolean homeShowPause = true;
	/**
	 * Consecutive wrong answers; each correct answer clears it.
	 */
	private int wrongnum = 0;
	/**
	 * Consecutive correct answers, cleared by each wrong one; PlayCorrectSound reads it before the
	 * current answer is added, so the streak so far picks the sound tier.
	 */
	private int correctnum = 0;
	/**
	 * Per-level summary built in UpdatedInterface and closed in startTimer, e.g.
	 * "level-3,question-3,correct-3;level-4,question-2,correct-1".
	 */
	private String Integration = "";
	/**
	 * Answers and correct answers at the level of the open Integration segment; both return to 0
	 * when that segment is closed.
	 */
	private int correct_this = 0;
	private int training_this = 0;
	private int level_this = nowLevel;
	/**
	 * Replaced by the Bundle "Level" value in InitIntenerface before setGameType applies it;
	 * AddScore also credits memory and music scores to this level.
	 */
	private int level_start = nowLevel;

	// 答對加總反應時間
	private int asktimetotal = 0;

	public int[] M; // 造曲風、曲式結構的音頻序號
	/**
	 * Set to 1 only in the music case of setGameType; that value sends correct answers to
	 * PlayMusicSound.
	 */
	public int MU = 0; // 判斷為哪個遊戲登入

	/**
	 * The Bundle "Practice" flag. In detection mode it hides the memory counters, and when the
	 * countdown ends it relaunches this screen for the real round instead of calling GameOver.
	 */
	private boolean IsMemoryPractice = false;

	/**
	 * One entry per code 0 or 1 answer, holding its status, scaled time and level; SaveGame passes
	 * the list to the detection CSV update.
	 */
	private ArrayList<AnswerStatusData> answerStatusDataArrayList = new ArrayList<AnswerStatusData>();
	private AnswerStatusData answerStatusData = new AnswerStatusData();

	// 升降等難度參數
	private int raise_A_Difficulty = 3;
	/**
	 * Streak lengths that raise the level in detection mode; setGameType copies them into
	 * raise_A_Difficulty, and outside detection it uses fixed thresholds instead.
	 */
	private int ReactionContinuousNum = 2;
	private int AttentionContinuousNum = 2;
	private int CoordinationContinuousNum = 1;
	private int MemoryContinuousNum = 2;

	/**
	 * Holds the intro clip or the start-of-game clip; the completion handlers,
	 * closeFinishStartGameSound and the home button release it and set it back to null.
	 */
	public MediaPlayer mediaPlayer = null;

	// 解除鎖定狀態
	private boolean IsLockStop = true;

	/**
	 * setGameType calls this once a game exists, so that setPauseState shows the pause controls
	 * instead of hiding them.
	 */
	public void setUnLockStop() {
		IsLockStop = false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// InitParmeter runs first because it computes time and schedules setPreparationGame. That
		// call returns at once and setGameType runs later, after InitIntenerface has read
		// level_start and InitTouch has found pauseView, both of which setGameType needs.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		/* 初始化各項參數 */
		InitParmeter();
		/* 初始化介面 */
		InitIntenerface();
		/* 初始化觸碰事件 */
		InitTouch();
	}

	/**
	 * 回傳 方塊介面view
	 * 
	 * @return 16個方塊view
	 */
	public View[] getDeviceView() {
		return deviceView;
	}

	/**
	 * 回傳 螢幕方向
	 * 
	 * @return 螢幕方向
	 */
	public int getOrientation() {
		return configuration.orientation;
	}

	/**
	 * 初始化各項參數
	 */
	@Override
	public void InitParmeter() {
		configuration = getResources().getConfiguration();
		// Locks the screen to whichever orientation it had on entry, so a rotation cannot recreate
		// the activity mid-round; PKGameOver unlocks it again.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Clears the prompt lock, which finishStartGameSound sets while its clip plays.
		Variable.sound.setLockPrompt(false);

		Variable.NextPage = Variable.Page.GameActivity;
		// The launcher must supply a "Bundle" extra holding Type and Time; Practice defaults to
		// false, and Level is read in InitIntenerface. Type 0 makes SaveGame update the
		// prescription record.
		Bundle bundle = getIntent().getBundleExtra("Bundle");
		type = bundle.getInt("Type");
		timeM = bundle.getInt("Time");
		IsMemoryPractice = bundle.getBoolean("Practice", false);
		// Time arrives in minutes, so 3 gives a 180-second countdown.
		time = 60 * timeM;
		int deviceViewIds[] = new int[] {
				R.id.deviceView1,
				R.id.deviceView2,
				R.id.deviceView3,
				R.id.deviceView4,
				R.id.deviceView5,
				R.id.deviceView6,
				R.id.deviceView7,
				R.id.deviceView8,
				R.id.deviceView9,
				R.id.deviceView10,
				R.id.deviceView11,
				R.id.deviceView12,
				R.id.deviceView13,
				R.id.deviceView14,
				R.id.deviceView15,
				R.id.deviceView16, };

		// deviceViewIds and deviceView must both hold 16 entries.
		for (int i = 0; i < deviceView.length; i++) {
			deviceView[i] = findViewById(deviceViewIds[i]);
		}
		
		// Both counters start visible; setGameType hides them for two-player games and for memory
		// practice.
		findViewById(R.id.answerText).setVisibility(View.VISIBLE);
		findViewById(R.id.answerText2).setVisibility(View.VISIBLE);
		
		// This only schedules the game start; the game is created later.
		setPreparationGame();
	}

	/**
	 * 初始化介面
	 */
	@Override
	public void InitIntenerface() {
		TextView NameText = findViewById(R.id.NameText);
		int item_id = Variable.nowItem;
		// Indexed by Variable.nowItem, so the order must follow the item numbering used elsewhere,
		// which SaveGame lists as 0 to 4 for the first five entries.
		int[] item_id_set = new int[] {
				R.string.title_reaction,
				R.string.title_attention,
				R.string.title_coordination,
				R.string.title_memory,
				R.string.title_music,
				R.string.title_reactionPK,
				R.string.title_attentionPK,
				R.string.title_detection };
		NameText.setText(getString(item_id_set[item_id]));
		Bundle bundle = getIntent().getBundleExtra("Bundle");
		// Read here rather than in setGameType, yet still before it runs, because
		// setPreparationGame defers that call.
		level_start = bundle.getInt("Level");
		TextView timeText = findViewById(R.id.timeText);
		timeText.setText(Variable.getTimerString(time));

		TextView answerText = findViewById(R.id.answerText);
		// Shows "0/0", correct over answered, until the first answer.
		answerText.setText(String.format("%d/%d", correct, training));

		pauseText = findViewById(R.id.pauseText);
		pauseLinear = findViewById(R.id.pauseLinear);
		LayoutScanner(findViewById(R.id.GameFLayout));

	}

	/**
	 * 初始化觸碰事件
	 */
	@Override
	public void InitTouch() {
		pauseView = findViewById(R.id.pauseView);
		// A tap on the pause area stops the round and opens the pause dialog.
		pauseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Show_PauseDailog();
			}
		});
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A game still counting down ends with its screen; TimeOut already ran if it ended.
		if (timer != null)
			TimeOut();
		// A dialog still showing when the activity goes away would leak its window, so it is
		// dismissed here.
		if (pauseDailog != null && pauseDailog.isShowing())
			pauseDailog.dismiss();
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
		}
	}

	/**
	 *  設定暫停狀態
	 */
	public void setPauseState() {
		// Shows the pause controls once setUnLockStop has run; while the lock is still set, the
		// pause area is hidden.
		if (IsLockStop) {
			// 隱藏暫停狀態
			pauseView.setVisibility(View.GONE);
		} else {
			pauseLinear.setVisibility(View.VISIBLE);
			pauseText.setVisibility(View.VISIBLE);
			pauseView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 設定準備遊戲
	 */
	public void setPreparationGame() {
		// When getIsTaiwanese is false, the game starts after a fixed 500 ms pause.
		if (!Variable.sound.getIsTaiwanese()) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					setGameType();
				}
			}, 500);
			return;
		}

		// When it is true, the intro clip plays first; one second after the clip ends, the player
		// is released and cleared, and then setGameType runs.
		mediaPlayer = MediaPlayer.create(this, R.raw.s10);
		mediaPlayer.start();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer player) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mediaPlayer.release();
						mediaPlayer = null;
						setGameType();
					}
				}, 1000);

			}
		});
	}

	/**
	 *  設定遊戲類型
	 */
	public void setGameType() {
		// Each case picks general or PK protocol mode, builds the matching Game and sets how many
		// correct answers in a row raise the level; music and the PK modes keep the current
		// threshold.
		switch (Variable.nowItem) {
		case Variable.ReactionMode:
			Variable.protocol_App.setGeneralMode();
			game = new ReactionGame(this);
			// In detection mode, reaction levels up after ReactionContinuousNum (2) correct
			// answers in a row; otherwise it needs 3.
			if (Parameter.IsDetectionMode) {
				raise_A_Difficulty = ReactionContinuousNum;
			} else {
				raise_A_Difficulty = 3;
			}
			break;
		case Variable.AttentionMode:
			Variable.protocol_App.setGeneralMode();
			game = new AttentionGame(this);
			if (Parameter.IsDetectionMode) {
				raise_A_Difficulty = AttentionContinuousNum;
			} else {
				raise_A_Difficulty = 2;
			}
			break;
		case Variable.CoordinationMode:
			Variable.protocol_App.setGeneralMode();
			game = new CoordinationGame(this);
			if (Parameter.IsDetectionMode) {
				raise_A_Difficulty = CoordinationContinuousNum;
			} else {
				raise_A_Difficulty = 2;
			}
			break;
		case Variable.MemoryMode:
			Variable.protocol_App.setGeneralMode();
			game = new MemoryGame(this);
			if (Parameter.IsDetectionMode) {
				raise_A_Difficulty = MemoryContinuousNum;
				if (IsMemoryPractice) {
					findViewById(R.id.answerText).setVisibility(View.INVISIBLE);
					findViewById(R.id.answerText2).setVisibility(View.INVISIBLE);
					findViewById(R.id.practiceText).setVisibility(View.VISIBLE);
				}
			} else {
				raise_A_Difficulty = 3;
			}
			break;
		case Variable.MusicMode:
			Variable.protocol_App.setGeneralMode();
			game = new MusicGame(this);
			MU = 1;
			break;
		// PK games hide the answer counters, and setLevel returns at once for them, so they keep
		// no level.
		case Variable.ReactionPKMode:
			Variable.protocol_App.setPKMode();
			game = new ReactionPKGame(this);
			findViewById(R.id.answerText).setVisibility(View.INVISIBLE);
			findViewById(R.id.answerText2).setVisibility(View.INVISIBLE);
			break;
		case Variable.AttentionPKMode:
			Variable.protocol_App.setPKMode();
			game = new AttentionPKGame(this);
			findViewById(R.id.answerText).setVisibility(View.INVISIBLE);
			findViewById(R.id.answerText2).setVisibility(View.INVISIBLE);
			break;
		}
		
		// Order matters here: the pause control is unlocked, the score zeroed and the start level
		// applied (clamped to 1..10 and drawn as stars), and only then is the pause state shown.
		setUnLockStop();
		game.Score = 0;
		setLevel(level_start);
		setPauseState();
	}

	/**
	 *  完成開始遊戲聲音
	 */
	public void finishStartGameSound() {
		// Plays a start clip for the five single-player modes, and only when getIsTaiwanese is
		// true. The prompt lock stays set while the clip plays; it is cleared one second after the
		// clip ends, or earlier by closeFinishStartGameSound.
		if (!Variable.sound.getIsTaiwanese())
			return;
		Variable.sound.setLockPrompt(true);

		boolean isDoSound = true;
		switch (Variable.nowItem) {
		case Variable.ReactionMode:
			mediaPlayer = MediaPlayer.create(this, R.raw.s11);
			break;
		case Variable.AttentionMode:
			mediaPlayer = MediaPlayer.create(this, R.raw.s14);
			break;
		case Variable.CoordinationMode:
			mediaPlayer = MediaPlayer.create(this, R.raw.s16);
			break;
		case Variable.MemoryMode:
			mediaPlayer = MediaPlayer.create(this, R.raw.s18);
			break;
		case Variable.MusicMode:
			mediaPlayer = MediaPlayer.create(this, R.raw.s20);
			break;
		// PK modes have no clip, so the lock set above is cleared only by
		// closeFinishStartGameSound.
		default:
			isDoSound = false;
		}

		if (isDoSound) {
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer player) {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							// closeFinishStartGameSound may have released it meanwhile.
							if (mediaPlayer != null) {
								mediaPlayer.release();
								mediaPlayer = null;
							}
							Variable.sound.setLockPrompt(false);
						}
					}, 1000);
				}
			});
		}
	}

	/**
	 *  關閉完成開始遊戲聲音 
	 */
	public void closeFinishStartGameSound() {
		// Lets a caller cut the start clip short. It acts only while the prompt lock is set: it
		// stops and releases the clip and clears the lock, so the delayed handler in
		// finishStartGameSound later finds mediaPlayer null.
		if (Variable.sound.getLockPrompt()) {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			Variable.sound.setLockPrompt(false);
		}
	}

	/**
	 *  更新介面
	 * @param message 得到傳遞的訊息
	 */
	@Override
	public void UpdatedInterface(String message) {
		super.UpdatedInterface(message);
		int answer;
		// Messages have the form "Command-argument", such as "Answer-0"; array[1] is read only by
		// Pat, Answer and DeBug.
		final String[] array = message.split("-");
		if (array[0].equals("Lights")) {
			// Lights and Pat are handled only in the matching game state; before setGameType or in
			// any other state they are dropped.
			if (game != null && game.nowState == Game.State.setProblem) {
				game.WaitPat();
			}
		} else if (array[0].equals("Pat")) {
			if (game != null && game.nowState == Game.State.Wait) {
				game.CheckAsk(array[1]);
			}
		} else if (array[0].equals("Answer")) {
			int ran = (int) (Math.random() * 10);
			ran = ran & 1;
			if (Variable.DEBUG_MODE)
				Log.d("gameacti", "janet-1 random=" + ran);
			// Answer codes: 0 is correct and 1 is wrong; 2, 3 or 4 end a PK round for winner 0, 1
			// or 2, as sent by startTimer.
			answer = Integer.parseInt(array[1]);
			// Captures the level this answer was played at, before any level change below;
			// Integration and startTimer compare against it.
			level_now = nowLevel;
			training++;
			switch (answer) {
			case 0:
				// A correct answer ends any wrong streak. The sound is chosen before correctnum is
				// raised, so PlayCorrectSound sees the streak without this answer.
				wrongnum = 0;
				// Coordination and memory use the plain correct clips; otherwise music plays its
				// next melody note and the other modes get the streak-tiered sounds.
				if (MU == 1) {
					if (Variable.nowItem == Variable.CoordinationMode || Variable.nowItem == Variable.MemoryMode) {
						PlayCorrectSoundMemory();
					} else {
						PlayMusicSound();
					}
				} else {
					if (Variable.nowItem == Variable.CoordinationMode || Variable.nowItem == Variable.MemoryMode) {
						PlayCorrectSoundMemory();
					} else {
						PlayCorrectSound();
					}
				}
				// The segment, streak and total counts all rise for a correct answer.
				correct_this++;
				training_this++;
				correctnum++;
				correct++;

				if (!correctlevel.equals(""))
					correctlevel += ",";
				correctlevel += nowLevel;
				if (Variable.DEBUG_MODE)
					Log.d("asklevel", "asklevel++++++++" + correctlevel);
				game.ContinuousNum++;
				allasklevel += nowLevel + ",";
				// Adds cNum and truncates to int at each step, so 1.7 and then 0.8 give 1 and then
				// 1.
				asktimetotal = (int) (asktimetotal + game.cNum);
				if (!askTime.equals(""))
					askTime += ",";
				// cNum scaled by 1000, so 1.7 is stored as 1700.
				int answerTime = (int) (game.cNum * 1000);
				askTime += answerTime;

				answerStatusData = new AnswerStatusData();
				answerStatusData.setAnswerStatusData(1,answerTime,nowLevel);
				answerStatusDataArrayList.add(answerStatusData);
				
				if (Variable.DEBUG_MODE) {
					Log.d("asktime", "asktime++++++++" + askTime);
				}
				// Coordination levels up on every correct answer below level 4 and needs a streak
				// only from level 4 on; the other games always need raise_A_Difficulty correct
				// answers in a row. setLevel clears the streak, so a run of 3 with threshold 3
				// raises the level once and counting starts again.
				if (game.nowGame == Game.GameMode.CoordinationGame) {
					if (4 > nowLevel)
						setLevel(nowLevel + 1);
					else if (game.ContinuousNum >= raise_A_Difficulty)
						setLevel(nowLevel + 1);
				} else if (game.nowGame == Game.GameMode.AttentionGame) {
					if (game.ContinuousNum >= raise_A_Difficulty)
						setLevel(nowLevel + 1);
				} else {
					if (game.ContinuousNum >= raise_A_Difficulty)
						setLevel(nowLevel + 1);
				}
				break;
			case 1:
				// A wrong answer breaks the correct-answer sound streak; this method never lowers
				// the level.
				correctnum = 0;
				allasklevel += nowLevel + ",";
				// Wrong answers are recorded with status 0, with the same scaled time and level.
				answerStatusData = new AnswerStatusData();
				answerStatusData.setAnswerStatusData(0,(int)(game.cNum*1000),nowLevel);
				answerStatusDataArrayList.add(answerStatusData);
				if (Variable.DEBUG_MODE)
					Log.d("allasklevel", "allasklevel" + allasklevel);
				PlayWrongSound();

				training_this++;
				wrongnum++;
				break;
			// Codes 2 to 4 close a PK round: PKGameOver finishes this screen and stops play, then
			// the result screen for that winner opens with game.PK_Red and game.PK_Blue.
			case 2:
				PlayCorrectSoundMemory();
				/* 履行結束遊戲 */
				PKGameOver();
				Intent intent = new Intent();
				intent.setClass(GameActivity.this, PkResult.class);
				intent.putExtra("RED", game.PK_Red);
				intent.putExtra("BLUE", game.PK_Blue);
				startActivity(intent);
				break;
			case 3:
				PlayCorrectSoundMemory();
				/* 履行結束遊戲 */
				PKGameOver();
				intent = new Intent();
				intent.setClass(GameActivity.this, PkResultblue.class);
				intent.putExtra("RED", game.PK_Red);
				intent.putExtra("BLUE", game.PK_Blue);
				startActivity(intent);
				break;
			case 4:
				PlayCorrectSoundMemory();
				/* 履行結束遊戲 */
				PKGameOver();
				intent = new Intent();
				intent.setClass(GameActivity.this, PkResultruler.class);
				intent.putExtra("RED", game.PK_Red);
				intent.putExtra("BLUE", game.PK_Blue);
				startActivity(intent);
				break;

			}
			if (Variable.DEBUG_MODE) {
				Log.d("cttest", "correct+++" + correct);
			}
			if (Variable.DEBUG_MODE) {
				Log.d("cttest", "training+++" + training);
			}
			// With 7 correct out of 10 answers, the rate is 0.7, kept as the string "0.7".
			correct_rate_test = (double) correct / (double) training;
			// On the first answer, level_this takes the level that answer was played at, since it
			// was set when nowLevel had no value yet. Integration gets one
			// "level-L,question-Q,correct-C;" segment per level played. The answer that changes the
			// level is counted under the old level: three correct answers at level 3 with a streak
			// of 3 close "level-3,question-3,correct-3;" on the third answer.
			if (training == 1)
				level_this = level_now;
			if (level_this != nowLevel) {
				Integration += "level-" + level_this + ",question-"
						+ training_this + ",correct-" + correct_this + ";";
				level_this = nowLevel;
				correct_this = 0;
				training_this = 0;
			}
			if (Variable.DEBUG_MODE)
				Log.d("", "Integration++++=" + Integration);
			if (Variable.DEBUG_MODE) {
				Log.d("cttest", "rate+++" + correct_rate_test);
			}
			correct_rate = Double.toString(correct_rate_test);

			// Cancels the game's own timer and zeroes cNum, so the next answer's time is counted
			// from zero.
			if (game.timer != null) {
				game.timer.cancel();
			}
			game.cNum = 0;
			// PK rounds keep their counters hidden, so only the other games refresh the
			// "correct/answered" text.
			if (game.nowGame != Game.GameMode.ReactionPKGame
					&& game.nowGame != Game.GameMode.AttentionPKGame) {
				TextView answerText = findViewById(R.id.answerText);
				answerText.setText(String.format("%d/%d", correct, training));
			}

		} else if (array[0].equals("TimeOut")) {
			TimeOut();
		} else if (array[0].equals("ConnectionEND")) {
			TimeOut();
		} else if (array[0].equals("Send2D")) {
			// postAtFrontOfQueue puts send2D ahead of any work already queued on the protocol
			// handler.
			Protocol_App.Timer
					.postAtFrontOfQueue(Variable.protocol_App.send2D);
		} else if (array[0].equals("DeBug")) {
			// The text view is changed on the UI thread. A part containing "App" replaces the
			// shown text; anything else is appended.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TextView DeBugText = findViewById(R.id.DeBugText);
					if (array[1].contains("App")) {
						DeBugText.setText(array[1] + "\n");
					} else {
						DeBugText.append(array[1]);
					}
				}
			});
		}
	}

	/**
	 *  計分
	 */
	private void AddScore() {
		int score = 0;
		if (Variable.nowItem == Variable.MemoryMode) {
			// Memory scores twice the correct count per minute, rounded down: 9 correct in 2
			// minutes gives 9.
			score = correct * 2 / timeM;
			game.addScore(score, level_start);
		} else if (Variable.nowItem == Variable.MusicMode) {
			// Elapsed seconds, since time counts down from timeM*60; a music round can end before
			// the countdown does.
			int second = (timeM * 60) - time;
			// For example, 49 correct in 100 seconds gives 50 / 110 * 100 = 45.45, which is cast
			// to 45.
			float f = ((correct + 1) / ((second) * 1.1f)) * 100;
			score = (int) f;
			game.addScore(score, level_start);
		} else {
			// Other games score correct answers per minute, rounded up: 7 correct in 3 minutes
			// gives 2, plus 1 for the remainder, so 3. They score at the final level, while memory
			// and music use level_start.
			score = correct / timeM;
			if (correct % timeM != 0) {
				score++;
			}
			if (Variable.DEBUG_MODE)
				Log.d("LuLu", "correcttime:" + score + " correct:" + correct);
			game.addScore(score, nowLevel);
		}
	}

	/**
	 *  撥放正確聲音
	 */
	private void PlayCorrectSound() {
		// ran is 0..9. For streaks up to 10, parity splits half the answers to the press sound and
		// half to a right clip. From 11 to 50, ran % 3 gives press 4 times in 10 and each other
		// clip 3 times in 10. Past 50, the plain correct clips take over.
		int ran = (int) (Math.random() * 10);
		if (Variable.DEBUG_MODE)
			Log.d("gameacti", "janet-1 random=" + ran);
		int num;
		if (correctnum <= 5) {
			if ((ran & 1) == 0) {
				Variable.sound.playSound(Variable.press);
			} else {
				Variable.sound.playSound(Variable.right01);
			}
		} else if (correctnum <= 10) {
			if ((ran & 1) == 0) {
				Variable.sound.playSound(Variable.press);
			} else {
				Variable.sound.playSound(Variable.right02);
			}
		} else if (correctnum <= 20) {
			num = 3;
			int temp = ran % num;
			if (temp == 0) {
				Variable.sound.playSound(Variable.press);
			} else if (temp == 1) {
				Variable.sound.playSound(Variable.right03);
			} else {
				Variable.sound.playSound(Variable.right02);
			}
		} else if (correctnum <= 30) {
			num = 3;
			int temp = ran % num;
			if (temp == 0) {
				Variable.sound.playSound(Variable.press);
			} else if (temp == 1) {
				Variable.sound.playSound(Variable.right04);
			} else {
				Variable.sound.playSound(Variable.right03);
			}
		} else if (correctnum <= 40) {
			num = 3;
			int temp = ran % num;
			if (temp == 0) {
				Variable.sound.playSound(Variable.press);
			} else if (temp == 1) {
				Variable.sound.playSound(Variable.right04);
			} else {
				Variable.sound.playSound(Variable.right05);
			}
		} else if (correctnum <= 50) {
			num = 3;
			int temp = ran % num;
			if (temp == 0) {
				Variable.sound.playSound(Variable.press);
			} else if (temp == 1) {
				Variable.sound.playSound(Variable.right05);
			} else {
				Variable.sound.playSound(Variable.right06);
			}
		} else {
			PlayCorrectSoundMemory();
		}
	}

	/**
	 *  撥放音樂聲音
	 */
	private void PlayMusicSound() {
		// The melody is picked once, on the first correct answer, from twelve arrays with equal
		// chance, and kept in M for the rest of the round.
		if (correct == 0) {
			int ran = (int) (Math.random() * 12);
			if (Variable.DEBUG_MODE)
				Log.d("gameacti", "janet-1 random=" + ran);
			if (ran == 0) {
				int m[] = {1, 1, 5, 5, 6, 6, 5, 4, 4, 3, 3, 2, 2, 1, 5, 5, 4, 4, 3, 3, 2, 1, 1, 5, 5, 6, 6, 5, 4, 4,
						3, 3, 2, 2, 1, 1, 1, 5, 5, 6, 6, 5, 4, 4, 3, 3, 2, 2, 1, 5, 5, 4, 4, 3, 3, 2, 1, 1, 5, 5, 6, 6,
						5, 4, 4, 3, 3, 2, 2, 1};
				M = m;
			} else if (ran == 1) {
				int m[] = {-5, 3, 2, 1, -5, -5, 3, 2, 1, -6, -6, 4, 3, 2, -7, 5, 5, 4, 2, 3, -5, 3, 2, 1, -5, -5, 3,
						2, 1, -6, -6, 4, 3, 2, 5, 5, 5, 5, 6, 5, 4, 2, 1, 5, 3, 3, 3, 3, 3, 3, 3, 5, 1, 2, 3, 4, 4, 4,
						4, 4, 3, 3, 3, 2, 2, 3, 2, 5, 3, 3, 3, 3, 3, 3, 3, 5, 1, 2, 3, 4, 4, 4, 4, 4, 3, 3, 5, 5, 4, 2,
						1};
				M = m;
			} else if (ran == 2) {
				int m[] = {5, 3, 3, 4, 2, 2, 1, 2, 3, 4, 5, 5, 5, 5, 3, 3, 4, 2, 2, 1, 3, 5, 5, 3, 2, 2, 2, 2, 2, 3,
						4, 3, 3, 3, 3, 3, 4, 5, 5, 3, 3, 4, 2, 2, 1, 3, 5, 5, 1};
				M = m;
			} else if (ran == 3) {
				int m[] = {1, 1, 1, 3, 5, 5, 5, 5, 6, 6, 6, 11, 5, 4, 4, 4, 6, 3, 3, 3, 3, 2, 2, 2, 2, 5, 5, 1, 1, 1,
						3, 5, 5, 5, 5, 6, 6, 6, 11, 5, 4, 4, 4, 6, 3, 3, 3, 3, 3, 3, 2, 2, 2, 3, 1};
				M = m;
			} else if (ran == 4) {
				int m[] = {1, 1, 2, 3, 3, 2, 1, 2, 3, 1, 3, 3, 4, 5, 5, 4, 3, 4, 5, 3, 11, 7, 6, 5, 3, 11, 7, 6, 5,
						6, 7, 11, 5, 3, 5, 4, 2, 1, 1, 1, 2, 3, 3, 2, 1, 2, 3, 1, 3, 3, 4, 5, 5, 4, 3, 4, 5, 3, 11, 7,
						6, 5, 3, 11, 7, 6, 5, 6, 7, 11, 5, 3, 5, 4, 2, 1};
				M = m;
			} else if (ran == 5) {
				int m[] = {3, 2, 3, 3, -6, 1, 2, 3, 3, 1, -6, 1, 2, 3, 2, -5, -6, -5, -3, -5, 1, -5, -6, -6, -6, 1,
						2, 3, 2, 2, 2, 1, -6, 1, -6, 2, -5, -7, -6, -6, 6, 5, 6, 6, 2, 3, 5, 6, 6, 3, 2, 3, 5, 6, 5, 2,
						3, 3, 1, -6, 1, 3, -5, -6, -6, -6, 1, 2, 3, 2, 2, 2, 1, -6, 1, -6, 2, -5, -7, -6, -6, 2, 3, 3,
						3, 3, 1, 2, 3, 2, 3, 3, 2, -6, -6, 1, 2, 2, 1, 3, 3, 2, 1, -6, 2, -5, -6, -6, -6, -6, -6, -6,
						-6, -6};
				M = m;
			} else if (ran == 6) {
				int m[] = {-5, -5, -6, 1, 2, 1, 2, 3, 5, 3, 3, 2, 1, 2, 3, 5, 5, 3, 5, 1, 2, 2, -5, 3, 3, 2, 1, 2, 1,
						2, 2, 3, 2, 1, -6, -5, -6, 1, -6, 1, 2, 3, 5, 5, 5, 6, 5, 3, 3, 2, 1, -6, -5, 3, 3, 2, 1, 2, 1};
				M = m;
			} else if (ran == 7) {
				int m[] = {3, 2, 1, 2, 3, 3, 3, 2, 2, 2, 3, 5, 5, 3, 2, 1, 2, 3, 3, 3, 3, 2, 2, 3, 2, 1, 3, 2, 1, 2,
						3, 3, 3, 2, 2, 2, 3, 5, 5, 3, 2, 1, 2, 3, 3, 3, 3, 2, 2, 3, 2, 1};
				M = m;
			} else if (ran == 8) {
				int m[] = {12, 13, 12, 13, 12, 11, 12, 13, 12, 11, 12, 11, 6, 5, 6, 11, 5, 6, 12, 6, 11, 11, 6, 12,
						12, 6, 11, 11, 6, 5, 5, 5, 5, 6, 11, 6, 5, 2, 6, 5, 12, 13, 12, 13, 12, 11, 12, 13, 12, 11, 12,
						11, 6, 5, 6, 11, 5, 6, 12, 6, 11, 11, 6, 12, 12, 6, 11, 11, 6, 5, 5, 5, 5, 6, 11, 6, 5, 2, 6, 5};
				M = m;
			} else if (ran == 9) {
				int m[] = {-5, -6, 1, -5, -6, 1, 1, 2, 1, 3, -6, 1, 2, -5, 4, 3, 2, -6, 1, 2, 2, -5, -6, 1, -5, -6,
						1, 1, 1, 2, 1, 3, -6, 1, 2, -5, 4, 3, 2, -6, -7, 1, 1, 3, 5, 3, 5, 3, 5, 6, 5, 1, 2, 3, 3, 2, 2,
						3, 5, 5, 3, 3, 2, 3, 5, 3, 5, 3, 5, 6, 5, 1, 2, 3, 3, 1, 2, 3, 1, 1, 2, 3, 3, 1, 2, 3, -5, -5,
						4, 3, 2, -6, -7, 1, 1, 1, 1, 2, 3, 1, 1, 1, 2, 3, 3, 1, 2, 3, -5, -5, 4, 3, 2, -6, -7, 1, 1};
				M = m;
			} else if (ran == 10) {
				int m[] = {11, 11, 5, 5, 6, 6, 5, 3, 3, 5, 11, 6, 5, 6, 5, 3, 6, 5, 3, 5, 3, 2, 1, 3, 3, 5, 5, 6, 6,
						5, 5, 12, 11, 6, 5, 6, 11, 5, 6, 6, 5, 6, 11, 5, 6, 6, 5, 6, 12, 11};
				M = m;
			} else if (ran == 11) {
				int m[] = {6, 5, 3, 5, 11, 6, 5, 6, 3, 5, 6, 5, 3, 1, -6, 5, 3, 2, 2, 3, 5, 5, 6, 3, 2, 1, 5, 3, 2,
						1, 6, 1, -5, 6, 5, 3, 5, 11, 6, 5, 6, 3, 5, 6, 5, 3, 1, -6, 5, 3, 2, 2, 3, 5, 5, 6, 3, 2, 1, 5,
						3, 2, 1, 6, 1, -5};
				M = m;
			}
		}
		// Note k of the melody plays on correct answer k+1, because correct is raised only after
		// this call; values missing from the chain below play nothing.
		if (correct >= 0 && correct < M.length) {
			if (M[correct] == 1) {
				Variable.sound.playSound(Variable.cc); // Do
			} else if (M[correct] == 2) {
				Variable.sound.playSound(Variable.dd); // Re
			} else if (M[correct] == 3) {
				Variable.sound.playSound(Variable.ee); // Mi
			} else if (M[correct] == 4) {
				Variable.sound.playSound(Variable.ff); // Fa
			} else if (M[correct] == 5) {
				Variable.sound.playSound(Variable.gg); // So
			} else if (M[correct] == 6) {
				Variable.sound.playSound(Variable.aa); // La
			} else if (M[correct] == 7) {
				Variable.sound.playSound(Variable.bb); // Si
			} else if (M[correct] == 8) {
				Variable.sound.playSound(Variable.cccc); // Do-2
			} else if (M[correct] == -5) {
				Variable.sound.playSound(Variable.ggg); // So--
			} else if (M[correct] == -6) {
				Variable.sound.playSound(Variable.aaa); //La--
			} else if (M[correct] == -7) {
				Variable.sound.playSound(Variable.bbb); //Si--
			} else if (M[correct] == 11) {
				Variable.sound.playSound(Variable.cccc); // Do-2 
			} else if (M[correct] == 12) {
				Variable.sound.playSound(Variable.dddd); // Re-2									
			} else if (M[correct] == 13) {
				Variable.sound.playSound(Variable.eeee); // Mi-2										
			}
		}
		// Playing the last note ends the round through GameOver, posted so the note is counted first.
		if (correct == M.length - 1) {
			// With a 49-note melody, the 49th correct answer has correct 48 and ends the round.
			Variable.TimerLoop.post(new Runnable() {
				public void run() {
					GameOver();
				}
			});
		}
	}

	/**
	 *  撥放記憶體正確聲音
	 */
	private void PlayCorrectSoundMemory() {
		int ran = (int) (Math.random() * 10);
		if (Variable.DEBUG_MODE)
			Log.d("gameacti", "janet-1 random=" + ran);
		int num;
		num = 5;
		// 0..9 modulo 5 hits each remainder exactly twice, so each of the five clips has a
		// one-in-five chance.
		int temp = ran % num;
		switch (temp + 1) {
		case 1:
			Variable.sound.playSound(Variable.right01);
			break;
		case 2:
			Variable.sound.playSound(Variable.right02);
			break;
		case 3:
			Variable.sound.playSound(Variable.right03);
			break;
		case 4:
			Variable.sound.playSound(Variable.right04);
			break;
		case 5:
			Variable.sound.playSound(Variable.right05);
			break;
		}
	}

	/**
	 *  撥放錯誤聲音
	 */
	private void PlayWrongSound() {
		int ran = (int) (Math.random() * 10);
		if (Variable.DEBUG_MODE)
			Log.d("gameacti", "janet-1 random=" + ran);
		int num;
		num = 5;
		// The same even split applies over the five wrong clips.
		int temp = ran % num;
		switch (temp + 1) {
		case 1:
			Variable.sound.playSound(Variable.wrong01);
			break;
		case 2:
			Variable.sound.playSound(Variable.wrong02);
			break;
		case 3:
			Variable.sound.playSound(Variable.wrong03);
			break;
		case 4:
			Variable.sound.playSound(Variable.wrong04);
			break;
		case 5:
			Variable.sound.playSound(Variable.wrong05);
			break;
		}
	}

	/**
	 *  設定難度
	 * @param nextLevel 下一難度
	 */
	public void setLevel(int nextLevel) {
		// PK games keep no level and no star row.
		if (game.nowGame == Game.GameMode.ReactionPKGame
				|| game.nowGame == Game.GameMode.AttentionPKGame)
			return;
		// Requests outside 1..10 are clamped, so repeated level-ups stop at 10.
		if (nextLevel < 1) {
			nextLevel = 1;
		} else if (nextLevel > 10) {
			nextLevel = 10;
		}

		LinearLayout layout = findViewById(R.id.levelLL);

		View view = null;
		// The star row holds one view per two levels, with the last one half-filled for an odd
		// level, so level L needs (L+1)/2 views; this assumes the row matches nowLevel on entry. A
		// negative temp means the level rises.
		int temp = nowLevel - nextLevel;

		/* 增加星星 */
		if (temp < 0) {
			temp = Math.abs(temp);
			// For example, from 3 to 6, temp 3 gives num 2. Since 3 and temp are both odd, num
			// drops to 1: the half star is filled in and one full star is added, leaving 3 stars
			// for level 6. From 0 to 3, two views are added, the last one half.
			int num = temp / 2;
			if (Math.abs(temp) % 2 == 1) {
				num++;
			}
			if (nowLevel % 2 == 1) {
				if (temp % 2 == 1) {
					num--;
				}
				layout.getChildAt(layout.getChildCount() - 1).setBackgroundResource(
						R.drawable.all_a_star1);
			}
			/* 第一次建立需要加入 */

			for (int i = 0; i < num; i++) {
				view = new View(this);
				view.setLayoutParams(new ViewGroup.LayoutParams((int) (45 * ScalingW),
						(int) (37 * ScalingH)));
				// Only the last added view can be half, and only for an odd target level.
				if (i == num - 1 && nextLevel % 2 == 1) {
					view.setBackgroundResource(R.drawable.all_a_star1_half);
				} else {
					view.setBackgroundResource(R.drawable.all_a_star1);
				}
				layout.addView(view);
			}
		}
		/* 減少星星 */
		else if (temp > 0) {
			// For example, from 5 to 2, temp 3 gives num 1, raised to 2 because 5 and 3 are odd; 2
			// of the 3 views go, leaving 1 full star. From 6 to 3, one view is removed and the new
			// last star is halved.
			int num = temp / 2;
			if (nowLevel % 2 == 1 && temp % 2 == 1) {
				num++;
			}
			for (int i = 0; i < num; i++) {
				layout.removeViewAt(layout.getChildCount() - 1);
			}
			if (nextLevel % 2 == 1) {
				layout.getChildAt(layout.getChildCount() - 1).setBackgroundResource(
						R.drawable.all_a_star1_half);
			}
		}
		// Even when the level is unchanged, the streak is reset and the game is told the level
		// again.
		nowLevel = nextLevel;
		game.ContinuousNum = 0;
		game.setLevel(nowLevel);
	}

	private Dialog pauseDailog;

	/**
	 *  遊戲中暫停並詢問是否結束遊戲
	 */
	public void Show_PauseDailog() {
		// Play stops before the dialog appears: TimeOut cancels the countdown and calls
		// game.GameEnd.
		TimeOut();
		pauseDailog = new Dialog(this, R.style.MyDialog);
		pauseDailog.setContentView(R.layout.dialog_pause);
		// The dialog is not cancelable, so Back cannot close it; only home or continue leaves it.
		pauseDailog.setCancelable(false);
		LayoutScanner(pauseDailog.findViewById(R.id.dailog_pauseFL));
		final View homeView = pauseDailog.findViewById(R.id.homeView);
		final View continueView = pauseDailog.findViewById(R.id.continueView);
		View.OnTouchListener onTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press shows the pressed image and the action happens on release; returning
				// true keeps the touch from going further.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					switch (v.getId()) {
					case R.id.homeView:
						homeView.setBackgroundResource(R.drawable.game_btn_a_home_2);
						break;
					case R.id.continueView:
						continueView
								.setBackgroundResource(R.drawable.game_btn_a_resume_1);
						break;
					}

					break;
				case MotionEvent.ACTION_UP:
					switch (v.getId()) {
					// Home closes the dialog, stops and frees any voice clip, and leaves through
					// GoMain without calling SaveGame.
					case R.id.homeView:
						homeView.setBackgroundResource(R.drawable.game_btn_a_home_1);
						pauseDailog.dismiss();
						pauseDailog = null;
						if (mediaPlayer != null) {
							if (mediaPlayer.isPlaying()) {
								mediaPlayer.stop();
							}
							mediaPlayer.release();
							mediaPlayer = null;
						}
						GoMain();
						break;
					case R.id.continueView:
						continueView
								.setBackgroundResource(R.drawable.game_btn_a_resume_2);
						pauseDailog.dismiss();
						pauseDailog = null;
						/* 延遲開始遊戲，使用者可理解暫停結束 */
						Variable.TimerLoop.postDelayed(new Runnable() {
							public void run() {
								// Resumes half a second later. If the dialog was opened before
								// setGameType built a game, the whole preparation runs again;
								// otherwise game.onStart continues the round.
								if (game == null) {
									setPreparationGame();
								} else {
									game.onStart();
								}
							}
						}, 500);
						homeShowPause = true;
						break;
					}
					break;
				}
				return true;
			}
		};
		homeView.setOnTouchListener(onTouchListener);
		continueView.setOnTouchListener(onTouchListener);
		pauseDailog.show();
	}

	private int type;
	private int level_now = 0;
	public Timer timer;

	/**
	 * 設定計時器
	 */
	public void startTimer() {
		// Replaces the field. A java.util.Timer runs its task on its own thread, which is why the
		// time text is set through runOnUiThread.
		this.timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				time--;
				runOnUiThread(new Runnable() {
					public void run() {
						TextView timeText = findViewById(R.id.timeText);
						timeText.setText(Variable.getTimerString(time));
					}
				});

				// PK rounds end one second early, at time 1. Winner 0, 1 or 2 becomes Answer 2, 3
				// or 4; Send_4A goes to 1 and back to 0 after a second, and a Send_3A pattern
				// follows.
				if ((time == 1 && game.nowGame == Game.GameMode.ReactionPKGame)
						|| (time == 1 && game.nowGame == Game.GameMode.AttentionPKGame)) {
					if (game.Winner == 0) {
						Variable.NowActivity.UpdatedInterface("Answer-" + 2);
						Variable.protocol_App.Send_4A(1);
						Variable.TimerLoop.postDelayed(new Runnable() {
							public void run() {
								Variable.protocol_App.Send_4A(0);
							}
						}, 1000);
						Variable.protocol_App.Send_3A("11,11,11,11,11,11,11,11");

					}
					if (game.Winner == 1) {
						Variable.NowActivity.UpdatedInterface("Answer-" + 3);
						Variable.protocol_App.Send_4A(1);
						Variable.TimerLoop.postDelayed(new Runnable() {
							public void run() {
								Variable.protocol_App.Send_4A(0);
							}
						}, 1000);
						Variable.protocol_App.Send_3A("22,22,22,22,22,22,22,22");
					}
					if (game.Winner == 2) {
						Variable.NowActivity.UpdatedInterface("Answer-" + 4);
						Variable.protocol_App.Send_4A(1);
						Variable.TimerLoop.postDelayed(new Runnable() {
							public void run() {
								Variable.protocol_App.Send_4A(0);
							}
						}, 1000);
						Variable.protocol_App.Send_3A("33,33,33,33,33,33,33,33");
					}

				} else if ((time == 0 && game.nowGame != Game.GameMode.ReactionPKGame)
						|| (time == 0 && game.nowGame != Game.GameMode.AttentionPKGame)) {
					if (time == 0) {
						// Closes the last Integration segment without a trailing semicolon, but
						// only if the last answer did not open a new level; a new level with no
						// answers adds nothing.
						if (level_now == level_this) {
							Integration += "level-" + level_this + ",question-"
									+ training_this + ",correct-" + correct_this;
						}
						if (Variable.DEBUG_MODE)
							Log.d("", "Integration++++" + Integration);		
						// Memory practice: after stopping, relaunch this screen as the real round,
						// using Type 0 and the day's detection training time and difficulty.
						// Practice is absent, so it defaults to false; then this screen finishes.
						if(IsMemoryPractice){
							TimeOut();
							
							DailyData dailyData = Parameter.getNowDetectionData();
							
							Intent intent = new Intent(GameActivity.this, GameActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("Type", 0);
							bundle.putInt("Time", dailyData.getTrainingTime());
							bundle.putInt("Level", dailyData.getDifficulty());
							intent.putExtra("Bundle", bundle);
							startActivity(intent);
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_left_out);
							finish();
						}else{
							GameOver();
						}
					}
				}
			}
		};
		// The first tick comes one second after start, then one every second.
		timer.schedule(task, 1000, 1000);
	}

	/**
	 * 遊戲結束
	 */
	private void GameOver() {
		// Send_4A is raised at once and lowered after one second, when GoGameResults also runs.
		// Meanwhile play stops and AddScore runs before SaveGame stores game.Score, so both the
		// record and the results screen get the final score.
		Variable.protocol_App.Send_4A(1);
		Variable.TimerLoop.postDelayed(new Runnable() {
			public void run() {
				Variable.protocol_App.Send_4A(0);
				GoGameResults();
			}
		}, 1000);
		TimeOut();
		AddScore();
		if (!Variable.IsNoLogin)
			SaveGame();
	}

	/**
	 * pk遊戲結束
	 */
	public void PKGameOver() {
		// 強制切換
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		// finish only schedules destruction, so TimeOut still runs here; onDestroy then finds
		// timer null and does not call it again.
		finish();
		TimeOut();
	}

	/**
	 *  遊戲秒數計時器停止計時
	 */
	public void TimeOut() {
		// Can run more than once: the timer is cancelled only if present and then cleared, while
		// game.GameEnd is called each time a game exists. onDestroy reads the null timer to tell
		// that a round has already ended.
		homeShowPause = false;
		if (timer != null)
			timer.cancel();
		timer = null;
		if (game != null)
			game.GameEnd();
	}

	/**
	 *  儲存遊戲資料
	 */
	public void SaveGame() {
		// The current time in milliseconds becomes the record's Training_Code.
		long relation = System.currentTimeMillis();
		// All values go into the shared Variable.RecordDB, which InsertData then stores;
		// Training_Time is the planned length, not the time played.
		Variable.RecordDB.Training_Date = Variable.GatDate() + " "
				+ Variable.GetTime();
		// 取得關卡編號
		// R.string.title_reaction	反應-0
		// R.string.title_attention	注意-1
		// R.string.title_coordination	協調-2
		// R.string.title_memory	記憶-3
		// R.string.title_music	音樂-4
		Variable.RecordDB.Training_Item = Variable.nowItem;
		Variable.RecordDB.Training_Level = nowLevel;
		// Minite ==> second
		Variable.RecordDB.Training_Time = timeM * 60;
		Variable.RecordDB.Training_Number = training;
		Variable.RecordDB.Correct_Number = correct;
		Variable.RecordDB.Ask_Level = allasklevel;
		Variable.RecordDB.Correct_Level = correctlevel;
		Variable.RecordDB.Integration = Integration;
		Variable.RecordDB.Correct_Rate = correct_rate;
		Variable.RecordDB.Correct_Time = askTime;
		Variable.RecordDB.Score = game.Score;
		Variable.RecordDB.UpLoad = "false";
		Variable.RecordDB.Training_Code = relation;
		// 答對加總反應時間
		Variable.RecordDB.Reaction_Time = asktimetotal;
		if (Variable.DEBUG_MODE) {
			Log.d("LuLu", "Training_Date:" + Variable.RecordDB.Training_Date);
			Log.d("LuLu", "Training_Item:" + Variable.RecordDB.Training_Item);
			Log.d("LuLu", "Training_Level:" + Variable.RecordDB.Training_Level);
			Log.d("LuLu", "Training_Time:" + Variable.RecordDB.Training_Time);
			Log.d("LuLu", "Training_Number:"
					+ Variable.RecordDB.Training_Number);
			Log.d("LuLu", "Correct_Number:"
					+ Variable.RecordDB.Correct_Number);
			Log.d("LuLu", "Ask_Level:" + Variable.RecordDB.Ask_Level);
			Log.d("LuLu", "Correct_Level:"
					+ Variable.RecordDB.Correct_Number);
			Log.d("LuLu", "Ask_Level:" + Variable.RecordDB.Ask_Level);
			Log.d("LuLu", "Correct_Level:" + Variable.RecordDB.Correct_Level);
			Log.d("LuLu", "Integration:" + Variable.RecordDB.Score);
			Log.d("LuLu", "Correct_Rate:" + Variable.RecordDB.Correct_Rate);
			Log.d("LuLu", "Correct_Time:" + Variable.RecordDB.Correct_Time);
			Log.d("LuLu", "Score:" + Variable.RecordDB.Score);
			Log.d("LuLu", "UpLoad:" + Variable.RecordDB.UpLoad);
			Log.d("LuLu", "Training_Code:" + Variable.RecordDB.Training_Code);
			Log.d("LuLu", "Reaction_Time:" + Variable.RecordDB.Reaction_Time);
		}		
		// Community users are keyed by member code, others by account.
		if (!Global.IsCommunity) {
			Variable.RecordDB.Member_Code = Variable.UserDB.User_Account;
		} else {
			Variable.RecordDB.Member_Code = Variable.UserDB.Member_Code;
		}
		Variable.RecordDB.InsertData();

		// Cloud upload is attempted only on Wi-Fi.
		if (Variable.getWifiState(getApplicationContext())) {
			Variable.SendTraingDataToCloud(Variable.RecordDB);
		}
		
		if (Global.IsCommunity) {
			if(Global.havePermissions){
				CSVFile csvFile = new CSVFile();
				csvFile.setContext(this);
				/**語系變更時刪除使用者的記錄檔*/
				Config config = Config.getInstance(this);
				// When the language stored for this user is empty or differs from sys_lang, the
				// new one is stored and the user's CSV item is deleted before the file is looked
				// up.
				String userID = Variable.UserDB.getUser_Community() + Variable.UserDB.getUserName();
				String currentLang = getString(R.string.sys_lang);
				String NowLang = config.getNowUser(userID);
				if (NowLang.contentEquals("") || !(NowLang.contentEquals(currentLang))) {
					config.setNowUser(userID, currentLang);
					csvFile.deleteItem(Variable.UserDB.User_ID, Variable.UserDB.getUserName(), Variable.UserDB.getUser_Community());
				}
				/**建立或更新csv檔*/
				if (!csvFile.lookForFile(Variable.UserDB.User_ID, Variable.UserDB.getUserName(), Variable.UserDB.getUser_Community())) {
					// A missing file is built first, and readFile runs with the record only if the
					// build succeeds; an existing file goes straight to readFile. Detection mode
					// also writes the answer status list.
					if (csvFile.buildFile(Variable.UserDB.User_ID, Variable.UserDB.getUserName(),null,Variable.UserDB)) {
						csvFile.readFile(Variable.UserDB.User_ID, Variable.UserDB.getUserName(), Variable.UserDB.getUser_Community(), Variable.RecordDB);
					}
				}else{					
					csvFile.readFile(Variable.UserDB.User_ID, Variable.UserDB.getUserName(), Variable.UserDB.getUser_Community(), Variable.RecordDB);
				}
				if (Variable.DEBUG_MODE)
					Log.d("DetectMode", "Detection Mode:" + Parameter.IsDetectionMode);
				if(Parameter.IsDetectionMode){
					csvFile.setUpdateDetectFile(Variable.UserDB.User_ID, Variable.UserDB.getUserName(), Variable.UserDB.getUser_Community(), 
							Variable.UserDB,Variable.RecordDB,answerStatusDataArrayList);
				}
			}
		}

		// Type 0 rounds mark the item's prescription as trained and add one to its count.
		if (type == 0) {
			Variable.PrescriptionDB.Select(Variable.nowItem);
			Variable.PrescriptionDB.Training_State = 1;
			Variable.PrescriptionDB.Training_Count++;
			Variable.PrescriptionDB.Save();
		}
	}

	/**
	 *  跳轉至主頁彎面
	 */
	public void GoMain() {
		// A daily-task round quit mid-play is marked PauseGame. It goes to ResultsActivity when
		// webPageType is HealthPage, and to the main screen otherwise.
		if (Variable.getDailyTask() == Variable.DailyCourse.Play) {
			Variable.setDailyTask(Variable.DailyCourse.PauseGame);
			
			if (Variable.webPageType == Variable.WebPageType.HealthPage) {
				Variable.LastPage = Variable.NowPage;
				Variable.NowPage = Variable.Page.ResultsActivity;
				Intent intent = new Intent(this, ResultsActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				if (Variable.DEBUG_MODE)
					Log.d("GameActivity", "GoMenu = "+intent);
				// 結束遊戲
				finish();

			} else {
				Variable.LastPage = Variable.NowPage;
				Variable.NowPage = Variable.Page.MainActivity;
				startActivity(new Intent(this, MainActivity.class));
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				// 結束遊戲
				finish();
			}
			
			
		} else {
			
			Variable.LastPage = Variable.NowPage;
			Variable.NowPage = Variable.Page.MainActivity;
			startActivity(new Intent(this, MainActivity.class));
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			// 結束遊戲
			finish();
		}
	}

	/**
	 *  跳轉至遊戲結果彎面
	 */
	public void GoGameResults() {
		// Counts one finished daily task first, then passes the round's figures to the results
		// screen.
		if (Parameter.IsOpenDailyTask()) {
			Parameter.setFinishOneDaily();
		}
		// 更改上一個頁面的參數
		Variable.LastPage = Variable.NowPage;
		// 切換至下一個頁面
		Variable.NowPage = Variable.Page.GameResultsActivity;
		if (Variable.DEBUG_MODE)
			Log.d("training", "training++++++++++++++++++++++" + training);
		Intent intent = new Intent(this, GameResultsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("Training_Level", nowLevel);
		bundle.putInt("Training_Number", training);
		bundle.putInt("Correct_Number", correct);
		bundle.putString("Correct_Time", askTime);
		bundle.putInt("Game_Score", game.Score);
		bundle.putString("Ask_Level", allasklevel);
		bundle.putString("Correct_Level", correctlevel);
		bundle.putString("Integration", Integration);
		bundle.putString("Correct_Rate", correct_rate);
		if (Variable.DEBUG_MODE)
			Log.d("GameActivity", "1209 game.Winner=" + game.Winner);
		bundle.putInt("Game_Winner", game.Winner);
		// The round's score is added to the user's total; averages are kept only for items
		// numbered below ReactionPKMode.
		Variable.UserDB.User_Score += game.Score;

		// 更新個人遊戲Rate

		if (Variable.nowItem < Variable.ReactionPKMode) {
			Variable.setAverScore(Variable.nowItem, game.Score);
		}

		// UserDB is saved before the screen changes, so the new total is stored.
		Variable.UserDB.Save();

		intent.putExtra("Bundle", bundle);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}

}
