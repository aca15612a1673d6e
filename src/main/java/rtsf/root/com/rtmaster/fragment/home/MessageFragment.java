/*
 * Shows the user's messages as a paged list fetched from the server. A pull-down on the frame
 * layout reloads page 1 and a pull-up on the list asks for the next page; both go through
 * loadData. Its reply handler fills the messages array the adapter reads, ends both loading
 * indicators through stop, and turns load-more off once the server runs out of rows. The page
 * counter is shared state, set before each request and read when building it.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.os.Bundle;
import android.view.View;

import com.limxing.xlistview.view.XListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;

/**
 * 消息列表
 */
public class MessageFragment extends BaseFragment implements PtrHandler,
        XListView.IXListViewListener {
    private XListView listView;
    private MessageAdapter messageAdapter;
    private PtrClassicFrameLayout ptrFrame;
    /**
     * Shared with the adapter: appends on load-more go straight into the adapter's array, while a
     * refresh builds a new array and must hand it over again.
     */
    private JSONArray messages=new JSONArray();
    private int page = 1;
    /**
     * Sent as "rows"; a reply shorter than this is taken as the last page.
     */
    private int pageSize = 10;
    private BackgroundDarkPopupWindow popupWindow;
    private View view;

    public MessageFragment() {
        super(R.layout.message);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        this.view=view;
        ptrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.ultra_ptr_frame);
        messageAdapter=new MessageAdapter(getActivity(),messages);
        listView = (XListView) view.findViewById(R.id.message_listview);
        listView.setAdapter(messageAdapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        ptrFrame.setPtrHandler(this);

        // Posted through the view's queue, so the loading popup and first request happen after
        // initPage returns; the popup is dismissed by the reply handler.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow = DialogUtil.openLoading(activity, MessageFragment.this.view);
                loadData(1);
            }
        }, 10L);
    }

    //加载数据
    protected synchronized void loadData(final int freshType) {
        // freshType 1 means start the list over, 2 means append. If the login info has no token,
        // the exception skips all three puts and the map goes out empty.
        HashMap postData = new HashMap();
        try {
            postData.put("token", activity.getLoginInfo().getString("token"));
            postData.put("page", page);
            postData.put("rows", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpPostClient postClient = new HttpPostClient(getActivity(), "/mobile/user/listMessage", (new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                // Runs on every reply, so both the list footer and the pull-down header stop
                // spinning even when parsing fails below.
                stop();
                try {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    JSONObject resultJson = new JSONObject(result);
                    int status = resultJson.getInt("status");

                    // The list is emptied before status is checked, so a refresh whose status
                    // isn't 1 ends with an empty list.
                    if (freshType == 1) {
                        messages = new JSONArray();
                    }
                    if (status == 1) {
                        JSONArray data = null;
                        if (!resultJson.isNull("data")) {
                            data = resultJson.getJSONArray("data");
                        }
                        if (data != null) {
                            for (int i = 0; i < data.length(); i++) {
                                messages.put(data.getJSONObject(i));
                            }
                            // With pageSize 10, a reply of 7 rows turns load-more off; exactly 10
                            // leaves it on, and the next load-more may then come back empty and
                            // turn it off.
                            if (data.length() < pageSize) {
                                listView.setPullLoadEnable(false);
                            }
                        } else {
                            listView.setPullLoadEnable(false);
                        }
                    } else {
                        listView.setPullLoadEnable(false);
                    }

                    // Only a refresh replaced the array, so only then must the adapter be pointed
                    // at the new one.
                    if (freshType == 1) {
                        messageAdapter.setItemList(messages);
                    }
                    messageAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // a load-more that failed asks for the same page next time
                    if (freshType == 2) {
                        page--;
                    }
                }
            }
        }));
        postClient.execute(postData);
    }


    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Lets the frame start a pull only when its content can be pulled down, that is, when the
        // list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // A refresh resets paging and re-enables load-more, which an earlier short page may have
        // turned off.
        page = 1;
        listView.setPullLoadEnable(true);
        loadData(1);
    }

    public void stop() {
        listView.stopLoadMore();
        ptrFrame.refreshComplete();
    }

    /**
     * Left empty: the list's own pull-refresh is disabled in initPage, so refreshing goes through
     * the frame's onRefreshBegin.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request, and rolled back when its reply can't be read.
        page++;
        loadData(2);
    }
}
