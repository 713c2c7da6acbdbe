/*
 * Electronic informed-consent step of booking. It lists the vaccines passed in "VaccineInfosList",
 * and the adapter reports each answer through the VaccineHistoryListener callbacks.
 * onVaccineSelected stores the answer, then, depending on the sign choice and the child's check
 * state, updates the sign state, opens the hand-write screen, or offers a guardian upgrade through
 * ChildrenAuthenticateActivity. onActivityResult keeps or drops that answer based on the code
 * those screens return. Submit requires an answer for every listed vaccine, then forwards the
 * incoming intent to AppointTimeActivity. Detail requests come back as messages 2034 and 2035 and
 * open KnowledgeActivity.
 */
package com.veldanix.jmb.ui.appointment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.children.model.ChildrenDBInfo;
import com.veldanix.jmb.logic.user.db.ChildrenDBManager;
import com.veldanix.jmb.logic.vaccine.logic.VaccineLogic;
import com.veldanix.jmb.logic.vaccine.model.NextVaccineInfo;
import com.veldanix.jmb.logic.vaccine.model.VaccineInfo;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.appointment.view.VaccineListAdapter;
import com.veldanix.jmb.ui.main.ChildrenAuthenticateActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.dxdz.view.MyListView;
import com.veldanix.jmb.ui.main.inoculation.view.VaccineHistoryListener;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;

import java.util.ArrayList;
import java.util.List;

public class InformconsentActivity extends BasicActivity implements VaccineHistoryListener {

    public static final String TAG = "InformconsentActivity";
    /**
     * These two request codes decide which result branch onActivityResult takes. A cancelled
     * result for either one drops the pending answer.
     */
    public static final int REQUEST_CODE_HAND_WRITE = 1000;
    public static final int REQUEST_CODE_AUTHENTICATE = 1001;

    private MyListView listView;
    private Button submitButton;

    private List<NextVaccineInfo> vaccineList;
    private VaccineListAdapter adapter;

    private Dialog dialog;

    private VaccineLogic vaccineLogic;
    private String childCode;
    /**
     * Refreshed in onResume from the local child record. An empty value, "0" or "2" lets the user
     * sign directly, and any other value leads to the authenticate dialog.
     */
    private String checkState = "";
    /**
     * Code of the most recent selection. Codes returned by the hand-write and authenticate screens
     * are checked against it.
     */
    private String currentVaccineCode = null;

