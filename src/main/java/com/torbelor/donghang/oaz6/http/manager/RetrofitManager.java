/*
 * Builds a single Retrofit instance lazily and uses it to create service proxies. The instance
 * uses the RxJava call adapter and the Gson converter. It reads its base URL from resources
 * through App.getInstance(), so the App must already exist when the first service is created.
 */
package com.torbelor.donghang.oaz6.http.manager;

import com.torbelor.donghang.oaz6.R;
import com.torbelor.donghang.oaz6.app.App;
import com.torbelor.donghang.oaz6.http.service.Service;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 入口;基础地址为 R.string.base_url,首次使用时创建
 */
public class RetrofitManager {
    private static Retrofit retrofit;

    /**
     * Synchronizing the method stops two threads from each building an instance on first use;
     * later calls return the cached one.
     */
    private static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(App.getInstance().getString(R.string.base_url))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * Each call makes a new proxy for cls, but all proxies share the same Retrofit configuration.
     */
    public static <T> T createService(Class<T> cls) {
        return getRetrofit().create(cls);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Shortcut for createService(Service.class).
         */
        public Service build() {
            return createService(Service.class);
        }
    }
}
