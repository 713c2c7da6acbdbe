/*
 * Shows the detail of one health evaluation record that is handed in through fillData. From this
 * screen the user can open the record's PDF, switch to the process tab of a parent
 * ValuationTabFragment, or open the applying station's detail screen. initWidgets binds the views
 * and registers the click listeners. fillData stores the record and rewrites texts, colours, the
 * status icon and row visibility from its status fields, and onViewClick later reads that stored
 * record for the PDF url and station code. Only fillData sets the record, so those two click
 * actions rely on fillData having run first; requestData and loadData fetch nothing.
 */
package com.veldanix.jmb.ui.mine.valuation;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.NetHandlerFragment;
import com.veldanix.jmb.logic.person.PersonLogic;
import com.veldanix.jmb.logic.person.model.HealthEvaInfo;
import com.veldanix.jmb.ui.inoculationpoint.InoculationPointDetialActivity;
import com.veldanix.jmb.ui.pdfview.activity.ReadPdfActivity;

public class ValuationNxDetailFragment extends NetHandlerFragment {
    /**
     * Created in initLogic and bound to this fragment's handler and lifecycle; no request is
     * issued through it in this class.
     */
    private PersonLogic personLogic;
    /**
     * Last record passed to fillData; read again on clicks for the PDF url and the apply station
     * code.
     */
    private HealthEvaInfo healthEvaInfo;

    /**
     * llValuation and llValuationDetail are hidden by fillData for every record, whatever its
     * status.
     */
    private LinearLayout llValuation;
    private LinearLayout llValuationDetail;
    private LinearLayout llApplicationUnit;
    private LinearLayout llAllergyHistory;
    private LinearLayout llDiseaseCurrent;
    private LinearLayout llDiseaseHistory;
    private LinearLayout llReason;
    /**
     * A TextView used as the PDF button; fillData shows it only when the record has a non-empty
     * PDF url.
     */
    private TextView btnValuationPdf;
    private ImageButton btnProcess;
    private TextView tvName;
    private TextView tvSex;
    private TextView tvBirth;
    private TextView tvAddress;
    private TextView tvPhone;
    private TextView tvAllergyHistory;
    private TextView tvDiseaseCurrent;
    private TextView tvDiseaseHistory;
    private TextView tvCheckStatus;//审核状态
    private TextView tvCheckReject;//审核驳回
    private TextView tvApplicationUnit;//接种单位
    private TextView tvReason;//原因
    private TextView tvReasonReject;//原因驳回
    private TextView tvValuationUnit;//评估单位
    private TextView tvValuationUnitAddress;//评估地址
    private TextView tvValuationUnitDate;//评估时间
    private TextView tvValuationUnitContacts;//评估联系人
    private TextView tvValuationPhone;//评估电话
    private TextView tvApplicationDate;//申请时间/评估时间
    private TextView tvDateStatus;//申请时间状态
    private ImageView ivApplicationUnit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passes this fragment to the base helper along with the layout; views are looked up
        // afterwards through rootView in initViews.
        View root = inflateRootView(inflater, container, R.layout.fragment_valuation_nx_detail_layout, this);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void initLogic() {
        super.initLogic();
        personLogic = new PersonLogic();
        personLogic.init(getHandler(), getLifecycle());
    }

    @Override
    public void initWidgets() {
        // Order matters: setListeners dereferences btnValuationPdf, btnProcess and
        // ivApplicationUnit, so initViews must have assigned them first or the calls would throw.
        initViews();
        initData();
        setListeners();
    }

