/*
 * Shows one child's record inside a NewBindChildDetailActivity host and lets the user edit only
 * the mobile phone and the home address. When the view is ready, initData either asks the host's
 * cityLogic for the check status (when no auth status is cached) or asks childrenLogic for the
 * child record. Results come back through the public methods onCheckResult, showCheckError and
 * fillChildInfo. The record's check state then decides what the edit button does. The fields
 * authStatus, checkState, editing and originalMobile are shared across these steps and read again
 * by fillAddress and submitChildInfo. submitChildInfo joins area and detail with "." and sends
 * them through putChildContact.
 */
package com.veldanix.jmb.ui.main.fragment.detailfragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.children.model.ChildrenInfo;
import com.veldanix.jmb.logic.city.model.RxRtInfo;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointAreaInfo;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.adult.ui.AdultSelectProvinceActivity;
import com.veldanix.jmb.ui.main.ChildrenAuthenticateActivity;
import com.veldanix.jmb.ui.main.NewBindChildDetailActivity;

public class NewChildInfoFragment extends BasicFragment {

    /**
     * Joins the area and the detail part of the stored address, e.g. "AreaX" and "Road 5" become
     * "AreaX.Road 5". fillAddress splits on it, and submitChildInfo rejects details that contain
     * it, so a saved address splits into at most two parts.
     */
    public static final  String ADDRESS_SEPARATOR  = ".";

    private TextView locationText;
    private RelativeLayout topView;

    private EditText childNameEdit;
    private EditText childCodeEdit;
    private EditText birthdayEdit;
    private EditText fatherNameEdit;
    private EditText motherNameEdit;
    private EditText mobilePhoneEdit;
    private EditText otherPhoneEdit;
    private TextView jiatingAreaText;
    private EditText jiatingDetailEdit;

    private TextView genderText;

    private LinearLayout bottomView;
    private LinearLayout delFilingView;
    private LinearLayout editFilingView;

    /**
     * Holds the last non-empty text of the detail field. It is only overwritten when the field has
     * text, so clearing the field keeps the previous value for submit.
     */
    private String detailAddress = " ";//详细地址

    private LinearLayout editTitleView;
    private TextView cancelText;
    private TextView confirmText;

    private String childCode;
    private String authStatus;
    private String originalMobile;

    private LinearLayout fqView;
    private LinearLayout mqView;
    private LinearLayout gddhView;
    private LinearLayout yddhView;
    private LinearLayout xxdzView;
    private LinearLayout editView;
    private LinearLayout jatingView;

    /**
     * Copied from the record's Ischeck value by fillChildInfo. The values "1", "2" and "3" pick
     * the edit button's reaction; while it is still empty, tapping edit does nothing.
     */
    private String checkState = "";

    /**
     * The three formats below take "移动电话和" when authStatus is "0", and an empty string otherwise,
     * so users in that status are told the phone is covered too.
     */
    private String upgradeTipFormat = "升级为监护人用户才能修改%s家庭地址，您是否愿意进入监护人升级流程？";

    private String addressTipFormat = "只可修改%s家庭地址";

    private String authRequiredTipFormat = "只有认证通过的儿童才能修改%s家庭地址！";

