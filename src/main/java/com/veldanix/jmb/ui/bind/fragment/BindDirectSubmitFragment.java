/*
 * Collects a child's name, birth date, birth-certificate number or ID document, guardian phone and
 * relation, validates them, searches for matching vaccinee records and binds the chosen one to the
 * user. The submit branch of onClick leads to submitBind and PersonLogic; replies arrive as
 * messages in handleStateMessage, which passes search results to handleSearchResult, whose
 * queryPersonByCode starts the bind that handleBindResult or handleBindFailure finishes. The
 * chosen birth date decides, through applyBirthDate, whether a certificate number or an ID
 * document is required. ID-type and relation lists are cached in AppDroid fields and fetched on
 * demand, with the request_type value steering each reply to the step that asked for it.
 * verifiedBirthDate, set by the ID-number watcher, lets submission ask for confirmation when the
 * typed birth date disagrees with the ID number.
 */
package com.veldanix.jmb.ui.bind.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.veldanix.customerdatepickerviewlibrary.DatePickerHelper;
import com.veldanix.customerdatepickerviewlibrary.pickerview.view.TimePickerView;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.person.PersonLogic;
import com.veldanix.jmb.logic.person.model.BaseDataTypeBean;
import com.veldanix.jmb.logic.person.model.BindPersonResultBean;
import com.veldanix.jmb.logic.person.model.PersonInfoBean;
import com.veldanix.jmb.ui.bind.FilingBySelfPreActivity;
import com.veldanix.jmb.ui.bind.NewBindActivity;
import com.veldanix.jmb.ui.bind.view.BottomListPopup;
import com.veldanix.jmb.ui.bind.view.ChildAdapter;
import com.veldanix.jmb.ui.bind.view.RelationAdapter;
import com.veldanix.jmb.ui.main.ChildrenAuthenticateActivity;
import com.veldanix.jmb.utils.BindHelper;
import com.veldanix.jmb.utils.EmptyUtils;
import com.veldanix.jmb.utils.PopupUtils;
import com.veldanix.jmb.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import razerdp.widget.QuickPopup;

/**
 * 绑定孩子接种信息页
 */
public class BindDirectSubmitFragment extends BasicFragment implements View.OnClickListener, DatePickerHelper.OnDateSelectedListener {
    /**
     * Passed as the "TAG" extra to ChildrenAuthenticateActivity in showAuthenticateDialog.
     */
    public static final String TAG = "BindDirectSubmitFragment";

    private TextView birthText;
    /**
     * Created lazily on the first tap of the birth field and reused after that, with this fragment
     * as its date listener.
     */
    private DatePickerHelper datePicker;

    private LinearLayout idCardTypeLayout;
    private LinearLayout idCardLayout;
    private TextView idCardTypeDot;
    private TextView idCardDot;
    private TextView idCardTypeText;

    private EditText nameEdit;
    private EditText idCardEdit;
    private EditText barCodeEdit;
    private EditText phoneEdit;

    private LinearLayout codeLayout;
    private LinearLayout relationLayout;
    private RecyclerView relationRecycler;
    private TextView submitText;
    private RelationAdapter relationAdapter;
    private RelativeLayout selfCreationLayout;

    private PersonLogic personLogic;
    private BottomListPopup idCardTypePopup;
    /**
     * Birthday that idCardUtil reports after the last ID number that passed checking in the text
     * watcher; null after resetIdCardVerify and "" after resetForm. Submit compares it with the
     * birth text and asks for confirmation when they differ.
     */
    private String verifiedBirthDate;
    /**
     * Checker used by the text watcher; getBirthday is read right after a successful checkIdCard,
     * so it reflects the number checked last. Submit uses a fresh BindHelper instead.
     */
    private BindHelper idCardUtil = new BindHelper();
    /**
     * Non-null only while the birth-mismatch dialog is up; showContinueDialog returns early while
     * it is set, and the dismiss listener clears it.
     */
    private CommonDialog confirmDialog;
    /**
     * Last bind-failure popup, dismissed before a new one replaces it.
     */
    QuickPopup popup;
    /**
     * Host activity cast in onAttach; used as the Context for adapters, dialogs and popups.
     */
    private NewBindActivity activity;

