/*
 * Serializable record of one answer's state code, a float number and the current level, all three
 * set together by setAnswerStatusData.
 */
package com.dalrito.data;

import java.io.Serializable;

public class AnswerStatusData implements Serializable {

    private int state;
    private float cNum;
    private int nowLevel = 0;

    public AnswerStatusData() {

    }

    public void setAnswerStatusData(int state, float cNum, int nowLevel) {
        this.state = state;
        this.cNum = cNum;
        this.nowLevel = nowLevel;
    }

    /**
     * Any nonzero state, negative included, gives "O" and only 0 gives "X", so a freshly built
     * object reads "X".
     */
    public String getState() {
        String res = "";
        if (state == 0) {
            res = "X";
        } else {
            res = "O";
        }

        return res;
    }

    public float getcNum() {
        return cNum;
    }

    public int getNowLevel() {
        return nowLevel;
    }

}
