/*
 * Starts a payment through one of two channels and reports the result to one listener. The Alipay
 * path hands the order string to the UnifyPayPlugin, and the plugin's callback turns its result
 * code into success or failure. The WeChat path builds a PayReq from server-supplied fields and
 * sends it with the IWXAPI. This class reports only a failure to send, not the final outcome of a
 * sent request. Call setPayResultListener before paying, because results that arrive with no
 * listener are dropped.
 */
package com.veldanix.jmb.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.veldanix.jmb.logic.payment.model.WxPayInfo;

/**
 * 预约缴费的支付流程：支付宝订单交给统一支付插件，微信订单直接调起微信。
 * 结果通过 PayResultListener 回传：成功时 onSuccess(支付方式)，其余 onFailure(结果码, 支付方式)，
 * 其中 "8000" 表示结果确认中。
 */
public class PayHelper {

    /**
     * Passed back through the listener so one callback can tell which channel reported.
     */
    public static final int PAY_TYPE_ALIPAY = 0;
    public static final int PAY_TYPE_WX = 1;

    /**
     * Lowest WeChat API level that supports pay.
     */
    private static final int WX_PAY_SUPPORTED_SDK_INT = 0x21020001;

    /**
     * onFailure's code is null when the request never reached a payment SDK, and otherwise the
     * channel's own result code.
     */
    public interface PayResultListener {
        void onSuccess(int type);

        void onFailure(String resultStatus, int type);
    }

    private final Activity activity;
    /**
     * May be null; every notify path checks it, so results without a listener are silently lost.
     */
    private PayResultListener payResultListener;

    public PayHelper(Activity activity) {
        this.activity = activity;
    }

    public void setPayResultListener(PayResultListener payResultListener) {
        this.payResultListener = payResultListener;
    }

    /**
     * WeChat must be installed and new enough to pay; otherwise the user is told so.
     */
    public boolean isWxAppSupported(IWXAPI api) {
        // A null api counts as not installed, so callers can pass an unset api and still get a
        // toast and false.
        boolean installed = api != null && api.isWXAppInstalled();
        if (!installed) {
            Toast.makeText(activity, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return false;
        }
        // An installed app whose reported API level is below the constant gets a toast and false.
        if (api.getWXAppSupportAPI() < WX_PAY_SUPPORTED_SDK_INT) {
            Toast.makeText(activity, "当前微信版本不支持支付", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Alias with identical checks and toasts.
     */
    public boolean isWxPaySupported(IWXAPI api) {
        return isWxAppSupported(api);
    }

    public void alipay(String orderInfo) {
        // An empty order fails at once with a null code, and the plugin is never called.
        if (TextUtils.isEmpty(orderInfo)) {
            notifyFailure(null, PAY_TYPE_ALIPAY);
            return;
        }
        UnifyPayPlugin plugin = UnifyPayPlugin.getInstance(activity);
        // The listener is set before sendPayRequest, so the plugin has a target for its result.
        plugin.setListener(new UnifyPayListener() {
            @Override
            public void onResult(String resultCode, String resultInfo) {
                // Only "0000" counts as success; any other code, including "8000" for a pending
                // result, goes to onFailure as is.
                if ("0000".equals(resultCode)) {
                    if (payResultListener != null) {
                        payResultListener.onSuccess(PAY_TYPE_ALIPAY);
                    }
                } else {
                    notifyFailure(resultCode, PAY_TYPE_ALIPAY);
                }
            }
        });
        UnifyPayRequest request = new UnifyPayRequest();
        request.payChannel = UnifyPayRequest.CHANNEL_ALIPAY;
        request.payData = orderInfo;
        // Returns at once; the result arrives later through the listener set above.
        plugin.sendPayRequest(request);
    }

    public void payByAlipay(String orderInfo) {
        alipay(orderInfo);
    }

    /**
     * info must be non-null; its fields are copied verbatim into the request, and tag rides in
     * extData so it comes back with the WeChat response.
     */
    public void wxPay(IWXAPI api, WxPayInfo info, String tag) {
        PayReq request = new PayReq();
        request.appId = info.getAppId();
        request.partnerId = info.getPartnerId();
        request.prepayId = info.getPrepayId();
        request.nonceStr = info.getNonceStr();
        request.timeStamp = info.getTimeStamp();
        request.packageValue = info.getPackageValue();
        request.sign = info.getSign();
        request.extData = tag;
        // Only a null api or a rejected sendReq is reported here.
        if (api == null || !api.sendReq(request)) {
            notifyFailure(null, PAY_TYPE_WX);
        }
    }

    /**
     * Shared by both channels so the null-listener check lives in one place.
     */
    private void notifyFailure(String code, int type) {
        if (payResultListener != null) {
            payResultListener.onFailure(code, type);
        }
    }
}
