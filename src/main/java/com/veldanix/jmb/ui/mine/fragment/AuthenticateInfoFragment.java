/*
 * Shows the authentication details (name, phone, status) of the person chosen in the host
 * BinderDetailActivity and submits new details. The first layout follows the host's checkStatus;
 * each resume then loads the details through RecipientLogic, and the answer updates the views from
 * its is_check value. A submit goes through the same logic object. On success it writes the check
 * status into the local binder store and then reloads both this page and the host's person info.
 * The edit button opens the re-authentication screen, and a RESULT_OK from it triggers the same
 * reload.
 */
package com.veldanix.jmb.ui.mine.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.binder.binderdb.BinderInfoDao;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;
import com.veldanix.jmb.logic.children.model.ChildrenAuthenticationInfo;
import com.veldanix.jmb.logic.recipient.logic.RecipientLogic;
import com.veldanix.jmb.ui.main.ChildrenAuthenticateActivity;
import com.veldanix.jmb.ui.mine.ui.BinderDetailActivity;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @title 认证信息
 */
public class AuthenticateInfoFragment extends BasicFragment {
    public static final String TAG = "AuthenticateInfoFragment";
    private TextView statusView;
    private TextView nameView, phoneView;
    private LinearLayout editButton;
    private LinearLayout nameLayout, parentNameLayout, verifiedLayout;
    private LinearLayout tipLayout;
    private RelativeLayout verifiedBanner;
    private EditText phoneEdit;
    private EditText nameEdit;
    private TextView confirmButton;
    private View divider;

