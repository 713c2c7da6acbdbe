/*
 * Abstract base activity that turns home-page function codes into screens or data requests.
 * openFunction first requires privacy consent and, for a fixed list of codes, a login, then hands
 * off to doEvent. doEvent checks that the code is enabled for the selected city and bound person,
 * applies health-evaluation and binding checks, and then either starts a screen directly or asks
 * one of the logic objects for data. Those logic objects are created in initView with this
 * activity's handler, and dispatchMessage switches on msg.what to start the next screen or show an
 * error. The selected binder (from AppDroid) and the city code (from SharedPrefsDbUtil) are
 * re-read on each call, and three dialog fields are cleared on dismiss so each dialog is shown at
 * most once at a time.
 */
package com.veldanix.jmb.framework.ui.base;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.kproduce.roundcorners.RoundTextView;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.kotlin.message.JztzMessageActivity;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.CheckHasInfo;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;
import com.veldanix.jmb.logic.children.logic.ChildrenLogic;
import com.veldanix.jmb.logic.city.db.CityBtnsLoader;
import com.veldanix.jmb.logic.city.logic.CityLogic;
import com.veldanix.jmb.logic.city.model.AdvertInfo;
import com.veldanix.jmb.logic.city.model.CanJumpInfo;
import com.veldanix.jmb.logic.city.model.CityBtnsInfo;
import com.veldanix.jmb.logic.city.model.RxRtInfo;
import com.veldanix.jmb.logic.electronicjzz.ElectronicJzzLogic;
import com.veldanix.jmb.logic.electronicjzz.model.ElectronicJzzInfo;
import com.veldanix.jmb.logic.person.PersonLogic;
import com.veldanix.jmb.logic.person.model.CSVaccinationCertificate;
import com.veldanix.jmb.logic.person.model.SYAuthInfo;
import com.veldanix.jmb.logic.specific.model.ParamsInfo;
import com.veldanix.jmb.ui.appointment.AppointmentNewActivity;
import com.veldanix.jmb.ui.appointment.specific.FmyghVaccineListActivity;
import com.veldanix.jmb.ui.appointment.specific.VaccineDetailActivity;
import com.veldanix.jmb.ui.bind.FilingBySelfPreActivity;
import com.veldanix.jmb.ui.bind.NewBindActivity;
import com.veldanix.jmb.ui.electronicjzz.ElectronicJzzActivity;
import com.veldanix.jmb.ui.growthrecord.GrowthFileActivity;
import com.veldanix.jmb.ui.growthrecord.GrowthGuideActivity;
import com.veldanix.jmb.ui.jzkt.JzktActivity;
import com.veldanix.jmb.ui.main.ElectronicCardActivity;
import com.veldanix.jmb.ui.main.RxCheckActivity;
import com.veldanix.jmb.ui.main.SYMedicalInsuranceAuthorizeActivity;
import com.veldanix.jmb.ui.main.dxdz.DxdzActivity;
import com.veldanix.jmb.ui.main.dxdz.DxdzBnAlreadyOpenedActivity;
import com.veldanix.jmb.ui.main.FeedBackActivity;
import com.veldanix.jmb.ui.main.informed.DzjzzWebviewActivity;
import com.veldanix.jmb.ui.main.informed.InformedConsentActivity;
import com.veldanix.jmb.ui.main.inoculation.NewInoculationInfoActivity;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.ui.mine.valuation.ValuationActivity;
import com.veldanix.jmb.ui.pdfview.activity.NoServiceActivity;
import com.veldanix.jmb.ui.pdfview.activity.ReadPdfActivity;
import com.veldanix.jmb.ui.splash.SplashActivity;
import com.veldanix.jmb.ui.user.UserLoginActivity;
import com.veldanix.jmb.utils.PopupUtils;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;

import java.util.Iterator;
import java.util.List;

/**
 * A subclass that overrides initView or dispatchMessage has to call the super version. Otherwise
 * the logic fields stay null, or the message cases below are never reached.
 */
public abstract class BasicCommonActivity extends BasicActivity {

    /**
     * getSimpleName is taken on this class literal, so the value is the same for every subclass;
     * handleRxCheck sends it as the "from_where" extra.
     */
    public final static String TAG = BasicCommonActivity.class.getSimpleName();

    /**
     * 城市数据服务
     */
    public CityLogic cityLogic;

    /**
     * 预约数据服务
     */
    public AppointMentLogic appointLogic;

    /**
     * Used only by openFunctionWithAdvert for code 7, via requestChildStatus.
     */
    public ChildrenLogic childrenLogic;

    /**
     * Non-null only while the dialog exists; onAgreementDismiss resets it, which lets
     * showPrivacyDialog build a new one next time.
     */
    private CommonDialog agreementDialog;  //同意隐私协议弹框
    private CommonDialog healthTipDialog;

    /**
     * Set either from the url passed to doEvent or by loadButtonUrl(3). It is kept between taps,
     * so when no button matches, a later tap reuses the previous value, or null if none was ever
     * set.
     */
    private String ymzsUrl;
    /**
     * Same lifetime as ymzsUrl, but filled for function code 13 and read by the no-url branch of
     * doEvent's case 13.
     */
    private String dzjzzUrl;

    /**
     * Protected, unlike the other two dialog fields, so subclasses can see it; it follows the same
     * rule of being null whenever no bind dialog is showing.
     */
    protected CommonDialog bindTipDialog;

    /**
     * Serves codes 35 (checkPersonHas) and 23 (getCsVaccinationCertificate) in
     * openFunctionWithAdvert.
     */
    public PersonLogic personLogic;
    public ElectronicJzzLogic electronicJzzLogic;

