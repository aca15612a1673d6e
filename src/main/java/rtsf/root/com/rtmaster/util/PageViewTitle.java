/*
 * Fills a ViewPager with two inflated title pages and blocks swiping, so pages change only through
 * taps on titles. On page 0, tapping the second title moves to page 1; on page 1, tapping the
 * first title returns to page 0. The other filled titles only log their tag, which is the page
 * index. titles needs at least two entries, or get throws IndexOutOfBoundsException.
 */
package rtsf.root.com.rtmaster.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BasePageAdapter;

/**
 * Builds a two-page title strip in the ViewPager v, in which the page at index 0 shows titles 0
 * and 1 at the right, and the page at index 1 shows them at the left.
 */
public class PageViewTitle {
    public ViewPager initTile(final Context context, View v, ArrayList<String> titles) {
        final ViewPager titlePage = (ViewPager) v;
        //---标题ViewPager设置
       ArrayList<View> contents = new ArrayList<>();
        for (int con = 0; con < 2; con++) {
            // Inflated with a null parent, so the root's layout params from XML are not applied.
            View content = LayoutInflater.from(context).inflate(R.layout.view_page_title, null);
            TextView textView0 = (TextView) content.findViewById(R.id.title_name_0);
            TextView textView1 = (TextView) content.findViewById(R.id.title_name_1);
            TextView textView2 = (TextView) content.findViewById(R.id.title_name_2);
            if (con == 0) {
                textView0.setText("");
                textView0.setTag(con);
                textView1.setTag(con);
                textView2.setTag(con);
                textView1.setText(titles.get(0));
                textView2.setText(titles.get(1));
                textView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("", "tag=" + view.getTag());
                    }
                });
                textView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("", "tag=" + view.getTag());
                        // Page 1 shows the same two titles shifted one slot left: title 0 moves
                        // from slot 1 to slot 0, and title 1 from slot 2 to slot 1.
                        titlePage.setCurrentItem(1);
                    }
                });
            } else {
                textView0.setTag(con);
                textView1.setTag(con);
                textView2.setTag(con);
                textView0.setText(titles.get(0));
                textView1.setText(titles.get(1));
                textView2.setText("");
                textView0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("", "tag=" + view.getTag());
                        titlePage.setCurrentItem(0);
                    }
                });
                textView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("", "tag=" + view.getTag());
                    }
                });
            }
            contents.add(content);
        }
        titlePage.setAdapter(new BasePageAdapter(contents));

        // ViewPager raises values below 1 to 1, so the neighbouring page is still kept alive.
        titlePage.setOffscreenPageLimit(0);
        titlePage.setPageMargin(context.getResources().getDimensionPixelSize(R.dimen.page_margin));
        // Returning true for every touch keeps ViewPager's own touch handling from running, so
        // drags never swipe pages; setCurrentItem calls from the title listeners still switch
        // them.
        titlePage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return titlePage;
    }
}
