/*
 * Shows the signed-in user's binders from the local store as a selectable list, with a tab pager
 * built for the selected person's code. onCreate fills the list from the store at once and then
 * asks BinderLogic for a fresh list. The success message reloads the store, and only then are the
 * tabs built. personCode is the shared state: refreshList keeps or resets it, onItemClick replaces
 * it, and setupTabs hands it to a new tab adapter. Search and registration updates go to the first
 * tab's fragment and are dropped until tabs exist.
 */
package com.veldanix.jmb.ui.mine.vaccineorder.registration;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.binder.binderdb.BinderInfoDao;
import com.veldanix.jmb.logic.binder.logic.BinderLogic;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;
import com.veldanix.jmb.logic.recipient.model.RegistrationInfo;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.adult.ui.view.AdultBinderListAdapter;
import com.veldanix.jmb.ui.adult.ui.view.AdultQmdjListTabAdapter;
import com.veldanix.jmb.ui.jzkt.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class AdultQmdjdListActivity extends AdultBaseActivity implements AdapterView.OnItemClickListener {

    public static final String TAG = "AdultQmdjdListActivity";
    private EditText searchEdit;
    private ListView childListView;
    private CustomViewPager viewPager;
    private AdultBinderListAdapter listAdapter;
    private AdultQmdjListTabAdapter tabAdapter;
    private BinderLogic binderLogic;
    private Button searchButton;
    public List<BinderDBInfo> binderInfoList;
    /**
     * Code of the person the tabs are built for. It is null until the first non-empty refreshList
     * sets it.
     */
    private String personCode;

    @Override
    protected void initView() {
        // loadBinders calls binderLogic, so this must have run before initData sends the first
        // request.
        binderLogic = new BinderLogic();
        binderLogic.register(getHandler(), getLifecycle());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jzyyd_layout);

        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        searchEdit = (EditText)findViewById(R.id.edit_record_search);
        childListView = (ListView)findViewById(R.id.child_listview);
        viewPager = (CustomViewPager)findViewById(R.id.view_pager);
        searchButton = (Button)findViewById(R.id.btn_search);
    }

    private void initData() {
        setTitleBar(true,getString(R.string.list_vaccine_registration),false);
        // With false, the list is filled from the local store only, and the tabs wait for the
        // server reply.
        refreshList(false);
        loadBinders();
    }

    private void initListeners() {
        childListView.setOnItemClickListener(this);
        searchButton.setOnClickListener(this);
    }

    private void loadBinders() {
        binderLogic.getListByUserId("1");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Passes the registration to the first tab's fragment. A null info, or a call before setupTabs
     * has run, is ignored.
     */
    public void updateRegistration(RegistrationInfo info) {
        if(info != null) {
            if(tabAdapter != null) {
                tabAdapter.getFragment(0).requestVaccine(info);
            }
        }
    }



    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        switch (id) {
            case R.id.btn_search:
                searchListener();
                break;
            // The loading view stays visible after an empty list, so tapping it sends the server
            // request again.
            case R.id.loading_view:
                loadBinders();
                break;
        }
    }

    private void setupTabs() {
        // A new adapter is made on every call, so the pager always reflects the current
        // personCode.
        tabAdapter = new AdultQmdjListTabAdapter(this, getSupportFragmentManager(), personCode);
        viewPager.setAdapter(tabAdapter);
        viewPager.setScroll(false);
    }

    private void searchListener() {
        // Does nothing until setupTabs has run; before the first successful load or item click
        // tabAdapter is null.
        if(tabAdapter != null) {
            tabAdapter.getFragment(0).loadPage(0,true);
        }
    }

    public String getSearchText() {
        String search = searchEdit.getText().toString().trim();
        return search;
    }

    //------------------------------------消息回调处理--------------------------------
    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            case R.id.getListByUserIdUrl_action_success:
                // A success without a payload leaves the list from onCreate untouched.
                if(msg.obj != null) {
                    refreshList(true);
                }
                break;
            case R.id.getListByUserIdUrl_action_failure:
                String rc = getString(R.string.common_request_data_error);
                // Uses the text carried by the failure message, falling back to the generic
                // request-error string.
                String tip = msg.obj == null ? rc : msg.obj.toString();
                showErrorTip(tip);
                break;
        }
    }

    /**
     * Reloads the signed-in user's binders, restores the highlighted row, and rebuilds the tabs
     * only when isFromService is true and the list is non-empty. With no signed-in user the list
     * is empty.
     */
    private void refreshList(boolean isFromService) {
        UserInfo userInfo = AppDroid.getInstance().getUserInfo();
        int marked = 0;
        if (userInfo == null) {
            binderInfoList = new ArrayList<>();
        } else {
            List<BinderDBInfo> info = BinderInfoDao.getInstance().queryBinders(userInfo, "1001");
            binderInfoList = info;
            if (info != null && info.size() > 0) {
                // The marked person stays the one the tabs open for and keeps the mark; the first
                // binder is the default while none is marked or when the marked one is gone.
                for (int i = 0; i < info.size(); i++) {
                    if (personCode != null && personCode.equals(info.get(i).getPersonCode())) {
                        marked = i;
                    }
                }
                // Example: with personCode "B" and binders A, B, C, marked becomes 1 and "B" is
                // kept. If B is gone, marked stays 0 and personCode becomes "A".
                personCode = binderInfoList.get(marked).getPersonCode();
            }
        }

        // The adapter is created once; later calls only replace its data and selection.
        if(listAdapter == null) {
            listAdapter = new AdultBinderListAdapter(this);
            childListView.setAdapter(listAdapter);
        }
        listAdapter.setSelectedPosition(marked);
        listAdapter.setData(binderInfoList);

        // An empty list brings up the loading view with the empty tip, and any tabs from an
        // earlier load stay as they were.
        if(binderInfoList.size() == 0) {
            if(loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
                showErrorTip(getString(R.string.common_empty_tip));
            }
        } else {
            if(isFromService) {
                closeLoadingView();
                setupTabs();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // i indexes binderInfoList directly, which matches the rows because refreshList gave the
        // adapter that same list.
        BinderDBInfo info = binderInfoList.get(i);
        AdultBinderListAdapter adapter = (AdultBinderListAdapter)adapterView.getAdapter();
        adapter.setSelectedPosition(i);
        adapter.notifyDataSetChanged();
        personCode = info.getPersonCode();
        setupTabs();
    }
}
