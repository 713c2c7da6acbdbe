/*
 * Lists age-grouped vaccines for one child in a RecyclerView, with an empty view and an optional
 * reminder banner. onCreate binds the views, resolves the child code and attaches an empty
 * adapter. Every onResume, and every tap on the loading view, asks VaccineLogic for the list. The
 * reply arrives asynchronously in handleMessage: code 2518 fills the adapter and the banner, and
 * 2519 shows the error text.
 */
package com.veldanix.jmb.ui.main.elm.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.framework.ui.base.recycleview.SpaceItemDecoration;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.vaccine.logic.VaccineLogic;
import com.veldanix.jmb.logic.vaccine.model.ElmBactNewInfo;
import com.veldanix.jmb.ui.main.elm.view.FmyghAdapter;

import java.util.List;

/**
 * 说明：非免疫规划疫苗
 */
public class FmyghVaccineListActivity extends BasicActivity {

    private final String TAG = "FmyghVaccineListActivity";

    private RecyclerViewSupportEmpty recyclerView;
    private FmyghAdapter adapter;
    private LinearLayout emptyView;

    private LinearLayout remindView;
    private TextView remindTextView;

    /**
     * Taken from the "child_code" extra. When that is empty it falls back to the current child
     * held by AppDroid, and it stays empty if there is no current child either.
     */
    public String childCode;

    private VaccineLogic vaccineLogic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fmygh_layout);
        bindViews();
        initData();
        initListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void bindViews() {
        recyclerView = findViewById(R.id.recyclerView);
        emptyView = (LinearLayout) findViewById(R.id.ll_empty_view);
        remindView = findViewById(R.id.ll_tx_view);
        remindTextView = findViewById(R.id.tv_ts_content);
    }

    public void initData() {
        initTitleBar(true, "非免疫规划疫苗", false);
        childCode = getIntent().getStringExtra("child_code");
        if(TextUtils.isEmpty(childCode)){
            if(AppDroid.getInstance().getChildInfo() != null){
                childCode = AppDroid.getInstance().getChildInfo().getChild_code();
            }
        }
        //设置垂直布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        //启用平滑滚动条
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // 给RecyclerView设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        //设置Item之间间隔样式
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, true));
        // The adapter starts with no items; it is filled only by the 2518 branch of handleMessage.
        adapter = new FmyghAdapter(this, R.layout.activity_fmygh_list_item_layout);
        recyclerView.setAdapter(adapter);
    }


    /**
     * 加载疫苗列表
     */
    private void loadVaccineList(){
        // A dialog is opened only while the base class's loading view is hidden, so a retry
        // started by tapping that visible view does not also add a dialog.
        if(loadingView.getVisibility() == View.GONE){
            showLoadingDialog("数据请求中");
        }
        // vaccineLogic is created in initLogic, and this call depends on that having run before
        // onResume. The answer comes back as message 2518 or 2519.
        vaccineLogic.getAgeVaccineList(childCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting on every resume refreshes the list each time the user returns to this screen,
        // not only on first creation.
        loadVaccineList();
    }

    public void initListeners() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A tap on the loading view retries the same request.
        if (v.getId() == R.id.loading_view) {
            loadVaccineList();
        }
    }

    @Override
    protected void initLogic() {
        vaccineLogic = new VaccineLogic();
        // Registering with the activity lifecycle is what routes the logic's replies into this
        // activity's handleMessage.
        vaccineLogic.register(getLogicHandler(), getLifecycle());
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 2518://获取年龄段疫苗列表(成功)
                dismissLoadingDialog();
                AdultModelObjectBaseInfo modelObjectBaseInfo = (AdultModelObjectBaseInfo) msg.obj;
                // The payload is unwrapped twice: the message carries an AdultModelObjectBaseInfo,
                // and its data is the ElmBactNewInfo that holds both the list and the reminder
                // text.
                ElmBactNewInfo base = (ElmBactNewInfo) modelObjectBaseInfo.getData();
                List<ElmBactNewInfo.AgeVaccInfo> results = base.getAgeVaccList();
                // For a null or empty list only the empty view is shown. The adapter keeps
                // whatever items it had, and the reminder banner keeps its last visibility.
                if (results == null || results.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(base.getRemindMsg())) {
                        remindView.setVisibility(View.VISIBLE);
                        remindTextView.setText(base.getRemindMsg());
                    } else {
                        remindView.setVisibility(View.GONE);
                    }
                    // The whole list is swapped in and redrawn with notifyDataSetChanged, because
                    // no per-item change is tracked.
                    adapter.setItems(results);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 2519://获取年龄段疫苗列表(失败)
                // The default text is used when the failure carries no object.
                String msgText = "获取数据失败";
                if (msg.obj != null) {
                    msgText = msg.obj.toString();
                }
                showLoadingError(msgText, true);
                break;

        }
    }
}
