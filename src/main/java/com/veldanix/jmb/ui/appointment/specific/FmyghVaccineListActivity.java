/*
 * Lists the vaccines a child can book and shows an ad banner, a survey link and booking notices
 * above them. Creation reads the child and vaccine filters from the intent and builds a ParamsInfo
 * with appointment type "2". It then requests the ads through MessageLogic and the vaccine list
 * through SpecificLogic. Both answers come back as handler messages in dispatchMessage, which
 * fills the banner and, from the vaccine list, the survey row, notices and adapter.
 * buildVaccineList flattens the age groups and decides which entries start expanded and where to
 * scroll.
 */
package com.veldanix.jmb.ui.appointment.specific;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.framework.ui.base.recycleview.SpaceItemDecoration;
import com.veldanix.jmb.logic.binder.binderdb.BinderInfoDao;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;
import com.veldanix.jmb.logic.city.logic.CityLogic;
import com.veldanix.jmb.logic.message.logic.MessageLogic;
import com.veldanix.jmb.logic.message.model.AdInfo;
import com.veldanix.jmb.logic.specific.SpecificLogic;
import com.veldanix.jmb.logic.specific.model.ParamsInfo;
import com.veldanix.jmb.logic.specific.model.SpecificVaccineListInfo;
import com.veldanix.jmb.logic.specific.model.SpecificVaccineListInfo.AgeVaccInfo;
import com.veldanix.jmb.logic.specific.model.SpecificVaccineListInfo.VaccInfo;
import com.veldanix.jmb.ui.appointment.specific.view.FmyghAdapter;
import com.veldanix.jmb.ui.appointment.view.ReservationNoticeViewNew;
import com.veldanix.jmb.ui.main.AdvertActivity;
import com.veldanix.jmb.ui.main.view.WrapContentLinearLayoutManager;
import com.veldanix.jmb.utils.AppUtils;
import com.veldanix.jmb.utils.BannerHelper;
import com.veldanix.jmb.utils.StringUtils;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 疫苗预约列表
 */

public class FmyghVaccineListActivity extends BasicActivity {
    private final String TAG="FmyghVaccineListActivity";

    private Banner banner;
    private LinearLayout surveyLayout;
    private TextView surveyTitle;
    private ImageButton editButton;

    private ReservationNoticeViewNew noticeView;
    private RecyclerViewSupportEmpty recyclerView;
    private LinearLayout emptyView;
    private FmyghAdapter adapter;
    private ParamsInfo paramsInfo;

    /**
     * vaccineCode and bactId filter the list request; bactIdFromHome picks the entry to expand and
     * scroll to.
     */
    private String vaccineCode;
    private String bactId;
    private String bactIdFromHome;

    private List<AdInfo> bannerInfos;

    private String surveyUrl;

    private MessageLogic messageLogic;
    private SpecificLogic specificLogic;

    /**
     * Set by buildVaccineList for the entry named by bactIdFromHome; 0 means no scrolling.
     */
    private int scrollPosition = 0;

