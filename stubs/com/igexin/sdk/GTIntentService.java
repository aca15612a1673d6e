package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;

/**
 * 替身：个推的 GTIntentService。替身推送云用 startService 把事件交给它：
 * 带 EXTRA_CLIENT_ID 的 intent 报进程号、client id 和在线；带 EXTRA_PAYLOAD（字符串，按 UTF-8 成字节）
 * 的 intent 作为透传消息交给 onReceiveMessageData。
 * 例：adb shell am startservice -n 包名/服务类 --es com.igexin.sdk.payload '{...}'
 */
public abstract class GTIntentService extends IntentService {
    public static final String EXTRA_CLIENT_ID = "com.igexin.sdk.clientid";
    public static final String EXTRA_PAYLOAD = "com.igexin.sdk.payload";

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String clientId = intent.getStringExtra(EXTRA_CLIENT_ID);
        if (clientId != null) {
            onReceiveServicePid(this, Process.myPid());
            onReceiveClientId(this, clientId);
            // Online state is only ever reported as true here, while Getui also reports false when
            // its connection drops.
            onReceiveOnlineState(this, true);
        }
        String payload = intent.getStringExtra(EXTRA_PAYLOAD);
        if (payload != null) {
            onReceiveMessageData(this, new GTTransmitMessage(payload.getBytes(StandardCharsets.UTF_8)));
        }
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    /**
     * Never called in this stub; Getui calls it with command results.
     */
    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
