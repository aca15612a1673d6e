package com.igexin.sdk.message;

/**
 * 替身：个推的 GTCmdMessage。替身推送云不发命令回执，这里只作 onReceiveCommandResult 的参数类型。
 */
public class GTCmdMessage {
}
