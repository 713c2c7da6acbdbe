/*
 * Shows a searchable list of base data items, lets the user pick one and returns that pick to the
 * caller. PersonLogic queries the items when the page opens and again when the loading view is
 * tapped. The reply arrives in dispatchMessage, which preselects the item whose code matches the
 * disease_code extra and fills the adapter. Search filters the last loaded list by name. Tapping
 * an item or the title bar's left button ends the page with the adapter's selected item under
 * selectItem.
 */
package com.veldanix.jmb.ui.bind;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.person.PersonLogic;
import com.veldanix.jmb.logic.person.model.BaseDataTypeBean;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.bind.view.AdultMxbAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseDiseaseListActivity extends AdultBaseActivity {

    private RecyclerView recyclerView;
    private AdultMxbAdapter adapter;
    private PersonLogic personLogic;
    private EditText searchEdit;
    private TextView searchButton;

    /**
     * Holds the last list from a successful query and starts empty, so a search before the reply
     * arrives shows the empty view.
     */
    private List<BaseDataTypeBean> dataList = new ArrayList<>();
    /**
     * Holds the code from the disease_code extra, used to preselect a matching entry; it is null
     * when the caller passes no such extra.
     */
    private String diseaseCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adult_mxb_list_layout);
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.rv_base_disease);
        searchEdit = findViewById(R.id.et_search_content);
        searchButton = findViewById(R.id.tv_search_btn);
    }

    private void initData() {
        setTitleBar(true, "选择基础疾病", false);
        diseaseCode = getIntent().getStringExtra("disease_code");

        adapter = new AdultMxbAdapter();
        recyclerView.setAdapter(adapter);
        // personLogic is only assigned in initLogic, so this load needs initLogic to have run
        // before onCreate reaches initData.
        loadBaseData();
    }

    private void bindListeners() {
        searchButton.setOnClickListener(this);
        // An item tap ends the page at once: the position is marked in the adapter, then a click
        // on the title bar's left button is simulated so the selection goes back through that
        // button's path.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            this.adapter.selectItem(position);
            titleLeftButton.performClick();
        });
    }


    private void loadBaseData() {
        // The query arguments are fixed, and the reply comes back as a getBaseDataTypeListUrl
        // success or failure message.
        personLogic.queryBaseDataTypes("16", "0");
    }

    @Override
    public void onClick(View v) {
        // This page's own cases run first, and super.onClick runs after them for every view, even
        // after finish has been called for the left title button.
        switch (v.getId()) {
            case R.id.loading_view:
                loadBaseData();
                break;
            case R.id.title_left_btn:
                // setResult is called before finish so the caller receives RESULT_OK with the
                // adapter's current selection.
                Intent intent = new Intent();
                intent.putExtra("selectItem", adapter.getSelectedItem());
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_search_btn:
                String keyword = searchEdit.getText().toString().trim();
                List<BaseDataTypeBean> sourceList = filterByName(keyword);
                // When nothing matches, a fresh empty list and the shared empty layout replace the
                // old rows. A blank keyword shows the whole loaded list again, because
                // filterByName returns it unchanged.
                if (sourceList.isEmpty()) {
                    adapter.setList(new ArrayList<>());
                    adapter.setEmptyView(R.layout.common_listview_empty_view);
                } else {
                    adapter.setList(sourceList);
                }
                break;
        }
        super.onClick(v);
    }

    @Override
    protected void initLogic() {
        personLogic = new PersonLogic();
        personLogic.attach(getHandler(), getLifecycle());
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            case R.id.getBaseDataTypeListUrl_action_success:
                // A null payload is replaced with an empty list, so the size check below shows the
                // no-data tip and leaves the loading view open.
                dataList = (List<BaseDataTypeBean>) msg.obj;
                if (dataList == null) {
                    dataList = new ArrayList<>();
                }
                if (dataList == null || dataList.size() == 0) {
                    showErrorTip("暂无数据");
                    break;
                }
                closeLoadingView();
                // Only the first item whose code equals diseaseCode is marked, because the loop
                // breaks there; nothing is marked when diseaseCode is null or empty. For example,
                // diseaseCode "A2" with codes A1, A2 and A3 marks index 1.
                for (int i = 0; i < dataList.size(); i++) {
                    if (!TextUtils.isEmpty(diseaseCode) && diseaseCode.equals(dataList.get(i).getCode())) {
                        dataList.get(i).setSelected(true);
                        break;
                    }
                }
                adapter.setList(dataList);
                break;
            case R.id.getBaseDataTypeListUrl_action_failure:
                // The failure payload's text is shown as it is, and a fixed message is used when
                // there is no payload.
                String errorMsg = msg.obj != null ? msg.obj.toString() : "获取数据失败";
                showErrorTip(errorMsg);
                break;
        }
    }

    /**
     * Matches item names by case-sensitive substring. A blank keyword returns dataList itself
     * rather than a copy; otherwise a new list keeps the original order. For names "abcd", "xbc"
     * and "xyz", the keyword "bc" returns the first two.
     */
    private List<BaseDataTypeBean> filterByName(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return dataList;
        }

        List<BaseDataTypeBean> result = new ArrayList<>();
        for (BaseDataTypeBean bean : dataList) {
            if (bean.getName().contains(keyword)) {
                result.add(bean);
            }
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
