/*
 * Serializable Gson model of a record reply holding only a training date as text.
 */
package com.dalrito.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RecordBackData implements Serializable {

    //response object format
    @SerializedName("training_date")
    private String training_date;

    public RecordBackData() {

    }

    public void settraining_date(String traini_date) {
        training_date = traini_date;
    }

    public String gettraining_date() {
        return training_date;
    }

    /**
     * Prints the date, or "null" when it is unset, after the class label.
     */
    @Override
    public String toString() {
        return new StringBuffer("RecordBackData{")
                .append(", training_date=").append(training_date)
                .append('}').toString();
    }
}
