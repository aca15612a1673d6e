/*
 * Displays the update_sure layout through BaseFragment and adds no behaviour, since initPage is
 * empty.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.os.Bundle;
import android.view.View;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;

public class ItemSelectFragment  extends BaseFragment{

	public ItemSelectFragment() {
		super(R.layout.update_sure);
	}

	@Override
	protected void initPage(View view, Bundle savedInstanceState) {

	}
	
}
