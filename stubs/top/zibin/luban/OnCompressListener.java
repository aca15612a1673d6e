package top.zibin.luban;

import java.io.File;

/**
 * 替身：Luban 的 OnCompressListener，压缩开始、成功（新文件）、失败时被调（主线程）。
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
