/*
 * Asks the server whether an update exists. checkUpdate adds fixed product, platform and channel
 * entries to the caller's map, sends it through the Retrofit service and forwards each Rx event to
 * the callback.
 */
package com.torbelor.donghang.oaz6.model;

import com.torbelor.donghang.oaz6.callback.IRequestCallback;
import com.torbelor.donghang.oaz6.http.entity.Version;
import com.torbelor.donghang.oaz6.http.manager.RetrofitManager;
import com.torbelor.donghang.oaz6.http.service.Service;
import com.torbelor.donghang.oaz6.utils.RxHelp;

import java.util.Map;

import rx.Subscriber;

public class VersionModel {
    private Service service;

    public VersionModel() {
        service = RetrofitManager.builder().build();
    }

    public void checkUpdate(Map<String,Object>param, final IRequestCallback<Version> callback){
        // The caller's map is modified in place, so it must be mutable and keeps these entries
        // afterwards; values the caller set under the same keys are overwritten.
        param.put("Product","iParkE01");
        param.put("Platform","AndriodPhone");
        param.put("Channel",0);
        service.checkUpdate(param).compose(RxHelp.<Version>onlineSchedule()).subscribe(new Subscriber<Version>() {
            @Override
            public void onCompleted() {
                callback.requestComplete();
            }

            @Override
            public void onError(Throwable e) {
                callback.requestError(e.getMessage());
            }

            @Override
            public void onNext(Version version) {
                callback.requestSuccess(version);
            }
        });
    }
}
