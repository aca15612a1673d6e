/*
 * Shows one return-goods order and lets the user accept or refuse it. initPage looks up the views
 * and wires the map, dial and accept handlers, then queues loadData. loadData posts the host
 * activity's "itemId" extra and the login token to the view endpoint and copies each key listed in
 * installModel into its TextView. It also sets orderStatus and the coordinates, which the accept
 * button and the map click read later, so both rely on the load having returned. A successful
 * accept sends result extra 101 under result code 10001 back to the caller before the screen
 * closes, and a 101 relayed from a child screen does the same.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.fragment.BaiduFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.DialogClickLinten;
import rtsf.root.com.rtmaster.listen.MenuClickLinten;
import rtsf.root.com.rtmaster.util.BackgroundDarkPopupWindow;
import rtsf.root.com.rtmaster.util.DialogUtil;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.MenuClick;
import rtsf.root.com.rtmaster.util.OpenDialog;

public class BackDetailFragment extends BaseFragment {
	/**
	 * Pairs of JSON key and TextView id that loadData walks in order. Adding a row here is enough
	 * to show another server field, as long as the id names a TextView in back_detail.
	 */
	private Object[][] installModel = null;
	/**
	 * Login data holding the "token" sent with every request. It falls back to the static copy on
	 * HomeActivity when the activity returns none.
	 */
	private JSONObject loginInfo = null;
	private View view;
	public BackDetailFragment() {
		super(R.layout.back_detail);
		installModel = new Object[][] { { "model", R.id.model },
				{ "color", R.id.color }, { "description", R.id.description },
				{ "sign", R.id.sign }, { "code", R.id.code },
				{ "name", R.id.name }, { "mobile", R.id.mobile },
				{ "address", R.id.address }, { "return_time", R.id.return_time },
				{ "price", R.id.price },
				{ "return_reason", R.id.return_reason},
				{ "return_method", R.id.return_method },
				{ "return_address", R.id.return_address },
				{ "return_name", R.id.return_name },
				{ "return_mobile", R.id.return_mobile },
				{ "return_count", R.id.return_count },
				{ "remark", R.id.remark }, { "salesman", R.id.sales_name },
				{ "salesman_mobile", R.id.sales_mobile } };
	}
	
	/**
	 * Order status from the last load. It stays 0 until loadData succeeds, and 0 is one of the
	 * values the accept button rejects, so a tap before the response arrives only shows a toast.
	 */
	int orderStatus;
	String create_viewer,create_time, audit_viewer, audit_time,allot_viewer, send_time,return_viewer, return_time, description;
	LinearLayout ly_hf_time,ly_hf_per,ly_fp_time,ly_fp_per,ly_sh_time,ly_sh_per,ly_order_time,ly_order_per,ly_other_info,ly_zengping,ly_order_zengping;
	TextView tv_hf_time,tv_hf_per,tv_fp_time,tv_fp_per,tv_sh_time,tv_sh_per,tv_order_time,tv_order_per, tv_order_info, tv_order_zengping, tv_zp;
	/**
	 * Set from the "lng" and "lat" fields by loadData and passed to the map screen; they are null
	 * until the first load completes.
	 */
	private String longitude, latitude;
	@Override
	protected void initPage(View view, Bundle savedInstanceState) {
		this.view = view;
		loginInfo = activity.getLoginInfo();
		if(loginInfo == null){
			loginInfo = HomeActivity.loginInfo;
		}
		initView();
		// Page type 1 shows the rating stars and the status row and hides the accept button, so
		// the page offers no accept action.
		if(getPageType() == 1){
			view.findViewById(R.id.back_order_comment).setVisibility(View.VISIBLE);
			view.findViewById(R.id.myorder_status).setVisibility(View.VISIBLE);
			view.findViewById(R.id.install_save).setVisibility(View.GONE);
		}

		// One listener is shared by the map icon and the address text. before() adds the
		// coordinates and the address text at click time, so it picks up whatever loadData last
		// wrote.
		MenuClick menuBaidu = new MenuClick(activity,BaiduFragment.class, new MenuClickLinten(){
			@Override
			public void before(MenuClick menuClick) {
				menuClick.addIntent("longitude", longitude);
				menuClick.addIntent("latitude", latitude);
				menuClick.addIntent("address", ((TextView)view.findViewById(R.id.address)).getText().toString());
				menuClick.go();
			}
			@Override
			public void callBack() {
				
			}
			
		});
		
		View ditu = view.findViewById(R.id.iv_ditu);
		ditu.setOnClickListener(menuBaidu);
		
		View address = view.findViewById(R.id.address);
		address.setOnClickListener(menuBaidu);
		
		View save = view.findViewById(R.id.install_save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Status 0, 2 and 3 each end with a toast; any other status posts an accept
				// request for the current item.
				if(orderStatus == 0){
					Toast.makeText(getActivity(), "订单已经取消", Toast.LENGTH_SHORT).show();
				}else if(orderStatus == 2){
					Toast.makeText(getActivity(), "订单已经接单", Toast.LENGTH_SHORT).show();
				}else if(orderStatus == 3){
					Toast.makeText(getActivity(), "订单已经完成", Toast.LENGTH_SHORT).show();
				}else {
					HashMap<String, String> postData = new HashMap<String, String>();
					try {
						postData.put("token", loginInfo.getString("token"));
						String id = activity.getIntent().getStringExtra("itemId");
						postData.put("id", id);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The loading popup is dismissed before the response is parsed, so it closes
					// whether the reply is a success, an error message or unparseable text.
					final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
					HttpPostClient postClient = new HttpPostClient(getActivity(), "/mobile/returnGoods/acceptOrder",
							new AsyncTaskResult() {
								@Override
								public void httpServiceResult(String result) {
									try {
										popupWindow.dismiss();
										JSONObject resultJson = new JSONObject(
												result);
										int status = resultJson.getInt("status");
										if (status == 1) {
											Intent intent = new Intent();
											intent.putExtra("result", 101);
											// The list screen refreshes on result extra 101.
											activity.setResult(10001, intent);
										} else {
											Toast toast = Toast.makeText(
													getActivity(),
													resultJson
															.getString("msg"),
													Toast.LENGTH_LONG);
											toast.show();// 显示Toast
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// The activity finishes after any response. On failure the
									// error toast shows as the screen closes, and no result is
									// set.
									activity.finish();
								}
							});
					postClient.execute(postData);
				}

			}
		});
		
		// All three phone fields follow the same rule: non-empty text opens the dialer prefilled
		// with "tel:" plus the text, without placing the call.
		View mobile = view.findViewById(R.id.mobile);
		mobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone =((TextView)v).getText().toString(); 
				if (phone != null && !"".equals(phone)) {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + phone));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		});
		View sales_mobile = view.findViewById(R.id.sales_mobile);
		sales_mobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone =((TextView)v).getText().toString(); 
				if (phone != null && !"".equals(phone)) {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + phone));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		});
		View return_mobile = view.findViewById(R.id.return_mobile);
		return_mobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone =((TextView)v).getText().toString(); 
				if (phone != null && !"".equals(phone)) {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + phone));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		});
		// Posting to the view's queue makes loadData run after initPage has returned and the rest
		// of the setup is done, not inside it.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		}, 10);
	}
	
	private void initView() {
		tv_order_info = (TextView) view.findViewById(R.id.tv_order_info);
		ly_zengping = (LinearLayout) view.findViewById(R.id.ly_zengping);
		ly_order_zengping = (LinearLayout) view.findViewById(R.id.ly_order_zengping);
		tv_order_zengping = (TextView) view.findViewById(R.id.tv_order_zengping);
		tv_zp = (TextView) view.findViewById(R.id.tv_zp);
		
		ly_other_info = (LinearLayout) view.findViewById(R.id.ly_other_info);
		ly_hf_time = (LinearLayout) view.findViewById(R.id.ly_hf_time);
		tv_hf_time = (TextView) view.findViewById(R.id.tv_hf_time);
		ly_hf_per = (LinearLayout) view.findViewById(R.id.ly_hf_per);
		tv_hf_per = (TextView) view.findViewById(R.id.tv_hf_per);
		ly_fp_time = (LinearLayout) view.findViewById(R.id.ly_fp_time);
		tv_fp_time = (TextView) view.findViewById(R.id.tv_fp_time);
		ly_fp_per = (LinearLayout) view.findViewById(R.id.ly_fp_per);
		tv_fp_per = (TextView) view.findViewById(R.id.tv_fp_per);
		ly_sh_time = (LinearLayout) view.findViewById(R.id.ly_sh_time);
		tv_sh_time = (TextView) view.findViewById(R.id.tv_sh_time);
		ly_sh_per = (LinearLayout) view.findViewById(R.id.ly_sh_per);
		tv_sh_per = (TextView) view.findViewById(R.id.tv_sh_per);
		ly_order_time = (LinearLayout) view.findViewById(R.id.ly_order_time);
		tv_order_time = (TextView) view.findViewById(R.id.tv_order_time);
		ly_order_per = (LinearLayout) view.findViewById(R.id.ly_order_per);
		tv_order_per = (TextView) view.findViewById(R.id.tv_order_per);
	}
	
	/**
	 * The gift row is always made visible. The description is shown only when it is non-null,
	 * non-empty and not the literal text "null"; otherwise the field is blanked.
	 */
	private void initData() {
		if(description != null && !description.equals("null") && description.length() != 0){
			ly_zengping.setVisibility(View.VISIBLE);
			tv_zp.setVisibility(View.VISIBLE);
			tv_order_zengping.setText(description);
		}else{
			tv_zp.setVisibility(View.VISIBLE);
			ly_zengping.setVisibility(View.VISIBLE);
			tv_order_zengping.setText("");
		}
	}

	@Override
	public void titleRightClick() {
		// Opens CancelInstallFragment centred as a dialog and passes it the token, the item id and
		// the refuse endpoint path as extras.
		OpenDialog openDialog = new OpenDialog(getActivity(), CancelInstallFragment.class, Gravity.CENTER, new DialogClickLinten() {
			@Override
			public void before(OpenDialog openDialog) {
				try {
					openDialog.addIntent("token", loginInfo.getString("token"));
					openDialog.addIntent("itemId", activity.getIntent().getStringExtra("itemId"));
					openDialog.addIntent("postUrl", "/mobile/returnGoods/refuseOrder");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				openDialog.go();
			}
			
			@Override
			public void callBack() {
			}
		});
		openDialog.run();
	}
	/**
	 * Fetches the order, fills the fields, records the status in orderStatus and stores the coordinates
	 * for the map. Each call opens its own loading popup.
	 */
	protected void loadData() {
		HashMap<String, String> postData = new HashMap<String, String>();
		try {
			postData.put("token", loginInfo.getString("token"));
			String id = activity.getIntent().getStringExtra("itemId");
			Log.i("uyafdhjflf", "loadData: "+id);
			postData.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final BackgroundDarkPopupWindow popupWindow = DialogUtil.openLoading(activity, view);
		HttpPostClient postClient = new HttpPostClient(getActivity(), "/mobile/returnGoods/view",
				new AsyncTaskResult() {
					@Override
					public void httpServiceResult(String result) {
						try {
							popupWindow.dismiss();
							JSONObject resultJson = new JSONObject(
									result);
							int status = resultJson.getInt("status");
							if (status == 1) {
								JSONObject data = resultJson
										.getJSONObject("data");
								// Read before the key loop, so a missing "status" key throws a
								// JSONException, which is only logged, and none of the fields get
								// filled.
								orderStatus= data.getInt("status");
								if (data != null) {

									// Keys that are absent or JSON null blank their TextView.
									// "price" and "return_time" get special formatting, and every
									// other key is shown as its string value.
									for (int i = 0; i < installModel.length; i++) {
										Object[] obj = installModel[i];
										TextView textView = (TextView) view
												.findViewById((Integer) obj[1]);
										if (!data.isNull((String) obj[0])) {
											if ("price".equals(obj[0])) {
												// Joins the base and special fees, so price "120"
												// with special_price "30" shows "120  (特殊费用30)". If
												// special_price is absent, getString throws and the
												// rows after this one are not set.
												String content = data.getString("price") + "  (特殊费用" +
														data.getString("special_price") + ")";
												textView.setText(content);
											} else if("return_time".equals(obj[0])){
												String return_time = data.getString("return_time");
												if(return_time != null){
													// Replaces the first two dashes and the first space
													// with 年, 月 and 日 plus padding, so "yyyy-MM-dd
													// HH:mm" becomes "yyyy年MM月dd日    HH:mm".
													return_time = return_time.replaceFirst("-","年");
													return_time = return_time.replaceFirst("-","月");
													return_time = return_time.replaceFirst(" ", "日    ");
													textView.setText(return_time);
												}
											
											}
											else {
												textView.setText(data.getString((String) obj[0]));
											}
										} else {
											textView.setText("");
										}
									}
									// Both keys are required. A missing one throws, which skips
									// the star rating and the section hiding that follow.
									longitude = data.getString("lng");
									latitude = data.getString("lat");
									if(getPageType() == 1){
										if(!data.isNull("star")){
											String star = data.getString("star");
											if(star != null){
												// Colours star children of back_order_comment
												// starting at child index 1, so star "3" changes
												// children 1, 2 and 3 and leaves child 0 alone. The
												// layout must have at least that many children.
												int size = Integer.parseInt(star);
												for(int i = 0; i < size; i ++){
													LinearLayout ll = (LinearLayout) view.findViewById(R.id.back_order_comment);
													View imageView=ll.getChildAt(i+1);
													imageView.setBackground(getResources().getDrawable(R.mipmap.red_star));
												}
											}
										}
									}
									// Both extra sections are hidden after every load that returns
									// data.
									tv_order_info.setVisibility(View.GONE);
									ly_other_info.setVisibility(View.GONE);
								}
							} else {
								Toast toast = Toast.makeText(
										activity,
										resultJson.getString("msg"),
										Toast.LENGTH_LONG);
								toast.show();// 显示Toast
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		postClient.execute(postData);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 10001 with result 101 comes back from a screen started for a result. The result is
		// relayed unchanged to this activity's caller, and the screen closes.
		if (requestCode == 10001 && data != null) {
			int buttonType = data.getIntExtra("result", 0);

			if (buttonType == 101) {
				Intent intent = new Intent();
				intent.putExtra("result", 101);
				activity.setResult(10001, intent);
				activity.finish();
			}
		}
		
	}
}
