/*
 * Hosts one bind form fragment, chosen by the bindType extra, and supplies the dialogs and reply
 * handlers used around it. The header shows a title and icon for the bind type, and the station
 * text opens the inoculation point page. handleVaccineeInfo narrows a vaccinee list to one
 * personCode, asking the user to choose when several come back. It then calls submitBind on
 * whichever of the three fragment types it was given. handleBindResult and handleBindFailure turn
 * the bind reply into an authenticate dialog, a toast and finish, or a bind-fail popup.
 */
package com.veldanix.jmb.ui.bind;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.children.logic.ChildrenLogic;
import com.veldanix.jmb.logic.person.model.BindPersonResultBean;
import com.veldanix.jmb.logic.person.model.PersonInfoBean;
import com.veldanix.jmb.ui.bind.fragment.ChildBarCodeBindFragment;
import com.veldanix.jmb.ui.bind.fragment.ChildPhoneBindFragment;
import com.veldanix.jmb.ui.bind.fragment.IDCardBindFragment;
import com.veldanix.jmb.ui.bind.view.ChildAdapter;
import com.veldanix.jmb.ui.main.ChildrenAuthenticateActivity;
import com.veldanix.jmb.utils.BindHelper;
import com.veldanix.jmb.utils.PopupUtils;
import com.veldanix.jmb.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import razerdp.widget.QuickPopup;

public class BindSubmitActivity extends BasicActivity {

    public static final String TAG = "BindSubmitActivity";

    private TextView titleText2, stationText;
    private ImageView typeImage;
    private ChildBarCodeBindFragment barCodeFragment;
    private ChildPhoneBindFragment phoneFragment;
    private IDCardBindFragment idCardFragment;
    private String tag2;
    private int bindType;
    private RelativeLayout barCodeTipLayout;
    /**
     * Kept so that a bind-fail popup still on screen can be dismissed before a new one is made.
     */
    QuickPopup popup;
    private CommonDialog dialog;
    public static final int BIND_TYPE_PHONE = 1;
    public static final int BIND_TYPE_BAR_CODE = 2;
    public static final int REQUEST_CODE_FIRST = 1000;
    public static final int REQUEST_CODE_SECOND = 1001;
    public static final int REQUEST_CODE_THIRD = 1002;
    public static final int REQUEST_CODE_FOURTH = 1003;
    public static final int BIND_TYPE_ID_CARD = 4;
    public static final int BIND_TYPE_ID_CARD_ALT = 5;
    public BindHelper helper;
    /**
     * personCode is set from the chosen vaccinee before submitBind is called and is passed on to
     * the authenticate page.
     */
    public String personCode,unusedCode;
    public ChildrenLogic childrenLogic;
    /** 是否从成人列表进入 */
    private boolean fromAdultList;

