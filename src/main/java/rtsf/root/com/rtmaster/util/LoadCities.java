/*
 * Parses the Cities.xml asset and keeps the PID, ID and CityName attributes of each City element
 * in a static map from PID to that province's list of cities. getCities parses on first use,
 * holding the map's lock; parse can also be called directly with another stream, which replaces
 * the current contents.
 */
package rtsf.root.com.rtmaster.util;

import android.content.Context;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Caches City rows from the Cities.xml asset, grouped by province ID (the PID attribute), for the
 * whole process.
 */
public class LoadCities {
    public static final HashMap<String, List<HashMap<String, String>>> cities = new HashMap<>();

    public static void parse(InputStream in) throws Exception {
        // Clearing first makes a second parse replace the data instead of appending duplicates.
        cities.clear();
        XmlPullParser xpp = Xml.newPullParser();
        xpp.setInput(in, "UTF-8");
        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Only City start tags are read; other elements and all text are skipped.
            if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("City")) {
                String nameSpace = xpp.getNamespace();
                HashMap<String, String> attr = new HashMap<>();
                String pid = xpp.getAttributeValue(nameSpace, "PID");
                attr.put("PID", pid);
                attr.put("ID", xpp.getAttributeValue(nameSpace, "ID"));
                attr.put("CityName", xpp.getAttributeValue(nameSpace, "CityName"));
                // 同一省份的城市保持文件中的顺序
                List<HashMap<String, String>> list = cities.get(pid);
                if (list == null) {
                    list = new ArrayList<>();
                    cities.put(pid, list);
                }
                list.add(attr);
            }
            eventType = xpp.next();
        }
    }

    /**
     * 第一次使用时加载；没有该省份的城市时返回null
     */
    public static List<HashMap<String, String>> getCities(Context context, String key) {
        synchronized (cities) {
            // An empty map triggers a parse, so if the asset failed to load or held no City
            // elements, each later call tries again.
            if (cities.isEmpty()) {
                try {
                    InputStream in = context.getAssets().open("Cities.xml");
                    parse(in);
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The cached list itself is returned, so a caller that changes it changes the cache.
        return cities.get(key);
    }
}
