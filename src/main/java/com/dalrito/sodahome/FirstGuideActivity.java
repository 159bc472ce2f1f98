/*
 * Runs a four-step spoken walkthrough and then hands off to the Bluetooth screen. onCreate shows
 * the layout and calls InitParmeter, InitIntenerface and InitTouch in that order, so the views
 * exist before listeners are attached to them. Each step's prompt either plays a bundled clip
 * through MediaPlayer (when Variable.sound reports Taiwanese) or just waits one second, and then
 * sends a message to soundHandler. The handler reveals that step's Next button, records it in
 * waitClick and starts a 60-second reminder on tipHandler. Tapping a Next button cancels the
 * reminder, stops the current sound, swaps the visible panel and starts the next prompt; the
 * fourth button leaves for BluetoothActivity.
 */
package com.dalrito.sodahome;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;

public class FirstGuideActivity extends MRAActivity
{
    /**
     * Panels for the four steps; each Next handler hides the current panel and shows the following
     * one.
     */
    View guide1,guide2,guide3,guide4;
    Button gNext1,gNext2,gNext3,gNext4;
    /**
     * Shared reminder task; Cancel removes it from tipHandler, so every post and every cancel must
     * use this same instance and this same handler.
     */
    public TipRunnable tipRunnable;
    public Handler tipHandler;
    /**
     * 60 * 1000 = 60000 ms, so each reminder comes 60 seconds after a Next button appears.
     */
    private int delayMillis = 60*1000;

    /**
     * Names the Next button the guide is currently waiting on; TipRunnable switches on it to pick
     * the reminder clip.
     */
    public enum soundWaitClickNext
    {
        step1_next,step2_next,step3_next,step4_next;
    }
    /**
     * Message codes carried in Message.arg1 to soundHandler. They are compile-time constants
     * because the handler's switch uses them as case labels, and they must stay distinct from one
     * another.
     */
    private final int openSound = 0;
    private final int step1Sound = 1;
    private final int step1FinishSound = 2;
    private final int step2Sound = 3;
    private final int step3Sound = 4;
    private final int step4Sound = 5;
    @Override
    public void InitParmeter()
    {
        // Both must exist before any prompt finishes, since soundHandler posts tipRunnable on
        // tipHandler when a step's prompt ends.
        tipHandler = new Handler();
        tipRunnable = new TipRunnable();
        // Opening prompt: without the Taiwanese setting there is no clip, only a one-second pause
        // before openSound is sent; with it, s01 plays, and one second after it ends the player is
        // released and openSound is sent, which begins step 1.
        if (!Variable.sound.getIsTaiwanese())
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Message msg = new Message();
                    msg.arg1 = openSound;
                    soundHandler.sendMessage(msg);
                }
            },1000);
        }
        else
        {
            // Kept final so the delayed runnable can release the player; the release happens only
            // after playback completes.
            final MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.s01);
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mediaPlayer.release();
                            Message msg = new Message();
                            msg.arg1 = openSound;
                            soundHandler.sendMessage(msg);
                        }
                    },1000);
                }
            });
        }
    }

    @Override
    public void InitIntenerface()
    {
        guide1 = findViewById(R.id.guide1_layout);
        guide2 = findViewById(R.id.guide2);
        guide3 = findViewById(R.id.guide3);
        guide4 = findViewById(R.id.guide4);

        // Each button is looked up inside its own panel rather than in the whole window.
        gNext1 = guide1.findViewById(R.id.btnNext1);
        gNext2 = guide2.findViewById(R.id.btnNext2);
        gNext3 = guide3.findViewById(R.id.btnNext3);
        gNext4 = guide4.findViewById(R.id.btnNext4);
    }

    @Override
    public void InitTouch()
    {
        // Each Next handler cancels any pending reminder first, so a reminder scheduled for the
        // old step cannot play over the new step's prompt.
        gNext1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                tipRunnable.Cancel();
                // Cuts off a prompt or reminder clip still playing before the next step's prompt
                // starts.
                Variable.sound.setStop();

                tipRunnable.Cancel();
                guide1.setVisibility(View.GONE);
                guide2.setVisibility(View.VISIBLE);

                // The next prompt starts only after the panels are swapped; its Next button is
                // shown later, when soundHandler receives step2Sound.
                setStartStep2();
            }
        });
        gNext2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                tipRunnable.Cancel();
                Variable.sound.setStop();

                guide2.setVisibility(View.GONE);
                guide3.setVisibility(View.VISIBLE);
                setStartStep3();
            }
        });
        gNext3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                tipRunnable.Cancel();
                Variable.sound.setStop();

                guide3.setVisibility(View.GONE);
                guide4.setVisibility(View.VISIBLE);

                setStartStep4();
            }
        });
        gNext4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                tipRunnable.Cancel();
                Variable.sound.setStop();
                // Final step: no further prompt starts; the guide closes and the Bluetooth screen
                // opens.
                gotoBluetooth();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // Registers this screen as the current activity in the shared Variable state.
        Variable.NowActivity = this;

        InitParmeter();
        InitIntenerface();
        InitTouch();
    }
