/*
 * First step of a password reset: it validates the mobile number the user typed and, when it
 * passes, opens the check-code step with that number. The checks run in order. An empty field
 * shows one error, and a non-empty number rejected by StringUtil.isMobile shows another. Only a
 * number passing both moves on through activity.replaceFragment.
 */
package rtsf.root.com.rtmaster.fragment;

import android.os.Bundle;
import android.view.View;

import com.best.six.man.definedview.editview.ClearEditView;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.util.StringUtil;

public class ForgetPasswordFragment extends BaseFragment {

    public ForgetPasswordFragment() {
        super(R.layout.forget_password_mobile);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        next(view);
    }

    public void next(View view) {
        View next = view.findViewById(R.id.forget_getcheckcode);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The field is found from the page root captured by next, not from the clicked
                // button v, and is read at click time.
                final ClearEditView mobileEdit = (ClearEditView) view.findViewById(R.id.forget_edit_mobile);

                String mobileText = mobileEdit.getText().toString();
                if (mobileText == null || "".equals(mobileText)) {
                    mobileEdit.showError(getResources().getDrawable(R.drawable.error_editsharp),"请输入注册手机号");
                } else if (!StringUtil.isMobile(mobileText)) {
                    mobileEdit.showError(getResources().getDrawable(R.drawable.error_editsharp),"请输入正确手机号");
                } else {

                    ForgetPasswordCheckCodeFragment checkCodeFragment = new ForgetPasswordCheckCodeFragment();
                    // The text is read from the field again; within this handler it equals
                    // mobileText.
                    checkCodeFragment.setMobile(mobileEdit.getText().toString());
                    activity.replaceFragment(checkCodeFragment);
                }
            }
        });
    }
}
