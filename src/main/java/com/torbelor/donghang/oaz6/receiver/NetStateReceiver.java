/*
 * On a connectivity broadcast, checks the mobile and Wi-Fi networks. If neither is connected, it
 * shows a short toast. Otherwise it posts "refresh" on Rxbus under code 4628, so subscribers to
 * that code react whenever at least one of the two networks is up.
 */
package com.torbelor.donghang.oaz6.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.torbelor.donghang.oaz6.utils.Rxbus;

public class NetStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //获取手机的连接服务管理器，这里是连接管理器类
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // 设备可能没有移动网络或WiFi，此时对应的NetworkInfo为null
        if ((mobile == null || !mobile.isConnected()) && (wifi == null || !wifi.isConnected())) {
            Toast.makeText(context, "请打开网络链接", Toast.LENGTH_SHORT).show();
        }else {
            Rxbus.getInstance().post(4628,"refresh");
        }
    }
}
