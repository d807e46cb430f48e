/*
 * About screen where both fanhui2 and xgaibut12 close the activity, and the version string from
 * AppHelper.getVersion is set under the key 版本.
 */
package com.zalvalio.jiudeng;

import Fast.Activity.BaseActivity;
import Fast.Helper.AppHelper;

import android.content.Intent;
import android.view.View;

public class About_Us extends BaseActivity {

	@Override
	protected void _OnInit() {

		this.setContentView(R.layout.about_us);
		__.get(R.id.fanhui2).setOnClickListener(new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			finish();
		}
	});
	__.get(R.id.xgaibut12).setOnClickListener(new View.OnClickListener() {	
	@Override
	public void onClick(View v) {
		finish();
	}
});
		String Ver=AppHelper.getVersion(CurrContext);
		__.setText("版本", Ver);		
	}

	/**
	 * The result and resume hooks do nothing on this screen.
	 */
	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void _OnResume() {

	}

}
