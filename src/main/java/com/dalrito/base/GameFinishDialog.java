/*
 * Shows a completion dialog that cannot be cancelled, with today's date, the FinishApp text and a
 * button labelled QueryTrainingResult. The button forwards clicks to the listener passed to
 * setOnDialogClickListener. That listener is held in a static field, so it applies to every dialog
 * shown and is read at click time. closeAlertDialog cancels the dialog shown last.
 */
package com.dalrito.base;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.soda40.R;

import java.util.Calendar;

public class GameFinishDialog {
    private static OnDialogClickListener onDialogClickListener;
    private static AlertDialog myDialog;

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.onDialogClickListener = listener;
    }

    public static void showDialog(final Context context) { //AlertDialog
        String strMsg = context.getResources().getString(R.string.FinishApp);
        LayoutInflater factory = LayoutInflater.from(context);
        final View alert_view = factory.inflate(R.layout.dialog_daily_finish, null);

        TextView date = alert_view.findViewById(R.id.date);
        TextView text = alert_view.findViewById(R.id.text);
        TextView daily_btn_1 = alert_view.findViewById(R.id.daily_btn_1);

        // Formats today as yyyy-MM-dd, then replaces the dashes with slashes, giving
        // year/month/day.
        date.setText(android.text.format.DateFormat.format("yyyy-MM-dd", Calendar.getInstance().getTime()).toString().replaceAll("-", "/"));
        text.setText(strMsg);
        daily_btn_1.setText(R.string.QueryTrainingResult);
        daily_btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click does nothing and the dialog stays open.
                if (onDialogClickListener != null)
                    onDialogClickListener.onDialogClick(v);
            }
        });

        AlertDialog.Builder myBuilder = new AlertDialog.Builder(context, R.style.FullWidthDialogStyle);
        myBuilder.setView(alert_view).setCancelable(false);
        AlertDialog dialog = myBuilder.create();
        dialog.show();
        // Stored so that the static closeAlertDialog can reach it. Each show replaces the dialog
        // that closeAlertDialog will act on.
        myDialog = dialog;

    }

    public static void closeAlertDialog() {
        if (GameFinishDialog.myDialog != null) {
            GameFinishDialog.myDialog.cancel();
        }
    }

    public interface OnDialogClickListener {
        void onDialogClick(View v);
    }
}
