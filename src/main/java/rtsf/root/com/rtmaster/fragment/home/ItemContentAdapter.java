/*
 * Adapts a JSONArray to a list by handing each element to a BaseFragment, which builds the row
 * view. getView checks the fragment's concrete class and passes a fourth argument of 0, 1, 2, 99
 * or 100 for the install, update, back, order and system list fragments. Any other fragment gets
 * the three-argument call. viewId and status are set only through the constructors.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.fragment.SystemFragment;

public class ItemContentAdapter extends BaseAdapter {
    private JSONArray items;
    private Context context;
    private JSONObject jsonObject;

    public void setItems(JSONArray items) {
        this.items = items;
    }

    public void setItem(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public ItemContentAdapter(Context context, JSONArray items) {
        this.items = items;
        this.context = context;

    }

    /**
     * Stays null with the two-argument constructor, and viewId and status then stay 0.
     */
    private BaseFragment bf;
    private int viewId;
    private int status;

    public ItemContentAdapter(Context context, JSONArray items, BaseFragment bf, int viewId) {
        this.items = items;
        this.bf = bf;
        this.context = context;
        this.viewId = viewId;
    }

    public ItemContentAdapter(Context context, JSONArray items, BaseFragment bf, int viewId, int status) {
        this.items = items;
        this.bf = bf;
        this.context = context;
        this.viewId = viewId;
        this.status = status;
    }


    @Override
    public int getCount() {
        // items must be non-null; the count is the array length.
        return items.length();
    }

    @Override
    public Object getItem(int position) {
        // A JSONException is only logged, and null is returned for that position.
        try {
            return items.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so the ids shift whenever setItems replaces the array.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i("ijsagdyug", "getView: " + position);
        Log.i("ijsagdyug", "getView: " + convertView);
        Log.i("ijsagdyug", "getView: " + parent);
        Log.i("ijsagdyug", "getView: " + bf);
        try {
            // The first matching class wins, so the order of these checks matters only if one of
            // these classes extends another.
            if (bf instanceof InstallInfoListFragment) {
                return bf.getView(position, items.getJSONObject(position), viewId, 0);
            }
            if (bf instanceof UpdateInfoListFragment) {
                return bf.getView(position, items.getJSONObject(position), viewId, 1);
            }
            if (bf instanceof BackInfoListFragment) {
                return bf.getView(position, items.getJSONObject(position), viewId, 2);
            }
            if(bf instanceof MyOrderInfoListFragment) {
                return bf.getView(position, items.getJSONObject(position), viewId, 99);
            }
            if(bf instanceof SystemFragment) {
                return bf.getView(position, items.getJSONObject(position), viewId, 100);
            }
            // Fragments not matched above use the three-argument overload, which takes no type
            // code.
            return bf.getView(position, items.getJSONObject(position), viewId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

}
