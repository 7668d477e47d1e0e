/*
 * Non-cancelable dialog that shows download progress in a progress bar; callers push values
 * through setProgress, and its cancel view only closes it.
 */
package com.torbelor.donghang.oaz6.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbelor.donghang.oaz6.R;

public class AppDownDialog extends Dialog {
    private Context context;
    private ProgressBar progressBar;

    public AppDownDialog(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_app_down, null);
        TextView textView = view.findViewById(R.id.app_down_text);
        progressBar = view.findViewById(R.id.app_down_progress);
        View textButton = view.findViewById(R.id.app_down_cancel);
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog only; no listener is notified.
                dismiss();
            }
        });
        setContentView(view);
        setCancelable(false);
    }

    public void setProgress(int num) {
        // The value is read against the bar's maximum as set in the layout.
        if (progressBar != null)
            progressBar.setProgress(num);
    }
}
