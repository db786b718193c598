package com.velmera.adx.hotfix;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Receives WeChat SDK callbacks. Requests are only logged, and only responses of type 19 produce a
 * toast.
 */
public final class WxMiniProgramHandler implements IWXAPIEventHandler {
    public static WxMiniProgramHandler instance;

    public Context context;
    public final String tag = WxMiniProgramHandler.class.getSimpleName();

    @Override
    public final void onReq(BaseReq baseReq) {
        Log.d(tag, "WX_REQ:" + baseReq.toString());
    }

    @Override
    public final void onResp(BaseResp baseResp) {
        Log.d(tag, "WX_REsp:" + baseResp.getType());
        // Type 19 is the only response acted on. errCode picks the toast, and every other type is
        // just logged.
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Log.d(tag, "MINI_PROGRAM_FAIL_2");
                    // Uses context, so context must be assigned before a type-19 response arrives.
                    Toast.makeText(context, "跳转失败", Toast.LENGTH_SHORT).show();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Log.d(tag, "MINI_PROGRAM_FAIL_1");
                    Toast.makeText(context, "您已取消小程序跳转授权", Toast.LENGTH_SHORT).show();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    Toast.makeText(context, "小程序跳转成功", Toast.LENGTH_SHORT).show();
                    Log.d(tag, "MINI_PROGRAM_SUCCESS");

                    break;
                // Any other error code gets the same failure toast as an auth denial, with its own
                // log tag.
                default:
                    Log.d(tag, "MINI_PROGRAM_FAIL_3");
                    Toast.makeText(context, "跳转失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
