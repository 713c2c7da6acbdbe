/*
 * Shows the list of COVID vaccination recipients for a page type taken from the intent, and lets
 * the user add, delete or pick one. onResume and onNewIntent call initFromIntent. That method sets
 * the title and the next-button area by type, builds a fresh adapter, and requests the list when
 * the type is non-empty. Replies come back to handleMessage by msg.what. A 2548 reply fills xgInfo
 * and the adapter. The next button either returns the chosen childCode to the caller when the type
 * is empty, or submits a check for type "2"; the 2520 reply to that check is routed to a screen by
 * handleCheckResult. A 2538 reply reloads the list.
 */
package com.veldanix.jmb.ui.xgjz;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.adult.model.CheckUserHasXGInfo;
import com.veldanix.jmb.logic.adult.model.PersonalInfo;
import com.veldanix.jmb.logic.adult.model.XGNewInfo;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.main.dxdz.view.MyListView;
import com.veldanix.jmb.ui.xgjz.activity.AdultXgjzQrCodeAndOrderInfoActivity;
import com.veldanix.jmb.ui.xgjz.activity.XgVaccineOrderActivity;
import com.veldanix.jmb.ui.xgjz.view.XgProductAdapter;

import java.util.ArrayList;
import java.util.List;

public class XgPatientActivity extends AdultBaseActivity implements XgProductAdapter.OnProductSelectListener {

    /**
     * 页面类型
     */
    private String type ;
    /**
     * 患者列表数据
     */
    private List<PersonalInfo> personList = new ArrayList<PersonalInfo>();
    /**
     * 患者列表单选adapter
     */
    private XgProductAdapter patientAdapter;

    /**
     * Filled only by a successful list reply (2548); the add and register clicks pass its bactId
     * only once a list load has finished.
     */
    private XGNewInfo xgInfo ;
    /**
     *　选中项
     */
    private PersonalInfo selectedPerson = null;

    /**
     * 患者列表为空view
     */
    private LinearLayout emptyView;
    /**
     * 患者列表容器view
     */
    private MyListView patientListView;
    /**
     * 下一步操作区域
     */
    private LinearLayout nextLayout;
    /**
     * 下一步 view
     */
    private TextView nextButton;

    /**
     * Row that shows the bindMsg text of a list reply; it is hidden when that text is empty or the
     * list is empty.
     */
    private LinearLayout countDownLayout;
    private TextView countDownText;
    /**
     * Both buttons open the ID-card search screen.
     */
    private ImageView registerButton,addPatientButton;

    private AdultLogic adultLogic;

