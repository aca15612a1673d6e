/*
 * Loads fault categories from the server, lets the user pick faults in one of three category tabs,
 * and returns the chosen faults as one summary string. onCreate keeps the launching Intent, wires
 * the views with the tabs disabled, then getMsg posts the token and type. A reply with status 1
 * enables the tabs and checks the first one, which fires onCheckedChanged to load that category
 * into the adapter. The selection callbacks keep iProblemsMap (group name to picked text) and
 * iChildMap (editable child name to typed text) up to date. The finish button joins iProblemsMap
 * into the result extra.
 */
package rtsf.root.com.rtmaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.FaultSelectListener;
import rtsf.root.com.rtmaster.util.FaultAdapter;
import rtsf.root.com.rtmaster.util.FaultBeans;
import rtsf.root.com.rtmaster.util.HttpPostClient;

public class FaultExplainActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, FaultSelectListener, View.OnClickListener {


    ExpandableListView iListView;

    RadioButton iCompany;

    RadioButton iAgency;

    RadioButton iCustom;

    ProgressBar iProgressBar;

    FaultAdapter iAdapter;

    Button iFinish;

    ImageView iImageView;

    /**
     * Server categories; indexes 0, 1 and 2 feed the company, agency and custom tabs. This stays
     * null until a status-1 reply arrives.
     */
    List<FaultBeans.DataBean> iDataBeans;

    /**
     * Group name to its picked text, with several children joined by "、". An empty value means the
     * group is selected but nothing is chosen in it yet, which blocks finishing.
     */
    Map<String, String> iProblemsMap = new HashMap<>();

    /**
     * Editable child name to its typed text. An entry with "" is created when the editable child
     * is picked.
     */
    Map<String, String> iChildMap = new HashMap<>();

    /**
     * Category shown in the current tab; onChildEditTextChanged walks its groups to rebuild a
     * group's text.
     */
    FaultBeans.DataBean iCateBeans;

    Intent data;

