/*
 * Shows a booking that was just submitted, taken entirely from a serialized ElmVaccineInfo passed
 * in the intent, so no request is made and initLogic is empty. A status icon is loaded with Glide
 * from a drawable. Both the confirm button and the back key start the main page with CLEAR_TOP.
 */
package com.veldanix.jmb.ui.main.elm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.vaccine.model.ElmVaccineInfo;
import com.veldanix.jmb.ui.main.MainPageUIActivity;

/**
 * @desc 非免疫接种预约申请 成功信息页
 */
public class ElmOrderSuccessActivity extends BasicActivity {

    private ImageView iconView;

    private TextView vaccineNameView;

    private TextView nameView;

    private TextView codeView;

    private TextView deptView;

    private TextView dateView;

    private TextView phoneView;

    private Button confirmButton;

    private ElmVaccineInfo vaccineInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elm_order_success_layout);
        bindViews();
        initData();
        setListener();
    }

    private void bindViews(){
        iconView = (ImageView) findViewById(R.id.image_icon);
        vaccineNameView = (TextView) findViewById(R.id.order_vaccine_name);
        nameView = (TextView) findViewById(R.id.order_info_name);
        codeView = (TextView) findViewById(R.id.order_info_code);
        deptView = (TextView) findViewById(R.id.order_info_outpatient_department);
        dateView = (TextView) findViewById(R.id.order_info_date);
        phoneView = (TextView) findViewById(R.id.order_info_phone);
        confirmButton = (Button) findViewById(R.id.order_info_brn);
    }

    private void initData(){
        setTitleBar(false,"提交成功",false);
        // No data is fetched here, so the loading view is hidden right away.
        hideLoadingView();
        loadIcon();
        // The intent must carry a serialized ElmVaccineInfo under "elmVaccineInfo", because the
        // fields below are read without a null check.
        vaccineInfo = (ElmVaccineInfo) this.getIntent().getSerializableExtra("elmVaccineInfo");
        vaccineNameView.setText(vaccineInfo.getVaccine_name());
        nameView.setText(vaccineInfo.getChild_name());
        codeView.setText(vaccineInfo.getChild_code());
        deptView.setText(vaccineInfo.getYy_station());
        dateView.setText(vaccineInfo.getCreate_date());
        phoneView.setText(vaccineInfo.getMobphone());
    }

    private void setListener(){
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.order_info_brn:
                goMainPage();
                break;
            default:
                break;
        }
    }

    private void loadIcon(){
        // DiskCacheStrategy.RESOURCE keeps only the decoded, transformed image in Glide's disk
        // cache, not the source data.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(this)
                .load(R.drawable.order_info_icon)
                .apply(options)
                .into(iconView);
    }

    /**
     * No VaccineLogic is attached because this screen sends no requests.
     */
    @Override
    protected void initLogic() {

    }

    @Override
    public void onBackPressed() {
        // Starts the main page first, then lets the default back handling finish this activity.
        goMainPage();
        super.onBackPressed();
    }

    private void goMainPage() {
        Intent intent = new Intent(this, MainPageUIActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