    /**
     * Every logic object gets this activity's handler and lifecycle. openFunctionWithAdvert calls
     * these fields directly, so a request made before initView runs would throw a
     * NullPointerException.
     */
    @Override
    protected void initView() {
        cityLogic = new CityLogic();
        cityLogic.register(getHandler(), getLifecycle());

        appointLogic = new AppointMentLogic();
        appointLogic.register(getHandler(), getLifecycle());

        childrenLogic = new ChildrenLogic();
        childrenLogic.register(getHandler(), getLifecycle());

        personLogic = new PersonLogic();
        personLogic.register(getHandler(), getLifecycle());

        electronicJzzLogic = new ElectronicJzzLogic();
        electronicJzzLogic.register(getHandler(), getLifecycle());
    }

    @Override
    protected void dispatchMessage(Message msg) {
        // Base handling runs first. Any msg.what not listed below reaches default and does nothing
        // here.
        super.dispatchMessage(msg);
        String msgError = "";
        Intent intent;
        switch (msg.what) {
            // A hasAuth of exactly "1" opens the returned URL in KnowledgeActivity. Anything else,
            // null included since TextUtils.equals accepts null, opens the authorization screen
            // with the "request_type" string taken from the message's data bundle.
            case R.id.checkPersonHas_action_success:
                SYAuthInfo syAuthInfo = (SYAuthInfo) msg.obj;
                if (TextUtils.equals(syAuthInfo.getHasAuth(), "1")) {
                    intent = new Intent(this, KnowledgeActivity.class);
                    intent.putExtra("intent_url", syAuthInfo.getUrl());
                    intent.putExtra("isNeedWebTitle", true);
                    startActivity(intent);
                } else {
                    String typeId = msg.getData().getString("request_type");
                    Intent authIntent = new Intent(this, SYMedicalInsuranceAuthorizeActivity.class);
                    authIntent.putExtra("typeId", typeId);
                    startActivity(authIntent);
                }
                break;

            case R.id.checkPersonHas_action_failure:
                // Only this case uses msgError; getErrorMessage comes from the base class.
                msgError = getErrorMessage(msg.obj);
                showToast(msgError);
                break;

            // The success case passes a PDF URL and no tip text, while the failure case passes a
            // null URL and a tip. openVaccinationPdf therefore always gets exactly one of the two.
            case R.id.csVaccinationCertificate_action_success:
                CSVaccinationCertificate csVaccinationCertificate = (CSVaccinationCertificate) msg.obj;
                openVaccinationPdf(csVaccinationCertificate.getPdfUrl(), null);
                break;

            case R.id.csVaccinationCertificate_action_failure:
                // A null or empty error text falls back to the no-vaccination-record string, so
                // the PDF screen always has a message to show.
                String errorText = (String) msg.obj;
                if (TextUtils.isEmpty(errorText)) {
                    errorText = getString(R.string.no_vaccination_record);
                }
                openVaccinationPdf(null, errorText);
                break;

            // The object is cast to CheckHasInfo and passed on; openAppointment reads only its
            // person code.
            case 2064:
                CheckHasInfo checkHasInfo = (CheckHasInfo) msg.obj;
                openAppointment(checkHasInfo);
                break;

            case 2065:
                String hintFailed = getString(R.string.request_data_failure);
                // This and the other failure cases below share one pattern: show msg.obj's text
                // when it is present, otherwise a fixed fallback string.
                String failedStr = (msg.obj != null) ? msg.obj.toString() : hintFailed;
                showToast(failedStr);
                break;

            case 2587:
                String strError = getString(R.string.data_check_failure_retry);
                String error = (msg.obj != null) ? msg.obj.toString() : strError;
                showToast(error);
                break;

            case 2586:
                // A null object is ignored. Otherwise handleJumpResult chooses the screen from the
                // result's type string.
                if (msg.obj != null) {
                    handleJumpResult((LogicResult) msg.obj);
                }
                break;

            case 2157:
                String errorStr = getString(R.string.common_request_data_error);
                String errorMsg = (msg.obj != null) ? msg.obj.toString() : errorStr;
                showToast(errorMsg);
                break;

            case 2148:
                handleRxCheck(msg);
                break;

            case 2149:
                // Unlike the other failure cases, the fallback here is a literal and not a string
                // resource.
                String failureStr = "检查失败";
                String endMsg = msg.obj != null ? msg.obj.toString() : failureStr;
                showToast(endMsg);
                break;

            case 2156:
                // A null object becomes a null string, and openDxdzPage then opens DxdzActivity.
                String strDx = (msg.obj != null) ? msg.obj.toString() : null;
                openDxdzPage(strDx);
                break;

            case 2600:
                // The info object travels to ElectronicJzzActivity as an intent extra, so its type
                // has to be Parcelable or Serializable for this putExtra call to compile.
                ElectronicJzzInfo electronicJzzInfo = (ElectronicJzzInfo) msg.obj;
                intent = new Intent(this, ElectronicJzzActivity.class);
                intent.putExtra("electronicJzzInfo", electronicJzzInfo);
                startActivity(intent);
                break;

            case 2601:
                // This failure is shown through PopupUtils.showMessage and not as a toast.
                String defaultText = getString(R.string.electronic_jzz_application_failed);
                String msg1 = (msg.obj != null) ? msg.obj.toString() : defaultText;
                PopupUtils.showMessage(this, msg1, false);
                break;

            default:
                break;
        }
    }

