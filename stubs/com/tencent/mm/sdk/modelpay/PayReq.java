/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which cannot be had here.
 * WeChat is never installed here: requests are not sent and nothing is paid or shared.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;
}
