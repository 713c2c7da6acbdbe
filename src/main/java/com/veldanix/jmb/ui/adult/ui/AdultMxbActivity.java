/*
 * Shows a multi-select list of MxbsInfo entries fetched with queryByType("1") and returns the
 * checked ones to the caller. Entries whose name_id appears in the comma-separated adult_mxbs_code
 * extra start checked. Selection is kept in each entry's is_select flag, not in the adapter: the
 * item click handler rewrites these flags and then pushes the whole list back to the adapter.
 * Entries with is_only "1" are exclusive. Checking one clears all other flags, and checking a
 * normal entry clears any checked exclusive one. The left title button collects the checked
 * entries and finishes with them as the selectList extra, or shows a toast when none are checked.
 */
package com.veldanix.jmb.ui.adult.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.MxbsInfo;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.adult.ui.view.AdultMxbAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdultMxbActivity extends AdultBaseActivity {

    private AdultMxbAdapter adapter;
    private ListView listView;
    private  AdultLogic adultLogic;

    /**
     * Replaced wholesale by the fetched list in handleStateMessage. The adapter only sees the new
     * list through showMxbList, because its constructor got this initial empty list.
     */
    private List<MxbsInfo> mxbList = new ArrayList<>();
    /**
     * Filled only when the left title button is pressed, then returned as the result.
     */
    private List<MxbsInfo> selectedList = new ArrayList<>();
    private String mxbsCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adult_mxb_list_layout);
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {

         listView = (ListView) findViewById(R.id.mxb_listview);


    }

    @Override
    protected void initLogic() {
       adultLogic = new AdultLogic();
        adultLogic.init(getUiHandler(), getLifecycle());

    }

    private void initData() {

        selectedList.clear();

        initTitleBar(true, "选择慢性病史",false);

        // Comma-separated name_id values to pre-check, for example "3,7"; null or empty means
        // nothing starts checked.
        mxbsCode =    getIntent().getStringExtra("adult_mxbs_code");

         adapter = new AdultMxbAdapter(this,mxbList);
        listView.setAdapter(adapter); //列表展示慢性病信息

        loadData();


    }

    private void bindListeners() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
           // Relies on the adapter tagging each row with an MxbViewHolder. toggle runs first, so
           // isChecked already reports the new state.
           AdultMxbAdapter.MxbViewHolder holder  = (AdultMxbAdapter.MxbViewHolder)view.getTag();
           holder.checkBox.toggle();
           if(holder.checkBox.isChecked()){
               // 选中“唯一”项时清空其他选择，选中普通项时取消已选的“唯一”项
               if(TextUtils.equals("1", mxbList.get(position).getIs_only())){
                   for (MxbsInfo mxbInfo :mxbList){
                       mxbInfo.setIs_select("0");
                   }
               }else {
                   for (MxbsInfo mxbInfo :mxbList){
                       if(TextUtils.equals("1", mxbInfo.getIs_only()) && TextUtils.equals("1", mxbInfo.getIs_select())){
                           mxbInfo.setIs_select("0");
                       }
                   }
               }
              // Set after the clearing loops, so the tapped entry stays checked even when it is
              // itself exclusive and was cleared above.
              mxbList.get(position).setIs_select("1");
           }else {
               mxbList.get(position).setIs_select("0");
           }

            // Redraws every row, because the loops may have changed flags on entries other than
            // the tapped one.
            showMxbList(mxbList);

            }
        });

    }

    private void loadData() {

        adultLogic.queryByType("1");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_view:
                loadData();
                break;
            case R.id.title_left_btn:
                for (MxbsInfo mxbInfo :mxbList){
                    if(TextUtils.equals("1", mxbInfo.getIs_select())){
                        selectedList.add(mxbInfo);
                    }
                }

                // With nothing checked, this returns before super.onClick, so the base class never
                // sees the click; otherwise the activity finishes with the list.
                if(selectedList == null || selectedList.size() == 0){

                    showToast("请至少选择一种慢性病");
                    return;
                }else {

                    Intent i = new Intent();
                    i.putExtra("selectList",(Serializable) selectedList);
                    setResult(RESULT_OK,i);
                    finish();
                }



                break;
        }
        // Reached for every other id, and for the left button only after a result was set.
        super.onClick(v);
    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        switch (msg.what) {
            case 2226:

                // A null payload is ignored without a message, and the content view is not shown.
                if(msg.obj != null) {

                    showContentView();
                    LogicResult result = (LogicResult) msg.obj;
                    AdultModelBaseInfo baseInfo = (AdultModelBaseInfo) result.getData();
                    mxbList = baseInfo.getData();
                    if (mxbList == null) {
                        mxbList = new ArrayList<>();
                    }

                    if (mxbList != null && mxbList.size() > 0) {

                        if(!TextUtils.isEmpty(mxbsCode)) {

                            // Each entry's name_id is compared with each code. For example,
                            // mxbsCode "3,7" against ids 3, 5, 7 checks the first and third
                            // entries. Codes are not trimmed, so "3, 7" would not match 7.
                            String[] codes = mxbsCode.split(",");
                            for (int i = 0;i< mxbList.size();i++) {
                                for (int j = 0; j < codes.length; j++) {
                                    if(mxbList.get(i).getName_id().equals(codes[j])){
                                        mxbList.get(i).setIs_select("1");
                                    }
                                }
                            }
                        }

                        showMxbList(mxbList);

                    }else {
                        showToast("暂无数据！");
                    }

                }

                break;

            case 2227:

                // The failure payload may be a plain String or a LogicResult; a LogicResult with
                // an empty message keeps the default text.
                String errMsg = "获取数据失败";
                if (msg.obj != null) {
                    if (msg.obj instanceof String) {
                        errMsg = msg.obj.toString();
                    } else {
                        LogicResult logicResult = (LogicResult) msg.obj;
                        if (!TextUtils.isEmpty(logicResult.getMessage())) {
                            errMsg = logicResult.getMessage();
                        }
                    }
                }
                showErrorView(errMsg);
        }
    }

    public void showMxbList(List<MxbsInfo> mxbList){
        adapter.setData(mxbList);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
