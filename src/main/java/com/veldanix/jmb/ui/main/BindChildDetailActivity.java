/*
 * Shows one bound child's record, loaded by the child code passed in the intent, and lets the user
 * change only the mobile phone and the home address, or unbind the child. Fields are read-only
 * until the edit bar is opened. Confirm checks the inputs, joins the chosen district and the
 * detail text with ADDRESS_SEPARATOR and submits them. Unbinding takes two steps: a record lookup
 * picks the confirmation text, and only the dialog's confirm sends the unbind request. Replies
 * from both logic objects arrive as numbered messages in onHandleMessage, which fills the form,
 * shows toasts, clears local data or closes the screen.
 */
package com.veldanix.jmb.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.children.logic.ChildrenLogic;
import com.veldanix.jmb.logic.children.model.ChildrenInfo;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointAreaInfo;
import com.veldanix.jmb.logic.user.db.ChildrenDBManager;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.adult.ui.AdultSelectProvinceActivity;

public class BindChildDetailActivity extends BasicActivity {
    /**
     * Joins the district and the detail text in the stored address. Because fillData splits on it,
     * confirm rejects detail text that contains it, and the district's display text has it
     * removed.
     */
    public static final String ADDRESS_SEPARATOR = ".";
    //TextView
    private TextView tvSelectJiatingArea, tvCancel, tvConfirm;
    private TextView tvBacteriaLocation, tvChildGender;
    //EditText
    private EditText edChildName, edChildCode, edChildBirthday, edChildFatherName;
    private EditText edChildMotherName, edMobilePhoneNo, edOtherPhoneNo;
    private EditText edChildJiatingDetailAddress;
    //LinearLayout
    private LinearLayout llEditFiling, llEditTitleView, llDelFiling, llBottomView;
    private ChildrenLogic childrenLogic;

    /**
     * 业务逻辑对象
     */
    private AppointMentLogic appointMentLogic;

    /**
     * Read once from the intent; every load, unbind and update request here is keyed by it.
     */
    private String childCode;
    /**
     * 原绑定的手机号
     */
    private String boundMobileNumber;
    /**
     * Detail part of the address, read again from the input on every confirm. Blank input becomes
     * an empty string, which stops the submission.
     */
    private String detailAddress = " ";

    @Override
    protected void initLogic() {
        childrenLogic = new ChildrenLogic();
        // Both logic objects get this activity's handler and lifecycle; their replies are
        // dispatched by message code in onHandleMessage.
        childrenLogic.register(getHandler(), getLifecycle());

        appointMentLogic = new AppointMentLogic();
        appointMentLogic.register(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.veldanix.jmb.R.layout.activity_bind_child_detail_layout);
        // Views must be looked up before initData starts the load, because the reply fills these
        // fields through fillData.
        initViews();
        initData();
        setListeners();
    }

    private void initViews() {
        tvBacteriaLocation = findViewById(com.veldanix.jmb.R.id.tv_bacteria_location);
        edChildName = findViewById(com.veldanix.jmb.R.id.ed_child_name);
        edChildCode = findViewById(com.veldanix.jmb.R.id.ed_child_code);
        edChildBirthday = findViewById(com.veldanix.jmb.R.id.ed_child_birthday);
        tvChildGender = findViewById(com.veldanix.jmb.R.id.tv_child_gender);
        edChildFatherName = findViewById(com.veldanix.jmb.R.id.ed_child_father_name);
        edChildMotherName = findViewById(com.veldanix.jmb.R.id.ed_child_mother_name);
        edMobilePhoneNo = findViewById(com.veldanix.jmb.R.id.ed_mobile_phone_no);
        edOtherPhoneNo = findViewById(com.veldanix.jmb.R.id.ed_other_phone_no);
        tvSelectJiatingArea = findViewById(com.veldanix.jmb.R.id.tv_select_jiating_area);
        edChildJiatingDetailAddress = findViewById(com.veldanix.jmb.R.id.ed_child_jiating_detail_address);
        llBottomView = findViewById(com.veldanix.jmb.R.id.ll_bottom_view);
        llDelFiling = findViewById(com.veldanix.jmb.R.id.ll_del_filing);
        llEditFiling = findViewById(com.veldanix.jmb.R.id.ll_edit_filing);
        llEditTitleView = findViewById(com.veldanix.jmb.R.id.ll_edit_title_view);
        tvCancel = findViewById(com.veldanix.jmb.R.id.tv_cancel);
        tvConfirm = findViewById(com.veldanix.jmb.R.id.tv_confirm);
    }

