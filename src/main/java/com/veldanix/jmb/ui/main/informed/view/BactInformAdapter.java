/*
 * Binds a list of BactInfo.Bact items to single-line rows, each showing the item's name in black
 * with a vaccine icon on its left. setBacts can swap the list afterwards.
 */
package com.veldanix.jmb.ui.main.informed.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.inform.model.BactInfo;

import java.util.List;

public class BactInformAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	/**
	 * May be null: getCount then reports zero rows, while getItem and getView index the list
	 * directly.
	 */
	private List<BactInfo.Bact> bacts;


	public BactInformAdapter(Context context,List<BactInfo.Bact> bacts) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.bacts = bacts;
	}

	class BactViewHolder {
		public TextView nameView;
	}


	@Override
	public int getCount() {
		if (bacts != null)
			return bacts.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return bacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BactViewHolder holder = null;
		// Rows are recycled: a new row is inflated and its TextView cached in a holder stored as
		// the view tag, and a reused row gets its holder back from that tag.
		if (convertView == null) {
			holder = new BactViewHolder();
			convertView = inflater.inflate(R.layout.activity_select_inoculation_point_item, parent, false);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_point_name);
			convertView.setTag(holder);
		} else {
			holder = (BactViewHolder) convertView.getTag();
		}

		holder.nameView.setText(bacts.get(position).getBact_name());
		holder.nameView.setTextColor(Color.parseColor("#000000"));
		Drawable drawable = context.getResources().getDrawable(R.drawable.icon_inform_vaccine);
		// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to its
		// minimum size first; with empty bounds the icon would not show.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		holder.nameView.setCompoundDrawables(drawable, null, null, null);
		holder.nameView.setCompoundDrawablePadding(10);
		return convertView;
	}

	/**
	 * Only replaces the reference; rows refresh only after the caller invokes
	 * notifyDataSetChanged.
	 */
	public void setBacts(List<BactInfo.Bact> bacts) {
		this.bacts = bacts;
	}

}
