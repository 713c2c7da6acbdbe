/*
 * Binds each vaccine to a name and an HTML notice, and switches both to the replacement fields
 * whenever a replacement name is present.
 */
package com.veldanix.jmb.ui.appointment.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.HolderListAdapter;
import com.veldanix.jmb.logic.vaccine.model.NextVaccineInfo;

import java.util.List;

/**
 * 接种须知列表：每种疫苗一行，显示疫苗名称及其须知（替代疫苗有自己的名称和须知时用替代疫苗的）。
 */
public class VaccineNoticeAdapter extends HolderListAdapter<NextVaccineInfo, View> {

    public VaccineNoticeAdapter(Context context, List<NextVaccineInfo> vaccines) {
        super(context, vaccines, R.layout.vaccine_notice_list_item);
    }

    @Override
    protected void bind(View convertView, NextVaccineInfo info, int position) {
        TextView nameView = convertView.findViewById(R.id.tv_vaccine_name);
        TextView noticeView = convertView.findViewById(R.id.tv_vaccine_notice);
        boolean replaced = !TextUtils.isEmpty(info.getReplace_vaccine_name());
        nameView.setText(replaced ? info.getReplace_vaccine_name() : info.getVaccine_name());
        // The notice follows the same choice, so a replaced vaccine with no replace_msg shows no
        // notice even if msg is set.
        String notice = replaced ? info.getReplace_msg() : info.getMsg();
        noticeView.setText(TextUtils.isEmpty(notice) ? "" : Html.fromHtml(notice));
        // Rows without notice text hide the notice view instead of leaving an empty gap.
        noticeView.setVisibility(TextUtils.isEmpty(notice) ? View.GONE : View.VISIBLE);
    }
}
