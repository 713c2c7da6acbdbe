/*
 * Shows the child, vaccine and station details passed in the intent and submits a booking request
 * with a phone number the user types. Submitting first checks the phone, then shows a progress
 * dialog and calls VaccineLogic.submitElmOrder. The reply arrives in handleMessage as 2286
 * (booking data) or 2287 (error text). On success a dialog that the user cannot cancel opens, and
 * its button leads to ElmOrderDetailActivity. While that dialog is referenced, the back key does
 * nothing.
 */
package com.veldanix.jmb.ui.main.elm.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.base.image.ImageLoaderBuilder;
import com.veldanix.jmb.logic.vaccine.logic.VaccineLogic;
import com.veldanix.jmb.logic.vaccine.model.ElmVaccineInfo;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.adult.ui.view.CommonTextView;

/**
 * @desc: 非免疫接种预约申请
 */
public class ElmOrderActivity extends BasicActivity {
    private final String tag = "ElmOrderActivity";

    private VaccineLogic vaccineLogic;

    private TextView nameView;

    private TextView codeView;

    private TextView vaccineNameView;

    private TextView deptView;

    private RelativeLayout deptDescLayout;

    private TextView deptDescView;

    private TextView phoneInput;

    private Button submitButton;

    /**
     * This is non-null only while the success dialog exists. Its dismiss listener clears it, and
     * onBackPressed checks it.
     */
    private AdultDialog dialog = null;

    private String childCode;

    private String vaccineCode;

    private String childName;

    private String vaccineName;

    private String stationName;

    private String stationDesc;

    /**
     * Read from the input at submit time and sent together with the intent's child and vaccine
     * codes.
     */
    private String phone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elm_order_layout);
        bindViews();
        initData();
        setListener();
    }

    private void bindViews(){
        nameView = (TextView) findViewById(R.id.info_name);
        codeView = (TextView) findViewById(R.id.info_code);
        vaccineNameView = (TextView) findViewById(R.id.info_vaccine_name);
        deptView = (TextView) findViewById(R.id.info_outpatient_department);

        deptDescLayout = (RelativeLayout) findViewById(R.id.rv_info_outpatient_department_desc);
        deptDescView = (TextView) findViewById(R.id.info_outpatient_department_desc);
        // The field is typed as TextView. Only getText is used, which TextView also provides.
        phoneInput = (EditText) findViewById(R.id.info_phone);
        submitButton = (Button) findViewById(R.id.order_submit_btn);
    }

    private void initData(){
        setTitleBar(true,"预订申请",false);
        // Every extra is displayed as given. Only child_code and vaccine_code are also sent with
        // the order.
        childCode = this.getIntent().getStringExtra("child_code");
        vaccineCode = this.getIntent().getStringExtra("vaccine_code");
        childName = this.getIntent().getStringExtra("child_name");
        vaccineName = this.getIntent().getStringExtra("vaccine_name");
        stationName = this.getIntent().getStringExtra("station_name");
        stationDesc = this.getIntent().getStringExtra("station_desc");

        nameView.setText(childName);
        codeView.setText(childCode);
        vaccineNameView.setText(vaccineName);
        deptView.setText(stationName);
        // The whole description row is hidden when no station description was passed.
        if(!TextUtils.isEmpty(stationDesc)){
            deptDescLayout.setVisibility(View.VISIBLE);
            deptDescView.setText(stationDesc);
        }else{
            deptDescLayout.setVisibility(View.GONE);
        }
    }

    private void setListener(){
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.order_submit_btn:
                phone = phoneInput.getText().toString();
                // Invalid input shows a toast and returns before any dialog or request, so nothing
                // is submitted. For example, an empty field fails the first check without calling
                // StringUtils.
                if(TextUtils.isEmpty(phone) || !StringUtils.isValid(StringUtils.TYPE_PHONE,phone)){
                    showToast("请输入正确的手机号码！");
                    return;
                }
                showProgressDialog("正在提交预订...");
                submitOrder();
                break;
            default:
                break;
        }
    }

    private void submitOrder(){
        vaccineLogic.submitElmOrder(childCode,vaccineCode,phone);
    }

    @Override
    protected void initLogic() {
        vaccineLogic = new VaccineLogic();
        vaccineLogic.attach(getHandler(),getLifecycle());
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what){
            // A 2286 reply with a null payload counts as a failed submission. A non-null payload
            // is the created booking, which is passed to the dialog.
            case 2286:
                if(msg.obj != null){
                    ElmVaccineInfo info = (ElmVaccineInfo) msg.obj;
                    showSuccessDialog(info);
                }else{
                    showToast("预订申请提交失败");
                }
                break;
            case 2287:
                // Error replies show the server text, or a generic message when the payload is
                // null.
                showToast(msg.obj == null? "获取数据失败" : msg.obj.toString());
                break;
            default:
                break;
        }
    }

    /**
     * Reuses a shared success layout: the tip colour is overridden and the dot is hidden. The
     * booking's yy_id is captured for the button.
     */
    private void showSuccessDialog(final ElmVaccineInfo info){
        dialog = new AdultDialog(this, R.style.adult_dialog);
        dialog.setContentLayout(R.layout.dialog_adult_appointment_success_layout);
        TextView title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tip = (TextView) dialog.findViewById(R.id.tv_tip);
        View dot = dialog.findViewById(R.id.view_dot);
        CommonTextView content = (CommonTextView) dialog.findViewById(R.id.tv_tips_content);
        Button btn = (Button) dialog.findViewById(R.id.btn_agree_tixing);

        tip.setTextColor(Color.parseColor("#fd7822"));
        dot.setVisibility(View.GONE);
        title.setText("恭喜您！预订成功");
        content.setText("您已成功提交预订申请。申请通过疫苗备好后，医生会及时告知并安排您的孩子预约接种，请耐心等候。");

        ImageView imageView = (ImageView) dialog.findViewById(R.id.image_icon);
        ImageLoaderBuilder builder = new ImageLoaderBuilder();
        builder.loadResource(this,imageView,R.drawable.order_info_icon);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ElmOrderActivity.this,ElmOrderDetailActivity.class);
                // A non-empty from_where makes ElmOrderDetailActivity's back action go to the main
                // page instead of returning here.
                intent.putExtra("yy_id",info.getYy_id());
                intent.putExtra("from_where","ElmOrderActivity");
                startActivity(intent);
                // Dismissing runs the listener below, which clears the field so back works again.
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog = null;
            }
        });
        dialog.setCancelable(false);       //设置点击返回键不能取消dialog
        // With both settings off, the dialog can be closed only through its button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    @Override
    public void onBackPressed() {
        // While the success dialog is referenced, back presses are swallowed.
        if(dialog != null){
            return;
        }
        super.onBackPressed();
    }
}
