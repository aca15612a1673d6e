/*
 * Cascading province, city and district picker shown in three wheels, filled from LoadProvinces,
 * LoadCities and LoadDistricts. Scrolling the province wheel reloads cities through updateCity,
 * which in turn reloads districts through updateDistrict; scrolling the city wheel reloads only
 * districts. A "selected" JSON intent extra decides which item each wheel starts centered on.
 * Confirm passes the centered names to the host activity's callback through sendMessage and then
 * finishes the activity, while cancel finishes it without a callback.
 */
package rtsf.root.com.rtmaster.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.activity.WheelView;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.FragmentCaLLBack;
import rtsf.root.com.rtmaster.listen.WheelViewOnScroll;
import rtsf.root.com.rtmaster.util.LoadCities;
import rtsf.root.com.rtmaster.util.LoadDistricts;
import rtsf.root.com.rtmaster.util.LoadProvinces;

public class AddressSelector extends BaseFragment {

	private WheelView provinceView;
	private WheelView cityView;
	private WheelView areaView;
	/**
	 * Preselection read from the intent, whose keys province, city_name and district are matched
	 * against item names. It starts empty, so with no extra or with unparsable text every wheel
	 * centers its first item.
	 */
	private JSONObject selected = new JSONObject();


	public AddressSelector() {
		super(R.layout.selector_address);
	}

	@Override
	protected void initPage(View view, Bundle savedInstanceState) {
		initSelector(view);
	}

	protected void initSelector(View view) {

		if (this.activity.getIntent().hasExtra("selected")) {
			String requestText = this.activity.getIntent().getStringExtra("selected");
			try {
				selected = new JSONObject(requestText);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		this.provinceView = (WheelView) view.findViewById(R.id.wheel_provnice);
		this.cityView = (WheelView) view.findViewById(R.id.wheel_provnice_name);
		this.areaView = (WheelView) view.findViewById(R.id.wheel_city);

		// Provinces are added in the map's keySet iteration order, and centerItem is the index in
		// that same order; with a null or empty map the wheel stays empty and index 0 is centered.
		HashMap<String, HashMap<String, String>> provinces = LoadProvinces.getProvinces(this.getActivity());
		int centerItem = 0;
		if (provinces != null && !provinces.isEmpty()) {
			int i = 0;
			for (String key : provinces.keySet()) {
				HashMap<String,String> province = provinces.get(key);

				if (selected.has("province")) {
					try {
						if (province.get("ProvinceName").equals(selected.getString("province"))) {
							centerItem = i;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				this.provinceView.addData(province.get("ProvinceName"),province);
				i++;
			}
		}
		this.provinceView.setCenterItem(centerItem);
		this.provinceView.setTextColor(getResources().getColor(R.color.c_c8000000));
		this.provinceView.setOnScroll(new WheelViewOnScroll() {
			@Override
			public void onScroll(Object datas) {
				HashMap<String,String> map = (HashMap<String, String>) datas;
				updateCity(map.get("ID"));
			}
		});
		// Runs after setCenterItem so the first city list belongs to the preselected province,
		// e.g. when that province is the third key, index 2, its ID is passed to updateCity.
		HashMap<String,String> province = (HashMap<String, String>) this.provinceView.getCenterItem();
		this.updateCity(province.get("ID"));
		View selectorCancel = view.findViewById(R.id.selectorCancel);
		selectorCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		View selectorSure = view.findViewById(R.id.selectorSure);
		selectorSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
				activity.finish();
			}
		});

	}

	/**
	 * Refills the city wheel for province ID pid and then loads districts for the chosen city.
	 * cityId starts as the first city's ID, so districts follow the first city unless a city_name
	 * match moves it. The preselection still applies after the user scrolls, so a later province
	 * holding a city with the same name centers that city.
	 */
	protected void updateCity(String pid) {
		List<HashMap<String, String>> cities = LoadCities.getCities(this.getActivity(), pid);
		this.cityView.clearData();
		String cityId = "";
		int i = 0;
		int centerItem = 0;
		if (cities != null) {
			for (HashMap<String, String> hashMap : cities) {
				if ("".equals(cityId)) {
					cityId = hashMap.get("ID");
				}

				// If several cities share the name, the last match wins for both cityId and
				// centerItem.
				if (selected.has("city_name")) {
					try {
						if (hashMap.get("CityName").equals(selected.getString("city_name"))) {
							cityId = hashMap.get("ID");
							centerItem = i;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				this.cityView.addData(hashMap.get("CityName"),hashMap);
				this.cityView.setTextColor(getResources().getColor(R.color.c_c8000000));
				i++;
			}
		}
		this.cityView.notifyDataSetChanged();
		this.cityView.setCenterItem(centerItem);
		// Scrolling the city wheel reloads only the district wheel, keyed by the scrolled city's
		// ID.
		this.cityView.setOnScroll(new WheelViewOnScroll() {
			@Override
			public void onScroll(Object datas) {
				HashMap<String,String> map = (HashMap<String, String>) datas;
				updateDistrict(map.get("ID"));
			}
		});
		// With no cities cityId is still "", so districts are requested for an empty parent ID.
		this.updateDistrict(cityId);
	}

	/**
	 * Refills the district wheel for city ID pid and centers the item whose DistrictName equals
	 * the preselected district, or index 0 when nothing matches or the list is null.
	 */
	protected void updateDistrict(String pid) {
		List<HashMap<String, String>> districts = LoadDistricts.getDistricts(this.getActivity(), pid);
		this.areaView.clearData();

		int centerItem = 0;
		if (districts != null) {
			int i = 0;
			for (HashMap<String, String> hashMap : districts) {
				if (selected.has("district")) {
					try {
						if (hashMap.get("DistrictName").equals(selected.getString("district"))) {
							centerItem = i;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				this.areaView.addData(hashMap.get("DistrictName"),hashMap);
				this.areaView.setTextColor(getResources().getColor(R.color.c_c8000000));
				i++;
			}
		}
		// Data is refreshed before the center index is set, so the index refers to the new
		// district list.
		this.areaView.notifyDataSetChanged();
		this.areaView.setCenterItem(centerItem);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement FragmentCaLLBack; any other activity makes this cast
		// throw ClassCastException.
		this.callBack = (FragmentCaLLBack) this.getActivity();
	}


	/**
	 * Builds the result from the three centered items, e.g. [province, city, district]; the
	 * district name is added only when the area wheel's center item is non-null, and otherwise the
	 * list has two entries.
	 */
	public void sendMessage() {
		HashMap<String,String> province = (HashMap<String, String>) this.provinceView.getCenterItem();
		HashMap<String,String> city = (HashMap<String, String>) this.cityView.getCenterItem();
		HashMap<String,String> area = (HashMap<String, String>) this.areaView.getCenterItem();
		List<String> result = new ArrayList<String>();
		result.add(province.get("ProvinceName"));
		result.add(city.get("CityName"));
		if (area!=null) {
			result.add(area.get("DistrictName"));
		}
		callBack.onDestroyCall(result);
	}



}
