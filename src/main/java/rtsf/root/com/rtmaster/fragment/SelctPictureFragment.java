/*
 * A choice sheet for picking a media source: each final choice reports an integer code (1, 2 or 3)
 * to the hosting activity through FragmentCaLLBack, then finishes the activity.
 */
package rtsf.root.com.rtmaster.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.FragmentCaLLBack;

public class SelctPictureFragment extends BaseFragment implements View.OnClickListener{
    public SelctPictureFragment() {
        super(R.layout.select_picture);
    }
    TextView take_picture,picture_list;
    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        take_picture = (TextView) view.findViewById(R.id.take_picture);
        picture_list = (TextView) view.findViewById(R.id.picture_list);
        View cancel =  view.findViewById(R.id.picture_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel finishes the activity without reporting any code.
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
                // The reported code depends on the button's current label: "视频" reports 3, and any
                // other label reports 1.
                if (take_picture.getText().toString().trim().equals("视频")){
                    callBack.onDestroyCall(3);
                    getActivity().finish();
                }else {
                    callBack.onDestroyCall(1);
                    getActivity().finish();
                }
                break;
            case R.id.picture_list:
                // When the label is "照片", the first tap only relabels the buttons to "相册" and "拍照"
                // and stays open. The next tap then reports 2, and take_picture then reports 1.
                if (picture_list.getText().toString().trim().equals("照片")){
                    picture_list.setText("相册");
                    take_picture.setText("拍照");
                }else {
                    callBack.onDestroyCall(2);
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement FragmentCaLLBack; otherwise this cast throws
        // ClassCastException when the fragment attaches.
        callBack = (FragmentCaLLBack)getActivity();
    }
}
