/*
 * Shows a modal, untitled dialog holding only a spinning ProgressBar on a transparent background,
 * and passes a back-key cancel to a caller-supplied listener. The caller keeps the returned Dialog
 * and later hands it to dismissProgressDialog.
 */
package com.dalrito.Helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 轉圈圈的讀取畫面，按返回鍵交給OnBackPressedListener
 */
public class ProgressBarHelper {
    public static Dialog showProgressDialog(Context context, final OnBackPressedListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside taps never cancel, so they never reach the cancel listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // The listener is called without a null check, so a non-null one is needed
                // whenever the dialog can be cancelled. It gets the same dialog so it can dismiss
                // it.
                listener.onBackPressedCancel(dialog);
            }
        });
        dialog.show();
        return dialog;
    }

    public static void dismissProgressDialog(Dialog dialog) {
        dialog.dismiss();
    }

    public interface OnBackPressedListener {
        void onBackPressedCancel(Dialog dialog);
    }
}
