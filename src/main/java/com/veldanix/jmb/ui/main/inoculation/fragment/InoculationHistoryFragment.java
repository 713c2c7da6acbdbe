/*
 * Shows one person's vaccination records of one type code in a list, and opens detail views for
 * single records. The list query goes through the host NewInoculationInfoActivity's vaccineLogic,
 * and showHistory takes the returned list into records and the adapter; later queries are skipped
 * once records holds data. Tapping a row fetches the vaccine introduction through this fragment's
 * own vaccineLogic, with success (2032) and failure (2033) read in handleStateMessage. Tapping a
 * batch opens a dialog built from the record alone. initLogic must run before a row tap, since
 * onItemClick uses the vaccineLogic it creates.
 */
package com.veldanix.jmb.ui.main.inoculation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.vaccine.logic.VaccineLogic;
import com.veldanix.jmb.logic.vaccine.model.VaccineHistoryInfo;
import com.veldanix.jmb.logic.vaccine.model.VaccineInfo;
import com.veldanix.jmb.ui.main.inoculation.NewInoculationInfoActivity;
import com.veldanix.jmb.ui.main.inoculation.view.VaccineActionListener;
import com.veldanix.jmb.ui.main.inoculation.view.VaccineHistoryAdapter;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.utils.Base64Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 接种史界面
 */
