/*
 * Reads login values from the LOGIN_STATUS shared preferences; the token is cached in a static
 * field once a non-null value is read, while other keys are read fresh on each call.
 */
package rtsf.root.com.rtmaster.util;

import android.content.Context;

public class LoginInfo {
    private static String Token = null;

    public static String getToken(Context context) {
        if (Token == null) {
            Token = context.getSharedPreferences("LOGIN_STATUS", Context.MODE_PRIVATE).getString("token", null);
        }
        return Token;
    }


    public static String getCacheString(Context context, String key) {
        return context.getSharedPreferences("LOGIN_STATUS", Context.MODE_PRIVATE).getString(key, null);
    }

}
