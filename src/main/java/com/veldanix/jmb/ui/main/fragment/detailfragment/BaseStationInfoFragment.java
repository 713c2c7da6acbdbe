/*
 * Holds the shared UI for station detail fragments: a phone dialog, a notice dialog, a bottom
 * navigation popup and a WebView setup that subclasses call from their own handlers. initLogic
 * creates an InoculationPointLogic bound to this fragment's handler and lifecycle, so its results
 * come back through the fragment's message handling. Picking a number in the phone dialog stores
 * it with a permission state and asks PermissionHelper for the call permission, and onGranted then
 * starts the call. The phone dialog, notice dialog and navigation popup each keep a field that is
 * non-null while they are open. The field blocks a second show, and a dismiss listener clears it.
 */
package com.veldanix.jmb.ui.main.fragment.detailfragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.permissions.PermissionHelper;
import com.veldanix.jmb.framework.ui.base.NetHandlerFragment;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.inoculationpoint.logic.InoculationPointLogic;
import com.veldanix.jmb.logic.specific.model.NoticeInfo;
import com.veldanix.jmb.ui.main.AdvertActivity;
import com.veldanix.jmb.utils.AppUtils;

public class BaseStationInfoFragment extends NetHandlerFragment implements PermissionHelper.PermissionCallback {

    /**
     * Non-null only while the phone dialog is open. showPhoneDialog returns early when it is set,
     * and its dismiss listener sets it back to null.
     */
    CommonDialog phoneDialog;
    /**
     * Same single-instance guard as phoneDialog, used by showNotice and cleared by its dismiss
     * listener.
     */
    CommonDialog noticeDialog;

    /**
     * Guard for the navigation popup. It is cleared through clearNavigationPopup whenever the
     * popup is dismissed by any path.
     */
    private PopupWindow navigationPopup;

