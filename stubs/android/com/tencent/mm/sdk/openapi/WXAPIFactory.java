/*
 * Plain stand-in for the WeChat SDK's factory (WeChat pay needs its own app and servers, which
 * can't be reached from here and must not be contacted). handleIntent answers from the int extra
 * "_wxapi_baseresp_errcode" of the intent, the way a pay app hands its result back; without it
 * the answer is -1, not paid. Nothing sets that extra but a test's own intent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	public static final String ERRCODE = "_wxapi_baseresp_errcode";

	/**
	 * Context and appId are ignored here, whereas the real factory ties the returned API to the
	 * app registered under appId.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(ERRCODE, -1);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
