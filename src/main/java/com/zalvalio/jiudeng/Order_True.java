/*
 * Confirmation page for placing an order: it shows the default delivery address from the server
 * and the cart rows stored locally, totals their price, and submits both as JSON. _OnInit wires
 * the buttons and binds both lists, and _OnResume reloads the address so a change made in
 * Address_List shows on return. AddressList fills infoTOJson.address_id, and bind_OrderTOJson
 * fills orderTOJsons and total_price, which SubmitOrder later serializes. Confirm submits only
 * once an address id has been set.
 */
package com.zalvalio.jiudeng;

import Fast.Activity.BaseActivity;
import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Helper.JsonHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.Model.UserVerify;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Order_True extends BaseActivity {
	/**
	 * Font loaded from the asset path in CommonUtily.zt and applied only to the total amount view.
	 */
	private Typeface face;
	/**
	 * Sum of unit price times quantity over the locally stored rows; bind_OrderTOJson recomputes
	 * it, and confirm writes it into infoTOJson as text.
	 */
	private double total_price=0;
	/**
	 * Order header sent as InfoTOJson. address_id comes from the address list response; the remark
	 * and total are filled in on confirm.
	 */
	private Model.InfoTOJson infoTOJson = new Model.InfoTOJson();
	private List<Model.OrderTOJson> orderTOJsons = new ArrayList<Model.OrderTOJson>();

	@Override
	protected void _OnInit() {
		setContentView(R.layout.order_true);
		face = Typeface.createFromAsset(CurrContext.getAssets(),
				CommonUtily.zt);
		((TextView) __.get("总金额")).setTypeface(face);
		__.get("返回").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		__.get("修改地址").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CurrContext, Address_List.class);
				startActivity(intent);
			}
		});
		__.get("确定").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!CommonUtily.isFastDoubleClick()){
				// An address_id of 0 means no default address has been picked up from the server,
				// so submission is blocked.
				if (infoTOJson.address_id == 0) {
					UtilHelper.MessageShow(CurrContext, "请选择收货地址");
				} else {
					// The remark and total are copied into the header only at confirm time, so
					// edits made after the page loaded are included.
					infoTOJson.备注 = ((EditText) __.get("备注")).getText()
							.toString().trim();
					infoTOJson.总金额= total_price+"";
					SubmitOrder();
				}
				}
			}
		});
		__.setText(R.id.text_total, CommonUtily.number+"");
		bind_AddressList();
		bind_OrderTOJson();

	}
	private void bind_AddressList() {

		GridView g = (GridView) __.get(R.id.gridview1);
		final V1Adapter<Model.AddressList.Info> data = new V1Adapter<Model.AddressList.Info>(
				CurrContext, R.layout.address_list_item2);
		data.bindTo(g);
		data.bindListener(new V1Adapter.V1AdapterListener<Model.AddressList.Info>() {
			@Override
			public void Item_View(ViewHolder view, Model.AddressList.Info src,
					int position) {
				data.viewBinding.set(view.convertView, src);
			}

			@Override
			public void Item_Click(ViewHolder view, Model.AddressList.Info src,
					int position) {
			}
		});
		AddressList(data);
	}

	/**
	 * Loads the user's addresses and keeps only those flagged as default, and that row's id
	 * becomes the order's address_id. If several rows carry the flag, the last one wins; if none
	 * does, address_id keeps whatever value it already had.
	 */
	private void AddressList(final V1Adapter<Model.AddressList.Info> data) {
		UtilHelper.MessageShowPro("正在获取");

		final UserVerify verify = Fast.DAL.UserVerify.getVerify(CurrContext);
		String url = "%s/User/AddressList?phone=%s";
		url = String.format(url, Page.getInstance().getHost(),verify.username);

		Connect connect = new Connect(CurrContext);
		connect.get(url, new Connect.HttpListener() {
			@Override
			public void success(String result) {
				Model.AddressList src = JsonHelper.JSON(Model.AddressList.class, result);
				// Clearing before adding matters because _OnResume calls this again every time the
				// page returns.
				data.clear();
				// 判断不为空
				if (src.total > 0) {
					List<Model.AddressList.Info> list = JsonHelper.JSONArray(
							Model.AddressList.Info.class, src.info);
					for (Model.AddressList.Info v : list) {
						// A 是否为默认地址 value of 1 marks the default address; other rows are neither
						// shown nor used.
						if (v.是否为默认地址 ==1){
						infoTOJson.address_id = v.id;
						data.add(v);
						}
					}
				} else {
					UtilHelper.MessageShow(CurrContext, "暂无收货地址");
				}
				data.notifyDataSetChanged();
			}

			@Override
			public void progress(int bytesWritten, int totalSize) {
			}

			@Override
			public void finish() {
				UtilHelper.MessageShowProHide();
			}

			@Override
			public void fail(int statusCode, String result) {
			}
		});
	}

	private void bind_OrderTOJson() {
		// Cart rows come from the local database through DAL_OrderTOJson, not from the server;
		// "id>0" selects every stored row with a positive id.
		final DAL_OrderTOJson dal = new DAL_OrderTOJson(CurrContext);
		GridView g = (GridView) __.get(R.id.gridview2);
		final V1Adapter<Model.OrderTOJson> data = new V1Adapter<Model.OrderTOJson>(
				CurrContext, R.layout.order_true_item);
		data.add(dal.where("id>0")); //从数据库调用数据
		data.imageHelper.setImagePlaceHolder(R.drawable.shui_guo);
		data.imageHelper.setImageSize(300, 300);
		data.bindTo(g);
		data.bindListener(new V1Adapter.V1AdapterListener<Model.OrderTOJson>() {
			@Override
			public void Item_View(ViewHolder view, final Model.OrderTOJson src,
					int position) {
				data.viewBinding.set(view.convertView, src);
				view.setText("本站价", CommonUtily.format(src.本站价 + ""));
				data.imageHelper.setImageViewTask(
						(ImageView) view.get("图片路径"), Page.getInstance().getHost()+ "/" + src.图片路径);
			}

			@Override
			public void Item_Click(ViewHolder view, Model.OrderTOJson src,
					int position) {
				Intent intent = new Intent();
				intent.setClass(CurrContext, Goods_Show.class);
				intent.putExtra("model", new Model.IndexGoods.Info(src));
				startActivity(intent);

			}
		});
		// The list submitted later is the one the adapter returned here, so it holds the rows
		// loaded at bind time.
		orderTOJsons = data.getList();
		total_price = 0;
		for (Model.OrderTOJson v : data.getList()) {
			// Example: rows of 单价 3.5 × 数量 2 and 10 × 1 give a total_price of 17.0, which is shown
			// formatted in the total view.
			total_price += v.单价 * v.数量;
		}
		__.setText("总金额", CommonUtily.format(String.valueOf(total_price)));
	}

	/**
	 * Posts the user's phone, the header and the row list as form parameters, with the header and
	 * rows each serialized to JSON. Only the exact reply text "提交成功" opens the success page and
	 * closes this one; any other reply is shown as a message and the page stays open.
	 */
	private void SubmitOrder() {
		final UserVerify verify = Fast.DAL.UserVerify.getVerify(CurrContext);
		String url = "%s/User/SubmitOrder";
		url = String.format(url, Page.getInstance().getHost());
		String infoTOJson_String = JsonHelper.ToJSON(infoTOJson);
		String orderTOJson_String = JsonHelper.ToJSON(orderTOJsons);

		HttpParams params = new HttpParams();
		params.put("phone", verify.username);
		params.put("InfoTOJson", infoTOJson_String);
		params.put("OrderTOJson", orderTOJson_String);

		Connect connect = new Connect(CurrContext);
		connect.post(url, params, new Connect.HttpListener() {
			@Override
			public void success(String result) {
				Model.SubmitOrder src = JsonHelper.JSON(Model.SubmitOrder.class, result);
				UtilHelper.MessageShow(CurrContext, src.info);
				if (src.info.equals("提交成功") ) {
					startActivity(new Intent(CurrContext, Order_True_Succ.class));
					Order_True.this.finish();
				}
			}

			@Override
			public void progress(int bytesWritten, int totalSize) {
			}

			@Override
			public void finish() {
			}

			@Override
			public void fail(int statusCode, String result) {
				// HTTP failures show a fixed submit-failed message and leave the page as it was.
				UtilHelper.MessageShow(CurrContext, "提交失败");
			}
		});
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void _OnResume() { 
		// Reloads the address each time the page resumes, so a default chosen in Address_List
		// replaces the previous one.
		bind_AddressList();
	}

}
