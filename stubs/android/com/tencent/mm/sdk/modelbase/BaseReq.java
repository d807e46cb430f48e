/* Plain stand-in for the WeChat SDK's request (see WXAPIFactory); none is ever made here. */
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
}
