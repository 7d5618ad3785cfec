package com.quanetro.pwp.util;

import android.os.Handler;

import com.quanetro.pwp.error.ErrorLog;
import com.quanetro.pwp.ui.application.DaggerApplication;
import com.quanetro.pwp.ui.fragment.ProgressDialogFragment;

/**
 * Runs doInBackground on a new thread. onFailure then runs on that thread and onError on the main
 * thread.
 */
public abstract class BackgroundTask {
    private Handler handler;
    private boolean showProgress;
    int progressMessageId;
    ProgressDialogFragment progressDialog;

    final void runTask() {
        if (showProgress) {
            // Shown by a post to the main looper, so doInBackground may start before the dialog
            // appears.
            handler.post(new Runnable() {
                public void run() {
                    try {
                        progressDialog = ProgressDialogFragment.newInstance();
                        if (progressMessageId>0) {
                            progressDialog.setMessage(progressMessageId);
                        }
                        progressDialog.setCancelable(false);
                        progressDialog.present();
                    } catch (Throwable ex) {
                        ErrorLog.logException(ex);
                    }
                }
            });
        }

        doInBackground();
    }

    /**
     * Called after every run, with null on success, so onFailure and onError must accept a null
     * throwable.
     */
    final void failTask(final Throwable ex) {
        if(showProgress) {
            handler.post(new Runnable() {
                public void run() {
                    try {
                        // Posted after the show runnable on the same handler, so it runs after
                        // progressDialog was assigned. If showing threw, this throw is logged as
                        // well.
                        progressDialog.dismiss();
                    } catch (Throwable ex) {
                        ErrorLog.logException(ex);
                    }
                }
            });
        }

        // Runs on the worker thread, or on the caller's thread if starting failed; onError is
        // posted to the main thread.
        onFailure(ex);
        handler.post(new Runnable() {
            public void run() {
                onError(ex);
            }
        });
    }

    /**
     * Deriving classes should override this method to
     * execute operations in the background
     */
    public void doInBackground() {
    }

    /**
     * This is a callback methods that can be overridden for any
     * execution handling required post-error.
     */
    public void onFailure(Throwable ex) {
    }

    /***
     * This is a callback method that can be overriden for post-error
     * UI handling.
     */
    public void onError(Throwable ex) {
    }

    /**
     * Executes the synchronous task asynchronously
     *
     * @param showProgress Indicates whether or not to show progress dialog
     */
    public final void execute(boolean showProgress) {
        // -1 means no custom message, since only ids above zero are applied.
        execute(showProgress, -1);
    }

    public final void execute(boolean showProgress, int progressDialogMessageId) {
        try {
            handler = new Handler(DaggerApplication.getAppContext().getMainLooper());
            this.showProgress = showProgress;
            this.progressMessageId = progressDialogMessageId;

            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        runTask();
                        // Null marks success; both failure callbacks still run.
                        failTask(null);
                    } catch (Throwable ex) {
                        failTask(ex);
                    }
                }
            });
            t.start();
        } catch (Throwable ex) {
            failTask(ex);
        }
    }

    /**
     * Executes the task asynchronously but does not show progress dialog
     */
    public final void executeSilently() {
        execute(false);
    }

}
