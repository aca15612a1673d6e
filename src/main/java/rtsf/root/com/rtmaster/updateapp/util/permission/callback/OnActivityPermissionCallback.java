/*
 * Mirrors the platform permission-result signature: a request code plus index-aligned arrays of
 * permissions and their grant results.
 */
package rtsf.root.com.rtmaster.updateapp.util.permission.callback;

import android.support.annotation.NonNull;

public interface OnActivityPermissionCallback {
    void onRequestPermissionsResult(int requestCode,
                                    @NonNull String[] permissions,
                                    @NonNull int[] grantResults);
}
