/*
 * Receives the outcome of a permission check: none needed, granted, pre-granted, explanation
 * needed, declined or really declined. Some hooks take one name, others an array.
 */
package rtsf.root.com.rtmaster.updateapp.util.permission.callback;

import android.support.annotation.NonNull;

public interface OnPermissionCallback {

    void onNoPermissionNeeded();

    void onPermissionGranted(@NonNull String[] permissionNames);

    void onPermissionPreGranted(@NonNull String permissionsName);

    void onPermissionNeedExplanation(@NonNull String permissionName);

    void onPermissionReallyDeclined(@NonNull String permissionName);

    void onPermissionDeclined(@NonNull String[] permissionNames);
}
