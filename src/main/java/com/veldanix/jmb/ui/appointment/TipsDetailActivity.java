/*
 * Shows a list of notice lines in a RecyclerView, taken either from a single text passed in the
 * intent or from a server request chosen by a type code. With a non-empty noticeContent extra the
 * text is shown at once without index numbering; otherwise the type, ids and ParamsInfo extras are
 * read and requestMessages asks one of two logic objects for data. Replies come back through the
 * activity handler into dispatchMessage, which unwraps each reply kind into a list of strings for
 * showMessages. requestMessages relies on the logic objects that initView creates and registers.
 */
package com.veldanix.jmb.ui.appointment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.adult.model.ReservationMsgInfo;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.CheckAppointmentInfo;
import com.veldanix.jmb.logic.recipient.logic.RecipientLogic;
import com.veldanix.jmb.logic.recipient.model.RegistrationInfo;
import com.veldanix.jmb.logic.recipient.model.ReservationInfo;
import com.veldanix.jmb.logic.specific.model.ParamsInfo;
import com.veldanix.jmb.ui.appointment.view.TipsDetailAdapter;
import com.veldanix.jmb.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 预约详细信息
 */
@Deprecated
public class TipsDetailActivity extends BasicActivity {


    /**
     * Starts with an empty list and is refilled on each call to showMessages.
     */
    private TipsDetailAdapter adapter;
    private RecyclerView recyclerView;
    private AppointMentLogic appointmentLogic;
    private RecipientLogic recipientLogic;
    /**
     * Selects which request requestMessages makes; it stays null on the noticeContent path, so
     * retries there send nothing.
     */
    private String type;
    private String bactId, personCode, orderId;
    private ParamsInfo paramsInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tips_detail);

        // Must run before the branch below, because the first branch calls showMessages at once
        // and that writes to the adapter created here.
        initViews();


        String noticeContent = getIntent().getStringExtra("noticeContent");
        if (!TextUtils.isEmpty(noticeContent)) {
            showContentView();
            // The single notice is wrapped in a one-element list, and false turns off index
            // numbering for it.
            showMessages(Collections.singletonList(noticeContent), false);
        } else {
            type = getIntent().getStringExtra("type");
            bactId = getIntent().getStringExtra("bactId");
            personCode = getIntent().getStringExtra("personCode");
            orderId = getIntent().getStringExtra("orderId");
            // paramsInfo is only used when type is "4", and requestMessages then reads its fields
            // without a null check.
            paramsInfo = (ParamsInfo) getIntent().getSerializableExtra("paramsInfo");
            requestMessages();
        }
    }

    @Override
    protected void initView() {
        appointmentLogic = new AppointMentLogic();
        // Registering with the activity handler and lifecycle routes each reply of both logic
        // objects into dispatchMessage below.
        appointmentLogic.register(getHandler(), getLifecycle());
        recipientLogic = new RecipientLogic();
        recipientLogic.register(getHandler(), getLifecycle());

    }

    private void initViews() {
        setTitleBar(true, getString(R.string.title_notice_detail), false);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        adapter = new TipsDetailAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int i = view.getId();
        if (i == R.id.loading_view) {
            // Tapping the loading view repeats the same request; it has no effect when type is
            // empty.
            requestMessages();
        }
    }

    private void requestMessages() {
        // An empty or missing type sends no request, leaving the screen in whatever state it
        // already has.
        if (TextUtils.isEmpty(type)) return;

        // "4" asks for check-appointment info from the ParamsInfo fields, "5" and "6" query by
        // person code and order id, and any other non-empty type is passed as-is with bactId to
        // getBespeakMsgList.
        if (TextUtils.equals(type, "4")) {
            appointmentLogic.getCheckAppointmentInfo(paramsInfo.getPersonCode(), paramsInfo.getStationCode(), paramsInfo.getVaccineCode(), paramsInfo.getYyType(), paramsInfo.getPriceId(), paramsInfo.getYyDate(), paramsInfo.getProductNo());
        } else if (TextUtils.equals(type, "5")) {
            recipientLogic.loadBespeak(personCode, orderId);
        } else if (TextUtils.equals(type, "6")) {
            recipientLogic.loadRegistrationDetail(personCode, orderId);
        } else {
            appointmentLogic.getBespeakMsgList(type, bactId);
        }


    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            case R.id.get_check_appointment_info_action_success:
                CheckAppointmentInfo info = (CheckAppointmentInfo) msg.obj;
                // A null reply or an empty message list is shown as a data error tip, not as an
                // empty list.
                if (info == null || StringUtils.isEmpty(info.getBespeakMsgList())) {
                    showErrorTip(getString(R.string.common_request_data_error));
                } else {
                    showContentView();
                    showMessages(info.getBespeakMsgList());
                }
                break;
            case R.id.get_check_appointment_info_action_failure:
                showErrorTip(getErrorMessage(msg.obj));
                break;
            case R.id.bespeakMsgList_action_success:
                showContentView();
                showMessages(((ReservationMsgInfo) msg.obj).getMsg());
                break;
            case R.id.bespeakMsgList_action_failure:
                showErrorTip(getErrorMessage(msg.obj));
                break;
            case R.id.getRegistrationDetailUrl_action_success: {
                showContentView();
                LogicResult result = (LogicResult) msg.obj;
                // The reply is a LogicResult whose result is an AdultModelObjectBaseInfo wrapping
                // a RegistrationInfo; the lines to show come from its show-message list.
                showMessages(((RegistrationInfo) ((AdultModelObjectBaseInfo) result.getResult()).getData()).getShowMsgList());
            }
            break;
            case R.id.getRegistrationDetailUrl_action_failure:
                showErrorTip(getErrorMessage(msg.obj));
                break;

            // Unwraps the reply the same way as the registration case, but the wrapped data is a
            // ReservationInfo.
            case 2050:{
                showContentView();
                LogicResult result = (LogicResult) msg.obj;
                showMessages(((ReservationInfo) ((AdultModelObjectBaseInfo) result.getResult()).getData()).getShowMsgList());
            }
            break;
        }
    }


    /**
     * Server replies are shown with index numbering turned on.
     */
    private void showMessages(List<String> messages) {
        showMessages(messages, true);
    }

    private void showMessages(List<String> messages, boolean isShowIndex) {
        // For a null or empty list the adapter is emptied and given the common empty-view layout;
        // in that case the show-index flag is left as it was.
        if (!StringUtils.isEmpty(messages)) {
            adapter.setShowIndex(isShowIndex);
            adapter.setList(messages);
        } else {
            adapter.setList(new ArrayList<String>());
            adapter.setEmptyView(R.layout.common_listview_empty_view);
        }
    }

}
