/*
 * Detects the soft keyboard by checking the window's visible height on every global layout of the
 * activity's decor view. The first layout only records a baseline. Later shrinks or growths of
 * more than 200 px call keyBoardShow or keyBoardHide with the size of the change, and only a
 * reported change becomes the new baseline.
 */
package com.torbelor.donghang.oaz6.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘弹出/收起监听：根据根布局可见高度的变化判断。
 */
public class SoftKeyBoardListener {

    private final View rootView;

    private int rootViewVisibleHeight;

    private OnSoftKeyBoardChangeListener listener;

    private SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                // Zero marks an unset baseline, so the first layout stores its height and reports
                // nothing.
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                int change = rootViewVisibleHeight - visibleHeight;
                // 高度变化超过 200 像素视为键盘弹出或收起
                if (listener != null && change > 200) {
                    listener.keyBoardShow(change);
                } else if (listener != null && change < -200) {
                    listener.keyBoardHide(-change);
                } else {
                    return;
                }
                // Example: baseline 1800, keyboard opens to 1000, so show(800) and baseline 1000;
                // closing back to 1800 gives hide(800). Smaller moves leave the baseline as it
                // was.
                rootViewVisibleHeight = visibleHeight;
            }
        });
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        // Each call registers one more layout listener on the decor view, and that registration
        // keeps the new instance alive, so nothing is returned.
        new SoftKeyBoardListener(activity).listener = listener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
