/*
 * Stand-in for the Baidu map/location SDK (com.baidu.*), whose native code cannot run here.
 * Options change nothing here.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setOpenAutoNotifyMode() {
    }

    public void setOpenGnss(boolean openGnss) {
    }
}
