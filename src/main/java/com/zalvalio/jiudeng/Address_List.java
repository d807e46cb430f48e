/*
 * Lists the user's delivery addresses in a grid and lets each one be made default, edited or
 * deleted. AddressList fetches the list for the stored username and refills the shared adapter;
 * DefaultAddress and DeleteAddress call it again after their response so the grid reflects the
 * change. Adding and editing go through Address_Add, and _OnResume reloads the list, so returning
 * from that screen shows the saved address. The 地址 view is made visible only when the server
 * reports no addresses.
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

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import java.util.List;

public class Address_List extends BaseActivity {
	
	@Override
	protected void _OnInit() {
		this.setContentView(R.layout.address_list);
		// Hidden until a load reports total 0.
		__.get("地址").setVisibility(View.GONE);
		__.get(R.id.fanhui).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		__.get(R.id.xinzenganniu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(CurrContext, Address_Add.class);
				startActivity(intent);
			}});
		GridView g=(GridView) __.get(R.id.gridview1);
		// Created before AddressList runs at the end of _OnInit, because the response handler
		// clears and fills this adapter.
		data =new V1Adapter<Model.AddressList.Info>(CurrContext,R.layout.address_list_item);    
		data.bindTo(g);
		data.bindListener(new V1Adapter.V1AdapterListener<Model.AddressList.Info>() {
			@Override
			public void Item_View(ViewHolder view, final Model.AddressList.Info src, int position) {
					data.viewBinding.set(view.convertView, src);
					// 1 marks the default address and shows oktrue; any other value shows notrue.
					if(src.是否为默认地址==1){
						view.setImageResource("默认", R.drawable.oktrue);
					}
					else{
						view.setImageResource("默认", R.drawable.notrue);
					}
					view.get("默认").setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DefaultAddress(src.id);
						}});
					view.convertView.findViewById(R.id.bianji).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent();
							intent.setClass(CurrContext, Address_Add.class);
							// Passing the item puts Address_Add into edit mode with this record's
							// id.
							intent.putExtra("model", src);
							startActivity(intent);
						}});
					view.get("删除").setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AlertHelper aHelper = new AlertHelper(CurrContext);
							aHelper.setTitle("提示");
							aHelper.setMessage("您确认要删除该收货地址?");
							// Deletion is sent only after the user confirms the dialog.
							aHelper.show(new AlertHelper.OnClickListener() {	
								@Override
								public void onClick() {
									DeleteAddress(src.id);
								} 
							});
						}});
			}
			@Override
			public void Item_Click(ViewHolder view, Model.AddressList.Info src, int position) {			
			}});
		AddressList();
	}
	
	private void AddressList(){
		UserVerify verify=Fast.DAL.UserVerify.getVerify(CurrContext);
		String url=Page.getInstance().getHost()+"/User/AddressList?phone=%s";
		url=String.format(url, verify.username);
		
		new Connect(CurrContext).get(url,new Connect.HttpListener() {
			@Override
			public void progress(int bytesWritten, int totalSize) {				
			}
			@Override
			public void success(String result) {
				Model.AddressList src=JsonHelper.JSON(Model.AddressList.class, result);
				// Cleared before filling so a reload replaces rather than appends; with two rows
				// shown and three addresses returned, the grid ends with three rows, not five.
				data.clear();
				if(src.total>0){
					__.get("地址").setVisibility(View.GONE);
					// info is parsed a second time as an array of Model.AddressList.Info.
					List<Model.AddressList.Info> list=JsonHelper.JSONArray(Model.AddressList.Info.class, src.info);
			        data.add(list);					
				}
				else{
					__.get("地址").setVisibility(View.VISIBLE);
					UtilHelper.MessageShow(CurrContext, "暂无收货地址");
				}
				data.notifyDataSetChanged();
			}
			@Override
			public void fail(int statusCode, String result) {			
			}
			@Override
			public void finish() {		
			}
		});
	}
	
	private void DefaultAddress(int address_id){
		UserVerify verify=Fast.DAL.UserVerify.getVerify(CurrContext);
		String url=Page.getInstance().getHost()+"/User/DefaultAddress?phone=%s&address_id=%d";
		url=String.format(url,verify.username,address_id);
		
		new Connect(CurrContext).get(url,new Connect.HttpListener() {
			@Override
			public void progress(int bytesWritten, int totalSize) {				
			}
			@Override
			public void success(String result) {
				// The list is reloaded whatever state the server returns, after its info is shown.
				Model.DefaultAddress src=JsonHelper.JSON(Model.DefaultAddress.class, result);
				UtilHelper.MessageShow(CurrContext, src.info);
				AddressList();
			}
			@Override
			public void fail(int statusCode, String result) {
			}
			@Override
			public void finish() {
			}
		});
	}
	
	private void DeleteAddress(int address_id){
		UserVerify verify=Fast.DAL.UserVerify.getVerify(CurrContext);
		String url=Page.getInstance().getHost()+"/User/DeleteAddress?phone=%s&address_id=%d&type=1";
		url=String.format(url,verify.username,address_id);
		
		new Connect(CurrContext).get(url,new Connect.HttpListener() {
			@Override
			public void progress(int bytesWritten, int totalSize) {				
			}
			@Override
			public void success(String result) {
				// Parses into Model.DefaultAddress as well, reading only its info before
				// reloading.
				Model.DefaultAddress src=JsonHelper.JSON(Model.DefaultAddress.class, result);
				UtilHelper.MessageShow(CurrContext, src.info);
				AddressList();
			}
			@Override
			public void fail(int statusCode, String result) {
			}
			@Override
			public void finish() {
			}
		});
	}
	
	
	/**
	 * Assigned in _OnInit before the first AddressList call.
	 */
	V1Adapter<Model.AddressList.Info> data;

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void _OnResume() {
		// Runs when coming back from Address_Add, so added or edited addresses appear without a
		// manual refresh.
		__.get("地址").setVisibility(View.GONE);
		AddressList();
	}
}
