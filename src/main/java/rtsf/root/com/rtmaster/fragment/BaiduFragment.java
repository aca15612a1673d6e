/*
 * Shows a map page from app assets in a WebView and offers driving directions to a destination
 * passed in the intent. Intent coordinates and a key from the app's manifest meta-data go into a
 * JsInteface object that page script can reach. The navigate button later reads coordinates back
 * from that object and opens either an installed map app or a web direction page.
 */
package rtsf.root.com.rtmaster.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.util.JsInteface;

/**
 * 百度Fragment
 */
public class BaiduFragment extends BaseFragment {

	public BaiduFragment() {
		super(R.layout.baidumap);
	}

	@Override
	protected void initPage(View view, Bundle savedInstanceState) {

		WebView baidumap = (WebView) view.findViewById(R.id.baidumap);

		WebSettings settings = baidumap.getSettings();
		enableGeolocation(settings);
		settings.setJavaScriptEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);

		// Returning true after loading the URL in the same view keeps link navigation inside this
		// WebView instead of handing it to another app.
		baidumap.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

		});

		String latitude = activity.getIntent().getStringExtra("latitude");
		String longitude = activity.getIntent().getStringExtra("longitude");
		String baiduAK = "";
		try {
			// Reads the API key from application meta-data; if the package lookup fails the
			// exception is only logged and the page is still loaded.
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			baiduAK = appInfo.metaData.getString("baidu.web.API_KEY");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Final because the click listener below reads coordinates from it; it is registered with
		// the page before loadUrl so script can reach it when the page runs.
		final JsInteface jsInteface = new JsInteface(latitude,longitude,baiduAK);
		baidumap.addJavascriptInterface(jsInteface,"BaiduView");
		baidumap.loadUrl("file:///android_asset/baidumap.html");

		TextView address = (TextView) view.findViewById(R.id.toAddress);
		address.setText(activity.getIntent().getStringExtra("address"));

		View goBaiduMap = view.findViewById(R.id.goBaiduMap);
		goBaiduMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the package checked by isAvilible is installed only the destination is
				// sent; otherwise the web page also gets an origin, taken from the
				// from-coordinates held in jsInteface.
				Intent intent = new Intent();
				//当前百度地图安装到手机上
				if(isAvilible(activity,"com.baidu.BaiduMap")){
					String url = "baidumap://map/direction?destination=%s,%s&mode=driving";
					intent.setData(Uri.parse(String.format(url, jsInteface.getLatitude(), jsInteface.getLongitude())));
					startActivity(intent);
				}else{
					intent.setAction(Intent.ACTION_VIEW);
					// 未安装百度地图时用网页版导航
					String url = "http://api.map.baidu.com/direction?origin=%s,%s&destination=%s,%s&mode=driving&region=北京&output=html&src=%s";
					Uri content_url = Uri.parse(String.format(url,
							jsInteface.getFromLatitude(),jsInteface.getFromLongitude(),
							jsInteface.getLatitude(),jsInteface.getLongitude(),
							"rtsf.root.com.rtmaster"));
					intent.setData(content_url);
					startActivity(intent);
				}
			}
		});

	}

	private void enableGeolocation(WebSettings webSetting) {
		webSetting.setDatabaseEnabled(true);

		// Geolocation data goes into the app-private "database" directory returned by getDir,
		// which creates it when absent.
		String dir = getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webSetting.setGeolocationDatabasePath(dir);
		webSetting.setGeolocationEnabled(true);
	}

	/**
	 * 监测该包名所对应的程序是否安装
	 * @param context
	 * 上下文
	 * @param packageName
	 * 应用包名
	 * @return
	 * 是否安装
	 */
	private boolean isAvilible(Context context, String packageName){
		// Copies every installed package name into a list and tests membership, so the cost grows
		// with the number of installed packages; a null list counts as not installed.
		final PackageManager packageManager = context.getPackageManager();//获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
		List<String> pName = new ArrayList<String>();//用于存储所有已安装程序的包名
		//从pinfo中将包名字逐一取出，压入pName list中
		if(pinfo != null){
			for(int i = 0; i < pinfo.size(); i++){
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE
	}
}