    /**
     * True from an edit tap with check state "2" until cancelEdit. It switches fillAddress from
     * read-only display to splitting the address into area and detail fields.
     */
    private boolean editing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStater) {
        return inflateView(inflater, container, R.layout.activity_bind_child_detail_layout, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views must be looked up first, because initData and setJiatingHint touch topView and the
        // address fields right away.
        initViews();
        initData();
        bindListeners();
    }

    private void initViews(){
        locationText = rootView.findViewById(R.id.tv_bacteria_location);
        topView = rootView.findViewById(R.id.rl_top_view);

        childNameEdit = rootView.findViewById(R.id.ed_child_name);
        childCodeEdit = rootView.findViewById(R.id.ed_child_code);
        birthdayEdit = rootView.findViewById(R.id.ed_child_birthday);
        genderText = rootView.findViewById(R.id.tv_child_gender);
        fatherNameEdit = rootView.findViewById(R.id.ed_child_father_name);
        motherNameEdit = rootView.findViewById(R.id.ed_child_mother_name);
        mobilePhoneEdit = rootView.findViewById(R.id.ed_mobile_phone_no);
        otherPhoneEdit = rootView.findViewById(R.id.ed_other_phone_no);
        jiatingAreaText = rootView.findViewById(R.id.tv_select_jiating_area);
        jiatingDetailEdit = rootView.findViewById(R.id.ed_child_jiating_detail_address);

        bottomView = rootView.findViewById(R.id.ll_bottom_view);
        delFilingView = rootView.findViewById(R.id.ll_del_filing);
        editFilingView = rootView.findViewById(R.id.ll_edit_filing);

        editTitleView = rootView.findViewById(R.id.ll_edit_title_view);
        cancelText = rootView.findViewById(R.id.tv_cancel);
        confirmText = rootView.findViewById(R.id.tv_confirm);

        fqView = rootView.findViewById(R.id.ll_fq_view);
        mqView = rootView.findViewById(R.id.ll_mq_view);
        gddhView = rootView.findViewById(R.id.ll_gddh_view);
        yddhView = rootView.findViewById(R.id.ll_yddh_view);
        xxdzView = rootView.findViewById(R.id.ll_xxdz_view);
        editView = rootView.findViewById(R.id.ll_edit_view);
        jatingView = rootView.findViewById(R.id.ll_jating_view);
    }

    private void initData(){
        topView.setVisibility(View.GONE);

        // The cast makes this fragment usable only inside NewBindChildDetailActivity; any other
        // host throws ClassCastException here.
        childCode = ((NewBindChildDetailActivity)hostActivity).childCode;
        authStatus = AppConfig.getInstance().getAuthStatus();

        // With no cached auth status, the check runs first, and onCheckResult loads the detail
        // once a status arrives; otherwise the detail loads directly.
        if(TextUtils.isEmpty(authStatus)){
            fetchCheckInfo();
        }else{
            loadChildDetail();
        }

        // Starts in read mode, with no arrow and no hints on the address fields.
        setJiatingHint(false);
    }

    private void bindListeners(){
        jiatingAreaText.setOnClickListener(this);//家庭地址地区
        delFilingView.setOnClickListener(this);
        editFilingView.setOnClickListener(this);

        cancelText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
    }

    /**
     * The reply is handled by onCheckResult, or by showCheckError on failure.
     */
    private void fetchCheckInfo(){
        ((NewBindChildDetailActivity)hostActivity).cityLogic.requestCheckStatus(childCode);
    }

    /**
     * Requests the child record for childCode; fillChildInfo takes the loaded record.
     */
    public void loadChildDetail(){
        ((NewBindChildDetailActivity)hostActivity).childrenLogic.buildChildCodeOnlyValue(childCode);
    }

    @Override
    public void onResume(){
        super.onResume();

    }


    @Override
    public void onClick(View view){
        super.onClick(view);

        Intent intent = null;
        switch (view.getId()){
            case R.id.ll_del_filing://清除档案
                // Checks whether this child's record can be cleared, for the logged-in user's id,
                // before anything is removed.
                showProgressDialog("正在检查儿童信息", true);
                ((NewBindChildDetailActivity)hostActivity).appointmentLogic.checkChildInfo(AppDroid.getInstance().getLoginUser().getUserId(),childCode);

                break;
            case R.id.ll_edit_filing://修改档案
                // "1" offers the guardian upgrade, "3" keeps the inputs locked with a message, and
                // "2" enters edit mode; any other value does nothing.
                if("1".equals(checkState)){
                    showUpgradeDialog();

                }else if("3".equals(checkState)){
                    setInputsEnabled(false);
                    showToast(String.format(authRequiredTipFormat, "0".equals(authStatus) ? "移动电话和" : ""));

                }else if("2".equals(checkState)){
                    // editing must be set before fillAddress below, so that it takes the splitting
                    // branch and fills the area and detail fields separately.
                    editing = true;
                    setInputsEnabled(true);
                    setJiatingHint(true);

                    fillAddress(((NewBindChildDetailActivity)hostActivity).childrenInfo);


                    // Forces the detail row visible after fillAddress, whatever visibility
                    // fillAddress chose.
                    xxdzView.setVisibility(View.VISIBLE);

                    ((NewBindChildDetailActivity)hostActivity).backButton.setBackground(null);
                    ((NewBindChildDetailActivity)hostActivity).backButton.setText("取消");
                    ((NewBindChildDetailActivity)hostActivity).confirmButton.setVisibility(View.VISIBLE);

                    showToast(String.format(addressTipFormat, "0".equals(authStatus) ? "移动电话和" : ""));
                }
                break;
            case R.id.loading_view:
                // Retry repeats the same choice initData makes between the status check and the
                // detail load.
                if(TextUtils.isEmpty(authStatus)){
                    fetchCheckInfo();
                }else {
                    loadChildDetail();
                }

                break;
            case R.id.tv_select_jiating_area://选择家庭地址地区
                intent = new Intent(getActivity(), AdultSelectProvinceActivity.class);
                // The picker is started on the activity, so its result goes to the activity's
                // onActivityResult, not this fragment's.
                intent.putExtra("action_request_code",1003);
                getActivity().startActivityForResult(intent, 1003);

                break;
        }
    }

    /**
     * msg.obj is expected to be an RxRtInfo. A null object and an empty auth status are both
     * reported as the same "检查失败" error.
     */
    public void onCheckResult(Message msg){
        if(msg.obj != null){
            authStatus = ((RxRtInfo)msg.obj).getAuthStatus();

            if(TextUtils.isEmpty(authStatus)){
                Message message = new Message();
                message.obj = "检查失败";
                showCheckError(message);
            }else{
                loadChildDetail();
            }
        }else{
            Message message = new Message();
            message.obj = "检查失败";
            showCheckError(message);
        }
    }

    public void showCheckError(Message msg){
        // Falls back to the default text when the message carries no object.
        showLoadError((msg.obj != null) ? msg.obj.toString() : "检查失败");
    }

    private void showEditableViews(){
        // Only status "0" shows the parent, phone, edit and home rows; other statuses leave those
        // rows as the layout set them. The detail row shows only while editing.
        if( "0".equals(authStatus)){
            fqView.setVisibility(View.VISIBLE);
            mqView.setVisibility(View.VISIBLE);
            gddhView.setVisibility(View.VISIBLE);
            yddhView.setVisibility(View.VISIBLE);
            if(editing){
                xxdzView.setVisibility(View.VISIBLE);
            }else{
                xxdzView.setVisibility(View.GONE);
            }
            editView.setVisibility(View.VISIBLE);
            jatingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The host leaves edit mode first, then the fragment clears the flag, locks the inputs (which
     * brings the bottom bar back) and removes the hints. Text typed into the fields is not
     * restored.
     */
    public void cancelEdit(){
        ((NewBindChildDetailActivity)hostActivity).exitEditMode();

        editing = false;
        setInputsEnabled(false);
        setJiatingHint(false);

        editTitleView.setVisibility(View.GONE);
    }

    /**
     * For status "0", the phone is required and the detail address is required without "."; for
     * every status, an area must be chosen. Each failure shows a toast and returns before any
     * request is sent.
     */
    public void submitChildInfo(){
        if(!StringUtils.isEmpty(jiatingDetailEdit.getText().toString().trim())){
            detailAddress = jiatingDetailEdit.getText().toString().trim();
        }

        String phone = mobilePhoneEdit.getText().toString().trim();
        if("0".equals(authStatus)){
            if(StringUtils.isEmpty(phone)){//空
                showToast("请输入移动电话");
                return;
            }

            // If no number was stored, the entered number must pass the phone check.
            if(StringUtils.isEmpty(originalMobile)){//原始为空
                if(!StringUtils.isValid(StringUtils.TYPE_PHONE,phone)){
                    showToast("请输入正确的移动电话");
                    return;
                }
            }else{//原始不为空
                // If the stored number is sent back unchanged, it passes without the phone check;
                // only a changed number must be valid.
                if(!originalMobile.equals(phone) && !StringUtils.isValid(StringUtils.TYPE_PHONE,phone)){
                    showToast("请输入正确的移动电话");
                    return;
                }
            }


            if(StringUtils.isEmpty(detailAddress)){
                showToast("请填详细家庭地址");
                return;
            }else{
                if(detailAddress.contains(ADDRESS_SEPARATOR)){
                    showToast("家庭详细地址不能包含.符号");
                    return;

                }
            }
        }

        if(StringUtils.isEmpty(jiatingAreaText.getText().toString().trim())){
            showToast("请选择家庭地址地区！");
            return;
        }

        // The tag keeps the raw area name set by setJiatingArea or fillAddress, while the
        // displayed text may have its dots removed. Without a tag a single space is used.
        String province_city = (jiatingAreaText.getTag() != null) ? jiatingAreaText.getTag().toString().trim() : " ";
        String address;
        if(!StringUtils.isEmpty(jiatingDetailEdit.getText().toString().trim())){
            detailAddress = jiatingDetailEdit.getText().toString().trim();
        }

        // E.g. tag "AreaX" and detail "Road 5" give "AreaX.Road 5", the form fillAddress splits
        // back into two parts.
        address = province_city + ADDRESS_SEPARATOR + detailAddress;

        // The request sends childCode, a null second argument, the trimmed phone and the joined
        // address.
        showProgressDialog("正在提交修改", true);

        ((NewBindChildDetailActivity)hostActivity).childrenLogic.putChildContact(childCode,null,mobilePhoneEdit.getText().toString().trim(),address);
    }

    /**
     * Only the phone and the two address fields are toggled; the other fields keep their state.
     * The bottom bar hides while inputs are enabled.
     */
    public void setInputsEnabled(boolean enable){
        mobilePhoneEdit.setEnabled(enable);

        jiatingAreaText.setEnabled(enable);
        jiatingDetailEdit.setEnabled(enable);

        bottomView.setVisibility(enable ? View.GONE : View.VISIBLE);
    }

    public void fillChildInfo(ChildrenInfo childrenInfo){

        showEditableViews();

        // Kept so submitChildInfo can accept an unchanged number without the phone check.
        originalMobile = childrenInfo.getChild_mobile_number();

        if(!TextUtils.isEmpty(childrenInfo.getStation_name())){
            locationText.setText(childrenInfo.getStation_name());
        }
        childNameEdit.setText(childrenInfo.getChild_name());
        childCodeEdit.setText(childrenInfo.getChild_code());
        birthdayEdit.setText(childrenInfo.getChild_birth_date());

        genderText.setText(childrenInfo.getChild_sex_name());
        fatherNameEdit.setText(childrenInfo.getChild_parent_name());
        motherNameEdit.setText(childrenInfo.getChild_monther_name());
        mobilePhoneEdit.setText(childrenInfo.getChild_mobile_number());
        otherPhoneEdit.setText(childrenInfo.getChild_phone_number());
        // On the first fill editing is false, so the area text shows the whole address with its
        // dots removed.
        fillAddress(childrenInfo);

        // Set last, so the edit button reacts only after the form is filled.
        checkState = childrenInfo.getIscheck();//check状态

    }

    /**
     * A null area is ignored. The shown name has dots removed, while the tag keeps the raw name
     * for building the submitted address.
     */
    public void setJiatingArea(InoculationPointAreaInfo inoculationPointAreaInfo){
        if(inoculationPointAreaInfo != null){
            String area = inoculationPointAreaInfo.getAreaName();
            jiatingAreaText.setText(area.replace(ADDRESS_SEPARATOR, ""));
            jiatingAreaText.setTag(inoculationPointAreaInfo.getAreaName());
        }

    }

    /**
     * Cancel only closes the dialog. Confirm closes it, shows progress and sends the unbind
     * request for childCode through putChildCodeOnlyValue.
     */
    public void showCancelBindDialog(String message){
        final AdultDialog dialog = new AdultDialog(getActivity(), R.style.adult_dialog);
        dialog.setContentLayout(R.layout.dialog_forget_gesture_pwd_layout);

        TextView errorTitle = dialog.findViewById(R.id.tv_error_title);
        TextView cancelText = dialog.findViewById(R.id.tv_cancel);
        TextView reloginText = dialog.findViewById(R.id.tv_relogin);

        errorTitle.setText(message);
        cancelText.setText("取消");
        reloginText.setText("确定");

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        reloginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showProgressDialog("正在取消绑定", true);

                ((NewBindChildDetailActivity)hostActivity).childrenLogic.putChildCodeOnlyValue(childCode);
            }
        });

        dialog.show();
    }

    /**
     * OK opens ChildrenAuthenticateActivity with the host intent's "TAG" extra and the child code.
     * Refuse closes the dialog and finishes the host activity.
     */
    private void showUpgradeDialog(){
        final AdultDialog dialog = new AdultDialog(getActivity(), R.style.adult_dialog);
        dialog.setContentLayout(R.layout.dialog_authenticate);

        TextView midTextView = dialog.findViewById(R.id.mid_text);
        TextView okTextView = dialog.findViewById(R.id.tv_ok);
        TextView refuseTextView = dialog.findViewById(R.id.tv_refuse);

        midTextView.setText(String.format(upgradeTipFormat, "0".equals(authStatus) ? "移动电话和" : ""));

        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                Intent startChildAuthIntent = new Intent();
                startChildAuthIntent.setClass(getActivity(), ChildrenAuthenticateActivity.class);
                startChildAuthIntent.putExtra("TAG",getActivity().getIntent().getStringExtra("TAG"));
                startChildAuthIntent.putExtra("child_code", childCode);
                startActivity(startChildAuthIntent);
            }
        });

        refuseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                getActivity().finish();
            }
        });

        dialog.show();
    }

    /**
     * In edit mode, an address without "." goes whole into the detail field, and an empty or null
     * one fills nothing. Two parts fill area and detail; "AreaX." fills only the area; and three
     * or more parts, such as "A.B.C", fill nothing. In read mode the dot-free address becomes the
     * area text. The part left in address afterwards decides the detail row.
     */
    private void fillAddress(ChildrenInfo childrenInfo){
        String address = childrenInfo.getChild_address();

        if(editing){//点击编辑后

            if(StringUtils.isEmpty(address) || !address.contains(ADDRESS_SEPARATOR)){//没有地址或者不包含地区
                if(address != null && !address.contains(ADDRESS_SEPARATOR)){
                    jiatingDetailEdit.setText(address);
                }else{
                    address  = "";
                }

            }else{//包含地区
                // The dot is escaped because split takes a regular expression. Trailing empty
                // strings are dropped, so "AreaX." yields one part.
                String[] arr = address.split("\\" + ADDRESS_SEPARATOR);
                if(arr.length == 2){ //正常存储规则
                    if(!StringUtils.isEmpty(arr[0])){
                        jiatingAreaText.setText(arr[0]);
                        jiatingAreaText.setTag(arr[0]);
                    }
                    if(!StringUtils.isEmpty(arr[1])){
                        jiatingDetailEdit.setText(arr[1]);
                        address = arr[1];
                    }else{
                        address = "";
                    }

                }else{//非正常存储

                    // E.g. "AreaX." gives arr = ["AreaX"] and ends with the separator, so only the
                    // area is filled.
                    if(arr.length == 1 && address.endsWith(ADDRESS_SEPARATOR)){//仅地区信息
                        if(!StringUtils.isEmpty(arr[0])){
                            jiatingAreaText.setText(arr[0]);
                            jiatingAreaText.setTag(arr[0]);
                        }
                    }

                    address = "";
                }

            }

        }else{//未点击编辑
            // E.g. "AreaX.Road 5" is shown as "AreaXRoad 5" in the area text.
            if(!StringUtils.isEmpty(address) && address.contains(ADDRESS_SEPARATOR)){//包含地区
                address = address.replace(ADDRESS_SEPARATOR, "");
            }

            jiatingAreaText.setText(address);

            address  = "";//未编辑仅显示地区名称
        }

        // The detail row shows only for status "0" and only when some detail text remains. In read
        // mode address was cleared above, so the row is hidden there.
        if("0".equals(authStatus)){
            if(editing){//编辑状态
                if(!TextUtils.isEmpty(address.trim())){
                    xxdzView.setVisibility(View.VISIBLE);
                }else{
                    xxdzView.setVisibility(View.GONE);
                }

            }else{//非编辑状态

                if(!TextUtils.isEmpty(address.trim())){
                    xxdzView.setVisibility(View.VISIBLE);
                }else{
                    xxdzView.setVisibility(View.GONE);
                }
            }

        }else{
            xxdzView.setVisibility(View.GONE);
        }

    }

    private void setJiatingHint(boolean showHint){
        // Bounds must be set by hand because setCompoundDrawables draws with the drawable's
        // existing bounds.
        Drawable drawable= ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_right, null);
        drawable.setBounds(0, 0,  drawable.getMinimumWidth(), drawable.getMinimumHeight());

        // The arrow and hints appear only in edit mode, marking the area as tappable and the
        // detail as editable.
        if(showHint) {

            jiatingAreaText.setCompoundDrawables(null, null, drawable, null);

            jiatingAreaText.setHint("选择地区");
            jiatingDetailEdit.setHint("请输入详细地址");

        }else{
            jiatingAreaText.setCompoundDrawables(null, null, null, null);
            jiatingAreaText.setHint("");
            jiatingDetailEdit.setHint("");
        }
    }
}
