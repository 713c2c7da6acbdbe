/*
 * Shows the adult vaccinee list from which the user picks people to book, and drives the search,
 * add and pre-booking check around it. Every request goes through the host
 * AdultVaccineListActivity's adultLogic, and results come back to handleMessage, which routes on
 * the LogicResult data type and request tag; the host forwards failures to onLoadFail and
 * handleQueryResult. Selection lives in two parallel structures, selectedAdults (the objects) and
 * checkedStates (list position to checked), and both are rebuilt whenever the list reloads.
 * onActivityCreated must bind views, read the intent and attach listeners before onResume fires
 * the first list request.
 */
package com.veldanix.jmb.ui.adult.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.exidcard.IdCardCaptureActivity;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.IdCardValidator;
import com.veldanix.jmb.utils.DensityUtil2;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.adult.model.AdultInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.adult.model.HasBespeakInfo;
import com.veldanix.jmb.ui.adult.ui.AdultVaccineListActivity;
import com.veldanix.jmb.ui.adult.ui.SelectYdMzActivity;
import com.veldanix.jmb.ui.adult.ui.view.AdultListAdapter;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.main.dxdz.view.MyListView;
import com.veldanix.jmb.ui.znqa.view.BottomPopupWindow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 成人受种者列表，用于选择登记预订的受种者
 */
