package com.android.tu.loadingdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Replacement for the loading-dialog library's LoadingDailog (name as the library spells it):
 * a Dialog showing its message in a TextView built in code.
 */
public class LoadingDailog extends Dialog {

    public LoadingDailog(Context context, String message) {
        super(context);
        TextView messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        messageView.setPadding(padding, padding, padding, padding);
        messageView.setText(message);
        setContentView(messageView);
    }

    public static class Builder {

        private final Context context;
        private String message;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public LoadingDailog create() {
            return new LoadingDailog(context, message);
        }
    }
}
