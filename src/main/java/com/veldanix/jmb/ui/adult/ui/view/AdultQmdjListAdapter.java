/*
 * Binds one of two item types into the row layout, chosen per item at bind time. A registration
 * record gets a status label and an optional reminder. A registrant gets a masked id number and a
 * delete button. For ListView use, getView inflates and binds rows, and listObservers exposes the
 * observable that relays data changes. Removing a registrant asks an AdultQmdjActivity host to
 * recompute its total price.
 */
package com.veldanix.jmb.ui.adult.ui.view;

import android.content.Context;
import android.database.DataSetObservable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerListAdapter;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.adult.model.AdultBactDjList;
import com.veldanix.jmb.logic.adult.model.AdultBactPriceInfo;
import com.veldanix.jmb.ui.adult.ui.AdultQmdjActivity;

import java.util.List;

/**
 * 缺苗登记列表适配器，可用于 RecyclerView 和 ListView：
 * 登记单列表（AdultBactDjList，每行一张登记单）和缺苗登记页面的登记人列表（BactAdultInfo，可移除）。
 */
public class AdultQmdjListAdapter<T> extends CommonRecycleViewAdapter<T> implements RecyclerListAdapter {

    private final int itemLayoutId;
    /**
     * Made by RecyclerListAdapter.forwardChanges from this adapter and returned by listObservers,
     * the object a ListView watches for data changes.
     */
    private final DataSetObservable dataSetObservable = RecyclerListAdapter.forwardChanges(this);

    public AdultQmdjListAdapter(Context context, int layoutId) {
        super(context, layoutId);
        this.itemLayoutId = layoutId;
    }

    @Override
    public DataSetObservable listObservers() {
        return dataSetObservable;
    }

    public List<T> getDataList() {
        return getItems();
    }

    public void setDataList(List<T> dataList) {
        setItems(dataList);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids shift when an item is removed.
        return position;
    }

    @Override
    public void bindData(CommonViewHolder holder, final int position) {
        T item = getItem(position);
        // Items of any other type leave the row unbound.
        if (item instanceof AdultBactDjList) {
            bindRegister(holder, (AdultBactDjList) item);
        } else if (item instanceof AdultBactPriceInfo.BactAdultInfo) {
            bindAdult(holder, (AdultBactPriceInfo.BactAdultInfo) item, position);
        }
    }

    private void bindRegister(CommonViewHolder holder, AdultBactDjList info) {
        setText(holder, R.id.tv_bact_name, info.getBactName());
        setText(holder, R.id.tv_adult_name, info.getAdultName());
        setText(holder, R.id.tv_station_name, info.getStationName());
        setText(holder, R.id.tv_create_time, info.getCreateTime());
        setText(holder, R.id.tv_status, getStatusText(info.getFlag()));
        // The reminder view is optional in the layout; when present, it hides for a null or empty
        // message.
        TextView remind = holder.findView(R.id.tv_remind_msg);
        if (remind != null) {
            remind.setVisibility(TextUtils.isEmpty(info.getRemindMsg()) ? View.GONE : View.VISIBLE);
            remind.setText(info.getRemindMsg());
        }
    }

    /**
     * Maps flags "0" to "4" to pending restock, bookable, booked, cancelled and expired; null or
     * any other value gives an empty label.
     */
    private String getStatusText(String flag) {
        if ("0".equals(flag)) {
            return "等补苗";
        } else if ("1".equals(flag)) {
            return "可预订";
        } else if ("2".equals(flag)) {
            return "已预订";
        } else if ("3".equals(flag)) {
            return "已取消";
        } else if ("4".equals(flag)) {
            return "已失效";
        }
        return "";
    }

    private void bindAdult(CommonViewHolder holder, AdultBactPriceInfo.BactAdultInfo info, final int position) {
        setText(holder, R.id.tv_adult_name, info.getAudltName());
        setText(holder, R.id.tv_idcard, hideIdCard(info.getAdultCid()));
        View delete = holder.findView(R.id.img_delete);
        if (delete != null) {
            // 至少保留一位登记人
            delete.setVisibility(getItemCount() > 1 ? View.VISIBLE : View.GONE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position was captured when the row was bound, so it is checked again.
                    // With one item left nothing is removed, and a stale position at or beyond the
                    // current count is ignored, for example 2 after the list has shrunk to 2
                    // items.
                    if (getItemCount() <= 1 || position >= getItemCount()) {
                        return;
                    }
                    removeItem(position);
                    notifyDataSetChanged();
                    // Only an AdultQmdjActivity host has its total refreshed; any other context
                    // just sees the shorter list.
                    if (context instanceof AdultQmdjActivity) {
                        ((AdultQmdjActivity) context).refreshTotalPrice();
                    }
                }
            });
        }
    }

    /** 身份证号只显示前 6 位和后 4 位 */
    private String hideIdCard(String cid) {
        // Null and ids of 10 characters or fewer are returned unchanged, since keeping 6 leading
        // and 4 trailing characters would hide nothing.
        if (cid == null || cid.length() <= 10) {
            return cid;
        }
        StringBuilder builder = new StringBuilder(cid.substring(0, 6));
        // Masks every character between the kept parts, so an 18-character id keeps its first 6,
        // gets 8 stars and keeps its last 4.
        for (int i = 6; i < cid.length() - 4; i++) {
            builder.append('*');
        }
        builder.append(cid.substring(cid.length() - 4));
        return builder.toString();
    }

    private void setText(CommonViewHolder holder, int viewId, String text) {
        TextView textView = holder.findView(viewId);
        if (textView != null) {
            // Null text shows blank, and an id that the layout lacks is skipped.
            textView.setText(text == null ? "" : text);
        }
    }

    //------------------------------ ListView ------------------------------

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder;
        if (convertView == null) {
            // Inflated from the adapter's layout without attaching, so the ListView attaches it.
            // The holder is stored in the view's tag and reused when the row is recycled.
            convertView = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
            holder = new CommonViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CommonViewHolder) convertView.getTag();
        }
        bindItemView(holder, position);
        return convertView;
    }
}
