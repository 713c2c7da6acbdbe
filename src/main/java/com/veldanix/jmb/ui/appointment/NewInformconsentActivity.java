/*
 * Lists the vaccines passed in the intent and lets the user read and accept each vaccine's consent
 * notice before booking a time. checkedNotices maps list positions to "done". Vaccines whose
 * notice flag is not "1" are marked done at once, and the others are marked only when
 * InformedConsentDetailActivity returns "isSelect" true for request 101. The confirm button
 * continues to AppointTimeActivity only when every position has an entry. It reuses the incoming
 * intent, adds the child's station code and passes the vaccine list on.
 */
package com.veldanix.jmb.ui.appointment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.children.model.ChildrenDBInfo;
import com.veldanix.jmb.logic.user.db.ChildrenDBManager;
import com.veldanix.jmb.logic.vaccine.model.NextVaccineInfo;
import com.veldanix.jmb.ui.appointment.view.VaccineNoticeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子知情告知界面
 */
public class NewInformconsentActivity extends BasicActivity {
    public static final String TAG = "NewInformconsentActivity";
    private ListView listView;
    private String childCode;
    private String vaccineCode = "";
    private String hasNotices = "";
    private VaccineNoticeAdapter vaccineAdapter;
    /**
     * The empty list is replaced in initData by the intent's "VaccineInfosList" extra.
     */
    private List<NextVaccineInfo> vaccineInfos = new ArrayList<>();
    private Button confirmButton;
    /**
     * Row last tapped; onActivityResult marks this position, so it must still match the detail
     * screen that returned.
     */
    private int selectedPosition;
    /**
     * Only true values are ever stored, so its size is the number of settled rows; putting the
     * same key again does not grow it.
     */
    private SparseBooleanArray checkedNotices = new SparseBooleanArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inform_layout);
        initViews();
        initData();
        initListeners();
    }

    private void initData() {
        childCode = getIntent().getStringExtra("child_code");
        initTitle(true, "电子知情告知书", false);
        vaccineInfos = getIntent().getParcelableArrayListExtra("VaccineInfosList");
        if (TextUtils.isEmpty(childCode)) {
            childCode = AppDroid.getInstance().getCurrentChild().getChild_code();
        }
        vaccineAdapter = new VaccineNoticeAdapter(this, vaccineInfos);
        listView.setAdapter(vaccineAdapter);
        // Called after setAdapter because it measures the rows through the list's adapter.
        setListViewHeight(listView);
        // If both notice fields are empty, hasNotices is empty for that item.
        for (int i = 0; i < vaccineInfos.size(); i++) {
            // has_notices takes precedence over replace_has_notices. For example has "" with
            // replace "1" needs consent, while has "0" is marked done even if replace is "1".
            hasNotices = "";
            if (!TextUtils.isEmpty(vaccineInfos.get(i).getHas_notices())) {
                hasNotices = vaccineInfos.get(i).getHas_notices();
            } else if (!TextUtils.isEmpty(vaccineInfos.get(i).getReplace_has_notices())) {
                hasNotices = vaccineInfos.get(i).getReplace_has_notices();
            }
            if (!"1".equals(hasNotices)) {
                checkedNotices.put(i, true);
            }
        }
    }

    private void initViews() {
        listView = findViewById(R.id.inform_consent_list);
        confirmButton = findViewById(R.id.confirm_button);
    }

    private void initListeners() {
        confirmButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                // vaccineCode and hasNotices fall back to the replace fields; if both are empty
                // they keep the values from the previously tapped row.
                if (!TextUtils.isEmpty(vaccineInfos.get(position).getVaccine_code())) {
                    vaccineCode = vaccineInfos.get(position).getVaccine_code();
                } else if (!TextUtils.isEmpty(vaccineInfos.get(position).getReplace_vaccine_code())) {
                    vaccineCode = vaccineInfos.get(position).getReplace_vaccine_code();
                }
                if (!TextUtils.isEmpty(vaccineInfos.get(position).getHas_notices())) {
                    hasNotices = vaccineInfos.get(position).getHas_notices();
                } else if (!TextUtils.isEmpty(vaccineInfos.get(position).getReplace_has_notices())) {
                    hasNotices = vaccineInfos.get(position).getReplace_has_notices();
                }
                // Opens the notice when either field is "1", so a row already marked done (has
                // "0", replace "1") can still be opened. Rows with neither flag do nothing on tap.
                if ("1".equals(vaccineInfos.get(position).getHas_notices())
                        || "1".equals(vaccineInfos.get(position).getReplace_has_notices())) {
                    Intent intent = new Intent(NewInformconsentActivity.this, InformedConsentDetailActivity.class);
                    intent.putExtra("child_code", childCode);
                    intent.putExtra("vaccineCode", vaccineCode);
                    intent.putExtra("onlinecheck", vaccineInfos.get(position).getOn_line_check());
                    intent.putExtra("onlinesign", vaccineInfos.get(position).getIs_sign_name());
                    intent.putExtra("has_notices", hasNotices);
                    startActivityForResult(intent, 101);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.confirm_button:
                // Blocks booking until every row is settled. With three vaccines of which one has
                // no notice, the size starts at 1 and the other two must each come back selected.
                if (checkedNotices == null || checkedNotices.size() != vaccineInfos.size()) {
                    showToast("请点击阅读电子知情告知书，并选择是否同意");
                    return;
                }
                // Reusing the incoming intent carries all its extras forward; only the target
                // class changes.
                Intent intent = getIntent();
                intent.setClass(this, AppointTimeActivity.class);
                // Reads children with the "1003" filter; if none matches childCode, no
                // station_code extra is added.
                List<ChildrenDBInfo> children = ChildrenDBManager.getInstance().queryChildren(AppDroid.getInstance().getUserCode(), "1003");
                for (ChildrenDBInfo child : children) {
                    if (childCode.equals(child.getChild_code())) {
                        intent.putExtra("station_code", child.getStation_code());
                        break;
                    }
                }
                // The cast holds because the list came from getParcelableArrayListExtra, which
                // returns an ArrayList.
                intent.putParcelableArrayListExtra("VaccineInfosList", (ArrayList<? extends Parcelable>) vaccineInfos);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A false or missing "isSelect" never clears a row that is already marked; the
                // case then falls into the empty default.
                case 101:
                    if (data != null) {
                        boolean mSignStatus = data.getBooleanExtra("isSelect", false);
                        if (mSignStatus) {
                            checkedNotices.put(selectedPosition, mSignStatus);
                        }
                    }
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (checkedNotices != null && checkedNotices.size() > 0) {
            checkedNotices.clear();
        }
    }

    /**
     * Sizes the ListView to the full height of all its rows so the whole list is laid out at once.
     * Each row is measured with unspecified specs (0) and summed, plus a divider between each
     * pair. For example three 100 px rows with a 2 px divider give 300 + 2 * 2 = 304.
     */
    public void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.invalidate(); //防止不刷新数据
    }

    /**
     * No logic object is registered here, so this screen makes no requests of its own and
     * onHandleMessage only defers to the base class.
     */
    @Override
    protected void initLogic() {

    }
}
