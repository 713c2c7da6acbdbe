/*
 * Runs the inherited validate first and checks the region prefix only when that passes, so
 * validate's messages take precedence over the type mismatch messages.
 */
package com.veldanix.jmb.utils;

/**
 * 绑定和建档时的证件号校验。type 1 为居民身份证，type 2 为港澳台居民居住证（地区码 81、82、83）。
 * 校验方法返回错误说明，号码有效时返回空串。
 */
public class BindHelper extends IdCardValidator {

    public static final int TYPE_ID_CARD = 1;
    public static final int TYPE_RESIDENCE_PERMIT = 2;

    public String checkIdCard(String idCard, int type) {
        String result = validate(idCard);
        if (result.length() > 0) {
            return result;
        }
        // The prefix is the first two characters after trimming. For example, a number starting
        // with 81 is refused for type 1, and one starting with 11 is refused for type 2.
        String area = idCard.trim().substring(0, 2);
        boolean permitArea = "81".equals(area) || "82".equals(area) || "83".equals(area);
        if (type == TYPE_RESIDENCE_PERMIT && !permitArea) {
            return "请输入正确的港澳台居民居住证号码";
        }
        if (type == TYPE_ID_CARD && permitArea) {
            return "请输入正确的居民身份证号码";
        }
        return "";
    }

    public String verify(String idCard) {
        return validate(idCard);
    }

    public String verify(String idCard, int type) {
        return checkIdCard(idCard, type);
    }
}
