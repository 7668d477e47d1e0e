/*
 * Holds the native actions the web page can call through the bridge. Each public method takes the
 * message data as a String and either acts directly (starting activities, storing preferences,
 * calling JPush) or posts to the Rxbus. Methods marked @ResolveInject answer by posting a
 * ResolveCallbackModel with their own action name to bus code 4727, which the bridge turns into a
 * success callback. Sharing takes two steps: share stores the Share and shows the popup, then an
 * item click runs initShare on it. Several methods cast the context to Activity, so it must be an
 * Activity.
 */
package com.torbelor.donghang.oaz6.javascript;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.zxing.CaptureActivity;
import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.torbelor.donghang.oaz6.R;
import com.torbelor.donghang.oaz6.activity.BrowserActivity;
import com.torbelor.donghang.oaz6.activity.CreateGestureActivity;
import com.torbelor.donghang.oaz6.activity.PreviewActivity;
import com.torbelor.donghang.oaz6.annotation.ResolveInject;
import com.torbelor.donghang.oaz6.http.entity.Share;
import com.torbelor.donghang.oaz6.manager.ManagerFactory;
import com.torbelor.donghang.oaz6.model.PreviewModel;
import com.torbelor.donghang.oaz6.model.ResolveCallbackModel;
import com.torbelor.donghang.oaz6.utils.AudioRecorder;
import com.torbelor.donghang.oaz6.utils.CacheUtil;
import com.torbelor.donghang.oaz6.utils.CommonUtil;
import com.torbelor.donghang.oaz6.utils.GlobalSettings;
import com.torbelor.donghang.oaz6.utils.GsonUtil;
import com.torbelor.donghang.oaz6.utils.Rxbus;
import com.torbelor.donghang.oaz6.utils.SpUtil;
import com.torbelor.donghang.oaz6.utils.ToastUtil;
import com.torbelor.donghang.oaz6.view.SharePopupWindow;
import com.torbelor.donghang.oaz6.view.jsbridge.BridgeWebView;

