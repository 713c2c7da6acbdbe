/*
 * Drives the personal center tab: a header with avatar, name and city, rows that open other
 * screens, and account, share and version actions. onActivityCreated binds the views and registers
 * the fragment as the click listener for them. onResume, onHiddenChanged and the end of an enter
 * animation re-read state from AppDroid, AppConfig and the caches to set text and visibility.
 * Changing the avatar runs through onActivityResult: a camera or gallery result goes to the crop
 * screen, and the cropped photoFile goes to PhotoUploadTask, whose reply reaches uploadHandler.
 * Many paths cast hostActivity to MainPageUIActivity, so the fragment must be hosted by that
 * activity.
 */
package com.veldanix.jmb.ui.main.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.util.ApiUrls;
import com.veldanix.jmb.util.AppConfig;
import com.veldanix.jmb.util.PhotoFileHelper;
import com.veldanix.jmb.util.StringUtils;
import com.veldanix.jmb.framework.log.Logger;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.framework.task.PhotoUploadTask;
import com.veldanix.jmb.kotlin.mine.AppVersionActivity;
import com.veldanix.jmb.logic.adult.manager.AdultListCache;
import com.veldanix.jmb.logic.adult.model.CheckUserHasXGInfo;
import com.veldanix.jmb.logic.city.manager.CityInfoManager;
import com.veldanix.jmb.logic.city.model.CityBtnInfo;
import com.veldanix.jmb.logic.city.model.CityConfigInfo;
import com.veldanix.jmb.logic.city.model.CityInfo;
import com.veldanix.jmb.logic.message.model.VersionInfo;
import com.veldanix.jmb.logic.user.manager.UserInfoManager;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.ui.adult.ui.AdultListActivity;
import com.veldanix.jmb.ui.adult.ui.AdultQmdjdListActivity;
import com.veldanix.jmb.ui.adult.ui.AdultYdOrderActivity;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.appointment.JzyydActivity;
import com.veldanix.jmb.ui.main.ChildrenListActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.elm.activity.ElmOrderListActivity;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.ui.main.view.CircleImageView;
import com.veldanix.jmb.ui.main.view.ShareBuilder;
import com.veldanix.jmb.ui.payment.PaymentListActivity;
import com.veldanix.jmb.ui.setting.SettingsActivity;
import com.veldanix.jmb.ui.splash.SelectCityActivity;
import com.veldanix.jmb.ui.user.ModifyPasswordActivity;
import com.veldanix.jmb.ui.user.UserLoginActivity;
import com.veldanix.jmb.ui.xgjz.XgPatientActivity;
import com.veldanix.jmb.ui.xgjz.activity.XgAdultYdOrderActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.i;

import java.io.File;
import java.util.List;

public class PersionalCenterFragment extends BasicFragment {

    /**
     * Used as the log tag, and also passed to switchToTab as this fragment's tab key when a
     * logged-in user taps the avatar.
     */
    public static final String TAG = "PersionalCenterFragment";

    /*
     * 拍照返回码
	 */
    public static final int REQUEST_TAKE_PHOTO = 1000;

    /*
     * 从图库选择图片
	 */
    public static final int REQUEST_PICK_IMAGE = 1001;

    /*
     * 返回裁剪的图片
	 */
    public static final int REQUEST_CROP_IMAGE = 1002;

    /**
     * Shows the name of the saved city, or the fallback text when the city code has no CityInfo; a
     * tap opens SelectCityActivity.
     */
    private TextView textChooseCity;

    //用户头像
    private CircleImageView userPhoto;
    //用户昵称
    private TextView userName;

    //儿童档案
    private TextView childInfoView;
    //我的预约
    private TextView mineAppointmentView;
    // 饿了么订单
    private TextView elmOrderInfoView;
    //我的账单
    private TextView myBill;

    //成人档案
    private LinearLayout adultInfoLayout;
    /**
     * The adult rows sit inside adultInfoLayout, whose visibility updateAdultInfoVisibility sets.
     * Hiding the layout hides all three rows together.
     */
    private TextView adultInfoView;
    private TextView adultQmdjdView;
    private TextView adultOrderInfoView;


    //协公接种档案
    private LinearLayout xgAdultInfoLayout;
    /**
     * Both xg rows sit inside xgAdultInfoLayout. The order row alone switches between VISIBLE and
     * INVISIBLE, while the whole layout switches to GONE.
     */
    private TextView xgAdultInfoView;
    private TextView xgAdultOrderInfoView;
    //消息提醒设置
    private TextView messageRemindSettingView;
    //修改密码
    private TextView changePasswordView;
    //联系我们
    private TextView phoneView;
    //分享设置
    private TextView shareSettingView;
    //检测更新
    private TextView checkVersionView;
    //隐私政策
    private TextView privacyPolicyView;
    //使用指南
    private TextView guidelinesView;
    //注销账号
    private TextView unsubscribeView;
    //退出按钮
    private TextView exitButton;

