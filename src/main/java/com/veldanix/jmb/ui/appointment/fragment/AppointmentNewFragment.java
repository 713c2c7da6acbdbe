/*
 * Lets a user view a child's upcoming vaccines, tick the ones to book and move on to the booking
 * form, or open an existing appointment. onCreate reads the arguments built by newInstance;
 * initView binds the views and calls updateView, which chooses a layout variant from isHomeJzyy
 * and whether bespeakId is set, then loadData sends the ad and next-vaccine requests. All four
 * logic objects post their replies to one handler, and dispatchMessage handles them. Booking runs
 * in this order: checkSelection fills selectedVaccines, onClick sends bookVaccine, and the 2096
 * reply reuses selectedVaccines and nextVaccine to build the ParamsInfo for the form.
 */
package com.veldanix.jmb.ui.appointment.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kproduce.roundcorners.RoundTextView;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.NetHandlerFragment;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.city.logic.CityLogic;
import com.veldanix.jmb.logic.message.logic.MessageLogic;
import com.veldanix.jmb.logic.message.model.AdInfo;
import com.veldanix.jmb.logic.person.PersonLogic;
import com.veldanix.jmb.logic.person.model.PersonNextVaccineBean;
import com.veldanix.jmb.logic.specific.model.ParamsInfo;
import com.veldanix.jmb.logic.vaccine.logic.VaccineLogic;
import com.veldanix.jmb.logic.vaccine.model.CheckOrderInfo;
import com.veldanix.jmb.logic.vaccine.model.VaccineInfo;
import com.veldanix.jmb.ui.appointment.AppointMentDescActivity;
import com.veldanix.jmb.ui.appointment.specific.FillInAppointmentInfoActivity;
import com.veldanix.jmb.ui.appointment.specific.FmyghVaccineListActivity;
import com.veldanix.jmb.ui.main.AdvertActivity;
import com.veldanix.jmb.ui.main.inoculation.view.NextVaccineAdapter;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.ui.mine.vaccineorder.reservation.MineAppointMentDetailActivity;
import com.veldanix.jmb.utils.AppUtils;
import com.veldanix.jmb.utils.BannerHelper;
import com.veldanix.jmb.utils.inject.TrackEvent;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 在线预约页面
 */
@TrackEvent
public class AppointmentNewFragment extends NetHandlerFragment {

    /**
     * In booking mode this button sends the ticked vaccines for checking; once a bespeakId is set
     * it opens the appointment detail instead.
     */
    @TrackEvent(eventName = "1_05")
    private com.kproduce.roundcorners.RoundTextView nextButton;
    private String personCode;
    /**
     * Chooses the layout variant: when true the banner, emptyVaccineView, contentView,
     * emptyMsgText and lookButton are used; when false noAppointmentView, emptyText and
     * checkButton are used.
     */
    private boolean isHomeJzyy = true;
    private View emptyVaccineView;
    private View contentView;
    private TextView vaccineDateText;
    private TextView emptyMsgText;
    private AppointMentLogic appointmentLogic;
    private ListView nextInfoList;
    /**
     * Handed to the adapter at construction, then replaced by the list from each reply;
     * checkSelection indexes it in step with the adapter's checked states.
     */
    private List<PersonNextVaccineBean.ItemBean> vaccineItems = new ArrayList<>();
    private NextVaccineAdapter vaccineAdapter;
    /**
     * Null until a next-vaccine reply arrives; it supplies the station code and name for booking
     * and the blocking message that checkSelection tests.
     */
    private PersonNextVaccineBean nextVaccine;
    /**
     * A non-empty value makes the next button open the existing appointment; onClick tests only
     * this field, not isHomeJzyy.
     */
    private String bespeakId;
    private View noAppointmentView;
    private TextView emptyText;
    private com.kproduce.roundcorners.RoundTextView lookButton;
    private Button checkButton;
    private MessageLogic messageLogic;
    private Banner banner;
    /**
     * Filled by the 2078 reply; banner clicks index into it by position.
     */
    private List<AdInfo> adInfos;
    private VaccineLogic vaccineLogic;
    private PersonLogic personLogic;

    /**
     * Rebuilt on every checkSelection call and read again when the 2096 reply arrives, so that
     * reply uses the selection made when the button was tapped.
     */
    private List<PersonNextVaccineBean.ReplaceVaccineItemBean> selectedVaccines;

