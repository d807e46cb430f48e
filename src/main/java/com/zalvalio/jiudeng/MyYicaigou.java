/*
 * Lists the user's purchased goods in a paged pull-to-refresh grid, where each item can be added
 * to the cart, deleted or opened in detail. _OnInit wires the back button and calls
 * bind_yicaigou_goods, which builds the adapter, attaches the refresh events and loads the first
 * page through yicaigou_goods. Each page request reads PageSize and PageIndex from Refresh and
 * appends the parsed rows to the shared data adapter. A confirmed delete calls Delgoods, and its
 * success rebuilds the whole grid by calling bind_yicaigou_goods again.
 */
package com.zalvalio.jiudeng;

import Fast.Activity.BaseActivity;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.AlertHelper;
import Fast.Helper.JsonHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Model.UserVerify;
import Fast.View.PullToRefreshView;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyYicaigou extends BaseActivity {
	/**
	 * Adapter shared by the item callbacks, the page loader and the refresh events; it is replaced
	 * each time bind_yicaigou_goods runs.
	 */
	V1Adapter<Model.yicaigou_goods.Info> data;
	/**
	 * Supplies the page size and current page index used in every request URL, and is given the
	 * record count after each response.
	 */
	PullToRefreshView Refresh;

	@Override
	protected void _OnInit() {
		setContentView(R.layout.myyicaigou);
		__.get("返回").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bind_yicaigou_goods();

	}

	/**
	 * Builds a new adapter, binds it to the grid, registers the refresh handlers and loads the
	 * first page. Calling it again, as after a delete, drops the old adapter and reloads from the
	 * server.
	 */
	private void bind_yicaigou_goods() {

		GridView g = (GridView) __.get(R.id.gridView1);
		data = new V1Adapter<Model.yicaigou_goods.Info>(CurrContext,
				R.layout.myyicaigou_item);
		data.imageHelper.setImagePlaceHolder(R.drawable.shui_guo);
		data.imageHelper.setImageSize(300, 300);
		data.bindTo(g);
		data.bindListener(new V1Adapter.V1AdapterListener<Model.yicaigou_goods.Info>() {
			@Override
			public void Item_View(final ViewHolder view,
					final Model.yicaigou_goods.Info src, int position) {
				// Fills the item view's fields from src first; the price and image lines then
				// replace that raw binding with a formatted price and a full image URL.
				data.viewBinding.set(view.convertView, src);
				view.setText("本站价",
						CommonUtily.format(src.本站价 + ""));
				// Image paths in the response are relative, so the host is prefixed with a slash,
				// e.g. host + "/" + "img/a.jpg".
				data.imageHelper.setImageViewTask(
						(ImageView) view.get("图片路径"), Page
								.getInstance().getHost()
								+ "/" + src.图片路径);
				view.get("购物车").setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The fast-click guard drops repeated taps. The cart button is disabled
						// before the dialog opens, and the button is passed to Cart_Common.dialog
						// together with the item's name, image, unit, prices and number.
						if (!CommonUtily.isFastDoubleClick()) {
							view.get("购物车").setClickable(false);
							Cart_Common.dialog(CurrContext,imageHelper,
									src.品名, src.图片路径, src.单位 + "",
									src.本站价 + "", src.三团价 + "", src.编号,view.get("购物车"));
						}
					}
				});
				view.get("删除").setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AlertHelper aHelper = new AlertHelper(CurrContext);
						aHelper.setTitle("提示");
						aHelper.setMessage("您确认要删除该已采购商品?");
						// Delgoods runs only from the dialog's confirm callback, never directly
						// from the tap.
						aHelper.show(new AlertHelper.OnClickListener() {
							
							@Override
							public void onClick() {
								Delgoods(src.编号);
							}
						});
					}
				});
			}
			
			@Override
			public void Item_Click(ViewHolder view, Model.yicaigou_goods.Info src,
					int position) {
				Intent intent = new Intent();
				intent.setClass(CurrContext, Goods_Show.class);
				// The detail page receives an IndexGoods.Info built from this purchased-goods row.
				intent.putExtra("model", new Model.IndexGoods.Info(src));
				startActivity(intent);
			}
		});
		Refresh = (PullToRefreshView) __.get(R.id.pullToRefreshView1);
		Refresh.PageSize = 10;
		Refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent() {
			@Override
			public void onRefresh(int PageIndex) {
				// A refresh clears the rows before fetching, so the new page replaces them;
				// load-more keeps the existing rows and appends to them.
				data.clear();
				yicaigou_goods();
			}

			@Override
			public void onLoadMore(int PageIndex) {
				yicaigou_goods();
			}
		});
		// Clearing first means a rebuild after a delete starts from an empty list.
		data.clear();
		yicaigou_goods();
	}
	/**
	 * 防双击处理
	 */
	public abstract class NoDoubleClickListener implements View.OnClickListener {
	    public static final int MIN_CLICK_DELAY_TIME = 1000;
	    private long lastClickTime = 0;
	 
	    @Override
	    public void onClick(View v) {
	        long currentTime = Calendar.getInstance().getTimeInMillis();
	        // A tap is accepted only if more than MIN_CLICK_DELAY_TIME ms have passed since the
	        // last accepted tap. For example, after an accepted tap at t, a tap at t+800 is
	        // dropped and one at t+1200 passes. Dropped taps do not move lastClickTime.
	        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
	            lastClickTime = currentTime;
	            onNoDoubleClick(v);
	        }
	    }
	 
	}
	private void onNoDoubleClick(View v) {
		
	}
	/**
	 * Fetches one page for the signed-in user, using the page size and index currently held by
	 * Refresh. The progress message shown here is hidden in finish.
	 */
	private void yicaigou_goods() {
		///User/yicaigou_goods  请求     基地登录用户账号    String    phone=     ;1
		UtilHelper.MessageShowPro("正在获取");
		final UserVerify verify = Fast.DAL.UserVerify.getVerify(CurrContext);
		String url = "%s/User/yicaigou_goods?phone=%s&pageSize=%d&pageIndex=%d";
		url = String.format(url, Page.getInstance().getHost(),
				verify.username, Refresh.PageSize, Refresh.PageIndex);

		Connect connect = new Connect(CurrContext);
		connect.get(url, new Connect.HttpListener() {
			@Override
			public void success(String result) {
				Model.yicaigou_goods src = JsonHelper.JSON(
						Model.yicaigou_goods.class, result);
				// This response's total is stored before isPageLast is asked. When isPageLast
				// reports the last page, nothing is appended and a no-more-data message is shown
				// instead.
				Refresh.setRecordCount(src.total);
				if (Refresh.isPageLast()) {
					UtilHelper.MessageShow("亲,没数据啦");
				} else {
					List<Model.yicaigou_goods.Info> list = new ArrayList<Model.yicaigou_goods.Info>();
					// Parses the info payload into Info objects and appends them, so load-more
					// pages build up below the earlier ones.
					JsonHelper.JSON(list, Model.yicaigou_goods.Info.class, src.info);
					data.add(list);
					data.notifyDataSetChanged();
				}
			}

			@Override
			public void progress(int bytesWritten, int totalSize) {
			}

			@Override
			public void finish() {
				// Ends the refresh state and hides the progress message opened in yicaigou_goods.
				Refresh.setRefreshComplete();
				UtilHelper.MessageShowProHide();
			}

			@Override
			public void fail(int statusCode, String result) {
			}
		});
	}
	/**
	 * Asks the server to delete one purchased item for the user. On success the server's info text
	 * is shown and the list is rebuilt; on failure a fixed delete-failed message is shown.
	 */
	private void Delgoods(String goods_no) {
		// /User/Delgoods 请求 基地登录用户账号 String phone= ;1 商品编号 String goods_no= ;1
		final UserVerify verify = Fast.DAL.UserVerify.getVerify(CurrContext);
		String url = "%s/User/Delgoods?phone=%s&goods_no=%s";
		url = String.format(url,Page.getInstance().getHost(),
				verify.username , goods_no);

		Connect connect = new Connect(CurrContext);
		connect.get(url, new Connect.HttpListener() {
			@Override
			public void success(String result) {
				Model.Delgoods src = JsonHelper.JSON(Model.Delgoods.class, result);
				UtilHelper.MessageShow(CurrContext, src.info);
				bind_yicaigou_goods();
			}
			@Override
			public void progress(int bytesWritten, int totalSize) {
			}
			@Override
			public void finish() {
			}
			@Override
			public void fail(int statusCode, String result) {
				UtilHelper.MessageShow(CurrContext, "删除失败");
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
