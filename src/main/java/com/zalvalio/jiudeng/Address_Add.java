/*
 * Form for adding or editing a delivery address. A Model.AddressList.Info passed as "model" fills
 * the form and sets address_id, which switches the save to /User/EditAddress; without it the save
 * posts to /User/Addaddress. The region fields come back from City_Activity through
 * startActivityForResult, and the validated Model.AddressTOJson is sent as one JSON parameter. The
 * screen closes only when the server answers state 0.
 */
package com.zalvalio.jiudeng;

import Fast.Activity.BaseActivity;
import Fast.Helper.JsonHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;
import Fast.Model.UserVerify;

import android.content.Intent;
import android.view.View;

public class Address_Add extends BaseActivity {

	@Override
	protected void _OnInit() {

		this.setContentView(R.layout.address_add);
		// Null when opened by Address_List's add button, set when opened from an item's bianji
		// button.
		Model.AddressList.Info model=(Model.AddressList.Info) this.getIntent().getSerializableExtra("model");
		if(model!=null){
			address_id=model.id;
			viewBinding.set(CurrView,model);
		}
		__.get(R.id.fanhui2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		__.get("选择省市区").setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(CurrContext,City_Activity.class);
				Address_Add.this.startActivityForResult(intent, 1);
			}			
		});
		__.get(R.id.xgaibut12).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			   // Taps flagged by CommonUtily.isFastDoubleClick are dropped before validation.
			   if(!CommonUtily.isFastDoubleClick()){
				   Model.AddressTOJson model=viewBinding.get(Model.AddressTOJson.class, CurrView);
				   // Checks stop at the first failure, so one message shows per tap; 省 still
				   // reading 选择省 means no region was picked yet.
				   if(model.收货人.isEmpty()){
					   UtilHelper.MessageShow(CurrContext, "请填写收货人");
				   }
				   else if(model.手机号.isEmpty()){
					   UtilHelper.MessageShow(CurrContext, "请填写手机号");   
				   }
				   else if(model.省.equals("选择省")){
					  UtilHelper.MessageShow(CurrContext, "选择省市区");  
				   }
				   else if(model.详细地址.isEmpty()){
					      UtilHelper.MessageShow(CurrContext, "请填写详细地址");   
				   }
				   else{
					   // 0 means no model came in, so the address is created; any other id edits
					   // that record.
					   if(address_id==0){
						   Addaddress(model);
					   }
					   else{
						   EditAddress(model,address_id);
					   }
				   }
			   }
			}
	    });
	}
	
	private void Addaddress(Model.AddressTOJson src){
		UserVerify verify=Fast.DAL.UserVerify.getVerify(CurrContext);
		String url=Page.getInstance().getHost()+"/User/Addaddress";
		HttpParams params=new HttpParams();
		// The stored UserVerify username is sent as the phone parameter.
		params.put("phone", verify.username);
		params.put("AddressTOJson", JsonHelper.ToJSON(src));
		
		new Connect(CurrContext).post(url,params, new Connect.HttpListener() {
			@Override
			public void progress(int bytesWritten, int totalSize) {				
			}
			@Override
			public void success(String result) {
				Model.Addaddress src=new Model.Addaddress();
				JsonHelper.JSON(src, result);
				UtilHelper.MessageShow(CurrContext, src.info);
				// For any state but 0 the server's info is still shown and the form stays open.
				if(src.state==0){
					Address_Add.this.finish();
				}
			}
			@Override
			public void fail(int statusCode, String result) {
			}
			@Override
			public void finish() {
			}
		});
	}


    private void EditAddress(Model.AddressTOJson src,int address_id){
    	UserVerify verify=Fast.DAL.UserVerify.getVerify(CurrContext);
    	String url=Page.getInstance().getHost()+"/User/EditAddress";
    	HttpParams params=new HttpParams();
    	params.put("phone", verify.username);
    	// Same parameters as Addaddress plus the id of the edited record.
    	params.put("address_id", address_id);
    	params.put("AddressTOJson", JsonHelper.ToJSON(src));
    	
    	new Connect(CurrContext).post(url,params, new Connect.HttpListener() {
			@Override
			public void progress(int bytesWritten, int totalSize) {				
			}
			@Override
			public void success(String result) {
				Model.EditAddress src=new Model.EditAddress();
				JsonHelper.JSON(src, result);
				UtilHelper.MessageShow(CurrContext, src.info);
			    if(src.state==0){
			    	Address_Add.this.finish();
			    }
			}
			@Override
			public void fail(int statusCode, String result) {				
			}
			@Override
			public void finish() {
			}
		});
    }
	String province;
	String city;
	String area;
	String address;
	/**
	 * Stays 0 unless _OnInit received a model.
	 */
	public int address_id=0;

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, final Intent data) {
		// requestCode is not checked; City_Activity is the only activity started for a result
		// here, and leaving it without confirming keeps the current fields.
		if(resultCode==RESULT_OK){
			try{
			  // Keys match the three extras City_Activity returns; each field has its own try, so
			  // a failure clears only that field.
			  __.setText("省", data.getStringExtra("city")+"");
			}
			catch(Exception ex){
				__.setText("省", "");
				ex.printStackTrace();
			}
			try
			{
			__.setText("市", data.getStringExtra("city1")+"");
			}
			catch(Exception ex){
				__.setText("市", "");
				ex.printStackTrace();
			}
			try{
			__.setText("区", data.getStringExtra("city2")+"");
			}
			catch(Exception ex){
				__.setText("区", "");
				ex.printStackTrace();
			}
		}
	}
	
	@Override
	protected void _OnResume() {
		
	}
	
   }
