/*
 * Declares per-permission hooks (onNext, onPermissionRequest with a just-declined flag, onSkip)
 * plus a status-bar colour given as a packed @ColorInt value.
 */
package rtsf.root.com.rtmaster.updateapp.util.permission.callback;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

public interface BaseCallback {

    void onNext(@NonNull String permission);

    void onPermissionRequest(@NonNull String permission, boolean permissionJustReallyDeclined);

    void onSkip(@NonNull String permission);

    void onStatusBarColorChange(@ColorInt int color);
}
