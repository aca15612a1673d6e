/*
 * Shows the app's version name from BuildConfig in the version text view of the about screen.
 */
package rtsf.root.com.rtmaster.fragment.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import rtsf.root.com.rtmaster.BuildConfig;
import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;

public class AboutUsFragment extends BaseFragment {

    public AboutUsFragment(){
        super(R.layout.setting_about_us);
    }

    @Override
    protected void initPage(View view,Bundle savedInstanceState) {
        TextView version = (TextView) view.findViewById(R.id.version);
        version.setText(BuildConfig.VERSION_NAME);
    }

}
