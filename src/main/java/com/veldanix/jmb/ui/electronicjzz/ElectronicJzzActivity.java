/*
 * Home page of the electronic vaccination certificate. The header comes from an ElectronicJzzInfo
 * extra. personCode is taken from that info or from the personCode extra, and is passed on to
 * every screen opened from here and to the record tabs. Two ElectronicJzzJzInfoFragment tabs share
 * one container. selectTab adds each tab once under a tagged name and afterwards only hides and
 * shows it, so the fragments keep their state when the user switches between them.
 */
package com.veldanix.jmb.ui.electronicjzz;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.electronicjzz.model.ElectronicJzzInfo;
import com.veldanix.jmb.ui.electronicjzz.fragment.ElectronicJzzJzInfoFragment;

/**
 * 电子接种证首页：受种者信息，出示接种证、基本信息、接种证消息入口，以及接种记录（按疫苗/按日期）.
 */
public class ElectronicJzzActivity extends BasicActivity implements View.OnClickListener {

    private ElectronicJzzInfo jzzInfo;
    private String personCode;

    private TextView tabCountText;
    private TextView tabDateText;
    /**
     * Filled from the fragment manager by tag in onCreate, so after recreation the restored
     * fragments are reused rather than duplicated.
     */
    private Fragment[] tabs = new Fragment[2];
    /**
     * Starts at -1 so the first selectTab(0) is not skipped.
     */
    private int currentTab = -1;

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electronic_jzz_layout);
        setTitleBar(true, getString(R.string.electronic_jzz_title), false);

        jzzInfo = (ElectronicJzzInfo) getIntent().getSerializableExtra("electronicJzzInfo");
        if (jzzInfo != null) {
            personCode = jzzInfo.getPersonCode();
        }
        // Falls back to the extra when the info is missing or carries an empty person code.
        if (TextUtils.isEmpty(personCode)) {
            personCode = getIntent().getStringExtra("personCode");
        }

        TextView nameText = findViewById(R.id.text_jzz_name);
        TextView codeText = findViewById(R.id.text_jzz_person_code);
        TextView stationText = findViewById(R.id.text_jzz_station);
        TextView unreadText = findViewById(R.id.text_jzz_unread);
        tabCountText = findViewById(R.id.text_tab_count);
        tabDateText = findViewById(R.id.text_tab_date);

        if (jzzInfo != null) {
            nameText.setText(jzzInfo.getName());
            // The certificate code is preferred, and the person code is shown when it is empty.
            codeText.setText(getString(R.string.electronic_jzz_person_code, nullToEmpty(
                    !TextUtils.isEmpty(jzzInfo.getJzzCode()) ? jzzInfo.getJzzCode() : personCode)));
            stationText.setText(nullToEmpty(jzzInfo.getStationName()));
            String unread = jzzInfo.getNoReadCount();
            // The badge shows only for a non-empty count other than "0".
            if (!TextUtils.isEmpty(unread) && !"0".equals(unread)) {
                unreadText.setText(unread);
                unreadText.setVisibility(View.VISIBLE);
            } else {
                unreadText.setVisibility(View.GONE);
            }
        } else {
            // Without info only the person code is filled in; the name and station keep their
            // layout text.
            codeText.setText(getString(R.string.electronic_jzz_person_code, nullToEmpty(personCode)));
            unreadText.setVisibility(View.GONE);
        }

        findViewById(R.id.ll_jzz_show_code).setOnClickListener(this);
        findViewById(R.id.ll_jzz_person_info).setOnClickListener(this);
        findViewById(R.id.ll_jzz_message).setOnClickListener(this);
        tabCountText.setOnClickListener(this);
        tabDateText.setOnClickListener(this);

        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = getSupportFragmentManager().findFragmentByTag(ElectronicJzzJzInfoFragment.TAG + i);
        }
        selectTab(0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.ll_jzz_show_code) {
            open(ElectronicJzzShowCodeActivity.class);
        } else if (id == R.id.ll_jzz_person_info) {
            open(ElectronicJzzPersonInfoActivity.class);
        } else if (id == R.id.ll_jzz_message) {
            // The badge is hidden here when the messages are opened; the stored count is not
            // changed.
            findViewById(R.id.text_jzz_unread).setVisibility(View.GONE);
            open(ElectronicJzzMessageActivity.class);
        } else if (id == R.id.text_tab_count) {
            selectTab(0);
        } else if (id == R.id.text_tab_date) {
            selectTab(1);
        }
    }

    private void open(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        intent.putExtra("personCode", personCode);
        if (jzzInfo != null) {
            // isAdult is sent only when the info is present.
            intent.putExtra("isAdult", jzzInfo.getIsAdult());
        }
        startActivity(intent);
    }

    /**
     * Tab 0 lists the doses per vaccine, tab 1 the vaccination dates; each tab fragment is made
     * once and then only shown or hidden.
     */
    private void selectTab(int index) {
        // Selecting the tab that is already visible does nothing.
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every other tab is hidden first, so only the chosen one stays visible.
        for (int i = 0; i < tabs.length; i++) {
            if (i != index && tabs[i] != null) {
                transaction.hide(tabs[i]);
            }
        }
        if (tabs[index] == null) {
            tabs[index] = ElectronicJzzJzInfoFragment.newInstance(index, personCode);
            transaction.add(R.id.fl_jz_info, tabs[index], ElectronicJzzJzInfoFragment.TAG + index);
        } else {
            transaction.show(tabs[index]);
        }
        // commitAllowingStateLoss avoids the exception that commit throws once the state has been
        // saved; the change may then be lost on restore.
        transaction.commitAllowingStateLoss();
        currentTab = index;
        tabCountText.setTextColor(index == 0 ? Color.parseColor("#2E7CF6") : Color.parseColor("#666666"));
        tabDateText.setTextColor(index == 1 ? Color.parseColor("#2E7CF6") : Color.parseColor("#666666"));
    }

    /**
     * Keeps null fields from showing as the text "null" in formatted strings.
     */
    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
