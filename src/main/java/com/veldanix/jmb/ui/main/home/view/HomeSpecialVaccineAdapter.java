/*
 * Lists up to four special vaccines for a child, each row showing the vaccine name. Tapping a row
 * opens FmyghVaccineListActivity with the child code and that vaccine's bactId. setSpecialVaccines
 * must run first, because it supplies both the list and the child code the clicks use.
 */
package com.veldanix.jmb.ui.main.home.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.framework.ui.base.recycleview.CommonRecycleViewAdapter;
import com.veldanix.jmb.logic.binder.model.NextJzInfo;
import com.veldanix.jmb.ui.appointment.specific.FmyghVaccineListActivity;

import java.util.List;

public class HomeSpecialVaccineAdapter extends CommonRecycleViewAdapter {

    private List<NextJzInfo.SpecialInfo> specialVaccines;

    private String childCode;

    public HomeSpecialVaccineAdapter(Context context, int itemLayoutResId) {
        super(context, itemLayoutResId);
    }

    public void setSpecialVaccines(List<NextJzInfo.SpecialInfo> specialVaccines, String childCode) {
        // A null list is ignored: the previous list and child code stay in place and no refresh is
        // sent.
        if(specialVaccines == null)
            return;
        this.specialVaccines = specialVaccines;
        this.childCode = childCode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if(specialVaccines == null) return 0;
        // Rows are capped at four, so a list of six binds only indices 0 to 3.
        if(specialVaccines.size() > 4) {
            return 4;
        }else {
            return specialVaccines.size();
        }
    }

    public NextJzInfo.SpecialInfo getSpecialAt (int position) {
        return specialVaccines.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getSpecialAt(position);
    }

    @Override
    public void bindItemView(CommonViewHolder holder, int position) {
        TextView tv_special_vaccine_desc = holder.getView(R.id.tv_special_vaccine_name);
        tv_special_vaccine_desc.setText(getSpecialAt(position).getVaccineName());
        setTagAndClickListener(holder, position, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the clicked view's tag and indexes the full list held
                // here.
                int pos = (int) v.getTag();
                NextJzInfo.SpecialInfo at = specialVaccines.get(pos);
                Intent intent = new Intent(context, FmyghVaccineListActivity.class);
                intent.putExtra("child_code", childCode);
                intent.putExtra("bactIdFromHome", at.getBactId());
                context.startActivity(intent);
            }
        });
    }
}
