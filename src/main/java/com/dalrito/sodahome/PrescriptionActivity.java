/*
 * Shows the five training items in a cover-flow carousel and lets the user edit each item's
 * prescription: a time value and a level from 1 to 10 that is drawn as a row of stars. Picking an
 * item sets Variable.nowItem, and setItem loads that record through Variable.PrescriptionDB and
 * copies its fields into the views. The minus and plus touch listeners change the shown numbers
 * and call saveData, which writes them back to the record and marks it active. onCreate must run
 * InitParmeter and InitTouch before setItem, because the listeners look up views found in
 * InitParmeter and setOpen attaches the listeners built in InitTouch.
 */
package com.dalrito.sodahome;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;

public class PrescriptionActivity extends MRAActivity {
    /**
     * Static, so it keeps pointing at the most recently created instance of this screen.
     */
    private static Context context;
    /**
     * Indexed by PrescriptionDB.Training_Item, so an item value must stay within 0 to 4.
     */
    private static int[] titleId = {R.string.title_reaction, R.string.title_attention, R.string.title_coordination, R.string.title_memory, R.string.title_music};
    private String TAG = "PrescriptionActivity";
    private FancyCoverFlow fancyCoverFlow;
    /**
     * The level the star row currently shows; setLevel adds or removes stars by the difference
     * from this value, so it must always match the stars in levelLL.
     */
    private int nowLevel = 0;
    /**
     * open starts true, so a first setOpen(true) skips the recolouring block and only sets
     * listeners, item image and star images.
     */
    private boolean open = true, onPause = false, onScroll = false;
    private FrameLayout timeFL, levelFL, frequencyFL;
    private TextView textItemName;                   //商品名稱
    private ImageView trainingImgView;
    private Configuration configuration;
    private int orientationLandscapeHeight = 251, orientationPortraitHeight = 281, orientationHeight = orientationLandscapeHeight;
    private int[] titleId_en = {R.string.title_reaction_en, R.string.title_attention_en, R.string.title_coordination_en, R.string.title_memory_en, R.string.title_music_en};
    private boolean IsLock = false;
    private View.OnTouchListener timeTouch, levelTouch;

