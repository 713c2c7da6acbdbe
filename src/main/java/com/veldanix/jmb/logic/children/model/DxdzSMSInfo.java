/*
 * Serializable data holder for one child's SMS service subscription. It carries the child and city
 * it belongs to, payment and expiry flags, price, phone count and refund totals, plus a list of
 * per-phone entries held as PhoneInfo objects. Every value is a String or a plain reference behind
 * a getter and setter, so nothing is parsed, validated or defaulted here, and amounts stay as text
 * until a caller converts them. PhoneInfo is a non-static inner class, so each entry belongs to an
 * enclosing DxdzSMSInfo instance.
 */
package com.veldanix.jmb.logic.children.model;

import java.io.Serializable;
import java.util.List;

/**
 * 短信服务信息
 */
public class DxdzSMSInfo implements Serializable {
    /**
     * Fixed serialization version; if it changes, streams written with the old value no longer
     * deserialize into this class through ObjectInputStream.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Nothing in this class keeps this object consistent with the separate child_code, child_name
     * and child_birth fields; each of them is set on its own.
     */
    private ChildrenInfo childreninfo;
    private String city_code;
    private String user_name;
    /**
     * Null until setPhone_list is called. getPhone_list hands back this same list reference, so a
     * caller that adds or removes entries changes this object's state.
     */
    private List<PhoneInfo> phone_list;
    private String child_code;
    private String child_name;
    private String child_birth;
    private String book_date;
    private String pay_no;
    private String is_expire;
    private String isWpay;
    private String isAlipay;
    /**
     * Kept as text like count and the refund fields, so any arithmetic between them, such as price
     * times count, needs the caller to parse each value first.
     */
    private String price;
    private String count;// 用户订阅的电话数量
    private String sms_refund_price;
    /**
     * No code here checks that refund_fee_account plus refund_fee_load adds up to refund_fee; the
     * three values are stored independently.
     */
    private String refund_fee;// 总共退款金额
    private String refund_fee_account;// 可以用支付宝退款金额
    private String refund_fee_load; // 可以用微宝箱金额（充值款+退款）退款金额
    private String end_date;

    public ChildrenInfo getChildreninfo() {
        return childreninfo;
    }

    public void setChildreninfo(ChildrenInfo childreninfo) {
        this.childreninfo = childreninfo;
    }

    public String getCity_code() {
        return city_code;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getSms_refund_price() {
        return sms_refund_price;
    }

    public void setSms_refund_price(String sms_refund_price) {
        this.sms_refund_price = sms_refund_price;
    }

    public String getRefund_fee() {
        return refund_fee;
    }

    public void setRefund_fee(String refund_fee) {
        this.refund_fee = refund_fee;
    }

    public String getRefund_fee_account() {
        return refund_fee_account;
    }

    public void setRefund_fee_account(String refund_fee_account) {
        this.refund_fee_account = refund_fee_account;
    }

    public String getRefund_fee_load() {
        return refund_fee_load;
    }

    public void setRefund_fee_load(String refund_fee_load) {
        this.refund_fee_load = refund_fee_load;
    }

    public String getChild_code() {
        return child_code;
    }

    public void setChild_code(String child_code) {
        this.child_code = child_code;
    }

    public String getChild_name() {
        return child_name;
    }

    public void setChild_name(String child_name) {
        this.child_name = child_name;
    }

    public String getChild_birth() {
        return child_birth;
    }

    public void setChild_birth(String child_birth) {
        this.child_birth = child_birth;
    }

    public String getBook_date() {
        return book_date;
    }

    public void setBook_date(String book_date) {
        this.book_date = book_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getPay_no() {
        return pay_no;
    }

    public void setPay_no(String pay_no) {
        this.pay_no = pay_no;
    }

    public String getIs_expire() {
        return is_expire;
    }

    public void setIs_expire(String is_expire) {
        this.is_expire = is_expire;
    }

    public String getIsWpay() {
        return isWpay;
    }

    public void setIsWpay(String isWpay) {
        this.isWpay = isWpay;
    }

    public String getIsAlipay() {
        return isAlipay;
    }

    public void setIsAlipay(String isAlipay) {
        this.isAlipay = isAlipay;
    }

    /**
     * Per-phone subscription entry stored in phone_list. Being an inner class, it holds a hidden
     * reference to its enclosing DxdzSMSInfo, and Java serialization writes that enclosing object
     * out together with the entry.
     */
    public class PhoneInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        private String phone_num;// 电话号码
        private String book_date;// 开始时间
        private String end_date;// 结束时间
        private String is_expire;// 是否过期
        private String phone_id;// 电话订阅信息ID
        /**
         * The 0/1 flags here are strings, so callers must compare them with equals("1") rather
         * than as numbers or booleans; any other text passes through unchanged.
         */
        private String is_new;// 是否新增(0:不是 1:是)
        private String pay_status; // 支付状态(0:未支付 1:已支付)
        private String is_can_refund; // 是否可退款(0:不可以 1:可以)
        /**
         * Per-phone amount kept as text; the totals on the enclosing object are separate fields
         * and are not computed from these entries.
         */
        private String refund_amout;// 退款金额
        private String is_need_aliaccount;// 0：不需填写支付宝账号1：需要填写支付宝账号
        private String not_refund_msg; // 不能退款提示文字

        public String getPhone_num() {
            return phone_num;
        }

        public void setPhone_num(String phone_num) {
            this.phone_num = phone_num;
        }

        public String getBook_date() {
            return book_date;
        }

        public void setBook_date(String book_date) {
            this.book_date = book_date;
        }

        public String getEnd_date() {
            return end_date;
        }

        public void setEnd_date(String end_date) {
            this.end_date = end_date;
        }

        public String getIs_expire() {
            return is_expire;
        }

        public void setIs_expire(String is_expire) {
            this.is_expire = is_expire;
        }

        public String getPhone_id() {
            return phone_id;
        }

        public void setPhone_id(String phone_id) {
            this.phone_id = phone_id;
        }

        public String getIs_new() {
            return is_new;
        }

        public void setIs_new(String is_new) {
            this.is_new = is_new;
        }

        public String getPay_status() {
            return pay_status;
        }

        public void setPay_status(String pay_status) {
            this.pay_status = pay_status;
        }

        public String getIs_can_refund() {
            return is_can_refund;
        }

        public void setIs_can_refund(String is_can_refund) {
            this.is_can_refund = is_can_refund;
        }

        public String getRefund_amout() {
            return refund_amout;
        }

        public void setRefund_amout(String refund_amout) {
            this.refund_amout = refund_amout;
        }

        public String getIs_need_aliaccount() {
            return is_need_aliaccount;
        }

        public void setIs_need_aliaccount(String is_need_aliaccount) {
            this.is_need_aliaccount = is_need_aliaccount;
        }

        public String getNot_refund_msg() {
            return not_refund_msg;
        }

        public void setNot_refund_msg(String not_refund_msg) {
            this.not_refund_msg = not_refund_msg;
        }

    }

    public List<PhoneInfo> getPhone_list() {
        return phone_list;
    }

    /**
     * Stores the caller's list reference as-is, so later changes the caller makes to that list
     * show through getPhone_list.
     */
    public void setPhone_list(List<PhoneInfo> phone_list) {
        this.phone_list = phone_list;
    }

    /**
     * Static accessor for the serialization constant; it returns the same value whatever instance
     * or context it is called from.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
