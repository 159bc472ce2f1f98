/*
 * Runs a sequence-recall round on a grid of 16 devices. setProblem draws distinct devices, then a
 * background thread lights them red one after another while ProblemRunnable marks the matching
 * on-screen view; after the last one it clears the views, sets nowState to setProblem and plays
 * the start sound. CheckAsk compares each answer report with the head of nowTopics and pops it on
 * a correct press, so presses must follow the shown order; a wrong press restarts the round.
 * setLevel must run before setProblem because it fills randDevice, redNum and stayTime, and
 * addScore turns right answers into a capped percentage.
 */
package com.dalrito.game;

import android.content.Context;
import android.util.Log;

import com.dalrito.library.ModuleClass;
import com.dalrito.library.Variable;
import com.soda40.R;

public class MemoryGame extends Game {
    private ProblemRunnable problemRunnable;
    /**
     * How many distinct devices setProblem draws per round; setLevel sets it equal to the capped
     * level, and it must not exceed the number of entries in randDevice or the draw loop never
     * ends.
     */
    private int redNum;
    /**
     * Extra milliseconds each red light is held after the fixed sleeps, so one shown device takes
     * 500 + 800 + 500 + 500 = 2300 ms at levels 1 to 4 and 2100 ms from level 5.
     */
    private int stayTime;
    private int stop = 0;
    /**
     * Device last accepted as correct, or -1 for none; while its state still reads '1' CheckAsk
     * ignores reports, so one held press is not judged against the next expected device.
     */
    private int oldAnswer = -1;
    /**
     * Keeps the first nonzero level passed to setLevel; later calls leave it unchanged.
     */
    private int lastLevel = 0;

    public MemoryGame(Context context) {
        super(context);

        nowGame = GameMode.MemoryGame;
    }

