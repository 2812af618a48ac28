/*
 * Shows one message in a cancelable, toast-like dialog that appears as soon as it is constructed.
 * Each call to show() displays the dialog and schedules dismiss() 2000 ms later through the
 * message view. Every cancel, whether timed, from the user or from dismiss(), runs the cancel
 * listener, which clears the pending timer.
 */
package com.zalneria.frame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalneria.frame.R;

public class TextDialog {

    private Dialog dialog;
    private TextView messageView;
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public TextDialog(Context context) {
        dialog = new Dialog(context, R.style.dialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_text, null);
        messageView = (TextView) contentView.findViewById(R.id.textview);
        dialog.setCancelable(true);
        dialog.setContentView(contentView);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // removeCallbacks drops every queued copy of the runnable, including those left by
                // repeated show() calls.
                messageView.removeCallbacks(dismissRunnable);
            }
        });
        // The constructor shows the dialog but schedules no timed dismiss; only show() posts one.
        dialog.show();
    }

    public void show() {
        dialog.show();
        // Earlier pending posts stay queued; each one calls dismiss() when its 2000 ms run out.
        messageView.postDelayed(dismissRunnable, 2000);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void dismiss() {
        // cancel() is used so the cancel listener fires and removes the pending timer.
        dialog.cancel();
    }

}
