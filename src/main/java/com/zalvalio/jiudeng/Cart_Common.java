/*
 * Static helpers for adding goods to the cart. dialog opens a popup showing the item's name,
 * image, unit and two prices, and lets the quantity be typed or stepped with shopup and shopdown
 * while text_he shows the quantity times the t4 price. b_true passes the chosen count to AddCart,
 * which sends the goods number and count for the stored username and, on state 0, refreshes the
 * cart count in MainActivity. The static state field is shared by every dialog and decides whether
 * typed edits recompute the total.
 */
package com.zalvalio.jiudeng;

import Fast.Helper.ImageHelper;
import Fast.Helper.JsonHelper;
import Fast.Helper.UtilHelper;
import Fast.Helper.WindowDialog;
import Fast.Http.Connect;
import Fast.Model.UserVerify;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class Cart_Common {
	public static void dialog(final Context CurrContext,ImageHelper imageHelper,String 品名,String 图片路径,String 单位,final String 本站价,String 三团价,final String 编号,final View v){
	   final WindowDialog pop=new WindowDialog(CurrContext,R.layout.gwc_item,WindowDialog.WindowType.MaxWidth);   
	   pop.show();
	   v.setClickable(true);
	   ((TextView) pop.findViewById(R.id.top)).setText(品名);
	   // 图片路径 is a path appended to the server host to build the image URL.
	   imageHelper.setImageViewTask((ImageView) pop.findViewById(R.id.image_top),Page.getInstance().getHost()+图片路径);
	   ((TextView) pop.findViewById(R.id.t3)).setText(单位);
	   ((TextView) pop.findViewById(R.id.t4)).setText(CommonUtily.format(本站价+""));
	   ((TextView) pop.findViewById(R.id.t5)).setText(CommonUtily.format(三团价+""));
	   pop.findViewById(R.id.shopnum).setOnClickListener(new View.OnClickListener() {
		   	@Override
			public void onClick(View v) {
				// Tapping the field marks the next text changes as typed input.
				state=1;
			}
		});
	   ((EditText) pop.findViewById(R.id.shopnum)).addTextChangedListener( new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int sok = s.length();//数字总位数
				// Only typed input is handled here; setText from the step buttons also fires this
				// watcher, but they set state 0 first and update text_he themselves. Example:
				// typing 3 with t4 showing 12.5 sets text_he to 37.5.
				if(state==1&&sok > 0){   				 
	    			int num = Integer.valueOf(""+s) ;	 
	    			// The unit price is read back from the formatted t4 text rather than from 本站价,
	    			// so CommonUtily.format must produce text that Double.parseDouble accepts.
	    			double numdan = Double.parseDouble(((TextView) pop.findViewById(R.id.t4)).getText().toString());
	    			((TextView) pop.findViewById(R.id.text_he)).setText(CommonUtily.format(UtilHelper.Round(num * numdan, 2)+""));
	    		   }
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {		
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
	    });		   
	   ((TextView) pop.findViewById(R.id.text_he)).setText(CommonUtily.format(本站价+""));
	   pop.findViewById(R.id.close).setOnClickListener(new View.OnClickListener(){
	  	@Override
		public void onClick(View v) {
		   pop.dismiss();
		}	    	
	   });
	   pop.findViewById(R.id.shopup).setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
		    state=0;
			int num = CommonUtily.quantity((EditText) pop.findViewById(R.id.shopnum));
			num+=1;
			((EditText) pop.findViewById(R.id.shopnum)).setText(num+"");
			 double numdan = Double.parseDouble(((TextView) pop.findViewById(R.id.t4)).getText().toString());
			((TextView) pop.findViewById(R.id.text_he)).setText(CommonUtily.format(UtilHelper.Round(num * numdan, 2)+""));
		}
	   });
	   pop.findViewById(R.id.shopdown).setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
		    state=0;
			int num = CommonUtily.quantity((EditText) pop.findViewById(R.id.shopnum));
			// Quantity never steps below 1; at 1 the down button does nothing.
			if(num >1){
			    num-=1;
				((EditText) pop.findViewById(R.id.shopnum)).setText(num+"");
                double numdan = Double.parseDouble(((TextView) pop.findViewById(R.id.t4)).getText().toString());
			    ((TextView) pop.findViewById(R.id.text_he)).setText(CommonUtily.format(UtilHelper.Round(num * numdan, 2)+""));  
			}							
		}			   
	   });
	   pop.findViewById(R.id.b_true).setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			pop.dismiss();
            //判断输入是否为空   默认为1
			if(!((EditText) pop.findViewById(R.id.shopnum)).getText().toString().equals("")&&!((EditText) pop.findViewById(R.id.shopnum)).getText().toString().equals("0")){	
			int num = Integer.valueOf(((EditText) pop.findViewById(R.id.shopnum)).getText().toString());
			  AddCart(CurrContext,编号,num+"");
			}
			else{
			  AddCart(CurrContext,编号,"1");
			}
		}
	   });
}
	
	public static void AddCart(final Context CurrContext,String 编号,String num){
		UserVerify verify=Fast.DAL.UserVerify.getVerify(CurrContext);
		String url=Page.getInstance().getHost()+"/User/AddCart?phone=%s&goods_no=%s&num=%s";
		url=String.format(url,verify.username,编号,num);
		
		new Connect(CurrContext).get(url,new Connect.HttpListener() {
			@Override
			public void progress(int bytesWritten, int totalSize) {				
			}
			@Override
			public void success(String result) {
				Model.AddCart src=new Model.AddCart();
				JsonHelper.JSON(src, result);
				// For any state other than 0, the only follow-up is opening Login when info is
				// 验证失败 and no verification is stored; other failures show nothing.
				if(src.state==0){
					UtilHelper.MessageShow(CurrContext, "添加到购物车成功");
					// Asks MainActivity to reload the cart count after a successful add.
					MainActivity.GetCartCount(CurrContext);
				}
				else{
					if(src.info.equals("验证失败")){
						if(Fast.DAL.UserVerify.isVerifyEmpty(CurrContext)){
							Intent intent=new Intent();
			                intent.setClass(CurrContext, Login.class);
			                CurrContext.startActivity(intent);
						}
					}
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
	//1 while the quantity is being typed in, 0 after the up/down buttons
	static int state=0;
}
