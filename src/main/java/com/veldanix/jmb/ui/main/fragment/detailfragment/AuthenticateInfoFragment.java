/*
 * Shows a bound child's authentication state inside NewBindChildDetailActivity and lets the user
 * open the edit screen or submit a mobile phone number. Every request goes through the host's
 * childrenLogic with the host's childCode, so the fragment casts its host to that activity
 * throughout. setAuthInfo and showEditedInfo are the public entry points that fill the status,
 * name and phone views from a ChildrenAuthenticationInfo. AppConfig's authType "0" shows the name
 * fields and sends the typed parent name. The host's checkStatus "1" switches to the rejection
 * layout.
 */
package com.veldanix.jmb.ui.main.fragment.detailfragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.children.model.ChildrenAuthenticationInfo;
import com.veldanix.jmb.ui.main.ChildrenAuthenticateActivity;
import com.veldanix.jmb.ui.main.NewBindChildDetailActivity;

public class AuthenticateInfoFragment extends BasicFragment {

    private TextView tvStatus;
    private TextView tvName;
    private TextView tvPhone;
    private LinearLayout editLayout;
    private LinearLayout nameLayout;
    private LinearLayout userAuthLayout;

    private LinearLayout parentNameLayout;
    private EditText editPhone;
    private EditText editName;
    private TextView tvConfirm;
    private RelativeLayout rejectLayout;

    private ChildrenAuthenticationInfo childrenInfo;

    /**
     * This is read once in initData; "0" shows the name layouts and makes submitPhone send
     * editName's text.
     */
    private String authType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflateContentView(inflater, container, R.layout.fragment_authenticate_info_layout, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();

        initData();

        initListeners();
    }

    private void initViews() {
        tvStatus = rootView.findViewById(R.id.tv_status);
        tvName = rootView.findViewById(R.id.tv_name);
        tvPhone = rootView.findViewById(R.id.tv_phone);
        editLayout = rootView.findViewById(R.id.ll_edit);
        nameLayout = rootView.findViewById(R.id.ll_name_view);
        parentNameLayout = rootView.findViewById(R.id.ll_parent_name_view);

        userAuthLayout = rootView.findViewById(R.id.ll_user_has_rz);
        rejectLayout = rootView.findViewById(R.id.rl_user_rzbtg);
        editPhone = rootView.findViewById(R.id.edit_phone);
        editName = rootView.findViewById(R.id.edit_name);
        tvConfirm = rootView.findViewById(R.id.tv_comfirm);


    }

    private void initData(){
        // authType must be read before the visibility checks below and before any submitPhone
        // call.
        authType = AppConfig.getInstance().getAuthType();

        if(TextUtils.equals("1",((NewBindChildDetailActivity)hostActivity).checkStatus)){//您绑定的儿童认证失败，有儿童个人信息界面
            userAuthLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.GONE);
            rejectLayout.setVisibility(View.VISIBLE);
        } else {
            userAuthLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.VISIBLE);
            rejectLayout.setVisibility(View.GONE);
        }

        if("0".equals(authType)){
            nameLayout.setVisibility(View.VISIBLE);
            parentNameLayout.setVisibility(View.VISIBLE);
        } else {
            nameLayout.setVisibility(View.GONE);
            parentNameLayout.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        editLayout.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_edit:
                //编辑
                Intent intent = getActivity().getIntent();
                intent.setClass(getActivity(), ChildrenAuthenticateActivity.class);
                intent.putExtra("child_code", ((NewBindChildDetailActivity)hostActivity).childCode);
                startActivity(intent);
                break;
            case R.id.tv_comfirm:
                //添加儿童认证信息
                if (TextUtils.isEmpty(editPhone.getText().toString())) {
                    showToast("移动电话未填写，请填写后提交！");
                    return;
                }
                // Emptiness is checked first, so a blank field gets the "not filled" toast rather
                // than the format error. Both checks return without sending a request.
                if (!StringUtils.isValid(StringUtils.TYPE_PHONE, editPhone.getText().toString())) {
                    showToast("移动电话格式不正确，请重新输入！");
                    return;
                }
                submitPhone(editPhone.getText().toString());
                break;
            case R.id.loading_view:
                //重新加载
                refreshChildInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requesting on every resume refreshes the info when the user comes back from the edit
        // screen.
        refreshChildInfo();
    }

    /**
     * The request needs a logged-in user, since getUserInfo() is dereferenced for the user id.
     */
    public void refreshChildInfo() {
        //获取认证信息
        ((NewBindChildDetailActivity) hostActivity).childrenLogic.requestChildUserName(((NewBindChildDetailActivity)hostActivity).childCode, AppDroid.getInstance().getUserInfo().getUserId());
    }

    public void submitPhone(String phone) {
        // For any authType other than "0" an empty parent name is sent. For example, authType "1"
        // sends childCode, "" and the phone.
        String parName = "";
        if("0".equals(authType)){
            parName = editName.getText().toString();
        }
        ((NewBindChildDetailActivity)hostActivity).childrenLogic.requestPersonName(((NewBindChildDetailActivity) hostActivity).childCode,parName, phone);
    }

    public void setAuthInfo(ChildrenAuthenticationInfo info) {
        childrenInfo = info;

        // Here is_check values other than "2" and "3" leave tvStatus's existing text unchanged,
        // while name and phone are still set. info must be non-null.
        if ("2".equals(childrenInfo.getIs_check())) {
            //审核通过
            tvStatus.setText("认证通过");
        } else if ("3".equals(childrenInfo.getIs_check())) {
            //审核失败
            tvStatus.setText("认证未通过");
        }

        tvName.setText(childrenInfo.getName());
        tvPhone.setText(childrenInfo.getMob_phone());
    }

    public void showEditedInfo(ChildrenAuthenticationInfo info) {
        // When the returned info has no phone, the number currently in editPhone is stored
        // instead, so tvPhone can still show it.
        if (TextUtils.isEmpty(info.getMob_phone())) {
            info.setMob_phone(editPhone.getText().toString());
        }
        this.childrenInfo = info;
        // This forces the same non-rejected layout as initData's else branch, then requests fresh
        // info through refreshChildInfo.
        userAuthLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.VISIBLE);
        rejectLayout.setVisibility(View.GONE);
        if("0".equals(authType)){
            nameLayout.setVisibility(View.VISIBLE);
            parentNameLayout.setVisibility(View.VISIBLE);
        } else {
            nameLayout.setVisibility(View.GONE);
            parentNameLayout.setVisibility(View.GONE);
        }
        refreshChildInfo();
    }
}
