/*
 * Builds the list rows for several order, statement and message screens and wires each list to its
 * detail screen. getView picks a row layout by menuType: 99 for statement rows, 100 for system
 * messages, and anything else for install, repair and return order rows. Each row is filled from
 * one JSONObject record, and a JSONException stops the fill partway while the row is still
 * returned. createTab builds the ListViewPage for a subclass, chooses its post URL by the
 * subclass's simple name, and attaches a MenuClick so a row tap opens the given class. Order rows
 * also get a cancel button that opens a dialog posting to the matching refuseOrder endpoint.
 */
package rtsf.root.com.rtmaster.base;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.limxing.xlistview.view.XListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.fragment.SystemFragment;
import rtsf.root.com.rtmaster.fragment.home.BackDetailFragment;
import rtsf.root.com.rtmaster.fragment.home.BackInfoListFragment;
import rtsf.root.com.rtmaster.fragment.home.CancelInstallTypeFragment;
import rtsf.root.com.rtmaster.fragment.home.InstallDetailFragment;
import rtsf.root.com.rtmaster.fragment.home.InstallInfoListFragment;
import rtsf.root.com.rtmaster.fragment.home.MyOrderInfoListFragment;
import rtsf.root.com.rtmaster.fragment.home.UpdateDetailFragment;
import rtsf.root.com.rtmaster.fragment.home.UpdateInfoListFragment;
import rtsf.root.com.rtmaster.listen.DialogClickLinten;
import rtsf.root.com.rtmaster.listen.MenuClickLinten;
import rtsf.root.com.rtmaster.util.ListViewPage;
import rtsf.root.com.rtmaster.util.MenuClick;
import rtsf.root.com.rtmaster.util.OpenDialog;

public abstract class OrderListParent extends BaseFragment {

    public OrderListParent(int Id) {
        super(Id);
    }
    /**
     * Static, so it is shared across every instance; each createTab call outside
     * MyOrderInfoListFragment replaces it with that call's MenuClick.
     */
    public static MenuClick mEnuClick;
    /**
     * Target class that row clicks open; it is stored by createTab.
     */
    public Class classes;

