package android.support.v4.content;

/**
 * 替身：support-v4 的 FileProvider，交给 androidx.core 的 FileProvider（getUriForFile，
 * 仍读 android.support.FILE_PROVIDER_PATHS）。
 */
public class FileProvider extends androidx.core.content.FileProvider {
}
