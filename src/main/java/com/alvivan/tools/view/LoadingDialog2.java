package com.alvivan.tools.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A wait dialog that stays up while a task runs off the UI thread.
 */
public class LoadingDialog2 extends LoadingDialog {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LoadingDialog2(Context context) {
        super(context, "");
    }

    /**
     * Shows the dialog, runs the task on a new thread, then dismisses the dialog on the UI thread.
     */
    public void showAndRun(final Runnable task) {
        show();
        new Thread() {
            @Override
            public void run() {
                task.run();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        }.start();
    }
}
