/*
 * Shows the logged-in user's cart in a grid, with a checkbox per item, quantity buttons, a delete
 * dialog and a running total of the checked items. CartList fetches the server cart for the user's
 * phone, merges it into the shared adapter data, and then calls S_chk_num to recompute the total
 * and the select-all state from each item's chk flag. Quantity edits change only the local 数量 and
 * the total. At checkout, UpdateCart posts every goods number and quantity as JSON, then saves the
 * cart through DAL_OrderTOJson and opens Order_True. The cart reloads on resume, on refresh, after
 * any checkbox toggle and after a successful add or delete.
 */
package com.zalvalio.jiudeng;

import Fast.Activity.BaseFragmentV1;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.V1Adapter.V1AdapterListener;
import Fast.Adapter.ViewHolder;
import Fast.DAL.UserVerify;
import Fast.Helper.JsonHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Http.Connect.HttpListener;
import Fast.Http.HttpParams;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvalio.jiudeng.Model.CartList.Info;

import java.util.ArrayList;
import java.util.List;

public class Fra3_CartList extends BaseFragmentV1 {
	public Fra3_CartList() {
		super(R.layout.fra_cartlist);
	}
	@Override
	public void _OnInit(View view) {
		face=Typeface.createFromAsset(CurrContext.getAssets(), CommonUtily.zt); 
        ((TextView)__.get(R.id.textView3)).setTypeface(face);
        ((TextView)__.get(R.id.zonge)).setTypeface(face);
        ((TextView)__.get(R.id.tv_shop1)).setTypeface(face);
        ((TextView)__.get(R.id.tv_shop2)).setTypeface(face);
       		
		image=(ImageView)__.get(R.id.quanxuan);
		ivs=(ImageView)__.get(R.id.danteng);
		bindList();
	}
	private ImageView image,ivs;
	private Typeface face; 
	/**
	 * Starts true. S_chk_num overwrites it after every load, and the quanxuan click flips it and
	 * copies it to every item.
	 */
	boolean allChecked=true;
	/**
	 * Created in bindList and used by CartList, S_chk_num and UpdateCart, so bindList must have
	 * run before those are called.
	 */
	V1Adapter<Info> data;
	public void bindList(){
		GridView grid = (GridView)__.get(R.id.gridView1);
		data = new V1Adapter<Info>(CurrContext,R.layout.fra_cartlist_item);
		data.imageHelper.setImagePlaceHolder(R.drawable.shui_guo);
		data.imageHelper.setImageSize(300, 300);
		data.bindTo(grid);
		//事件绑定
		data.bindListener(new V1AdapterListener<Info>() {
			@Override
			public void Item_View(ViewHolder view,final Info src,int position) {
				//复用的行先去掉它上一项的监听
				((EditText)view.convertView.findViewById(R.id.shopnum)).removeTextChangedListener((TextWatcher)view.convertView.getTag(R.id.shopnum));
				data.viewBinding.set(view.convertView, src);
				// The price is turned into a string and then formatted by CommonUtily.format.
				view.setText("本站价", CommonUtily.format(src.本站价+""));
				data.imageHelper.setImageViewTask((ImageView)view.get("图片路径"), Page.getInstance().getHost()+"/"+src.图片路径);
				
				//复选框
				final ImageView ivs=(ImageView)view.get(R.id.danteng);
				if(src.chk==1){
					ivs.setImageResource(R.drawable.oktrue);
				}else{
					ivs.setImageResource(R.drawable.notrue);
				}
				//手动输入
				view.convertView.findViewById(R.id.shopnum).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				TextWatcher watcher = new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Empty text is skipped, so clearing the field leaves 数量 unchanged.
						if(s.length()>0)
						{
							//手动输入
							src.数量 = Integer.parseInt(s+"");
							//计算价格
							S_chk_num();
						}
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
					@Override
					public void afterTextChanged(Editable s) {}
				};
				// The watcher is stored in the row's tag so the next bind of this recycled row can
				// find and remove it. Without that, typing would also rewrite the quantity of an
				// item the row showed earlier.
				view.convertView.setTag(R.id.shopnum, watcher);
				((EditText)view.convertView.findViewById(R.id.shopnum)).addTextChangedListener(watcher);
				//数量点击事件
				view.convertView.findViewById(R.id.shopdown).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stops at 1: with 3 the field becomes 2, and with 1 nothing changes.
						// setText fires the watcher above, which stores the new 数量 and recomputes
						// the total.
						int num = CommonUtily.quantity((EditText)view.convertView.findViewById(R.id.shopnum));
						if(num!=1){
							((EditText)view.convertView.findViewById(R.id.shopnum)).setText(--num+"");
						}
					}
				});
				view.convertView.findViewById(R.id.shopup).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// There is no upper limit. The setText call updates 数量 and the total
						// through the watcher.
						int num = CommonUtily.quantity((EditText)view.convertView.findViewById(R.id.shopnum));
						((EditText)view.convertView.findViewById(R.id.shopnum)).setText(++num+"");
					}
				});
				//复选框点击事件
				view.convertView.findViewById(R.id.danteng).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Flips chk between 0 and 1. The cart is then reloaded, and the total and
						// select-all image are recomputed after the merge.
						src.chk = src.chk==0?1:0;
						if(src.chk==1){
							ivs.setImageResource(R.drawable.oktrue);
						}else{
							ivs.setImageResource(R.drawable.notrue);
						}
						CartList();
					}
				});
				//回收按钮，删除按钮
				view.convertView.findViewById(R.id.lajitong).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// The confirm button calls DeleteCart with type 1, which reloads the cart
						// when it succeeds; cancel only closes the dialog.
						final View view = LayoutInflater.from(CurrContext).inflate(R.layout.dialog_friend_setting_delete, null);
						final Dialog dialog = new Dialog(CurrContext, R.style.dialog1);
						dialog.setContentView(view);
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
						view.findViewById(R.id.btn_dialog_delete_cal).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.cancel();
							}
						});
						view.findViewById(R.id.btn_dialog_delete_ens).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								DeleteCart(src,1);
								dialog.cancel();
							}
						});
					}});
			}
			@Override
			public void Item_Click(ViewHolder view,final Info src,int position) {
				//点击进入详情页
				Intent intent = new Intent();
				intent.setClass(CurrContext, Goods_Show.class);
				// The cart item is wrapped in a Model.IndexGoods.Info and passed as the "model"
				// extra.
				intent.putExtra("model", new Model.IndexGoods.Info(src));
				startActivity(intent);
			}
		});
		
		__.get(R.id.quanxuan).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// After the flip, every item's chk is set to match. The reload then reapplies the
				// state through S_chk_num.
				if(allChecked){ 
		        	__.setImageResource(R.id.quanxuan, R.drawable.notrue);
		        	allChecked=false;
				}else{
					__.setImageResource(R.id.quanxuan, R.drawable.oktrue);
					allChecked=true;
				}
				for(Info item : data.getList()){
					item.chk = allChecked?1:0;
				}
				CartList();
			}});
		
		//去结算
		__.get("去结算").setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// If no stored login is found the Login screen opens; otherwise the cart is sent.
				if (UserVerify.isVerifyEmpty(CurrContext)){//为空登录
					Intent intent = new Intent();
					intent.setClass(CurrContext, Login.class);
					startActivity(intent);
				}else{
					UpdateCart();
				}
			}});
		
		CartList();
	}
	public void CartList() {
		Fast.Model.UserVerify verify = UserVerify.getVerify(CurrContext);
		String urlString = Page.getInstance().getHost() + "/User/CartList?phone=%s";
		// The user's phone number is verify.username.
		urlString = String.format(urlString, verify.username);
		new Connect(CurrContext).get(urlString, new HttpListener() {
			@Override
			public void success(String result) {
				Model.CartList ret = new Model.CartList();
				JsonHelper.JSON(ret, result);
				// An empty server cart empties the local list too.
				if(ret.total<=0){//如果之前存在而购物车清空
					data.clear();
				}else{
					List<Info> list = new ArrayList<Info>();
					JsonHelper.JSON(list, Info.class, ret.info);
					//当购物车前台、后台两条记录条数不一致的时候，清空前台购物车数据
					if(data.getList().size()!=list.size()){
						data.clear();
					}
					if(data.getList().size() == 0){
						data.add(list);
					}else{
						int index = 0;
						// When the counts match, items are matched by 编号. Matched items take the
						// server fields but keep their own chk, and unmatched server items are
						// appended.
						for(Model.CartList.Info item : list){
							boolean isadd=true;
							for(Model.CartList.Info x : data.getList()){
								if(x.编号.equals(item.编号)){isadd=false;index=data.getList().indexOf(x);break;}
							}
							if(isadd){
								data.add(item);
							}else{
								data.get(index).编号 = item.编号;
								data.get(index).品名 = item.品名;
								data.get(index).单位 = item.单位;
								data.get(index).本站价 = item.本站价;
								data.get(index).三团价 = item.三团价;
								data.get(index).图片路径 = item.图片路径;
								data.get(index).数量 = item.数量;
								data.get(index).是否收藏 = item.是否收藏;
								data.get(index).url = item.url;//合并老数据
							}
							index++;
							
						}
					}
				}
				// The grid is redrawn first, then the total is recomputed from the merged list.
				data.notifyDataSetChanged();
				//计算价格
				S_chk_num();
			}
			@Override
			public void fail(int statusCode, String result) {
			}
			@Override
			public void finish() {
			}
			@Override
			public void progress(int bytesWritten, int totalSize) {

			}
		});
	}
	//添加购物车
	private void AddCart(final Info src,String num) {
		Fast.Model.UserVerify verify = UserVerify.getVerify(CurrContext);
		String url = Page.getInstance().getHost() + "/User/AddCart?phone=%s&goods_no=%s&num=%s";
		url = String.format(url, verify.username,src.编号,num);
		new Connect(CurrContext).get(url, new HttpListener() {
			@Override
			public void success(String result) {
				CartList();
			}
			@Override
			public void fail(int statusCode, String result) {
			}
			@Override
			public void progress(int bytesWritten, int totalSize) {
			}
			@Override
			public void finish() {}
		});
	}
	
	//删除购物车
	private void DeleteCart(final Info src,int type) {
		Fast.Model.UserVerify verify = UserVerify.getVerify(CurrContext);
		String url = Page.getInstance().getHost() + "/User/DeleteCart?phone=%s&goods_no=%s&type=%d";
		url = String.format(url, verify.username,src.编号,type);
		new Connect(CurrContext).get(url, new HttpListener() {
			@Override
			public void success(String result) {
				CartList();
			}
			@Override
			public void fail(int statusCode, String result) {
			}
			@Override
			public void progress(int bytesWritten, int totalSize) {
			}
			@Override
			public void finish() {}
		});
	}
	
	
	//计算总金额
	private void S_chk_num() {
		// The total sums 数量 × 本站价 over the checked items only. For example, 2 × 12.5 plus 1 × 3
		// gives 28.0. Select-all shows as checked when every item is checked, which includes an
		// empty list, since 0 equals 0.
		int num = data.getList().size();
		double total = 0.0;
		
		int chk_cnt = 0;
		for(Info x : data.getList()){
			if(x.chk==1){
				total +=x.数量  * x.本站价;
				chk_cnt++;
			}
		}
		allChecked = chk_cnt==num?true:false;
		__.setImageResource(R.id.quanxuan, chk_cnt==num?R.drawable.oktrue:R.drawable.notrue);
		__.setText(R.id.zonge, CommonUtily.format(String.valueOf(total)));
	}
	
	/**
	 * One entry per cart item, holding the goods number and quantity serialised for the UpdateCart
	 * post.
	 */
	public static class cartJson{
		public String goods_no;
		public int num;
	}
	//生成加入购物车的json数据，并向服务器端发送购物车数据
	public void UpdateCart() {
		// Every item is sent, checked or not.
		List<cartJson> list = new ArrayList<cartJson>();
		for(Model.CartList.Info x : data.getList()){
			cartJson c = new cartJson();
			c.goods_no = x.编号;
			c.num = x.数量;
			list.add(c);
		}
		Fast.Model.UserVerify verify = UserVerify.getVerify(CurrContext);
		HttpParams params = new HttpParams();
		System.out.println("json="+JsonHelper.ToJSON(list));
		params.put("phone", verify.username);
		params.put("cartJson", JsonHelper.ToJSON(list));
		new Connect(CurrContext).post(Page.getInstance().getHost() + "/User/UpdateCart", params, new HttpListener() {
			@Override
			public void success(String result) {
				Response s=new Response();
				JsonHelper.JSON(s, result);
				// Only state 0 continues; any other value shows nothing.
				if(s.state==0){
					DAL_OrderTOJson dal = new DAL_OrderTOJson(CurrContext);
					// The whole list is saved. If the saved count is zero a message is shown;
					// otherwise Order_True opens.
					dal.SaveCartToJson(data.getList());//生成购物车json（全部）
					if(dal.getCount() == 0){
						UtilHelper.MessageShow(CurrContext,"亲,购物车饿扁了");
					}else{
						UtilHelper.MessageShow(CurrContext,"...确认订单");
						Intent intent = new Intent();
						intent.setClass(CurrContext, Order_True.class);
						startActivity(intent);
					}
				}
			}
			@Override
			public void fail(int statusCode, String result) {
				UtilHelper.MessageShow(CurrContext, "结算失败");
			}
			@Override
			public void progress(int bytesWritten, int totalSize) {}
			@Override
			public void finish() {}});
	}
	/**
	 * Only state is read from the UpdateCart reply.
	 */
	public static class Response{
		public int state;
	}
	@Override
	public void _OnCreate() {}
	@Override
	public void _OnResume() {}
	@Override
	public void _OnRefresh() {
		CartList();
	}
	@Override
	public void onResume() {
		super.onResume();
		CartList();
	}
}
