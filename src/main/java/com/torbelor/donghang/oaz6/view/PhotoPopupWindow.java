/*
 * Shows a full-width photo source menu and reports choices to OnItemClickListener. Album and
 * camera only report their position and leave the window open for the caller to close. Any other
 * close, from the cancel button, an outside touch or the back key, reaches onDismiss through the
 * dismiss listener set up in the constructor.
 */
package com.torbelor.donghang.oaz6.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.torbelor.donghang.oaz6.R;

/**
 * 选择照片：相册(0)、拍照(1)、取消
 */
public class PhotoPopupWindow extends PopupWindow implements View.OnClickListener {

    private OnItemClickListener listener;

    /**
     * 选了相册或拍照后由调用方dismiss()，这次关闭不算取消
     */
    private boolean itemSelected = false;

    public PhotoPopupWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_photo, null);
        view.findViewById(R.id.popup_photo_album).setOnClickListener(this);
        view.findViewById(R.id.popup_photo_camera).setOnClickListener(this);
        view.findViewById(R.id.popup_photo_cancel).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //点击外部和返回键关闭
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //取消、点击外部、返回键
                if (!itemSelected && listener != null) {
                    listener.onDismiss();
                }
                // Clearing the flag after every close makes the next showing start unchosen; e.g.
                // choose album, caller dismisses with no onDismiss, show again, touch outside, and
                // onDismiss is reported.
                itemSelected = false;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.popup_photo_album) {
            // The window stays open here; only the flag and the listener call happen.
            itemClick(0);
        } else if (id == R.id.popup_photo_camera) {
            itemClick(1);
        } else {
            // Any other view id, the cancel button in this layout, closes the window, which
            // reports onDismiss unless a choice was made earlier in this showing.
            dismiss();
        }
    }

    private void itemClick(int position) {
        // Set before the listener runs, so a dismiss() called from inside onItemClick is already
        // treated as following a choice.
        itemSelected = true;
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onDismiss();
    }
}
