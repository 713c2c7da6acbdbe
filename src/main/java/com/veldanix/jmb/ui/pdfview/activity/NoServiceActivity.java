package com.veldanix.jmb.ui.pdfview.activity;

import android.os.Bundle;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;

/**
 * Screen with only a title bar; it has no views, data or listeners of its own beyond the title.
 */
public class NoServiceActivity extends BasicActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_service_layout);
        initViews(); //控件初始化放这
        initData();  //数据初始化放这
        initListeners(); //事件监听放这
    }

    private void initData() {
        // The title is set here and not in initViews, so the title bar text is the only content
        // this screen fills in.
        setTitleBar(true, "入学查证", true);
    }

    private void initViews() {
    }

    private void initListeners() {

    }

    @Override
    protected void initView() {

    }





}
