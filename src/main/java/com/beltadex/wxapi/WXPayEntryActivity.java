/*
 * Handles the payment callback from the WeChat SDK base activity: it sets the result layout and
 * shows a message for the payment outcome.
 */
package com.beltadex.wxapi;

import Fast.Helper.UtilHelper;

import com.beltadex.R;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 *	微信支付回调,显示支付结果
 */
public class WXPayEntryActivity extends Fast.Activity.WXPayEntryActivity {
    @Override
    protected void _OnInit() {
        this.setContentView(R.layout.test__api_payment_wxpay_result);
    }

    @Override
    protected void _OnPayResult(BaseResp resp,PayResult state) {
        // Only success, fail and cancel show a message; any other PayResult value leaves the
        // screen without one.
        switch (state) {
            case success:
                UtilHelper.MessageShow(this, "支付成功");
                break;
            case fail:
                UtilHelper.MessageShow(this,"支付失败");
                break;
            case cancel:
                UtilHelper.MessageShow(this,"支付取消");
                break;
        }
    }
}
