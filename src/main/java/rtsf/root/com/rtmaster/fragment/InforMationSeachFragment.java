/*
 * Shows a paged list of entries for one category, fetched by POST from api/faq, with load-more on
 * scroll, pull-to-refresh and a local filter on titles. initPage reads the category id, starts the
 * first load and wires the listeners, and initwork signs each request and appends a successful
 * page to loadedRows. The adapter draws loadedRows, or a filtered list built by the search box,
 * plus one footer row. The listeners share page, loadedRows and isSlidingUpward: scrolling
 * advances page, refresh resets it to 1 and empties loadedRows, and filtering reads loadedRows
 * without changing it.
 */
package rtsf.root.com.rtmaster.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.MenuClickLinten;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.InforMationEditText;
import rtsf.root.com.rtmaster.util.ListViewPage;
import rtsf.root.com.rtmaster.util.MenuClick;

public class  InforMationSeachFragment extends BaseFragment
{
    InforMationEditText inforMationEditText;
    RecyclerView recyclerView;
    String TAG="InforMationSeachFragment";
    /**
     * Every row fetched so far, in page order. Pages are appended to it and only pull-to-refresh
     * empties it. The adapter is normally given this same list object, not a copy.
     */
    ArrayList<JSONObject>loadedRows=new ArrayList<>();
    RecyclerView_adpter recyclerView_adpter;
    SwipeRefreshLayout swipeRefreshLayout;
    ImageView imageView;
    TextView textView;
    /**
     * Set on every scroll step by onScrolled: true when the latest step had dy > 0. It gates the
     * load-more check in onScrollStateChanged.
     */
    boolean isSlidingUpward =false;
    /**
     * Next page number to request. It starts at 1, goes up by one per end-of-list load and returns
     * to 1 on refresh. size is the row count asked for per request, sent as a string.
     */
    int page=1;
    int size=15;
    String cate_id;

