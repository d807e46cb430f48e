/*
 * Drives a profile screen that shows either a signed-in panel (lin1) or a sign-in prompt (lin4),
 * sends taps to other activities, and fills in user data from the server. Most entries first check
 * UserVerify.isVerifyEmpty and open Login instead when no verification is stored. Every resume
 * calls Data_Count for the counters and Login to sign in again with the stored credentials. A
 * successful Login fills in name, phone and avatar and then chains into GetJifen for the points
 * total. Logout resets the panel, clears the stored data and re-runs Data_Count.
 */
package com.zalvalio.jiudeng;

import Fast.Activity.BaseFragmentV1;
import Fast.DAL.UserVerify;
import Fast.Helper.JsonHelper;
import Fast.Helper.UtilHelper;
import Fast.Http.Connect;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

public class Fra4_My extends BaseFragmentV1 {
	public Fra4_My() {

		super(R.layout.fra_my);
	}

	private Typeface face;

	@Override
	public void _OnCreate() {

	}

	@Override
	public void _OnInit(View v) {
		// The screen starts in the signed-out layout when nothing is stored; the switch to lin1 is
		// made only in Login's success callback on resume, not here.
		if (UserVerify.isVerifyEmpty(CurrContext)) {
			ImageView image = (ImageView) __.get(R.id.image_tou);
			image.setImageResource(R.drawable.default_img);
			__.get(R.id.lin1).setVisibility(View.GONE);
			__.get(R.id.lin4).setVisibility(View.VISIBLE);
		}
		// This empty listener is replaced when update_password is registered again further down,
		// since a view keeps a single click listener.
		__.get(R.id.update_password).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});

		__.get(R.id.lin4).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i1 = new Intent(CurrContext, Login.class);
				startActivity(i1);
			}
		});
		__.get(R.id.jifen).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i1 = new Intent(CurrContext, JiFen_Activity.class);
				startActivity(i1);
			}
		});

		// This uses the same gate as the other account entries: with no stored verification the
		// tap opens Login, so MyYicaigou is only reached while signed in.
		__.get("已采购商品").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserVerify.isVerifyEmpty(CurrContext)) {

					Intent intent = new Intent();
					intent.setClass(CurrContext, Login.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(CurrContext, MyYicaigou.class);
					startActivity(intent);
				}

			}
		});
		__.get(R.id.update_password).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (UserVerify.isVerifyEmpty(CurrContext)) {
							Intent intent = new Intent();
							intent.setClass(CurrContext, Login.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.setClass(CurrContext, Upadate_Activity1.class);
							startActivity(intent);
						}

					}
				});

		__.get("我的订单").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserVerify.isVerifyEmpty(CurrContext)) {
					Intent intent = new Intent();
					intent.setClass(CurrContext, Login.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(CurrContext, MyOrderList.class);
					startActivity(intent);
				}
			}
		});

		__.get("查看收藏").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserVerify.isVerifyEmpty(CurrContext)) {
					Intent intent = new Intent();
					intent.setClass(CurrContext, Login.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(CurrContext, MyShoucang.class);
					startActivity(intent);
				}

			}
		});
		__.get(R.id.llout1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserVerify.isVerifyEmpty(CurrContext)) {
					Intent intent = new Intent();
					intent.setClass(CurrContext, Login.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(CurrContext, MyEditInfo.class);
					startActivity(intent);
				}

			}
		});
		
		__.get(R.id.llout2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (UserVerify.isVerifyEmpty(CurrContext)) {
					Intent intent = new Intent();
					intent.setClass(CurrContext, Login.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(CurrContext, Address_List.class);
					startActivity(intent);
				}
			}
		});

		// 意见反馈 and 关于我们 open their screens without the login check.
		__.get("意见反馈").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CurrContext, Feedback_Add.class);
				startActivity(intent);
			}
		});
		__.get("关于我们").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CurrContext, About_Us.class);
				startActivity(intent);
			}
		});
		__.get("退出登录").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logout first resets the visible state in the same way as the signed-out branch
				// in _OnInit, then removes the stored data.
				__.setText(R.id.username, "");
				__.setText(R.id.phone, "");
				ImageView image = (ImageView) __.get(R.id.image_tou);
				image.setImageResource(R.drawable.default_img);
				__.get(R.id.lin1).setVisibility(View.GONE);
				__.get(R.id.lin4).setVisibility(View.VISIBLE);
				// The condition 1=1 holds for every row, so all locally stored user info rows
				// match.
				new DAL_User_Info(CurrContext).deleteWhere("1=1");
				// After this, isVerifyEmpty reports empty, so every gated entry leads to Login.
				UserVerify.clearVerify(CurrContext);
				UtilHelper.MessageShow(CurrContext, "退出登录成功!");
				// This refreshes the counters under the cleared username; its success callback
				// also runs VerifyLgBtn, which is what hides 退出登录 after logout.
				Data_Count();

			}
		});
		
		VerifyLgBtn();

		Data_Count();
	}


	/**
	 * 退出登录 is shown only while verification is stored; this runs once at init and again after each
	 * Data_Count response.
	 */
	public void VerifyLgBtn(){
		boolean b=UserVerify.isVerifyEmpty(CurrContext);
		__.get("退出登录").setVisibility(b?View.GONE:View.VISIBLE);
	}

	@Override
	public void _OnRefresh() {

		Data_Count();
	}

	@Override
	public void onResume() {
		super.onResume();
		Data_Count();
		// Both requests run on every return to this fragment, so a login made in the Login
		// activity shows up here; they are independent and their callbacks may arrive in either
		// order.
		Login();
	}

	private void Login() {

		Fast.Model.UserVerify verify = UserVerify.getVerify(CurrContext);
		String url = Page.getInstance().getHost()
				+ "/User/Login?phone=%s&&password=%s";
		// Both values are URI-encoded so characters such as & or spaces in the password do not
		// split the query string.
		url = String.format(url, Uri.encode(verify.username), Uri.encode(verify.password));
		new Connect(CurrContext).get(url, new Connect.HttpListener() {
			public void success(String content) {

				Model.Login src = new Model.Login();
				JsonHelper.JSON(src, content);

				// Only state 0 counts as success; any other state, or a failed request, leaves the
				// layout chosen in _OnInit as it is.
				if (src.state == 0) {
					__.get(R.id.lin1).setVisibility(View.VISIBLE);
					__.get(R.id.lin4).setVisibility(View.GONE);
					__.setText(R.id.username, src.info.wx昵称);
					__.setText(R.id.phone, src.info.手机号);
					imageHelper.setImagePlaceHolder(R.drawable.default_img);

					// The avatar is requested at 300 by 300, with default_img shown until it
					// loads; the server returns a path, so the host is put in front of it.
					imageHelper.setImageSize(300, 300);
					imageHelper.setImageViewTask(
							(ImageView) __.get(R.id.image_tou),
							Page.getInstance().getHost() + src.info.wx头像);
					// Points are fetched only after a successful login, keyed by the phone number
					// the server returned.
					GetJifen(src.info.手机号);
				}
			}

			public void fail(int errorCode, String content) {

			}

			public void finish() {

			}

			public void progress(int progress, int len) {

			}
		});
	}

	/**
	 * The count goes into the view keyed 积分 only when state is 0; a response parsed to state 0 and
	 * count 12 shows 12, and any other state keeps the earlier text.
	 */
	private void GetJifen(String 手机号) {
		String url = Page.getInstance().getHost() + "/User/GetJifen?phone="
				+ 手机号;
		new Connect(CurrContext).get(url, new Connect.HttpListener() {
			public void success(String content) {

				Jifenstate j = new Jifenstate();
				JsonHelper.JSON(j, content);
				if (j.state == 0) {
					__.setText("积分", j.count + "");

				}

			}

			public void fail(int errorCode, String content) {
			}

			public void finish() {

			}

			public void progress(int progress, int len) {

			}

		});
	}

	/**
	 * JsonHelper.JSON fills this holder in GetJifen; state 0 marks success and count is the figure
	 * shown.
	 */
	public static class Jifenstate {
		public int state;
		public int count;
	}

	public void Data_Count() {

		Fast.Model.UserVerify verify = UserVerify.getVerify(CurrContext);
		String url = Page.getInstance().getHost() + "/User/Data_Count?phone=%s";
		// The stored username is sent as the phone value without encoding, and the request is made
		// even when signed out.
		url = String.format(url, verify.username);

		Connect con = new Connect(CurrContext);

		con.get(url, new Connect.HttpListener() {
			public void success(String content) {
				Model.Data_Count src = new Model.Data_Count();
				JsonHelper.JSON(src, content);
				// No state field is checked, so every successful response overwrites the three
				// labels.
				__.setText("商品", src.goods_count + "");
				__.setText("订单", src.order_count + "");
				// The collection count is embedded in the label text; for example, 3 gives
				// 查看已收藏的商品（3）.
				__.setText("查看收藏", "查看已收藏的商品（" + src.collect_count + "）");
				VerifyLgBtn();
			}

			public void fail(int errorCode, String content) {
			}

			public void finish() {

			}

			public void progress(int progress, int len) {

			}
		});
	}

	@Override
	public void _OnResume() {

	}
}
