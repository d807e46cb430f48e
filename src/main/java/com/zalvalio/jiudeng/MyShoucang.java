/*
 * Paged list of the user's saved goods from /User/CollectList. bindList builds a new adapter and
 * refresh handler and loads the first request. It runs on init, on every resume and after each
 * removal, so every call replaces what the grid shows. Each row's delete button asks for
 * confirmation, sends the goods number to /User/Collect and then rebuilds the list. The cart
 * button opens Cart_Common.dialog with the row's fields, and tapping a row opens Goods_Show.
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
import java.util.List;

public class MyShoucang extends BaseActivity
{

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode,
			Intent data)
	{

	}

	@Override
	protected void _OnInit()
	{
		setContentView(R.layout.myshoucang);
		__.get(R.id.fanhui3).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		bindList();
	}

	@Override
	protected void _OnResume()
	{
		// Rebuilds with a new adapter whenever the screen returns to the foreground.
		bindList();
	}

	/** 绑定列表 */
	public void bindList()
	{
		// 绑定商品
		GridView grid = (GridView) __.get(R.id.gridView1);
		// A new adapter on each call; the row and refresh callbacks created in this same call
		// capture this final local.
		final V1Adapter<Model.CollectList.Info> data = new V1Adapter<Model.CollectList.Info>(
				CurrContext, R.layout.myshoucang_item);
		data.imageHelper.setImagePlaceHolder(R.drawable.shui_guo);
		data.imageHelper.setImageSize(300, 300);
		data.bindTo(grid);
		data.bindListener(new V1Adapter.V1AdapterListener<Model.CollectList.Info>()
		{
			@Override
			public void Item_View(ViewHolder view,
					final Model.CollectList.Info src, int position)
			{
				data.viewBinding.set(view.convertView, src);
				view.setText("本站价", CommonUtily.format(src.本站价 + ""));
				data.imageHelper.setImageViewTask(
						(ImageView) view.get("图片路径"),
						Page.getInstance().getHost() + "/" + src.图片路径);

				// Set again every time the row is drawn, so the handler always refers to the src
				// of that draw.
				view.get("删除").setOnClickListener(
						new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								AlertHelper aHelper = new AlertHelper(
										CurrContext);
								aHelper.setTitle("提示");
								aHelper.setMessage("您确认要删除该收藏?");
								aHelper.show(new AlertHelper.OnClickListener()
								{
									@Override
									public void onClick()
									{
										// Runs only from the confirm callback of the dialog.
										collect(src.编号);
									}
								});
							}
						});

				view.get("购物车").setOnClickListener(
						new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								// isFastDoubleClick filters out rapid repeat taps. The button is
								// made unclickable and passed to Cart_Common.dialog together with
								// the row's name, image, unit, prices and number.
								if (!CommonUtily.isFastDoubleClick())
								{
									view.get("购物车").setClickable(false);
									Cart_Common.dialog(CurrContext,
											imageHelper, src.品名,
											src.图片路径, src.单位 + "",
											src.本站价 + "", src.三团价
													+ "", src.编号,
											view.get("购物车"));
								}
							}
						});

			}

			@Override
			public void Item_Click(ViewHolder view,
					final Model.CollectList.Info src, int position)
			{
				// The collect row is converted to Model.IndexGoods.Info, the same extra type the
				// order detail screen sends.
				startActivity(new Intent(CurrContext, Goods_Show.class)
						.putExtra("model",
								new Model.IndexGoods.Info(src)));
			}

		});
		final PullToRefreshView Refresh = (PullToRefreshView) __
				.get(R.id.pullToRefreshView1);
		// Twelve items per page, sent as pageSize.
		Refresh.PageSize = 12;
		Refresh.setRefreshEvent(new PullToRefreshView.RefreshEvent()
		{
			@Override
			public void onRefresh(int PageIndex)
			{
				// A refresh clears the list first, while load-more only appends.
				data.clear();
				Http__List(data, Refresh);
			}

			@Override
			public void onLoadMore(int PageIndex)
			{
				Http__List(data, Refresh);
			}
		});
		Http__List(data, Refresh);
	}

	/**
	 * Takes the adapter and refresh view as parameters because each bindList call creates new
	 * ones.
	 */
	public void Http__List(final V1Adapter<Model.CollectList.Info> data,
			final PullToRefreshView Refresh)
	{
		UtilHelper.MessageShowPro("正在获取");

		final UserVerify user = Fast.DAL.UserVerify.getVerify(CurrContext);
		String urlString = Page.getInstance().getHost()
				+ "/User/CollectList?phone=%s&pageSize=%d&pageIndex=%d";
 
		urlString = String.format(urlString, user.username, Refresh.PageSize,
				Refresh.PageIndex);
		new Connect(CurrContext).get(urlString,
				new Connect.HttpListener()
		{

					@Override
					public void progress(int bytesWritten, int totalSize)
					{

					}

					@Override
					public void finish()
					{
						Refresh.setRefreshComplete();
						UtilHelper.MessageShowProHide();
					}

					@Override
					public void success(String result)
					{
						Model.CollectList ret = new Model.CollectList();
						JsonHelper.JSON(ret, result);
						// Same paging rule as the order list: the total is recorded first, then
						// the last-page check chooses between showing a message and appending.
						Refresh.setRecordCount(ret.total);
						if (Refresh.isPageLast())
						{
							UtilHelper.MessageShow("亲,没数据啦");
						}
						else
						{
							List<Model.CollectList.Info> list = new ArrayList<Model.CollectList.Info>();
							JsonHelper.JSON(list,
									Model.CollectList.Info.class,
									ret.info);
							data.add(list);
							data.notifyDataSetChanged();
						}
					}

					@Override
					public void fail(int statusCode, String result)
					{

					}

				});
	}
	
    /**
     * Sends the stored username and the goods number. The reply's info text is shown to the user.
     */
    private void collect(String goods_no) {
    	UserVerify verify = Fast.DAL.UserVerify.getVerify(CurrContext);
		String urlString = Page.getInstance().getHost()
				+ "/User/Collect?phone=%s&goods_no=%s";
		urlString = String.format(urlString, verify.username, goods_no);
		Connect conn = new Connect(CurrContext);		
		conn.get(urlString, new Connect.HttpListener()
		{
			@Override
			public void success(String result)
			{
				Model.Collect src = new Model.Collect();
				JsonHelper.JSON(src, result);
				UtilHelper.MessageShow(CurrContext, src.info);			
				// The grid is rebuilt even when the reply has a non-zero state.
				bindList();
			}

			@Override
			public void finish()
			{

			}

			@Override
			public void progress(int bytesWritten, int totalSize)
			{

			}

			@Override
			public void fail(int statusCode, String result)
			{

			}
		});
    }
   
	
	
}
