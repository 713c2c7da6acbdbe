/*
 * Binds a list of phone entries to list rows and keeps a checked flag for each entry in a map
 * keyed by phone id, or by number when the id is empty. The constructor and updatePhones write
 * that map, and getView reads it to set each row's check box. Callers can also swap in their own
 * list and map. The map is a static field, so every adapter instance and every outside caller
 * share one map, and each constructor call or setter replaces it.
 */
package com.veldanix.jmb.ui.main.dxdz.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.children.model.DxdzSMSInfo;
import com.veldanix.jmb.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

public class PhoneListAdapter extends BaseAdapter {
	private Context context;
	private List<DxdzSMSInfo.PhoneInfo> phones;
	private boolean selectable;// 是否可以选择
	public static HashMap<String, Boolean> checkedMap;// 保存选中状态的map
	private PhoneViewHolder holder;

	public PhoneListAdapter(Context context, List<DxdzSMSInfo.PhoneInfo> phones, boolean selectable) {
		this.context = context;
		this.phones = phones;
		this.selectable = selectable;
		// Every entry starts unchecked under its phone id, or its number when the id is empty.
		// Passing a null list throws here, because the loop reads its size.
		checkedMap = new HashMap<String, Boolean>();

		for (int i = 0; i < this.phones.size(); i++) {
			getCheckedMap().put(keyOf(this.phones.get(i)), false);
		}

	}

	/**
	 * New entries are stored checked, and all others unchecked, under their id, or their number
	 * when the id is empty. Keys already in the map are overwritten and never removed, so entries from the old
	 * list stay in the map.
	 */
	public void updatePhones(List<DxdzSMSInfo.PhoneInfo> phones) {
		this.phones = phones;
		for (int i = 0; i < this.phones.size(); i++) {
			if ("1".equals(this.phones.get(i).getIs_new())) {
				getCheckedMap().put(keyOf(this.phones.get(i)), true);
			} else {
				getCheckedMap().put(keyOf(this.phones.get(i)), false);
			}
		}

	}

	/**
	 * The single key rule for the map: the id whenever it is non-empty, even if a number is also
	 * set, and otherwise the number.
	 */
	private static String keyOf(DxdzSMSInfo.PhoneInfo phone) {
		return TextUtils.isEmpty(phone.getPhone_id()) ? phone.getPhone_num() : phone.getPhone_id();
	}

	/**
	 * Replaces only the list and leaves the checked map as it is, unlike updatePhones, which also
	 * writes a flag for each entry.
	 */
	public void setPhones(List<DxdzSMSInfo.PhoneInfo> phones) {
		this.phones = phones;
	}

	/**
	 * Assigning through this still writes the static field, so the given map becomes the one seen
	 * by every instance and by setCheckedMap callers.
	 */
	public void setPhonesAndChecked(List<DxdzSMSInfo.PhoneInfo> phones, HashMap<String, Boolean> checkedMap) {
		this.phones = phones;
		this.checkedMap = checkedMap;
	}

	@Override
	public int getCount() {
		if (phones != null && phones.size() > 0) {
			return phones.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the phone entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_phone_info_layout, null);
			holder = new PhoneViewHolder();
			holder.phoneText = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.enableDate = (TextView) convertView.findViewById(R.id.tv_enable_date);
			holder.newPhoneText = (TextView) convertView.findViewById(R.id.tv_new_phone);
			holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.btn_select);
			holder.imgTip = (ImageView) convertView.findViewById(R.id.img_tip);
			holder.dateView = (LinearLayout) convertView.findViewById(R.id.ll_date_view);
			holder.hasDateView = (LinearLayout) convertView.findViewById(R.id.has_date_view);
			holder.newAddView = (LinearLayout) convertView.findViewById(R.id.new_add_view);
			convertView.setTag(holder);
		} else {
			// holder is a field, so it points at whichever row was bound last and is only
			// meaningful within this call.
			holder = (PhoneViewHolder) convertView.getTag();
		}
		if ("1".equals(phones.get(position).getIs_new())) {
			holder.hasDateView.setVisibility(View.GONE);
			holder.newAddView.setVisibility(View.VISIBLE);
			holder.typeText.setVisibility(View.GONE);
			holder.imgTip.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.newPhoneText.setText(phones.get(position).getPhone_num());

		} else {
			holder.hasDateView.setVisibility(View.VISIBLE);
			holder.newAddView.setVisibility(View.GONE);
			holder.dateView.setVisibility(View.VISIBLE);
			holder.imgTip.setVisibility(View.GONE);
			holder.phoneText.setText(StringUtils.formatPhoneNumber(phones.get(position).getPhone_num()));
			String date = phones.get(position).getBook_date();
			String end_date = phones.get(position).getEnd_date();
			holder.enableDate.setText(end_date);
		}

		// Runs after the is_new block and can undo it. An entry with is_new "1" whose
		// is_can_refund is not "1" has its check box shown above and hidden again here.
		if ("1".equals(phones.get(position).getIs_can_refund())) {         // is_can_refund
			holder.typeText.setVisibility(View.GONE);
			holder.imgTip.setVisibility(View.GONE);
			if (selectable) {
				holder.checkBox.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(phones.get(position).getPhone_id())){
					// Same key rule as keyOf. The stored Boolean is unboxed into the check state.
					holder.checkBox.setChecked((boolean) getCheckedMap().get(phones.get(position).getPhone_num()));
				}else {
					holder.checkBox.setChecked((boolean) getCheckedMap().get(phones.get(position).getPhone_id()));
				}
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}
		} else {
			// pay_status "3" hides the date area and shows the in-refund label. Any other status
			// shows the date and the tip icon.
			if ("3".equals(phones.get(position).getPay_status())){
				holder.typeText.setVisibility(View.VISIBLE);
				holder.dateView.setVisibility(View.GONE);
				holder.imgTip.setVisibility(View.GONE);
				holder.typeText.setText("退款中");
			}else {
				holder.dateView.setVisibility(View.VISIBLE);
				holder.typeText.setVisibility(View.GONE);
				holder.imgTip.setVisibility(View.VISIBLE);
			}
			holder.checkBox.setVisibility(View.GONE);
		}
		return convertView;
	}

    public HashMap<String, Boolean> getCheckedMap() {
        return checkedMap;
    }

    /**
     * Static, so it replaces the map for all instances, including one created earlier.
     */
    public static void setCheckedMap(HashMap<String, Boolean> checkedMap) {
        PhoneListAdapter.checkedMap = checkedMap;
    }

    public static class PhoneViewHolder {
		private TextView phoneText;
		private TextView enableDate;
		private TextView newPhoneText;
		private TextView typeText;
		public CheckBox checkBox;
		public ImageView imgTip;
		private LinearLayout dateView;
		private LinearLayout hasDateView;
		private LinearLayout newAddView;
	}
}
