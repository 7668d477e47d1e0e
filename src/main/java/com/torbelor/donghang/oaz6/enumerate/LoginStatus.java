/*
 * Pairs each gesture-unlock state with a prompt string resource and a colour resource. Only ERROR
 * uses the error colour; DEFAULT and CORRECT share the normal colour.
 */
package com.torbelor.donghang.oaz6.enumerate;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

import com.torbelor.donghang.oaz6.R;

/**
 * 手势解锁的状态：提示文字和文字颜色
 */
public enum LoginStatus {
    //默认
    DEFAULT(R.string.gesture_login_default, R.color.gesture_normal),
    //解锁成功
    CORRECT(R.string.gesture_login_correct, R.color.gesture_normal),
    //密码错误
    ERROR(R.string.gesture_login_error, R.color.gesture_error);

    /**
     * These are resource ids fixed by the constructor, which makes each constant immutable.
     */
    private final int strId;
    private final int colorId;

    LoginStatus(@StringRes int strId, @ColorRes int colorId) {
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
