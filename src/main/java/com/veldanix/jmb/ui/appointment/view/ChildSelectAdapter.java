package com.veldanix.jmb.ui.appointment.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.children.model.ChildrenDBInfo;

import java.util.List;

/**
 * 受种者选择列表：显示各受种者姓名，选中的一行以选中状态显示。
 */
public class ChildSelectAdapter extends BaseAdapter {

    private final Context context;
    private List<ChildrenDBInfo> children;
    private int selectedPosition;

    public ChildSelectAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ChildrenDBInfo> children) {
        this.children = children;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getItem(int position) {
        return children.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.child_select_list_item, parent, false);
        }
        TextView nameView = convertView.findViewById(R.id.tv_child_name);
        nameView.setText(children.get(position).getChild_name());
        nameView.setSelected(position == selectedPosition);
        return convertView;
    }
}
