/*
 * Tag handler for Html.fromHtml that turns one configured tag into size and colour spans and
 * rebuilds bold spans for b and strong tags that reach it. For the configured tag, the opening
 * call records the start offset in output, and attributes are read from the parser by reflection
 * into a map that persists across tags. The closing call then applies spans from the recorded
 * start to the current end. Bold text uses a zero-length marker span set at the opening tag, which
 * the closing tag finds and replaces.
 */
package com.veldanix.jmb.ui.main.view;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.xml.sax.XMLReader;

public class MyFontTagHandler implements Html.TagHandler {
    /**
     * There is a single pair of offsets, so nested tags with the configured name overwrite each
     * other's start.
     */
    private int startIndex = 0;
    private int endIndex = 0;
    private String tagName;
    /**
     * Attribute values of the configured tags parsed so far, keyed by name. Entries are never
     * cleared, so a value from an earlier tag remains unless a later tag sets the same name.
     */
    final HashMap<String, String> attributes = new HashMap<>();
    public MyFontTagHandler(String tagName) {
        this.tagName = tagName;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if(tag.equalsIgnoreCase(tagName)) {
            parseAttributes(xmlReader);
            if(opening) {
                onOpenTag(tag, output, xmlReader);
            }else {
                onCloseTag(tag, output, xmlReader);
            }
        } else if (tag.equalsIgnoreCase("b") || tag.equalsIgnoreCase("strong")) {
            handleBoldTag(opening, output);
        }
    }

    public void onOpenTag(String tag, Editable output, XMLReader xmlReader) {
        startIndex = output.length();

    }

    public void onCloseTag(String tag, Editable output, XMLReader xmlReader) {
        endIndex = output.length();
        String color = this.attributes.get("color");
        String s = this.attributes.get("size");
        if(s != null) {
            // "16px" becomes "16"; a non-numeric value gets no size span.
            s = s.split("px")[0];
        }
        if(!TextUtils.isEmpty(s)) {
            try {
                // AbsoluteSizeSpan with a single int argument treats the number as pixels.
                output.setSpan(new AbsoluteSizeSpan(Integer.parseInt(s)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (NumberFormatException e) {
                //ignore
            }
        }
        if(!TextUtils.isEmpty(color)) {
            try {
                // Color.parseColor accepts #RRGGBB, #AARRGGBB and a set of colour names; anything
                // else throws IllegalArgumentException, and no colour span is added.
                output.setSpan(new ForegroundColorSpan(Color.parseColor(color)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IllegalArgumentException e) {
                //ignore
            }
        }
    }

    private void handleBoldTag(boolean opening, Editable output) {
        int len = output.length();
        if(opening) {
            // A zero-length SPAN_MARK_MARK span at the current end marks where bold starts, and it
            // stays at that offset as text is appended after it.
            output.setSpan(new StyleSpan(Typeface.BOLD), len, len, Spannable.SPAN_MARK_MARK);
        }else {
            Object obj = findSpan(output, StyleSpan.class);
            int where = output.getSpanStart(obj);
            output.removeSpan(obj);
            // An empty bold tag, where start equals end, only drops its marker; otherwise a real
            // bold span covers start up to len.
            if(where != len) {
                output.setSpan(new StyleSpan(Typeface.BOLD), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static <T> T findSpan(Editable text, Class<T> kind) {
        T[] spans = text.getSpans(0, text.length(), kind);
        if(spans.length == 0) {
            return null;
        }
        // Scans the array from getSpans from its end and returns the first span whose flags are
        // exactly SPAN_MARK_MARK, passing over bold spans that are already closed.
        for(int i = spans.length; i > 0; i--) {
            if(text.getSpanFlags(spans[i - 1]) == Spannable.SPAN_MARK_MARK) {
                return kind.cast(spans[i-1]);
            }
        }
        return null;
    }

    private void parseAttributes(XMLReader xmlReader) {
        try {
            // Reads private fields of the parser's current element by reflection. A missing field
            // or a type mismatch lands in the catch and leaves attributes unchanged.
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object atts = attsField.get(element);
            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[]) dataField.get(atts);
            Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (Integer) lengthField.get(atts);

            for (int i = 0; i < len; i++) {
                // Attributes are stored as five strings per entry, with index 1 used as the name
                // and index 4 as the value; for entry i = 1 that means data[6] and data[9].
                attributes.put(data[i * 5 + 1], data[i * 5 + 4]);
            }
        } catch (Exception e) {
            //ignore
        }
    }
}
