/*
 * Binds each ElmVaccineInfo to a question-and-answer row: the base adapter supplies a view holder
 * per position, and convert fills the question and answer TextViews from the item at that
 * position.
 */
package com.veldanix.jmb.ui.main.elm.view;

import android.content.Context;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.adapterview.AdapterItemListener;
import com.veldanix.jmb.framework.ui.base.adapterview.BaseListAdapter;
import com.veldanix.jmb.framework.ui.base.adapterview.CommonViewHolder;
import com.veldanix.jmb.logic.vaccine.model.ElmVaccineInfo;

import java.util.List;

/**
 * 二类疫苗常见问题列表：每条显示问题及解答。
 */
public class ElmListAdapter extends BaseListAdapter<ElmVaccineInfo> {

    public ElmListAdapter(Context context, List<ElmVaccineInfo> items, AdapterItemListener<ElmVaccineInfo> typeDelegate) {
        super(context, items, typeDelegate);
    }

    @Override
    protected void convert(CommonViewHolder viewHolder, int position) {
        ElmVaccineInfo info = getItem(position);
        TextView questionView = viewHolder.findView(R.id.tv_question);
        TextView answerView = viewHolder.findView(R.id.tv_answer);
        // A null item still writes empty text, so a recycled row never keeps the previous item's
        // question or answer.
        questionView.setText(info == null ? "" : info.getFaq_name());
        answerView.setText(info == null ? "" : info.getFaq_answer());
    }
}
