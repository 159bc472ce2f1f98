/*
 * Shows the results screen after a training game and then either returns home or moves a daily or
 * detection course forward. onCreate runs InitParmeter, InitIntenerface and InitTouch in that
 * order. The first reads the launch bundle, fills the four area scores and saves training
 * priorities. The second draws the score pie, answer-time curve and star row. The third wires the
 * buttons and may start a ten-second countdown, whose TimerTask posts to a Handler that opens the
 * next-item or next-app dialog. The bundle, scores, the countdown timer, SODA_FinishAll and the
 * prompt views are shared across these steps.
 */
package com.dalrito.sodahome;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrito.api.ApiConnection;
import com.dalrito.base.DetectionDialog;
import com.dalrito.base.GameFinishDialog;
import com.dalrito.base.GameNextDialog;
import com.dalrito.data.CourseProjectObject;
import com.dalrito.data.DailyData;
import com.dalrito.im.IM_Service;
import com.dalrito.library.KillProgram;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Parameter;
import com.dalrito.library.StringAnalysis;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GameResultsActivity extends MRAActivity
{
	/**
	 * Average score of each of the four areas, indexed 0 to 3, filled by getScore and drawn by
	 * setPic.
	 */
	private int[] score =
	{
		0, 0, 0, 0
	};
	/**
	 * Pairs each area index with its score so InitEnhance can sort by score and still know which
	 * area each entry belongs to.
	 */
	private ItemScore[] itemScore = new ItemScore[4];
	private String TAG = "GameResultsActivity";
	private Bundle bundle;
	/**
	 * Level currently shown by the star row; it starts at 0, and setLevel works out which stars to
	 * add or remove relative to it.
	 */
	private int nowLevel;
	private String textDailyNext = "";
	private String textDailyDialog = "";
	/**
	 * Replaced by startTimer and set to null by removeTimer, so code that touches it checks for
	 * null first.
	 */
	private Timer tenSecTimer = new Timer();
	TextView txtPrompt;
	FrameLayout courseFL;
	TextView backText;
	/**
	 * Set in InitTouch when no daily item is left; the countdown task reads it to choose the
	 * other-app dialog over the next-item dialog.
	 */
	private boolean SODA_FinishAll=false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_results);
		if(Variable.DEBUG_MODE) Log.d(TAG, "onCreate");
		InitParmeter();
		InitIntenerface();
		InitTouch();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Undoes the orientation lock set in InitParmeter.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		// The daily countdown must not go on for a screen that is gone.
		removeTimer();
	}

	@Override
	public void InitParmeter()
	{
		Variable.NextPage = Variable.Page.GameResultsActivity;
		Intent it = getIntent();
		bundle = it.getBundleExtra("Bundle");
		// getScore has to run before InitEnhance, which sorts the itemScore entries that getScore
		// creates.
		getScore();
		InitEnhance();

		// Lock the orientation the screen currently has
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void InitIntenerface()
	{
		setPic();
		setDayCurve();

		TextView numberText = findViewById(R.id.numberText);
		TextView correctText = findViewById(R.id.correctText);
		txtPrompt = findViewById(R.id.txtPrompt);
		courseFL = findViewById(R.id.courseFL);
		backText = findViewById(R.id.backText);

		numberText.setText("/" + Variable.SetIntegerPlace(bundle.getInt("Training_Number"), 2));
		correctText.setText(Variable.SetIntegerPlace(bundle.getInt("Correct_Number"), 2));

		TextView NameText = findViewById(R.id.NameText);
		// Indexed directly by Variable.nowItem, so the entries have to stay in the same order as
		// the item modes; a value outside 0 to 6 throws.
		int[] titleIds =
		{
			R.string.title_reaction, R.string.title_attention, R.string.title_coordination, R.string.title_memory, R.string.title_music, R.string.title_reactionPK, R.string.title_attentionPK
		};
		NameText.setText(getString(titleIds[Variable.nowItem]));

		TextView NameText_en = findViewById(R.id.NameText_en);
		int[] titleEnIds =
		{
			R.string.title_reaction_en, R.string.title_attention_en, R.string.title_coordination_en, R.string.title_memory_en, R.string.title_music_en, R.string.title_reactionPK_en, R.string.title_attentionPK_en
		};
		NameText_en.setText(getString(titleEnIds[Variable.nowItem]));

		// This is the only call, and nowLevel is still 0, so setLevel only takes its adding branch
		// here.
		setLevel(bundle.getInt("Training_Level"));
		LayoutScanner(findViewById(R.id.GameResultsFLayout));

		// In detection mode the current detection item is marked done and a countdown is shown if
		// another detection item exists. Outside detection mode, only sessions started from a web
		// page upload the result.
		if(Parameter.IsDetectionMode){
			Parameter.setDetectionFinish();
			DailyData detectionDailyData = Parameter.getNowDetectionData();
			if(detectionDailyData!=null){
				showDetectionCountDown(detectionDailyData, Variable.nowItem+1);
			}
		}else{
			if(Variable.webPageType != Variable.WebPageType.NotWeb){
				sendTraining();
			}
		}
	}
	@Override
	public void InitTouch()
	{
		this.findViewById(R.id.backView).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(Variable.webPageType != Variable.WebPageType.NotWeb){
					GoBackDaily();
				}else{
					GoMain();
				}
			}
		});
		View reportView = this.findViewById(R.id.reportView);

		// Without Wi-Fi the report button only gets the plain title background and no click
		// listener.
		if(!Variable.getWifiState(getApplicationContext())){
			reportView.setBackgroundResource(R.drawable.all_title);
		}else{
			// The report is not offered for the PK items or in detection mode
			boolean showReport = true;
			switch(Variable.nowItem){
				case Variable.ReactionPKMode:
				case Variable.AttentionPKMode:
					showReport=false;
					break;
				default:
					if(Parameter.IsDetectionMode)
						showReport=false;
					break;
			}
			if(showReport){
				if(!Global.HaveSubject){
					reportView.setVisibility(View.GONE);
				}else{
					reportView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent it = new Intent(GameResultsActivity.this, HealthActivity.class);
							it.putExtra("IsHealthPassport", false);
							startActivity(it);
						}
					});
				}
			}else{
				reportView.setBackgroundResource(R.drawable.all_title);
			}
		}
		// For web-started sessions the current item is marked finished first, so getNowItem
		// returns the next one. If one remains, the day plan is refreshed and the countdown
		// starts. Otherwise the course counts as complete: when both Global finish flags are set,
		// the finish dialog shows at once; otherwise the countdown runs and, because
		// SODA_FinishAll is true, ends in the other-app dialog.
		if(Variable.webPageType != Variable.WebPageType.NotWeb){
			Parameter.setNowItemFinish();
			backText.setText(R.string.daily_text);
			if(Parameter.getNowItem()!=null){
				ApiConnection.getAiTrainingDay("all", null);
				startTimer();
			}else{
				SODA_FinishAll=true;
				if(Global.IsSpozFinish && Global.IsBrainrichFinish){
					courseFL.setVisibility(View.GONE);
					showFinishSODADialog();
				}else{
					startTimer();
				}
			}
		}else{
			backText.setText(R.string.home_text);
		}
	}

	public void getScore()
	{
		// Fills score and itemScore in the same pass, so both arrays describe the same four areas.
		for(int i = 0; i < score.length; i++)
		{
			score[i] = Variable.getAverScore(i);
			itemScore[i] = new ItemScore(i, score[i]);
		}
	}

	public void InitEnhance()
	{
		// Sort the items by score, weakest first, and give weaker items more training time
		for(int i = 1; i < itemScore.length; i++)
			for(int j = 0; j < itemScore.length - i; j++)
			{
				if(itemScore[j].score > itemScore[j + 1].score)
				{
					ItemScore Temp = itemScore[j];
					itemScore[j] = itemScore[j + 1];
					itemScore[j + 1] = Temp;
				}
			}
		int[] EnhanceTrainingTime =
		{
			6, 5, 4, 3
		};
		for(int i = 0; i < itemScore.length; i++)
		{
			// EnhanceDB is one shared record that is overwritten on each pass, so Save must be
			// called inside the loop to keep all four rows.
			Variable.EnhanceDB.Training_Item = itemScore[i].item;
			Variable.EnhanceDB.Training_Time = EnhanceTrainingTime[i];
			Variable.EnhanceDB.Training_Level = 1;
			Variable.EnhanceDB.Training_Priority = i;
			Variable.EnhanceDB.Save();
		}
	}

	public void setPic()
	{
		TextView[] Text = new TextView[4];
		Text[0] = findViewById(R.id.reactionText);
		Text[1] = findViewById(R.id.attentionText);
		Text[2] = findViewById(R.id.coordinationText);
		Text[3] = findViewById(R.id.memoryext);

		TextView sum = findViewById(R.id.sumText);
		ImageView pieImg = findViewById(R.id.pieImgView);

		// Each area's quarter is drawn on its own 400 by 400 bitmap, and all four are layered at
		// the origin of this one to form the pie.
		Bitmap tempBmp = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		Canvas tempCV = new Canvas(tempBmp);
		Paint tempPaint = new Paint();

		tempPaint.setAntiAlias(true);
		tempPaint.setFilterBitmap(true);

		for(int i = 0; i < Text.length; i++)
		{
			Text[i].setText(score[i] + getString(R.string.topic_score));
			tempCV.drawBitmap(getPicBmp(i, score[i]), 0, 0, tempPaint);
		}

		// For items from ReactionPKMode upward, the big number shows the winner index plus one
		// instead of the game score.
		if(Variable.nowItem >= Variable.ReactionPKMode) sum.setText((bundle.getInt("Game_Winner") + 1) + "");
		else sum.setText(bundle.getInt("Game_Score") + "");

		pieImg.setImageDrawable(new BitmapDrawable(tempBmp));
	}

	// Draws one quarter of the pie chart, its sweep scaled by the score
	private Bitmap getPicBmp(int power, int score)
	{
		// Maps a score of 100 to a full 90-degree quarter, so 50 gives 45 degrees. A score of 0 or
		// below draws the whole quarter in the light color so an empty area still shows.
		int scoreAngle = (int) (score * 0.9f);
		if(score <= 0) scoreAngle = 90;

		int[][] colorId =
		{
			{
				R.color.pie_reaction, R.color.pie_reaction_light
			},
			{
				R.color.pie_attention, R.color.pie_attention_light
			},
			{
				R.color.pie_coordination, R.color.pie_coordination_light
			},
			{
				R.color.pie_memory, R.color.pie_memory_light
			}
		};
		Paint bmpPaint = new Paint();
		bmpPaint.setAntiAlias(true);
		bmpPaint.setStyle(Paint.Style.FILL);

		if(score > 0) bmpPaint.setColor(Color.parseColor(getString(colorId[power][0])));
		else bmpPaint.setColor(Color.parseColor(getString(colorId[power][1])));

		// Android measures arcs clockwise from three o'clock, so areas 0 to 3 start at -90, 0, 90
		// and 180 degrees. Area 0 therefore begins at twelve o'clock, and each area fills its own
		// quadrant.
		float beginAngle = power * 90 - 90;
		Bitmap bmp = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(bmp);
		cv.drawArc(new RectF(0, 0, 400, 400), beginAngle, scoreAngle, true, bmpPaint);
		cv.save();
		return bmp;
	}

	// Adds or removes star views so the row shows the given level (two levels per star)
	public void setLevel(int Level)
	{
		// Clamped to 1 through 10. Each star is worth two levels, and an odd level ends in a half
		// star, so level 7 shows three and a half stars.
		if(Level < 1) Level = 1;
		else if(Level > 10) Level = 10;
		LinearLayout levelLL = findViewById(R.id.levelLL);
		// Raising the level: if the old level was odd, its trailing half star is turned full and
		// one fewer new star is needed. Example from 3 to 6: diff 3 gives 2 stars, less 1, so one
		// full star is added after the filled half, giving three full stars.
		if(nowLevel - Level < 0)
		{
			int diff = Math.abs(nowLevel - Level);
			int stars = diff / 2;
			if(Math.abs(diff) % 2 == 1) stars++;
			if(nowLevel % 2 == 1)
			{
				if(diff % 2 == 1) stars--;
				levelLL.getChildAt(levelLL.getChildCount() - 1).setBackgroundResource(R.drawable.all_a_star1);
			}
			for(int i = 0; i < stars; i++)
			{
				View view = new View(this);
				view.setLayoutParams(new ViewGroup.LayoutParams((int) (50 * ScalingW), (int) (41 * ScalingH)));
				if(i == stars - 1 && Level % 2 == 1) view.setBackgroundResource(R.drawable.all_a_star1_half);
				else view.setBackgroundResource(R.drawable.all_a_star1);
				levelLL.addView(view);
			}
		}
		else if(nowLevel - Level > 0)
		{
			// Lowering the level, for example from 7 to 4: diff 3 gives 1 star, plus 1 because
			// both are odd, so two of the four views are removed. An odd target level turns the
			// new last star into a half.
			int stars = (nowLevel - Level) / 2;
			if(nowLevel % 2 == 1 && (nowLevel - Level) % 2 == 1) stars++;
			for(int i = 0; i < stars; i++)
				levelLL.removeViewAt(levelLL.getChildCount() - 1);

			if(Level % 2 == 1)
			{
				levelLL.getChildAt(levelLL.getChildCount() - 1).setBackgroundResource(R.drawable.all_a_star1_half);
			}
		}

		nowLevel = Level;
	}

	public void setDayCurve()
	{
		int correctNum = bundle.getInt("Correct_Number");
		// At most 13 points are plotted. Zero correct answers plot nothing, and one answer is
		// plotted as two points so a line can still be drawn.
		int pointNum = 13;
		if(correctNum < 13)
		{
			if(correctNum < 1) pointNum = 0;
			else if(correctNum < 2) pointNum = 2;
			else pointNum = correctNum;
		}
		float maxTime = 0;
		float minTime = 0;

		float[][] points = new float[pointNum][2];
		// Correct_Time is a comma-separated list of answer times in milliseconds, as the 0.001
		// scaling of the axis labels below shows.
		float[] tmpTime = Variable.StringAryToFloatAry(bundle.getString("Correct_Time").split(","));

		float[] timeAry = null;
		if(pointNum != 0)
		{
			Bundle curveData = getCurveData(correctNum, pointNum, tmpTime);
			maxTime = curveData.getFloat("maxTime");
			minTime = curveData.getFloat("minTime");
			timeAry = curveData.getFloatArray("timeAry");
		}

		Paint tempPaint = new Paint();
		tempPaint.setAntiAlias(true);
		tempPaint.setFilterBitmap(true);
		tempPaint.setColor(getResources().getColor(R.color.gray_dark));
		tempPaint.setTextSize(25);
		Bitmap bmp = Bitmap.createBitmap(800, 300, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(bmp);
		cv.drawText("1 (" + getString(R.string.topic_text) + ")", 45f, 277f, tempPaint);
		if(correctNum > 1)
		{
			cv.drawText(String.valueOf(correctNum), 735f, 277f, tempPaint);
			if(correctNum > 2) cv.drawText(String.valueOf(Math.round(correctNum / 2.0f)), 390f, 277f, tempPaint);
		}
		// The top label is the slowest group average in seconds plus 0.1, and the middle label is
		// half that average.
		cv.drawText(String.format("%.1f (%s)", ((maxTime * 0.001) + 0.1f), getString(R.string.seconds_text)), 35f, 25f, tempPaint);
		cv.drawText(String.format("%.1f", (maxTime * 0.001) / 2.0), 35f, 135f, tempPaint);
		cv.drawText("0", 35f, 250f, tempPaint);
		cv.drawLine(60f, 245f, 745f, 245f, tempPaint);
		tempPaint.setStrokeWidth(5);
		tempPaint.setColor(getResources().getColor(R.color.orange_line));
		tempPaint.setStyle(Paint.Style.STROKE);
		Paint tempPaint2 = new Paint();
		tempPaint2.setColor(Color.WHITE);

		// Points run from x 85 to 750, so with 13 points they are about 55.4 apart. When pointNum
		// is 0 the loop below does not run, so the null timeAry and the negative spacing are never
		// used.
		float xD = 665f / (pointNum - 1);
		float yD = 0;
		for(int i = 0; i < points.length; i++)
		{
			// A time equal to maxTime plots at y 45, the top of the chart, and a time near 0 plots
			// at y 230, so slower groups sit higher.
			yD = (1 - (timeAry[i] / maxTime));
			points[i][0] = xD * i + 85f;
			points[i][1] = yD * 185 + 45;

			if(i > 0) cv.drawLine(points[i][0], points[i][1], points[i - 1][0], points[i - 1][1], tempPaint);
		}
		float radius = 5.5f;
		// Circles are drawn after all the lines, a white fill and then an orange ring, so each
		// point covers the line ends that meet it.
		for(int i = 0; i < points.length; i++)
		{
			cv.drawCircle(points[i][0], points[i][1], radius, tempPaint2);
			cv.drawCircle(points[i][0], points[i][1], radius, tempPaint);
		}
		cv.save();

		findViewById(R.id.DayCurveView).setBackgroundDrawable(new BitmapDrawable(bmp));
	}

	// Splits the answer times into pointNum groups and averages each group
	public Bundle getCurveData(int correctNum, int pointNum, float[] tmpTime)
	{
		float maxTime = 0;
		float minTime = Float.MAX_VALUE;
		ArrayList<Float>[] timeNode = new ArrayList[pointNum];
		for(int i = 0; i < timeNode.length; i++)
		{
			timeNode[i] = new ArrayList<Float>();
		}
		// index below is 1-based, hence the k - 1 access. If the spare times are enough that the
		// base share plus the remainder exceeds pointNum, every group takes one more. Example: 38
		// times over 13 points gives 2 per group with 12 left over; 2 + 12 > 13, so groups take 3
		// and the last gets only the remaining 2.
		int AvgCount = tmpTime.length / pointNum;
		int resCount = tmpTime.length % pointNum;
		if(Variable.DEBUG_MODE) Log.w("TraceTag0627", "AvgCount:" + AvgCount + "\n" + "resCount:" + resCount + "\n" + "tmpTime:" + tmpTime.length + "\n" + pointNum);
		if(resCount != 0)
		{
			if(tmpTime.length - (pointNum - 1) * AvgCount > pointNum) AvgCount++;
		}
		int cnt;
		int index = 1;
		for(int i = 0; i < timeNode.length; i++)
		{
			cnt = 0;

			for(int k = index; k < index + AvgCount; k++)
			{
				if(k <= tmpTime.length)
				{
					timeNode[i].add(tmpTime[k - 1]);
					cnt++;
				}
			}
			index += cnt;
			// The last group also takes all remaining times
			if(i == timeNode.length - 1)
			{
				index--;
				if(index < tmpTime.length)
				{
					for(int d = index; d < tmpTime.length; d++)
						timeNode[i].add(tmpTime[d]);
				}
			}
		}
		// With one answer and two points the first group stays empty, because the single time
		// lands in the last group. Copying it gives both points the same time, which draws a flat
		// line.
		if(correctNum < 2 && pointNum == 2) timeNode[0] = timeNode[1];

		float[] timeAry = new float[timeNode.length];
		for(int i = 0; i < timeAry.length; i++)
		{
			for(int k = 0; k < timeNode[i].size(); k++)
			{
				timeAry[i] += timeNode[i].get(k);
			}
			timeAry[i] /= (float) timeNode[i].size();
			if(Variable.DEBUG_MODE) Log.i("TraceTag0627", "timeAry[" + i + "]" + timeAry[i]);
			if(maxTime < timeAry[i]) maxTime = timeAry[i];
			if(minTime > timeAry[i]) minTime = timeAry[i];
		}


		if(Variable.DEBUG_MODE) Log.w("TraceTag0627", "maxTime:" + maxTime + "\n" + "minTime:" + minTime);
		Bundle b = new Bundle();
		b.putFloat("maxTime", maxTime);
		b.putFloat("minTime", minTime);
		b.putFloatArray("timeAry", timeAry);
		return b;
	}
	private void sendTraining(){
		String training_type = "";
		// PK items and any unlisted item fall through to "reaction".
		switch(Variable.nowItem){
			case Variable.ReactionMode:
				training_type= "reaction";
				break;
			case Variable.AttentionMode:
				training_type= "attention";
				break;
			case Variable.CoordinationMode:
				training_type=  "coordination";
				break;
			case Variable.MemoryMode:
				training_type=  "memory";
				break;
			case Variable.MusicMode:
				training_type=  "rhythm";
				break;
			default:
				training_type=  "reaction";
				break;
		}
		if(Variable.DEBUG_MODE) Log.e("TraceTag", "training_type:"+training_type);
		String soda_type = "";
		switch(Variable.ProtectMode){
			case 0:
				soda_type = "soda";
				break;
			case 1:
				soda_type = "me-soda";
				break;
			default:
				soda_type = "soda";
				break;
		}
		// The upload result is only logged in debug builds; a network or server failure is
		// ignored.
		ApiConnection.setAiTrainingDay(soda_type,training_type,new ApiConnection.OnSetAiTrainingDay(){

			@Override
			public void onRequestSuccess(){
				if(Variable.DEBUG_MODE) Log.d("測試", "sendTraining上傳成功");
			}

			@Override
			public void onRequestFail(String code){
				if(Variable.DEBUG_MODE) Log.d("測試", "sendTraining上傳失敗 原因："+code);
			}

			@Override
			public void onNetworkOrServerFailed(String error_msg){

			}
		});
	}
	public void GoMain()
	{
		Variable.LastPage = Variable.NowPage;
		Variable.NowPage = Variable.Page.MainActivity;

		Intent it = new Intent(GameResultsActivity.this, MainActivity.class);
		startActivity(it);
		overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);

		if(Variable.DEBUG_MODE) Log.d(TAG, "GoMain = " + it);
		// The results screen finishes after starting the next screen, so back navigation does not
		// return to it.
		this.finish();
	}

	public void GoTrainResults()
	{
		Variable.LastPage = Variable.NowPage;
		Variable.NowPage = Variable.Page.ResultsActivity;

		Intent it = new Intent(GameResultsActivity.this, ResultsActivity.class);
		startActivity(it);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		if(Variable.DEBUG_MODE) Log.d(TAG, "GoMenu = " + it);
		this.finish();
	}

	public void GoBackDaily()
	{
		// The countdown is stopped first so its Handler cannot open a dialog after the user has
		// left.
		removeTimer();
		// The daily task is marked paused while another daily item remains and finished otherwise.
		// The destination depends only on whether the session came from the health page.
		if(Parameter.getNextDailyData()!=null){
			Variable.setDailyTask(Variable.DailyCourse.PauseGame);
			if(Variable.webPageType == Variable.WebPageType.HealthPage){
				GoTrainResults();
			}else{
				GoMain();
			}
		}else{
			Variable.setDailyTask(Variable.DailyCourse.Finish);
			if(Variable.webPageType == Variable.WebPageType.HealthPage){
				GoTrainResults();
			}else{
				GoMain();
			}
		}
	}

	public void GoNextDaily(DailyData training)
	{
		Variable.LastPage = Variable.NowPage;
		Variable.NowPage = Variable.Page.GameActivity;
		// nowItem is switched to the next item before GameActivity starts, since that screen reads
		// the shared value.
		Variable.nowItem = Parameter.getTrainingType(training.getTrainingType());

		Intent it = new Intent(GameResultsActivity.this, GameActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("Type", 0);
		// A memory item in detection mode starts as a practice run with time 1 and level 1 instead
		// of the planned settings.
		if(Parameter.IsDetectionMode && Variable.nowItem==Variable.MemoryMode){
			bundle.putBoolean("Practice", true);
			bundle.putInt("Time", 1);
			bundle.putInt("Level", 1);
		}else{
			bundle.putInt("Time", training.getTrainingTime());
			bundle.putInt("Level", training.getDifficulty());
		}
		it.putExtra("Bundle", bundle);
		startActivity(it);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		this.finish();
	}

	public void startTimer()
	{
		View reportView = this.findViewById(R.id.reportView);
		reportView.setBackgroundResource(R.drawable.all_title);
		reportView.setEnabled(false);
		courseFL.setVisibility(View.VISIBLE);
		textDailyNext = getResources().getString(R.string.Daily_Next);
		textDailyDialog = getResources().getString(R.string.Daily_Dialog);
		if(Variable.DEBUG_MODE) Log.e("TraceTag", "DailyNext:" + textDailyNext);
		// Shows 10 straight away so the prompt is filled before the first timer tick.
		txtPrompt.setText(textDailyDialog.replace("%1$d", 10 + ""));
		// A cancelled java.util.Timer cannot schedule again, so any running countdown is stopped
		// and a fresh Timer is made; this also ensures only one countdown runs at a time.
		removeTimer();
		tenSecTimer = new Timer();
		tenSecTimer.schedule(new tenSecTimerTask(), 0, 1000);
	}

	public void removeTimer()
	{
		// Can be reached from onDestroy, GoBackDaily, startTimer and the Handler, so repeat calls
		// must be harmless.
		if(tenSecTimer != null)
		{
			tenSecTimer.cancel();
			tenSecTimer.purge();
			tenSecTimer = null;
		}
	}

	// Counts down ten seconds once per second, then moves on to the next item or app
	class tenSecTimerTask extends TimerTask
	{
		/**
		 * Message codes the Handler uses to tell an ordinary tick from the two end actions.
		 */
		private int inCountdown = 1;
		private int goNextItem = 2;
		private int goOtherApp = 3;
		private int sec_ = 10;
		/**
		 * Created together with the task in startTimer, which runs on the main thread, so the
		 * no-argument Handler binds to the main looper and updates views there while run stays on
		 * the Timer thread.
		 */
		private Handler myHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				txtPrompt.setText(textDailyDialog.replace("%1$d", msg.arg1 + ""));
				if(msg.what == goNextItem)
				{
					removeTimer();
					showDialog();
					txtPrompt.setVisibility(View.VISIBLE);
				}else if(msg.what == goOtherApp){
					removeTimer();
					// When IsUseSODAOpen is true the dialog is shown with autoJump false, and its
					// button then only closes the dialog.
					if(Parameter.IsUseSODAOpen()){
						showOtherAppDialog(false);
					}else{
						showOtherAppDialog(true);
					}
					courseFL.setVisibility(View.GONE);
				}
			}
		};

		@Override
		public void run()
		{
			Message msg = new Message();
			// The first run fires at once with 10 and one more runs each second, so the run at ten
			// seconds carries 0 and sends the end action.
			if(sec_ > 0)
			{
				msg.what = inCountdown;
			}
			else if(SODA_FinishAll)
			{
				msg.what = goOtherApp;
			}
			else
			{
				msg.what = goNextItem;
			}
			msg.arg1 = sec_;
			myHandler.sendMessage(msg);
			sec_--;
		}
	}

	private void showDialog()
	{
		// Refreshes the day plan before the next-item dialog; all three callbacks do nothing.
		ApiConnection.getAiTrainingDay("all", new ApiConnection.OnGetAiTrainingDay()
		{

			@Override
			public void onRequestSuccess()
			{
			}

			@Override
			public void onRequestFail(String code)
			{
			}

			@Override
			public void onNetworkOrServerFailed(String error_msg)
			{
			}
		});
		new GameNextDialog().setOnDialogClickListener(new GameNextDialog.OnDialogClickListener()
		{

			@Override
			public void onDialogClick(View view)
			{
				GameNextDialog.closeAlertDialog();
				// Starts whatever item Parameter reports as current when the button is pressed.
				GoNextDaily(Parameter.getNowItem());
			}
		});
		GameNextDialog.showDialog(this, true, null);
	}
	public void showFinishSODADialog()
	{
		new GameFinishDialog().setOnDialogClickListener(new GameFinishDialog.OnDialogClickListener()
		{

			@Override
			public void onDialogClick(View view)
			{
				GameFinishDialog.closeAlertDialog();
				// Opens the health report on top of this screen without finishing it.
				Intent it = new Intent(GameResultsActivity.this, HealthActivity.class);
				it.putExtra("IsHealthPassport", false);
				startActivity(it);
			}
		});
		GameFinishDialog.showDialog(this);
	}

	private void showOtherAppDialog(final boolean autoJump)
	{
		final CourseProjectObject cpo = new StringAnalysis().getAllCourseMessage(this);
		// When the course still has an unfinished part, the next-app dialog offers it. Otherwise
		// the course is treated as complete and the finish dialog is shown.
		if(cpo.UnFinish){
			new GameNextDialog().setOnDialogClickListener(new GameNextDialog.OnDialogClickListener()
			{

				@Override
				public void onDialogClick(View view)
				{
					GameNextDialog.closeAlertDialog();
					if(autoJump){
						// If the target app cannot be launched, the user is sent to its store
						// page; after a successful launch this process is killed.
						if(!openApp(GameResultsActivity.this, cpo.finalNextPageName, cpo.finalJson)){
							goToGooglePlayStoreDownload(cpo.finalNextPageName);
						}else{
							KillProgram.killMySelf();
						}
					}
				}
			});
			GameNextDialog.showDialog(this, false, cpo);
		}else{
			showFinishSODADialog();
		}


	}

	public boolean openApp(Context context, String packageName, String data)
	{
		PackageManager manager = context.getPackageManager();
		try
		{
			// Returns false when no launch intent exists for the package checkSpoz resolves, so
			// the caller falls back to the store.
			Intent i = manager.getLaunchIntentForPackage(Variable.checkSpoz(packageName, manager));
			if(i == null)
			{
				return false;
			}
			Parameter.setUrlDaily("");
			if(Variable.DEBUG_MODE) Log.w("TraceTag", "send json:" + data);
			i.putExtra("data", data);
			i.putExtra("url", Parameter.getUrlDaily());
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			context.startActivity(i);
			// Send_1A is sent only while the IM service reports status 1.
			if(IM_Service.connectStatus == 1)
			{
				Variable.protocol_App.Send_1A();
			}
			// Finishes this screen before reporting success, and the caller then kills the
			// process.
			finish();
			return true;
		}
		catch(ActivityNotFoundException e)
		{
			return false;
		}
	}

	private void goToGooglePlayStoreDownload(String APK_packageName)
	{
		try
		{
			// Tries the store app's market scheme first and falls back to the web page when no app
			// handles it.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APK_packageName)));
		}
		catch(android.content.ActivityNotFoundException anfe)
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + APK_packageName)));
		}
	}
	@Override
	public void startDetection(DailyData nowItem){
		DetectionDialog.closeAlertDialog();
		// Starts the detection item Parameter currently holds rather than the argument passed in.
		GoNextDaily(Parameter.getNowDetectionData());
	}
	private class ItemScore
	{
		private int item;
		private int score;

		public ItemScore(int item, int score)
		{
			this.item = item;
			this.score = score;
		}
	}

}
