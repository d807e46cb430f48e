/*
 * Lists the signed-in user's points records in a grid, with pull-to-refresh paging. bind sets up a
 * V1Adapter that copies each JifenInfo into its row by view binding, and it hooks refresh and
 * load-more to jifenList; a refresh first clears the adapter. jifenList requests one page using
 * the stored username and the PullToRefreshView's PageSize and PageIndex. It parses the reply into
 * Jifen and appends the rows.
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

public class JiFen_Activity extends BaseActivity {

	V1Adapter<Jifen.JifenInfo> data;
	PullToRefreshView Refresh;

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {}

	@Override
	protected void _OnInit() {
		setContentView(R.layout.activity_jifen);
		__.get(R.id.fanhui2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bind();

	}

	public void bind() {
		GridView g = (GridView) __.get(R.id.gridView1);

		data = new V1Adapter<Jifen.JifenInfo>(CurrContext, R.layout.jifen_item);
		data.imageHelper.setImageSize(300, 300);
		data.bindTo(g);
		data.bindListener(new V1Adapter.V1AdapterListener<Jifen.JifenInfo>() {

			public void Item_View(ViewHolder view, Jifen.JifenInfo src, int position) {
				data.viewBinding.set(view.convertView, src);
			}

			@Override
			public void Item_Click(ViewHolder view, Jifen.JifenInfo src, int position) {
				
			}

		});

		Refresh = (PullToRefreshView) __.get(R.id.pullToRefreshView1);
		// Ten rows per request; this value is sent as pageSize.
		Refresh.PageSize=10;
		Refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {

			@Override
			public void onRefresh(int PageIndex) {
				// A refresh starts the list over, so the old rows are dropped before the page is
				// fetched.
				data.clear();
				jifenList(data, Refresh);
			}

			@Override
			public void onLoadMore(int PageIndex) {
				jifenList(data, Refresh);
			}
		});

		jifenList(data, Refresh);
	}

	@Override
	protected void _OnResume() {

	}

	public void jifenList(final V1Adapter<Jifen.JifenInfo> data, final PullToRefreshView Refresh) {
		UtilHelper.MessageShowPro("正在获取");
		UserVerify verify = Fast.DAL.UserVerify.getVerify(CurrContext);
		String url = Page.getInstance().getHost() + "/User/jifenList?phone="+verify.username+"&pageSize="+Refresh.PageSize+"&pageIndex="+Refresh.PageIndex;
		new Connect(CurrContext).get(url, new Connect.HttpListener() {

			@Override
			public void success(String result) {
				Jifen jf = new Jifen();
				JsonHelper.JSON(jf, result);

				if (jf.state == 0) {
					// total is the server's full record count, which PullToRefreshView uses to
					// tell whether the current page is past the end.
					Refresh.setRecordCount(jf.total);
					if (Refresh.isPageLast()){
						UtilHelper.MessageShow("亲,没数据啦");
						// Returning here skips both adding rows and the notifyDataSetChanged call
						// below.
						return;
					}
					List<Jifen.JifenInfo> info = new ArrayList<Jifen.JifenInfo>();
					// info holds the rows as JSON text, and it is parsed here into JifenInfo
					// objects.
					JsonHelper.JSON(info, Jifen.JifenInfo.class, jf.info);
					data.add(info);
				}
				data.notifyDataSetChanged();
			}

			@Override
			public void progress(int bytesWritten, int totalSize) {
			}

			@Override
			public void finish() {
				// Ends the pull animation and hides the progress message that was shown at the
				// start of jifenList.
				Refresh.setRefreshComplete();
				UtilHelper.MessageShowProHide();
			}

			@Override
			public void fail(int statusCode, String message) {
			}
		});
	}
	/**
	 * Reply of jifenList: state 0 means success, total is the record count, and info is the JSON
	 * text of the page's rows.
	 */
	public static class Jifen {
		public int state;
		public String info;
		public int total;

		public static class JifenInfo {
			public int id;
			public String wx昵称;
			public int get_jifen;
			public String add_time;
			public String 手机号;
	}
}
}
