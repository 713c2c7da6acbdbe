/*
 * Holds four cost strings. The description getter can rewrite the stored text on the way out;
 * everything else is plain storage.
 */
package com.veldanix.jmb.logic.adult.model;

import android.content.Context;
import android.text.TextUtils;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;

import java.io.Serializable;

public class OtherCostInfo implements Serializable {


    /**
     * Fixed at 1, so serialized instances keep the same stream identifier after compatible class
     * changes.
     */
    private static final long serialVersionUID = 1L;

    private String otherCostName;

    private String otherCostPrice;

    private String otherCostDesc;

    private String otherCostType;

    public String getOtherCostName() {
        return otherCostName;
    }

    public void setOtherCostName(String otherCostName) {
        this.otherCostName = otherCostName;
    }

    public String getOtherCostPrice() {
        return otherCostPrice;
    }

    public void setOtherCostPrice(String otherCostPrice) {
        this.otherCostPrice = otherCostPrice;
    }

    /**
     * Formats only when otherCostType is exactly "1" and the description is non-null and
     * non-empty; TextUtils.equals treats a null type as not matching. For example, type "1" with
     * desc "5" returns String.format(reduction_desc pattern, "5"), while type "2" or a null desc
     * returns the stored value unchanged. The field is never overwritten, so each call formats
     * again from the raw text.
     */
    public String getOtherCostDesc() {
        if (TextUtils.equals(otherCostType, "1") && !TextUtils.isEmpty(otherCostDesc)) {
            AppDroid mApplication = AppDroid.getInstance();
            Context mContext = mApplication.getCurrentContext();

            String str_yh_desc = mContext.getString(R.string.reduction_desc);

            String desc = String.format(str_yh_desc, otherCostDesc);
            return desc;
        }
        return otherCostDesc;
    }

    public void setOtherCostDesc(String otherCostDesc) {
        this.otherCostDesc = otherCostDesc;
    }

    public String getOtherCostType() {
        return otherCostType;
    }

    public void setOtherCostType(String otherCostType) {
        this.otherCostType = otherCostType;
    }

}
