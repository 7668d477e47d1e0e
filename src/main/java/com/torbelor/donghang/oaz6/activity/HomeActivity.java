/*
 * Runs the app's main screen: an inherited WebView shows the web front end, first from a
 * downloaded bundle once storage permission is granted and the bundle attaches, otherwise from the
 * copy bundled in assets. A splash image covers the page until the page-loaded event arrives. Then
 * either a push extra is passed to the page or a fetched ad is shown with a short countdown. Most
 * behaviour is driven by event-bus codes subscribed in initObservable, which start location fixes,
 * version checks, face capture, page loads and badge updates. Location fixes go from the listener
 * through a device-id check to the handler, which posts them as JSON on the bus.
 */
package com.torbelor.donghang.oaz6.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.tu.loadingdialog.LoadingDailog;
import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.torbelor.donghang.oaz6.R;
import com.torbelor.donghang.oaz6.annotation.ActivityInject;
import com.torbelor.donghang.oaz6.app.AppManager;
import com.torbelor.donghang.oaz6.base.BaseWebViewActivity;
import com.torbelor.donghang.oaz6.callback.ICheckDeviceIDCallback;
import com.torbelor.donghang.oaz6.http.request.AdRequest;
import com.torbelor.donghang.oaz6.http.request.VersionRequest;
import com.torbelor.donghang.oaz6.model.AdvertiseModel;
import com.torbelor.donghang.oaz6.model.LocationModel;
import com.torbelor.donghang.oaz6.model.ResolveCallbackModel;
import com.torbelor.donghang.oaz6.utils.CommonUtil;
import com.torbelor.donghang.oaz6.utils.GsonUtil;
import com.torbelor.donghang.oaz6.utils.ImageUtil;
import com.torbelor.donghang.oaz6.utils.Rxbus;
import com.torbelor.donghang.oaz6.utils.SoftKeyBoardListener;
import com.torbelor.donghang.oaz6.utils.SpUtil;
import com.torbelor.donghang.oaz6.utils.ToastUtil;
import com.torbelor.donghang.oaz6.version.OnHotVersionListener;
import com.torbelor.donghang.oaz6.version.impl.HotVersionUpload;
import com.torbelor.donghang.oaz6.view.jsbridge.CallBackFunction;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.FileInputStream;
import java.io.IOException;

import me.leolin.shortcutbadger.ShortcutBadger;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * HomeActivity
 * 首页
 */
@ActivityInject(contentViewId = R.layout.activity_main)
public class HomeActivity extends BaseWebViewActivity{
    /**
     * 首页图片
     */
    private ImageView imageView;

    /**
     * Shows the fetched ad picture. Tapping it opens the ad's link only when that link starts with
     * "http".
     */
    private ImageView adImageView;

    /**
     * Shows the seconds left in the ad countdown as text such as "2s"; it is updated by the
     * MESSAGE_SECOND ticks.
     */
    private TextView secondTextView;

    /**
     * Tapping it hides the ad layer at once, without waiting for the countdown.
     */
    private TextView jumpTextView;

    /**
     * file://
     */
    private final String preUrl = "file://";

    /**
     * Holds the latest fix built by the location listener. The handler reads it when
     * MESSAGE_LOCATION_TO_HTML arrives and serialises it to JSON.
     */
    private LocationModel locationModel;

    /**
     * 判断第一次HotDist是否载入成功
     */
    private boolean isFirstAttachSuccess = false;

    /**
     * Created in initView and used by the version-check event, the hot-dist success callback and
     * onResume. Before initView it is null.
     */
    private VersionRequest versionRequest;

    /**
     * Built once in findViewById and reused. It is shown by event 4736 and dismissed by events
     * 4633 and 4739 and by loadPage.
     */
    private LoadingDailog loadingDailog;

    /**
     * The page shipped in assets. It is loaded when storage permission is denied and when the
     * rollback event 4739 arrives.
     */
    public static final String homeUrl = "file:///android_asset/dist/index.html";

    /**
     * Set by event 4632 and passed to the installer when the activity gets result 4629 back; it
     * stays null if that event never came.
     */
    private String apkFileName;
    /**
     *返回键双击退出
     */
    private long preExit = 0;

