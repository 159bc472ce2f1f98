/*
 * Shows a cover-flow menu of training items and launches the chosen one. onCreate builds the item
 * list (InitParmeter), then the gallery and its selection listener (InitIntenerface), then the
 * click handlers (InitTouch), in that order because the later steps read showItem, type,
 * introductionLoop and itemGallery set by the earlier ones. A selection writes the chosen item to
 * Variable.nowItem and mAdapter.selectItem. The IntroductionLoop thread reads both when it posts a
 * two-line introduction to the UI thread every 5 s; onResume starts that thread and onPause stops
 * it through the shared onPause flag. A tap on the selected item starts GameActivity with a Bundle
 * of type, time and level, or opens detection mode.
 */
package com.dalrito.sodahome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.dalrito.base.DetectionDialog;
import com.dalrito.data.DailyData;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.ModuleClass;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuActivity extends MRAActivity {
	private String TAG = MenuActivity.class.getSimpleName();
	/**
	 * Read by the IntroductionLoop thread and by the scroll runnable. True ends the loop and keeps
	 * the scroll runnable from resetting the text.
	 */
	private boolean onPause = false;
	/**
	 * True from a selection change until 400 ms after the last one; while it is set, the loop
	 * posts no new introduction text.
	 */
	private boolean onScroll = false;

	/**
	 * prescriptionData gets three extra rows from SetPKData. enhanceData is loaded only when no
	 * prescription item was collected.
	 */
	private List<HashMap<String,Object>> prescriptionData, enhanceData;
	/**
	 * Maps gallery position to item number. The item number indexes the title arrays, the icon
	 * array, the introduction strings and the game data.
	 */
	private ArrayList<Integer> showItem;
	// 0: 處方, 1: 強化
	private int type = 0;

	private MyAdapter mAdapter;
	private FancyCoverFlow itemGallery;
	private IntroductionLoop introductionLoop;
	private Thread timeThread;

	private Configuration configuration;

	/**
	 * Item number of the third row appended by SetPKData; tapping this item opens detection mode
	 * instead of a game.
	 */
	private int DetectionModeId = 0;
	/**
	 * Item number of the first row appended by SetPKData; in type 0, positions below it are the
	 * loaded prescription items.
	 */
	private int NoBackgroundId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);

		InitParmeter();
		InitIntenerface();
		InitTouch();

		// The retry button of the CheckDevice dialog in UpdatedInterface repeats this same call.
		Variable.protocol_App.InitTranslationTableNum();
	}

	@Override
	public void InitParmeter() {
		configuration = this.getResources().getConfiguration();

		Variable.NextPage = Variable.Page.MenuActivity;
		Variable.nowItem = 0;
		prescriptionData = Variable.PrescriptionDB.SelectAll();
		// Runs right after loading, because it numbers the extra rows from the loaded size and the
		// loop below then counts them too.
		SetPKData();

		showItem = new ArrayList<Integer>();
		if(Variable.DEBUG_MODE) Log.d("janet", "0106 prescriptionData.size()="+prescriptionData.size());
		// Every row, appended ones included, becomes a shown item at its own position, so in type
		// 0 position equals item number.
		for(int i = 0;i < prescriptionData.size();i++) {
			Integer.parseInt(prescriptionData.get(i).get("Training_State").toString());
			showItem.add(i);
			type = 0;
		}
		// 無可執行項目
		if(showItem.size() == 0) {
			enhanceData = Variable.EnhanceDB.SelectAll();

			// Goes through priorities 0 to 3 in order; for each, the first enhance row with that
			// priority adds its Training_Item. So at most four items are shown, and a missing
			// priority adds none.
			for(int priorityNo = 0;priorityNo < 4;priorityNo++) {
				for(int i = 0;i < enhanceData.size();i++) {
					String nowPriority = enhanceData.get(i).get("Training_Priority").toString();
					if(nowPriority.equals(String.valueOf(priorityNo))) {
						int nowShowNo = Integer.parseInt(enhanceData.get(i).get("Training_Item").toString());
						showItem.add(nowShowNo);
						break;
					}
				}
			}

			type = 1;
		}

		// Built after showItem and type are settled, because its constructor sizes and fills
		// numAry from them.
		introductionLoop = new IntroductionLoop(new Handler());
	}

	/**
	 * Appends three rows with fixed frequency 7, time 2 and level 1, numbered after the loaded
	 * rows. With 5 loaded rows they become items 5, 6 and 7, giving NoBackgroundId 5 and
	 * DetectionModeId 7, which index the reactionPK, attentionPK and detection titles.
	 */
	private void SetPKData() {
		int nextItem = prescriptionData.size();
		NoBackgroundId = nextItem;
		HashMap<String, Object> pkHashMap = new HashMap();
		pkHashMap.put("Training_Item", nextItem);
		pkHashMap.put("Training_Frequency", 7);
		pkHashMap.put("Training_Time", 2);
		pkHashMap.put("Training_Level", 1);
		pkHashMap.put("Training_State", 0);
		pkHashMap.put("Training_Count", 0);
		prescriptionData.add(pkHashMap);

		nextItem = nextItem + 1;
		pkHashMap = new HashMap();
		pkHashMap.put("Training_Item", nextItem);
		pkHashMap.put("Training_Frequency", 7);
		pkHashMap.put("Training_Time", 2);
		pkHashMap.put("Training_Level", 1);
		pkHashMap.put("Training_State", 0);
		pkHashMap.put("Training_Count", 0);
		prescriptionData.add(pkHashMap);

		nextItem = nextItem + 1;
		pkHashMap = new HashMap();
		pkHashMap.put("Training_Item", nextItem);
		pkHashMap.put("Training_Frequency", 7);
		pkHashMap.put("Training_Time", 2);
		pkHashMap.put("Training_Level", 1);
		pkHashMap.put("Training_State", 0);
		pkHashMap.put("Training_Count", 0);
		prescriptionData.add(pkHashMap);
		DetectionModeId = nextItem;
	}

	@Override
	public void InitIntenerface() {
		TextView typeText = this.findViewById(R.id.typeText);
		if(type == 0) {
			typeText.setText(getString(R.string.type_Prescription));
			typeText.setTextColor(getResources().getColor(R.color.orange));
		} else {
			typeText.setText(getString(R.string.type_Strengthen));
			typeText.setTextColor(getResources().getColor(R.color.green));
		}
		LayoutScanner(this.findViewById(R.id.MenuFLayout));

		mAdapter = new MyAdapter(this);
		itemGallery = findViewById(R.id.itemGallery);
		itemGallery.setAdapter(mAdapter);
		itemGallery.setUnselectedAlpha(0.7f);
		itemGallery.setUnselectedSaturation(1.0f);
		itemGallery.setUnselectedScale(0.8f);
		itemGallery.setMaxRotation(0);
		itemGallery.setScaleDownGravity(0.5f);
		itemGallery.setActionDistance((int)(201 * ScalingW));
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			itemGallery.setSpacing(0);
		} else {
			itemGallery.setSpacing(50);
		}
		itemGallery.setSelection(Variable.nowItem);
		itemGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Both title arrays are indexed by item number, not position, so their order has to
			// line up with imgId and the introduction string rows.
			private String[] titleStr = new String[]{getString(R.string.title_reaction), getString(R.string.title_attention), getString(R.string.title_coordination), getString(R.string.title_memory), getString(R.string.title_music), getString(R.string.title_reactionPK), getString(R.string.title_attentionPK), getString(R.string.title_detection)};
			private String[] titleStr_en = new String[]{getString(R.string.title_reaction_en), getString(R.string.title_attention_en), getString(R.string.title_coordination_en), getString(R.string.title_memory_en), getString(R.string.title_music_en), getString(R.string.title_reactionPK_en), getString(R.string.title_attentionPK_en), getString(R.string.title_detection_en)};
			private TextView itemText = findViewById(R.id.itemText);
			private TextView NameText = findViewById(R.id.NameText);
			private TextView NameText_en = findViewById(R.id.NameText_en);

			private Handler scrollHandler = new Handler();
			// 捲動停止後重新開始介紹輪播
			Runnable scrollR = new Runnable() {
				// Item shown at the last settled scroll, compared against the new one to detect a
				// real change.
				int lastItem = 0;
				public void run() {
					if(!onPause) {
						// The scroll has settled, so the loop posts again. It restarts only when
						// the item really changed: it wakes the loop from its 5 s sleep and shows
						// the first line again, which carries the parameters.
						onScroll = false;
						if (Variable.nowItem != lastItem) {
							timeThread.interrupt();
							introductionLoop.nowShowText = 0;
							lastItem = Variable.nowItem;
						}
					}
				}
			};

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Each selection pushes the settle runnable back by 400 ms, so it runs only once
				// the gallery has rested that long.
				onScroll = true;
				scrollHandler.removeCallbacks(scrollR);
				scrollHandler.postDelayed(scrollR,400);
				// selectItem keeps the position, which picks the numAry row; nowItem keeps the
				// item number, which picks titles, strings and game data.
				mAdapter.selectItem = position;
				Variable.nowItem = showItem.get(position);
				itemText.setText(titleStr[Variable.nowItem]);
				NameText.setText(titleStr[Variable.nowItem]);
				NameText_en.setText(titleStr_en[Variable.nowItem]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void InitTouch() {
		// 首頁按鈕
		findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GoMain();
			}
		});
		// 資訊按鈕
		findViewById(R.id.infoView).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GoInfo();
			}
		});
		
		itemGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping any item other than the selected one does nothing here.
				if(showItem.get(position) == Variable.nowItem) {
				// The detection item resets the detection parameters before opening; any other
				// item starts a game.
				if(Variable.nowItem == DetectionModeId) {
					Parameter.setDetectionInit();
					// 前往檢測模式
					GoDetectionMode();
				}
				else
					GoGame();
				}
			}
		});
	}

	@Override
	public void UpdatedInterface(String TempValue) {
		super.UpdatedInterface(TempValue);
		// Splits on every dash. A CheckDevice message carries a comma list after the first dash:
		// "CheckDevice-3,7" lists two missing buttons, so the title shows 16-2=14.
		String[] array = TempValue.split("-");
		if(array[0].equals("CheckDevice")) {
			// The dialog is built and shown on the UI thread through runOnUiThread, whatever
			// thread delivered the message.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String[] error = array[1].split(",");
					AlertDialog.Builder build = new AlertDialog.Builder(Variable.NowActivity);
					// Not cancelable, so back or an outside touch cannot close it; only the retry
					// button does, and it resends the table init.
					build.setCancelable(false);
					build.setTitle("按鈕數量:"+(16-error.length));
					build.setMessage("缺少按鈕\n【"+array[1]+"】\n請放開所有按鈕後 點選【重試】");
					build.setPositiveButton("重試",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Variable.protocol_App.InitTranslationTableNum();
						}
					});
					build.show();
				}
			});
		}
	}
	
	// 阻止touch事件
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		// Returning true consumes the event without passing it on, so no view gets touches until
		// ModuleClass.isAllExist is true.
		if(ModuleClass.isAllExist)
			return super.dispatchTouchEvent(ev);
		else
			return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		onPause = false;
		// A new Thread on every resume, since a finished Thread cannot be started again; it runs
		// until onPause is set.
		timeThread = new Thread(introductionLoop);
		timeThread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The flag ends the loop's while check. The interrupt cuts its 5 s sleep short, so the
		// loop sees the flag at once.
		onPause = true;
		if(timeThread != null) {
			timeThread.interrupt();
		}
		timeThread = null;
	}

	/**
	 * Clears detection mode, records the page change, opens MainActivity with the backward slide
	 * and finishes this activity.
	 */
	public void GoMain() {
		Parameter.IsDetectionMode = false;

		// 設定切換至下一個Activity的入場動畫與退場動畫
		Variable.LastPage = Variable.NowPage;
		Variable.NowPage = Variable.Page.MainActivity;
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
		finish();
	}

	/**
	 * Same steps as GoMain, but it opens InfoActivity with the forward slide.
	 */
	public void GoInfo() {
		Parameter.IsDetectionMode = false;

		// 設定切換至下一個Activity的入場動畫與退場動畫
		Variable.LastPage = Variable.NowPage;
		Variable.NowPage = Variable.Page.InfoActivity;
		Intent intent = new Intent(this, InfoActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		finish();
	}

	/**
	 * Unlike GoGame, it does not start GameActivity itself. It hands the current detection data to
	 * the countdown, and startDetection starts the game when it is called with a DailyData.
	 */
	public void GoDetectionMode() {
		Parameter.IsDetectionMode = true;

		Variable.LastPage = Variable.NowPage;
		Variable.NowPage = Variable.Page.GameActivity;
		showDetectionCountDown(Parameter.getNowDetectionData(), 1);
	}	
	
	/**
	 * Closes the detection dialog and starts GameActivity with Time and Level taken from
	 * detectionData, under the same Bundle keys GoGame uses.
	 */
	@Override
	public void startDetection(DailyData detectionData) {
		DetectionDialog.closeAlertDialog();
		Intent intent = new Intent(this, GameActivity.class);
		Bundle bundle=new Bundle();
		bundle.putInt("Type", type);
		if(type == 0) {
			bundle.putInt("Time", detectionData.getTrainingTime());
			bundle.putInt("Level", detectionData.getDifficulty());
		} else {
			bundle.putInt("Time", detectionData.getTrainingTime());
			bundle.putInt("Level", detectionData.getDifficulty());
		}
		intent.putExtra("Bundle", bundle);

		this.startActivity(intent);
		this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		if(Variable.DEBUG_MODE) Log.d(TAG, "GoGame = " + intent);
		finish();
	}

	public void GoGame() {
		Parameter.IsDetectionMode = false;

		// 設定切換至下一個Activity的入場動畫與退場動畫
		Variable.LastPage = Variable.NowPage;
		Variable.NowPage = Variable.Page.GameActivity;
		Intent intent = new Intent(this, GameActivity.class);
		Bundle bundle=new Bundle();
		bundle.putInt("Type", type);
		// Type 0 indexes prescriptionData by item number, which equals position, so the appended
		// rows supply time 2 and level 1. Type 1 indexes enhanceData by the item's Training_Item
		// value.
		if(type == 0) {
			bundle.putInt("Time", 
					Integer.parseInt(prescriptionData.get(Variable.nowItem).get("Training_Time").toString()));
			bundle.putInt("Level", 
					Integer.parseInt(prescriptionData.get(Variable.nowItem).get("Training_Level").toString()));
		} else {
			bundle.putInt("Time", 
					Integer.parseInt(enhanceData.get(Variable.nowItem).get("Training_Time").toString()));
			bundle.putInt("Level", 
					Integer.parseInt(enhanceData.get(Variable.nowItem).get("Training_Level").toString()));
		}

		intent.putExtra("Bundle", bundle);

		this.startActivity(intent);
		this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		if(Variable.DEBUG_MODE) Log.d(TAG, "GoGame = " + intent);
		finish();
	}

	/**
	 * Builds one gallery view per shown position, stacking a background image and the item icon in
	 * a FrameLayout.
	 */
	public class MyAdapter extends FancyCoverFlowAdapter {
		/**
		 * Indexed by item number like titleStr, so entries at the same index have to describe the
		 * same item.
		 */
		public int[] imgId = new int[]{R.drawable.all_btn_a_icon1,R.drawable.all_btn_a_icon2,R.drawable.all_btn_a_icon4,R.drawable.all_btn_a_icon3,R.drawable.all_btn_a_icon7, R.drawable.all_btn_a_icon5, R.drawable.all_btn_a_icon6, R.drawable.all_btn_a_icon_mmse};
		/**
		 * Gallery position of the current selection. The selection listener writes it, and the
		 * introduction loop reads it to pick the numAry row.
		 */
		private int selectItem;
		public MyAdapter(Context c) {
		}

		@Override
		public int getCount() {
			return showItem.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void reset()
		{
			notifyDataSetChanged();
		}
		
		@Override
		public View getCoverFlowItem(int position, View reuseableView, ViewGroup viewGroup)  {
			View view = new FrameLayout(viewGroup.getContext());
			// The view, background and icon are all 202 by 201 units scaled by ScalingW and
			// ScalingH.
			view.setLayoutParams(new FancyCoverFlow.LayoutParams((int)(202 * ScalingW),(int) (201 * ScalingH)));
			ImageView bgView = new ImageView(viewGroup.getContext());
			ImageView imageView = new ImageView(viewGroup.getContext());
			bgView.setLayoutParams(new FancyCoverFlow.LayoutParams((int)(202 * ScalingW),(int) (201 * ScalingH)));
			bgView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			// Type 0: positions below NoBackgroundId get a_bg and the detection position gets
			// b_bg, so the positions between them get no background. With NoBackgroundId 5 and
			// DetectionModeId 7, position 6 is bare. Type 1 gives every position b_bg.
			if(type == 0) {
				if(position < NoBackgroundId) {
					bgView.setImageResource(R.drawable.all_btn_a_bg);
				}
				if(position == DetectionModeId) {
					bgView.setImageResource(R.drawable.all_btn_b_bg);
				}
			}
			else {
				bgView.setImageResource(R.drawable.all_btn_b_bg);
			}
			
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new FancyCoverFlow.LayoutParams((int) (202 * ScalingW), (int) (201 * ScalingH)));
			
			FrameLayout frameLayout = (FrameLayout) view;
			frameLayout.addView(bgView);
			frameLayout.addView(imageView);
			if(position < showItem.size()) imageView.setImageResource(imgId[showItem.get(position)]);

			// Every view built here switches the protocol: PK mode for positions from
			// NoBackgroundId on other than the detection item, general mode otherwise. The mode
			// therefore follows whichever item view was built last.
			if(position >= NoBackgroundId && position != DetectionModeId) {
				Variable.protocol_App.setPKMode();
			}else
				Variable.protocol_App.setGeneralMode();

			return view;
		}
	}

	/**
	 * Runs on its own thread and posts text changes to the UI handler, alternating two TextViews
	 * that slide in and out.
	 */
	class IntroductionLoop implements Runnable{
		private short[][] numAry;
		private String[][] strAry;
		private Handler handler;
		private TextView IntroductionText;
		private TextView IntroductionText2;
		private TranslateAnimation moveIn, moveOut;
		/**
		 * 0 before the first post, then 1 or 2 for which TextView holds the current text.
		 */
		private int nowTextNum = 0;
		/**
		 * Which introduction line to post next. It toggles after each post, and the scroll
		 * runnable resets it to 0.
		 */
		private int nowShowText = 0;

		public IntroductionLoop(Handler handler) {
			this.handler = handler;
			IntroductionText = findViewById(R.id.IntroductionText);
			IntroductionText2 = findViewById(R.id.IntroductionText2);
			if(type == 0) {
				numAry = new short[showItem.size()][3];
				strAry = new String[][]{
						{getString(R.string.reaction_Prescription_Introduction_1),getString(R.string.reaction_Prescription_Introduction_2)},
						{getString(R.string.attention_Prescription_Introduction_1),getString(R.string.attention_Prescription_Introduction_2)},
						{getString(R.string.coordination_Prescription_Introduction_1),getString(R.string.coordination_Prescription_Introduction_2)},
						{getString(R.string.memory_Prescription_Introduction_1),getString(R.string.memory_Prescription_Introduction_2)},
						{getString(R.string.music_Prescription_Introduction_1),getString(R.string.music_Prescription_Introduction_2)},
						{getString(R.string.reactionPK_Prescription_Introduction_1),getString(R.string.reactionPK_Prescription_Introduction_2)},
						{getString(R.string.attentionPK_Prescription_Introduction_1),getString(R.string.attentionPK_Prescription_Introduction_2)},
						{getString(R.string.detection_Prescription_Introduction_1),getString(R.string.detection_Prescription_Introduction_2)}};
			} else {
				numAry = new short[showItem.size()][2];
				strAry = new String[][]{
						{getString(R.string.reaction_Strengthen_Introduction_1),getString(R.string.reaction_Strengthen_Introduction_2)},
						{getString(R.string.attention_Strengthen_Introduction_1),getString(R.string.attention_Strengthen_Introduction_2)},
						{getString(R.string.coordination_Strengthen_Introduction_1),getString(R.string.coordination_Strengthen_Introduction_2)},
						{getString(R.string.memory_Strengthen_Introduction_1),getString(R.string.memory_Strengthen_Introduction_2)},
						{getString(R.string.music_Strengthen_Introduction_1),getString(R.string.music_Strengthen_Introduction_2)},
						{getString(R.string.reactionPK_Strengthen_Introduction_1),getString(R.string.reactionPK_Strengthen_Introduction_2)},
						{getString(R.string.attentionPK_Strengthen_Introduction_1),getString(R.string.attentionPK_Strengthen_Introduction_2)},
						{getString(R.string.detection_Strengthen_Introduction_1),getString(R.string.detection_Strengthen_Introduction_2)}};
			}
			for(int i = 0;i < numAry.length;i++) {
				if(type == 0) {
					numAry[i][0] = Short.parseShort(prescriptionData.get(showItem.get(i)).get("Training_Level").toString());
					numAry[i][1] = Short.parseShort(prescriptionData.get(showItem.get(i)).get("Training_Frequency").toString());
					numAry[i][2] = Short.parseShort(prescriptionData.get(showItem.get(i)).get("Training_Time").toString());
				} else {
					for(int j = 0;j < numAry[i].length;j++) {
						numAry[i][0] = Short.parseShort(enhanceData.get(showItem.get(i)).get("Training_Level").toString());
						numAry[i][1] = Short.parseShort(enhanceData.get(showItem.get(i)).get("Training_Time").toString());
					}
				}
			}
			// Slides 800 scaled units in from the right, or out to the left, over 500 ms;
			// fill-after keeps each view where its animation ended.
			moveIn = new TranslateAnimation(800 * ScalingW, 0, 0, 0);
			moveIn.setDuration(500);
			moveIn.setFillAfter(true);
			moveOut = new TranslateAnimation(0, -800  * ScalingW, 0, 0);
			moveOut.setDuration(500);
			moveOut.setFillAfter(true);
		}

		@Override
		public void run() {
			// While scrolling, nothing is posted and the loop does not sleep. An interrupt ends
			// the 5 s sleep early; the exception is ignored, so the loop re-checks its flags at
			// once.
			while(!onPause) {
				if(!onScroll) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Trace: the first post fills IntroductionText with no slide-in
							// (nowTextNum 0) and sets 1. The next fills IntroductionText2, slides
							// it in and the other out, and sets 2. The next fills IntroductionText
							// again with a slide-in and sets 1, and so on.
							if (nowTextNum == 1) {
								if(nowShowText == 0) {
									if(type==0)
										IntroductionText2.setText(String.format(strAry[Variable.nowItem][nowShowText],numAry[mAdapter.selectItem][0],numAry[mAdapter.selectItem][1],numAry[mAdapter.selectItem][2]));
									else
										IntroductionText2.setText(String.format(strAry[Variable.nowItem][nowShowText],numAry[mAdapter.selectItem][0],numAry[mAdapter.selectItem][1]));
								}else {
									IntroductionText2.setText(strAry[Variable.nowItem][nowShowText]);
								}

								IntroductionText2.startAnimation(moveIn);
								IntroductionText.startAnimation(moveOut);
								nowTextNum = 2;
							} else {
								if(nowShowText == 0) {
									if(type==0)
										IntroductionText.setText(String.format(strAry[Variable.nowItem][nowShowText],numAry[mAdapter.selectItem][0],numAry[mAdapter.selectItem][1],numAry[mAdapter.selectItem][2]));
									else
										IntroductionText.setText(String.format(strAry[Variable.nowItem][nowShowText],numAry[mAdapter.selectItem][0],numAry[mAdapter.selectItem][1]));
								}else {
									IntroductionText.setText(strAry[Variable.nowItem][nowShowText]);
								}

								if(nowTextNum != 0) {
									IntroductionText.startAnimation(moveIn);
								}
								IntroductionText2.startAnimation(moveOut);
								nowTextNum = 1;
							}
							nowShowText = nowShowText == 0 ? 1:0;
						}
					});
					try {
						Thread.sleep(5000);
					} catch (Exception e) {
					}
				}
			}
		}
	}
}