    /**
     * Non-null while a confirm dialog exists; showConfirmDialog returns early in that case, so at
     * most one is built at a time.
     */
    private AdultDialog confirmDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate does not load data; that is left to onResume, so the list is set up again each
        // time the screen comes back to the foreground.
        this.setContentView(R.layout.activity_patient_info_layout);
        initViews();
        bindClickListeners();

    }

    private void initViews() {

        emptyView = (LinearLayout)this.findViewById(R.id.ll_empty_view);
        registerButton = (ImageView)this.findViewById(R.id.iv_register);
        countDownLayout = (LinearLayout)this.findViewById(R.id.ll_xg_zy_view);
        countDownText = (TextView)this.findViewById(R.id.tv_xg_zy_count_down);
        addPatientButton = (ImageView)this.findViewById(R.id.btn_add_xg_patient);
        patientListView = (MyListView)this.findViewById(R.id.xgzy_listview);
        nextLayout = (LinearLayout) findViewById(R.id.ll_yd_next_view);
        nextButton = (TextView)findViewById(R.id.tv_yd_next_btn);

    }

    private void initFromIntent(Intent intent) {
        this.personList = (ArrayList<PersonalInfo>) intent.getSerializableExtra("personList");
        //页面类型
        type = intent.getStringExtra("type");
        String title = null;
        // Type "1" hides the next area, so the list can only be viewed, added to or deleted from.
        if(TextUtils.equals("1",type)){
            nextLayout.setVisibility(View.GONE);
            title ="新冠受种者";
        }else {
            nextLayout.setVisibility(View.VISIBLE);
            title ="选择新冠受种者";
        }
        initTitleBar(true, title , false);
        // A fresh adapter is built on every call, so any earlier selection held by the old adapter
        // is dropped.
        patientAdapter = new XgProductAdapter(this, personList, type);
        patientListView.setAdapter(patientAdapter);
        // An empty type means picker mode: no list request is made, the next button reads "确定",
        // and the countdown row is hidden.
        if(!TextUtils.isEmpty(type )){
            //查询新冠受种者列表
            queryPatients();
        }else{
            dismissLoading();
            nextButton.setText("确定");
            countDownLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Repeats the type-dependent branch of initFromIntent without rebuilding the title or the
     * adapter.
     */
    private void updateFromIntent(Intent intent) {

        //页面类型
        type = intent.getStringExtra("type");

        if(!TextUtils.isEmpty(type )){
            //查询新冠受种者列表
            queryPatients();
        }else{
            dismissLoading();
            nextButton.setText("确定");
            countDownLayout.setVisibility(View.GONE);
        }
    }

    private void bindClickListeners() {
        nextButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        addPatientButton.setOnClickListener(this);
    }

    /**
     * 查询患者列表
     */
    private void queryPatients() {
        // The reply arrives as 2548 (list) or 2549 (failure).
        adultLogic.queryTypeItems(type);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running on every resume means that returning from the add or search screens re-queries
        // the list.
        XgPatientActivity.this.initFromIntent(XgPatientActivity.this.getIntent());
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first, then the ids below are handled here.
        super.onClick(v);
        Intent intent  = null;
        switch (v.getId()) {
            case R.id.btn_add_xg_patient:
            case R.id.iv_register:
                intent  = new Intent(XgPatientActivity.this, QueryXgAccierActivity.class);
                // bactId is passed only when a list load has filled xgInfo.
                if(xgInfo != null){
                    intent.putExtra("bactId",xgInfo.getBactId());
                }
                XgPatientActivity.this.startActivity(intent);
                break;
            // The loading view acts as a retry target, for example after a 2549 reply shows the
            // error view.
            case R.id.loading_view:
                queryPatients();
                break;
            case R.id.tv_yd_next_btn:
                if(patientAdapter == null){
                    return;
                }
                selectedPerson = patientAdapter.getSelectedPerson();
                if (null == selectedPerson) {
                    showToast("请选择新冠受种者");
                    return;
                }
                if(TextUtils.isEmpty(type)){
                    //返回扫码结果和所选受种者
                    Intent data = new Intent();
                    data.putExtra("qr_code_value", getIntent().getStringExtra("qr_code_value"));
                    data.putExtra("childCode",selectedPerson.getChildCode());
                    this.setResult(RESULT_OK,data);
                    finish();
                }else {
                    //类型为2时，先调用接口检查
                    if(TextUtils.equals("2",type)) {
                        showLoadingDialog("正在检查...");
                        // The outcome arrives as 2520, which goes to handleCheckResult, or as
                        // 2521.
                        adultLogic.submitScanInfo("index", this.selectedPerson.getChildCode());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 错误弹出框
     *
     * @param exceptionMsg  提示消息
     */
    private void showConfirmDialog(String exceptionMsg ,final String type ,final String childCode) {
        if(confirmDialog != null ){
            return;
        }
        confirmDialog = new AdultDialog(this, R.style.adult_dialog);
        confirmDialog.initLayout(R.layout.dialog_exit_layout);
        TextView tv_title = (TextView) confirmDialog.findViewById(R.id.tv_error_title);
        TextView tv_cancel = (TextView) confirmDialog.findViewById(R.id.tv_cancel);
        View tv_view_land = (View) confirmDialog.findViewById(R.id.view_land);
        TextView tv_logout = (TextView) confirmDialog.findViewById(R.id.tv_relogin);
        tv_title.setText(exceptionMsg);

        // This type is the parameter, which is the person's canDelete value, not the page-type
        // field; "2" turns the dialog into a notice with a single button that only closes it.
        if(TextUtils.equals("2",type)){
            tv_cancel.setVisibility(View.GONE);
            tv_view_land.setVisibility(View.GONE);
        }

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        tv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(TextUtils.equals("2",type)){
                    confirmDialog.dismiss();
                }else {
                    // Otherwise the confirm button shows a loading dialog, sends
                    // queryChildReservationList for this childCode, and closes the dialog.
                    showLoadingDialog("删除中...");
                    adultLogic.queryChildReservationList(childCode);
                    confirmDialog.dismiss();
                }
            }
        });
        // Clearing the field on every dismissal, whichever button caused it, lets the next
        // showConfirmDialog call build a new dialog.
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                confirmDialog = null;
            }
        });
        confirmDialog.show();
    }


    @Override
    protected void initLogic() {
        adultLogic = new AdultLogic();
        adultLogic.bindHandler(getHandler());
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 2548:
                AdultModelObjectBaseInfo base = (AdultModelObjectBaseInfo) msg.obj;
                xgInfo = (XGNewInfo) base.getData();
                personList = xgInfo.getPersonList();
                dismissLoading();
                // An empty or null list shows the empty view and returns before the adapter is
                // updated or a refresh is scheduled.
                if(xgInfo.getPersonList() == null || xgInfo.getPersonList().size() == 0){
                    countDownLayout.setVisibility(View.GONE);
                    patientListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                if(!TextUtils.isEmpty(xgInfo.getBindMsg())){
                    countDownLayout.setVisibility(View.VISIBLE);
                    countDownText.setText(xgInfo.getBindMsg());
                }else {
                    countDownLayout.setVisibility(View.GONE);
                }
                // At this point the list is known to be non-empty, so the page type alone decides
                // whether the next area is shown.
                if(TextUtils.equals("2",type) && xgInfo.getPersonList() != null && xgInfo.getPersonList().size() > 0){
                    nextLayout.setVisibility(View.VISIBLE);
                }else {
                    if(xgInfo.getPersonList() == null || (xgInfo.getPersonList() != null && xgInfo.getPersonList().size() == 0)){
                        showToast(base.getMessage());
                    }
                    nextLayout.setVisibility(View.GONE);
                }
                emptyView.setVisibility(View.GONE);
                patientListView.setVisibility(View.VISIBLE);
                // The activity is passed as the adapter's listener, which is how row delete clicks
                // reach deletePatient.
                patientAdapter.setData(xgInfo.getPersonList(), XgPatientActivity.this);
                // 定时刷新
                if(TextUtils.equals("1",type)){
                    // For type "1", a message with what 1 is posted to the adapter's handler after
                    // 60000 ms, that is 60 seconds.
                    patientAdapter.refreshHandler.sendEmptyMessageDelayed(1,60000);
                }
                break;
            case 2549:
                if (msg.obj != null && !TextUtils.isEmpty(msg.obj .toString())) {
                    showErrorView(msg.obj .toString(),true);
                } else {
                    showErrorView("获取数据失败",true);
                }
                break;
            case 2538://删除新冠受种者成功
                showToast(msg.obj != null ?  msg.obj .toString() : "");
                // loadingView comes from the base class; it is shown while the list is queried
                // again.
                loadingView.setVisibility(View.VISIBLE);
                queryPatients();
                break;
            case 2539://删除新冠受种者失败
                showToast(msg.obj != null && !TextUtils.isEmpty(msg.obj .toString()) ?  msg.obj .toString() : "删除失败！");
                break;


            case 2520://接口情况检查成功
                AdultModelObjectBaseInfo result = (AdultModelObjectBaseInfo) msg.obj ;
                CheckUserHasXGInfo checkInfo = (CheckUserHasXGInfo) result.getData();
                handleCheckResult(checkInfo);
                break;
            case 2521://情况检查失败
                showToast(msg.obj != null ?  msg.obj .toString() : "数据检查失败，请重试！");
                break;
            default:
                break;
        }
    }

    /**
     * 点击删除按钮
     */
    @Override
    public void deletePatient(View patientLayout) {
        // A row without a tag is ignored; otherwise the tag is read as the row's PersonalInfo.
        if (patientLayout.getTag() != null) {
            PersonalInfo personaInfo = (PersonalInfo) patientLayout.getTag();
            // The person's canDelete value becomes the dialog's type, which decides between a
            // notice and a delete confirmation.
            showConfirmDialog(personaInfo.getDeleteShowMsg(),personaInfo.getCanDelete(),personaInfo.getChildCode());
        }
    }

    public void handleCheckResult(CheckUserHasXGInfo info){
        if(info == null){
            return;
        }
        // This local type shadows the page-type field and holds the check result's routing code.
        String type =  info.getType() ;
        String message =  info.getShowMsg() ;
        // Any non-empty showMsg takes priority over the code: it is shown as a toast and no screen
        // is opened.
        if(!TextUtils.isEmpty(message)){
            showToast(message);
            return;
        }
        // Each code opens one screen with its own extras; for example "4" opens
        // XgVaccineOrderActivity with child_code and bactId.
        if(TextUtils.equals("0",type)){
            //0：跳转二维码信息页面
            Intent intent = new Intent(XgPatientActivity.this, AdultXgjzQrCodeInfoActivity.class);
            intent.putExtra("CheckUserHasXGInfo",info);
            this.startActivity(intent);
            return;
        }else if(TextUtils.equals("1",type)){
            //1：跳转新冠告知页面
            Intent intent = new Intent(XgPatientActivity.this, COVIDInformActivity.class);
            intent.putExtra("bactId", info.getBactId());
            intent.putExtra("child_code", info.getChildCode());
            intent.putExtra("checkType", type);
            this.startActivity(intent);
            return;
        }else if(TextUtils.equals("2",type)){
            //2：跳转检索受种者页面
            Intent intent = new Intent(XgPatientActivity.this, QueryXgAccierActivity.class);
            intent.putExtra("bactId",info.getBactId());
            intent.putExtra("checkType", type);
            this.startActivity(intent);
            return;
        }else if(TextUtils.equals("3",type)){
            //3：提示信息
            showToast(message);
            return;
        }else if(TextUtils.equals("4",type)){
            //4：跳转疫苗下单页面
            Intent intent = new Intent(XgPatientActivity.this, XgVaccineOrderActivity.class);
            intent.putExtra("child_code",  info.getChildCode());
            intent.putExtra("bactId",  info.getBactId());
            startActivity(intent);
            return;
        }else if(TextUtils.equals("5",type)){
            //5：跳转二维码及预约信息页面
            Intent intent = new Intent(XgPatientActivity.this, AdultXgjzQrCodeAndOrderInfoActivity.class);
            intent.putExtra("reservationCode",  info.getReservationCode());
            intent.putExtra("pageFrom",  0);
            startActivity(intent);
            return;
        }

    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null){
            // The new intent is stored with setIntent, so the next onResume rebuilds from it.
            setIntent(intent);
            // Android calls onResume after onNewIntent, so initFromIntent runs again there with
            // the same intent.
            XgPatientActivity.this.initFromIntent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
