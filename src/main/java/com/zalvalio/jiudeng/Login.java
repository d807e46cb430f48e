/*
 * Shows a phone-and-password sign-in screen that fills in saved credentials, sends them to the
 * server's /User/Login endpoint, and on success replaces the single stored user record and the
 * UserVerify credentials. It then optionally remembers the login for next time, opens MainActivity
 * and closes itself. A second path sends a four-digit verification code by SMS over HTTP, while a
 * background thread drives a 60-second countdown on the send button through a Handler. The sel
 * flag is shared between the remember toggle and the login callback, and the counter i is shared
 * between the click handler and the Handler. SMSSDK events go into that same Handler until
 * onDestroy unregisters them.
 */
package com.zalvalio.jiudeng;

import Fast.Activity.BaseActivity;
import Fast.DAL.UserVerify;
import Fast.Helper.JsonHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;
import Fast.Http.HttpParams;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import java.security.SecureRandom;

public class Login extends BaseActivity implements View.OnClickListener {

	String phone;
	/**
	 * Length of the send-button countdown in seconds; the worker thread sleeps one second per
	 * tick.
	 */
	int max = 60;
	/**
	 * Number shown on the send button: the click lowers it, each -9 message lowers it, and -8
	 * resets it to max.
	 */
	int i = max;
	/**
	 * Remember-login flag, true by default; the jiz image toggles it, and it is read after a
	 * successful login to decide whether the credentials are kept.
	 */
	private boolean sel = true;

