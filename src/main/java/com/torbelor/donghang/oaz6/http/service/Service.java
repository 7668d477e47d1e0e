/*
 * Declares the Retrofit endpoints for checking for a new app version and downloading a file, each
 * returned as an RxJava Observable.
 */
package com.torbelor.donghang.oaz6.http.service;

import com.torbelor.donghang.oaz6.http.entity.Version;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface Service {
    @POST("Scrum/Product/CheckUpdate")
    Observable<Version> checkUpdate(@Body Map<String, Object> map);//版本更新

    @GET
    @Streaming
    Observable<ResponseBody> download(@Url String url);//apk下载

    // 获取版本号
    @GET("MobileApp/AppVersion/GetNewVersion")
    Observable<Version> getNewVersion(@QueryMap Map<String, Object> map);
}