    private String pendingName, pendingCode;
    @java.lang.Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_submit);
        initViews();
        initData();
        setupFragment();
        setListeners();
    }

    @Override
    protected void initLogic() {
        childrenLogic = new ChildrenLogic();
        childrenLogic.attach(getHandler(), getLifecycle());
    }

    private void initViews() {
        titleText2 = findViewById(R.id.text_bind_title);
        typeImage = findViewById(R.id.image_bind_type);
        stationText = findViewById(R.id.tv_inoculation_station);
        barCodeTipLayout = findViewById(R.id.rl_bar_code_tip);
    }

    private void initData() {
        helper = new BindHelper();
        tag2 = getIntent().getStringExtra("TAG");
        bindType = getIntent().getIntExtra("bindType", 0);
        fromAdultList = getIntent().getBooleanExtra("fromAdultListFragment", false);
        String title;
        int imageId;
        // The bar-code tip is hidden first and shown only for the bar-code type. Any value other
        // than 2 or 4, including 5 and the default 0, gets the name-and-mobile title and icon.
        barCodeTipLayout.setVisibility(View.GONE);
        if (bindType == BIND_TYPE_BAR_CODE) {
            title = getString(R.string.bind_title_bar_code);
            imageId = R.drawable.icon_bar_code_bind_title;
            barCodeTipLayout.setVisibility(View.VISIBLE);
        } else if (bindType == BIND_TYPE_ID_CARD) {
            title = getString(R.string.bind_title_id_card_no);
            imageId = R.drawable.icon_id_card_bind_title;
        } else {
            title = getString(R.string.bind_title_name_mobile);
            imageId = R.drawable.icon_phone_bind_title;
        }
        // The title bar text is left empty because titleText2 shows the bind title instead.
        setTitleBar(true, "", false);
        titleText2.setText(title);
        typeImage.setImageResource(imageId);
    }

    private void setupFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the restored fragment is already in frame_layout, so nothing is added
        // and the three fragment fields stay null.
        if (fm.findFragmentById(R.id.frame_layout) != null) {
            return;
        }
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        if (bindType == BIND_TYPE_BAR_CODE) {
            barCodeFragment = new ChildBarCodeBindFragment();
            fragmentTransaction.add(R.id.frame_layout, barCodeFragment, "ChildBarCodeBindFragment");
        } else if (bindType == BIND_TYPE_ID_CARD || bindType == BIND_TYPE_ID_CARD_ALT) {
            idCardFragment = IDCardBindFragment.newInstance();
            fragmentTransaction.add(R.id.frame_layout, idCardFragment, "IDCardBindFragment");
        } else {
            phoneFragment = new ChildPhoneBindFragment();
            fragmentTransaction.add(R.id.frame_layout, phoneFragment, "ChildPhoneBindFragment");
        }

        fragmentTransaction.commitAllowingStateLoss();
        // executePendingTransactions attaches the chosen fragment before onCreate moves on to
        // setListeners.
        fm.executePendingTransactions();
    }

    private void setListeners() {
        stationText.setOnClickListener(new View.OnClickListener() {
            @java.lang.Override
            public void onClick(View v) {
                // The page is opened with startActivity, so no choice made there comes back
                // through onActivityResult.
                Intent intent = new Intent(BindSubmitActivity.this, BindInoculationPointActivity.class);
                BindSubmitActivity.this.startActivity(intent);
            }
        });

    }

    @java.lang.Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        int what = msg.what;

    }

    @java.lang.Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Uses a local dialog and leaves the dialog field untouched. Confirm opens the authenticate
     * page for the current personCode while this page stays open; refuse closes the dialog and
     * finishes this page.
     */
    public void showAuthenticateDialog() {
        CommonDialog dialog = new CommonDialog(this,
                R.style.adult_dialog);
        dialog.setDialogLayout(R.layout.dialog_authenticate);
        TextView message = dialog.findViewById(R.id.mid_text);
        TextView submitButton = dialog.findViewById(R.id.tv_ok);
        TextView cancelButton = dialog.findViewById(R.id.tv_refuse);
        message.setText(R.string.bind_title_dialog1);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @java.lang.Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(BindSubmitActivity.this, ChildrenAuthenticateActivity.class);
                intent.putExtra("personCode", personCode);
                intent.putExtra("TAG", "NewBindActivity");
                BindSubmitActivity.this.startActivity(intent);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @java.lang.Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();

    }

    /**
     * The close icon only dismisses the dialog. Confirm dismisses it and, when a listener was
     * given, hands that listener the adapter's selected person.
     */
    public void showPersonSelectDialog(List<PersonInfoBean> list, PersonInfoListener listener) {

        CommonDialog dialog = new CommonDialog(this,
                R.style.adult_dialog);
        dialog.setListLayout(R.layout.dialog_select_child_layout);
        RecyclerViewSupportEmpty recyclerView = dialog.findViewById(R.id.recycler_child);
        ImageView deleteButton = dialog.findViewById(R.id.image_close);
        TextView confirmButton = dialog.findViewById(R.id.tv_submit);
        ChildAdapter adapter = new ChildAdapter(this, list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @java.lang.Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @java.lang.Override
            public void onClick(View v) {
                dialog.dismiss();
                PersonInfoListener tmpListener = listener;
                if (tmpListener != null) {
                    tmpListener.onPersonInfoReceived(adapter.getSelectedPerson());
                }
            }
        });
        dialog.show();

    }

    public void handleVaccineeInfo(Fragment fragment, Message msg) {
        // A null payload shows the failure toast, and no bind is submitted.
        if (msg.obj == null) {
            showToast(getString(R.string.tip_get_vaccinee_info_failure));
            return;
        }
        List<PersonInfoBean> list = (List<PersonInfoBean>) msg.obj;
        // A single match is used directly, several matches open the chooser, and an empty list
        // shows the reply's response_message or the default failure text. With two matches, for
        // example, personCode and submitBind wait until the user confirms in the dialog.
        if (list.size() == 1) {
            personCode = list.get(0).getPersonCode();
            // personCode is assigned before submitBind so it is already set when the fragment
            // runs; a fragment of any other type gets no call.
            if (fragment instanceof IDCardBindFragment) {
                ((IDCardBindFragment) fragment).submitBind();
            } else if (fragment instanceof ChildBarCodeBindFragment) {
                ((ChildBarCodeBindFragment) fragment).submitBind();
            } else if (fragment instanceof ChildPhoneBindFragment) {
                ((ChildPhoneBindFragment) fragment).submitBind();
            }
        } else if (list.size() > 1) {
            showPersonSelectDialog(list, new PersonInfoListener() {
                @Override
                public void onPersonInfoReceived(PersonInfoBean bean) {
                    personCode = bean.getPersonCode();
                    if (fragment instanceof IDCardBindFragment) {
                        ((IDCardBindFragment) fragment).submitBind();
                    } else if (fragment instanceof ChildBarCodeBindFragment) {
                        ((ChildBarCodeBindFragment) fragment).submitBind();
                    } else if (fragment instanceof ChildPhoneBindFragment) {
                        ((ChildPhoneBindFragment) fragment).submitBind();
                    }
                }
            });
        } else {
            String message = getString(R.string.tip_get_vaccinee_info_failure);
            String tipMessage = msg.getData().getString("response_message");
            showToast(StringUtils.isEmpty(tipMessage) ? message : tipMessage);
        }
    }

    public void handleBindResult(Message msg) {
        BindPersonResultBean bindResult = (BindPersonResultBean) msg.obj;
        // The cache-clear event is posted before the type is checked, so it goes out on both
        // branches.
        Message message = Message.obtain();
        message.what = R.id.event_bus_clear_cache_home_kd_list;
        EventBus.getDefault().post(message);
        String type = bindResult.getType();
        // Type "1" keeps the page open behind the authenticate dialog. Any other type, including
        // null, shows the reply message or the default success text and then finishes.
        if ("1".equals(type)) {
            showAuthenticateDialog();
        } else {
            String tipMessage = getString(R.string.tip_bind_success);
            String responseMessage = msg.getData().getString("response_message");
            showToast(StringUtils.isEmpty(responseMessage) ? tipMessage : msg.getData().getString("response_message"));
            finish();
        }
    }



    public void handleBindFailure(Message msg) {
        // A reply whose text contains the bind-fail key string gets the popup instead of a toast,
        // and any popup still showing is dismissed first so only one is kept. Other failures,
        // including a null payload, show getErrorMessage's text, with the default failure string
        // as the fallback.
        if (msg.obj != null && msg.obj.toString().contains(getString(R.string.str_bind_person_fail_key_msg))) {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
            popup = PopupUtils.createBindFailPopup(this);
        } else {
            String message = getErrorMessage(msg.obj, getString(R.string.tip_bind_failure));
            showToast(message);
        }
    }
}