    private void initViews() {
        // Every lookup goes through rootView, so this relies on the root view already being
        // inflated; an id missing from the layout leaves its field null and fails later in
        // fillData or setListeners.
        btnValuationPdf = rootView.findViewById(R.id.btn_valuation_pdf);
        tvName = rootView.findViewById(R.id.tv_name);
        tvSex = rootView.findViewById(R.id.tv_sex);
        tvBirth = rootView.findViewById(R.id.tv_birth);
        tvAddress = rootView.findViewById(R.id.tv_address);
        tvPhone = rootView.findViewById(R.id.tv_phone);
        tvAllergyHistory = rootView.findViewById(R.id.tv_guomin_history);
        tvDiseaseCurrent = rootView.findViewById(R.id.tv_disease_current);
        tvDiseaseHistory = rootView.findViewById(R.id.tv_disease_history);
        btnProcess = rootView.findViewById(R.id.btn_process);
        tvCheckStatus = rootView.findViewById(R.id.tv_check_status);
        tvCheckReject = rootView.findViewById(R.id.tv_check_reject);
        tvReason = rootView.findViewById(R.id.tv_reason);
        tvReasonReject = rootView.findViewById(R.id.tv_reason_reject);
        tvValuationUnit = rootView.findViewById(R.id.tv_valuation_unit);
        tvValuationUnitAddress = rootView.findViewById(R.id.tv_valuation_unit_address);
        tvValuationUnitDate = rootView.findViewById(R.id.tv_valuation_unit_date);
        tvValuationUnitContacts = rootView.findViewById(R.id.tv_valuation_unit_contacts);
        tvValuationPhone = rootView.findViewById(R.id.tv_valuation_phone);
        tvApplicationUnit = rootView.findViewById(R.id.tv_application_unit);
        tvApplicationDate = rootView.findViewById(R.id.tv_application_date);
        tvDateStatus = rootView.findViewById(R.id.tv_date_status);
        llValuation = rootView.findViewById(R.id.ll_valuation);
        llValuationDetail = rootView.findViewById(R.id.ll_valuation_detail);
        llApplicationUnit = rootView.findViewById(R.id.ll_application_unit);
        ivApplicationUnit = rootView.findViewById(R.id.iv_application_unit);
        llAllergyHistory = rootView.findViewById(R.id.ll_guomin_history);
        llDiseaseCurrent = rootView.findViewById(R.id.ll_disease_current);
        llDiseaseHistory = rootView.findViewById(R.id.ll_disease_history);
        llReason = rootView.findViewById(R.id.ll_reason);
    }

    private void setListeners() {
        // The fragment itself listens to all three views; onViewClick tells the clicks apart by
        // view id.
        btnValuationPdf.setOnClickListener(this);
        btnProcess.setOnClickListener(this);
        ivApplicationUnit.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initData() {

    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);

        switch (v.getId()) {
            case R.id.btn_valuation_pdf:
                // Uses the record stored by fillData; the url is passed unchanged to the PDF
                // viewer.
                openPdf(healthEvaInfo.getPdfUrl());
                break;
            case R.id.btn_process:
                // Acts only when this fragment is nested inside a ValuationTabFragment; under any
                // other parent, or with none, the button does nothing.
                if (getParentFragment() != null && getParentFragment() instanceof ValuationTabFragment) {
                    ((ValuationTabFragment) getParentFragment()).showProcessTab();
                }
                break;
            case R.id.iv_application_unit:
                // Opens the station detail screen for the applying station, passing its code and
                // the fixed status string "3" as extras.
                Intent intent = new Intent(activity, InoculationPointDetialActivity.class);
                intent.putExtra("stationCode", healthEvaInfo.getApplyStationCode());
                intent.putExtra("currentStatus", "3");
                activity.startActivity(intent);
                break;
        }
    }

    private void openPdf(String url){
        // Passes the url, a title taken from resources, and canSaveBmp set to false as extras to
        // ReadPdfActivity.
        Intent intent = new Intent(activity, ReadPdfActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("rx_title", getString(R.string.check_valuation_pdf_title));
        intent.putExtra("canSaveBmp", false);
        startActivity(intent);
    }

    /**
     * Fills the personal rows first, then the status section chosen by evalStatus. "1" shows the
     * evaluation conclusion, and "0" shows the application state chosen by approvalStatus. Any
     * other evalStatus leaves the status texts and icon as they were.
     */
    public void fillData(HealthEvaInfo healthEvaInfo) {
        this.healthEvaInfo = healthEvaInfo;

        tvName.setText(healthEvaInfo.getName());//姓名
        tvSex.setText(healthEvaInfo.getSex());//性别
        tvBirth.setText(healthEvaInfo.getBirth());//出生日期
        tvAddress.setText(healthEvaInfo.getAddress());//居住地址
        tvPhone.setText(healthEvaInfo.getMobPhone());//联系方式
        // Each optional history row is hidden when its value is null or empty, so a record without
        // allergy history shows no blank row.
        llAllergyHistory.setVisibility(TextUtils.isEmpty(healthEvaInfo.getAllergyHist()) ? View.GONE : View.VISIBLE);
        tvAllergyHistory.setText(healthEvaInfo.getAllergyHist());//过敏史
        llDiseaseCurrent.setVisibility(TextUtils.isEmpty(healthEvaInfo.getDisease()) ? View.GONE : View.VISIBLE);
        tvDiseaseCurrent.setText(healthEvaInfo.getDisease());//当前疾病史
        llDiseaseHistory.setVisibility(TextUtils.isEmpty(healthEvaInfo.getDiseaseHist()) ? View.GONE : View.VISIBLE);
        tvDiseaseHistory.setText(healthEvaInfo.getDiseaseHist());//既往疾病史
        // Resets the status colour to blue before branching, because only the pass and reject
        // branches set their own colour, and a green or red from an earlier call would otherwise
        // remain.
        tvCheckStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_16579C));
        // Both evaluation containers are hidden here for every record, including an approved one.
        llValuation.setVisibility(View.GONE);
        llValuationDetail.setVisibility(View.GONE);
        btnValuationPdf.setVisibility(TextUtils.isEmpty(healthEvaInfo.getPdfUrl()) ? View.GONE : View.VISIBLE);

