/*
 * Lists the current child's bills page by page and opens the detail screen for a tapped row.
 * requestPayments asks PayMentLogic for page pageIndex of the child code held by AppDroid.
 * handleMessage appends each returned page to payments, the list the adapter shows. When a later
 * page is empty or fails, the index steps back so the next scroll asks for the same page again.
 * When the first page fails or holds nothing, the error view is shown instead.
 */
package com.veldanix.jmb.ui.payment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.payment.logic.PayMentLogic;
import com.veldanix.jmb.logic.payment.model.PayMentInfo;
import com.veldanix.jmb.ui.appointment.view.LoadMoreListView;
import com.veldanix.jmb.ui.payment.adapter.PaymentListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 *  缴费记录
 */
public class PaymentListActivity extends BasicActivity implements AdapterView.OnItemClickListener,LoadMoreListView.OnLoadMoreListener2 {

    private PayMentLogic logic;
    /**
     * Shared with the adapter and only ever appended to, so it holds every page loaded so far in
     * order.
     */
    private List<PayMentInfo> payments = new ArrayList<>();
    //列表显示
    private LoadMoreListView listView;
    //当前页码
    private int pageIndex= 0;
    private PaymentListAdapter adapter; 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_record_layout);
        initViews();
        initAdapter();
        setListeners();
    }

    // 设置监听
    private void setListeners() {
        // 设置load more listView监听器
        listView.setInterface(this);
        // 设置item 点击事件
        listView.setOnItemClickListener(this);
    }

    //适配器 初始化
    private void initAdapter() {
        setTitleBar(true, "我的账单", false);
        adapter = new PaymentListAdapter(this, payments);
        listView.setAdapter(adapter);
    }
    //初始化视图并请求数据
    private void initViews() {
        // The first request is sent here, which requires logic to have been created by initLogic
        // already.
        listView = (LoadMoreListView) findViewById(R.id.payment_listview);
        //request data
        requestPayments();
    }

    /** 申请账单列表 */
    private void requestPayments() {

        logic.requestPaymentList(AppDroid.getInstance().getCurrentChild().getChild_code(), pageIndex);
    }
    
    @Override
    public void onLoadMore() {
        // The page index is advanced before the request; a failed or empty page undoes this step
        // in handleMessage.
        pageIndex++;
        requestPayments();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.loading_view:
            requestPayments();
            break;
        default:
            break;
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case 2115:
            String error=msg.obj!=null?msg.obj.toString():"获取数据失败";
            // For example, if page 2 fails, the index returns to 1, a toast is shown and the list
            // already loaded stays on screen.
            if(pageIndex>0){//加载下一页时，回退页码，显示错误
                pageIndex--;
                showToast(error);
                listView.loadComplete();
            }else{//加载首页 展示在 发生错误的提示上
                showErrorView(error);
            }
            break;
        case 2114: {
            List<PayMentInfo> listInfo = (List<PayMentInfo>) msg.obj;
            if(listInfo==null||listInfo.size()==0){
                if(pageIndex>0){//加载下一页时，回退页码，提示无更多数据
                    pageIndex--;
                    listView.loadComplete();
                    showToast("已经没有数据了");
                    return;
                }
            }
            // A null or empty first page adds nothing, so the check below shows the no-bills
            // error.
            if (listInfo != null) payments.addAll(listInfo);

            if (payments != null && payments.size() > 0) {
                adapter.setData(payments);

                showContentView();
            } else {
                showErrorView("该儿童无账单信息！");
            }
            //取消滚动中 刷新状态
            listView.loadComplete();

        }
            break;
        default:
            break;
        }
    }

    @Override
    protected void initLogic() {
        logic = new PayMentLogic();
        logic.bind(getHandler(),getLifecycle());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, PaymentDetailActivity.class);
        // The row's pay id is passed as the reservation code; no from_where is sent, so the detail
        // screen offers cancellation rather than a return to the main page.
        intent.putExtra("reservation_code", payments.get(position).getPayId());
        startActivity(intent);
    }
}
