/*
 * Base adapter for a RecyclerView whose rows all come from one layout and whose data sits in a
 * list of T. RecyclerView asks onCreateViewHolder for a row, which inflates layoutId into a
 * CommonViewHolder. It then asks onBindViewHolder to fill the row, which runs the chain
 * bindItemView → bindView → convert → bindData, so a subclass overrides whichever step it needs.
 * The helper methods look up a child view by id through the holder and set its text, image
 * (through ImageLoader2), visibility or listeners. The list may be null and counts as empty;
 * setItems, addItems and removeItem never call a notify method, so the caller must.
 */
package com.veldanix.jmb.framework.ui.base.recycleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.adapterview.ItemSource;
import com.veldanix.jmb.framework.ui.base.glide.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonRecycleViewAdapter<T> extends RecyclerView.Adapter implements ItemSource<T> {

    /**
     * Kept for subclasses to call; only setOnItemClickListener assigns it here.
     */
    protected OnItemClickListener itemClickListener;


    protected Context context;
    /**
     * Holds the caller's list reference rather than a copy, so changes the caller makes show up
     * here, and removeItem changes the caller's list.
     */
    protected List<T> items;
    /**
     * The one layout for every row: createItemViewHolder ignores viewType.
     */
    int layoutId;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds only while createItemViewHolder, or an override of it, returns a
        // CommonViewHolder.
        bindItemView((CommonViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public CommonRecycleViewAdapter(Context context, int layoutId) {
        // Items start as null, so getItemCount returns 0 until setItems or addItems runs.
        this(context, null, layoutId);
    }

    public CommonRecycleViewAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        // Goes with getItemId, which uses the position as the id.
        this.setHasStableIds(true);
    }

    /**
     * Fills a row; subclasses override bindItemView or bindView, convert or bindData (the default
     * of each calls the next).
     */
    public void bindItemView(CommonViewHolder commonViewHolder, int position) {
        bindView(commonViewHolder, position);
    }

    public void bindView(CommonViewHolder commonViewHolder, int position) {
        convert(commonViewHolder, position);
    }

    /**
     * Default does nothing but pass on, so overriding any step cuts off the later ones.
     */
    public void convert(CommonViewHolder commonViewHolder, int position) {
        bindData(commonViewHolder, position);
    }

    public void bindData(CommonViewHolder commonViewHolder, int position) {
    }

    public CommonViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params from parent
        // without attaching it, since RecyclerView adds the view itself.
        return new CommonViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions give null instead of throwing; with 3 items, positions 3 and -1
        // both return null.
        return (position >= 0 && position <= getItemCount() - 1 && items != null)
                ? items.get(position) : null;
    }

    @Override
    public void setItems(List<T> items) {
        this.items = items;
    }

    public void addItems(List<T> list) {
        // Creates a list on the first add when none was given, so addItems works on an adapter
        // built with the two-argument constructor.
        if (this.items == null) {
            items = new ArrayList<>();
        }
        this.items.addAll(list);
    }

    public void removeItem(int position) {
        // Only a position below the count reaches remove; with 3 items, removeItem(3) does
        // nothing.
        if (getItemCount() > position)
            this.getItems().remove(position);
    }

    @Override
    public List<T> getItems() {
        return items;
    }

    //设置背景 resId
    public void setBackgroundResource2(CommonViewHolder holder, int viewId, int resId) {
        holder.getView(viewId).setBackgroundResource(resId);
    }

    //设置背景 colorId
    public void setBackgroundColor2(CommonViewHolder holder, int viewId, int colorId) {
        // colorId is a color resource id, which ContextCompat.getColor turns into a color value
        // for the current context.
        holder.getView(viewId).setBackgroundColor(ContextCompat.getColor(context, colorId));
    }

    //设置文本
    public void setText2(CommonViewHolder holder, int viewId, String text) {
        ((TextView) holder.getView(viewId)).setText(text);
    }

    //设置Html文本
    public void setHtmlText(CommonViewHolder holder, int viewId, String text) {
        ((TextView) holder.getView(viewId)).setText(Html.fromHtml(text));
    }

    public void setTextResource(CommonViewHolder holder, int viewId, int resId) {
        ((TextView) holder.getView(viewId)).setText(resId);
    }

    //设置文本样式,比如加粗
    public void setTypeface2(CommonViewHolder holder, int viewId, Typeface tf) {
        ((TextView) holder.getView(viewId)).setTypeface(tf);
    }

    /**
     * Like setBackgroundColor2, takes a color resource id, not a color value.
     */
    public void setTextColor2(CommonViewHolder holder, int viewId, int colorId) {
        ((TextView) holder.getView(viewId)).setTextColor(ContextCompat.getColor(context, colorId));
    }


    public void loadImage(CommonViewHolder holder, int viewId, String url) {
        ImageView view = (ImageView) holder.getView(viewId);
        ImageLoader2.getInstance().loadImage(context, view, url);
    }

    public void loadImageWithSize(CommonViewHolder holder, int viewId, String url, int width, int height, int radius) {
        ImageView view = (ImageView) holder.getView(viewId);
        // Same call as the six-argument loadImageWithSize2.
        ImageLoader2.getInstance().loadRoundedImage(context, view, url, width, height, radius);
    }

    public void setImageResource2(CommonViewHolder holder, int viewId, int resId) {
        ImageView view = (ImageView) holder.getView(viewId);
        view.setImageResource(resId);
    }

    /**
     * 设置Bitmap
     */
    public void setImageBitmap2(CommonViewHolder holder, int viewId, Bitmap bitmap) {
        ((ImageView) holder.getView(viewId)).setImageBitmap(bitmap);
    }


    public void loadImageWithSize(CommonViewHolder holder, int viewId, String url, int size) {
        ImageView view = (ImageView) holder.getView(viewId);
        // Uses size for both width and height, so a square target.
        ImageLoader2.getInstance().loadResizedImage(context, view, url, size, size);
    }

    public void loadImageWithSize(CommonViewHolder holder, int viewId, String url, int width, int height) {
        ImageView view = (ImageView) holder.getView(viewId);
        ImageLoader2.getInstance().loadResizedImage(context, view, url, width, height);
    }

    public void loadImageFallback(CommonViewHolder holder, int viewId, String url) {
        ImageView view = (ImageView) holder.getView(viewId);
        ImageLoader2.getInstance().loadImageFallback(context, view, url);
    }

    public void loadImageCropped(CommonViewHolder holder, int viewId, String url, int width, int height) {
        ImageView view = (ImageView) holder.getView(viewId);
        ImageLoader2.getInstance().loadCroppedImage(context, view, url, width, height);
    }

    public void loadImageWithSize2(CommonViewHolder holder, int viewId, String url, int size) {
        ImageView view = (ImageView) holder.getView(viewId);
        ImageLoader2.getInstance().loadImageWithPlaceholder(context, view, url, size);
    }

    public void loadDrawableWithSize(CommonViewHolder holder, int viewId, Drawable drawable, int width, int height, int radius) {
        ImageView view = (ImageView) holder.getView(viewId);
        ImageLoader2.getInstance().loadRoundedDrawable(context, view, drawable, width, height, radius);
    }

    public void loadImageWithSize2(CommonViewHolder holder, int viewId, String url, int width, int height, int radius) {
        ImageView view = (ImageView) holder.getView(viewId);
        ImageLoader2.getInstance().loadRoundedImage(context, view, url, width, height, radius);
    }

    //设置进度
    public void setProgress(CommonViewHolder holder, int viewId, int max, int progress) {
        // The cast means viewId must name a ProgressBar.
        ProgressBar view = (ProgressBar) holder.getView(viewId);
        // Max goes first so that progress is not clamped against the old max; with max 100 and
        // progress 150, progress would be stored as 100.
        view.setMax(max);
        view.setProgress(progress);
    }

    //设置可见
    public void setVisibility2(CommonViewHolder holder, int viewId, int visibility) {
        holder.getView(viewId).setVisibility(visibility);
    }

    /**
     * 设置可见
     */
    public void setViewVisibility(CommonViewHolder holder, int visibility) {
        // Acts on the whole row view, not on a child.
        holder.convertView.setVisibility(visibility);
    }

    public void setOnClickListener2(CommonViewHolder holder, int viewId, View.OnClickListener onClickListener) {
        holder.getView(viewId).setOnClickListener(onClickListener);
    }

    public void setTagAndClickListener(CommonViewHolder holder, int viewId, int index, View.OnClickListener onClickListener) {
        // Stores the index as the tag so one shared listener can read view.getTag() to tell which
        // row or item was clicked.
        holder.getView(viewId).setTag(index);
        holder.getView(viewId).setOnClickListener(onClickListener);
    }

    public void setOnClickListener3(CommonViewHolder holder, View.OnClickListener onClickListener) {
        holder.convertView.setOnClickListener(onClickListener);
    }

    public void setTagAndClickListener(CommonViewHolder holder, int index, View.OnClickListener onClickListener) {
        // Same tag-and-listener pattern as the overload above, applied to the row view itself.
        holder.convertView.setTag(index);
        holder.convertView.setOnClickListener(onClickListener);
    }

    public void setOnLongClickListener(CommonViewHolder holder, View.OnLongClickListener onClickListener) {
        holder.convertView.setOnLongClickListener(onClickListener);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so a row's id changes whenever items are inserted or removed
        // before it.
        return (long) position;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
