/*
 * Lights one randomly chosen device per problem: setProblem runs the base setup, keeps a single
 * pick from randDevice in nowTopics, and shows it red both on screen through the UI thread and on
 * the device. setLevel always selects all 16 devices, and addScore turns the right-answer count
 * into a weighted score capped at 100.
 */
package com.dalrito.game;

import android.content.Context;

import com.dalrito.library.ModuleClass;

public class ReactionGame extends Game {

    public ReactionGame(Context context) {
        super(context);
        nowGame = GameMode.ReactionGame;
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
                // Device numbers start at 1 and views at 0, so device 12 colours deviceView[11].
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
        // Switching on the constant 10 means only case 10 runs, so level is ignored and
        // DelayedProblem is 350 for every level.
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
        // Answers at index 0 to 20 are worth 1, 21 to 52 worth 2 and later ones 1, with 2 extra
        // above 50 right: 30 right gives 21 + 18 = 39, 60 right gives 21 + 64 + 7 + 2 = 94, and 66
        // right reaches 100.
        int tmp = 0;
        for (int i = 0; i < answerRight; i++) {
            if (i <= 20) {
                // levelSum is the shared field, so after the loop it holds the last step's weight,
                // or stays unchanged when answerRight is 0 or less.
                levelSum = 1;
            } else if (i <= 52) {
                levelSum = 2;
            } else {
                levelSum = 1;
            }
            tmp += levelSum;
        }
        Score = (tmp + (answerRight > 50 ? 2 : 0));
        Score = Score > 100 ? 100 : Score;

    }

}
