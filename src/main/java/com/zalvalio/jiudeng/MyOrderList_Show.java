/*
 * Detail screen for one order, received from MyOrderList under the "model" extra. It binds the
 * order into the view and hides the continue-payment section when 是否支付 equals "已支付". It then fills
 * two adapters: one address row built from the order's own fields and one product row per 子订单列表
 * entry. The product rows are summed to recompute 总金额 in two views, overwriting the value first
 * taken from the order.
 */
package com.zalvalio.jiudeng;

import Fast.Activity.BaseActivity;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.UtilHelper;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

public class MyOrderList_Show extends BaseActivity {
	private Typeface face;
	private Model.OrderList.Info orderInfo;
	/**
	 * Reset and recomputed in bind_OrderTOJson as the sum of 单价 × 数量 over the line items.
	 */
	private double total_price = 0;
	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void _OnInit() {
		setContentView(R.layout.myorderlist_show);
		face = Typeface.createFromAsset(CurrContext.getAssets(), CommonUtily.zt);
		// Cast to Model.OrderList.Info, the type MyOrderList puts under this key.
		orderInfo = (Model.OrderList.Info) getIntent().getSerializableExtra("model");
		
		__.get("返回").setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		 /*控件赋值*/
		viewBinding.set(CurrView,orderInfo);
		// Temporary value; bind_OrderTOJson overwrites it with the sum of the line items.
		__.setText("总金额", CommonUtily.format(orderInfo.总金额+""));
		// Only the exact text 已支付 hides the section; any other value leaves it visible.
		if(orderInfo.是否支付.equals("已支付")){
			__.get("继续支付界面").setVisibility(View.GONE);
		}
		bind_AddressList();
		bind_OrderTOJson();
	}
	/**
	 * 绑定收货地址
	 */
	private void bind_AddressList(){
        GridView g = (GridView) __.get(R.id.gridview1);
        final V1Adapter<Model.AddressList.Info> data = new V1Adapter<Model.AddressList.Info>(
        		CurrContext, R.layout.address_list_item2);
        // The order stores recipient, phone and address as plain fields, so one AddressList.Info
        // is assembled to reuse the address_list_item2 row layout.
        Model.AddressList.Info model=new Model.AddressList.Info();
        model.收货人=orderInfo.收货人;
        model.手机号=orderInfo.手机号;
        model.详细地址=orderInfo.地址;
        data.add(model);
        data.bindTo(g);
        data.bindListener(new V1Adapter.V1AdapterListener<Model.AddressList.Info>() {
        	@Override
            public void Item_View(ViewHolder view,final Model.AddressList.Info src, int position) {
                data.viewBinding.set(view.convertView, src);
            }
            
			@Override
			public void Item_Click(ViewHolder view,final Model.AddressList.Info src, int position) {
				
			}
        });
    }
	//绑定列表
	private void bind_OrderTOJson() {
		GridView g = (GridView) __.get(R.id.gridview2);
		final V1Adapter<Model.OrderTOJson> data = new V1Adapter<Model.OrderTOJson>(CurrContext,R.layout.order_true_item);
		// Copies each child into an OrderTOJson so the order_true_item layout can bind it. Note
		// that 价格 becomes 单价.
		for (Model.OrderList.Info.Child item:orderInfo.子订单列表) {
			Model.OrderTOJson model = new Model.OrderTOJson();
			model.编号=item.编号;
			model.品名=item.品名;
			model.单位=item.单位;
			model.本站价=item.本站价;
			model.三团价=item.三团价;
			model.图片路径=item.图片路径;
			model.url=item.url;
			model.单价=item.价格;
			model.数量=item.数量;
			model.是否收藏=item.是否收藏;
			data.add(model);
		}
		
		data.bindTo(g);
		data.imageHelper.setImagePlaceHolder(R.drawable.shui_guo); 
        data.imageHelper.setImageSize(300, 300);
		data.bindListener(new V1Adapter.V1AdapterListener<Model.OrderTOJson>() {
			@Override
			public void Item_View(ViewHolder view,final Model.OrderTOJson src, int position) {
				data.viewBinding.set(view.convertView, src);
				view.setText("本站价", CommonUtily.format(src.本站价 + ""));
				// 图片路径 is joined to the host with a slash to build the image URL.
				data.imageHelper.setImageViewTask((ImageView)view.get("图片路径"), Page.getInstance().getHost() + "/" + src.图片路径);
			}
			
			@Override
			public void Item_Click(ViewHolder view, final Model.OrderTOJson src,int position) {
				Intent intent =new Intent();
				intent.setClass(CurrContext, Goods_Show.class);
				// Goods_Show receives a Model.IndexGoods.Info built from the line item under the
				// "model" key.
				intent.putExtra("model", new Model.IndexGoods.Info(src));
				startActivity(intent);
			}
		});
		
		total_price = 0;
		// Example: lines of 2.5 × 4 and 1.2 × 3 give 10.0 + 3.6 = 13.6. The sum is rounded to two
		// places before formatting, which hides floating-point residue.
		for(Model.OrderTOJson item: data.getList()){
			total_price += (item.单价 * item.数量);
		}
		
		__.setText("总金额", CommonUtily.format(UtilHelper.Round(total_price, 2)+""));
		__.setText("总金额1", CommonUtily.format(UtilHelper.Round(total_price, 2)+""));
		
	}

	@Override
	protected void _OnResume() {

	}

}
