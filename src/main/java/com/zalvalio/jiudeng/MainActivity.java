/*
 * Hosts the four-tab main screen (home, categories, cart, mine) and keeps the cart tab's badge in
 * step with the server's cart count. Every tab change calls GetCartCount, which reads the stored
 * UserVerify username, fetches the count and writes it into the static viewNum badge captured when
 * the cart tab's head is bound. Arriving at the cart tab while no verification is stored opens
 * Login. Static tabIndex and Order carry state across instances: the selected tab is restored on
 * each resume, and Order set to 1 makes the next resume open MyOrderList once.
 */
package com.zalvalio.jiudeng;

import Fast.Activity.BaseActivity;
import Fast.DAL.UserVerify;
import Fast.Helper.JsonHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.View.TabFramentViewV1;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

public class MainActivity extends BaseActivity  {

	@Override
	protected void _OnInit() {
		this.setContentView(R.layout.activity_main);
		// Registers the stored phone as the push alias only when one is stored; the callback
		// ignores the result.
		if (!(User_Common.getInfo(CurrContext).手机号 ==null)) {
			JPushInterface.setAlias(CurrContext, User_Common.getInfo(CurrContext).手机号, new TagAliasCallback() {

				@Override
				public void gotResult(int responseCode, String alias, Set<String> tags) {
				}
			});
		}

		tab = (TabFramentViewV1) findViewById(R.id.tabView1);
		tab.addTab("首页", R.drawable.syq, R.drawable.syh, new Fra1_Homepage());
		tab.addTab("分类", R.drawable.flq, R.drawable.flh, new Fra2_Classify());
		tab.addTab("购物车", R.drawable.shopq, R.drawable.shoph,
				new Fra3_CartList());
		tab.addTab("我的", R.drawable.myq, R.drawable.myh, new Fra4_My());
		tab.setHeadScrollWitdh(80);
		tab.setHeadNumRes(R.drawable.tab_num_shape);
		tab.setHeadHeight(50);
		tab.setHeadTextColor("#666666", "#00CD66");
		tab.setHeadIconHeight(25);
		tab.setCursorHeight(0);
		tab.setDirection(TabFramentViewV1.Direction.T321);
		tab.Bind(new TabFramentViewV1.OnTabListener() {

			@Override
			public void onPageSelected(View viewHead, View viewPage, int index) {
				tab.setTabOnRefresh();
				// Login opens only on arriving at index 2 from a different tab with no stored
				// verification, so selecting the same tab again does not stack Login screens.
				if(index == 2 && tabIndex != index){
					if(UserVerify.isVerifyEmpty(CurrContext)){
						Intent intent = new Intent();
						intent.setClass(CurrContext, Login.class);
						startActivity(intent);
					}
				}
				// The new tab is recorded before the count is fetched, so _OnResume restores it.
				tabIndex = index;
				MainActivity.GetCartCount(CurrContext);
			}

			@Override
			public void onBindItem(View viewHead, View viewHeadNum,
					View viewPage, int index) {
				// Keeps the head-number view of index 2 as the shared badge that GetCartCount
				// updates.
				if (index == 2)
					viewNum = (TextView) viewHeadNum;
			}
		});
	}
	/**
	 * Signs in like Login.Login but without any navigation: it only replaces the single stored
	 * user record and the UserVerify credentials. The password is added to the pattern before
	 * formatting and the phone is put in through %s, both as given.
	 */
	private void Login(final String phone, final String password) {

		String url = Page.getInstance().getHost() + "/User/Login?phone=%s&&password="+password;
		url = String.format(url,phone );

		new Connect(CurrContext).get(url, new Connect.HttpListener() {

			@Override
			public void success(String result) {
				Model.Login src = new Model.Login();
		 		JsonHelper.JSON(src,result);
		 		if(src.state != 0)
		 		{
		 			UtilHelper.MessageShow(CurrContext,"手机号码错误,请重新输入");
		 			return;
		 		}
		 		
		 		User_Model.Info i = new User_Model.Info();
		 		DAL_User_Info info = new DAL_User_Info(CurrContext);
		 		i.id = src.info.手机号;
		 		i.wx头像 = src.info.wx头像 ;
		 		i.wx昵称 = src.info.wx昵称;
		 		i.手机号 = src.info.手机号;
		 		i.password = password;
		 		info.deleteWhere("1=1");
		 		info.save(i);
		 		UserVerify.saveVerify(CurrContext,src.info.手机号, password);
			}

			@Override
			public void progress(int bytesWritten, int totalSize) {

			}

			@Override
			public void finish() {

			}

			@Override
			public void fail(int statusCode, String result) {
				
			}

		});
	}
	@Override
	protected void _OnResume() {
		// tab is null until _OnInit sets it; otherwise the last selected tab is selected again.
		if (tab != null)
			tab.setTabIndex(tabIndex);
		if (Order == 1) {
			// The flag is cleared before MyOrderList starts, so the order list opens only once per
			// request.
			Order = 0;
			Intent intent = new Intent();
			intent.setClass(CurrContext, MyOrderList.class);
			startActivity(intent);
		}
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode,
			Intent data) {

	}

	TabFramentViewV1 tab = null;
	/**
	 * Static, so the last selected tab carries over between MainActivity instances; onPageSelected
	 * updates it.
	 */
	public static int tabIndex = 0;
	/**
	 * One-shot flag: when it is 1 at resume, MyOrderList opens and the flag goes back to 0.
	 */
	public static int Order = 0;

	/**
	 * Cart badge view set in onBindItem; GetCartCount writes to it and needs it to be set first.
	 */
	public static TextView viewNum;
	/**
	 * JSON target for the cart-count response; total is used only when state is 0.
	 */
	public static class CartCount {
		public int state;
		public int total;

	}
	/**
	 * Static so any screen with a Context can refresh the badge; the count is looked up by the
	 * stored verification username.
	 */
	public static void GetCartCount(Context CurrContext) {
		Fast.Model.UserVerify user = UserVerify.getVerify(CurrContext);
		String url = Page.getInstance().getHost()  + "/user/GetCartCount?phone="
				+ user.username;
		new Connect(CurrContext).get(url,
				new Connect.HttpListener() {

					@Override
					public void success(String result) {
						CartCount src = new CartCount();
						JsonHelper.JSON(src, result);
						// A total of 0 or a state other than 0 hides the badge; any other total is
						// shown and copied into CommonUtily.number.
						if (src.state == 0) {
							if (src.total == 0)
								viewNum.setVisibility(View.GONE);
							else {
								viewNum.setText(src.total + "");
								viewNum.setVisibility(View.VISIBLE);
								CommonUtily.number = src.total;
							}
						} else
							viewNum.setVisibility(View.GONE);
					}

					@Override
					public void progress(int bytesWritten, int totalSize) {

					}

					@Override
					public void finish() {

					}

					@Override
					public void fail(int statusCode, String result) {
						
					}
				});
	}
}