import io.card.payment.CardIOActivity;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class JavascriptParse {
    private Context context;
    private BridgeWebView webView;
    /**
     * 分享POPWINDOW
     */
    private SharePopupWindow sharePopupWindow;
    /**
     * 分享对象
     */
    private Share share;
    /**
     * Supplied by the caller and shared across instances, so a recording started in one message
     * can be stopped in another.
     */
    private AudioRecorder audioRecorder;

    public JavascriptParse(Context context, BridgeWebView webView, AudioRecorder audioRecorder) {
        this.context = context;
        this.webView = webView;
        this.audioRecorder = audioRecorder;

        // The popup must exist before share can show it.
        init();

    }

    /**
     * Each popup item click shares to the platform at that position, using the Share stored by
     * share.
     */
    private void init() {
        sharePopupWindow = new SharePopupWindow(context);
        sharePopupWindow.setOnItemClickListener(new SharePopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                initShare(position);
            }
        });
    }

    /**
     * 分享具体内容
     *
     * @param position
     */
    private void initShare(int position) {
        // 分享出去的url
        String url;
        // Full http links are shared unchanged. Otherwise the part after the first '#' is appended
        // to GlobalSettings.SHARE_URL, so "index.html#/news/7" becomes SHARE_URL + "#/news/7". A
        // non-http url must therefore contain '#'.
        if (share.getUrl().startsWith("http")) {
            url = share.getUrl();
        } else {
            url = GlobalSettings.SHARE_URL + "#" + share.getUrl().split("#")[1];
        }


        Platform plat = null;
        Platform.ShareParams sp = new Platform.ShareParams();
        // Positions 0, 1 and 2 pick WeChat chat, WeChat Moments and QQ; QQ takes its link through
        // setTitleUrl rather than setUrl. Only these three positions set plat.
        switch (position) {
            case 0:
                plat = ShareSDK.getPlatform(Wechat.NAME);
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(share.getTitle());
                sp.setText(share.getContent());
                sp.setUrl(url);
                break;
            case 1:
                plat = ShareSDK.getPlatform(WechatMoments.NAME);
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(share.getTitle());
                sp.setText(share.getContent());
                sp.setUrl(url);
                break;
            case 2:
                plat = ShareSDK.getPlatform(QQ.NAME);
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(share.getTitle());
                sp.setText(share.getContent());
                sp.setTitleUrl(url);
                break;
        }
        // Without a logo URL, the app icon bitmap is sent as the image.
        if (!TextUtils.isEmpty(share.getLogo())) {
            sp.setImageUrl(share.getLogo());
        } else {
            sp.setImageData(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
        }


        plat.SSOSetting(false);
        // Every outcome dismisses the popup; only completion shows a toast.
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                sharePopupWindow.dismiss();
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                ToastUtil.showToast(context, "分享成功");
                sharePopupWindow.dismiss();
            }

            @Override
            public void onCancel(Platform platform, int action) {
                sharePopupWindow.dismiss();
            }
        });


        // The popup is closed before the share is handed to the platform.
        sharePopupWindow.dismiss();
        plat.share(sp);
    }

    /**
     * Stores the parsed Share for initShare and opens the platform chooser at the bottom of the
     * WebView; nothing is shared until an item is picked.
     */
    public void share(String share) {
        this.share = GsonUtil.fromJson(share, Share.class);
        sharePopupWindow.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
    }


    /**
     * 用户注册极光
     *
     * @param alias
     */
    public void jpushRegister(String alias) {
        // A random sequence number from 0 to 999 goes with the alias request and is saved as
        // "uuid" so jpushRemove can reuse it.
        int rint = new Random().nextInt(1000);
        SpUtil.setInt("uuid", rint);
        // An alias containing 'e' is read as a number in scientific notation and rewritten in
        // plain digits, so "1.38E+4" becomes "13800". A non-numeric alias containing 'e' makes
        // BigDecimal throw, which the bridge reports as fail.
        if (alias.toLowerCase().indexOf("e") > -1) {
            alias = new BigDecimal(alias).toPlainString();
        }
        JPushInterface.setAlias(context, rint, alias);
    }

    /**
     * JS控制Modal显示
     *
     * @param isShow
     */
    public void isShowModal(String isShow) {
        Rxbus.getInstance().post(4643, isShow);
    }

    /**
     * 注册极光推送
     *
     * @param tag
     */
    public void jpushRegisterTag(String tag) {
        // The sequence number is kept as "tag_uuid" for the tag clean in jpushRemove.
        int rint = new Random().nextInt(1000);
        SpUtil.setInt("tag_uuid", rint);
        // A comma list becomes a tag set, so "a,b,a" sets {a, b}, with spaces left untrimmed. An
        // empty or null string clears the tags instead.
        if (!TextUtils.isEmpty(tag)) {
            Set<String> tags = new HashSet<>();

            String[] s = tag.split(",");
            for (String t : s) {
                tags.add(t);
            }

            JPushInterface.setTags(context, rint, tags);
        } else {
            JPushInterface.cleanTags(context, rint);
        }
    }

    /**
     * 启用或者停用极光推送
     *
     * @param isEnabled
     */
    public void jpush(String isEnabled) {
        // Only the exact string "true" resumes push; any other value, null included, stops it.
        // "is_receive" is stored as the opposite of the enabled state.
        if ("true".equals(isEnabled)) {
            SpUtil.setBoolean("is_receive", false);
            JPushInterface.resumePush(context);
        } else {

            SpUtil.setBoolean("is_receive", true);
            JPushInterface.stopPush(context);
        }
    }

    /**
     * 用户注销
     *
     * @param data
     */
    public void jpushRemove(String data) {
        // The alias and tags are cleared using the sequence numbers saved at registration, and
        // only when a positive one was stored.
        if (SpUtil.getInt("uuid") > 0)
            JPushInterface.deleteAlias(context, SpUtil.getInt("uuid"));
        if (SpUtil.getInt("tag_uuid") > 0)
            JPushInterface.cleanTags(context, SpUtil.getInt("tag_uuid"));

    }

    /**
     * 文件浏览
     *
     * @param data
     */
    public void preview(String data) {
        // The JSON supplies the url and title extras for PreviewActivity.
        PreviewModel previewModel = GsonUtil.fromJson(data, PreviewModel.class);
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra("url", previewModel.getUrl());
        intent.putExtra("title", previewModel.getTitle());
        context.startActivity(intent);
    }

    /**
     * 获取版本号
     *
     * @param data
     */
    @ResolveInject
    public void getVersion(String data) {
        // Posts the app's version name under the action "getVersion", so the parked getVersion
        // request receives it as callback data.
        String versionName = CommonUtil.getVersionName(context);
        ResolveCallbackModel resolveCallbackModel = new ResolveCallbackModel("getVersion", versionName);
        Rxbus.getInstance().post(4727, resolveCallbackModel);
    }


    /**
     * 获取热更新版本号
     *
     * @param data
     */
    @ResolveInject
    public void getHotUpdateVersion(String data) {
        // Same reply path as getVersion, but carrying the hot-update version.
        String versionName = CommonUtil.getHotVersion();
        ResolveCallbackModel resolveCallbackModel = new ResolveCallbackModel("getHotUpdateVersion", versionName);
        Rxbus.getInstance().post(4727, resolveCallbackModel);
    }

    /**
     * 是否需要版本更新
     *
     * @param data
     */
    public void checkNewVersion(String data) {
        // Posts an empty string on bus code 4630. The data is unused, and the bridge replies
        // success as soon as this returns, because the method is not @ResolveInject.
        Rxbus.getInstance().post(4630, "");
    }

    /**
     * 是否需要手势密码
     *
     * @param data
     */
    public void gesture(String data) {
        // Only "true" turns the gesture lock on. If no gesture password is cached yet (missing or
        // zero-length), the user is sent to create one.
        if ("true".equals(data)) {
            SpUtil.setBoolean("is_gusture", true);

            byte[] gesturePasswordByte = CacheUtil.get(context).getAsBinary("gesture_password");
            if (gesturePasswordByte == null || gesturePasswordByte.length == 0) {
                ToastUtil.showToast(context, "请设置手势密码");
                context.startActivity(new Intent(context, CreateGestureActivity.class));
            }
        } else {
            SpUtil.setBoolean("is_gusture", false);
        }
    }

    /**
     * 设置token
     *
     * @param data
     */
    public void setToken(String data) {
        // The data string is stored as is under "token".
        SpUtil.setString("token", data);

    }

    /**
     * 修改手势密码
     *
     * @param data
     */
    public void modifyGusture(String data) {
        Intent intent = new Intent(context, CreateGestureActivity.class);
        // The "flag" extra of 1 tells this launch apart from the one in gesture, which passes no
        // flag.
        intent.putExtra("flag", 1);
        context.startActivity(intent);
    }

    /**
     * 清除缓存
     *
     * @param data
     */
    public void clearCache(String data) {
        // The boolean from CommonUtil.clearCache picks the toast. The bridge replies success
        // either way, because this method is not @ResolveInject.
        if (CommonUtil.clearCache(context)) {
            ToastUtil.showToast(context, "清除成功");
        } else {
            ToastUtil.showToast(context, "清除失败");
        }

    }

    /**
     * 下载
     *
     * @param data
     */
    public void download(String data) {
        // Hands the URL to whichever app handles ACTION_VIEW for it. If none does, startActivity
        // throws and the bridge replies with fail.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(data));
        context.startActivity(intent);
    }

    /**
     * 获取地理位置
     *
     * @param data
     */
    @ResolveInject
    public void getLocation(String data) {
        // Only requests a location over bus code 4642; the parked request is answered when
        // something later posts to 4727 or 4729.
        Rxbus.getInstance().post(4642, "location");
    }

    /**
     * 未读数量
     *
     * @param data
     */
    public void noReadCount(String data) {
        // Passes the page's count string on unchanged over bus code 4659.
        Rxbus.getInstance().post(4659, data);
    }

    /**
     * 扫码
     *
     * @param data
     */
    @ResolveInject
    public void scan(String data) {
        // The raw data becomes the intent's data URI. The scan result comes back to the host
        // Activity's onActivityResult with request code 4737, and the parked request waits for a
        // bus post.
        Intent intent = new Intent(context, CaptureActivity.class);
        intent.setData(Uri.parse(data));
        ((Activity) context).startActivityForResult(intent, 4737);
    }

    /**
     * 应用内浏览器打开
     *
     * @param data
     */
    public void openUrlAPP(String data) {
        // Opens the URL inside the app's BrowserActivity, unlike openUrlBrowser, which leaves the
        // choice of app to the system.
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("url", data);
        context.startActivity(intent);
    }

    /**
     * 外部浏览器打开
     *
     * @param data
     */
    public void openUrlBrowser(String data) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(data));
        context.startActivity(intent);
    }

    /**
     * 开始点击录音
     *
     * @param data
     */
    @ResolveInject
    public void startRecord(String data) {
        // Recording starts only once the audio and both storage permissions are granted. On denial
        // a toast is shown, and this method posts no answer for the parked request.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult((Activity) context, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                System.out.println("audioRecorder:" + audioRecorder);
                // The file name is the current time under Locale.CHINA in the given pattern, where
                // hh is the 12-hour field, followed by ".wav".
                String fileName = DateFormat.format("yyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)).toString() + ".wav";
                audioRecorder.createDefaultAudio(fileName);
                audioRecorder.startRecord();

            }

            @Override
            public void onDenied(String permission) {
                ToastUtil.showToast(context, "请开启录音权限和读写存储权限");
            }
        });

    }

    /**
     * 结束录音
     *
     * @param data
     */
    @ResolveInject
    public void stopRecord(String data) {
        // The shared recorder is stopped here. No result is posted from this method, so its parked
        // request waits for another bus event.
        if (audioRecorder != null) {
            System.out.println("audioRecorder:" + audioRecorder);
            System.out.println("status:" + audioRecorder.getStatus());
            audioRecorder.stopRecord();

        }
    }

    /**
     * 查询麦克风权限
     *
     * @param data
     */
    @ResolveInject
    public void chargeMicrophone(final String data) {

        // Answers "true" at once when RECORD_AUDIO is already held; otherwise it asks the user and
        // answers "true" or "false" from the choice. Both go through bus code 4727, so the page
        // always gets a success callback and must read the data.
        if (PermissionsManager.getInstance().hasPermission((Activity) context, Manifest.permission.RECORD_AUDIO)) {
            ResolveCallbackModel resolveCallbackModel = new ResolveCallbackModel("chargeMicrophone", "true");
            Rxbus.getInstance().post(4727, resolveCallbackModel);
        } else {
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult((Activity) context, new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    ResolveCallbackModel resolveCallbackModel = new ResolveCallbackModel("chargeMicrophone", "true");
                    Rxbus.getInstance().post(4727, resolveCallbackModel);
                }

                @Override
                public void onDenied(String permission) {
                    ResolveCallbackModel resolveCallbackModel = new ResolveCallbackModel("chargeMicrophone", "false");
                    Rxbus.getInstance().post(4727, resolveCallbackModel);
                }
            });
        }

    }

    /**
     * 名片扫描
     *
     * @param data
     */
    @ResolveInject
    public void scanBusinessCard(String data) {
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult((Activity) context, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                // Starts the card.io scanner with request code 4741; among the options,
                // returnCardImage asks for the card image to come back with the result.
                Intent scanIntent = new Intent(context, CardIOActivity.class)
                        .putExtra("io.card.payment.noCamera", false)
                        .putExtra("io.card.payment.requireExpiry", false)
                        .putExtra("io.card.payment.scanExpiry", false)
                        .putExtra("io.card.payment.hideLogo", true)
                        .putExtra("io.card.payment.languageOrLocale", "zh-Hans")
                        .putExtra("io.card.payment.intentSenderIsPayPal", false)
                        .putExtra("io.card.payment.keepApplicationTheme", true)
                        .putExtra("io.card.payment.guideColor", -12480278)
                        .putExtra("io.card.payment.suppressScan", true)
                        .putExtra("io.card.quality", 100)
                        .putExtra("io.card.payment.returnCardImage", true)
                        .putExtra("io.card.payment.unblurDigits", 4);


                ((Activity) context).startActivityForResult(scanIntent, 4741);

            }

            @Override
            public void onDenied(String permission) {
                // Each denied permission gets its own toast.
                if (permission.equals(Manifest.permission.CAMERA)) {
                    Toast.makeText(context, "请开启摄像头权限", Toast.LENGTH_SHORT).show();
                } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(context, "请开启写存储权限", Toast.LENGTH_SHORT).show();
                } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Toast.makeText(context, "请开读存储权限", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // This check runs right after the request is issued, not after the user answers, so the
        // toast appears whenever the storage permissions are missing at call time.
        if (!PermissionsManager.getInstance().hasAllPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            Toast.makeText(context, "请开启读写存储和摄像头权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 人脸采集
     *
     * @param data
     */
    @ResolveInject
    public void faceCollection(String data) {
        // Posts the raw data on bus code 12289; the parked request is answered by a later bus
        // event.
        Rxbus.getInstance().post(12289, data);
    }

    /**
     * 清理缓存
     *
     * @param data
     */
    @ResolveInject
    public void cleanCache(String data) {

        // clearSDCard runs on an io thread, and the answer is delivered on the main thread.
        // Success posts "true" and an error posts "false", both to 4727, so the page gets a
        // success callback either way and must check the data.
        Observable
                .create(new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(Subscriber<? super Boolean> subscriber) {
                        subscriber.onStart();

                        ManagerFactory.getInstance().getFileManager().clearSDCard();
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    }

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        ResolveCallbackModel resolveCallbackModel = new ResolveCallbackModel("cleanCache", "true");
                        Rxbus.getInstance().post(4727, resolveCallbackModel);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ResolveCallbackModel resolveCallbackModel = new ResolveCallbackModel("cleanCache", "false");
                        Rxbus.getInstance().post(4727, resolveCallbackModel);
                    }
                });


    }

}
