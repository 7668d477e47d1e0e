/*
 * Unlocks the app by checking a drawn pattern against the gesture hash stored under
 * "gesture_password". initView reads that hash once and shows the default tip. Each completed draw
 * goes to LockPatternUtil.checkPattern: a match closes the screen, and a miss shows error mode and
 * clears it after DELAYTIME. The back key does not simply close the screen; exit needs two presses
 * within three seconds and then ends the app through AppManager.
 */
package com.torbelor.donghang.oaz6.activity;

import android.widget.TextView;
import android.widget.Toast;

import com.torbelor.donghang.oaz6.R;
import com.torbelor.donghang.oaz6.annotation.ActivityInject;
import com.torbelor.donghang.oaz6.app.AppManager;
import com.torbelor.donghang.oaz6.base.BaseActivity;
import com.torbelor.donghang.oaz6.enumerate.LoginStatus;
import com.torbelor.donghang.oaz6.utils.CacheUtil;
import com.torbelor.donghang.oaz6.utils.LockPatternUtil;
import com.torbelor.donghang.oaz6.view.LockPatternView;

import java.util.List;

/**
 * 手势登录界面
 */
@ActivityInject(contentViewId = R.layout.activity_gesture_login)
public class GestureLoginActivity extends BaseActivity implements LockPatternView.OnPatternListener {

    private final static long DELAYTIME = 600L;

    /**
     * 计时
     */
    private long preExit = 0;

    private CacheUtil cacheUtil;

    private byte[] gesturePassword;

    private TextView tipsTextView;

    private LockPatternView lockPatternView;

    @Override
    public void findViewById() {
        lockPatternView = findViewById(R.id.gesture_login_lock_pattern_view);
        tipsTextView = findViewById(R.id.gesture_login_tips);
    }

    @Override
    public void initView() {
        setToolbarCenterTitle(R.string.title_gesture_login);
        cacheUtil = CacheUtil.get(this);
        // The hash is read only here, so it is not refreshed while this activity lives.
        gesturePassword = cacheUtil.getAsBinary("gesture_password");
        lockPatternView.setOnPatternListener(this);
        updateStatus(LoginStatus.DEFAULT);
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    public void onPatternStart() {
        // Cancels a delayed clear left from an earlier wrong draw, so it cannot wipe the pattern
        // now being drawn.
        lockPatternView.removePostClearPatternRunnable();
    }

    /**
     * 绘制完毕
     */
    @Override
    public void onPatternComplete(List<LockPatternView.Cell> input) {
        // A null input is ignored and leaves the status unchanged.
        if (input != null) {
            if (LockPatternUtil.checkPattern(input, gesturePassword)) {//校验正确
                updateStatus(LoginStatus.CORRECT);
            } else {//校验失败
                updateStatus(LoginStatus.ERROR);
            }
        }
    }

    /**
     * 更新状态
     *
     * @param status
     */
    private void updateStatus(LoginStatus status) {
        tipsTextView.setText(status.getStrId());
        tipsTextView.setTextColor(getResources().getColor(status.getColorId()));
        switch (status) {
            case DEFAULT:
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case ERROR:
                lockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
                lockPatternView.postClearPatternRunnable(DELAYTIME);
                break;
            case CORRECT:
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                loginGestureSuccess();
                break;
            default:
                break;
        }
    }

    /**
     * 手势登录成功
     */
    private void loginGestureSuccess() {
        // Success only closes this screen, returning to whatever activity lies beneath it.
        finish();
    }

    private void exit() {
        // First press records the time. A second press within 3000 ms exits the app, e.g. presses
        // at 0 and 2500 ms. A later press starts a new round, with the toast again.
        if (preExit == 0) {
            preExit = System.currentTimeMillis();
            Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
        } else {
            if (System.currentTimeMillis() - preExit < 3 * 1000) {
                // AppExit is given this activity, and finish then closes this activity as well.
                AppManager.getInstance().AppExit(this);
                finish();
            } else {
                preExit = System.currentTimeMillis();
                Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