    /**
     * Re-read from AppDroid on every refreshUserView and replaced by a successful upload reply.
     * Null means no logged-in user, and a crop result is then refused with a toast.
     */
    private UserInfo userInfo;
    /**
     * Built only in refreshUserView, and only when the user has a photo URL. uploadHandler reuses
     * it, so it stays null if no photo has been shown since the fragment was created.
     */
    private DisplayImageOptions displayOptions;
    //城市信息
    private CityConfigInfo cityConfig = new CityConfigInfo();
    /**
     * Shared loader singleton; refreshUserView calls init on it before each display.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    //xg档案信息
    private CheckUserHasXGInfo xgInfo;

    /**
     * Non-null exactly while the dialog exists. The show methods return early when their field is
     * set, so repeated taps open one dialog, and onDismiss clears the field again.
     */
    private AdultDialog unsubscribeDialog = null;
    private AdultDialog logoutDialog = null;

    //新版本下载地址
    private String downloadUrl;

    /**
     * The image file handed to crop and then to upload. It is reassigned by getCropOutputUri and
     * by the gallery branch, so the upload always sends the most recent crop output path.
     */
    public File photoFile;

    /**
     * Runs on the main thread. Only what == -1 is handled, and it is sent when a picked image
     * yields no usable file path.
     */
    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1) {
                showToast("选取的图片数据有误，建议请选择本地图片");
            }
        }
    };

    /**
     * Receives PhotoUploadTask outcomes. -100 means failure; 100 carries a LogicResult in obj. On
     * success with data the new UserInfo replaces the field and is saved through UserInfoManager,
     * then the avatar is redisplayed and the server message toasted.
     */
    @SuppressLint("HandlerLeak")
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -100:
                    showToast("上传失败！");
                    break;
                case 100: {
                    // For what == 100, msg.obj must be a LogicResult, or this cast throws
                    // ClassCastException.
                    LogicResult result = (LogicResult) msg.obj;
                    if (result.isSuccess()) {
                        if (result.getData() != null) {
                            userInfo = (UserInfo) result.getData();
                            //替换内存中的
                            UserInfoManager.getInstance().saveUserInfo(userInfo);
                        }
                    }
                    // Runs for failed results too, so on failure it simply redisplays the photo
                    // URL of the user already held.
                    imageLoader.displayImage(userInfo.getPhotoUrl(), userPhoto, displayOptions);
                    showToast((CharSequence) result.getMessage());
                }
                break;
            }
        }
    };

    /**
     * Only delegates to the base class; view setup waits for onActivityCreated, when rootView
     * exists.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment is passed as the last argument. initViews later reads rootView, so rootView
        // must be set by the time onActivityCreated runs.
        return inflateLayout(inflater, container, R.layout.fragment_personal_center_layout, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // initViews must run before setListeners, because setListeners calls methods on the fields
        // that initViews fills.
        super.onActivityCreated(savedInstanceState);
        initViews();
        setListeners();
    }

    /**
     * Looks up each view in rootView by id. Every id must exist in the layout, or the field is
     * null and later visibility or listener calls throw.
     */
    private void initViews() {
        textChooseCity = (TextView) rootView.findViewById(R.id.text_choose_city);
        userPhoto = (CircleImageView) rootView.findViewById(R.id.user_photo);
        userName = (TextView) rootView.findViewById(R.id.user_name);
        childInfoView = (TextView) rootView.findViewById(R.id.tv_child_info_view);
        mineAppointmentView = (TextView) rootView.findViewById(R.id.tv_mine_appointment_view);
        elmOrderInfoView = (TextView) rootView.findViewById(R.id.tv_elm_order_info_view);
        myBill = (TextView) rootView.findViewById(R.id.tv_my_bill);

        adultInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_adult_info_view);
        adultInfoView = (TextView) rootView.findViewById(R.id.tv_adult_info_view);
        adultQmdjdView = (TextView) rootView.findViewById(R.id.tv_adult_qmdjd);
        adultOrderInfoView = (TextView) rootView.findViewById(R.id.tv_adult_order_info_view);

        messageRemindSettingView = (TextView) rootView.findViewById(R.id.tv_message_remind_setting);
        changePasswordView = (TextView) rootView.findViewById(R.id.tv_change_password);
        phoneView = (TextView) rootView.findViewById(R.id.tv_phone);
        shareSettingView = (TextView) rootView.findViewById(R.id.tv_share_setting);
        checkVersionView = (TextView) rootView.findViewById(R.id.tv_check_version);
        privacyPolicyView = (TextView) rootView.findViewById(R.id.tv_privacy_policy);
        guidelinesView = (TextView) rootView.findViewById(R.id.tv_guidelines);
        unsubscribeView = (TextView) rootView.findViewById(R.id.tv_unsubscribe);
        exitButton = (TextView) rootView.findViewById(R.id.btn_exit);

        /*xg信息显示*/
        xgAdultInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_xg_adult_info_view);
        xgAdultInfoView = (TextView) rootView.findViewById(R.id.tv_xg_adult_info_view);
        xgAdultOrderInfoView = (TextView) rootView.findViewById(R.id.tv_xg_adult_order_info_view);
    }

    /**
     * 刷新用户页面
     */
    public void refreshUserView() {
        // Resets to the placeholder first, so a logged-out user or a user without a photo URL does
        // not keep the previous avatar.
        userPhoto.setImageResource(R.drawable.ic_child);
        userInfo = AppDroid.getInstance().getUserInfo();
        if (userInfo != null) {
            if (!StringUtils.isEmpty(userInfo.getPhotoUrl())) {
                // Rebuilt on each refresh with RGB_565 decoding, and ic_child given to the builder
                // twice. The same options object is reused when an upload reply redisplays the
                // avatar.
                displayOptions = new DisplayImageOptions.Builder().b(true).d(true).e(true).a(Bitmap.Config.RGB_565).c(R.drawable.ic_child).d(R.drawable.ic_child).d();
                // The loader is initialized with the default configuration before every display
                // that this method performs.
                imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
                imageLoader.displayImage(userInfo.getPhotoUrl(), userPhoto, displayOptions);
            }
            userName.setText(userInfo.getUserName());
            //当前用户为授权登录时屏蔽修改密码和注销账户
            if (!TextUtils.isEmpty(userInfo.getLoginType()) && (TextUtils.equals("1", userInfo.getLoginType()) || TextUtils.equals("2", userInfo.getLoginType()))) {
                userName.setText(userInfo.getNickName());
                changePasswordView.setVisibility(View.INVISIBLE);
                unsubscribeView.setVisibility(View.INVISIBLE);
            } else {
                changePasswordView.setVisibility(View.VISIBLE);
                unsubscribeView.setVisibility(View.VISIBLE);
            }
            exitButton.setVisibility(View.VISIBLE);
        } else {
            // Logged out: the name becomes a login prompt (a tap opens UserLoginActivity), the
            // exit button is removed from the layout, and the two account rows are hidden.
            userName.setText("点击登录");
            exitButton.setVisibility(View.GONE);
            changePasswordView.setVisibility(View.INVISIBLE);
            unsubscribeView.setVisibility(View.INVISIBLE);
        }


        // The label follows the saved city code. A code that CityInfoManager does not know,
        // including a missing one, falls back to the select-city text.
        String cityCode = AppConfig.getInstance().getCityCode();
        CityInfo cityInfo = CityInfoManager.getInstance().getCityInfo(cityCode);
        if (cityInfo != null) {
            textChooseCity.setText(cityInfo.getCityName());
        } else {
            textChooseCity.setText("选择城市");
        }
    }

    /**
     * The fragment handles every click itself. onClick dispatches on the view id, so a new row
     * needs both a registration here and a case there.
     */
    private void setListeners() {
        textChooseCity.setOnClickListener(this);
        userPhoto.setOnClickListener(this);
        userName.setOnClickListener(this);
        childInfoView.setOnClickListener(this);
        mineAppointmentView.setOnClickListener(this);
        elmOrderInfoView.setOnClickListener(this);
        myBill.setOnClickListener(this);
        adultInfoView.setOnClickListener(this);
        adultOrderInfoView.setOnClickListener(this);
        messageRemindSettingView.setOnClickListener(this);
        changePasswordView.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        shareSettingView.setOnClickListener(this);
        checkVersionView.setOnClickListener(this);
        privacyPolicyView.setOnClickListener(this);
        guidelinesView.setOnClickListener(this);
        unsubscribeView.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        adultQmdjdView.setOnClickListener(this);
        xgAdultInfoView.setOnClickListener(this);
        xgAdultOrderInfoView.setOnClickListener(this);

    }

    /**
     * Rebuilds the xg section from the flags persisted in AppConfig, not from a server object.
     */
    public void refreshXgInfoView() {
        applyXgInfoFromConfig();
    }

    /**
     * Stores data in xgInfo, then hides the section when data is null or nobody is logged in.
     * Otherwise the section shows when childCode is non-empty or isShow is "1", and the order row
     * shows only when showBespeakIcon is "1". For example, childCode "", isShow "1" and
     * showBespeakIcon "0" give a visible section with an invisible order row.
     */
    public void showXgInfo(CheckUserHasXGInfo data) {
        xgInfo = data;
        if (data == null || !AppDroid.getInstance().isLogin()) {
            xgAdultInfoLayout.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(data.getChildCode())) {
                xgAdultInfoLayout.setVisibility(View.VISIBLE);
                if (TextUtils.equals("1", data.getShowBespeakIcon())) {
                    xgAdultOrderInfoView.setVisibility(View.VISIBLE);
                } else {
                    xgAdultOrderInfoView.setVisibility(View.INVISIBLE);
                }
            } else if (TextUtils.equals("1", data.getIsShow())) {
                xgAdultInfoLayout.setVisibility(View.VISIBLE);
                if (TextUtils.equals("1", data.getShowBespeakIcon())) {
                    xgAdultOrderInfoView.setVisibility(View.VISIBLE);
                } else {
                    xgAdultOrderInfoView.setVisibility(View.INVISIBLE);
                }
            } else {
                xgAdultInfoLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Reads "isShow" and "showBespeakIcon" with a null default, so a missing key counts as not
     * "1". Unlike showXgInfo, this ignores the child code: the section needs login and isShow "1".
     */
    private void applyXgInfoFromConfig() {
        String isShow = AppConfig.getInstance().getString("isShow", null);
        String showBespeakIcon = AppConfig.getInstance().getString("showBespeakIcon", null);

        boolean show = TextUtils.equals("1", isShow);
        boolean showBespeak = TextUtils.equals("1", showBespeakIcon);

        if (!AppDroid.getInstance().isLogin() || !show) {
            setXgInfoVisible(false);
            return;
        }
        setXgInfoVisible(true);

        if (showBespeak) {
            xgAdultOrderInfoView.setVisibility(View.VISIBLE);
        } else {
            xgAdultOrderInfoView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden xg section takes no space.
     */
    private void setXgInfoVisible(boolean visible) {
        xgAdultInfoLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The base handler runs first, then the id decides the action. Most rows send logged-out users
     * to UserLoginActivity instead of their target screen.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_exit:
                showLogoutDialog("您确定要退出登录？");
                break;
            case R.id.rl_choose_city:
            case R.id.text_choose_city:
                Intent chooseCityIntent = new Intent(hostActivity, SelectCityActivity.class);
                startActivity(chooseCityIntent);
                break;
            // A logged-in tap on the avatar asks the host to switch to this fragment's own tab,
            // using TAG as the key.
            case R.id.user_photo:
                if (!AppDroid.getInstance().isLogin()) {
                    Intent loginIntent = new Intent(hostActivity, UserLoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    ((MainPageUIActivity) hostActivity).switchToTab(PersionalCenterFragment.TAG);
                }
                break;
            case R.id.user_name:
                // For a logged-in user a tap on the name does nothing; only the logged-out prompt
                // leads to login.
                if (!AppDroid.getInstance().isLogin()) {
                    Intent loginIntent = new Intent(hostActivity, UserLoginActivity.class);
                    startActivity(loginIntent);
                }
                break;
            case R.id.tv_child_info_view:
                if (!AppDroid.getInstance().isLogin()) {
                    Intent loginIntent = new Intent(hostActivity, UserLoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    // 调整到儿童档案
                    Intent intent = new Intent(hostActivity, ChildrenListActivity.class);
                    // ChildrenListActivity receives the extra "type" with value "1"; the xg
                    // patient row below sends the same key and value to its own screen.
                    intent.putExtra("type", "1");
                    startActivity(intent);
                }
                break;
            case R.id.tv_mine_appointment_view:
                if (!AppDroid.getInstance().isLogin()) {
                    Intent loginIntent = new Intent(hostActivity, UserLoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    // 调整到 门诊预约
                    Intent intent = new Intent(hostActivity, JzyydActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_elm_order_info_view:
                if (!AppDroid.getInstance().isLogin()) {
                    Intent loginIntent = new Intent(hostActivity, UserLoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    // 调整到 饿了么订单
                    Intent intent = new Intent(hostActivity, ElmOrderListActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_my_bill:
                if (!AppDroid.getInstance().isLogin()) {
                    Intent loginIntent = new Intent(hostActivity, UserLoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    // 我的账单
                    Intent intent = new Intent(hostActivity, PaymentListActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_adult_info_view:
                if (!AppDroid.getInstance().isLogin()) {
                    Intent loginIntent = new Intent(hostActivity, UserLoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    // 成人档案
                    Intent intent = new Intent(hostActivity, AdultListActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_adult_qmdjd:
                if (!AppDroid.getInstance().isLogin()) {
                    Intent loginIntent = new Intent(hostActivity, UserLoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    // 签名电子单据
                    Intent intent = new Intent(hostActivity, AdultQmdjdListActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_xg_adult_info_view:
                if (!AppDroid.getInstance().isLogin()) {
                    Intent intent = new Intent(hostActivity, UserLoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(hostActivity, XgPatientActivity.class);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                }
                break;
            case R.id.tv_adult_order_info_view:
                if (!AppDroid.getInstance().isLogin()) {
                    Intent loginIntent = new Intent(hostActivity, UserLoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    // 成人预约
                    Intent intent = new Intent(hostActivity, AdultYdOrderActivity.class);
                    // AdultYdOrderActivity receives "YdOrderListFragment" under the key "TAG".
                    intent.putExtra("TAG", "YdOrderListFragment");
                    startActivity(intent);
                }
                break;

            case R.id.tv_xg_adult_order_info_view:
                if (!AppDroid.getInstance().isLogin()) {
                    Intent loginIntent = new Intent(hostActivity, UserLoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    Intent intent = new Intent(hostActivity, XgAdultYdOrderActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_message_remind_setting: //消息设置
                if (!AppDroid.getInstance().isLogin()) {
                    Intent loginIntent = new Intent(hostActivity, UserLoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    // 跳转到消息设置页面
                    Intent intent = new Intent(hostActivity, SettingsActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_change_password: //修改密码
                if (!AppDroid.getInstance().isLogin()) {
                    Intent loginIntent = new Intent(hostActivity, UserLoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    Intent intent = new Intent(hostActivity, ModifyPasswordActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_phone: //联系我们
                ((MainPageUIActivity) hostActivity).showCityPhone(cityConfig);
                break;
            case R.id.tv_share_setting: //分享设置
                showShareDialog();
                break;
            case R.id.tv_check_version: //检测更新
                // The version screen opens regardless of login state, as do the contact, share,
                // privacy and guide rows.
                Intent intent = new Intent(hostActivity, AppVersionActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_privacy_policy: //隐私协议
                Intent privacyPolicyIntent = new Intent(hostActivity, KnowledgeActivity.class);
                // The privacy page is the configured URL with the query "?type=1", opened in
                // KnowledgeActivity under the key "intent_url".
                privacyPolicyIntent.putExtra("intent_url", ApiUrls.privacyPolicyUrl + "?type=1");
                startActivity(privacyPolicyIntent);
                break;
            case R.id.tv_guidelines: //使用指南
                Intent guidelinesIntent = new Intent(hostActivity, KnowledgeActivity.class);
                // The guide page URL is helpBaseUrl followed directly by the file name, so
                // helpBaseUrl must end with a slash; the title comes from a string resource.
                guidelinesIntent.putExtra("intent_url", ApiUrls.helpBaseUrl + "userGuide.html");
                guidelinesIntent.putExtra("title", getResources().getString(R.string.syzn_app));
                startActivity(guidelinesIntent);
                break;
            case R.id.tv_unsubscribe: //注销账号
                showUnsubscribeDialog("确认注销您的账户吗，注销之后将无法找回！");
                break;
            default:
                break;
        }
    }


    //注销账号
    private void showUnsubscribeDialog(String content) {
        // At most one unsubscribe dialog at a time; the field is cleared in onDismiss.
        if (unsubscribeDialog != null) {
            return;
        }
        unsubscribeDialog = new AdultDialog(getActivity(), R.style.adult_dialog);
        unsubscribeDialog.setContentLayout(R.layout.dialog_exit_layout);
        TextView contentTextView = (TextView) unsubscribeDialog.findViewById(R.id.tv_error_title);
        TextView cancelTextView = (TextView) unsubscribeDialog.findViewById(R.id.tv_cancel);
        TextView reloginTextView = (TextView) unsubscribeDialog.findViewById(R.id.tv_relogin);
        contentTextView.setText(content);

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unsubscribeDialog.dismiss();
            }
        });
        reloginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows a loading message and asks the host's sessionManager to log out with
                // "1". Menu and user data are not cleared here; handleLogoutResult does that when
                // the outcome is a success.
                showLoading("正在注销账户，请稍等", false);
                //注销操作
                ((MainPageUIActivity) hostActivity).sessionManager.logout("1");
                unsubscribeDialog.dismiss();
            }
        });
        //点击对话框外部事件
        unsubscribeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            // Fires on every dismissal (cancel, confirm or a touch outside), so the next tap can
            // build a fresh dialog.
            @Override
            public void onDismiss(DialogInterface arg0) {
                unsubscribeDialog = null;
            }
        });
        unsubscribeDialog.show();
    }

    /**
     * On success it empties the host menu list, saves the emptied list to AppConfig, selects tab
     * "1000", clears the user info stored for the current city code, and then refreshes the
     * header. The message is toasted whether or not it succeeded.
     */
    public void handleLogoutResult(boolean success, String message) {
        if (success) {
            //退出登录了之后清空全局菜单数据
            ((MainPageUIActivity) hostActivity).navigation.menuAdapter.setList(null);
            // Saves whatever getList returns right after setList(null), so the stored menu data
            // matches the emptied adapter.
            AppConfig.getInstance().saveMenuData(((MainPageUIActivity) hostActivity).navigation.menuAdapter.getList());
            ((MainPageUIActivity) hostActivity).selectTab("1000");

            UserInfoManager.getInstance().clearUserInfo(AppConfig.getInstance().getCityCode());
            refreshUserView();
        }
        showToast(message);
    }

    /**
     * 退出登录
     */
    private void showLogoutDialog(String content) {
        // Same single-instance guard as the unsubscribe dialog, using its own field.
        if (logoutDialog != null) {
            return;
        }
        logoutDialog = new AdultDialog(getActivity(), R.style.adult_dialog);
        logoutDialog.setContentLayout(R.layout.dialog_exit_layout);
        TextView contentTextView = (TextView) logoutDialog.findViewById(R.id.tv_error_title);
        TextView cancelTextView = (TextView) logoutDialog.findViewById(R.id.tv_cancel);
        TextView reloginTextView = (TextView) logoutDialog.findViewById(R.id.tv_relogin);
        contentTextView.setText(content);

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
            }
        });
        // Logout here is purely local and runs in a fixed order: clear and save the menu, switch
        // to tab "1000", clear the session, revoke third-party authorization, clear user info,
        // refresh the header. refreshUserView runs after clearUserInfo, so it re-reads user info
        // only after clearing.
        reloginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //退出登录了之后清空全局菜单数据
                ((MainPageUIActivity) hostActivity).navigation.menuAdapter.setList(null);
                AppConfig.getInstance().saveMenuData(((MainPageUIActivity) hostActivity).navigation.menuAdapter.getList());
                ((MainPageUIActivity) hostActivity).selectTab("1000");

                //清空用户登录的session
                ((MainPageUIActivity) hostActivity).sessionManager.clear();
                //清空授权信息
                if (userInfo != null) {
                    if ("1".equals(userInfo.getLoginType())) {
                        UMShareAPI.get(hostActivity).deleteOauth(hostActivity, SHARE_MEDIA.QQ, null);
                    } else if ("2".equals(userInfo.getLoginType())) {
                        UMShareAPI.get(hostActivity).deleteOauth(hostActivity, SHARE_MEDIA.WEIXIN, null);
                    }
                }

                UserInfoManager.getInstance().clearUserInfo(AppConfig.getInstance().getCityCode());
                refreshUserView();
                logoutDialog.dismiss();
            }
        });
        //点击对话框外部事件
        logoutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                logoutDialog = null;
            }
        });
        logoutDialog.show();
    }

    //拨打电话弹窗
    public void showCallDialog(final String phoneNumber) {
        // Builds a new dialog on every call, with no single-instance guard.
        AdultDialog dialog = new AdultDialog(getActivity(), R.style.adult_dialog);
        dialog.setContentLayout(R.layout.dialog_make_phone_layout);
        TextView phone = (TextView) dialog.findViewById(R.id.tv_phone);
        TextView cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView call = (TextView) dialog.findViewById(R.id.tv_call);
        phone.setText(phoneNumber);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials straight away rather than opening the dialer, and it requires
                // the CALL_PHONE permission at runtime.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                startActivity(intent);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    //友盟分享的回调方法
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.share_completed), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.share_canceled), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }
    };

    private void shareImage(String shareImgUrl) {
        // The title is the app name plus a fixed suffix; title, description and image URL are set
        // on the media object built from ApiUrls.shareUrl.
        String title = getResources().getString(R.string.app_name) + "-宝宝打预防针的专业工具";
        String description = "在线预约，免除排队；接种记录，随时查看；疫苗知识，在线学习";

        String targetUrl = ApiUrls.shareUrl; // 获取分享的地址
        UMImage image = new UMImage(getActivity(), shareImgUrl);
        i web = new i(targetUrl);
        web.b(title);
        web.a(image);
        web.a(description);

        ShareBuilder shareBuilder = new ShareBuilder(getActivity());
        // The share panel offers only SHARE_MEDIA.WEIXIN, WEIXIN_CIRCLE and QQ, and reports back
        // through shareListener.
        shareBuilder.withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ)
                .setCallback(shareListener);
        shareBuilder.open();
    }

    //分享设置弹窗
    private void showShareDialog() {
        // A new dialog on each call. Its bottom text starts the share with ApiUrls.shareImageUrl
        // and then dismisses the dialog.
        AdultDialog dialog = new AdultDialog(getActivity(), R.style.adult_dialog);
        dialog.setContentLayout(R.layout.wxing_detail);
        TextView cancel = (TextView) dialog.findViewById(R.id.bottom_text);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage(ApiUrls.shareImageUrl);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //检测更新回调
    public void handleVersionResponse(LogicResult result, Context context) {
        // Result code "0" needs no action. "1" with a download URL opens the dialog, and "1"
        // without one toasts the message; "2" opens the dialog only when a URL exists and is
        // otherwise silent. With no VersionInfo, only code "1" shows a toast, through the host.
        // downloadUrl is kept for the dialog's confirm button.
        VersionInfo mVersionInfo = (VersionInfo) result.getData();
        if (mVersionInfo != null) {
            if ("0".equals(result.getCode())) {//当前已是最新版本
            } else {
                if ("1".equals(result.getCode())) { //后台返回升级状态
                    downloadUrl = mVersionInfo.getVersionAddress();
                    if (TextUtils.isEmpty(downloadUrl)) {
                        showToast((CharSequence) result.getMessage());
                    } else {
                        //显示升级弹窗
                        showVersionDialog(mVersionInfo, context, result.getCode());
                    }
                } else if ("2".equals(result.getCode())) {
                    downloadUrl = mVersionInfo.getVersionAddress();
                    if (!TextUtils.isEmpty(downloadUrl)) {
                        //显示升级弹窗
                        showVersionDialog(mVersionInfo, context, result.getCode());
                    }
                }
            }
        } else if ("1".equals(result.getCode())) {
            ((MainPageUIActivity) hostActivity).showToast((CharSequence) result.getMessage());
        }
    }

    /**
     * Toasts only when the result is non-null and its code is "1"; the fallback text set for a
     * null result is never shown.
     */
    public void showVersionMessage(LogicResult result) {
        String message = "";
        if (result != null) {
            message = result.getMessage().toString();
        } else {
            message = "获取版本信息失败";
        }
        if (result != null && "1".equals(result.getCode())) {
            showToast(message);
        }
    }

    /**
     * Non-null while the version dialog exists; the same guard pattern keeps a second response
     * from stacking dialogs.
     */
    AdultDialog versionDialog = null;

    /**
     * Built on the given context rather than getActivity(). Confirm opens downloadUrl with
     * ACTION_VIEW through that context, and an empty URL produces a toast instead.
     */
    private void showVersionDialog(VersionInfo mVersionInfo, final Context context, String updateDes) {
        if (versionDialog != null) {
            return;
        }
        versionDialog = new AdultDialog(context, R.style.adult_dialog);
        versionDialog.setContentLayout(R.layout.dialog_version_layout);

        TextView cancel = (TextView) versionDialog.findViewById(R.id.tv_cancel);
        TextView cofirm = (TextView) versionDialog.findViewById(R.id.tv_relogin);
        cofirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal nulls versionDialog through the listener, but the handler keeps
                // running and reads downloadUrl from the field.
                versionDialog.dismiss();
                if (StringUtils.isEmpty(downloadUrl)) {
                    showToast("获取下载地址失败！");
                    return;
                }
                Uri uri = Uri.parse(downloadUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                versionDialog.dismiss();
            }
        });
        //点击对话框外部事件
        versionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                versionDialog = null;
            }
        });

        versionDialog.show();
    }


    /**
     * type "0" performs a local logout much like the logout dialog, except that it saves the menu
     * list without emptying it first. type "1" opens downloadUrl and leaves the dialog showing;
     * any other type does nothing on confirm.
     */
    private void showForgetGesturePwdDialog(String content, final String type) {
        final AdultDialog dialog = new AdultDialog(hostActivity, R.style.adult_dialog);
        dialog.setContentLayout(R.layout.dialog_forget_gesture_pwd_layout);
        TextView contentTextView = (TextView) dialog.findViewById(R.id.tv_error_title);
        TextView cancelTextView = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView reloginTextView = (TextView) dialog.findViewById(R.id.tv_relogin);
        contentTextView.setText(content);
        cancelTextView.setText("取消");
        reloginTextView.setText("确定");
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        reloginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("0".equals(type)) {

                    AppConfig.getInstance().saveMenuData(((MainPageUIActivity) hostActivity).navigation.menuAdapter.getList());

                    ((MainPageUIActivity) hostActivity).selectTab("1000");

                    //清空用户登录的session
                    ((MainPageUIActivity) hostActivity).sessionManager.clear();

                    //清空授权信息
                    if ("1".equals(userInfo.getLoginType())) {
                        UMShareAPI.get(hostActivity).deleteOauth(hostActivity, SHARE_MEDIA.QQ, null);
                    } else if ("2".equals(userInfo.getLoginType())) {
                        UMShareAPI.get(hostActivity).deleteOauth(hostActivity, SHARE_MEDIA.WEIXIN, null);
                    }

                    UserInfoManager.getInstance().clearUserInfo(AppConfig.getInstance().getCityCode());
                    refreshUserView();
                    dialog.dismiss();
                } else if ("1".equals(type)) {
                    if (StringUtils.isEmpty(downloadUrl)) {
                        showToast("获取下载地址失败！");
                        return;
                    }
                    Uri uri = Uri.parse(downloadUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                }
            }
        });
        dialog.show();
    }

    /**
     * 刷新饿了么
     */
    public void refreshErbactView() {
        // The guard covers calls made before initViews. The elm order row shows only when the
        // stored "is_erbact" flag is "1" and a user is logged in, and is INVISIBLE otherwise.
        if (elmOrderInfoView != null) {
            String erbact = AppConfig.getInstance().getString("is_erbact", null);
            elmOrderInfoView.setVisibility(TextUtils.equals("1", erbact) && AppDroid.getInstance().isLogin() ? View.VISIBLE : View.INVISIBLE);
        }

        // Passing null clears xgInfo and always hides the xg section, whatever the config flags
        // say.
        showXgInfo(null);
    }

    /**
     * The intent is not read; the only effect is hiding the xg section while logged out.
     */
    public void handleLoginIntent(Intent intent) {
        //未登录直接显示隐藏协公接种档案
        if (!AppDroid.getInstance().isLogin()) {
            setXgInfoVisible(false);
        }
    }

    private void startCrop(Uri uri) {
        // Asks the platform crop action for a 1:1 crop scaled to 200×200 JPEG. The result arrives
        // under REQUEST_CROP_IMAGE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scale", true);
        // getCropOutputUri is evaluated while the intent is built, so from here on photoFile
        // points at the crop output, and that file is what gets uploaded.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getCropOutputUri());
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, REQUEST_CROP_IMAGE);
    }

    private Uri getCropOutputUri() {
        // Uses an "image" folder under external storage, creating it when missing, and deletes any
        // earlier pic.jpeg so the file holds only this crop's output.
        String photoPath = Environment.getExternalStorageDirectory() + "/image/";
        File file = new File(photoPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        photoFile = new File(file.getAbsolutePath() + "/pic.jpeg");
        if (photoFile.exists()) {
            photoFile.delete();
        }
        return Uri.fromFile(photoFile);
    }

    /**
     * Every result marks the host for refresh, cancelled ones included. The take and pick branches
     * ignore resultCode, while the crop branch requires -1, which equals Activity.RESULT_OK.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ((MainPageUIActivity) hostActivity).needRefresh = true;
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                // A missing photoFile means nothing was captured, so the method returns without
                // cropping and without calling super.
                if (!photoFile.exists()) {
                    return;
                }
                Uri photoUri = Uri.fromFile(photoFile);
                startCrop(photoUri);
                break;
            case REQUEST_PICK_IMAGE:
                if (intent != null) { //选取图片成功，进行裁剪
                    Logger.error(TAG, "选取图片成功，进入裁剪功能");
                    Uri original = intent.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // The picked Uri is resolved to a file path through the MediaStore DATA
                    // column. When the query returns no cursor, the Uri's own path is used
                    // instead.
                    Cursor c = hostActivity.getContentResolver().query(original, filePathColumn, null, null, null);
                    String path;
                    if (c == null) {
                        path = original.getPath();
                    } else {
                        int column_index = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        c.moveToFirst();
                        path = c.getString(column_index);
                        File file = new File(path);
                        path = file.getAbsolutePath();
                    }
                    // An empty path cannot be decoded, so errorHandler shows the toast and the
                    // flow stops here.
                    if (TextUtils.isEmpty(path)) {
                        errorHandler.sendEmptyMessage(-1);
                        return;
                    } else {
                        // The saved copy is rotated by the degree PhotoFileHelper reads from the
                        // file, so the crop screen receives an upright image in a file this app
                        // controls.
                        int degree = PhotoFileHelper.readDegree(path);
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        bitmap = PhotoFileHelper.rotate(degree, bitmap);

                        File photo = PhotoFileHelper.getInstance().save(bitmap);
                        photoFile = photo;
                        Uri uri = Uri.fromFile(photoFile);
                        startCrop(uri);
                    }
                } else {
                    Logger.error(TAG, "选取图片失败，暂无操作");
                }
                break;
            case REQUEST_CROP_IMAGE:
                // The upload is skipped when no user is loaded, since the reply is meant to update
                // userInfo.
                if (userInfo == null) {
                    showToast("账户异常，请重新登陆");
                    return;
                }
                if (intent != null) {
                    // Requires both returned data and RESULT_OK; a cancelled crop uploads nothing.
                    if (resultCode == -1) {
                        // The task reports success or failure to uploadHandler, which updates
                        // userInfo and the avatar.
                        PhotoUploadTask mUploadTask = new PhotoUploadTask((MainPageUIActivity) hostActivity, "正在修改图片，请稍等!", photoFile, uploadHandler);
                        mUploadTask.execute();
                    }
                }
                break;
        }
        // Reached only when no branch returned early; those returns skip the base class handling.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    //成人隐藏标志
    public void updateAdultInfoVisibility(boolean adultVisible) {
        // When adults are enabled, the layout shows only if the button list cached for the current
        // city has an entry whose code parses to 90. For example, codes "12" and "90" show it,
        // while a null or empty list hides it. Integer.parseInt throws NumberFormatException on a
        // non-numeric code.
        if (adultVisible) {
            List<CityBtnInfo> list = AdultListCache.getInstance().getBtnList(AppConfig.getInstance().getCityCode());
            boolean isAdultBtnExist = false;
            if (list != null && list.size() > 0) {
                for (CityBtnInfo info : list) {
                    if (Integer.parseInt(info.getCode()) == 90) {
                        isAdultBtnExist = true;
                        break;
                    }
                }
            }

            if (isAdultBtnExist) {
                //按钮存在，显示出来
                adultInfoLayout.setVisibility(View.VISIBLE);
            } else {
                adultInfoLayout.setVisibility(View.GONE);
            }

        } else {
            adultInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * With info, it becomes cityConfig and supplies the phone and the elm row flag. Without it,
     * "customer_service_and_time" in AppConfig is split on "@": for example "12345@9-17" gives
     * phone "12345" and service time "9-17". The contact row is visible only when a phone was
     * found.
     */
    public void updateCityConfig(CityConfigInfo info) {
        String phone = null;
        if (info != null) {
            phone = info.getPhone();
            this.cityConfig = info;
            if (!TextUtils.isEmpty(info.getServiceTime())) {
                this.cityConfig.setServiceTime(info.getServiceTime());
            }
            if (elmOrderInfoView != null) {
                elmOrderInfoView.setVisibility(TextUtils.equals("1", info.getErbact()) && AppDroid.getInstance().isLogin() ? View.VISIBLE : View.INVISIBLE);
            }
        } else {
            String key = AppConfig.getInstance().getString("customer_service_and_time", null);
            if (!TextUtils.isEmpty(key)) {
                String[] split = key.split("@");
                // A stored value without "@" yields one element, so only the phone is set and the
                // service time keeps its previous value.
                if (split.length > 0) {
                    this.cityConfig.setPhone(split[0]);
                    phone = split[0];
                }
                if (split.length > 1) {
                    this.cityConfig.setServiceTime(split[1]);
                }
            }
            String erbact = AppConfig.getInstance().getString("is_erbact", null);
            // Unlike the branch above, this line has no null check on elmOrderInfoView, so this
            // path needs the views already bound.
            elmOrderInfoView.setVisibility(TextUtils.equals("1", erbact) && AppDroid.getInstance().isLogin() ? View.VISIBLE : View.INVISIBLE);
        }
        if (phoneView != null) {
            if (!TextUtils.isEmpty(phone)) {
                phoneView.setVisibility(View.VISIBLE);
            } else {
                phoneView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onResume() {

        // After the base resume, the header, the xg section (from config), the city contact data
        // (from AppConfig) and adult visibility (from the host) are refreshed in that order.
        super.onResume();

        //刷新用户界面，城市信息
        this.refreshUserView();
        this.refreshXgInfoView();

        this.updateCityConfig(null);
        this.updateAdultInfoVisibility(((MainPageUIActivity) hostActivity).isAdultEnabled());
    }

    /**
     * A zero nextAnim means no transition resource, and returning null keeps the default behavior.
     * Otherwise the animation refreshes the page when it ends, unless the fragment has been hidden
     * in the meantime.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (nextAnim == 0) {
            return null;
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Logger.debug("Animator", "--------------------//动画开始");

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logger.debug("Animator", "-------------------------//动画结束");
                if (!hidden) {
                    PersionalCenterFragment.this.refreshPage();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }

    /**
     * Currently ignores every message it receives.
     */
    public void onMessageReceived(Message msg) {
    }

    /**
     * Mirrors the last onHiddenChanged value and starts false. The animation end reads it to skip
     * refreshing a hidden page.
     */
    private boolean hidden = false;

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Recorded before the base call and the refresh, so an animation ending later sees the
        // current state.
        this.hidden = hidden;
        super.onHiddenChanged(hidden);
        if (!hidden) {
            this.refreshPage();
        }
    }

    /**
     * Re-checks adult visibility with the host's flag and asks AppDroid to refresh app-wide state.
     * It does not refresh the header or the city data that onResume covers.
     */
    public void refreshPage() {
        this.updateAdultInfoVisibility(((MainPageUIActivity) hostActivity).isAdultEnabled());
        AppDroid.getInstance().refreshAppState();
    }
}
