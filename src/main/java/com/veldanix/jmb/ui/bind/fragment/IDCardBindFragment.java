/*
 * Collects an ID card number, its document type, a name and a relation, validates them, and
 * searches for a matching person through PersonLogic, whose replies arrive as messages in
 * handleMessage. The relation list and the ID type list are cached on the AppDroid singleton, and
 * each is queried only when its cache is null or empty. Search and bind results are handed to the
 * host BindSubmitActivity. The activity result for request 1003 supplies dataId and orderType and
 * triggers submitBind, while request 1001 fills the number and name from a scan.
 */
package com.veldanix.jmb.ui.bind.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.veldanix.cid_ocr_library.autoserviceimpl.IdCardServiceManager;
import com.veldanix.idcard_library.model.ScanCidResultInfo;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.permissions.PermissionHelper;
import com.veldanix.jmb.framework.ui.base.NetHandlerFragment;
import com.veldanix.jmb.logic.person.PersonLogic;
import com.veldanix.jmb.logic.person.model.BaseDataTypeBean;
import com.veldanix.jmb.ui.bind.BindSubmitActivity;
import com.veldanix.jmb.ui.bind.view.BottomListPopup;
import com.veldanix.jmb.ui.bind.view.RelationAdapter;
import com.veldanix.jmb.utils.BindHelper;
import com.veldanix.jmb.utils.EmptyUtils;
import com.veldanix.jmb.utils.PopupUtils;

import java.util.List;

public class IDCardBindFragment extends NetHandlerFragment implements View.OnClickListener, PermissionHelper.PermissionCallback {
    public static final String TAG = "IDCardBindFragment";

    private TextView idCardTypeView;
    private LinearLayout phoneLayout;
    private EditText phoneEdit;
    private View phoneLine;
    private TextView relationTitle;
    private RecyclerView relationRecycler;
    private View relationLine;
    private EditText nameEdit;
    private EditText idCardEdit;
    /**
     * Copied from the relation adapter at submit time and reused by submitBind, so a bind sends
     * the relation that was selected when the search was submitted.
     */
    private String relationCode;
    /**
     * Code of the chosen document type, set by selectDefaultIdCardType or a popup pick and sent to
     * searchPersons; it stays unset if the cached type list has no entry named like the default
     * label and nothing was picked.
     */
    private String typeCode;
    private PersonLogic personLogic;
    private RelationAdapter relationAdapter;
    private BottomListPopup typePopup;
    private PermissionHelper permissionHelper;
    /**
     * dataId and orderType come only from the request-1003 activity result and are passed to
     * bindPerson; both are null until that result arrives.
     */
    private String dataId;
    private String orderType;
    private BindSubmitActivity bindActivity;

    public IDCardBindFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method that creates a new instance of this fragment.
     *
     * @return A new instance of fragment IDCardBindFragment.
     */
    public static IDCardBindFragment newInstance() {
        IDCardBindFragment fragment = new IDCardBindFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BindSubmitActivity, or this cast throws ClassCastException; the
        // reference forwards search and bind results and supplies personCode.
        bindActivity = (BindSubmitActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflateView(inflater, container, R.layout.fragment_id_card_bind, this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initViews must run first, since initData and the replies it triggers use the views
        // looked up there.
        initViews();
        initData();
    }

    @Override
    protected void initLogic() {
        super.initLogic();
        personLogic = new PersonLogic();
        // Registered against this fragment's handler and lifecycle; handleMessage below switches
        // on the result ids of these calls.
        personLogic.register(getHandler(), getLifecycle());
    }

    private void initViews(){
        TextView scanView = rootView.findViewById(R.id.text_id_card_scan);
        idCardTypeView = rootView.findViewById(R.id.tv_id_card_type);
        idCardEdit = rootView.findViewById(R.id.ed_id_card);
        // Caps the number at 18 characters and upper-cases letters as they are typed, so a
        // trailing x is stored as X; the format check itself happens on submit.
        idCardEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18), new InputFilter.AllCaps()});
        nameEdit = rootView.findViewById(R.id.ed_name);
        phoneLayout = rootView.findViewById(R.id.ll_phone_number_layout);
        phoneEdit = rootView.findViewById(R.id.ed_phone_number);
        phoneLine = rootView.findViewById(R.id.line_phone);
        relationTitle = rootView.findViewById(R.id.text_relation_title);
        relationRecycler = rootView.findViewById(R.id.recycler_relation);
        relationLine = rootView.findViewById(R.id.line_relation);
        TextView submitView = rootView.findViewById(R.id.tv_submit);


