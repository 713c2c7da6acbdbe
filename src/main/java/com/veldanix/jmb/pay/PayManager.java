/*
 * Hands a payment string issued by the server to the UnionPay unified plugin for one of three
 * channels. Callers take the one shared instance, may register a PayListener, and then call pay,
 * startPay or startWebPay. All three end in send, which builds the plugin request and submits it,
 * so the channel number is the only input that changes what the plugin receives.
 */
package com.veldanix.jmb.pay;

import android.content.Context;
import android.text.TextUtils;

import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;

/**
 * 统一支付入口：按支付渠道（0 支付宝、1 微信、2 云闪付）把服务端给出的支付信息交给银联商务统一支付插件。
 * 支付结果由插件回调给在插件上登记的监听者（界面自己登记）；这里只在支付信息缺失、无法发起时通过
 * PayListener 报告失败。
 */
public class PayManager {

    public static final int CHANNEL_ALIPAY = 0;
    public static final int CHANNEL_WPAY = 1;
    public static final int CHANNEL_UACPAY = 2;

    public interface PayListener {
        void onPayComplete();

        void onPayError(String code);
    }

    /**
     * Created on the first getInstance call and kept for the life of the process; the Context
     * passed on any later call is ignored.
     */
    private static PayManager instance;

    private final Context context;
    private PayListener payListener;

    private PayManager(Context context) {
        // Keeps the application context when there is one, so the long-lived singleton does not
        // hold on to the caller's Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PayManager getInstance(Context context) {
        if (instance == null) {
            instance = new PayManager(context);
        }
        return instance;
    }

    public void setPayListener(PayListener payListener) {
        this.payListener = payListener;
    }

    /**
     * payType "1" pays in the payment app, any other value through the web cashier.
     */
    public void pay(int channel, String payType, String payInfo) {
        // Either branch reaches send with the same channel and payInfo, so the request given to
        // the plugin is the same whatever payType is.
        if (TextUtils.equals("1", payType)) {
            startPay(channel, payInfo);
        } else {
            startWebPay(channel, payInfo);
        }
    }

    public void startPay(int channel, String payInfo) {
        send(channel, payInfo);
    }

    /**
     * The web cashier goes through the same unified plugin, which opens it for the channel.
     */
    public void startWebPay(int channel, String payInfo) {
        send(channel, payInfo);
    }

    private void send(int channel, String payInfo) {
        // A null or empty payInfo calls onPayError with a null code, if a listener is set, and
        // nothing is sent to the plugin.
        if (TextUtils.isEmpty(payInfo)) {
            if (payListener != null) {
                payListener.onPayError(null);
            }
            return;
        }
        UnifyPayRequest request = new UnifyPayRequest();
        // Channel 1 maps to WeChat Pay and channel 2 to the UMS channel. 0 and any unknown value
        // fall through to Alipay, so channel 5, for example, pays with Alipay.
        if (channel == CHANNEL_WPAY) {
            request.payChannel = UnifyPayRequest.CHANNEL_WEIXIN;
        } else if (channel == CHANNEL_UACPAY) {
            request.payChannel = UnifyPayRequest.CHANNEL_UMSPAY;
        } else {
            request.payChannel = UnifyPayRequest.CHANNEL_ALIPAY;
        }
        request.payData = payInfo;
        UnifyPayPlugin.getInstance(context).sendPayRequest(request);
    }

    public void release() {
        // Only clears the listener; the instance and its context stay.
        payListener = null;
    }
}