    /**
     * Replaced by the adapter's array on every selection. Its keys are list positions, and submit
     * compares its size with the vaccine count.
     */
    private SparseBooleanArray checkedArray = new SparseBooleanArray();
    /**
     * Position of the latest selection. It is the one removed when a launched screen is cancelled
     * or returns a different code.
     */
    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inform_layout);
        findViews();
        initData();
        bindListeners();
    }

    private void bindListeners() {
        adapter.setListener(this);
        submitButton.setOnClickListener(this);
    }

    private void initData() {
        childCode = getIntent().getStringExtra("child_code");
        setTitleBar(true, "电子知情告知书", false);
        // The list is used as passed. If the extra is absent it stays null and is handed to the
        // adapter as-is.
        vaccineList = getIntent().getParcelableArrayListExtra("VaccineInfosList");
        // Without a "child_code" extra, the current child's code is used for every later lookup
        // and request.
        if (TextUtils.isEmpty(childCode)) {
            childCode = AppDroid.getInstance().getCurrentChild().getChild_code();
        }
        adapter = new VaccineListAdapter(this, vaccineList);
        listView.setAdapter(adapter);

    }

    @SuppressLint("WrongViewCast")
    private void findViews() {
        listView = (MyListView) findViewById(R.id.inform_consent_list);
        submitButton = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading here on every resume picks up a check state changed by the authentication
        // screen before the next selection is made.
        ChildrenDBInfo dbInfo = ChildrenDBManager.getInstance().getChild(AppDroid.getInstance().getUserCode(), childCode);
        if (dbInfo != null) {
            checkState = dbInfo.getIscheck();
        } else {
            checkState = AppDroid.getInstance().getCurrentChild().getIscheck();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_submit) {
            // every listed vaccine must have an answer before continuing
            if (checkedArray == null || checkedArray.size() != vaccineList.size()) {
                showToast("所选疫苗都必须选择一项！");
                return;
            }
            // The incoming intent is reused, so all its extras carry on to the time screen with
            // only the target class changed.
            Intent mIntent = getIntent();
            mIntent.setClass(this, AppointTimeActivity.class);
            List<ChildrenDBInfo> mChildrenDBInfos = ChildrenDBManager.getInstance().getChildren(AppDroid.getInstance().getUserCode(), "1003");
            // The station code of the matching child is added. If no child matches, any
            // "station_code" already on the incoming intent is left as it was.
            for (ChildrenDBInfo info : mChildrenDBInfos) {
                if (childCode.equals(info.getChild_code())) {
                    mIntent.putExtra("station_code", info.getStation_code());
                    break;
                }
            }
            mIntent.putParcelableArrayListExtra("VaccineInfosList", (ArrayList<? extends Parcelable>) vaccineList);
            startActivity(mIntent);
        }
    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        switch (msg.what) {
            case 2034:
                // A non-null payload opens KnowledgeActivity. Its title is the vaccine name, or
                // the default heading when that name is empty.
                if (msg.obj != null) {
                    VaccineInfo vaccineInfo = (VaccineInfo) msg.obj;
                    Intent mIntent = new Intent(this, KnowledgeActivity.class);
                    String title = "电子知情告知书";
                    String vaccine_remind = "暂无简介内容";
                    if (vaccineInfo != null) {
                        if (!TextUtils.isEmpty(vaccineInfo.getVaccine_name())) {
                            title = vaccineInfo.getVaccine_name();
                        }
                        vaccine_remind = vaccineInfo.getVaccine_remind();
                    }
                    mIntent.putExtra("title", title);
                    mIntent.putExtra("load_data", vaccine_remind);
                    startActivity(mIntent);
                } else {
                    showToast("获取疫苗信息失败，请重试！");
                }

                break;
            case 2035:
                String errMsg = "获取疫苗告知信息失败，请重试！";
                if (msg.obj != null) {
                    // The failure payload is cast to String, so a non-String object here would
                    // throw.
                    errMsg = (String) msg.obj;
                }
                showToast(errMsg);
                break;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void showVaccineDetail(VaccineInfo vaccineInfo) {
        // Uses the bottom dialog style. Unlike the confirmation screen's version, vaccineInfo must
        // not be null here.
        dialog = new Dialog(this, R.style.bottom_dialog);
        dialog.setContentView(R.layout.vaccine_detail);
        TextView tv_close = (TextView) dialog.findViewById(R.id.tv_close);
        TextView tv_name = (TextView) dialog.findViewById(R.id.tv_vaccine_name);
        WebView web_view = (WebView) dialog.findViewById(R.id.web_view);
        dialog.show();
        WebSettings webSettings = web_view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        web_view.loadDataWithBaseURL(null, vaccineInfo.getVaccine_remind(), "text/html", "UTF-8", null);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled hand-write or authentication screen drops the selection.
        if (resultCode != RESULT_OK) {
            if (requestCode == REQUEST_CODE_HAND_WRITE || requestCode == REQUEST_CODE_AUTHENTICATE) {
                removeSelection(selectedPosition);
            }
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_HAND_WRITE:
                if (data != null) {
                    String vaccineCode = data.getStringExtra("vaccine_code");
                    // Hand-write success keeps the answer only if the returned code equals the
                    // current one. The sign state was already set to "0" before this screen was
                    // launched.
                    if (TextUtils.isEmpty(vaccineCode) || !currentVaccineCode.equals(vaccineCode)) {
                        removeSelection(selectedPosition);
                    }
                }
                break;
            case REQUEST_CODE_AUTHENTICATE:
                if (data != null) {
                    String vaccineCode = data.getStringExtra("vaccine_code");
                    // After authentication, a matching code sets the sign state to "0", and a
                    // missing or different code drops the answer.
                    if (TextUtils.isEmpty(vaccineCode) || !currentVaccineCode.equals(vaccineCode)) {
                        removeSelection(selectedPosition);
                    } else {
                        vaccineLogic.updateSignState(vaccineCode, "0");
                    }
                }
                break;
        }
    }

    @Override
    public void onSignConfirmed(String vaccineCode) {
        // A confirmed signature marks the vaccine "1" and jumps back to the main page.
        vaccineLogic.updateSignState(vaccineCode, "1");
        Intent intent = new Intent();
        intent.setClass(this, MainPageUIActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onVaccineSelected(final String vaccineCode, final String signName,
            SparseBooleanArray checkedArray, final int position) {
        // These values are stored before any branch runs, so onActivityResult and removeSelection
        // refer to this selection.
        currentVaccineCode = vaccineCode;
        this.checkedArray = checkedArray;
        selectedPosition = position;
        // An empty sign choice marks the vaccine "2" and skips every check-state test.
        if (TextUtils.isEmpty(signName)) {
            vaccineLogic.updateSignState(vaccineCode, "2");
            return;
        }
        // Worked trace: with checkState "0", signName "1" sets "0" and opens hand-write, signName
        // "0" only sets "0", and any other signName does nothing. With checkState "1", the dialog
        // is shown for any non-empty signName.
        if (TextUtils.isEmpty(checkState) || "2".equals(checkState) || "0".equals(checkState)) {
            if ("1".equals(signName)) {
                vaccineLogic.updateSignState(vaccineCode, "0");
                Intent handWriteIntent = new Intent(this, HandWriteActivity.class);
                handWriteIntent.putExtra("child_code", childCode);
                handWriteIntent.putExtra("vaccine_code", vaccineCode);
                startActivityForResult(handWriteIntent, REQUEST_CODE_HAND_WRITE);
            } else if ("0".equals(signName)) {
                vaccineLogic.updateSignState(vaccineCode, "0");
            }
            return;
        }
        showAuthenticateDialog(position, signName);
    }

    @Override
    public void onRequestVaccineDetail(String vaccineCode, boolean needUpdate) {
        // The result arrives later as message 2034 or 2035.
        showProgressDialog("正在获取数据，请稍等！", true);
        vaccineLogic.getVaccineDetail(vaccineCode, null);
    }

    private void showAuthenticateDialog(final int position, final String signName) {
        final AdultDialog dialog = new AdultDialog(this, R.style.adult_dialog);
        dialog.setContentLayout(R.layout.dialog_authenticate);
        TextView mid_text = (TextView) dialog.findViewById(R.id.mid_text);
        TextView ok_text = (TextView) dialog.findViewById(R.id.tv_ok);
        TextView refuse_text = (TextView) dialog.findViewById(R.id.tv_refuse);
        mid_text.setText("升级为监护人用户才能签订电子知情告知书，您是否愿意进入监护人升级流程？");
        ok_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                Intent mIntent = new Intent();
                mIntent.setClass(InformconsentActivity.this, ChildrenAuthenticateActivity.class);
                mIntent.putExtra("child_code", childCode);
                // The sign choice and current code go along, so the authentication screen can
                // return the "vaccine_code" that onActivityResult compares.
                mIntent.putExtra("is_sign_name", signName);
                mIntent.putExtra("vaccine_code", currentVaccineCode);
                mIntent.putExtra("TAG", TAG);
                startActivityForResult(mIntent, REQUEST_CODE_AUTHENTICATE);
            }
        });
        refuse_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Refusing the upgrade drops the answer at the position captured when the dialog
                // was built.
                removeSelection(position);
            }
        });
        dialog.show();
    }

    private void removeSelection(int position) {
        // Deleting the key lowers checkedArray's size, so submit will again refuse until this
        // vaccine is answered.
        checkedArray.delete(position);
        adapter.refresh(vaccineList, checkedArray, position);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initLogics() {
        vaccineLogic = new VaccineLogic();
        // Registering with the handler routes detail results to handleStateMessage.
        vaccineLogic.register(getHandler(), getLifecycle());
    }

}
