/*
 * Acts as one page of the consent screen. It shows a list of BactInfo.Bact rows, whose contents
 * the hosting activity pushes in through setBacts, and a tap on a row opens
 * InformedConsentDetailActivity for that row. Views and the adapter are created in
 * onActivityCreated, and setBacts depends on that adapter already existing.
 */
package com.veldanix.jmb.ui.main.informed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.inform.model.BactInfo;
import com.veldanix.jmb.ui.main.informed.view.BactInformAdapter;

import java.util.ArrayList;
import java.util.List;

public class TypeVaccineFragment extends BasicFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private BactInformAdapter adapter;
    private TextView emptyView;
    /**
     * Starts empty and is replaced rather than copied by setBacts; onItemClick reads rows from it
     * by position.
     */
    private List<BactInfo.Bact> bacts = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_inform_vaccine_layout, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        initAdapter();
        setListeners();
    }

    private void bindViews() {
        emptyView = (TextView) rootView.findViewById(R.id.staytime_message_text);
        listView = (ListView) rootView.findViewById(R.id.message_list);
    }

    private void initAdapter() {
        adapter = new BactInformAdapter(getActivity(), bacts);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
    }

    private void setListeners() {
        listView.setOnItemClickListener(this);
    }


    public void setBacts(List<BactInfo.Bact> bacts) {
        // Both the field and the adapter get the same new list, so click positions line up with
        // the rows shown.
        this.bacts = bacts;
        adapter.setBacts(bacts);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), InformedConsentDetailActivity.class);
        // Passes the row's id and name; the detail screen uses the name as its title and falls
        // back to a default when the name is empty.
        intent.putExtra("bact_id", bacts.get(position).getBact_id());
        intent.putExtra("title", bacts.get(position).getBact_name());
        startActivity(intent);
    }

}