    /**
     * True when StringUtils.isBarCodeRequired accepted the selected birth date; submit then
     * demands the certificate number and skips the ID-type and ID-number checks.
     */
    private boolean useBarCode;
    /**
     * Code of the chosen ID type, set by selectIdCardSfz or the type popup and nulled in barcode
     * mode; submit forwards it as the verIdCardTypeCode argument.
     */
    private String idCardTypeCode;
    /**
     * Read from the relation adapter at submit time and reused by queryPersonByCode for the bind
     * call.
     */
    private String relationCode;
    /**
     * Set from the search result, either the single match or the one picked in the selection
     * dialog, and sent both to the bind request and to the authentication screen.
     */
    private String personCode;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The cast throws ClassCastException under any other host, so this fragment may only be
        // attached to a NewBindActivity.
        activity = (NewBindActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_bind_submit_direct_layout, this);
    }

    @Override
    protected void initLogics() {
        super.initLogics();
        personLogic = new PersonLogic();
        // Registered once here with this fragment's handler and lifecycle; every PersonLogic query
        // below relies on this.
        personLogic.register(getHandler(), getLifecycle());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initData and initListeners use the view fields that initViews fills.
        initViews();
        initData();
        initListeners();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        nameEdit = (EditText) rootView.findViewById(R.id.ed_name);
        birthText = (TextView) rootView.findViewById(R.id.ed_child_birth);

        codeLayout = (LinearLayout) rootView.findViewById(R.id.ll_code_view);
        barCodeEdit = (EditText) rootView.findViewById(R.id.ed_child_code);

        idCardTypeLayout = (LinearLayout) rootView.findViewById(R.id.ll_id_card_type_view);
        idCardTypeDot = (TextView) rootView.findViewById(R.id.tv_id_card_type_dot);
        idCardTypeText = (TextView) rootView.findViewById(R.id.tv_id_card_type);
        idCardLayout = (LinearLayout) rootView.findViewById(R.id.ll_id_card_view);
        idCardDot = (TextView) rootView.findViewById(R.id.tv_id_card_dot);
        idCardEdit = (EditText) rootView.findViewById(R.id.ed_id_card);

        phoneEdit = (EditText) rootView.findViewById(R.id.ed_phone_number);
        relationLayout = (LinearLayout) rootView.findViewById(R.id.lv_relation);
        relationRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_relation);
        submitText = (TextView) rootView.findViewById(R.id.tv_submit);

        selfCreationLayout = (RelativeLayout) rootView.findViewById(R.id.rl_self_creation_layout);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // LengthFilter caps input at 18 characters, the longest length the watcher checks, and
        // AllCaps upper-cases letters as they are typed.
        idCardEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18), new InputFilter.AllCaps()});
        initRelationList();
        // Relies on initRelationList having created relationAdapter and attached it to the list.
        refreshRelations();
    }

    /**
     * 初始化事件监听
     */
    private void initListeners() {
        birthText.setOnClickListener(this);
        idCardTypeText.setOnClickListener(this);
        submitText.setOnClickListener(this);
        selfCreationLayout.setOnClickListener(this);
        // Checks the ID number as the user types, but only for the three ID-card-like types and
        // only at full length: 15 characters for the permit type, 18 for any of the three. On
        // failure it shows a toast and keeps the old verifiedBirthDate; on success it stores the
        // birthday the checker reports.
        idCardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (idCardTypeText.getText().toString().equals(getString(R.string.bind_id_card_sfz))
                        || getString(R.string.bind_id_card_new_permit).equals(idCardTypeText.getText().toString())
                        || getString(R.string.bind_id_card_permit).equals(idCardTypeText.getText().toString())) {
                    // The 15-character branch applies only to the bind_id_card_permit type; a
                    // permit number of 18 characters falls to the next branch instead.
                    if (getString(R.string.bind_id_card_permit).equals(idCardTypeText.getText().toString()) && editable.toString().length() == 15) {
                        String resultInfo = idCardUtil.checkIdCard(editable.toString(), BindHelper.TYPE_RESIDENCE_PERMIT);
                        if (!TextUtils.isEmpty(resultInfo)) {
                            BindDirectSubmitFragment.this.showToast(getString(R.string.person_tip_input_right_id_card_no));
                            return;
                        } else {
                            // Cleared here and then overwritten with the new birthday on the next
                            // line.
                            BindDirectSubmitFragment.this.resetIdCardVerify();
                            verifiedBirthDate = idCardUtil.getBirthday();
                        }
                    } else if (editable.toString().length() == 18) {
                        // For the new-permit type this identity-card result is discarded and
                        // replaced by the residence-permit check, so only the latter decides; for
                        // the sfz and permit types the identity-card check stands.
                        String resultInfo = idCardUtil.checkIdCard(editable.toString(), BindHelper.TYPE_ID_CARD);
                        if (getString(R.string.bind_id_card_new_permit).equals(idCardTypeText.getText().toString())) {
                            resultInfo = idCardUtil.checkIdCard(editable.toString(), BindHelper.TYPE_RESIDENCE_PERMIT);
                        }
                        if (!TextUtils.isEmpty(resultInfo)) {
                            BindDirectSubmitFragment.this.showToast(getString(R.string.person_tip_input_right_id_card_no));
                            return;
                        } else {
                            BindDirectSubmitFragment.this.resetIdCardVerify();
                            verifiedBirthDate = idCardUtil.getBirthday();
                        }
                    }
                }
            }
        });
    }

    /**
     * 证件号码或证件类型变了：之前由证件号码校验得到的出生日期作废。
     */
    private void resetIdCardVerify() {
        // Called before the type picker opens and on each successful check; without it a birthday
        // verified under an earlier type would still silence the mismatch dialog.
        verifiedBirthDate = null;
    }

    private void initRelationList() {
        relationAdapter = new RelationAdapter(activity);
        // Row-direction flexbox places relation items left-aligned and vertically centred.
        FlexboxLayoutManager manager = new FlexboxLayoutManager(activity, FlexDirection.ROW);
        manager.setJustifyContent(JustifyContent.FLEX_START);
        manager.setAlignItems(AlignItems.CENTER);

        relationRecycler.setLayoutManager(manager);
        relationRecycler.setAdapter(relationAdapter);
    }

    /**
     * 刷新监护人（与受种人关系）信息
     */
    private void refreshRelations() {
        // Uses the app-wide relation list when cached. Otherwise the section stays hidden and a
        // request goes out; handleStateMessage stores a reply whose request_type is "1" in
        // dataTypesSecond and calls back here, which then takes this branch.
        if (AppDroid.getInstance().dataTypesSecond != null && AppDroid.getInstance().dataTypesSecond.size() > 0) {//从全局变量初始化数据
            relationLayout.setVisibility(View.VISIBLE);
            relationAdapter.setRelations(AppDroid.getInstance().dataTypesSecond);
            relationAdapter.notifyDataSetChanged();
        } else {//请求数据
            relationLayout.setVisibility(View.GONE);
            personLogic.queryBaseDataTypesByRequest("13", "0", "1");
        }
    }

    /**
     * Reached only when an ID document is needed. With no cached types it sends a request whose
     * reply, at request_type "3", handleStateMessage caches and follows with selectIdCardSfz; with
     * a cache it selects the default at once.
     */
    private void loadIdCardTypes() {//获取证件类型列表
        if (AppDroid.getInstance().dataTypesFirst == null || AppDroid.getInstance().dataTypesFirst.size() == 0) {
            //网络请求证件类型
            personLogic.queryBaseDataTypesByRequest("15", "0", "3");
        } else {//设置默认证件类型
            selectIdCardSfz();
        }
    }

    /**
     * Enables and focuses the ID field and shows the sfz label. The code comes from the first
     * cached type whose name equals that label; if none matches, idCardTypeCode keeps whatever it
     * held.
     */
    private void selectIdCardSfz() {
        //设置身份证为默认选择证件类型
        idCardEdit.setEnabled(true);
        PopupUtils.setEditTextFocus(idCardEdit, true);
        idCardTypeText.setText(getString(R.string.bind_id_card_sfz));
        if (AppDroid.getInstance().dataTypesFirst != null && AppDroid.getInstance().dataTypesFirst.size() > 0) {
            for (BaseDataTypeBean bean : AppDroid.getInstance().dataTypesFirst) {
                if (bean.getName().equals(getString(R.string.bind_id_card_sfz))) {
                    idCardTypeCode = bean.getCode();
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        // Opens the picker pre-set to the current birth text, which is empty before any choice.
        if (i == R.id.ed_child_birth) {
            String defaultBirth = birthText.getText().toString();
            if (datePicker == null) {
                datePicker = new DatePickerHelper(activity, true);
                datePicker.setOnDateSelectedListener(this);
            }
            datePicker.show(defaultBirth);
        } else if (i == R.id.tv_id_card_type) {
            // Clears the verified birthday before the type can change, so a new type needs a fresh
            // passing check.
            resetIdCardVerify();
            if (AppDroid.getInstance().dataTypesFirst == null || AppDroid.getInstance().dataTypesFirst.size() == 0) {
                // Empty cache: loading is shown and the request goes out; a reply at request_type
                // "2" is cached by handleStateMessage, which then opens the picker.
                showLoading(getString(R.string.loading_text));
                //网络请求证件类型
                personLogic.queryBaseDataTypesByRequest("15", "0", "2");
            } else {
                showIdCardTypePicker();
            }
        } else if (i == R.id.tv_submit) {
            // Checks run in a fixed order and stop at the first failure with a toast: name, birth
            // date, then either the certificate number or the ID type and number, then the ID
            // checksum, phone, relation and the relation popup. Only then does the mismatch dialog
            // or the search start.
            String name = nameEdit.getText().toString().trim();
            String birth = birthText.getText().toString().trim();
            String bar = null;
            String idCard = idCardEdit.getText().toString().trim();

            if (TextUtils.isEmpty(name)) {
                showToast(getResources().getString(R.string.bind_name_empty_tip));
                return;
            }
            if (TextUtils.isEmpty(birth)) {
                showToast(getResources().getString(R.string.bind_birthday_empty_tip));
                return;
            }
            if(useBarCode){//出生医学证明编号
                bar = barCodeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(bar)) {
                    showToast(getResources().getString(R.string.bind_bar_code_required_text));
                    return;
                }
            }else{//证件类型
                if (TextUtils.isEmpty(idCardTypeCode)) {
                    showToast(getResources().getString(R.string.person_tip_select_id_card_type));
                    return;
                }
                if (TextUtils.isEmpty(idCard)) {
                    showToast(getResources().getString(R.string.bind_id_card_empty_tip));
                    return;
                }
            }
            // Maps the displayed type to a checker type: 1 for sfz, 2 for either permit, 0 for
            // anything else, including the empty label of barcode mode, which skips the checksum
            // and the mismatch test.
            int type = 0;
            if (getString(R.string.bind_id_card_sfz).equals(idCardTypeText.getText().toString())) {
                type = 1;
            } else if (getString(R.string.bind_id_card_new_permit).equals(idCardTypeText.getText().toString()) ||
                    getString(R.string.bind_id_card_permit).equals(idCardTypeText.getText().toString())) {
                type = 2;
            }
            if (type != 0 && !TextUtils.isEmpty(idCard)) {
                // A fresh BindHelper keeps this check from touching idCardUtil's stored birthday.
                String resultInfo = new BindHelper().checkIdCard(idCard, type);
                if (!TextUtils.isEmpty(resultInfo)) {
                    showToast(getString(R.string.person_tip_input_right_id_card_no));
                    return;
                }
            }

            String phone = phoneEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                showToast(getResources().getString(R.string.bind_phone_number_empty_tip));
                return;
            }
            // The empty case already returned above, so only the format test can fail here.
            if (!TextUtils.isEmpty(phone) && !StringUtils.checkFormat(StringUtils.TYPE_PHONE, phone)) {
                showToast(getResources().getString(R.string.bind_phone_number_invalid_tip));
                return;
            }

            relationCode = relationAdapter.getSelectedCode();
            if (TextUtils.isEmpty(relationCode)) {
                showToast(getString(R.string.bind_tip_relation_with_self));
                return;
            }
            //验证选择的监护人身份
            if (AppDroid.getInstance().showPopupForCode(activity, relationCode))
                return;

            // If the watcher verified a birthday that differs from the birth text, or verified
            // none so the field is null or "", the user must confirm through showContinueDialog;
            // only an equal value starts the search directly.
            if (type != 0 && !TextUtils.isEmpty(idCard) && !TextUtils.equals(birth, verifiedBirthDate)) {//填写的生日与证件号不一致时弹框确认是否继续
                // Both paths pass "" as the idCardTypeCode parameter, the chosen type code as
                // verIdCardTypeCode and a fixed "5" as entryChannel.
                showContinueDialog(name, birth, phone, bar, "", idCard, idCardTypeCode, "5");
            } else {
                //子女列表查询接口
                submitBind(name, birth, phone, bar, "", idCard, idCardTypeCode, "5");
            }
        }else if(i == R.id.rl_self_creation_layout){//自建档案
            // Opens the self-filing screen; no form data is passed along.
            startActivity(new Intent(getActivity(), FilingBySelfPreActivity.class));
        }

    }

    /**
     * 子女信息查询
     */
    private void submitBind(String name, String birth, String phone, String barCode, String idCardTypeCode, String idCard, String verIdCardTypeCode, String entryChannel) {
        // Answers arrive in handleStateMessage as the getSearchPersonListUrl success or failure
        // action.
        showLoadingDialog(getResources().getString(R.string.bind_search_loading), true);
        personLogic.searchPersons(name, birth, phone, barCode, idCardTypeCode, idCard, verIdCardTypeCode, entryChannel);
    }

    /**
     * 显示证件类型选择
     */
    private void showIdCardTypePicker() {
        // The popup is built once with the type list as it stands then; later calls reshow that
        // same popup, so it keeps the list it was built with.
        if (idCardTypePopup == null) {
            idCardTypePopup = PopupUtils.showBottomListPopup(activity, AppDroid.getInstance().dataTypesFirst, idCardEdit, new PopupUtils.ViewSelectListener() {
                @Override
                public void onItemSelect(String itemName, String itemCode, int position) {
                    // Selection sets label and code but does not recheck an ID number already
                    // typed; the watcher runs again only when the text changes.
                    idCardEdit.setEnabled(true);
                    idCardTypeText.setText(itemName);
                    idCardTypeCode = itemCode;
                }
            });
        } else {
            idCardTypePopup.show();
        }
    }

    //错误弹框事件处理
    private void showContinueDialog(String name, String birth, String phone, String barCode, String idCardTypeCode, String idCard, String verIdCardTypeCode, String entryChannel) {
        // Prevents stacking a second dialog, for example from a double tap on submit.
        if (confirmDialog != null) {
            return;
        }

        String errorInfo = getString(R.string.person_tip_input_birth_error);
        confirmDialog = new CommonDialog(activity, R.style.adult_dialog);
        confirmDialog.setContentLayout(R.layout.dialog_exit_layout);

        TextView title = (TextView) confirmDialog.findViewById(R.id.tv_error_title);
        TextView okText = (TextView) confirmDialog.findViewById(R.id.tv_relogin);
        TextView cancelText = (TextView) confirmDialog.findViewById(R.id.tv_cancel);
        title.setText(errorInfo);
        okText.setText("继续");

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
        });
        // Continue dismisses, which nulls confirmDialog, then sends the same arguments captured
        // when the dialog was built.
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                //向服务器发送查询请求

                submitBind(name, birth, phone, barCode, idCardTypeCode, idCard, verIdCardTypeCode, entryChannel);
            }
        });
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                confirmDialog = null;
            }
        });
        confirmDialog.show();

    }

    /**
     * Shows the failure text centred in a one-button dialog; used for search failures.
     */
    private void showCannotPayDialog(String errorInfo) {
        final CommonDialog dialog = new CommonDialog(activity, R.style.adult_dialog);
        dialog.setContentLayout(R.layout.dialog_can_not_pay_layout);

        TextView content = (TextView) dialog.findViewById(R.id.tv_content);
        TextView confirmButton = (TextView) dialog.findViewById(R.id.tv_confirm);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setText(errorInfo);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialog.show();
    }

    /**
     * 处理个人信息查询
     */
    private void handleSearchResult(Message msg) {
        // A null payload on the success action is treated as a failed lookup.
        if (msg.obj == null) {//查询结果为空
            showToast(getString(R.string.tip_get_vaccinee_info_failure));
            return;
        }
        // Unchecked cast: a search success must carry a List of PersonInfoBean.
        List<PersonInfoBean> children = (List<PersonInfoBean>) msg.obj;
        // Exactly one match is bound at once; if that single element is null nothing happens.
        // Several matches let the user pick one; zero shows the server's response_message or a
        // default text.
        if (children.size() == 1) {
            if (children.get(0) != null) {
                //组装bindPerson入参
                personCode = children.get(0).getPersonCode();
                queryPersonByCode(personCode);
            }
        } else if (children.size() > 1) {
            //showChildSelectDialog 选择受种人
            showChildSelectDialog(children, new BasicActivity.PersonInfoListener() {
                @Override
                public void onPersonInfoReceived(PersonInfoBean selectedPerson) {
                    // Uses whatever adapter.getSelectedPerson returned when the dialog's submit
                    // was tapped.
                    personCode = selectedPerson.getPersonCode();
                    queryPersonByCode(personCode);
                }
            });
        } else {//查询结果为空（子女列表）
            String failInfo = getString(R.string.tip_get_vaccinee_info_failure);
            String result = msg.getData().getString("response_message");
            showToast(StringUtils.isEmpty(result) ? failInfo : result);
        }
    }

    /**
     * The parameter shadows the field of the same name; relationCode is the field set during
     * submit.
     */
    private void queryPersonByCode(String personCode) {
        showLoadingDialog(getResources().getString(R.string.bind_loading), true);
        // The result comes back as the getBindPersonUrl success or failure action.
        personLogic.bindPerson(personCode, relationCode, "", "");
    }

    public void showChildSelectDialog(final List<PersonInfoBean> persons, final BasicActivity.PersonInfoListener listener) {

        final CommonDialog dialog = new CommonDialog(activity, R.style.adult_dialog);
        dialog.setContentLayoutSelect(R.layout.dialog_select_child_layout);
        final ChildAdapter adapter;
        RecyclerViewSupportEmpty recyclerView = (RecyclerViewSupportEmpty) dialog.findViewById(R.id.recycler_child);
        ImageView closeImage = (ImageView) dialog.findViewById(R.id.image_close);
        TextView submitView = (TextView) dialog.findViewById(R.id.tv_submit);

        adapter = new ChildAdapter(activity, persons);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The dialog is dismissed whether or not a listener was given.
                if (listener != null) {
                    listener.onPersonInfoReceived(adapter.getSelectedPerson());
                }
            }
        });
        dialog.show();
    }


    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        switch (msg.what) {
            case R.id.getSearchPersonListUrl_action_success:
                handleSearchResult(msg);
                break;
            case R.id.getSearchPersonListUrl_action_failure:
                // Falls back to a default text unless the failure carries a message object, whose
                // toString is shown.
                String info = getString(R.string.tip_vaccinee_info_verify_failure);
                if (msg.obj != null) {
                    info = msg.obj.toString();
                }
                showCannotPayDialog(info);
                break;
            case R.id.getBindPersonUrl_action_success:
                handleBindResult(msg);
                break;
            case R.id.getBindPersonUrl_action_failure:
                handleBindFailure(msg);
                break;
            case R.id.getBaseDataTypeListUrl_action_success:
                // An empty reply leaves the caches unset and runs none of the follow-up steps.
                if (EmptyUtils.isEmpty(msg.obj)) {
                    return;
                }

                // request_type picks the follow-up: "1" caches relations and refreshes them, "2"
                // caches ID types and opens the picker, "3" caches ID types and selects the sfz
                // default; other values do nothing.
                String requestType = msg.getData().getString("request_type");
                if ("1".equals(requestType)) {
                    AppDroid.getInstance().dataTypesSecond = (List<BaseDataTypeBean>) msg.obj;
                    refreshRelations();
                } else if ("2".equals(requestType)) {
                    AppDroid.getInstance().dataTypesFirst = (List<BaseDataTypeBean>) msg.obj;
                    showIdCardTypePicker();
                } else if("3".equals(requestType)){//设置参数
                    AppDroid.getInstance().dataTypesFirst = (List<BaseDataTypeBean>) msg.obj;
                    selectIdCardSfz();
                }
                break;
            case R.id.getBaseDataTypeListUrl_action_failure:
                String failInfo = getString(R.string.common_request_data_error);
                if (msg.obj != null) {
                    failInfo = msg.obj.toString();
                }
                showToast(failInfo);
                break;
        }
    }


    private void handleBindResult(Message msg) {
        // Cast without a null check, so a bind success must carry a BindPersonResultBean.
        BindPersonResultBean bindPersonResultBean = (BindPersonResultBean) msg.obj;
        // Posted before branching, so listeners for event_bus_clear_cache_home_kd_list hear of
        // every successful bind.
        Message msgRefence = Message.obtain();
        msgRefence.what = R.id.event_bus_clear_cache_home_kd_list;
        EventBus.getDefault().post(msgRefence);
        // Any other type shows the server message, or a default, and clears the form for another
        // child.
        if ("1".equals(bindPersonResultBean.getType())) {//type 为 “1” 时提示实名认证
            showAuthenticateDialog();
        } else {
            String defaultInfo = getString(R.string.tip_bind_success);
            String successInfo = msg.getData().getString("response_message");
            showToast(StringUtils.isEmpty(successInfo) ? defaultInfo : msg.getData().getString("response_message"));
            resetForm();
        }
    }

    /**
     * 处理绑定异常分支
     */
    private void handleBindFailure(Message msg) {
        // A failure text containing the bind_person_fail key string gets the dedicated popup; any
        // other becomes a toast through getErrorMessage with a default.
        if (msg.obj != null && msg.obj.toString().contains(getString(R.string.str_bind_person_fail_key_msg))) {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
            popup = PopupUtils.showBindFailPopup(activity);
        } else {
            String errorMsg = getErrorMessage(msg.obj, getString(R.string.tip_bind_failure));
            showToast(errorMsg);
        }
    }

    /**
     * Offered when the bind reply has type "1"; accepting opens ChildrenAuthenticateActivity for
     * the person just bound.
     */
    public void showAuthenticateDialog() {
        final CommonDialog dialog = new CommonDialog(activity, R.style.adult_dialog);
        dialog.setContentLayout(R.layout.dialog_authenticate);

        TextView mid_text = (TextView) dialog.findViewById(R.id.mid_text);
        TextView ok_optionText = (TextView) dialog.findViewById(R.id.tv_ok);
        TextView refuse_optionText = (TextView) dialog.findViewById(R.id.tv_refuse);

        mid_text.setText(R.string.bind_title_dialog1);

        ok_optionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent it = new Intent();
                it.setClass(activity, ChildrenAuthenticateActivity.class);
                it.putExtra("personCode", personCode);
                it.putExtra("TAG", TAG);
                // Request code 1000 is not checked in onActivityResult, which reacts only to the
                // needInit extra.
                startActivityForResult(it, 1000);
            }
        });
        refuse_optionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Declining authentication still clears the form, since the bind itself already
                // succeeded.
                resetForm();
            }
        });

        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any returned Intent with needInit true clears the form, whatever the request or result
        // code.
        boolean needInit = data != null && data.getBooleanExtra("needInit", false);
        if (needInit) {//需要重新初始化界面
            resetForm();
        }
    }

    @Override
    public void onDateSelected(TimePickerView view, int year, int month, int day) {
        // month arrives zero-based and is shifted by one; month and day are zero-padded to two
        // digits, so month 8 and day 3 give "-09-03" after the year.
        String selectedDate = year + "-" + (month + 1 < 10 ? "0" + (month + 1) : (month + 1)) + "-" + (day < 10 ? "0" + day : day);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        long selectedTime = 0;
        long currentTime = 0;
        // If parsing fails both times stay 0, so the future-date check passes and the date is
        // accepted.
        try {
            selectedTime = sdf.parse(selectedDate).getTime();
            currentTime = new Date(System.currentTimeMillis()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The parsed date is midnight of that day, so today passes and only a later date is
        // rejected, emptying the field.
        if (selectedTime > currentTime) {//受种人出生日期无效
            showToast(getResources().getString(R.string.bind_birthday_invalid_tip));
            birthText.setText("");
            return;
        }

        // applyBirthDate runs only on a real change because it wipes the certificate and ID
        // fields; picking the same date again keeps them.
        if (!TextUtils.equals(selectedDate, birthText.getText().toString())) {//如果前后两次选择的日期不同，则重新调整显示内容信息
            applyBirthDate(selectedDate);
        }

        birthText.setText(selectedDate);

    }

    private void applyBirthDate(String newDate) {
        //日期改变，清空出生证明编号和证件号
        idCardTypeLayout.setVisibility(View.VISIBLE);
        idCardLayout.setVisibility(View.VISIBLE);
        barCodeEdit.setText("");
        idCardEdit.setText("");

        // The birth date alone decides the mode: barcode mode shows the certificate field, hides
        // the required dots on ID type and number, and clears and disables the ID inputs;
        // otherwise ID types are loaded and sfz selected.
        useBarCode = StringUtils.isBarCodeRequired(newDate);
        codeLayout.setVisibility(useBarCode ? View.VISIBLE : View.GONE);
        idCardTypeDot.setVisibility(useBarCode ? View.INVISIBLE : View.VISIBLE);
        idCardDot.setVisibility(useBarCode ? View.INVISIBLE : View.VISIBLE);
        if (!useBarCode) {//无需出生证明编号，加载证件类型
            loadIdCardTypes();
        } else {//需填写出生证明编号，证件类型置空，禁止证件编号输入
            idCardEdit.setEnabled(false);
            idCardTypeText.setText("");
            idCardTypeCode = null;
        }

    }

    /*
     * 重新初始化界面
     * */
    private void resetForm() {

        // Returns the form to its state before a birth date is chosen: certificate and ID sections
        // hidden, ID input disabled, relation selection cleared.
        nameEdit.setText("");
        nameEdit.clearFocus();

        birthText.setText("");
        birthText.clearFocus();

        codeLayout.setVisibility(View.GONE);
        idCardTypeLayout.setVisibility(View.GONE);
        idCardTypeText.setText("");
        idCardLayout.setVisibility(View.GONE);
        idCardEdit.setText("");
        idCardEdit.clearFocus();
        idCardEdit.setEnabled(false);

        phoneEdit.setText("");
        phoneEdit.clearFocus();
        relationAdapter.setSelectedCode("");
        relationAdapter.notifyDataSetChanged();

        // Codes become "" rather than null; TextUtils.isEmpty treats both alike, so submit demands
        // fresh choices, and "" never equals a non-empty birth text. useBarCode is left as is, but
        // with the birth text emptied any next date differs and applyBirthDate sets it again.
        idCardTypeCode = "";
        verifiedBirthDate = "";
        relationCode = "";
        personCode = "";
    }
}
