/*
 * Shows a child's details and the phone numbers that can be refunded, and collects the user's
 * choice before the refund confirmation screen opens. ChildrenLogic is bound to this activity's
 * handler, so request results arrive later in dispatchMessage by msg.what code. For example, 2164
 * fills the header views and replaces the phone list. Row taps write into the adapter's checked
 * map, keyed by phone_id or by phone_num when the id is empty. The pay button reads that map using
 * the same key rule. It also requires the agreement box to be ticked, then starts
 * DxdzTKOrderDetailsActivity with the chosen numbers and child_code.
 */
package com.veldanix.jmb.ui.main.dxdz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.children.logic.ChildrenLogic;
import com.veldanix.jmb.logic.children.model.DxdzSMSInfo;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.dxdz.view.MyListView;
import com.veldanix.jmb.ui.main.dxdz.view.PhoneListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 退款
 */
public class DxdzTKDetailsActivity extends BasicActivity {

    /**
     * Created in initView; it must exist before initData calls loadRefundData, which uses it.
     */
    private  ChildrenLogic childrenLogic ;
    private  TextView txContent ;
    private  TextView codeView;
    private  TextView nameView ;
    private  TextView dateView ;
    private  MyListView phoneListView ;
    private RelativeLayout checkRow ;
    private CheckBox agreeCheckBox ;
    private TextView addPhoneButton ;
    private TextView payButton ; //退款



