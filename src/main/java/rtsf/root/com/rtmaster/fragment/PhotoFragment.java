/*
 * Lets the user take a photo or pick one from the album, and passes the chosen file path to
 * ShowPhotoFragment. The camera button switches to a ShowPhotoFragment given an empty path. The
 * album button checks storage permission and opens the picker with this fragment as its listener.
 * Results come back through onImagePickComplete for album picks, through onActivityResult with
 * request code 998 for camera captures, and through onRequestPermissionsResult, which resumes the
 * camera or album once the needed grant is given. Each of the first two caches the file-scheme URI
 * on the activity before switching pages, and only when the file exists.
 */
package rtsf.root.com.rtmaster.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.List;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import rtsf.root.com.rtmaster.fragment.home.UpdatePhotoFragment;

/**
 * 拍照或者使用相册界面
 */
public class PhotoFragment extends UpdatePhotoFragment implements AndroidImagePicker.OnImagePickCompleteListener {

    public PhotoFragment() {
        super(R.layout.menu_photo);
    }
    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        takePicture(view);
    }

    protected void takePicture(View view){
        View take = view.findViewById(R.id.photo_take);
        take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On every SDK level the camera button opens ShowPhotoFragment with an empty path,
                // with no permission check at this point.
                ShowPhotoFragment fragment;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    fragment = new ShowPhotoFragment("");
                } else{
                 fragment = new ShowPhotoFragment("");
                }
                ((MenuActivity) activity).replaceFragmentAllowingStateLoss(fragment);
            }
        });
        View pic = view.findViewById(R.id.photo_picture);
        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //从相册里选取图片
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // If the permission is missing, requestCameraPermission asks for it and
                    // returns false, and the album is then opened from case 2 of
                    // onRequestPermissionsResult.
                    if (requestCameraPermission(2)) {
                        openPic(PhotoFragment.this);
                    }
                }else{
                    openPic(PhotoFragment.this);
                }
            }
        });

    }

    @Override
    public void onImagePickComplete(List<ImageItem> items) {
        // Only the first picked item is used. A null or empty list, or a path whose file does not
        // exist, leaves the page unchanged and the listener still registered.
        if (items != null && items.size() > 0) {
            ImageItem item = items.get(0);
            ImageDownloader.Scheme scheme = ImageDownloader.Scheme.FILE;
            String pathU = scheme.wrap(item.path);
            activity.addCache(pathU);
            File file = new File(item.path);
            if (file.exists()) {
                ShowPhotoFragment fragment = new ShowPhotoFragment(item.path);
                ((MenuActivity) activity).replaceFragmentAllowingStateLoss(fragment);
                // The listener is removed only after a successful hand-off, so later picks no
                // longer reach this fragment.
                AndroidImagePicker.getInstance().deleteOnImagePickCompleteListener(this);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 998 is the request code passed to openCamera in onRequestPermissionsResult. The photo
        // path is read from the picker's current photo path, not from the returned intent, and it
        // is used whenever that file exists.
        if(requestCode==998){
            ImageItem item = new ImageItem(AndroidImagePicker.getInstance().getCurrentPhotoPath(),"",-1);
            ImageDownloader.Scheme scheme = ImageDownloader.Scheme.FILE;
            File file  = new File(item.path);
            if(file.exists()){
                String pathU = scheme.wrap(item.path);
                activity.addCache(pathU);
                ShowPhotoFragment fragment = new ShowPhotoFragment(item.path );
                // This path uses replaceFragment, whereas the album path uses
                // replaceFragmentAllowingStateLoss.
                activity.replaceFragment(fragment);
            }
        }
    }

    /**
     * Left empty, so nothing is uploaded from this page.
     */
    @Override
    protected void submitPhoto(Bitmap bitmap, int photo_type) {
    }

    @Override
    protected boolean requestCameraPermission(int photo_type) {
        // The album (type 2) checks WRITE_EXTERNAL_STORAGE, the camera CAMERA; both are requested,
        // with the photo type as the request code.
        if (ContextCompat.checkSelfPermission(activity, photo_type == 2 ? Manifest.permission.WRITE_EXTERNAL_STORAGE : Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    photo_type);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            // Case 1 opens the camera with request code 998 once the first result is granted;
            // onActivityResult handles that code.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    openCamera(998);
                }
                break;
            case 2:
                // The album goes on when the second result, WRITE_EXTERNAL_STORAGE, is granted.
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                    openPic(PhotoFragment.this);
                }
                break;
        }
    }
}
