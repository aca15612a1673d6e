/*
 * Loads district records from the bundled Districts.xml asset into a static map grouped by the CID
 * attribute, then returns one group by key. getDistricts parses the asset lazily, on the first
 * call that finds the map empty, while holding the map's lock. parse clears the map before filling
 * it, so parsing again replaces the contents instead of adding to them.
 */
package rtsf.root.com.rtmaster.util;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class LoadDistricts {
    /**
     * Keyed by CID; each value holds one attribute map per District element, with CID, ID and
     * DistrictName, in document order.
     */
    public static final HashMap<String, List<HashMap<String, String>>> districts = new HashMap<>();
    public static void parse(InputStream in) throws Exception{
        districts.clear();
        XmlPullParser xpp = Xml.newPullParser();
        xpp.setInput(in, "UTF-8");
        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    HashMap<String, String> attr = new HashMap<>();
                    if (xpp.getName().equals("District")) {
                        String nameSpace = xpp.getNamespace();
                        String cid = xpp.getAttributeValue(nameSpace,"CID");
                        attr.put("CID",cid);
                        attr.put("ID",xpp.getAttributeValue(nameSpace,"ID"));
                        attr.put("DistrictName",xpp.getAttributeValue(nameSpace,"DistrictName"));
                        // Elements sharing a CID go into the same list; a missing CID attribute
                        // yields a null key, which HashMap accepts.
                        if (districts.containsKey(cid)){
                            List<HashMap<String, String>> list = districts.get(cid);
                            list.add(attr);
                        }else {
                            List<HashMap<String, String>> list = new ArrayList<>();
                            list.add(attr);
                            districts.put(cid,list);
                        }
                    }
                    break;
            }
            eventType = xpp.next();
        }
    }

    public static List<HashMap<String,String>> getDistricts(Context context,String key){
        synchronized (districts){
            // A failed parse is only printed; an empty map is retried on the next call, but a
            // partly filled one is kept.
            if (districts.isEmpty()){
                try (InputStream in = context.getAssets().open("Districts.xml")) {
                    parse(in);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns null when no district has this CID.
        return districts.get(key);
    }
}
