/*
 * Compound list row that inflates game_result_msg into itself and keeps its icon, text and divider
 * views in a ViewHolder. All three constructors run the same setInit. setParam fills the row from
 * a DailyData with the training name, minutes and difficulty, plus an icon chosen from
 * getIsFinished. setParamMachine takes ready-made text and a flag, and also colours the divider
 * gray.
 */
package com.dalrito.base;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrito.data.DailyData;
import com.dalrito.library.Parameter;
import com.soda40.R;

public class GameItem extends LinearLayout {
    private ViewHolder vh;
    private Context context;
    private int max = 0, grayLine = 0;

    public GameItem(Context context) {
        super(context);
        this.setInit(context);
    }

    public GameItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.setInit(context);
    }

    public GameItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setInit(context);
    }

    private void setInit(Context context) {
        this.context = context;
        vh = new ViewHolder();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout to this LinearLayout and returns this, so
        // the lookups below search the row itself.
        View gameItem = inflater.inflate(R.layout.game_result_msg, this);
        vh.imgIsFinish = gameItem.findViewById(R.id.isFinish);
        vh.textItem = gameItem.findViewById(R.id.text1);
        vh.viewLine = gameItem.findViewById(R.id.viewLine);
        // Resolved once here; only setParamMachine applies it to the divider.
        grayLine = context.getResources().getColor(R.color.gray);

        gameItem.setTag(vh);
    }

    public void setParam(DailyData dailyData) {
        // Example: time 30 and difficulty 2 give the training name followed by "，30分鐘，難度2".
        String gameMsg = Parameter.getTrainingTypeName(context, dailyData.getTrainingType()) + "，" + dailyData.getTrainingTime() + "分鐘，難度" + dailyData.getDifficulty();
        vh.textItem.setText(gameMsg);
        // Only exactly 1 counts as finished and gets complete_icon_0; any other value gets
        // complete_icon_1.
        if (dailyData.getIsFinished() == 1) {
            vh.imgIsFinish.setImageResource(R.drawable.complete_icon_0);
        } else {
            vh.imgIsFinish.setImageResource(R.drawable.complete_icon_1);
        }
    }

    public void setParamMachine(String gameMsg,boolean IsFinished) {
        vh.viewLine.setBackgroundColor(grayLine);
        vh.textItem.setText(gameMsg);
        // true gets complete_icon_0, the same icon setParam uses for finished items.
        if (IsFinished) {
            vh.imgIsFinish.setImageResource(R.drawable.complete_icon_0);
        } else {
            vh.imgIsFinish.setImageResource(R.drawable.complete_icon_1);
        }
    }

    public void setDetectionNote(int maxGameIndex) {

    }

    public void setLastItem() {

    }

    class ViewHolder {
        ImageView imgIsFinish;
        TextView textItem;
        View viewLine;
    }
}