public class InoculationHistoryFragment extends BasicFragment
        implements VaccineActionListener {

    private ListView historyList;
    private VaccineHistoryAdapter historyAdapter;
    /**
     * Starts empty, and the emptiness checks in loadHistoryFor and loadHistoryIfEmpty rely on
     * that; showHistory replaces it with a non-empty received list, after which those methods stop
     * querying.
     */
    private List<VaccineHistoryInfo> records = new ArrayList<>();
    public VaccineLogic vaccineLogic;
    /**
     * Type code sent with history queries; loadHistoryFor overwrites it, so the value given at
     * construction only matters until the first such call.
     */
    private String typeCode = "";
    /**
     * Person code used by the loading-view retry and by row taps; it stays null until
     * loadHistoryFor stores one.
     */
    private String personId;

    /**
     * A fragment built through this constructor, including one Android recreates itself, has an
     * empty type code until loadHistoryFor sets one.
     */
    public InoculationHistoryFragment() {
        this("");
    }

    public InoculationHistoryFragment(String typeCode) {
        super();
        this.typeCode = typeCode;
    }

    @Override
    protected void initLogic() {
        // Ties this fragment's own logic instance to its handler and lifecycle; it serves the
        // row-tap detail query, while list queries use the host activity's logic.
        vaccineLogic = new VaccineLogic();
        vaccineLogic.register(this.getHandler(), this.getLifecycle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateRootView(inflater, container, R.layout.fragment_bacteria_history_all, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initAdapter();
        bindAdapter();
    }

    private void initViews() {
        historyList = rootView.findViewById(R.id.history_list);
    }


    /**
     * 初始化Adapter
     */
    private void initAdapter() {

        historyAdapter = new VaccineHistoryAdapter(hostActivity, records);
        historyList.setAdapter(historyAdapter);
        // Starts the first load as soon as the list is bound, using the host's childCode and this
        // page's type code; outside a NewInoculationInfoActivity nothing is queried.
        if (hostActivity instanceof NewInoculationInfoActivity) {
            loadHistoryFor(((NewInoculationInfoActivity) hostActivity).childCode, typeCode);
        }
    }

    /**
     * 绑定Adapter
     */
    private void bindAdapter() {
        historyAdapter.setListener(this);
    }

    /**
     * 列表为空时按接种者和类型加载接种史
     */
    public void loadHistoryFor(String personId, String typeCode) {
        this.personId = personId;
        this.typeCode=typeCode;
        // The fields above are stored even when the query is skipped, so a later retry uses the
        // latest values. Example: after showHistory received three records, a call from a tab
        // switch only updates the fields; after an empty result, records is still empty, so the
        // next call queries again.
        if (null == records || records.size() == 0) {
            if (hostActivity instanceof NewInoculationInfoActivity) {
                ((NewInoculationInfoActivity) hostActivity).vaccineLogic.queryHistory(personId,this.typeCode);
            }
        }
    }

    /**
     * 加载接种史
     */
    public void loadHistoryIfEmpty() {
        // Asks the host for the whole history of its childCode instead of one type code, under the
        // same empty-list rule as loadHistoryFor.
        if (null == records || records.size() == 0) {
            if (hostActivity instanceof NewInoculationInfoActivity) {
                ((NewInoculationInfoActivity) hostActivity).vaccineLogic.queryAllHistory(((NewInoculationInfoActivity) hostActivity).childCode);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // A retry from the loading view re-sends the typed query with the stored personId and
            // typeCode and skips the empty-list check.
            case R.id.loading_view: {
                if (hostActivity instanceof NewInoculationInfoActivity) {
                    ((NewInoculationInfoActivity) hostActivity).vaccineLogic.queryHistory(personId,this.typeCode);
                }
                break;
            }
        }
    }

    /**
     * 展示接种史列表
     *
     * @param historyInfoList 我的接种列表信息
     */
    public void showHistory(List<VaccineHistoryInfo> historyInfoList) {
        // A null or empty list shows the failure view with a no-records message and leaves records
        // untouched, so a later loadHistoryFor still queries.
        if (null == historyInfoList || historyInfoList.size() == 0) {
            showLoadFailed("未查到接种记录信息");
        } else {
            hideLoading();
            // Both records and the adapter get the received list, keeping the emptiness check in
            // step with what is displayed.
            records = historyInfoList;
            historyAdapter.setVaccineList(historyInfoList);
            historyAdapter.notifyDataSetChanged();
        }

    }


    /**
     * 展示历史信息加载失败提示
     */
    public void showError(String msg) {
        showLoadFailed(msg);
    }

    /**
     * 显示疫苗介绍dialog
     */
    public void showVaccineDetail(VaccineInfo vaccineInfo) {

        final CommonDialog infoDialog = new CommonDialog(hostActivity, R.style.adult_dialog);

        infoDialog.setContentLayout(R.layout.vaccine_detail);

        TextView tv_close = infoDialog.findViewById(R.id.tv_close);
        TextView tv_vaccine_name = infoDialog.findViewById(R.id.tv_vaccine_name);
        WebView webView = infoDialog.findViewById(R.id.web_view);
        infoDialog.show();

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        // Title and text used when vaccineInfo is null.
        String title="详情";
        String html= "暂无简介内容";
        if(null != vaccineInfo){
            title=vaccineInfo.getVaccine_name();
            html=vaccineInfo.getVaccine_desc();
        }

        tv_vaccine_name.setText(title);

        String mimeType = "text/html; charset=UTF-8";
        String encood = "base64";
        // Same Base64 path as the text is declared as UTF-8 HTML, so non-ASCII content loads
        // unchanged.
        webView.loadData(Base64Utils.encodeBase64(html), mimeType, encood);

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
            }
        });

    }

    @Override
    public void onItemClick(VaccineHistoryInfo historyInfo) {
        // Fetches the vaccine introduction through this fragment's own logic; handleStateMessage
        // handles its 2032 success and 2033 failure messages.
        vaccineLogic.queryVaccineDetail(historyInfo.getChild_vaccine_code(),hostActivity,personId,"1");
    }

    /**
     * The batch dialog that is open, or null after its close button; as a field it lets a second
     * batch tap be ignored while the dialog shows.
     */
    CommonDialog infoDialog;
    @Override
    public void onBatchClick(VaccineHistoryInfo historyInfo) {
        if(null!=infoDialog&&infoDialog.isShowing())
            return;
        infoDialog = new CommonDialog(hostActivity, R.style.adult_dialog);
        infoDialog.setContentLayout(R.layout.new_vaccine_info_layout);

        TextView tv_vaccine_jc = infoDialog.findViewById(R.id.tv_vaccine_jc);
        LinearLayout ll_vaccine_factory = infoDialog.findViewById(R.id.ll_vaccine_factory);
        TextView tv_vaccine_factory = infoDialog.findViewById(R.id.tv_vaccine_factory);
        LinearLayout ll_vaccine_batch_no = infoDialog.findViewById(R.id.ll_vaccine_batch_no);
        TextView tv_vaccine_batch_no = infoDialog.findViewById(R.id.tv_vaccine_batch_no);
        LinearLayout ll_vaccine_lifespan = infoDialog.findViewById(R.id.ll_vaccine_lifespan);
        TextView tv_vaccine_lifespan = infoDialog.findViewById(R.id.tv_vaccine_lifespan);
        LinearLayout ll_vaccine_supervision_code = infoDialog.findViewById(R.id.ll_vaccine_supervision_code);
        TextView tv_vaccine_supervision_code = infoDialog.findViewById(R.id.tv_vaccine_supervision_code);
        LinearLayout ll_vaccine_shot_place = infoDialog.findViewById(R.id.ll_vaccine_shot_place);
        TextView tv_vaccine_shot_place = infoDialog.findViewById(R.id.tv_vaccine_shot_place);
        LinearLayout ll_vaccine_unit = infoDialog.findViewById(R.id.ll_vaccine_unit);
        TextView tv_vaccine_unit = infoDialog.findViewById(R.id.tv_vaccine_unit);
        Button btn_close = infoDialog.findViewById(R.id.btn_close);



        // Dose line: with product number A and count 2 the text is "A（第2剂次）"; without a product
        // number it is just "第2剂次".
        if (!TextUtils.isEmpty(historyInfo.getVaccine_productno())) {
            tv_vaccine_jc.setText(historyInfo.getVaccine_productno()+"（第" + historyInfo.getVaccine_count() + "剂次）");
        } else {
            tv_vaccine_jc.setText("第" + historyInfo.getVaccine_count() + "剂次");
        }
        // Each detail row below is shown only when its value is non-empty (TextUtils.isEmpty also
        // counts null as empty) and is set to GONE otherwise, so it takes no space.
        if (!TextUtils.isEmpty(historyInfo.getManufacture_name())) {
            ll_vaccine_factory.setVisibility(View.VISIBLE);
            tv_vaccine_factory.setText(historyInfo.getManufacture_name());
        } else {
            ll_vaccine_factory.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(historyInfo.getBatch_number())) {
            ll_vaccine_batch_no.setVisibility(View.VISIBLE);
            tv_vaccine_batch_no.setText(historyInfo.getBatch_number());
        } else {
            ll_vaccine_batch_no.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(historyInfo.getVacc_unit())) {
            ll_vaccine_unit.setVisibility(View.VISIBLE);
            tv_vaccine_unit.setText(historyInfo.getVacc_unit());
        } else {
            ll_vaccine_unit.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(historyInfo.getShot_place())) {
            ll_vaccine_shot_place.setVisibility(View.VISIBLE);
            tv_vaccine_shot_place.setText(historyInfo.getShot_place());
        } else {
            ll_vaccine_shot_place.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(historyInfo.getBatch_expiry_date())) {
            ll_vaccine_lifespan.setVisibility(View.VISIBLE);
            tv_vaccine_lifespan.setText(historyInfo.getBatch_expiry_date());
        } else {
            ll_vaccine_lifespan.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(historyInfo.getMonitor_code())) {
            ll_vaccine_supervision_code.setVisibility(View.VISIBLE);
            tv_vaccine_supervision_code.setText(historyInfo.getMonitor_code());
        } else {
            ll_vaccine_supervision_code.setVisibility(View.GONE);

        }

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
                // Clearing the field lets the next batch tap build a new dialog.
                infoDialog=null;
            }
        });
        // Back presses and outside taps cannot dismiss the dialog, so only the close button ends
        // it and resets infoDialog.
        infoDialog.setCanceledOnTouchOutside(false);
        infoDialog.setCancelable(false);
        infoDialog.show();
    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        switch (msg.what) {
            // 疫苗信息获取成功
            case 2032: {
                 VaccineInfo vaccineInfo = (VaccineInfo) msg.obj;
                 // Opens the knowledge page only when the info exists and has a descId; otherwise
                 // this message does nothing. SINGLE_TOP reuses that activity if it is already on
                 // top instead of stacking another.
                 if(null != vaccineInfo && !TextUtils.isEmpty(vaccineInfo.getDescId())){
                     Intent intent = new Intent(hostActivity, KnowledgeActivity.class);
                     intent.putExtra("title", vaccineInfo.getPageTitle());
                     intent.putExtra("load_data", vaccineInfo.getVaccine_desc());
                     intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                     startActivity(intent);
                 }

                break;
            }

            // 疫苗信息获取失败
            case 2033: {
                // Shows a toast built by getErrorMessage from msg.obj, with the vaccine-info
                // failure string as the fallback.
                String message = getErrorMessage(msg.obj, getString(R.string.tip_get_vaccine_info_failed));
                showToast(message);
                break;
            }
        }
    }
}
