/*
 * Validates a resident ID number in a fixed order: it trims and upper-cases the input, then checks
 * the length (15 or 18), the digits, the last character, the birth date, the two-digit area prefix
 * and, for 18-digit numbers, the check character. The first failing step returns its message, and
 * the later steps are skipped. Only a call that passes every step fills birthday and male, and
 * every call resets them first. The getters therefore always report the result of the most recent
 * validate call.
 */
package com.veldanix.jmb.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 居民身份证号校验：长度、数字、出生日期、地区码和第 18 位校验码。
 * validate 返回错误说明，号码有效时返回空串；有效时可取出生日期和性别。
 */
public class IdCardValidator {

    /**
     * Per-position weights for the first 17 digits; the weighted sum modulo 11 indexes
     * CHECK_CODES.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    /** 省级行政区划代码的前两位（含港澳台 81、82、83） */
    private static final String[] AREA_CODES = {"11", "12", "13", "14", "15", "21", "22", "23", "31", "32",
            "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54",
            "61", "62", "63", "64", "65", "71", "81", "82", "83", "91"};

    private String birthday = "";
    private boolean male;

    /**
     * @return 错误说明；号码有效时为空串
     */
    public String validate(String idCard) {
        // Reset before any check, so a failed call never leaves the previous number's birthday or
        // sex visible through the getters.
        birthday = "";
        male = false;
        if (idCard == null || idCard.trim().length() == 0) {
            return "请输入身份证号码";
        }
        String id = idCard.trim().toUpperCase(Locale.ROOT);
        if (id.length() != 15 && id.length() != 18) {
            return "身份证号码长度应该为15位或18位";
        }
        String body = id.length() == 18 ? id.substring(0, 17) : id;
        for (int i = 0; i < body.length(); i++) {
            if (!Character.isDigit(body.charAt(i))) {
                return "身份证15位号码都应为数字；18位号码除最后一位外，都应为数字";
            }
        }
        if (id.length() == 18 && !Character.isDigit(id.charAt(17)) && id.charAt(17) != 'X') {
            return "身份证号码最后一位应为数字或X";
        }
        // A 15-digit number carries a two-digit year at positions 6-11 and is read as 19yy, so
        // 491231 becomes 19491231; an 18-digit number carries the full yyyyMMdd at positions 6-13.
        String birth = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
        String dateError = checkBirth(birth);
        if (dateError.length() > 0) {
            return dateError;
        }
        boolean areaOk = false;
        String area = id.substring(0, 2);
        for (String code : AREA_CODES) {
            if (code.equals(area)) {
                areaOk = true;
                break;
            }
        }
        if (!areaOk) {
            return "身份证地区编码错误";
        }
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                // Example: a weighted sum of 167 gives 167 % 11 = 2, so the 18th character must be
                // 'X'.
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            if (id.charAt(17) != CHECK_CODES[sum % 11]) {
                return "身份证无效，不是合法的身份证号码";
            }
        }
        birthday = birth.substring(0, 4) + "-" + birth.substring(4, 6) + "-" + birth.substring(6, 8);
        // The sex digit is the last sequence digit: position 16 in an 18-digit number and 14 in a
        // 15-digit one; an odd digit means male.
        int sexDigit = id.length() == 18 ? id.charAt(16) - '0' : id.charAt(14) - '0';
        male = sexDigit % 2 == 1;
        return "";
    }

    private String checkBirth(String birth) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Non-lenient parsing rejects a 30 February instead of rolling it over into March.
        format.setLenient(false);
        Date date;
        try {
            date = format.parse(birth);
        } catch (ParseException e) {
            return "身份证生日无效";
        }
        Calendar min = Calendar.getInstance();
        min.set(1900, Calendar.JANUARY, 1);
        if (date == null || date.after(new Date()) || date.before(min.getTime())) {
            return "身份证生日不在有效范围";
        }
        return "";
    }

    /**
     * 最近一次校验通过的号码里的出生日期，格式 yyyy-MM-dd；未通过时为空串。
     */
    public String getBirthday() {
        return birthday;
    }

    /**
     * 最近一次校验通过的号码是否为男性（第 17 位为奇数）。
     */
    public boolean isMale() {
        return male;
    }
}
