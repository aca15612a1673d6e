/*
 * Hosts three order lists, one per tab, each a child fragment placed in its own container, plus a
 * top-right menu whose date-range dialog filters the visible list. A tab click, through onClick or
 * the homeButtonListen callback, hides the child named by currentFragment, then shows or lazily
 * creates the new one, and only then updates currentFragment, so the hide targets the old tab. The
 * menu and the dialog reach the child from getCurrentFragment through MyOrderCalendarInterface, so
 * that child must implement it. The dialog's two calendars report picks back through
 * onDateSelected, keyed by their tag.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.ArrayList;
import java.util.Date;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.base.BasePageAdapter;
import rtsf.root.com.rtmaster.listen.HomeButtonListen;
import rtsf.root.com.rtmaster.listen.MyOrderCalendarInterface;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;

public class MyOrderFragment extends BaseFragment implements View.OnClickListener,OnDateSelectedListener {
    /**
     * View id of the tab whose child is shown; getCurrentFragment and onActivityResult map it to
     * one of the three child fields.
     */
    private int currentFragment= R.id.btn_install_info;
    /**
     * View id of the tab drawn as selected; onClick uses it to restore the previous tab's plain
     * look.
     */
    private int selectedTabText=R.id.btn_install_info;
    private BaseFragment installInfo;
    private BaseFragment backInfo;
    private BaseFragment updateInfo;
    /**
     * Passed to every child through createFragment.
     */
    private int pageType=1;
    private View currentView;
    private String orderMethod="desc";
    /**
     * Index matches the tag each calendar is given: 0 for the start date, 1 for the end date.
     */
    private MaterialCalendarView[] calendarViews=new MaterialCalendarView[2];
    private ViewPager viewPager;
    /**
     * Content view of the open date-range dialog; onDateSelected writes the picked dates into its
     * two title views.
     */
    private View dialog;
    /**
     * One list shared by all three children, filled with the two sub-tab titles in initPage.
     */
    ArrayList<String> titles=new ArrayList<>();

    public MyOrderFragment() {
        super(R.layout.myorder);
    }

    public HomeButtonListen homeButtonListen;

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        currentView=view;
        // The install list is created here and becomes the first shown tab; the other two are
        // built on their first click.
        InstallInfoListFragment info=new InstallInfoListFragment();
        info.setPageType(1);
        titles.add("进行中");
        titles.add("已完成");
        info.setTitles(titles);
        info.setOrderMethod(orderMethod);
        installInfo=info;
        createFragment(info, R.id.btn_install_info);
        view.findViewById(R.id.btn_install_info);
        view.findViewById(R.id.btn_update_info);
        view.findViewById(R.id.btn_back_info);


        LinearLayout layout=(LinearLayout)view.findViewById(R.id.home_message);
        // Does the same child switching as onClick but leaves tab styling alone; hideFragment
        // again runs before currentFragment moves to the new id.
        homeButtonListen=new HomeButtonListen() {
            @Override
            public void setButtonCode(View v) {
                if(v.getId()== currentFragment){
                    return;
                }
                switch (v.getId()){
                    case R.id.btn_install_info:
                        hideFragment();
                        showFragment(installInfo);
                        break;
                    case R.id.btn_back_info:
                        hideFragment();
                        if(backInfo==null) {
                            backInfo = new BackInfoListFragment();
                            ((BackInfoListFragment)backInfo).setTitles(titles);
                            createFragment(backInfo, v.getId());
                        }else{
                            showFragment(backInfo);
                        }
                        break;
                    case R.id.btn_update_info:
                        hideFragment();
                        if(updateInfo==null) {
                            updateInfo = new UpdateInfoListFragment();
                            ((UpdateInfoListFragment)updateInfo).setTitles(titles);
                            createFragment(updateInfo, v.getId());
                        }else{
                            showFragment(updateInfo);
                        }
                        break;
                }
                currentFragment=v.getId();
            }
        };
    }

    /**
     * Null until initPage has run.
     */
    public HomeButtonListen getHomeButtonListen(){
        return homeButtonListen;
    }

    /**
     * Wires the dialog's two titles to the pager: each click highlights itself, greys the other,
     * and turns to page 0 (start calendar) or page 1 (end calendar).
     */
    protected void initCalendarTitle(View view){
        final TextView title_name_1=(TextView)view.findViewById(R.id.title_name_1);
        final TextView title_name_2=(TextView)view.findViewById(R.id.title_name_2);
        title_name_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackground(getResources().getDrawable(R.drawable.bg_viewpager_title));
                ((TextView)v).setTextColor(getResources().getColor(R.color.c_ffffff));
                title_name_2.setBackground(null);
                title_name_2.setTextColor(getResources().getColor(R.color.c_FFB4B4B4));
                viewPager.setCurrentItem(0);
            }
        });
        title_name_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackground(getResources().getDrawable(R.drawable.bg_viewpager_title));
                ((TextView)v).setTextColor(getResources().getColor(R.color.c_ffffff));
                title_name_1.setBackground(null);
                title_name_1.setTextColor(getResources().getColor(R.color.c_FFB4B4B4));
                viewPager.setCurrentItem(1);
            }
        });
    }

    /**
     * Each tab id has its own container, so replace only swaps out that tab's previous child; an
     * id outside the three commits an empty transaction.
     */
    public void createFragment(BaseFragment baseFragment, int id){
        FragmentManager fragmentManager=this.getFragmentManager();
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        switch (id){
            case R.id.btn_install_info:
                baseFragment.setPageType(pageType);
                fragmentTransaction.replace(R.id.install_info_fragment,baseFragment);
                break;
            case R.id.btn_back_info:
                baseFragment.setPageType(pageType);
                fragmentTransaction.replace(R.id.back_info_fragment,baseFragment);
                break;
            case R.id.btn_update_info:
                baseFragment.setPageType(pageType);
                fragmentTransaction.replace(R.id.update_info_fragment,baseFragment);
                break;
        }
        fragmentTransaction.commit();
    }
    /**
     * Hides the child for currentFragment, so it must run before currentFragment is moved to the
     * new tab.
     */
    public void hideFragment(){
        FragmentManager fragmentManager=this.getFragmentManager();
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        fragmentTransaction.hide(getCurrentFragment());
        fragmentTransaction.commit();
    }
    public void showFragment(BaseFragment baseFragment){
        FragmentManager fragmentManager=this.getFragmentManager();
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        fragmentTransaction.show(baseFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {

        if(v.getId()== currentFragment){
            return;
        }
        // Padding is saved before setBackground and put back after, since a new background
        // drawable can replace the view's padding.
        int top=v.getPaddingTop();
        int left=v.getPaddingLeft();
        int right=v.getPaddingRight();
        int bottom=v.getPaddingBottom();
        ((TextView)v).setTextColor(getResources().getColor(R.color.c_474747));
        v.setBackground(getResources().getDrawable(R.drawable.btn_shadow));
        v.setPadding(left,top,right,bottom);
        // Un-highlights the previously selected tab before selectedTabText moves to the clicked
        // one.
        TextView tv=(TextView)currentView.findViewById(selectedTabText);
        tv.setTextColor(getResources().getColor(R.color.c_999999));
        tv.setBackground(null);
        selectedTabText=v.getId();
        switch (v.getId()){
            case R.id.btn_install_info:
                hideFragment();
                showFragment(installInfo);
                break;
            case R.id.btn_back_info:
                hideFragment();
                if(backInfo==null) {
                    backInfo = new BackInfoListFragment();
                    ((BackInfoListFragment)backInfo).setTitles(titles);
                    createFragment(backInfo, v.getId());
                }else{
                    showFragment(backInfo);
                }
                break;
            case R.id.btn_update_info:
                hideFragment();
                if(updateInfo==null) {
                    updateInfo = new UpdateInfoListFragment();
                    ((UpdateInfoListFragment)updateInfo).setTitles(titles);
                    createFragment(updateInfo, v.getId());
                }else{
                    showFragment(updateInfo);
                }
                break;
        }
        currentFragment=v.getId();
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // The month is shifted by one for display, so a CalendarDay with year Y, month 4 and day 9
        // becomes "Y-5-9"; the same string goes to the child and to the dialog title.
        String selectedDate=date.getYear()+"-"+(date.getMonth()+1)+"-"+date.getDay();
        // The tag set in openDateRangeDialog tells which end of the range changed: 0 for the
        // start, anything else for the end.
        Integer tag = (Integer)widget.getTag();
        ((MyOrderCalendarInterface) getCurrentFragment()).onChangeDate(selectedDate, tag);
        if(tag==0){
            TextView startTime=(TextView)dialog.findViewById(R.id.title_name_1);
            startTime.setText("开始日期:"+selectedDate);
        }else{
            TextView endTime=(TextView)dialog.findViewById(R.id.title_name_2);
            endTime.setText("结束日期:"+selectedDate);
        }
    }

    @Override
    public void titleRightClick(View v) {
        Log.i("adasdada","titleRightClick: popup");
        View view= LayoutInflater.from(getActivity()).inflate(R.layout.myorderfragment_popupwindow,null);
        // Fixed popup of 370 by 240 pixels; the true flag makes it focusable.
        final PopupWindow popupWindow=new PopupWindow(view,370,240,true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        WindowManager.LayoutParams lp=getActivity().getWindow().getAttributes();
        // The activity window is dimmed to 40% opacity while the menu is open; the dismiss
        // listener below sets it back to full.
        lp.alpha=0.4f;
        getActivity().getWindow().setAttributes(lp);
        popupWindow.showAtLocation(v, Gravity.TOP|Gravity.RIGHT,0,160);

        // Asks the current child to clear its calendar selection, then closes the menu.
        view.findViewById(R.id.qingchushaxuan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyOrderCalendarInterface)getCurrentFragment()).clearCalendar();
                popupWindow.dismiss();
            }
        });

        // Opens the date-range dialog, then closes this menu; the dimming is undone by the dismiss
        // listener.
        view.findViewById(R.id.shijianxuanzei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDateRangeDialog();
                popupWindow.dismiss();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp=getActivity().getWindow().getAttributes();
                lp.alpha=1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Returns null for a tab whose child hasn't been created yet, or for an id outside the three
     * tabs.
     */
    protected BaseFragment getCurrentFragment(){
        BaseFragment bf=null;
        switch(currentFragment){
            case R.id.btn_install_info:
                bf=installInfo;
                break;
            case R.id.btn_back_info:
                bf=backInfo;
                break;
            case R.id.btn_update_info:
                bf=updateInfo;
                break;
        }
        return bf;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results are forwarded only to the child now shown; hidden children don't receive them.
        switch(currentFragment){
            case R.id.btn_install_info:
                installInfo.onActivityResult(requestCode, resultCode, intent);
                break;
            case R.id.btn_back_info:
                backInfo.onActivityResult(requestCode, resultCode, intent);
                break;
            case R.id.btn_update_info:
                updateInfo.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    private void openDateRangeDialog(){
        View title=currentView.findViewById(R.id.title_menu);
        // The dialog is anchored to the title bar. Any dismissal, by the confirm button or
        // otherwise, tells the current child to reload with its dates.
        final BackgroundDarkPopupWindow popupWindow=DialogUtil.openDialogReturnWindow(activity,title,R.layout.myorder_calendar,Gravity.TOP);
        dialog=popupWindow.getContentView();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ((MyOrderCalendarInterface) getCurrentFragment()).refreshData();
            }
        });

        Button calendar_sure=(Button) dialog.findViewById(R.id.calendar_sure);
        calendar_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        viewPager=(ViewPager) dialog.findViewById(R.id.myorder_calendar_pager);
        // Starts empty; the two delayed tasks below each add one calendar page, and the adapter is
        // notified after each add.
        final ArrayList<View> contents=new ArrayList();
        final BasePageAdapter basePageAdapter=new BasePageAdapter(contents);
        viewPager.setAdapter(basePageAdapter);
        initCalendarTitle(dialog);

        // The start calendar is added at 5 ms and the end one at 1000 ms, so page 0 is the start
        // and page 1 is the end, matching the titles' setCurrentItem calls.
        dialog.postDelayed(new Runnable() {
            @Override
            public void run() {
                View content= LayoutInflater.from(getActivity()).inflate(R.layout.dialog_calendar,null);
                calendarViews[0]=(MaterialCalendarView)content.findViewById(R.id.calendarView);
                calendarViews[0].setTag(0);
                calendarViews[0].state().edit().setMinimumDate(new Date());
                calendarViews[0].setOnDateChangedListener(MyOrderFragment.this);
                contents.add(content);
                basePageAdapter.notifyDataSetChanged();

                ((MyOrderCalendarInterface) getCurrentFragment()).openCalendar(calendarViews[0], null);
                // The child is handed the start calendar first, with the end slot null, so it can
                // restore its own selection; that selection is then read back into the start
                // title.
                CalendarDay startDate=calendarViews[0].getSelectedDate();
                if(startDate!=null){
                    TextView startTime=(TextView)dialog.findViewById(R.id.title_name_1);
                    startTime.setText("开始日期:"+startDate.getYear()+"-"+(startDate.getMonth()+1)+"-"+startDate.getDay());
                }
            }
        },5);

        dialog.postDelayed(new Runnable() {
            @Override
            public void run() {
                View content= LayoutInflater.from(getActivity()).inflate(R.layout.dialog_calendar,null);
                calendarViews[1]=(MaterialCalendarView)content.findViewById(R.id.calendarView);
                calendarViews[1].setTag(1);
                calendarViews[1].state().edit().setMinimumDate(new Date());
                calendarViews[1].setOnDateChangedListener(MyOrderFragment.this);
                contents.add(content);
                basePageAdapter.notifyDataSetChanged();

                ((MyOrderCalendarInterface) getCurrentFragment()).openCalendar(null, calendarViews[1]);
                // Same as the start page, with the calendar in the second slot and the result
                // written to the end-date title.
                CalendarDay endDate=calendarViews[1].getSelectedDate();
                if(endDate!=null){
                    TextView endTime=(TextView)dialog.findViewById(R.id.title_name_2);
                    endTime.setText("结束日期:"+endDate.getYear()+"-"+(endDate.getMonth()+1)+"-"+endDate.getDay());
                }
            }
        },1000);

    }
}
