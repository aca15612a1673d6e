package android.support.v4.app;

import android.app.Activity;

/**
 * 替身：support-v4 的 FragmentActivity，仅为 Glide 3.7.0 的 with(FragmentActivity) 重载能编译、能加载；应用本身不用它。
 */
public class FragmentActivity extends Activity {
}
