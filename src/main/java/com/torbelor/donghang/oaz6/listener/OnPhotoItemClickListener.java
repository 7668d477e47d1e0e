/*
 * Handles taps on the photo popup. Item 0 asks for storage permissions and opens a gallery picker;
 * item 1 asks for camera and storage permissions and starts the camera screen. Each tap then
 * dismisses the popup through the supplied listener. Results come back to the host activity's
 * onActivityResult under request codes 4625 and 4626. The mode field sets the gallery selection
 * limit and is read when the grant arrives, not when the tap happens.
 */
package com.torbelor.donghang.oaz6.listener;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.torbelor.donghang.oaz6.view.PhotoPopupWindow;
import com.torbelor.photo.CoreCameraActivity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

public class OnPhotoItemClickListener implements PhotoPopupWindow.OnItemClickListener {
    private Activity activity;
    /**
     * Optional: every call on it is null-checked, so passing null just skips dismissing and
     * clearing.
     */
    private OnPhotoDismissListener listener;
    private int mode;

    public OnPhotoItemClickListener(Activity activity,int mode,OnPhotoDismissListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.mode = mode;
    }

    /**
     * Changes the limit for later taps and for a gallery grant still pending, since onGranted
     * reads the field when it runs.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent();
        // Positions other than 0 and 1 do nothing.
        if (position == 0) {
             // The picker opens only from onGranted; a refusal instead shows a toast naming the
             // denied storage permission.
             PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            // mode 0 picks a single photo, any other mode up to nine
                            Matisse.from(activity)
                                    .choose(MimeType.ofImage(),
                                            false)
                                    .countable(true)
                                    .maxSelectable(mode != 0?9:1)
                                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                    .thumbnailScale(0.85f)
                                    .imageEngine(new GlideEngine())
                                    .forResult(4625);

                        }

                        @Override
                        public void onDenied(String permission) {
                            if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                                Toast.makeText(activity, "请开启写存储权限", Toast.LENGTH_SHORT).show();
                            } else if (permission.equals("android.permission.READ_EXTERNAL_STORAGE")) {
                                Toast.makeText(activity, "请开读存储权限", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
            // This check runs right after the request call returns, without waiting for the user's
            // answer, so the toast appears whenever both storage permissions are not already held
            // at tap time.
            if(!PermissionsManager.getInstance().hasAllPermissions(activity,new String[]{"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"})){
                Toast.makeText(activity,"请到开启读写存储权限",Toast.LENGTH_SHORT).show();
            }
            // The popup is dismissed on every gallery tap, whether or not permission is granted.
            if (listener != null) {
                listener.onDismiss();
            }
        } else if (position == 1) {
              PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, new PermissionsResultAction() {
                            @Override
                            public void onGranted() {
                                activity.startActivityForResult(new Intent(activity, CoreCameraActivity.class),4626);
                            }

                            @Override
                            public void onDenied(String permission) {
                                if (permission.equals("android.permission.CAMERA")) {
                                    Toast.makeText(activity, "请开启摄像头权限", Toast.LENGTH_SHORT).show();
                                } else if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                                    Toast.makeText(activity, "请开启写存储权限", Toast.LENGTH_SHORT).show();
                                } else if (permission.equals("android.permission.READ_EXTERNAL_STORAGE")) {
                                    Toast.makeText(activity, "请开读存储权限", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            // Tests the same storage pair as the gallery branch, right after the request; when
            // either is missing, the listener's clear hook runs before the toast.
            if (!PermissionsManager.getInstance().hasAllPermissions(activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})) {
                if (listener != null) {
                    listener.onClearCallBack();
                }
                Toast.makeText(activity, "请开启读写存储和摄像头权限", Toast.LENGTH_SHORT).show();
            }
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    /**
     * Dismissal from outside an item tap both dismisses and clears, in that order.
     */
    @Override
    public void onDismiss() {
        if (listener != null) {
            listener.onDismiss();
            listener.onClearCallBack();
        }
    }

   /**
    * Callbacks to the popup's owner: onDismiss closes the popup, and onClearCallBack runs when
    * storage access is missing on the camera path or on plain dismissal.
    */
   public interface OnPhotoDismissListener{

       void onDismiss();
       void onClearCallBack();
   }
}
