/*
 * Maps fragment class names to their title and menuCode, parsed from an XML asset on the first
 * lookup and held in one static map shared by all callers. getMenu holds the map's lock for both
 * the load and the lookup, and hands back a copy so callers cannot alter the shared entries.
 */
package com.best.six.man.definedview.util;

import android.content.Context;
import android.util.Xml;

import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 页面的菜单表（assets/Menus.xml）：
 * &lt;Menus&gt;&lt;Menu class="fragment类名" title="标题" menuCode="1"/&gt;...&lt;/Menus&gt;
 */
public class LoadMenus {
    private static final HashMap<String, HashMap<String, String>> menus = new HashMap<>();

    private static void parse(InputStream in) throws Exception {
        // Clearing first means a repeated parse replaces the table instead of merging into it.
        menus.clear();
        XmlPullParser xpp = Xml.newPullParser();
        xpp.setInput(in, "UTF-8");
        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("Menu")) {
                HashMap<String, String> menu = new HashMap<>();
                menu.put("title", xpp.getAttributeValue(null, "title"));
                menu.put("menuCode", xpp.getAttributeValue(null, "menuCode"));
                // Keyed by the class attribute: a later Menu with the same class replaces the
                // earlier one, and a Menu without class is stored under a null key.
                menus.put(xpp.getAttributeValue(null, "class"), menu);
            }
            eventType = xpp.next();
        }
    }

    /**
     * 返回该fragment的 "title" 和 "menuCode"；表里没有时返回空的HashMap
     */
    public static HashMap<String, String> getMenu(String className, Context context) {
        synchronized (menus) {
            // An empty map means nothing has loaded yet; if the asset fails to load or contains no
            // Menu tags, each later call tries to load it again.
            if (menus.isEmpty()) {
                try {
                    InputStream in = context.getAssets().open("Menus.xml");
                    parse(in);
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            HashMap<String, String> menu = menus.get(className);
            // Copying the entry means changes the caller makes never reach the shared table.
            return menu == null ? new HashMap<String, String>() : new HashMap<>(menu);
        }
    }
}
