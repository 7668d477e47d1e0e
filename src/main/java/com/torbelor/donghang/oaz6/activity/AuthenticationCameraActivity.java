/*
 * Takes a photo for authentication and returns the saved file path as the activity result.
 * onCreate wires the shutter and back buttons, sizes the background image and asks for camera and
 * storage permission through PermissionsManager. The CameraView is created only when both
 * permissions are granted. Its listener scales the bitmap, saves it and returns the path under
 * "imgPath" with RESULT_OK, and callers read that path with getImgPath.
 */
package com.torbelor.donghang.oaz6.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.torbelor.donghang.oaz6.R;
import com.torbelor.donghang.oaz6.utils.ImageUtil;
import com.torbelor.donghang.oaz6.utils.ToastUtil;
import com.strivebug.camera.CameraView;

/**
 * Description ：认证拍照
 */
public class AuthenticationCameraActivity extends AppCompatActivity {

    private TextView takePhoto;
    private CameraView mCameraView;

    /**
     * 获取照片路径
     *
     * @param intent
     * @return
     */
    public static String getImgPath(Intent intent) {
        // Reads the path set in onTakePhoto from the result intent; it returns null if the extra
        // is absent.
        return intent.getStringExtra("imgPath");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_camera);

        takePhoto = findViewById(R.id.takePhoto);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mCameraView stays null until the permissions are granted, so the shutter does
                // nothing before that or after a denial.
                if (mCameraView != null){
                    mCameraView.takePhoto();
                }
            }
        });

        findViewById(R.id.browser_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initBg();

        String[] permissions = new String[]{
                Manifest.permission.CAMERA
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this
                , permissions, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        initCamera();
                    }

                    @Override
                    public void onDenied(String permission) {
                        ToastUtil.showToast(AuthenticationCameraActivity.this, "请开启相应权限");
                    }
                });
    }

    private void initBg() {
        ImageView bg = findViewById(R.id.camera_iv);

        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.decodeResource(getResources(), R.drawable.camera_bg, options);

        int picHeight = options.outHeight;
        int picWidth = options.outWidth;

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Keeps the image's aspect ratio at full screen width. For example, a 750×500 image on a
        // 1080-pixel screen gives 1080*500/750 = 720. Multiplying first avoids losing precision to
        // integer division.
        int bgHeight = screenWidth * picHeight / picWidth;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bgHeight);
        bg.setLayoutParams(layoutParams);
    }

    private void initCamera() {
        ViewGroup mCameraGroup = findViewById(R.id.camera_group);
        mCameraView = new CameraView(this);
        mCameraGroup.addView(mCameraView);

        mCameraView.setOnCameraListener(new CameraView.OnCameraListener() {
            @Override
            public void onTakePhoto(Bitmap bitmap) {
                String imgPath;

                // ImageUtil.imageZoom scales the bitmap before it is written; the path that
                // saveImage returns is passed back to the caller.
                bitmap = ImageUtil.imageZoom(bitmap);
                //保存图片
                imgPath = ImageUtil.saveImage(bitmap);

                Intent intent = new Intent();
                intent.putExtra("imgPath",imgPath);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionsManager needs these results to call onGranted or onDenied for the request
        // made in onCreate.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}