	@Override
	protected void _OnInit() {
		this.setContentView( R.layout.login );
		
		UserVerify.getVerify(CurrContext);
		User_Model.LoginInfo info = User_Common.getLoginInfo(CurrContext);
		// The fields are filled in only when a previous login was remembered, which is judged by a
		// non-null phone in the stored login info.
		if(info.手机号 != null){
			__.setText(R.id.e1,info.手机号);
			__.setText(R.id.e2,info.password); 
			System.out.println(info.手机号);
		}
		
		__.get(R.id.register).setOnClickListener(this);
		__.get(R.id.jiz).setOnClickListener(this);
		__.get(R.id.getpas).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CurrContext,Upadate_Activity.class));
				
			}
		});
		// SMSSDK is initialized before the event handler below is registered with it.
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY",
				"YOUR_SMSSDK_APP_SECRET");
		// Forwards each SMSSDK event to handler as arg1, arg2 and obj; what is left at 0, so
		// handleMessage takes its last branch and only logs the event.
		EventHandler eventHandler = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};
		SMSSDK.registerEventHandler(eventHandler);
		__.get(R.id.getYZ).setOnClickListener(this);
		
		__.get("返回").setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			Login.this.finish();
				
			}});
		__.get("登录").setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Both fields must be non-empty before any request is made; each empty field shows
				// its own message instead.
				if(__.getText(R.id.e1).isEmpty()){
					UtilHelper.MessageShow("手机号码不能为空~");
				}else if(__.getText(R.id.e2).isEmpty()){
					UtilHelper.MessageShow("密码不能为空~");
				}else{
				Login(((EditText) __.get(R.id.e1)).getText().toString(),((EditText) __.get(R.id.e2)).getText().toString());
				}
			}});
	}

	/**
	 * Last code passed to sendOnce or sendMeS.
	 */
	String number = "";

	private int randomCode() {
		// verification code, 1000..9998
		return new SecureRandom().nextInt(8999) + 1000;

	}
	/**
	 * Sends the phone and password, each URI-encoded, as query values on a GET, and Connect
	 * reports back through the listener. A response whose state is not 0 shows an error and leaves
	 * all stored data unchanged.
	 */
	private void Login(final String phone, final String password) {

		String url = Page.getInstance().getHost() + "/User/Login?phone=%s&&password=%s";
		url = String.format(url, Uri.encode(phone), Uri.encode(password));

		new Connect(CurrContext).get(url, new Connect.HttpListener() {

			@Override
			public void success(String result) {
				Model.Login src = new Model.Login();
		 		JsonHelper.JSON(src,result);
		 		if(src.state != 0)
		 		{
		 			UtilHelper.MessageShow(CurrContext,"手机号码错误,请重新输入");
		 			return;
		 		}
		 		
		 		// Copies the returned profile into a new user record and keeps the password typed
		 		// here, because Model.Login.UserInfo has no password field.
		 		User_Model.Info i = new User_Model.Info();
		 		DAL_User_Info info = new DAL_User_Info(CurrContext);
		 		i.id = src.info.手机号;
		 		i.wx头像 = src.info.wx头像 ;
		 		i.wx昵称 = src.info.wx昵称;
		 		i.手机号 = src.info.手机号;
		 		i.password = password;
		 		
		 		// Deleting with 1=1 empties the table, so after the save it holds exactly this one
		 		// user.
		 		info.deleteWhere("1=1");
		 		info.save(i);
		 		// Stored for later UserVerify.getVerify calls, such as the one
		 		// MainActivity.GetCartCount makes.
		 		UserVerify.saveVerify(CurrContext,src.info.手机号, password);
		 		// With remember on, the login table is cleared and refilled with the typed phone
		 		// and password so _OnInit can fill them in next time. With it off, the table is
		 		// only cleared, so the next visit starts blank.
		 		if(sel){
		 			User_Model.LoginInfo logininfo = new User_Model.LoginInfo();
		 			logininfo.手机号 = phone;
		 			logininfo.password = password;
		 			DAL_Login_Info in = new DAL_Login_Info(CurrContext);
		 			in.deleteWhere("1=1");
		 			in.save(logininfo);
		 			System.out.println(logininfo.手机号);
		 		}else{
		 			DAL_Login_Info info2 = new DAL_Login_Info(CurrContext);
		 			info2.deleteWhere("1=1");
		 		}
		 		startActivity(new Intent(CurrContext,MainActivity.class));
		 		Login.this.finish();
			}

			@Override
			public void progress(int bytesWritten, int totalSize) {

			}

			@Override
			public void finish() {

			}

			@Override
			public void fail(int statusCode, String result) {
				Toast.makeText(CurrContext, "登录失败", Toast.LENGTH_LONG).show();
			}

		});
	}

	/**
	 * Created as a field, so it is bound to the looper of the thread that constructs the activity.
	 * -9 is one countdown tick and -8 ends the countdown; any other what value comes from the
	 * SMSSDK handler.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == -9) {
				// The post-decrement shows the current value and then lowers it. With max 60: the
				// click shows 60 and leaves 59, the 60 ticks show 59 down to 0, and -8 then
				// restores 60.
				__.setText("发送验证码", "重新获取(" + i-- + ")");
			} else if (msg.what == -8) {
				__.setText("发送验证码", "获取验证码");
				// Re-enables the button that the getYZ click disabled and restores the counter for
				// the next request.
				__.get("发送验证码").setClickable(true);
				i = max;

			} else {
				int event = msg.arg1;
				Log.e("event", "event=" + event);
			}
		}
	};

	/**
	 * 判断手机号码是否合理
	 *
	 */
	private boolean judgePhoneNums(String phoneNums) {
		// The empty test reads the 手机号码 field, while the length and pattern checks use the
		// argument. The method returns true only when both checks pass; every other path shows a
		// message and returns false.
		String phone = __.getText("手机号码");
		if(phone.isEmpty()){
			UtilHelper.MessageShow(CurrContext, "请输入手机号码");
		}else if (isMatchLength(phoneNums, 11) && isMobileNO(phoneNums)) {
			return true;
		}else {
			Toast.makeText(this, "手机号码输入有误！", Toast.LENGTH_SHORT).show();
		}

		return false;
	}

	/**
	 * Needs an exact length match; an empty string gives false, and a null string throws
	 * NullPointerException from isEmpty.
	 */
	public static boolean isMatchLength(String str, int length) {
		if (str.isEmpty()) {
			return false;
		} else {
			return str.length() == length ? true : false;
		}
	}

	public static boolean isMobileNO(String mobileNums) {
		// A 1, then 3, 5 or 8, then nine digits, so eleven digits in all. matches needs the whole
		// string to fit, so an eleven-digit string starting 13 passes and one starting 12 fails.
		String telRegex = "[1][358]\\d{9}";
		if (TextUtils.isEmpty(mobileNums))
			return false;
		else
			return mobileNums.matches(telRegex);
	}

	@Override
	protected void onDestroy() {
		// The SMSSDK handlers are removed first, so afterEvent no longer posts to this activity's
		// handler once it is gone.
		SMSSDK.unregisterAllEventHandler();
		super.onDestroy();
	}

	@Override
	protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void _OnResume() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getYZ:
			// The text of the 手机号码 field is both checked for emptiness and used as the number the
			// code is sent to.
			String phone = __.getText("手机号码");
			if (phone.isEmpty()) {
				UtilHelper.MessageShow(CurrContext, "请输入手机号码");
			} else {
				// Disabling the button stops a second countdown thread from starting while one
				// runs; the -8 message re-enables it.
				__.get("发送验证码").setClickable(false);
				__.setText("发送验证码", "重新发送(" + i-- + ")");
				new Thread(new Runnable() {

					@Override
					public void run() {
						// This loop's own i hides the field: it only counts max ticks, one per
						// second, while the display uses the field.
						for (int i = max; i > 0; i--) {
							handler.sendEmptyMessage(-9);
							if (i <= 0) {
								break;
							}
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// Sent once after the loop to end the countdown.
						handler.sendEmptyMessage(-8);

					}
				}).start();
				// A new code is made for each click and sent as the SMS content; sendOnce also
				// records it in number.
				sendOnce(CommonUtily.ac, CommonUtily.authkey,
						CommonUtily.cgid, String.valueOf(randomCode()), phone);
			}
			break;

		case R.id.jiz:
			// Flips the remember flag and its image together: jiz_nor when off, jiz_sel when on.
			if (sel) {
				((ImageView) __.get(R.id.jiz)).setImageResource(R.drawable.jiz_nor);
				sel = false;
			} else {
				((ImageView) __.get(R.id.jiz)).setImageResource(R.drawable.jiz_sel);
				sel = true;
			}
			break;
		case R.id.register:
			startActivity(new Intent(CurrContext,RegisterActivity.class));
			break;
		default:
			break;
		}

	}

	/**
	 * Sends content to phone with one GET, passing ac, authkey and cgid as query values; the phone
	 * is URI-encoded, and content goes in as is. The progress shown here is hidden in finish, and
	 * success only shows a wait message.
	 */
	private void sendOnce(String ac, String authkey, String cgid,
			String content, String phone) {
		number = content;
		UtilHelper.MessageShowPro("正在发送");
		Toast.makeText(CurrContext, phone, Toast.LENGTH_LONG).show();
		String url = "http://smsapi.c123.cn/OpenPlatform/OpenApi?action=sendOnce&ac="
				+ ac
				+ "&authkey="
				+ authkey
				+ "&cgid="
				+ cgid
				+ "&c="
				+ content + "&m=" + Uri.encode(phone);

		new Connect(CurrContext).get(url,new Connect.HttpListener() {
					@Override
					public void success(String result) {
						Toast.makeText(CurrContext, "请稍等...", Toast.LENGTH_LONG).show();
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

	/**
	 * Posts uid, pwd, mobile and content as form values instead of a GET. Like sendOnce, it
	 * records content in number and hides its progress in finish.
	 */
	private void sendMeS(String uid, String pwd, String mobile, String content) {
		System.out.println("content=" + content);
		number = content;
		UtilHelper.MessageShowPro("正在发送");
		HttpParams params = new HttpParams();
		params.put("uid", uid);
		params.put("pwd", pwd);
		params.put("mobile", mobile);
		params.put("content", content);

		new Connect(CurrContext).post("http://wapi.c123.cn/tx/", params,new Connect.HttpListener() {
					@Override
					public void success(String result) {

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

}
