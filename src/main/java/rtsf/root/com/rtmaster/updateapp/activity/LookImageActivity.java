/*
 * Shows the image URLs from the "photos" extra as swipeable pages, starting at the "current_item"
 * page, with a "position/total" counter above them; tapping any image closes the screen. One
 * ImageView is built for each URL before the pager exists, each filled later by its own
 * ImageAsyncTask, and the finished list of views is handed to a BasePageAdapter on the ViewPager.
 */
package rtsf.root.com.rtmaster.updateapp.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.base.BasePageAdapter;
import rtsf.root.com.rtmaster.listen.ImageAsyncTaskResult;
import rtsf.root.com.rtmaster.util.ImageAsyncTask;

/**
 * 看大图："photos" 里的图片地址逐页显示，从第 "current_item" 张开始，点图片关闭。
 */
public class LookImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_image);
        final ArrayList<String> photos = getIntent().getStringArrayListExtra("photos");
        final TextView count = (TextView) findViewById(R.id.look_image_count);
        ArrayList<View> pages = new ArrayList<>();
        for (String url : photos) {
            final ImageView image = new ImageView(this);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // One load task per page is started right away, whether or not that page is ever
            // shown; the callback fills only this page's own image.
            new ImageAsyncTask(new ImageAsyncTaskResult() {
                @Override
                public void imageAsyncTaskResult(Bitmap bmp) {
                    image.setImageBitmap(bmp);
                }
            }).execute(url);
            pages.add(image);
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.look_image_pager);
        viewPager.setAdapter(new BasePageAdapter(pages));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // position is 0-based, so with 5 photos, selecting position 2 shows "3/5".
                count.setText((position + 1) + "/" + photos.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // A missing extra starts on the first page.
        int current = getIntent().getIntExtra("current_item", 0);
        viewPager.setCurrentItem(current);
        // The counter is also set here because selecting the page that is already current (such as
        // item 0) may not fire onPageSelected.
        count.setText((current + 1) + "/" + photos.size());
    }
}