    /**
     * Request code for the survey page; a RESULT_OK answer hides the survey row.
     */
    public static final int REQUEST_CODE_SURVEY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fmygh_layout);
        findViews();
        initData();
        bindListeners();
        loadData();
    }

    /**
     * Binding both logic objects to the handler is what delivers their results to dispatchMessage.
     */
    @Override
    protected void initView() {
        (specificLogic = new SpecificLogic()).bindHandler(getHandler(),getLifecycle());
        (messageLogic=new MessageLogic()).bindHandler(getHandler(),getLifecycle());
    }

    public void findViews() {
        banner = findViewById(R.id.banner);
        surveyLayout = findViewById(R.id.ll_survey_layout);
        surveyTitle = findViewById(R.id.text_survey_title);
        editButton = findViewById(R.id.btn_to_edit);
        noticeView = findViewById(R.id.notice_view);
        recyclerView = findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.ll_empty_view);
        TextView tvMsgEmpty = emptyView.findViewById(R.id.tv_msg_empty);
        tvMsgEmpty.setText(getString(R.string.specific_vaccine_empty));
    }

    /**
     * Sets up the title, request parameters, banner and list before bindListeners and loadData
     * run.
     */
    public void initData() {
        setTitleBar(true, getString(R.string.specific_vaccine_reservation), false);
        String personCode = getIntent().getStringExtra("child_code");
        bactIdFromHome = getIntent().getStringExtra("bactIdFromHome");
        bactId = getIntent().getStringExtra("bact_id");
        vaccineCode = getIntent().getStringExtra("vaccine_code");
        BinderDBInfo dbInfo= BinderInfoDao.getInstance().queryBinder(AppDroid.getInstance().getUserInfo(),personCode);
        paramsInfo = new ParamsInfo();

        paramsInfo.setPersonCode(personCode);
        paramsInfo.setYyType("2");//预约类型

        // The name is filled only when the binder table has a row for this user and person code.
        if(dbInfo!=null){
            paramsInfo.setPersonName(dbInfo.getName());
        }

        initBanner();
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The list shows emptyView, with its own empty text, when the adapter has no items.
        recyclerView.setEmptyView(emptyView);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, true));
        adapter = new FmyghAdapter(this, R.layout.activity_fmygh_list_item_layout);
        recyclerView.setAdapter(adapter);
    }

    private void initBanner(){
        // The banner height keeps a 2.93 width-to-height ratio over the screen width minus 30dp;
        // for example, a width of 1020px gives a height of 348px.
        int widthBanner = AppDroid.getInstance().screenWidth - AppUtils.dpToPx(this, 30.0F);
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        /** 2.93=宽/高 */
        linearParams.height = (int) (widthBanner / 2.93);
        banner.setLayoutParams(linearParams);

        // Each click first reports the ad ID with the logged-in user's name and a person code. It
        // then opens the ad page only when the ad has a target URL.
        BannerHelper.initBanner(this, banner, new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                AdInfo bannerInfo = bannerInfos.get(position);
                String personCode=getIntent().getStringExtra("child_code");
                String currentChildName=null;
                if(AppDroid.getInstance().isLoggedIn()){
                    currentChildName=AppDroid.getInstance().getUserInfo().getName();
                }
                String currentPersonCode=null;
                // The selected binder's person code takes precedence over the child_code the
                // screen was opened with.
                if (AppDroid.getInstance().loadSelectedBinder()!=null) {//已经绑儿
                    currentPersonCode = AppDroid.getInstance().loadSelectedBinder().getPersonCode();
                }else {
                    currentPersonCode=personCode;
                }
                CityLogic cityLogic=new CityLogic();
                cityLogic.updateChildPicture(bannerInfo.getId(),currentChildName,currentPersonCode);

                if (TextUtils.isEmpty(bannerInfo.getIntentUrl()))
                    return;
                Intent intent = new Intent(FmyghVaccineListActivity.this, AdvertActivity.class);
                intent.putExtra("title", getString(R.string.str_detail));
                intent.putExtra("share_title", bannerInfo.getTitle());
                intent.putExtra("intent_url", bannerInfo.getIntentUrl());
                intent.putExtra("image_url", bannerInfo.getDownloadUrl());
                intent.putExtra("setDomStorageEnabled", true);
                startActivity(intent);
            }
        });
    }

    public void bindListeners() {
        editButton.setOnClickListener(this);
    }

    /**
     * The two requests are sent independently, and the loading-view tap repeats both.
     */
    private void loadData() {
        messageLogic.getAdPictures(paramsInfo.getPersonCode(),"2");
        specificLogic.getSpecificVaccineList(paramsInfo.getPersonCode(),bactId,vaccineCode);
    }

    @Override
    public void onClickEffective(View v) {
        super.onClickEffective(v);
        switch (v.getId()) {
            case R.id.btn_to_edit://打开问卷调查
                Intent intent1 = new Intent(FmyghVaccineListActivity.this, FmyghWjdcActivity.class);
                intent1.putExtra("intent_url", surveyUrl);
                startActivityForResult(intent1,REQUEST_CODE_SURVEY);
                break;
            case R.id.loading_view:
                loadData();
                break;
        }
    }

    /**
     * 2079 shares the vaccine-list failure path, and 2078 carries the AdInfo list shown in the
     * banner.
     */
    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            case R.id.get_specific_vaccine_list_action_failure:
            case 2079:
                showErrorTip(getErrorMessage(msg.obj));
                break;
            case R.id.get_specific_vaccine_list_action_success://获取具体的疫苗列表
                SpecificVaccineListInfo listInfo = (SpecificVaccineListInfo) msg.obj;
                hideLoadingView();
                if (listInfo == null) {
                    return;
                }
                String erBactSurveyMsg = listInfo.getErBactSurveyMsg();
                surveyUrl = listInfo.getSurveyUrl();
                // The survey row appears only when both the message and the URL are non-empty.
                if (TextUtils.isEmpty(erBactSurveyMsg) || TextUtils.isEmpty(surveyUrl)) {
                    if (surveyLayout.getVisibility() == View.VISIBLE) {
                        surveyLayout.setVisibility(View.GONE);
                    }
                } else {
                    surveyLayout.setVisibility(View.VISIBLE);
                    surveyTitle.setText(erBactSurveyMsg);
                }
                List<String> noticeList = listInfo.getBespeakMsgList();
                noticeView.setNotices(noticeList);
                // When the notice view ends up hidden, the list gets a 10dp top padding instead.
                if (noticeView.getVisibility() == View.GONE) {
                    recyclerView.setPadding(0, AppUtils.dpToPx(this, 10.0F), 0, 0);
                }
                // The adapter receives paramsInfo before its items.
                adapter.setParams(paramsInfo);
                adapter.setItems(buildVaccineList(listInfo.getAgeVaccList()));
                adapter.notifyDataSetChanged();
                // Scrolls to the entry chosen in buildVaccineList, after notifyDataSetChanged so
                // the position exists.
                if (scrollPosition != 0)
                    recyclerView.smoothScrollToPosition(scrollPosition);
                break;
            case 2078:
                bannerInfos = (List<AdInfo>) msg.obj;
                BannerHelper.showBannerImages(banner, bannerInfos);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed survey hides the row; cancelling leaves it visible.
        if (resultCode == RESULT_OK&&requestCode==REQUEST_CODE_SURVEY) {
            surveyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Flattens the age groups into one list with shotType "1" entries first and the rest after.
     * Each keeps its input order and carries its group's age name. When StringUtils.isEmpty
     * reports the input empty, the result is a new empty list.
     */
    private List<VaccInfo> buildVaccineList(List<AgeVaccInfo> ageVaccInfos) {
        if (!StringUtils.isEmpty(ageVaccInfos)) {
            List<VaccInfo> vaccInfos1 = new ArrayList<>();
            List<VaccInfo> vaccInfos2 = new ArrayList<>();
            for (AgeVaccInfo vaccInfo : ageVaccInfos) {
                for (VaccInfo vaccInfo1 : vaccInfo.getBactList()) {
                    vaccInfo1.setAgeName(vaccInfo.getAgeName());
                    // When bactIdFromHome is set, only the matching entry is expanded, and
                    // scrollPosition comes from the counts of entries placed so far; the other
                    // entries keep their flag. Without bactIdFromHome, entries are expanded until
                    // a shotType "1" entry has been placed, so shotTypes "2","1","1" expand only
                    // the first two.
                    if (!TextUtils.isEmpty(bactIdFromHome) && TextUtils.equals(bactIdFromHome, vaccInfo1.getBactId())) {
                        vaccInfo1.setExpand(true);
                        if (TextUtils.equals(vaccInfo1.getShotType(), "1")) {
                            scrollPosition = vaccInfos1.size();
                        } else {
                            scrollPosition = vaccInfos1.size() + vaccInfos2.size();
                        }
                    } else if (TextUtils.isEmpty(bactIdFromHome))
                        vaccInfo1.setExpand(vaccInfos1.size() == 0);
                    if (TextUtils.equals(vaccInfo1.getShotType(), "1")) {
                        vaccInfos1.add(vaccInfo1);
                    } else {
                        vaccInfos2.add(vaccInfo1);
                    }
                }
            }
            // Appending the second group after the first puts the shotType "1" entries at the top
            // of the list.
            vaccInfos1.addAll(vaccInfos2);
            return vaccInfos1;
        } else {
            return new ArrayList<>();
        }
    }


}
