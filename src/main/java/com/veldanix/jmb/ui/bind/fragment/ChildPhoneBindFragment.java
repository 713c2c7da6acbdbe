/*
 * Collects a child's name, birthday and phone number, plus a relation to the logged-in user picked
 * from a flexbox chip list, and asks PersonLogic to search for the matching person. Replies reach
 * handleMessage through the fragment's handler; search and bind results go to the host
 * BindSubmitActivity. Relation types are cached in AppDroid.dataTypesSecond and requested only
 * when that cache is null or empty. Binding happens in submitBind, which runs when result 1003
 * supplies dataId and orderType.
 */
package com.veldanix.jmb.ui.bind.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.veldanix.customerdatepickerviewlibrary.pickerview.view.TimePickerView;
import com.veldanix.customerdatepickerviewlibrary.DatePickerHelper;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.NetHandlerFragment;
import com.veldanix.jmb.logic.person.PersonLogic;
import com.veldanix.jmb.ui.bind.BindSubmitActivity;
import com.veldanix.jmb.ui.bind.view.RelationAdapter;
import com.veldanix.jmb.utils.EmptyUtils;
import com.veldanix.jmb.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * <pre>
 *     desc   : 儿童-机主绑定
 * </pre>
 */
public class ChildPhoneBindFragment extends NetHandlerFragment
        implements View.OnClickListener, DatePickerHelper.OnDateSelectedListener{
    public static final String TAG = "ChildPhoneBindFragment";

    /**
     * Host activity, set in onAttach; supplies personCode for binding and handles search and bind
     * results.
     */
    private BindSubmitActivity bindActivity;
    private RecyclerView relationList;
    private EditText nameInput;
    private EditText birthdayInput;
    private EditText phoneInput;

    private DatePickerHelper datePicker;
    private RelationAdapter relationAdapter;
    /**
     * Set on each validated submit and read later by submitBind.
     */
    private String relation;// 与登录人关系

    private PersonLogic personLogic;

    // 提交绑定数据 dataId 需要的参数
    private String dataId;
    /**
     * orderType and dataId stay null until a RESULT_OK for request 1003 fills them.
     */
    private String orderType;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a BindSubmitActivity.
        bindActivity = (BindSubmitActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateContentView(inflater, container, R.layout.fragment_child_phone_bind, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bindViews must run first, because showRelations uses the adapter made in
        // initRelationList.
        bindViews();
        loadRelations();
    }

    @Override
    protected void initLogic() {
        super.initLogic();
        personLogic = new PersonLogic();
        // Replies to personLogic requests come back through this fragment's handler to
        // handleMessage.
        personLogic.attach(getHandler(), getLifecycle());
    }

    private void bindViews() {
        nameInput = rootView.findViewById(R.id.ed_name);
        birthdayInput = rootView.findViewById(R.id.ed_birthday);
        phoneInput = rootView.findViewById(R.id.ed_phone_number);
        TextView txtSubmit = rootView.findViewById(R.id.tv_submit);
        relationList = rootView.findViewById(R.id.recycler_relation);

        birthdayInput.setOnClickListener(this);
        txtSubmit.setOnClickListener(this);

        initRelationList();
    }

    private void loadRelations() {
        // Fetches relations only when the shared cache is null or empty; the loading view is
        // hidden by showRelations or either handleMessage branch.
        if (AppDroid.getInstance().dataTypesSecond == null ||
                AppDroid.getInstance().dataTypesSecond.size() == 0){
            showLoading(getString(R.string.loading_text));
            personLogic.queryBaseDataTypes("13", "0");// 查询与本人关系
        } else {
            showRelations();
        }
    }

    private void initRelationList() {
        relationAdapter = new RelationAdapter(getActivity());
        // The flexbox manager lays the relation chips out in rows from the left, centred
        // vertically.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getActivity(),
                FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        layoutManager.setAlignItems(AlignItems.CENTER);

        relationList.setLayoutManager(layoutManager);
        relationList.setAdapter(relationAdapter);
    }

    /**
     * 展示可选的关系列表
     */
    private void showRelations(){
        relationAdapter.setData(AppDroid.getInstance().dataTypesSecond);
        relationAdapter.notifyDataSetChanged();
        hideLoadingView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_submit:
                // Fields are checked in order name, birthday, phone, phone format, then relation;
                // the first failure shows a toast and stops the submit.
                String name = nameInput.getText().toString().trim();
                String birthday = birthdayInput.getText().toString().trim();
                String phoneNo = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToast(getResources().getString(R.string.bind_name_empty_tip));
                    return;
                }
                if (TextUtils.isEmpty(birthday)){
                    showToast(getResources().getString(R.string.bind_birthday_empty_tip));
                    return;
                }
                if (TextUtils.isEmpty(phoneNo)) {
                    showToast(getResources().getString(R.string.bind_phone_number_empty_tip));
                    return;
                }
                // Only a non-empty number reaches here; it must match StringUtils' phone format.
                if (!TextUtils.isEmpty(phoneNo)&& !StringUtils.checkFormat(StringUtils.TYPE_PHONE, phoneNo)){
                    showToast(getResources().getString(R.string.bind_phone_number_invalid_tip));
                    return;
                }
                relation = relationAdapter.getSelectedCode();
                // relationCode 不能为空
                if (TextUtils.isEmpty(relation)) {
                    showToast(getString(R.string.bind_tip_relation_with_self));
                    return;
                }
                // When showPopupForCode returns true for the chosen relation, no search is made.
                if (AppDroid.getInstance().showPopupForCode(getActivity(), relation)) {
                    return;
                }
                showProgress(getResources().getString(R.string.bind_search_child_loading), true);
                // Passes the phone as the third argument and "1" as the last; the code arguments
                // stay empty.
                personLogic.searchPersons(name, birthday, phoneNo, "", "", "", "", "1");
                break;
            case R.id.ed_birthday:
                String date = birthdayInput.getText().toString();
                // The picker is created on first tap and reused; show receives the field's current
                // text.
                if (datePicker == null) {
                    datePicker = new DatePickerHelper(getActivity(), true);
                    datePicker.setOnDateSelectedListener(this);
                }
                datePicker.show(date);
                break;
        }
    }

    @Override
    public void onDateSelected(TimePickerView timePickerView, int year, int month, int day) {
        // Adds 1 to month and pads to two digits, e.g. year 2019, month 10, day 3 gives
        // "2019-11-03".
        String datePickerText = year + "-"
                + (month + 1 < 10 ? ("0" + (month + 1)) : (month + 1)) + "-"
                + (day < 10 ? ("0" + day) : day);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // If parsing fails both values stay 0 and the date text is accepted.
        long selectMillSecond = 0;
        long nowMillSecond = 0;
        try {
            selectMillSecond = sdf.parse(datePickerText).getTime();
            Date date = new Date(System.currentTimeMillis());
            nowMillSecond = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A date after the current moment clears the field.
        if (selectMillSecond > nowMillSecond) {//选择的年月时间超过当前时间
            showToast(getResources().getString(R.string.bind_birthday_invalid_tip));
            birthdayInput.setText("");
            return;
        }
        birthdayInput.setText(datePickerText);
    }

    public void submitBind(){
        // Uses personCode from the host, the last validated relation, and orderType and dataId
        // from the latest 1003 result.
        showProgress(getResources().getString(R.string.bind_loading), true);
        personLogic.bindPerson(bindActivity.personCode, relation, orderType, dataId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1003:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Stores the returned values and immediately resubmits the binding.
                    dataId = data.getStringExtra("dataId");
                    orderType = data.getStringExtra("orderType");
                    //重新获取提交绑定
                    submitBind();
                }
                break;
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case R.id.getBaseDataTypeListUrl_action_success:
                // 获取与本人关系成功
                if (EmptyUtils.isEmpty(msg.obj)) {
                    hideLoadingView();
                    return;
                }
                // Caches the relation list app-wide so later loads skip the request.
                AppDroid.getInstance().dataTypesSecond = (List) msg.obj;
                showRelations();
                break;
            case R.id.getBaseDataTypeListUrl_action_failure:
                hideLoadingView();
                String error = getString(R.string.common_request_data_error);
                // Prefers the reply's message over the generic error text.
                showToast(msg.obj != null ? msg.obj.toString() : error);
                break;

            case R.id.getSearchPersonListUrl_action_success:
                // The host gets this fragment along with the search result.
                bindActivity.handleVaccineeInfo(this, msg);
                break;
            case R.id.getSearchPersonListUrl_action_failure:
                String failure = getString(R.string.tip_vaccinee_info_verify_failure);
                // The reply's message, when present, replaces the default text in the tip dialog.
                failure = msg.obj != null ? msg.obj.toString() : failure;
                showTipDialog(getActivity(), failure);
                break;

            // 绑定回调
            case R.id.getBindPersonUrl_action_success:
                // Bind success and failure are both handled by the host activity.
                bindActivity.handleBindResult(msg);
                break;
            case R.id.getBindPersonUrl_action_failure:
                bindActivity.handleBindFailure(msg);
                break;
        }
    }

    @Override
    public void onRequestStart() {

    }

    @Override
    public void onRequestEnd() {

    }
}
