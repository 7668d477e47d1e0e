/*
 * Hosts a bridge WebView page and answers its requests for files, scans and business-card images.
 * onCreate starts JPush, registers a connectivity receiver and builds the photo popup. initView
 * attaches the chrome client and the JavaScript handler to the WebView. A file request from the
 * page is stored in uploadMessage or uploadCallbackAboveL, and either the photo popup or a generic
 * picker is shown. onActivityResult then switches on the request code: it scales and saves the
 * images and hands their URIs to the stored callback, or it posts scan and card results on Rxbus
 * under code 4727. onDestroy releases the WebView, the receiver and the handler.
 */
package com.torbelor.donghang.oaz6.base;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import cn.jpush.android.api.JPushInterface;

import com.torbelor.donghang.oaz6.R;
import com.torbelor.donghang.oaz6.javascript.JavascriptHandler;
import com.torbelor.donghang.oaz6.listener.OnPhotoItemClickListener;
import com.torbelor.donghang.oaz6.model.ResolveCallbackModel;
import com.torbelor.donghang.oaz6.model.ScanModel;
import com.torbelor.donghang.oaz6.model.ThirdLoginModel;
import com.torbelor.donghang.oaz6.receiver.NetStateReceiver;
import com.torbelor.donghang.oaz6.utils.CommonUtil;
import com.torbelor.donghang.oaz6.utils.GlobalSettings;
import com.torbelor.donghang.oaz6.utils.GsonUtil;
import com.torbelor.donghang.oaz6.utils.ImageUtil;
import com.torbelor.donghang.oaz6.utils.Logger;
import com.torbelor.donghang.oaz6.utils.Rxbus;
import com.torbelor.donghang.oaz6.utils.SpUtil;
import com.torbelor.donghang.oaz6.view.PhotoPopupWindow;
import com.torbelor.donghang.oaz6.view.jsbridge.BridgeWebChromeClient;
import com.torbelor.donghang.oaz6.view.jsbridge.BridgeWebView;
import com.torbelor.donghang.oaz6.view.jsbridge.DefaultHandler;
import com.torbelor.photo.CoreCameraActivity;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BridgeWebChromeClient reaches the two chooser callbacks at the bottom of this class through the
 * OpenFileChooserCallBack interface.
 */
public abstract class BaseWebViewActivity extends BaseActivity implements BridgeWebChromeClient.OpenFileChooserCallBack {
    protected BridgeWebView webView;
    protected NetStateReceiver netStateReceiver;
    /**
     * Single-Uri callback stored by openFileChooserCallBack. Each delivery path sets it to null
     * after answering, so it is answered at most once.
     */
    protected ValueCallback<Uri> uploadMessage;
    /**
     * Uri-array callback stored by showFileChooserCallBack. Like uploadMessage, it is set to null
     * once it has received a value.
     */
    protected ValueCallback<Uri[]> uploadCallbackAboveL;

    protected PhotoPopupWindow photoPopupWindow;
    protected OnPhotoItemClickListener onPhotoItemClickListener;
    /**
     * File chooser mode copied from FileChooserParams and pushed into onPhotoItemClickListener.
     */
    protected int mode;
    /**
     * Passed unchanged into the ThirdLoginModel that onNewIntent posts.
     */
    protected String isLogin;
    private JavascriptHandler javascriptHandler;

