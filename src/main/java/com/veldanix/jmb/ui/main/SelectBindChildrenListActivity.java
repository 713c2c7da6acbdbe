/*
 * Lets the user pick one child from a list supplied by the caller and returns that child's code.
 * The list arrives as a parcelable array extra, and the adapter shows each child's name, birth
 * date and code. A tap puts the code in the result intent as child_code with RESULT_OK and closes
 * the screen.
 */
package com.veldanix.jmb.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.children.model.ChildrenInfo;

import java.util.List;

public class SelectBindChildrenListActivity extends BasicActivity implements AdapterView.OnItemClickListener{

    private ListView listView;
    private ChildrenListAdapter adapter;
    private List<ChildrenInfo> children;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bind_children_list_layout);
        initViews();
        initData();
        initListeners();
    }

    /**
     * No logic objects are registered; the screen only shows data from the intent.
     */
    @Override
    protected void initLogics() {

    }

    private void initViews(){
        listView = (ListView)findViewById(R.id.lv_children);
    }

    private void initData(){
        setTitleBar(true, "选择儿童", false);
        // The key must match the caller's, spelling included. A missing extra leaves children
        // null, which getCount treats as an empty list.
        children = getIntent().getParcelableArrayListExtra("chlidrenInfoList");
        adapter = new ChildrenListAdapter();
        listView.setAdapter(adapter);
    }

    private void initListeners(){
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // position indexes children directly because the adapter shows them in list order with no
        // header rows.
        intent.putExtra("child_code", children.get(position).getChild_code());
        setResult(RESULT_OK, intent);
        finish();
    }

    class ChildrenListAdapter extends BaseAdapter {

        /**
         * One holder field is shared across calls and reassigned on every getView, so it always
         * refers to the row being bound.
         */
        private ViewHolder holder;

        @Override
        public int getCount() {
            if (children == null)
                return 0;
            return children.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows are inflated and their text views cached in the tag. Recycled rows reuse
            // the cached views instead of calling findViewById again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SelectBindChildrenListActivity.this).inflate(R.layout.select_bind_children_list_item, null);

                holder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
                holder.birthDateView = (TextView)convertView.findViewById(R.id.tv_birth_date);
                holder.codeView = (TextView)convertView.findViewById(R.id.tv_child_code);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.nameView.setText(children.get(position).getChild_name());
            holder.birthDateView.setText(children.get(position).getChild_birth_date());
            holder.codeView.setText(children.get(position).getChild_code());
            return convertView;
        }
    }

    class ViewHolder {
        TextView nameView;
        TextView birthDateView;
        TextView codeView;
    }
}
