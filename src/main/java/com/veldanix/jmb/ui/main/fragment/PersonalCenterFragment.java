/*
 * Renders the personal-center page from the logged-in user held by AppDroid and from cached
 * settings, and routes each tapped row to its screen. refreshUserInfo runs on every resume and
 * fills the photo, nickname, reminder dot, logout button and selected city name. It ends in
 * updateCustomerService(null), which rebuilds the customer-service info from preferences and sets
 * whether the vaccine-application row is shown. Logout goes through a confirmation dialog that is
 * guarded so only one is open at a time. Sharing builds a web link with a QR thumbnail, choosing
 * the URLs by distribution channel.
 */
package com.veldanix.jmb.ui.main.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.city.db.CityManager;
import com.veldanix.jmb.logic.city.model.CityConfigInfo;
import com.veldanix.jmb.logic.city.model.CityInfo;
import com.veldanix.jmb.logic.user.db.UserDbHelper;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.view.CircleImageView;
import com.veldanix.jmb.ui.main.view.ShareDialog;
import com.veldanix.jmb.ui.mine.setting.SystemSettingActivity;
import com.veldanix.jmb.ui.mine.ui.AppVersionActivity;
import com.veldanix.jmb.ui.mine.ui.BinderListActivity;
import com.veldanix.jmb.ui.mine.ui.CommonProblemActivity;
import com.veldanix.jmb.ui.mine.ui.MineCollectionActivity;
import com.veldanix.jmb.ui.mine.vaccineorder.apply.ApplyForVaccineListActivity;
import com.veldanix.jmb.ui.mine.vaccineorder.registration.AdultQmdjdListActivity;
import com.veldanix.jmb.ui.mine.vaccineorder.reservation.JzyydActivity;
import com.veldanix.jmb.ui.splash.SelectCityActivity;
import com.veldanix.jmb.ui.user.UserInfoActivity;
import com.veldanix.jmb.ui.user.UserLoginActivity;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.AppUtils;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * mine
 *
 */
public class PersonalCenterFragment extends BasicFragment {

    public static final String TAG = "PersonalCenterFragment";

