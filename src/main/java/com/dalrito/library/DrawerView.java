/*
 * Builds a collapsible drawer: a title view inflated from a layout, with a vertical strip of item
 * rows under it that starts at height zero. setItem fills the strip and works out the open height
 * and the number of animation steps. Tapping the title swaps its button image, then a worker
 * thread changes the strip's height one step at a time, posting each change to the UI thread. Two
 * volatile flags, shared between the UI thread and those workers, track whether the drawer is open
 * and whether an animation is running.
 */
package com.dalrito.library;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soda40.R;

public class DrawerView extends FrameLayout {
    private LayoutInflater mInflater;

    public View titleView;
    public LinearLayout itemLL;
    /**
     * itemH times the item count; move is that height divided into moveD-pixel steps.
     */
    private int itemSunH;
    private int move;
    /**
     * Volatile because the worker threads write these flags and the click handler reads them on
     * the UI thread.
     */
    private volatile boolean onAniEnd = true;
    private volatile boolean onOpen = false;
    /**
     * Unscaled top margin in pixels that puts the item strip below the title; itemH is scaled in
     * the constructor, but this is not.
     */
    private int titleH = 75;
    private int itemH = 122;
    /**
     * Pixels added or removed per animation step.
     */
    private int moveD = 10;
    /**
     * Total animation time in milliseconds, split evenly across the steps.
     */
    private int aniTime = 300;

    public DrawerView(Context context) {
        super(context);
    }

    /**
     * Only this constructor creates the inflater, the title and the item strip; after the
     * one-argument constructor, setItem fails because they are null.
     */
    public DrawerView(Context context, int initLayout) {
        super(context);

        mInflater = LayoutInflater.from(context);
        // Scales the row height by MRAActivity.ScalingH; e.g. a factor of 1.5 turns 122 into 183.
        itemH = (int) (itemH * MRAActivity.ScalingH);
        //Load Layout
        titleView = mInflater.inflate(initLayout, null);
        addView(titleView);
        initItemLL();
        setOnTitleClickListener();
    }

    public void initItemLL() {
        itemLL = new LinearLayout(getContext());
        itemLL.setOrientation(LinearLayout.VERTICAL);
        itemLL.setGravity(Gravity.TOP);
        // Height 0 keeps the drawer closed until the title is tapped.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        params.topMargin = titleH;
        itemLL.setLayoutParams(params);
        addView(itemLL);
    }

    /**
     * Example: with itemH 122 and 3 items, itemSunH is 366 and move is 366 / 10 = 36, so opening
     * runs 36 steps to a final height of 360.
     */
    public void setItem(int itemLayout, int itemCount) {
        for (int i = 0; i < itemCount; i++) {
            View v = mInflater.inflate(itemLayout, null);
            MRAActivity.LayoutScanner(v);
            itemLL.addView(v);
        }
        itemSunH = itemH * itemCount;
        move = itemSunH / moveD;
    }

    public void setOnTitleClickListener() {
        titleView.setOnClickListener(new OnClickListener() {

            private int step;

            @Override
            public void onClick(final View v) {
                // Taps that arrive while an animation is still running are ignored, because
                // onAniEnd stays false until the worker thread finishes.
                if (onAniEnd) {
                    onAniEnd = false;
                    FrameLayout.LayoutParams lp = (LayoutParams) itemLL.getLayoutParams();
                    if (!onOpen) {
                        ((ImageView) v.findViewById(R.id.btnImg)).setImageResource(R.drawable.record_btn_a_2);
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // Heights rise by moveD from 10 up to move * moveD; in the 3-item
                                // example that is 10, 20, ..., 360.
                                for (step = 1; step <= move; step++) {
                                    // Each update keeps its own height; step moves on meanwhile.
                                    final int height = step * moveD;
                                    Variable.NowActivity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            lp.height = height;
                                            itemLL.setLayoutParams(lp);
                                        }
                                    });
                                    try {
                                        // Spreads the steps over about aniTime; e.g. 300 / 36 = 8
                                        // ms per step, about 288 ms in total.
                                        Thread.sleep(aniTime / move);
                                    } catch (Exception e) {
                                    }
                                }
                                // The flags change only after the last step is queued, so a new
                                // tap cannot start a second animation partway through this one.
                                onOpen = true;
                                onAniEnd = true;
                            }
                        }).start();
                    } else {
                        ((ImageView) v.findViewById(R.id.btnImg)).setImageResource(R.drawable.record_btn_a_1);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Counts down to 0 inclusive, so the last queued update collapses
                                // the strip to height 0.
                                for (step = move; step >= 0; step--) {
                                    final int height = step * moveD;
                                    Variable.NowActivity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            lp.height = height;
                                            // Keeps the height from going below zero.
                                            if (lp.height < 0)
                                                lp.height = 0;
                                            itemLL.setLayoutParams(lp);
                                        }
                                    });
                                    try {
                                        Thread.sleep(aniTime / move);
                                    } catch (Exception e) {
                                    }
                                }
                                onOpen = false;
                                onAniEnd = true;
                            }
                        }).start();
                    }
                }
            }
        });
    }
}
