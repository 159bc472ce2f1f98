/*
 * Shows one user's training results for each game item and each day. A cover flow of five items
 * picks the item, a slide-in list grouped by month picks the day, and two drawn bitmaps chart
 * Correct_Time averages over all days and within the chosen day. InitParmeter loads the records
 * for the community member or for the account, folds them into one record per day, and stores them
 * in dateData and mData, which later methods index as mData[item][day]. The selected item lives in
 * Variable.nowItem and the selected day in nowDate. Each change calls setItem, which refreshes
 * texts, stars and the day curve; item changes also redraw the month curve.
 */
package com.dalrito.sodahome;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.dalrito.library.DrawerView;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;

import java.util.ArrayList;
import java.util.HashMap;

public class ResultsActivity1 extends MRAActivity
{
	

	/**
	 * After InitParmeter this holds one entry per distinct day: the first ten characters of each
	 * record timestamp, in order of first appearance. nowDate and every inner list of mData share
	 * this indexing.
	 */
	private ArrayList<String> dateData;
	private MyAdapter mAdapter;
	/**
	 * Star level currently drawn in levelLL, in half-star units; setLevel adds or removes views
	 * from this baseline, so it must match what levelLL holds.
	 */
	private int nowLevel = 0;
	/**
	 * Index of the shown day into dateData and each item's list in mData; starts at the first day
	 * and changes only through dayClick.
	 */
	private int nowDate = 0;
	
	private String TAG = "ResultsActivity1";
	
	private FancyCoverFlow fancyCoverFlow;
	private ViewGroupExampleAdapter FCFAdapter;
	private Configuration configuration;
	private int orientationLandscapeHeight = 251;
	
	private int orientationPortraitHeight = 281;
	
	/**
	 * Unscaled height for new cover flow cells; each CustomViewGroup constructor overwrites it
	 * before the adapter reads it, giving 281 in landscape and 251 in portrait.
	 */
	private int orientationHeight = orientationLandscapeHeight;
	
