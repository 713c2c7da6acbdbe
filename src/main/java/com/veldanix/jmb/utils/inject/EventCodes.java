/*
 * String codes used as analytics event names, grouped into page codes and event codes. Each is a
 * plain String, so it can serve as a TrackEvent eventName or be passed to
 * AnalyticsTracker.onEvent.
 */
package com.veldanix.jmb.utils.inject;

public class EventCodes {

    /**
     * Page codes carry on the 1_ numbering after the last event code: eventCodeZ is 1_22 and
     * pageEventA is 1_23. pageEventJ to pageEventL are single segments.
     */
    public static final String pageEventA = "1_23";
    public static final String pageEventB = "1_24";
    public static final String pageEventC = "1_25";
    public static final String pageEventD = "1_26";
    public static final String pageEventE = "1_27";
    public static final String pageEventF = "1_28";
    public static final String pageEventG = "1_29";
    public static final String pageEventH = "1_30";
    public static final String pageEventI = "1_31";
    public static final String pageEventJ = "2";
    public static final String pageEventK = "3";
    public static final String pageEventL = "4";

    /**
     * Every code here and above is distinct. eventCodeN and eventCodeO add a third segment to
     * eventCodeM's 1_11, so letters in the names follow declaration order, not code depth.
     */
    public static final String eventCodeA = "0";
    public static final String eventCodeB = "1";
    public static final String eventCodeC = "1_01";
    public static final String eventCodeD = "1_02";
    public static final String eventCodeE = "1_03";
    public static final String eventCodeF = "1_04";
    public static final String eventCodeG = "1_05";
    public static final String eventCodeH = "1_06";
    public static final String eventCodeI = "1_07";
    public static final String eventCodeJ = "1_08";
    public static final String eventCodeK = "1_09";
    public static final String eventCodeL = "1_10";
    public static final String eventCodeM = "1_11";
    public static final String eventCodeN = "1_11_1";
    public static final String eventCodeO = "1_11_2";
    public static final String eventCodeP = "1_12";
    public static final String eventCodeQ = "1_13";
    public static final String eventCodeR = "1_14";
    public static final String eventCodeS = "1_15";
    public static final String eventCodeT = "1_16";
    public static final String eventCodeU = "1_17";
    public static final String eventCodeV = "1_18";
    public static final String eventCodeW = "1_19";
    public static final String eventCodeX = "1_20";
    public static final String eventCodeY = "1_21";
    public static final String eventCodeZ = "1_22";

}
