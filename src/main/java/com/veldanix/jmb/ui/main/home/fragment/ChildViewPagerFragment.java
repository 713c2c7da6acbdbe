/*
 * Renders one child's page on the home screen of `MainPageUIActivity`. It shows either a no-child
 * or login card, or the child's details with the upcoming vaccine or tip. The child comes from
 * `newInstance` arguments or from `updateChild`. Vaccine lists and tips are read from maps on the
 * host's `homePage.vaccineData`, keyed by child code, and a network refresh is requested through
 * the host's `vaccineLogic`. Clicks lead to login, child detail, the fmygh list, or the host's
 * `appointmentLogic` calls. A sign-in scan stores the child code on `AppDroid` and finishes in
 * `onActivityResult` with request 1000. `initView` must bind the views before any refresh can
 * draw, because `refreshChildView` returns early while views are unbound.
 */
package com.veldanix.jmb.ui.main.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.image.ImageLoaderBuilder;
import com.veldanix.jmb.framework.ui.base.image.RoundCornerOptions;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.logic.children.model.ChildrenDBInfo;
import com.veldanix.jmb.logic.vaccine.model.VaccineInfo;
import com.veldanix.jmb.ui.adult.ui.fragment.NetHandlerFragment;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.NewBindChildDetailActivity;
import com.veldanix.jmb.ui.main.elm.activity.FmyghVaccineListActivity;
import com.veldanix.jmb.ui.main.home.view.AutoScrollLayoutManager;
import com.veldanix.jmb.ui.main.home.view.HomeChildAppointmentVaccineAdapter;
import com.veldanix.jmb.ui.main.view.CircleImageView;
import com.veldanix.jmb.ui.user.UserLoginActivity;
import com.veldanix.jmb.ui.zxing.CaptureActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

public class ChildViewPagerFragment extends NetHandlerFragment {
    public static final String TAG = "ChildViewPagerFragment";

    private CardView noChildCardView;
    private LinearLayout hasChildView;

    private CircleImageView childPhoto;
    private ImageView noChildImage;
    private ImageView topRightImage;
    private ImageButton loginButton;
    private TextView noChildText;
    private TextView noChildDescText;

    private TextView nameText;
    private TextView ageText;
    private TextView weightText;
    private TextView heightText;
    private RelativeLayout vaccineInfoView;
    private RelativeLayout appointmentTipView;
    private TextView tipMessageText;
    private ImageView yyTipImage;
    private ImageView fmyghTipImage;
    private ImageView checkImage;
    private LinearLayout fmyghView;
    private TextView fmyghTipsText;

    private TextView appointmentMessageText;
    private TextView editText;
    private ImageView optImage;
    private RecyclerViewSupportEmpty recyclerView;
    private HomeChildAppointmentVaccineAdapter vaccineAdapter;

    private AutoScrollLayoutManager layoutManager;

    private MainPageUIActivity mainActivity;

    /**
     * `null` means this page has no child; the no-child card is shown instead. It is replaced by
     * `showChild` and `updateChild`.
     */
    public ChildrenDBInfo childInfo;

    private ImageView rzStatusImage;
    private ImageView bgImage;

    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_SECONDARY = 1;
    private static final String argTimelineType = "ARG_TIMELINE_TYPE";
    private static final String argChildInfo = "children_dbinfo";

    private int timelineType = TYPE_DEFAULT;

    /**
     * Used as the message type of the placeholder `VaccineInfo` built in `showVaccines`.
     * `onVaccineAction` treats it the same as "1003".
     */
    private final String NO_CHILD_CODE = "-100000";

