/*
 * Shows a picture-source panel and reports the user's choice to the host activity, then closes
 * that activity. onAttach stores the host as callBack, which onClick uses later, so the host must
 * implement FragmentCaLLBack. Take picture sends 1, the picture list sends 2, and cancel closes
 * the host without sending anything.
 */
package rtsf.root.com.rtmaster.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.FragmentCaLLBack;

/**
 * 从相册选择图片 / 拍照
 */
public class TakePictureFragment extends BaseFragment implements
        View.OnClickListener {

    public TakePictureFragment() {
        super(R.layout.take_picture);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        View take_picture = view.findViewById(R.id.take_picture);
        View picture_list = view.findViewById(R.id.picture_list);
        View cancel = view.findViewById(R.id.picture_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        take_picture.setOnClickListener(this);
        picture_list.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_picture:
                // The host receives only this integer, so 1 and 2 must match what its
                // onDestroyCall expects.
                callBack.onDestroyCall(1);
                break;

            case R.id.picture_list:
                callBack.onDestroyCall(2);
                break;
            default:
                break;
        }

        // This is reached for any clicked id, so the host closes right after the callback returns.
        getActivity().finish();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement FragmentCaLLBack makes this cast throw ClassCastException
        // during attach.
        callBack = (FragmentCaLLBack) getActivity();
    }
}
