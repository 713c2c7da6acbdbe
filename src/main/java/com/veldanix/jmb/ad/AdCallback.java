/*
 * Carries one flag, paused, which the carousel reads to stop refreshing its advert.
 */
package com.veldanix.jmb.ad;

/**
 * 轮播图中广告的状态：paused 为 true 时不再刷新广告。
 */
public class AdCallback {
    public boolean paused;
}