    /**
     * Label of the current tab, put in front of the returned string.
     */
    String q_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fault_explain);
        data = this.getIntent();
        initView();
        initEvent();
        getMsg(data);
    }

    private void initView() {
        iListView = (ExpandableListView) findViewById(R.id.fault_listView);
        iCompany = (RadioButton) findViewById(R.id.company);
        iAgency = (RadioButton) findViewById(R.id.agency);
        iCustom = (RadioButton) findViewById(R.id.custom);
        iAdapter = new FaultAdapter(this, this);
        iListView.setGroupIndicator(null);
        iListView.setAdapter(iAdapter);
        iFinish = (Button) findViewById(R.id.finish);
        iImageView = (ImageView) findViewById(R.id.back);
        // The tabs stay disabled until data arrives, because onCheckedChanged indexes iDataBeans,
        // which is null before then.
        iCompany.setEnabled(false);
        iAgency.setEnabled(false);
        iCustom.setEnabled(false);
        iProgressBar = (ProgressBar) findViewById(R.id.adapter_progress);
    }

    private void initEvent() {
        iCompany.setOnCheckedChangeListener(this);
        iAgency.setOnCheckedChangeListener(this);
        iCustom.setOnCheckedChangeListener(this);
        iFinish.setOnClickListener(this);
        iImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing here sets no result, so the caller gets the activity's default cancelled
                // result.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void getMsg(Intent intent) {
        final HashMap<String, Object> postData = new HashMap<>();
        postData.put("token", intent.getStringExtra("token"));
        // The type extra defaults to -1 when the Intent lacks it.
        postData.put("type", intent.getIntExtra("type", -1));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HttpPostClient postClient = new HttpPostClient(getApplicationContext(), "/mobile/workSheet/getMechanicAbstract", new AsyncTaskResult() {
                    @Override
                    public void httpServiceResult(String result) {
                        // The reply is parsed with fastjson, serialized again and then mapped by
                        // Gson onto FaultBeans.
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        Log.d("故障问题", JSON.toJSONString(jsonObject));
                        String res = JSON.toJSONString(jsonObject);
                        Gson gson = new GsonBuilder().create();
                        FaultBeans iFaultBeans = gson.fromJson(res, FaultBeans.class);
                        Log.d("故障说明", JSON.toJSONString(iFaultBeans));
                        // Any other status leaves the tabs disabled and the list empty.
                        if (iFaultBeans.getStatus() == 1) {
                            iCompany.setEnabled(true);
                            iAgency.setEnabled(true);
                            iCustom.setEnabled(true);
                            iDataBeans = iFaultBeans.getData();
                            // Checking the first tab triggers onCheckedChanged, which loads
                            // category 0.
                            iCompany.setChecked(true);
                            iListView.expandGroup(0);
                        }
                    }
                });
                postClient.execute(postData);
            }
        }, 300);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked button acts; the callback for a button being unchecked is
        // ignored.
        if (isChecked) {
            // Changing tab drops all picks and typed child texts. The adapter is reset before the
            // new category is loaded, so no selection carries over between the three lists.
            iProblemsMap.clear();
            iChildMap.clear();
            iAdapter.resetAdapter();
            iProgressBar.setVisibility(View.VISIBLE);
            switch (buttonView.getId()) {
                case R.id.company:
                    // This assumes the reply holds at least three categories, one per tab.
                    iCateBeans = handlerData(iDataBeans.get(0));
                    q_type = "制造商";
                    break;
                case R.id.agency:
                    iCateBeans = handlerData(iDataBeans.get(1));
                    q_type = "经销商";

                    break;
                case R.id.custom:
                    iCateBeans = handlerData(iDataBeans.get(2));
                    q_type = "客户";

                    break;

            }
            // The adapter is filled 500 ms later while the progress bar shows. iCateBeans and
            // iProblemsMap are read when the task runs, so switching tabs quickly shows the latest
            // tab.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    iAdapter.setData(iCateBeans, iProblemsMap);
                    iProgressBar.setVisibility(View.GONE);
                }
            }, 500);
        }
    }

    /**
     * Clears every group's selected flag and sets selectedType to -1 on the shared bean in place,
     * so coming back to a tab shows no earlier picks.
     */
    private FaultBeans.DataBean handlerData(FaultBeans.DataBean dataBean) {
        for (int i = 0; i < dataBean.getCate().size(); i++) {
            dataBean.getCate().get(i).setSelected(false);
        }
        dataBean.setSelectedType(-1);
        return dataBean;
    }

    @Override
    public void onGroupSelected(int index, FaultBeans.DataBean.CateBean cateBean) {
        // Group 0 is not expanded or collapsed by this callback.
        if (index > 0) {
            iListView.expandGroup(index);
        }
        handProblems(cateBean);
    }

    @Override
    public void onUnGroupSelected(int index, FaultBeans.DataBean.CateBean cateBean) {
        if (index > 0) {
            iListView.collapseGroup(index);
        }
        removeProblem(cateBean);
    }

    @Override
    public void onChildSelected(String iGroupName, String iChildName, boolean isNeedEdit) {
        // A plain child is appended to its group's text, and only if the group is already in the
        // map. For example, with group value "", picking x gives "x", then picking y gives "x、y".
        if (!isNeedEdit) {
            if (iProblemsMap.containsKey(iGroupName)) {
                String content = iProblemsMap.get(iGroupName);
                if (TextUtils.isEmpty(content)) {
                    iProblemsMap.put(iGroupName, iChildName);
                } else {
                    iProblemsMap.put(iGroupName, iProblemsMap.get(iGroupName) + "、" + iChildName);
                }
            }
            iAdapter.setiProblemsMap(iProblemsMap);
        } else {
            // An editable child only gets an empty iChildMap entry here. Its text reaches
            // iProblemsMap later through onChildEditTextChanged.
            if (iChildName.contains(iChildName)) {
                iChildMap.put(iChildName, "");
            }
        }
    }

    @Override
    public void onUnChildSelected(String iGroupName, String iChileName) {
        if (iProblemsMap.containsKey(iGroupName)) {
            String res = "";
            // Rebuilds the group text without the child, dropping both a plain "name" part and a
            // "name：text" part. For example, "x、y：abc、z" with y removed becomes "x、z".
            String[] contents = iProblemsMap.get(iGroupName).split("、");
            for (int i = 0; i < contents.length; i++) {
                if (!contents[i].equals(iChileName) && !contents[i].startsWith(iChileName + "：")) {
                    if (TextUtils.isEmpty(res)) {
                        res = contents[i];
                    } else {
                        res = res + "、" + contents[i];
                    }
                }
            }
            iProblemsMap.put(iGroupName, res);
        }
        // The typed text is dropped even when the group is not in the map.
        iChildMap.remove(iChileName);
        Log.d("故障总结", JSON.toJSONString(iProblemsMap));
        iAdapter.setiProblemsMap(iProblemsMap);
    }

    @Override
    public void onEditTextChanged(String iGroupName, String content) {
        // Group-level typed text replaces the group's whole value, and only for a selected group.
        if (iProblemsMap.containsKey(iGroupName)) {
            iProblemsMap.put(iGroupName, content);
        }
        iAdapter.setiProblemsMap(iProblemsMap);
    }

    @Override
    public void onChildEditTextChanged(String iGroupName, String iChildName, String res) {
        if (iProblemsMap.containsKey(iGroupName)) {
            if (iChildMap.containsKey(iChildName)) {
                iChildMap.put(iChildName, res);
            }
            // The group's whole value is rebuilt from iCateBeans, in list order. With children a,
            // b and c, a picked and b typed as "noise", the value becomes "a、b：noise".
            List<String> picked = Arrays.asList(iProblemsMap.get(iGroupName).split("、"));
            List<String> parts = new ArrayList<>();
            // Only this group's children, in list order: the plain ones already picked and the
            // editable ones with text, written "name：text".
            for (FaultBeans.DataBean.CateBean cate : iCateBeans.getCate()) {
                for (FaultBeans.DataBean.CateBean.ChildBean child : cate.getChild()) {
                    if (cate.getName().equals(iGroupName) && (picked.contains(child.getName()) || !TextUtils.isEmpty(iChildMap.get(child.getName())))) {
                        parts.add(TextUtils.isEmpty(iChildMap.get(child.getName())) ? child.getName() : child.getName() + "：" + iChildMap.get(child.getName()));
                    }
                }
            }
            // Joins the parts with "、" and leaves no trailing separator.
            String content = "";
            for (int i = 0; i < parts.size(); i++) {
                if (i == parts.size() - 1) {
                    content = content + parts.get(i);
                } else {
                    content = content + parts.get(i) + "、";
                }
            }
            iProblemsMap.put(iGroupName, content);
        }
    }

    private void handProblems(FaultBeans.DataBean.CateBean cateBean) {
        // A group with children or with an edit field starts as "" (not yet complete). A plain
        // group's value is its own name, so onClick writes only the name.
        if (cateBean.isHasChild()) {
            iProblemsMap.put(cateBean.getName(), "");
        } else {
            if (cateBean.isIsNeedEdit()) {
                iProblemsMap.put(cateBean.getName(), "");
            } else {
                iProblemsMap.put(cateBean.getName(), cateBean.getName());
            }
        }
        iAdapter.setiProblemsMap(iProblemsMap);
        Log.d("记录的问题", JSON.toJSONString(iProblemsMap));
    }

    private void removeProblem(FaultBeans.DataBean.CateBean cateBean) {
        iProblemsMap.remove(cateBean.getName());
        iAdapter.setiProblemsMap(iProblemsMap);
    }

    @Override
    public void onClick(View v) {
        String faults = "";
        // Entries come out in HashMap iteration order, not in list order.
        if (iProblemsMap != null && iProblemsMap.size() > 0) {
            try {
                for (Map.Entry<String, String> entry : iProblemsMap.entrySet()) {
                    // Any group still empty shows a toast and returns, so no result is set and the
                    // screen stays open.
                    if (entry.getValue().equals("")) {
                        Toast.makeText(this, "请选择“" + entry.getKey() + "”具体故障", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        if (faults.equals("")) {
                            // When the value equals the key, only the name is written; otherwise
                            // "key--value" is written. Entries are separated by "；", so {A:A,
                            // B:"x、y"} gives "A；B--x、y".
                            if (entry.getKey().equals(entry.getValue())) {
                                faults = faults + entry.getKey();
                            } else {
                                faults = faults + entry.getKey() + "--" + entry.getValue();
                            }
                        } else {
                            if (entry.getKey().equals(entry.getValue())) {
                                faults = faults + "；" + entry.getKey();
                            } else {
                                faults = faults + "；" + entry.getKey() + "--" + entry.getValue();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        // The tab label is put in front, for example "制造商：A；B--x". An empty selection sends no
        // "data" extra.
        if (!TextUtils.isEmpty(faults)) {
            faults = q_type + "：" + faults;
            intent.putExtra("data", faults);
        }
        // Result code 222 is returned with the Intent whether or not it carries the "data" extra.
        this.setResult(222, intent);
        finish();
    }
}
