/*
 * BaseAdapter that shows a list of DailyData as game_result_msg rows. Each row has the training
 * name, minutes and difficulty text and an icon picked from getIsFinished. setData adopts the
 * caller's list by reference and notifies the view, so getCount and getView follow that list. Rows
 * are recycled through a ViewHolder kept in each view's tag.
 */
package com.dalrito.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrito.data.DailyData;
import com.dalrito.library.Parameter;
import com.soda40.R;

import java.util.ArrayList;

public class GameNextDialog_Adapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<DailyData> list = new ArrayList<>();
    /**
     * Read from resources in the constructor; getView builds its text from literal strings
     * instead.
     */
    private String min = "", diff = "";

    public GameNextDialog_Adapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        min = context.getResources().getString(R.string.min);
        diff = context.getResources().getString(R.string.difficult);
    }

    public void setData(ArrayList<DailyData> dailyData) {
        // The list is not copied; later changes by the caller show after another
        // notifyDataSetChanged.
        list = dailyData;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as a boxed Integer, not the DailyData.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // position must be below getCount(). The text is built before the branch so that new and
        // recycled rows both use it.
        DailyData dailyData = list.get(position);
        String gameMsg = Parameter.getTrainingTypeName(context, dailyData.getTrainingType()) + "，" + dailyData.getTrainingTime() + "分鐘，難度" + dailyData.getDifficulty();
        if (convertView == null) {
            vh = new ViewHolder();
            // Inflated without a parent, so layout params from the layout's root element are not
            // applied.
            convertView = inflater.inflate(R.layout.game_result_msg, null);
            vh.imgIsFinish = convertView.findViewById(R.id.isFinish);
            vh.textItem = convertView.findViewById(R.id.text1);
            vh.textItem.setText(gameMsg);
            // Only exactly 1 counts as finished.
            if (dailyData.getIsFinished()== 1) {
                vh.imgIsFinish.setImageResource(R.drawable.complete_icon_0);
            } else {
                vh.imgIsFinish.setImageResource(R.drawable.complete_icon_1);
            }
            convertView.setTag(vh);
        } else {
            // A recycled view already holds its ViewHolder, so only the text and icon are reset;
            // skipping them would leave a previous row's data showing.
            vh = (ViewHolder) convertView.getTag();
            vh.textItem.setText(gameMsg);
            if (dailyData.getIsFinished()== 1) {
                vh.imgIsFinish.setImageResource(R.drawable.complete_icon_0);
            } else {
                vh.imgIsFinish.setImageResource(R.drawable.complete_icon_1);
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView imgIsFinish;
        TextView textItem;
    }
}
