/*
 * Array adapter for a grid of photos. Each cell inflates the given layout and loads the photo URL
 * into its grid_item_view with Glide. getViewAt maps an adapter position to the on-screen child
 * for callers that need the cell view.
 */
package com.veldanix.jmb.ui.growthrecord.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.growthrecord.model.GrowthInfo;

import java.util.List;

/**
 * 照片九宫格适配器，单元格布局中以 grid_item_view 显示图片
 */
public class GrowthPhotoAdapter extends ArrayAdapter<GrowthInfo.RecordInfo.Photo> {

    private final int layoutId;

    public GrowthPhotoAdapter(Context context, int layoutId, int textViewResourceId, List<GrowthInfo.RecordInfo.Photo> photos) {
        super(context, layoutId, textViewResourceId, photos);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when one is given and inflates only when needed.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        ImageView imageView = view.findViewById(R.id.grid_item_view);
        GrowthInfo.RecordInfo.Photo photo = getItem(position);
        // A layout without that image view, or a null photo, leaves the cell as inflated or
        // recycled.
        if (imageView != null && photo != null) {
            Glide.with(getContext()).load(photo.getUrl()).into(imageView);
        }
        return view;
    }

    /**
     * 取得某位置当前显示的单元格视图，不在屏幕上时返回null
     */
    public View getViewAt(int position, GridView gridView) {
        // Grid children cover only visible positions, so the position is shifted by the first
        // visible one; for example, first visible 6 and position 8 give child 2.
        int index = position - gridView.getFirstVisiblePosition();
        if (index < 0 || index >= gridView.getChildCount()) {
            return null;
        }
        return gridView.getChildAt(index);
    }
}
