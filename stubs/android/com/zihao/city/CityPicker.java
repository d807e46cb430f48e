/*
 * Stand-in for the com.zihao.city province/city/district picker (served by no registry): three
 * NumberPicker columns over a small built-in table; changing the province refreshes its cities,
 * changing the city refreshes its districts.
 */
package com.zihao.city;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class CityPicker extends LinearLayout {

	private static final String[] PROVINCES = { "北京市", "广东省", "浙江省", "江苏省" };
	private static final String[][] CITIES = {
			{ "北京市" },
			{ "广州市", "深圳市" },
			{ "杭州市", "宁波市" },
			{ "南京市", "苏州市" } };
	private static final String[][][] DISTRICTS = {
			{ { "东城区", "西城区", "朝阳区" } },
			{ { "天河区", "越秀区" }, { "南山区", "福田区" } },
			{ { "西湖区", "上城区" }, { "海曙区", "江北区" } },
			{ { "玄武区", "鼓楼区" }, { "姑苏区", "吴中区" } } };

	private final NumberPicker province, city, district;

	public CityPicker(Context context) {
		this(context, null);
	}

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		province = column(context);
		city = column(context);
		district = column(context);
		fill(province, PROVINCES);
		fill(city, CITIES[0]);
		fill(district, DISTRICTS[0][0]);
		province.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fill(city, CITIES[newVal]);
				fill(district, DISTRICTS[newVal][0]);
			}
		});
		city.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fill(district, DISTRICTS[province.getValue()][newVal]);
			}
		});
	}

	private NumberPicker column(Context context) {
		NumberPicker picker = new NumberPicker(context);
		picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	private static void fill(NumberPicker picker, String[] values) {
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(values.length - 1);
		picker.setDisplayedValues(values);
		picker.setValue(0);
	}

	private static String shown(NumberPicker picker) {
		return picker.getDisplayedValues()[picker.getValue()];
	}

	/** The province picked. */
	public String getCity_string1() {
		return shown(province);
	}

	/** The city picked. */
	public String getCity_string2() {
		return shown(city);
	}

	/** The district picked. */
	public String getCity_string3() {
		return shown(district);
	}
}
