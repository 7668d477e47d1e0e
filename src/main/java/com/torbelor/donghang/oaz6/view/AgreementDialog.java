/*
 * Non-cancelable dialog that shows a title, content with clickable links and two buttons, and
 * forwards each button press to an IActionListener. The views are inflated in the constructor, so
 * the setters can be called before show(). The dialog never dismisses itself and leaves that to
 * the listener callbacks.
 */
package com.torbelor.donghang.oaz6.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torbelor.donghang.oaz6.R;

public class AgreementDialog extends Dialog {
    private TextView titleTv, contentTv, okTv, failedTv;
    /**
     * Optional; while it is unset, both buttons do nothing.
     */
    private IActionListener listener;

    public AgreementDialog(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View layout = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_agreement, null);
        titleTv = layout.findViewById(R.id.dialogTitle);
        contentTv = layout.findViewById(R.id.dialogContent);
        okTv = layout.findViewById(R.id.dialogOk);
        failedTv = layout.findViewById(R.id.dialogFailed);
        failedTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onFailed(AgreementDialog.this);
            }
        });
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onOk(AgreementDialog.this);
            }
        });
        setContentView(layout);
        // The back key cannot dismiss the dialog, so the user must pick one of the two buttons.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        getWindow().setAttributes(params);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overrides Dialog's window title so the text goes into the layout's title view.
        titleTv.setText(title);
    }


    public void setContent(CharSequence cs) {
        contentTv.setText(cs);
        // Needed for link spans in the content to respond to taps.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setListener(IActionListener listener) {
        this.listener = listener;
    }

    public void setOkBtn(String okStr) {
        okTv.setText(okStr);
    }

    public void setFailedBtn(String failStr) {
        failedTv.setText(failStr);
    }

    /**
     * Both callbacks receive the dialog, so the handler can dismiss it or keep it open.
     */
    public interface IActionListener {
        void onOk(AgreementDialog dialog);

        void onFailed(AgreementDialog dialog);
    }
}
