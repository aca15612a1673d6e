/*
 * Feeds a JSON array of message objects to a list view, one row per array entry, showing each
 * entry's "content" and "create_time" strings. The array is held by reference, so the owner either
 * changes it in place or hands over a new one with setItemList, then calls notifyDataSetChanged.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;

/**
 * 消息列表Adapter
 */
public class MessageAdapter extends BaseAdapter {
    private JSONArray itemList;
    private Context context;

    /**
     * Replaces the backing array; the list isn't redrawn until notifyDataSetChanged is called.
     */
    public void setItemList(JSONArray itemList){
        this.itemList=itemList;
    }
    public MessageAdapter(Context context, JSONArray itemList){
        this.itemList=itemList;
        this.context=context;
    }
    @Override
    public int getCount() {
        return itemList.length();
    }

    @Override
    public Object getItem(int position) {
        // Stays null when the entry at position isn't a JSON object; the exception is only logged.
        JSONObject jsonObject=null;
        try {
            jsonObject=itemList.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view= LayoutInflater.from(context).inflate(R.layout.message_list,null);
        TextView content=(TextView)view.findViewById(R.id.message_content);
        TextView date=(TextView)view.findViewById(R.id.message_time);
        // A new row is inflated on each call; if "create_time" is missing, the content text is
        // already set and only the time view keeps its layout text.
        try {
            JSONObject data=itemList.getJSONObject(position);
            content.setText(data.getString("content"));
            date.setText(data.getString("create_time"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }
}
