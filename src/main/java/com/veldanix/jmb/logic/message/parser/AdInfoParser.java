/*
 * Reads the bundled ad XML with a pull parser, turning every ad start tag, at any depth, into an
 * AdInfo taken from its attributes, and appends those ads to the list already held in the result
 * or to a new one. Success is set only after the whole document has been read. Any exception is
 * logged and leaves success as it was, while ads parsed before the error stay in the list.
 */
package com.veldanix.jmb.logic.message.parser;

import android.util.Xml;

import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.message.model.AdInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析内置的广告配置 (res/raw/ads.xml)：每个 &lt;ad&gt; 元素的属性是一条广告.
 */
public class AdInfoParser {

    private static final String TAG = "AdInfoParser";

    /**
     * Adds the ads to the list already in result's data, or to a new list when there is none.
     */
    @SuppressWarnings("unchecked")
    public void parseXml(LogicResult result, InputStream inputStream) {
        List<Object> ads;
        // An existing List is reused, so ads added earlier stay ahead of these; any other data
        // value is replaced rather than merged.
        if (result.getData() instanceof List) {
            ads = (List<Object>) result.getData();
        } else {
            ads = new ArrayList<Object>();
            result.setData(ads);
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // Only attributes of the start tag are read; child elements and text inside an ad
                // are ignored.
                if (event == XmlPullParser.START_TAG && "ad".equals(parser.getName())) {
                    AdInfo ad = new AdInfo();
                    ad.setId(parser.getAttributeValue(null, "id"));
                    ad.setDownloadUrl(parser.getAttributeValue(null, "download_url"));
                    ad.setIntentUrl(parser.getAttributeValue(null, "intent_url"));
                    ad.setMark(parser.getAttributeValue(null, "mark"));
                    ad.setLocalPath(parser.getAttributeValue(null, "local_path"));
                    ad.setCity_code(parser.getAttributeValue(null, "city_code"));
                    ad.setUpdateTime(toLong(parser.getAttributeValue(null, "update_time")));
                    // A long cast down to int: "2147483648" would wrap to -2147483648, while a
                    // missing value or "abc" gives 0.
                    ad.setPriority((int) toLong(parser.getAttributeValue(null, "priority")));
                    String version = parser.getAttributeValue(null, "pic_version");
                    // Unlike the whole-number fields, a malformed value here throws
                    // NumberFormatException, which ends the whole parse in the catch below.
                    ad.setPicVersion(version == null ? 0 : Double.parseDouble(version));
                    ads.add(ad);
                }
                event = parser.next();
            }
            result.setSuccess(true);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Trims before parsing, so " 42 " gives 42; null or non-numeric text gives 0, which makes a
     * missing value look the same as a real 0.
     */
    private static long toLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
