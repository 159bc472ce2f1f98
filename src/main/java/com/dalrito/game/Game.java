/*
 * Runs the shared flow of a timed device-tapping round and draws its feedback on the game screen.
 * Construction starts a background thread that plays a four-pass start sequence and then calls
 * onStart, which moves the state from Open through Init to setProblem. WaitPat marks the game as
 * waiting, schedules the hand tip after TipSeconds and restarts the cNum counter. CheckAsk takes
 * the head of nowTopics, shows a right or wrong mark from the reply, turns the lights off and
 * returns to setProblem after DelayedProblem ms. GameEnd stops the thread, the timer and the tip.
 * nowState is read and written from that thread, handler callbacks and the UI thread.
 */
package com.dalrito.game;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrito.library.ModuleClass;
import com.dalrito.library.Variable;
import com.dalrito.sodahome.GameActivity;
import com.soda40.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the state and the screen and device feedback shared by every mode; the empty setLevel and
 * addScore are hooks that do nothing here.
 */
public class Game {
    public int Score;
    public int ContinuousNum;
    public int Winner = 2;

    public GameMode nowGame;
    public State nowState;

    public ImageView game_efImg;
    public int[] randDevice;
    /**
     * Sixteen drawables indexed by device number minus one; TipRunnable blinks deviceView[num]
     * with redViewId[num].
     */
    public int[] redViewId = {
            R.drawable.game_ef_a_r_1, R.drawable.game_ef_a_r_2, R.drawable.game_ef_a_r_3, R.drawable.game_ef_a_r_4, R.drawable.game_ef_a_r_5, R.drawable.game_ef_a_r_6,
            R.drawable.game_ef_a_r_7, R.drawable.game_ef_a_r_8, R.drawable.game_ef_a_r_9, R.drawable.game_ef_a_r_10, R.drawable.game_ef_a_r_11, R.drawable.game_ef_a_r_12,
            R.drawable.game_ef_a_r_13, R.drawable.game_ef_a_r_14, R.drawable.game_ef_a_r_15, R.drawable.game_ef_a_r_16
    };
    public int[] blueViewId = {
            R.drawable.game_ef_a_b_1, R.drawable.game_ef_a_b_2, R.drawable.game_ef_a_b_3, R.drawable.game_ef_a_b_4, R.drawable.game_ef_a_b_5, R.drawable.game_ef_a_b_6,
            R.drawable.game_ef_a_b_7, R.drawable.game_ef_a_b_8, R.drawable.game_ef_a_b_9, R.drawable.game_ef_a_b_10, R.drawable.game_ef_a_b_11, R.drawable.game_ef_a_b_12,
            R.drawable.game_ef_a_b_13, R.drawable.game_ef_a_b_14, R.drawable.game_ef_a_b_15, R.drawable.game_ef_a_b_16
    };
    public int[] greenViewId = {
            R.drawable.game_ef_a_g_1, R.drawable.game_ef_a_g_2, R.drawable.game_ef_a_g_3, R.drawable.game_ef_a_g_4, R.drawable.game_ef_a_g_5, R.drawable.game_ef_a_g_6,
            R.drawable.game_ef_a_g_7, R.drawable.game_ef_a_g_8, R.drawable.game_ef_a_g_9, R.drawable.game_ef_a_g_10, R.drawable.game_ef_a_g_11, R.drawable.game_ef_a_g_12,
            R.drawable.game_ef_a_g_13, R.drawable.game_ef_a_g_14, R.drawable.game_ef_a_g_15, R.drawable.game_ef_a_g_16
    };

    final int PLAYER1 = 0, PLAYER2 = 1, PLAYER3 = 2;


    //Thread
    public Thread thread;

    //Timer
    public Timer timer;
    public int sum = 0;//過題秒數
    public float levelSum = 0;
    public float cNum = 0;//過Waint秒數


    /**
     * Device numbers counted from 1, with the current target at index 0. CheckAsk removes the head
     * and TipRunnable reads it, so both need the list to be non-empty.
     */
    public ArrayList<Integer> nowTopics;
    public int DelayedProblem = 300;//答案顯示時間

    /**
     * Used both for the delayed tip and for the delay after each answer, so TipRunnable.Cancel
     * removes only its own callback and leaves a pending answer step in place.
     */
    public Handler tipHandler;
    public TipRunnable tipRunnable;

    /**
     * Codes passed to ModuleClass.setDeviceColor; No_Light is sent after each answer, on Cancel
     * and at game end.
     */
    public String Constant_Light = "F";
    public String No_Light = "0";
    public String Red_Light = "1";
    public String Blue_Light = "2";
    public String Green_Light = "3";
    public int PK_Red = 0, PK_Blue = 0;

