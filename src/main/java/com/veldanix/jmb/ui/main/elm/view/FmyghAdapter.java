/*
 * Binds each list row to an age group: its age name, a dash line, and a column of vaccine views
 * built by hand in a LinearLayout. bindItemView measures the top icon once and uses that width to
 * offset the dash line and the vaccine column. addSubItemListView rebuilds the column on every
 * bind. Tapping a vaccine opens NewElmTgActivity with its code, which requires the context to be a
 * FmyghVaccineListActivity.
 */
package com.veldanix.jmb.ui.main.elm.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.DensityUtil2;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.vaccine.model.ElmBactNewInfo;
import com.veldanix.jmb.ui.main.elm.activity.FmyghVaccineListActivity;
import com.veldanix.jmb.ui.main.elm.activity.NewElmTgActivity;

import java.util.List;

public class FmyghAdapter extends CommonRecycleViewAdapter{
	private Context context;

	/**
	 * Icon width in px, shared by all rows; 0 until measured.
	 */
	private int iconWidth;
	public FmyghAdapter(Context context, int layoutResId) {
		super(context, layoutResId);
		this.context = context;
		
	}

	@Override
	public void bindItemView(CommonViewHolder holder, int position) {
		// Items must be AgeVaccInfo, or this cast throws.
		ElmBactNewInfo.AgeVaccInfo itemData = (ElmBactNewInfo.AgeVaccInfo) getItem(position);

		ImageView img_top = holder.getView(R.id.img_top);
		DashLineView dashLineView = holder.getView(R.id.dash_line_view);
		TextView tvAgeStart = holder.getView(R.id.tv_age_start);
		LinearLayout llVaccineList = holder.getView(R.id.ll_vaccine_container);
		
		tvAgeStart.setText(itemData.getAgeName());
		
		// Measured on the first bind and reused; it is measured again while it still reads 0.
		if(iconWidth == 0){
			iconWidth = DensityUtil2.getViewWidth(img_top);
		}
		
		addSubItemListView(itemData.getVaccList(),llVaccineList);
		
		
		LinearLayout.LayoutParams dashLineLayoutParams = (LinearLayout.LayoutParams) dashLineView.getLayoutParams();
		// Margin is half of the icon width minus 1dp. With a 40px icon and 1dp = 2px it is 19px.
		dashLineLayoutParams.leftMargin = (iconWidth-DensityUtil2.dip2px(context, 1.0F))/2;
		
		LinearLayout.LayoutParams vaccineListLayoutParams = (LinearLayout.LayoutParams) llVaccineList.getLayoutParams();
		// The vaccine column starts half an icon plus 10dp from the left.
		vaccineListLayoutParams.leftMargin = iconWidth/2+DensityUtil2.dip2px(context, 10.0F);
		
	}
	
	private void addSubItemListView(List<ElmBactNewInfo.AgeVaccInfo.VaccInfo> vacctList,LinearLayout llvacctList){
		
		// A recycled holder still has the previous item's children, so they are cleared first.
		llvacctList.removeAllViews();
		
		for(int i=0;i<vacctList.size();i++){
			View subItemView = LayoutInflater.from(context).inflate(R.layout.activity_fmygh_list_sub_item_layout, null);

			TextView tv_vaccine_name = (TextView) subItemView.findViewById(R.id.tv_vaccine_name);
			TextView tv_condition = (TextView)subItemView.findViewById(R.id.tv_condition);
			TextView tv_reason = (TextView) subItemView.findViewById(R.id.tv_reason);

			tv_vaccine_name.setText(vacctList.get(i).getVaccineName());
			tv_condition.setText(vacctList.get(i).getShotAges());
			// The reason line is hidden when the message is null or empty.
			if(TextUtils.isEmpty(vacctList.get(i).getMsg())){
				tv_reason.setVisibility(View.GONE);
			}else{
				tv_reason.setVisibility(View.VISIBLE);
			 	tv_reason.setText(vacctList.get(i).getMsg());
			}
			
			// Each sub-item after the first gets a 10dp top margin.
			if(i!=0){
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.topMargin = DensityUtil2.dip2px(context, 10.0F);
				subItemView.setLayoutParams(layoutParams);
			}

			// The tag carries the VaccInfo, so the shared click code reads the item that was
			// tapped.
			subItemView.setTag(vacctList.get(i));
			subItemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ElmBactNewInfo.AgeVaccInfo.VaccInfo vaccInfo = (ElmBactNewInfo.AgeVaccInfo.VaccInfo) v.getTag();
					// Takes the activity's launch intent, extras included, points it at
					// NewElmTgActivity and adds vaccine_code.
					Intent intent = ((FmyghVaccineListActivity) context).getIntent();
					intent.setClass(context,NewElmTgActivity.class);
					intent.putExtra("vaccine_code", vaccInfo.getVaccineCode());
					context.startActivity(intent);
				}
			});

			llvacctList.addView(subItemView);
		}

	}
	
}
