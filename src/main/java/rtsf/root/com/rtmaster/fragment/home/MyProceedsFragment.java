/*
 * Shows a three-tab income history screen. Three title buttons sit above a ViewPager, and each of
 * its three pages holds a pull-to-refresh list fed from the same income history endpoint with
 * types 1 to 3. Tabs and pages stay in step through the shared selectedId field: a click dims the
 * old tab, lights the clicked one and moves the pager, while a swipe reaches onPageSelected and
 * does the same from the page side. The adapter's setPrimaryItem swaps page backgrounds through
 * currentPage, and getView turns one JSON record into a list row.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.limxing.xlistview.view.XListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BasePageAdapter;
import rtsf.root.com.rtmaster.base.OrderListParent;
import rtsf.root.com.rtmaster.util.ListViewPage;

public class MyProceedsFragment extends OrderListParent implements View.OnClickListener{
    private View currentView;
    private ViewPager itemViewPager;
    /**
     * Page view that last got the selected background, so the next setPrimaryItem call can restore
     * the unselected one; null until the first call.
     */
    private View currentPage=null;
    /**
     * Id of the tab shown as selected. It starts at btn_install_info because the pager starts on
     * page 0. Every tab switch first dims the view with this id, so it must always name one of the
     * three title buttons.
     */
    private int selectedId=R.id.btn_install_info;

    public MyProceedsFragment(){
        super(R.layout.myproceeds);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        currentView=view;

        bindTitle(view);

        itemViewPager=(ViewPager)view.findViewById(R.id.item_pager);

        ArrayList<View> contents = new ArrayList<View>();

        // One page per tab: page i asks the list endpoint for type i + 1, so tab 0 loads type 1,
        // tab 1 type 2 and tab 2 type 3, each with the same "desc" argument.
        for(int i=0;i<3;i++) {
            View content = LayoutInflater.from(getActivity()).inflate(R.layout.item_view_pager_content, null);
            XListView listView = (XListView) content.findViewById(R.id.item_listview);

            PtrClassicFrameLayout ptrFrame = (PtrClassicFrameLayout) content.findViewById(R.id.ultra_ptr_frame);

            // The list page is given this fragment and R.layout.proceeds_list; getView below
            // inflates whichever layout id it is handed.
            ListViewPage listViewPage = new ListViewPage(activity, listView, ptrFrame, this,
                    R.layout.proceeds_list);
            listViewPage.setPostUrl("/mobile/incomeHistory/lists", i + 1, "desc");

            contents.add(content);
        }


        BasePageAdapter basePageAdapter=new BasePageAdapter(contents,null){
            @Override
            public void setPrimaryItem(ViewGroup container,int position,Object object){
                // ViewPager can call this again for the page already primary. Restoring the old
                // page first and then lighting the new one leaves one highlighted page either way.
                if(currentPage!=null){
                    currentPage.setBackground(getResources().getDrawable(R.drawable.bg_view_page_false));
                }
                View view=(View)object;
                view.setBackground(getResources().getDrawable(R.drawable.bg_view_page));
                currentPage=view;
            }
        };

        itemViewPager.setAdapter(basePageAdapter);

        // ViewPager raises a limit below one to one, so the neighbouring pages stay attached.
        itemViewPager.setOffscreenPageLimit(0);

        itemViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));

        itemViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions 0, 1 and 2 map to btn_install_info, btn_update_info and btn_back_info,
                // the same order onClick uses for setCurrentItem; any other position changes
                // nothing.
                switch (position) {
                    case 0: {
                        TextView textView = (TextView) currentView.findViewById(selectedId);
                        textView.setTextColor(getResources().getColor(R.color.c_B4B4B4));
                        textView.setBackground(null);

                        textView = (TextView) currentView.findViewById(R.id.btn_install_info);
                        textView.setBackground(getResources().getDrawable(R.drawable.bg_title));
                        textView.setTextColor(getResources().getColor(R.color.c_ffffff));

                        selectedId = R.id.btn_install_info;
                        break;
                    }
                    case 1: {
                        TextView textView = (TextView) currentView.findViewById(selectedId);
                        textView.setTextColor(getResources().getColor(R.color.c_B4B4B4));
                        textView.setBackground(null);

                        textView = (TextView) currentView.findViewById(R.id.btn_update_info);
                        textView.setBackground(getResources().getDrawable(R.drawable.bg_title));
                        textView.setTextColor(getResources().getColor(R.color.c_ffffff));

                        selectedId = R.id.btn_update_info;
                        break;
                    }
                    case 2: {
                        TextView textView = (TextView) currentView.findViewById(selectedId);
                        textView.setTextColor(getResources().getColor(R.color.c_B4B4B4));
                        textView.setBackground(null);

                        textView = (TextView) currentView.findViewById(R.id.btn_back_info);
                        textView.setBackground(getResources().getDrawable(R.drawable.bg_title));
                        textView.setTextColor(getResources().getColor(R.color.c_ffffff));

                        selectedId = R.id.btn_back_info;
                        break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    protected void bindTitle(View view){
        View btn_install_info=view.findViewById(R.id.btn_install_info);
        btn_install_info.setOnClickListener(this);

        View btn_update_info=view.findViewById(R.id.btn_update_info);
        btn_update_info.setOnClickListener(this);

        View btn_back_info=view.findViewById(R.id.btn_back_info);
        btn_back_info.setOnClickListener(this);
    }

    /**
     * Fields are read in the order income, title, create_time, mobile, and a missing key throws at
     * that point. For a record without create_time, income and title are filled, create_time and
     * mobile keep their layout text, and the row is still returned.
     */
    @Override
    public View getView(int index, JSONObject data, int viewId){
        View content = LayoutInflater.from(getActivity()).inflate(viewId, null);

        try {
            TextView view = (TextView) content.findViewById(R.id.income);
            view.setText(data.getString("income"));

            view = (TextView) content.findViewById(R.id.income_title);
            view.setText(data.getString("title"));

            view = (TextView) content.findViewById(R.id.create_time);
            view.setText(data.getString("create_time"));

            view = (TextView) content.findViewById(R.id.mobile);
            view.setText( data.getString("mobile"));
        }catch (JSONException e){
            e.printStackTrace();
        }

        return content;
    }

    /**
     * The clicked view is cast to TextView, which holds for the three buttons bindTitle registers.
     * selectedId is updated before the pager moves, so onPageSelected only dims and relights the
     * same tab. For example, tapping btn_update_info on page 0 dims btn_install_info here and
     * lights btn_update_info, and the move to page 1 leaves that state as it is.
     */
    @Override
    public void onClick(View v) {
        TextView textView=(TextView)currentView.findViewById(selectedId);
        textView.setTextColor(getResources().getColor(R.color.c_B4B4B4));
        textView.setBackground(null);

        textView=(TextView)v;
        textView.setBackground(getResources().getDrawable(R.drawable.bg_title));
        textView.setTextColor(getResources().getColor(R.color.c_ffffff));
        
        selectedId=v.getId();
        
        switch (v.getId()){
            case R.id.btn_install_info :
                itemViewPager.setCurrentItem(0);
                break;
            case R.id.btn_update_info:
                itemViewPager.setCurrentItem(1);
                break;
            case R.id.btn_back_info:
                itemViewPager.setCurrentItem(2);
                break;
        }
    }
}