    /**
     * Holds the checked map that row clicks write and the pay button reads.
     */
    private PhoneListAdapter  refundAdapter  ;
    /**
     * Replaced wholesale when message 2164 arrives, so the item click handler and the pay loop
     * always index the latest server list.
     */
    private List <DxdzSMSInfo.PhoneInfo>  phoneList = new ArrayList<DxdzSMSInfo.PhoneInfo>() ;
    private String childCode ;
    /**
     * Mirrors the agreement box; only the rl_check_view click in onClick changes it.
     */
    private boolean  agreed = false ; //是否同意协议
    /**
     * Comma-separated keys without a trailing comma, built on each pay click and sent as the
     * "phone_num" extra.
     */
    private String  phoneNums = "" ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dxdz_tk_layout);
        // Binds the views first; initData and setListeners both use them, so this order must be
        // kept.
        initViews() ;
        initData() ;
        setListeners();

    }

    @Override
    protected void initView() {
        // Binding to the activity handler and lifecycle is how results reach dispatchMessage.
        childrenLogic = new ChildrenLogic() ;
        childrenLogic.bind(getHandler() ,getLifecycle()) ;
    }

    public void initViews() {

        txContent = findViewById(R.id.tv_tx_content) ;
        codeView = findViewById(R.id.tv_code);
        nameView = findViewById(R.id.tv_name) ;
        dateView = findViewById(R.id.tv_date) ;
        phoneListView = findViewById(R.id.xfinfo_listview) ;
        checkRow = findViewById(R.id.rl_check_view) ;
        agreeCheckBox = findViewById(R.id.check_agree) ;
        addPhoneButton = findViewById(R.id.btn_add_newphone) ;
        payButton = findViewById(R.id.btn_go_pay) ;
    }

    public void initData() {
        setTitleBar(true ,"退款" ,false);


        // Falls back to the selected binder's person code when the caller passed no child_code or
        // an empty one.
        childCode = getIntent().getStringExtra("child_code") ;
        if(TextUtils.isEmpty(childCode)){
            childCode = AppDroid.getInstance().loadSelectedBinder().getPersonCode() ;
        }

        txContent.setText(Html.fromHtml("亲爱的用户您好：" + "<strong>" + "<font color='#ed9249'>" +
                "由于受第三方支付平台功能政策的限制，自定制成功之日起超过15天的交易，无法申请退款" + "</font>" + "</strong>" +
                "，敬请谅解！不超过15天的交易依然按照原路退款！感谢您的配合！")) ;

        // Only the text from index 2 to the end gets the clickable span; for a label of length 8,
        // characters 2 to 7 respond to taps.
        SpannableString  spanableInfo = new SpannableString(addPhoneButton.getText().toString()) ;
        spanableInfo.setSpan(new RefundNoticeSpan(this) ,2 ,addPhoneButton.getText().length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) ;
        addPhoneButton.setText(spanableInfo) ;

        // ClickableSpan only receives taps when the TextView has LinkMovementMethod; the
        // transparent highlight hides the pressed-state background.
        addPhoneButton.setMovementMethod(LinkMovementMethod.getInstance()) ;
        addPhoneButton.setHighlightColor(Color.TRANSPARENT) ;
        //从服务器上读取
        loadRefundData(false);
        // The adapter starts on the initial empty phoneList; case 2164 later pushes the server
        // list through updatePhones.
        refundAdapter = new PhoneListAdapter(this, phoneList ,true);
        phoneListView.setAdapter(refundAdapter);

    }

    public void setListeners() {
        checkRow.setOnClickListener(this);
        addPhoneButton.setOnClickListener(this);
        payButton.setOnClickListener(this);


        // Keeps the box itself clickable only while agreed is true. The row click sets agreed
        // before calling setChecked, so this listener sees the new value.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                 if(agreed){
                     agreeCheckBox.setClickable(true);
                 }else{
                     agreeCheckBox.setClickable(false) ;
                 }

            }
        });
        phoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                 @Override
                                                 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                     // The row's view holder comes from the view tag that
                                                     // PhoneListAdapter sets.
                                                     PhoneListAdapter.PhoneViewHolder holder = (PhoneListAdapter.PhoneViewHolder) view.getTag();
                                                     String isRefund = phoneList.get(position).getIs_can_refund();
                                                     // Only rows whose is_can_refund is "1" can be
                                                     // toggled; other rows just explain why they cannot
                                                     // be refunded.
                                                     if ("1".equals(isRefund)) {
                                                         holder.checkBox.toggle();
                                                         // This key choice must match the one in the pay
                                                         // loop, or checked rows will not be found when
                                                         // paying.
                                                         if(TextUtils.isEmpty(phoneList.get(position).getPhone_id())){
                                                             refundAdapter.getCheckedMap().put( phoneList.get(position).getPhone_num(), holder.checkBox.isChecked());
                                                         }else{
                                                             refundAdapter.getCheckedMap().put( phoneList.get(position).getPhone_id(), holder.checkBox.isChecked());
                                                         }

                                                     } else {
                                                         // The reason is shown only when the row's tip icon
                                                         // is visible and the server sent a non-empty
                                                         // message.
                                                         if (holder.imgTip.getVisibility() == View.VISIBLE) {
                                                             if (!TextUtils.isEmpty(phoneList.get(position).getNot_refund_msg())) {
                                                                 showMessage(phoneList.get(position).getNot_refund_msg());
                                                             }
                                                         }
                                                     }
                                                 }
                                             }
        );

    }

    /**
     * showLoading controls only the loading message; every caller in this class passes false.
     */
    private void loadRefundData(boolean showLoading){
        if(showLoading){
            showLoadingMessage("正在获取数据");
        }
        childrenLogic.requestChildCodeNext(childCode);

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId() ;
        if(id == R.id.btn_go_pay){
            StringBuilder purchesPhones = new StringBuilder();
            // Builds a comma-separated list of the map keys (phone_id, or phone_num when the id is
            // empty) whose map entry is true, for example "a,b,".
            for(int i =0 ; i< phoneList.size() ;i++){
                String key = TextUtils.isEmpty(phoneList.get(i).getPhone_id()) ? phoneList.get(i).getPhone_num() : phoneList.get(i).getPhone_id();
                if(Boolean.TRUE.equals(refundAdapter.getCheckedMap().get(key))){
                    purchesPhones.append(key+ ",");
                }
            }

            // No number selected is reported before the agreement check, so that error takes
            // priority.
            if(purchesPhones.length() == 0){
                showMessage("至少选择一个退款号码") ;
                return ;
            }

            if(!agreeCheckBox.isChecked()){
                showMessage("请阅读并同意退款说明") ;
                return ;
            }



            if(purchesPhones.length() > 0){
                // Drops the trailing comma, so "a,b," becomes "a,b".
                phoneNums = purchesPhones.toString().substring(0, purchesPhones.toString().length() - 1);
            }

            if(agreeCheckBox.isChecked() && phoneNums.length() > 0){
                // DxdzTKOrderDetailsActivity reads these two extras under the same names.
                Intent intent = new Intent(this ,DxdzTKOrderDetailsActivity.class) ;
                intent.putExtra("phone_num" ,phoneNums) ;
                intent.putExtra("child_code" ,childCode) ;
                startActivity(intent);
            }

        }else if(id == R.id.rl_check_view){
            if(!agreed){
                agreed = true ;
                agreeCheckBox.setChecked(true);
            }else{
                agreed = false ;
                agreeCheckBox.setChecked(false);
            }
        }else if(id == R.id.loading_view){
            loadRefundData(false);
        }
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what){
            // Failure text comes from msg.obj when present, otherwise a generic message.
            case 2153: //退款说明获取失败
                showMessage(msg.obj != null ? msg.obj.toString() : "访问数据失败");
                break ;
            case 2152: //退款说明获取成功
                // On success the description text is handed as "intent_data" to
                // DxdzTKdescActivity, which renders it as HTML.
                String desc  = msg.obj != null ? msg.obj.toString() : "暂无数据" ;
                Intent intent = new Intent(this ,DxdzTKdescActivity.class) ;
                intent.putExtra("intent_data" ,desc) ;
                startActivity(intent);
                break ;

            case 2164: //号码列表获取成功
                closeLoadingView();
                DxdzSMSInfo childCodeInfo = (DxdzSMSInfo) msg.obj ;
                codeView.setText(childCodeInfo.getChild_code());
                nameView.setText(childCodeInfo.getChild_name());
                dateView.setText(childCodeInfo.getChild_birth());
                // Reassigning the field keeps later clicks and the pay loop indexing the same list
                // the adapter shows.
                phoneList = childCodeInfo.getPhone_list() ;
                refundAdapter.updatePhones(phoneList);
                refundAdapter.notifyDataSetChanged();
                break ;
            case 2165: //号码列表获取失败
                showErrorTip(msg.obj != null ? msg.obj.toString() : "获取数据失败");
                break ;
            case 2341: //退款请求失败
                showErrorTip(msg.obj != null ? msg.obj.toString() : "获取数据失败") ;
                break ;
            case 2340: //退款请求成功
                closeLoadingView();
                // Only code "0" shows a message and returns to the main page; any other code
                // leaves the screen as it is.
                LogicResult logicResult = (LogicResult) msg.obj ;
                if("0".equals(logicResult.getCode())){
                    if(!TextUtils.isEmpty(logicResult.getMessage())){
                        showMessage(logicResult.getMessage() ,true);
                    }else {
                        showMessage("操作成功" ,true);
                    }
                    Intent intentMain = new Intent(this, MainPageUIActivity.class);
                    // CLEAR_TOP removes the activities above an existing main page instance, so
                    // the refund screens leave the back stack.
                    intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentMain);
                }
                break ;

        }
    }

    class RefundNoticeSpan extends ClickableSpan {
        /**
         * Colour used for the clickable part of the add-phone label.
         */
        private final int CORLOR = Color.parseColor("#ff9e05");
        private Context context;

        public RefundNoticeSpan(Context ctx) {
            context = ctx;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(CORLOR);
            // The span is coloured but not underlined.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // Uses the selected binder's city code and "1" as request arguments; the reply comes
            // back through the handler.
            String cityCode = AppDroid.getInstance().loadSelectedBinder().getCityCode() ;
            childrenLogic.requestCityType(cityCode ,"1");
        }

    }





}
