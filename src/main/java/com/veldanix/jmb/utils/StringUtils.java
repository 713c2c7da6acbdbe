/*
 * Static helpers used across the app: string emptiness and format checks, request URL building
 * with common parameters, lenient number parsing, masking of names and phone numbers, small
 * view-binding helpers, file search and size, and notification posting. appendParams is the
 * request path: caller values and default parameters are gathered into an ordered map, passed to
 * org.gmssl.a_2 and attached as one parameters value. findFiles, getFoundFiles and resetFoundFiles
 * share one static list, so a fresh search should start with resetFoundFiles. Most public methods
 * come in alias groups that forward to one implementation.
 */
package com.veldanix.jmb.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.veldanix.jmb.AppDroid;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 字符串相关的工具方法：判空、格式校验、请求地址拼接（参数经 org.gmssl.a_2 编码后放在 parameters 中）、
 * 数字转换、文字脱敏和若干界面小工具。
 */
public class StringUtils {

    /** 格式类型：数字 */
    public static final int TYPE_NUMBER = 1;
    /** 格式类型：密码（8-20位，须同时包含字母和数字） */
    public static final int TYPE_PASSWORD = 2;
    /** 格式类型：电子邮件 */
    public static final int TYPE_EMAIL = 3;
    /** 格式类型：手机号 */
    public static final int TYPE_PHONE = 4;
    /** 格式类型：短信验证码 */
    public static final int TYPE_SMS_CODE = 5;
    /** 格式类型：身份证号 */
    public static final int TYPE_ID_CARD = 6;
    /** 格式类型：姓名（中文、字母和数字） */
    public static final int TYPE_NAME = 7;

    private static final String APP_DIR = "jmb";
    /**
     * Sent as version_name on every request built by appendParams unless the caller supplies one.
     */
    private static final String VERSION_NAME = "7.7.1";

    /**
     * Collects results across findFiles calls until resetFoundFiles clears it; every access is
     * synchronized on the list itself.
     */
    private static final List<File> foundFiles = new ArrayList<>();

