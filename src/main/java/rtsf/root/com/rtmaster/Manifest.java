/*
 * Holds one custom permission string constant under the app's package.
 */
package rtsf.root.com.rtmaster;

public final class Manifest {
  public static final class permission {
    public static final String rtmaster="getui.permission.GetuiService.rtsf.root.com.rtmaster";
  }
}
