/*
 * Shows the recipient's personal details for the host NewInoculationInfoActivity, which it keeps
 * from onAttach. After the activity is created it finds its views and shows or hides the guardian
 * and bottom sections by the host's useTabStyle. It then asks the host's recipientLogic to load
 * data for childCode. showPersonInfo fills the page from a result, showError shows a failure text,
 * and a tap on the loading view repeats the request through reload.
 */
package com.veldanix.jmb.ui.main.inoculation.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.recipient.model.PersonInfo;
import com.veldanix.jmb.ui.main.inoculation.NewInoculationInfoActivity;

/**
 * 接种者信息Fragment
 */
public class PersonInfoFragment extends BasicFragment {

    /**
     * Host set in onAttach; the cast there throws ClassCastException for any other activity, and
     * every load and style choice reads from it.
     */
    private NewInoculationInfoActivity inoculationActivity;

    //头部
    private TextView nameView;  //姓名
    private TextView codeView;  //个案编码
    private View personCodeLayout;

    //主体View
    private TextView idNoView;  //身份证号
    private TextView birthView;     //出生日期
    private TextView sexView;   //性别
    private TextView mobileView;   // 电话号码
    private TextView guardianNameView; //监护人姓名
    private TextView guardianPhoneView;   //监护人联系方式
    private TextView hjAddressView;   //户籍地址
    private TextView liveAddressView;   //现居地址
    private TextView stationNameView;   //管护站点名称
    private TextView stationPhoneView;   //管护站电话号码
    private View guardianLayout;
    private View stationPhoneLayout;
    private View bottomLayout;

    private RelativeLayout loadingView;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        inoculationActivity=(NewInoculationInfoActivity)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateRootView(inflater, container, R.layout.fragment_person_info, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();    //控件初始化
        initData();     //初始化基本信息
        onLoadEmpty();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.loading_view: {
                //重试，点击后需要重新加载数据
                reload();
                break;
            }
        }
    }

    /**
     * 重新加载接种信息
     */
    public void reload(){
        showLoading();
        // The request goes through the host's recipientLogic with the host's childCode, so this
        // page keeps no query state of its own.
        inoculationActivity.recipientLogic.loadList(inoculationActivity.childCode); //重新加载
    }



    /**
     * 请求数据并加载个人信息页
     */
    private void initData() {
        showLoading(); //显示等待框
        reload();
    }

    /**
     * 加载页面View
     */
    private void initViews(){
        loadingView=rootView.findViewById(R.id.loading_view);
        nameView=rootView.findViewById(R.id.tv_person_name);
        codeView=rootView.findViewById(R.id.tv_person_code);
        personCodeLayout = rootView.findViewById(R.id.lly_person_code);
        idNoView=rootView.findViewById(R.id.tv_person_id_no);
        birthView=rootView.findViewById(R.id.tv_person_birthday);
        sexView=rootView.findViewById(R.id.tv_person_sex);
        mobileView= rootView.findViewById(R.id.tv_person_mobile_phone);
        guardianNameView =rootView.findViewById(R.id.tv_guardian_name);
        guardianPhoneView=rootView.findViewById(R.id.tv_guardian_phone);
        hjAddressView=rootView.findViewById(R.id.tv_person_huji_address);
        liveAddressView=rootView.findViewById(R.id.tv_person_live_address);
        stationNameView=rootView.findViewById(R.id.tv_station_name);
        stationPhoneView=rootView.findViewById(R.id.tv_station_phone);
        stationPhoneLayout=rootView.findViewById(R.id.lly_station_phone);
        guardianLayout = rootView.findViewById(R.id.lly_guardian_info);
        bottomLayout =rootView.findViewById(R.id.rlly_bottom);

        // The same useTabStyle flag decides in fillPersonInfo whether guardian and station texts
        // are filled, so only visible sections are written.
        if (inoculationActivity.useTabStyle){
            guardianLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }else {
            guardianLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null result shows the no-information failure text instead of filling the fields.
     */
    public void showPersonInfo(PersonInfo data) {
        //移除等待框
        if (data != null) {
            fillPersonInfo(data);
            hideLoading();
        } else {
            showLoadFailed(getString(R.string.patient_has_no_info));
        }
    }


    public void showError(String msg) {
        showLoadFailed(msg);
    }

    /**
     * 绑定数据
     */
    private void fillPersonInfo(PersonInfo person) {

        nameView.setText(person.getName());

        codeView.setText(person.getPersonCode());

        // An empty or null ID number shows a placeholder string instead.
        if (!TextUtils.isEmpty(person.getCid())) {
            idNoView.setText(person.getCid());
        }else{
            idNoView.setText(getString(R.string.binder_id_card_empty));
        }
        birthView.setText(person.getBirth());
        sexView.setText(person.getSex());
        mobileView.setText(person.getMobPhone());

        // Dots are stripped from addresses, e.g. "A.B." becomes "AB"; an empty address leaves the
        // view's existing text.
        if (!TextUtils.isEmpty(person.getHjAddress())) {
            hjAddressView.setText(person.getHjAddress().replace(".",""));
        }
        if (!TextUtils.isEmpty(person.getAddress())) {
            liveAddressView.setText(person.getAddress().replace(".",""));
        }

        if (inoculationActivity.useTabStyle){
            guardianNameView.setText(person.getParentsName());
            guardianPhoneView.setText(person.getParentsPhone());
            stationNameView.setText(person.getStationName());
            stationPhoneView.setText(person.getStationPhone());
        }

        // Person types "1002" and "2002" hide the person-code row; nothing here shows it again, so
        // it stays hidden for later fills.
        if ("1002".equals(person.getPersonType()) || "2002".equals(person.getPersonType())) {
            personCodeLayout.setVisibility(View.GONE);
        }

        // Without a station phone, both the phone row and the v_line_last divider are hidden; this
        // method never makes them visible again.
        if (TextUtils.isEmpty(person.getStationPhone())) {
            stationPhoneLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.v_line_last).setVisibility(View.GONE);
        }
    }

    private void onLoadEmpty(){
    }
}