    /**
     * 对各个功能按钮做出响应
     *
     * @param functionCode 功能按钮对应的code
     */
    public void openFunction(int functionCode, String url, String title, boolean needAddAppId, AdvertInfo advertInfo) {

        // The consent check comes before the login check, so even codes that need no login are
        // blocked until consent is given. Repeated taps do not stack dialogs because
        // showPrivacyDialog returns when one is already open.
        if (!isPrivacyAgreed()) {
            showPrivacyDialog();
            return;
        }

        //根据功能码判断是否需要登录
        if (functionCode == 1
                || functionCode == 2
                || functionCode == 4
                || functionCode == 5
                || functionCode == 6
                || functionCode == 7
                || functionCode == 8
                || functionCode == 13
                || functionCode == 17
                || functionCode == 19
                || functionCode == 99
                || functionCode == 1901
                || functionCode == 1902
                || functionCode == 35
                || functionCode == 21
                || functionCode == 22
                || functionCode == 23) {
            // Codes in the list above need a login. A logged-out user is sent to UserLoginActivity
            // and the tap ends there; none of the tap's arguments are passed on.
            boolean isLoggedIn = AppDroid.getInstance().isLoggedIn();
            if (!isLoggedIn) {
                startActivity(new Intent(this, UserLoginActivity.class));
            } else {
                doEvent(functionCode, url, title, needAddAppId, advertInfo);
            }
        } else {
            // Codes outside the list, such as 3, 12, 14, 18 and 20, go to doEvent whether or not a
            // user is logged in.
            doEvent(functionCode, url, title, needAddAppId, advertInfo);
        }
    }

    /**
     * Records a visit with the fixed type 3 for the selected city and child. The user name is null
     * when AppDroid has no user info.
     */
    private void logChildVisit(String childCode) {
        String cityCode = SharedPrefsDbUtil.getInstance().getSelectedCityCode();
        String userName = (AppDroid.getInstance().getUserInfo() != null) ? AppDroid.getInstance().getUserInfo().getName() : null;
        // A fresh, unregistered CityLogic is used here and shadows the cityLogic field; doEvent
        // also uses new CityLogic() instances for its update calls.
        CityLogic cityLogic = new CityLogic();
        cityLogic.updateChildTypeForUser(userName, cityCode, childCode, 3);
    }

    /**
     * openFunction treats a true result as consent already given.
     */
    public boolean isPrivacyAgreed() {
        return SharedPrefsDbUtil.getInstance().isFirstPrivacy();
    }

    /**
     * The guard keeps a second tap from opening another dialog while one is showing.
     */
    public void showPrivacyDialog() {
        if (agreementDialog != null) {
            return;
        }
        agreementDialog = new CommonDialog(this, R.style.adult_dialog);
        agreementDialog.setContentLayout(R.layout.dialog_select_city_desc_layout);

        TextView mContent = agreementDialog.findViewById(R.id.tv_content);
        TextView mButton = agreementDialog.findViewById(R.id.tv_ok);

        mContent.setText("请先同意用户协议及隐私政策！");
        // Confirming does not record consent here. It sends the user back to SplashActivity.
        mButton.setOnClickListener(v -> onAgreementConfirm(v));

        agreementDialog.setOnDismissListener(dialog -> onAgreementDismiss(dialog));
        agreementDialog.show();
    }

