/*
 * Lazy data loading: requestData runs only once the host activity is created and the fragment is
 * visible to the user, and then only once unless forced. onActivityCreated and setUserVisibleHint
 * each record their half of the condition and retry, so whichever comes last starts the load. View
 * setup and loading both go through chains of overridable hooks, and tapping the loading layout
 * forces a reload.
 */
package com.veldanix.jmb.framework.ui.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;

public abstract class NetHandlerFragment extends BasicFragment {

    /**
     * 是否加载过数据
     */
    protected boolean dataRequested;
    /**
     * fragment容器activity是否被创建
     */
    protected boolean activityCreated;
    /**
     * 是否对用户可见
     */
    protected boolean userVisible;
    /**
     * 返回页面时是否需要刷新
     */
    protected boolean needRefresh;

    private CommonDialog tipDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * initView runs before activityCreated is set, so the hooks finish setting up views before any
     * request can start.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        activityCreated = true;
        tryLoadData();
    }

    /**
     * May be called before the view exists; the load then waits for onActivityCreated.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        tryLoadData();
    }

    /**
     * 外部控制网络数据加载
     */
    public boolean tryLoadData() {
        return loadDataIfReady(false);
    }

    /**
     * 初始化视图（onActivityCreated 中调用）。子类也可覆写下面的 onRequestStart、onUserVisible、
     * initWidgets、initViewsAndData、initPage、init、initContentView 或 initContent，
     * 默认实现依次调用。
     */
    public void initView() {
        onRequestStart();
    }

    public void onRequestStart() {
        onUserVisible();
    }

    public void onUserVisible() {
        initWidgets();
    }

    public void initWidgets() {
        initViewsAndData();
    }

    public void initViewsAndData() {
        initPage();
    }

    public void initPage() {
        init();
    }

    public void init() {
        initContentView();
    }

    public void initContentView() {
        initContent();
    }

    public void initContent() {
    }

    /**
     * @param force 是否强制加载
     */
    public boolean loadDataIfReady(boolean force) {
        // Example: while hidden it returns false; once visible and created it calls requestData,
        // sets the flag and returns true; a later visible hint returns false because data was
        // already requested; force true requests again. The flag is set after requestData returns,
        // so an exception there leaves it unset.
        if (!userVisible || !activityCreated || (dataRequested && !force)) {
            return false;
        } else {
            requestData();
            dataRequested = true;
            return true;
        }
    }

    public boolean startLoad(boolean force) {
        return loadDataIfReady(force);
    }

    public boolean reload(boolean force) {
        return loadDataIfReady(force);
    }

    public boolean retryLoad(boolean force) {
        return loadDataIfReady(force);
    }

    /**
     * Hides the soft keyboard through the host before a request.
     */
    public void beforeRequest() {
        closeActivity();
    }

    public void onStartLoad() {
        beforeRequest();
    }

    public Handler getNetHandler() {
        return getHandler();
    }

    /**
     * 请求数据的方法
     */
    public void requestData() {
        onRequestEnd();
    }

    /*
     * 子类也可用下面的名称之一覆写 requestData，默认实现依次调用。
     */

    public void onRequestEnd() {
        onUserInvisible();
    }

    public void onUserInvisible() {
        onEmptyState();
    }

    public void onEmptyState() {
        onRetry();
    }

    public void onRetry() {
        onInitData();
    }

    public void onInitData() {
        loadContent();
    }

    public void loadContent() {
        onPageReady();
    }

    public void onPageReady() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * force skips the already-requested check, so a tap on the loading layout requests again even
     * after a previous load, provided the fragment is visible and its activity created.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.loading_view) {
            loadDataIfReady(true);
        }
    }


    /**
     * Only one tip dialog at a time: a call while one is showing returns at once. Back and outside
     * taps cannot cancel it, so the OK button closes it, and the dismiss listener clears the field
     * for the next call.
     */
    protected void showTipDialog(Context context, String tip) {
        if (tipDialog != null) return;
        tipDialog = new CommonDialog(context, R.style.adult_dialog);
        tipDialog.setLayout(R.layout.dialog_select_city_desc_layout);
        TextView tv_content = tipDialog.findViewById(R.id.tv_content);
        TextView tv_ok = tipDialog.findViewById(R.id.tv_ok);
        tv_content.setText(tip);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                tipDialog = null;
            }
        });
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.setCancelable(false);
        tipDialog.show();
    }
}