/*********************************************Step1*****************************************************************************/
    public void setStartStep1()
    {
        // Same pattern as the opening prompt, using clip s02 and code step1Sound; it runs when
        // soundHandler receives openSound.
        if (!Variable.sound.getIsTaiwanese())
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Message msg = new Message();
                    msg.arg1 = step1Sound;
                    soundHandler.sendMessage(msg);
                }
            },1000);
        }
        else
        {
            final MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.s02);
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mediaPlayer.release();
                            Message msg = new Message();
                            msg.arg1 = step1Sound;
                            soundHandler.sendMessage(msg);
                        }
                    }, 1000);
                }
            });
        }
    }
    /**
     * Receives the end-of-prompt messages. openSound chains into step 1; each stepNSound makes
     * that step's Next button visible, records the awaited button in waitClick and schedules the
     * first reminder delayMillis later. Every post of tipRunnable follows an assignment to
     * waitClick, so TipRunnable never switches on null.
     */
    private Handler soundHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch(msg.arg1)
            {
            case openSound:
                setStartStep1();
            break;
            case step1FinishSound:

            break;
            case step1Sound:
                gNext1.setVisibility(View.VISIBLE);
                waitClick = soundWaitClickNext.step1_next;
                tipHandler.postDelayed(tipRunnable, delayMillis); // 開始倒數60秒
            break;
            case step2Sound:
                gNext2.setVisibility(View.VISIBLE);
                waitClick = soundWaitClickNext.step2_next;
                tipHandler.postDelayed(tipRunnable, delayMillis); // 開始倒數60秒
            break;
            case step3Sound:
                gNext3.setVisibility(View.VISIBLE);
                waitClick = soundWaitClickNext.step3_next;
                tipHandler.postDelayed(tipRunnable, delayMillis); // 開始倒數60秒
            break;
            case step4Sound:
                gNext4.setVisibility(View.VISIBLE);
                waitClick = soundWaitClickNext.step4_next;
                tipHandler.postDelayed(tipRunnable, delayMillis); // 開始倒數60秒
            break;
            }
        }
    };


    /*********************************************Step2*****************************************************************************/
    public void setStartStep2()
    {
        // Step 2 prompt with clip s03, ending in step2Sound; started by the first Next button.
        if (!Variable.sound.getIsTaiwanese())
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Message msg = new Message();
                    msg.arg1 = step2Sound;
                    soundHandler.sendMessage(msg);
                }
            },1000);
        }
        else
        {
            final MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.s03);
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mediaPlayer.release();
                            Message msg = new Message();
                            msg.arg1 = step2Sound;
                            soundHandler.sendMessage(msg);
                        }
                    }, 1000);
                }
            });
        }
    }

    /*********************************************Step3*****************************************************************************/
    public void setStartStep3()
    {
        // Step 3 prompt with clip s04 and code step3Sound; started by the second Next button.
        if (!Variable.sound.getIsTaiwanese())
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Message msg = new Message();
                    msg.arg1 = step3Sound;
                    soundHandler.sendMessage(msg);
                }
            },1000);
        }
        else
        {
            final MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.s04);
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mediaPlayer.release();
                            Message msg = new Message();
                            msg.arg1 = step3Sound;
                            soundHandler.sendMessage(msg);
                        }
                    }, 1000);
                }
            });
        }
    }

    /*********************************************Step4*****************************************************************************/
    public void setStartStep4()
    {
        // Step 4 prompt with clip s05 and code step4Sound; its Next button leads out of the guide.
        if (!Variable.sound.getIsTaiwanese())
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Message msg = new Message();
                    msg.arg1 = step4Sound;
                    soundHandler.sendMessage(msg);
                }
            },1000);
        }
        else
        {
            final MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.s05);
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mediaPlayer.release();
                            Message msg = new Message();
                            msg.arg1 = step4Sound;
                            soundHandler.sendMessage(msg);
                        }
                    }, 1000);
                }
            });
        }
    }

    private void gotoBluetooth()
    {
        Intent intent = new Intent(this,BluetoothActivity.class);
        startActivity(intent);
        // Replaces the default screen transition with a fade between the two screens.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // Finishing removes the guide from the back stack, so Back from the Bluetooth screen does
        // not return here.
        finish();
    }



    /**
     * Set by soundHandler each time a Next button is revealed; read only by TipRunnable.
     */
    private soundWaitClickNext waitClick;
    /**
     * Reminder that fires delayMillis after a Next button appears. With the Taiwanese setting it
     * plays a next prompt (s02_next while waiting on step 1, s03_next for steps 2 to 4) and
     * reposts itself, so it repeats every 60 seconds until a Next tap cancels it; without that
     * setting it plays nothing and does not repost, so it stops after one run.
     */
    public class TipRunnable implements Runnable
    {
        @Override
        public void run()
        {
            switch(waitClick)
            {
            case step1_next:
            if(Variable.sound.getIsTaiwanese())
            {
                Variable.sound.playGuideSound(Variable.guideSound.s02_next);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        tipHandler.postDelayed(tipRunnable, delayMillis); // 開始倒數60秒
                    }
                });
            }
            break;
            case step2_next:
            case step3_next:
            case step4_next:
                if(Variable.sound.getIsTaiwanese())
                {
                    Variable.sound.playGuideSound(Variable.guideSound.s03_next);
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            tipHandler.postDelayed(tipRunnable, delayMillis); // 開始倒數60秒
                        }
                    });
                }
            break;
            }
        }


        /**
         * Removes only pending posts of this runnable from tipHandler; a clip already started by
         * playGuideSound is stopped separately through Variable.sound.setStop in the click
         * handlers.
         */
        public void Cancel()
        {
            tipHandler.removeCallbacks(this);
        }
    }


    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // A reminder still pending must not replay prompts after the guide is gone.
        tipRunnable.Cancel();
        super.onDestroy();
    }



}
