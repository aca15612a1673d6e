package rtsf.root.com.rtmaster.fragment.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;

public class AboutUsFragment extends BaseFragment {

    public AboutUsFragment(){
        super(R.layout.setting_about_us);
    }

    @Override
    protected void initPage(View view,Bundle savedInstanceState) {
        TextView version = (TextView) view.findViewById(R.id.version);
        // The displayed version is a fixed literal, so it has to be edited by hand to stay in step
        // with the build.
        version.setText("2.0.9");
    }

}
