/*
 * Order-success page whose two buttons set MainActivity's static tab state and then close this
 * screen.
 */
package com.zalvalio.jiudeng;

import Fast.Activity.BaseActivity;

import android.content.Intent;
import android.view.View;

public class Order_True_Succ extends BaseActivity {

	@Override
	protected void _OnInit() {
		setContentView(R.layout.order_true_succ);
		__.get("我的订单").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both buttons set tabIndex to 0; only this one also sets Order to 1, while the
				// other leaves Order unchanged.
				MainActivity.tabIndex = 0;
				MainActivity.Order = 1;
				finish();
			}
		});
		__.get("逛逛首页").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity.tabIndex = 0;
				finish();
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