	/**
	 * Static so the cover flow adapter can call getString; set in onCreate before any adapter
	 * runs.
	 */
	static private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_results1);

		
		if(Variable.DEBUG_MODE)
		{
			Log.d(TAG,"onCreate");
		}
		// Captured before InitParmeter because the cover flow spacing and CustomViewGroup sizing
		// both branch on the orientation.
		configuration = getResources().getConfiguration();
		
		context = this;
		// Order matters: InitParmeter loads dateData and mData and creates dateList,
		// InitIntenerface renders from that data, and InitTouch wires buttons that call dateList.
		InitParmeter();
		InitIntenerface();
		InitTouch();
		
		

	}
	
	

	@Override
	protected void onResume()
	{
		
		super.onResume();
	}

	
	
	

	/**
	 * Indexed as mData[item][day]: the outer list follows the cover flow items, and each inner
	 * list holds one map per entry of dateData, read by keys such as Correct_Number,
	 * Training_Number, Training_Level and a comma-separated Correct_Time.
	 */
	private ArrayList<ArrayList<HashMap<String, Object>>> mData;
	private DateList dateList;

	@Override
	public void InitParmeter()
	{
		Variable.nowItem = 0;
        fancyCoverFlow = findViewById(R.id.itemGallery);
        FCFAdapter = new ViewGroupExampleAdapter();
        fancyCoverFlow.setAdapter(FCFAdapter);
        fancyCoverFlow.setUnselectedAlpha(0.7f);
        fancyCoverFlow.setUnselectedSaturation(1.0f);
        fancyCoverFlow.setUnselectedScale(0.8f);
        fancyCoverFlow.setMaxRotation(0);
        fancyCoverFlow.setScaleDownGravity(0.5f);
        // Scaled by ScalingW so the effect distance follows the screen width.
        fancyCoverFlow.setActionDistance((int)(201*ScalingW));
        fancyCoverFlow.setSelection(Variable.nowItem);
        
        if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
        	fancyCoverFlow.setSpacing(0);
		}
        else{
        	fancyCoverFlow.setSpacing(50);
		}
        
        // Each selection stores the position in the adapter and in Variable.nowItem, then redraws
        // through setItem and setMonthCurve; nowDate is kept, so the same day stays shown for the
        // new item.
        fancyCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedView, int position, long id)
            {
                FCFAdapter.selectItem = position;
                Variable.nowItem = position;
                setItem();
                setMonthCurve();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView)
            {
            	
            }

        });
        
		Variable.NextPage = Variable.Page.ResultsActivity1;

		if (Global.IsCommunity)
		{
			// Records are keyed by member code in community mode and by user account otherwise;
			// the SelectRecord call below makes the same choice so dates and records line up.
			dateData = Variable.RecordDB.SelectDateSize(Variable.UserDB.Member_Code);
		}
		else
		{
			dateData = Variable.RecordDB.SelectDateSize(Variable.UserDB.User_Account);
		}
		if(Variable.DEBUG_MODE) Log.d(TAG,"0707 dateData.size = " + dateData.size());
		// Each item's list starts with one map per entry of dateData, in the same order, which the
		// folding loop relies on when it reads mData.get(i).get(j).
		mData = Variable.RecordDB.SelectRecord(Global.IsCommunity ? Variable.UserDB.Member_Code : Variable.UserDB.User_Account, dateData);
		// Training_Date is a per-game timestamp: one entry per day, holding each item's latest game
		// of that day (SelectDate's rows for no game have no Correct_Rate).
		ArrayList<String> days = new ArrayList<String>();
		ArrayList<ArrayList<HashMap<String, Object>>> dayData = new ArrayList<ArrayList<HashMap<String, Object>>>();
		// One empty per-day list per item; the loop fills them in step with days, so every item
		// ends with days.size() entries.
		for (int i = 0; i < mData.size(); i++)
			dayData.add(new ArrayList<HashMap<String, Object>>());
		for (int j = 0; j < dateData.size(); j++)
		{
			// Only the last day's slot is compared, so entries of one day are expected to be
			// adjacent in dateData. Two entries on day A followed by one on day B give two days,
			// and each item keeps one map per day.
			if (!days.contains(dateData.get(j).substring(0, 10)))
				days.add(dateData.get(j).substring(0, 10));
			for (int i = 0; i < mData.size(); i++)
			{
				// A new day takes its first record; a later record of the same day replaces it
				// only while the stored one has no Correct_Rate, so once a day holds a record with
				// Correct_Rate it is kept.
				if (dayData.get(i).size() < days.size())
					dayData.get(i).add(mData.get(i).get(j));
				else if (!dayData.get(i).get(days.size() - 1).containsKey("Correct_Rate"))
					dayData.get(i).set(days.size() - 1, mData.get(i).get(j));
			}
		}
		// From here on dateData holds day strings and mData per-day maps; setItem, both curves and
		// MyAdapter all read this folded form.
		dateData = days;
		mData = dayData;

		dateList = new DateList();
		
		// Reset so the first setItem in InitIntenerface shows the first item, matching the
		// setSelection call above.
		Variable.nowItem = 0;
	}

	@Override
	public void InitIntenerface()
	{
		// Needs at least one day: setItem reads dateData.get(nowDate) with nowDate 0, which throws
		// IndexOutOfBoundsException when there are no records.
		setItem();
		setMonthCurve();
		mAdapter = new MyAdapter(this);
		ListView listView = findViewById(R.id.listView);
		listView.setVerticalScrollBarEnabled(false);
		listView.setAdapter(mAdapter);
		LayoutScanner(findViewById(R.id.ResultsFLayout1));
	}

	/**
	 * Slide-in panel holding the month list. open and close move listView by 400 scaled pixels and
	 * change open only when the animation ends, while onAni blocks any new toggle until then.
	 */
	private class DateList
	{
		private boolean open = false;
		private boolean onAni = false;
		private FrameLayout listFL;
		private ListView listView;

		public DateList()
		{
			listFL = findViewById(R.id.listFL);
			// On screens wider than 1500 pixels the panel gets a fixed 800 by 1194 size with
			// margins of 800 left and 110 top, in raw pixels rather than ScalingW units.
			if( Variable.ScreenWidth >1500)
			{
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(800,1194);
				params.setMargins(800, 110, 0, 0);
				listFL.setLayoutParams(params);
			}

			listView = findViewById(R.id.listView);
			listFL.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Taps on the panel close it unless an animation is running.
					if (!onAni)
					{
						close();
					}
				}
			});
		}

		/**
		 * Toggle used by the next button and by dayClick; does nothing while onAni is set, and
		 * reads open, which changes only when an animation finishes.
		 */
		public void start()
		{
			if (!onAni)
			{
				if (!open)
				{
					open();
				}
				else
				{
					close();
				}
			}
		}

		public void open()
		{
			// listFL is brought back to x 0 first, since close leaves it at 800 scaled pixels.
			listFL.setX(0);
			// With listView placed at 400*ScalingW and the animation starting 400*ScalingW further
			// right, the list slides from 800 to 400 scaled pixels; fillAfter is false because
			// setX already holds the end position.
			TranslateAnimation ani = new TranslateAnimation(ScalingW * 400, 0, 0, 0);
			ani.setDuration(500);
			ani.setFillAfter(false);
			ani.setAnimationListener(new Animation.AnimationListener()
			{

				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					onAni = false;
					open = true;
				}
			});
			onAni = true;
			listView.setX(ScalingW * 400);
			listView.clearAnimation();
			listView.startAnimation(ani);
		}

		public void close()
		{
			// listView is set to 800*ScalingW and drawn from 400*ScalingW less, so it slides from
			// 400 to 800 scaled pixels.
			TranslateAnimation ani = new TranslateAnimation(ScalingW * -400, 0, 0, 0);
			ani.setDuration(500);
			ani.setFillAfter(false);
			ani.setAnimationListener(new Animation.AnimationListener()
			{

				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					onAni = false;
					open = false;
					// Moves the whole panel, with its click listener, to x 800*ScalingW; open
					// resets it to 0.
					listFL.setX(ScalingW * 800);
				}
			});
			listView.setX(ScalingW * 800);
			onAni = true;
			listView.clearAnimation();
			listView.startAnimation(ani);
		}
	}

	@Override
	public void InitTouch()
	{
		findViewById(R.id.backView).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				GoResultsActivity();

			}
		});
		// The next button only toggles the date list; choosing a day happens in dayClick.
		findViewById(R.id.nextView).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dateList.start();

			}
		});
	}
	
	/**
	 * Refreshes the shown item and day from Variable.nowItem and nowDate; both title arrays follow
	 * the cover flow order, so nowItem must stay within 0 to 4.
	 */
	private void setItem()
	{
		int[] id =
		{ R.string.title_reaction, R.string.title_attention, R.string.title_coordination,
				R.string.title_memory, R.string.title_music, };
		TextView textView = findViewById(R.id.NameText);
		textView.setText(getString(id[Variable.nowItem]));

		int[] id2 =
		{ R.string.title_reaction_en, R.string.title_attention_en, R.string.title_coordination_en,
				R.string.title_memory_en, R.string.title_music_en, };
		TextView textView2 = findViewById(R.id.NameText_en);
		// setText with a resource id resolves the string itself, like getString above.
		textView2.setText(id2[Variable.nowItem]);

		TextView DateText = findViewById(R.id.DateText);

		DateText.setText(dateData.get(nowDate));

		TextView correctText = findViewById(R.id.correctText);
		// Correct_Number and Training_Number appear as a fraction such as 7/10; toString throws
		// NullPointerException if the day's map lacks the key.
		correctText.setText(mData.get(Variable.nowItem).get(nowDate).get("Correct_Number").toString());

		TextView numberText = findViewById(R.id.numberText);
		numberText.setText("/"+mData.get(Variable.nowItem).get(nowDate).get("Training_Number").toString());

		// Training_Level is stored as text and parsed to int; setLevel then updates the stars from
		// the previous level.
		setLevel(Integer.parseInt(mData.get(Variable.nowItem).get(nowDate).get("Training_Level").toString()));

		// The day curve depends on nowDate, so it is redrawn here; the month curve spans all days
		// and depends only on the item.
		setDayCurve();

		if (Variable.DEBUG_MODE)
		{
			Log.d("Asiz", "============ 單日紀錄 ============");
			Log.d("Asiz", "Date = " + dateData.get(nowDate));
			Log.d("Asiz", "nowItem = " + Variable.nowItem);
			Log.d("Asiz", "Training_Level = "
					+ mData.get(Variable.nowItem).get(nowDate).get("Training_Level").toString());
			Log.d("Asiz", "Training_Time = " + mData.get(Variable.nowItem).get(nowDate).get("Training_Time").toString());
			Log.d("Asiz", "Training_Number = "
					+ mData.get(Variable.nowItem).get(nowDate).get("Training_Number").toString());
			Log.d("Asiz", "Correct_Number = " + mData.get(Variable.nowItem).get(nowDate).get("Correct_Number").toString());
			Log.d("Asiz", "Correct_Time = " + mData.get(Variable.nowItem).get(nowDate).get("Correct_Time").toString());
			Log.d("Asiz", "============ 原始分數 ============");
			Log.d("Asiz", "Score = " + mData.get(Variable.nowItem).get(nowDate).get("Score").toString());
		}
	}

	/**
	 * Draws the average Correct_Time per day for the selected item into an 800 by 300 bitmap and
	 * sets it as the background of MonthCurveView. Days run along the x axis, and larger averages
	 * plot higher.
	 */
	public void setMonthCurve()
	{

		int numberDotSize = 2;
		int size = mData.get(Variable.nowItem).size();

		// Dot count: none for no days, 2 for a single day so a line can be drawn, one per day up
		// to 12, and 13 groups beyond that.
		if (size < 13)
		{
			if (size < 1)
				numberDotSize = 0;
			else if (size < 2)
				numberDotSize = 2;
			else
				numberDotSize = size;
		}

		else
		{
			numberDotSize = 13;
		}

		float[][] circle = new float[numberDotSize][2];
		float[] tt = new float[size];

		// Each day's Correct_Time list is reduced to its mean, so tt has one value per day.
		for (int i = 0; i < tt.length; i++)
		{
			float[] a = Variable.StringAryToFloatAry(mData.get(Variable.nowItem).get(i)
					.get("Correct_Time").toString().split(","));

			for (int j = 0; j < a.length; j++)
			{
				tt[i] += a[j];
			}

			tt[i] = tt[i] / a.length;
		}

		float maxTimes = 0;
		float minTimes = 0;
		float[] timeAry = null;
		// With no days getCurveData is skipped: maxTimes stays 0, timeAry stays null and the
		// drawing loops below run zero times, so only axes and zero labels appear.
		if (numberDotSize != 0)
		{
			Bundle b = getCurveData(size, numberDotSize, tt);
			maxTimes = b.getFloat("maxTime");
			minTimes = b.getFloat("minTime");
			timeAry = b.getFloatArray("timeAry");
		}

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setColor(getResources().getColor(R.color.gray_dark));
		paint.setTextSize(25);

		int bg_w = 800;
		int bg_h = 300;
		Bitmap bitmap_curveSpot = Bitmap.createBitmap(bg_w, bg_h, Bitmap.Config.ARGB_8888);
		Canvas canvas_curveSpot = new Canvas(bitmap_curveSpot);

		// The x labels sit on y 277: 1 at the left, the day count at the right, the midpoint
		// beyond 2 days, and sixths beyond 6 days. For 12 days they read 1, 2, 4, 6, 8, 10, 12.
		canvas_curveSpot.drawText("1 (" + getString(R.string.day_text) + ")", 45, 277, paint);
		if (size > 0)
		{
			canvas_curveSpot.drawText(String.valueOf(size), 735, 277, paint);

			if (size > 2)
			{
				canvas_curveSpot.drawText(String.valueOf(Math.round(size / 2f)), 390,
						277, paint);

				if (size > 6)
				{
					canvas_curveSpot.drawText(String.valueOf(Math.round(size / 6f * 1f)),
							160, 277, paint);

					canvas_curveSpot.drawText(String.valueOf(Math.round(size / 6f * 2f)),
							275, 277, paint);

					canvas_curveSpot.drawText(String.valueOf(Math.round(size / 6f * 4f)),
							505, 277, paint);

					canvas_curveSpot.drawText(String.valueOf(Math.round(size / 6f * 5f)),
							620, 277, paint);
				}
			}
		}

		// The y labels scale time by 0.001 for the seconds label; the top one adds 0.1 to the
		// maximum and the middle one is half the maximum.
		canvas_curveSpot.drawText(
				String.format("%.1f (%s)", maxTimes * 0.001 + 0.1f, getString(R.string.seconds_text)),
				35, 25, paint);
		canvas_curveSpot.drawText(String.format("%.1f", maxTimes * 0.001 / 2.0), 35, 135, paint);
		canvas_curveSpot.drawText("0", 35, 250, paint);

		canvas_curveSpot.drawLine(60f, 245f, 745f, 245f, paint);

		paint.setStrokeWidth(5);
		paint.setColor(getResources().getColor(R.color.orange_line));
		paint.setStyle(Paint.Style.STROKE);

		Paint paint_white = new Paint();
		paint_white.setColor(Color.WHITE);

		// Dots span x 85 to 750: with 2 dots wsize is 665 and they sit at 85 and 750. With 0 dots
		// this divides by -1, but no loop uses the result.
		float wsize = 665 / (float) (numberDotSize - 1);

		for (int i = 0; i < circle.length; i++)
		{
			// y runs from 45 for the largest group average down to 230 for zero, so tmpy is 0 for
			// the largest group.
			float tmpy = 1 - (timeAry[i] / maxTimes);
			circle[i][0] = wsize * i + 85;
			circle[i][1] = tmpy * (230 - 45) + 45;

			if (i > 0)
			{
				canvas_curveSpot.drawLine(circle[i][0], circle[i][1], circle[i - 1][0], circle[i - 1][1],
						paint);
			}
		}

		// Circles are drawn after all lines so each dot, filled white and then outlined orange,
		// covers the line ends.
		for (int i = 0; i < circle.length; i++)
		{
			canvas_curveSpot.drawCircle(circle[i][0], circle[i][1], 5.5f, paint_white);
			canvas_curveSpot.drawCircle(circle[i][0], circle[i][1], 5.5f, paint);
		}

		canvas_curveSpot.save();

		findViewById(R.id.MonthCurveView).setBackgroundDrawable(new BitmapDrawable(bitmap_curveSpot));
	}

	/**
	 * Same chart as setMonthCurve but for the chosen day: each Correct_Time value of that day is
	 * one point, grouped by getCurveData, and the x axis counts up to Correct_Number.
	 */
	public void setDayCurve()
	{
		int numberDotSize = 2;
		// The dot count comes from Correct_Number while the grouped values come from Correct_Time;
		// getCurveData needs at least as many values as dots, or a group stays empty and averages
		// to NaN.
		int size = Integer.parseInt(mData.get(Variable.nowItem).get(nowDate).get("Correct_Number")
				.toString());

		if (size < 13)
		{
			if (size < 1)
				numberDotSize = 0;
			else if (size < 2)
				numberDotSize = 2;
			else
				numberDotSize = size;
		}

		else
		{
			numberDotSize = 13;
		}

		float[][] circle = new float[numberDotSize][2];

		float[] tt = Variable
				.StringAryToFloatAry(mData.get(Variable.nowItem).get(nowDate).get("Correct_Time")
						.toString().split(","));

		float maxTimes = 0;
		float minTimes = 0;
		float[] timeAry = null;
		if (numberDotSize != 0)
		{
			Bundle b = getCurveData(size, numberDotSize, tt);
			maxTimes = b.getFloat("maxTime");
			minTimes = b.getFloat("minTime");
			timeAry = b.getFloatArray("timeAry");
		}

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setColor(getResources().getColor(R.color.gray_dark));
		paint.setTextSize(25);

		int bg_w = 800;
		int bg_h = 300;
		Bitmap bitmap_curveSpot = Bitmap.createBitmap(bg_w, bg_h, Bitmap.Config.ARGB_8888);
		Canvas canvas_curveSpot = new Canvas(bitmap_curveSpot);

		canvas_curveSpot.drawText("1 (" + getString(R.string.topic_text) + ")", 45, 277, paint);

		// Only the end and middle labels are drawn here, unlike the sixths on the month curve.
		if (size > 0)
		{
			canvas_curveSpot.drawText(String.valueOf(size), 735, 277, paint);

			if (size > 2)
			{
				canvas_curveSpot.drawText(String.valueOf(Math.round(size / 2f)), 390,
						277, paint);
			}
		}

		canvas_curveSpot.drawText(
				String.format("%.1f (%s)", maxTimes * 0.001 + 0.1f, getString(R.string.seconds_text)),
				35, 25, paint);

		canvas_curveSpot.drawText(String.format("%.1f", maxTimes * 0.001 / 2.0), 35, 135, paint);
		canvas_curveSpot.drawText("0", 35, 250, paint);

		canvas_curveSpot.drawLine(60f, 245f, 745f, 245f, paint);

		paint.setStrokeWidth(5);
		paint.setColor(getResources().getColor(R.color.orange_line));
		paint.setStyle(Paint.Style.STROKE);

		Paint paint_white = new Paint();
		paint_white.setColor(Color.WHITE);

		float wsize = 665 / (float) (numberDotSize - 1);

		for (int i = 0; i < circle.length; i++)
		{
			float tmpy = 1 - (timeAry[i] / maxTimes);
			circle[i][0] = wsize * i + 85;
			circle[i][1] = tmpy * (230 - 45) + 45;

			if (i > 0)
			{
				canvas_curveSpot.drawLine(circle[i][0], circle[i][1], circle[i - 1][0], circle[i - 1][1],
						paint);
			}
		}

		for (int i = 0; i < circle.length; i++)
		{
			canvas_curveSpot.drawCircle(circle[i][0], circle[i][1], 5.5f, paint_white);
			canvas_curveSpot.drawCircle(circle[i][0], circle[i][1], 5.5f, paint);
		}
		

		canvas_curveSpot.save();

		findViewById(R.id.DayCurveView).setBackgroundDrawable(new BitmapDrawable(bitmap_curveSpot));

	}

	// Splits the values into num groups and returns the average of each group with their max and min
	public Bundle getCurveData(int size, int num, float ary[])
	{
		// Java forbids generic array creation, so a raw ArrayList array holds the num groups.
		ArrayList<Float>[] list = new ArrayList[num];

		for (int i = 0; i < list.length; i++)
		{
			list[i] = new ArrayList<Float>();
		}

		// pp is the group width; it grows by one when the values left for the last group would
		// exceed num. For 25 values in 2 groups pp goes from 12 to 13, giving groups of 13 and 12.
		int pp = ary.length / num;

		if (ary.length % num != 0 && ary.length - (num - 1) * pp > num)
		{
			pp++;
		}

		// t is a 1-based position into ary, hence the j - 1 when reading.
		int t = 1;

		for (int i = 0; i < list.length; i++)
		{
			int p = 0;

			for (int j = t; j < t + pp; j++)
			{
				if (j <= ary.length)
				{
					list[i].add(ary[j - 1]);
					p++;
				}
			}

			t += p;

			// The last group also takes every value not yet used, and t-- turns t into the 0-based
			// index of the first leftover. For 20 values in 13 groups pp is 1: groups 0 to 11 take
			// one each, and the last takes values 12 to 19, eight in all.
			if (i == list.length - 1)
			{
				t--;

				if (t < ary.length)
				{
					for (int j = t; j < ary.length; j++)
					{
						list[i].add(ary[j]);
					}
				}
			}
		}

		// With a single value and 2 dots, pp is 0, the first group stays empty and the last gets
		// the value; copying it gives two equal points, a flat line.
		if (size < 2 && num == 2)
			list[0] = list[1];

		float[] dotParameter_time = new float[list.length];
		float maxTime = 0f;
		// maxTime starts at 0 and minTime at Float.MAX_VALUE, so the first positive average
		// replaces both.
		float minTime = Float.MAX_VALUE;

		for (int i = 0; i < dotParameter_time.length; i++)
		{
			for (int j = 0; j < list[i].size(); j++)
			{
				dotParameter_time[i] += list[i].get(j);
			}

			// An empty group divides a float sum by 0, which yields NaN rather than an exception.
			dotParameter_time[i] = dotParameter_time[i] / list[i].size();

			if (maxTime < dotParameter_time[i])
				maxTime = dotParameter_time[i];

			if (minTime > dotParameter_time[i])
				minTime = dotParameter_time[i];
		}

		Bundle b = new Bundle();

		b.putFloat("maxTime", maxTime);
		b.putFloat("minTime", minTime);
		b.putFloatArray("timeAry", dotParameter_time);

		return b;
	}

	/**
	 * Month list for the date panel: one row per distinct year-month prefix of dateData, each
	 * expanded into one tappable cell per day of that month.
	 */
	private class MyAdapter extends BaseAdapter
	{

		private String[] monthAry;
		private int[] dayAry;
		private LayoutInflater mInflater;
		private Context context;

		public MyAdapter(Context context)
		{
			this.context = context;

			mInflater = LayoutInflater.from(context);

			// Months keep the order in which they first appear in dateData, and the first seven
			// characters are taken as year-month.
			ArrayList<String> months = new ArrayList<String>();
			for (int i = 0; i < dateData.size(); i++)
			{
				String s = dateData.get(i).substring(0, 7);

				if (months.indexOf(s) == -1)
				{
					months.add(s);
				}
			}

			dayAry = new int[months.size()];

			// dayAry counts days per month; three days in the first month and two in the second
			// give {3, 2}.
			for (int i = 0; i < dateData.size(); i++)
			{
				int n = months.indexOf(dateData.get(i).substring(0, 7));
				dayAry[n]++;
			}

			monthAry = new String[months.size()];
			
			for (int i = 0; i < monthAry.length; i++)
			{
				String[] s = months.get(i).split("-");
				
				// A prefix that does not split into two parts leaves its label null, and a month
				// number outside 1 to 12 leaves only the year and a space.
				if (s.length == 2)
				{
					monthAry[i] = s[0] + " ";

					switch (Integer.parseInt(s[1]))
					{
					case 1:
						monthAry[i] += "一月";
						break;
					case 2:
						monthAry[i] += "二月";
						break;
					case 3:
						monthAry[i] += "三月";
						break;
					case 4:
						monthAry[i] += "四月";
						break;
					case 5:
						monthAry[i] += "五月";
						break;
					case 6:
						monthAry[i] += "六月";
						break;
					case 7:
						monthAry[i] += "七月";
						break;
					case 8:
						monthAry[i] += "八月";
						break;
					case 9:
						monthAry[i] += "九月";
						break;
					case 10:
						monthAry[i] += "十月";
						break;
					case 11:
						monthAry[i] += "十一月";
						break;
					case 12:
						monthAry[i] += "十二月";
						break;
					}
				}
			}
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public int getCount()
		{
			return monthAry.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			// n is the dateData index of this month's first day, the sum of earlier counts: with
			// dayAry {3, 2}, position 1 shows dateData[3] and [4]. This holds only when each
			// month's days are adjacent in dateData.
			int n = 0;
			for (int i = 0; i < position; i++)
			{
				n += dayAry[i];
			}

			// convertView is ignored, so a new DrawerView is built on every call.
			DrawerView v = new DrawerView(context, R.layout.item_list);
			TextView t = v.findViewById(R.id.titleText);
			t.setText(monthAry[position]);
			if(Variable.DEBUG_MODE) Log.d(TAG,"0707 monthAry[position]=" + monthAry[position]);

			// The loop below reads dayAry[position] children from itemLL by index, so this call
			// must create that many cells.
			v.setItem(R.layout.item_date, dayAry[position]);

			for (int i = 0; i < dayAry[position]; i++)
			{
				View dayView = v.itemLL.getChildAt(i);
				final int p = n + i;
				dayView.setOnClickListener(new dayClick(p));
				TextView t2 = dayView.findViewById(R.id.nameText);
				// Characters 8 and 9 of the day string become the cell label.
				t2.setText(dateData.get(p).substring(8, 10));
				if(Variable.DEBUG_MODE) Log.d(TAG,"0707 nameText=" + dateData.get(p).substring(8, 10));
			}
			return v;
		}

	}

	/**
	 * Click handler for one day cell, holding that day's index into dateData.
	 */
	private class dayClick implements View.OnClickListener
	{
		private int num;

		public dayClick(int i)
		{
			num = i;
		}

		@Override
		public void onClick(View v)
		{

			// Sets the day, lets start close the open panel, and refreshes through setItem; the
			// month curve stays, since it does not read nowDate.
			nowDate = num;
			dateList.start();

			setItem();
		}

	}

	/**
	 * Shows level as stars in levelLL: one view per full star and a half-star image for an odd
	 * level, so level 5 is two full stars and a half. It adds or removes views relative to
	 * nowLevel instead of rebuilding.
	 */
	public void setLevel(int level)
	{

		LinearLayout levelLL = findViewById(R.id.levelLL);

		int add = nowLevel - level;

		// Raising the level: addLevel is half the increase rounded up. If the last star is a half,
		// it turns full and absorbs one half of an odd increase. From 3 to 6: add 3, addLevel 2
		// minus 1, the half turns full and one full star is added, giving three.
		if (add < 0)
		{
			add = Math.abs(add);

			int addLevel = add / 2;

			if (Math.abs(add) % 2 == 1)
			{
				addLevel += 1;
			}

			if (nowLevel % 2 == 1)
			{
				if (add % 2 == 1)
				{
					addLevel -= 1;
				}

				levelLL.getChildAt(levelLL.getChildCount() - 1).setBackgroundResource(
						R.drawable.all_a_star2);
			}

			for (int i = 0; i < addLevel; i++)
			{

				View v = new View(this);
				v.setLayoutParams(new ViewGroup.LayoutParams((int) (45 * ScalingW), (int) (37 * ScalingH)));

				// Only the last new star can be a half, and only for an odd target level.
				if (i == addLevel - 1 && level % 2 == 1)
				{
					v.setBackgroundResource(R.drawable.all_a_star2_half);
				}

				else
				{
					v.setBackgroundResource(R.drawable.all_a_star2);
				}

				levelLL.addView(v);
			}
		}

		else if (add > 0)
		{
			// Lowering the level: removeLevel is half the decrease, plus one when an odd step
			// leaves an odd level. From 5 to 2 removeLevel is 2, leaving one full star; from 6 to
			// 3 it is 1, and the remaining last star turns half.
			int removeLevel = add / 2;

			if (nowLevel % 2 == 1 && add % 2 == 1)
			{
				removeLevel += 1;
			}

			for (int i = 0; i < removeLevel; i++)
			{
				levelLL.removeViewAt(levelLL.getChildCount() - 1);
			}

			if (level % 2 == 1)
			{
				levelLL.getChildAt(levelLL.getChildCount() - 1).setBackgroundResource(
						R.drawable.all_a_star2_half);
			}
		}

		nowLevel = level;
	}

	/**
	 * Returns to ResultsActivity: the page bookkeeping in Variable is updated first, the
	 * transition override follows startActivity, and finish removes this screen.
	 */
	public void GoResultsActivity()
	{
		Variable.LastPage = Variable.NowPage;
		Variable.NowPage = Variable.Page.ResultsActivity;
		Intent intent = new Intent(ResultsActivity1.this, ResultsActivity.class);
		this.startActivity(intent);
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
		if(Variable.DEBUG_MODE) Log.d(TAG,"GoResultsActivity = " +intent);
		this.finish();
	}
	
	/**
	 * Titles in the same order as the cover flow images and setItem's arrays, so one index selects
	 * the matching icon, title and data list.
	 */
	private static int[] titleId = { R.string.title_reaction, R.string.title_attention, R.string.title_coordination,
		R.string.title_memory, R.string.title_music };
	/**
	 * Cover flow adapter with five fixed cells; getItem returns the position itself, which indexes
	 * images and titleId.
	 */
	private class ViewGroupExampleAdapter extends FancyCoverFlowAdapter
    {
        private final int[] images = new int[]
        {
                R.drawable.all_btn_a_icon1,
                R.drawable.all_btn_a_icon2,
                R.drawable.all_btn_a_icon4,
                R.drawable.all_btn_a_icon3,
                R.drawable.all_btn_a_icon7
        };
		/**
		 * Last position reported by the selection listener.
		 */
		private int selectItem;
        
		

        public ViewGroupExampleAdapter()
        {
        
        }

        @Override
        public int getCount()
        {
            return images.length;
        }

        @Override
        public Integer getItem(int i)
        {
            return i;
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup)
        {
            CustomViewGroup customViewGroup = null;
            // A reused cell keeps its size and only gets new images and text. A new cell is sized
            // after its constructor sets orientationHeight, so landscape cells are 252 by 281
            // scaled units and portrait cells 252 by 251.
            if (reuseableView != null)
            {
            	customViewGroup = (CustomViewGroup) reuseableView;
			} else
			{
				customViewGroup = new CustomViewGroup(viewGroup.getContext());
				customViewGroup.setLayoutParams(new FancyCoverFlow.LayoutParams((int)(252*ScalingW), (int)(orientationHeight*ScalingH)));
				
			}
            customViewGroup.getBgView().setImageResource(R.drawable.all_btn_a_bg);
            customViewGroup.getItemView().setImageResource(images[getItem(i)]);
            customViewGroup.getTextView().setText(context.getString(titleId[getItem(i)]));
            
            return customViewGroup;
        }
    }

	
	/**
	 * Cover flow cell: a vertical layout whose inner column puts the title above a frame stacking
	 * the background image and the item icon.
	 */
	private class CustomViewGroup extends LinearLayout
    {
        private ImageView bgView;
        
		private ImageView itemView;
        private TextView textView;

        private CustomViewGroup(Context context)
        {
            super(context);
            setOrientation(VERTICAL);

            this.bgView = new ImageView(context);
           
            this.itemView = new ImageView(context);
            this.textView = new TextView(context);
            
            contentLayout = new LinearLayout(context);
            imageFrame =  new FrameLayout(context);
            
            contentLayout.setOrientation(VERTICAL);
            
            // The same params object is given to both contentLayout and imageFrame.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            contentLayout.setLayoutParams(params);
            imageFrame.setLayoutParams(params);
           
            this.bgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            this.itemView.setAdjustViewBounds(true);

            this.bgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            this.itemView.setAdjustViewBounds(true);

            textView.setGravity(Gravity.CENTER_HORIZONTAL);
           
            // Landscape uses 202 by 201 scaled images, portrait 102 by 101, and FIT_CENTER here
            // replaces the CENTER_INSIDE set above. The branch also sets orientationHeight, which
            // the adapter reads right after this constructor.
            if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
    		{
            	this.bgView.setLayoutParams(new FancyCoverFlow.LayoutParams((int)(202*ScalingW), (int)(201*ScalingH)));
            	bgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            	this.itemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            	this.itemView.setLayoutParams(new FancyCoverFlow.LayoutParams((int)(202*ScalingW), (int)(201*ScalingH)));
            	orientationHeight = orientationPortraitHeight;
    		}
            else{
            	this.bgView.setLayoutParams(new FancyCoverFlow.LayoutParams((int)(102*ScalingW), (int)(101*ScalingH)));
            	bgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            	this.itemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            	this.itemView.setLayoutParams(new FancyCoverFlow.LayoutParams((int)(102*ScalingW), (int)(101*ScalingH)));
            	orientationHeight = orientationLandscapeHeight;
    		}
            
            // Added in this order, the icon is drawn over the background in the frame.
            imageFrame.addView(this.bgView);
            imageFrame.addView(itemView);
            
            contentLayout.addView(textView);
            contentLayout.addView(imageFrame);
        	addView(contentLayout);
        }

		private LinearLayout contentLayout;
		private FrameLayout imageFrame;

        private TextView getTextView()
        {
            return this.textView;
        }

        private ImageView getBgView(){
            return this.bgView;
        }

        private ImageView getItemView(){
            return this.itemView;
        }
    }
	

	
}
