/*
 * Inflates the pay layout and does nothing else, since initPage is empty, so the page has no
 * listeners or data loading.
 */
package rtsf.root.com.rtmaster.fragment;

import android.os.Bundle;
import android.view.View;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;

public class PayFragment extends BaseFragment{
    public PayFragment() {
        super(R.layout.pay);
    }

    @Override
    protected void initPage(View view,Bundle savedInstanceState) {

    }
}
