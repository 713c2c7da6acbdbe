/*
 * Holds one converted coordinate pair as two doubles; an instance nobody has set reads 0.0 for
 * both, which is a real point and not a missing-value marker.
 */
package com.veldanix.jmb.logic.inoculationpoint.model;

import java.io.Serializable;

/**
 * 坐标转换接口返回的百度坐标（x 为经度，y 为纬度）
 */
public class BaiduMapLatLngInfo implements Serializable {

    private double x;
    private double y;

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }
}
