package com.igexin.push.d.c;

/**
 * 替身：个推 SDK 内部（混淆名）的任务类，首次提交的 com/igexin/push/callback/k_2.java 只拿它作参数类型。
 */
public class e {
}