        // Conclusion case. evalResult picks the text: for example "2" gives suspend_vaccination,
        // while a null or unmatched value leaves the conclusion text empty. This branch never sets
        // the status icon, so whatever icon was shown before stays.
        if (TextUtils.equals("1", healthEvaInfo.getEvalStatus())) {
            llApplicationUnit.setVisibility(View.GONE);
            tvCheckStatus.setText(getString(R.string.valuation_conclusion));
            String evalResult = "";
            if (TextUtils.equals("0", healthEvaInfo.getEvalResult())) {
                evalResult = getString(R.string.not_recommended_for_vaccination);
            } else if (TextUtils.equals("1", healthEvaInfo.getEvalResult())) {
                evalResult = getString(R.string.suggested_vaccination);
            } else if (TextUtils.equals("2", healthEvaInfo.getEvalResult())) {
                evalResult = getString(R.string.suspend_vaccination);
            } else if (TextUtils.equals("3", healthEvaInfo.getEvalResult())) {
                evalResult = getString(R.string.administer_part_of_the_vaccines);
            }
            tvCheckReject.setText(evalResult);

            // The recommendation row appears only when advice text exists; it reuses the reason
            // row with a different label.
            llReason.setVisibility(TextUtils.isEmpty(healthEvaInfo.getEvalShotAdvice()) ? View.GONE : View.VISIBLE);
            tvReason.setText(getString(R.string.vaccination_recommendations));
            tvReasonReject.setText(healthEvaInfo.getEvalShotAdvice());

            // In this case the date row shows the evaluation time instead of the apply date.
            tvDateStatus.setText(getString(R.string.valuation_date));
            tvApplicationDate.setText(healthEvaInfo.getEvalDateTime());
        } else if (TextUtils.equals("0", healthEvaInfo.getEvalStatus())) {
            tvDateStatus.setText(getString(R.string.application_date));
            tvApplicationDate.setText(healthEvaInfo.getApplyDate());
            Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_valuation_normal);
            if (TextUtils.equals("0", healthEvaInfo.getApprovalStatus())) {
                llApplicationUnit.setVisibility(View.GONE);
                llReason.setVisibility(View.GONE);
                tvCheckStatus.setText(getString(R.string.in_checking));
                tvCheckReject.setText(getString(R.string.in_checking_desc));
            } else if (TextUtils.equals("1", healthEvaInfo.getApprovalStatus())) {
                // Approved: green status text, with the evaluation station's name, address, day,
                // contact and phone written into their texts.
                drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_valuation_pass);
                llApplicationUnit.setVisibility(View.GONE);
                llReason.setVisibility(View.GONE);
                tvCheckStatus.setText(getString(R.string.check_pass));
                tvCheckStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.green_169C1F));
                tvCheckReject.setText(getString(R.string.check_pass_desc));
                tvValuationUnit.setText(healthEvaInfo.getEvalStationName());
                tvValuationUnitAddress.setText(healthEvaInfo.getEvalStationAddr());
                tvValuationUnitDate.setText(healthEvaInfo.getEvalStationDay());
                tvValuationUnitContacts.setText(healthEvaInfo.getEvalStationLinkMan());
                tvValuationPhone.setText(healthEvaInfo.getEvalStationPhone());
            } else if (TextUtils.equals("2", healthEvaInfo.getApprovalStatus())) {
                // Rejected: shows the applying station row, whose icon opens the station detail,
                // and the reason row holding the reject reason under the reason_nx_bohui label.
                drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_valuation_refuse);
                llApplicationUnit.setVisibility(View.VISIBLE);
                llReason.setVisibility(View.VISIBLE);
                tvApplicationUnit.setText(healthEvaInfo.getApplyStationName());
                tvCheckStatus.setText(getString(R.string.check_unpass));
                tvCheckStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_FF1920));
                tvCheckReject.setText(getString(R.string.check_unpass_desc));
                tvReason.setText(getString(R.string.reason_nx_bohui));
                tvReasonReject.setText(healthEvaInfo.getRejectReason());
            }
            // setCompoundDrawables draws a drawable only within its bounds, so the bounds are set
            // to the icon's intrinsic size first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            tvCheckStatus.setCompoundDrawables(drawable, null, null, null);
        }

    }

    @Override
    public void requestData() {
        loadData();
    }

    public void loadData() {

    }
}
