/*
 * Has the same behavior as TakePictureFragment on the same take_picture layout. The host is cast
 * to FragmentCaLLBack when attached, and each click on take picture or the picture list passes 1
 * or 2 to onDestroyCall before the host finishes. Cancel finishes the host directly through the
 * activity field, with no callback.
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
public class TakePictureFragment2 extends BaseFragment implements
        View.OnClickListener {

    public TakePictureFragment2() {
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
                // Cancel ends the host without calling onDestroyCall, so the host gets no result
                // for this path.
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
                // Code 1 is sent for the camera button and code 2 for the list button.
                callBack.onDestroyCall(1);
                break;

            case R.id.picture_list:
                callBack.onDestroyCall(2);
                break;
            default:
                break;
        }

        // Finishing after the switch means the host closes even when the id matched no case.
        getActivity().finish();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This is set in onAttach, before initPage wires the buttons, so callBack is ready when a
        // click arrives.
        callBack = (FragmentCaLLBack) getActivity();
    }
}
