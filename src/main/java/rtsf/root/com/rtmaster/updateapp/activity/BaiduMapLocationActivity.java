/*
 * Displays one fixed layout and nothing else; it reads no intent extras and keeps no state.
 */
package rtsf.root.com.rtmaster.updateapp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import rtsf.root.com.rtmaster.R;

public class BaiduMapLocationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu_map_location);
    }
}
