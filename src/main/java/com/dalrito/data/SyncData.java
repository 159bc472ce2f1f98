/*
 * Holds a sync timestamp and a purchase flag under the Gson keys get_timestamps and is_buy.
 */
package com.dalrito.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SyncData implements Serializable
{
    @SerializedName("get_timestamps")
    private long get_timestamps;
    @SerializedName("is_buy")
    private int is_buy;

    /**
     * The setter is named differently from the getter, but it writes the same field, so the JSON
     * key stays get_timestamps.
     */
    public void set_timestamps(long timestamps)
    {
        get_timestamps = timestamps;
    }
    public long getGet_timestamps()
    {
        return get_timestamps;
    }

    public void setIs_buy(int isBuy)
    {
        is_buy = isBuy;
    }
    public int getIs_buy()
    {
        return is_buy;
    }


    /**
     * The output is labelled RecordBackData and starts with ", " before the first field.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("RecordBackData{");

        sb.append(", get_timestamps=").append(get_timestamps);
        sb.append(", is_buy=").append(is_buy);
        sb.append('}');
        return sb.toString();

    }
}
