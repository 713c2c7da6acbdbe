/*
 * Binds message rows with time, title and source, and switches each row between an unread dot and
 * a check box depending on an edit flag. Taps are passed to the item click listener from the base
 * adapter, together with the row position and the holder.
 */
package com.veldanix.jmb.ui.electronicjzz.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.electronicjzz.model.ElectronicJzzMessageInfo;

public class ElectronicJzzMessageAdapter extends CommonRecycleViewAdapter {

    /**
     * Off by default; when on, every row shows its check box and hides the unread dot.
     */
    private boolean editMode;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CommonViewHolder viewHolder = (CommonViewHolder) holder;
        bindItemView(viewHolder, position);
    }

    public ElectronicJzzMessageAdapter(Context context) {
        super(context, R.layout.item_electronic_jzz_msg_layout);
    }

    /**
     * Only rows bound after this call change; rows already on screen redraw only once the adapter
     * is notified.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public void bindItemView(CommonViewHolder holder, int position) {
        ElectronicJzzMessageInfo info = (ElectronicJzzMessageInfo) items.get(position);

        ImageView redDot = (ImageView) holder.getView(R.id.image_red_dot);
        CheckBox checkBox = (CheckBox) holder.getView(R.id.cb_msg);
        TextView timeTv = (TextView) holder.getView(R.id.text_msg_time);
        TextView titleTv = (TextView) holder.getView(R.id.text_msg_title);
        TextView fromTv = (TextView) holder.getView(R.id.text_msg_from);

        if (editMode) {
            redDot.setVisibility(View.INVISIBLE);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(info.isChecked());
        } else {
            // The dot is hidden only when isRead equals "1"; any other value, including null,
            // shows it.
            redDot.setVisibility(TextUtils.equals(info.getIsRead(), "1") ? View.INVISIBLE : View.VISIBLE);
            // INVISIBLE rather than GONE keeps the space of the dot and the check box, so the row
            // layout does not shift between modes.
            checkBox.setVisibility(View.INVISIBLE);
        }

        timeTv.setText(info.getTime());
        titleTv.setText(info.getTitle());
        // The source fills the placeholder in the format string resource.
        fromTv.setText(String.format(context.getString(R.string.electronic_jzz_message_from), info.getSource()));

        setOnClickListener3(holder, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The holder is put on the clicked view's tag so the listener can reach the
                    // row's views from the view it receives.
                    v.setTag(holder);
                    // The position is the one captured when this row was bound.
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
    }
}
