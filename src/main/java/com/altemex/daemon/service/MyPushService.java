/*
 * Handles Umeng push messages. It parses the "body" extra as JSON into a UMessage and copies the
 * custom text and the "statue", "message", "type" and "url" extras into a PushObject. When a type
 * is present, it posts a notification with a custom layout that opens SplashActivity when tapped.
 */
package com.altemex.daemon.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;
import com.altemex.daemon.R;
import com.altemex.daemon.activity.SplashActivity;
import com.altemex.daemon.model.PushObject;
import com.altemex.daemon.util.DaemonLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushService extends UmengBaseIntentService {

    @Override
    protected void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);
        try {
            // Only JSONException is caught below. A missing body or any other failure propagates
            // out of onMessage.
            String dataString = intent.getStringExtra("body");
            JSONObject json = new JSONObject(dataString);
            UMessage message = new UMessage(json);
            DaemonLog.logVerbose("ptq","msg-->"+message);
            PushObject pushObject = new PushObject();
            if(!TextUtils.isEmpty(message.custom)){
                pushObject.setCustom(message.custom);
            }
            Map<String, String> extraMap = message.extra;
            // Each key is copied only if present, so absent ones keep PushObject's defaults.
            if(extraMap.containsKey("statue")){
                pushObject.setStatue(extraMap.get("statue"));
            }
            if(extraMap.containsKey("message")){
                pushObject.setMessage(extraMap.get("message"));
            }
            if(extraMap.containsKey("type")){
                pushObject.setType(extraMap.get("type"));
            }
            if(extraMap.containsKey("url")){
                pushObject.setUrl(extraMap.get("url"));
            }
            // The type only decides whether to notify here; its value is not otherwise used.
            if(!TextUtils.isEmpty(pushObject.getType())){
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // This first Notification only holds the RemoteViews, which the builder below
                // takes over before it replaces notif.
                Notification notif = new Notification(R.drawable.ic_launcher, pushObject.getMessage(), System.currentTimeMillis());
                notif.contentView = new RemoteViews(getPackageName(), R.layout.notification_view);
                notif.contentView.setTextViewText(R.id.push_title, pushObject.getMessage());
                notif.contentView.setTextViewText(R.id.push_message, pushObject.getCustom());
                notif.contentView.setImageViewResource(R.id.iv_push_icon, R.drawable.ic_launcher);
                // Request code 0 and flags 0 make every push share one PendingIntent for
                // SplashActivity.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(context, SplashActivity.class), 0);
                notif = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher).setTicker(pushObject.getMessage())
                        .setContentTitle(pushObject.getMessage()).setContentText(pushObject.getCustom()).setContentIntent(contentIntent)
                        .setContent(notif.contentView).build();
                // The notification id is the icon resource id, so each new push replaces the
                // previous notification.
                notificationManager.notify(R.drawable.ic_launcher, notif);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
