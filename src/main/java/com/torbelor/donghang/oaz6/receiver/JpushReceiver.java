/*
 * Reacts to three push broadcasts, telling them apart by action string. A received notification
 * bumps a stored "num" counter through SpUtil and shows it as the launcher badge. A custom message
 * is turned into a local notification whose title is the app label and whose text is the message.
 * An opened notification starts HomeActivity with the push extras plus flag=1.
 */
package com.torbelor.donghang.oaz6.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.torbelor.donghang.oaz6.R;
import com.torbelor.donghang.oaz6.activity.HomeActivity;
import com.torbelor.donghang.oaz6.utils.SpUtil;

import java.util.Date;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class JpushReceiver extends BroadcastReceiver {
    /**
     * Channel name and id used only on API 26+, where notifications must be posted to a channel.
     */
    public static final String name = "channel_name_1";
    public static final String id = "channel_1";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.i("", "收到了通知");
            Log.i("", "extra==NOTIFICATION");
            Log.i("", "extra==" + bundle.getString("cn.jpush.android.EXTRA"));
            // Read, increment and write back, so the badge counts every received notification: a
            // stored 2 becomes 3 and the badge shows 3. Nothing here lowers the counter.
            int num = SpUtil.getInt("num");
            num++;
            SpUtil.setInt("num", num);
            ShortcutBadger.applyCount(context, num);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            //获取自定义消息内容
            Log.i("", "[MyReceiver] 接收到推送下来的自定义消息: "
                    + bundle.getString("cn.jpush.android.MESSAGE"));
            Log.i("", "extra==MESSAGE");
            Log.i("", "extra==" + bundle.getString("cn.jpush.android.EXTRA"));
            // Only custom messages are posted here; pushed notifications are displayed outside
            // this receiver and only counted above.
            receivingNotification(context, bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            // isRunning matches by substring of process names. Either result starts HomeActivity
            // the same way, and FLAG_ACTIVITY_NEW_TASK is required because the receiver's context
            // is not an Activity.
            if (!isRunning(context, "com.torbelor.shwlfproperty")) {
                Intent i = new Intent(context, HomeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // flag=1 is written into the incoming extras Bundle itself, which is then copied
                // into the Intent.
                bundle.putInt("flag", 1);
                i.putExtras(bundle);
                context.startActivity(i);
            } else {
                //如果存活，点击后直接跳转到当前页
                Intent i = new Intent(context, HomeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bundle.putInt("flag", 1);
                i.putExtras(bundle);
                context.startActivity(i);
            }
        }
    }

    /**
     * On API 26+ it creates the channel and uses the platform Notification.Builder; below that it
     * uses NotificationCompat. Both paths set the same text, title, defaults, icon and tap target,
     * so a change to one path should be made to the other.
     */
    private void receivingNotification(Context context, Bundle bundle) {
        String message;
        String application;
        Intent gotoIntent;
        Notification.Builder builder;
        String data = bundle.getString("cn.jpush.android.MESSAGE");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.
                    getSystemService(Context.NOTIFICATION_SERVICE);
            // Calling this on every message costs little: once the channel exists, re-creating it
            // with the same id does not change its importance.
            NotificationChannel notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new Notification.Builder(context,id);
            message = data;
            builder.setContentText(message)
                    .setSmallIcon(R.drawable.icon);
            application = getApplicationName(context);
            builder.setContentTitle(application);
            builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            builder.setAutoCancel(true);
            builder.setSmallIcon( R.drawable.icon);

            gotoIntent = new Intent(context, HomeActivity.class);
            gotoIntent.putExtras(bundle);
            // Every message uses request code 0 with FLAG_UPDATE_CURRENT, so all these
            // notifications share one PendingIntent. Each new message replaces its extras, and
            // tapping an older notification delivers the newest bundle.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, gotoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            // The id is the current time in milliseconds cut down to an int, so successive
            // messages get different ids and stack instead of replacing each other. Two messages
            // posted in the same millisecond would share an id, and the second would replace the
            // first.
            notificationManager.notify((int) new Date().getTime(), notification);
        }else {
            NotificationCompat.Builder mybuilder = new NotificationCompat.Builder(context);
            message = data;
            mybuilder.setContentText(message)
                    .setSmallIcon(R.drawable.icon);
            application = getApplicationName(context);
            mybuilder.setContentTitle(application);
            mybuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            mybuilder.setAutoCancel(true);
            mybuilder.setSmallIcon( R.drawable.icon);

            gotoIntent = new Intent(context, HomeActivity.class);
            gotoIntent.putExtras(bundle);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, gotoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mybuilder.setContentIntent(pendingIntent);
            Notification notification = mybuilder.build();
            NotificationManager notificationManager = (NotificationManager) context.
                    getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify((int) new Date().getTime(), notification);
        }
    }

    /**
     * Looks up this package's ApplicationInfo and returns its label. If the lookup throws, the
     * stack trace is printed and the starting value is returned, so the notification has no app
     * name as its title.
     */
    private String getApplicationName(Context context) {
        String applicationName = "";
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            applicationName = packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return applicationName;
    }


    /**
     * Scans the running processes and stops at the first whose name contains className anywhere,
     * not only as an exact match.
     */
    public boolean isRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes =
                activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo :
                processes) {
            if (runningAppProcessInfo.processName.indexOf(className) > -1) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
