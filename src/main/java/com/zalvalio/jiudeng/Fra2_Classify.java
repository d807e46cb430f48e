/*
 * Shows the product categories in a pull-to-refresh grid and opens the goods list for whichever
 * category is picked. bindList builds one adapter that the row binder, the refresh callbacks and
 * Http__List all share. Http__List gets the category list from the host, tells the refresh view
 * the total, and appends the parsed items unless the view says the last page was reached. Tapping
 * a category replaces the stored user record with that category number before GoodsList opens; the
 * search button opens GoodsList with an empty number and name.
 */
package com.zalvalio.jiudeng;

import Fast.Activity.BaseFragmentV1;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.V1Adapter.V1AdapterListener;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Http.Connect.HttpListener;
import Fast.View.PullToRefreshView;
import Fast.View.PullToRefreshView.RefreshEvent;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvalio.jiudeng.Model.TypeList;
import com.zalvalio.jiudeng.Model.TypeList.Info;

import java.util.ArrayList;
import java.util.List;

public class Fra2_Classify extends BaseFragmentV1 {
	public Fra2_Classify() {
		super(R.layout.fra_classify);
	}
	@Override
	public void _OnInit(View view) {
		bindList();
		__.get("搜索").setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CurrContext,GoodsList.class);
				intent.putExtra("type_bianhao", "");
				intent.putExtra("type_name", "");
				startActivity(intent);
			}
		});
	}
	private Typeface face; 
	public void bindList(){
		// The typeface is read from assets on every bindList call and used only for textView2.
		face=Typeface.createFromAsset(getActivity().getAssets(), CommonUtily.zt); 
        ((TextView)__.get(R.id.textView2)).setTypeface(face);
		GridView grid = (GridView)__.get(R.id.gridView1);
		// Declared final so the anonymous listeners below and Http__List can all add to and clear
		// the same list.
		final V1Adapter<Info> data = new V1Adapter<Info>(CurrContext,R.layout.fra_classify_item);
		data.imageHelper.setImagePlaceHolder(R.drawable.shui_guo);
		data.imageHelper.setImageSize(300, 300);
		data.bindTo(grid);
		//事件绑定
		data.bindListener(new V1AdapterListener<Info>() {
			@Override
			public void Item_View(ViewHolder view,final Info src,int position) {
				data.viewBinding.set(view.convertView, src);
				// The image URL is the host, a slash, then the item's relative 图片 path.
				data.imageHelper.setImageViewTask((ImageView)view.get("图片"), Page.getInstance().getHost()+"/"+src.图片);
			}
			@Override
			public void Item_Click(ViewHolder view,final Info src,int position) {
				// A tap that CommonUtily.isFastDoubleClick reports as a quick repeat does nothing.
				if(!CommonUtily.isFastDoubleClick()){
					User_Model.Info1 i = new User_Model.Info1();
					i.类别编号=src.类别编号;
					DAL_User_Info1 info=new DAL_User_Info1(CurrContext);
					// The "1=1" condition matches every row, so after the save the table holds
					// only this category number.
					info.deleteWhere("1=1");
					info.save(i);
					Intent intent = new Intent();
					intent.setClass(CurrContext, GoodsList.class);
					intent.putExtra("type_bianhao", src.类别编号);
					intent.putExtra("type_name", src.类别名);
					startActivity(intent);
				}
			}
		});
		//分页加载
		final PullToRefreshView Refresh = (PullToRefreshView)__.get(R.id.pullToRefreshView1);
		// Together with setRecordCount in Http__List, this page size decides when isPageLast is
		// true. PageIndex is not passed on, so every call requests the same URL.
		Refresh.PageSize = 6;
		Refresh.setRefreshFooterShow(false);
		Refresh.setRefreshEvent(new RefreshEvent() {
			@Override
			public void onRefresh(int PageIndex) {
				// Clearing first makes a refresh replace the items; load-more keeps them and
				// appends.
				data.clear();
				//http数据绑定
				Http__List(data, Refresh);
			}
			@Override
			public void onLoadMore(int PageIndex) {
				//http数据绑定
				Http__List(data,Refresh);
			}
		});
		//初始化加载
		Http__List(data, Refresh);
	}
	//列表
	public void Http__List(final V1Adapter<Info> data,final PullToRefreshView Refresh ){
		Connect connect = new Connect(CurrContext);
		String urlString = Page.getInstance().getHost() + "/User/TypeList";
		connect.get(urlString, new HttpListener(){
			@Override
			public void success(String result) {
				TypeList ret =new TypeList();
				JsonHelper.JSON(ret, result);
				// The total must be set before isPageLast is asked. When it reports the last page,
				// the message is shown and nothing is added.
				Refresh.setRecordCount(ret.total);
				if(Refresh.isPageLast()){
					UtilHelper.MessageShow("亲,没数据啦");
					return;
				}
				List<Info> list = new ArrayList<Info>();
				// ret.info is parsed a second time, into a typed list of Info.
				JsonHelper.JSON(list, Info.class, ret.info);
				data.add(list);
				data.notifyDataSetChanged();
			}
			@Override
			public void finish() {
				//回调标志
				Refresh.setRefreshComplete();
			}
			@Override
			public void fail(int statusCode, String result) {
				UtilHelper.MessageShow(CurrContext, "加载失败");
			}
			@Override
			public void progress(int bytesWritten, int totalSize) {}});
	}
	@Override
	public void _OnCreate() {}
	@Override
	public void _OnResume() {}
	@Override
	public void _OnRefresh() {}
}
