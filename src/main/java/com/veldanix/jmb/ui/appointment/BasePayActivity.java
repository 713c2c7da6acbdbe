/*
 * Base class for screens that start an online payment. When the user comes back with a payment
 * under way but no result, it asks the subclass to query the order again.
 */
package com.veldanix.jmb.ui.appointment;

import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.payment.model.WpayInfo;
import com.veldanix.jmb.ui.appointment.specific.fragment.PayFragment;

/**
 * 带在线支付的确认页的基类：持有支付方式片段和支付信息。支付开始后回到本页而仍未收到支付结果时，
 * 调用 loadData() 向服务端查询订单的支付状态。
 */
public abstract class BasePayActivity extends BasicActivity {

    protected PayFragment payFragment;
    protected WpayInfo wpayInfo;
    /**
     * Set by the subclass once the pay SDK has answered.
     */
    protected boolean payResultReceived;

    @Override
    protected void onRestart() {
        super.onRestart();
        // Both conditions must hold. A null wpayInfo means payment never started, and a received
        // result has already settled the order.
        if (wpayInfo != null && !payResultReceived) {
            loadData();
        }
    }

    /**
     * Asks the server for the order's pay state.
     */
    protected abstract void loadData();
}
