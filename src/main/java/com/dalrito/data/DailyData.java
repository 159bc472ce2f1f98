/*
 * Serializable Gson model for one day's training plan: type, week number, time, difficulty and a
 * finish marker held as an int. Fields have no defaults, so trainingType is null and the ints are
 * 0 until set or parsed.
 */
package com.dalrito.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DailyData implements Serializable {

    @SerializedName("trainingType")
    private String trainingType;
    @SerializedName("weeksNumber")
    private int weeksNumber;
    @SerializedName("trainingTime")
    private int trainingTime;
    @SerializedName("difficulty")
    private int difficulty;
    /**
     * Read through getIsFinished but written through setFinished; the int is stored unchecked,
     * with no restriction to 0 or 1.
     */
    @SerializedName("isFinished")
    private int isFinished;

    public DailyData() {

    }


    public String getTrainingType() {
        return trainingType;
    }

    public void setTrainingType(String trainingType) {
        this.trainingType = trainingType;
    }

    public int getWeeksNumber() {
        return weeksNumber;
    }

    public void setWeeksNumber(int weeksNumber) {
        this.weeksNumber = weeksNumber;
    }

    public int getTrainingTime() {
        return trainingTime;
    }

    public void setTrainingTime(int trainingTime) {
        this.trainingTime = trainingTime;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public int getIsFinished() {
        return isFinished;
    }

    public void setFinished(int finished) {
        isFinished = finished;
    }
}