    /**
     * Created in initLogic and bound there to this fragment's handler. Subclasses call it for
     * station data, and showNotice uses it for notice details.
     */
    public InoculationPointLogic pointLogic;
    private PermissionHelper permissionHelper;
    /**
     * One flag shared by every WebView passed to setupWebView, including the notice dialog and any
     * subclass WebView. It is set true by onPageFinished, and callers reset it to false right
     * before each loadUrl.
     */
    protected boolean pageFinished = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any dial request can happen, because requestCallPermission uses it and
        // passes this fragment as the callback.
        permissionHelper = new PermissionHelper(this);

    }

    /**
     * Subclasses build their views and request their data in onActivityCreated.
     */
    @Override
    public void initView() {
    }

    @Override
    public void requestData() {
    }

    @Override
    protected void initLogic() {
        super.initLogic();
        // Binding to getLifecycle ties the logic's delivery to this fragment's lifecycle, so later
        // fetch calls report through getHandler().
        pointLogic = new InoculationPointLogic();
        pointLogic.bindHandler(getHandler(), getLifecycle());

    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setupWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);  //support zoom
        webView.getSettings().setBuiltInZoomControls(false);  //display zoom icon
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new WebViewClient() {
            // Until the first onPageFinished this returns false, so the WebView follows the
            // initial load and its redirects itself. After that every navigation is consumed. Only
            // http and https URLs open AdvertActivity with the notice title, and any other scheme
            // is dropped.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!pageFinished) {
                    return false;
                }
                if (url.startsWith("https://") || url.startsWith("http://")) {
                    Intent intent = new Intent(getActivity(), AdvertActivity.class);
                    intent.putExtra("title", getString(R.string.department_notice));
                    intent.putExtra("intent_url", url);
                    startActivity(intent);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                pageFinished = true;
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String s, String s1) {
                // Only shows a toast. pageFinished is left unchanged, so link handling stays in
                // its loading mode.
                super.onReceivedError(webView, errorCode, s, s1);
                showToast("加载失败");
            }
        });

    }

    /**
     * Does nothing if a phone dialog is already open. Choosing a row or the single phone view
     * stores the number, requests the call permission and closes the dialog.
     */
    protected void showPhoneDialog(String phone) {
        if (phoneDialog != null) {
            return;
        }
        phoneDialog = new CommonDialog(getActivity(), R.style.adult_dialog);
        phoneDialog.initLayout(R.layout.dialog_multiple_phone_layout);

        TextView tvPhone = (TextView) phoneDialog.findViewById(R.id.tv_phone);
        LinearLayout llPhone = (LinearLayout) phoneDialog.findViewById(R.id.phone_list_view);
        TextView tvCancel = (TextView) phoneDialog.findViewById(R.id.tv_cancel);
        TextView tvCall = (TextView) phoneDialog.findViewById(R.id.tv_call);
        // Splits on the full-width comma. For example, "A，B" yields two rows tagged A and B, while
        // a string with no such comma yields one element, so a single number still goes through
        // the list branch as one row.
        String[] phones = phone.split("，");
        if (phones != null && phones.length > 0) {
            llPhone.removeAllViews();
            for (int i = 0; i < phones.length; i++) {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.activity_select_phone_call_item, null);
                TextView textView = (TextView) v.findViewById(R.id.tv_phone);
                textView.setText(phones[i]);
                // The tag carries the number so onPhoneItemClick can read it back from the clicked
                // view.
                textView.setTag(phones[i]);
                textView.setOnClickListener(v1 -> onPhoneItemClick(v1));
                llPhone.addView(v);
            }
            tvPhone.setVisibility(View.GONE);
            llPhone.setVisibility(View.VISIBLE);
        } else {
            tvPhone.setText(phone);
            tvPhone.setVisibility(View.VISIBLE);
            llPhone.setVisibility(View.GONE);
        }

        tvCancel.setOnClickListener(v -> dismissPhoneDialog(v));
        // This view dials the whole unsplit string, not one of the list entries.
        tvPhone.setOnClickListener(v -> onPhoneViewClick(phone, v));
        phoneDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                phoneDialog = null;
            }
        });
        phoneDialog.show();
    }

    /**
     * Reads the number from the row's tag, starts the permission request, and then dismisses the
     * dialog, which also nulls phoneDialog.
     */
    private void onPhoneItemClick(View v) {
        selectPhone(v.getTag().toString());
        phoneDialog.dismiss();
    }

    private void dismissPhoneDialog(View v) {
        phoneDialog.dismiss();
    }

    private void onPhoneViewClick(String phone, View v) {
        selectPhone(phone);
        phoneDialog.dismiss();
    }

    /**
     * Kept in fields because the permission result arrives later in onGranted, which needs both
     * the number and the state.
     */
    private String phoneNumber;
    private String permissionState;

    private void selectPhone(String telPhone) {
        phoneNumber = telPhone;
        // "1" is the only state for which onGranted places a call.
        requestCallPermission("1");
    }

    /**
     * Any state other than "1" sends no request but still overwrites permissionState, so a later
     * onGranted will not dial.
     */
    private void requestCallPermission(String state) {
        permissionState = state;
        if (TextUtils.equals("1", state)) {
            // onGranted does not check the request code. The call is gated only by
            // permissionState.
            permissionHelper.request(PermissionHelper.REQUEST_CODE_CALL_PHONE, this);
        }

    }

    /**
     * With showNavigation true, the three provider buttons start navigation to the given
     * coordinates and name. With false, the navigation row is hidden and serviceScope is shown as
     * scrollable text with a close button, and the coordinates are unused. Returns early while a
     * popup is already open.
     */
    protected void showNavigationSheet(boolean showNavigation, String stationLat, String stationLng,
                                       String stationName, String serviceScope) {
        if (navigationPopup != null) {
            return;
        }
        // This starting size is replaced by MATCH_PARENT on both axes before the popup is shown.
        navigationPopup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, AppDroid.getInstance().screenHeight +
                AppUtils.getStatusBarHeight(getActivity()));
        View popUpView = LayoutInflater.from(getActivity()).inflate(R.layout.map_navagation_sheet, null);
        Button cancelBtn = popUpView.findViewById(R.id.cancel_btn);
        Button baiduBtn = popUpView.findViewById(R.id.baidu_btn);
        Button gaodeBtn = popUpView.findViewById(R.id.gaode_btn);
        Button tencentBtn = popUpView.findViewById(R.id.tencent_btn);

        cancelBtn.setOnClickListener(v -> dismissNavigationSheet(v));

        LinearLayout navigationLayout = popUpView.findViewById(R.id.ll_navagation_view);
        LinearLayout serviceScopeLayout = popUpView.findViewById(R.id.ll_service_scope_view);
        TextView tvClose = popUpView.findViewById(R.id.tv_close);
        TextView tvMoreContent = popUpView.findViewById(R.id.tv_more_content);

        RelativeLayout popUpLayout = popUpView.findViewById(R.id.rl_popup_view);
        // A touch anywhere on the popup's root layout dismisses it and consumes the touch.
        // Together with setOutsideTouchable and setFocusable, taps outside the popup close it too.
        popUpLayout.setOnTouchListener((v, event) -> onPopupTouch(v,event));

        if (showNavigation) {
            baiduBtn.setOnClickListener(v -> navigateWithBaidu(stationLat, stationLng, stationName, v));
            gaodeBtn.setOnClickListener(v -> navigateWithGaode(stationName, stationLat, stationLng, v));
            tencentBtn.setOnClickListener(v -> navigateWithTencent(stationName, stationLat, stationLng, v));
        } else {
            navigationLayout.setVisibility(View.GONE);
            serviceScopeLayout.setVisibility(View.VISIBLE);
            tvMoreContent.setText(serviceScope);
            // Lets long scope text scroll inside its own view instead of growing the sheet.
            tvMoreContent.setMovementMethod(ScrollingMovementMethod.getInstance());
            tvClose.setOnClickListener(v -> onNavigationCloseClick(v));

        }

        navigationPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        navigationPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        navigationPopup.setContentView(popUpView);
        navigationPopup.setAnimationStyle(R.style.pop_animation);
        navigationPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        navigationPopup.setOutsideTouchable(true);
        navigationPopup.setFocusable(true);
        // With clipping off, the popup may extend past the window's normal bounds. It is anchored
        // at the bottom of the decor view and lifted by the bottom inset.
        navigationPopup.setClippingEnabled(false);
        navigationPopup.showAtLocation(getActivity().getWindow().getDecorView(),
                Gravity.BOTTOM, 0, AppUtils.getBottomInset(getActivity()));

        // Every dismiss path (buttons, close text, touches) ends here, which clears the guard so
        // the next call can show a new popup.
        navigationPopup.setOnDismissListener(() -> clearNavigationPopup());
    }

    private void dismissNavigationSheet(View view) {
        navigationPopup.dismiss();
    }

    /**
     * Returns true only when it actually closed a showing popup, so the touch is consumed in that
     * case alone.
     */
    private boolean onPopupTouch(View v, MotionEvent event) {
        if (navigationPopup != null && navigationPopup.isShowing()) {
            navigationPopup.dismiss();
            return true;
        }
        return false;
    }

    private void navigateWithBaidu(String stationLat, String stationLng, String stationName, View view) {
        AppUtils.navigateByBaidu(getActivity(), stationLat, stationLng, stationName);
        navigationPopup.dismiss();
    }

    private void navigateWithGaode(String stationName, String stationLat, String stationLng, View view) {
        AppUtils.navigateByAmap
                (getActivity(), stationName, stationLat, stationLng, "0", "2");
        navigationPopup.dismiss();

    }

    private void navigateWithTencent(String stationName, String stationLat, String stationLng, View view) {
        AppUtils.navigateByTencent(getActivity(), stationName, stationLat, stationLng);
        navigationPopup.dismiss();
    }

    private void onNavigationCloseClick(View v) {
        navigationPopup.dismiss();
    }

    private void clearNavigationPopup() {
        navigationPopup = null;
    }

    protected void setAddressLabel(String address, TextView addressText) {
        String text = address + "  导航";
        // The span starts at the second of the two added spaces. For example, an address of length
        // 5 gives start 6, so the span covers index 6 to the end (length 9), which is one space
        // plus the appended label.
        int start = address.length() + 1;
        SpannableString builder = new SpannableString(text);
        builder.setSpan(null, start, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#00000000")), start, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        addressText.setText(builder);

    }

    @Override
    public void onGranted() {
        // Only the state set by selectPhone leads to a call. phoneNumber then holds the chosen
        // entry.
        if (TextUtils.equals("1", permissionState)) {
            // ACTION_CALL dials directly rather than opening the dialer, which is why the call
            // permission is requested first.
            Intent tel = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
            startActivity(tel);
        }

    }

    /**
     * Left empty, as are the rationale and never-ask callbacks, so those outcomes start no call
     * and show nothing.
     */
    @Override
    public void onDenied() {

    }

    public void onPermissionRationale() {

    }

    public void onPermissionNeverAsk() {

    }

    private void loadNoticeDetail(String id) {
        pointLogic.fetchNoticeDetail(id);

    }

    /**
     * Returns without doing anything if a notice dialog is open or the notice has no URL.
     * Otherwise it loads the URL into the dialog's WebView, shows the dialog, and then fetches the
     * notice detail by id.
     */
    protected void showNotice(NoticeInfo notice) {
        if (noticeDialog != null || TextUtils.isEmpty(notice.getNoticeUrl())) {
            return;
        }

        noticeDialog = new CommonDialog(getActivity(), R.style.adult_dialog);
        noticeDialog.initLayout(R.layout.dialog_notice_layout);
        WebView webView = (WebView) noticeDialog.findViewById(R.id.web_view);
        TextView tvCancel = (TextView) noticeDialog.findViewById(R.id.tv_cancel);
        setupWebView(webView);
        // Reset after setupWebView and before loadUrl so the new page's own redirects are followed
        // inside the WebView. Because the flag is shared, this also affects any other WebView set
        // up by this fragment.
        pageFinished = false;
        webView.loadUrl(notice.getNoticeUrl());
        tvCancel.setOnClickListener(v -> dismissNoticeDialog(v));
        noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                noticeDialog = null;
            }
        });
        noticeDialog.show();
        loadNoticeDetail(notice.getNoticeId());

    }

    private void dismissNoticeDialog(View v) {
        noticeDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        // Closes any open dialog with the fragment. Their dismiss listeners then set the fields
        // back to null.
        super.onDestroy();
        if (phoneDialog != null) {
            phoneDialog.dismiss();
        }
        if (noticeDialog != null) {
            noticeDialog.dismiss();
        }
    }
}
