// Stand-in for the Fast framework's WeChat pay result page base (served by no registry): hands the
// launching intent to the WeChat stand-in and reports the answer as a PayResult.
package Fast.Activity;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public abstract class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    public enum PayResult { success, fail, cancel }

    protected abstract void _OnPayResult(BaseResp resp, PayResult state);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the code configures no WeChat app id
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {}

    @Override
    public void onResp(BaseResp resp) {
        PayResult state = resp.errCode == 0 ? PayResult.success
                : resp.errCode == -2 ? PayResult.cancel : PayResult.fail;
        _OnPayResult(resp, state);
    }

    @Override
    protected void _OnResume() {}

    @Override
    protected void _OnActivityResult(int requestCode, int resultCode, Intent data) {}
}
