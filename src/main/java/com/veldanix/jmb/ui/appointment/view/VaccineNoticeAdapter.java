package com.veldanix.jmb.ui.appointment.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.vaccine.model.NextVaccineInfo;

import java.util.List;

/**
 * 接种须知列表：每种疫苗一行，显示疫苗名称及其须知（替代疫苗有自己的名称和须知时用替代疫苗的）。
 */
public class VaccineNoticeAdapter extends BaseAdapter {

    private final Context context;
    private final List<NextVaccineInfo> vaccines;

    public VaccineNoticeAdapter(Context context, List<NextVaccineInfo> vaccines) {
        this.context = context;
        this.vaccines = vaccines;
    }

    @Override
    public int getCount() {
        return vaccines == null ? 0 : vaccines.size();
    }

    @Override
    public Object getItem(int position) {
        return vaccines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.vaccine_notice_list_item, parent, false);
        }
        TextView nameView = convertView.findViewById(R.id.tv_vaccine_name);
        TextView noticeView = convertView.findViewById(R.id.tv_vaccine_notice);
        NextVaccineInfo info = vaccines.get(position);
        boolean replaced = !TextUtils.isEmpty(info.getReplace_vaccine_name());
        nameView.setText(replaced ? info.getReplace_vaccine_name() : info.getVaccine_name());
        String notice = replaced ? info.getReplace_msg() : info.getMsg();
        noticeView.setText(TextUtils.isEmpty(notice) ? "" : Html.fromHtml(notice));
        noticeView.setVisibility(TextUtils.isEmpty(notice) ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
