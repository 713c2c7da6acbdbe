/*
 * Shows one child's details inside the new-inoculation screen, using the host
 * NewInoculationInfoActivity's logic objects to fetch data. After the views are bound, a source id
 * read from AppConfig picks the path: if it is empty, cityLogic.requestArea is asked for an area,
 * and if it is set, childrenLogic.buildChildCodeOnlyValue is called with the activity's child
 * code. onResult takes an RxRtInfo reply and stores its source id. setChildInfo fills the form,
 * and showErrorMessage and showMessage show a load-failed state. The sourceId field is shared
 * state: onResult overwrites it, and showFamilyViews reads it to decide which rows appear.
 */
package com.veldanix.jmb.ui.main.inoculation.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.children.model.ChildrenInfo;
import com.veldanix.jmb.logic.city.model.RxRtInfo;
import com.veldanix.jmb.ui.main.inoculation.NewInoculationInfoActivity;

/**
 * 功能: 新增接种-儿童信息
 */
public class ChildInfoFragment extends BasicFragment {

    private TextView station;                   //菌苗站点
    private TextView familyArea;                //家庭所在区域
    private EditText childName;                 //儿童信息-姓名
    private EditText childCode;                 //儿童信息-编号
    private EditText childBirthday;             //儿童信息-出生日期
    private TextView childGender;               //儿童信息-性别
    private EditText fatherName;                //儿童信息-父亲姓名
    private EditText motherName;                //儿童信息-母亲姓名
    private EditText mobilePhone;               //儿童信息-手机
    private EditText otherPhone;                //儿童信息-其他电话
    private EditText familyAddress;             //儿童信息-家庭详细地址
    /**
     * Holds the station phone number; its row is shown only when the loaded record has a non-empty
     * phone.
     */
    private TextView stationPhone;
    private ChildrenInfo childrenInfo;          //儿童详细信息
    /**
     * Empty until AppConfig or an RxRtInfo reply supplies it; an empty value sends every load
     * attempt to the area request instead.
     */
    private String sourceId;
    private LinearLayout fatherPhoneLayout;     //儿童信息-父亲电话框
    private LinearLayout motherPhoneLayout;     //儿童信息-母亲电话框
    private LinearLayout mobilePhoneLayout;     //儿童信息-手机框
    private LinearLayout landlineLayout;        //儿童信息-固定电话框
    private LinearLayout familyAreaLayout;      //儿童信息-所在区域view
    private LinearLayout addressLayout;         //儿童信息-详细地址框
    private LinearLayout stationPhoneLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_child_info_layout, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound first so that any later fill of the form finds them set rather than
        // null.
        bindViews();
        initData();
        initEvents();
    }

    /**
     * Each lookup is cast to its widget type; a layout lacking one of these ids leaves that field
     * null, and the later setText or setVisibility call on it would throw.
     */
    private void bindViews() {
        station = (TextView) rootView.findViewById(R.id.tv_bacteria_location);
        childName = (EditText) rootView.findViewById(R.id.ed_child_name);
        childCode = (EditText) rootView.findViewById(R.id.ed_child_code);
        childBirthday = (EditText) rootView.findViewById(R.id.ed_child_birthday);
        childGender = (TextView) rootView.findViewById(R.id.tv_child_gender);
        fatherName = (EditText) rootView.findViewById(R.id.ed_child_father_name);
        motherName = (EditText) rootView.findViewById(R.id.ed_child_mother_name);
        mobilePhone = (EditText) rootView.findViewById(R.id.ed_mobile_phone_no);
        otherPhone = (EditText) rootView.findViewById(R.id.ed_other_phone_no);
        familyArea = (TextView) rootView.findViewById(R.id.tv_select_jiating_area);
        familyAddress = (EditText) rootView.findViewById(R.id.ed_child_jiating_detail_address);
        fatherPhoneLayout = (LinearLayout) rootView.findViewById(R.id.ll_fq_view);
        motherPhoneLayout = (LinearLayout) rootView.findViewById(R.id.ll_mq_view);
        landlineLayout = (LinearLayout) rootView.findViewById(R.id.ll_gddh_view);
        mobilePhoneLayout = (LinearLayout) rootView.findViewById(R.id.ll_yddh_view);
        addressLayout = (LinearLayout) rootView.findViewById(R.id.ll_xxdz_view);
        familyAreaLayout = (LinearLayout) rootView.findViewById(R.id.ll_jating_view);
        stationPhoneLayout = (LinearLayout) rootView.findViewById(R.id.ll_bacteria_location_phone_view);
        stationPhone = (TextView) rootView.findViewById(R.id.tv_bacteria_location_phone);
    }

    private void initData() {
        sourceId = AppConfig.getInstance().getSourceId();
        if (TextUtils.isEmpty(sourceId)) {
            showEmpty();
        } else {
            loadData();
        }
    }

    /**
     * Has no body, so no listeners are attached here.
     */
    private void initEvents() {
    }

    private void showEmpty() {
        // When the host is another activity type, no request is made and the screen stays in its
        // current state.
        if (activity instanceof NewInoculationInfoActivity) {
            ((NewInoculationInfoActivity) activity).cityLogic.requestArea(((NewInoculationInfoActivity) activity).getHandler());
        }
    }

    /***
     * 加载数据
     */
    public void loadData() {
        // Checked again because loadData is public and may be called before any source id is
        // known.
        if(TextUtils.isEmpty(sourceId)){
            showEmpty();
            return;
        }
        // Once setChildInfo has stored a record, further calls request nothing, so a retry does
        // not reload an already shown child.
        if (null == childrenInfo) {
            if (activity instanceof NewInoculationInfoActivity) {
                ((NewInoculationInfoActivity) activity).childrenLogic.buildChildCodeOnlyValue(((NewInoculationInfoActivity) activity).childCode);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // A tap on the loading view retries with the same choice initData makes.
            case R.id.loading_view:
                if(TextUtils.isEmpty(sourceId)){
                    showEmpty();
                }else {
                    loadData();
                }
                break;
            default:
                break;
        }
    }

    public void onResult(Message msg) {
        // A null reply object is treated as a failed check. A non-null object is cast to
        // RxRtInfo.
        if (msg.obj != null) {
            // Any non-null reply that is not an RxRtInfo fails here with a ClassCastException.
            RxRtInfo areaResult = ((RxRtInfo) msg.obj);
            sourceId = areaResult.getSourceId();
            // A reply whose source id is empty is shown as the same failure text as a null reply.
            if(TextUtils.isEmpty(sourceId)){
                Message error_msg=new Message();
                error_msg.obj="检查失败";
                showErrorMessage(error_msg);
            }else{
                loadData();
            }
        } else {
            Message error_msg=new Message();
            error_msg.obj="检查失败";
            showErrorMessage(error_msg);
        }
    }

    /**
     * 控制事务层访问错误时回调的方法
     *
     * @param msg
     */
    public void showErrorMessage(Message msg) {
        // A message with a null obj falls back to the default failure text.
        showLoadFailed(null != msg.obj ? msg.obj.toString() : "检查失败");
    }

    /**
     * 事务层检查数据正常并返回的数据处理方法
     *
     * @param info
     */
    public void setChildInfo(ChildrenInfo info) {
        if (null != info) {
            // Stored before filling so that later loadData calls see a record and skip the
            // request.
            this.childrenInfo = info;
            fillInfo(this.childrenInfo);
            showContentView();
        } else {
            showLoadFailed("暂无该儿童详细信息");
        }
    }

    /**
     * 显示提示信息
     *
     * @param message
     */
    public void showMessage(String message) {
        showLoadFailed(message);
    }

    private void fillInfo(ChildrenInfo childrenInfo) {
        showFamilyViews();
        // Runs after showFamilyViews, so the detail-address row ends up hidden even when source id
        // "0" made it visible.
        addressLayout.setVisibility(View.GONE);
        station.setText(childrenInfo.getStation_name());
        // An empty or null station phone hides the whole phone row instead of showing a blank
        // value.
        if(!TextUtils.isEmpty(childrenInfo.getStation_phone())){
            stationPhoneLayout.setVisibility(View.VISIBLE);
            stationPhone.setText(childrenInfo.getStation_phone());
        }else{
            stationPhoneLayout.setVisibility(View.GONE);
        }
        childName.setText(childrenInfo.getChild_name());
        childCode.setText(childrenInfo.getChild_code());
        childBirthday.setText(childrenInfo.getChild_birth_date());
        childGender.setText(childrenInfo.getChild_sex_name());
        fatherName.setText(childrenInfo.getChild_parent_name());
        motherName.setText(childrenInfo.getChild_monther_name());
        mobilePhone.setText(childrenInfo.getChild_mobile_number());
        otherPhone.setText(childrenInfo.getChild_phone_number());
        String address=childrenInfo.getChild_address();
        // Every dot is stripped from an address that contains one, so "North.East" becomes
        // "NorthEast". An address with no dot, or an empty one, is shown as an empty area.
        if(!StringUtils.isEmpty(address)){
            if(address.contains(".")){
                address=address.replace(".","");
            }else{
                address="";
            }
        }else{
            address="";
        }
        familyArea.setText(address);
    }

    private void showFamilyViews(){
        // Only the exact string "0" reveals these rows; any other id, null included, leaves them
        // as the layout set them.
        if("0".equals(sourceId)){
            fatherPhoneLayout.setVisibility(View.VISIBLE);
            motherPhoneLayout.setVisibility(View.VISIBLE);
            landlineLayout.setVisibility(View.VISIBLE);
            mobilePhoneLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.VISIBLE);
            familyAreaLayout.setVisibility(View.VISIBLE);
        }
    }
}
