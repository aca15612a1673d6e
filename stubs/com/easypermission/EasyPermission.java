package com.easypermission;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 替身：EasyPermission（com.easypermission）。向平台申请所加的权限，已有的直接算 GRANT；
 * SYSTEM_ALERT_WINDOW 不能这样申请，打开悬浮窗设置页，回来后看是否已允许。全部有结果后调 onGrant。
 */
public class EasyPermission {
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private EasyPermission(Activity activity) {
        this.activity = activity;
    }

    public static EasyPermission with(Activity activity) {
        return new EasyPermission(activity);
    }

    public EasyPermission addPermissions(String... permissions) {
        for (String permission : permissions) {
            this.permissions.add(permission);
        }
        return this;
    }

    public void request(PermissionRequestListener listener) {
        Request request = new Request();
        request.permissions = permissions;
        request.listener = listener;
        activity.getFragmentManager().beginTransaction().add(request, "EasyPermission").commitAllowingStateLoss();
    }

    /**
     * 不可见的 Fragment，替调用者收权限和设置页的结果。
     */
    public static class Request extends Fragment {
        private List<String> permissions;
        private PermissionRequestListener listener;
        private final Map<String, GrantResult> result = new LinkedHashMap<>();
        private final List<String> asked = new ArrayList<>();
        private boolean overlay;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (listener == null) {
                // 重建出来的：原来的请求已随旧界面丢了
                finish();
                return;
            }
            for (String permission : permissions) {
                if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
                    overlay = true;
                } else if (ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
                    result.put(permission, GrantResult.GRANT);
                } else {
                    asked.add(permission);
                }
            }
            if (asked.isEmpty()) {
                askOverlay();
            } else {
                requestPermissions(asked.toArray(new String[0]), 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            if (names.length == 0) {
                finish();
                listener.onCancel(asked.get(0));
                return;
            }
            for (int i = 0; i < names.length; i++) {
                result.put(names[i], grantResults[i] == PackageManager.PERMISSION_GRANTED ? GrantResult.GRANT : GrantResult.DENIED);
            }
            askOverlay();
        }

        private void askOverlay() {
            if (overlay && !canDrawOverlays()) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName())), 2);
            } else {
                done();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            done();
        }

        private boolean canDrawOverlays() {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(getActivity());
        }

        private void done() {
            if (overlay) {
                result.put(Manifest.permission.SYSTEM_ALERT_WINDOW, canDrawOverlays() ? GrantResult.GRANT : GrantResult.DENIED);
            }
            finish();
            listener.onGrant(result);
        }

        private void finish() {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
