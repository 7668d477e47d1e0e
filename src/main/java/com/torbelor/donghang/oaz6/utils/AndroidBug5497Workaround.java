/*
 * Keeps the activity's content view as tall as the visible part of the window. On every global
 * layout pass it measures the visible display frame. When that height changes, for example because
 * the soft keyboard opens, it writes the new height into the content view's layout params and
 * requests layout. One call to assistActivity per activity sets all of this up.
 */
package com.torbelor.donghang.oaz6.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 在一些页面需要展开把LinearLayout也顶上去
 */
public class AndroidBug5497Workaround {
    private int statusBarHeight;
    private View mViewObserved;
    /**
     * Starts at 0, so the first layout pass with a non-zero height always applies it.
     */
    private int usableHeightPrevious;
    private ViewGroup.LayoutParams frameLayoutParams;
    private Activity activity;

    /**
     * 对一个Activity进行假设，让输入法弹出的时候不会遮挡住数据
     *
     * @param activity
     */
    public static void assistActivity(Activity activity) {
        // The instance is not stored; it stays reachable through the layout listener it registers
        // on the view tree.
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = activity.getResources().getDimensionPixelSize(
                resourceId);
        mViewObserved = activity.findViewById(android.R.id.content);
        mViewObserved.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        resetLayoutByUsableHeight(computeUsableHeight());
                    }
                });
        // Fetched after the listener is added. This works because the listener runs only on a
        // later layout pass, and changing this object's height changes the view's own params.
        frameLayoutParams = mViewObserved.getLayoutParams();
    }

    /**
     * 重置布局高度
     *
     * @param usableHeight 可使用的高度
     */
    private void resetLayoutByUsableHeight(int usableHeight) {
        // 比较Activity根布局与当前布局的大小
        if (usableHeight != usableHeightPrevious) {

            // 如果两次高度不一致
            // 将当前的根布局的可用高度usableHeight赋值给Activity根布局then
            // 则当前根布局的实际高度
            frameLayoutParams.height = usableHeight;

            // 请求布局,此时将最新的frameLayoutParams赋值给mViewObserved的根布局
            mViewObserved.requestLayout();
            // 不相等后,将当前的可用高度再赋值给usableHeightPrevious,
            // 以防再次进来,及时再做修改变化
            usableHeightPrevious = usableHeight;
        }
    }

    /**
     * 计算可使用的高度
     *
     * @return
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        // 决定应用程序使用的Activity根布局
        mViewObserved.getWindowVisibleDisplayFrame(r);

        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 4.4+
            //判断系统版本，如果是4.4以上，可用高度要加上状态栏的高度，
            // 因为4.4及以上改成了沉浸式，布局可以侵入状态栏，所以要重新加回来计算
            result = r.bottom + statusBarHeight - r.top;
        } else {
            result = r.bottom - r.top;
        }

        return result;
    }
}
