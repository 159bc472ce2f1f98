/*
 * Shows one randomly chosen device per problem: setProblem runs the base setup, replaces nowTopics
 * with a single pick from randDevice, gives that device's view a red background on the UI thread
 * and sets the device light red. setLevel fills randDevice, and addScore copies the right-answer
 * count into Score with a cap.
 */
package com.dalrito.game;

import android.content.Context;

import com.dalrito.library.ModuleClass;

public class MusicGame extends Game {

    public MusicGame(Context context) {
        super(context);
        nowGame = GameMode.MusicGame;
    }

    @Override
    public void setProblem() {
        super.setProblem();
        int index;
        nowTopics.clear();
        index = (int) (Math.random() * randDevice.length);
        nowTopics.add(randDevice[index]);
        gameActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Device numbers start at 1 and views at 0, so device 7 colours deviceView[6].
                int viewIndex = nowTopics.get(0) - 1;
                gameActivity.deviceView[viewIndex].setBackgroundResource(redViewId[viewIndex]);
            }
        });
        if (nowTopics.size() > 0) {
            ModuleClass.setDeviceColor(nowTopics.get(0), Red_Light, No_Light);
        }
    }

    @Override
    public void setLevel(int level) {
        DelayedProblem = 350;
        // The switch is on the constant 10, so only case 10 runs: every level uses all 16 devices
        // and level is not read.
        switch (10) {
            case 1:
                randDevice = new int[]{7, 11};
                break;
            case 2:
                randDevice = new int[]{6, 7, 10, 11};
                break;
            case 3:
            case 4:
                randDevice = new int[]{6, 7, 8, 10, 11, 12};
                break;
            case 5:
                randDevice = new int[]{2, 3, 4, 6, 7, 8, 10, 11, 12};
                break;
            case 6:
                randDevice = new int[]{2, 3, 4, 6, 7, 8, 10, 11, 12, 14, 15, 16};
                break;
            case 7:
                randDevice = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10
                        , 11, 12, 13, 14, 15, 16};
                break;
            case 8:
                randDevice = new int[]{1, 2, 3, 4, 13, 14, 15, 16};
                break;
            case 9:
                randDevice = new int[]{1, 4, 5, 8, 10, 13, 16};
                break;
            case 10:
                randDevice = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10
                        , 11, 12, 13, 14, 15, 16};
                break;
            default:
                break;
        }
    }

    @Override
    public void addScore(int answerRight, int count) {
        // Score is the raw count capped at 100, e.g. 130 right gives 100; count is not used.
        Score = answerRight > 100 ? 100 : answerRight;
    }

}
