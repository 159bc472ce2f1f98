/*
 * Shows a dialog that cannot be cancelled, naming the next training, and starts detection when its
 * countdown runs out. setNowTraining stores the DailyData and its training type in static fields,
 * and showDialog reads that type for the label. showDialog resets the count, shows the dialog and
 * starts a worker thread that ticks once a second and posts each tick to a Handler, which updates
 * the countdown TextView. closeAlertDialog stops the loop and cancels the dialog, so detection is
 * not started unless the count has already reached zero.
 */
package com.dalrito.base;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalrito.data.DailyData;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.soda40.R;

public class DetectionDialog {
    private static DailyData nowDailyData = new DailyData();
    private static String trainingType = "";
    private static AlertDialog myDialog;
    private static Thread myThread;
    /**
     * Seconds left. showDialog resets it to 57 and the first tick lowers it before the first
     * message, so the first value shown is 56.
     */
    private static int reciprocal = 57;
    /**
     * Loop flag shared by the worker thread and closeAlertDialog, which clears it to stop the
     * countdown early.
     */
    private static boolean InReciprocal = true;
    private TextView textCountdownSec;

    public DetectionDialog() {

    }

    public static void setNowTraining(DailyData nowDailyData) {
        DetectionDialog.nowDailyData = nowDailyData; //取得目前執行的訓練項目
        DetectionDialog.trainingType = DetectionDialog.nowDailyData.getTrainingType(); //設定下一項目訓練
    }

    public void showDialog(Context context) { //AlertDialog
        // Both resets are needed because the statics keep the end state of the last countdown,
        // which is the flag false and the count at 0.
        InReciprocal = true;
        reciprocal = 57;
        LayoutInflater factory = LayoutInflater.from(context);
        final View alert_view = factory.inflate(R.layout.dialog_detection_countdown, null);

        TextView textNextDetection = alert_view.findViewById(R.id.textNextDetection);
        textCountdownSec = alert_view.findViewById(R.id.textCountdown);
        textNextDetection.setText("下一項訓練：" + Parameter.getTrainingTypeName(context, trainingType));

        AlertDialog.Builder myBuilder = new AlertDialog.Builder(context, R.style.FullWidthDialogStyle);
        myBuilder.setView(alert_view).setCancelable(false);
        AlertDialog dialog = myBuilder.create();
        dialog.show();
        myDialog = dialog;

        reciprocalThread myRunnable = new reciprocalThread();
        myThread = new Thread(myRunnable);
        myThread.start();
    }

    public static void closeAlertDialog() {
        if (DetectionDialog.myDialog != null) {
            InReciprocal = false;
            // Interrupting wakes the worker from sleep. The caught exception falls through to one
            // more decrement and message, then the cleared flag ends the loop; detection starts
            // only if that extra decrement reaches 0.
            myThread.interrupt();
            DetectionDialog.myDialog.cancel();
        }
    }

    //倒數計時，歸零後開始下一項訓練
    private class reciprocalThread implements Runnable {
        /**
         * Bound to the looper of the thread that calls showDialog, so handleMessage runs there.
         * The message carries no data; the count is read from the static field.
         */
        private Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) { //處理訊息
                textCountdownSec.setText(String.valueOf(reciprocal));
            }
        };

        @Override
        public void run() {
            while (InReciprocal) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Example: after 57 ticks the count is 0, which clears the flag, and the loop
                // exits after posting that 0.
                reciprocal--;
                if (reciprocal == 0)
                    InReciprocal = false;
                Message msg = new Message();
                myHandler.sendMessage(msg);
                //sendMessage传送数据
            }
            // Runs on the worker thread, not on the Handler's thread.
            if (reciprocal <= 0) {
                Variable.NowActivity.startDetection(nowDailyData);
            }
        }
    }
}
