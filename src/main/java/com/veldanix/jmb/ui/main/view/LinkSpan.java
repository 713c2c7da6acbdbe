/*
 * Clickable text span that passes clicks to a listener and draws its text in the text_end_color
 * resource, with no underline and a transparent background.
 */
package com.veldanix.jmb.ui.main.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.veldanix.jmb.R;

public class LinkSpan extends ClickableSpan {

    private Context context;
    private OnLinkClickListener listener;
    private boolean highlighted = false;

    public LinkSpan(Context context, OnLinkClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // With a null listener a click does nothing.
        if(listener != null)
            listener.onLinkClick(widget);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if(highlighted) {
            ds.bgColor = context.getResources().getColor(R.color.transparent);
        }else {
            ds.bgColor = context.getResources().getColor(R.color.transparent);
        }
        // The colour and the no-underline setting are applied on every redraw, replacing
        // ClickableSpan's default link styling.
        ds.setColor(context.getResources().getColor(R.color.text_end_color));
        ds.setUnderlineText(false);
    }

    public interface OnLinkClickListener{
        void onLinkClick(View view);
    }
}
