/*
 * Screen for editing the signed-in user's profile. On init it logs in again with the stored verify
 * credentials, binds the returned info into the form and loads the avatar from the host. Tapping
 * the avatar opens a PhotoHelper dialog, and the chosen file is posted to /User/EditPic. Activity
 * results go to that helper. The save button reads the form back through viewBinding, rejects an
 * empty wx昵称, sends it with the stored username to /User/EditInfo and closes the screen on state
 * 0. A second Login overload saves a returned profile locally instead of displaying it.
 */
package com.zalvalio.jiudeng;

import Fast.Activity.BaseActivity;
import Fast.DAL.UserVerify;
import Fast.Helper.JsonHelper;
import Fast.Helper.PhotoHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

public class MyEditInfo extends BaseActivity implements View.OnClickListener{
	/**
	 * Replaced on every avatar click, so it always holds the photo flow started most recently;
	 * _OnActivityResult forwards results to it.
	 */
	PhotoHelper pHelper;
	@Override
	protected void _OnActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Every request and result code goes to the helper without filtering, because this
		// activity handles no other results.
		pHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void _OnInit() {
		setContentView(R.layout.myeditinfo);
		
		__.get(R.id.toux).setOnClickListener(this);
		// Asynchronous; the form stays empty until the login reply arrives and is bound.
		Login();
		__.get(R.id.text2).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		__.get(R.id.xgaibut).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Builds a new model from whatever the bound views currently hold, so user edits
				// are picked up without reading each view by hand.
				Model.EditInfo.Info model =  viewBinding.get(Model.EditInfo.Info.class, CurrView);
				// Only wx昵称 is validated; an empty nickname shows a message and no request is
				// sent.
				if(model.wx昵称.isEmpty()){
					UtilHelper.MessageShow(CurrContext, "请填写昵称");
					return;
				}
				EditInfo(model);
			}
			
		});
	}

	
	/**
	 * On state 0 it replaces the whole local user table with a single row keyed by 手机号. It then
	 * stores the phone and the given password as the verify record that the other requests read.
	 */
	private void Login(String phone, String password) {
		String url = Page.getInstance().getHost()
				+ "/User/Login?phone=%s&&password=%s";
		// Both values are URI-encoded before substitution, so characters such as & or spaces
		// cannot break the query string.
		url = String.format(url, Uri.encode(phone), Uri.encode(password));
		Connect conn = new Connect(CurrContext);
		conn.get(url, new Connect.HttpListener() {

			@Override
			public void progress(int bytesWritten, int totalSize) {

			}

			@Override
			public void success(String result) {
				Model.Login src = new Model.Login();
				JsonHelper.JSON(src, result);
				if (src.state != 0) {
					UtilHelper.MessageShow(CurrContext, "手机号码错误,请重新输入");
				} else {
					User_Model.Info userInfo = new User_Model.Info();
					DAL_User_Info info = new DAL_User_Info(CurrContext);
					userInfo.id = src.info.手机号;
					userInfo.wx头像 = src.info.wx头像;
					userInfo.wx昵称 = src.info.wx昵称;
					userInfo.手机号 = src.info.手机号;
					// Deletes every stored row first, so the table holds only the user who just
					// logged in.
					info.deleteWhere("1=1");
					info.save(userInfo);
					UserVerify.saveVerify(CurrContext, src.info.手机号, password);
				}
			}

			@Override
			public void finish() {

			}

			@Override
			public void fail(int statusCode, String result) {

			}

		});
	}
	
	/**
	 * Same request, but it uses the stored credentials and only displays the result. It writes
	 * nothing locally and ignores failures.
	 */
	private void Login() {
		Fast.Model.UserVerify user = UserVerify.getVerify(CurrContext);
		String url = Page.getInstance().getHost()
				+ "/User/Login?phone=%s&&password=%s";
		url = String.format(url, Uri.encode(user.username), Uri.encode(user.password));
		Connect conn = new Connect(CurrContext);
		conn.get(url, new Connect.HttpListener() {

			@Override
			public void progress(int bytesWritten, int totalSize) {

			}

			@Override
			public void success(String result) {
				Model.Login src = new Model.Login();
				JsonHelper.JSON(src, result);
				if (src.state == 0) {
					// Fills the form from the reply; the save button later reads these same views
					// back.
					viewBinding.set(CurrView, src.info);
					imageHelper.setImagePlaceHolder(R.drawable.default_img);
					imageHelper.setImageSize(300, 300);
					// wx头像 is a path relative to the host, so the host is prefixed to build the
					// image URL.
					imageHelper.setImageViewTask((ImageView) __.get(R.id.image_toux), Page.getInstance().getHost() + src.info.wx头像);
				}
			}

			@Override
			public void finish() {

			}

			@Override
			public void fail(int statusCode, String result) {

			}

		});
	}

	/**
	 * Only the stored username and the nickname are sent; other fields of src are not transmitted.
	 */
	private void EditInfo(Model.EditInfo.Info src) {
		Fast.Model.UserVerify user = UserVerify.getVerify(CurrContext);
		String url = Page.getInstance().getHost()
				+ "/User/EditInfo?phone=%s&nickname=%s";
		url = String.format(url, Uri.encode(user.username), Uri.encode(src.wx昵称));
		Connect conn = new Connect(CurrContext);
		conn.get(url, new Connect.HttpListener() {

			@Override
			public void progress(int bytesWritten, int totalSize) {

			}

			@Override
			public void success(String result) {
				Model.EditInfo src = new Model.EditInfo();
				JsonHelper.JSON(src, result);
				// The server's info text is shown whatever the state; only state 0 closes the
				// screen.
				UtilHelper.MessageShow(CurrContext, src.info);
				if (src.state == 0) {
					MyEditInfo.this.finish();
				}
			}

			@Override
			public void finish() {

			}

			@Override
			public void fail(int statusCode, String result) {
				// Reached on transport or HTTP errors. A non-zero state in a normal reply is
				// handled in success instead.
				Toast.makeText(CurrContext, "修改失败", Toast.LENGTH_LONG).show();
			}

		});
	}
	
	@Override
	protected void _OnResume() {
		
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toux:
			// A fresh helper per click; storing it in the field lets _OnActivityResult reach the
			// dialog that started the request.
			pHelper = new PhotoHelper(CurrContext);
			pHelper.doPhotoDialog(new PhotoHelper.OnPhotoListener() {
				@Override
				public void onSelected(String filePath) {
					EditPic(filePath);
				}
			});
			break;

		default:
			break;
		}
	}

	/**
	 * Reply of EditPic: state 0 means the upload succeeded, and head is the new avatar path
	 * relative to the host.
	 */
	public static class Pic{
		public String head;
		public int state;
	}

	/**
	 * Posts the phone and the image file. Unlike EditInfo, the phone comes from User_Common's
	 * locally saved info, not from the verify record. The progress dialog opened here is hidden in
	 * the finish callback.
	 */
	public void EditPic(String filePath) {
		UtilHelper.MessageShowPro("正在上传");
		HttpParams params = new HttpParams();
		User_Model.Info info = User_Common.getInfo(CurrContext);
		params.put("phone", info.手机号);
		params.put("file", new File(filePath));
		Toast.makeText(CurrContext, info.手机号 + "", Toast.LENGTH_LONG).show();
		new Connect(CurrContext).post(
				Page.getInstance().getHost() + "/User/EditPic", params,
				new Connect.HttpListener() {
					@Override
					public void success(String result) {
						Pic p = new Pic();
						JsonHelper.JSON(p, result);
						if (p.state == 0) {
							imageHelper.setImageViewTask(
									(ImageView) __.get(R.id.image_toux),
									Page.getInstance().getHost() + p.head);
						} else {
							Toast.makeText(CurrContext, "上传失败",
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void finish() {
						UtilHelper.MessageShowProHide();
					}

					@Override
					public void fail(int statusCode, String result) {
						Toast.makeText(CurrContext, "上传失败", Toast.LENGTH_LONG)
								.show();
					}

					@Override
					public void progress(int bytesWritten, int totalSize) {

					}
				});
	}
	
	
}
