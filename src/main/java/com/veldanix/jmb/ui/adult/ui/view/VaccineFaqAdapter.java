package com.veldanix.jmb.ui.adult.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldanix.jmb.R;

import java.util.List;
import java.util.Map;

/**
 * 疫苗常见问题：每行一个问题（question）和回答（answer）。
 */
public class VaccineFaqAdapter extends BaseAdapter {

    private Context context;
    private List data;

    public VaccineFaqAdapter(Context context) {
        this.context = context;
    }

    public void setData(List data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adult_vaccine_faq_item_layout, parent, false);
        }
        TextView questionView = (TextView) convertView.findViewById(R.id.tv_question);
        TextView answerView = (TextView) convertView.findViewById(R.id.tv_answer);
        Object item = data.get(position);
        if (item instanceof Map) {
            Map map = (Map) item;
            questionView.setText(valueOf(map.get("question")));
            answerView.setText(valueOf(map.get("answer")));
        } else {
            questionView.setText(valueOf(item));
            answerView.setText("");
        }
        return convertView;
    }

    private static String valueOf(Object value) {
        return value == null ? "" : value.toString();
    }
}
