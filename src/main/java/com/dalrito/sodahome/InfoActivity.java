/*
 * Shows a paged introduction of ten texts, each with a Chinese and an English title, with previous
 * and next buttons and a back control that returns to the menu. onCreate must call InitParmeter
 * first, because it loads the string arrays and views that InitIntenerface and InitTouch use. A
 * single click listener moves nowTextNum one step and hides a button at either end. setText then
 * writes the new text into whichever of the two text views is off screen and slides the two past
 * each other, so the views take turns being the visible one.
 */
package com.dalrito.sodahome;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;

public class InfoActivity extends MRAActivity {

	private String TAG = "InfoActivity";

	/**
	 * Two views are used so the old text can slide out while the new one slides in; nowShowText
	 * tells which one is currently on screen.
	 */
	private TextView IntroductionText,IntroductionText2;
	private TextView NameText,NameText_en;
	/**
	 * The previous and next buttons are hidden at the first and last page by setting alpha to 0,
	 * and shown again by setting it to 1.
	 */
	private FrameLayout lastFL, nextFL;

	private String[] StrAry; // 文字陣列
	private String[] titleAry;
	private String[] titleAry_en;
	/**
	 * Index shared by StrAry, titleAry and titleAry_en; it stays between 0 and StrAry.length - 1.
	 */
	private int nowTextNum = 0;
	// 1 或 2：目前顯示中的是哪一個 IntroductionText
	private int nowShowText = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_info);

		InitParmeter();
		InitIntenerface();
		InitTouch();
	}

	@Override
	public void InitParmeter() {
		Variable.NextPage = Variable.Page.InfoActivity;

		StrAry =
				new String[]{
						this.getString(R.string.Introduction_1),
						this.getString(R.string.Introduction_2),
						this.getString(R.string.Introduction_3),
						this.getString(R.string.Introduction_4),
						this.getString(R.string.Introduction_5),
						this.getString(R.string.Introduction_6),
						this.getString(R.string.Introduction_7),
						this.getString(R.string.Introduction_8),
						this.getString(R.string.Introduction_9),
						this.getString(R.string.Introduction_10)
				};

		// Indexed by the same nowTextNum as StrAry, so it must hold at least as many entries as
		// StrAry; paging never goes past StrAry.length - 1.
		titleAry =
				new String[]{
						this.getString(R.string.Introduction_title_1),
						this.getString(R.string.Introduction_title_2),
						this.getString(R.string.Introduction_title_3),
						this.getString(R.string.Introduction_title_4),
						this.getString(R.string.Introduction_title_5),
						this.getString(R.string.Introduction_title_6),
						this.getString(R.string.title_reaction),
						this.getString(R.string.title_attention),
						this.getString(R.string.title_coordination),
						this.getString(R.string.title_memory),
						this.getString(R.string.title_music)
				};

		// Must stay aligned entry by entry with titleAry, since both are shown for the same page.
		titleAry_en =
				new String[]{
						this.getString(R.string.Introduction_title_1_en),
						this.getString(R.string.Introduction_title_2_en),
						this.getString(R.string.Introduction_title_3_en),
						this.getString(R.string.Introduction_title_4_en),
						this.getString(R.string.Introduction_title_5_en),
						this.getString(R.string.Introduction_title_6_en),
						this.getString(R.string.title_reaction_en),
						this.getString(R.string.title_attention_en),
						this.getString(R.string.title_coordination_en),
						this.getString(R.string.title_memory_en),
						this.getString(R.string.title_music_en)
				};

		IntroductionText = findViewById(R.id.IntroductionText);
		IntroductionText2 = findViewById(R.id.IntroductionText2);
		NameText = findViewById(R.id.NameText);
		NameText_en = findViewById(R.id.NameText_en);
		lastFL = findViewById(R.id.lastFL);
		nextFL = findViewById(R.id.nextFL);
	}

	@Override
	public void InitIntenerface() {

		// Starts on page 0 in IntroductionText, which matches the initial nowShowText of 1.
		IntroductionText.setText(StrAry[nowTextNum]);
		NameText.setText(titleAry[nowTextNum]);
		NameText_en.setText(titleAry_en[nowTextNum]);

		LayoutScanner(this.findViewById(R.id.InfoFLayout));

	}

	@Override
	public void InitTouch() {

		findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GoMenu();
			}
		});

		// One listener serves both buttons and picks the direction from the clicked view's id.
		View.OnClickListener ClickLister = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (v.getId()) {
					case R.id.lastFL:
						// This guard is needed because a button at alpha 0 still receives clicks;
						// a tap on the hidden previous button on page 0 does nothing.
						if (nowTextNum > 0) {
							nowTextNum--;

							if (nextFL.getAlpha() == 0f) nextFL.setAlpha(1f);

							// For example, going from page 1 to page 0 hides the previous button.
							if (nowTextNum == 0) lastFL.setAlpha(0f);

							// Type 1 brings the new text in from the left.
							setText(1);
						}
						break;
					case R.id.nextFL:

						if (nowTextNum < StrAry.length - 1) {

							nowTextNum++;

							if (lastFL.getAlpha() == 0f) lastFL.setAlpha(1f);

							// With ten texts the last index is 9, so the step from 8 to 9 hides
							// the next button.
							if (nowTextNum == StrAry.length - 1) nextFL.setAlpha(0f);

							// Type 0 brings the new text in from the right.
							setText(0);
						}

						break;
				}
			}
		};

		lastFL.setOnClickListener(ClickLister);
		nextFL.setOnClickListener(ClickLister);
	}

	/**
	 * Type 0 animates forward and any other value animates backward; over 500 ms the incoming view
	 * moves from 800 * ScalingW off one side to 0, and the outgoing view moves from 0 off the
	 * other side.
	 */
	public void setText(int type) {

		TranslateAnimation TextIn;
		TranslateAnimation TextOut;

		if (type == 0) {
			TextIn = new TranslateAnimation(ScalingW * 800, 0, 0, 0);
			TextOut = new TranslateAnimation(0, ScalingW * -800, 0, 0);
		} else {
			TextIn = new TranslateAnimation(ScalingW * -800, 0, 0, 0);
			TextOut = new TranslateAnimation(0, ScalingW * 800, 0, 0);
		}
		TextIn.setDuration(500);
		// Fill-after keeps the final translation, so the outgoing view stays off screen instead of
		// snapping back over the new text.
		TextIn.setFillAfter(true);

		TextOut.setDuration(500);
		TextOut.setFillAfter(true);

		// Whichever view is hidden gets the new text and slides in, then nowShowText flips; for
		// example, the first next click from the start writes into IntroductionText2 and sets
		// nowShowText to 2.
		if (nowShowText != 1) {
			//開始更換用
			IntroductionText.setText(StrAry[nowTextNum]);
			IntroductionText.startAnimation(TextIn);
			IntroductionText2.startAnimation(TextOut);
			nowShowText = 1;
		} else {
			IntroductionText2.setText(StrAry[nowTextNum]);
			IntroductionText2.startAnimation(TextIn);
			IntroductionText.startAnimation(TextOut);
			nowShowText = 2;
		}

		// The titles change at once, with no animation.
		NameText.setText(titleAry[nowTextNum]);
		NameText_en.setText(titleAry_en[nowTextNum]);


	}

	/**
	 * Records the page change in the shared Variable fields, opens MenuActivity with the back
	 * animation, and finishes this activity.
	 */
	public void GoMenu() {
		Variable.LastPage = Variable.NowPage;
		Variable.NowPage = Variable.Page.MenuActivity;

		Intent Gomenu = new Intent(this,MenuActivity.class);

		startActivity(Gomenu);
		overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
		if(Variable.DEBUG_MODE)Log.d(TAG,"GoMenu = " + Gomenu);
		InfoActivity.this.finish();
	}
}