    private void onAgreementConfirm(View v) {
        // Dismissing first fires onAgreementDismiss, which nulls the field. finish() then removes
        // this activity, so Back does not return to the blocked screen.
        agreementDialog.dismiss();
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    private void onAgreementDismiss(DialogInterface dialog) {
        agreementDialog = null;
    }

    /**
     * 处理各个功能按钮对应的事件
     *
     * @param functionCode 功能按钮编号
     */
    private void doEvent(int functionCode, String url, String title, boolean needAddAppId, final AdvertInfo advertInfo) {
        // The enabled-for-city check runs before any login or binder check, so a disabled code
        // only ever shows a toast.
        if (!isFunctionOpen(functionCode)) {
            String fun_not_open = getString(R.string.fun_not_open);
            showToast(fun_not_open);
            return;
        }

        // The binder's fields are read once into locals. When no binder is selected, all five stay
        // null, and the checks below then compare against null; for example, the health gate is
        // skipped because healthEval is not "1".
        String childCode = null;
        String childTypeName, healthEval, healthEvalStatus, healthEvalResult;
        childTypeName = healthEval = healthEvalStatus = healthEvalResult = null;
        if (AppDroid.getInstance().loadSelectedBinder() != null) {
            childCode = AppDroid.getInstance().loadSelectedBinder().getPersonCode();
            childTypeName = AppDroid.getInstance().loadSelectedBinder().getPersonType();
            healthEval = AppDroid.getInstance().loadSelectedBinder().getHealthEval();
            healthEvalStatus = AppDroid.getInstance().loadSelectedBinder().getHealthEvalStatus();
            healthEvalResult = AppDroid.getInstance().loadSelectedBinder().getHealthEvalResult();
        }

        Intent intent;
        if (!TextUtils.isEmpty(url)) { //后台配置的h5功能的入口
            if (functionCode == 13) { //电子接种证
                // The usage update runs before the binder check, so it is sent even when no child
                // is bound, with a null child code.
                new CityLogic().updateChildType(childCode, functionCode);
                BinderDBInfo binderDBInfo = AppDroid.getInstance().loadSelectedBinder();
                if (binderDBInfo == null) {
                    showBindTipDialog();
                    return;
                }
                intent = new Intent(this, DzjzzWebviewActivity.class);
                // appendParams adds the child code and the current time in milliseconds, so each
                // open of the page produces a different URL.
                ContentValues contentValues = new ContentValues();
                contentValues.put("child_code", childCode);
                contentValues.put("time", System.currentTimeMillis() + "");
                String str = StringUtils.appendParams(url, contentValues);
                intent.putExtra("intent_url", str);

                startActivity(intent);
                return;
            }

            // The URL as configured, before the user and child parameters are added, is kept here
            // and sent as "dzjzz_weburl".
            String originalUrl = url;
            if (AppDroid.getInstance().isLoggedIn()) {
                // The separator depends on whether a query already exists. For example, "p"
                // becomes "p?user_name=N" and "p?a=1" becomes "p?a=1&user_name=N". The child
                // parameters below always use "&", which is valid because user_name was just
                // added.
                if (url.contains("?")) {
                    url += "&user_name=" + AppDroid.getInstance().getUserInfo().getName();
                } else {
                    url += "?user_name=" + AppDroid.getInstance().getUserInfo().getName();
                }
                if (AppDroid.getInstance().loadSelectedBinder() != null) {
                    // When code 3 is requested with needAddAppId, the same person code is sent
                    // under both "child_code" and "childCode". Every other code gets only
                    // "child_code".
                    if (functionCode == 3 && needAddAppId) {
                        url += "&child_code=" + AppDroid.getInstance().loadSelectedBinder().getPersonCode()
                                + "&childCode="
                                + AppDroid.getInstance().loadSelectedBinder().getPersonCode();
                    } else {
                        url += "&child_code=" + AppDroid.getInstance().loadSelectedBinder().getPersonCode();
                    }
                }
            }
            // Every code except 13 opens KnowledgeActivity. For code 3 the visit is also logged
            // and the same display flags are set as in the no-url code-3 case below.
            intent = new Intent(this, KnowledgeActivity.class);
            if (functionCode == 3) {
                logChildVisit(childCode);
                intent.putExtra("is_ymzs", true);
                intent.putExtra("is_NeedFull", true);
                intent.putExtra("bg_diff", true);
                intent.putExtra("isNeedWebTitle", true);
            }
            intent.putExtra("intent_url", url);
            intent.putExtra("title", title);

            intent.putExtra("dzjzz_weburl", originalUrl);

            startActivity(intent);
        } else {
            // Health gate for codes 1, 19, 1901 and 1902, applied only when healthEval is "1". A
            // status of "0" shows the not-evaluated tip. A status of "1" with result "0", "2" or
            // "3" shows the not-recommended tip. A status of "1" with result "1" goes on to the
            // switch.
            if (functionCode == 1 || functionCode == 19
                    || functionCode == 1901 || functionCode == 1902) {
                if (TextUtils.equals("1", healthEval)) {
                    if (TextUtils.equals("0", healthEvalStatus)) {
                        showHealthTipDialog(getString(R.string.dialog_home_tsjket_not_valuation));
                        return;
                    }
                    if (TextUtils.equals("1", healthEvalStatus) &&
                            (TextUtils.equals("0", healthEvalResult) || TextUtils.equals("2", healthEvalResult) || TextUtils.equals("3", healthEvalResult))) {
                        showHealthTipDialog(getString(R.string.dialog_home_tsjket_not_recommended));
                        return;
                    }
                }
            }

            // Only codes that passed isFunctionOpen get here. A code with no case in this switch
            // does nothing.
            switch (functionCode) {
                //预约
                case 1:
                    // The usage update is sent before the binder check. A bound person of type
                    // "2002" gets a toast, and everyone else gets the asynchronous appointment
                    // check in openFunctionWithAdvert.
                    new CityLogic().updateChildType(childCode, functionCode);
                    if (AppDroid.getInstance().loadSelectedBinder() == null) {
                        showBindTipDialog();
                    } else if (TextUtils.equals("2002", childTypeName)) {
                        String hint = getString(R.string.filling_self_adult_click_jzyy_tip);
                        showToast(hint);
                    } else {
                        openFunctionForChild(childCode, functionCode);
                    }
                    break;
                //接种信息
                case 2:
                    // Unlike the other cases, this one records through updateChildTypeForUser with
                    // a null user name and a null city code.
                    new CityLogic().updateChildTypeForUser(null, null, childCode, functionCode);
                    if (AppDroid.getInstance().loadSelectedBinder() == null) {
                        showBindTipDialog();
                    } else {
                        openFunctionForChild(childCode, functionCode);
                    }
                    break;
                case 3:
                    if (TextUtils.isEmpty(url)) {
                        loadButtonUrl(3);
                    } else {
                        ymzsUrl = url;
                    }

                    // logChildVisit records type 3 whether or not a child is bound, with a null
                    // child code when none is.
                    logChildVisit(childCode);
                    intent = new Intent(this, KnowledgeActivity.class);
                    intent.putExtra("is_ymzs", true);
                    intent.putExtra("is_NeedFull", true);
                    intent.putExtra("bg_diff", true);
                    intent.putExtra("isNeedWebTitle", true);
                    // The child code is appended only when needAddAppId is set and a code exists.
                    // For example, "p?x=1" with child "C1" becomes "p?x=1&childCode=C1".
                    if (needAddAppId && !TextUtils.isEmpty(childCode)) {
                        ymzsUrl += "&childCode=" + childCode;
                    }
                    intent.putExtra("intent_url", ymzsUrl);
                    startActivity(intent);

                    break;
                case 4:
                    // The binder check comes first here, so the usage update is sent only for a
                    // bound child; the message screen then gets the child code and the literal
                    // "1011".
                    if (AppDroid.getInstance().loadSelectedBinder() == null) {
                        showBindTipDialog();
                        return;
                    } else {
                        new CityLogic().updateChildType(childCode, functionCode);
                        JztzMessageActivity.start(this, "", childCode, "1011", null);
                    }
                    break;
                //家长反馈
                case 5:
                    // Same ordering as case 1: the update is recorded first, then a person of type
                    // "2002" gets a toast and other bound persons open the feedback screen.
                    new CityLogic().updateChildType(childCode, functionCode);
                    if (AppDroid.getInstance().loadSelectedBinder() == null) {
                        showBindTipDialog();
                    } else if (TextUtils.equals("2002", childTypeName)) {
                        String hint = getString(R.string.filling_self_adult_click_jzfk_tip);
                        showToast(hint);
                    } else {
                        startActivity(new Intent(this, FeedBackActivity.class));
                    }
                    break;
                case 6:
                    // The result arrives asynchronously. openFunctionWithAdvert issues
                    // cityLogic.requestChildCode and keeps the loading indicator shown.
                    if (AppDroid.getInstance().loadSelectedBinder() == null) {
                        showBindTipDialog();
                    } else {
                        new CityLogic().updateChildType(childCode, functionCode);
                        openFunctionForChild(childCode, functionCode);
                    }
                    break;
                case 7:
                    // This goes through openFunctionWithAdvert to
                    // childrenLogic.requestChildStatus.
                    new CityLogic().updateChildType(childCode, functionCode);
                    if (AppDroid.getInstance().loadSelectedBinder() == null) {
                        showBindTipDialog();
                    } else {
                        openFunctionForChild(childCode, functionCode);
                    }
                    break;
                case 8:
                    // No binder is required here; a login is, through openFunction's list.
                    new CityLogic().updateChildType(childCode, functionCode);
                    intent = new Intent(this, FilingBySelfPreActivity.class);
                    startActivity(intent);
                    break;
                case 12:
                    new CityLogic().updateChildType(childCode, functionCode);
                    startActivity(new Intent(this, InformedConsentActivity.class));
                    break;
                //电子接种证
                case 13:
                    // In this branch the url argument is empty, so dzjzzUrl comes from
                    // loadButtonUrl(13). If no button matches, it keeps the value from an earlier
                    // tap, or null.
                    if (TextUtils.isEmpty(url)) {
                        loadButtonUrl(13);
                    } else {
                        dzjzzUrl = url;
                    }
                    new CityLogic().updateChildType(childCode, functionCode);
                    BinderDBInfo binderDBInfo = AppDroid.getInstance().loadSelectedBinder();
                    if (binderDBInfo == null) {
                        showBindTipDialog();
                        return;
                    }
                    intent = new Intent(this, DzjzzWebviewActivity.class);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("child_code", childCode);
                    contentValues.put("time", System.currentTimeMillis() + "");
                    String str = StringUtils.appendParams(dzjzzUrl, contentValues);
                    intent.putExtra("intent_url", str);
                    startActivity(intent);
                    break;
                case 14:
                    // Codes 14 and 18, like 12, need neither a login nor a binder. They only
                    // record usage and open a screen.
                    new CityLogic().updateChildType(childCode, functionCode);
                    startActivity(new Intent(this, JzktActivity.class));
                    break;
                //成长档案
                case 17:
                    if (AppDroid.getInstance().loadSelectedBinder() == null) {
                        showBindTipDialog();
                    } else {
                        new CityLogic().updateChildType(childCode, functionCode);
                        intent = new Intent(this, GrowthFileActivity.class);
                        intent.putExtra("child_code", childCode);
                        startActivity(intent);
                    }
                    break;
                //儿童成长指导
                case 18:
                    new CityLogic().updateChildType(childCode, functionCode);
                    startActivity(new Intent(this, GrowthGuideActivity.class));
                    break;
                case 19:
                    // The advertInfo is passed along, but openFunctionWithAdvert's case 19 ignores
                    // it and opens the vaccine list directly.
                    new CityLogic().updateChildType(childCode, functionCode);
                    if (AppDroid.getInstance().loadSelectedBinder() == null) {
                        showBindTipDialog();
                        return;
                    }
                    openFunctionWithAdvert(childCode, advertInfo, functionCode);
                    break;
                case 20:
                    // No usage update is sent. The child code may be null when no binder is
                    // selected.
                    ValuationActivity.start(this, childCode, "");
                    break;
                //入学查证
                case 21:
                    // Both branches of this case need a bound child and a login; a login is
                    // guaranteed by openFunction's list.
                    if (AppDroid.getInstance().loadSelectedBinder() == null) {
                        showBindTipDialog();
                    } else {
                        new CityLogic().updateChildType(childCode, functionCode);
                        Intent rxcheckIntent = new Intent(this, RxCheckActivity.class);
                        rxcheckIntent.putExtra("personCode", childCode);
                        startActivity(rxcheckIntent);
                    }
                    break;
                //线上申领电子接种证
                case 22:
                    if (AppDroid.getInstance().loadSelectedBinder() == null) {
                        // openFunctionWithAdvert sends the child code and the selected city code
                        // to electronicJzzLogic.
                        showBindTipDialog();
                    } else {
                        new CityLogic().updateChildType(childCode, functionCode);
                        openFunctionForChild(childCode, functionCode);
                    }
                    break;
                //查接种证明
                case 23:
                    if (AppDroid.getInstance().loadSelectedBinder() == null) {
                        showBindTipDialog();
                    } else {
                        new CityLogic().updateChildType(childCode, functionCode);
                        // Codes 23 and 35 use the same shape: check the binder, record usage, then
                        // issue a personLogic request with a null advert.
                        openFunctionWithAdvert(childCode, null, functionCode);
                    }
                    break;
                case 35:
                    if (AppDroid.getInstance().loadSelectedBinder() == null) {
                        showBindTipDialog();
                    } else {
                        new CityLogic().updateChildType(childCode, functionCode);
                        openFunctionWithAdvert(childCode, null, functionCode);
                    }
                    break;
                case 99:
                    // The usage update here also runs before the binder check, as in cases 1, 5, 7
                    // and 19.
                    new CityLogic().updateChildType(childCode, functionCode);
                    if (AppDroid.getInstance().loadSelectedBinder() == null) {
                        showBindTipDialog();
                    } else {
                        intent = new Intent(this, ElectronicCardActivity.class);
                        intent.putExtra("child_code", childCode);
                        startActivity(intent);
                    }
                    break;

                //查证明(结果见handleJumpResult方法)
                case 1901:
                    //用户未绑定点击进入新增页面
                    if (AppDroid.getInstance().loadSelectedBinder() == null) {
                        // With a bound child, code 1901 has no break and falls through into 1902's
                        // block. That block repeats the binder check, which passes, and calls
                        // openFunctionWithAdvert with the original code 1901. advertInfo must not
                        // be null for either code, because its bact id and product number are read
                        // there.
                        showBindTipDialog();
                        return;
                    }
                    //选择疫苗
                case 1902:
                    //用户未绑定点击进入新增页面
                    if (AppDroid.getInstance().loadSelectedBinder() == null) {
                        showBindTipDialog();
                        return;
                    } else {
                        openFunctionWithAdvert(childCode, advertInfo, functionCode);
                    }
                    break;
            }
        }
    }

    /**
     * 判断功能码对应的按钮是否开放
     */
    private boolean isFunctionOpen(int functionCode) {

        //1901、1902与19按同一功能判断
        if (functionCode == 1901 || functionCode == 1902) {
            // The remap affects only the lookup below; doEvent still switches on the original
            // code.
            functionCode = 19;
        }
        //获取当前城市对应的功能列表
        String cityCode = SharedPrefsDbUtil.getInstance().getSelectedCityCode();
        BinderDBInfo binderDBInfo = AppDroid.getInstance().loadSelectedBinder();

        // The first list is for the selected city and binder, narrowed by filterCityBtns. A match
        // there means the function is open.
        List<CityBtnsInfo> btns = CityBtnsLoader.getInstance().loadCityBtns(cityCode, binderDBInfo);
        filterCityBtns(btns);
        boolean has = false;
        for (CityBtnsInfo btnsInfo : btns) {
            if (TextUtils.equals(btnsInfo.getId(), functionCode + "")) {
                has = true;
                break;
            }
        }

        if (has) {
            return true;
        }

        // If there is no match, the unfiltered type "3" list for the city is searched. For
        // example, code 6 for a person of type "2002" is removed by the filter but is still open
        // if it appears in this list.
        List<CityBtnsInfo> btnsAll = CityBtnsLoader.getInstance().loadCityBtnsByType(cityCode, "3");

        has = false;
        for (CityBtnsInfo btnsInfo : btnsAll) {
            if (TextUtils.equals(btnsInfo.getId(), functionCode + "")) {
                has = true;
                break;
            }
        }

        if (has) {
            return true;
        }

        return false;
    }

    /**
     * Removes entries in place from the caller's list, so isFunctionOpen searches the narrowed
     * list. Nothing is removed when the list is empty, the city code is empty, no binder is
     * selected, or the binder's age is empty.
     */
    public void filterCityBtns(List<CityBtnsInfo> btns) {
        if (btns == null || btns.size() == 0) {
            return;
        }
        String cityCode = SharedPrefsDbUtil.getInstance().getSelectedCityCode();
        if (TextUtils.isEmpty(cityCode)) {
            return;
        }
        BinderDBInfo binderDBInfo = AppDroid.getInstance().loadSelectedBinder();
        if (binderDBInfo != null) {
            String splitAge = getString(R.string.age_split_str);
            String age = binderDBInfo.getAge();
            if (TextUtils.isEmpty(age)) {
                return;
            }
            // The age is taken as the integer before the separator string. An age without the
            // separator counts as 0; for example, a button with startAge "1" is then removed
            // because 0 < 1. Age bounds must be integer strings, or parseInt throws
            // NumberFormatException.
            int childAge = age.contains(splitAge) ? Integer.parseInt(age.split(splitAge)[0]) : 0;
            Iterator<CityBtnsInfo> iterator = btns.iterator();
            while (iterator.hasNext()) {
                CityBtnsInfo cityBtnsInfo = iterator.next();
                if ((!TextUtils.isEmpty(cityBtnsInfo.getStartAge()) && childAge < Integer.parseInt(cityBtnsInfo.getStartAge()))
                        || (!TextUtils.isEmpty(cityBtnsInfo.getEndAge()) && childAge > Integer.parseInt(cityBtnsInfo.getEndAge()))) {
                    iterator.remove();
                    // Skipping to the next element is required. A second iterator.remove() on the
                    // same element below would throw IllegalStateException.
                    continue;
                }

                // For a bound person of type "2002", buttons 6, 13, 35, 21, 22 and 23 are also
                // removed, even when they are within the age range.
                if ("2002".equals(binderDBInfo.getPersonType())) {
                    if (TextUtils.equals(cityBtnsInfo.getId(), "6")
                            || TextUtils.equals(cityBtnsInfo.getId(), "13")
                            || TextUtils.equals(cityBtnsInfo.getId(), "35")
                            || TextUtils.equals(cityBtnsInfo.getId(), "21")
                            || TextUtils.equals(cityBtnsInfo.getId(), "22")
                            || TextUtils.equals(cityBtnsInfo.getId(), "23")) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Same single-instance rule as the other dialogs. Closing is done only through the image
     * button's dismiss, and the dismiss listener clears the field.
     */
    public void showHealthTipDialog(String content) {
        if (healthTipDialog != null) {
            return;
        }
        healthTipDialog = new CommonDialog(this, R.style.adult_dialog, false);
        healthTipDialog.setContentLayout(R.layout.dialog_special_health_child_tip_layout);
        ImageButton imgButton = healthTipDialog.findViewById(R.id.img_btn_close);
        TextView mText = healthTipDialog.findViewById(R.id.textView);
        mText.setText(content);
        imgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                healthTipDialog.dismiss();
            }
        });
        healthTipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                healthTipDialog = null;
            }
        });
        healthTipDialog.show();
    }

    /**
     * Tapping bind starts the bind screen and then dismisses the dialog. Either button's dismiss
     * clears bindTipDialog through the listener, so the next call can show it again.
     */
    public void showBindTipDialog() {
        if (bindTipDialog != null) {
            return;
        }
        bindTipDialog = new CommonDialog(this, R.style.adult_dialog);
        bindTipDialog.setContentLayout(R.layout.dialog_bind_child_tip_layout);
        RoundTextView bindBtn = bindTipDialog.findViewById(R.id.btn_to_bind);
        ImageButton closeBtn = bindTipDialog.findViewById(R.id.img_btn_close);
        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToBind(false);
                bindTipDialog.dismiss();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindTipDialog.dismiss();
            }
        });
        bindTipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                bindTipDialog = null;
            }
        });
        bindTipDialog.show();
    }

    /**
     * 加载首页按钮链接
     */
    protected void loadButtonUrl(int urlType) {
        // The first pass searches the city-and-binder button list without the age and person-type
        // filtering that isFunctionOpen applies. Only types 3 and 13 change a field; for any other
        // type, the search changes nothing.
        String cityCode = SharedPrefsDbUtil.getInstance().getSelectedCityCode();
        BinderDBInfo binderDBInfo = AppDroid.getInstance().loadSelectedBinder();
        List<CityBtnsInfo> btns = CityBtnsLoader.getInstance().loadCityBtns(cityCode, binderDBInfo);
        if (btns != null && btns.size() > 0) {
            for (CityBtnsInfo btn : btns) {
                if (TextUtils.equals(btn.getId(), String.valueOf(urlType))) {
                    if (urlType == 3) {
                        ymzsUrl = btn.getUrl();
                    } else if (urlType == 13) {
                        dzjzzUrl = btn.getUrl();
                    }
                    break;
                }
            }
        }
        // The fallback condition tests both fields together. So a code-3 call still searches the
        // type "3" list whenever dzjzzUrl is empty, and it can overwrite a ymzsUrl just set by the
        // first pass.
        boolean urlEmpty = TextUtils.isEmpty(ymzsUrl) || TextUtils.isEmpty(dzjzzUrl);
        if (urlEmpty) {
            btns = CityBtnsLoader.getInstance().loadCityBtnsByType(cityCode, "3");
            // With an empty or missing fallback list, the fields keep whatever the first pass or
            // an earlier call left in them.
            if (btns == null || btns.size() == 0) {
                return;
            }
            for (CityBtnsInfo btn : btns) {
                if (TextUtils.equals(btn.getId(), String.valueOf(urlType))) {
                    if (urlType == 3) {
                        ymzsUrl = btn.getUrl();
                    } else if (urlType == 13) {
                        dzjzzUrl = btn.getUrl();
                    }
                    break;
                }
            }
        }
    }

    public void goToBind(boolean flag) {
        // The stored flag counts as true only when it is exactly "1". A missing key yields null
        // and so false.
        String hasAdult = SharedPrefsDbUtil.getInstance().getString("is_adult_bind", null);
        Intent intent = new Intent(this, NewBindActivity.class);
        intent.putExtra("has_adult", TextUtils.equals("1", hasAdult));
        intent.putExtra("TAG", "MainPageUIActivity");
        startActivity(intent);
    }


    /**
     * Always passes a null advert, so it suits only codes that do not read advertInfo, which
     * excludes 1901 and 1902.
     */
    public void openFunctionForChild(String childCode, int functionCode) {
        openFunctionWithAdvert(childCode, null, functionCode);
    }

    /**
     * openFunction简化版
     */
    public void openFunctionWithAdvert(String childCode, AdvertInfo advertInfo, int functionCode) {
        // Loading is shown for every code. Cases 2 and 19 dismiss it at once because they only
        // start a screen. For 1, 6, 7, 35, 22, 23, 1901 and 1902, the indicator is still showing
        // when this method returns, since each only issues a request.
        showLoading(getString(R.string.common_request_data_loading));

        switch (functionCode) {
            case 1:
                appointLogic.checkHasAppointment(childCode);
                break;
            case 2:
                dismissLoading();
                Intent intent = new Intent(this, NewInoculationInfoActivity.class);
                // The child code is read from the selected binder here, not from the childCode
                // argument. "is_check" is added only when it is non-empty.
                intent.putExtra("child_code", AppDroid.getInstance().loadSelectedBinder().getPersonCode());
                if (!TextUtils.isEmpty(AppDroid.getInstance().loadSelectedBinder().getIsCheck())) {
                    intent.putExtra("is_check", AppDroid.getInstance().loadSelectedBinder().getIsCheck());
                }
                startActivity(intent);
                break;
            case 19:
                dismissLoading();
                intent = new Intent(this, FmyghVaccineListActivity.class);
                intent.putExtra("child_code", childCode);
                startActivity(intent);
                break;
            case 6:
                cityLogic.requestChildCode(childCode);
                break;
            case 7:
                childrenLogic.requestChildStatus(childCode);
                break;
            case 35:
                personLogic.checkPersonHas(childCode, String.valueOf(functionCode));
                break;
            case 22:
                String toaddress = SharedPrefsDbUtil.getInstance().getSelectedCityCode();
                electronicJzzLogic.queryElectronicJzzInfo(childCode, toaddress);
                break;
            case 23:
                personLogic.getCsVaccinationCertificate(childCode);
                break;
            case 1901:
            case 1902:
                // The function code goes along with the advert's bact id and product number, so
                // 1901 and 1902 issue the same request with a different code.
                cityLogic.requestBactProduct(childCode, advertInfo.getBactId(), advertInfo.getProductNo(), functionCode);
                break;
        }
    }

    private void handleRxCheck(Message message) {
        // A null result object does nothing. A non-empty msg is shown as a toast and ends
        // handling, even when is_rxru is "1".
        if (message.obj != null) {
            RxRtInfo rxRtInfo = (RxRtInfo) message.obj;
            String isRxru = rxRtInfo.getIs_rxru();
            if (!TextUtils.isEmpty(rxRtInfo.getMsg())) {
                showToast(rxRtInfo.getMsg());
                return;
            }
            if ("1".equals(isRxru)) {
                Intent intent = new Intent(this, KnowledgeActivity.class);
                intent.putExtra("title", "入学查证");
                ContentValues contentValues = new ContentValues();
                // user_name is added only for a logged-in user. child_code is always read from the
                // selected binder.
                if (AppDroid.getInstance().isLoggedIn()) {
                    contentValues.put("user_name", AppDroid.getInstance().getUserInfo().getName());
                }
                contentValues.put("child_code", AppDroid.getInstance().loadSelectedBinder().getPersonCode());
                String url = StringUtils.appendParams(rxRtInfo.getRxrt_url(), contentValues);
                intent.putExtra("intent_url", url);
                intent.putExtra("rx_title", rxRtInfo.getTitle());
                intent.putExtra("is_can_send", rxRtInfo.getIs_can_send());
                intent.putExtra("from_where", TAG);
                intent.putExtra("bg_diff", true);
                startActivity(intent);
            } else {
                // Any is_rxru other than "1", null included, opens the no-service screen.
                startActivity(new Intent(this, NoServiceActivity.class));
            }
        }
    }

    private void openDxdzPage(String isHas) {
        Intent intent;
        // Only the exact string "1" opens the already-opened page. Null, empty or any other text
        // opens DxdzActivity.
        if (TextUtils.isEmpty(isHas) || !"1".equals(isHas)) {
            intent = new Intent(this, DxdzActivity.class);
        } else {
            intent = new Intent(this, DxdzBnAlreadyOpenedActivity.class);
        }
        startActivity(intent);
    }

    public void handleJumpResult(LogicResult logicResult) {
        // The result's type string must parse as an integer, or parseInt throws
        // NumberFormatException. Null data ends handling before any screen opens.
        String functionCode = logicResult.getType();
        int type = Integer.parseInt(functionCode);
        CanJumpInfo canJumpInfo = (CanJumpInfo) logicResult.getData();
        if (canJumpInfo == null) {
            return;
        }
        Intent intent;
        switch (type) {
            // Types 19 and 1901 both open the vaccine list with the person code and bact id. Type
            // 1902 opens the vaccine detail screen with yyType "2". Other types open nothing.
            case 19:
            case 1901:
                intent = new Intent(this, FmyghVaccineListActivity.class);
                intent.putExtra("child_code", canJumpInfo.getPersonCode());
                intent.putExtra("bact_id", canJumpInfo.getBactId());
                startActivity(intent);
                break;
            case 1902:
                //选择疫苗
                ParamsInfo paramsInfo = new ParamsInfo();
                paramsInfo.setPersonCode(canJumpInfo.getPersonCode());
                paramsInfo.setProductNo(canJumpInfo.getProductNo());
                paramsInfo.setYyType("2");
                VaccineDetailActivity.start(this, paramsInfo, canJumpInfo.getBactId());
                break;
        }
    }

    public void openAppointment(CheckHasInfo checkHasInfo) {
        // Only the person code from the check result is forwarded to the appointment screen.
        Intent intent = new Intent(this, AppointmentNewActivity.class);
        intent.putExtra("personCode", checkHasInfo.getPersonCode());
        startActivity(intent);
    }

    /**
     * Whichever of url or urlEmptyTips is null is still put as a null extra. The title is always
     * the vaccination-certificate string, and saving as an image is always allowed.
     */
    private void openVaccinationPdf(String url, String urlEmptyTips) {
        Intent intent = new Intent(this, ReadPdfActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("urlEmptyTips", urlEmptyTips);
        intent.putExtra("rx_title", getString(R.string.vaccination_certificate_title));
        intent.putExtra("canSaveBmp", true);
        startActivity(intent);
    }
}
