/*
 * Shows the shipment-tracking history for one logistics number. It reads the number and two
 * company values from the launching intent, fills the header labels, and posts a query with the
 * number and one company value. It then parses the JSON reply into WuLiuEntity records for the
 * list. The view lookups in initView depend on setContentView having already inflated the layout.
 */
package rtsf.root.com.rtmaster.wuliu;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.util.HttpPostClient;

public class WuliuActivity extends BaseActivity {

	LinearLayout menu_back;
	TextView tv_type;
	TextView tv_company;
	TextView tv_number;
	ListView list_wuliu;
	private String logistics_no;
	private String logistics_company;
	private String log_company;
	private WuListAdapter wuListAdapter;
	/**
	 * This one list is cleared in initData, filled by the response callback and handed to the
	 * adapter.
	 */
	List<WuLiuEntity> wuliuList = new ArrayList<WuLiuEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wuliu);
		initView();
	}

	private void initView() {
		logistics_no = getIntent().getStringExtra("logistics_no");
		logistics_company = getIntent().getStringExtra("logistics_company");
		// The logistics_company value is only displayed, while log_company is only sent as the
		// request's name parameter.
		log_company = getIntent().getStringExtra("log_company");
		menu_back = (LinearLayout) findViewById(R.id.menu_back);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_number = (TextView) findViewById(R.id.tv_number);
		list_wuliu = (ListView) findViewById(R.id.list_wuliu);
		tv_number.setText(logistics_no);
		tv_company.setText(logistics_company);
		initData();
		initEvent();
	}

	private void initEvent() {
		menu_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		// Clearing first keeps a repeated query from appending duplicate records to the shared
		// list.
		wuliuList.clear();
		// This is a static field, so it sets the base URL for the whole class rather than for this
		// one request.
		HttpPostClient.requestURL = "http://api.example/admin.php?s=";
		HttpPostClient postClient = new HttpPostClient(this, "/admin/index/kuaidi100_query_do", new AsyncTaskResult() {
			@Override
			public void httpServiceResult(String result) {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if (jsonResult.getInt("status") == 200) {
						JSONArray infor = jsonResult.getJSONArray("data");
						int size = infor.length();
						for (int i = 0; i < size; i++) {
							WuLiuEntity wuLiuEntity = new WuLiuEntity();
							JSONObject record = infor.getJSONObject(i);
							// A record without any of these three keys throws JSONException. The
							// catch below then ends parsing, so no adapter is set and the list
							// stays hidden.
							wuLiuEntity.setContext(record.getString("context"));
							wuLiuEntity.setFtime(record.getString("ftime"));
							wuLiuEntity.setTime(record.getString("time"));
							wuliuList.add(wuLiuEntity);
						}
						// the first entry is the latest tracking status
						if (!wuliuList.isEmpty()) {
							tv_type.setText(wuliuList.get(0).getContext());
						}
						wuListAdapter = new WuListAdapter(WuliuActivity.this, wuliuList);
						list_wuliu.setAdapter(wuListAdapter);
					} else {
						// Any status other than 200 shows the server's msg text instead of a list.
						Toast.makeText(WuliuActivity.this, jsonResult.getString("msg"), Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		HashMap<String, String> map = new HashMap<String, String>();
		// The keys num and name form the request body sent to the query path.
		map.put("num", logistics_no);
		map.put("name",log_company);
		postClient.execute(map);
	}


}
