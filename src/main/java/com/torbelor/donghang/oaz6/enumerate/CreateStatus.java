/*
 * Pairs each step of creating a gesture password with a prompt string resource and a text colour
 * resource. The two failure states, too few points and a second drawing that does not match, use
 * the error colour, and the other states use the normal colour.
 */
package com.torbelor.donghang.oaz6.enumerate;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

import com.torbelor.donghang.oaz6.R;

/**
 * 设置手势密码的状态：提示文字和文字颜色
 */
public enum CreateStatus {
    //默认
    DEFAULT(R.string.create_gesture_default, R.color.gesture_normal),
    //第一次绘制完成，再次绘制确认
    CORRECT(R.string.create_gesture_correct, R.color.gesture_normal),
    //连接点数少于4个
    LESSERROR(R.string.create_gesture_less_error, R.color.gesture_error),
    //两次绘制不一致
    CONFIRMERROR(R.string.create_gesture_confirm_error, R.color.gesture_error),
    //设置成功
    CONFIRMCORRECT(R.string.create_gesture_confirm_correct, R.color.gesture_normal);

    /**
     * The string and colour fields hold resource ids, not text or colour values, so they must be
     * resolved through Resources.
     */
    private final int strId;
    private final int colorId;

    CreateStatus(@StringRes int strId, @ColorRes int colorId) {
        this.strId = strId;
        this.colorId = colorId;
    }

    @StringRes
    public int getStrId() {
        return strId;
    }

    @ColorRes
    public int getColorId() {
        return colorId;
    }
}
