package com.easypermission;

import java.util.Map;

/**
 * 替身：EasyPermission 的 PermissionRequestListener。onGrant 收到每项权限的结果；
 * 请求被打断（平台没给结果）时 onCancel 收到未答的第一项。
 */
public abstract class PermissionRequestListener {

    public abstract void onGrant(Map<String, GrantResult> result);

    public abstract void onCancel(String stopPermission);
}
