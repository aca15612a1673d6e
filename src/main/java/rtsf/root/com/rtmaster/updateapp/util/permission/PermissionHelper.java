package rtsf.root.com.rtmaster.updateapp.util.permission;

/**
 * 权限申请助手；MainActivity只声明了这个类型的字段，权限实际由EasyPermission申请
 */
public class PermissionHelper {
}
