/*
 * Lets the user pick three region levels with a CityPicker and returns them to the caller. Only
 * the co button sets RESULT_OK, putting the picker's three strings under city, city1 and city2,
 * the keys Address_Add reads; leaving any other way returns no data.
 */
package com.zalvalio.jiudeng;

import Fast.Activity.BaseActivity;

import android.content.Intent;
import android.view.View;

import com.zihao.city.CityPicker;

public class City_Activity extends BaseActivity {
	private CityPicker cityPicker;
	@Override
	protected void _OnInit() {
		this.setContentView(R.layout.city);
		cityPicker=(CityPicker)findViewById(R.id.citypicker);
		__.get(R.id.co).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent resultIntent=new Intent(); 				
				resultIntent.putExtra("city", cityPicker.getCity_string1());
				resultIntent.putExtra("city1", cityPicker.getCity_string2());
				resultIntent.putExtra("city2", cityPicker.getCity_string3());
				setResult(RESULT_OK, resultIntent);
			    City_Activity.this.finish();
			}
		});	
		
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	protected void _OnResume() {
		
	}
}
