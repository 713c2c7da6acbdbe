/*
 * Shows the current child's next-vaccination state in one of three views: an existing appointment,
 * a no-appointment notice, or groups of upcoming vaccines to book. showAppointmentData receives a
 * result from the host and picks the view from its type. The confirm button builds a
 * comma-separated code list from the first vaccine of each checked group and submits it through
 * the host's vaccineLogic. selectedVaccines is then kept for launchAppointTime to pass on. A
 * consent dialog stores each vaccine's answer in selectedOptions and submits it, and
 * dismissDetailDialog closes that dialog and finishes the host when answer "1" was chosen.
 */
package com.veldanix.jmb.ui.main.inoculation.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.appointment.model.AppointMentDetailInfo;
import com.veldanix.jmb.logic.vaccine.model.NextVaccineInfo;
import com.veldanix.jmb.logic.vaccine.model.VaccineHistoryInfo;
import com.veldanix.jmb.logic.vaccine.model.VaccineInfo;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.appointment.AppointMentDescActivity;
import com.veldanix.jmb.ui.appointment.AppointTimeActivity;
import com.veldanix.jmb.ui.main.inoculation.InoculationInfoActivity;
import com.veldanix.jmb.ui.main.inoculation.NewInoculationInfoActivity;
import com.veldanix.jmb.ui.main.inoculation.view.VaccineHistoryListener;
import com.veldanix.jmb.ui.main.inoculation.view.VaccineListAdapter;
import com.veldanix.jmb.ui.main.inoculation.view.VaccineActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NextInoculationFragment extends BasicFragment implements VaccineHistoryListener, VaccineActionListener{

    private LinearLayout nextAppointLayout;
    private LinearLayout remindLayout;

    /**
     * 疫苗的时间
     */
    private TextView vaccineDateText;

    private Button confirmButton;

    /**
     * 预约说明
     */
    private TextView instructionText;

    /**
     * 下次接种疫苗列表
     */
    private ListView nextInfoList;

    /**
     * adapter
     */
    private VaccineListAdapter vaccineAdapter;

    /**
     * 疫苗组的信息
     */
    private List<List<NextVaccineInfo>> vaccineGroups;

    private LinearLayout noAppointLayout;
    private ScrollView successScrollView;

    /**
     * 预约信息
     */
    private TextView appointNoText;
    private TextView appointTimeText;
    private TextView appointAddressText;
    private TextView appointDoctorText;
    private TextView appointInoculationText;
    private TextView appointTimeView;
    private Button cancelButton;

    /**
     * 预约信息
     */
    private AppointMentDetailInfo appointmentInfo;

    private LinearLayout remarkLayout;
    private TextView remarkText;

    /**
     * 选择的疫苗
     */
    private List<NextVaccineInfo> selectedVaccines;

    /**
     * Maps a vaccine code to the consent answer last confirmed for it ("0", "1" or "2"), so
     * reopening that vaccine's dialog pre-checks the same radio button.
     */
    private Map<String,String> selectedOptions = new HashMap<>();

    /**
     * The answer currently chosen in the open consent dialog. The radio listener writes it,
     * confirm reads it, and dismissDetailDialog uses it afterwards to decide whether to finish the
     * host.
     */
    private String selectedOption;

    /**
     * Kept in a field so dismissDetailDialog can close the most recently shown consent dialog.
     */
    private AdultDialog detailDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_bacteria_history_next, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // initAdapter must come before initListeners, which sets the history and action listeners
        // on vaccineAdapter.
        initAdapter();
        initListeners();
    }

    private void initViews(){
        nextAppointLayout = (LinearLayout) rootView.findViewById(R.id.ll_next_appoint_ment_view);
        remindLayout = (LinearLayout) rootView.findViewById(R.id.ll_remind_view);
        vaccineDateText = (TextView) rootView.findViewById(R.id.tv_vaccine_date);
        confirmButton = (Button) rootView.findViewById(R.id.btn_submit_appoint_ment);
        instructionText = (TextView) rootView.findViewById(R.id.tv_check_appoint_ment_instruction);
        nextInfoList = (ListView) rootView.findViewById(R.id.next_info_list);
        noAppointLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_appoint_ment_view);
        successScrollView = (ScrollView) rootView.findViewById(R.id.appoint_ment_success_view);
        appointNoText = (TextView) rootView.findViewById(R.id.tv_appointment_no);
        appointTimeText = (TextView) rootView.findViewById(R.id.appointment_time_text);
        appointAddressText = (TextView) rootView.findViewById(R.id.appointment_address_text);
        appointDoctorText = (TextView) rootView.findViewById(R.id.appointment_doctor_text);
        appointInoculationText = (TextView) rootView.findViewById(R.id.appointment_inoculation_text);
        appointTimeView = (TextView) rootView.findViewById(R.id.appoint_time_view);

        rootView.findViewById(R.id.tv_success_message).setVisibility(View.GONE);

        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel_appoint_ment);

        remarkLayout = (LinearLayout) rootView.findViewById(R.id.ll_bz_desc);
        remarkText = (TextView) rootView.findViewById(R.id.tv_bz_desc);

    }


    private void initAdapter(){
        // vaccineGroups is still null at this point; the adapter receives real data only later,
        // through setData in showAppointmentData.
        vaccineAdapter = new VaccineListAdapter(activity,vaccineGroups);
        nextInfoList.setAdapter(vaccineAdapter);
    }


    private void initListeners(){
        confirmButton.setOnClickListener(this);
        instructionText.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        vaccineAdapter.setHistoryListener(this);
        vaccineAdapter.setActionListener(this);
    }


    /**
     * 获取预约信息
     */

    public void fetchAppointment() {
        ((InoculationInfoActivity) activity).appointmentLogic.loadChildInfo(AppDroid.getInstance().getUserInfo().getUserId(),
                AppDroid.getInstance().getCurrentChild().getChild_code());
    }

    /**
     * 展示预约信息
     *
     * @param result
     */
    public void showAppointmentData(Object result) {
        // The result type chooses the view. An AppointMentDetailInfo shows the booked appointment,
        // null shows the no-appointment layout, and a List is treated as vaccine groups to offer
        // for booking.
        if (result != null && result instanceof AppointMentDetailInfo) {

            /**
             * 提示已经预约的信息
             */
            noAppointLayout.setVisibility(View.GONE);
            nextAppointLayout.setVisibility(View.GONE);
            successScrollView.setVisibility(View.VISIBLE);

            appointmentInfo = (AppointMentDetailInfo) result;

            // State "1001" hides the reminder section; any other state, including null, shows it.
            if ("1001".equals(appointmentInfo.getState())) {
                remindLayout.setVisibility(View.GONE);
            } else {
                remindLayout.setVisibility(View.VISIBLE);
            }

            appointNoText.setText(appointmentInfo.getAppointmentNo());
            appointTimeText.setText(appointmentInfo.getAppointmentTime());
            appointAddressText.setText(appointmentInfo.getAddress());
            appointDoctorText.setText(appointmentInfo.getDoctor());


            /**
             * 把接种信息中的逗号换成换行
             */
            String inoculation = appointmentInfo.getVaccineNames();
            if (inoculation != null) {
                // Commas become line breaks, so "A,B" is shown as two lines, A and B.
                inoculation = inoculation.replace(",", "\n").toString();
            }
            appointInoculationText.setText(inoculation);
            // Shown as date, a space, then start and end times joined by a hyphen; null parts
            // appear as the text "null".
            appointTimeView.setText(appointmentInfo.getDate() + " " + appointmentInfo.getStartTime() + "-" +
                    appointmentInfo.getEndTime());

            // The cancel button appears only when canCancel is exactly "1".
            if ("1".equals(appointmentInfo.getCanCancel())) {
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                cancelButton.setVisibility(View.GONE);
            }

            // The remark section is shown only for a non-empty remark. This method never hides it,
            // so it stays visible if a later appointment has no remark.
            if (!TextUtils.isEmpty(appointmentInfo.getRemark())) {

                remarkLayout.setVisibility(View.VISIBLE);
                remarkText.setText(appointmentInfo.getRemark());
            }

        } else if (result == null) {
            // null means there is neither an appointment nor anything to book, so only the
            // no-appointment view is shown.
            noAppointLayout.setVisibility(View.VISIBLE);
            nextAppointLayout.setVisibility(View.GONE);
            successScrollView.setVisibility(View.GONE);
        } else if (result != null && result instanceof List) {
            // Once groups are loaded, later list results are ignored; loading is still dismissed.
            if (vaccineGroups != null && vaccineGroups.size() > 0) {
                dismissLoading();
                return;
            }

            // The cast is unchecked; every element is assumed to be a list of NextVaccineInfo.
            vaccineGroups = (List<List<NextVaccineInfo>>) result;

            if (vaccineGroups == null || vaccineGroups.size() == 0) {
                noAppointLayout.setVisibility(View.VISIBLE);
                nextAppointLayout.setVisibility(View.GONE);
                successScrollView.setVisibility(View.GONE);
                dismissLoading();
                return;
            }

            // 只在第一组里查找
            exit:
            for (List<NextVaccineInfo> vaccineInfos : vaccineGroups) {

                // Because of the plain break after the inner loop, only the first group is
                // scanned. The first vaccine of type "0" there supplies the date text; if none
                // matches, the date text keeps its previous value.
                for (NextVaccineInfo vaccine : vaccineInfos) {
                    if ("0".equals(vaccine.getVaccine_type())) {
                        vaccineDateText.setText(vaccine.getVaccine_time());
                        break exit;
                    }
                }
                break;
            }

            // Whether booking is allowed depends only on the first vaccine of the first group: an
            // existing reservation disables confirm.
            if (vaccineGroups.get(0).get(0).isIs_reservation()) {

                confirmButton.setEnabled(false);
            } else {
                confirmButton.setEnabled(true);
            }

            // The adapter receives the same list object that the confirm handler later indexes by
            // group position.
            vaccineAdapter.setData(vaccineGroups);
            vaccineAdapter.notifyDataSetChanged();

            noAppointLayout.setVisibility(View.GONE);
            nextAppointLayout.setVisibility(View.VISIBLE);
            successScrollView.setVisibility(View.GONE);

        }
        /**
         * 停止加载
         */
        dismissLoading();
    }

    public void showLoadError(){
        showLoadFailed("数据获取失败,请点击重试！");
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){
            case R.id.loading_view:
                // A retry is ignored while a request is still in progress, which avoids duplicate
                // appointment fetches.
                if (!loading) {
                    /**
                     * 刷新页面预约信息
                     */
                    fetchAppointment();
                }
                break;
            case R.id.btn_submit_appoint_ment:
                /**
                 * 预约接种
                 */
                selectedVaccines = new ArrayList<>();

                /**
                 * 获取选择的状态
                 */
                SparseArray<SparseBooleanArray> chooseGroups = vaccineAdapter.checkedMap;


                // checkedMap is keyed by group index, and only child position 0 of each group is
                // read. If groups 0 and 2 are checked, selectedVaccines becomes [groups[0][0],
                // groups[2][0]].
                for(int i=0;i<vaccineGroups.size();i++){
                    SparseBooleanArray childArray = chooseGroups.get(i);
                    /**
                     * 循环判断是否选择
                     */
                    if(childArray!=null&&childArray.get(0)){
                        selectedVaccines.add(vaccineGroups.get(i).get(0));
                    }
                }

                if (selectedVaccines.size() == 0) {
                    showToast("请选择疫苗");
                    return;
                }

                // Only the first selected vaccine's msg and then replace_msg are checked; either
                // one being non-empty blocks submission and is shown as the toast.
                if(!StringUtils.isEmpty(selectedVaccines.get(0).getMsg())){
                    showToast(selectedVaccines.get(0).getMsg());
                    return;
                }

                if(!StringUtils.isEmpty(selectedVaccines.get(0).getReplace_msg())){
                    showToast(selectedVaccines.get(0).getReplace_msg());
                    return;
                }

                StringBuilder loadBuilder = new StringBuilder();

                for (NextVaccineInfo vacc : selectedVaccines) {
                   // Type "0" contributes its own vaccine_code and type "1" its
                   // replace_vaccine_code; vaccines of any other type add nothing. Codes selected
                   // as A (type 0) and B (type 1, replacement C) give "A,C,".
                   if("0".equals(vacc.getVaccine_type())){
                       loadBuilder.append(vacc.getVaccine_code() + ",");
                   }else if("1".equals(vacc.getVaccine_type())){
                       loadBuilder.append(vacc.getReplace_vaccine_code() + ",");
                   }
                }

                // Drops the trailing comma, so "A,B," becomes "A,B"; if no selected vaccine had
                // type "0" or "1" the builder is empty and nothing is submitted.
                if (loadBuilder.length() == 0) {
                    showToast("请选择疫苗");
                    return;
                }
                String vaccineCodes = loadBuilder.toString().substring(0, loadBuilder.toString().length() - 1);


                /**
                 * 提交信息
                 */
                showLoading("正在检查儿童信息", true);
                ((InoculationInfoActivity) activity).vaccineLogic.submitVaccines(AppDroid.getInstance().getCurrentChild().getChild_code(),
                       vaccineCodes,"0");
                // selectedVaccines stays filled after this submit, so launchAppointTime can pass
                // the same selection on.
                break;
            case R.id.btn_cancel_appoint_ment:
                // Uses appointmentInfo stored by showAppointmentData; the cancel button is
                // reachable only in the appointment view that method shows.
                showLoading("正在取消预约 ", true);
                /**
                 * 取消预约
                 */
                ((InoculationInfoActivity) activity).appointmentLogic.cancelAppointment(appointmentInfo.getAppointmentId());
                break;
            case R.id.tv_check_appoint_ment_instruction:
                /**
                 * 预约说明
                 */
                Intent intent = new Intent(activity, AppointMentDescActivity.class);
                startActivity(intent);
                break;

        }

    }

    /**
     * 跳转到预约时间选择界面
     */
    public void launchAppointTime() {
        Intent intent = new Intent(activity, AppointTimeActivity.class);
        // selectedVaccines is created as an ArrayList in the confirm handler and is cast here to
        // fit the extra's type; the receiver reads it under the key "VaccineInfosList".
        intent.putParcelableArrayListExtra("VaccineInfosList", (ArrayList) selectedVaccines);
        startActivity(intent);
    }




    public void showVerifyMessage(Message message) {
        // When the message carries no object, a default verification-failed text is shown instead.
        showToast(message.obj!=null?message.obj.toString():"信息验证失败");
    }

    @Override
    public void onPendingChange(String vaccineCode, boolean isPen) {

    }

    /**
     * Unlike the other host calls in this class, this one casts the host to
     * NewInoculationInfoActivity.
     */
    @Override
    public void showVaccineDetail(VaccineHistoryInfo vaccineHistoryInfo) {
        /**
         * 接种详情
         */
        ((NewInoculationInfoActivity) activity).vaccineLogic.openVaccineDetail(vaccineHistoryInfo.getChild_vaccine_code(),
                getActivity());
    }

    @Override
    public void onOptionChanged(String vaccineCode, String vaccineName, SparseBooleanArray selectedState,int vaccineType) {

    }

    @Override
    public void onVaccineSelected(VaccineHistoryInfo vaccineHistoryInfo) {

    }

    /**
     * 获取疫苗信息
     * @param vaccineCode
     */
    @Override
    public void fetchVaccineDetail(String vaccineCode) {
        // A cancellable loading indicator is shown before the detail is requested by vaccine code,
        // with null as the second argument.
        showLoading("正在获取数据，请稍等！", true);
        ((InoculationInfoActivity) activity).vaccineLogic.loadVaccineDetail(vaccineCode, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void showVaccineRemind(VaccineInfo vaccineInfo) {
        ///创建Dialog
        detailDialog = new AdultDialog(activity,R.style.adult_dialog);
        ///设置自定义布局
        detailDialog.setContentLayout(R.layout.vaccine_detail);

        // Reset on every dialog open from the saved answer for this code, so no choice carries
        // over from a different vaccine; it is null when nothing was saved yet.
        selectedOption = selectedOptions.get(vaccineInfo.getVaccine_code());

        TextView close = (TextView)detailDialog.findViewById(R.id.tv_close);
        ///标题信息
        TextView title = (TextView)detailDialog.findViewById(R.id.tv_vaccine_name);
        ///内容信息
        WebView detail = (WebView)detailDialog.findViewById(R.id.web_view);

        LinearLayout remindLayout = (LinearLayout) detailDialog.findViewById(R.id.ll_bottom_view);
        remindLayout.setVisibility(View.VISIBLE);

        RadioGroup resultGroup = (RadioGroup) detailDialog.findViewById(R.id.rg_check_result);
        RadioButton agreeButton = (RadioButton) detailDialog.findViewById(R.id.rb_agree);
        RadioButton noAgreeButton = (RadioButton) detailDialog.findViewById(R.id.rb_no_agree);
        RadioButton agreeOnceButton = (RadioButton) detailDialog.findViewById(R.id.rb_agree_once);

        // Pre-checks the radio button that matches the saved answer; an unknown or null answer
        // leaves all three unchecked.
        if("0".equals(selectedOption)){
            agreeButton.setChecked(true);
        }else if("1".equals(selectedOption)){
            noAgreeButton.setChecked(true);
        }else if("2".equals(selectedOption)){
            agreeOnceButton.setChecked(true);
        }

        // Changing the radio selection only updates selectedOption; the map is updated when
        // confirm is pressed.
        resultGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId){
                    case R.id.rb_agree:
                        selectedOption = "0";
                        break;
                    case R.id.rb_no_agree:
                        selectedOption = "1";
                        break;
                    case R.id.rb_agree_once:
                        selectedOption = "2";
                        break;
                }
            }
        });

        Button confirmButton = (Button) detailDialog.findViewById(R.id.btn_confirm);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm is refused until an answer exists, either chosen now or restored from
                // selectedOptions.
                if(StringUtils.isEmpty(selectedOption)){
                    showToast("请选择是否同意");
                    return;
                }

                // The answer is saved before the request is sent, so it is pre-checked on
                // reopening even if the submission fails.
                selectedOptions.put(vaccineInfo.getVaccine_code(),selectedOption);

                showLoading("正在提交数据", true);
                ((InoculationInfoActivity) activity).vaccineLogic.submitVaccineAgreement(vaccineInfo.getVaccine_code(),selectedOption);
            }
        });

        ///弹出对话框
        detailDialog.show();
        ///打开网页JS功能
        detail.getSettings().setJavaScriptEnabled(true);
        ///标题
        title.setText("知情同意书");

        ///以HTML方式显示提醒内容
        detail.loadDataWithBaseURL(null, vaccineInfo.getVaccine_remind(), "text/html", "UTF-8", null);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailDialog.dismiss();
            }
        });
    }

    /**
     * 关闭知情同意书Dialog，选择不同意时延迟关闭页面
     */
    public void dismissDetailDialog(){
        // Dismisses only if the dialog is still open, so closing it twice does nothing.
        if(detailDialog.isShowing()){
            detailDialog.dismiss();
        }

        // The check reads the answer left by the last consent dialog. For "1", the no-agree
        // choice, the host activity finishes 300 ms later on the current thread's Looper.
        if("1".equals(selectedOption)){
            /**
             * 延迟执行
             */
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            },300);
        }
    }


    public void showSubmitMessage(Message message) {
        // When the message carries no object, a default submission-failed text is shown instead.
        showToast(message.obj!=null?message.obj.toString():"提交失败");
    }

}
