/*
 * Turns WeChat SDK responses into an in-app broadcast: onCreate passes the launching intent to the
 * SDK with this activity as handler and then finishes, and onResp sends BROADCAST_WX to this
 * package only.
 */
package com.garralin.cloudquery_cqhxjs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信授权登录的回调：把微信返回的 code 以广播 BROADCAST_WX（CODE_WX）交给 LoginActivity，拒绝或取消时不带 code
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null, false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent("BROADCAST_WX");
        intent.setPackage(getPackageName());
        // Only a successful auth response carries CODE_WX; failures, cancels and other response
        // types still send the broadcast, just without the extra, so receivers must test for it.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            intent.putExtra("CODE_WX", ((SendAuth.Resp) resp).code);
        }
        sendBroadcast(intent);
    }
}
