/*
 * BaseAdapter that lists a CourseProjectObject's items, showing each name from projectItem and a
 * completion icon from the matching IsFinish entry. setData takes both lists by reference and
 * caches the item count in max, so a later change in list size is not seen until setData runs
 * again. Rows are recycled through a ViewHolder kept in the tag, and the divider is coloured gray
 * once, when a row is inflated.
 */
package com.dalrito.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrito.data.CourseProjectObject;
import com.soda40.R;

import java.util.ArrayList;

public class GameNextMachine_Adapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<String> machineName = new ArrayList<>();
    private ArrayList<Boolean> machineState = new ArrayList<>();
    private CourseProjectObject projectObject;
    /**
     * max starts at 0, so the list shows no rows until setData runs.
     */
    private int max = 0,grayLine = 0;

    public GameNextMachine_Adapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        grayLine = context.getResources().getColor(R.color.gray);
    }

    public void setData(CourseProjectObject projectObject) {
        this.projectObject = projectObject;
        machineName = projectObject.projectItem;
        machineState = projectObject.IsFinish;
        // IsFinish must have at least this many entries, because getView indexes it at the same
        // position.
        max = machineName.size();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return max;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; every position returns null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.game_result_msg, null);
            vh.imgIsFinish = convertView.findViewById(R.id.isFinish);
            vh.textItem = convertView.findViewById(R.id.text1);
            vh.viewLine = convertView.findViewById(R.id.viewLine);
            // Set only on inflation; recycled rows keep the gray because every row gets it.
            vh.viewLine.setBackgroundColor(grayLine);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Set on both paths so that a recycled row never keeps another item's name or icon.
        vh.textItem.setText(machineName.get(position));
        // Unboxes the Boolean; true shows complete_icon_0.
        if (machineState.get(position)) {
            vh.imgIsFinish.setImageResource(R.drawable.complete_icon_0);
        } else {
            vh.imgIsFinish.setImageResource(R.drawable.complete_icon_1);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView imgIsFinish;
        TextView textItem;
        View viewLine;
    }
}
