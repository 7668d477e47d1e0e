/*
 * Static bitmap helpers: downscaling to a maximum side length, saving as JPEG, decoding a file
 * with power-of-two subsampling, and base64 encoding as JPEG. Both save methods share a private
 * writer that names each file after the current time.
 */
package com.torbelor.donghang.oaz6.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.torbelor.donghang.oaz6.app.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public final class ImageUtil {

    /** 压缩后最长边 */
    private static final int MAX_SIDE = 1024;

    private ImageUtil() {
    }

    /**
     * 按比例缩小到最长边不超过 MAX_SIDE
     */
    public static Bitmap imageZoom(Bitmap bitmap) {
        // Example: a 3000x2000 image gives side 3000 and scale 1024/3000, about 0.341, so the
        // result is 1024x683. Any image with side 1024 or less is returned as the same object.
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= MAX_SIDE) {
            return bitmap;
        }
        float scale = (float) MAX_SIDE / side;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * 保存到应用缓存目录，返回路径
     */
    public static String saveImage(Bitmap bitmap) {
        return save(bitmap, App.getInstance().getCacheDir());
    }

    /**
     * 保存到应用图片目录，返回路径
     */
    public static String saveImageToFolder(Bitmap bitmap) {
        return save(bitmap, new File(GlobalSettings.APP_PATH, "image"));
    }

    /**
     * Returns null for a null bitmap or a failed write. Otherwise it writes a JPEG at quality 90
     * and returns its absolute path.
     */
    private static String save(Bitmap bitmap, File dir) {
        if (bitmap == null) {
            return null;
        }
        dir.mkdirs();
        // The name joins the millisecond clock with the last three digits of nanoTime, which
        // lowers the chance of two saves in the same millisecond getting the same name.
        File file = new File(dir, System.currentTimeMillis() + "_" + System.nanoTime() % 1000 + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 按目标尺寸采样解码图片文件
     */
    public static Bitmap createBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // The sample size doubles while both halved dimensions still reach the target, so the
        // decoded image is never smaller than the target on either side. Example: a 4000x3000 file
        // with a 1000x750 target tries 2 (2000x1500), then 4 (1000x750), then stops at 8 (500),
        // giving sampleSize 4.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * JPEG 的 base64；bitmap 为 null 时返回 null
     */
    public static String ImageToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Uses JPEG at quality 90, the same as the saved files, and NO_WRAP so the string has no
        // line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
