/*
 * Loads and shows one health evaluation record, identified by a personCode and evalId passed in as
 * arguments through newInstance. Each onResume asks PersonLogic for the detail, and
 * handleStateMessage reacts to the success or failure id. It shows an error view, an empty view,
 * or the content filled by fillData. fillData sets the personal rows, then a status section chosen
 * by evalStatus and approvalStatus, and each branch decides which evaluation containers are
 * visible. Tapping the loading view retries the request, and the application unit icon opens the
 * applying station's detail from the stored record.
 */
package com.veldanix.jmb.ui.mine.valuation;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.NetHandlerFragment;
import com.veldanix.jmb.logic.person.PersonLogic;
import com.veldanix.jmb.logic.person.model.HealthEvaInfo;
import com.veldanix.jmb.ui.inoculationpoint.InoculationPointDetialActivity;

public class ValuationSdFragment extends NetHandlerFragment {
    private PersonLogic personLogic;
    private HealthEvaInfo healthEvaInfo;
    private LinearLayout llValuation;
    private LinearLayout llValuationDetail;
    private LinearLayout llApplicationUnit;
    private LinearLayout llAllergyHistory;
    private LinearLayout llDiseaseCurrent;
    private LinearLayout llDiseaseHistory;
    private LinearLayout llReason;
    private LinearLayout llValuationUnitAddress;
    private LinearLayout llValuationUnitDate;
    private LinearLayout llValuationUnitContacts;
    private LinearLayout llValuationPhone;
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
    /**
     * Identify the record to fetch; both are read from the arguments in onCreate and stay null
     * when the fragment has no arguments.
     */
    private String personCode;
    private String evalId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflateRootView(inflater, container, R.layout.fragment_valuation_sd_detail_layout, this);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys must match those written in newInstance exactly, including the capitalised
        // "evalID".
        Bundle bundle = getArguments();
        if (bundle != null) {
            personCode = bundle.getString("personCode");
            evalId = bundle.getString("evalID");
        }
    }

    /**
     * Puts both ids in the argument bundle, which Android keeps when it recreates the fragment, so
     * onCreate can read them back again.
     */
    public static ValuationSdFragment newInstance(String personCode, String evalId){
        Bundle args = new Bundle();
        ValuationSdFragment fragment = new ValuationSdFragment();
        args.putString("evalID", evalId);
        args.putString("personCode", personCode);
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    protected void initLogic() {
        super.initLogic();
        personLogic = new PersonLogic();
        // loadDetail dereferences personLogic, so this must have run before the first onResume.
        personLogic.init(getHandler(), getLifecycle());
    }

    @Override
    public void initWidgets() {
        // setListeners uses ivApplicationUnit, so the views must be looked up first.
        initViews();
        initData();
        setListeners();
    }

    private void initViews() {
        // All lookups go through rootView, so the root view must already be inflated; an id
        // missing from the layout leaves its field null and fails in fillData.
        tvName = rootView.findViewById(R.id.tv_name);
        tvSex = rootView.findViewById(R.id.tv_sex);
        tvBirth = rootView.findViewById(R.id.tv_birth);
        tvAddress = rootView.findViewById(R.id.tv_address);
        tvPhone = rootView.findViewById(R.id.tv_phone);
        tvAllergyHistory = rootView.findViewById(R.id.tv_guomin_history);
        tvDiseaseCurrent = rootView.findViewById(R.id.tv_disease_current);
        tvDiseaseHistory = rootView.findViewById(R.id.tv_disease_history);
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
        llValuationUnitAddress = rootView.findViewById(R.id.ll_valuation_unit_address);
        llValuationUnitDate = rootView.findViewById(R.id.ll_valuation_unit_date);
        llValuationUnitContacts = rootView.findViewById(R.id.ll_valuation_unit_contacts);
        llValuationPhone = rootView.findViewById(R.id.ll_valuation_phone);
    }

    private void setListeners() {
        // Only the application unit icon is registered here; the other id in onViewClick is the
        // loading view.
        ivApplicationUnit.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume, so coming back to the screen refills the record; fillData
        // therefore runs over an already filled view.
        loadDetail();
    }

    private void initData() {

    }

    private void loadDetail() {
        // Only starts the request; the outcome is handled in handleStateMessage under the
        // getHealthEvalDetail success and failure ids.
        personLogic.getHealthEvalDetail(personCode, evalId);
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);

        switch (v.getId()) {
            case R.id.iv_application_unit:
                Intent intent = new Intent(activity, InoculationPointDetialActivity.class);
                // Reads the stored record, which is set only once a success message has arrived.
                intent.putExtra("stationCode", healthEvaInfo.getApplyStationCode());
                intent.putExtra("currentStatus", "3");
                activity.startActivity(intent);
                break;
            // Tapping the loading view repeats the same request with the same ids, so it works as
            // a retry after an error.
            case R.id.loading_view:
                loadDetail();
                break;
        }
    }

    @Override
    protected void handleStateMessage(Message msg) {
        // The base handling runs first; this fragment then reacts only to the two detail ids.
        super.handleStateMessage(msg);
        switch (msg.what) {
            case R.id.getHealthEvalDetail_action_failure:
                // The error text is built by parseErrorMessage from the message payload.
                showErrorView(parseErrorMessage(msg.obj));
                break;
            case R.id.getHealthEvalDetail_action_success:
                // The payload is cast to HealthEvaInfo; a null payload on success counts as no
                // record and shows the empty view with has_no_valuation_list.
                healthEvaInfo = (HealthEvaInfo) msg.obj;
                if (healthEvaInfo != null) {
                    showContentView();
                    fillData(healthEvaInfo);
                } else {
                    showEmptyView(getString(R.string.has_no_valuation_list));
                }
                break;
        }
    }

    /**
     * Within the handled statuses, each branch sets the visibility of the evaluation containers
     * itself, so a refill after a status change does not keep an earlier branch's rows visible.
     */
    private void fillData(HealthEvaInfo healthEvaInfo) {
        tvName.setText(healthEvaInfo.getName());//姓名
        tvSex.setText(healthEvaInfo.getSex());//性别
        tvBirth.setText(healthEvaInfo.getBirth());//出生日期
        tvAddress.setText(healthEvaInfo.getAddress());//居住地址
        tvPhone.setText(healthEvaInfo.getMobPhone());//联系方式
        // Each optional history row is hidden when its value is null or empty.
        llAllergyHistory.setVisibility(TextUtils.isEmpty(healthEvaInfo.getAllergyHist()) ? View.GONE : View.VISIBLE);
        tvAllergyHistory.setText(healthEvaInfo.getAllergyHist());//过敏史
        llDiseaseCurrent.setVisibility(TextUtils.isEmpty(healthEvaInfo.getDisease()) ? View.GONE : View.VISIBLE);
        tvDiseaseCurrent.setText(healthEvaInfo.getDisease());//当前疾病史
        llDiseaseHistory.setVisibility(TextUtils.isEmpty(healthEvaInfo.getDiseaseHist()) ? View.GONE : View.VISIBLE);
        tvDiseaseHistory.setText(healthEvaInfo.getDiseaseHist());//既往疾病史
        // Resets the status colour to blue, because only the pass and reject branches set their
        // own colour, and a refill on resume would otherwise keep the old one.
        tvCheckStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_16579C));

        // Conclusion case: hides the station containers and the applying unit row. evalResult
        // picks the text: "3" gives administer_part_of_the_vaccines, while a null or unmatched
        // value leaves it empty. The status icon is not touched here.
        if (TextUtils.equals("1", healthEvaInfo.getEvalStatus())) {
            llValuation.setVisibility(View.GONE);
            llValuationDetail.setVisibility(View.GONE);
            llApplicationUnit.setVisibility(View.GONE);
            tvCheckStatus.setText(getString(R.string.valuation_conclusion));
            String evalResult = "";
            if (TextUtils.equals("0", healthEvaInfo.getEvalResult())){
                evalResult = getString(R.string.not_recommended_for_vaccination);
            }else if (TextUtils.equals("1", healthEvaInfo.getEvalResult())){
                evalResult = getString(R.string.suggested_vaccination);
            }else if (TextUtils.equals("2", healthEvaInfo.getEvalResult())){
                evalResult = getString(R.string.suspend_vaccination);
            }else if (TextUtils.equals("3", healthEvaInfo.getEvalResult())){
                evalResult = getString(R.string.administer_part_of_the_vaccines);
            }
            tvCheckReject.setText(evalResult);

            // The advice row appears only when advice text exists; it reuses the reason row with
            // the recommendation label.
            llReason.setVisibility(TextUtils.isEmpty(healthEvaInfo.getEvalShotAdvice()) ? View.GONE : View.VISIBLE);
            tvReason.setText(getString(R.string.vaccination_recommendations));
            tvReasonReject.setText(healthEvaInfo.getEvalShotAdvice());

            tvDateStatus.setText(getString(R.string.valuation_date));
            tvApplicationDate.setText(healthEvaInfo.getEvalDateTime());
        } else if (TextUtils.equals("0", healthEvaInfo.getEvalStatus())) {
            tvDateStatus.setText(getString(R.string.application_date));
            tvApplicationDate.setText(healthEvaInfo.getApplyDate());
            Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_valuation_normal);
            // Still under review: every optional section is hidden, leaving the blue text and the
            // normal icon.
            if (TextUtils.equals("0", healthEvaInfo.getApprovalStatus())) {
                llValuation.setVisibility(View.GONE);
                llValuationDetail.setVisibility(View.GONE);
                llApplicationUnit.setVisibility(View.GONE);
                llReason.setVisibility(View.GONE);
                tvCheckStatus.setText(getString(R.string.in_checking));
                tvCheckReject.setText(getString(R.string.in_checking_desc));
            } else if (TextUtils.equals("1", healthEvaInfo.getApprovalStatus())) {
                // Approved: both evaluation containers are shown and the station's name, address,
                // day, contact and phone are filled, in green.
                drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_valuation_pass);
                llValuation.setVisibility(View.VISIBLE);
                llValuationDetail.setVisibility(View.VISIBLE);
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
                // Rejected: red text, the applying station row and the reason row are shown, and
                // the reject reason appears under the reason_bohui label.
                drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_valuation_refuse);
                llValuation.setVisibility(View.GONE);
                llValuationDetail.setVisibility(View.GONE);
                llApplicationUnit.setVisibility(View.VISIBLE);
                llReason.setVisibility(View.VISIBLE);
                tvApplicationUnit.setText(healthEvaInfo.getApplyStationName());
                tvCheckStatus.setText(getString(R.string.check_unpass));
                tvCheckStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_FF1920));
                tvCheckReject.setText(getString(R.string.check_unpass_desc));
                tvReason.setText(getString(R.string.reason_bohui));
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
