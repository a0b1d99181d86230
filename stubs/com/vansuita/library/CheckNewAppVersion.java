/*
 * Plain stand-in for the app-store version check, which can't be reached here: it always reports
 * that no newer version is published.
 */
package com.vansuita.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CheckNewAppVersion {

    public interface ITaskComplete {
        void onTaskComplete(Result result);
    }

    public class Result {

        public boolean hasNewVersion() {
            return false;
        }

        public void openUpdateLink() {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private final Context context;
    private ITaskComplete listener;

    public CheckNewAppVersion(Context context) {
        this.context = context;
    }

    public CheckNewAppVersion setOnTaskCompleteListener(ITaskComplete listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Calls the listener at once, on the caller's thread, where the library first queries the
     * store in the background.
     */
    public void execute() {
        if (listener != null) {
            listener.onTaskComplete(new Result());
        }
    }
}
