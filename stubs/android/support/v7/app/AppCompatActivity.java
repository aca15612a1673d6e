package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

/**
 * 替身：appcompat-v7 的 AppCompatActivity：一个普通 Activity，动作栏用平台自己的。
 */
public class AppCompatActivity extends Activity {

    /**
     * Returns the platform ActionBar, not appcompat's own ActionBar type.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
