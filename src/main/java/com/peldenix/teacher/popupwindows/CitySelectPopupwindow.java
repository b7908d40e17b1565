package com.peldenix.teacher.popupwindows;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.peldenix.teacher.R;
import com.peldenix.teacher.beans.CityBean;
import com.peldenix.teacher.beans.ProvinceBean;
import com.peldenix.teacher.beans.RegionBean;
import com.peldenix.teacher.view.wheelview.OnWheelChangedListener;
import com.peldenix.teacher.view.wheelview.WheelView;
import com.peldenix.teacher.wheeladapter.ArrayWheelAdapter;

import java.util.List;

/**
 * Bottom popup for choosing an area with three linked wheels: province, city and district.
 * Turning the province wheel refills the cities, turning the city wheel refills the districts.
 * Confirm hands the three wheel positions to the listener, which dismisses the popup.
 */
public class CitySelectPopupwindow extends PopupWindow {

	private Activity mContext;
	private List<ProvinceBean> mProvinces;
	private SelectCityListener mSelectCityListener;

	private WheelView wlProvince;
	private WheelView wlCity;
	private WheelView wlRegion;

	public CitySelectPopupwindow(Activity context, List<ProvinceBean> provinces,
			SelectCityListener selectCityListener) {
		mContext = context;
		mProvinces = provinces;
		mSelectCityListener = selectCityListener;

		View view = LayoutInflater.from(context).inflate(R.layout.popu_city_select, null);
		wlProvince = (WheelView) view.findViewById(R.id.wlProvince);
		wlCity = (WheelView) view.findViewById(R.id.wlCity);
		wlRegion = (WheelView) view.findViewById(R.id.wlRegion);
		Button btnCityConfirm = (Button) view.findViewById(R.id.btnCityConfirm);

		wlProvince.setViewAdapter(new ArrayWheelAdapter<ProvinceBean>(context, mProvinces));
		wlProvince.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateCities();
			}
		});
		wlCity.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateRegions();
			}
		});
		updateCities();

		btnCityConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSelectCityListener.selectCity(wlProvince.getCurrentItem(),
						wlCity.getCurrentItem(), wlRegion.getCurrentItem());
			}
		});

		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// With a background set, a touch outside the popup dismisses it.
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
	}

	/**
	 * Shows the cities of the chosen province from the first one on, then their districts.
	 */
	private void updateCities() {
		List<CityBean> cities = mProvinces.get(wlProvince.getCurrentItem()).getCity();
		wlCity.setViewAdapter(new ArrayWheelAdapter<CityBean>(mContext, cities));
		wlCity.setCurrentItem(0);
		updateRegions();
	}

	private void updateRegions() {
		List<RegionBean> towns = mProvinces.get(wlProvince.getCurrentItem()).getCity()
				.get(wlCity.getCurrentItem()).getTown();
		wlRegion.setViewAdapter(new ArrayWheelAdapter<RegionBean>(mContext, towns));
		wlRegion.setCurrentItem(0);
	}

	/**
	 * Receives the positions of the three wheels, which are indexes into the province list,
	 * that province's cities and that city's districts.
	 */
	public interface SelectCityListener {
		void selectCity(int provinceIndex, int cityIndex, int regionIndex);
	}
}
