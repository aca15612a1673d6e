/*
 * Base Activity that registers each instance in ActivityCache, keyed by its toString, from
 * onCreate until onDestroy. Each instance also holds its own state: login info that callers set,
 * and an object list that pages use to pass data. It also provides a fragment swap into
 * menu_framelayout and a lookup of the app's version name.
 */
package rtsf.root.com.rtmaster.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.util.ActivityCache;

/**
 * activity基类：登录信息、页面之间传递的缓存，并把自己登记到ActivityCache
 */
public class BaseActivity extends Activity {
    /**
     * getClass is the runtime class, so each subclass gets its own simple name.
     */
    protected String TAG = getClass().getSimpleName();
    private JSONObject loginInfo;
    private List<Object> cache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 每个实例一个key，两个MenuActivity可以同时存在
        ActivityCache.addActivity(toString(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes with the same toString key used in onCreate.
        ActivityCache.removeActivity(toString());
    }

    public JSONObject getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(JSONObject loginInfo) {
        this.loginInfo = loginInfo;
    }

    /**
     * 替换menu_framelayout里的fragment，不放到栈中
     */
    public void replaceFragment(BaseFragment frag) {
        // commit runs asynchronously, and like any commit it throws IllegalStateException once the
        // activity state has been saved.
        getFragmentManager().beginTransaction().replace(R.id.menu_framelayout, frag).commit();
    }

    public void addCache(Object obj) {
        // Created on first add, so getCache returns null both before any add and after clearCache.
        if (cache == null) {
            cache = new ArrayList<>();
        }
        cache.add(obj);
    }

    /**
     * 没有缓存时返回null
     */
    public List<Object> getCache() {
        return cache;
    }

    public void clearCache() {
        cache = null;
    }

    /**
     * 返回当前程序版本名
     */
    public static String getLocalVersionName(Context ctx) {
        // Returned as an empty string when the package lookup fails.
        String localVersion = "";
        try {
            PackageInfo packageInfo = ctx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            // versionName is null when the manifest does not declare one.
            localVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }
}