public class AdultListFragment extends BasicFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "AdultListFragment";

    /**
     * Tag passed to queryBactChildren; handleMessage matches the returned request tag against it
     * to treat the data as the full list.
     */
    public static final String REQUEST_TYPE_ALL_ADULT = "request_type_all_adult";

    /**
     * Tag for the add request sent from the result popup; when that result arrives the fragment
     * shows a toast and reloads the whole list.
     */
    public static final String REQUEST_TYPE_ADD_ADULT = "request_type_add_adult";

    /**
     * Request code for the ID card capture screen; onActivityResult fills the search box only when
     * both this code and RESULT_OK match.
     */
    private static final int REQUEST_CODE_SCAN = 1000;

    /**
     * 受种者列表适配器
     */
    private AdultListAdapter listAdapter;

    /**
     * 搜索身份证框界面
     */
    private AdultDialog searchDialog;

    /**
     * The views from here to cancelButton belong to the search dialog and are looked up again each
     * time showSearchDialog builds a new dialog, so they always point at the latest one.
     */
    private ImageView scanIdCardButton;

    private EditText idCardEdit;

    private TextView searchButton;

    private TextView cancelButton;

    /**
     * The click handler treats any non-empty string returned by validate as a rejected number.
     */
    private IdCardValidator idCardValidator;

    private MyListView vaccineListView;

    private LinearLayout emptyLayout;

    private LinearLayout orderLayout;

    private ImageView orderButton;

    private LinearLayout ydNextLayout;

    private TextView ydNextButton;

    /**
     * Container for the empty-state add button; showAddButton replaces its child at index 2 with a
     * freshly made image.
     */
    private LinearLayout insertLayout;

    /**
     * Non-null only while a result popup exists, because the popup's own dismiss listener sets it
     * back to null; dismissListener reads it to decide whether to restore the empty state.
     */
    private BottomPopupWindow popupWindow;

    /**
     * Host activity, cast in initData; its adultLogic sends every request, and its right button is
     * enabled or disabled from the selection.
     */
    private AdultVaccineListActivity vaccineListActivity;

    /**
     * Non-null while the blocking message dialog exists, so showForceExitDialog shows only one
     * message at a time.
     */
    public AdultDialog forceExitDialog;

    /**
     * 全部受种者列表
     */
    private List<AdultInfo> adultList;

    /**
     * 已选数据列表
     */
    private List<AdultInfo> selectedAdults = new ArrayList<AdultInfo>();

    /**
     * 勾选项存取
     */
    private SparseBooleanArray checkedStates = new SparseBooleanArray();

    /**
     * 选中疫苗接种人code(多选)
     */
    private String selectedCodes = "";

    /**
     * 页面传过来的接种者code
     */
    private String adultCode = "";

    /**
     * 页面传过来疫苗类型type
     */
    private String bactId = "";

    /**
     * 创建后为 true，暂停后为 false
     */
    public boolean isActive = false;

    /**
     * 弹出框消失dismiss监听
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface di) {
            // Clearing the field lets the double-tap guard in showSearchDialog build a new dialog
            // next time.
            searchDialog = null;
            vaccineListActivity.onDialogDismissed();
            // The empty state is restored here only when no result popup is up; otherwise the
            // popup's dismiss listener restores it later.
            if (popupWindow == null || (popupWindow != null && !popupWindow.getPopupWindow().isShowing())) {
                if (adultList == null || adultList.size() == 0) {
                    insertLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * 点击事件监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel: // 关闭框
                    // searchDialog is non-null here, since these buttons exist only inside it.
                    searchDialog.dismiss();
                    break;
                case R.id.tv_search: // 查询
                    String idCardNo;
                    idCardNo = idCardEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(idCardNo)) {
                        showToast("请输入身份证号码");
                        return;
                    }
                    // 身份证号不合法
                    String result = idCardValidator.validate(idCardNo);
                    // Both checks stop before any request, so no loading indicator is left showing
                    // on bad input.
                    if (!TextUtils.isEmpty(result)) {
                        showToast("请输入有效的身份证号！");
                        return;
                    }
                    showLoading("正在搜索");
                    // The outcome arrives in handleMessage, which shows the popup for a found
                    // adult, or in handleQueryResult when the result code is "2".
                    vaccineListActivity.adultLogic.submitChildCertificate(idCardNo, null, null, null, "1001");
                    break;
                case R.id.img_idcard_scan: // 身份证扫描
                    Intent intent = new Intent(getActivity(), IdCardCaptureActivity.class);
                    // The scanned number comes back in onActivityResult, which writes it into the
                    // edit box.
                    startActivityForResult(intent, REQUEST_CODE_SCAN);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the first list load after creation preselect the adult whose code came in the
        // intent.
        isActive = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflateRootView is inherited from BasicFragment and sets the rootView that initViews
        // searches.
        return inflateRootView(inflater, container, R.layout.fragment_adult_list_layout, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must exist before initData sets the adapter on the list, and buttons before
        // setListeners attaches to them.
        initViews();
        initData();
        setListeners();
    }

    private void initViews() {
        vaccineListView = (MyListView) rootView.findViewById(R.id.lv_adult_vaccine_list);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty_view);
        emptyLayout.setBackgroundColor(getResources().getColor(R.color.white));
        insertLayout = (LinearLayout) rootView.findViewById(R.id.insert_ll);
        orderLayout = (LinearLayout) rootView.findViewById(R.id.ll_adult_order_view);
        orderButton = (ImageView) rootView.findViewById(R.id.adult_order_btn);
        ydNextLayout = (LinearLayout) rootView.findViewById(R.id.ll_yd_next_view);
        ydNextButton = (TextView) rootView.findViewById(R.id.tv_yd_next_btn);
    }

    private void initData() {
        idCardValidator = new IdCardValidator();
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        vaccineListActivity = (AdultVaccineListActivity)activity;
        // If the extra is missing this is null, and TextUtils.equals in handleMessage then matches
        // only a null child code.
        adultCode = vaccineListActivity.getIntent().getStringExtra("adultCode");
        listAdapter = new AdultListAdapter(activity, adultCode);
        vaccineListView.setAdapter(listAdapter);
        // Sent with every list query and pre-booking check.
        bactId = vaccineListActivity.getIntent().getStringExtra("bact_id");
    }

    private void setListeners() {
        // The fragment itself handles these clicks through the onClick override below.
        orderButton.setOnClickListener(this);
        ydNextButton.setOnClickListener(this);
        vaccineListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then this switch adds the fragment's own cases.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.adult_order_btn:
                showSearchDialog();
                break;
            case R.id.loading_view:
                // A loading-view tap reloads the list and then also runs the selection check
                // below, which with nothing selected ends in the prompt toast.
                requestAllAdults();
                // fall through
            case R.id.tv_yd_next_btn:
                String codes = getSelectedCodes();
                // getSelectedCodes returns null for an empty selection, which isEmpty also covers.
                if (TextUtils.isEmpty(codes)) {
                    showToast("请先选择登记预订受种者");
                    return;
                }
                showLoading("正在检查用户状态");
                // The answer arrives in handleMessage as an AdultModelObjectBaseInfo and decides
                // between the message dialog and SelectYdMzActivity.
                vaccineListActivity.adultLogic.queryChildBactRecord(codes, bactId);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up adults registered on another screen; handleMessage
        // then maps the existing selection onto the new list.
        requestAllAdults();
    }

    /**
     * 发请求查询所有成人接种信息
     */
    private void requestAllAdults() {
        // loadingView comes from the base class; the indicator is shown only when it is hidden.
        if (loadingView != null && loadingView.getVisibility() == View.GONE) {
            showLoading("正在获取数据");
        }
        vaccineListActivity.adultLogic.queryBactChildren("0", bactId, REQUEST_TYPE_ALL_ADULT);
    }

    /**
     * Joins the selected child codes in selection order and cuts the trailing comma, e.g. codes A1
     * and B2 give "A1,B2"; returns null when nothing is selected, and also overwrites the
     * selectedCodes field.
     */
    public String getSelectedCodes() {
        selectedCodes = "";
        if (selectedAdults.size() > 0) {
            for (AdultInfo adultInfo : selectedAdults) {
                selectedCodes += adultInfo.getChild_code() + ",";
            }
            return selectedCodes.substring(0, selectedCodes.length() - 1);
        } else {
            return null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on the adapter storing its ViewHolder as the row tag and the row's AdultInfo as
        // the tag of infoView.
        AdultListAdapter.ViewHolder holder = (AdultListAdapter.ViewHolder)view.getTag();
        AdultInfo ps = (AdultInfo)holder.infoView.getTag();
        CheckBox checkBox = holder.checkBox;
        // A disabled box is not toggled, so the state read next is whatever was stored before, or
        // false for a position never stored.
        if (checkBox.isEnabled()) {  //  可点击
            checkBox.toggle();
            checkedStates.put(position, checkBox.isChecked());
        }
        boolean isChecked = checkedStates.get(position);
        // Adding checks for duplicates with equals, but removal matches by child code, so every
        // entry with the unticked code is dropped.
        if (isChecked && !selectedAdults.contains(ps)) { // 选中，但却未加入选中列表
            selectedAdults.add(ps);
        } else if (!isChecked) { // checked = false
            Iterator<AdultInfo> it = selectedAdults.iterator();
            while (it.hasNext()) {
                AdultInfo psTmp = it.next();
                if (TextUtils.equals(psTmp.getChild_code(), ps.getChild_code())) { // 从选中列表中移除
                    it.remove();
                }
            }
        }
        listAdapter.refresh(false);
        if (selectedAdults.size() > 0) {
            // The host's right button is enabled only while at least one adult is selected.
            vaccineListActivity.getRightButton().setEnabled(true);
        } else {
            vaccineListActivity.getRightButton().setEnabled(false);
        }
    }

    /**
     * 使用自定义dialog显示搜索身份证框
     */
    private void showSearchDialog() {
        if (searchDialog != null) // 防止二次点击
            return;
        // Hides the empty views while the dialog is open; this has an effect only when the list is
        // empty.
        setEmptyViewVisible(false);
        searchDialog = new AdultDialog(activity, R.style.adult_dialog);
        searchDialog.setContentLayout(R.layout.dialog_search_adult_layout);
        scanIdCardButton = (ImageView)searchDialog.findViewById(R.id.img_idcard_scan);
        idCardEdit = (EditText) searchDialog.findViewById(R.id.ed_adult_idcard);
        searchButton = (TextView) searchDialog.findViewById(R.id.tv_search);
        cancelButton = (TextView) searchDialog.findViewById(R.id.tv_cancel);
        scanIdCardButton.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        // The dismiss listener clears searchDialog and brings the empty state back.
        searchDialog.setOnDismissListener(dismissListener);
        searchDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String idcard_num = data.getStringExtra("idcard_scan_result");
                // idCardEdit here is the field from the most recent search dialog, the one whose
                // scan button started the capture.
                idCardEdit.setText(idcard_num);
            }
        }
    }

    /**
     * 居中显示查询结果的 预订消息 popup_window
     */
    private void showResultPopup(final AdultInfo adult) {
        // Single-argument variant used for ID search results from handleMessage; the popup's
        // height is the screen height plus the status bar, so it covers the whole window.
        setEmptyViewVisible(false);
        View toBespeakView = View.inflate(getActivity(), R.layout.fragment_adult_list_popupwindow_layout, null);
        popupWindow = new BottomPopupWindow(getActivity(), toBespeakView, ViewGroup.LayoutParams.FILL_PARENT,
                AppDroid.getInstance().screenHeight + DensityUtil2.getStatusBarHeight(getActivity()));
        final LinearLayout resultLayout = (LinearLayout) toBespeakView.findViewById(R.id.ll_result_view);
        final LinearLayout noResultLayout = (LinearLayout) toBespeakView.findViewById(R.id.ll_no_result_view);
        TextView nameView = (TextView)toBespeakView.findViewById(R.id.tv_name);
        ImageView idCardView = (ImageView)toBespeakView.findViewById(R.id.tv_idcard);
        TextView addButton = (TextView)toBespeakView.findViewById(R.id.tv_add);
        // With no adult the no-result layout shows and the button becomes a register button;
        // otherwise it adds the found adult.
        if (adult == null) {
            resultLayout.setVisibility(View.GONE);
            noResultLayout.setVisibility(View.VISIBLE);
            addButton.setBackgroundResource(R.drawable.icon_dj_adult);
        } else {
            nameView.setText(adult.getChild_name());
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Which branch runs depends on the layout visibility fixed when the popup was
                // built.
                if (noResultLayout.getVisibility() == View.VISIBLE) {
                    Intent i = new Intent(getActivity(), AdultVaccineListActivity.class);
                    i.putExtra("TAG", "AdultDjFragment");
                    startActivity(i);
                } else {
                    showLoading("正在添加");
                    // The response comes back tagged REQUEST_TYPE_ADD_ADULT, which toasts and
                    // reloads the list.
                    vaccineListActivity.adultLogic.queryChildRecordsByType(adult.getChild_code(), REQUEST_TYPE_ADD_ADULT);
                }
            }
        });
        popupWindow.setAnimationStyle(R.style.centerDialogWindowAnim);
        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Attached after showing; it restores the empty state and clears popupWindow, which
        // dismissListener checks.
        popupWindow.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setEmptyViewVisible(true);
                popupWindow = null;
            }
        });
    }

    /**
     * 居中显示查询结果的 预订消息 popup_window
     */
    private void showResultPopup(final AdultInfo adult, final String adultIdCard) {
        // Two-argument variant used by handleQueryResult when no adult matches; the registration
        // screen also gets the searched number and a type extra.
        setEmptyViewVisible(false);
        View toBespeakView = View.inflate(getActivity(), R.layout.fragment_adult_list_popupwindow_layout, null);
        popupWindow = new BottomPopupWindow(getActivity(), toBespeakView, ViewGroup.LayoutParams.FILL_PARENT,
                AppDroid.getInstance().screenHeight + DensityUtil2.getStatusBarHeight(getActivity()));
        final LinearLayout resultLayout = (LinearLayout) toBespeakView.findViewById(R.id.ll_result_view);
        final LinearLayout noResultLayout = (LinearLayout) toBespeakView.findViewById(R.id.ll_no_result_view);
        TextView nameView = (TextView)toBespeakView.findViewById(R.id.tv_name);
        ImageView idCardView = (ImageView)toBespeakView.findViewById(R.id.tv_idcard);
        TextView addButton = (TextView)toBespeakView.findViewById(R.id.tv_add);
        if (adult == null) {
            resultLayout.setVisibility(View.GONE);
            noResultLayout.setVisibility(View.VISIBLE);
            addButton.setBackgroundResource(R.drawable.icon_dj_adult);
        } else {
            nameView.setText(adult.getChild_name());
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (noResultLayout.getVisibility() == View.VISIBLE) {
                    Intent i = new Intent(getActivity(), AdultVaccineListActivity.class);
                    // adultIdCard is the request tag of the failed query, forwarded here as the ID
                    // card number.
                    i.putExtra("adultIdCard", adultIdCard);
                    i.putExtra("adultType", "1002");
                    i.putExtra("TAG", "AdultDjFragment");
                    startActivity(i);
                } else {
                    showLoading("正在添加");
                    vaccineListActivity.adultLogic.queryChildRecordsByType(adult.getChild_code(), REQUEST_TYPE_ADD_ADULT);
                }
            }
        });
        popupWindow.setAnimationStyle(R.style.centerDialogWindowAnim);
        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        popupWindow.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setEmptyViewVisible(true);
                popupWindow = null;
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Messages without a payload are ignored.
        if (msg.obj != null) {
            LogicResult result = (LogicResult) msg.obj;
            String requestType = result.getRequestTag();
            Object obj = result.getData();
            // Results are routed first by data type, then by request tag.
            if (obj instanceof AdultModelBaseInfo) { // 受种者列表相关结果
                AdultModelBaseInfo modelAdultInfo = (AdultModelBaseInfo) obj;
                if (REQUEST_TYPE_ALL_ADULT.equals(requestType)) {
                    // checkedStates is cleared because its positions refer to the previous list.
                    adultList = modelAdultInfo.getData();
                    checkedStates.clear();
                    // Iterates an empty list when the data is null, so a missing list skips this
                    // loop.
                    for (AdultInfo adultInfo : adultList != null ? adultList : new ArrayList<AdultInfo>()) {
                        if (TextUtils.equals(adultCode, adultInfo.getChild_code())) {
                            // isActive stays true only from onCreate until the first onPause, so
                            // later reloads never re-add the passed-in adult.
                            if (isActive) { // 页面创建后首次加载时预选传入的接种者
                                selectedAdults.add(adultInfo);
                                // indexOf uses equals and finds the adult's position in the new
                                // list.
                                checkedStates.put(adultList.indexOf(adultInfo), true);
                            }
                            break;
                        }
                    }
                    // An empty list shows the empty view and the add button and hides the order
                    // and next controls.
                    if (adultList == null || adultList.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        orderLayout.setVisibility(View.GONE);
                        showAddButton();
                        ydNextLayout.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        orderLayout.setVisibility(View.VISIBLE);
                        ydNextLayout.setVisibility(View.VISIBLE);
                    }

                    // Maps the selection onto the new list by child code; entries with a non-empty
                    // showMsg are not re-ticked and drop out. Example: B was selected and the new
                    // list is [A, B] with B's showMsg empty, giving checkedStates {1: true} and
                    // selectedAdults [new B].
                    if (selectedAdults.size() > 0 && adultList != null && adultList.size() > 0) {
                        checkedStates.clear();
                        for (int i = 0; i < adultList.size(); i ++) {
                            for (AdultInfo selected : selectedAdults) {
                                if (selected.getChild_code().equals(adultList.get(i).getChild_code())) {
                                    if (TextUtils.isEmpty(adultList.get(i).getShowMsg())) {
                                        checkedStates.put(i, true);
                                    }
                                    break;
                                }
                            }
                        }
                        // Rebuilding from the new list's objects keeps the equals check in
                        // onItemClick comparing against current items.
                        selectedAdults.clear();
                        for (int i = 0; i < checkedStates.size(); i ++) {
                            int key = checkedStates.keyAt(i);
                            // keyAt yields the list position, so get(key) reads that position's
                            // checked flag.
                            if (checkedStates.get(key)) {
                                selectedAdults.add(adultList.get(key));
                            }
                        }
                    }
                    // The adapter also receives isActive with the data and check states.
                    listAdapter.setData(adultList, checkedStates, isActive);
                } else if (REQUEST_TYPE_ADD_ADULT.equals(requestType)) { // 添加
                    // A server message takes precedence over the default success text; the reload
                    // then shows the new adult.
                    if (!TextUtils.isEmpty(modelAdultInfo.getMessage())) {
                        showToast(modelAdultInfo.getMessage());
                    } else {
                        showToast("添加成功");
                    }
                    requestAllAdults();
                } else { // 按身份证号搜索
                    // Any other tag is treated as an ID search; only the first result is used, and
                    // an empty or null list gives the no-result popup.
                    AdultInfo adult = null;
                    List<AdultInfo> results = modelAdultInfo.getData();
                    if (results != null && results.size() > 0) {
                        adult = results.get(0);
                    }
                    if (null != searchDialog && searchDialog.isShowing()) {
                        searchDialog.dismiss();
                    }
                    // 显示查询结果
                    showResultPopup(adult);
                }
            } else if (obj instanceof AdultModelObjectBaseInfo) { // 查询用户是否已预订
                HasBespeakInfo bespeakInfo = null;
                AdultModelObjectBaseInfo objectInfo = (AdultModelObjectBaseInfo)obj;
                // Missing data ends in an error toast and no navigation.
                if (objectInfo.getData() != null) {
                    bespeakInfo = (HasBespeakInfo)objectInfo.getData();
                }
                if (bespeakInfo == null) {
                    showToast("数据访问有误，请重试");
                    return;
                }
                Intent i = vaccineListActivity.getIntent();
                // A non-empty message reloads the list and shows the blocking dialog; an empty one
                // continues to the next screen.
                if (!TextUtils.isEmpty(bespeakInfo.getMsg())) {
                    requestAllAdults();
                    showForceExitDialog(bespeakInfo.getMsg());
                } else {
                    // Reuses the host's own intent, so its existing extras travel along,
                    // retargeted to SelectYdMzActivity.
                    i.setClass(vaccineListActivity, SelectYdMzActivity.class);
                    // Codes are read again at this point, so a selection changed while the check
                    // was pending is what gets sent.
                    i.putExtra("child_code", getSelectedCodes());
                    startActivity(i);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void showAddButton() {
        setEmptyViewVisible(true);
        // Removes whatever child sits at index 2 before adding a new button; when the added button
        // lands at that index, repeated empty loads replace it rather than stacking copies.
        if (insertLayout.getChildAt(2) != null) {
            insertLayout.removeViewAt(2);
        }
        ImageView myNewView = new ImageView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        myNewView.setLayoutParams(layoutParams);//设置新控件的布局
        myNewView.setForegroundGravity(Gravity.CENTER);
        myNewView.setImageResource(R.drawable.adult_vaccine_registered_btn);
        insertLayout.addView(myNewView);
        myNewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same search dialog as the order button, guarded by the same double-tap
                // check.
                showSearchDialog();
            }
        });
    }

    private void showForceExitDialog(String errorMsg) {
        // While a dialog is shown a second call is ignored, so its message is not displayed.
        if (forceExitDialog == null) {
            forceExitDialog = new AdultDialog(getActivity(), R.style.adult_dialog);
            forceExitDialog.setContentLayout(R.layout.dialog_force_exit_layout);
            TextView errorView = (TextView) forceExitDialog.findViewById(R.id.tv_error_title);
            TextView reloginBtn = (TextView) forceExitDialog.findViewById(R.id.tv_relogin);
            errorView.setText(errorMsg);
            reloginBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    forceExitDialog.dismiss();
                }
            });
            forceExitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    forceExitDialog = null;
                }
            });
            // Outside touches and back do not close it; only its button does, and that clears the
            // field through the dismiss listener.
            forceExitDialog.setCanceledOnTouchOutside(false);
            forceExitDialog.setCancelable(false);
            forceExitDialog.show();
        }
    }

    /**
     * 受种者列表或状态检查失败（由宿主页面转来）
     */
    public void onLoadFail(Message msg) {
        // Uses the message's payload text, or a default failure text when there is none.
        String message = msg.obj != null ? msg.obj.toString() : "获取数据失败";
        // With no list loaded yet the full error view is shown; otherwise the current list stays
        // and only a toast appears.
        if (adultList == null) {
            showLoadError(message);
        } else {
            hideLoadingView();
            showToast(message);
        }
    }

    public void handleQueryResult(Message msg) {
        // Default text for failures that carry no message of their own.
        String errorMsg = "查询失败";
        if (msg.obj != null) {
            LogicResult result = (LogicResult) msg.obj;
            String tCode = result.getCode();
            if (!TextUtils.isEmpty(tCode) && "2".equals(tCode)) { // 成人没有结果
                if (null != searchDialog && searchDialog.isShowing()) {
                    searchDialog.dismiss();
                }
                // The request tag carries the searched ID number into the registration popup.
                showResultPopup(null, result.getRequestTag());
                return;
            }
            if (!TextUtils.isEmpty(result.getMessage())) {
                errorMsg = result.getMessage();
            }
        }
        showToast(errorMsg);
    }

    @Override
    public void onPause() {
        super.onPause();
        // After this, list reloads no longer preselect the adult passed in the intent.
        isActive = false;
    }

    /**
     * Changes the views only when the list is null or empty; INVISIBLE keeps their layout space
     * while a dialog or popup is up.
     */
    private void setEmptyViewVisible(boolean isVisible) {
        if (isVisible) { // 处理没有数据的情况
            if (null == adultList || adultList.size() == 0) {
                insertLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (null == adultList || adultList.size() == 0) {
                insertLayout.setVisibility(View.INVISIBLE);
                emptyLayout.setVisibility(View.INVISIBLE);
            }
        }
    }
}
