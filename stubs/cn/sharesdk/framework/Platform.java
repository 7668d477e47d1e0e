package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Stand-in for a ShareSDK share platform: share() reports to its listener, on the calling thread,
 * what it was given (onComplete with a map of the params); nothing leaves the app.
 */
public class Platform {

    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;
    private ShareParams lastShareParams;

    Platform() {
    }

    /**
     * No client app to hand off to here, so there is nothing to switch.
     */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        lastShareParams = params;
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, params.toMap());
        }
    }

    /**
     * The params of the last share() call, or null.
     */
    public ShareParams getLastShareParams() {
        return lastShareParams;
    }

    public static class ShareParams {

        private final HashMap<String, Object> values = new HashMap<>();

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setImageData(Bitmap imageData) {
            values.put("imageData", imageData);
        }

        public String getTitle() {
            return (String) values.get("title");
        }

        public String getText() {
            return (String) values.get("text");
        }

        public String getUrl() {
            return (String) values.get("url");
        }

        public Bitmap getImageData() {
            return (Bitmap) values.get("imageData");
        }

        /**
         * What was set, keyed by the setter's name without "set" (e.g. "title", "url").
         */
        public HashMap<String, Object> toMap() {
            return new HashMap<>(values);
        }
    }
}
