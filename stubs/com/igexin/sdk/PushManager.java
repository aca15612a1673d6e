package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 替身：个推的 PushManager，一个本机的推送云。client id 是首次生成后存在 SharedPreferences 里的随机 id；
 * initialize 和 registerPushIntentService 在已知接收服务时启动它并交给它这个 client id。
 * 消息由测试或启动命令按 GTIntentService 的常量用 startService 送达。
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private Context context;
    private Class service;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * userServiceClass 是自定义推送服务，替身里没有这种服务，不用。
     */
    public void initialize(Context context, Class userServiceClass) {
        this.context = context.getApplicationContext();
        sendClientId();
    }

    public void registerPushIntentService(Context context, Class intentService) {
        this.context = context.getApplicationContext();
        service = intentService;
        sendClientId();
    }

    private void sendClientId() {
        if (service == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("getui", Context.MODE_PRIVATE);
        String clientId = preferences.getString("clientid", null);
        if (clientId == null) {
            // The client id here is a random value kept in app preferences, unlike Getui, where
            // its push service assigns the id.
            clientId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("clientid", clientId).apply();
        }
        context.startService(new Intent(context, service).putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
    }
}
