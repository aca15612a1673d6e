/*
 * Adapts a list of Integers for a list view: each new row inflates item_popwindow once and keeps
 * its text view in a ViewHolder stored as the row's tag, and a recycled row reuses that holder to
 * show the number at its new position.
 */
package rtsf.root.com.rtmaster.updateapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import rtsf.root.com.rtmaster.R;

/**
 * ChoosePopWindow 的列表, 每行显示一个数字, 行的tag是它的ViewHolder
 */
public class PopwindowListAdapter extends BaseAdapter {
    private Context context;
    private List<Integer> list;

    public PopwindowListAdapter(Context context, List<Integer> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder in its tag, so findViewById runs only once for
        // each inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_popwindow, parent, false);
            holder = new ViewHolder();
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The Integer is turned into text with String.valueOf, e.g. 12 shows "12".
        holder.tvContent.setText(String.valueOf(list.get(position)));
        return convertView;
    }

    public static class ViewHolder {
        public TextView tvContent;
    }
}
