package com.igexin.push.d.c;

/**
 * 替身：个推 SDK 内部（混淆名）的任务类，com.igexin.push.callback.k_2 只拿它作参数类型。
 */
public class e {
}
