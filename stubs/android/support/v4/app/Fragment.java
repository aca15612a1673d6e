package android.support.v4.app;

/**
 * 替身：support-v4 的 Fragment，仅为 Glide 3.7.0 的 with(Fragment) 重载能编译、能加载；应用本身不用它。
 */
public class Fragment {
}
