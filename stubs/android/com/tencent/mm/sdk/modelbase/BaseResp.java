/* Plain stand-in for the WeChat SDK's response (see WXAPIFactory): 0 paid, -2 cancelled, other failed. */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public int errCode;
	public String errStr;
}
