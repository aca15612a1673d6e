/*
 * Empty FileProvider subclass; all its file-sharing behaviour comes from FileProvider.
 */
package rtsf.root.com.rtmaster.util;

import android.support.v4.content.FileProvider;

public class UtilsProvider extends FileProvider {
}