    /**
     * Becomes true on the page-loaded event 4640. After that, a null ad result hides the splash at
     * once instead of waiting for the delayed hide message.
     */
    private boolean webViewLoaded = false;

    /**
     * 定位客户端
     */
    public AMapLocationClient aLocationClient = null;

    /**
     * Registered in initView and unregistered in onDestroy; the two calls must stay paired.
     */
    private GpsStatusReceiver gpsStatusReceiver = new GpsStatusReceiver();

    /**
     * 总线订阅,销毁时取消
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * 设置定位监听
     */
    public AMapLocationListener locationListener = new MyAMapLocationListener();

    /**
     * 是否将模态框关闭
     */
    private boolean isShowModal;

    /**
     * 获取详细位置
     */
    private String address;

    /**
     * 是否已进行首次跳转，避免多次跳转
     */
    private boolean isOpenJpush = false;

    /**
     * Sent 1500 ms after the page-loaded event. It hides the splash and then chooses between the
     * push extra and the ad overlay.
     */
    private static final int REQUEST_HIDE_IMAGE_MESSAGE = 0x4141;

    /**
     * One tick of the ad countdown, sent every 1000 ms while the overlay is visible.
     */
    public static final int MESSAGE_SECOND = 0x1540;

    /**
     * Set by the ad event 4742. If it is non-null when the splash is hidden, the overlay is shown
     * once.
     */
    private AdvertiseModel advertiseModel;

    /**
     * Starts at 3 and is never reset, so the countdown runs only once. Trace: the overlay appears,
     * then the ticks show "2s", "1s" and "0s", and the tick after that finds 0 and hides the
     * overlay, about 4 s in all.
     */
    private int seconds = 3;

    /**
     * Sent by the location listener so that the JSON is posted from the handler's thread.
     */
    private static final int MESSAGE_LOCATION_TO_HTML = 0x5151;

    /**
     * 是否已获取广告
     */
    private boolean isLoadAds = false;