    private ViewGroupExampleAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription);
        context = this;
        InitParmeter();
        InitIntenerface();
        InitTouch();
        setItem();
    }

    @Override
    public void InitParmeter() {
        configuration = getResources().getConfiguration();

        // Marks this screen as the current page before any item is loaded.
        Variable.NextPage = Variable.Page.PrescriptionActivity;

        // Resets to the first item so the carousel selection and the record loaded by setItem
        // start on the same entry.
        Variable.nowItem = 0;

        //商品圖片
        trainingImgView = findViewById(R.id.trainingImgView);

        //訓練頻率
        timeFL = findViewById(R.id.timeFL);

        //訓練等級
        levelFL = findViewById(R.id.levelFL);

        textItemName = findViewById(R.id.textItemName);

        fancyCoverFlow = findViewById(R.id.itemGallery);

        mAdapter = new ViewGroupExampleAdapter();
        fancyCoverFlow.setAdapter(mAdapter);
        fancyCoverFlow.setUnselectedAlpha(0.70f);
        fancyCoverFlow.setUnselectedSaturation(1.0f);
        fancyCoverFlow.setUnselectedScale(0.8f);
        fancyCoverFlow.setMaxRotation(0);
        fancyCoverFlow.setScaleDownGravity(0.5f);
        // Scaled by ScalingW so the distance over which items shrink and fade follows the screen
        // scaling.
        fancyCoverFlow.setActionDistance((int) (ScalingW * 201));
        fancyCoverFlow.setSelection(Variable.nowItem);

        // In landscape the items sit with no gap, and orientationHeight takes the value held in
        // orientationPortraitHeight.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fancyCoverFlow.setSpacing(0);
            orientationHeight = orientationPortraitHeight;
        } else {
            fancyCoverFlow.setSpacing(50);
        }

        fancyCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each carousel selection makes the chosen position the current item, so later
                // edits and saves apply to that item's record.
                onScroll = true;
                mAdapter.selectItem = position;

                Variable.nowItem = position;
                // The adapter holds five items, at positions 0 to 4.
                if (position == 5) IsLock = true;
                else IsLock = false;

                // Reloads the views from the newly selected item's record, which also resets the
                // star row through setLevel.
                setItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void InitIntenerface() {
        // Passes the root layout to LayoutScanner, which MRAActivity provides.
        LayoutScanner(findViewById(R.id.PrescriptionFLayout));
    }

    @Override
    public void InitTouch() {
        //點擊事件
        timeTouch = new View.OnTouchListener() {
            // Built when InitTouch runs, so timeFL must already be found by InitParmeter.
            private TextView numberText;
            private int minTime = 1, maxTime = 15;

            {
                numberText = timeFL.findViewById(R.id.numberTextTM);
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The lower bound depends on the item on display: items matching CoordinationMode
                // or MemoryMode cannot go below 2, all others stop at 1; the upper bound stays 15.
                if (Variable.nowItem == Variable.CoordinationMode || Variable.nowItem == Variable.MemoryMode)
                    minTime = 2;
                else
                    minTime = 1;

                // ACTION_DOWN only swaps in the pressed image; the value changes and the save
                // happen on ACTION_UP.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (v.getId() == R.id.minusImgTM)
                            ((ImageView) v).setImageResource(R.drawable.prescrip_btn_a_minus2);
                        else
                            ((ImageView) v).setImageResource(R.drawable.prescrip_btn_a_plus2);
                        break;
                    case MotionEvent.ACTION_UP:
                        // The current value is read back from the text view, so the text is the
                        // only store of the time until saveData copies it.
                        int nowValue = Integer.parseInt(numberText.getText().toString());

                        if (v.getId() == R.id.minusImgTM) {
                            ((ImageView) v).setImageResource(R.drawable.prescrip_btn_a_minus1);

                            // At the bound the value stays the same, but saveData below still runs
                            // and writes the record.
                            if (nowValue > minTime) {
                                numberText.setText(String.valueOf(nowValue - 1));
                            }
                        } else if (v.getId() == R.id.plusImgTM) {
                            ((ImageView) v).setImageResource(R.drawable.prescrip_btn_a_plus1);

                            if (nowValue < maxTime) {
                                numberText.setText(String.valueOf(nowValue + 1));
                            }
                        }

                        saveData();
                        break;
                }

                // Consuming every event keeps the view receiving the rest of the gesture,
                // including the ACTION_UP that does the change.
                return true;
            }
        };

        //點擊事件
        levelTouch = new View.OnTouchListener() {
            private TextView numberText;

            {
                numberText = levelFL.findViewById(R.id.numberTextFL);
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (v.getId() == R.id.minusImgFL)
                            ((ImageView) v).setImageResource(R.drawable.prescrip_btn_a_minus2);
                        else
                            ((ImageView) v).setImageResource(R.drawable.prescrip_btn_a_plus2);
                        break;
                    case MotionEvent.ACTION_UP:
                        int nowValue = Integer.parseInt(numberText.getText().toString());

                        if (v.getId() == R.id.minusImgFL) {
                            ((ImageView) v).setImageResource(R.drawable.prescrip_btn_a_minus1);

                            // Levels stay between 1 and 10; setLevel redraws the stars and updates
                            // the number text, and saveData then stores nowLevel.
                            if (nowValue > 1) {
                                setLevel(nowValue - 1);
                            }
                        } else if (v.getId() == R.id.plusImgFL) {
                            ((ImageView) v).setImageResource(R.drawable.prescrip_btn_a_plus1);

                            if (nowValue < 10) {
                                setLevel(nowValue + 1);
                            }
                        }

                        saveData();
                        break;
                }

                return true;
            }
        };

        // Returns to the main screen through GoMain, which also closes this one.
        findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving by the back view saves an open item first, so the shown values are
                // stored even if no button was pressed. A closed item stays closed.
                if (open)
                    saveData();
                GoMain();
            }
        });
    }

    private void setItem() {
        // Loads the record for Variable.nowItem, so every field read below belongs to the selected
        // item.
        Variable.PrescriptionDB.Select(Variable.nowItem);

        // The same title resource is shown in the item label and the main title, and the English
        // title goes to its own view.
        textItemName.setText(getString(titleId[Variable.PrescriptionDB.Training_Item]));
        TextView TitleText = findViewById(R.id.NameText);
        TitleText.setText(getString(titleId[Variable.PrescriptionDB.Training_Item]));

        TitleText = findViewById(R.id.NameText_en);
        TitleText.setText(titleId_en[Variable.PrescriptionDB.Training_Item]);

        //設定頻率
        ((TextView) timeFL.findViewById(R.id.numberTextTM)).setText(String.valueOf(Variable.PrescriptionDB.Training_Time));

        //設定等級
        setLevel(Variable.PrescriptionDB.Training_Level);

        // A record with Training_Frequency 0 is shown greyed with its buttons disabled; any other
        // value shows it active.
        if (Variable.PrescriptionDB.Training_Frequency == 0)
            setOpen(false);
        else
            setOpen(true);

        // Logs every field of the loaded record only when DEBUG_MODE is on.
        if (Variable.DEBUG_MODE) {
            Log.d("Asiz", "============ 目前處方狀態 ============");
            Log.d("Asiz", "Training_Item = " + Variable.PrescriptionDB.Training_Item);
            Log.d("Asiz", "Training_Frequency = " + Variable.PrescriptionDB.Training_Frequency);
            Log.d("Asiz", "Training_Level = " + Variable.PrescriptionDB.Training_Level);
            Log.d("Asiz", "Training_Time = " + Variable.PrescriptionDB.Training_Time);
            Log.d("Asiz", "Training_State = " + Variable.PrescriptionDB.Training_State);
            Log.d("Asiz", "Training_Count = " + Variable.PrescriptionDB.Training_Count);
            Log.d("Asiz", "============ 目前處方狀態 ============");
        }
    }

    // Each star view stands for two levels; an odd level ends with a half star
    public void setLevel(int level) {
        // setLevel is called from setItem before setOpen, so the star images drawn here are
        // repainted by setOpen for the open or closed state.
        LinearLayout itemLL = findViewById(R.id.levelLL);

        // Raising the level: stars to add = half the increase rounded up, minus one when the row
        // already ends in a half star that can be filled. Example 5 to 8: increase 3 gives 2, the
        // half star of 5 is filled, leaving 1 to add, so 4 full stars show 8.
        if (nowLevel - level < 0) {

            int plusLevel = Math.abs(nowLevel - level), separate = ((plusLevel / 2));

            if ((Math.abs(plusLevel) % 2) == 1)
                separate++;

            if (nowLevel % 2 == 1) {
                if ((plusLevel % 2) == 1)
                    separate--;

                // Fills the trailing half star because the increase will cover its missing half.
                itemLL.getChildAt(itemLL.getChildCount() - 1).setBackgroundResource(R.drawable.all_a_star2);
            }

            for (int i = 0; i < separate; i++) {
                View starView = new View(this);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (45 * ScalingW), (int) (37 * ScalingH));

                starView.setLayoutParams(params);

                // Only the last new star can be a half, and only when the target level is odd; 0
                // to 5 adds three stars, the third a half.
                if ((i == separate - 1) && (level % 2 == 1))
                    starView.setBackgroundResource(R.drawable.all_a_star2_half);
                else
                    starView.setBackgroundResource(R.drawable.all_a_star2);

                itemLL.addView(starView);
            }
        } else if (nowLevel - level > 0) {
            // Lowering the level: stars to remove = half the decrease, plus one when starting from
            // an odd level with an odd decrease. Example 8 to 5 removes 1 star and halves the new
            // last one; 5 to 4 removes the half star.
            int reduceLevel = Math.abs(nowLevel - level), separate = (reduceLevel / 2);

            if (nowLevel % 2 == 1) {
                if ((reduceLevel % 2) == 1)
                    separate++;
            }

            for (int i = 0; i < separate; i++) {
                itemLL.removeViewAt(itemLL.getChildCount() - 1);
            }

            if (level % 2 == 1) {
                itemLL.getChildAt(itemLL.getChildCount() - 1).setBackgroundResource(R.drawable.all_a_star2_half);
            }
        }

        // Stored last so the next call measures the difference from this level.
        nowLevel = level;
        ((TextView) levelFL.findViewById(R.id.numberTextFL)).setText(String.valueOf(nowLevel));
    }

    private void setOpen(boolean isOpen) {
        // Both arrays are indexed by Training_Item; the open set holds the coloured icons, the
        // closed set the greyed ones.
        int[] itemOpenImg = {R.drawable.all_btn_a_icon1, R.drawable.all_btn_a_icon2, R.drawable.all_btn_a_icon4, R.drawable.all_btn_a_icon3, R.drawable.prescrip_btn_a_icon5};
        int[] itemCloseImg = {R.drawable.prescrip_btn_a_icon1, R.drawable.prescrip_btn_a_icon2, R.drawable.prescrip_btn_a_icon4, R.drawable.prescrip_btn_a_icon3, R.drawable.prescrip_btn_a_icon5};

        ImageView bgView = findViewById(R.id.trainingBgImgView), imgView = findViewById(R.id.trainingImgView);
        TextView titleText = findViewById(R.id.NameText)
                , titleText_en = findViewById(R.id.NameText_en)
                , infoText = findViewById(R.id.infoText);
        FrameLayout[] optionFL = {timeFL, levelFL};
        LinearLayout levelLL = findViewById(R.id.levelLL);
        int grayLight = getResources().getColor(R.color.gray_bg)
                , orange = getResources().getColor(R.color.orange)
                , grayDark = getResources().getColor(R.color.gray_dark);

        // Colours change only when the open state actually flips, so repeated calls with the same
        // value skip this block.
        if (!open && isOpen) {//反灰轉白
            bgView.setImageResource(R.drawable.all_btn_a_bg);
            titleText.setTextColor(orange);
            titleText_en.setTextColor(grayDark);
            infoText.setTextColor(orange);
            ((TextView) optionFL[0].findViewById(R.id.titleText)).setTextColor(grayDark);
            ((TextView) optionFL[0].findViewById(R.id.numberTextTM)).setTextColor(orange);
            ((ImageView) optionFL[0].findViewById(R.id.minusImgTM)).setImageResource(R.drawable.prescrip_btn_a_minus1);
            ((ImageView) optionFL[0].findViewById(R.id.plusImgTM)).setImageResource(R.drawable.prescrip_btn_a_plus1);
            optionFL[0].findViewById(R.id.lineView).setBackgroundColor(orange);
            ((TextView) optionFL[1].findViewById(R.id.titleTextFL)).setTextColor(grayDark);
            ((TextView) optionFL[1].findViewById(R.id.numberTextFL)).setTextColor(orange);
            ((ImageView) optionFL[1].findViewById(R.id.minusImgFL)).setImageResource(R.drawable.prescrip_btn_a_minus1);
            ((ImageView) optionFL[1].findViewById(R.id.plusImgFL)).setImageResource(R.drawable.prescrip_btn_a_plus1);
            optionFL[1].findViewById(R.id.lineViewFL).setBackgroundColor(orange);

            open = isOpen;
        } else if (open && !isOpen) {//白轉反灰
            bgView.setImageResource(R.drawable.prescrip_btn_a_bg);
            titleText.setTextColor(grayLight);
            titleText_en.setTextColor(grayLight);
            infoText.setTextColor(grayLight);
            ((TextView) optionFL[0].findViewById(R.id.titleText)).setTextColor(grayLight);
            ((TextView) optionFL[0].findViewById(R.id.numberTextTM)).setTextColor(grayLight);
            ((ImageView) optionFL[0].findViewById(R.id.minusImgTM)).setImageResource(R.drawable.prescrip_btn_a_minus3);
            ((ImageView) optionFL[0].findViewById(R.id.plusImgTM)).setImageResource(R.drawable.prescrip_btn_a_plus3);
            optionFL[0].findViewById(R.id.lineView).setBackgroundColor(grayLight);
            ((TextView) optionFL[1].findViewById(R.id.titleTextFL)).setTextColor(grayLight);
            ((TextView) optionFL[1].findViewById(R.id.numberTextFL)).setTextColor(grayLight);
            ((ImageView) optionFL[1].findViewById(R.id.minusImgFL)).setImageResource(R.drawable.prescrip_btn_a_minus3);
            ((ImageView) optionFL[1].findViewById(R.id.plusImgFL)).setImageResource(R.drawable.prescrip_btn_a_plus3);
            optionFL[1].findViewById(R.id.lineViewFL).setBackgroundColor(grayLight);
            ((TextView) optionFL[0].findViewById(R.id.numberTextTM)).setText("3");

            open = isOpen;
        }

        // This local nowLevel hides the field and is parsed from the level text, which setLevel
        // has just updated.
        int backgroundStarImg_0, backgroundStarImg_1, nowLevel = Integer.parseInt(((TextView) levelFL.findViewById(R.id.numberTextFL)).getText().toString());

        if (isOpen) {
            backgroundStarImg_0 = R.drawable.all_a_star2;
            backgroundStarImg_1 = R.drawable.all_a_star2_half;

            // When open, both pairs of buttons get their touch listeners; when closed the
            // listeners are removed so the values cannot change.
            imgView.setImageResource(itemOpenImg[Variable.PrescriptionDB.Training_Item]);
            optionFL[0].findViewById(R.id.minusImgTM).setOnTouchListener(timeTouch);
            optionFL[0].findViewById(R.id.plusImgTM).setOnTouchListener(timeTouch);
            optionFL[1].findViewById(R.id.minusImgFL).setOnTouchListener(levelTouch);
            optionFL[1].findViewById(R.id.plusImgFL).setOnTouchListener(levelTouch);
        } else {
            backgroundStarImg_0 = R.drawable.all_a_star3;
            backgroundStarImg_1 = R.drawable.all_a_star3_half;

            optionFL[0].findViewById(R.id.minusImgTM).setOnTouchListener(null);
            optionFL[0].findViewById(R.id.plusImgTM).setOnTouchListener(null);
            optionFL[1].findViewById(R.id.minusImgFL).setOnTouchListener(null);
            optionFL[1].findViewById(R.id.plusImgFL).setOnTouchListener(null);

            imgView.setImageResource(itemCloseImg[Variable.PrescriptionDB.Training_Item]);
        }

        // Repaints every star in the open or closed style, then turns the last one into a half
        // star when the level is odd.
        for (int i = 0; i < levelLL.getChildCount(); i++) {
            levelLL.getChildAt(i).setBackgroundResource(backgroundStarImg_0);

            if (i == levelLL.getChildCount() - 1) {
                if (nowLevel % 2 == 1)
                    levelLL.getChildAt(i).setBackgroundResource(backgroundStarImg_1);
            }
        }
    }

    /**
     * Takes the time from its text view and the level from the nowLevel field, sets
     * Training_Frequency to 1 so the item counts as active, and saves the record loaded by
     * setItem.
     */
    private void saveData() {
        int time = Integer.parseInt(((TextView) timeFL.findViewById(R.id.numberTextTM)).getText().toString());

        Variable.PrescriptionDB.Training_Frequency = 1;
        Variable.PrescriptionDB.Training_Time = time;
        Variable.PrescriptionDB.Training_Level = nowLevel;
        Variable.PrescriptionDB.Save();
    }

    /**
     * Supplies the carousel's five items; getItem returns the position itself, which indexes the
     * images array.
     */
    private class ViewGroupExampleAdapter extends FancyCoverFlowAdapter {

        private int selectItem;
        private final int[] images = {R.drawable.all_btn_a_icon1, R.drawable.all_btn_a_icon2, R.drawable.all_btn_a_icon4, R.drawable.all_btn_a_icon3,
                R.drawable.all_btn_a_icon7};

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Integer getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {

            View view = new FrameLayout(viewGroup.getContext());
            view.setLayoutParams(new FancyCoverFlow.LayoutParams((int) (182 * ScalingW), (int) (181 * ScalingH)));

            ImageView bgView = new ImageView(viewGroup.getContext());
            ImageView imageView = new ImageView(viewGroup.getContext());

            bgView.setLayoutParams(new FancyCoverFlow.LayoutParams((int) (182 * ScalingW), (int) (181 * ScalingH)));
            bgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            bgView.setImageResource(R.drawable.all_btn_a_bg);

            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(new FancyCoverFlow.LayoutParams((int) (182 * ScalingW), (int) (181 * ScalingH)));

            ((FrameLayout) view).addView(bgView);
            ((FrameLayout) view).addView(imageView);

            imageView.setImageResource(images[getItem(i)]);

            return view;
        }
    }

    /**
     * A vertical layout that stacks a frame holding a background image and an item image above a
     * text view.
     */
    private class CustomViewGroup extends LinearLayout {

        private ImageView bgView;
        private ImageView itemView;
        private TextView textView;
        private LinearLayout contentLayout;
        private FrameLayout imageFrame;

        private CustomViewGroup(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);

            bgView = new ImageView(context);
            itemView = new ImageView(context);
            textView = new TextView(context);
            contentLayout = new LinearLayout(context);
            imageFrame = new FrameLayout(context);

            contentLayout.setOrientation(VERTICAL);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            contentLayout.setLayoutParams(params);
            imageFrame.setLayoutParams(params);

            bgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            itemView.setAdjustViewBounds(true);

            // bgView ends with FIT_CENTER, set further down, which replaces the CENTER_INSIDE set
            // here.
            bgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            itemView.setAdjustViewBounds(true);

            textView.setGravity(Gravity.CENTER_HORIZONTAL);

            // Both images share one frame slot of 170 by 169 scaled units, so the item image is
            // drawn over the background.
            bgView.setLayoutParams(new FancyCoverFlow.LayoutParams((int) (170 * ScalingW), (int) (169 * ScalingH)));
            bgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            itemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            itemView.setLayoutParams(new FancyCoverFlow.LayoutParams((int) (170 * ScalingW), (int) (169 * ScalingH)));

            imageFrame.addView(bgView);
            imageFrame.addView(itemView);
            contentLayout.addView(imageFrame);
            contentLayout.addView(textView);

            addView(contentLayout);
        }

        private TextView getTextView() {
            return textView;
        }

        private ImageView getBgView() {
            return bgView;
        }

        private ImageView getItemView() {
            return itemView;
        }
    }

    public void GoMain() {
        // The current page becomes the last page before the main page is marked as current.
        Variable.LastPage = Variable.NowPage;
        Variable.NowPage = Variable.Page.MainActivity;

        startActivity(new Intent(PrescriptionActivity.this, MainActivity.class));
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
        // Closing this screen after starting the main one keeps it off the back stack.
        finish();
    }
}