    public static final Logger logger = Logger.getLogger();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init registers netStateReceiver, which onDestroy unregisters, so the registration and
        // the release stay paired per instance.
        init();
        initObservable();
    }

    @Override
    public void findViewById() {
        webView = findViewById(R.id.webview);
    }

    @Override
    public void initView() {
        // `this` is passed for both arguments; as the OpenFileChooserCallBack it is where the
        // page's file inputs arrive.
        webView.setWebChromeClient(new BridgeWebChromeClient(this, this));
        webView.setDefaultHandler(new DefaultHandler());
        // Needs webView to be assigned already, so findViewById must run before initView. The
        // handler is unregistered in onDestroy.
        javascriptHandler = new JavascriptHandler(this, webView);
        javascriptHandler.registerHandler();
    }

    private void initObservable() {

    }

    private void init() {
        JPushInterface.init(this);
        JPushInterface.setDebugMode(true);

        netStateReceiver = new NetStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Listens for connectivity changes for as long as the activity lives.
        registerReceiver(netStateReceiver,filter);

        photoPopupWindow = new PhotoPopupWindow(this);
        // The listener is built with the value mode has at this point; showFileChooserCallBack
        // later updates it through setMode. Its onClearCallBack hook lets it release a pending
        // page callback through clearUploadCallBack.
        onPhotoItemClickListener = new OnPhotoItemClickListener(this, mode, new OnPhotoItemClickListener.OnPhotoDismissListener() {
            @Override
            public void onDismiss() {
                if (photoPopupWindow != null) {
                    photoPopupWindow.dismiss();
                }
            }

            @Override
            public void onClearCallBack() {
                clearUploadCallBack();
            }
        });
        photoPopupWindow.setOnItemClickListener(onPhotoItemClickListener);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A non-OK result, such as a cancel, answers the pending callback with null so the page's
        // file input is released.
        if (resultCode != RESULT_OK) {
            clearUploadCallBack();
            return;
        }
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4624:
                    try {
                        if (uploadMessage == null && uploadCallbackAboveL == null) {
                            return;
                        }
                        Uri uri = intent.getData();
                        if (uploadMessage != null) {
                            uploadMessage.onReceiveValue(uri);
                            uploadMessage = null;
                        } else if (uploadCallbackAboveL != null) {
                            uploadCallbackAboveL.onReceiveValue(new Uri[]{uri});
                            uploadCallbackAboveL = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4625:
                    // Matisse selections. The uris array has the same size as the selection, so
                    // slot i matches selection i.
                    List<Uri> mSelected = Matisse.obtainResult(intent);
                    Uri[] uris = new Uri[mSelected.size()];
                    if (mSelected != null && mSelected.size() > 0) {
                        for (int i = 0; i < mSelected.size(); i++) {
                            // Scale each picked image down before handing it to the page
                            Uri imgUri =  mSelected.get(i);
                            System.out.println("path:" + imgUri.toString());
                            try {
                                InputStream imgStream = getContentResolver().openInputStream(imgUri);
                                Bitmap originBitmap = BitmapFactory.decodeStream(imgStream);
                                imgStream.close();
                                Matrix matrix = new Matrix();
                                if (originBitmap != null) {
                                        // Scales both axes by 0.6 with filtering, so a 2000x1500
                                        // image becomes 1200x900 before it is saved.
                                        matrix.postScale(0.6f, 0.6f);
                                    Bitmap bitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matrix, true);
                                    if (bitmap != null) {
                                        String path = ImageUtil.saveImageToFolder(bitmap);
                                        System.out.println("path:" + path);
                                        // With no callback pending, the method returns without
                                        // processing the remaining images.
                                        if (uploadMessage == null && uploadCallbackAboveL == null) {
                                            return;
                                        }
                                        // An image that could not be saved is skipped, and its
                                        // slot in uris stays null.
                                        if (TextUtils.isEmpty(path) || !(new File(path)).exists()) {
                                            Log.w("BIPark", "path empty or not exists.");
                                            continue;
                                        }
                                        if (path != null) {
                                            Uri uri = Uri.fromFile(new File(path));
                                            uris[i] = uri;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (uploadMessage != null) {
                        // The single-Uri callback receives only the last slot of the array; the
                        // array callback receives every slot.
                        uploadMessage.onReceiveValue(uris[uris.length - 1]);
                        uploadMessage = null;
                    } else if (uploadCallbackAboveL != null) {
                        uploadCallbackAboveL.onReceiveValue(uris);
                        uploadCallbackAboveL = null;
                    }

                    break;
                case 4626:
                    try {
                        // 4626 reads the captured path from the CoreCameraActivity result and
                        // applies the same 0.6 scaling. It saves through saveImage, and any
                        // exception clears the pending callback.
                        Bitmap bitmap = BitmapFactory.decodeFile(CoreCameraActivity.getImgPath(intent));
                        Matrix matrix = new Matrix();
                        matrix.postScale(0.6f, 0.6f);
                        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                bitmap.getHeight(), matrix, true);
                        String path = ImageUtil.saveImage(resizeBmp);
                        if (uploadMessage == null && uploadCallbackAboveL == null) {
                            return;
                        }
                        if (!TextUtils.isEmpty(path) && (new File(path)).exists()) {
                            Uri uri = Uri.fromFile(new File(path));
                            if (uploadMessage != null) {
                                uploadMessage.onReceiveValue(uri);
                                uploadMessage = null;
                            } else if (uploadCallbackAboveL != null) {
                                uploadCallbackAboveL.onReceiveValue(new Uri[]{uri});
                                uploadCallbackAboveL = null;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        clearUploadCallBack();
                    }
                    break;
                case 4737:
                    if(intent != null){
                        //获取intent返回结果值
                        final String result = intent.getStringExtra("data");
                        //判断结果值不为空
                        if (result != null){
                            //分割
                            String[] arrs = result.split("/");
                            // The code is the last segment of the scanned text, e.g.
                            // ".../MeetingRoom/Subscribe/42" gives "42" with type MeetingRoom.
                            // Text containing neither marker posts nothing.
                            String code = arrs[arrs.length - 1];
                            ScanModel model = new ScanModel(code);
                            if(result.indexOf("MeetingRoom/Subscribe") > -1){
                                model.setType("MeetingRoom");
                                Rxbus.getInstance().post(4727, new ResolveCallbackModel("scan", GsonUtil.toJson(model)));
                            }else if(result.indexOf("Activity/Registration") > -1){
                                model.setType("Activity");
                                Rxbus.getInstance().post(4727, new ResolveCallbackModel("scan", GsonUtil.toJson(model)));
                            }
                        }
                    }
                    break;
                case 4740:
                    // Loads GlobalSettings.IMAGE_FILE through createBitmap with 1024 and 960,
                    // saves it, and base64-encodes the saved file into a JPEG data URL. The URL is
                    // posted under the key "data" as "scanBusinessCard".
                    String data = "data:image/jpeg;base64," + CommonUtil.fileToBase64(ImageUtil.saveImageToFolder(ImageUtil.createBitmap(GlobalSettings.IMAGE_FILE, 1024, 960)));
                    Map<String,String> map = new HashMap<String,String>();
                    map.put("data",data);
                    Rxbus.getInstance().post(4727, new ResolveCallbackModel("scanBusinessCard", GsonUtil.toJson(map)));
                    break;
                case 4741:
                    //名片扫描SDK
                    Bitmap bitmap = BitmapFactory.decodeFile(intent.getStringExtra("io.card.payment.capturedCardImage"));
                    if(bitmap != null){
                        String base64Str = CommonUtil.fileToBase64(ImageUtil.saveImageToFolder(bitmap));
                        String msg ="data:image/jpeg;base64," + base64Str;
                        Map<String,String> m = new HashMap<String,String>();
                        m.put("data",msg);
                        Rxbus.getInstance().post(4727, new ResolveCallbackModel("scanBusinessCard", GsonUtil.toJson(m)));
                    }
                    break;
            }
        }
    }

    protected void clearUploadCallBack() {
        // Clears only the callback that matches the platform: the single-Uri one below Lollipop,
        // and the array one from Lollipop up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
        } else if (uploadCallbackAboveL != null) {
            uploadCallbackAboveL.onReceiveValue(null);
            uploadCallbackAboveL = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every onStart, so a changed "is_receive" preference takes effect when the
        // activity comes back. A true value stops push; a false one resumes it.
        if(!SpUtil.getBoolean("is_receive")){
            JPushInterface.resumePush(this);
        }else{
            JPushInterface.stopPush(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent returns the new one below.
        setIntent(intent);
        getIntent().getIntExtra("payResult",-1);
        String code = getIntent().getStringExtra("code");

        // A non-empty "code" extra posts a type-1 ThirdLoginModel as a plain JSON string on 4727,
        // not wrapped in a ResolveCallbackModel.
        if(!TextUtils.isEmpty(code)) {
            ThirdLoginModel loginModel = new ThirdLoginModel(1,isLogin, code);
            Rxbus.getInstance().post(4727, GsonUtil.toJson(loginModel));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The WebView, the receiver and the bridge's bus subscriptions are released before
        // super.onDestroy.
        if (webView != null) {
            webView.destroy();
        }
        if(netStateReceiver != null){
            unregisterReceiver(netStateReceiver);
        }
        if (javascriptHandler != null) {
            javascriptHandler.unregister();
        }
        super.onDestroy();
    }

    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadFile, String acceptType) {
        // Stored before any UI is shown, so whichever result path runs can answer it.
        uploadMessage = uploadFile;
        // A case-insensitive "image/" match opens the photo popup. A null or empty acceptType
        // falls through to the generic picker.
        if (!TextUtils.isEmpty(acceptType) && acceptType.toLowerCase().indexOf("image/") > -1) {
            photoPopupWindow.showAtLocation(webView, Gravity.CENTER, 0, 0);
        } else {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "Chooser"), 4624);
        }
    }

    @Override
    public void showFileChooserCallBack(ValueCallback<Uri[]> filePath, WebChromeClient.FileChooserParams fileChooserParams) {
        uploadCallbackAboveL = filePath;
        // Pushes the page's chooser mode into the listener before the popup can use it.
        mode = fileChooserParams.getMode();
        onPhotoItemClickListener.setMode(mode);

        boolean contentTypeIsImage = false;
        String[] types = fileChooserParams.getAcceptTypes();
        // Counts as image only if every accept type contains "image/". For example,
        // {"image/png","video/mp4"} gives false, and an empty array also gives false, which opens
        // the generic picker.
        if (types.length > 0) {
            contentTypeIsImage = true;
            for (String type: types) {
                contentTypeIsImage = contentTypeIsImage && type.toLowerCase().indexOf("image/") > -1;
            }
        }
        if (contentTypeIsImage) {
            photoPopupWindow.showAtLocation(webView, Gravity.CENTER, 0, 0);
        } else {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "Chooser"), 4624);
        }
    }
}
