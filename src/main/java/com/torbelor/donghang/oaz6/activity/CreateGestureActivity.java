/*
 * Lets the user set a gesture password by drawing a pattern twice. A first draw of at least four
 * cells is copied into chosenPattern and shown on the indicator; a shorter one is rejected. The
 * next draw must equal it. On a match, the pattern's hash is stored in CacheUtil under
 * "gesture_password" and the screen closes. On a mismatch, the pattern shows as an error and
 * clears after DELAYTIME. When flag is 0, leaving by the toolbar or the back key turns off
 * "is_gusture" and posts 4641 with "0" on Rxbus; the skip button does this whatever the flag.
 */
package com.torbelor.donghang.oaz6.activity;

import android.view.View;
import android.widget.TextView;

import com.torbelor.donghang.oaz6.R;
import com.torbelor.donghang.oaz6.annotation.ActivityInject;
import com.torbelor.donghang.oaz6.base.BaseActivity;
import com.torbelor.donghang.oaz6.enumerate.CreateStatus;
import com.torbelor.donghang.oaz6.utils.CacheUtil;
import com.torbelor.donghang.oaz6.utils.LockPatternUtil;
import com.torbelor.donghang.oaz6.utils.Rxbus;
import com.torbelor.donghang.oaz6.utils.SpUtil;
import com.torbelor.donghang.oaz6.utils.ToastUtil;
import com.torbelor.donghang.oaz6.view.LockPatternIndicator;
import com.torbelor.donghang.oaz6.view.LockPatternView;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘制手势密码界面
 */
@ActivityInject(contentViewId = R.layout.activity_create_gesture
        , toolBarNavigationIcon = R.drawable.ic_back)
public class CreateGestureActivity extends BaseActivity implements LockPatternView.OnPatternListener {

    /**
     * Milliseconds an unmatched confirmation stays shown in error mode before the view clears it.
     */
    private final static long DELAYTIME = 600L;

    private TextView tipsTextView;

    private TextView passTextView;

    private LockPatternIndicator lockPatternIndicator;

    private LockPatternView lockPatternView;

    private CacheUtil cacheUtil;

    /**
     * Null while waiting for the first valid draw; after that it holds that draw, and every later
     * draw is treated as a confirmation.
     */
    private List<LockPatternView.Cell> chosenPattern = null;

    /**
     * 1-隐藏跳过按钮
     * 0-显示跳过按钮,退出时关闭手势密码开关
     */
    private int flag;

    @Override
    public void findViewById() {
        tipsTextView = findViewById(R.id.gesture_tips);
        passTextView = findViewById(R.id.gesture_pass);
        lockPatternIndicator = findViewById(R.id.gesture_lock_patter_indicator);
        lockPatternView = findViewById(R.id.gesture_lock_pattern_view);
    }

    @Override
    public void initView() {
        //获取标记
        flag = getIntent().getIntExtra("flag", 0);
        // A missing extra gives 0, so the skip button shows by default.
        if (flag == 1) {
            passTextView.setVisibility(View.GONE);
        } else {
            passTextView.setVisibility(View.VISIBLE);
        }

        setToolbarCenterTitle(R.string.title_create_gesture);

        lockPatternView.setOnPatternListener(this);
        cacheUtil = CacheUtil.get(this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same handling as onBackPressed, so the toolbar arrow and the back key leave the
                // setting in the same state.
                if (flag == 0) {
                    //手势密码开关
                    SpUtil.setBoolean("is_gusture", false);

                    //推送手势密码开关
                    Rxbus.getInstance().post(4641, "0");
                }
                finish();
            }
        });
    }

    /**
     * 跳过手势
     *
     * @param view
     */
    public void pass(View view) {
        //手势密码开关
        SpUtil.setBoolean("is_gusture", false);

        //推送手势密码开关
        Rxbus.getInstance().post(4641, "0");

        // Unlike the toolbar and back paths, skipping turns the setting off even when flag is 1.
        finish();
    }

    /**
     * 返回键事件
     */
    @Override
    public void onBackPressed() {
        if (flag == 0) {
            //手势密码开关
            SpUtil.setBoolean("is_gusture", false);

            //推送手势密码开关
            Rxbus.getInstance().post(4641, "0");
        }

        finish();
    }

    @Override
    public void onPatternStart() {
        // Cancels a pending delayed clear from an earlier mismatch, which would otherwise wipe the
        // pattern now being drawn.
        lockPatternView.removePostClearPatternRunnable();
        lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
    }

    /**
     * 设置手势密码
     */
    @Override
    public void onPatternComplete(List<LockPatternView.Cell> input) {
        // For example, a first draw of 3 cells is rejected and chosenPattern stays null, while a
        // draw of 5 is kept. A second draw of those 5 cells in the same order matches, since
        // List.equals compares in order. Any other list leads to CONFIRMERROR and chosenPattern is
        // kept, so the user retries the confirmation.
        if (chosenPattern == null && input.size() >= 4) {
            // 输入密码不少于4位,底部显示,提示再次绘制
            chosenPattern = new ArrayList<LockPatternView.Cell>(input);
            updateStatus(CreateStatus.CORRECT, input);
        } else if (chosenPattern == null && input.size() < 4) {
            // 输入密码小于4位,直接提示错误信息
            updateStatus(CreateStatus.LESSERROR, input);
        } else if (chosenPattern != null) {
            // 已经提示再次输入,判断密码是否一致
            if (chosenPattern.equals(input)) {
                updateStatus(CreateStatus.CONFIRMCORRECT, input);
            } else {
                updateStatus(CreateStatus.CONFIRMERROR, input);
            }
        }

    }

    /**
     * 更新状态
     *
     * @param status
     */
    private void updateStatus(CreateStatus status, List<LockPatternView.Cell> pattern) {
        // Tip text and colour come from the status enum; the switch then sets the view's display
        // mode.
        tipsTextView.setTextColor(getResources().getColor(status.getColorId()));
        tipsTextView.setText(status.getStrId());
        switch (status) {
            case DEFAULT:
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case LESSERROR:
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case CORRECT:
                // The indicator shows the first draw, since chosenPattern was set just before this
                // call.
                updateLockPatternIndicator();
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case CONFIRMERROR:
                lockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
                lockPatternView.postClearPatternRunnable(DELAYTIME);
                break;
            case CONFIRMCORRECT:
                // The hash is saved before setLockPatternSuccess finishes the activity; this case
                // runs on into default, which only breaks.
                saveChosenPattern(pattern);
                lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                setLockPatternSuccess();
            default:
                break;
        }
    }

    /**
     * 更新状态指示
     */
    private void updateLockPatternIndicator() {
        if (chosenPattern == null) {
            return;
        } else {
            lockPatternIndicator.setIndicator(chosenPattern);
        }

    }

    /**
     * 手势密码设置成功
     */
    private void setLockPatternSuccess() {
        ToastUtil.showToast(this, getResources().getString(R.string.lock_pattern_success));
        finish();
    }

    /**
     * 保存手势密码至本地缓存
     *
     * @param pattern
     */
    private void saveChosenPattern(List<LockPatternView.Cell> pattern) {
        // Only the hash from LockPatternUtil is stored, under the key that GestureLoginActivity
        // reads.
        byte[] bytes = LockPatternUtil.patternToHash(pattern);
        cacheUtil.put("gesture_password", bytes);
    }
}
