/*
 * Shows the detail of the station belonging to the logged-in user's selected binder.
 * refreshStationDetail reads that binder and asks pointLogic for its station. handleStateMessage
 * then routes what comes back: what 2044 with an InoculationPointDetailInfo goes to
 * showStationDetail, and what 2045 goes to an error view. showStationDetail fills the views, hides
 * empty rows, and reloads the embedded notice page only when its URL changed. Click handlers open
 * the inherited phone dialog or navigation popup from the stored stationDetail, so most of them
 * need a detail to have been shown first.
 */
package com.veldanix.jmb.ui.main.fragment.detailfragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.kotlin.message.JztzMessageActivity;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointDetailInfo;
import com.veldanix.jmb.ui.inoculationpoint.OutpatientServiceDescriptionActivity;

public class CurrentStationFragment extends BaseStationInfoFragment {

    public static final String TAG = "CurrentStationFragment";

    /**
     * Starts as "-1" so the first notice whose URL differs from it is always loaded. After that it
     * holds the URL currently in noticeWebView.
     */
    private String lastNoticeUrl = "-1";

    private ImageView typeIcon;
    private TextView hospitalNameText;
    private TextView hospitalTimeText;
    private TextView linkManText;
    private TextView linkPhoneText;
    private TextView addressText;
    private TextView serviceScopeText;
    private TextView moreText;
    private TextView notesText;
    private ImageView navigationIcon;
    private LinearLayout linkManLayout;
    private LinearLayout navigationLayout;
    private LinearLayout remarkLayout;
    private RelativeLayout noticeView;
    private RelativeLayout serviceScopeView;
    private ImageButton moreNoticeButton;

    private WebView noticeWebView;


