/*
 * Shows and edits two saved settings, the voice language item and the measurement unit, each
 * through a pair of left and right arrow images. onCreate fetches Config, then InitParmeter loads
 * the stored indexes into langIndex and unitIndex and fills the labels, and InitTouch wires the
 * arrows. The arrows change the indexes only in memory. A click on the back view writes them to
 * Config, reloads the sound player if the language item changed, and returns to MainActivity
 * through GoMain. The language list offered depends on the system language string.
 */
package com.dalrito.sodahome;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrito.library.Config;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;

/**
 * 語音及單位設定
 */
public class SettingsActivity extends MRAActivity {

	// 語音與單位設定
	private Config config;
	private FrameLayout langFL;
	private TextView langTextFL;

	private FrameLayout unitFL;
	private TextView unitTextFL;

	/**
	 * Three entries, used for any system language other than "en" or "jp".
	 */
	private int[] langCh = { R.string.lang_tw, R.string.lang_Taiwanese,
			R.string.lang_Cantonese };

	private int[] langJa = { R.string.lang_jw };

	private int[] langEn = { R.string.lang_en };

	/**
	 * The array returned by getLanguageArray; langTouch wraps langIndex against its length.
	 */
	private int[] voiceLanguage;

	/**
	 * Index 0 shows R.string.Imperial and 1 shows R.string.Metric; unitIndex and the saved unit
	 * use this order.
	 */
	private int[] unit = { R.string.Imperial, R.string.Metric };
	/**
	 * The unit and language indexes, both 0 until loaded; they hold the on-screen choice and are
	 * saved only when the back view is clicked.
	 */
	private int unitIndex = 0, langIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// Config must be set before InitParmeter, which reads and writes it.
		config = Config.getInstance(this);
		InitParmeter();
		// InitParmeter has to run before InitTouch, which attaches listeners to the langFL and
		// unitFL views found there.
		InitIntenerface();
		InitTouch();
	}

	@Override
	public void InitParmeter() {
		// Records this screen as the NextPage in the shared Variable state.
		Variable.NextPage = Variable.Page.SettingActivity;

		int color = getResources().getColor(R.color.orange);
		// 初始化語系選單
		langFL = findViewById(R.id.langFL);
		langTextFL = langFL.findViewById(R.id.langTextFL);
		langTextFL.setTextColor(color);
		((ImageView) langFL.findViewById(R.id.leftImgFL))
				.setImageResource(R.drawable.all_btn_a_left);
		((ImageView) langFL.findViewById(R.id.rightImgFL))
				.setImageResource(R.drawable.all_btn_a_right);

		// 初始化單位選單
		unitFL = findViewById(R.id.unitFL);
		// Found from the activity root, unlike langTextFL, which is found inside langFL.
		unitTextFL = findViewById(R.id.unitTextFL);
		unitTextFL.setTextColor(color);
		((ImageView) unitFL.findViewById(R.id.leftImgFL2))
				.setImageResource(R.drawable.all_btn_a_left);
		((ImageView) unitFL.findViewById(R.id.rightImgFL2))
				.setImageResource(R.drawable.all_btn_a_right);

		// 檢查單位設定是否為預設值
		if (config.getUnit() != unitIndex) {
			// 以存入設定單位為主
			unitIndex = config.getUnit();
			// Only a stored unit other than 0 is loaded and shown; when it equals 0, the else
			// branch writes 0 back and the label keeps its layout text.
			unitTextFL.setText(unit[unitIndex]);
		} else {
			// 存入預設單位
			config.setUnit(unitIndex);
		}
		// 取得系統語言
		String sysLanguage = Variable.getSysLanguage();

		// 取得支援語言陣列
		voiceLanguage = getLanguageArray(sysLanguage);

		// 檢查設定是否與行動裝置一致
		if (config.getLanguage().contentEquals(sysLanguage)) {
			// 以存入設定語系為主
			config.setLanguage(sysLanguage);

			// The saved language item is restored only when the saved language matches the system
			// one. Otherwise the item is reset to 0, because the list may have changed, for
			// example from three Chinese entries to one English entry.
			langIndex = config.getLanguageItem();
			config.setLanguageItem(langIndex);

			((TextView) langFL.findViewById(R.id.langTextFL))
					.setText(voiceLanguage[langIndex]);
		} else {
			// 以行動裝置語系為主
			config.setLanguage(sysLanguage);
			config.setLanguageItem(0);
		}

	}

	@Override
	public void InitIntenerface() {
		LayoutScanner(findViewById(R.id.SettingsFLayout));
	}

	@Override
	public void InitTouch() {
		// 語言選單
		langFL.findViewById(R.id.leftImgFL).setOnTouchListener(langTouch);
		// Both arrows share one listener, which tells them apart by view id.
		langFL.findViewById(R.id.rightImgFL).setOnTouchListener(langTouch);

		// 單位選單
		unitFL.findViewById(R.id.leftImgFL2).setOnTouchListener(unitTouch);
		unitFL.findViewById(R.id.rightImgFL2).setOnTouchListener(unitTouch);

		// 上方返回鍵
		View.OnClickListener backClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 更改語言選單
				if (config.getLanguageItem() != langIndex) {
					// Only a changed language item is saved and reloads the sound player; the unit
					// is written on every back click.
					config.setLanguageItem(langIndex);
					// 載入撥放器
					Variable.sound.UpdateSound();
				}
				// 更改單位選單
				config.setUnit(unitIndex);
				GoMain();
			}
		};
		findViewById(R.id.backView).setOnClickListener(backClick);
	}

	/**
	 * On press, swaps the arrow to its clicked image. On release, restores the image and moves
	 * langIndex by one step with wraparound.
	 */
	private View.OnTouchListener langTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (v.getId() == R.id.leftImgFL)
					((ImageView) v).setImageResource(R.drawable.all_btn_a_left_click);
				else
					((ImageView) v).setImageResource(R.drawable.all_btn_a_right_click);
				break;
			case MotionEvent.ACTION_UP:
				int num = langIndex;
				if (v.getId() == R.id.leftImgFL) {
					((ImageView) v).setImageResource(R.drawable.all_btn_a_left);
					num--;
				} else if (v.getId() == R.id.rightImgFL) {
					((ImageView) v).setImageResource(R.drawable.all_btn_a_right);
					num++;
				}

				// With three entries, left from 0 gives -1 and wraps to 2, and right from 2 gives
				// 3 and wraps to 0. With one entry, either arrow stays at 0.
				if (num < 0)
					num = voiceLanguage.length - 1;
				else if (num >= voiceLanguage.length)
					num = 0;

				langIndex = num;
				langTextFL.setText(voiceLanguage[num]);
				break;
			}
			// Returning true claims the touch, so the same view also receives the ACTION_UP that
			// changes the index.
			return true;
		}
	};
	/**
	 * Works the same way as langTouch over the two units, so either arrow toggles between 0 and 1.
	 */
	private View.OnTouchListener unitTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (v.getId() == R.id.leftImgFL2)
					((ImageView) v).setImageResource(R.drawable.all_btn_a_left_click);
				else
					((ImageView) v).setImageResource(R.drawable.all_btn_a_right_click);
				break;
			case MotionEvent.ACTION_UP:
				int num = unitIndex;
				if (v.getId() == R.id.leftImgFL2) {
					((ImageView) v).setImageResource(R.drawable.all_btn_a_left);
					num--;
				} else if (v.getId() == R.id.rightImgFL2) {
					((ImageView) v).setImageResource(R.drawable.all_btn_a_right);
					num++;
				}

				if (num < 0)
					num = unit.length - 1;
				else if (num >= unit.length)
					num = 0;

				unitIndex = num;
				unitTextFL.setText(unit[num]);
				break;
			}
			return true;
		}
	};

	/**
	 * 取得系統支援語言陣列
	 */
	private int[] getLanguageArray(String systemLanguage) {
		// "en" selects langEn, "jp" selects langJa, and any other string selects the three Chinese
		// entries; onCreate stores the returned array in voiceLanguage.
		if (systemLanguage.contentEquals("en")) {
			voiceLanguage = new int[1];
			return langEn;
		} else if (systemLanguage.contentEquals("jp")) {
			voiceLanguage = new int[1];
			return langJa;
		} else {
			voiceLanguage = new int[3];
			return langCh;
		}
	}

	/**
	 * 回主畫面
	 */
	public void GoMain() {
		// Moves NowPage into LastPage before switching to MainActivity. It then finishes this
		// screen after the back animation, so it leaves the back stack.
		Variable.LastPage = Variable.NowPage;
		Variable.NowPage = Variable.Page.MainActivity;
		Intent it = new Intent(this, MainActivity.class);
		startActivity(it);
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
		finish();
	}
}
