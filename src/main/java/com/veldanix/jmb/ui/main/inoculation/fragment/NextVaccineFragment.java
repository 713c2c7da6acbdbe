/*
 * Shows the next vaccination appointment for the person whose code the host
 * NewInoculationInfoActivity holds, unless that person's health evaluation blocks it. Each
 * onResume reads the stored binder record for the current user and person, recomputes
 * evaluationBlocked, and either shows the tip view or resets outStationName and calls startLoad.
 * requestData and the loading-view retry send checkHasAppointment. Message 2064 embeds or updates
 * a child AppointmentNewFragment and may show the move-out dialog, while 2065 shows the failure
 * view. initContent casts the host, so the fragment expects to live in NewInoculationInfoActivity.
 */
package com.veldanix.jmb.ui.main.inoculation.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.NetHandlerFragment;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.CheckHasInfo;
import com.veldanix.jmb.logic.binder.binderdb.BinderInfoDao;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;
import com.veldanix.jmb.logic.recipient.logic.RecipientLogic;
import com.veldanix.jmb.ui.appointment.fragment.AppointmentNewFragment;
import com.veldanix.jmb.ui.main.inoculation.NewInoculationInfoActivity;
import com.veldanix.jmb.utils.inject.EventRegistry;

/**
 * 后续疫苗预约Fragment
 */
public class NextVaccineFragment extends NetHandlerFragment {

    private FrameLayout appointmentContainer;

    /**
     * Person code copied from the host's childCode in initContent; every appointment query and the
     * child fragment use it.
     */
    private String personId;

    private AppointmentNewFragment appointmentFragment;

    private LinearLayout problemView;
    private TextView tipsView;
    /**
     * Move-out station name from the last successful query; each unblocked resume resets it, so a
     * stale name cannot reopen the move-out dialog.
     */
    private String outStationName;

    private AppointMentLogic appointmentLogic;
    private RecipientLogic recipientLogic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         return inflateRootView(inflater, container, R.layout.fragment_next_vaccine, this);
    }


    /**
     * 初始化操作
     */
    @Override
    public void initContent() {

        appointmentContainer = rootView.findViewById(R.id.frameLayout_next_appointment);

        problemView = rootView.findViewById(R.id.ll_valuation_with_problem_view);
        tipsView = rootView.findViewById(R.id.tv_valuation_tips);
        EventRegistry.register(this);

        personId= ((NewInoculationInfoActivity) hostActivity).childCode;
    }

    @Override
    protected void initLogic() {
        super.initLogic();
        appointmentLogic = new AppointMentLogic();
        appointmentLogic.register(this.getHandler(), this.getLifecycle());
        recipientLogic = new RecipientLogic();
        recipientLogic .register(this.getHandler(), this.getLifecycle());
    }

    @Override
    public void onResume() {
        super.onResume();
        BinderInfoDao binderDao = BinderInfoDao.getInstance();
        // Expects a stored binder row for this user and person, since its fields are read without
        // a null check.
        BinderDBInfo binderDBInfo = binderDao.queryBinder(AppDroid.getInstance().getUserInfo(),personId);

        String result = null;
        String isHasValuation = binderDBInfo.getHealthEval();
        String valuationState = binderDBInfo.getHealthEvalStatus();
        String valuationResult = binderDBInfo.getHealthEvalResult();

        // Blocks when evaluation applies and is unfinished (state "0"), or finished (state "1")
        // with result "0", "2" or "3"; any other combination clears the flag.
        evaluationBlocked = false;
        // Example: HealthEval "1", status "1", result "2" blocks with the not-recommended tip;
        // result "1" leaves the flag false and the appointment loads; HealthEval "0" never blocks.
        if (TextUtils.equals("1", isHasValuation)) {
            if (TextUtils.equals("0", valuationState)) {	//未完成评估
                // The flag is recomputed on every resume, so blocking follows the current data.
                evaluationBlocked = true;
                result = getString(R.string.dialog_home_tsjket_not_valuation);
            } else if (TextUtils.equals("1", valuationState)) {	//已完成评估
                if (TextUtils.equals("0", valuationResult) || TextUtils.equals("2", valuationResult)
                        || TextUtils.equals("3", valuationResult)) {
                    evaluationBlocked = true;
                    result = getString(R.string.dialog_home_tsjket_not_recommended);
                }
            }
        }

        // When blocked, hideLoading clears the loading state so only the tip shows; otherwise the
        // tip is hidden and cleared before the reload.
        if (evaluationBlocked) {
            hideLoading();
            problemView.setVisibility(View.VISIBLE);
            tipsView.setText(result);

        } else {
            problemView.setVisibility(View.GONE);
            tipsView.setText(null);
            // 先重置站点名称
            outStationName = null;
            // 后查询预约
            startLoad(true);
        }
    }

    /**
     * Written by onResume and read by requestData; it starts false, so a request before the first
     * resume is not blocked.
     */
    boolean evaluationBlocked  = false;
    /**
     * 重新加载数据
     */
    @Override
    public void requestData() {
        if(evaluationBlocked)
            //有评估且阻塞，不显示预约内容
            return;
        appointmentLogic.checkHasAppointment(personId);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.loading_view: {
                // A retry from the loading view sends the same appointment query as requestData.
                appointmentLogic.checkHasAppointment(personId);
                break;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-shows the move-out dialog each time the page becomes visible while a station name
        // from the last query is known; an empty name shows nothing.
        if (isVisibleToUser && !TextUtils.isEmpty(outStationName)
                && getActivity() instanceof NewInoculationInfoActivity) {
            ((NewInoculationInfoActivity) getActivity()).showBinderMoveOutDialog(getActivity(), outStationName);
        }
    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        switch (msg.what) {
            // 预约查询成功
            case 2064: {
                CheckHasInfo checkHasInfo = (CheckHasInfo) msg.obj;
                appointmentContainer.setVisibility(View.VISIBLE);

                // The child is created and added only the first time or after it has been removed;
                // an attached child is refreshed in place through updateView, so repeated queries
                // do not stack copies in the container.
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                // 新增或者刷新该Fragment
                if (appointmentFragment == null || !appointmentFragment.isAdded()) {
                    appointmentFragment = AppointmentNewFragment.newInstance(personId,false,checkHasInfo.getBespeakId());
                    transaction.add(R.id.frameLayout_next_appointment, appointmentFragment);
                    transaction.commit();
                } else {
                    appointmentFragment.updateView(personId, false,checkHasInfo.getBespeakId());
                }
                hideLoading();
                // Kept so setUserVisibleHint can show the dialog again later; it is also shown now
                // when a name is present.
                outStationName = checkHasInfo.getOutStationName();
                if (!TextUtils.isEmpty(outStationName)
                        && getActivity() instanceof NewInoculationInfoActivity) {
                    ((NewInoculationInfoActivity) getActivity()).showBinderMoveOutDialog(getActivity(), outStationName);
                }
                break;
            }
            // 预约查询失败
            case 2065: {
                String descInit = getString(R.string.common_request_data_error);
                // Uses msg.obj's text when present, else the generic request-error string.
                String message = msg.obj != null ? msg.obj.toString() : descInit;
                showLoadFailed(message);
                break;
            }
        }
    }
}