    /**
     * Last value passed to showStationDetail, possibly null. The click handlers read their station
     * fields from it.
     */
    private InoculationPointDetailInfo stationDetail;
    /**
     * binderInfo and personCode are updated only when a user is logged in and a binder is
     * selected. Otherwise they keep their earlier values.
     */
    private BinderDBInfo binderInfo;
    private String personCode;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, R.layout.fragment_current_station_info_layout, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initData uses noticeWebView and bindListeners uses the other views, and
        // both are found by bindViews.
        bindViews();
        initData();
        bindListeners();
    }

    private void bindViews() {
        hospitalNameText = rootView.findViewById(R.id.tv_hospital_name);
        hospitalTimeText = rootView.findViewById(R.id.tv_hospital_time);

        typeIcon = rootView.findViewById(R.id.iv_hospital_type);
        linkManText = rootView.findViewById(R.id.tv_hospital_link_man);
        linkPhoneText = rootView.findViewById(R.id.tv_hospital_link_phone);
        addressText = rootView.findViewById(R.id.tv_hospital_address);
        navigationIcon = rootView.findViewById(R.id.icon_navigation);
        serviceScopeText = rootView.findViewById(R.id.tv_service_scope);
        navigationLayout = rootView.findViewById(R.id.ll_navigation);
        moreText = rootView.findViewById(R.id.tv_more);
        serviceScopeView = rootView.findViewById(R.id.rl_service_scope_view);
        linkManLayout = rootView.findViewById(R.id.ll_link_man);
        remarkLayout = rootView.findViewById(R.id.ll_remark_view);

        moreNoticeButton = rootView.findViewById(R.id.btn_more_notice);
        notesText = rootView.findViewById(R.id.tv_notes);
        noticeView = rootView.findViewById(R.id.rl_notice_view);
        noticeWebView = rootView.findViewById(R.id.notice_web);

    }

    private void initData() {
        if (AppDroid.getInstance().isLoggedIn() && AppDroid.getInstance().loadSelectedBinder() != null) {
            binderInfo = AppDroid.getInstance().loadSelectedBinder();
            personCode = binderInfo.getPersonCode();
        }
        // Gives this WebView the shared client, so link taps after the first load open
        // AdvertActivity. A background color of 0 is fully transparent ARGB.
        setupWebView(noticeWebView);
        noticeWebView.setBackgroundColor(0);

    }

    private void bindListeners() {
        typeIcon.setOnClickListener(this);
        navigationLayout.setOnClickListener(this);
        linkPhoneText.setOnClickListener(this);
        // Runs after every layout pass and compares the measured width of the trimmed scope text
        // with the view's width. For example, text measuring 480px in a 300px view shows the
        // "more" label and makes the text clickable. Otherwise the label is hidden and the click
        // is removed.
        serviceScopeText.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        TextPaint p = serviceScopeText.getPaint();
                        // The paint is measured as one line at the view's text size, so wrapping
                        // is not considered.
                        p.setTextSize(serviceScopeText.getTextSize());
                        int textWidth = (int) p.measureText(serviceScopeText.getText().toString().trim());
                        if (textWidth > serviceScopeText.getWidth()) {
                            moreText.setVisibility(View.VISIBLE);
                            serviceScopeText.setOnClickListener(CurrentStationFragment.this);
                        } else {
                            moreText.setVisibility(View.GONE);
                            serviceScopeText.setOnClickListener(null);
                        }
                    }
                });

        moreText.setOnClickListener(this);
        moreNoticeButton.setOnClickListener(this);

    }

    /**
     * Requests the station only when logged in with a known binder. If no binder is selected now,
     * the binderInfo from an earlier call is still used.
     */
    public void refreshStationDetail() {
        if (AppDroid.getInstance().isLoggedIn()
                && AppDroid.getInstance().loadSelectedBinder() != null) {
            binderInfo = AppDroid.getInstance().loadSelectedBinder();
            personCode = binderInfo.getPersonCode();
        }

        if (AppDroid.getInstance().isLoggedIn() && binderInfo != null) {
            pointLogic.fetchStationDetail(binderInfo.getStationCode());
        }
    }


    /**
     * Ignores results that arrive after the fragment is detached. A null bean shows a "no data"
     * message instead of the content.
     */
    public void showStationDetail(InoculationPointDetailInfo bean) {
        if (getActivity() == null || !isAdded()) {
            return;
        }

        stationDetail = bean;
        if (stationDetail != null) {
            showContent();

            hospitalNameText.setText(stationDetail.getStation_name());
            linkManLayout.setVisibility(!TextUtils.isEmpty(stationDetail.getStation_contact()) ? View.VISIBLE : View.GONE);
            linkManText.setText(stationDetail.getStation_contact());
            linkPhoneText.setText(stationDetail.getStation_phone());
            navigationIcon.setBackground(ContextCompat.getDrawable(getActivity(),
                    R.drawable.ic_station_location));
            setAddressLabel(stationDetail.getStation_address(), addressText);
            hospitalTimeText.setText(stationDetail.getStation_day());
            remarkLayout.setVisibility(!TextUtils.isEmpty(stationDetail.getStation_desc()) ? View.VISIBLE : View.GONE);
            notesText.setText(stationDetail.getStation_desc());

            String serviceScope = stationDetail.getService_scope();
            if (TextUtils.isEmpty(serviceScope)) {
                serviceScopeView.setVisibility(View.GONE);
            } else {
                serviceScopeView.setVisibility(View.VISIBLE);
            }
            serviceScopeText.setText(serviceScope);

            // The type icon is hidden unless Is_number is "1". Is_smart "1" then selects one
            // drawable, and any other value selects the other.
            typeIcon.setVisibility(View.GONE);
            if (TextUtils.equals("1", stationDetail.getIs_number())) {
                typeIcon.setVisibility(View.VISIBLE);
                if (TextUtils.equals("1", stationDetail.getIs_smart())) {
                    typeIcon.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.icon_zh));
                } else {
                    typeIcon.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_xun_zhang));
                }
            }

            boolean isNavigationShow = TextUtils.equals("1", stationDetail.getShowMap());
            navigationLayout.setVisibility(isNavigationShow ? View.VISIBLE : View.GONE);

            if (stationDetail.getNoticeInfo() != null
                    && !TextUtils.isEmpty(stationDetail.getNoticeInfo().getNoticeId())) {
                noticeView.setVisibility(View.VISIBLE);
                // The same URL leaves the WebView as it is, so repeated refreshes do not reload
                // the notice page.
                if (TextUtils.equals(stationDetail.getNoticeInfo().getNoticeUrl(), lastNoticeUrl)) {
                    return;
                }
                lastNoticeUrl = stationDetail.getNoticeInfo().getNoticeUrl();
                // Reset before loading so the shared client lets this page's redirects run inside
                // the WebView.
                pageFinished = false;
                noticeWebView.loadUrl(lastNoticeUrl);
            } else {
                noticeView.setVisibility(View.GONE);
            }

        } else {
            showLoadError("暂无该接种单位信息");
        }

    }

    /**
     * Error path for message 2045, with the same attachment check as showStationDetail.
     */
    private void showLoadError() {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        showLoadError("获取数据失败！");
    }

    @Override
    protected void handleStateMessage(Message message) {
        super.handleStateMessage(message);
        switch (message.what) {
            case 2044:
                // message.obj may be null, and showStationDetail turns that into an error message.
                showStationDetail((InoculationPointDetailInfo) (message.obj));
                break;
            case 2045:
                showLoadError();
                break;

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_more_notice:
                // Opens the notice list for this station and person, so stationDetail must be set.
                JztzMessageActivity.start(getActivity(),
                        getString(R.string.department_notice),
                        personCode,
                        "1110",
                        stationDetail.getStation_code());

                break;
            case R.id.loading_view:
                // Tapping the loading view retries. It shows the loading state again if the view
                // is visible, then repeats the request.
                if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                    showLoading();
                }
                refreshStationDetail();
                break;

            case R.id.iv_hospital_type:
                Intent intent = new Intent();
                intent.setClass(getActivity(), OutpatientServiceDescriptionActivity.class);
                intent.putExtra("Is_Smart", stationDetail.getIs_smart());
                startActivity(intent);
                break;
            case R.id.tv_hospital_link_phone:
                // This is the only handler that checks stationDetail for null, and it skips the
                // dialog when there is no phone.
                if (stationDetail != null && !TextUtils.isEmpty(stationDetail.getStation_phone())) {
                    showPhoneDialog(stationDetail.getStation_phone());
                }
                break;
            case R.id.ll_navigation:
                showNavigationSheet(true, stationDetail.getStation_lat(), stationDetail.getStation_lng(),
                        stationDetail.getStation_name(), stationDetail.getService_scope());
                break;

            // Both the "more" label and the clickable scope text open the scope-only sheet, where
            // the coordinates are unused.
            case R.id.tv_more:
            case R.id.tv_service_scope:
                showNavigationSheet(false, stationDetail.getStation_lat(), stationDetail.getStation_lng(),
                        stationDetail.getStation_name(), stationDetail.getService_scope());
                break;

        }

    }

}
