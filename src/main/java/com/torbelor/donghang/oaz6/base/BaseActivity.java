/*
 * Base for activities configured by an @ActivityInject annotation. onCreate keeps a fixed order:
 * register with AppManager, then make the status bar transparent over full-screen content. Next it
 * reads the annotation and sets the layout, then sets up and pads the toolbar. It applies the
 * keyboard workaround and calls the subclass's findViewById, so views exist before the subclass's
 * initView runs last. Messages posted on the Rxbus tag request_error_message are toasted until
 * onDestroy unsubscribes.
 */
package com.torbelor.donghang.oaz6.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.anthonycr.grant.PermissionsManager;
import com.torbelor.donghang.oaz6.R;
import com.torbelor.donghang.oaz6.annotation.ActivityInject;
import com.torbelor.donghang.oaz6.app.AppManager;
import com.torbelor.donghang.oaz6.utils.AndroidBug5497Workaround;
import com.torbelor.donghang.oaz6.utils.Logger;
import com.torbelor.donghang.oaz6.utils.MeasureUtil;
import com.torbelor.donghang.oaz6.utils.Rxbus;
import com.torbelor.donghang.oaz6.utils.ToastUtil;
import com.torbelor.donghang.oaz6.view.PhotoPopupWindow;

import java.lang.reflect.Field;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * @description:所有activity的父类
 * 必须要有@ActivityInject注解，才能配置
 */
public abstract class BaseActivity extends AppCompatActivity {

    public static final Logger logger = Logger.getLogger();

    protected PhotoPopupWindow photoPopupWindow;           //照片选择器

    protected Toolbar toolbar;

    protected TextView titleTextView;//中间标题

    private int contentViewId;//内容布局id

    private int toolBarTitle;//标题id

    private int toolBarNavigationIcon;//返回图片id

    /**
     * Kept so onDestroy can end the Rxbus subscription.
     */
    private Subscription errorSubscription;//请求错误订阅

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        configStatusBar();
        //设置布局内容
        if (getClass().isAnnotationPresent(ActivityInject.class)) {
            ActivityInject activityInject = getClass().getAnnotation(ActivityInject.class);
            contentViewId = activityInject.contentViewId();
            toolBarTitle = activityInject.toolBarTitle();
            toolBarNavigationIcon = activityInject.toolBarNavigationIcon();
        } else {
            // Any subclass without the annotation fails here, before a layout is set.
            throw new RuntimeException("there is a runtime exception,because activity has to annotation @ActivityInject");
        }
        setContentView(contentViewId);
        // initToolbar must run before configToolbar, which only pads a toolbar that initToolbar
        // found.
        initToolbar();
        configToolbar();
        //监听键盘的遮挡
        AndroidBug5497Workaround.assistActivity(this);
        findViewById();
        //请求错误回调定义
        errorSubscription = Rxbus.getInstance().register("request_error_message")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String msg) {
                        // Delivered on the main thread because of observeOn, which the toast
                        // requires.
                        logger.i("----请求出现错误:" + msg);
                        ToastUtil.showToast(BaseActivity.this, msg);
                    }
                });
        initView();
    }


    protected void configStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // LAYOUT_FULLSCREEN lets the layout extend under the status bar. configToolbar then pads
        // the toolbar by the bar's height to compensate.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On Android 7.0 and later, the decor view's private mSemiTransparentStatusBarColor
            // field is set to transparent by reflection. Any exception, such as the field not
            // existing, is swallowed, and the status bar keeps its default color.
            try {
                Class decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
                Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
                field.setAccessible(true);
                field.setInt(getWindow().getDecorView(), Color.TRANSPARENT);  //改为透明
            } catch (Exception e) {
            }
        }
    }

    public abstract void findViewById();

    public abstract void initView();

    /**
     * 配置toolbar
     */
    private void initToolbar() {
        // A layout without a view with id toolbar gets no action bar, and setToolbarCenterTitle
        // then does nothing.
        toolbar = findViewById(R.id.toolbar);
        titleTextView = findViewById(R.id.toolbar_title);
        if (toolbar != null) {
            // -1 means the annotation gave no title, so the toolbar keeps its default.
            if (toolBarTitle != -1) toolbar.setTitle(getString(toolBarTitle));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);      //返回标志
            //toolbar图标
            if (toolBarNavigationIcon != -1) {
                toolbar.setNavigationIcon(toolBarNavigationIcon);
            } else {
                // With no icon configured, this clears the up arrow that setDisplayHomeAsUpEnabled
                // would show.
                toolbar.setNavigationIcon(null);
            }
            //toolbar导航点击效果
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void configToolbar() {
        // Adds the status bar height to both the top padding and the height, so the toolbar
        // background fills the area under the status bar while its contents sit below it. For
        // example, a 168px toolbar with a 72px bar becomes 240px tall with 72px more top padding.
        if (toolbar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            toolbar.setPadding(toolbar.getPaddingLeft(),
                    toolbar.getPaddingTop() + MeasureUtil.getStatusBarHeight(this),
                    toolbar.getPaddingRight(),
                    toolbar.getPaddingBottom());
            ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
            layoutParams.height += MeasureUtil.getStatusBarHeight(this);
            toolbar.setLayoutParams(layoutParams);
        }
    }

    /**
     * 重新设置toolbar中间的标题
     *
     * @param resId
     */
    protected void setToolbarCenterTitle(int resId) {
        // Hides the built-in title so only the centered text shows.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            titleTextView.setText(resId);
        }
    }

    protected void setToolbarCenterTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            titleTextView.setText(title);
        }
    }

    /**
     * 页面跳转
     *
     * @param cls
     */
    protected void startActivity(Class cls) {
        startActivity(cls, null);
    }

    /**
     * Explicit intent to the given class. Null extras are simply not attached.
     */
    protected void startActivity(Class cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /**
     * 隐式意图启动
     *
     * @param action
     */
    protected void startActivity(String action) {
        startActivity(action, null);
    }

    /**
     * Implicit intent that the system resolves from the action string.
     */
    protected void startActivity(String action, Bundle extras) {
        Intent intent = new Intent(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes before base teardown, so no more error toasts target this activity.
        errorSubscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results so PermissionsManager can complete the requests it is tracking.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

}
