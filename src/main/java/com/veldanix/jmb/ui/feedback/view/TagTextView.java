/*
 * Draws a status badge inline before the text. setTaggedText inflates a small badge layout, styles
 * it from the status value, renders that view to a bitmap and places the bitmap as an ImageSpan
 * over the first character of the string. The badge is inflated, measured and rendered again on
 * every call, so each list bind repeats this work.
 */
package com.veldanix.jmb.ui.feedback.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.veldanix.jmb.R;

public class TagTextView extends AppCompatTextView {
    private Context context;
    private StringBuffer textBuffer;
    private View tagContainer;
    private TextView tagView;

    public TagTextView(Context context) {
        super(context);
        this.context = context;
    }

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TagTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setTaggedText(String text, String tag) {
        textBuffer = new StringBuffer();
        // The tag is written ahead of the text only to give the image span a character to replace:
        // with tag "0" and text "abc" the buffer is "0abc", and the span covers the "0".
        textBuffer.append(tag);
        textBuffer.append(text);
        SpannableString spanString = new SpannableString(textBuffer);
        View tagContainer = LayoutInflater.from(context).inflate(R.layout.tag_textview_layout, null, false);
        tagView = (TextView) tagContainer.findViewById(R.id.tv_tag);
        if(TextUtils.equals("0",tag)){
            tagView.setText("待处理");
            tagView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_feedbak_no_handle));
        }else{
            tagView.setText("已处理");
            tagView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_feedbak_has_handle));
        }
        Bitmap localBitmap = viewToBitmap(tagContainer);
        Drawable drawable = new BitmapDrawable(localBitmap);
        // viewToBitmap has already measured and laid out the badge, so these are its pixel sizes,
        // and the drawable is drawn at that size.
        drawable.setBounds(0, 0, tagView.getWidth(), tagView.getHeight());
        spanString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, 1,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spanString);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * view转bitmap
     */
    private static Bitmap viewToBitmap(View view) {
        // Measuring with UNSPECIFIED in both directions lets the badge take its natural wrap size.
        // Laying it out at the origin with that size is needed before the drawing cache holds
        // anything.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }
}
