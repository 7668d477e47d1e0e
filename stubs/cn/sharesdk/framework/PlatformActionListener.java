package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for the ShareSDK share listener: told how a Platform.share went.
 */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
