/*
 * Shows a vaccine's introduction and lets the user go on to book or apply for it. The launcher
 * puts a ParamsInfo and a bact id into the intent. onCreate wires the views, a one-page pager and
 * the click listeners, and each onResume asks SpecificLogic for the detail by person code and
 * product number. The result comes back as a Message to onHandleMessage, which stores it in
 * introduceInfo and updates ParamsInfo, the title, the tip strip, the notices and the intro
 * fragment. The learn-more, contact and tip-action handlers read introduceInfo, so they depend on
 * a successful load having happened first.
 */
package com.veldanix.jmb.ui.appointment.specific;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.specific.SpecificLogic;
import com.veldanix.jmb.logic.specific.model.ParamsInfo;
import com.veldanix.jmb.logic.specific.model.SpecificVaccineIntroduceInfo;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.appointment.AppointmentNewActivity;
import com.veldanix.jmb.ui.appointment.specific.fragment.VaccineJsFragment;
import com.veldanix.jmb.ui.appointment.view.ReservationNoticeViewNew;
import com.veldanix.jmb.ui.main.inoculation.view.InoculationFragmentAdapter;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.ui.main.knowledge.OnlineZixunActivity;
import com.veldanix.jmb.ui.mine.vaccineorder.apply.ApplyForVaccineDetailActivity;
import com.veldanix.jmb.ui.adult.ui.AdultQmdjDetailActivity;
import com.veldanix.jmb.ui.mine.vaccineorder.reservation.MineAppointMentDetailActivity;
import com.veldanix.jmb.utils.CenteredDrawableSpan;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.utils.inject.EventRegistry;
import com.veldanix.jmb.utils.inject.TrackEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 疫苗详情 预约接种 界面
 */
@TrackEvent
public class VaccineDetailActivity extends AdultBaseActivity {

    public static final String TAG = "VaccineDetailActivity";

    private ReservationNoticeViewNew noticeView;
    private LinearLayout noAppointmentTipLayout;
    //文字显示内容
    private TextView tipText;
    private ImageView tipActionImage;
    private ImageView tipActionLeftImage;
    private ViewPager viewPager;
    private ImageButton learnMoreButton;
    private LinearLayout bottomLayout;
    private LinearLayout checkAgreeLayout;
    private CheckBox agreeCheckBox;
    //预约接种
    @TrackEvent(eventName = "1_19")
    private TextView reserveText;
    private ParamsInfo paramsInfo;
    private final List<Fragment> fragments = new ArrayList<>();
    private final VaccineJsFragment jsFragment = new VaccineJsFragment();
    public SpecificLogic logic;
    private SpecificVaccineIntroduceInfo introduceInfo;
    /**
     * Show-message type codes, compared as strings. Being final and initialised with literals
     * makes them constant expressions, which is what lets them serve as case labels. bindTip picks
     * the tip button icon for each code and jumpByMsgType picks the target screen, so a new code
     * must be handled in both switches. Codes not listed, such as "4" or "9", fall to each
     * switch's default branch.
     */
    private final String msgTypeOne = "1";
    private final String msgTypeTwo = "2";
    private final String msgTypeThree = "3";
    private final String msgTypeFive = "5";
    private final String msgTypeSix = "6";
    private final String msgTypeSeven = "7";
    private final String msgTypeEight = "8";
    private final String msgTypeTen = "10";

    /**
     * ParamsInfo is put in as an extra and read back in initPager with getSerializableExtra, so it
     * must stay Serializable.
     */
    public static void start(Context context, ParamsInfo paramsInfo, String bactId) {
        Intent intent = new Intent(context, VaccineDetailActivity.class);
        intent.putExtra("paramsInfo", paramsInfo);
        intent.putExtra("bactId", bactId);
        context.startActivity(intent);
    }

    @Override
    protected void initLogic() {
        // Attaching to the activity handler is what routes the detail results into
        // onHandleMessage. The logic must exist before onResume calls fetchDetail.
        logic = new SpecificLogic();
        logic.attach(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adult_vaccine_detail_layout);
        // The find calls must run before initPager and bindListeners, because both use the view
        // fields set here.
        initViews();
        initPager();
        bindListeners();
        EventRegistry.register(this);
    }

    private void initViews() {
        noticeView = findViewById(R.id.notice_view);
        noAppointmentTipLayout = findViewById(R.id.ll_no_appointment_tip_layout);
        tipText = findViewById(R.id.text_tip);
        tipActionLeftImage = findViewById(R.id.image_tip_action_left);
        tipActionImage = findViewById(R.id.image_tip_action);
        viewPager = findViewById(R.id.view_pager);
        learnMoreButton = findViewById(R.id.btn_learn_more);

        bottomLayout = findViewById(R.id.ll_bottom_layout);
        checkAgreeLayout = findViewById(R.id.ll_check_agree);
        agreeCheckBox = findViewById(R.id.cb_agree);
        reserveText = findViewById(R.id.tv_yd);
    }

