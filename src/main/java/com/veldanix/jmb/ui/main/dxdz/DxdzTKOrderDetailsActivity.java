/*
 * Confirms a refund for the numbers chosen on DxdzTKDetailsActivity. It reads the comma-separated
 * "phone_num" and "child_code" extras and asks ChildrenLogic for per-number refund details. Those
 * details arrive as message 2342, which fills the list and the total fee. The confirm button opens
 * a dialog, and its OK button sends the refund request. A reply with code "0" shows the server
 * message and returns to the main page with the back stack cleared above it.
 */
package com.veldanix.jmb.ui.main.dxdz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.children.logic.ChildrenLogic;
import com.veldanix.jmb.logic.children.model.DxdzSMSInfo;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.dxdz.view.MyListView;

import java.util.List;

/**
 * 退款确认信息
 */
public class DxdzTKOrderDetailsActivity extends BasicActivity {

    private ChildrenLogic childrenLogic   ;
    private MyListView   refundListView ;
     /**
      * Shows the total from the refund_fee field, prefixed with "¥ ".
      */
     private TextView totalPriceView;//退款总额
    private RefundPhoneAdapter  phoneAdapter ;
    private TextView  confirmButton ;
    /**
     * Comma-separated keys from the previous screen, passed unchanged to both server requests.
     */
    private String  phoneNum ;
    private String  childCode  ;
    private DxdzSMSInfo smsInfo ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dxdz_list_layout);

        // bindViews must run before initData, which sets the adapter and starts the load.
        bindViews() ;
        initData() ;
        initListeners() ;
    }

    @Override
    protected void initView() {
        // Must run before initData, which calls loadRefundData and uses childrenLogic.
        childrenLogic = new ChildrenLogic() ;
        childrenLogic.bind(getHandler() ,getLifecycle()) ;
    }

    private void initListeners(){
        confirmButton.setOnClickListener(this);
    }

    private void initData() {
        setTitleBar(true, "退款详情", false);
        phoneNum =  getIntent().getStringExtra("phone_num") ;
        childCode = getIntent().getStringExtra("child_code") ;
        // Same fallback as the previous screen: the selected binder's person code when no
        // child_code was passed.
        if(TextUtils.isEmpty(childCode)){
            childCode = AppDroid.getInstance().loadSelectedBinder().getPersonCode() ;
        }
        // The adapter starts with no list, so getCount returns 0 until message 2342 arrives.
        phoneAdapter = new RefundPhoneAdapter(this) ;
        refundListView.setAdapter(phoneAdapter);

        loadRefundData();
    }



    private void bindViews(){
        refundListView = (MyListView ) findViewById(R.id.refund_listview) ;
        totalPriceView = (TextView)findViewById(R.id.tv_tk_price) ;
        confirmButton = (TextView)findViewById(R.id.tv_confirm_tk) ;


    }



    /**
     * Also used as the retry action when the loading view is tapped.
     */
    private void loadRefundData(){
        childrenLogic.requestChildPhoneBind(childCode ,phoneNum);
    }




    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId() ;
        if(id == R.id.tv_confirm_tk){
            showRefundConfirmDialog("是否确认退款?");
        }else if(id == R.id.loading_view){
            loadRefundData();
        }
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what){
            case 2342: //退款详情获取成功
                closeLoadingView();
                // Kept as a field so the list and the fee display read the same response.
                smsInfo = (DxdzSMSInfo) msg.obj ;
                phoneAdapter.setPhoneList(smsInfo.getPhone_list());
                phoneAdapter.notifyDataSetChanged();
                showRefundFee(smsInfo);
                break ;
            case 2343: //退款详情获取失败
                // Here msg.obj is cast to LogicResult and its message is shown, unlike the
                // previous screen, which calls toString.
                showErrorTip(msg.obj != null ? ((LogicResult)msg.obj).getMessage() : "获取数据失败");
                break ;
            case 2340: //退款请求成功
                closeLoadingView();
                LogicResult logicResult = (LogicResult) msg.obj ;
                // Only code "0" leads to the main page; other codes show nothing.
                if("0".equals(logicResult.getCode())){
                    if(!TextUtils.isEmpty(logicResult.getMessage())){
                        showMessage(logicResult.getMessage() ,true);
                    }else {
                        showMessage("操作成功" ,true);
                    }

                    Intent intentMain = new Intent(this, MainPageUIActivity.class);
                    intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentMain);
                }
                break ;
            case 2341: //退款请求失败
                // Failure is shown as a message, not an error tip, so the loaded list stays
                // visible.
                showMessage(msg.obj != null ? ((LogicResult)msg.obj).getMessage() : "获取数据失败");
                break ;


        }
    }


    private void showRefundFee(DxdzSMSInfo smsInfo){
        // The fee string is displayed as received, with no number formatting.
        totalPriceView.setText("¥ "+smsInfo.getRefund_fee());

    }


    private class  RefundPhoneAdapter  extends BaseAdapter{
        private List<DxdzSMSInfo.PhoneInfo>  phoneList ;
        private Context  context ;
        /**
         * A single holder reference is reassigned on each getView call from the view tag.
         */
        private RefundItemHolder  holder ;
        public RefundPhoneAdapter(Context ctx){
            context = ctx ;
        }

        public void setPhoneList(List<DxdzSMSInfo.PhoneInfo> phoneList) {
            this.phoneList = phoneList;
        }

        @Override
        public int getCount() {
            return phoneList == null ? 0 : phoneList.size() ;
        }

        @Override
        public Object getItem(int position) {
            return getPhoneInfo(position) ;
        }

        public DxdzSMSInfo.PhoneInfo getPhoneInfo(int pos){
            // Assumes setPhoneList has already supplied a list; getCount returning 0 on null keeps
            // the ListView from calling this too early.
            return phoneList.get(pos) ;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View contentView, ViewGroup viewGroup) {
            // The first inflation stores the holder in the view tag; recycled views reuse it, so
            // there are no repeated findViewById calls.
            if (contentView == null) {
                holder = new RefundItemHolder();
                contentView = LayoutInflater.from(context).inflate(R.layout.activity_dxdz_refund_list_item_layout, null);
                holder.phoneView = contentView.findViewById(R.id.tv_refund_phone);
                holder.enableDateView = contentView.findViewById(R.id.tv_enable_date);
                holder.refundAmountView = contentView.findViewById(R.id.tv_refund_amout);
                contentView.setTag(holder);
            } else {
                holder = (RefundItemHolder) contentView.getTag();
            }
            DxdzSMSInfo.PhoneInfo phoneInfo  = getPhoneInfo(i) ;
            holder.phoneView.setText(phoneInfo.getPhone_num());
            String bookDate = phoneInfo.getBook_date() ;
            String endDate = phoneInfo.getEnd_date() ;
            // The row shows the end date as the enable date.
            holder.enableDateView.setText(endDate);
            // An empty refund amount is displayed as "¥ 0.00".
            if(TextUtils.isEmpty(phoneInfo.getRefund_amout())){
                holder.refundAmountView.setText("¥ 0.00");
            }else{
                holder.refundAmountView.setText("¥ "+phoneInfo.getRefund_amout()); //退款
            }

            return contentView ;
        }



        class RefundItemHolder {
            TextView phoneView;
            TextView enableDateView;
            TextView refundAmountView ;


        }


    }

    private void showRefundConfirmDialog(String title){
        CommonDialog notifyDialog = new CommonDialog(this ,R.style.adult_dialog);
        notifyDialog.setLayoutRes(R.layout.dialog_authenticate);
        TextView contentView = notifyDialog.findViewById(R.id.mid_text);
        TextView payButton = notifyDialog.findViewById(R.id.tv_ok);
        TextView cancelButton = notifyDialog.findViewById(R.id.tv_refuse);

        contentView.setText(title);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the refund for the same child code and number list with null as the second
                // argument, then closes the dialog.
                childrenLogic.requestChildAliAccount(childCode ,null ,phoneNum);
                notifyDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyDialog.dismiss();
            }
        });
        notifyDialog.show();

    }
}
