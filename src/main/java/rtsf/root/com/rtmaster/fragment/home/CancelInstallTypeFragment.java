/*
 * Shows a menu of choices for one item, driven by the token, itemId, postUrl and menuType extras
 * on the host activity's intent. The cancel view just finishes the activity. Each of the other
 * three views gets an OpenDialog listener that names a follow-up fragment. That listener's before
 * hook copies the item's token and itemId into the dialog, adds an endpoint path and, for three of
 * the options, a status code, then calls go and finishes this activity.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.DialogClickLinten;
import rtsf.root.com.rtmaster.util.OpenDialog;

public class CancelInstallTypeFragment extends BaseFragment {
    public CancelInstallTypeFragment() {
        super(R.layout.cancel_type_install);
    }

    @Override
    protected void initPage(final View view, Bundle savedInstanceState) {

        View cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity dismisses the menu without opening any follow-up dialog.
                activity.finish();
            }
        });

        View tv_judan = view.findViewById(R.id.tv_judan);
        // This option forwards the incoming postUrl unchanged instead of choosing one by menuType,
        // and adds no status extra.
        tv_judan.setOnClickListener(new OpenDialog(getActivity(),CancelInstallFragment.class, Gravity.CENTER, new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                openDialog.addIntent("token", activity.getIntent().getStringExtra("token"));
                openDialog.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                openDialog.addIntent("postUrl", activity.getIntent().getStringExtra("postUrl"));
                openDialog.go();
                // go is called with every extra already added, and only then is this activity
                // finished, so picking an option always closes the menu.
                activity.finish();
            }
            @Override
            public void callBack() {}
        }));

        View tv_yq = view.findViewById(R.id.tv_yq);
        tv_yq.setOnClickListener(new OpenDialog(getActivity(), YanqiFragment.class, Gravity.CENTER, new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                openDialog.addIntent("token", activity.getIntent().getStringExtra("token"));
                openDialog.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                // menuType must be present on the intent, since equals is called on it directly.
                // "0" selects the Setup path, "1" the WorkSheet path and any other value the
                // ReturnGoods path, so menuType "1" gives /mobile/WorkSheet/remark.
                String menuType = activity.getIntent().getStringExtra("menuType");
                // Status "3" separates this option from the "1" and "2" sent by the two delOrder
                // options below.
                openDialog.addIntent("status", "3");
                if (menuType.equals("0")){
                    openDialog.addIntent("postUrl", "/mobile/Setup/remark");
                }else if (menuType.equals("1")){
                    openDialog.addIntent("postUrl", "/mobile/WorkSheet/remark");
                }else {
                    openDialog.addIntent("postUrl", "/mobile/ReturnGoods/remark");
                }
                openDialog.go();
                activity.finish();
            }

            @Override
            public void callBack() {

            }
        }));

        View tv_kfqx = view.findViewById(R.id.tv_kfqx);
        tv_kfqx.setOnClickListener(new OpenDialog(getActivity(), KehuCancelFragment.class, Gravity.CENTER, new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                openDialog.addIntent("token", activity.getIntent().getStringExtra("token"));
                openDialog.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                String menuType = activity.getIntent().getStringExtra("menuType");
                // This option and the tv_dhjj option use the same three delOrder paths; only the
                // status extra, "1" here and "2" there, tells them apart.
                openDialog.addIntent("status", "1");
                if (menuType.equals("0")){

                    openDialog.addIntent("postUrl", "/mobile/Setup/delOrder");
                }else if (menuType.equals("1")){
                    openDialog.addIntent("postUrl", "/mobile/WorkSheet/delOrder");
                }else {
                    openDialog.addIntent("postUrl", "/mobile/ReturnGoods/delOrder");
                }
                openDialog.go();
                activity.finish();
            }

            @Override
            public void callBack() {

            }
        }));

        View tv_dhjj = view.findViewById(R.id.tv_dhjj);
        tv_dhjj.setOnClickListener(new OpenDialog(getActivity(), DhjjFragment.class, Gravity.CENTER, new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                openDialog.addIntent("token", activity.getIntent().getStringExtra("token"));
                openDialog.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
                String menuType = activity.getIntent().getStringExtra("menuType");
                // Status "2" matches the del_reason value that DhjjFragment hardcodes when it
                // posts, and the keys match the extras that fragment reads.
                openDialog.addIntent("status", "2");
                if (menuType.equals("0")){

                    openDialog.addIntent("postUrl", "/mobile/Setup/delOrder");
                }else if (menuType.equals("1")){
                    openDialog.addIntent("postUrl", "/mobile/WorkSheet/delOrder");
                }else {
                    openDialog.addIntent("postUrl", "/mobile/ReturnGoods/delOrder");
                }

                openDialog.go();
                activity.finish();
            }

            @Override
            public void callBack() {

            }
        }));


    }


}
