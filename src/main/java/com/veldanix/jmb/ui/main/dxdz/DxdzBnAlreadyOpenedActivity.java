/*
 * Shows the already-opened SMS reminder details for one child: code, name, birth date and phone
 * list. The child code comes from the child_code extra and falls back to the selected binder's
 * person code. Every onResume requests that child's data through ChildrenLogic, and the reply
 * arrives in handleMessage. The refund and renewal buttons both pass the same child code on. When
 * the page is reused with a where_from extra, back and the title button bring up the main page
 * first.
 */
package com.veldanix.jmb.ui.main.dxdz;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.children.logic.ChildrenLogic;
import com.veldanix.jmb.logic.children.model.DxdzSMSInfo;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.dxdz.view.MyListView;
import com.veldanix.jmb.ui.main.dxdz.view.PhoneListAdapter;

import java.util.ArrayList;
import java.util.List;

public class DxdzBnAlreadyOpenedActivity extends BasicActivity {
    
    private TextView codeView;
    private TextView nameView;
    private TextView birthView;
    private MyListView phoneListView;
    private Button refundButton;
    private Button xfButton;
    private PhoneListAdapter phoneAdapter;
    /**
     * Starts empty for the adapter and is replaced by the server's phone list in fillViews.
     */
    private List<DxdzSMSInfo.PhoneInfo> phoneInfos = new ArrayList<>();
    private DxdzSMSInfo smsInfo;
    private String childCode;

    private ChildrenLogic childrenLogic;

    /**
     * Set only in onNewIntent from where_from; when it is non-empty, leaving this page restarts
     * MainPageUIActivity.
     */
    private String sourceFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dxdz_already_opened_layout);
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void initViews() {
        codeView = findViewById(R.id.tv_code);
        nameView = findViewById(R.id.tv_name);
        birthView = findViewById(R.id.tv_date);
        phoneListView = findViewById(R.id.xfinfo_listview);
        refundButton = findViewById(R.id.btn_tk);
        xfButton = findViewById(R.id.btn_xf);
    }

    public void initData(){
        setTitleBar(true, "已开通", false);
        childCode = getIntent().getStringExtra("child_code");
        if (TextUtils.isEmpty(childCode)){
            childCode = AppDroid.getInstance().loadSelectedBinder().getPersonCode();
        }
        phoneAdapter = new PhoneListAdapter(this, phoneInfos, false);
        phoneListView.setAdapter(phoneAdapter);
    }

    public void bindListeners(){
        titleLeftButton.setOnClickListener(this);
        refundButton.setOnClickListener(this);
        xfButton.setOnClickListener(this);
    }

    /**
     * The flag only controls the dialog. onResume reloads quietly, while onNewIntent shows the
     * dialog because the child may have changed.
     */
    private void loadData(boolean showLoading) {
        if (showLoading) {
            showLoading("正在获取数据");
        }
        childrenLogic.requestChildCodeNext(childCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the details after returning from the refund or
        // renewal pages.
        loadData(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_tk:
                Intent intent = new Intent(this, DxdzTKDetailsActivity.class);
                intent.putExtra("child_code", childCode);
                startActivity(intent);
                break;
            case R.id.btn_xf:
                Intent xfintent=new Intent(this,DxdzXFAlreadyOpenedActivity.class);
                xfintent.putExtra("child_code",childCode);
                // smsInfo holds whatever the last 2164 reply carried and stays null until one
                // arrives.
                xfintent.putExtra("DxdzSMSInfo",smsInfo);
                startActivity(xfintent);
                break;
            case R.id.loading_view:
                loadData(false);
                break;
            case R.id.title_left_btn:
                if (!TextUtils.isEmpty(sourceFrom)){
                    Intent mainIntent = new Intent(this, MainPageUIActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                }
            default:
                break;
        }
    }

    @Override
    protected void initLogic() {
        childrenLogic = new ChildrenLogic();
        childrenLogic.attach(getHandler(), getLifecycle());
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 2164: {
                closeLoadingView();
                // A null result only closes the loading view and leaves the earlier values on
                // screen.
                smsInfo = (DxdzSMSInfo) msg.obj;
                if (smsInfo != null) {
                    fillViews();
                }
            }
            break;
            case 2165: {
                String errString = "获取数据失败";
                if (msg.obj != null) {
                    errString = msg.obj.toString();
                }
                showErrorTip(errString);
            }
            break;
            default:
                break;
        }
    }

    private void fillViews(){
        codeView.setText(smsInfo.getChild_code());
        nameView.setText(smsInfo.getChild_name());
        birthView.setText(smsInfo.getChild_birth());

        // Phones whose pay_status is not "3" get is_can_refund set to "1"; phones with status "3"
        // keep the server value. For example, with statuses 1 and 3, the first becomes "1" and the
        // second is left as sent.
        phoneInfos = smsInfo.getPhone_list();
        for (DxdzSMSInfo.PhoneInfo info : phoneInfos) {
            if (!"3".equals(info.getPay_status())) {
                info.setIs_can_refund("1");
            }
        }

        // The adapter is handed the new list before the redraw, because phoneInfos now points to
        // the server list, not the one the adapter was built with.
        phoneAdapter.updatePhones(phoneInfos);
        phoneAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) return;
        // Both extras are read again, so a new intent without where_from clears sourceFrom, and a
        // missing child_code falls back to the binder.
        childCode = intent.getStringExtra("child_code");
        sourceFrom  = intent.getStringExtra("where_from");
        if (TextUtils.isEmpty(childCode)){
            childCode = AppDroid.getInstance().loadSelectedBinder().getPersonCode();
        }
        loadData(true);
    }

    @Override
    public void onBackPressed() {
        if (!TextUtils.isEmpty(sourceFrom)){
            Intent intent = new Intent(this, MainPageUIActivity.class);
            // NEW_TASK with CLEAR_TOP brings an existing main page forward and removes activities
            // above it; super.onBackPressed then still finishes this one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.onBackPressed();
    }
}
