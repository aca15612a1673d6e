/*
 * Shows a list of choices in a popup. The constructor inflates the list layout, binds the given
 * items through PopwindowListAdapter and sizes the window. showPopupWindow toggles the popup below
 * an anchor view, and tapping an item passes that row's displayed text and position to the
 * registered OnPopwindowChooseListener.
 */
package rtsf.root.com.rtmaster.updateapp.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.updateapp.adapter.PopwindowListAdapter;

/**
 * 选择PopupWindow
 */
public class ChoosePopWindow extends PopupWindow {
    private View convertView;
    private ListView listView;
    private PopwindowListAdapter adapter;
    /**
     * Must be set through setOnPopwindowChooseListener before any item is tapped, because the
     * click handler calls it without a null check.
     */
    private OnPopwindowChooseListener listener;

    public ChoosePopWindow(Activity context, List<Integer> list, int resourceId, int width) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.layout_popwindow, null);
        setContentView(convertView);
        listView = (ListView) convertView.findViewById(R.id.lv_poplist);
        adapter = new PopwindowListAdapter(context, list);
        listView.setAdapter(adapter);
        listView.setBackgroundResource(resourceId);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The text is read from the row view's tag, so the adapter's rows must carry a
                // PopwindowListAdapter.ViewHolder as their tag.
                Log.i("bgdfgfdfgdfgs", "onItemClick: " + ((PopwindowListAdapter.ViewHolder)view.getTag()).tvContent.getText());
                listener.onPopClickListener(((PopwindowListAdapter.ViewHolder)view.getTag()).tvContent.
                        getText().toString(), position);
            }
        });
        // 设置弹出窗体的宽
        this.setWidth(width);
        // 设置弹出窗体的高
        this.setHeight(360);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // A PopupWindow dismisses on outside touches only when it has a background drawable, which
        // is why the transparent ColorDrawable is installed below.
        this.setOutsideTouchable(true);
        // 刷新状态
        this.update();
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x00ffffff);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }

    public void showPopupWindow(final View view) {
        if (!this.isShowing()) {
            // Shifts the popup right by half the anchor's layout width: a 200 px wide anchor gives
            // a 100 px offset, while MATCH_PARENT (-1) gives 0 by integer division.
            this.showAsDropDown(view, view.getLayoutParams().width / 2, 0);
        } else {
            this.dismiss();
        }
    }

    public void setOnPopwindowChooseListener(OnPopwindowChooseListener listener) {
        this.listener = listener;
    }

    public interface OnPopwindowChooseListener {
        void onPopClickListener(String content, int position);
    }
}
