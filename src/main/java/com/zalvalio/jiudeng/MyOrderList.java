/*
 * Paged list of the user's orders, fetched from /User/OrderList with the stored username and the
 * refresh view's PageSize and PageIndex. Pulling down clears the adapter and reloads; load-more
 * appends the next page. The first load runs at the end of _OnInit. Tapping an item hands the
 * whole order to MyOrderList_Show as a serializable extra.
 */
package com.zalvalio.jiudeng;

import Fast.Activity.BaseActivity;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Model.UserVerify;
import Fast.View.PullToRefreshView;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

public class MyOrderList extends BaseActivity {
	
	/**
	 * Shared by the item callbacks and OrderList, which appends each fetched page to it.
	 */
	V1Adapter<Model.OrderList.Info> data;
	/**
	 * Its PageIndex and PageSize build the query, and its record count decides whether a reply is
	 * appended.
	 */
	PullToRefreshView Refresh;
	@Override
	protected void _OnActivityResult(int requestCode, int resultCode,
			Intent data) {

	}

	@Override
	protected void _OnInit() {
		setContentView(R.layout.myorderlist);
		__.get(R.id.fanhui4).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		GridView g = (GridView) __.get(R.id.gridView1);
		data = new V1Adapter<Model.OrderList.Info>(CurrContext,
				R.layout.myorderlist_item1);
		data.bindTo(g);
		data.bindListener(new V1Adapter.V1AdapterListener<Model.OrderList.Info>() {

			@Override
			public void Item_View(ViewHolder view,
					final Model.OrderList.Info src, int position) {
				data.viewBinding.set(view.convertView, src);
				// Replaces the bound 总金额 text with the CommonUtily.format version of the amount.
				view.setText("总金额", CommonUtily.format(src.总金额 +""));

			}

			@Override
			public void Item_Click(ViewHolder view,
					final Model.OrderList.Info src, int position) {
				Intent intent = new Intent();
				intent.setClass(CurrContext, MyOrderList_Show.class);
				// The order travels as a Serializable extra together with its 子订单列表;
				// MyOrderList_Show reads it back under the same key.
				intent.putExtra("model", src);
				startActivity(intent);
			}
		});
		
		Refresh = (PullToRefreshView) __.get(R.id.pullToRefreshView1);
		// Ten orders per request; the same value is sent as pageSize.
		Refresh.PageSize = 10;
		Refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			@Override
			public void onRefresh(int PageIndex) {
				// Clearing before the fetch stops a refresh from duplicating rows that are already
				// shown.
				data.clear();
				OrderList();
			}

			@Override
			public void onLoadMore(int PageIndex) {
				OrderList();
			}
		});
		data.clear();
		OrderList();
	}

	private void OrderList() {
		UtilHelper.MessageShowPro("正在获取");
		UserVerify user = Fast.DAL.UserVerify.getVerify(CurrContext);
		String url = Page.getInstance().getHost()
				+ "/User/OrderList?phone=%s&pageSize=%d&pageIndex=%d";
		// Uses whatever PageIndex the refresh view holds at the moment the URL is built.
		url = String.format(url, user.username, Refresh.PageSize,
				Refresh.PageIndex);
		Connect conn = new Connect(CurrContext);
		conn.get(url, new Connect.HttpListener() {

			@Override
			public void progress(int bytesWritten, int totalSize) {

			}

			@Override
			public void success(String result) {
				Model.OrderList src = JsonHelper.JSON(Model.OrderList.class,
						result);
				// The total is recorded first so that isPageLast can judge the current page
				// against it. When that check says this is the last page, the reply's rows are not
				// added and a message is shown instead.
				Refresh.setRecordCount(src.total);
				if (Refresh.isPageLast()) {
					UtilHelper.MessageShow("亲,没数据啦");
				} else {
					List<Model.OrderList.Info> list = new ArrayList<Model.OrderList.Info>();
					// info carries the rows as JSON, which are parsed into typed Info objects
					// before being appended.
					JsonHelper.JSON(list, Model.OrderList.Info.class, src.info);
					data.add(list);
					data.notifyDataSetChanged();
				}
			}

			@Override
			public void finish() {
				// Ends the refresh animation and hides the progress dialog opened at the start of
				// OrderList.
				Refresh.setRefreshComplete();
				UtilHelper.MessageShowProHide();
			}

			@Override
			public void fail(int statusCode, String result) {

			}

		});
	}
	

	@Override
	protected void _OnResume() {

	}

}
