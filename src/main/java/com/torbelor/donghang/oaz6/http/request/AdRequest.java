/*
 * Fetches banner advertisements from the server and publishes the result on the Rxbus event bus
 * instead of returning it. getAd builds the URL from the base_url string resource and passes it to
 * get, which sends an uncached GET through xUtils. The callback parses the JSON body into a list
 * of AdvertiseModel and posts only the first entry under key 4742, or null when the body is empty,
 * the list is null or empty, or the request fails.
 */
package com.torbelor.donghang.oaz6.http.request;

import android.content.Context;
import android.text.TextUtils;

import com.torbelor.donghang.oaz6.R;
import com.torbelor.donghang.oaz6.model.AdvertiseModel;
import com.torbelor.donghang.oaz6.utils.GsonUtil;
import com.torbelor.donghang.oaz6.utils.Rxbus;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class AdRequest {
    private Context context;

    public AdRequest(Context context) {
        this.context = context;
    }

    public void getAd() {
        RequestParams params = new RequestParams();
        get(context.getString(R.string.base_url) + "MobileApp/AppBanner/GetPics?IsValid=true&Flag=4&TerminalTypeID=2", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // An empty body skips parsing and falls through to the null post below, so
                // listeners still get an event.
                if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result.toString())) {
                    List<AdvertiseModel> list = GsonUtil.fromJson(responseInfo.result.toString(), new TypeToken<List<AdvertiseModel>>() {
                    });
                    if (list != null && list.size() > 0) {
                        // The return stops the null post below from also firing after a real
                        // advertisement has been sent.
                        Rxbus.getInstance().post(4742, list.get(0));
                        return;
                    }
                }
                Rxbus.getInstance().post(4742, null);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                e.printStackTrace();
                // A failed request posts null under the same key, so listeners can handle it like
                // an empty result.
                Rxbus.getInstance().post(4742, null);
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
            }
        });
    }

    /**
     * Each call builds a new HttpUtils with a 10-second socket timeout, and zero expiry for both
     * the current and default cache so responses are not reused from the xUtils cache.
     */
    public void get(String url, RequestParams params, RequestCallBack<?> callback) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configSoTimeout(10000);
        //缓存时间设置
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, callback);
    }
}