    private void initData() {
        initTitleBar(true, "儿童信息", false);

        childCode = getIntent().getStringExtra("child_code");

        // Starts loading the full record; the form stays unfilled until the reply is handled.
        childrenLogic.buildChildCodeOnlyValue(childCode);
    }

    private void setListeners() {
        tvSelectJiatingArea.setOnClickListener(this);
        llDelFiling.setOnClickListener(this);
        llEditFiling.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case com.veldanix.jmb.R.id.loading_view:
                // A click on the loading view sends the same load request again, which serves as
                // the retry named in the failure toast.
                childrenLogic.buildChildCodeOnlyValue(childCode);
                break;
            case com.veldanix.jmb.R.id.tv_select_jiating_area:
                Intent intent = new Intent(BindChildDetailActivity.this, AdultSelectProvinceActivity.class);
                // The same code is sent as an extra and used as the request code; onActivityResult
                // acts only on 1003.
                intent.putExtra("action_request_code", 1003);
                startActivityForResult(intent, 1003);
                break;
            case com.veldanix.jmb.R.id.ll_del_filing:
                showLoadingDialog("正在检查儿童信息", true);
                // Unbinding first checks for vaccine records; the reply (2064) decides which
                // confirmation to show, and only that dialog's confirm calls putChildCodeOnlyValue.
                appointMentLogic.loadChildInfo(AppDroid.getInstance().getUserInfo().getUserId(), childCode);
                break;
            case com.veldanix.jmb.R.id.ll_edit_filing:
                setEditEnabled(true);
                llEditTitleView.setVisibility(View.VISIBLE);
                showToast("只可修改移动电话和家庭地址");
                break;
            case com.veldanix.jmb.R.id.tv_cancel:
                setEditEnabled(false);
                llEditTitleView.setVisibility(View.GONE);
                break;
            case com.veldanix.jmb.R.id.tv_confirm:
                //家庭详细地址
                if (!StringUtils.isEmpty(edChildJiatingDetailAddress.getText().toString().trim())) {
                    detailAddress = edChildJiatingDetailAddress.getText().toString().trim();
                } else {
                    detailAddress = "";
                }
                // The number must not be blank. Its format is checked only when no number was
                // bound or when it differs from the bound one, so an unchanged stored number, for
                // example one equal to boundMobileNumber, is accepted without the isValid check.
                String mobileNumber = edMobilePhoneNo.getText().toString().trim();
                if (StringUtils.isEmpty(mobileNumber)) {
                    showToast("请输入移动电话");
                    return;
                } else if (StringUtils.isEmpty(boundMobileNumber)) {
                    if (!StringUtils.isValid(4, mobileNumber)) {
                        showToast("请输入正确的移动电话");
                        return;
                    }
                } else {
                    if (!boundMobileNumber.equals(mobileNumber)) {
                        if (!StringUtils.isValid(4, mobileNumber)) {
                            showToast("请输入正确的移动电话");
                            return;
                        }
                    }
                }
                // The district text must be set, and the detail must be non-empty and must not
                // contain the separator, so that fillData can split the address back into two
                // parts.
                if (StringUtils.isEmpty(tvSelectJiatingArea.getText().toString().trim())) {
                    showToast("请选择家庭地址区县");
                    return;
                } else if (StringUtils.isEmpty(detailAddress)) {
                    showToast("请输入家庭地址");
                    return;
                } else if (detailAddress.contains(ADDRESS_SEPARATOR)) {
                    showToast("家庭详细地址不能包含" + ADDRESS_SEPARATOR + "符号");
                    return;
                }
                // With no tag the district part is a single space, so detail "Road 1" is sent as "
                // .Road 1".
                String jiatingZone = " ";
                if (tvSelectJiatingArea.getTag() != null) {
                    jiatingZone = tvSelectJiatingArea.getTag().toString().trim();
                }
                if (!StringUtils.isEmpty(edChildJiatingDetailAddress.getText().toString().trim())) {
                    detailAddress = edChildJiatingDetailAddress.getText().toString().trim();
                }
                // 地址格式：区县 + 分隔符 + 详细地址
                String address = jiatingZone + ADDRESS_SEPARATOR + detailAddress;
                showLoadingDialog("正在提交修改", true);
                // Sends the code, the trimmed mobile number and the joined address, with null as
                // the second argument.
                childrenLogic.putChildContact(childCode, null, edMobilePhoneNo.getText().toString().trim(), address);
                break;
        }
    }

    /**
     * 信息是否可编辑
     */
    private void setEditEnabled(boolean enable) {
        // Only these three inputs ever become editable. The bottom action bar is hidden while
        // editing and shown again on cancel.
        edMobilePhoneNo.setEnabled(enable);
        tvSelectJiatingArea.setEnabled(enable);
        edChildJiatingDetailAddress.setEnabled(enable);
        llBottomView.setVisibility(enable ? View.GONE : View.VISIBLE);
    }

    /**
     * 选择省回调接口
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1003) {
            if (data == null) return;
            // The chosen area's name is stored unchanged in the tag, and that tag is what confirm
            // submits. The visible text has every "." removed.
            InoculationPointAreaInfo info = (InoculationPointAreaInfo) data.getSerializableExtra("InoculationPointAreaInfo");
            String areaText = info.getAreaName();
            tvSelectJiatingArea.setText(areaText.replace(".", ""));
            tvSelectJiatingArea.setTag(info.getAreaName());
        }
    }

    @Override
    protected void onHandleMessage(Message message) {
        super.onHandleMessage(message);
        switch (message.what) {
            case 2014:
                // A null record shows the empty view instead of the form.
                ChildrenInfo details = (ChildrenInfo) message.obj;
                if (details != null) {
                    fillData(details);
                    showContentView();
                } else {
                    showEmptyView("暂无该儿童详细信息");
                }
                break;
            case 2015:
                showToast(message.obj != null ? message.obj.toString() : "获取儿童信息失败，请点击重试！");
                break;

            case 2010:
                // On unbind success the child's local row for the current user is deleted before
                // the screen closes; the server's message replaces the default toast when present.
                String str = "取消绑定成功";
                if (message.obj != null) {
                    str = message.obj.toString();
                }
                //清除本地该儿童数据
                ChildrenDBManager.getInstance().deleteChild(childCode, AppConfig.getInstance().getUserId());
                showToast(str);
                finish();
                break;
            case 2011:
                showToast(message.obj != null ? message.obj.toString() : "取消绑失败");
                break;
            case 2064:
                ChildrenInfo childrenInfo = (ChildrenInfo) message.obj;
                if (childrenInfo != null) {
                    // The vaccine flag "1" gives a warning that depends on type ("1" for a booking
                    // record, anything else for an appointment record), and "0" gives a plain
                    // confirmation. Any other value shows no dialog.
                    if (childrenInfo.getIs_has_vaccine().equals("1")) {
                        showUnbindDialog("1".equals(childrenInfo.getType()) ? "该儿童有预订记录，是否确认取消绑定？" : "该儿童有预约记录，是否确认取消绑定？");
                    } else if (childrenInfo.getIs_has_vaccine().equals("0")) {
                        showUnbindDialog("您确认将此儿童取消绑定?");
                    }

                } else {
                    showToast("数据获取失败，请重试！");
                }
                break;
            case 2065:
                showToast(message.obj != null ? message.obj.toString() : "获取数据失败");
                break;
            case 2090:
                // A successful update closes the screen, so the edited values are not shown again
                // here.
                showToast(message.obj != null ? message.obj.toString() : "修改成功");
                finish();
                break;
            case 2091:
                showToast(message.obj != null ? message.obj.toString() : "修改失败");
                break;

        }
    }

    /**
     * 填充数据
     */
    private void fillData(ChildrenInfo info) {
        // Kept so that confirm can skip format checks when the number is unchanged.
        boundMobileNumber = info.getChild_mobile_number();

        tvBacteriaLocation.setText(info.getStation_name());
        edChildName.setText(info.getChild_name());
        edChildCode.setText(info.getChild_code());
        edChildBirthday.setText(info.getChild_birth_date());
        tvChildGender.setText(info.getChild_sex_name());
        edChildFatherName.setText(info.getChild_parent_name());
        edChildMotherName.setText(info.getChild_monther_name());
        edMobilePhoneNo.setText(info.getChild_mobile_number());
        edOtherPhoneNo.setText(info.getChild_phone_number());
        String childAddress = info.getChild_address();
        // An address without the separator is shown whole as the detail, and an empty address sets
        // empty detail text. A null address leaves the detail untouched.
        if (StringUtils.isEmpty(childAddress) || !childAddress.contains(ADDRESS_SEPARATOR)) {
            if (childAddress != null && !childAddress.contains(ADDRESS_SEPARATOR)) {
                edChildJiatingDetailAddress.setText(childAddress);
            }
        } else {
            // String.split drops trailing empty parts. "AreaX.Road 1" gives two parts, filling the
            // district text and tag and the detail. ".Road 1" gives "" and "Road 1", so only the
            // detail is filled. "A.B.C" gives three parts and fills neither.
            if (childAddress.split("\\" + ADDRESS_SEPARATOR).length == 2) {
                if (!StringUtils.isEmpty(childAddress.split("\\" + ADDRESS_SEPARATOR)[0])) {
                    tvSelectJiatingArea.setText(childAddress.split("\\" + ADDRESS_SEPARATOR)[0]);
                    tvSelectJiatingArea.setTag(childAddress.split("\\" + ADDRESS_SEPARATOR)[0]);
                }
                if (!StringUtils.isEmpty(childAddress.split("\\" + ADDRESS_SEPARATOR)[1])) {
                    edChildJiatingDetailAddress.setText(childAddress.split("\\" + ADDRESS_SEPARATOR)[1]);
                }
            } else if (childAddress.split("\\" + ADDRESS_SEPARATOR).length == 1) {
                // "AreaX." splits into the single part "AreaX", so only the district is filled. An
                // address such as "Area.X." also has one trailing separator but splits into two
                // parts and is handled above.
                if (childAddress.endsWith(ADDRESS_SEPARATOR)) {
                    if (!StringUtils.isEmpty(childAddress.split("\\" + ADDRESS_SEPARATOR)[0])) {
                        tvSelectJiatingArea.setText(childAddress.split("\\" + ADDRESS_SEPARATOR)[0]);
                        tvSelectJiatingArea.setTag(childAddress.split("\\" + ADDRESS_SEPARATOR)[0]);
                    }
                }
            }
        }
    }

    /**
     * 是否取消绑定弹出框
     */
    private void showUnbindDialog(String content) {
        // Builds the confirmation on a shared dialog layout, relabelling its buttons as cancel and
        // confirm.
        final AdultDialog dialog = new AdultDialog(BindChildDetailActivity.this, R.style.adult_dialog);
        dialog.setLayout(R.layout.dialog_forget_gesture_pwd_layout);
        TextView tvTitle = dialog.findViewById(R.id.tv_error_title);
        TextView tvCancel = dialog.findViewById(R.id.tv_cancel);
        TextView tvConfirm = dialog.findViewById(R.id.tv_relogin);
        tvTitle.setText(content);
        tvCancel.setText("取消");
        tvConfirm.setText("确定");
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this confirm sends the unbind request. Cancel just closes the dialog, and
                // the lookup is repeated on the next unbind click.
                dialog.dismiss();
                showLoadingDialog("正在取消绑定", true);
                childrenLogic.putChildCodeOnlyValue(childCode);
            }
        });
        dialog.show();
    }
}