    public InforMationSeachFragment()
    {
        super(R.layout.informationseachfragment);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState)
    {
        inforMationEditText=(InforMationEditText)view.findViewById(R.id.Relayout_information_editText);
        recyclerView=(RecyclerView)view.findViewById(R.id.RecyclerView_infor_id);
        swipeRefreshLayout =(SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_id);
        imageView=(ImageView)view.findViewById(R.id.imageview_id);
        textView=(TextView)view.findViewById(R.id.textview_id);
        // The category id comes from the hosting activity's intent and is reused unchanged for
        // every later page and refresh.
        cate_id =getActivity().getIntent().getStringExtra("cate_id");
        initwork(cate_id);

        recyclerView_adpter=new RecyclerView_adpter(getActivity(),loadedRows);
        // A one-column vertical grid lays rows out as a list. GridLayoutManager extends
        // LinearLayoutManager, so the cast in the scroll listener holds.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),1,GridLayoutManager.VERTICAL,false));
        recyclerView.setAdapter(recyclerView_adpter);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager manager=(LinearLayoutManager)recyclerView.getLayoutManager();
                if (newState== RecyclerView.SCROLL_STATE_IDLE)//判断SCROLL_STATE_IDLE状态
                {
                    // More rows load only when scrolling has stopped, the last item is fully
                    // visible and the last move had dy > 0. With 15 rows loaded the count is 16
                    // (rows plus footer), so position 15, the footer, must be fully in view.
                    int lastItemPosition = manager.findLastCompletelyVisibleItemPosition();
                    int itemCount=manager.getItemCount();
                    if(lastItemPosition==itemCount-1&&isSlidingUpward)
                    {
                        // page is raised before the request so initwork sends the next number:
                        // after page 1, the next stop at the end asks for page 2.
                        page++;
                        initwork(cate_id);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                isSlidingUpward= dy>0;
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload begins 2000 ms after the pull gesture. The spinner is turned off in
                // initwork's callback once a response with status 1 arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page=1;
                        // Cleared before the reload, because results are always appended to this
                        // list; without the clear, page 1 would show up twice. The adapter is told
                        // at once, so the list never shows rows that are gone.
                        loadedRows.clear();
                        recyclerView_adpter.notifyDataSetChanged();
                        initwork(cate_id);
                    }
                },2000);
            }
        });
        inforMationEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
               // Filtering runs only once rows are loaded; with none, typing changes nothing.
               if(loadedRows.size()>0)
               {
                   try
                   {
                       String str=String.valueOf(s);
                       // For an empty query the full list is set first. The loop below still runs,
                       // and every title contains the empty string, so it builds a new list
                       // holding all rows, which then replaces it.
                       if(str.length()==0)
                       {
                           recyclerView_adpter.setArrayList(loadedRows);
                       }
                       ArrayList<JSONObject> array=new ArrayList<>();

                       // The match is a case-sensitive substring test on title. For the query
                       // "ab", a row titled "xaby" stays and one titled "AB" is dropped. A row
                       // with no title throws, and the list shown before stays in place.
                       for(JSONObject jsonObject:loadedRows)
                       {
                           if(jsonObject.getString("title").contains(str))
                           {
                               array.add(jsonObject);
                           }
                       }
                       // After this the adapter holds a new filtered list, not loadedRows; a later
                       // page load sets loadedRows back on the adapter, which drops the filter.
                       recyclerView_adpter.setArrayList(array);
                       recyclerView_adpter.notifyDataSetChanged();

                   }
                   catch (JSONException e)
                   {
                       e.printStackTrace();
                   }
               }


            }
        });



    }
    /**
     * Builds a signed request for the current page and, on success, appends the returned rows to
     * loadedRows.
     */
    private void initwork(String id)
    {
        // This map feeds only the signature. It holds key, which the sent map leaves out, and the
        // same appid, cate_id, size and page values as the sent map.
        HashMap<String,String> params=new HashMap<>();
        params.put("appid",ListViewPage.Appid);
        params.put("cate_id",id);
        params.put("size",size+"");
        params.put("page",page+"");
        params.put("key",ListViewPage.Appkey);
        String signs= ListViewPage.sign(params);

        HttpPostClient httpPostClient=new HttpPostClient(getActivity(),"api/faq", 100, new AsyncTaskResult() {
            @Override
            public void httpServiceResult(String result)
            {
                try
                {
                    Log.i(TAG, "httpServiceResult____11: "+result);
                    JSONObject jsonObject=new JSONObject(result);
                    if(jsonObject.getInt("status")==1)
                    {
                        imageView.setVisibility(View.GONE);
                        textView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        if(swipeRefreshLayout!=null)
                        {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        JSONObject json=jsonObject.getJSONObject("data");
                        // Rows are read from data.data. Each element is cast to JSONObject and
                        // appended, so one successful load adds one page to loadedRows.
                        JSONArray pageRows=json.getJSONArray("data");
                        if(pageRows.length()>0)
                        {
                            for(int i=0;i<pageRows.length();i++)
                            {
                                {
                                    loadedRows.add((JSONObject) pageRows.get(i));
                                }
                            }
                            recyclerView_adpter.setArrayList(loadedRows);
                        }
                        else
                        {
                            // An empty page leaves earlier rows on screen. The empty-state image
                            // and text appear only when nothing has been loaded at all.
                            if(loadedRows.size()<=0)
                            {
                                imageView.setVisibility(View.VISIBLE);
                                textView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }

                        }
                    }
                    else
                    {
                        // As for an empty page, the empty-state view replaces only an empty list.
                        if(loadedRows.size()<=0)
                        {
                            imageView.setVisibility(View.VISIBLE);
                            textView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                        Toast.makeText(getActivity(),jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
        // The map actually posted: the same four values as the signed map plus signs, and without
        // key.
        HashMap<String,String> hashmap=new HashMap<>();
        hashmap.put("cate_id",id);
        hashmap.put("appid",ListViewPage.Appid);
        hashmap.put("size",size+"");
        hashmap.put("page",page+"");
        hashmap.put("signs",signs);
        httpPostClient.execute(hashmap);

    }
    /**
     * Shows the rows of arrayList and then, when that list is not empty, one footer row. View type
     * 0 is a row and type 1 is the footer.
     */
    class RecyclerView_adpter extends RecyclerView.Adapter
    {
        private  ArrayList<JSONObject>arrayList=new ArrayList<>();
        private LayoutInflater layoutInflater;
        private int type;

        public RecyclerView_adpter(Context context,ArrayList<JSONObject>arrayList)
        {
            // The inflater is built from the fragment's activity, not from the context argument.
            // The list is kept by reference, so rows appended to loadedRows reach the adapter but
            // only show after a notify call.
            layoutInflater=LayoutInflater.from(getActivity());
            this.arrayList=arrayList;
        }

        public void setArrayList(ArrayList<JSONObject>list)
        {
            // Swaps in the given list by reference and redraws everything; the loop only logs each
            // row.
            arrayList=list;
            for(JSONObject jsonObject:list)
            {
                Log.i(TAG, "setArrayList: "+jsonObject);
            }

            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // The last position is the footer. With 3 rows getItemCount is 4, and position 3 gives
            // 3 + 1 == 4, so the type is 1. The field type is set on every call before it is
            // returned.
            int last=(position+1);
            if(last==getItemCount())
            {
                type=1;
            }
            else
            {
                type=0;
            }
            return type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
           if(viewType==0)
           {
               // Type 0 inflates the row layout; every other type gets the footer layout.
               return new holder(layoutInflater.inflate(R.layout.information_message_item_,parent,false));
           }
           else
           {
               return new footer(layoutInflater.inflate(R.layout.information_message_item_footer,parent,false));
           }
        }
        class footer extends RecyclerView.ViewHolder
        {
            TextView footView;
           public footer(View itemView)
           {
               super(itemView);
               footView=(TextView)itemView.findViewById(R.id.text_id);
           }
        }
       class holder extends RecyclerView.ViewHolder
       {
           TextView textView;
           RelativeLayout relativeLayout;
           public holder(View itemView)
           {
               super(itemView);
               textView=(TextView)itemView.findViewById(R.id.message_id);
               relativeLayout=(RelativeLayout)itemView.findViewById(R.id.relative_id);
           }
       }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
        {
            try
            {
                if(viewHolder instanceof holder)
                {
                    holder itemHolder = (holder) viewHolder;
                    // The row shows its title. A JSONException here is caught below and leaves the
                    // holder with whatever text it had.
                    itemHolder.textView.setText(arrayList.get(position).getString("title"));
                    itemHolder.relativeLayout.setOnClickListener(new MenuClick(getActivity(), InforMationDeatilFragment.class, new MenuClickLinten() {
                        @Override
                        public void before(MenuClick menuClick) {
                            // Taps are ignored while pull-to-refresh is showing. Otherwise the
                            // detail screen opens with list_id passed as id, and with title.
                            if (swipeRefreshLayout==null||!(swipeRefreshLayout.isRefreshing()))
                            {
                                try {
                                    menuClick.addIntent("id",arrayList.get(position).getString("list_id"));
                                    menuClick.addIntent("title", arrayList.get(position).getString("title"));
                                    menuClick.go();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void callBack() {

                        }
                    }));
                }
                else if(viewHolder instanceof footer)
                {
                    footer footerHolder=(footer) viewHolder;

                    // The footer always shows the same fixed end-of-list text.
                    footerHolder.footView.setText("已经到底啦~~");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount()
        {
            // An empty list gets no footer either, so no data and an empty search result both show
            // nothing. Otherwise one slot is added for the footer.
            if(arrayList.size()==0)
            {
                return 0;
            }
            else
            {
                return arrayList.size()+1;
            }
        }
    }
}