    /**
     * 获取实例
     */
    public static AppointmentNewFragment newInstance(String personCode, boolean isHomeJzyy, String bespeakId) {
        AppointmentNewFragment fragment = new AppointmentNewFragment();
        Bundle args = new Bundle();
        args.putString("personCode", personCode);
        args.putBoolean("isHomeJzyy", isHomeJzyy);
        // The bespeakId is stored only when isHomeJzyy is false, so a home-mode fragment starts
        // with no bespeakId.
        if (!isHomeJzyy) {
            args.putString("bespeakId", bespeakId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments the defaults stay in place: home mode, with a null person code and
        // bespeakId.
        if (arguments != null) {
            isHomeJzyy = arguments.getBoolean("isHomeJzyy", true);
            personCode = arguments.getString("personCode");
            if (!isHomeJzyy) {
                bespeakId = arguments.getString("bespeakId");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_appointment_new, this);
    }

    @Override
    protected void initLogic() {
        super.initLogic();
        // Each logic object is registered with this fragment's handler and lifecycle, so every
        // reply ends up in dispatchMessage.
        appointmentLogic = new AppointMentLogic();
        appointmentLogic.register(getHandler(), getLifecycle());
        personLogic = new PersonLogic();
        personLogic.register(getHandler(), getLifecycle());
        messageLogic = new MessageLogic();
        messageLogic.register(getHandler(), getLifecycle());
        vaccineLogic = new VaccineLogic();
        vaccineLogic.register(getHandler(), getLifecycle());
    }

    @Override
    public void initView() {
        nextInfoList = (ListView) rootView.findViewById(R.id.next_info_list);
        emptyVaccineView = rootView.findViewById(R.id.lly_empty_next_vaccine);
        banner = (Banner) rootView.findViewById(R.id.banner);
        contentView = rootView.findViewById(R.id.lly_content);
        emptyMsgText = (TextView) rootView.findViewById(R.id.tv_msg_empty);
        vaccineDateText = (TextView) rootView.findViewById(R.id.tv_vaccine_date);
        nextButton = (com.kproduce.roundcorners.RoundTextView) rootView.findViewById(R.id.rtv_next);
        noAppointmentView = rootView.findViewById(R.id.ll_no_appoint_ment_view);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty_msg);
        lookButton = (com.kproduce.roundcorners.RoundTextView) rootView.findViewById(R.id.rtv_look);
        checkButton = (Button) rootView.findViewById(R.id.btn_ck_fmygh);

        // The adapter must exist before updateView runs, because updateView calls setSelectable on
        // it.
        vaccineAdapter = new NextVaccineAdapter(getActivity(), vaccineItems);
        nextInfoList.setAdapter(vaccineAdapter);

        bindListeners();
        updateView(personCode, isHomeJzyy, bespeakId);
    }

    /**
     * Public so the host can switch child or mode later; each call overwrites all three fields,
     * reconfigures the button and adapter, and reloads the data.
     */
    public void updateView(String personCode, boolean isHomeJzyy, String bespeakId) {
        this.personCode = personCode;
        this.isHomeJzyy = isHomeJzyy;
        this.bespeakId = bespeakId;

        // Three cases: home mode, and non-home without a bespeakId, both allow ticking and label
        // the button "next"; non-home with a bespeakId turns ticking off and labels the button for
        // appointment info.
        if (isHomeJzyy) {
            initBanner();
            nextButton.setText(getString(R.string.str_next));
            vaccineAdapter.setSelectable(true);
        } else {
            banner.setVisibility(View.GONE);
            if (TextUtils.isEmpty(bespeakId)) {
                nextButton.setText(getString(R.string.str_next));
                vaccineAdapter.setSelectable(true);
            } else {
                nextButton.setText(getString(R.string.str_appointment_info));
                vaccineAdapter.setSelectable(false);
            }
        }

        loadData();
    }

    private void bindListeners() {
        nextButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        rootView.findViewById(R.id.rtv_look).setOnClickListener(this);
        rootView.findViewById(R.id.tv_check_appoint_ment_instruction).setOnClickListener(this);
    }

    private void loadData() {
        // The loading view stays until a reply calls showContentView or showErrorTip; tapping it
        // calls loadData again.
        showLoadingView();

        if (isHomeJzyy) {
            //加载广告数据
            messageLogic.loadBannerAds(personCode, "1");
        }

        // The next-vaccine request is sent in both modes, while banner ads are requested only in
        // home mode.
        personLogic.getNextVaccine(personCode);
    }


    /**
     * 初始化广告信息
     */
    private void initBanner() {
        // Worked example: a 1080 px screen minus 30 dp at density 3 (90 px) gives 990 px, and 990
        // / 2.93 ≈ 337.9, which truncates to a height of 337 px.
        int screenWidth = AppDroid.getInstance().screenWidth - AppUtils.dpToPx(getActivity(), 30.0F);
        // The cast requires the banner's parent to be a LinearLayout; any other parent would throw
        // ClassCastException here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) banner.getLayoutParams();
        params.height = (int) (screenWidth / 2.93);//广告图高度与宽度的比例：2.93
        banner.setLayoutParams(params);

        BannerHelper.initBanner(getActivity(), banner, new OnBannerListener() {
            @Override
            public void OnBannerClick(int i) {
                // The position indexes the list from the latest 2078 reply.
                AdInfo adInfo = adInfos.get(i);

                // Prefers the person code of the binder selected in AppDroid and falls back to
                // this fragment's personCode when none is selected; the user name is null when not
                // logged in.
                String patientCode = AppDroid.getInstance().loadSelectedBinder() != null ? AppDroid.getInstance().loadSelectedBinder().getPersonCode() : personCode;
                String userName = AppDroid.getInstance().isLoggedIn() ? AppDroid.getInstance().getUserInfo().getName() : null;
                CityLogic pictureLogic = new CityLogic();
                // Called with the ad id, user name and patient code before the advert page opens;
                // its result is not used here.
                pictureLogic.updateChildPicture(adInfo.getId(), userName, patientCode);
                Intent intent = new Intent(getActivity(), AdvertActivity.class);
                intent.putExtra("title", getString(R.string.title_advert));
                intent.putExtra("share_title", adInfo.getTitle());
                intent.putExtra("intent_url", adInfo.getIntentUrl());
                intent.putExtra("image_url", adInfo.getDownloadUrl());
                // The extras give the advert screen its title, share title, target URL, image URL
                // and a DOM storage flag.
                intent.putExtra("setDomStorageEnabled", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.loading_view:
                // A retry from the loading view repeats both requests.
                loadData();
                break;
            case R.id.tv_check_appoint_ment_instruction: {
                // 预约说明
                Intent intent = new Intent(getActivity(), AppointMentDescActivity.class);
                // nextVaccine is set only by the next-vaccine reply; tapping this before it
                // arrives sends no station code.
                intent.putExtra("stationCode", nextVaccine != null ? nextVaccine.getStationCode() : null);
                startActivity(intent);
            }
            break;
            case R.id.rtv_look:
            // Both buttons open the same vaccine list for this child; which one is visible depends
            // on the mode (see the "2_" case in dispatchMessage).
            case R.id.btn_ck_fmygh: {
                Intent intent = new Intent(getActivity(), FmyghVaccineListActivity.class);
                intent.putExtra("child_code", personCode);
                startActivity(intent);
            }
            break;
            case R.id.rtv_next:
                // An empty bespeakId means a new booking; otherwise the existing appointment
                // detail opens.
                if (TextUtils.isEmpty(bespeakId)) {
                    if (checkSelection(true)) {
                        StringBuilder builder = new StringBuilder();
                        for (PersonNextVaccineBean.ReplaceVaccineItemBean vaccineItem : selectedVaccines) {
                            builder.append(vaccineItem.getReplaceVaccineCode() + ",");
                        }
                        // Drops the trailing comma, e.g. codes A and B give "A,B," and then "A,B";
                        // checkSelection returning true ensures at least one code, so the string
                        // is never empty here.
                        String vaccineCode = builder.toString().substring(0, builder.toString().length() - 1);
                        // The dialog stays up until the next message reaches dispatchMessage,
                        // which dismisses it before anything else.
                        showProgressDialog(getString(R.string.tip_checking_vaccinee_info), true);
                        vaccineLogic.bookVaccine(personCode, "0", nextVaccine.getStationCode(), vaccineCode);
                    }
                } else {
                    MineAppointMentDetailActivity.start(getActivity(), personCode, bespeakId);
                }
                break;
        }
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        // Dismissed on every message, not only on booking replies, so an ad reply that arrives
        // first also closes the booking check dialog.
        dismissProgressDialog();

        switch (msg.what) {
            case 2078: {
                adInfos = (List<AdInfo>) msg.obj;
                BannerHelper.showBannerImages(banner, adInfos);
                break;
            }
            case 2079: {
                if (banner != null) {
                    banner.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.getNextVaccineUrl_action_success: {
                showContentView();
                // A null reply clears vaccineItems instead of replacing it, so the empty branch
                // below runs.
                nextVaccine = (PersonNextVaccineBean) msg.obj;
                if (nextVaccine != null) {
                    vaccineItems = nextVaccine.getVaccineList();
                }else if (vaccineItems != null) {
                    vaccineItems.clear();
                }

                // A non-empty list fills the content layout; otherwise the empty layout for the
                // current mode is shown with any server text.
                if (vaccineItems != null && vaccineItems.size() != 0) {
                    if (isHomeJzyy) {
                        emptyVaccineView.setVisibility(View.GONE);
                        contentView.setVisibility(View.VISIBLE);
                    } else {
                        noAppointmentView.setVisibility(View.GONE);
                    }

                    try {
                        String preTime = nextVaccine.getPreTime();
                        // The raw value is kept as the view's tag before any reformatting.
                        vaccineDateText.setTag(preTime);

                        String value;
                        // A value that already contains the localized year character is shown
                        // unchanged; otherwise it is read as yyyy-MM-dd and rewritten with the
                        // localized date pattern, and a ParseException leaves the previous text in
                        // place.
                        if (preTime.contains(getString(R.string.str_year))) {//年月日格式
                            value = preTime;
                        } else {
                            SimpleDateFormat format = new SimpleDateFormat(getString(R.string.str_ymd_format), Locale.CHINA);
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                            value = format.format(df.parse(preTime));
                        }
                        vaccineDateText.setText(value);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // 给原疫苗列表的每一项在头部加一条主要疫苗数据
                    for (int i = 0; i < vaccineItems.size(); i++) {
                        PersonNextVaccineBean.ItemBean item = vaccineItems.get(i);
                        if (item.getReplaceVaccineList() == null) {
                            item.setReplaceVaccineList(new ArrayList<>());
                        }
                        // The copy holds the item's own code, count, names, bact id and price flag
                        // and is inserted at index 0, so position 0 in an item's replace list maps
                        // back to this main vaccine in checkSelection.
                        PersonNextVaccineBean.ReplaceVaccineItemBean newVaccineItem = new PersonNextVaccineBean.ReplaceVaccineItemBean(item.getVaccineCode(), item.getVaccineCount(), item.getVaccineName(), item.getProductName(), item.getBactId(), item.getHasPrice(), true);
                        item.getReplaceVaccineList().add(0, newVaccineItem);
                    }

                    //显示预约接种疫苗
                    vaccineAdapter.setItems(vaccineItems);
                    // The adapter gets the lists with the head entries added, so its checked
                    // positions refer to those lists.
                    vaccineAdapter.notifyDataSetChanged();

                    showContentView();
                } else {
                    // The server message may start with "1_" or "2_"; either prefix is replaced by
                    // two full-width spaces as an indent, e.g. "2_text" becomes two spaces plus
                    // "text", and "2_" also reveals the look or check button for the current mode,
                    // while any other text is shown unchanged.
                    String serverMsg = msg.getData().getString("response_message");
                    if (!TextUtils.isEmpty(serverMsg)) {
                        if (serverMsg.startsWith("1_")) {
                            serverMsg = "　　" + serverMsg.substring(2);
                        } else if (serverMsg.startsWith("2_")) {
                            if (isHomeJzyy) {
                                lookButton.setVisibility(View.VISIBLE);
                            } else {
                                checkButton.setVisibility(View.VISIBLE);
                            }

                            serverMsg = "　　" + serverMsg.substring(2);
                        }
                        if (isHomeJzyy) {
                            emptyMsgText.setText(serverMsg);
                        } else {
                            emptyText.setText(serverMsg);
                        }
                    }

                    if (isHomeJzyy) {
                        emptyVaccineView.setVisibility(View.VISIBLE);
                        contentView.setVisibility(View.GONE);
                    } else {
                        noAppointmentView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            case R.id.getNextVaccineUrl_action_failure: {
                String errorMsg = getString(R.string.common_request_data_error);
                // The text of obj is preferred, and the default error text is used only when obj
                // is null.
                showErrorTip(msg.obj != null ? msg.obj.toString() : errorMsg);
                break;
            }
            case 2096: {
                CheckOrderInfo info = (CheckOrderInfo) msg.obj;
                // Same comma join and trailing trim as in onClick, over the selection taken when
                // the next button was tapped.
                StringBuilder builder = new StringBuilder();
                for (PersonNextVaccineBean.ReplaceVaccineItemBean vaccineItemBean : selectedVaccines) {
                    builder.append(vaccineItemBean.getReplaceVaccineCode());
                    builder.append(",");
                }
                ParamsInfo paramsInfo = new ParamsInfo();
                paramsInfo.setPersonCode(personCode);
                paramsInfo.setStationCode(nextVaccine.getStationCode());
                paramsInfo.setStationName(nextVaccine.getStationName());
                paramsInfo.setYyType("1");
                paramsInfo.setVaccineCode(builder.substring(0, builder.length() - 1));
                FillInAppointmentInfoActivity.start(getActivity(), paramsInfo, null, "1");

                break;
            }
            case 2097: {
                // This default text is shown only when obj is null.
                String message = getString(R.string.tip_verify_info_failed);
                if (msg.obj != null) {
                    message = msg.obj.toString();
                    // A message containing "@@" opens the hand-written authentication dialog with
                    // the text before the first "@@", e.g. "abc@@x" shows "abc"; the early return
                    // skips the toast.
                    if (message.contains("@@")) {
                        //显示手写认证窗口
                        showAuthDialog(message.split("@@")[0]);
                        return;
                    }
                }
                showToast(message);
                break;
            }
            case 2032: {
                VaccineInfo vaccineInfo = (VaccineInfo) msg.obj;
                Intent intent = new Intent(getActivity(), KnowledgeActivity.class);
                String title = getString(R.string.str_detail);
                String vaccineDesc = getString(R.string.tip_no_introduction);
                // Missing info falls back to the generic detail title and the no-introduction
                // text.
                if (vaccineInfo != null) {
                    vaccineDesc = vaccineInfo.getVaccine_desc();
                }
                intent.putExtra("title", vaccineInfo != null ? vaccineInfo.getPageTitle() : title);
                intent.putExtra("load_data", vaccineDesc);
                startActivity(intent);
            }
            break;
            case 2033:
                // obj is cast to String, so a non-null obj here must be a String.
                showToast(msg.obj != null ? (String) msg.obj : getString(R.string.tip_get_vaccine_info_failed));
                break;
        }
    }

    /**
     * 验证是否勾选了疫苗
     */
    private boolean checkSelection(boolean isToast) {
        selectedVaccines = new ArrayList<>();
        // Outer keys are item positions in vaccineItems; each inner array maps a position in that
        // item's replace list, where index 0 is the main vaccine added in dispatchMessage, to its
        // ticked state.
        SparseArray<SparseBooleanArray> checkedStates = vaccineAdapter.checkedStates;

        for (int i = 0; i < vaccineItems.size(); i++) {
            SparseBooleanArray states = checkedStates.get(i);
            // Items with no recorded states are skipped, and entries stored as false are ignored.
            if (states == null) continue;
            for (int j = 0; j < states.size(); j++) {
                boolean selected = states.valueAt(j);
                if (selected) {
                    selectedVaccines.add(vaccineItems.get(i).getReplaceVaccineList().get(states.keyAt(j)));
                }
            }
        }
        // With nothing ticked, all checked states are wiped and the list is redrawn before the
        // prompt appears.
        if (selectedVaccines.size() == 0) {
            vaccineAdapter.checkedStates.clear();
            vaccineAdapter.notifyDataSetChanged();
            showToast(getString(R.string.tip_select_vaccine));
            return false;
        }
        // Even with a selection, a non-empty message on the reply blocks booking and is shown
        // instead.
        if (nextVaccine != null) {
            String msg = nextVaccine.getMsg();
            if (!TextUtils.isEmpty(msg)) {
                showToast(msg);
                return false;
            }

        }
        return true;
    }

    /**
     * 显示认证弹窗
     */
    private void showAuthDialog(String message) {
        CommonDialog authDialog = new CommonDialog(getActivity(), R.style.adult_dialog);
        authDialog.setContentLayout(R.layout.dialog_hand_write_authenticate);
        TextView tvWarmTips = (TextView) authDialog.findViewById(R.id.mid_text);
        TextView tvOK = (TextView) authDialog.findViewById(R.id.tv_close);

        tvWarmTips.setText(message);
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the button only closes the dialog; no other action follows.
                authDialog.dismiss();
            }
        });
        authDialog.show();
    }

    @Override
    public void requestData() {
        initData();
    }

    public void initData() {

    }
}
