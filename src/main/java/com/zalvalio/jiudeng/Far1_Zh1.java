/*
 * Shows a paged goods grid whose category, keyword and sort order live in static fields, so every
 * instance shares them and code outside the fragment can set them before the list loads. bind
 * builds the adapter, wires pull-to-refresh and load-more to GoodsList and requests the first
 * page, and both _OnInit and _OnRefresh simply call it. Prices are formatted with
 * CommonUtily.format before display. Failed loads and failed cart additions each show a message.
 */
package com.zalvalio.jiudeng;

import Fast.Activity.BaseFragmentV1;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Model.UserVerify;
import Fast.View.PullToRefreshView;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class Far1_Zh1 extends BaseFragmentV1 {

	public Far1_Zh1() {
		super(R.layout.far1_zh);
	}

	public View rootView;

	@Override
	public void _OnInit(View mainView) {
		bind();
	}

	/**
	 * Each call creates a fresh adapter and rebinds the grid and the refresh events, so a refresh
	 * throws away the list that was showing.
	 */
	private void bind() {
		GridView g = (GridView) __.get(R.id.gridView1);
		data = new V1Adapter<Model.GoodsList.Info>(CurrContext,
				R.layout.goodslist_item);
		// 设置默认图片
		data.imageHelper.setImagePlaceHolder(R.drawable.shui_guo);
		// 设置图片大小
		data.imageHelper.setImageSize(300, 300);

		data.bindTo(g);
		data.bindListener(new V1Adapter.V1AdapterListener<Model.GoodsList.Info>() {

			// 此处绑定显示数据, 每当有新数据显示时，都会回调一次。
			@Override
			public void Item_View(final ViewHolder view,
					final Model.GoodsList.Info src, int position) {
				data.viewBinding.set(view.convertView, src);
				// 格式化价格
				view.setText("本站价",
						CommonUtily.format(src.本站价 + ""));
				view.setText("三团价",
						CommonUtily.format(src.三团价 + ""));

				data.imageHelper.setImageViewTask(
						(ImageView) view.get("图片路径"),
						Page.getInstance().getHost() + "/" + src.图片路径);
				view.get("购物车").setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The double-click guard and the disabled button stop repeated taps from
						// opening several dialogs. The button is handed to the dialog along with
						// the item's details as strings.
						if (!CommonUtily.isFastDoubleClick()) {
							view.get("购物车").setClickable(false);
							Cart_Common.dialog(CurrContext, imageHelper,
									src.品名, src.图片路径, src.单位 + "", src.本站价
											+ "", src.三团价 + "", src.编号,
									view.get("购物车"));
						}
					}
				});
			}

			@Override
			public void Item_Click(ViewHolder view, Model.GoodsList.Info src,
					int position) {
				Intent intent = new Intent();
				intent.setClass(CurrContext, Goods_Show.class);
				// Goods_Show receives the item converted to Model.IndexGoods.Info under the
				// "model" extra.
				intent.putExtra("model", new Model.IndexGoods.Info(src));
				startActivity(intent);
			}

		});

		Refresh = (PullToRefreshView) __.get(R.id.pullToRefreshView1); // 下拉加载， 翻页
		// Ten records per request; PageIndex comes back from this view when GoodsList builds the
		// URL.
		Refresh.PageSize = 10; // 设置单页记录数
		Refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {

			// 下拉刷新事件， 第1页，可以在此调用加载第1页数据方法
			@Override
			public void onRefresh(int PageIndex) {
				// Without this clear, page one would be appended after the rows already shown.
				data.clear(); // 清空当前显示数据
				GoodsList();
			}

			// 上拉加载事件， 第N页，可以在此调用加载第N页数据方法
			@Override
			public void onLoadMore(int PageIndex) {
				GoodsList();
			}
		});
		// 清空列表后重新加载
		data.clear();
		
		GoodsList();		
	}

	@Override
	public void _OnResume() {
	}

	@Override
	public void _OnCreate() {
	}

	@Override
	public void _OnRefresh() {
		bind();
	}

	PullToRefreshView Refresh;
	V1Adapter<Model.GoodsList.Info> data;

	/**
	 * An empty keyword requests /User/GoodsList filtered by type_bianhao. Otherwise it requests
	 * /User/SearchList with Uri.encode(keywords) and no category. For example, page 1 with keyword
	 * "a b" sends pageSize=10&pageIndex=1&order=2&keywords=a%20b.
	 */
	private void GoodsList() {
		UserVerify verify = Fast.DAL.UserVerify.getVerify(CurrContext);
		UtilHelper.MessageShowPro(CurrContext, "正在加载");
		String url;

		if (keywords.isEmpty()) {
			url = Page.getInstance().getHost()
					+ "/User/GoodsList?phone=%s&pageSize=%d&pageIndex=%d&type_bianhao=%s&order=%d&keywords=%s";
			url = String.format(url, verify.username, Refresh.PageSize,
					Refresh.PageIndex, type_bianhao, order, keywords); // 填充验证参数
		} else {
			url = Page.getInstance().getHost()
					+ "/User/SearchList?phone=%s&pageSize=%d&pageIndex=%d&order=%d&keywords=%s";
			url = String.format(url, verify.username, Refresh.PageSize,
					Refresh.PageIndex, order, Uri.encode(keywords)); // 填充验证参数
		}

		new Connect(CurrContext).get(url, new Connect.HttpListener() {

			@Override
			public void success(String result) {
				Model.GoodsList src = JsonHelper.JSON(Model.GoodsList.class,
						result);

				// The total drives the paging state. On the last page the response is not added,
				// and the user sees a no-more-data message.
				Refresh.setRecordCount(src.total); // 数据刷新，自动处理分页信息
				if (Refresh.isPageLast()) {
					UtilHelper.MessageShow("亲,没数据啦");
				} else {
					List<Model.GoodsList.Info> list = new ArrayList<Model.GoodsList.Info>();
					JsonHelper.JSON(list, Model.GoodsList.Info.class, src.info);
					data.add(list); // 添加数据到列表
					data.notifyDataSetChanged(); // 数据源有改变，通知列表刷新
				}
			}

			@Override
			public void progress(int progress, int max) {
			}

			@Override
			public void finish() {
				// Ends the refresh animation and hides the progress message opened at the start of
				// GoodsList.
				Refresh.setRefreshComplete(); // 刷新结束， 清除Item加载中状态， 回弹下拉/上拉
				UtilHelper.MessageShowProHide();
			}

			@Override
			public void fail(int code, String info) {
				UtilHelper.MessageShow(CurrContext, "加载失败");
			}
		});
	}

	/**
	 * Static, so this value is one value shared by every instance and is read by GoodsList at
	 * request time.
	 */
	public static String type_bianhao = ""; // 类型编号
	public static String type_name = ""; // 类型名称
	public static String keywords = "";  // 查询条件
	/**
	 * Sent as the order parameter; the default here is 2.
	 */
	public static int order = 2; // 排序方式

	/**
	 * Adds num of item 编号 to the stored user's cart through the passed context. State 0 shows
	 * success and refreshes the cart count. A 验证失败 reply leads to Login only when the stored
	 * verification is empty, and a transport failure shows a message.
	 */
	public void AddCart1(final Context CurrContext, String 编号, String num) {
		UserVerify userVerify = Fast.DAL.UserVerify.getVerify(CurrContext);
		String url = Page.getInstance().getHost()
				+ "/User/AddCart?phone=%s&goods_no=%s&num=%s";
		url = String.format(url, userVerify.username, 编号, num);
		new Connect(CurrContext).get(url, new Connect.HttpListener() {

			@Override
			public void progress(int progress, int max) {
			}

			@Override
			public void success(String result) {
				Model.AddCart src = new Model.AddCart();
				JsonHelper.JSON(src, result);
				if (src.state == 0) {
					UtilHelper.MessageShow(CurrContext, "添加到购物车成功");
					MainActivity.GetCartCount(CurrContext);
				} else {
					if (src.info.equals("验证失败")) {
						if (Fast.DAL.UserVerify.isVerifyEmpty(CurrContext)) {
							Intent intent = new Intent();
							intent.setClass(CurrContext, Login.class);
							CurrContext.startActivity(intent);
						}
					}
				}
			}

			@Override
			public void finish() {
			}

			@Override
			public void fail(int code, String info) {
				UtilHelper.MessageShow(CurrContext, "添加到购物车失败");
			}

		});
	}
}