    @Override
    public void setProblem() {
        // Clearing first keeps devices left over from an abandoned round out of the new sequence.
        nowTopics.clear();
        Variable.protocol_App.Send_3A("22,22,22,22,22,22,22,22");
        int index;
        boolean isRepeat;

        // pick redNum distinct devices
        for (int i = 0; i < redNum; i++) {
            index = (int) (Math.random() * randDevice.length);
            isRepeat = false;
            for (int t = 0; t < nowTopics.size(); t++) {
                if (randDevice[index] == nowTopics.get(t)) {
                    isRepeat = true;
                }
            }
            if (isRepeat == false) {
                nowTopics.add(randDevice[index]);
            } else {
                // A repeat retries the same slot, so drawing continues until redNum different
                // values are found.
                i--;
            }
        }
        problemRunnable = new ProblemRunnable();
        // The showing sleeps between lights, so it runs on its own thread and reaches the views
        // only through runOnUiThread.
        thread = new Thread() {
            @Override
            public void run() {
                for (int a = 0; a < nowTopics.size(); a++) {
                    // Checked before each device, so ending the game stops the sequence at the
                    // next step.
                    if (nowState == Game.State.End) {
                        return;
                    }
                    // One ProblemRunnable object is reused for every step; setNum updates its
                    // index before it is posted.
                    gameActivity.runOnUiThread(problemRunnable.setNum(nowTopics.get(a)));
                    try {
                        Thread.sleep(500);
                        // All lights go off and 800 ms pass before the current device turns red,
                        // so two shown devices appear as separate flashes.
                        ModuleClass.setDeviceColor(No_Light);
                        Thread.sleep(800);
                        ModuleClass.setDeviceColor(nowTopics.get(a), Red_Light, Constant_Light);
                        Thread.sleep(500);
                        Thread.sleep(stayTime);
                    } catch (Exception ex) {
                    }
                    // After the last device the screen marks are cleared, the start sound plays
                    // and Send_4A(1) is followed by Send_4A(0), before every light is turned off.
                    if (a == nowTopics.size() - 1) {
                        problemRunnable.close();
                        nowState = Game.State.setProblem;
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                        }
                        Variable.protocol_App.Send_3A("33,33,33,33,33,33,33,33");
                        Variable.sound.playSound(Variable.start01);
                        Variable.protocol_App.Send_4A(1);
                        Variable.protocol_App.Send_4A(0);
                        ModuleClass.setDeviceColor(No_Light);
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Posted to the UI thread to give one device view its blue background; num holds device number
     * minus one, so device 5 colours deviceView[4].
     */
    private class ProblemRunnable implements Runnable {
        private int num = 0;

        private int lastNum = 0;

        public ProblemRunnable setNum(int num) {
            this.lastNum = this.num;
            this.num = num - 1;

            return this;
        }

        @Override
        public void run() {
            gameActivity.deviceView[num].setBackgroundResource(blueViewId[num]);
        }

        /**
         * Clears all 16 view backgrounds on the UI thread and drops the outer reference;
         * setProblem creates a new instance for each round.
         */
        public void close() {
            gameActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    for (int i = 0; i < 16; i++) {
                        gameActivity.deviceView[i].setBackgroundDrawable(null);
                    }
                }
            });
            problemRunnable = null;
        }

    }

    @Override
    public void CheckAsk(String answers) {
        // With more than one device left this method judges the press itself; with only the last
        // one left, the else branch defers to the base check.
        if (nowTopics.size() > 1) {
            tipRunnable.Cancel();
            // each comma-separated field holds the states of two devices
            String[] fields = answers.split(",");
            int nowAnswer = nowTopics.get(0);

            // Device n is read at fields[(n - 1) / 2].charAt(n % 2): device 3 is
            // fields[1].charAt(1) and device 4 is fields[1].charAt(0), so even devices use the
            // first character.
            if (oldAnswer != -1 && fields[(oldAnswer - 1) / 2].charAt(oldAnswer % 2) == '1') {
                return;
            }

            // A correct press records the device, restarts the tip timer, lights it blue and pops
            // it, leaving the next expected device at index 0.
            if (fields[(nowAnswer - 1) / 2].charAt(nowAnswer % 2) == '1') {
                oldAnswer = nowAnswer;

                if (Variable.DEBUG_MODE) {
                    Log.d("TAG", "oldansewr" + oldAnswer);
                }
                Variable.sound.play(1);
                if (nowTopics.size() > 0) {
                    tipHandler.postDelayed(tipRunnable, TipSeconds);
                    ModuleClass.setDeviceColor(nowAnswer, Blue_Light, Constant_Light);

                    nowTopics.remove(0);

                }
            } else {
                // Any other report counts as wrong: the round is abandoned, nowState returns to
                // Init and a cross image is shown.
                nowTopics.remove(0);
                oldAnswer = -1;
                nowState = State.Init;
                gameActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        game_efImg.setImageResource(R.drawable.game_ef_a_x);
                        Variable.NowActivity.UpdatedInterface("Answer-1");

                    }
                });
                // After DelayedProblem the image is cleared and a new sequence drawn, but only
                // while nowState is still Init, so a state change in the meantime cancels the
                // restart.
                tipHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        game_efImg.setImageDrawable(null);
                        if (!(nowState == State.Init))
                            return;
                        setProblem();
                    }
                }, DelayedProblem);
            }
        } else {
            // Needs at least one device left; an empty nowTopics throws here.
            int nowAnswer = nowTopics.get(0);
            String[] fields = answers.split(",");

            if (oldAnswer != -1 && fields[(oldAnswer - 1) / 2].charAt(oldAnswer % 2) == '1') {
                tipRunnable.Cancel();
                return;
            }

            // Only a press of the expected device gets the sound and blue light; super.CheckAsk
            // marks the answer either way.
            if (fields[(nowAnswer - 1) / 2].charAt(nowAnswer % 2) == '1') {
                Variable.sound.play(1);
                ModuleClass.setDeviceColor(nowAnswer, Blue_Light, Constant_Light);
            }


            // Reset so the next round starts with no held device.
            oldAnswer = -1;
            super.CheckAsk(answers);
        }
    }

    @Override
    public void setLevel(int level) {
        if (lastLevel == 0) {
            lastLevel = level;
        }
        // Levels above 10 use level 10's settings; levels below 1 get levelSum 10 and reach the
        // default case, leaving randDevice, redNum and stayTime as they were.
        int nowLevel = level;
        if (level > 10) {
            nowLevel = 10;
        }

        // levelSum rises in steps with the level: 1 or 2 gives 10, 3 or 4 gives 12, 7 to 9 give
        // 18.
        if (nowLevel <= 2) {
            levelSum = 10f;
        } else if (nowLevel <= 4) {
            levelSum = 12f;
        } else if (nowLevel <= 5) {
            levelSum = 14f;
        } else if (nowLevel <= 6) {
            levelSum = 16f;
        } else if (nowLevel <= 9) {
            levelSum = 18f;
        } else {
            levelSum = 20f;
        }
        switch (nowLevel) {
            case 1:
                randDevice = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10
                        , 11, 12, 13, 14, 15, 16};
                redNum = 1;
                stayTime = 500;
                break;
            case 2:
                randDevice = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10
                        , 11, 12, 13, 14, 15, 16};
                redNum = 2;
                stayTime = 500;
                break;
            case 3:
                randDevice = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10
                        , 11, 12, 13, 14, 15, 16};
                redNum = 3;
                stayTime = 500;
                break;
            case 4:
                randDevice = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10
                        , 11, 12, 13, 14, 15, 16};
                redNum = 4;
                stayTime = 500;
                break;
            case 5:
                randDevice = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10
                        , 11, 12, 13, 14, 15, 16};
                redNum = 5;
                stayTime = 300;
                break;
            case 6:
                randDevice = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10
                        , 11, 12, 13, 14, 15, 16};
                redNum = 6;
                stayTime = 300;
                break;
            case 7:
                // Level 7 draws its 7 devices from this 9-entry subset instead of all 16.
                randDevice = new int[]{2, 3, 4, 6, 7, 8, 10, 11, 12};
                redNum = 7;
                stayTime = 300;
                break;
            case 8:
                randDevice = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10
                        , 11, 12, 13, 14, 15, 16};
                redNum = 8;
                stayTime = 300;
                break;
            case 9:
                randDevice = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10
                        , 11, 12, 13, 14, 15, 16};
                redNum = 9;
                stayTime = 300;
                break;
            case 10:
                randDevice = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10
                        , 11, 12, 13, 14, 15, 16};
                redNum = 10;
                stayTime = 300;
                break;
            default:
                break;
        }
    }

    @Override
    public void addScore(int answerRight, int gamemode) {
        // total is how many right answers earn 100, falling as gamemode rises: 11 at 2, 7 at 4 or
        // 5, 4 at 9 or 10.
        int total;
        switch (gamemode) {
            case 2:
                total = 11;
                break;
            case 3:
                total = 9;
                break;
            case 4:
            case 5:
                total = 7;
                break;
            case 6:
                total = 6;
                break;
            case 7:
            case 8:
                total = 5;
                break;
            case 9:
            case 10:
                total = 4;
                break;
            default:
                total = 13;
                break;
        }
        // Integer percentage capped at 100; total is never zero. E.g. gamemode 3 gives 100 for 9
        // right and 44 for 4 right. Gamemode 1 and values above 10 use 13.
        Score = answerRight * 100 / total;
        Score = Score > 100 ? 100 : Score;
    }
}
