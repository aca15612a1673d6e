/*
 * Drives one paged list: a pull-down refresh from the PtrClassicFrameLayout and a pull-up
 * load-more from the XListView both end in loadData. loadData sends the current page with the
 * token from the activity's login info and merges the reply into a JSONArray that backs the
 * adapter. A refresh resets the page to 1 and replaces the array; a load-more increments the page
 * and appends to it. setPostUrl has to be called before any refresh, since loadData reads postUrl.
 */
package rtsf.root.com.rtmaster.util;

import android.view.View;

import com.limxing.xlistview.view.XListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.fragment.home.ItemContentAdapter;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;

/**
 * 一个分页列表：下拉刷新（PtrClassicFrameLayout）、上拉加载更多（XListView）、日期筛选，
 * 每一行由ItemContentAdapter交给所属的fragment生成。
 * 以"/"开头的地址POST到HttpPostClient.requestURL，以"http"开头的是消息服务器（GET，带签名）。
 */
public class ListViewPage implements PtrHandler, XListView.IXListViewListener {
    /** 消息/常见问题服务器，末尾没有"/" */
    public static String MessageUrl = "http://msg.appserver.example";
    public static String Appid = "rtmaster";
    public static String Appkey = "rtmaster-msg-key";

    private BaseActivity activity;
    private XListView listView;
    private PtrClassicFrameLayout ptrFrame;
    private ItemContentAdapter adapter;
    /**
     * The adapter holds this array; a refresh replaces it and calls setItems so that both again
     * point at the same array.
     */
    private JSONArray items = new JSONArray();
    /** 从1开始的页码 */
    private int page = 1;
    private int pageSize = 10;
    private String postUrl;
    private int type;
    private Object extra;
    private String startTime;
    private String endTime;

    /**
     * The XListView's own pull-to-refresh is turned off so only the PtrClassicFrameLayout header
     * refreshes, while the XListView keeps load-more.
     */
    public ListViewPage(BaseActivity activity, XListView listView, PtrClassicFrameLayout ptrFrame, BaseFragment bf, int viewId) {
        this.activity = activity;
        this.listView = listView;
        this.ptrFrame = ptrFrame;
        adapter = new ItemContentAdapter(activity, items, bf, viewId);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        ptrFrame.setPtrHandler(this);
    }

    /**
     * 设置数据地址并加载第一页；extra为String时作为排序（order）发送
     */
    public void setPostUrl(String url, int type, Object extra) {
        this.postUrl = url;
        this.type = type;
        this.extra = extra;
        // Setting a URL reloads at once from page 1.
        onRefresh();
    }

    public String getStartTime() {
        return startTime;
    }

    /** yyyy-MM-dd，null表示不筛选 */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * 从第一页重新加载
     */
    @Override
    public void onRefresh() {
        page = 1;
        // Re-enables load-more, which a short page from an earlier load may have switched off.
        listView.setPullLoadEnable(true);
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        // The page advances before loadData reads it, so the first load-more after a refresh asks
        // for page 2.
        page++;
        loadData(2);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // The library's default check lets the header pull only while the list is scrolled to its
        // top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        onRefresh();
    }

    //加载数据 freshType 1：刷新，2：加载更多
    private void loadData(final int freshType) {
        final boolean messageServer = postUrl.startsWith("http");
        String token = null;
        try {
            // Without a token in the login info, the request still goes out, carrying a null
            // token.
            token = activity.getLoginInfo().getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AsyncTaskResult callback = new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                // Both loading indicators stop first, whichever gesture started the load, so
                // neither keeps spinning if parsing then fails.
                listView.stopLoadMore();
                ptrFrame.refreshComplete();
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // A refresh clears the rows only when its reply arrives, so the old rows stay
                    // visible while it loads.
                    if (freshType == 1) {
                        items = new JSONArray();
                        adapter.setItems(items);
                    }
                    JSONArray data = null;
                    if (resultJson.getInt("status") == 1 && !resultJson.isNull("data")) {
                        // The message server nests its rows one level deeper, in data.data; the
                        // app server returns them directly in data.
                        data = messageServer ? resultJson.getJSONObject("data").getJSONArray("data")
                                : resultJson.getJSONArray("data");
                    }
                    if (data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            items.put(data.getJSONObject(i));
                        }
                    }
                    // A short or missing page ends paging: with pageSize 10, a reply of 7 rows
                    // turns load-more off until the next refresh.
                    if (data == null || data.length() < pageSize) {
                        listView.setPullLoadEnable(false);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        if (messageServer) {
            Map<String, String> params = new HashMap<>();
            params.put("appid", Appid);
            params.put("token", token);
            // Every message-server value is a string because sign concatenates them; the list type
            // goes out as status.
            params.put("status", type + "");
            params.put("page", page + "");
            params.put("size", pageSize + "");
            params.put("key", Appkey);
            // The signature covers the parameters including key; key is then taken out and signs
            // added, so the key itself is not sent in the query.
            String signs = sign(params);
            HashMap<String, String> query = new HashMap<>(params);
            query.remove("key");
            query.put("signs", signs);
            new HttpGetClient(postUrl, callback).execute(query);
        } else {
            HashMap<String, Object> postData = new HashMap<>();
            postData.put("token", token);
            postData.put("type", type);
            postData.put("page", page);
            postData.put("rows", pageSize);
            // Date filters and order are put in only when set, so unset ones are absent from the
            // body rather than sent as null.
            if (startTime != null) {
                postData.put("start_time", startTime);
            }
            if (endTime != null) {
                postData.put("end_time", endTime);
            }
            if (extra instanceof String) {
                postData.put("order", extra);
            }
            new HttpPostClient(activity, postUrl, callback).execute(postData);
        }
    }

    /**
     * 消息服务器的签名：参数（含key=Appkey）按key升序拼成k=v&k=v，取UTF-8的MD5，小写十六进制
     */
    public static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts by key, so the string does not depend on the HashMap's order: {b=2, a=1}
        // becomes a=1&b=2.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            // %032x restores the leading zeros that BigInteger drops, so a digest starting with
            // 0x0f still gives 32 characters.
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            // Every Java platform is required to provide MD5 and UTF-8, so this wraps an exception
            // that is not expected in practice.
            throw new RuntimeException(e);
        }
    }
}
