/*
 * Collects a child's name, birthday and vaccination code, plus a relation to the logged-in user
 * picked from a flexbox chip list, and asks PersonLogic to search for the matching person. Replies
 * reach handleMessage through the fragment's handler; search and bind results are passed on to the
 * host BindSubmitActivity. Relation types are cached in AppDroid.dataTypesSecond and requested
 * only when that cache is null or empty. A scan button opens CaptureActivity, and the returned
 * code opens a popup with its own relation list and date picker that runs a second kind of search.
 * The relation field is written by whichever submit path last passed validation; submitBind reads
 * it once result 1003 supplies dataId and orderType.
 */
package com.veldanix.jmb.ui.bind.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.veldanix.jmb.ui.zxing.CaptureActivity;
import com.veldanix.jmb.utils.PopupUtils;
import com.veldanix.jmb.utils.EmptyUtils;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import razerdp.widget.QuickPopup;

/**
 * <pre>
 *     desc   : 儿童-扫码绑定
 * </pre>
 */
public class ChildBarCodeBindFragment extends NetHandlerFragment
        implements View.OnClickListener, DatePickerHelper.OnDateSelectedListener {

    public static final String TAG = "ChildBarCodeBindFragment";

    /**
     * Host activity, set in onAttach; supplies personCode for binding and handles search and bind
     * results.
     */
    private BindSubmitActivity bindActivity;
    private RecyclerView relationList;
    private EditText nameInput;
    private EditText birthdayInput;

    private DatePickerHelper datePicker;
    private RelationAdapter relationAdapter;

    private EditText codeInput;
    /**
     * Written by the form submit or the popup submit, whichever last passed validation, and read
     * later by submitBind.
     */
    private String relation;// 与登录人关系

    /**
     * Replaced on each showChildDialog call; the popup's cancel and submit handlers dismiss
     * whatever this field holds when they are clicked.
     */
    private QuickPopup popup;

    private PersonLogic personLogic;

    /**
     * Used only to prefill the popup's birthday with today's date, e.g. "2024-03-05".
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    // 提交绑定数据 dataId 需要的参数
    private String dataId;
    /**
     * orderType and dataId stay null until a RESULT_OK for request 1003 fills them in
     * onActivityResult.
     */
    private String orderType;
    private String pendingCode;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a BindSubmitActivity.
        bindActivity = (BindSubmitActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateContentView(inflater, container, R.layout.fragment_child_bar_code_bind, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bindViews must run first: loadRelations sets filters on codeInput and may call
        // showRelations, which needs the adapter made in initRelationList.
        bindViews();
        loadRelations();
    }

    @Override
    protected void initLogic() {
        super.initLogic();
        personLogic = new PersonLogic();
        // Replies to personLogic requests are delivered through this fragment's handler to
        // handleMessage, bound to the fragment's lifecycle.
        personLogic.attach(getHandler(), getLifecycle());
    }

    private void bindViews() {
        nameInput = rootView.findViewById(R.id.ed_name);
        codeInput = rootView.findViewById(R.id.ed_child_code);
        birthdayInput = rootView.findViewById(R.id.ed_birthday);
        relationList = rootView.findViewById(R.id.recycler_relation);
        TextView txtSubmit = rootView.findViewById(R.id.tv_submit);
        ImageView imgScanBind = rootView.findViewById(R.id.img_child_scan_bind);

        imgScanBind.setOnClickListener(this);
        birthdayInput.setOnClickListener(this);
        txtSubmit.setOnClickListener(this);

        // Needs relationList, which was looked up just above.
        initRelationList();
    }

    private void loadRelations() {
        // The city code sets the maximum code length, e.g. "320100" starts with "32" so at most 19
        // characters; "110000" allows 18.
        String town = SharedPrefsDbUtil.getInstance().getSelectedCityCode();
        // 城市编码以32开头时接种码为19位，其他为18位
        if (town.startsWith("32"))
            codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
        else
            codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        // The relation list is fetched only when the shared cache is null or empty; the loading
        // view shown here is hidden by showRelations or by either handleMessage branch for this
        // request.
        if (AppDroid.getInstance().dataTypesSecond == null ||
                AppDroid.getInstance().dataTypesSecond.size() == 0) {
            showLoading(getString(R.string.loading_text));
            personLogic.queryBaseDataTypes("13", "0");// 查询与本人关系
        } else {
            showRelations();
        }
    }

    private void initRelationList() {
        // The flexbox manager lays the relation chips out in rows from the left, centred
        // vertically.
        relationAdapter = new RelationAdapter(getActivity());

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
    private void showRelations() {
        // Reads the shared cache, so any fragment that filled it also fills this list.
        relationAdapter.setData(AppDroid.getInstance().dataTypesSecond);
        relationAdapter.notifyDataSetChanged();
        hideLoadingView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_child_scan_bind:
                scanForGetCode();
                break;
            case R.id.tv_submit:
                // Fields are checked in order name, code, birthday, then relation; the first empty
                // one shows its toast and stops the submit.
                String name = nameInput.getText().toString().trim();
                String code = codeInput.getText().toString().trim();
                String birthday = birthdayInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToast(getResources().getString(R.string.bind_name_empty_tip));
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    showToast(getResources().getString(R.string.bind_bar_code_required_text));
                    return;
                }
                if (TextUtils.isEmpty(birthday)) {
                    showToast(getResources().getString(R.string.bind_birthday_empty_tip));
                    return;
                }
                // Overwrites the shared relation field that submitBind sends later.
                relation = relationAdapter.getSelectedCode();
                // relationCode 不能为空
                if (TextUtils.isEmpty(relation)) {
                    showToast(getString(R.string.bind_tip_relation_with_self));
                    return;
                }
                // When showPopupForCode returns true for the chosen relation, the submit ends here
                // and no search is made.
                if (AppDroid.getInstance().showPopupForCode(getActivity(), relation)) {
                    return;
                }
                showProgress(getResources().getString(R.string.bind_search_child_loading), true);
                // This path passes the typed code as the fourth argument and "3" as the last; the
                // popup path passes the scanned code fifth and "2".
                personLogic.searchPersons(name, birthday, "", code, "", "", "", "3");
                break;
            case R.id.ed_birthday:
                String date = birthdayInput.getText().toString();
                // The picker is created once on first tap and reused; show receives the field's
                // current text.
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
        // Adds 1 to month and pads to two digits, e.g. year 2020, month 2, day 5 gives
        // "2020-03-05".
        String datePickerText = year + "-"
                + (month + 1 < 10 ? ("0" + (month + 1)) : (month + 1)) + "-"
                + (day < 10 ? ("0" + day) : day);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // If parsing fails both values stay 0, the comparison is false and the text is accepted as
        // is.
        long selectMillSecond = 0;
        long nowMillSecond = 0;
        try {
            selectMillSecond = sdf.parse(datePickerText).getTime();
            Date date = new Date(System.currentTimeMillis());
            nowMillSecond = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A date after the current moment clears the field instead of keeping it.
        if (selectMillSecond > nowMillSecond) {//选择的年月时间超过当前时间
            showToast(getResources().getString(R.string.bind_birthday_invalid_tip));
            birthdayInput.setText("");
            return;
        }
        birthdayInput.setText(datePickerText);
    }

    /**
     * 打开扫一扫 获取接种码
     */
    private void scanForGetCode() {
        Intent intent = new Intent(bindActivity, CaptureActivity.class);
        // Request code 1000 is the one onActivityResult handles to open the popup with the scanned
        // value.
        intent.putExtra("sweep_type", "1001");
        startActivityForResult(intent, 1000);
    }

    //埋码弹窗中提交绑定信息
    public void showChildDialog(String pendingCode) {
        // Each call builds a new popup with its own adapter, separate from the form's relation
        // list.
        popup = PopupUtils.createPopup(getActivity(), R.layout.bind_child_dialog_layout);
        TextView qrCode = (TextView) popup.findViewById(R.id.tv_qr_code);
        TextView birthday = (TextView) popup.findViewById(R.id.ed_date);
        RecyclerView relationshipList = (RecyclerView) popup.findViewById(R.id.recycler_relation);
        final RelationAdapter adapter = new RelationAdapter(getActivity());
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getActivity(),
                FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        layoutManager.setAlignItems(AlignItems.CENTER);
        relationshipList.setLayoutManager(layoutManager);
        relationshipList.setAdapter(adapter);
        // The popup's list is filled only from an already loaded cache; it does not request the
        // relations itself.
        if (AppDroid.getInstance().dataTypesSecond != null && AppDroid.getInstance().dataTypesSecond.size() > 0) {
            adapter.setData(AppDroid.getInstance().dataTypesSecond);
            adapter.notifyDataSetChanged();
        }

        Button cancel = (Button) popup.findViewById(R.id.btn_cancel);
        Button submit = (Button) popup.findViewById(R.id.btn_submit);
        qrCode.setText(pendingCode);
        // The code is kept as the tag too, and the submit handler reads it back from the tag.
        qrCode.setTag(pendingCode);
        // Defaults the popup birthday to today.
        birthday.setText(dateFormat.format(new Date()));
        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is made on every tap, and unlike onDateSelected this one does not
                // reject future dates.
                DatePickerHelper datePicker = new DatePickerHelper(getActivity());
                datePicker.setCancelable(true);
                datePicker.setGravity(Gravity.BOTTOM);
                datePicker.setOnDateSelectedListener(new DatePickerHelper.OnDateSelectedListener() {

                    @Override
                    public void onDateSelected(TimePickerView timePickerView, int year, int month, int day) {
                        String birthDay = year + "-"
                                + (month + 1 < 10 ? ("0" + (month + 1)) : (month + 1)) + "-"
                                + (day < 10 ? ("0" + day) : day);
                        birthday.setText(birthDay);
                    }
                });
                String date = birthday.getText().toString();
                datePicker.show(date);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }

        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String birthdayText = birthday.getText().toString().trim();
                if (StringUtils.isEmpty(birthdayText)) {
                    showToast(getResources().getString(R.string.bind_birthday_empty_tip));
                    return;
                }
                // Overwrites the shared relation field, so a later submitBind uses the relation
                // chosen in the popup.
                relation = adapter.getSelectedCode();
                // relationCode 不能为空
                if (TextUtils.isEmpty(relation)) {
                    showToast(getString(R.string.bind_tip_relation_with_self));
                    return;
                }
                if (AppDroid.getInstance().showPopupForCode(getActivity(), relation)) {
                    return;
                }
                showProgress(getResources().getString(R.string.bind_search_child_loading), true);
                // Searches by birthday and the scanned code only; name, typed code and phone are
                // left empty.
                personLogic.searchPersons("", birthday.getText().toString().trim(), "", "", qrCode.getTag()
                        .toString(), "", "", "2");
                // The popup closes as soon as the search starts, before any result comes back.
                popup.dismiss();
            }
        });
        popup.showPopupWindow();
    }

    public void submitBind() {
        // Combines personCode from the host, the last validated relation, and orderType and dataId
        // from the latest 1003 result.
        showProgress(getResources().getString(R.string.bind_loading), true);
        personLogic.bindPerson(bindActivity.personCode, relation, orderType, dataId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                // A cancelled scan or a missing result intent does nothing.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String resultCode_ = data.getStringExtra("qr_code_value");
                    showChildDialog(resultCode_);
                }
                break;

            case 1003:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Stores the values and immediately resubmits the binding with them.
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
                // Shows the message from the reply if there is one, otherwise a generic error
                // text.
                showToast(msg.obj != null ? msg.obj.toString() : error);
                break;

            case R.id.getSearchPersonListUrl_action_success:
                // The host gets this fragment along with the search result.
                bindActivity.handleVaccineeInfo(this, msg);
                break;
            case R.id.getSearchPersonListUrl_action_failure:
                String failure = getString(R.string.tip_vaccinee_info_verify_failure);
                // The reply's message, when present, replaces the default failure text in the tip
                // dialog.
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
