/*
 * Wraps an Android Dialog holding a single message TextView as a blocking progress indicator,
 * shown as soon as it is constructed and not cancelable until setCancelable(true).
 * dismissDelayed() posts a runnable on the message view that cancels the dialog 500 ms later.
 * Calling show() again, or cancelling the dialog, removes that pending runnable, so calling show()
 * within the delay keeps the dialog open.
 */
package com.zalneria.frame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalneria.frame.R;

public class ProgressDialog {

    private Dialog dialog;
    private TextView messageView;

    /**
     * Cancels only while the dialog is still showing, so a run after the dialog has already closed
     * does nothing.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if(dialog.isShowing()) {
                dialog.cancel();
            }
        }
    };

    public ProgressDialog(Context context) {
        dialog = new Dialog(context, R.style.dialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        messageView = (TextView) contentView.findViewById(R.id.textview);
        // Applied before the first show, so the user cannot cancel the dialog from the start.
        setCancelable(false);
        dialog.setContentView(contentView);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Any cancel, whether from the timer, the user or code, drops the pending delayed
                // dismiss so it cannot close a later showing of the same instance.
                messageView.removeCallbacks(dismissRunnable);
            }
        });
        dialog.show();
    }

    public void show() {
        // Removing the pending dismiss first means show() after dismissDelayed() keeps the dialog
        // up.
        messageView.removeCallbacks(dismissRunnable);
        if(!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void dismissDelayed() {
        // Posted through the view, so it runs on the UI thread; repeated calls queue more
        // runnables, and each one checks isShowing before cancelling.
        messageView.postDelayed(dismissRunnable, 500);
    }

}