    private void initPager() {
        setTitleBar(true, getString(R.string.bacteria_introduction), false);
        fragments.add(jsFragment);
        InoculationFragmentAdapter adapter =
                new InoculationFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // The limit equals the page count, one here, so every page stays alive off screen.
        viewPager.setOffscreenPageLimit(fragments.size());
        // fetchDetail dereferences paramsInfo on every resume, so launching without this extra
        // fails there.
        paramsInfo = (ParamsInfo) getIntent().getSerializableExtra("paramsInfo");
    }

    private void bindListeners() {
        tipActionLeftImage.setOnClickListener(this);
        tipActionImage.setOnClickListener(this);
        checkAgreeLayout.setOnClickListener(this);
        learnMoreButton.setOnClickListener(this);
        reserveText.setOnClickListener(this);

        agreeCheckBox.setOnCheckedChangeListener((button, b) -> updateAppointEnabled(button, b));
        // The listener fires only on later changes, so the current box state is applied once here.
        // The reserve button stays disabled until the agree box is checked.
        updateAppointEnabled(agreeCheckBox, agreeCheckBox.isChecked());
    }

    private void updateAppointEnabled(CompoundButton button, boolean checked) {
        reserveText.setEnabled(checked);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume updates the status after the user returns from any screen
        // this one opens.
        fetchDetail();
    }

    private void fetchDetail() {
        logic.getSpecificVaccineDetail(paramsInfo.getPersonCode(), paramsInfo.getProductNo());
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // A tap on the loading view retries the same fetch.
            case R.id.loading_view:
                fetchDetail();
                break;

            case R.id.ll_check_agree: {
                // setChecked also fires the checked-change listener, which sets the same enabled
                // state again. The two steps always agree.
                if (agreeCheckBox.isChecked()) {
                    reserveText.setEnabled(false);
                    agreeCheckBox.setChecked(false);
                } else {
                    reserveText.setEnabled(true);
                    agreeCheckBox.setChecked(true);
                }
            }
            break;

            case R.id.btn_learn_more: {
                Intent intent = new Intent(this, KnowledgeActivity.class);
                // introduceInfo is set only by a successful load, and the button is shown only
                // when that load returned a non-empty URL.
                intent.putExtra("intent_url", introduceInfo.getMoreInfoUrl());
                startActivity(intent);
            }
            break;

            // 预约接种
            case R.id.tv_yd:
                // The flag is false before any load, because of the null guard, and true only when
                // isErBact is exactly "1".
                SelectJzStationActivity.launch(this, paramsInfo, introduceInfo != null
                        && "1".equals(introduceInfo.getIsErBact()));
                break;

            case R.id.image_tip_action: {
                jumpByMsgType();
                break;
            }

            case R.id.image_tip_action_left: {
                Intent intent = new Intent();
                intent.setClass(this, OnlineZixunActivity.class);
                intent.putExtra("intent_url", introduceInfo.getKfUrl());
                intent.putExtra("title", getString(R.string.specific_btn_contact_cs));
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            // 疫苗详情信息 成功
            case R.id.get_specific_vaccine_detail_action_success: {
                introduceInfo = (SpecificVaccineIntroduceInfo) msg.obj;
                hideLoading();

                paramsInfo.setVaccineCode(introduceInfo.getVaccineCode());
                paramsInfo.setVaccineNameWithJc(String.format(
                        getString(R.string.tv_order_vaccine_name),
                        introduceInfo.getProductName(), introduceInfo.getVaccineCount()));
                setTitleBar(true, introduceInfo.getVaccineTitle(), false);
                bindTip(introduceInfo);
                noticeView.setNotices(introduceInfo.getBespeakMsgList());
                jsFragment.showIntroduce(msg);
                learnMoreButton.setVisibility(!TextUtils.isEmpty(introduceInfo.getMoreInfoUrl())
                        ? View.VISIBLE : View.GONE);
                // The booking bar and the tip strip exclude each other. For example, a non-empty
                // showMsg makes bindTip show the strip and this line hide the bar. An empty
                // showMsg hides the strip and shows the bar.
                bottomLayout.setVisibility(!TextUtils.isEmpty(introduceInfo.getShowMsg())
                        ? View.GONE : View.VISIBLE);

                // The apply label is used only when the bar is visible and the vaccine's isErBact
                // is "1". Nothing here sets the label back.
                if (bottomLayout.getVisibility() == View.VISIBLE
                        && TextUtils.equals(introduceInfo.getIsErBact(), "1")) {
                    reserveText.setText(getString(R.string.specific_btn_to_apply));
                }
            }
            break;

            // 疫苗详情信息 失败
            case R.id.get_specific_vaccine_detail_action_failure:
                // Only the fragment reacts to a failure, and introduceInfo keeps the value from
                // any earlier success.
                jsFragment.showFailure(msg);
                break;

            default:
                break;
        }
    }

