/*
 * Auto-rotating banner pager. initBanner wires a page listener that moves the selected dot, and
 * shortly afterwards loadData posts the login token to the advert list endpoint. The reply builds
 * one inflated page and one dot per entry, starts an image download for each page and sets the
 * adapter. showPhoto then advances the pager every five seconds through a Timer whose ticks are
 * handed to a Handler. viewPageIndex is shared by the page listener and the timer handler.
 */
package rtsf.root.com.rtmaster.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.base.BasePageAdapter;
import rtsf.root.com.rtmaster.fragment.home.BannerDetailFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.ImageAsyncTaskResult;
import rtsf.root.com.rtmaster.listen.MenuClickLinten;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.ImageAsyncTask;
import rtsf.root.com.rtmaster.util.MenuClick;

public class BannerFragment extends BaseFragment {

	/**
	 * Index of the selected page; onPageSelected uses it to clear the old dot, and the timer
	 * handler uses it to compute the next page.
	 */
	private int viewPageIndex = 0;
	private ViewPager viewPage;
	private Handler taskHandler;
	private TimerTask timerTask;
	/**
	 * Number of banner entries from the last successful reply; 0 until then.
	 */
	private int pageTotal = 0;
	private JSONObject loginInfo = null;
	private View view;

	public BannerFragment(){
		super(R.layout.banner_viewpager);
	}

	@Override
	protected void initPage(View view, Bundle savedInstanceState) {
		this.loginInfo = this.activity.getLoginInfo();
		this.view = view;
		initBanner(view);
	}

	protected void initBanner(View view){
		final LinearLayout dotLayout = (LinearLayout) view.findViewById(R.id.banner_layout);
		viewPage = (ViewPager) view.findViewById(R.id.home_viewPage);
		viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int index) {
				// Skipped once the activity is destroyed. Dots are children of dotLayout in page
				// order, so a child index equals a page index.
				if(!activity.isDestroyed()){
					ImageView dot = (ImageView) dotLayout.getChildAt(index);
					dot.setImageDrawable(getResources().getDrawable(R.mipmap.dot_true));
					ImageView dotOld = (ImageView) dotLayout.getChildAt(viewPageIndex);
					dotOld.setImageDrawable(getResources().getDrawable(R.mipmap.dot_false));
					viewPageIndex = index;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// loadData runs 10 ms later from the view's message queue, not inside initBanner itself.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		},10L);

	}

	protected void loadData() {
		HashMap<String,String> postData = new HashMap<>();
		try {
			// Without a token the JSONException is only logged and the request is sent without it.
			postData.put("token",this.loginInfo.getString("token"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final ImageView loadingView = (ImageView) this.view.findViewById(R.id.loading);
		final AnimationDrawable animation=(AnimationDrawable) loadingView.getDrawable();
		animation.start();

		HttpPostClient postClient = new HttpPostClient(this.getActivity(), "/mobile/advert/lists", new AsyncTaskResult() {
			@Override
			public void httpServiceResult(String result) {
				try {
					// The overall spinner is hidden before parsing, so it disappears even when
					// status is not 1 or parsing fails.
					animation.stop();
					loadingView.setVisibility(View.GONE);
					final JSONObject resultJson = new JSONObject(result);
					int status = resultJson.getInt("status");
					if (status == 1) {
						JSONArray data = resultJson.getJSONArray("data");
						ArrayList<View> items = new ArrayList<View>();
						LinearLayout dotLayout = (LinearLayout) view.findViewById(R.id.banner_layout);
						pageTotal = data.length();
						for (int i = 0; i < data.length(); i++) {
							LayoutInflater inflater = LayoutInflater.from(getActivity());
							View item = inflater.inflate(R.layout.home_banner, null);
							items.add(item);
							ImageView dot = new ImageView(getActivity());
							// The first dot starts selected, matching viewPageIndex 0.
							if (i == 0) {
								dot.setImageDrawable(getResources().getDrawable(R.mipmap.dot_true));
							} else {
								dot.setImageDrawable(getResources().getDrawable(R.mipmap.dot_false));
							}
							dotLayout.addView(dot);
							final ImageView image = (ImageView) item.findViewById(R.id.banner_id);

							JSONObject imageData = data.getJSONObject(i);
							final String id = imageData.getString("id");
							// The click listener that opens BannerDetailFragment with this entry's
							// id is attached only when picture_url is present.
							if (imageData.has("picture_url")) {
								String picture_url = imageData.getString("picture_url");
								final ImageView itemLoadingView = (ImageView) item.findViewById(R.id.loading);
								final AnimationDrawable itemAnimation = (AnimationDrawable) itemLoadingView.getDrawable();
								itemAnimation.start();
								if (picture_url != null) {
									ImageAsyncTaskResult task = new ImageAsyncTaskResult() {
										@Override
										public void imageAsyncTaskResult(Bitmap bitmap) {
											image.setImageBitmap(bitmap);
											itemAnimation.stop();
											itemLoadingView.setVisibility(View.GONE);
										}
									};
									ImageAsyncTask imageAsync = new ImageAsyncTask(task);
									imageAsync.execute(picture_url);
								}

								MenuClickLinten action = new MenuClickLinten() {
									@Override
									public void before(MenuClick menuClick) {
										menuClick.addIntent("id", id);
										menuClick.go();
									}

									@Override
									public void callBack() {
									}
								};

								image.setOnClickListener(new MenuClick(BannerFragment.this.activity, BannerDetailFragment.class,action));
							}

						}
						BasePageAdapter pageAdapter =new BasePageAdapter(items);
						viewPage.setAdapter(pageAdapter);
						// Rotation starts only after a status 1 reply has filled the pager.
						showPhoto();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		postClient.execute(postData);
	}

	protected void showPhoto() {
		final Timer timer = new Timer();
		// Timer ticks run on the timer's own thread; posting them to this Handler moves
		// setCurrentItem onto the thread of the Handler's Looper.
		taskHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The timer is cancelled lazily, on the first tick after the activity is
				// destroyed or this fragment is removed from it.
				if(activity.isDestroyed() || !isAdded()){
					timer.cancel();
				}else {
					// Wraps to the first page after the last, e.g. with pageTotal 3 and
					// viewPageIndex 2 the next index 3 becomes 0; with pageTotal 0 it stays 0.
					int index = viewPageIndex + 1;
					if (index >= pageTotal) {
						index = 0;
					}
					viewPage.setCurrentItem(index);
				}

			}
		};
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// 需要做的事:发送消息
				Message message = new Message();
				taskHandler.sendMessage(message);
			}
		};
		// First tick after 5000 ms, then one every 5000 ms.
		timer.schedule(timerTask, 5000,5000);
	}
}
