/*
 * PagerAdapter over views built in advance. It adds a page's view to the container when the pager
 * instantiates it and removes it when destroyed. Titles are optional.
 */
package rtsf.root.com.rtmaster.base;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager的适配器，页面就是传入的View列表（保留引用，添加页面后notifyDataSetChanged即可）
 */
public class BasePageAdapter extends PagerAdapter {
    private ArrayList<View> pages;
    private List<String> titles;

    public BasePageAdapter(ArrayList<View> pages) {
        this(pages, null);
    }

    public BasePageAdapter(ArrayList<View> pages, List<String> titles) {
        // Both lists are held by reference, so views added to the caller's list show up after
        // notifyDataSetChanged.
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity check matches a
        // key to its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pages.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * PagerTitleStrip显示的标题
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // When titles are given there must be at least as many as pages.
        return titles == null ? null : titles.get(position);
    }
}
