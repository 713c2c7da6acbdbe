/*
 * Lists one vaccine's doses for a person. start packs the vaccine name, vaccine id, person code
 * and index into the intent, and initData reads them back with the same keys. The activity then
 * shows the name right away and queries ElectronicJzzLogic for that person's vaccine record. The
 * reply comes back through dispatchMessage as message 2618, which fills the child details and the
 * dose list adapter, or message 2619, which shows the error tip.
 */
package com.veldanix.jmb.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicCommonActivity;
import com.veldanix.jmb.framework.ui.base.recycleview.SpaceItemDecoration;
import com.veldanix.jmb.logic.electronicjzz.ElectronicJzzLogic;
import com.veldanix.jmb.logic.electronicjzz.model.ElectronicJzzVaccineInfo;
import com.veldanix.jmb.ui.main.view.JzzVaccineAdapter;
import com.veldanix.jmb.utils.AppUtils;
import com.veldanix.jmb.utils.StringUtils;

public class VaccinationInformationActivity extends BasicCommonActivity {
    private TextView tvVaccineName;
    private TextView tvChildName;
    private TextView tvIdCard;
    private TextView tvFailTip;
    private RecyclerView rvVaccineList;


    private ElectronicJzzLogic logic;

    /**
     * These keys are shared by start and initData; changing one on only one side breaks the
     * handoff.
     */
    private static final String PERSON_CODE = "personCode";
    private static final String BACT_NAME = "bactName";
    private static final String BACT_ID = "bactId";
    private static final String INDEX = "index";

    /**
     * The empty defaults are overwritten in initData by getStringExtra, which returns null for any
     * extra the caller left out.
     */
    private String personCode = "";
    private String bactName = "";
    private String bactId = "";
    private String index = "";

    private SpaceItemDecoration spaceDecoration;
    private JzzVaccineAdapter vaccineAdapter;

    /**
     * Entry point for opening this screen; it puts all four values into the intent under the keys
     * above.
     */
    public static void start(Context context, String bactName, String bactId, String personCode, String index) {
        Intent intent = new Intent(context, VaccinationInformationActivity.class);
        intent.putExtra(BACT_NAME, bactName);
        intent.putExtra(BACT_ID, bactId);
        intent.putExtra(PERSON_CODE, personCode);
        intent.putExtra(INDEX, index);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        super.initView();
        logic = new ElectronicJzzLogic();
        logic.bind(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vaccine_info_view);
        bindViews();
        initData();
        initListeners();
    }

    private void bindViews() {
        tvVaccineName = findViewById(R.id.tv_vaccine_name);
        tvChildName = findViewById(R.id.tv_child_name);
        tvIdCard = findViewById(R.id.tv_id_card);
        tvFailTip = findViewById(R.id.tv_fail_pg_tip);
        rvVaccineList = findViewById(R.id.rv_vaccine_list);

    }

    private void initData() {
        setTitleBar(true, getString(R.string.electronic_jzz_vaccine_info), false);

        bactId = getIntent().getStringExtra(BACT_ID);
        bactName = getIntent().getStringExtra(BACT_NAME);
        personCode = getIntent().getStringExtra(PERSON_CODE);
        index = getIntent().getStringExtra(INDEX);

        tvVaccineName.setText(bactName);

        // The decoration is created once per activity instance, but addItemDecoration runs on
        // every initData call, so each call adds it to the list again.
        if (spaceDecoration == null) {
            spaceDecoration = new SpaceItemDecoration(0, AppUtils.dpToPx(this, 12f));
        }
        rvVaccineList.addItemDecoration(spaceDecoration);
        vaccineAdapter = new JzzVaccineAdapter(this);
        rvVaccineList.setLayoutManager(new LinearLayoutManager(this));
        rvVaccineList.setAdapter(vaccineAdapter);

        // The query starts only after the adapter is attached, so the reply always has a list to
        // fill.
        loadData();
    }

    private void initListeners() {

    }

    private void loadData() {
        // All three identifiers go to the query as received, null included.
        logic.queryVaccine(personCode, bactId, index);
    }

    @Override
    public void onClickEffective(View v) {
        super.onClickEffective(v);
        switch (v.getId()) {
            case R.id.loading_view:
                loadData();
                break;
        }
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            // Vaccine reply. A null payload shows the empty tip and keeps the loading view open;
            // otherwise the masked name, card number and remark are set and the adapter's items
            // are replaced.
            case 2618:
                ElectronicJzzVaccineInfo info = (ElectronicJzzVaccineInfo) msg.obj;
                if (info == null) {
                    showErrorTip(getString(R.string.common_empty_tip));
                    return;
                }
                tvChildName.setText(StringUtils.maskName(info.getName()));
                tvIdCard.setText(info.getCid());
                tvFailTip.setText(info.getRemark());

                vaccineAdapter.setItems(info.getVaccineList());
                vaccineAdapter.notifyDataSetChanged();
                closeLoadingView();
                break;
            // Error reply: its message is shown through the error tip, and the list keeps whatever
            // it showed before.
            case 2619:
                showErrorTip(getErrorMessage(msg.obj));
                break;
        }
    }
}
