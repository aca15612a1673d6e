package rtsf.root.com.rtmaster.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileUtil {
    /**
     * Must match a provider authority declared in the manifest, or FileProvider.getUriForFile
     * fails.
     */
    private static final String AUTHORITY = "rtsf.root.com.rtmaster.fileprovider";

    /**
     * 应用缓存目录里的文件（拍照、裁剪的输出），如 "rtpic.jpg"
     */
    public static Uri getCacheUri(Context context, String fileName) {
        return getUriForFile(context, new File(context.getCacheDir(), fileName));
    }

    /**
     * AndroidN以及更高的版本用FileProvider的content://，否则file://
     */
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }
}