    public static boolean isEmpty(CharSequence str) {
        // The literal text null counts as empty, so a value that was turned into the string null
        // is treated like a missing one.
        return str == null || str.length() == 0 || "null".equals(str.toString());
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean isBlank(CharSequence str) {
        // Unlike isEmpty, this treats whitespace-only text as blank, but does not treat the string
        // null as blank.
        return str == null || str.toString().trim().length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence str) {
        return isEmpty(str);
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmptyList(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * 把参数编码后追加到地址上：url?parameters=编码串（地址已含 ? 时用 &amp;）。每个请求都带上
     * os、version_name、requestId、device_id 和 city_code（调用方已给出的不覆盖）。
     * url 为 null 时只返回 parameters=编码串，作为请求体。
     */
    public static String appendParams(String url, ContentValues values) {
        // The caller's keys go in first, in the order valueSet yields them, followed by the
        // defaults; null ContentValues entries become empty strings.
        Map<String, String> params = new LinkedHashMap<>();
        if (values != null) {
            for (Map.Entry<String, Object> item : values.valueSet()) {
                params.put(item.getKey(), item.getValue() == null ? "" : String.valueOf(item.getValue()));
            }
        }
        // putIfAbsent lets a caller override any default by passing the same key.
        putIfAbsent(params, "os", "android");
        putIfAbsent(params, "version_name", VERSION_NAME);
        putIfAbsent(params, "requestId", createRequestId());
        // If reading preferences throws, the exception is printed and the request is still built.
        // device_id is then left out, and so is city_code when the first call is the one that
        // fails.
        try {
            putIfAbsent(params, "device_id", SharedPrefsDbUtil.getInstance().getDeviceId());
            putIfAbsent(params, "city_code", SharedPrefsDbUtil.getInstance().getSelectedCityCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppDroid app = AppDroid.getInstance();
        // The ordered map is passed to org.gmssl.a_2 together with the application context, or
        // with null when there is no application instance. Its c result becomes the single
        // parameters value.
        String encoded = new org.gmssl.a_2(app == null ? null : app.getApplicationContext()).c(params);
        if (url == null) {
            return "parameters=" + encoded;
        }
        // Example: api/list becomes api/list?parameters=<encoded>, while api/list?a=1 becomes
        // api/list?a=1&parameters=<encoded>; the encoded value is appended exactly as returned.
        return url + (url.contains("?") ? "&" : "?") + "parameters=" + encoded;
    }

    private static void putIfAbsent(Map<String, String> params, String key, String value) {
        // Null defaults are skipped, so a missing device id simply leaves the key out.
        if (!params.containsKey(key) && value != null) {
            params.put(key, value);
        }
    }

    public static String buildUrl(String url, ContentValues values) {
        return appendParams(url, values);
    }

    /**
     * 在地址后追加一段已拼好的查询串，如 "&amp;userId=1&amp;originalAreaCode=2"。
     */
    public static String appendQuery(String url, String query) {
        // A null url is treated as empty, so appendQuery(null, "&a=1") gives ?a=1.
        if (url == null) {
            url = "";
        }
        if (isEmpty(query)) {
            return url;
        }
        String q = query;
        // Leading separators are stripped so that this method chooses the joiner: a?b=1 plus
        // &userId=1 gives a?b=1&userId=1, and a plus ?userId=1 gives a?userId=1.
        while (q.startsWith("&") || q.startsWith("?")) {
            q = q.substring(1);
        }
        if (url.contains("?")) {
            return url.endsWith("?") || url.endsWith("&") ? url + q : url + "&" + q;
        }
        return url + "?" + q;
    }

    /**
     * 分享地址：相对地址补上当前城市的服务地址。
     */
    public static String buildShareUrl(String url) {
        if (isEmpty(url)) {
            return AppConfig.BASE_URL;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String base = AppConfig.BASE_URL == null ? "" : AppConfig.BASE_URL;
        // Avoids a double slash when both sides supply one: a base ending in / plus /share gives
        // the base followed by share.
        if (base.endsWith("/") && url.startsWith("/")) {
            return base + url.substring(1);
        }
        return base + url;
    }

    public static String formatUrl(String url) {
        return buildShareUrl(url);
    }

    public static String createRequestId() {
        // A random UUID without dashes, which is 32 hex characters; generateDeviceId keeps the
        // dashes and returns 36 characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getRequestId() {
        return createRequestId();
    }

    public static String generateRequestId() {
        return createRequestId();
    }

    public static String generateDeviceId() {
        return UUID.randomUUID().toString();
    }

    /**
     * 渠道名，取自清单的 meta-data "UMENG_CHANNEL"，没有时为空串。
     */
    public static String getChannel() {
        // Any exception, such as a missing application instance or a failed package lookup, is
        // printed and yields an empty string.
        try {
            Context context = AppDroid.getInstance().getApplicationContext();
            android.content.pm.ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get("UMENG_CHANNEL");
                return channel == null ? "" : String.valueOf(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern SMS_CODE = Pattern.compile("^\\d{4,6}$");
    /**
     * Checks format only: 15 digits, or 17 digits followed by a digit or an X in either case;
     * isIdCard adds the check-character test.
     */
    private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[0-9Xx])$");
    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9·•]+$");
    /**
     * Both look-aheads require at least one letter and one digit; the body allows 8 to 20
     * printable ASCII characters from ! to ~, so spaces are excluded.
     */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[\\x21-\\x7e]{8,20}$");
    private static final Pattern NUMBER = Pattern.compile("^\\d+$");

    /**
     * 按类型校验：1 数字，2 密码，3 电子邮件，4 手机号，5 短信验证码，6 身份证号，7 姓名。
     */
    public static boolean isValid(int type, CharSequence text) {
        if (text == null) {
            return false;
        }
        // Input is trimmed before matching, so surrounding spaces never cause a failure.
        String s = text.toString().trim();
        switch (type) {
            case TYPE_NUMBER:
                return NUMBER.matcher(s).matches();
            case TYPE_PASSWORD:
                return PASSWORD.matcher(s).matches();
            case TYPE_EMAIL:
                return EMAIL.matcher(s).matches();
            case TYPE_PHONE:
                return PHONE.matcher(s).matches();
            case TYPE_SMS_CODE:
                return SMS_CODE.matcher(s).matches();
            case TYPE_ID_CARD:
                return isIdCard(s);
            case TYPE_NAME:
                return NAME.matcher(s).matches();
            default:
                // An unknown type only requires non-empty text after trimming; the string null
                // still fails.
                return !isEmpty(s);
        }
    }

    public static boolean matches(int type, CharSequence text) {
        return isValid(type, text);
    }

    public static boolean matchesType(int type, CharSequence text) {
        return isValid(type, text);
    }

    public static boolean isValidFormat(int type, CharSequence text) {
        return isValid(type, text);
    }

    public static boolean checkFormat(int type, CharSequence text) {
        return isValid(type, text);
    }

    public static boolean validate(int type, CharSequence text) {
        return isValid(type, text);
    }

    /**
     * 文字长度不少于 minLength。
     */
    public static boolean isLengthValid(int minLength, CharSequence text) {
        // Length is measured after trimming, so padding spaces do not count toward minLength.
        return text != null && text.toString().trim().length() >= minLength;
    }

    public static boolean checkPassword(String pwd) {
        return isValid(TYPE_PASSWORD, pwd);
    }

    /**
     * 密码中出现可见 ASCII 以外的字符（如中文、全角符号）时为 true。
     */
    public static boolean hasInvalidChar(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Anything outside printable ASCII is invalid except the plain space, which falls
            // below 0x21 but is left to containsSpace.
            if (c < 0x21 || c > 0x7e) {
                if (c != ' ') {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean containsSpace(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // The explicit U+3000 test catches the ideographic space alongside
            // Character.isWhitespace.
            if (Character.isWhitespace(text.charAt(i)) || text.charAt(i) == '\u3000') {
                return true;
            }
        }
        return false;
    }

    /**
     * 全角字符转半角，去掉首尾空白。
     */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] > '\uFF00' && chars[i] < '\uFF5F') {
                chars[i] = (char) (chars[i] - 65248);
            }
        }
        // Trimming runs after the conversion, so a leading ideographic space, now a plain space,
        // is removed too.
        return new String(chars).trim();
    }

    /**
     * 18 位身份证校验码检查；15 位只查是否全为数字。
     */
    public static boolean isIdCard(String id) {
        if (id == null) {
            return false;
        }
        id = id.trim();
        if (!ID_CARD.matcher(id).matches()) {
            return false;
        }
        if (id.length() == 15) {
            return true;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        char[] checks = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        // Uses the same weighted sum as IdCardValidator, upper-casing the last character so that a
        // lower-case x matches the X check code. No date or area check is made here.
        return Character.toUpperCase(id.charAt(17)) == checks[sum % 11];
    }

    public static boolean isValidName(String name) {
        return !isBlank(name) && isValid(TYPE_NAME, name);
    }

    /**
     * 详细地址只允许中文、字母、数字和常用符号。
     */
    public static boolean isValidAddressDetail(String address) {
        if (address == null) {
            return false;
        }
        // The character class uses *, so an empty address matches and passes.
        return Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9()（）#\\-—_、，,]*$").matcher(address).matches();
    }

    /**
     * 出生日期（yyyy-MM-dd）在一年以内的儿童须填写出生证明编号。
     */
    public static boolean isBarCodeRequired(String birthday) {
        if (isEmpty(birthday)) {
            return false;
        }
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(birthday);
            // A birthday on or within 365 days before now needs the number; a future birthday
            // gives a negative difference and also counts as required.
            long oneYear = 365L * 24 * 60 * 60 * 1000;
            return date != null && System.currentTimeMillis() - date.getTime() <= oneYear;
        } catch (ParseException e) {
            return false;
        }
    }

    public static int toInt(String s) {
        return parseInt(s);
    }

    public static int parseInt(String s) {
        if (isBlank(s)) {
            return 0;
        }
        try {
            // Falls back to parsing as a double and truncating: 12.7 gives 12, and a value above
            // the int range clamps to Integer.MAX_VALUE by Java's narrowing rule; unparsable text
            // gives 0.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(s.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    public static long toLong(String s) {
        return parseLong(s);
    }

    public static long parseLong(String s) {
        if (isBlank(s)) {
            return 0L;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            try {
                // Same fallback as parseInt: 3.9 gives 3 and unparsable text gives 0, so a result
                // of 0 cannot distinguish a bad value from a real zero.
                return (long) Double.parseDouble(s.trim());
            } catch (NumberFormatException e2) {
                return 0L;
            }
        }
    }

    public static double toDouble(String s) {
        return parseDouble(s);
    }

    /**
     * Unlike parseInt and parseLong there is no second fallback; the texts NaN and Infinity parse
     * as those double values.
     */
    public static double parseDouble(String s) {
        if (isBlank(s)) {
            return 0d;
        }
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    /**
     * funTypeId goes through the same fallbacks, so a missing or bad id reads as 0.
     */
    public static int parseFunTypeId(String funTypeId) {
        return parseInt(funTypeId);
    }

    /**
     * 1 -> 一，10 -> 十，12 -> 十二，21 -> 二十一。
     */
    public static String toChineseNumber(int number) {
        String[] digits = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
        if (number < 0) {
            return "负" + toChineseNumber(-number);
        }
        if (number < 10) {
            return digits[number];
        }
        if (number < 100) {
            int tens = number / 10;
            int ones = number % 10;
            // A tens digit of 1 is dropped: 10 gives tens 1 and ones 0, which is 十, and 21 gives
            // 二十一. Values of 100 and above fall through to plain Arabic digits.
            return (tens == 1 ? "" : digits[tens]) + "十" + (ones == 0 ? "" : digits[ones]);
        }
        return String.valueOf(number);
    }

    /**
     * unit：1 B，2 KB，3 MB，4 GB。
     */
    public static double formatFileSize(long size, int unit) {
        switch (unit) {
            case 1:
                return size;
            case 2:
                // Units are binary: each step divides by 1024, so 1536 bytes in unit 2 gives 1.5.
                // Unknown units return the byte count.
                return size / 1024d;
            case 3:
                return size / 1024d / 1024d;
            case 4:
                return size / 1024d / 1024d / 1024d;
            default:
                return size;
        }
    }

    /**
     * 姓名脱敏：张三 -> 张*，张三丰 -> 张*丰。
     */
    public static String maskName(String name) {
        if (isEmpty(name)) {
            return "";
        }
        // A single-character name is returned unmasked.
        if (name.length() == 1) {
            return name;
        }
        if (name.length() == 2) {
            return name.charAt(0) + "*";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(name.charAt(0));
        // Every character between the first and the last becomes *, so a four-character name keeps
        // two visible characters with two stars between them.
        for (int i = 1; i < name.length() - 1; i++) {
            sb.append('*');
        }
        sb.append(name.charAt(name.length() - 1));
        return sb.toString();
    }

    public static String formatName(String name) {
        return maskName(name);
    }

    /**
     * 手机号脱敏：13812345678 -> 138****5678。
     */
    public static String maskPhone(String phone) {
        // Masking keeps the first 3 and last 4 characters, which needs at least 7; shorter text,
        // including the string null, is returned as it is.
        if (isEmpty(phone) || phone.length() < 7) {
            return phone == null ? "" : phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    public static String maskPhoneNumber(String phone) {
        return maskPhone(phone);
    }

    public static String formatPhoneNumber(String phone) {
        return maskPhone(phone);
    }

    /**
     * 搜索关键字：去掉首尾空白和其中的单引号、百分号。
     */
    public static String formatKeyword(String keyword) {
        if (keyword == null) {
            return "";
        }
        return keyword.trim().replace("'", "").replace("%", "");
    }

    /**
     * 把文字中从 start 起的部分标成给定颜色，如必填项的星号。
     */
    public static SpannableString markText(String text, int start, String color) {
        if (text == null) {
            text = "";
        }
        SpannableString span = new SpannableString(text);
        // An out-of-range start leaves the text uncolored; Color.parseColor throws
        // IllegalArgumentException for a color string it cannot parse.
        if (start >= 0 && start < text.length()) {
            span.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    public static SpannableString highlightText(String text, int start, String color) {
        return markText(text, start, color);
    }

    public static void setText(TextView view, String text) {
        if (view != null) {
            // The string null is shown as empty text.
            view.setText(isEmpty(text) ? "" : text);
        }
    }

    /**
     * 档案编号为空时隐藏所在的行。
     */
    public static void setPersonCode(String code, View layout, TextView textView) {
        // A missing code hides the row without touching textView, so any earlier text stays there
        // but is not visible.
        if (isEmpty(code)) {
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
        } else {
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
                textView.setText(code);
            }
        }
    }

    public static void showCode(String code, View layout, TextView textView) {
        setPersonCode(code, layout, textView);
    }

    public static void fillCode(String code, View layout, TextView textView) {
        setPersonCode(code, layout, textView);
    }

    public static void showPersonCode(String code, View layout, TextView textView) {
        setPersonCode(code, layout, textView);
    }

    /**
     * 地址形如 "区划.详细地址"：填入点号后面的详细部分；fromArea 为 true 时整段为区划名，清空详细地址。
     */
    public static void setAddressText(String address, EditText editText, boolean fromArea) {
        if (editText == null) {
            return;
        }
        if (fromArea || isEmpty(address)) {
            editText.setText("");
            return;
        }
        // Only the first dot splits the address: A.B.C fills B.C, and an address with no dot
        // clears the field.
        int dot = address.indexOf('.');
        editText.setText(dot >= 0 ? address.substring(dot + 1) : "");
    }

    public static void fillAddressDetail(String address, EditText editText, boolean fromArea) {
        setAddressText(address, editText, fromArea);
    }

    /**
     * 支付状态文字和颜色：desc 非空时直接显示 desc。
     */
    public static void setPayStatusText(Context context, TextView view, String payStatus, String desc) {
        if (view == null) {
            return;
        }
        String text;
        int color;
        // Several codes share a label: 2001, 1 and 0 all show 待支付, while 2003 and 2 both show 已支付.
        // Any other value, including null, shows 未支付.
        if ("2001".equals(payStatus) || "1".equals(payStatus) || "0".equals(payStatus)) {
            text = "待支付";
            color = Color.parseColor("#FF8A00");
        } else if ("2002".equals(payStatus)) {
            text = "支付中";
            color = Color.parseColor("#FF8A00");
        } else if ("2003".equals(payStatus) || "2".equals(payStatus)) {
            text = "已支付";
            color = Color.parseColor("#1AAD19");
        } else if ("2004".equals(payStatus)) {
            text = "退款中";
            color = Color.parseColor("#FF8A00");
        } else if ("2005".equals(payStatus)) {
            text = "已退款";
            color = Color.parseColor("#999999");
        } else {
            text = "未支付";
            color = Color.parseColor("#FB1F1F");
        }
        // desc overrides only the text, never the color, and is ignored when it is made up
        // entirely of digits.
        if (!isEmpty(desc) && !TextUtils.isDigitsOnly(desc)) {
            text = desc;
        }
        view.setText(text);
        view.setTextColor(color);
    }

    public static void showPayStatus(Context context, TextView view, String payStatus, String desc) {
        setPayStatusText(context, view, payStatus, desc);
    }

    public static void setPayStatus(Context context, TextView view, String payStatus, String desc) {
        setPayStatusText(context, view, payStatus, desc);
    }

    /**
     * 选中的标签加粗，其余恢复常规。
     */
    public static void updateTabStyle(Context context, com.flyco.tablayout.SegmentTabLayout tabLayout, int position) {
        if (tabLayout == null) {
            return;
        }
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TextView title = tabLayout.getTitleView(i);
            if (title != null) {
                // Bolding uses the paint's fake-bold flag, so the typeface stays the same;
                // invalidate makes each title redraw.
                title.getPaint().setFakeBoldText(i == position);
                title.invalidate();
            }
        }
    }

    public static void copyToClipboard(Context context, String text) {
        if (context == null) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
    }

    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /** 应用在外部目录下存放图片的子目录名 */
    public static String getUserDirName() {
        return APP_DIR + "/image";
    }

    public static String getSubFolderName() {
        return getUserDirName();
    }

    public static String getUserFolder() {
        return getUserDirName();
    }

    public static String getDirName() {
        return getUserDirName();
    }

    public static String getPhotoDirName() {
        return "DCIM";
    }

    /**
     * 图片浏览页按 "路径,路径" 的格式接收图片路径；单张时就是路径本身。
     */
    public static String toPathString(String... paths) {
        // Null entries are skipped without leaving an empty slot, so (a, null, b) gives a,b.
        StringBuilder sb = new StringBuilder();
        for (String p : paths) {
            if (p == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(p);
        }
        return sb.toString();
    }

    public static String buildPaths(String... paths) {
        return toPathString(paths);
    }

    public static void resetFoundFiles() {
        synchronized (foundFiles) {
            foundFiles.clear();
        }
    }

    /**
     * 在目录下递归查找以 suffix 结尾的文件，结果由 getFoundFiles 取得。
     */
    public static void findFiles(File dir, String suffix) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] children = dir.listFiles();
        // A directory whose listFiles returns null is skipped.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Hidden directories, whose names start with a dot, are not searched, but hidden
                // files are still matched.
                if (!child.getName().startsWith(".")) {
                    findFiles(child, suffix);
                }
            } else if (suffix == null || child.getName().toLowerCase(Locale.ROOT).endsWith(suffix.toLowerCase(Locale.ROOT))) {
                synchronized (foundFiles) {
                    foundFiles.add(child);
                }
            }
        }
    }

    public static List<File> getFoundFiles() {
        synchronized (foundFiles) {
            // Returns a copy, so later searches or resets do not change a list the caller holds.
            return new ArrayList<>(foundFiles);
        }
    }

    public static byte[] downloadBytes(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Allows 15 seconds to connect and 30 seconds between reads, and holds the whole body in
        // memory. Failures propagate to the caller, and the stream is closed and the connection
        // dropped in every case.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        InputStream is = null;
        try {
            is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            return bos.toByteArray();
        } finally {
            if (is != null) {
                is.close();
            }
            conn.disconnect();
        }
    }

    public static boolean isActivityDestroyed(Activity activity) {
        // A null activity counts as destroyed, so callers may pass a page that might be missing.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * 页面已关闭或正在关闭时为 true。
     */
    public static boolean checkActivityState(Activity activity) {
        return isActivityDestroyed(activity);
    }

    /**
     * context 是仍在运行的页面（或非页面的 context）时为 true。
     */
    public static boolean checkContextState(Context context) {
        if (context instanceof Activity) {
            return !isActivityDestroyed((Activity) context);
        }
        // A non-Activity context, such as the application, counts as running whenever it is not
        // null.
        return context != null;
    }

    /**
     * 该页面是否在本应用的任务栈中。
     */
    public static boolean isActivityRunning(Class<?> activityClass, Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        try {
            // Only this app's own tasks are examined, matching either a task's root activity or
            // its top activity; a page in the middle of a stack is not found. Errors are printed
            // and read as false.
            for (ActivityManager.AppTask task : am.getAppTasks()) {
                ActivityManager.RecentTaskInfo info = task.getTaskInfo();
                if (info == null) {
                    continue;
                }
                if ((info.baseActivity != null && activityClass.getName().equals(info.baseActivity.getClassName()))
                        || (info.topActivity != null && activityClass.getName().equals(info.topActivity.getClassName()))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设备已 root（能找到 su）或运行在模拟器上时为 true。
     */
    public static boolean isRootOrEmulator(Context context) {
        String[] suPaths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su"};
        for (String path : suPaths) {
            // Any one of these su paths existing on disk returns true before the build checks run.
            if (new File(path).exists()) {
                return true;
            }
        }
        // Besides the su binaries, a build fingerprint starting with generic or unknown, or a
        // model containing google_sdk or Emulator, also returns true.
        String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                || (Build.MODEL != null && (Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")));
    }

    private static final String PUSH_CHANNEL_ID = "jmb_push";

    /**
     * 推送消息通知，点开后进入主界面并带上儿童编号和消息类型。
     */
    public static void showPushNotification(Context context, String type, String content, String childCode, int notificationId) {
        // Push and pay notifications differ only in the arguments the caller passes; both open the
        // same main activity by class name.
        showNotification(context, type, content, childCode, notificationId, "com.veldanix.jmb.ui.main.MainPageUIActivity");
    }

    /**
     * 支付结果通知。
     */
    public static void showPayNotification(Context context, String type, String content, String childCode, int notificationId) {
        showNotification(context, type, content, childCode, notificationId, "com.veldanix.jmb.ui.main.MainPageUIActivity");
    }

    private static void showNotification(Context context, String type, String content, String childCode,
                                         int notificationId, String targetClass) {
        if (context == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This channel uses default importance, unlike the low-importance badge channel in
            // NotificationUtils.
            nm.createNotificationChannel(new NotificationChannel(PUSH_CHANNEL_ID, "消息通知",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent();
        intent.setClassName(context, targetClass);
        intent.putExtra("type", type);
        intent.putExtra("child_code", childCode);
        intent.putExtra("message", content);
        // CLEAR_TOP removes the pages above an existing main page instead of stacking another copy
        // on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // notificationId doubles as the request code, so each notification keeps its own extras;
        // reusing an id replaces the notification and, through FLAG_UPDATE_CURRENT, its extras as
        // well.
        PendingIntent pi = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PUSH_CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                        : android.R.drawable.ic_dialog_info)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setAutoCancel(true)
                .setContentIntent(pi);
        // The title is the application label; BigTextStyle lets long content expand beyond one
        // line.
        nm.notify(notificationId, builder.build());
    }
}
