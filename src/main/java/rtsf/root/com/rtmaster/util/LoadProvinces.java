/*
 * Loads province records from the bundled Provinces.xml asset into a static map keyed by province
 * ID. getProvinces and getData each parse the asset on the first call that finds the map empty,
 * while holding the map's lock. Both share one map, so whichever runs first loads it for the
 * other. parse clears the map before filling it.
 */
package rtsf.root.com.rtmaster.util;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class LoadProvinces {
    /**
     * Maps each Province element's ID to a map of its ID and ProvinceName attributes.
     */
    public static final HashMap<String,HashMap<String,String>> province = new HashMap<>();

    public static void parse(InputStream in) throws Exception{
        province.clear();
        XmlPullParser xpp = Xml.newPullParser();
        xpp.setInput(in, "UTF-8");
        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    HashMap<String, String> attr = new HashMap<>();
                    if (xpp.getName().equals("Province")) {
                        String nameSpace = xpp.getNamespace();
                        String id = xpp.getAttributeValue(nameSpace, "ID");
                        attr.put("ID", id);
                        attr.put("ProvinceName", xpp.getAttributeValue(nameSpace, "ProvinceName"));
                        // A repeated ID overwrites the earlier entry, so the last element with
                        // that ID wins.
                        province.put(id,attr);
                    }
                    break;
            }
            eventType = xpp.next();
        }
    }

    public static HashMap<String,HashMap<String,String>> getProvinces(Context context){
        synchronized (province){
            // A failed parse is only printed; if the map is still empty, the next call tries
            // again.
            if (province.isEmpty()){
                try (InputStream in = context.getAssets().open("Provinces.xml")) {
                    parse(in);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Hands back the live static map, so any change a caller makes is seen by every later
        // lookup.
        return province;
    }
    /**
     * The lookup is by province ID. Returns null for an unknown ID or when loading failed.
     */
    public static HashMap<String, String> getData(String id,Context context) {
        synchronized (province){
            if (province.isEmpty()){
                try (InputStream in = context.getAssets().open("Provinces.xml")) {
                    parse(in);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return province.get(id);
    }
}
