/*
 * Gates app start on acceptance of the user agreement and privacy policy, then on runtime
 * permissions, before opening HomeActivity. onCreate reads the stored acceptance flag. Without it,
 * the agreement dialog shows; declining leads to a reminder dialog that either returns to the
 * agreement or ends the process. After acceptance, on API 23 and up the phone-state and storage
 * permissions are requested. Whatever the result, initData starts the third-party SDKs and
 * toMainActivity saves the flag, so later launches skip the dialogs. Links in both dialogs open
 * the agreement pages in BrowserActivity.
 */
package com.torbelor.donghang.oaz6.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.anthonycr.grant.PermissionsManager;
import com.torbelor.donghang.oaz6.R;
import com.torbelor.donghang.oaz6.app.App;
import com.torbelor.donghang.oaz6.utils.SpUtil;
import com.torbelor.donghang.oaz6.view.AgreementDialog;

public class AgreementActivity extends AppCompatActivity {

    /**
     * Request code for this activity's own permission request; results with any other code are
     * forwarded to PermissionsManager in onRequestPermissionsResult.
     */
    public final static int REQUEST_CODE_ASK_SINGLE_PERMISSION_BASE = 0x201;
    private static final String TAG = "AgreementActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_agreement);

        //检查用户协议
        if (!SpUtil.getBoolean("IS_OK_AGREEMENT")) {
            showAgreementDialog();
        } else {
            //动态权限申请
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Runtime permissions exist only from API 23, so older devices go straight to
                // initData without a request.
                checkPermission();
            } else {
                initData();
            }
        }
    }

    /**
     * 用户协议dialog
     */
    private void showAgreementDialog() {
        AgreementDialog agreementDialog = new AgreementDialog(this);
        agreementDialog.setTitle("欢迎使用" + getString(R.string.appName));

        //设置文字
        String messageText = getString(R.string.agreement).replaceAll("bipark", getString(R.string.appName));
        // The "bipark" placeholder in the resource text is replaced by the app name. The text must
        // contain 用户协议 and 隐私政策: each span starts at indexOf and spans the phrase's four
        // characters, and a missing phrase gives -1, which setSpan rejects as a range.
        SpannableString messageSp = new SpannableString(messageText);
        //协议间的点击事件
        messageSp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Log.i(TAG, "onClick: ");
                toYonghuxieyi();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Only the colour is set and super is not called, so the link text is blue but not
                // underlined.
                ds.setColor(Color.parseColor("#0083fe"));
            }
        }, messageText.indexOf("用户协议"), messageText.indexOf("用户协议") + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        //隐私政策点击事件
        messageSp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Log.i(TAG, "onClick: ");
                toYinsizhengce();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#0083fe"));
            }
        }, messageText.indexOf("隐私政策"), messageText.indexOf("隐私政策") + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        //内容
        agreementDialog.setContent(messageSp);
        //不同意
        agreementDialog.setFailedBtn("不同意");
        //同意
        agreementDialog.setOkBtn("同意");

        // Accepting continues the same way as a returning user in onCreate; declining swaps this
        // dialog for the reminder.
        agreementDialog.setListener(new AgreementDialog.IActionListener() {
            @Override
            public void onOk(AgreementDialog agreementDialog) {
                agreementDialog.dismiss();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermission();
                } else {
                    initData();
                }
            }

            @Override
            public void onFailed(AgreementDialog agreementDialog) {
                agreementDialog.dismiss();

                showAgainDialog();
            }
        });
        agreementDialog.show();
    }

    /**
     * 再次提醒Dialog
     */
    private void showAgainDialog() {
        AgreementDialog agreementDialog = new AgreementDialog(this);
        agreementDialog.setTitle("提示信息");
        //设置文字
        String messageStr = "尊敬的用户,您需要详细阅读并同意用户协议及隐私政策,才可以使用我们的服务";
        // Span offsets here are fixed: in messageStr, 16 to 20 is 用户协议 and 21 to 25 is 隐私政策, so
        // they must be recounted if the text changes.
        SpannableString messageSp = new SpannableString(messageStr);
        //协议间的点击事件
        messageSp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                toYonghuxieyi();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#0083fe"));
            }
        }, 16, 20, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        //隐私政策点击事件
        messageSp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                toYinsizhengce();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#0083fe"));
            }
        }, 21, 25, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        //内容
        agreementDialog.setContent(messageSp);
        //不同意
        agreementDialog.setFailedBtn("不用了");
        //同意
        agreementDialog.setOkBtn("上一步");

        // 上一步 reopens the agreement dialog. 不用了 ends the process with System.exit(0) before the
        // flag is saved, so the dialog shows again on the next launch.
        agreementDialog.setListener(new AgreementDialog.IActionListener() {
            @Override
            public void onOk(AgreementDialog agreementDialog) {
                agreementDialog.dismiss();

                showAgreementDialog();
            }

            @Override
            public void onFailed(AgreementDialog agreementDialog) {
                agreementDialog.dismiss();

                System.exit(0);
            }
        });
        agreementDialog.show();
    }

    private void toYinsizhengce() {
        // Both link targets are routes of a web page bundled in assets, shown through
        // BrowserActivity's "url" extra.
        Intent intent = new Intent(this, BrowserActivity.class);
        //文件目录地址
        intent.putExtra("url", "file:///android_asset/dist/index.html#/agreement?showheader=false");
        startActivity(intent);
    }

    private void toYonghuxieyi() {
        Intent intent = new Intent(this, BrowserActivity.class);
        //文件目录地址
        intent.putExtra("url", "file:///android_asset/dist/index.html#/agreement/tactics?showheader=false");
        startActivity(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkPermission() {
        // Phone state and storage read and write are asked for in one request; if all are already
        // granted, the app proceeds at once.
        String[] permissions = new String[]{
                Manifest.permission.READ_PHONE_STATE
                , Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        //权限检测
        if (!isHasPermissionAll(permissions)) {
            requestPermissions(permissions, REQUEST_CODE_ASK_SINGLE_PERMISSION_BASE);
        } else {
            initData();
        }
    }

    /**
     * Returns false at the first permission not granted; an empty array gives true.
     */
    private boolean isHasPermissionAll(String[] permission) {
        for (String str : permission) {
            if (ContextCompat.checkSelfPermission(this, str) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both branches call initData, so the app continues whether or not the permissions were
        // granted.
        if (requestCode == REQUEST_CODE_ASK_SINGLE_PERMISSION_BASE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initData();
            } else {
                initData();
            }
        } else {
            // Forwarding lets PermissionsManager fire the callbacks of requests made through it.
            PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        }
    }

    private void initData() {
        // Third-party SDKs start only here, and initData is reached only after the agreement was
        // accepted now or on an earlier launch.
        App.getInstance().initThirdSdk();

        toMainActivity();
    }

    private void toMainActivity() {
        //保存信息
        SpUtil.setBoolean("IS_OK_AGREEMENT", true);

        // The acceptance flag is saved just before leaving, and finish keeps this activity off the
        // back stack.
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }
}