    /**
     * Runs the base lookup before binding the local views; the long-click listener below uses the
     * inherited webView field.
     */
    @Override
    public void findViewById() {
        super.findViewById();
        imageView = findViewById(R.id.main_imageview);
        adImageView = findViewById(R.id.main_iv);
        secondTextView = findViewById(R.id.main_second_textview);
        jumpTextView = findViewById(R.id.main_jump_textview);

        // Hiding the layer here does not cancel pending MESSAGE_SECOND ticks. They still arrive
        // and either decrement the counter or set GONE again.
        jumpTextView.setClickable(true);
        jumpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.main_layout).setVisibility(View.GONE);
            }
        });

        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "http" prefix also matches https links. For any other link, or no ad, the
                // tap does nothing and the overlay stays up.
                if (advertiseModel != null && !TextUtils.isEmpty(advertiseModel.LinkAddress) && advertiseModel.LinkAddress.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(advertiseModel.LinkAddress));
                    startActivity(intent);
                    findViewById(R.id.main_layout).setVisibility(View.GONE);
                }
            }
        });

        // The dialog is created here, before initView runs, so the bus handlers that show or
        // dismiss it always have an instance.
        LoadingDailog.Builder builder = new LoadingDailog.Builder(this);
        builder.setMessage("更新中...");

        loadingDailog = builder.create();

        // Returning true marks every long press as consumed, so the WebView's own long-press
        // handling does not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

    }

    /**
     * Subscriptions are registered before the base setup and the requests below, so any event
     * those steps post already has a subscriber.
     */
    @Override
    public void initView() {
        initObservable();
        super.initView();
        // Starts the ad fetch; an AdvertiseModel, or null, is then handled by the 4742
        // subscription.
        new AdRequest(this).getAd();
        versionRequest = new VersionRequest(this);
        // The result of this request is ignored; it only brings up the system prompt for the two
        // storage permissions.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{
         Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, new PermissionsResultAction() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied(String s) {}
        });

        // This second request, on the storage group string, controls which page loads. On grant
        // the hot dist is attached, and on success a version check runs and the flag is set that
        // lets onResume check again.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{
                "android.permission-group.STORAGE"
        }, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                HotVersionUpload hotVersionUpload = new HotVersionUpload(HomeActivity.this);
                hotVersionUpload.attachDist(new OnHotVersionListener() {
                    @Override
                    public void onLoadSuccess() {
                        versionRequest.getNewVersion();
                        isFirstAttachSuccess = true;
                    }
                });
            }

            @Override
            public void onDenied(String permission) {
                //加载原生的H5资源
                ToastUtil.showToast(HomeActivity.this, "请开启存储读写权限");
                // Falls back to the bundled assets page, so the app still shows content without
                // storage access.
                webView.loadUrl(homeUrl);
            }
        });

        // Only configures the client here. Fixes start later through event 4628, event 4642 or the
        // GPS broadcast.
        initALocation();
        // Listens for location provider changes so a fix can be started as soon as GPS is turned
        // on.
        registerReceiver(gpsStatusReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        // Both the gesture flag and a non-empty stored token are needed. The page is told gesture
        // login is on, and the gesture login screen is opened on top of this one.
        if (SpUtil.getBoolean("is_gusture") && !TextUtils.isEmpty(SpUtil.getString("token", ""))) {
            webView.callHandler("isGesture", "1", new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });
            startActivity(GestureLoginActivity.class);
        }

        // Each time the soft keyboard hides, the page's "closeTips" handler is called; showing the
        // keyboard does nothing.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {

            }

            @Override
            public void keyBoardHide(int height) {
                webView.callHandler("closeTips", "", new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {

                    }
                });
            }
        });

    }

    /**
     * Builds the URL from the runtime directory, so that directory path must end with a separator
     * for "dist/index.html" to land inside it. The dialog is dismissed before the load is queued.
     */
    private void loadPage() {
        final String runtimeDir = CommonUtil.getFilePath(this);
        loadingDailog.dismiss();
        // Posting queues the load on the WebView's UI thread after the current work.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(preUrl + runtimeDir + "dist/index.html");
            }
        });
    }

    /**
     * 初始化定位
     */
    private void initALocation() {
        // The two privacy calls are made before the client is constructed; any exception from them
        // or the constructor is only printed.
        try {
            AMapLocationClient.updatePrivacyAgree(this,true);
            AMapLocationClient.updatePrivacyShow(this, true, true);

            aLocationClient = new AMapLocationClient(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        aLocationClient.setLocationListener(locationListener);
        //声明AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationCacheEnable(false);
        // With a one-shot fix and the cache off, each startLocation call yields one fresh
        // callback. Address lookup is on because the listener drops fixes with an empty address.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //给定位客户端对象设置定位参数
        aLocationClient.setLocationOption(mLocationOption);
    }

    /**
     * Each register(code) stream is subscribed on the io scheduler and observed on the main
     * thread, so every callback below runs on the UI thread. All of them go into subscriptions,
     * which onDestroy cancels.
     */
    private void initObservable() {
        /**获取地理位置*/
        subscriptions.add(Rxbus.getInstance().register(4628).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // Event 4628 starts a one-shot fix, reloads the current URL and calls the
                        // page's "refresh" handler.
                        if (aLocationClient != null) {
                            aLocationClient.startLocation();
                        }
                        if (webView != null) {
                            webView.loadUrl(webView.getUrl());
                        }
                        webView.callHandler("refresh", "", new CallBackFunction() {
                            @Override
                            public void onCallBack(String data) {

                            }
                        });

                    }
                }));

        /**版本更新*/
        subscriptions.add(Rxbus.getInstance().register(4630).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // Event 4630 runs a version check on demand.
                        versionRequest.getNewVersion();
                    }
                }));

        /**人脸识别*/
        subscriptions.add(Rxbus.getInstance().register(12289).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // Event 12289 opens the camera screen under the same request code. Its
                        // result comes back in onActivityResult, where the photo is sent back as
                        // base64.
                        Intent intent = new Intent(HomeActivity.this, AuthenticationCameraActivity.class);
                        startActivityForResult(intent, 12289);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                }));

        /**文件路径*/
        subscriptions.add(Rxbus.getInstance().register(4631).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(final String s) {
                // Event 4631 loads whatever string it carries as a URL; posting defers the load to
                // the WebView's queue.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(s);
                    }
                });
            }
        }));

        /**版本更新地址*/
        subscriptions.add(Rxbus.getInstance().register(4632).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String fileName) {
                // Event 4632 only remembers the file name; installation happens when request 4629
                // returns.
                apkFileName = fileName;
            }
        }));

        /**是否关闭模态框*/
        subscriptions.add(Rxbus.getInstance().register(4643).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String isShow) {
                // Only the exact string "true" sets the flag; any other value, including null,
                // clears it. onBackPressed reads this flag.
                if ("true".equals(isShow)) {
                    isShowModal = true;
                } else {
                    isShowModal = false;
                }
            }
        }));
        /**切换Dist*/
        subscriptions.add(Rxbus.getInstance().register(4633).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isSuccess) {
                // Event 4633 switches to the downloaded bundle through loadPage. The Boolean it
                // carries is not read.
                loadingDailog.dismiss();
                loadPage();
            }
        }));

        /**回滚至原生dist文件*/
        subscriptions.add(Rxbus.getInstance().register(4739).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isSuccess) {
                // Event 4739 loads the bundled page whatever the Boolean says.
                loadingDailog.dismiss();
                webView.loadUrl(homeUrl);
            }
        }));

        /**切换dist文件，显示加载框*/
        subscriptions.add(Rxbus.getInstance().register(4736).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // Event 4736 shows the update dialog; a later 4633 or 4739 dismisses it.
                loadingDailog.show();
            }
        }));

        /**获取到后台广告*/
        subscriptions.add(Rxbus.getInstance().register(4742).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AdvertiseModel>() {
            @Override
            public void call(AdvertiseModel model) {
                // A null model hides the splash only after the page has loaded. Before that, the
                // delayed hide message still hides it later, and with no ad no overlay is shown.
                if (model != null) {
                    System.out.println("FilePath:" + model.FilePath);
                    advertiseModel = model;
                    // Glide delivers the drawable into the ad view. Whether the overlay is shown
                    // is decided separately, by the hide message.
                    Glide.with(HomeActivity.this).load(model.FilePath).into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            adImageView.setImageDrawable(resource);
                        }
                    });
                } else {
                    if (webViewLoaded) {
                        imageView.setVisibility(View.GONE);
                    }
                }
            }
        }));

        /**h5页面加载完成*/
        subscriptions.add(Rxbus.getInstance().register(4640).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // Each page-loaded event schedules another hide message. Repeats are limited by
                // isOpenJpush and isLoadAds, so the push extra and the ad are each acted on once.
                webViewLoaded = true;
                handler.sendEmptyMessageDelayed(REQUEST_HIDE_IMAGE_MESSAGE, 1500);
            }
        }));

        /**是否修改手势密码*/
        subscriptions.add(Rxbus.getInstance().register(4641).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String isOpen) {
                // Event 4641 passes its string straight to the page's "isGusture" handler.
                webView.callHandler("isGusture", isOpen, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {

                    }
                });
            }
        }));

        /**角标数字变更*/
        subscriptions.add(Rxbus.getInstance().register(4659).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String num) {
                // Empty input counts as 0 and removes the badge. Otherwise the parsed value is
                // truncated: "3.7" gives a badge of 3, while "0.5" is not 0.0 and so reaches
                // applyCount as (int) 0.5, which is 0.
                float count = 0.0f;
                if (!TextUtils.isEmpty(num)){
                    count = Float.parseFloat(num);
                }

                if (count == 0.0) {
                    ShortcutBadger.removeCount(HomeActivity.this);
                } else {
                    ShortcutBadger.applyCount(HomeActivity.this, (int) count);
                }
                // The truncated count is saved under "num" whichever branch ran.
                SpUtil.setInt("num", (int) count);
            }
        }));

        // Event 4642 first checks the GPS provider and only shows a toast if it is off. If it is
        // on, coarse location permission is requested, and a one-shot fix starts on grant.
        subscriptions.add(Rxbus.getInstance().register(4642).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                //gps未开启的情况
                boolean isOpen = ((LocationManager)getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!isOpen) {
                    ToastUtil.showToast(HomeActivity.this, "请开启GPS定位服务");
                } else {
                    PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(HomeActivity.this, new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    }, new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            if (aLocationClient != null) {
                                aLocationClient.startLocation();
                            }
                        }

                        @Override
                        public void onDenied(String permission) {
                            ToastUtil.showToast(HomeActivity.this, "请开启应用定位权限");
                        }
                    });
                }

            }
        }));

    }

    /**
     * The handler is created with the activity's field initialisers, so it is bound to the main
     * looper. All UI work in handleMessage therefore runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // This message hides the splash. A push extra not yet handled takes precedence
                // over the ad, so when the extra is forwarded the ad overlay is skipped.
                case REQUEST_HIDE_IMAGE_MESSAGE:
                    imageView.setVisibility(View.GONE);
                    // The extra is read from the intent that launched or last set this activity.
                    String extras = getIntent().getStringExtra("cn.jpush.android.EXTRA");//过来jpush参数
                    System.out.println("extras:" + extras);
                    // onPause also sets isOpenJpush, so after the first pause the extra is never
                    // forwarded, even if it is still in the intent.
                    if (!TextUtils.isEmpty(extras) && !isOpenJpush) {
                        isOpenJpush = true;
                        webView.callHandler("openJpush", extras, new CallBackFunction() {
                            @Override
                            public void onCallBack(String data) {

                            }
                        });
                    } else {
                        // If the ad arrives only after this message, the overlay is not shown,
                        // because no later hide message checks advertiseModel again unless another
                        // page-loaded event fires.
                        if (advertiseModel != null && !isLoadAds) {
                            isLoadAds = true;
                            findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
                            handler.sendEmptyMessageDelayed(MESSAGE_SECOND, 1000);
                        }
                    }
                    break;
                case MESSAGE_SECOND:
                    // Counts 3, 2, 1, 0, one step per second, and hides the overlay on the tick
                    // that finds 0. No further ticks are scheduled after that.
                    if (seconds == 0) {
                        findViewById(R.id.main_layout).setVisibility(View.GONE);
                    } else {
                        seconds--;
                        secondTextView.setText(seconds + "s");
                        handler.sendEmptyMessageDelayed(MESSAGE_SECOND, 1000);
                    }
                    break;
                case MESSAGE_LOCATION_TO_HTML:
                    // Sends the JSON of the latest fix on bus code 4727, the same code the face
                    // result uses.
                    Rxbus.getInstance().post(4727, GsonUtil.toJson(locationModel));
                    break;
            }
        }
    };

    /**
     * Leaving the screen marks the push extra as handled and asks the page to reset its window
     * state.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isOpenJpush = true;
        webView.callHandler("resetWindow", "", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });

    }

    /**
     * After the first hot-dist attach succeeds, every resume with storage granted runs another
     * version check. The network check only warns and blocks nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{
                "android.permission-group.STORAGE"
        }, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                if (isFirstAttachSuccess){
                    versionRequest.getNewVersion();
                }
            }

            @Override
            public void onDenied(String permission) {
                ToastUtil.showToast(HomeActivity.this, "请开启存储读写权限");
            }
        });

        if (!CommonUtil.isNetSystemUsable(this)) {
            Toast.makeText(this, "网络链接不通，请切换网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs both on focus gain and on focus loss, calling the page's "resetWindow" each time.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        webView.callHandler("resetWindow", "", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });

    }

    /**
     * The receiver and bus subscriptions are released first, so no broadcast or event reaches a
     * destroyed WebView. The location client and WebView are then freed before super.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(gpsStatusReceiver);
        subscriptions.unsubscribe();
        if (null != aLocationClient) {
            aLocationClient.onDestroy();
        }
        if (null != webView) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Any result other than RESULT_OK is dropped, so a cancelled camera or settings screen has no
     * effect.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {//返回码不为-1
            return;
        }
        switch (requestCode) {
            case 12289:
                //人脸采集页面返回的图片
                Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        String path = AuthenticationCameraActivity.getImgPath(data);
                        Bitmap bitmap = null;
                        try {
                            FileInputStream imgStream = new FileInputStream(path);
                            bitmap = BitmapFactory.decodeStream(imgStream);
                            imgStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        String base64 = ImageUtil.ImageToBase64(bitmap);
                        subscriber.onNext(base64);
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                    @Override
                    public void call(String base64) {
                        // The result is wrapped with the name "faceCollection" and posted on 4727
                        // for the page side to resolve.
                        Rxbus.getInstance().post(4727, new ResolveCallbackModel("faceCollection", base64));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastUtil.showToast(HomeActivity.this, "图片解析异常");
                    }
                });
                break;
            // Request 4629 installs the remembered APK only on Android O or later, and only when
            // installs from this app are allowed; below O this case does nothing.
            case 4629:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (getPackageManager().canRequestPackageInstalls()) {
                        //安装应用
                        CommonUtil.installApk(this, apkFileName);
                    } else {
                        //提示用户手动设置
                        Toast.makeText(this, "未开启未知应用来源权限无法安装", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * 监听高德定位SDK的接口信息
     */
    public class MyAMapLocationListener implements AMapLocationListener {
        /**
         * Null fixes and fixes with an empty address are ignored. Both device-id outcomes build
         * the same model, with an empty id when the check is denied.
         */
        @Override
        public void onLocationChanged(final AMapLocation aMapLocation) {
            if (null == aMapLocation) {
                return;
            }
            try {
                address = aMapLocation.getAddress();
                if (!TextUtils.isEmpty(address)) {
                    CommonUtil.checkDeviceId(HomeActivity.this, new ICheckDeviceIDCallback() {
                        @Override
                        public void granted(String deviceId) {
                            // The callback reads the shared address field instead of a local copy,
                            // so it uses whatever the latest fix stored there when it runs.
                            if (!TextUtils.isEmpty(address)) {
                                locationModel = new LocationModel(address, aMapLocation.getLongitude(), aMapLocation.getLatitude(), deviceId);
                                // The message defers serialisation and posting to the handler's
                                // thread.
                                handler.sendEmptyMessage(MESSAGE_LOCATION_TO_HTML);
                            }

                        }

                        @Override
                        public void deny() {
                            if (!TextUtils.isEmpty(address)) {
                                locationModel = new LocationModel(address, aMapLocation.getLongitude(), aMapLocation.getLatitude(), "");
                                handler.sendEmptyMessage(MESSAGE_LOCATION_TO_HTML);
                            }

                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks run in order: an open photo popup is closed first. A modal is then closed through the
     * page. On the listed top-level routes the press goes to the double-press exit. Elsewhere the
     * WebView goes back if it has history, otherwise the exit check runs.
     */
    @Override
    public void onBackPressed() {
        if (photoPopupWindow != null && photoPopupWindow.isShowing()) {
            photoPopupWindow.dismiss();
            return;
        }
        if (isShowModal) {
            webView.callHandler("closeModal", "", new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });
        } else if (webView.getUrl() != null && (webView.getUrl().endsWith("#/info")
                || webView.getUrl().endsWith("#/work")
                || webView.getUrl().endsWith("#/apply")
                || webView.getUrl().endsWith("#/contact")
                || webView.getUrl().endsWith("#/my")
                || webView.getUrl().endsWith("#/login"))) {
            exit();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            exit();
        }
    }

    private void exit() {
        // The first press records the time and shows a toast, and a second press within 3000 ms
        // exits the app. A later press starts a new round, with the toast again.
        if (preExit == 0) {
            preExit = System.currentTimeMillis();
            Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
        } else {
            if (System.currentTimeMillis() - preExit < 3000) {
                // The app-wide exit runs first, then this activity is finished as well.
                AppManager.getInstance().AppExit(this);
                finish();
            } else {
                preExit = System.currentTimeMillis();
                Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Passes results to PermissionsManager so it can deliver them to the PermissionsResultAction
     * callbacks registered above.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * 增加ACTION_PROVIDERS_CHANGED的监听
     */
    public class GpsStatusReceiver extends BroadcastReceiver {
        /**
         * On any provider change with GPS now enabled, a one-shot fix is started, so turning GPS
         * on refreshes the location without another page request.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (gps) {
                    if (aLocationClient != null) {
                        aLocationClient.startLocation();
                    }
                }
            }
        }
    }
}
