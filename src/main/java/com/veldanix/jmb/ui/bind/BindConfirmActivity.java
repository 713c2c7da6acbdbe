/*
 * Lists the orders fetched for a child code, lets the user pick one, and then either saves the
 * choice or hands it back to a calling fragment. The isForResultMode extra decides the path:
 * startForResult sets it, and start leaves it false. Data loads through PersonLogic's
 * getMoreInfoByCode, and its reply reaches dispatchMessage, which fills the adapter and the tip
 * banner. In save mode, submitting calls saveMoreInfoByCode, and its reply either opens the main
 * page or shows a toast.
 */
package com.veldanix.jmb.ui.bind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kproduce.roundcorners.RoundTextView;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.adult.model.AdultMoreInfoBean;
import com.veldanix.jmb.logic.person.PersonLogic;
import com.veldanix.jmb.ui.bind.view.BindConfirmAdatper;

import java.util.List;

@Deprecated
public class BindConfirmActivity extends BasicActivity {

    private RecyclerView recyclerView;
    private BindConfirmAdatper adapter;
    private PersonLogic personLogic;
    private RoundTextView submitButton;
    private View tipsLayout;
    private TextView tipsText;
    private String childCode;
    private boolean isForResultMode;

    public static void start(Context context, String childCode) {
        Intent starter = new Intent(context, BindConfirmActivity.class);
        starter.putExtra("childCode", childCode);
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK for startActivity to open
        // a new screen.
        if (!(context instanceof Activity)) {
            starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    /**
     * Opens the page in result mode: the selected order is returned to the caller instead of being saved.
     */
    public static void startForResult(Fragment fragment, int requestCode, String childCode){
        Intent starter = new Intent(fragment.getActivity(), BindConfirmActivity.class);
        starter.putExtra("childCode", childCode);
        starter.putExtra("isForResultMode", true);
        // The result goes to the fragment's onActivityResult with requestCode and carries the
        // dataId and orderType extras.
        fragment.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_confirm);
        // Without an intent, both fields keep their defaults, so childCode stays null and the page
        // runs in save mode.
        if (getIntent() != null) {
            childCode = getIntent().getStringExtra("childCode");
            isForResultMode = getIntent().getBooleanExtra("isForResultMode", false);
        }
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void initLogic() {
        personLogic = new PersonLogic();
        personLogic.attach(getHandler(), getLifecycle());
    }

    private void initViews() {
        setTitleBar(true, getString(R.string.title_combine_order), false);
        tipsLayout = findViewById(R.id.rlly_tips);
        tipsText = findViewById(R.id.tv_tips);
        recyclerView = findViewById(R.id.rv_order);
        submitButton = findViewById(R.id.rtv_submit);
        adapter = new BindConfirmAdatper();
        recyclerView.setAdapter(adapter);
    }

    private void initData() {
        // personLogic is created only in initLogic, so this first load needs initLogic to have run
        // before onCreate gets here.
        loadMoreInfo();
    }

    private void bindListeners() {
        submitButton.setOnClickListener(this);
        adapter.setOnItemClickListener((adapter, view, position) -> {onItemClick(adapter, view, position);});
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // An item tap only changes the selection; nothing is sent until the submit button is
        // pressed.
        this.adapter.selectItem(position);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs before the cases below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.loading_view:
                loadMoreInfo();
                break;
            case R.id.rtv_submit:
                // Submitting with nothing selected shows a tip and returns, leaving the page open.
                if (adapter.getSelectedItem() == null) {
                    showToast(getString(R.string.tip_select_order_first));
                    return;
                }

                if(isForResultMode){
                    Intent intent = new Intent();
                    intent.putExtra("dataId", adapter.getSelectedItem().getDataId());
                    intent.putExtra("orderType", adapter.getSelectedItem().getType());
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    // The loading text stays up until the save reply arrives, because
                    // dispatchMessage hides loading on each message.
                    showLoadingText(getString(R.string.loading_text));
                    personLogic.saveMoreInfoByCode(childCode,
                            adapter.getSelectedItem().getType(),
                            adapter.getSelectedItem().getDataId());
                }
                break;
        }
    }

    private void loadMoreInfo() {
        personLogic.getMoreInfoByCode(childCode);
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        // Loading is hidden for every message before it is checked, including messages this switch
        // ignores.
        hideLoading();
        switch (msg.what) {
            case R.id.getMoreInfoByCodeUrl_action_success:
                AdultMoreInfoBean result = (AdultMoreInfoBean) msg.obj;
                List<AdultMoreInfoBean.ItemBean> list = result.getDataList();
                // An empty or missing data list shows the empty tip and leaves the loading view in
                // place; closeLoadingView runs only when there are rows.
                if (list == null || list.size() <= 0) {
                    showErrorTip(getString(R.string.common_empty_tip));
                    break;
                }

                closeLoadingView();

                // The tip banner appears only when the reply carries a non-empty message.
                // Otherwise it is hidden, so a tip from an earlier load does not stay on screen.
                if (TextUtils.isEmpty(result.getShowMsg())) {
                    tipsLayout.setVisibility(View.GONE);
                } else {
                    tipsText.setText(result.getShowMsg());
                    tipsLayout.setVisibility(View.VISIBLE);
                }

                adapter.setList(list);
                break;

            case R.id.getMoreInfoByCodeUrl_action_failure:
                String failureMessage = getString(R.string.common_request_data_error);
                Object errorObj = msg.obj;
                if (errorObj != null) {
                    failureMessage = errorObj.toString();
                }
                showErrorTip(failureMessage);
                break;

            case R.id.saveMoreInfoByCodeUrl_action_success:
                // The success toast text comes from the message's data bundle, not from msg.obj.
                String tipMessage = msg.getData().getString("response_message");
                showToast(tipMessage);
                // finish follows navigateToMainPage so this page is closed once the main page
                // opens.
                navigateToMainPage();
                finish();
                break;

            case R.id.saveMoreInfoByCodeUrl_action_failure:
                String errorMessage = getString(R.string.tip_save_data_fail);
                String message = null;
                Object obj = msg.obj;
                if (obj != null) {
                    message = obj.toString();
                }

                // The failure payload's text comes first, and the fixed save-failure string is
                // used only when there is no payload.
                showToast(message != null ? message : errorMessage);
                break;
        }
    }
}
