/*
 * Shows one product passed in as the serialized "model" extra: it binds the model's fields to the
 * layout, loads the product image and the product's web page, and lets the user pick a quantity
 * and add it to the cart. The favourite icon is first set from the model and then replaced by the
 * answer to an iscollect request. Tapping the icon opens Login when no verify data is stored, or
 * else calls collect, whose reply sets the icon again. The state field links the quantity controls
 * with the text watcher, so the total is recomputed only after the quantity field itself was
 * tapped.
 */
package com.zalvalio.jiudeng;

import Fast.Activity.BaseActivity;
import Fast.DAL.UserVerify;
import Fast.Helper.JsonHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class Goods_Show extends BaseActivity {

	private WebView webview;
	/**
	 * 1 after the quantity field is tapped, 0 after the minus or plus button. onTextChanged
	 * recomputes the total only while it is 1, so setText calls made by the buttons leave text_he
	 * unchanged.
	 */
	int state=0;
	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {}

	@Override
	protected void _OnInit() {
		setContentView(R.layout.goods_show);
		__.get(R.id.fanhui4).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webview=(WebView) findViewById(R.id.webview);
		// The caller must put a Model.IndexGoods.Info under "model", because every later step in
		// this method and in the listeners reads it.
		final Model.IndexGoods.Info model = (Model.IndexGoods.Info) getIntent().getSerializableExtra("model");
		viewBinding.set(CurrView, model);
		__.setText("本站价", CommonUtily.format(model.本站价+""));
		__.setText(R.id.text_p, CommonUtily.format(model.三团价+""));
		imageHelper.setImagePlaceHolder(R.drawable.shui_guo);
		imageHelper.setImageSize(800, 600);
		imageHelper.setImageViewTask((ImageView) __.get("图片路径"), Page.getInstance().getHost()+model.图片路径);
		if(model.是否收藏==1){
			__.setImageResource("是否收藏", R.drawable.oktrue1);
			
		}else{
			__.setImageResource("是否收藏", R.drawable.notrue1);
		}
		// The icon set just above from the model is only a first value; this request replaces it
		// with the server's answer.
		iscollect(model.编号);
		__.get("是否收藏").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        // No stored verify data means no signed-in user, so Login is opened instead of
		        // sending a collect request.
		        if(UserVerify.isVerifyEmpty(CurrContext)){
		        	Intent intent=new Intent();
					  intent.setClass(CurrContext, Login.class);
					  startActivity(intent);
				}else{
					
			       collect(model.编号);
				}
			}
		});
		__.get(R.id.shopnum).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				state=1;
				__.get(R.id.shopnum).setFocusable(true);
					
			}
		});
		((EditText) __.get(R.id.shopnum)).addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(state==1){
					if (s.length() > 0) {
						// Example: a quantity of "3" and a t4 price of "12.5" give Round(37.5, 2),
						// which is formatted into text_he.
						int num =Integer.valueOf(""+s);
						double numdan=Double.parseDouble(((TextView)__.get(R.id.t4)).getText().toString());
						((TextView)__.get(R.id.text_he)).setText(CommonUtily.format(UtilHelper.Round(num*numdan, 2)+""));
						}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				

			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		__.get(R.id.shopdown).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					state=0;
					int num=CommonUtily.quantity((EditText)__.get(R.id.shopnum));
					// A value of 1 is left unchanged, so stepping down stops at 1.
					if(num!=1){
					num--;
					__.setText(R.id.shopnum, num+"");
					}
			}
		});
		__.get(R.id.shopup).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					state=0;
					int num=CommonUtily.quantity((EditText)__.get(R.id.shopnum));
					num++;
					__.setText(R.id.shopnum, num+"");
			}
		});
		
		__.get("购物车").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isFastDoubleClick filters repeated taps. The button is disabled while the cart
				// request is sent and is enabled again right after the timer is scheduled, not
				// when the reply arrives.
				if (!CommonUtily.isFastDoubleClick()) {
					__.get("购物车").setClickable(false);
				// An empty or "0" quantity goes to the else branch, which adds a quantity of 1
				// instead.
				if(((EditText)__.get(R.id.shopnum)).getText().toString().length()>0&&!((EditText)__.get(R.id.shopnum)).getText().toString().equals("0")){
				int num=Integer.valueOf(((EditText)__.get(R.id.shopnum)).getText().toString());
				Cart_Common.AddCart(CurrContext,model.编号, num+"");
				// The activity closes one second later on the Timer's thread, and the task cancels
				// its own Timer so that thread ends.
				Timer timer = new Timer();
				  TimerTask task = new TimerTask(){
				         public void run() {
				        	 finish(); 
				        	 timer.cancel();
				         }
				     }; 
				     timer.schedule(task, 1000); 
				     __.get("购物车").setClickable(true);
				}else{
					Cart_Common.AddCart(CurrContext,model.编号,"1");
					Timer timer = new Timer();
					  TimerTask task = new TimerTask(){
					         public void run() {
					        	 finish(); 
					        	 timer.cancel();
					         }
					     }; 
					     timer.schedule(task, 1000);  
					     __.get("购物车").setClickable(true);
				}
				}
			}
		});
		showWebView( Page.getInstance().getHost()+model.url);
		

	}
	private void collect(String goods_no){
		Fast.Model.UserVerify verify = UserVerify.getVerify(CurrContext);
		String url = Page.getInstance().getHost() + "/User/Collect?phone=%s&goods_no=%s";
		url = String.format(url, verify.username,goods_no);
		new Connect(CurrContext).get(url, new Connect.HttpListener() {
			
			@Override
			public void success(String result) {
				Model.Collect src = new Model.Collect();
				JsonHelper.JSON(src, result);
				UtilHelper.MessageShow(CurrContext, src.info);
				// The reply text decides the icon: only this exact message marks the goods as
				// collected, and any other text shows the uncollected image.
				if(src.info.equals("收藏成功")){
					__.setImageResource("是否收藏", R.drawable.oktrue1);
				}else{
					__.setImageResource("是否收藏", R.drawable.notrue1);
				}
			}
			@Override
			public void progress(int bytesWritten, int totalSize) {
			}
			@Override
			public void finish() {
			}
			@Override
			public void fail(int statusCode, String message) {
			}
		});
	}
	
	private void iscollect(String goods_no){
		Fast.Model.UserVerify verify = UserVerify.getVerify(CurrContext);
		String url = Page.getInstance().getHost() + "/User/iscollect?phone=%s&goods_no=%s";
		url = String.format(url, verify.username,goods_no);
		new Connect(CurrContext).get(url, new Connect.HttpListener() {
			
			@Override
			public void success(String result) {
				Model.IsCollect src = new Model.IsCollect();
				JsonHelper.JSON(src, result);
				if(src.是否收藏==1){
					__.setImageResource("是否收藏", R.drawable.oktrue1);
				}else{
					__.setImageResource("是否收藏", R.drawable.notrue1);
				}
			}
			@Override
			public void progress(int bytesWritten, int totalSize) {
			}
			@Override
			public void finish() {
			}
			@Override
			public void fail(int statusCode, String message) {
			}
		});
	}
	@Override
	protected void _OnResume() {

	}
	private void showWebView(String url){
		
		webview.loadUrl(url);
		webview.setWebViewClient(new WebViewClient() {
			
			 @Override
			 public boolean shouldOverrideUrlLoading(WebView view, String url) {
			  view.loadUrl(url);
			  return true;
			 }
			 @Override
			 public void onPageFinished(WebView view, String url) {
			  super.onPageFinished(view, url);//结束
			 }
			 @Override
			 public void onPageStarted(WebView view, String url, Bitmap favicon) {
			  super.onPageStarted(view, url, favicon);//开始
			 }
			});  
			  webview.getSettings().setJavaScriptEnabled(true);
		
	}
	/* 根据商品no给购物车上添加商品 */
	public static void AddCart1(final Context CurrContext, String 编号,final String num) {
		// Static variant that sends AddCart for the given goods number and quantity with the
		// stored username; its CurrContext parameter is used for the messages, the cart count and
		// opening Login.
		Fast.Model.UserVerify verify = UserVerify.getVerify(CurrContext);
		String url = Page.getInstance().getHost() + "/User/AddCart?phone=%s&goods_no=%s&num=%s";
		url = String.format(url, verify.username, 编号, num);
		new Connect(CurrContext).get(url, new Connect.HttpListener() {

			public void success(String result) {
				Model.AddCart src = new Model.AddCart();
				JsonHelper.JSON(src, result);
				if (src.state == 0) {
					UtilHelper.MessageShow(CurrContext, "添加到购物车成功");
					MainActivity.GetCartCount(CurrContext);
					// Inside the anonymous listener this unqualified finish() resolves to the
					// listener's own empty finish method, not to an activity.
					finish();
				} else {
					// Login opens only when the server reports a failed verify and no verify data
					// is stored.
					if (src.info.equals("验证失败")) {
						if(UserVerify.isVerifyEmpty(CurrContext)){
							Intent intent=new Intent();
							  intent.setClass(CurrContext, Login.class);
							  CurrContext.startActivity(intent);
						}
					}
				}
			}

			public void progress(int bytesWritten, int totalSize) {
			}

			public void finish() {
			}

			@Override
			public void fail(int statusCode, String result) {
			}
		});
	}
}
