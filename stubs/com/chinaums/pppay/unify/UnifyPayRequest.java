/*
 * Stand-in for the China UMS unified pay SDK (com.chinaums.pppay), which cannot be had here.
 * One pay request: the channel and the order data the server handed out.
 */
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    public static final String CHANNEL_WEIXIN = "01";
    public static final String CHANNEL_ALIPAY = "02";
    public static final String CHANNEL_UMSPAY = "03";
    public static final String CHANNEL_ALIPAY_MINI_PROGRAM = "04";

    public String payChannel;
    public String payData;
}