    /**
     * Values go into the arguments bundle rather than fields, so they are available again when the
     * fragment is recreated. `putSerializable` requires `childrenDBInfo` to be `Serializable`.
     */
    public static ChildViewPagerFragment newInstance(int type, ChildrenDBInfo childrenDBInfo) {
        Bundle args = new Bundle();
        args.putInt(argTimelineType, type);
        args.putSerializable(argChildInfo, childrenDBInfo);
        ChildViewPagerFragment fragment = new ChildViewPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflateRootView(inflater, container, R.layout.child_page_view_item_layout, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a `MainPageUIActivity`; any other host makes this cast throw
        // `ClassCastException`.
        mainActivity = (MainPageUIActivity) activity;

        Bundle args = getArguments();
        if (args != null) {
            // A missing type falls back to `TYPE_DEFAULT`. A missing child leaves `childInfo`
            // null, which later selects the no-child card.
            timelineType = args.getInt(argTimelineType, TYPE_DEFAULT);
            childInfo = (ChildrenDBInfo) args.getSerializable(argChildInfo);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        boolean visiable = isVisibleToUser;
    }

    @Override
    public void initView() {
        // The order matters: `bindViews` must come first so `refreshChildView` passes its
        // null-view check, and `bindClicks` needs the bound buttons.
        bindViews();
        refreshChildView();
        bindClicks();
    }

    @Override
    public void loadData() {
        refreshVaccineInfo();
    }

    private void refreshVaccineInfo() {
        // The child layout is redrawn first, so the vaccine views below match the current
        // `childInfo`.
        refreshChildView();
        // Cached data is looked up by the child's code in both maps. `showVaccines` runs only for
        // a non-empty list, so from here its empty-list tip branch is never taken.
        if (childInfo != null && mainActivity.homePage.vaccineData.vaccineListMap != null) {
            List<VaccineInfo> vaccineInfos = mainActivity.homePage.vaccineData.vaccineListMap.get(childInfo.getChild_code());
            String vaccineTip = mainActivity.homePage.vaccineData.vaccineTipMap.get(childInfo.getChild_code());
            if (vaccineInfos != null && vaccineInfos.size() > 0) {
                showVaccines(vaccineInfos, vaccineTip);
            }
        }
        // The network fetch uses this page's childInfo, so the guard checks both the current
        // child and this page's child.
        if (AppDroid.getInstance().isLogin()) {
            if (AppDroid.getInstance().getCurrentChild() != null && childInfo != null) {
                ((MainPageUIActivity) activity).vaccineLogic.getVaccineMessages(childInfo.getChild_code(), "0", childInfo.getChild_code());
            }
        }
    }

    private void bindViews() {
        hasChildView = (LinearLayout) rootView.findViewById(R.id.ll_has_child_view);

        childPhoto = (CircleImageView) rootView.findViewById(R.id.child_photo);
        noChildCardView = (CardView) rootView.findViewById(R.id.no_child_cardView);
        noChildText = (TextView) rootView.findViewById(R.id.tv_no_child);
        noChildImage = (ImageView) rootView.findViewById(R.id.img_no_child);
        topRightImage = (ImageView) rootView.findViewById(R.id.img_no_child_top_right);
        loginButton = (ImageButton) rootView.findViewById(R.id.img_btn_login);
        noChildDescText = (TextView) rootView.findViewById(R.id.tv_no_child_desc);

        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        ageText = (TextView) rootView.findViewById(R.id.tv_age);
        heightText = (TextView) rootView.findViewById(R.id.tv_child_height);
        weightText = (TextView) rootView.findViewById(R.id.tv_child_weight);
        editText = (TextView) rootView.findViewById(R.id.tv_edit);
        optImage = (ImageView) rootView.findViewById(R.id.img_opt);
        recyclerView = (RecyclerViewSupportEmpty) rootView.findViewById(R.id.recyclerView);
        rzStatusImage = (ImageView) rootView.findViewById(R.id.img_rz_status);

        bgImage = (ImageView) rootView.findViewById(R.id.bg_img);

        vaccineInfoView = (RelativeLayout) rootView.findViewById(R.id.rl_vaccine_info_view);
        appointmentTipView = (RelativeLayout) rootView.findViewById(R.id.rl_appointment_tip_view);
        appointmentMessageText = (TextView) rootView.findViewById(R.id.tv_appointment_message);
        tipMessageText = (TextView) rootView.findViewById(R.id.tv_tip_message);
        yyTipImage = (ImageView) rootView.findViewById(R.id.img_vaccine_tip_yy);
        fmyghTipImage = (ImageView) rootView.findViewById(R.id.img_vaccine_tip_fmygh);
        checkImage = (ImageView) rootView.findViewById(R.id.img_ck);
        fmyghView = (LinearLayout) rootView.findViewById(R.id.ll_fmygh_view);
        fmyghTipsText = (TextView) rootView.findViewById(R.id.tv_fmygh_tips);

    }

    public void refreshChildView() {
        // Called before `initView` has bound views (for example through `updateChild`), the method
        // draws nothing. `initView` redraws later from the stored `childInfo`.
        if (noChildCardView == null) {
            return;
        }
        if (childInfo == null) {
            noChildCardView.setVisibility(View.VISIBLE);
            hasChildView.setVisibility(View.GONE);
            // The login state picks the card text and the visible control: the corner image when
            // logged in, and the login button when logged out.
            if (AppDroid.getInstance().isLogin()) {
                noChildText.setText("无绑定儿童");
                noChildDescText.setText("快来点击右上角绑定您的第一个宝宝吧~");
                loginButton.setVisibility(View.GONE);
                topRightImage.setVisibility(View.VISIBLE);
            } else {
                noChildText.setText("未登录");
                noChildDescText.setText("快来登录试试，更多定制功能等着你");
                loginButton.setVisibility(View.VISIBLE);
                topRightImage.setVisibility(View.GONE);
            }
            // Clears the appointment text and hides the vaccine block, so a previous child's
            // vaccine info is not left on the no-child card.
            appointmentMessageText.setText("");
            vaccineInfoView.setVisibility(View.GONE);
        } else {
            noChildCardView.setVisibility(View.GONE);
            hasChildView.setVisibility(View.VISIBLE);
            showChild(childInfo);
        }
    }

    /**
     * 设置当前预约信息
     */
    private void setAppointmentInfo(VaccineInfo vaccineInfo) {
        // The layout manager, touch interception and adapter are set up once, on first use. Later
        // calls only hand a new `VaccineInfo` to the adapter.
        if (layoutManager == null) {
            layoutManager = new AutoScrollLayoutManager(activity);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setInterceptTouchEvent(true);
            vaccineAdapter = new HomeChildAppointmentVaccineAdapter(activity, R.layout.child_page_view_item_appointment_msg_layout);
            recyclerView.setAdapter(vaccineAdapter);
        }
        vaccineAdapter.setVaccineInfo(vaccineInfo);
    }

    /**
     * The name falls back to the child code when empty; for example, an empty name with code "C01"
     * shows "C01". The photo comes from the local file path when set, otherwise from the default
     * icon.
     */
    public void showChild(ChildrenDBInfo childInfo) {
        this.childInfo = childInfo;
        if (TextUtils.isEmpty(this.childInfo.getChild_name())) {
            nameText.setText(this.childInfo.getChild_code());
        } else {
            nameText.setText(this.childInfo.getChild_name());
        }
        ageText.setText(this.childInfo.getChild_age());
        if (!TextUtils.isEmpty(this.childInfo.getPhotoLocalUrl())) {
            try {
                File piicFile = new File(childInfo.getPhotoLocalUrl());
                // A missing file shows the default icon. An existing file that fails to decode
                // (`bitmap` is null) keeps whatever image was already shown.
                if (piicFile.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(childInfo.getPhotoLocalUrl()));
                    if (bitmap != null) {
                        childPhoto.setImageBitmap(bitmap);
                    }
                } else {
                    childPhoto.setImageResource(R.drawable.ic_child);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            childPhoto.setImageResource(R.drawable.ic_child);
        }
        // `getIscheck` values "1", "2" and "3" each pick a status icon; any other value, including
        // null, hides the image.
        if ("1".equals(childInfo.getIscheck())) {
            rzStatusImage.setBackgroundResource(R.drawable.icon_norz);
        } else if ("2".equals(childInfo.getIscheck())) {
            rzStatusImage.setBackgroundResource(R.drawable.icon_yrz);
        } else if ("3".equals(childInfo.getIscheck())) {
            rzStatusImage.setBackgroundResource(R.drawable.icon_rzwtg);
        } else {
            rzStatusImage.setVisibility(View.GONE);
        }
    }

    /**
     * Each click is routed to this fragment's `onClick`.
     */
    private void bindClicks() {
        loginButton.setOnClickListener(this);
        childPhoto.setOnClickListener(this);
        optImage.setOnClickListener(this);
        editText.setOnClickListener(this);
        checkImage.setOnClickListener(this);
    }

    public void updateChild(ChildrenDBInfo childInfo) {
        // The stored child is replaced first, so both redraws and the network fetch in
        // `refreshVaccineInfo` use the new child's code.
        this.childInfo = childInfo;
        refreshChildView();
        refreshVaccineInfo();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.img_btn_login:
                Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                startActivity(intent);
                break;
            case R.id.img_opt:
                // The tag is set by `showVaccines` to the `VaccineInfo` whose action this button
                // triggers. It is `null` until such an item has been shown.
                if (optImage.getTag() == null) {
                    return;
                }
                onVaccineAction((VaccineInfo) optImage.getTag());
                break;
            case R.id.child_photo: {
                // When logged out, tapping the photo opens login. When logged in without a child,
                // the tap does nothing.
                if (AppDroid.getInstance().isLogin()) {
                    if (childInfo == null) return;
                    Intent intent1 = new Intent(mainActivity, NewBindChildDetailActivity.class);
                    intent1.putExtra("child_code", childInfo.getChild_code());
                    intent1.putExtra("is_check", childInfo.getIscheck());
                    intent1.putExtra("TAG", "MainPageUIActivity");
                    mainActivity.startActivity(intent1);
                } else {
                    Intent intent1 = new Intent(mainActivity, UserLoginActivity.class);
                    mainActivity.startActivity(intent1);
                }
            }
            break;
            case R.id.img_ck: {
                Intent intent1 = new Intent(activity, FmyghVaccineListActivity.class);
                intent1.putExtra("child_code", childInfo.getChild_code());
                startActivity(intent1);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Message type "1002" checks sign-in info for the vaccine's child. Type "1003" or the
     * `NO_CHILD_CODE` placeholder fetches appointment info for the logged-in user and that child.
     * Any other type does nothing. The loading text appears before the host's logic call starts.
     */
    private void onVaccineAction(VaccineInfo vaccineInfo) {
        if ("1002".equals(vaccineInfo.getVaccine_message_type())) {
            showLoading("正在检查儿童签到信息");
            ((MainPageUIActivity) activity).appointmentLogic.checkSignInfo(vaccineInfo.getChild_code());
        } else if ("1003".equals(vaccineInfo.getVaccine_message_type()) || TextUtils.equals(NO_CHILD_CODE, vaccineInfo.getVaccine_message_type())) {
            showLoading("正在获取数据");
            ((MainPageUIActivity) activity).appointmentLogic.getAppointmentInfo(AppDroid.getInstance().getUserInfo().getUserId(), vaccineInfo.getChild_code());
        }
    }

    /**
     * The child code is kept on the `AppDroid` singleton and read back in `onActivityResult` when
     * request 1000 returns, because that result intent supplies only "qr_code_value".
     */
    public void startSignScan(String childCode) {
        AppDroid.getInstance().signChildCode = childCode;
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("sweep_type", "1002");
        intent.putExtra("is_sign", true);
        startActivityForResult(intent, 1000);
    }

    public ChildrenDBInfo getChildInfo() {
        return childInfo;
    }

    /**
     * 显示等待接种的疫苗类型
     */
    public void showVaccines(List<VaccineInfo> list, String vaccineTip) {
        int bgId = R.drawable.bg_home_child_vaccine;
        // With no vaccines, the tip's prefix picks the layout. For "1_" the appointment tip layout
        // is shown; for "2_" the fmygh layout is shown. `substring(2)` drops the prefix, so
        // "1_abc" displays "abc". Any other prefix leaves the views as they were.
        if (list == null || list.size() == 0) {
            appointmentMessageText.setText("");
            // 显示暂无预约
            if (vaccineTip.startsWith("1_")) {
                new ImageLoaderBuilder().setOptions(RoundCornerOptions.create(10, -1, -1)).load(mainActivity, bgImage, bgId);
                new ImageLoaderBuilder().loadImage(getActivity(), yyTipImage, R.drawable.icon_home_child_yy_tip);
                yyTipImage.setVisibility(View.VISIBLE);
                fmyghTipImage.setVisibility(View.GONE);
                checkImage.setVisibility(View.GONE);
                appointmentTipView.setVisibility(View.VISIBLE);
                fmyghView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                tipMessageText.setVisibility(View.VISIBLE);
                tipMessageText.setText(vaccineTip.substring(2));
                // A placeholder item typed `NO_CHILD_CODE` is set as the button tag, so a later
                // click routes to `getAppointmentInfo` in `onVaccineAction`.
                VaccineInfo info = new VaccineInfo();
                info.setVaccine_message_type(NO_CHILD_CODE);
                optImage.setTag(info);
                optImage.setVisibility(View.GONE);
                optImage.setBackgroundResource(R.drawable.icon_home_child_no_appointment);
            } else if (vaccineTip.startsWith("2_")) {
                new ImageLoaderBuilder().setOptions(RoundCornerOptions.create(10, -1, -1)).load(mainActivity, bgImage, R.drawable.bg_home_child_fmyghvaccine);
                new ImageLoaderBuilder().loadResource(getActivity(), fmyghTipImage, R.drawable.icon_home_child_fmygh_tip);
                new ImageLoaderBuilder().loadResource(getActivity(), checkImage, R.drawable.icon_home_child_fmygh_ck);
                fmyghTipImage.setVisibility(View.VISIBLE);
                yyTipImage.setVisibility(View.GONE);
                checkImage.setVisibility(View.VISIBLE);
                appointmentTipView.setVisibility(View.GONE);
                fmyghView.setVisibility(View.VISIBLE);

                // Only the fmygh tip text is updated; the check image opens
                // `FmyghVaccineListActivity` for this child.
                fmyghTipsText.setText(vaccineTip.substring(2));
            }
        } else {
            // 显示第一条疫苗预约信息
            yyTipImage.setVisibility(View.VISIBLE);
            fmyghTipImage.setVisibility(View.GONE);
            checkImage.setVisibility(View.GONE);
            new ImageLoaderBuilder().loadImage(getActivity(), yyTipImage, R.drawable.icon_home_child_yy_tip);
            new ImageLoaderBuilder().setOptions(RoundCornerOptions.create(10, -1, -1)).load(mainActivity, bgImage, bgId);
            appointmentTipView.setVisibility(View.VISIBLE);
            fmyghView.setVisibility(View.GONE);
            // Only the first item in the list is displayed and passed to the adapter; the rest are
            // ignored.
            VaccineInfo vaccineInfo = list.get(0);
            recyclerView.setVisibility(View.VISIBLE);
            tipMessageText.setVisibility(View.GONE);
            appointmentMessageText.setText(vaccineInfo.getVaccine_message());
            // The action button starts hidden and is shown only for types "1002" and "1003", each
            // with its own icon and the item as its tag.
            optImage.setVisibility(View.GONE);
            if (TextUtils.equals("1002", vaccineInfo.getVaccine_message_type())) {
                // 显示签到
                optImage.setTag(vaccineInfo);
                optImage.setVisibility(View.VISIBLE);
                optImage.setBackgroundResource(R.drawable.icon_home_child_sign);
            } else if (TextUtils.equals("1003", vaccineInfo.getVaccine_message_type())) {
                // 显示预约接种码扫码预约接种
                optImage.setVisibility(View.VISIBLE);
                optImage.setTag(vaccineInfo);
                optImage.setBackgroundResource(R.drawable.icon_home_child_appointment);
            }
            // Creates the scrolling list on first use, then hands it the same first item.
            setAppointmentInfo(vaccineInfo);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 签到扫码返回
            case 1000:
                // Only a successful scan with result data proceeds. Sign-in uses the child code
                // stored by `startSignScan`, the scanned value, and the current child's code.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String codeValue = data.getStringExtra("qr_code_value");
                    showLoadingDialog("正在签到，请稍等！", true);
                    ((MainPageUIActivity) activity).appointmentLogic.signIn(AppDroid.getInstance().signChildCode, codeValue, AppDroid.getInstance().getCurrentChild().getChild_code());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loops the list: once scrolling stops with the last item fully visible, it jumps back to 0
     * and smooth-scrolls toward the end again. For example, with 3 items a last visible position
     * of 2 equals 3 - 1 and triggers the jump.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            //当停止滚动的时候
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                //判断是否已经滑动到底部
                AutoScrollLayoutManager layoutManager = (AutoScrollLayoutManager) recyclerView.getLayoutManager();
                int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                //如果到达底部就将position置为0
                if (lastPosition == layoutManager.getItemCount() - 1) {
                    layoutManager.scrollToPosition(0);
                    recyclerView.smoothScrollToPosition(vaccineAdapter.getItemCount());
                }
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible triggers `refreshOnVisible(true)`; becoming hidden triggers nothing.
        if (isVisibleToUser) {
            refreshOnVisible(true);
        }
    }
}
