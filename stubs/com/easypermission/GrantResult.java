package com.easypermission;

/**
 * 替身：EasyPermission 的 GrantResult，一项权限的结果。
 */
public enum GrantResult {
    GRANT, DENIED
}