        idCardTypeView.setOnClickListener(this);
        submitView.setOnClickListener(this);
    }

    private void initData() {
        relationTitle.setVisibility(View.VISIBLE);
        relationRecycler.setVisibility(View.VISIBLE);
        relationLine.setVisibility(View.VISIBLE);
        // initRelationList has to run before loadBaseData, because a cached relation list goes
        // straight to refreshRelationList, which uses relationAdapter.
        initRelationList();
        loadBaseData();
    }

    // 关系list
    private void initRelationList() {
        relationAdapter = new RelationAdapter(getActivity());
        FlexboxLayoutManager manager = new FlexboxLayoutManager(getActivity(), FlexDirection.ROW);
        manager.setJustifyContent(JustifyContent.FLEX_START);
        manager.setAlignItems(AlignItems.CENTER);
        relationRecycler.setLayoutManager(manager);
        relationRecycler.setAdapter(relationAdapter);
    }

    /**
     * Each list is applied at once when cached and queried otherwise. Only the relation query
     * shows the loading view here. The third argument of each query matches a request_type value
     * that handleMessage branches on.
     */
    private void loadBaseData() {
        // 加载关系
        if (AppDroid.getInstance().dataTypesSecond == null || AppDroid.getInstance().dataTypesSecond.size() == 0) {
            showLoading(getString(R.string.loading_text));
            personLogic.queryBaseDataTypesByRequest("13", "0", "1");
        } else {
            refreshRelationList();
        }
        // 加载证件类型
        if (AppDroid.getInstance().dataTypesFirst == null || AppDroid.getInstance().dataTypesFirst.size() == 0) {
            personLogic.queryBaseDataTypesByRequest("15", "0", "3");
        } else {
            selectDefaultIdCardType();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_id_card_type:
                // A tap before the type list is cached fetches it first; the reply with
                // request_type "2" caches it and then opens the popup.
                if (AppDroid.getInstance().dataTypesFirst == null
                        || AppDroid.getInstance().dataTypesFirst.size() == 0) {
                        showLoading(getString(R.string.loading_text));
                    personLogic.queryBaseDataTypesByRequest("15", "0", "2");
                } else {
                    showTypePopup();
                }
                break;
            case R.id.tv_submit:
                // Checks run in a fixed order and stop at the first failure: number present,
                // number format for known types, name present, relation chosen, then the
                // relation-code popup gate.
                String idCard = idCardEdit.getText().toString().trim();
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(idCard)) {
                    showToast(getResources().getString(R.string.bind_id_card_empty_tip));
                    return;
                }

                // certListType picks the format rule for checkIdCard from the displayed type
                // label: 1 for the sfz label, 2 for either permit label, and 0 for any other type,
                // which skips the format check. A non-empty string from checkIdCard means the
                // number is rejected.
                int certListType = 0;
                if(getString(R.string.bind_id_card_sfz).equals(idCardTypeView.getText().toString())){
                    certListType = 1;
                }else if(getString(R.string.bind_id_card_new_permit).equals(idCardTypeView.getText().toString())||getString(R.string.bind_id_card_permit).equals(idCardTypeView.getText().toString())){
                    certListType= 2;
                }
                if(certListType != 0  && !TextUtils.isEmpty(new BindHelper().checkIdCard(idCard,certListType))){
                    showToast(getString(R.string.person_tip_input_right_id_card_no));
                    return;
                }

                if (TextUtils.isEmpty(name)) {
                    showToast(getResources().getString(R.string.bind_name_empty_tip));
                    return;
                }
                // With no chip tapped, the adapter returns null and the relation toast is shown.
                if (relationAdapter != null)
                    relationCode = relationAdapter.getSelectedCode();
                if (TextUtils.isEmpty(relationCode)) {
                    showToast(getString(R.string.bind_tip_relation_with_self));
                    return;
                }
                // If showPopupForCode returns true for this relation code, the search is not
                // started.
                if(AppDroid.getInstance().showPopupForCode(getActivity(),relationCode))return;
                showLoadingDialog(getResources().getString(R.string.bind_search_loading), true);
                // The reply arrives as the getSearchPersonListUrl success message and is passed to
                // the host together with this fragment.
                personLogic.searchPersons(name, "", "", "", "", idCard, typeCode, "4");
                break;
        }
    }

    private void refreshRelationList() {
        // Feeds the cached relation list to the adapter and hides any loading view shown for the
        // query.
        relationAdapter.setItems(AppDroid.getInstance().dataTypesSecond);
        relationAdapter.notifyDataSetChanged();
        hideLoadingView();
    }

    private void showTypePopup() {
        // The popup is built once from the list at first call; later calls reshow it, so a
        // refreshed dataTypesFirst is not picked up.
        if (typePopup == null) {
            this.typePopup = PopupUtils.showSelectPopup(getActivity(), AppDroid.getInstance().dataTypesFirst, idCardEdit, new PopupUtils.ViewSelectListener() {
                @Override
                public void onItemSelect(String text, String code, int position) {
                    // The picked text becomes the type label, which the submit check later
                    // compares against the string resources to choose certListType; the input mode
                    // follows whether the sfz label was picked.
                    idCardTypeView.setText(text);
                    typeCode = code;
                    PopupUtils.setIdCardInput(idCardEdit, getString(R.string.bind_id_card_sfz).equals(text));
                }
            });
        } else {
            typePopup.show();
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case R.id.getBaseDataTypeListUrl_action_success:
                // An empty result hides the loading indicator and is otherwise ignored, without
                // showing a message.
                if (EmptyUtils.isEmpty(msg.obj)) {
                    hideLoadingView();
                    return;
                }
                // request_type tells which query this reply answers: "1" is the relation list, "2"
                // is the type list fetched from a tap so the popup opens, and "3" is the type list
                // fetched at startup so the default type is selected.
                String requestType = msg.getData().getString("request_type");
                if ("1".equals(requestType)) {
                    AppDroid.getInstance().dataTypesSecond = (List<BaseDataTypeBean>) msg.obj;
                    refreshRelationList();
                } else if ("2".equals(requestType)) {
                    AppDroid.getInstance().dataTypesFirst = (List<BaseDataTypeBean>) msg.obj;
                    hideLoadingView();
                    showTypePopup();
                } else if ("3".equals(requestType)) {
                    AppDroid.getInstance().dataTypesFirst = (List<BaseDataTypeBean>) msg.obj;
                    selectDefaultIdCardType();
                }
                break;
            case R.id.getBaseDataTypeListUrl_action_failure:
                hideLoadingView();
                String errMsg = getString(R.string.common_request_data_error);
                // The failure payload, when present, replaces the generic error text.
                if (msg.obj != null) {
                    errMsg = msg.obj.toString();
                }
                showToast(errMsg);
                break;
            case R.id.getBindPersonUrl_action_success: // 个人档案绑定结果
                bindActivity.handleBindResult(msg);
                break;
            case R.id.getBindPersonUrl_action_failure:
                bindActivity.handleBindFailure(msg);
                break;
            case R.id.getSearchPersonListUrl_action_success:
                // The host decides what to do with the search result and receives this fragment as
                // well.
                bindActivity.handleVaccineeInfo(this, msg);
                break;
            case R.id.getSearchPersonListUrl_action_failure:
                String failureMsg = getString(R.string.tip_vaccinee_info_verify_failure);
                if(msg.obj != null) failureMsg = msg.obj.toString();
                showTipDialog(getActivity(), failureMsg);
                break;
        }
    }

    private void selectDefaultIdCardType() {
        // The label and input mode are set to the sfz type unconditionally, and typeCode comes
        // from the first cached entry whose name equals that label. For a cache of [sfz label →
        // code A, permit label → code B], typeCode becomes A; with no match, typeCode keeps its
        // previous value.
        PopupUtils.setIdCardInput(idCardEdit, true);
        idCardTypeView.setText(getString(R.string.bind_id_card_sfz));
        if (AppDroid.getInstance().dataTypesFirst != null && AppDroid.getInstance().dataTypesFirst.size() > 0) {
            for (BaseDataTypeBean dataType : AppDroid.getInstance().dataTypesFirst) {
                if (dataType.getName().equals(getString(R.string.bind_id_card_sfz))) {
                    typeCode = dataType.getCode();
                    break;
                }
            }
        }
    }

    public void fillScanResult(ScanCidResultInfo resultInfo) {
        // Resets the type to the default before writing the scanned number and name, so the
        // default format rule applies on submit.
        selectDefaultIdCardType();
        idCardEdit.setText(resultInfo.getCardNumber());
        nameEdit.setText(resultInfo.getName());
    }

    @Override
    public void onDenied() {
    }

    @Override
    public void onGranted() {
        // Request code 1001 is the case onActivityResult handles to fill the scanned fields.
        IdCardServiceManager.getInstance().startIdCardService(
                this, 1001);
    }

    public void submitBind() {
        showLoadingDialog(getResources().getString(R.string.bind_loading), true);
        // Uses the relationCode saved at the last submit, the dataId and orderType just received,
        // and the host's personCode.
        personLogic.bindPerson(bindActivity.personCode, relationCode, orderType, dataId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001: // 身份证扫描结果
                // A cancelled scan or missing data leaves the fields unchanged.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ScanCidResultInfo resultInfo = (ScanCidResultInfo) data
                            .getSerializableExtra("ScanCidResultInfo");
                    fillScanResult(resultInfo);
                }
                break;
            case 1003: // 选择绑定档案
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Both extras are stored before submitBind reads them.
                    dataId = data.getStringExtra("dataId");
                    orderType = data.getStringExtra("orderType");
                    submitBind();
                }
                break;
        }
    }
    @Override
    public void onUserVisible() {

    }

    @Override
    public void onUserInvisible() {

    }
}
