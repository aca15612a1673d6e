/*
 * Adapts a list of WuLiuEntity records to item_wuliu rows showing each record's description and
 * time. Row 0 is drawn as the current state, with green text and a green dot, and every other row
 * in grey. The adapter reads the list it was given, so changes to that list appear after
 * notifyDataSetChanged.
 */
package rtsf.root.com.rtmaster.wuliu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import rtsf.root.com.rtmaster.R;

/**
 * 物流跟踪时间线, 第一条是最新状态, 用绿色标出
 */
public class WuListAdapter extends BaseAdapter {
    private Context context;
    private List<WuLiuEntity> list;

    public WuListAdapter(Context context, List<WuLiuEntity> list) {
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
        // Positions serve as IDs, so a row's ID changes when records are inserted above it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and both colours are set again below on every call, so a
        // recycled first row does not stay green at another position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wuliu, parent, false);
        }
        WuLiuEntity entity = list.get(position);
        TextView contextText = (TextView) convertView.findViewById(R.id.tv_context);
        TextView time = (TextView) convertView.findViewById(R.id.tv_time);
        View dot = convertView.findViewById(R.id.v_dot);
        contextText.setText(entity.getContext());
        time.setText(entity.getTime());
        boolean latest = position == 0;
        contextText.setTextColor(latest ? Color.parseColor("#1aad19") : Color.parseColor("#666666"));
        dot.setBackgroundColor(latest ? Color.parseColor("#1aad19") : Color.parseColor("#cccccc"));
        return convertView;
    }
}
