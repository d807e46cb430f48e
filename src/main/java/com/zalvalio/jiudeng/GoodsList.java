/*
 * Hosts a product list with three tabs, each one a Far1_Zh1 fragment. It passes the current
 * category, keyword and sort order to them through static fields on Far1_Zh1 and then asks the tab
 * view to refresh. The category comes from the launching intent. AddCart1 adds a product to the
 * server cart and refreshes the cart count, and a paged loader appends server results to the
 * adapter.
 */
package com.zalvalio.jiudeng;

import Fast.Activity.BaseActivity;
import Fast.Adapter.V1Adapter;
import Fast.Helper.JsonHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Model.UserVerify;
import Fast.View.PullToRefreshView;
import Fast.View.TabFramentViewV1;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class GoodsList extends BaseActivity {
	TabFramentViewV1 tab = null;
	PullToRefreshView Refresh;
	V1Adapter<Model.GoodsList.Info> data;
	public String type_bianhao = "";
	public String type_name = "";
	public String keywords = "";
	public int order = 1;

	public static int tabIndex = 0;

	@Override
	protected void _OnInit() {

		setContentView(R.layout.goodslist);
		// Every local DAL_User_Count row matches 1=1, so all of them are removed each time this
		// screen is built.
		new DAL_User_Count(CurrContext).deleteWhere("1=1");
		type_bianhao = getIntent().getStringExtra("type_bianhao");
		type_name = getIntent().getStringExtra("type_name");
		// A missing category extra becomes an empty string before it is copied into
		// Far1_Zh1.type_bianhao; type_name stays null when absent.
		type_bianhao = type_bianhao == null ? "" : type_bianhao;

		__.get("返回").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Because these settings are static, every Far1_Zh1 instance sees the same values; order
		// is reset here so an earlier sort does not carry over before a tab is selected.
		Far1_Zh1.order = 0;
		tab = (TabFramentViewV1) findViewById(R.id.tabView1);
		tab.addTab("综合", new Far1_Zh1());
		tab.addTab("销量", new Far1_Zh1());
		tab.addTab("上架时间", new Far1_Zh1());

		tab.setDirection(TabFramentViewV1.Direction.T123);
		tab.setHeadTextColor("#666666", "#00cc66");
		tab.setCursorColor("#00cc66");

		tab.getTabIndex();

		tab.Bind(new TabFramentViewV1.OnTabListener() {

			@Override
			public void onPageSelected(View tab, View Frament, int position) {

				// Keyword and category are read again on each tab change, so the new tab uses the
				// current search box text even if 搜索 was never pressed.
				Far1_Zh1.keywords = __.getText("关键词");
				Far1_Zh1.type_bianhao = type_bianhao;
				// the sort order is one-based, tab positions are zero-based
				Far1_Zh1.order = position + 1;
				GoodsList.this.tab.setTabOnRefresh();

			}

			@Override
			public void onBindItem(View headerView, View bodyView, View Frament,
					int position) {

			}

		});

		__.get("搜索").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty search box only shows a toast and leaves the listing as it is; a
				// cleared keyword is picked up on the next tab change instead.
				if (__.getText("关键词").length() > 0) {

					Far1_Zh1.keywords = __.getText("关键词");
					Far1_Zh1.type_bianhao = type_bianhao;
					tab.setTabOnRefresh();

				} else {

					Toast.makeText(CurrContext, "请输入关键词", Toast.LENGTH_LONG).show();

				}

			}
		});

	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void _OnResume() {

	}

	/**
	 * This method takes its own Context so callers outside this activity can use it; the stored
	 * username is sent as phone, and on state 0 a message is shown and MainActivity.GetCartCount
	 * refreshes the count.
	 */
	public void AddCart1(Context CurrContext, String 编号, String num) {

		UserVerify verify = Fast.DAL.UserVerify.getVerify(CurrContext);

		String url = Page.getInstance().getHost()
				+ "/User/AddCart?phone=%s&goods_no=%s&num=%s";
		url = String.format(url, verify.username, 编号, num);

		new Connect(CurrContext).get(url, new Connect.HttpListener() {

			public void success(String content) {
				Model.AddCart src = new Model.AddCart();
				JsonHelper.JSON(src, content);
				if (src.state == 0) {
					UtilHelper.MessageShow(CurrContext, "添加到购物车成功");
					MainActivity.GetCartCount(CurrContext);
				} else {
					// For a 验证失败 reply, Login opens only when no verification is stored; with
					// stored but rejected credentials nothing further happens.
					if (src.info.equals("验证失败")) {

						if (Fast.DAL.UserVerify.isVerifyEmpty(CurrContext)) {
							Intent intent = new Intent();
							intent.setClass(CurrContext, Login.class);
							CurrContext.startActivity(intent);
						}
					}
				}
			}

			public void fail(int errorCode, String content) {
			}

			public void finish() {
			}

			public void progress(int progress, int len) {
			}
		});
	}

	/**
	 * The endpoint is chosen from keywords: empty keywords call GoodsList filtered by
	 * type_bianhao, otherwise SearchList, which leaves the category out. For example, keywords
	 * lamp with type_bianhao A1 sends only the keyword and the order. Page size and index are
	 * taken from Refresh.
	 */
	private void GoodsList() {
		UserVerify verify = Fast.DAL.UserVerify.getVerify(CurrContext);

		UtilHelper.MessageShowPro(CurrContext, "正在加载");
		String url;
		if (keywords.isEmpty()) {
			url = Page.getInstance().getHost()
					+ "/User/GoodsList?phone=%s&pageSize=%d&pageIndex=%d&type_bianhao=%s&order=%d&keywords=%s";
			url = String.format(url, verify.username, Refresh.PageSize,
					Refresh.PageIndex, type_bianhao, order, keywords);
		} else {

			url = Page.getInstance().getHost()
					+ "/User/SearchList?phone=%s&pageSize=%d&pageIndex=%d&order=%d&keywords=%s";
			url = String.format(url, verify.username, Refresh.PageSize,
					Refresh.PageIndex, order, keywords);
		}
		new Connect(CurrContext).get(url, new Connect.HttpListener() {
			public void success(String content) {

				Model.GoodsList src = JsonHelper.JSON(
						Model.GoodsList.class,
						content);
				// The total is set first so isPageLast can tell whether this page lies past the
				// end; in that case only a notice appears and nothing is appended.
				Refresh.setRecordCount(src.total);
				if (Refresh.isPageLast()) {

					UtilHelper.MessageShow("亲,没数据啦");
				} else {

					List<Model.GoodsList.Info> list = new ArrayList<Model.GoodsList.Info>();
					JsonHelper.JSON(list, Model.GoodsList.Info.class, src.info);
					// Rows are appended rather than replaced, so successive pages build up in the
					// adapter.
					data.add(list);
					data.notifyDataSetChanged();
				}

			}

			public void fail(int errorCode, String content) {

			}

			// Closing the pull indicator and the progress dialog here, not in success, keeps them
			// from depending on how the response parses.
			public void finish() {
				Refresh.setRefreshComplete();
				UtilHelper.MessageShowProHide();
			}

			public void progress(int progress, int len) {

			}
		});
	}

}
