/*
 * Shows a fixed list of settings rows in a RecyclerView and routes row taps to other screens or to
 * a web page in KnowledgeActivity. The rows are rebuilt on each onResume, so the message row's
 * flag reflects the user record stored for the selected city. Unsubscribing takes several
 * asynchronous steps through userLogic and dispatchMessage. A tap requests agreement text, message
 * 2258 opens the agreement dialog, and onConfirm calls unsubscribe. Message 2102 or 2103 then
 * reaches onUnsubscribeFinished, which clears local data on success.
 */
package com.veldanix.jmb.ui.mine.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.binder.binderdb.BinderInfoDao;
import com.veldanix.jmb.logic.message.model.SettingItemInfo;
import com.veldanix.jmb.logic.user.db.UserDbHelper;
import com.veldanix.jmb.logic.user.logic.UserLogic;
import com.veldanix.jmb.logic.user.model.AgreementInfo;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.ui.feedback.MineFeedbackActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.ui.main.view.WrapContentLinearLayoutManager;
import com.veldanix.jmb.ui.user.AccountInfoActivity;
import com.veldanix.jmb.ui.user.UserLoginActivity;
import com.veldanix.jmb.ui.user.view.AgreementDialog;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings list screen. It also handles account unsubscribe through an agreement dialog, whose
 * onCancel callback cancels and onConfirm callback confirms.
 */
public class SystemSettingActivity extends BasicActivity implements AgreementDialog.Callback2 {

    private RecyclerView settingRecyclerView;

    /**
     * Passed once to the adapter and only cleared and refilled afterwards. Replacing the instance
     * would disconnect it from the adapter.
     */
    private List<SettingItemInfo> settingItems = new ArrayList<>();

    private SystemSettingAdapter settingAdapter;

    /**
     * The tag fields are final and initialized with literals, which makes them constants the
     * switch in onItemClick can use as case labels.
     */
    private final String accountInfoTag = "account_info";

    private final String messageNoticeTag = "message_notice";

    private final String feedbackTag = "feedback";

    private final String privacyTag = "privacy";

    private final String thirdShareListTag = "third_share_list";
    private final String personalInfoCollectTag = "personal_info_collect_list";

    private final String unsubscribeTag = "unsubscribe";

    private UserLogic userLogic;
    /**
     * Non-null exactly while a dialog is open, so it blocks a second dialog until
     * dismissUnsubscribeDialog resets it.
     */
    private AgreementDialog unsubscribeDialog = null;
    @Override
    protected void initView() {
        // userLogic is created and attached here, and its results arrive as messages in
        // dispatchMessage.
        userLogic = new UserLogic();
        userLogic.attach(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_system_setting);
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshSettingItems();
    }

    private void initViews() {
        this.settingRecyclerView = (RecyclerView) this.findViewById(R.id.rv_setting);
        initTitleBar(true, this.getResources().getString(R.string.tv_settings), false);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        this.settingRecyclerView.setLayoutManager(layoutManager);
        // The item layout and list are fixed here. Taps pass through onItemClick with the tapped
        // item and position.
        settingAdapter = new SystemSettingAdapter(this, settingItems, R.layout.item_system_setting);
        settingAdapter.setListener((info, pos) -> {
            onItemClick(info, pos);
        });
        this.settingRecyclerView.setAdapter(settingAdapter);

    }

    private void onItemClick(SettingItemInfo info, int pos) {
        String protocol = "";
        String protocolName = "";

        String tag = info.getTag();
        // the agreement and list pages are open without login
        if (!TextUtils.equals(tag, privacyTag)
                && !TextUtils.equals(tag, thirdShareListTag)
                && !TextUtils.equals(tag, personalInfoCollectTag)
                && !AppDroid.getInstance().isLoggedIn()){
            startActivity(new Intent(this, UserLoginActivity.class));
            return;
        }
        // Tags that open screens start them directly. The privacy and two list tags only set
        // protocol and protocolName for the web page opened below. The unsubscribe tag starts an
        // asynchronous agreement request.
        switch (tag) {
            case accountInfoTag:
                startActivity(new Intent(this, AccountInfoActivity.class));
                break;
            case messageNoticeTag:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case feedbackTag:
                startActivity(new Intent(this, MineFeedbackActivity.class));
                break;
            case privacyTag:
                protocol = AppConfig.PROTOCOL_INDEX_MINE_URL;
                protocolName = "用户协议与隐私政策";
                break;
            case unsubscribeTag:
                userLogic.getAgreement("3");
                break;
            case thirdShareListTag:
                protocol = AppConfig.SDK_PROTOCOL_URL;
                protocolName = "共享信息清单";
                break;
            case personalInfoCollectTag:
                protocol = AppConfig.P_INFO_PROTOCOL_URL;
                protocolName = "个人信息收集清单";
                break;
            default:
                break;
        }
        // protocol stays empty for every tag except the three page tags, so only those open
        // KnowledgeActivity.
        if (!TextUtils.isEmpty(protocol)){
            Intent intent = new Intent(this, KnowledgeActivity.class);
            intent.putExtra("intent_url", protocol);
            intent.putExtra("title", protocolName);
            startActivity(intent);
        }
    }

