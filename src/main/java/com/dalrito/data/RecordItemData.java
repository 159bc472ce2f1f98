package com.dalrito.data;

/**
 * Plain public fields whose defaults make an unfilled record read as zero. Correct_Rate is held as
 * text.
 */
public class RecordItemData
{
    //訓練項目
    public int Training_Item = 0;

    //建立時間
    public String Training_Date = "";

    //訓練難度
    public int Training_Level = 0;

    //Training_Time 使用時間
    public int Training_Time = 0;

    //Training_Number 總題數
    public int Training_Number = 0;

    //Correct_Number 正確題數
    public int Correct_Number = 0;

    //Correct_Rate 正確率
    public String Correct_Rate = "0";
}