    public final String TAG = "Game";

    private int orientation;

    /**
     * Each row is {left, top, width, height} in design pixels, scaled by ScalingW and ScalingH.
     * The row index is the device number minus one, matching the 16 drawables; setHandPoint picks
     * between lan, lan1 and por.
     */
    protected int[][] lan = {{360, 495, 97, 115}, {440, 555, 89, 117}, {480, 645, 107, 126}, {515, 740, 98, 130},
            {315, 535, 97, 115}, {335, 615, 98, 122}, {410, 700, 107, 126}, {455, 785, 98, 130},
            {250, 580, 97, 115}, {275, 670, 98, 122}, {300, 750, 107, 126}, {390, 860, 98, 130},
            {185, 620, 97, 115}, {220, 715, 98, 122}, {230, 820, 107, 126}, {275, 920, 98, 130},};

    protected int[][] lan1 = {{375, 565, 62, 74}, {430, 620, 58, 75}, {455, 675, 63, 82}, {480, 750, 64, 84},
            {340, 595, 62, 74}, {360, 655, 64, 79}, {410, 710, 69, 82}, {440, 785, 64, 84},
            {300, 630, 62, 74}, {315, 690, 64, 79}, {330, 750, 69, 82}, {390, 820, 64, 84},
            {255, 670, 62, 74}, {280, 725, 64, 79}, {290, 800, 69, 82}, {325, 880, 64, 84},};

    protected int[][] por = {{340, 610, 165, 70}, {475, 655, 176, 74}, {540, 700, 196, 83}, {620, 760, 206, 87},
            {235, 635, 165, 70}, {280, 680, 186, 79}, {425, 735, 196, 83}, {495, 795, 206, 87},
            {125, 665, 165, 70}, {165, 715, 186, 79}, {220, 770, 196, 83}, {365, 835, 206, 87},
            {0, 695, 165, 70}, {35, 750, 186, 79}, {90, 810, 196, 83}, {150, 880, 206, 87},};
    /**
     * Stays null until setHandPoint runs, which TipRunnable.run does before it reads any row.
     */
    protected int[][] handPoint = null;

    public long TipSeconds = 3000;

    public GameActivity gameActivity;

    /**
     * The context must be a GameActivity, or the cast throws. setLevel runs before InitStart
     * starts the thread, so a level is set before the start sequence.
     */
    public Game(Context context) {
        gameActivity = (GameActivity) context;

        nowTopics = new ArrayList<>();
        tipHandler = new Handler();
        tipRunnable = new TipRunnable();

        game_efImg = gameActivity.findViewById(R.id.game_efImg);

        timer = new Timer();
        orientation = gameActivity.getOrientation();

        setLevel(gameActivity.nowLevel);

        InitStart();
    }

