/*
 * Displays a person's basic vaccination-certificate details, loaded with the "personCode" intent
 * extra. The "isAdult" extra, where "1" means adult, picks which section shows: adults get the
 * mobile phone row, and others get the child-only block with birth hospital, weight and parents.
 * onCreate sends the request through ElectronicJzzLogic. The reply reaches dispatchMessage as 2610
 * with the info object or 2611 with an error.
 */
package com.veldanix.jmb.ui.electronicjzz;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.widget.DetailItemView;
import com.veldanix.jmb.logic.electronicjzz.ElectronicJzzLogic;
import com.veldanix.jmb.logic.electronicjzz.model.ElectronicJzzPersonInfo;
import com.veldanix.jmb.utils.StringUtils;

/**
 * 电子接种证个人基本信息界面
 */
public class ElectronicJzzPersonInfoActivity extends BasicActivity implements View.OnClickListener {
    /**
     * 姓名
     */
    private DetailItemView nameItem;
    /**
     * 性别
     */
    private DetailItemView genderItem;
    /**
     * 出生日期
     */
    private DetailItemView birthItem;
    /**
     * 证件类型
     */
    private DetailItemView idTypeItem;
    /**
     * 证件编码
     */
    private DetailItemView idItem;
    /**
     * 预防接种证编码
     */
    private DetailItemView codeItem;
    /**
     * 现住址
     */
    private DetailItemView currentAddressItem;
    /**
     * 户籍地址
     */
    private DetailItemView hukouAddressItem;
    /**
     * 出生医院
     */
    private DetailItemView hospitalItem;
    /**
     * 出生体重
     */
    private DetailItemView weightItem;
    /**
     * 父亲姓名
     */
    private DetailItemView fatherItem;
    /**
     * 父亲联系方式
     */
    private DetailItemView fatherPhoneItem;
    /**
     * 母亲姓名
     */
    private DetailItemView motherItem;
    /**
     * 母亲联系方式
     */
    private DetailItemView motherPhoneItem;
    /**
     * 移动电话
     */
    private DetailItemView mobilePhoneItem;

    private ElectronicJzzLogic logic;

    /**
     * Read once in initViews. Both the layout visibility and showPersonInfo use it, so the shown
     * section and the filled rows always agree.
     */
    private boolean isAdult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electronic_jzz_person_info_layout);
        initViews();
        loadData();
    }

    /**
     * Binds the logic to this activity's handler and lifecycle, so replies arrive in
     * dispatchMessage.
     */
    @Override
    protected void initView() {
        logic = new ElectronicJzzLogic();
        logic.init(getHandler(), getLifecycle());
    }

    private void initViews() {
        setTitleBar(true, getString(R.string.electronic_jzz_person_basic_info), false);

        // Only the exact string "1" counts as adult; a missing extra or any other value selects
        // the child layout.
        isAdult = TextUtils.equals(getIntent().getStringExtra("isAdult"), "1");

        nameItem = findViewById(R.id.item_name);
        genderItem = findViewById(R.id.item_gender);
        birthItem = findViewById(R.id.item_birth);
        idTypeItem = findViewById(R.id.item_id_type);
        idItem = findViewById(R.id.item_id);
        codeItem = findViewById(R.id.item_code);
        currentAddressItem = findViewById(R.id.item_current_address);
        hukouAddressItem = findViewById(R.id.item_hukou_address);
        // Holds the hospital, weight and parent rows, which are hidden or shown as one group.
        LinearLayout childLayout = findViewById(R.id.ll_child_only);
        hospitalItem = findViewById(R.id.item_hospital);
        weightItem = findViewById(R.id.item_weight);
        fatherItem = findViewById(R.id.item_father);
        fatherPhoneItem = findViewById(R.id.item_father_mobile_phone);
        motherItem = findViewById(R.id.item_mother);
        motherPhoneItem = findViewById(R.id.item_mother_mobile_phone);
        mobilePhoneItem = findViewById(R.id.item_mobile_phone);

        if (isAdult) {
            childLayout.setVisibility(View.GONE);
            mobilePhoneItem.setVisibility(View.VISIBLE);
        } else {
            childLayout.setVisibility(View.VISIBLE);
            mobilePhoneItem.setVisibility(View.GONE);
        }
    }

    /**
     * The code is read from the intent on each call.
     */
    private void loadData() {
        String personCode = getIntent().getStringExtra("personCode");
        logic.queryPersonInfo(personCode);
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            // The loading view is closed only on success; on failure, an error tip is shown
            // instead.
            case 2610:
                showPersonInfo((ElectronicJzzPersonInfo) msg.obj);
                closeLoadingView();
                break;
            case 2611:
                showErrorTip(getErrorMessage(msg.obj));
                break;
            default:
                break;
        }
    }

    private void showPersonInfo(ElectronicJzzPersonInfo info) {
        // The person's and parents' names pass through StringUtils.formatName before display; the
        // other fields are shown as received.
        nameItem.setContent(StringUtils.formatName(info.getName()));
        genderItem.setContent(info.getSex());
        birthItem.setContent(info.getBirth());
        idTypeItem.setContent(info.getCardType());
        idItem.setContent(info.getCid());
        codeItem.setContent(info.getPersonCode());
        currentAddressItem.setContent(info.getDwellAddr());
        hukouAddressItem.setContent(info.getRegAddr());

        // Only the rows visible for this mode are filled; the hidden rows keep their initial
        // content.
        if (isAdult) {
            mobilePhoneItem.setContent(info.getMobPhone());
        } else {
            hospitalItem.setContent(info.getHospital());
            weightItem.setContent(info.getWeight());
            fatherItem.setContent(StringUtils.formatName(info.getFatherName()));
            fatherPhoneItem.setContent(info.getfMobPhone());
            motherItem.setContent(StringUtils.formatName(info.getMatherName()));
            motherPhoneItem.setContent(info.getmMobPhone());
        }
    }
}
