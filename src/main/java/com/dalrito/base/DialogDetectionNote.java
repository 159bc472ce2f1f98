/*
 * Drives a dialog that cannot be cancelled, with a title, an HTML message and a seconds line. The
 * constructor builds its views once and showDialog shows them. setDialogParam starts a preparation
 * countdown on a Timer: at 30 the Handler swaps in the reaction text, and at 0 the timer task
 * starts detection with the DailyData from setNowTraining. setScreenTest runs a separate 40-second
 * sequence for type 1 and switches the text to types 2, 3 and 4 at 30, 20 and 10 seconds, then
 * closes the dialog at 0. Timer tasks change the count on the Timer thread and post Messages to
 * Handlers, which update the views.
 */
package com.dalrito.base;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalrito.data.DailyData;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.soda40.R;

import java.util.Timer;
import java.util.TimerTask;

public class DialogDetectionNote {
    /**
     * Static, so it is shared by all instances; setNowTraining writes it and the preparation timer
     * reads it at 0.
     */
    private static DailyData nowDailyData = new DailyData();
    /**
     * Static, so closeDialog cancels the dialog shown last by any instance.
     */
    private static AlertDialog myDialog;
    private View alert_view;
    private ViewHolder vh;
    /**
     * Template from R.string.dialogSec. Each display replaces its "%ds" with the current count.
     */
    private String countSec = "";
    private int countdownSec = 0;
    /**
     * Set by setDialogParam and not cleared here. While it is true, setDialogGameParam starts no
     * second timer and the Handler switches to the reaction text at 30.
     */
    private boolean IsPreparation = false;
    private Context context;
    private Timer mTimer;
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            vh.detectSec.setText(countSec.replace("%ds", String.valueOf(countdownSec)));
            // Example: setDialogParam(..., 60) ticks 59 down to 30. At 30 the reaction title and
            // message are set with count 30, and the same timer carries on to 0.
            if (countdownSec == 30 && (IsPreparation)) {
                setDialogGameParam(context.getString(R.string.title_reaction), context.getString(R.string.dialogReaction), 30);
            }
        }
    };

    public DialogDetectionNote(Context context) {
        this.context = context;
        vh = new ViewHolder();
        LayoutInflater factory = LayoutInflater.from(context);
        final View alert_view = factory.inflate(R.layout.dialog_detection_note, null);
        vh.detectTitle = alert_view.findViewById(R.id.detectTitle);
        vh.detectMessage = alert_view.findViewById(R.id.detectMessage);
        vh.detectSec = alert_view.findViewById(R.id.detectSec);
        alert_view.setTag(vh);
        this.alert_view = alert_view;
        countSec = context.getString(R.string.dialogSec);
    }

    public void showDialog() { //AlertDialog
        AlertDialog.Builder myBuilder = new AlertDialog.Builder(context, R.style.FullWidthDialogStyle);
        myBuilder.setView(alert_view).setCancelable(false);
        AlertDialog dialog = myBuilder.create();
        dialog.show();
        myDialog = dialog;
    }

    public void setNowTraining(DailyData nowDailyData) {
        DialogDetectionNote.nowDailyData = nowDailyData;
    }

    /**
     * Second is shown at once; the timer's first tick comes one second later.
     */
    public void setDialogParam(String title, String msg, int Second) {
        IsPreparation = true;
        vh.detectTitle.setText(title);
        vh.detectMessage.setText(Html.fromHtml(msg));
        vh.detectSec.setText(countSec.replace("%ds", String.valueOf(Second)));
        countdownSec = Second;
        setTimerMode();
    }

    /**
     * Without an earlier setDialogParam this starts its own timer. Afterwards it only changes the
     * text and resets the count, and the running timer continues from Second.
     */
    public void setDialogGameParam(String title, String msg, int Second) {
        vh.detectTitle.setText(title);
        vh.detectMessage.setText(Html.fromHtml(msg));
        vh.detectSec.setText(countSec.replace("%ds", String.valueOf(Second)));
        countdownSec = Second;
        if (!IsPreparation)
            setTimerMode();
    }

    /**
     * Fixed-delay schedule: the first run comes after 1000 ms, then one run every 1000 ms.
     */
    private void setTimerMode() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread. At zero, detection starts from this thread, the timer
                // is cancelled and the dialog closed. The message is still sent, so 0 is shown.
                countdownSec--;
                if (countdownSec == 0) {
                    Variable.NowActivity.startDetection(nowDailyData);
                    mTimer.cancel();
                    closeDialog();
                }
                Message msg = new Message();
                myHandler.sendMessage(msg);
            }
        }, 1000L, 1000L);
    }

    /**
     * Types outside 1 to 4 leave the title and message empty. Only type 1 stores the DailyData,
     * resets the count to 40 and starts the timer; types 2 to 4 come from ScreenTestHandler while
     * that timer keeps running and change only the text.
     */
    public void setScreenTest(DailyData nowDailyData, int type) {
        String title = "", msg = "";
        switch (type) {
            case 1:
                title = context.getString(R.string.title_reaction);
                msg = context.getString(R.string.dialogReaction);
                break;
            case 2:
                title = context.getString(R.string.title_attention);
                msg = context.getString(R.string.dialogAttention);
                break;
            case 3:
                title = context.getString(R.string.title_coordination);
                msg = context.getString(R.string.dialogCoordination);
                break;
            case 4:
                title = context.getString(R.string.title_memory);
                msg = context.getString(R.string.dialogMemory);
                break;
        }
        vh.detectTitle.setText(title);
        vh.detectMessage.setText(Html.fromHtml(msg));
        if (type == 1) {
            vh.detectSec.setText(countSec.replace("%ds", String.valueOf(40)));
            setNowTraining(nowDailyData); //傳入目前訓練參數
            countdownSec = 40;
            setScreenTestTimerMode();
        }
    }

    /**
     * msg.arg1 defaults to 0, so ordinary ticks only refresh the count; values 2, 3 and 4 also
     * switch the screen text.
     */
    private Handler ScreenTestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            vh.detectSec.setText(countSec.replace("%ds", String.valueOf(countdownSec)));
            switch (msg.arg1) {
                case 2:
                    // Indexes 1, 2 and 3 pair with types 2, 3 and 4, so each index is the type
                    // minus one.
                    setScreenTest((DailyData) Parameter.getDetectionData().get(1), 2);
                    break;
                case 3:
                    setScreenTest((DailyData) Parameter.getDetectionData().get(2), 3);
                    break;
                case 4:
                    setScreenTest((DailyData) Parameter.getDetectionData().get(3), 4);
                    break;
            }
        }
    };

    /**
     * Example from 40: tick 10 leaves 30 and posts arg1 2, tick 20 posts 3, tick 30 posts 4, and
     * tick 40 reaches 0, cancels the timer and closes the dialog without starting detection.
     */
    private void setScreenTestTimerMode() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdownSec--;
                Message msg = new Message();
                if (countdownSec == 30)
                    msg.arg1 = 2;
                else if (countdownSec == 20)
                    msg.arg1 = 3;
                else if (countdownSec == 10)
                    msg.arg1 = 4;
                else if (countdownSec == 0) {
                    mTimer.cancel();
                    closeDialog();
                }
                ScreenTestHandler.sendMessage(msg);
            }
        }, 1000L, 1000L);
    }

    public static void closeDialog() {
        if (DialogDetectionNote.myDialog != null) {
            DialogDetectionNote.myDialog.cancel();
        }
    }

    class ViewHolder {
        TextView detectTitle, detectMessage, detectSec;
    }
}
