/*
 * Lists vaccine products by name, each row giving access to that product's notices. A product with
 * no notices shows a placeholder text, one notice shows a single details link, and several notices
 * show one tappable type name per notice inside a sub-container. Every link opens
 * KnowledgeActivity with the notice content, a title and this adapter's tag as extras. setData
 * replaces the list and refreshes the rows.
 */
package com.veldanix.jmb.ui.main.informed.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.inform.model.BactInfo;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;

import java.util.List;

public class VaccineInformAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<BactInfo> bactList;
	/**
	 * Sent as the from_where extra with every opened notice.
	 */
	private final String tag = "VaccineInformAdapter";

	public VaccineInformAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * May be given null, in which case getCount reports zero rows.
	 */
	public void setData(List<BactInfo> bactList) {
		this.bactList = bactList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (bactList != null) {
			return bactList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return getBactInfo(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public BactInfo getBactInfo(int position) {
		return bactList.get(position);
	}

	class VaccineViewHolder {
		public TextView nameView;
		public TextView detailView;
		public LinearLayout subContainer;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		VaccineViewHolder holder = null;
		// A recycled row keeps its holder in the view tag; only a new row is inflated and has its
		// views looked up.
		if (convertView == null) {
			holder = new VaccineViewHolder();
			convertView = inflater.inflate(R.layout.vaccine_inform_item_layout, parent, false);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_vaccine_name);
			holder.detailView = (TextView) convertView.findViewById(R.id.tv_xq);
			holder.subContainer = (LinearLayout) convertView.findViewById(R.id.ll_child_adult);
			convertView.setTag(holder);
		} else {
			holder = (VaccineViewHolder) convertView.getTag();
		}

		BactInfo item = getBactInfo(position);
		holder.nameView.setText(item.getProduct_name());
		final List<BactInfo.NoticeInfo> notices = item.getNotices_list();
		// Each of the three cases sets the visibility of both subContainer and detailView, because
		// a recycled row may still carry the visibility of a different case.
		if (notices == null || notices.size() == 0) {
			holder.subContainer.setVisibility(View.GONE);
			holder.detailView.setVisibility(View.VISIBLE);
			holder.detailView.setText("暂无数据");

		} else {
			if (notices.size() == 1) {
				holder.subContainer.setVisibility(View.GONE);
				holder.detailView.setVisibility(View.VISIBLE);
				holder.detailView.setText("查看详情");
				// The listener captures this row's notices list, so the single notice's content is
				// read at click time.
				holder.detailView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, KnowledgeActivity.class);
						intent.putExtra("load_data", notices.get(0).getContent());
						intent.putExtra("title", "详情介绍");
						intent.putExtra("from_where", tag);
						context.startActivity(intent);
					}
				});
			} else {
				holder.subContainer.setVisibility(View.VISIBLE);
				holder.detailView.setVisibility(View.GONE);
				// Any sub-items left from a recycled row are removed before this row's sub-items are
				// added.
				holder.subContainer.removeAllViews();
				if (holder.subContainer.getChildCount() < 2) {
					for (int i = 0; i < notices.size(); i++) {
						// Each sub-item is inflated fresh, since the container was just emptied
						// and earlier sub-views are not reused.
						View subView = inflater.inflate(R.layout.vaccine_inform_sub_item_layout, null);
						TextView textView = (TextView) subView.findViewById(R.id.tv_type_name);
						textView.setText(notices.get(i).getType_name());
						// The content is kept in the view's tag rather than captured, and the
						// click handler falls back to the placeholder text if the tag is null.
						textView.setTag(notices.get(i).getContent());
						textView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(context, KnowledgeActivity.class);
								intent.putExtra("load_data", view.getTag() != null ? view.getTag().toString() : "暂无数据");
								intent.putExtra("title", "详情介绍");
								intent.putExtra("from_where", tag);
								context.startActivity(intent);
							}
						});
						holder.subContainer.addView(subView);
					}
				}
			}
		}
		return convertView;
	}
}