    /**
     * Each pass sends Send_4A(mode), sleeps time ms, then sends Send_4A(0) and sleeps 500 ms. With
     * the defaults the four passes take about 4000 ms. On the Taiwanese path the last pass takes
     * 1300 ms, about 4300 ms in all. onStart runs on this thread, not the UI thread.
     */
    public void InitStart() {
        nowState = State.Open;

        thread = new Thread(new Runnable() {
            private int time = 500;
            private int mode = 2;

            public void run() {
                for (int i = 0; i < 4; i++) {
                    if (nowState == State.End)
                        break;
                    Variable.protocol_App.Send_4A(mode);
                    // An interrupt from GameEnd lands here and is swallowed. The interrupt flag is
                    // cleared when the exception is thrown, so the following 500 ms sleep still
                    // runs in full before the End checks take effect.
                    try {
                        Thread.sleep(time);
                    } catch (Exception e) {
                    }
                    Variable.protocol_App.Send_4A(0);
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }

                    // The third pass picks the start sound unless the game has ended. The
                    // Taiwanese path also switches to mode 1 with an 800 ms pulse, and only the
                    // fourth pass uses it.
                    if (i == 2 && nowState != State.End) {
                        if (Variable.sound.getIsTaiwanese()) {
                            mode = 1;
                            time = 800;
                            // The player is released 500 ms after playback completes, and only
                            // then is finishStartGameSound called.
                            final MediaPlayer mediaPlayer = MediaPlayer.create(Variable.NowActivity, R.raw.s10_1);
                            mediaPlayer.start();
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer player) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mediaPlayer.release();
                                            gameActivity.finishStartGameSound();
                                        }
                                    }, 500);
                                }
                            });
                        } else {
                            Variable.sound.playSound(Variable.ready01);
                        }

                    } else if (i == 3) {
                        // Checked again because GameEnd may have run during the last pass's
                        // sleeps.
                        if (nowState != State.End)
                            onStart();
                    }

                }
            }
        });
        thread.start();
    }

    public void setProblem() {
        nowState = State.setProblem;
    }

    public void onStart() {
        nowState = State.Init;
        gameActivity.startTimer();
        setProblem();
    }

    /**
     * The cast must match nowGame: AttentionGame and CoordinationGame need tipRunnable to be their
     * own subclass, or a ClassCastException is thrown. A tip is posted only when a topic exists,
     * because TipRunnable.run reads nowTopics.get(0).
     */
    public void WaitPat() {

        nowState = State.Wait;

        if (nowGame == GameMode.AttentionGame) {
            ((AttentionGame.AttenTipRunnable) tipRunnable).Cancel();
        } else if (nowGame == GameMode.CoordinationGame) {
            ((CoordinationGame.CoordTipRunnable) tipRunnable).Cancel();
        } else
            tipRunnable.Cancel();

        if (nowTopics.size() > 0)
            tipHandler.postDelayed(tipRunnable, TipSeconds);

        startTimer();
    }

    /**
     * cNum counts seconds since waiting began, in 0.1 steps, with the first tick after 100 ms.
     * Replacing the timer stops the count from any earlier wait, so only one counter runs.
     */
    public void startTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        cNum = 0;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                cNum += 0.1f;
            }
        }, 100, 100);

    }

    /**
     * answers is comma separated, and each field covers two devices. For topic 3 the code reads
     * strAry[1].charAt(1); for topic 4 it reads strAry[1].charAt(0). A '1' shows the o mark and
     * sends "Answer-0"; anything else shows the x mark and sends "Answer-1". nowTopics must be
     * non-empty.
     */
    public void CheckAsk(final String answers) {
        gameActivity.closeFinishStartGameSound();
        nowState = State.Init;

        if (nowGame == GameMode.AttentionGame) {
            ((AttentionGame.AttenTipRunnable) tipRunnable).Cancel();
        } else if (nowGame == GameMode.CoordinationGame) {
            ((CoordinationGame.CoordTipRunnable) tipRunnable).Cancel();
        } else
            tipRunnable.Cancel();

        Variable.sound.setStop();

        final String[] strAry = answers.split(",");

        // The topic is captured before removal because the UI runnable runs later, after the list
        // has already changed.
        final int topic = nowTopics.get(0);
        nowTopics.remove(0);
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameActivity.deviceView[topic - 1].setBackgroundDrawable(null);
                int drawableId;
                //check light on or off
                if (strAry[(topic - 1) / 2].charAt(topic % 2) == '1') {
                    drawableId = R.drawable.game_ef_a_o;
                    Variable.NowActivity.UpdatedInterface("Answer-0");
                } else {
                    drawableId = R.drawable.game_ef_a_x;
                    Variable.NowActivity.UpdatedInterface("Answer-1");
                }

                game_efImg.setImageResource(drawableId);
            }
        });

        ModuleClass.setDeviceColor(No_Light);

        // After DelayedProblem ms (300 by default) the mark is cleared. The next problem is set
        // only if the state is still Init, so a GameEnd or another state change in between
        // prevents it.
        tipHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                game_efImg.setImageDrawable(null);

                if (nowState == State.Init)
                    setProblem();
            }
        }, DelayedProblem);
    }

    /**
     * Landscape with a screen width under 1500 uses lan and portrait uses por. Every other case,
     * such as wide landscape or an undefined orientation, falls to lan1. The orientation is read
     * once, in the constructor.
     */
    public void setHandPoint() {
        if (Configuration.ORIENTATION_LANDSCAPE == orientation && Variable.ScreenWidth < 1500) {
            handPoint = lan;
        } else if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            handPoint = por;
        } else {
            handPoint = lan1;
        }
    }

    /**
     * State.End is set first so that the start thread and any pending answer step see it and stop.
     */
    public void GameEnd() {
        nowState = State.End;
        if (Variable.DEBUG_MODE)
            Log.d(TAG, "Game Over");

        nowTopics.clear();

        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (nowGame == GameMode.AttentionGame) {
            ((AttentionGame.AttenTipRunnable) tipRunnable).Cancel();
        } else if (nowGame == GameMode.CoordinationGame) {
            ((CoordinationGame.CoordTipRunnable) tipRunnable).Cancel();
        } else
            tipRunnable.Cancel();

        // Clears every device view, not just the current target, because more than one may be lit.
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < gameActivity.deviceView.length; i++) {
                    gameActivity.deviceView[i].setBackgroundDrawable(null);
                }
            }
        });

        ModuleClass.setDeviceColor(No_Light);
        nowTopics.clear();
    }


    public void setLevel(int level) {

    }

    public void addScore(int Winner, int PlayerScore) {

    }

    /**
     * Shows a hand swinging over the current target's device, blinks its red drawable in step with
     * the swing and lights the device. Cancel reverses all of this.
     */
    public class TipRunnable implements Runnable {
        protected int num;
        protected boolean isRun = false;
        protected RotateAnimation rotate;
        protected boolean onShow = false;
        protected FrameLayout GameFLayout = gameActivity.findViewById(R.id.GameFLayout);
        private View handView;
        /**
         * Device numbers counted from 1 that get the right-hand image. For example num 6 is device
         * 7, which is in the list, so it gets the right hand; num 0 (device 1) gets the left.
         */
        protected int[] isRight = {2, 3, 4, 7, 8, 12};

        @Override
        public void run() {
            setHandPoint();

            // PK modes show no tip and return before isRun is set, so Cancel has no views to
            // remove for them.
            if (nowGame == GameMode.AttentionPKGame || nowGame == GameMode.ReactionPKGame) {
                return;
            }
            if (nowGame == GameMode.MemoryGame) {
                Variable.sound.playGuideSound(Variable.guideSound.s19);
            } else {
                Variable.sound.playGuideSound(Variable.guideSound.s12);
            }

            boolean left = true;

            isRun = true;
            num = nowTopics.get(0) - 1;

            handView = new View(gameActivity);
            // Width comes from column 2, height from column 3, left from column 0 and top from
            // column 1. For example, portrait device 1 with ScalingW 1.0 gives a 165 px wide view
            // 340 px from the left.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (handPoint[num][2] * gameActivity.ScalingW),
                    (int) (handPoint[num][3] * gameActivity.ScalingH));
            params.leftMargin = (int) (handPoint[num][0] * gameActivity.ScalingW);
            params.topMargin = (int) (handPoint[num][1] * gameActivity.ScalingH);
            handView.setLayoutParams(params);
            for (int i = 0; i < isRight.length; i++) {
                if (num == isRight[i] - 1) {
                    left = false;
                    break;
                }
            }

            // The left hand swings from -30 to 0 degrees about its bottom-left corner; the right
            // hand mirrors this about its bottom-right corner.
            if (left) {
                handView.setBackgroundResource(R.drawable.game_ef_b_hand_l);
                rotate = new RotateAnimation(-30, 0, Animation.RELATIVE_TO_SELF,
                        0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            } else {
                handView.setBackgroundResource(R.drawable.game_ef_b_hand_r);
                rotate = new RotateAnimation(30, 0, Animation.RELATIVE_TO_SELF,
                        1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            }
            rotate.setDuration(300);
            // Each 300 ms swing reverses and fires onAnimationRepeat, which toggles the red
            // background, so the device blinks with a 600 ms period until cancelled.
            rotate.setRepeatMode(Animation.REVERSE);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(AnimationUtils.loadInterpolator(gameActivity, android.R.anim.accelerate_interpolator));
            rotate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                    gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!onShow) {
                                gameActivity.deviceView[num].setBackgroundResource(redViewId[num]);
                                onShow = true;
                            } else {
                                gameActivity.deviceView[num].setBackgroundDrawable(null);
                                onShow = false;
                            }
                        }
                    });

                }

                @Override
                public void onAnimationStart(Animation animation) {
                    gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gameActivity.deviceView[num].setBackgroundResource(redViewId[num]);
                            onShow = true;

                            // The list may have been emptied by CheckAsk or GameEnd before this UI
                            // runnable runs.
                            if (nowTopics.size() > 0)
                                ModuleClass.setDeviceColor(nowTopics.get(0), Red_Light, Constant_Light);
                        }
                    });
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            GameFLayout.addView(handView);
            handView.startAnimation(rotate);
        }

        /**
         * View removal is posted and reads handView and num when it runs. isRun is cleared at
         * once, so a second Cancel posts nothing more. removeCallbacks drops a tip that is still
         * waiting to start.
         */
        public void Cancel() {
            if (isRun) {
                gameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handView.clearAnimation();
                        GameFLayout.removeView(handView);
                        handView = null;
                        gameActivity.deviceView[num].setBackgroundDrawable(null);
                    }
                });
                ModuleClass.setDeviceColor(No_Light);
            }

            isRun = false;
            onShow = false;

            tipHandler.removeCallbacks(this);
        }
    }

    public enum State {
        Open, Init, setProblem, Wait, Pause, End
    }

    /**
     * nowGame chooses the tip subclass cast, the guide sound and whether a tip is shown at all.
     */
    public enum GameMode {
        ReactionGame, AttentionGame, CoordinationGame, MemoryGame, MusicGame, ReactionPKGame, AttentionPKGame
    }
}