    private CircleImageView userPhoto;
    private TextView userName;
    /**
     * Snapshot taken at the last refreshUserInfo; the logout handler reads its login type before
     * the refresh replaces it.
     */
    private UserInfo userInfo;
    private TextView chooseCityText;
    private TextView appointmentView;
    private TextView adultQmdjdView;
    private TextView ymsqListView;
    private TextView shareSetting;
    private TextView exitButton;
    private TextView checkVersionView;
    private TextView childInfoView;
    private TextView commonProblemView;
    private TextView collectionView;
    private ImageView changeInfoFlag;
    private View redDot;
    private LinearLayout systemSettingLayout;
    /**
     * Non-null exactly while the logout dialog is open: set in showExitDialog and cleared by its
     * dismiss listener, which is what lets the guard there block a second dialog.
     */
    private CommonDialog exitDialog = null;
    /**
     * Starts as an empty object rather than null, so onClick can read the consult URL even before
     * any customer-service data has been loaded.
     */
    private CityConfigInfo customerServiceInfo = new CityConfigInfo();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;
    private MainPageUIActivity mainActivity;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_personal_center_layout, this);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast assumes this fragment is only hosted by MainPageUIActivity. Logout goes through
        // that activity's userLogic and clearUserData.
        mainActivity = (MainPageUIActivity) hostActivity;
        // initViews must come first because bindClickListeners attaches listeners to the fields it
        // fills; onResume's refresh also depends on these views being found.
        initViews();
        bindClickListeners();
    }

    private void initViews() {
        chooseCityText = (TextView) rootView.findViewById(R.id.text_choose_city);
        userPhoto = (CircleImageView) rootView.findViewById(R.id.user_photo);
        userName = (TextView) rootView.findViewById(R.id.user_name);
        childInfoView = (TextView) rootView.findViewById(R.id.tv_child_info_view);
        appointmentView = (TextView) rootView.findViewById(R.id.tv_mine_appointment_view);
        adultQmdjdView = (TextView) rootView.findViewById(R.id.tv_adult_qmdjd);
        ymsqListView = (TextView) rootView.findViewById(R.id.tv_ymsq_list_view);
        shareSetting = (TextView) rootView.findViewById(R.id.tv_share_setting);
        checkVersionView = (TextView) rootView.findViewById(R.id.tv_check_version);
        commonProblemView = (TextView) rootView.findViewById(R.id.tv_common_problem);
        collectionView = (TextView) rootView.findViewById(R.id.tv_collection);
        exitButton = (TextView) rootView.findViewById(R.id.btn_exit);
        changeInfoFlag = (ImageView) rootView.findViewById(R.id.icon_change_info_flag);
        redDot = rootView.findViewById(R.id.view_red_rot);
        systemSettingLayout = (LinearLayout) rootView.findViewById(R.id.ll_system_setting);
        // 状态栏占位
        View statusBarView = rootView.findViewById(R.id.v_statusBar);
        int statusBarHeight = AppUtils.getStatusBarHeight(getActivity());
        // Changing the height on the existing layout params makes the placeholder exactly as tall
        // as the status bar in pixels, so the page content starts below it.
        statusBarView.getLayoutParams().height = statusBarHeight;
    }

    /**
     * Called from onResume and after logout, so it must handle both signed-in and signed-out
     * states and overwrite every view it touches.
     */
    public void refreshUserInfo() {
        // Resets to the default picture first, so a previous user's photo does not remain after
        // logout or when the new user has no photo URL.
        userPhoto.setImageResource(R.drawable.ic_mine_child);
        userInfo = AppDroid.getInstance().getUserInfo();
        if (null != userInfo) {// 已登陆
            changeInfoFlag.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(userInfo.getPhotoUrl())) {
                userPhoto.setBorderWidth(AppUtils.dpToPx(getActivity(), 3.0F));
                // Images are cached in memory and on disk, decoded as RGB_565, and fall back to
                // ic_child when the URI is empty or loading fails.
                displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .showImageForEmptyUri(R.drawable.ic_child).showImageOnFail(R.drawable.ic_child).build();
                imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
                imageLoader.displayImage(userInfo.getPhotoUrl(), userPhoto, displayOptions);
            } else {
                userPhoto.setBorderWidth(0);
            }
            userName.setText(userInfo.getNick_name());
            // The dot shows only when the flag is exactly "0"; null or any other value hides it.
            if (TextUtils.equals("0", userInfo.getRemind_is_push())) {
                redDot.setVisibility(View.VISIBLE);
            } else {
                redDot.setVisibility(View.GONE);
            }
            exitButton.setVisibility(View.VISIBLE);

        } else {// 未登陆
            // A 0 dp border converts to 0 px, so a guest's default picture has no ring.
            userPhoto.setBorderWidth(AppUtils.dpToPx(getActivity(), 0.0F));
            changeInfoFlag.setVisibility(View.GONE);
            userName.setText(getString(R.string.user_click_login));
            exitButton.setVisibility(View.GONE);
            redDot.setVisibility(View.GONE);
        }
        // The city label comes from the saved city code; a missing or unknown code gives null from
        // CityManager, and the generic "select city" prompt is shown instead.
        String code = SharedPrefsDbUtil.getInstance().getSelectedCityCode();
        CityInfo areaInfo = CityManager.getInstance().getCityInfo(code);
        if (areaInfo != null) {
            chooseCityText.setText(areaInfo.getCityName());
        } else {
            chooseCityText.setText(getString(R.string.select_city));
        }
        // Passing null makes updateCustomerService read the cached preference values rather than a
        // freshly loaded config.
        updateCustomerService(null);
    }

    private void bindClickListeners() {
        chooseCityText.setOnClickListener(this);
        userPhoto.setOnClickListener(this);
        userName.setOnClickListener(this);
        childInfoView.setOnClickListener(this);
        appointmentView.setOnClickListener(this);
        ymsqListView.setOnClickListener(this);
        shareSetting.setOnClickListener(this);
        checkVersionView.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        adultQmdjdView.setOnClickListener(this);
        commonProblemView.setOnClickListener(this);
        collectionView.setOnClickListener(this);
        changeInfoFlag.setOnClickListener(this);
        systemSettingLayout.setOnClickListener(this);
    }

    /**
     * Takes one of two sources: a non-null config replaces customerServiceInfo wholesale, while
     * null rebuilds phone and time from preferences. In both cases the vaccine-application row is
     * VISIBLE only when the "is_erbact" flag equals "1" and a user is logged in. Otherwise it is
     * INVISIBLE, so it keeps its space in the layout.
     */
    public void updateCustomerService(CityConfigInfo pcc) {
        if (pcc != null) {
            String standardContact = pcc.getKf_phone();
            customerServiceInfo = pcc;
            if (!TextUtils.isEmpty(pcc.getKf_time())) {
                customerServiceInfo.setKf_time(pcc.getKf_time());
            }
            // This branch can be reached from outside the fragment, possibly before initViews has
            // run, so the row is null-checked here.
            if (ymsqListView != null) {
                ymsqListView
                        .setVisibility(TextUtils.equals("1", pcc.getIs_erbact())
                        && AppDroid.getInstance().isLoggedIn()
                                ? View.VISIBLE
                                : View.INVISIBLE);
            }
        } else {
            // The cached value has the form "phone@time", e.g. "12345@9:00-18:00", which splits
            // into phone "12345" and time "9:00-18:00". A value without "@" sets only the phone.
            String kfPhoneAndTime = SharedPrefsDbUtil.getInstance()
                    .getString("customer_service_and_time", null);
            if (!TextUtils.isEmpty(kfPhoneAndTime)) {
                String[] kfPhoneAndTimes = kfPhoneAndTime.split("@");
                // The length checks matter: a stored value of just "@" splits into an empty array,
                // so indexing [0] unguarded would throw.
                if (kfPhoneAndTimes.length > 0) {
                    customerServiceInfo.setKf_phone(kfPhoneAndTimes[0]);
                    String customerPhone = kfPhoneAndTimes[0];
                }
                if (kfPhoneAndTimes.length > 1) {
                    customerServiceInfo.setKf_time(kfPhoneAndTimes[1]);
                }
            }
            // A missing preference yields null, which never equals "1", so the row stays
            // invisible.
            String isErbact = SharedPrefsDbUtil.getInstance()
                    .getString("is_erbact", null);
            ymsqListView.setVisibility(
                    TextUtils.equals("1", isErbact) && AppDroid.getInstance().isLoggedIn() ? View.VISIBLE
                            : View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up login, logout and city changes made in the
        // activities this fragment starts.
        refreshUserInfo();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.text_choose_city:
                startActivity(new Intent(hostActivity, SelectCityActivity.class));
                break;
            case R.id.user_name:
                // A logged-in user tapping the name gets no action here; profile editing is
                // reached through the change-info icon instead.
                if (!AppDroid.getInstance().isLoggedIn()) {
                    startActivity(new Intent(hostActivity, UserLoginActivity.class));
                }
                break;
            case R.id.icon_change_info_flag:
                startActivity(new Intent(hostActivity, UserInfoActivity.class));
                break;
            // Most rows below follow the same gate: guests are sent to the login screen, and
            // logged-in users go to the target screen.
            case R.id.tv_child_info_view:
                if (!AppDroid.getInstance().isLoggedIn()) {
                    startActivity(new Intent(hostActivity, UserLoginActivity.class));
                } else {
                    Intent intent = new Intent(hostActivity, BinderListActivity.class);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                }
                break;
            case R.id.tv_mine_appointment_view:
                if (!AppDroid.getInstance().isLoggedIn()) {
                    startActivity(new Intent(hostActivity, UserLoginActivity.class));
                } else {
                    startActivity(new Intent(hostActivity, JzyydActivity.class));
                }
                break;
            case R.id.tv_ymsq_list_view:
                if (!AppDroid.getInstance().isLoggedIn()) {
                    startActivity(new Intent(hostActivity, UserLoginActivity.class));
                } else {
                    startActivity(new Intent(hostActivity, ApplyForVaccineListActivity.class));
                }
                break;
            case R.id.tv_share_setting:
                shareApp();
                break;
            case R.id.tv_check_version:
                startActivity(new Intent(hostActivity, AppVersionActivity.class));
                break;
            case R.id.btn_exit:
                showExitDialog(getString(R.string.logout_desc));
                break;
            case R.id.tv_adult_qmdjd:
                if (!AppDroid.getInstance().isLoggedIn()) {
                    startActivity(new Intent(hostActivity, UserLoginActivity.class));
                } else {
                    startActivity(new Intent(hostActivity, AdultQmdjdListActivity.class));
                }
                break;
            case R.id.tv_common_problem:
                // Open to guests; the consult URL comes from customerServiceInfo and is null until
                // some config has set it.
                Intent intent = new Intent(hostActivity, CommonProblemActivity.class);
                intent.putExtra("kf_zx_url", customerServiceInfo.getKf_zx_url());
                startActivity(intent);
                break;
            case R.id.tv_collection:
                if (!AppDroid.getInstance().isLoggedIn()) {
                    startActivity(new Intent(hostActivity, UserLoginActivity.class));
                } else {
                    startActivity(new Intent(hostActivity, MineCollectionActivity.class));
                }
                break;
            case R.id.ll_system_setting:
                startActivity(new Intent(hostActivity, SystemSettingActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Returns early while a dialog is already showing, so repeated taps on the exit button do not
     * stack dialogs.
     */
    private void showExitDialog(String desc) {
        if (exitDialog != null) {
            return;
        }
        exitDialog = new CommonDialog(getActivity(), R.style.adult_dialog);
        exitDialog.setContentLayout(R.layout.dialog_exit_layout);
        TextView tvError = exitDialog.findViewById(R.id.tv_error_title);
        TextView tvCancel = exitDialog.findViewById(R.id.tv_cancel);
        TextView tvRelogin = exitDialog.findViewById(R.id.tv_relogin);
        tvError.setText(desc);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        tvRelogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters: the login type is read from the old userInfo snapshot before
                // refreshUserInfo reloads it. Type "1" revokes QQ authorization, "2" revokes
                // WeChat, and any other type revokes nothing.
                mainActivity.userLogic.logOff();
                if (userInfo != null) {
                    if ("1".equals(userInfo.getLogin_type())) {
                        UMShareAPI.get(hostActivity).deleteOauth(hostActivity, SHARE_MEDIA.QQ, null);
                    } else if ("2".equals(userInfo.getLogin_type())) {
                        UMShareAPI.get(hostActivity).deleteOauth(hostActivity, SHARE_MEDIA.WEIXIN, null);
                    }
                }
                // Removes the stored user rows keyed by the currently selected city code, so a
                // relaunch does not restore the session for that city.
                UserDbHelper.getInstance()
                        .deleteByCityCode(SharedPrefsDbUtil.getInstance().getSelectedCityCode());
                refreshUserInfo();
                mainActivity.clearUserData();
                // Dismissing fires the dismiss listener, which clears exitDialog and allows the
                // next logout dialog to be built.
                exitDialog.dismiss();
            }
        });
        exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                exitDialog = null;
            }
        });
        exitDialog.show();
    }

    /**
     * Builds a dialog showing the channel-specific QR image from a local drawable. Its bottom text
     * shares the matching remote QR image URL and then closes the dialog.
     */
    private void showQrDialog() {
        CommonDialog dialog = new CommonDialog(getActivity(), R.style.adult_dialog);
        dialog.setContentLayout(R.layout.wxing_detail);
        TextView share = dialog.findViewById(R.id.bottom_text);
        ImageView huawei = dialog.findViewById(R.id.wxing_jmb);
        if (isHuaweiChannel()) {
            huawei.setBackground(ContextCompat.getDrawable(hostActivity, R.drawable.ic_huawei_qcode));
        } else {
            huawei.setBackground(ContextCompat.getDrawable(hostActivity, R.drawable.wxing_jmb));
        }

        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String qrImageUrl;
                if (isHuaweiChannel()) {
                    qrImageUrl = AppConfig.HUAWEI_QR_CODE_URL;
                } else {
                    qrImageUrl = AppConfig.QR_CODE_URL;
                }
                shareWithImage(qrImageUrl);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Uses the same channel rule as the dialog: Huawei builds share the Huawei QR image, and all
     * other builds share the default one.
     */
    private void shareApp() {
        String qrImageUrl;
        if (isHuaweiChannel()) {
            qrImageUrl = AppConfig.HUAWEI_QR_CODE_URL;
        } else {
            qrImageUrl = AppConfig.QR_CODE_URL;
        }
        shareWithImage(qrImageUrl);
    }

    /**
     * Null or empty channels are treated as non-Huawei. Otherwise "4" matches, or "huawei" in any
     * letter case, so "HuaWei" returns true while "5" returns false.
     */
    private boolean isHuaweiChannel() {
        String currentChannel = StringUtils.getChannel();
        if (TextUtils.isEmpty(currentChannel)) {
            return false;
        }

        if (TextUtils.equals("4", currentChannel) || TextUtils.equals("huawei", currentChannel.toLowerCase())) {
            return true;
        }
        return false;
    }

    /**
     * The shared card is titled with the app name plus the share title. It links to the
     * app-gallery page on Huawei builds and the QQ app page otherwise, and uses imageUrl as its
     * thumbnail. Only WeChat, WeChat Moments and QQ are offered, and the outcome is reported
     * through shareListener.
     */
    private void shareWithImage(String imageUrl) {
        String title = getResources().getString(R.string.app_name) + getString(R.string.share_title);
        String descoption = getString(R.string.share_content);
        String shareUrl;
        if (isHuaweiChannel()) {
            shareUrl = AppConfig.APP_GALLERY_URL;
        } else {
            shareUrl = AppConfig.QQ_APP_URL;
        }
        UMImage image = new UMImage(getActivity(), imageUrl);
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(title);
        web.setThumb(image);
        web.setDescription(descoption);
        ShareDialog shareDialog = new ShareDialog(getActivity());
        shareDialog
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ)
                .setCallback(shareListener);
        shareDialog.open();
    }

    /**
     * Maps each share outcome to a toast; onStart is left empty, so nothing is shown while the
     * share is in progress.
     */
    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            showToast(getActivity().getResources().getString(R.string.share_completed));
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // A failure whose message contains the configured "not installed" code gets the
            // specific message; an empty or null message falls back to the generic failure toast.
            if (!TextUtils.isEmpty(throwable.getMessage())
                    && throwable.getMessage().contains(getString(R.string.share_failed_uninstall_code))) {
                showToast(getActivity().getResources().getString(R.string.share_failed_uninstall));
            } else {
                showToast(getActivity().getResources().getString(R.string.share_failed));
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            showToast(getActivity().getResources().getString(R.string.share_canceled));
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }
    };

    @Override
    public Animation onCreateAnimation(final int transit, final boolean enter, final int nextAnim) {
        // A nextAnim of 0 means the transaction set no animation, so returning null keeps the
        // default behaviour.
        if (nextAnim == 0) {
            return null;
        }
        final Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // Fires at the end of any transition animation, but only reports visibility when
                // the fragment was not hidden by the last onHiddenChanged.
                if (!hidden) {
                    notifyVisible();
                }
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        });
        return anim;
    }

    /**
     * Mirrors the last value passed to onHiddenChanged so the animation listener can check it
     * after the animation finishes.
     */
    private boolean hidden = false;

    @Override
    public void onHiddenChanged(final boolean hidden) {
        // Stored before calling super so the field is already current if an animation ends during
        // the state change.
        this.hidden = hidden;
        super.onHiddenChanged(hidden);
        if (!hidden) {
            notifyVisible();
        }
    }

    /**
     * Hook called when the fragment is shown again or a transition ends while it is visible; it
     * currently does nothing.
     */
    public void notifyVisible() {

    }

    public void handleIntent(Intent intent) {
        AppDroid.getInstance().isLoggedIn();
    }
}
