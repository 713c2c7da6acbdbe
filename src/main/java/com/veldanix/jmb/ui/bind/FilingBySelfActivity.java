/*
 * Hosts FilingBySelfFragment for self-filing and passes it the person_info and hasInfo extras. The
 * title bar's right button opens the filing instructions page. Any message that reaches
 * dispatchMessage hides the loading indicator.
 */
package com.veldanix.jmb.ui.bind;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.recipient.model.PersonInfo;
import com.veldanix.jmb.ui.bind.fragment.FilingBySelfFragment;
import com.veldanix.jmb.ui.main.ChildFilingInstructionActivity;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.DensityUtils;

public class FilingBySelfActivity extends BasicActivity {
    private Fragment fragment;

    /**
     * Read from the hasInfo extra and false when absent; it is passed to the fragment, and its
     * negation is passed as the third setTitleBar argument.
     */
    public boolean hasInfo;
    private PersonInfo personInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filing_by_self_layout);
        personInfo = (PersonInfo) getIntent().getSerializableExtra("person_info");
        hasInfo = getIntent().getBooleanExtra("hasInfo",false);
        initViews();
        addFilingFragment();
        initData();

    }

    @Override
    protected void initLogic() {

    }

    private void initViews() {

        // titleLayout and titleText are assigned here, before setTitleBar runs.
        titleLayout = findViewById(R.id.title_lay);
        titleText = findViewById(R.id.title_txt);
        setTitleBar(true,getResources().getString(R.string.filing_title),!hasInfo);
        titleRightButton.setBackground(getResources().getDrawable(R.drawable.icon_filing_instruction));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleRightButton.getLayoutParams();
        // The left, top and bottom margins of 10dp are converted to pixels for the screen density,
        // and the right margin is 0.
        layoutParams.setMargins(DensityUtils.dp2px(this, 10.0F), DensityUtils.dp2px(this, 10.0F), 0, DensityUtils.dp2px(this, 10.0F));
        titleRightButton.setLayoutParams(layoutParams);
    }

    private void addFilingFragment() {

        // A fragment restored into frameLayout after recreation is kept, so the form is not added
        // a second time.
        fragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        if (fragment != null) {
            return;
        }
        // newInstance receives hasInfo and personInfo, and personInfo is null when the person_info
        // extra is missing.
        fragment = FilingBySelfFragment.newInstance(hasInfo,personInfo);
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            mFragmentTransaction.add(R.id.frameLayout, fragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        // The right title button opens the instruction page and passes a filing URL built from
        // AppConfig as intent_url.
        if (i == R.id.title_right_btn) {
            Intent intent = new Intent(this, ChildFilingInstructionActivity.class);
            if(TextUtils.equals("liaoning", "china")){
                intent.putExtra("intent_url", AppConfig.getJiandangUrl()+"?type=2");
            }else {
                intent.putExtra("intent_url", AppConfig.getJiandangUrl());
            }
            startActivity(intent);
        }
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        // Loading is hidden on every message, whichever request it answers.
        hideLoading();
    }

    private void initData() {

    }
}