    private void initData() {

    }
    private void refreshSettingItems() {
        // Cleared first because this runs on every onResume; otherwise the seven rows would be
        // appended again each time.
        settingItems.clear();
        boolean messPushEnable = false;
        if (AppDroid.getInstance().getUserInfo() != null){
            // The lookup runs only when AppDroid has a user, so a logged-out user always gets
            // false.
            UserInfo userInfo = UserDbHelper.getInstance().findByCityCode(SharedPrefsDbUtil.getInstance().getSelectedCityCode());
            // The flag is true when remind_is_push is "0", meaning push reminders are off. If no
            // stored user exists for the selected city, the flag stays false.
            messPushEnable = userInfo != null && TextUtils.equals("0",userInfo.getRemind_is_push());
        }
        settingItems.add(new SettingItemInfo(R.drawable.icon_user_account, "账号信息", accountInfoTag, "",false));
        // Only the message row receives the computed flag; every other row passes false.
        settingItems.add(new SettingItemInfo(R.drawable.icon_message_tip, "消息提醒", messageNoticeTag, "",messPushEnable));
        settingItems.add(new SettingItemInfo(R.drawable.ic_mine_feedback, "建议反馈", feedbackTag, "",false));
        settingItems.add(new SettingItemInfo(R.drawable.icon_privacy_policy, "用户协议与隐私政策", privacyTag, "",false));
        settingItems.add(new SettingItemInfo(R.drawable.icon_third_share_list, "第三方信息共享清单", thirdShareListTag, "",false));
        settingItems.add(new SettingItemInfo(R.drawable.icon_personal_info_collect_list, "个人信息收集清单", personalInfoCollectTag, "",false));
        settingItems.add(new SettingItemInfo(R.drawable.icon_user_logout, "注销账户", unsubscribeTag, "",false));

        settingAdapter.notifyDataSetChanged();
    }

    private void showUnsubscribeDialog(String dialogContent) {
        // Returns early while a dialog exists, so repeated agreement results do not stack dialogs.
        if (unsubscribeDialog != null) {
            return;
        }
        unsubscribeDialog = new AgreementDialog(this, true);
        unsubscribeDialog.setCallback(this);
        unsubscribeDialog.showContent(dialogContent);
    }

    public void showUnsubscribeAgreement(String protocol) {
        // Empty agreement text shows a retry toast instead of an empty dialog.
        if (TextUtils.isEmpty(protocol)) {
            showToast("未获取到注销协议，请重试");
        } else {
            showUnsubscribeDialog(protocol);
        }
    }

    @Override
    public void onCancel() {
        dismissUnsubscribeDialog();
    }

    @Override
    public void onConfirm() {
        // The dialog stays open while the request runs. onUnsubscribeFinished dismisses it when
        // the result arrives.
        showLoading("正在注销账户，请稍等", false);
        userLogic.unsubscribe("1");
    }
    private void dismissUnsubscribeDialog() {
        if (unsubscribeDialog != null){
            unsubscribeDialog.dismissDialog();
            unsubscribeDialog = null;
        }
    }

    /**
     * On success it deletes the stored user for the selected city, clears binder photos, opens the
     * main page with unsubscribeSuccess set, and finishes. In both cases the dialog is dismissed
     * and the error text is shown as a toast.
     */
    public void onUnsubscribeFinished(boolean result, String error) {
        if (result) {
            UserDbHelper.getInstance().deleteByCityCode(SharedPrefsDbUtil.getInstance().getSelectedCityCode());
            BinderInfoDao.getInstance().clearPhotos();
            Intent intent = new Intent(this, MainPageUIActivity.class);
            intent.putExtra("unsubscribeSuccess", true);
            startActivity(intent);
            finish();
        }
        dismissUnsubscribeDialog();
        showToast(error);
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what){
            case 2258:
                // With no payload nothing happens; a result without AgreementInfo data is also
                // ignored.
                if(msg.obj == null){return;}
                LogicResult logicResult = (LogicResult) msg.obj;
                AgreementInfo agreementInfo = (AgreementInfo) logicResult.getData();
                if (agreementInfo != null){
                    showUnsubscribeAgreement(agreementInfo.getUser_protocol());
                }
                break;
            case 2102:
                onUnsubscribeFinished(true, getErrorMessage(msg.obj));
                break;
            case 2103:
                onUnsubscribeFinished(false, getErrorMessage(msg.obj));
                break;
            case 2259:
                // Passes empty text, so showUnsubscribeAgreement takes its retry toast branch.
                showUnsubscribeAgreement("");
                break;
            default:break;

        }
    }
}
