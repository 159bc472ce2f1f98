/*
 * Shows a dialog that cannot be cancelled, listing training items, with a go-next button whose
 * clicks reach the listener from setOnDialogClickListener. IsCtrl picks the content. When true, it
 * lists each DailyData from Parameter.getDailyData through GameItem.setParam. When false, it lists
 * the courseProjectObject items, paired by index with its IsFinish flags, through setParamMachine
 * and switches to the gn_* backgrounds. Each row is a GameItem added to the LinearLayout. The
 * listener, dialog and list view are static, so closeAlertDialog acts on the dialog shown last.
 */
package com.dalrito.base;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrito.data.CourseProjectObject;
import com.dalrito.data.DailyData;
import com.dalrito.library.Parameter;
import com.soda40.R;

import java.util.ArrayList;

public class GameNextDialog {
    private static OnDialogClickListener onDialogClickListener;
    private static AlertDialog myDialog;
    private static GameNextDialog_Adapter adapter1 = null;
    private static GameNextMachine_Adapter adapter2 = null;
    private static ListView listView_;

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.onDialogClickListener = listener;
    }

    public static void showDialog(final Context context, boolean IsCtrl, CourseProjectObject courseProjectObject) { //AlertDialog
        LayoutInflater myFactory = LayoutInflater.from(context);
        final View alert_view = myFactory.inflate(R.layout.dialog_daily_next, null);

        TextView title_tv = alert_view.findViewById(R.id.title_tv);
        TextView dialog_goNext = alert_view.findViewById(R.id.dialog_goNext);
        ListView listView = alert_view.findViewById(R.id.listView);
        LinearLayout llayout = alert_view.findViewById(R.id.llayout);

        // The defaults serve IsCtrl true: Daily_Next_Yes on the button and nextTraing as the
        // title. False keeps that title, but the button reads Daily_Next_OK or GoToOtherApp
        // depending on Parameter.IsUseSODAOpen().
        String text1 = context.getResources().getString(R.string.Daily_Next_Yes);
        String text2 = "";
        if (IsCtrl) {
            text2 = context.getResources().getString(R.string.nextTraing);
        } else {
            if(Parameter.IsUseSODAOpen()) {
                text1 = context.getResources().getString(R.string.Daily_Next_OK);
            }else{
                text1 = context.getResources().getString(R.string.GoToOtherApp);
            }
            text2 = context.getResources().getString(R.string.nextTraing);

            dialog_goNext.setBackgroundResource(R.drawable.gn_btn_0);
            title_tv.setBackgroundResource(R.drawable.gn_base_0);
        }

        ArrayList<DailyData> nowData = Parameter.getDailyData();

        dialog_goNext.setText(text1);
        title_tv.setText(text2);

        // Each row is full width and 60 raw pixels tall (not dp), with weight 1 to share the
        // parent's spare space.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 60);
        p.weight = 1;
        if(IsCtrl) {
            for (DailyData dailyData : nowData) {
                GameItem gameItem = new GameItem(context);
                gameItem.setLayoutParams(p);
                gameItem.setParam(dailyData);
                llayout.addView(gameItem);
            }
        } else {
            // courseProjectObject must be non-null on this path. IsFinish needs at least as many
            // entries as projectItem, because isFinish.get(i) follows the items by index.
            ArrayList<String> projectItem = courseProjectObject.projectItem;
            ArrayList<Boolean> isFinish = courseProjectObject.IsFinish;
            int i = 0;
            for (String item : projectItem) {
                GameItem gameItem = new GameItem(context);
                gameItem.setLayoutParams(p);
                gameItem.setParamMachine(item,isFinish.get(i));
                llayout.addView(gameItem);
                i++;
            }
        }

        listView_ = listView;

        AlertDialog.Builder myBuilder = new AlertDialog.Builder(context, R.style.FullWidthDialogStyle);
        myBuilder.setView(alert_view).setCancelable(false);
        AlertDialog dialog = myBuilder.create();
        dialog.show();

        // Attached after show. The static listener is read at click time, so one set later still
        // takes effect.
        dialog_goNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickListener != null)
                    onDialogClickListener.onDialogClick(v);
            }
        });
        myDialog = dialog; //關閉時要使用
    }

    /**
     * Does nothing before the first show. Otherwise it clears the static adapters, cancels the
     * last dialog shown and lets go of it and its list view.
     */
    public static void closeAlertDialog() {
        if (GameNextDialog.myDialog != null) {
            adapter1 = null;
            adapter2 = null;
            GameNextDialog.myDialog.cancel();
            GameNextDialog.myDialog = null;
            listView_ = null;
        }
    }

    public interface OnDialogClickListener {
        void onDialogClick(View v);
    }
}