    /**
     * Last details shown or saved; showAuthInfo and saveAuthInfo replace it.
     */
    private ChildrenAuthenticationInfo authInfo;
    private RecipientLogic recipientLogic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arguments) {
        return inflateContentView(inflater, container, R.layout.fragment_authenticate_info_layout, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        // Views must be bound before the first layout and before the listeners are set, since both
        // use them.
        updateVisibility();
        bindClickListeners();
    }

    private void bindViews() {
        statusView = rootView.findViewById(R.id.tv_status);
        nameView = rootView.findViewById(R.id.tv_name);
        phoneView = rootView.findViewById(R.id.tv_phone);
        editButton = rootView.findViewById(R.id.ll_edit);
        nameLayout = rootView.findViewById(R.id.ll_name_view);
        parentNameLayout = rootView.findViewById(R.id.ll_parent_name_view);
        verifiedLayout = rootView.findViewById(R.id.ll_user_has_rz);
        verifiedBanner = rootView.findViewById(R.id.rl_user_rzbtg);
        phoneEdit = rootView.findViewById(R.id.edit_phone);
        nameEdit = rootView.findViewById(R.id.edit_name);
        confirmButton = rootView.findViewById(R.id.tv_comfirm);
        tipLayout = rootView.findViewById(R.id.lv_tip);
        divider = rootView.findViewById(R.id.line);


    }

    private void updateVisibility() {
        // Before any data arrives, the host's checkStatus picks the first layout; "1" is the
        // in-progress case.
        String checkStatus = ((BinderDetailActivity) hostActivity).checkStatus;
        if (TextUtils.equals("1",checkStatus)) {//认证中

            tipLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            verifiedLayout.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);

            //未认证成功，本人认证页面不显示修改按钮
            verifiedBanner.setVisibility(View.VISIBLE);

        } else {
            tipLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            verifiedLayout.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            verifiedBanner.setVisibility(View.GONE);
        }
        nameLayout.setVisibility(View.VISIBLE);
        parentNameLayout.setVisibility(View.VISIBLE);

    }

    @Override
    protected void initLogic() {
        super.initLogic();
        recipientLogic = new RecipientLogic();
        // Results come back to this fragment's handler and are read in handleMessage.
        recipientLogic.attach(getHandler(), getLifecycle());

    }

    private void bindClickListeners() {
        editButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_edit://编辑
                // The host's own launch Intent is retargeted, so its extras go along together with
                // personCode and TAG.
                Intent data = getActivity().getIntent();
                data.setClass(getActivity(), ChildrenAuthenticateActivity.class);
                data.putExtra("personCode", ((BinderDetailActivity) hostActivity).personCode);
                data.putExtra("TAG", TAG);
                // Any RESULT_OK coming back triggers refreshAfterAuth in onActivityResult,
                // whatever the request code.
                startActivityForResult(data, 1000);
                break;
            case R.id.tv_comfirm:
                String phone = phoneEdit.getText().toString();
                submitAuth(phone);
                break;
            case R.id.loading_view:
                loadAuthInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAuthInfo();
    }

    public void loadAuthInfo() {
        // The answer arrives as message 2202 on success or 2203 on failure.
        recipientLogic.loadDetail(((BinderDetailActivity) hostActivity).personCode);
    }

    public void submitAuth(String phone) {
        String name = nameEdit.getText().toString();
        // Checks run in order and stop at the first failure: blank name (after trimming), empty
        // phone, then a phone that StringUtils.isValid rejects. The name is sent untrimmed.
        if (TextUtils.isEmpty(name.trim())) {
            showToast(getString(R.string.authenticate_name_null_tip));
        } else if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            showToast(getString(R.string.authenticate_phone_null_tip));
        } else if (!StringUtils.isValid(4, phoneEdit.getText().toString())) {
            showToast(getString(R.string.authenticate_phone_invalid_tip));
        } else {
            showLoadingDialog(getString(R.string.common_save_data_loading));
            recipientLogic.submitAuthenticate(((BinderDetailActivity) hostActivity).personCode, name, phone);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 2202:
                // The payload is an AdultModelObjectBaseInfo wrapping the details. A null inner
                // value leaves the view unchanged.
                ChildrenAuthenticationInfo childInfo = (ChildrenAuthenticationInfo) ((AdultModelObjectBaseInfo) msg.obj).getData();
                if (childInfo != null) {
                    showContent();
                    showAuthInfo(childInfo);
                }
                break;
            case 2203:
                // The generic error text is used unless the message carries an object, in which
                // case its toString is shown.
                String message = getString(R.string.common_request_data_error);
                if (msg.obj != null) {
                    message = msg.obj.toString();
                }

                showError(message);
                break;

            case 2200://提交联系人
                ((BinderDetailActivity) hostActivity).dismissLoading();
                LogicResult result = (LogicResult) msg.obj;
                ChildrenAuthenticationInfo childInfo1 = (ChildrenAuthenticationInfo) ((AdultModelObjectBaseInfo) result.getData()).getData();
                showToast(result.getMessage());
                if (childInfo1 != null){
                    // The binder is looked up for the logged-in user and this person. If none is
                    // stored, a new one is built from the response's check status, the host's
                    // person code, the selected city and the user's name. If one exists, only the
                    // check status and person code are updated.
                    BinderDBInfo binderDBInfo = BinderInfoDao.getInstance().queryBinder(AppDroid.getInstance().getUserInfo(), ((BinderDetailActivity) hostActivity).personCode);
                    List<BinderDBInfo> binderInfoList = new ArrayList<>();
                    if (binderDBInfo == null){
                        binderDBInfo = new BinderDBInfo();
                        binderDBInfo.setIsCheck(childInfo1.getIs_check());
                        binderDBInfo.setPersonCode(((BinderDetailActivity) hostActivity).personCode);
                        binderDBInfo.setCityCode(SharedPrefsDbUtil.getInstance().getSelectedCityCode());
                        binderDBInfo.setName(AppDroid.getInstance().getUserInfo().getName());
                    }else {
                        binderDBInfo.setIsCheck(childInfo1.getIs_check());
                        binderDBInfo.setPersonCode(childInfo1.getPersonCode());
                    }
                    binderInfoList.add(binderDBInfo);
                    // The list always holds exactly one binder here.
                    BinderInfoDao.getInstance().saveBinders(binderInfoList,true);
                    // saveAuthInfo runs only when the response carries details; otherwise only the
                    // toast is shown.
                    saveAuthInfo(childInfo1);
                }
                break;
            case 2201:
                // Uses the failure text when the message has no usable error.
                showToast(getErrorMessage(msg.obj, getString(R.string.authenticate_failure)));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();

        // Only RESULT_OK triggers a reload; other result codes do nothing.
        switch (resultCode) {
            case Activity.RESULT_OK:
                //重新认证成功,刷新认证信息
                refreshAfterAuth();
                break;
        }
    }

    private void showAuthInfo(ChildrenAuthenticationInfo childInfo) {
        authInfo = childInfo;

        // An is_check of "1" hides the verified details and the edit button and shows the banner;
        // any other value shows them.
        if (TextUtils.equals("1",authInfo.getIs_check())) {
            verifiedLayout.setVisibility(View.GONE);//认证中信息隐藏
            editButton.setVisibility(View.GONE);
            verifiedBanner.setVisibility(View.VISIBLE);
        } else {
            verifiedLayout.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            verifiedBanner.setVisibility(View.GONE);
        }
        // Only "2" and "3" set the status text; other values keep whatever text it had before.
        if ("2".equals(authInfo.getIs_check())) {
            statusView.setText(getString(R.string.authenticate_pass));
        } else if ("3".equals(authInfo.getIs_check())) {
            statusView.setText(getString(R.string.authenticate_failed));
        }
        nameView.setText(authInfo.getName());
        phoneView.setText(authInfo.getMob_phone());

    }

    private void saveAuthInfo(ChildrenAuthenticationInfo authenticationInfo){
        // If the response has no phone, the number just typed is used, so the details keep the
        // submitted phone.
        if (TextUtils.isEmpty(authenticationInfo.getMob_phone())){
            authenticationInfo.setMob_phone(phoneEdit.getText().toString());
        }
        authInfo = authenticationInfo;
        verifiedLayout.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);
        verifiedBanner.setVisibility(View.GONE);
        nameLayout.setVisibility(View.VISIBLE);
        parentNameLayout.setVisibility(View.VISIBLE);
        // The views are switched to the verified layout at once, then refreshed from the server.
        refreshAfterAuth();
    }

    /**
     * Reloads the details and also has the host reload the basic info page.
     */
    private void refreshAfterAuth(){
        // Reloads this page's details, with the result arriving as message 2202 or 2203.
        loadAuthInfo();
        ((BinderDetailActivity) hostActivity).reloadPersonInfo();
    }
}
