/*
 * Shows the signed-in user's account settings (account ID, phone, WeChat, QQ, password) and drives
 * binding, unbinding, account merging and account deletion. Each onResume asks UserLogic for the
 * account info, and the answers come back as handler messages in dispatchMessage, which rebuilds
 * the rows and updates the bound flags kept on AppDroid. A tap on a row is routed by its tag: the
 * phone and password rows open other screens. The WeChat and QQ rows either start a UMShareAPI
 * authorisation, whose authListener then requests a bind, or, when already bound, open an unbind
 * or logoff dialog. Logoff runs from the logoff dialog through an agreement request,
 * AgreementDialog and onConfirm to cancelAccount; on success it clears local user data and returns
 * to the main page.
 */
package com.veldanix.jmb.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.binder.binderdb.BinderInfoDao;
import com.veldanix.jmb.logic.message.model.SettingItemInfo;
import com.veldanix.jmb.logic.user.db.UserDbHelper;
import com.veldanix.jmb.logic.user.logic.UserLogic;
import com.veldanix.jmb.logic.user.model.AgreementInfo;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.logic.user.model.UserOtherInfo;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.view.WrapContentLinearLayoutManager;
import com.veldanix.jmb.ui.mine.setting.SystemSettingAdapter;
import com.veldanix.jmb.ui.user.view.AgreementDialog;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoActivity extends BasicActivity implements AgreementDialog.Callback2 {

    /**
     * Also used as the tag of the account ID row, which the click switch ignores.
     */
    public static String ACCOUNT_ID_EXTRA = "account_id";

    private UserLogic userLogic;
    private RecyclerView settingList;
    private SystemSettingAdapter settingAdapter;

    private List<SettingItemInfo> settingItems = new ArrayList<>();
    private UserInfo userInfo;
    private UserOtherInfo otherInfo;

    private String bindName;
    /**
     * These tags are compile-time constants because the switch in setListeners uses them as case
     * labels.
     */
    private final String bindPhoneTag = "bind_phone";
    private final String wxTag = "wx_chat_account_id";
    private final String qqTag = "qq_chat_account_id";
    private final String setPwdTag = "set_pwd";

    /**
     * onBindResult sets this to 2 for WeChat and 3 for QQ before passing it to updateItemContent;
     * those values equal the WeChat and QQ positions in the row list built in dispatchMessage.
     */
    private int pendingBindType = -1;
    /**
     * "1" means QQ and "2" means WeChat. It is kept after onComplete, so a later account merge
     * sends the platform of the most recent authorisation.
     */
    private String bindPlatform = "0";

    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> stringStringMap) {
            // A bind needs a selected city because its code prefixes the open id. The code must
            // have at least four characters for the substring below.
            String cityCode = SharedPrefsDbUtil.getInstance().getSelectedCityCode();
            if (TextUtils.isEmpty(cityCode)) {
                showToast(getString(R.string.select_city_again));
                return;
            }

            //返回第三方登录信息，绑定第三方账号
            String realOpenId = stringStringMap.get("uid");
            // For example, city code "440300" and uid "abc" give the open id "4403abc".
            String openId = cityCode.substring(0, 4) + realOpenId;
            bindName = !TextUtils.isEmpty(stringStringMap.get("name")) ? stringStringMap.get("name") : "已绑定";
            String iconUrl = stringStringMap.get("iconurl");

            if (SHARE_MEDIA.WEIXIN.equals(share_media)) {
                bindPlatform = "2"; //微信登录
            } else if (SHARE_MEDIA.QQ.equals(share_media)) {
                bindPlatform = "1"; //qq登录
            }

            // The bind outcome arrives as message 2620 or 2624 on success, or 2621 on failure.
            showLoadingDialog(getString(R.string.user_bind), true);
            userLogic.bindThirdAccount(userInfo.getUserId(), openId, bindName, bindPlatform);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            dismissProgressDialog();
            String tipBindFailure = getString(R.string.tip_bind_failure);
            String message = throwable.getMessage();
            String errorMessage;
            if (!TextUtils.isEmpty(message)) {
                // A message containing "2008" is replaced by the app_not_installed string. Other
                // non-empty messages are shown as they are, and an empty one falls back to
                // tip_bind_failure.
                if (message.contains("2008")) {
                    errorMessage = getString(R.string.app_not_installed);
                } else {
                    errorMessage = message;
                }
            } else {
                errorMessage = tipBindFailure;
            }
            showToast(errorMessage);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            dismissProgressDialog();
            showToast(getString(R.string.unbind_operation));
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    };

    @Override
    protected void initView() {
        // UserLogic is given this activity's handler and lifecycle, so its results reach
        // dispatchMessage as messages.
        userLogic = new UserLogic();
        userLogic.init(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_info);
        bindViews();
        initViews();
        setListeners();
    }

    private void bindViews() {
        settingList = findViewById(R.id.rv_setting);
    }

    private void initViews() {
        userInfo = AppDroid.getInstance().getUserInfo();

        setTitleBar(true, getString(R.string.account_info), false);

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        settingList.setLayoutManager(layoutManager);
        settingAdapter = new SystemSettingAdapter(this, settingItems, R.layout.item_system_setting);
        settingList.setAdapter(settingAdapter);
    }

    private void loadAccountInfo() {
        // The loading view stays up until message 2576 hides it or 2577 shows an error; tapping it
        // retries through onClick.
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }

        userLogic.getAccountInfo(userInfo.getUserId());
    }

    @Override
    protected void onResume() {
        // Reloading on every resume lets changes made in the phone or password screens show up on
        // return.
        super.onResume();
        loadAccountInfo();
    }

    private void setListeners() {
        titleLeftButton.setOnClickListener(this);

        settingAdapter.setListener((settingInfo, position) -> {
            String tag = settingInfo.getTag();
            Intent intent = new Intent();

            switch (tag) {
                case bindPhoneTag: //绑定手机

                    // An already bound phone opens the modify screen, and an unbound one opens the
                    // bind screen.
                    if (AppDroid.getInstance().isPhoneBound) {
                        intent.setClass(AccountInfoActivity.this, ModifyPhoneActivity.class);
                    } else {
                        intent.setClass(AccountInfoActivity.this, BindPhoneActivity.class);
                    }
                    intent.putExtra("UserInfo", userInfo);
                    intent.putExtra("isFromAccountInfo", true);
                    // otherInfo comes only from message 2576, so this row needs the account info
                    // to have loaded first.
                    boolean isCanPhoneEdit = TextUtils.equals("1", otherInfo.getCanEditPhone());
                    intent.putExtra("canPhoneEdit", isCanPhoneEdit);
                    startActivity(intent);
                    break;

                case wxTag:

                    // Unbinding is offered only while another sign-in method (phone or QQ)
                    // remains. Otherwise the only way out is the logoff dialog, which deletes the
                    // account. Unbind flag "2" uses the same code as bindPlatform for WeChat.
                    if (AppDroid.getInstance().isWxBound) { //判断微信是否已经绑定过，如果绑定过就进行解绑操作

                        if (AppDroid.getInstance().isPhoneBound || AppDroid.getInstance().isQqBound) {
                            showUnbindDialog(getString(R.string.tips_unbind_wx), "2", "");
                            return;
                        } else {
                            showLogoffDialog();
                            return;
                        }
                    }

                    // Asking for auth on getUserInfo makes the user authorise on the platform. The
                    // result, including uid and name, is delivered to authListener.
                    UMShareConfig config = new UMShareConfig();
                    config.isNeedAuthOnGetUserInfo(true);
                    UMShareAPI.get(AccountInfoActivity.this).setShareConfig(config);
                    UMShareAPI.get(AccountInfoActivity.this).getPlatformInfo(AccountInfoActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                    break;

                case qqTag:

                    if (AppDroid.getInstance().isQqBound) {
                        // Same rule as WeChat, mirrored: QQ can be unbound only while the phone or
                        // WeChat stays bound, and flag "1" selects QQ.
                        if (AppDroid.getInstance().isPhoneBound || AppDroid.getInstance().isWxBound) {
                            showUnbindDialog(getString(R.string.tips_unbind_qq), "1", "");
                            return;
                        } else {
                            showLogoffDialog();
                            return;
                        }
                    }

                    UMShareConfig config1 = new UMShareConfig();
                    config1.isNeedAuthOnGetUserInfo(true);
                    UMShareAPI.get(AccountInfoActivity.this).setShareConfig(config1);
                    UMShareAPI.get(AccountInfoActivity.this).getPlatformInfo(AccountInfoActivity.this, SHARE_MEDIA.QQ, authListener);
                    break;

                case setPwdTag:
                    intent.setClass(AccountInfoActivity.this, ModifyPasswordActivity.class);
                    intent.putExtra("defaultPhone", otherInfo.getMobilePhone());
                    startActivity(intent);
                    break;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                this.finish();
                break;
            case R.id.loading_view:
                loadAccountInfo();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result is needed for UMShareAPI to finish the authorisation and call
        // authListener.
        UMShareAPI.get(AccountInfoActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {

            // Message 2576 carries UserOtherInfo. The rows are rebuilt from scratch, so a null
            // payload leaves the list empty. A phone, WeChat or QQ counts as bound when its value
            // is non-empty, and a password exists only when hasPassword is "1".
            case 2576: {
                hideLoadingView();
                settingItems.clear();
                otherInfo = (UserOtherInfo) msg.obj;
                if (otherInfo != null) {
                    AppDroid.getInstance().isPhoneBound = !TextUtils.isEmpty(otherInfo.getMobilePhone());
                    AppDroid.getInstance().isWxBound = !TextUtils.isEmpty(otherInfo.getWxNickName());
                    AppDroid.getInstance().isQqBound = !TextUtils.isEmpty(otherInfo.getQqNickName());
                    AppDroid.getInstance().hasPassword = TextUtils.equals("1", otherInfo.getHasPassword());

                    settingItems.add(new SettingItemInfo(R.drawable.icon_user_account, "账号ID", ACCOUNT_ID_EXTRA, userInfo.getUserId(), false));
                    settingItems.add(new SettingItemInfo(R.drawable.icon_mine_bind_phone, "绑定手机号", bindPhoneTag, AppDroid.getInstance().isPhoneBound ? otherInfo.getMobilePhone() : "未绑定", false));
                    settingItems.add(new SettingItemInfo(R.drawable.icon_mine_bind_wx, "微信账号", wxTag, AppDroid.getInstance().isWxBound ? otherInfo.getWxNickName() : "未绑定", false));
                    settingItems.add(new SettingItemInfo(R.drawable.icon_mine_bind_qq, "QQ账号", qqTag, AppDroid.getInstance().isQqBound ? otherInfo.getQqNickName() : "未绑定", false));
                    settingItems.add(new SettingItemInfo(R.drawable.icon_mine_pwd, "设置密码", setPwdTag, AppDroid.getInstance().hasPassword ? "去修改" : "去设置", false));
                }

                settingAdapter.setItems(settingItems);
                settingAdapter.notifyDataSetChanged();
                break;
            }

            // A load failure replaces the list with an error message in the loading view.
            case 2577:
                showLoadError(getErrorMessage(msg.obj));
                break;

            // Both messages are handled as a successful bind of the platform named in the result.
            case 2620:
            case 2624:
                LogicResult bindResult = (LogicResult) msg.obj;
                onBindResult(bindResult, true);
                break;

            case 2622:
                // bindName is switched to the unbound label so the updated row reads "未绑定" after
                // an unbind.
                bindName = "未绑定";
                LogicResult unbindResult = (LogicResult) msg.obj;
                onBindResult(unbindResult, false);
                break;

            case 2623:
                showToast(getErrorMessage(msg.obj));
                break;

            case 2102:
                onLogoffResult(true, getErrorMessage(msg.obj));
                break;

            case 2103:
            case 2625:
                onLogoffResult(false, getErrorMessage(msg.obj));
                break;

            // A failed bind may carry JSON data with a "code". When the result code is "2", the
            // dialog is opened with flag "3" and that code so the user can merge accounts; any
            // other result code just shows a toast. If the JSON does not parse, code stays empty.
            case 2621:
                LogicResult result = (LogicResult) msg.obj;
                String bindError = getErrorMessage(result.getMessage());
                String from = result.getResultCode();
                Object data = result.getData();
                String code = "";
                if (data != null) {
                    String str = data.toString();
                    try {
                        JSONObject object = new JSONObject(str);
                        code = object.optString("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (TextUtils.equals("2", from)) {
                    showUnbindDialog(bindError, "3", code);
                } else {
                    showToast(bindError);
                }
                break;

            // The agreement requested from the logoff dialog is shown through its user protocol
            // URL; a null result or missing data leaves nothing shown.
            case 2258:
                LogicResult logicResult = (LogicResult) msg.obj;
                if (msg.obj == null) {
                    return;
                }
                AgreementInfo agreementInfo = (AgreementInfo) logicResult.getData();
                if (agreementInfo != null) {
                    showAgreementDialog(agreementInfo.getUser_protocol());
                }
                break;
            case 2259:
                showToast(getErrorMessage(msg.obj));

                break;
        }
    }

    private void onBindResult(LogicResult result, boolean isBound) {
        // Only platform "1" and "2" change the flags and pendingBindType; any other value keeps
        // the previous pendingBindType and updates that row.
        if (TextUtils.equals("1", result.getPlatformType())) { //QQ
            AppDroid.getInstance().isQqBound = isBound;
            pendingBindType = 3;
        } else if (TextUtils.equals("2", result.getPlatformType())) { //微信
            AppDroid.getInstance().isWxBound = isBound;
            pendingBindType = 2;
        }
        settingAdapter.updateItemContent(pendingBindType, bindName);
        showToast(getErrorMessage(result.getMessage()));
    }

    private CommonDialog unbindDialog = null;

    private void showUnbindDialog(String tips, String unbindFlag, String code) {
        // Only one unbind dialog is shown at a time; the dismiss listener clears the field so the
        // next tap can open a new one.
        if (unbindDialog != null) {
            return;
        }
        unbindDialog = new CommonDialog(this, R.style.adult_dialog);
        unbindDialog.setLayout(R.layout.dialog_exit_layout);

        TextView topTipView = unbindDialog.findViewById(R.id.tv_top_tip);
        TextView errorTitleView = unbindDialog.findViewById(R.id.tv_error_title);
        TextView cancelView = unbindDialog.findViewById(R.id.tv_cancel);
        TextView reloginView = unbindDialog.findViewById(R.id.tv_relogin);

        errorTitleView.setGravity(Gravity.LEFT);
        errorTitleView.setText(tips);
        cancelView.setTextColor(ContextCompat.getColor(this, R.color.bind_content_hint_color));
        reloginView.setTextColor(ContextCompat.getColor(this, R.color.color_2A85FF));
        cancelView.setOnClickListener(v -> {
            unbindDialog.dismiss();
        });
        reloginView.setOnClickListener(v -> {
            // Flag "3" with a code merges this account with the one that already owns the
            // third-party login. Flag "3" without a code falls through to unbindThirdAccount with
            // "3".
            if (TextUtils.equals("3", unbindFlag) && !TextUtils.isEmpty(code)) { //合并账号
                showProgressDialog("正在合并...");
                userLogic.mergeAccount(userInfo.getUserId(), code, bindPlatform);
            } else { //解绑
                showProgressDialog("正在解绑...");
                userLogic.unbindThirdAccount(userInfo.getUserId(), unbindFlag);
            }
            unbindDialog.dismiss();
        });
        unbindDialog.setOnDismissListener(dialog -> unbindDialog = null);
        unbindDialog.show();
    }

    private CommonDialog logoffDialog = null;

    private void showLogoffDialog() {
        // Same single-instance guard as the unbind dialog, reset by the dismiss listener.
        if (logoffDialog != null) {
            return;
        }
        logoffDialog = new CommonDialog(this, R.style.adult_dialog);
        logoffDialog.setLayout(R.layout.dialog_exit_layout);

        TextView topTipView = logoffDialog.findViewById(R.id.tv_top_tip);
        TextView errorTitleView = logoffDialog.findViewById(R.id.tv_error_title);
        TextView cancelView = logoffDialog.findViewById(R.id.tv_cancel);
        TextView reloginView = logoffDialog.findViewById(R.id.tv_relogin);

        errorTitleView.setGravity(Gravity.LEFT);
        errorTitleView.setTextColor(ContextCompat.getColor(this, R.color.color_060606));
        cancelView.setTextColor(ContextCompat.getColor(this, R.color.color_2A85FF));
        reloginView.setTextColor(ContextCompat.getColor(this, R.color.bind_content_hint_color));
        errorTitleView.setText(getString(R.string.tips_logoff));
        cancelView.setText(getString(R.string.tips_btn_logoff));
        reloginView.setText(getString(R.string.person_dialog_cancel));
        // The roles of the two buttons are swapped here: tv_relogin only closes the dialog, and
        // tv_cancel carries the logoff action.
        reloginView.setOnClickListener(v -> {
            logoffDialog.dismiss();
        });
        cancelView.setOnClickListener(v -> {
            showProgressDialog(getString(R.string.common_request_data_loading));
            // Requests agreement "3"; its answer arrives as message 2258 and opens the agreement
            // dialog, and the account is deleted only after onConfirm.
            userLogic.requestAgreement("3");
            logoffDialog.dismiss();
        });
        logoffDialog.setOnDismissListener(dialog -> logoffDialog = null);
        logoffDialog.show();
    }

    private AgreementDialog agreementDialog = null;

    private void showAgreementDialog(String agreementUrl) {
        // The field is cleared only by dismissAgreementDialog, so after a logoff result or a
        // cancel a new agreement dialog can open.
        if (agreementDialog != null) {
            return;
        }
        agreementDialog = new AgreementDialog(this, true);
        agreementDialog.setCallback(this);
        agreementDialog.showUrlDialog(agreementUrl);
    }

    public void onLogoffResult(boolean isSuccess, String msg) {
        // On success, the local user record for the selected city and the binder photos are
        // removed before the main page opens with unsubscribeSuccess set. This activity then
        // finishes.
        if (isSuccess) {
            //表示账号注销成功，删除账户信息
            UserDbHelper.getInstance().deleteByCityCode(SharedPrefsDbUtil.getInstance().getSelectedCityCode());
            BinderInfoDao.getInstance().clearPhotos();

            //跳转：
            Intent intent = new Intent(this, MainPageUIActivity.class);
            intent.putExtra("unsubscribeSuccess", true);
            startActivity(intent);
            finish();
        }

        // The agreement dialog is closed and the message shown for both success and failure.
        dismissAgreementDialog();
        showToast(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCancel() {
        dismissAgreementDialog();
    }

    @Override
    public void onConfirm() {
        // The deletion result comes back as message 2102 on success, or 2103 or 2625 on failure,
        // and both paths end in onLogoffResult.
        showLoadingDialog("正在注销账户，请稍等", false);
        userLogic.cancelAccount("1");
    }

    private void dismissAgreementDialog() {
        if (agreementDialog != null) {
            agreementDialog.close();
            agreementDialog = null;
        }
    }
}
