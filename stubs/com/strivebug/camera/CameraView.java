package com.strivebug.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the camera preview view: there is no camera device, so it draws a plain solid
 * colour, and takePhoto() hands its listener a bitmap of what the view shows (640x480 if the
 * view has not been laid out yet).
 */
public class CameraView extends View {

    private OnCameraListener onCameraListener;

    public CameraView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.DKGRAY);
    }

    public void setOnCameraListener(OnCameraListener onCameraListener) {
        this.onCameraListener = onCameraListener;
    }

    public void takePhoto() {
        int width = getWidth() > 0 ? getWidth() : 640;
        int height = getHeight() > 0 ? getHeight() : 480;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        if (onCameraListener != null) {
            onCameraListener.onTakePhoto(bitmap);
        }
    }

    public interface OnCameraListener {
        void onTakePhoto(Bitmap bitmap);
    }
}
