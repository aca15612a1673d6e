/*
 * Keeps a process-wide, insertion-ordered map from caller-chosen keys to live activities; add,
 * remove, clear and finishAll lock on that map. finishAll uses the oldest entry to wipe the stored
 * login row and open LoginActivity, then finishes and drops every entry. The lookups walk the same
 * order to find the newest activity, a MenuActivity showing a named fragment, or an activity by
 * simple class name.
 */
package rtsf.root.com.rtmaster.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import java.util.Iterator;
import java.util.LinkedHashMap;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.activity.LoginActivity;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import rtsf.root.com.rtmaster.base.BaseActivity;

/**
 * activity管理类，用做activity栈中的堆栈管理
 */
public class ActivityCache {
    private static final LinkedHashMap<String, Activity> activityCacheUtil = new LinkedHashMap<>();

    /**
     * 将activity添加到activityCacheUtil容器中去
     */
    public static void addActivity(String key, Activity activity) {
        synchronized (activityCacheUtil) {
            // Putting an existing key replaces its activity but keeps the key's original place in
            // the order.
            activityCacheUtil.put(key, activity);
        }
    }

    /**
     * 从activityCacheUtil中移除指定key的activity
     */
    public static void removeActivity(String key) {
        synchronized (activityCacheUtil) {
            if (activityCacheUtil.containsKey(key)) {
                activityCacheUtil.remove(key);
            }
        }
    }

    public static void removeAll() {
        synchronized (activityCacheUtil) {
            activityCacheUtil.clear();
        }
    }

    public static void finishAll() {
        synchronized (activityCacheUtil) {
            int i = 0;
            for (Iterator<String> iterator = activityCacheUtil.keySet().iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                Activity activity = activityCacheUtil.get(key);
                // Only the oldest activity serves as the context for deleting LOGIN_INFO and
                // starting LoginActivity; the rest are only finished. On an empty map, nothing is
                // deleted or started.
                if (i == 0) {
                    DBUtil dbUtil = new DBUtil(activity, 1);
                    dbUtil.delete("LOGIN_INFO");
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                }
                activity.finish();
                iterator.remove();
                // The iterator has already removed this key, so this call finds nothing; it
                // re-enters the lock this thread already holds.
                removeActivity(key);
                i++;
            }
        }
    }

    /**
     * Walks to the last key, so it returns the most recently inserted activity.
     */
    public static Activity getActivity() {
        String key = "";
        for (Iterator<String> iterator = activityCacheUtil.keySet().iterator(); iterator.hasNext(); ) {
            key = iterator.next();
        }
        return activityCacheUtil.get(key);
    }

    public static BaseActivity getActivityByFragment(String id) {
        BaseActivity activity = null;
        for (Iterator<String> iterator = activityCacheUtil.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            // Every cached activity must be a BaseActivity here, or the cast throws.
            activity = (BaseActivity) activityCacheUtil.get(key);
            if (activity instanceof MenuActivity) {
                // The MenuActivity must hold a fragment in menu_framelayout, since that fragment's
                // class is read without a null check.
                Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.menu_framelayout);
                if ((fragment.getClass().getSimpleName().equals(id)) && !activity.isDestroyed()) {
                    return activity;
                }
            }
        }
        return null;
    }

    public static BaseActivity getActivityByName(String name) {
        BaseActivity activity = null;
        for (Iterator<String> iterator = activityCacheUtil.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            activity = (BaseActivity) activityCacheUtil.get(key);
            // Returns the first match in insertion order when several activities share a simple
            // class name.
            if (activity.getClass().getSimpleName().equals(name)) {
                return activity;
            }
        }
        return null;
    }
}
