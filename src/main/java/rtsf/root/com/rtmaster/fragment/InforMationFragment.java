/*
 * Shows FAQ categories fetched from the server in a three-column grid and lets the user narrow
 * them by name while typing. initPage binds the search field, the RecyclerView and its adapter,
 * then schedules initwork 50 ms later. initwork posts a signed request and appends each returned
 * category to arrayList, the fragment's full list. The text watcher builds a new list of matches
 * from arrayList and hands it to the adapter, so the adapter's jsonObjects holds either the full
 * list or a filtered copy. Tapping a cell opens InforMationSeachFragment with that category's id
 * and name.
 */
package rtsf.root.com.rtmaster.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.MenuClickLinten;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.InforMationEditText;
import rtsf.root.com.rtmaster.util.ListViewPage;
import rtsf.root.com.rtmaster.util.MenuClick;

public class InforMationFragment extends BaseFragment {

    public InforMationFragment() {
        super(R.layout.fragment_information_list);
    }

    InforMationEditText editText;
    View rootView;
    RecyclerView recyclerView;
    recyclerView_adpter adpter;
    /**
     * Full, unfiltered categories; only initwork adds to it, and the adapter starts out holding
     * this same list object.
     */
    ArrayList<JSONObject> arrayList = new ArrayList<>();

    String TAG = "InforMationFragment";

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        rootView = view;

        editText = (InforMationEditText) view.findViewById(R.id.Relayout_information_editText);
        recyclerView = (RecyclerView) view.findViewById(R.id.RecyclerView_infor_id);
        // The adapter shares arrayList, so entries added later by initwork show once it is
        // notified.
        adpter = new recyclerView_adpter(arrayList);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adpter);


        editText.setDrawableRightListener(new InforMationEditText.DrawableRightListener() {
            @Override
            public void onDrawableRightClick(View view) {
                Toast.makeText(getActivity(), "右边", Toast.LENGTH_SHORT).show();
            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Nothing is filtered until categories have loaded; typing earlier leaves the
                    // grid as it is.
                    if (arrayList.size() > 0) {
                        String str = String.valueOf(s);
                        // With empty text the full list is set first, but the loop below still
                        // runs: contains("") matches every name, so the result is a copy holding
                        // all categories.
                        if (str.length() == 0) {
                            adpter.setArrayList(arrayList);
                        }
                        ArrayList<JSONObject> array = new ArrayList<>();
                        for (JSONObject jsonObject : arrayList) {
                            // Matching is a case-sensitive substring test, e.g. typing "ab" keeps
                            // "cab" but not "Ab". An entry without name makes getString throw, and
                            // the empty catch drops the whole update, leaving the previous list on
                            // screen.
                            if (jsonObject.getString("name").contains(str)) {
                                array.add(jsonObject);
                            }
                        }
                        adpter.setArrayList(array);
                        adpter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }
            }
        });

        // Posting through the view runs initwork on the UI thread 50 ms after initPage returns.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                initwork();
            }
        }, 50);
    }


    private void initwork() {
        // params only feeds the signature, including key; the request itself sends just appid and
        // the resulting signs.
        Map<String, String> params = new HashMap<>();
        params.put("appid", ListViewPage.Appid);
        params.put("appid", ListViewPage.Appid);
        params.put("key", ListViewPage.Appkey);
        String signs = ListViewPage.sign(params);
        HashMap<String, String> param = new HashMap<>();
        param.put("appid", ListViewPage.Appid);
        param.put("signs", signs);
        final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, rootView);
        HttpPostClient httpPostClient = new HttpPostClient(getActivity(), "api/faq/cate", 100, new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result) {
                try {
                    // The overlay is closed before parsing, so a bad reply cannot leave it open.
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    JSONObject resultJson = new JSONObject(result);
                    JSONArray jsonArray = resultJson.getJSONArray("data");
                    if (jsonArray.length() > 0) {
                        // Entries are appended to whatever arrayList already holds; nothing is
                        // removed first.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject category = (JSONObject) jsonArray.get(i);
                            arrayList.add(category);
                        }
                        adpter.setArrayList(arrayList);
                        adpter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A reply that is not JSON or has no data array ends here with the same
                    // no-data toast as an empty array.
                    Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
        httpPostClient.execute(param);
    }


    class recyclerView_adpter extends RecyclerView.Adapter<recyclerView_adpter.Hodler> {

        /**
         * Holds whatever list was last passed in, by reference; it may be the fragment's arrayList
         * itself.
         */
        private ArrayList<JSONObject> jsonObjects = new ArrayList<>();
        private LayoutInflater layoutInflater;

        public recyclerView_adpter(ArrayList<JSONObject> list) {
            jsonObjects = list;
            layoutInflater = LayoutInflater.from(getActivity());
        }

        /**
         * Swaps the list and requests a refresh first; the logging loop then reads name from each
         * entry and throws JSONException if one lacks it.
         */
        public void setArrayList(ArrayList<JSONObject> list) throws JSONException {
            jsonObjects = list;
            notifyDataSetChanged();
            for (JSONObject jsonObject : jsonObjects) {
                Log.i(TAG, "setArrayList_111: " + jsonObject.getString("name"));
            }
        }

        @Override
        public Hodler onCreateViewHolder(ViewGroup parent, int viewType) {
            // Logs names from the fragment's full list, not from the adapter's current list.
            for (JSONObject jsonObject : arrayList) {
                try {
                    Log.i(TAG, "onCreateViewHolder: " + jsonObject.getString("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return new Hodler(layoutInflater.inflate(R.layout.information_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Hodler holder, final int position) {
            try {
                holder.textView.setText(jsonObjects.get(position).getString("name"));
                Log.i(TAG, "onBindViewHolder: " + jsonObjects.get(position).getString("name"));
                // xUtils loads the image from the img field into the cell.
                x.image().bind(holder.imageView, jsonObjects.get(position).getString("img"));
                // A new listener is built each time a cell is bound, capturing position. Its
                // before callback adds id as cate_id plus name to the intent, then calls go to
                // open the search page.
                holder.relativeLayout.setOnClickListener(new MenuClick(getActivity(), InforMationSeachFragment.class, new MenuClickLinten() {
                    @Override
                    public void before(MenuClick menuClick) {
                        try {
                            menuClick.addIntent("cate_id", jsonObjects.get(position).getString("id"));
                            menuClick.addIntent("name", jsonObjects.get(position).getString("name"));
                            menuClick.go();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void callBack() {

                    }
                }));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Count is 0 until the full list has data; after that it is the size of the current,
            // possibly filtered, list. For example, 12 loaded categories filtered to 3 give 3.
            if (arrayList.size() <= 0) {
                return 0;
            } else {
                return jsonObjects.size();
            }
        }

        /**
         * Holds the image, label and clickable container of one grid cell, found once when the
         * cell is inflated.
         */
        class Hodler extends RecyclerView.ViewHolder {

            ImageView imageView;
            TextView textView;
            RelativeLayout relativeLayout;

            public Hodler(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.imagview_id);
                textView = (TextView) itemView.findViewById(R.id.textview_id);
                relativeLayout = (RelativeLayout) itemView.findViewById(R.id.Relayout_id);
            }
        }
    }
}
