/*
 * Presents a bottom-anchored, full-width dialog with three linked wheels for choosing a province,
 * city and county from the user database reached through UserDbManager. onCreate inflates the
 * layout, initViews binds the views and click handlers, then initWheels fills the province wheel
 * and cascades downward. Each wheel change reloads the levels below it through loadCities and
 * loadCounties, which keep the selected names and the county code current. The OK button hands
 * those four values to the registered listener.
 */
package com.garralin.cloudquery_cqhxjs.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.widget.OnWheelChangedListener;
import com.garralin.cloudquery_cqhxjs.widget.WheelView;
import com.garralin.cloudquery_cqhxjs.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class AreaSelectDialog extends Dialog implements OnWheelChangedListener {
	private TextView okButton;
	private TextView cancelButton;
	private WheelView provinceWheel;
	private WheelView cityWheel;
	private WheelView countyWheel;
	private ArrayWheelAdapter<String> provinceAdapter;
	private ArrayWheelAdapter<String> cityAdapter;
	private ArrayWheelAdapter<String> countyAdapter;
	private String[] provinces;
	private String[] cities;
	private String[] counties;
	private OnAreaSelectedListener listener = null;
	private StringBuffer errorMessage = new StringBuffer();
	private List<String> provinceList = new ArrayList<String>();
	private List<String> cityList = new ArrayList<String>();
	private List<PubDef.CountyInfo> countyInfos = new ArrayList<PubDef.CountyInfo>();
	/**
	 * Indexes into provinces and cities, read from the wheels when the next level is reloaded;
	 * they pick which entry feeds the database query for the level below.
	 */
	private int provinceIndex = 0;
	private int cityIndex = 0;
	protected String selectedProvince;
	protected String selectedCity;
	/**
	 * The county name and code start empty and stay empty when a city has no counties, so OK can
	 * report an empty county.
	 */
	protected String selectedCounty = "";
	private String selectedCountyCode = "";

	private SurveyApp app;

	public interface OnAreaSelectedListener {
		void onAreaSelected(String province, String city, String county,
				String countyCode);
	}

	public AreaSelectDialog(Context context, SurveyApp app) {
		super(context);
		// The no-title feature must be requested before any content is set, which is why it
		// happens here in the constructor, ahead of onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		// Anchors the window to the bottom edge and drops the decor padding, so the MATCH_PARENT
		// width below spans the whole screen.
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		this.app = app;
	}

	private void initViews() {
		okButton = (TextView) findViewById(R.id.dlg_areasel_tv_ok);
		cancelButton = (TextView) findViewById(R.id.dlg_areasel_tv_cancel);
		provinceWheel = (WheelView) findViewById(R.id.dlg_areasel_wheel_province);
		cityWheel = (WheelView) findViewById(R.id.dlg_areasel_wheel_city);
		countyWheel = (WheelView) findViewById(R.id.dlg_areasel_wheel_county);
		provinceWheel.addChangingListener(this);
		cityWheel.addChangingListener(this);
		countyWheel.addChangingListener(this);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AreaSelectDialog.this.cancel();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When a listener is set, the dialog stays open after reporting; without one, OK
				// acts like cancel.
				if (listener != null) {
					listener.onAreaSelected(selectedProvince, selectedCity,
							selectedCounty, selectedCountyCode);
				} else {
					AreaSelectDialog.this.cancel();
				}
			}
		});
	}

	private void initWheels() {
		this.loadProvinces();
		provinceAdapter = new ArrayWheelAdapter<String>(getContext(), provinces);
		provinceAdapter.setItemResource(R.layout.item_areasel);
		provinceAdapter.setItemTextResource(R.id.item_areasel_tv);
		provinceWheel.setViewAdapter(provinceAdapter);
		provinceWheel.setVisibleItems(5);
		cityWheel.setVisibleItems(5);
		countyWheel.setVisibleItems(5);

		// loadCities runs after the province adapter is set, so the wheel's current item (0 at
		// first) indexes a filled provinces array; loadCities also reloads the counties itself.
		loadCities();
		loadCounties();
	}

	private void loadProvinces() {
		UserDbManager.getInstance(getContext()).getListProvince(provinceList,
				errorMessage);
		if (provinceList != null) {
			provinces = new String[provinceList.size()];
			provinceList.toArray(provinces);
		}
	}

	private void loadCities() {
		provinceIndex = provinceWheel.getCurrentItem();
		// provinces must already be filled by loadProvinces; the wheel's current item picks the
		// province name used to query its cities.
		selectedProvince = provinces[provinceIndex];
		UserDbManager.getInstance(getContext()).getListCityByProvince(
				selectedProvince, cityList, errorMessage);
		if (cityList != null) {
			cities = new String[cityList.size()];
			cityList.toArray(cities);
			cityAdapter = new ArrayWheelAdapter<String>(getContext(), cities);
			cityAdapter.setItemResource(R.layout.item_areasel);
			cityAdapter.setItemTextResource(R.id.item_areasel_tv);
			cityWheel.setViewAdapter(cityAdapter);
			// Resets the city wheel to its first entry, so the loadCounties call that follows
			// reads the first city of the newly chosen province.
			cityWheel.setCurrentItem(0);

			loadCounties();
		}
	}

	private void loadCounties() {
		cityIndex = cityWheel.getCurrentItem();
		// Needs at least one city for the current province, because cityIndex indexes cities
		// directly.
		selectedCity = cities[cityIndex];
		UserDbManager.getInstance(getContext()).getListCountyByCity(
				selectedProvince, selectedCity, countyInfos, errorMessage);
		if (countyInfos != null) {
			counties = new String[countyInfos.size()];
			// Copies only the names for display; counties and countyInfos stay parallel by index,
			// so a county wheel position can look up the matching code.
			for (int i = 0; i < countyInfos.size(); i++) {
				counties[i] = countyInfos.get(i).name;
			}
			countyAdapter = new ArrayWheelAdapter<String>(getContext(), counties);
			countyAdapter.setItemResource(R.layout.item_areasel);
			countyAdapter.setItemTextResource(R.id.item_areasel_tv);
			countyWheel.setViewAdapter(countyAdapter);
			countyWheel.setCurrentItem(0);

			// Defaults the selection to the first county: a city whose list starts with an entry
			// named A with code x yields A and x until the county wheel moves.
			if (countyInfos.isEmpty()) {
				selectedCounty = "";
				selectedCountyCode = "";
			} else {
				selectedCounty = countyInfos.get(0).name;
				selectedCountyCode = countyInfos.get(0).code;
			}
		}
	}

	public void setOnAreaSelectedListener(OnAreaSelectedListener l) {
		this.listener = l;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A province change reloads the cities, which also reloads the counties; a city change
		// reloads only the counties; a county change reads the name and code at newValue from the
		// parallel arrays.
		if (wheel == provinceWheel) {
			loadCities();
		} else if (wheel == cityWheel) {
			loadCounties();
		} else if (wheel == countyWheel) {
			selectedCounty = counties[newValue];
			selectedCountyCode = countyInfos.get(newValue).code;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up its views, and initViews must bind the
		// wheels before initWheels fills them.
		this.setContentView(R.layout.dlg_areaselect);
		initViews();
		initWheels();
	}
}
