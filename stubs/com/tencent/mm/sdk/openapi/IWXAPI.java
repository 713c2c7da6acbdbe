/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which cannot be had here.
 * WeChat is never installed here: requests are not sent and nothing is paid or shared.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);
}
