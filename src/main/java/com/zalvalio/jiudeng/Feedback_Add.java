/*
 * Shows a feedback form and checks that both the feedback text and the contact field are filled
 * in. It then posts them to the host's /User/AddFeedBack endpoint and shows the reply's info text.
 * The screen closes only when the reply's state is 0.
 */
package com.zalvalio.jiudeng;

import Fast.Activity.BaseActivity;
import Fast.Helper.JsonHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;

import android.content.Intent;
import android.view.View;

/**
 * 反馈新增
 */

public class Feedback_Add extends BaseActivity {
	@Override
	protected void _OnInit() {
		setContentView(R.layout.feedback_add);
		__.get(R.id.fanhui2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Feedback_Add.this.finish();
			}
		});
		
		__.get(R.id.xgaibut12).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeated taps are dropped so one press cannot send the same feedback twice.
				if (CommonUtily.isFastDoubleClick()) {
					return;
				}
				String contact = __.getText("联系方式").trim();
				String content = __.getText("反馈内容").trim();
				
				// Content is checked before contact, so when both are blank only the content
				// prompt appears.
				if(content.isEmpty()){
					UtilHelper.MessageShow(CurrContext, "请填写反馈内容");
					return;
				}
				else if(contact.isEmpty()){
					UtilHelper.MessageShow(CurrContext, "请填写联系方式");
					return;
				}
				AddFeedBack(contact,content);				
			}
		});

	}

	@Override
	protected void _OnResume() {

	}
	
	/**
	 * 反馈新增
	 */
	private void AddFeedBack(String contact,String content) {
		String url = String.format("%s/User/AddFeedBack", Page.getInstance()
				.getHost());
		HttpParams params = new HttpParams();
		params.put("contact",contact);
		params.put("content", content);
		Connect connect = new Connect(CurrContext);
		connect.post(url, params, new Connect.HttpListener() {
			@Override
			public void finish() {
			}

			@Override
			public void fail(int statusCode, String error) {
				// On failure the screen stays open with the typed text, so the user can press
				// submit again.
				UtilHelper.MessageShow(CurrContext, "提交失败");
			}

			@Override
			public void progress(int bytesWritten, int totalSize) {
			}

			@Override
			public void success(String result) {
				Model.AddFeedBack src = new Model.AddFeedBack();
				JsonHelper.JSON(src, result);
				UtilHelper.MessageShow(CurrContext, src.info);
				// When state is anything but 0, the server's message is shown and the form stays
				// open for correction.
				if (src.state == 0) {
					Feedback_Add.this.finish();
				}
			}
		});
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
}
