/*
 * Shows a full-width share menu and turns taps into positions for OnItemClickListener. Cancel
 * closes the window, while the three targets only report their position and leave closing to the
 * caller. Outside touches and the back key also close it, with no callback.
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
 * 分享：微信好友(0)、朋友圈(1)、QQ(2)、取消
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    private OnItemClickListener listener;

    public SharePopupWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_share, null);
        view.findViewById(R.id.popup_share_wechat).setOnClickListener(this);
        view.findViewById(R.id.popup_share_moments).setOnClickListener(this);
        view.findViewById(R.id.popup_share_qq).setOnClickListener(this);
        view.findViewById(R.id.popup_share_cancel).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //点击外部和返回键关闭
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel is checked first and returns, so it is the only button that never reaches the
        // listener.
        if (id == R.id.popup_share_cancel) {
            dismiss();
            return;
        }
        int position;
        if (id == R.id.popup_share_wechat) {
            position = 0;
        } else if (id == R.id.popup_share_moments) {
            position = 1;
        } else {
            // Every id other than cancel, wechat and moments lands here as 2.
            position = 2;
        }
        // With no listener set, a target tap does nothing and the window stays open.
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