    /**
     * Returns null when row inflation itself fails in the 99 or 100 branches, because the
     * exception is caught before itemView is assigned.
     */
    @Override
    public View getView(final int index, final JSONObject data, int viewId, final int menuType) {
        View itemView = null;
        //流水单的页面
        if (menuType == 99) {
            // Fields are read with getString, which throws on a missing key; the catch then leaves
            // the rest of the row unfilled.
            try {
                //填充布局
                itemView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_duizhang_item, null);
                //得到每一项的控件
                TextView textView_only = (TextView) itemView.findViewById(R.id.text_only);
                TextView textView_code = (TextView) itemView.findViewById(R.id.text_code);
                TextView textView1 = (TextView) itemView.findViewById(R.id.text_1);
                TextView textView2 = (TextView) itemView.findViewById(R.id.text_2);
                TextView textView3 = (TextView) itemView.findViewById(R.id.text_3);
                TextView textView4 = (TextView) itemView.findViewById(R.id.text_4);
                TextView textView5 = (TextView) itemView.findViewById(R.id.text_5);
                TextView textView6 = (TextView) itemView.findViewById(R.id.text_6);
                TextView textView7 = (TextView) itemView.findViewById(R.id.text_7);
                TextView textView5_t = (TextView) itemView.findViewById(R.id.text_5_title);
                TextView textView6_t = (TextView) itemView.findViewById(R.id.text_6_title);
                TextView textView8_t = (TextView) itemView.findViewById(R.id.text_8_title);
                LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.liner_update);


                //将数据放入控件中
                int code = index + 1;
                // The number is one-based and padded to two digits: index 0 gives "01", index 8
                // gives "09", and index 9 gives "10".
                textView_code.setText((code < 10 ? "0" + code : code) + "");

                //设置标题
                textView_only.setText("唯标:" + data.getString("sign"));
                textView1.setText("产品类型:" + data.getString("model"));
                String reason = data.getString("price_reason");

                // An empty reason string is shown as "无" instead of leaving the label blank.
                if (reason.length() <= 0) {
                    textView8_t.setText("费用变更原因:无");
                } else {
                    textView8_t.setText("费用变更原因:" + data.getString("price_reason"));
                }
                textView6_t.setText("特殊费用:");
                textView6.setText(data.getString("special_price") + "元");
                textView4.setText("地址:" + data.getString("address"));

                // viewId selects the fee type here rather than a layout: 1 is install, 2 is
                // repair, and 3 is return. Any other value leaves those fields unset.
                switch (viewId) {
                    case 1:
                        //安装费用
                        textView5.setText(data.getString("price") + "元");
                        textView2.setText("安装数量:" + data.getString("setup_count"));
                        textView3.setText("安装时间:" + data.getString("setup_time"));
                        textView7.setText("总价:" + data.getString("total_price") + "元");
                        textView5_t.setText("安装费用:");
                        break;
                    case 2:
                        textView2.setText("维修数量:" + data.getString("repair_count"));
                        textView3.setText("维修时间:" + data.getString("repair_time"));
                        // Repair rows show special_price as the total and hide liner_update, so no
                        // base price or price title is shown.
                        textView7.setText("总价:" + data.getString("special_price") + "元");
                        linearLayout.setVisibility(View.GONE);
                        break;

                    case 3:
                        //退货费用

                        textView5.setText(data.getString("price") + "元");
                        textView2.setText("退货数量:" + data.getString("return_count"));
                        textView3.setText("退货时间:" + data.getString("return_time"));
                        textView5_t.setText("退货费用:");
                        textView7.setText("总价:" + data.getString("total_price") + "元");
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        //系统消息的MusicView
        else if (menuType == 100) {
            try {
                // The whole record is written to the log for each row that is built.
                Log.i("asidfghjk", "getView: " + data);

                itemView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_system_item, null,false);

                //初始化item控件
                TextView textView_title = (TextView) itemView.findViewById(R.id.Texview_title);
                TextView textView_person = (TextView) itemView.findViewById(R.id.Texview_person);
                TextView textView_date = (TextView) itemView.findViewById(R.id.Texview_date);
                TextView textView_content = (TextView) itemView.findViewById(R.id.Texview_content);

                // Only status 1 counts as read; any other value is labelled unread.
                String readState = data.getInt("status")==1?"已读":"未读";
                textView_title.setText("标题:" + data.getString("title")+"("+readState+")");
                textView_person.setText("发件人:" + data.getString("send_user"));
                textView_date.setText("时间:" + data.getString("send_time"));
                textView_content.setText("内容:" + data.getString("content"));
                // The tag holds the message id as an Integer, so click handlers can read it from
                // the view.
                itemView.setTag(data.getInt("id"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //通用页面的musicView (安装  、  维修  、 退货)

        else {
            LayoutInflater inflater;
            // The installing layout always gets the cancel listener and assumes item_cancel
            // exists. Other layouts check for the button first and hide it when pageType is 1.
            if (viewId == R.layout.installing) {
                //填充布局
                Log.i("ouajdhalkdnka", "before: "+data);

                inflater = LayoutInflater.from(getActivity());
                itemView = inflater.inflate(viewId, null, false);
                //编号 num
                TextView textViewNum = (TextView) itemView.findViewById(R.id.item_content_num);
                int number = index + 1;
                textViewNum.setText((number < 10 ? "0" + number : "" + number) + "");

                //取消点击事件
                View cancel = itemView.findViewById(R.id.item_cancel);
                // The listener runs when the dialog is triggered; it fills the intent extras and
                // must call go() itself to open the dialog.
                DialogClickLinten dialogClickLinten = new DialogClickLinten() {
                    @Override
                    public void before(OpenDialog openDialog) {
                        try {
                            openDialog.addIntent("token", activity.getLoginInfo().getString("token"));
                            openDialog.addIntent("itemId", data.getString("id"));
                            // menuType chooses the refuse endpoint: 0 is setup, 1 is workSheet,
                            // and 2 is returnGoods. Any other value sends only the token and
                            // itemId.
                            switch (menuType) {
                                case 0:
                                    openDialog.addIntent("menuType", "0");
                                    openDialog.addIntent("postUrl", "/mobile/setup/refuseOrder");
                                    break;
                                case 1:
                                    openDialog.addIntent("menuType", "1");
                                    openDialog.addIntent("postUrl", "/mobile/workSheet/refuseOrder");
                                    break;

                                case 2:
                                    openDialog.addIntent("menuType", "2");
                                    openDialog.addIntent("postUrl", "/mobile/returnGoods/refuseOrder");
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // go() runs even when a JSON read failed above, so the dialog can open
                        // with fewer extras.
                        openDialog.go();
                    }

                    @Override
                    public void callBack() {

                    }
                };
                cancel.setOnClickListener(new OpenDialog(getActivity(), CancelInstallTypeFragment.class, 17, dialogClickLinten));

                try {
                    // The record id is stored on the number view's tag as a String.
                    textViewNum.setTag(data.getString("id"));
                    TextView isComment = (TextView) itemView.findViewById(R.id.item_status);
                    //产品型号
                    TextView textView1 = (TextView) itemView.findViewById(R.id.item_content_1);
                    textView1.setText("产品型号: " + data.getString("model"));
                    //安装人或者退货人或者维修人
                    TextView textView2 = (TextView) itemView.findViewById(R.id.item_content_2);
                    String name = "";
                    // isNull is true both for a missing key and for JSON null, so the label falls
                    // back to an empty name in either case.
                    if (!data.isNull("name")) {
                        name = data.getString("name");
                    }
                    // Install rows (0) read is_comment_format; repair (1) and return (2) read
                    // is_comment. The status view is optional in the layout, which is why it is
                    // null-checked.
                    switch (menuType) {
                        //是否评论
                        case 0:
                            if (isComment != null) {
                                setTextData(data, "is_comment_format", isComment);
                            }
                            textView2.setText("安装需求人: " + name);
                            break;
                        case 1:
                            if (isComment != null) {
                                setTextData(data, "is_comment", isComment);
                            }
                            textView2.setText("维修需求人: " + name);
                            break;
                        case 2:
                            if (isComment != null) {
                                setTextData(data, "is_comment", isComment);
                            }
                            textView2.setText("退货需求人: " + name);
                            break;
                    }
                    //消息发布时间
                    TextView textView3 = (TextView) itemView.findViewById(R.id.item_content_3);
                    textView3.setText("发布时间: " + data.getString("create_time"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                //填充布局
                inflater = LayoutInflater.from(getActivity());
                // Inflated without a parent, so the layout's root layout params are not applied.
                itemView = inflater.inflate(viewId, null);
                //编号 num
                TextView textViewNum = (TextView) itemView.findViewById(R.id.item_content_num);
                int number = index + 1;
                textViewNum.setText((number < 10 ? "0" + number : number) + "");

                //取消点击事件
                View cancel = itemView.findViewById(R.id.item_cancel);
                if (cancel != null) {
                    // Page type 1 hides the cancel button, so that row shows no refuse action.
                    if (getPageType() == 1) {
                        cancel.setVisibility(View.GONE);
                    } else {
                        DialogClickLinten dialogClickLinten = new DialogClickLinten() {
                            @Override
                            public void before(OpenDialog openDialog) {
                                try {
                                    openDialog.addIntent("token", activity.getLoginInfo().getString("token"));
                                    openDialog.addIntent("itemId", data.getString("id"));
                                    switch (menuType) {
                                        case 0:
                                            openDialog.addIntent("menuType", "0");
                                            openDialog.addIntent("postUrl", "/mobile/setup/refuseOrder");
                                            break;
                                        case 1:
                                            openDialog.addIntent("menuType", "1");
                                            openDialog.addIntent("postUrl", "/mobile/workSheet/refuseOrder");
                                            break;

                                        case 2:
                                            openDialog.addIntent("menuType", "2");
                                            openDialog.addIntent("postUrl", "/mobile/returnGoods/refuseOrder");
                                            break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                openDialog.go();
                            }

                            @Override
                            public void callBack() {

                            }
                        };
                        cancel.setOnClickListener(new OpenDialog(getActivity(), CancelInstallTypeFragment.class, 17, dialogClickLinten));
                    }
                }

                try {
                    textViewNum.setTag(data.getString("id"));
                    TextView isComment = (TextView) itemView.findViewById(R.id.item_status);
                    //产品型号
                    TextView textView1 = (TextView) itemView.findViewById(R.id.item_content_1);
                    textView1.setText("产品型号: " + data.getString("model"));
                    //安装人或者退货人或者维修人
                    TextView textView2 = (TextView) itemView.findViewById(R.id.item_content_2);
                    String name = "";
                    if (!data.isNull("name")) {
                        name = data.getString("name");
                    }
                    // Same field mapping as the installing branch: the menuType picks both the
                    // comment key and the requester label.
                    switch (menuType) {
                        //是否评论
                        case 0:
                            if (isComment != null) {
                                setTextData(data, "is_comment_format", isComment);
                            }
                            textView2.setText("安装需求人: " + name);
                            break;
                        case 1:
                            if (isComment != null) {
                                setTextData(data, "is_comment", isComment);
                            }
                            textView2.setText("维修需求人: " + name);
                            break;
                        case 2:
                            if (isComment != null) {
                                setTextData(data, "is_comment", isComment);
                            }
                            textView2.setText("退货需求人: " + name);
                            break;
                    }
                    //消息发布时间
                    TextView textView3 = (TextView) itemView.findViewById(R.id.item_content_3);
                    textView3.setText("发布时间: " + data.getString("create_time"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // When the JSON fill fails, the partly filled row is still returned, not null.
        return itemView;
    }

    /**
     * Maps a comment-state field to a label: exactly "未评论" becomes "待评论" with the c_f9516c color,
     * and any other value becomes "已评论". A missing key leaves the view untouched.
     */
    private void setTextData(JSONObject data, String is_comment_data, TextView isComment) {
        try {
            if (data.getString(is_comment_data).equals("未评论")) {
                isComment.setText("待评论");
                isComment.setTextColor(getResources().getColor(R.color.c_f9516c));
            } else {
                isComment.setText("已评论");
                isComment.setTextColor(getResources().getColor(R.color.c_FF00A5FF));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Call once per list during page setup. pageType also drives the URL choice below, and
     * dataType is used only as the ListViewPage argument for the order list screens.
     */
    protected ListViewPage createTab(XListView listView, PtrClassicFrameLayout ptrFrame, Class classes, int pageType, int dataType) {
        //给每一子项添加点击事件
        this.classes = classes;
        ListViewPage page;
        // Uses contains on simple names, so any subclass whose name includes
        // MyOrderInfoListFragment or SystemFragment gets pageType here; all others get dataType.
        if (getClass().getSimpleName().contains(MyOrderInfoListFragment.class.getSimpleName())) {
            page = new ListViewPage(activity, listView, ptrFrame, this, pageType);
        } else if (getClass().getSimpleName().contains(SystemFragment.class.getSimpleName())) {
            page = new ListViewPage(activity, listView, ptrFrame, this, pageType);
        } else {
            page = new ListViewPage(activity, listView, ptrFrame, this, dataType);
        }

        // Stays null for MyOrderInfoListFragment, so that screen gets no row-click navigation.
        MenuClick menuClick = null;

        String name = this.getClass().getSimpleName();
        if (!getClass().getSimpleName().contains(MyOrderInfoListFragment.class.getSimpleName())) {
            menuClick = new MenuClick(activity, classes, new MenuClickLinten() {
                @Override
                public void before(MenuClick menuClick) {
                    // Passes this fragment's current page type to the opened screen under "cache",
                    // read when the tap happens rather than when the tab is built.
                    menuClick.addBundle("cache", getPageType());
                    menuClick.go(null);

                }

                @Override
                public void callBack() {

                }
            });
            mEnuClick = menuClick;
        }


        // Exact name match chooses the list endpoint. Classes must be non-null in these three
        // branches because its name is compared.
        if (name.equals(InstallInfoListFragment.class.getSimpleName())) {
            if (classes.getName().equals(InstallDetailFragment.class.getName())) {
                // The refuse button title is set only when the target is the matching detail
                // screen.
                menuClick.setButtonTitle("拒单");
            }
            page.setPostUrl("/mobile/setup/lists", pageType, null);
        } else if (name.equals(UpdateInfoListFragment.class.getSimpleName())) {
            //设置页面标题旁边按钮的标题
            if (classes.getName().equals(UpdateDetailFragment.class.getName())) {
                menuClick.setButtonTitle("拒单");
            }
            page.setPostUrl("/mobile/workSheet/lists", pageType, null);
        } else if (name.equals(BackInfoListFragment.class.getSimpleName())) {
            if (classes.getName().equals(BackDetailFragment.class.getName())) {
                menuClick.setButtonTitle("拒单");
            }

            page.setPostUrl("/mobile/returnGoods/lists", pageType, null);
        }
        //更换url
        else if (name.equals(MyOrderInfoListFragment.class.getSimpleName())) {
            // Statement tabs 1 to 3 pass the same number for both extra arguments, e.g. pageType 2
            // gives chargeList with 2 and 2. Other values leave no URL set.
            switch (pageType) {
                case 1:
                    page.setPostUrl("/mobile/incomeHistory/chargeList", 1, 1);
                    Log.i("Orderlistparent", "createTab:   4_1");
                    break;
                case 2:
                    page.setPostUrl("/mobile/incomeHistory/chargeList", 2, 2);
                    Log.i("Orderlistparent", "createTab:   4_2");
                    break;
                case 3:
                    page.setPostUrl("/mobile/incomeHistory/chargeList", 3, 3);
                    Log.i("Orderlistparent", "createTab:   4_3");
                    break;

                default:
                    break;
            }
        }
        //系统消息
        else if (name.equals(SystemFragment.class.getSimpleName())) {
            // Message tabs are one-based while the value sent is zero-based: tab 1 sends 0 and tab
            // 2 sends 1.
            switch (pageType) {
                case 1:
                    page.setPostUrl(ListViewPage.MessageUrl + "/api/message", 0, SystemFragment.class.getSimpleName());
                    break;
                case 2:
                    page.setPostUrl(ListViewPage.MessageUrl + "/api/message", 1, SystemFragment.class.getSimpleName());
                    break;
            }

        }

        if (classes != null) {
            Log.i("sdsadsdadadasd23", "createTab: " + classes);
            // For MyOrderInfoListFragment menuClick is null here, so this sets a null listener and
            // clears row clicks.
            listView.setOnItemClickListener(menuClick);
        }

        // The returned page is already configured; callers only attach it to the list.
        return page;
    }

}
