/*
 * Lists bound children from BinderDBInfo items in a RecyclerView. Each row shows the child's name,
 * age and local photo, plus a marker on the row whose person code matches the selected binder.
 * setSelectedBinder must be called before rows bind, because bindItemView reads the selected
 * binder without a null check. Clicks go to a listener held in this adapter's own field, which
 * receives the row view and the position from bind time.
 */
package com.veldanix.jmb.ui.main.home.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.framework.ui.base.recycleview.OnItemClickListener;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;
import com.veldanix.jmb.ui.main.view.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

public class HomeBinderSwitchAdapter extends CommonRecycleViewAdapter<BinderDBInfo> {

    private OnItemClickListener onItemClickListener;

    private BinderDBInfo selectedBinder;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder goes straight to bindItemView, so each holder here must be a
        // CommonViewHolder.
        bindItemView((CommonViewHolder) holder, position);
    }

    public HomeBinderSwitchAdapter(Context context, List<BinderDBInfo> items, int layoutResId) {
        super(context, items, layoutResId);
    }

    public void setSelectedBinder(BinderDBInfo selectedBinder) {
        this.selectedBinder = selectedBinder;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public void bindItemView(final CommonViewHolder holder, final int position) {
        BinderDBInfo item = (BinderDBInfo) getItem(position);
        if (item == null) {
            return;
        }

        CircleImageView cv_child_photo = holder.getView(R.id.child_photo);
        TextView tv_child_name = holder.getView(R.id.tv_name);
        TextView tv_child_age = holder.getView(R.id.tv_age);
        TextView tv_current_select = holder.getView(R.id.tv_current_selected);

        tv_child_name.setText(item.getName());
        tv_child_age.setText(item.getAge());

        // TextUtils.equals treats two null codes as equal, so a selected binder with no person
        // code marks every item whose code is also null.
        if(TextUtils.equals(selectedBinder.getPersonCode(), item.getPersonCode())) {
            tv_current_select.setVisibility(View.VISIBLE);
        }else {
            tv_current_select.setVisibility(View.INVISIBLE);
        }

        // An empty path or a missing file shows the default child icon. A file that exists but
        // fails to decode leaves whatever image the recycled view already held.
        if (!TextUtils.isEmpty(item.getPhotoLocalUrl())) {
            try {
                if (new File(item.getPhotoLocalUrl()).exists()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(item.getPhotoLocalUrl()));
                    if (bitmap != null) {
                        cv_child_photo.setImageBitmap(bitmap);
                    }
                } else {
                    cv_child_photo.setImageResource(R.drawable.ic_child);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            cv_child_photo.setImageResource(R.drawable.ic_child);
        }

        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    BinderDBInfo tag = (BinderDBInfo) v.getTag();
                    // The reported position is the one captured when this row was bound.
                    onItemClickListener.onItemClick(holder.itemView, position);
                }
            }
        });
    }
}