    /**
     * 根据返回类型 跳转
     */
    private void jumpByMsgType() {
        // Every branch that starts this intent gets the personCode extra. Types 1, 2, 6 and 7 use
        // the target screens' own start helpers instead.
        Intent intent = new Intent();
        intent.putExtra("personCode", paramsInfo.getPersonCode());
        // Switching on a null String throws NullPointerException, so a show type must be present
        // whenever the tip action button can be tapped.
        switch (introduceInfo.getShowMsgType()) {
            case msgTypeOne:
            case msgTypeSix:
                MineAppointMentDetailActivity.start(this,
                        paramsInfo.getPersonCode(),
                        introduceInfo.getDataId());
                break;

            case msgTypeTwo:
            case msgTypeSeven:
                AdultQmdjDetailActivity.start(this,
                        paramsInfo.getPersonCode(),
                        introduceInfo.getDataId());
                break;

            // 3、补充信息
            case msgTypeThree:
                intent.setClass(this, ImproveInfoActivity.class);
                startActivity(intent);
                break;

            // 5、解绑
            case msgTypeFive:
                // The current user's id and city code are added to the unbind URL as userId and
                // originalAreaCode values. The result opens in the consult web screen with the
                // unbind title.
                String url = StringUtils.appendQuery(introduceInfo.getUnbindUrl(),
                        "&userId=" + AppDroid.getInstance().getUserInfo().getUserId() +
                                "&originalAreaCode=" + AppDroid.getInstance().getUserInfo().getCityCode());
                intent.setClass(this, OnlineZixunActivity.class);
                intent.putExtra("intent_url", url);
                intent.putExtra("title", getString(R.string.specific_btn_id_card_unbind));
                startActivity(intent);
                break;

            case msgTypeEight:
                intent.setClass(this, AppointmentNewActivity.class);
                startActivity(intent);
                break;

            case msgTypeTen:
                intent.putExtra("erBactYyId", introduceInfo.getDataId());
                intent.setClass(this, ApplyForVaccineDetailActivity.class);
                startActivity(intent);
                break;

            default:
                startActivity(intent);
                break;
        }
    }

    /**
     * 根据返回信息 绑定跳转文案
     */
    private void bindTip(SpecificVaccineIntroduceInfo introduceInfo) {
        // With no message, the whole strip is hidden and the icons keep their previous state.
        if (TextUtils.isEmpty(introduceInfo.getShowMsg())) {
            noAppointmentTipLayout.setVisibility(View.GONE);
            return;
        }

        // -1 is the "no action button" sentinel. It survives only for codes the switch does not
        // list, and then the right button is hidden.
        int resId = -1;
        SpannableStringBuilder spanStr = new SpannableStringBuilder();
        // The leading space is a one-character placeholder. The span at indexes 0 to 1 replaces it
        // with the tip icon ahead of the message text.
        spanStr.append(" ").append(introduceInfo.getShowMsg());
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_specific_no_appointment_tip);
        // An image span draws the drawable within its bounds, so the bounds are set to the
        // intrinsic size. requireNonNull throws if the resource cannot be loaded.
        Objects.requireNonNull(drawable).setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        CenteredDrawableSpan imageSpan = new CenteredDrawableSpan(drawable);
        spanStr.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tipText.setText(spanStr);
        // The contact button is hidden on every rebind and shown again only for type 5. This stops
        // a state from an earlier load from lingering after a refresh.
        tipActionLeftImage.setVisibility(View.GONE);

        switch (introduceInfo.getShowMsgType()) {
            case msgTypeOne:
            case msgTypeTwo:
            case msgTypeTen:
                resId = R.drawable.ic_btn_look;
                break;
            //3 补充信息
            case msgTypeThree:
                resId = R.drawable.ic_btn_go_edit;
                break;
            //5解绑
            case msgTypeFive:
                resId = R.drawable.ic_btn_unbind;
                tipActionLeftImage.setVisibility(View.VISIBLE);
                tipActionLeftImage.setImageResource(R.drawable.ic_btn_contact_cs);
                break;
            //6 再次预约
            case msgTypeSix:
                resId = R.drawable.ic_btn_rebespeak;
                break;
            case msgTypeSeven:
                resId = R.drawable.ic_btn_order;
                break;
            case msgTypeEight:
                resId = R.drawable.ic_btn_check;
                break;
            default:
                break;
        }
        if (resId == -1) {
            tipActionImage.setVisibility(View.GONE);
        } else {
            tipActionImage.setVisibility(View.VISIBLE);
            tipActionImage.setImageResource(resId);
        }
        noAppointmentTipLayout.setVisibility(View.VISIBLE);
    }
}
