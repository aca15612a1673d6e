/*
 * BaseAdapter over a list of strings that only sets the row count and getItem. Each row is built
 * by the owning fragment's getView(position, layoutId), and a plain inflated layoutId row is used
 * when that returns null. convertView is never reused, so every row is built again each time it is
 * shown.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import rtsf.root.com.rtmaster.base.BaseFragment;

/**
 * 行由所属fragment的 getView(position, layoutId) 生成, 它返回null时直接加载 layoutId
 */
public class ItemAdapter extends BaseAdapter {
    private Context context;
    private List<String> items;
    private BaseFragment bf;
    private int layoutId;

    public ItemAdapter(Context context, List<String> items, BaseFragment bf, int layoutId) {
        this.context = context;
        this.items = items;
        this.bf = bf;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so no recycled row is reused.
        View view = bf.getView(position, layoutId);
        if (view == null) {
            // Inflating against parent without attaching gives the row the list's layout params.
            view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        return view;
    }
}
