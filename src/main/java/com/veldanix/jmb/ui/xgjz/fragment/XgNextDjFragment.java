/*
 * Runs one adult vaccine booking step. On start it asks the host activity's adultLogic for the
 * child's summary. The public showCheckResult takes that kind of result and fills in the product,
 * factory, next date, introduction page and button label. Tapping the product or factory name asks
 * adultLogic for choices, and the public showProductPopup lists them; picking one runs
 * onProductSelected, which updates the stored numbers and fields. The button then opens the
 * existing order's QR and order page when a reservation code is held, or else the booking-site
 * selection page with the stored codes. A non-empty server message instead shows a blocking dialog
 * that leads back to the main page.
 */
package com.veldanix.jmb.ui.xgjz.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.DensityUtil2;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.logic.adult.model.CheckUserHasXGInfo;
import com.veldanix.jmb.ui.adult.ui.SelectYdMzActivity;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.informed.view.ScrollWebView;
import com.veldanix.jmb.ui.xgjz.activity.AdultXgjzQrCodeAndOrderInfoActivity;
import com.veldanix.jmb.ui.xgjz.activity.XgAdultVaccineInfoActivity;
import com.veldanix.jmb.ui.xgjz.view.XgProductAdapter;
import com.veldanix.jmb.ui.znqa.view.BottomPopupWindow;

import java.util.List;

/**
 * The string fields start as null and are set only by showCheckResult or a popup pick, so tapping
 * before either passes null extras on.
 */
public class XgNextDjFragment extends BasicFragment implements XgProductAdapter.OnProductSelectListener {
    public static final String TAG = "XgNextDjFragment";

    private Button operationButton;
    private TextView productNameText;
    private TextView factoryNameText;
    private TextView nextOrderDateText;
    private LinearLayout nextOrderDateLayout;
    private LinearLayout webViewContainer;

    private ScrollWebView introduceWebView;
    private AdultDialog forceExitDialog;

    private BottomPopupWindow bottomPopup;

    /**
     * Set only from the "child_code" argument, and passed to every adultLogic query and to both
     * launched pages.
     */
    private String childCode;
    private String vaccineCode;

    private String introduceUrl;
    /**
     * A non-empty value picks the order-page branch in onClick; it is set only by showCheckResult
     * from getHasXGBespeak.
     */
    private String reservationCode;
    private String productNo;
    private String factoryNo;

    /**
     * Set only by showCheckResult and forwarded as "bact_id" to the selection page.
     */
    private String bactId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflateRootView(inflater, container, R.layout.activity_xg_common_vaccine_layout, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first, since initData and bindClickListeners use the views it looks
        // up.
        initViews();
        initData();
        bindClickListeners();
    }

    private void initViews() {
        webViewContainer = rootView.findViewById(R.id.ll_xg_web_view);
        nextOrderDateLayout = rootView.findViewById(R.id.ll_next_order_date);
        nextOrderDateText = rootView.findViewById(R.id.tv_next_order_date);
        productNameText = rootView.findViewById(R.id.tv_vaccine_product_name);
        factoryNameText = rootView.findViewById(R.id.tv_vaccine_factory_name);
        introduceWebView = rootView.findViewById(R.id.vaccine_introduce_web);
        operationButton = rootView.findViewById(R.id.btn_next_operation);
    }

    private void initData() {
        // Without arguments childCode stays null and is still passed to the summary query.
        if (getArguments() != null) {
            childCode = getArguments().getString("child_code");
        }
        // The button works before any result arrives; a tap then takes the selection-page branch,
        // because reservationCode is still null.
        operationButton.setEnabled(true);
        initWebView();
        requestVaccineInfo();
    }

    private void initWebView() {
        WebSettings settings = introduceWebView.getSettings();
        introduceWebView.getSettings().setJavaScriptEnabled(true);
        introduceWebView.getSettings().setSupportZoom(true);
        introduceWebView.getSettings().setBuiltInZoomControls(false);
        introduceWebView.getSettings().setDisplayZoomControls(false);
        introduceWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // A plain WebViewClient keeps page loads inside this WebView instead of handing links to
        // another app.
        introduceWebView.setWebViewClient(new WebViewClient());
        // setMixedContentMode only exists from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    private void bindClickListeners() {
        // The fragment is the listener for all three views, so onClick routes every tap by view
        // id.
        productNameText.setOnClickListener(this);
        factoryNameText.setOnClickListener(this);
        operationButton.setOnClickListener(this);
    }

    private void requestVaccineInfo() {
        ((XgAdultVaccineInfoActivity) activity).adultLogic.queryChildSummary(childCode);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_vaccine_product_name:
                ((XgAdultVaccineInfoActivity) activity).adultLogic.queryVaccineFactory(childCode, vaccineCode, null);
                break;
            case R.id.tv_vaccine_factory_name:
                // Factory choices are only requested once a product name is on screen; until then
                // the tap does nothing.
                if (TextUtils.isEmpty(productNameText.getText())) {
                    break;
                }
                ((XgAdultVaccineInfoActivity) activity).adultLogic.queryVaccineProduct(childCode, vaccineCode, productNo);
                break;
            case R.id.btn_next_operation:
                // An existing reservation opens the QR and order page with pageFrom 0 instead of
                // booking again.
                if (!TextUtils.isEmpty(reservationCode)) {
                    Intent intent = new Intent();
                    intent.setClass(activity, AdultXgjzQrCodeAndOrderInfoActivity.class);
                    intent.putExtra("pageFrom", 0);
                    intent.putExtra("child_code", childCode);
                    intent.putExtra("reservationCode", reservationCode);
                    startActivity(intent);
                } else {
                    gotoSelectPage();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到选择预约地点界面
     */
    private void gotoSelectPage() {
        // Reuses the activity's own Intent, so extras it already carries go along to the selection
        // page, and keys of the same name are overwritten.
        Intent i = activity.getIntent();
        i.setClass(activity, SelectYdMzActivity.class);
        i.putExtra("fromWhere", "fromXg");
        i.putExtra("vaccineCode", vaccineCode);
        i.putExtra("productNo", productNo);
        i.putExtra("child_code", childCode);
        i.putExtra("factoryNo", factoryNo);
        i.putExtra("bact_id", bactId);
        startActivity(i);
    }

    public void showCheckResult(CheckUserHasXGInfo info) {
        // Progress is dismissed before the null check, so a null result still clears it.
        dismissProgress();
        if (info == null) {
            return;
        }
        // With a message, nothing else from the result is applied; the fields keep their earlier
        // values.
        if (!TextUtils.isEmpty(info.getShowMsg())) {
            showForceExitDialog(info.getShowMsg());
            return;
        }
        reservationCode = info.getHasXGBespeak();
        bactId = info.getBactId();
        // An empty getHasXGBespeak gives the "book" label and an empty reservationCode, so a tap
        // books; any value gives the "view booking" label and a tap opens the order page.
        if (TextUtils.isEmpty(info.getHasXGBespeak())) {
            operationButton.setText("我要预约");
        } else {
            operationButton.setText("查看预约单");
        }
        productNo = info.getProductNo();
        factoryNo = info.getFactoryNo();
        vaccineCode = info.getVaccineCode();
        if (!TextUtils.isEmpty(info.getPreTime())) {
            nextOrderDateLayout.setVisibility(View.VISIBLE);
            nextOrderDateText.setText(info.getPreTime());
        } else {
            nextOrderDateLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(info.getVaccineIntroduce())) {
            introduceWebView.loadUrl(info.getVaccineIntroduce());
            webViewContainer.setVisibility(View.VISIBLE);
        } else {
            webViewContainer.setVisibility(View.GONE);
        }
        operationButton.setEnabled(true);
    }

    private void showForceExitDialog(String errorMsg) {
        // Only one dialog exists at a time: calls while it exists are ignored, including their
        // message, because the text is set only when the dialog is built.
        if (forceExitDialog == null) {
            forceExitDialog = new AdultDialog(getActivity(), R.style.adult_dialog);
            forceExitDialog.setLayout(R.layout.dialog_force_exit_layout);
            TextView tvError = forceExitDialog.findViewById(R.id.tv_error_title);
            TextView tvRelogin = forceExitDialog.findViewById(R.id.tv_relogin);
            tvError.setText(errorMsg);
            tvRelogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forceExitDialog.dismiss();
                }
            });
            // Every dismissal goes to the main page with FLAG_ACTIVITY_CLEAR_TOP, and clearing the
            // field lets a later message build a new dialog.
            forceExitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Intent intent = new Intent(activity, MainPageUIActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    forceExitDialog = null;
                }
            });
            // Neither back nor outside taps close it, so the relogin text is the user's way out.
            forceExitDialog.setCanceledOnTouchOutside(false);
            forceExitDialog.setCancelable(false);
            forceExitDialog.show();
        }
    }

    public void showProductPopup(final String popTitle, List<CheckUserHasXGInfo> infoList, String productNo) {
        // A popup is built only when none is showing: a call while one is open is dropped, and a
        // closed one still held is replaced.
        if (bottomPopup == null || !bottomPopup.getPopupWindow().isShowing()) {
            final View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_login_type, null);
            // The height is the screen height plus the status bar height.
            bottomPopup = new BottomPopupWindow(activity, contentView, ViewGroup.LayoutParams.MATCH_PARENT, AppDroid.getInstance().screenHeight + DensityUtil2.getStatusBarHeight(activity));
            // 加载控件
            ImageView cancelView = contentView.findViewById(R.id.tv_bottom_pop_cancel);
            TextView title = contentView.findViewById(R.id.tv_bottom_pop_title);
            RecyclerViewSupportEmpty recyclerView = contentView.findViewById(R.id.list_view_bottom_pop);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            // Gets the productNo argument, not the field.
            XgProductAdapter adapter = new XgProductAdapter(activity, infoList, R.layout.xg_vaccine_item_layout, productNo);
            recyclerView.setAdapter(adapter);
            adapter.setOnProductSelectListener(this);
            //设置数据
            title.setText(popTitle);
            cancelView.setOnClickListener(this::onPopupCancel);
            contentView.setOnTouchListener(this::onPopupTouch);
            // Clearing the field on dismiss lets the next showProductPopup build a fresh popup.
            bottomPopup.getPopupWindow().setOnDismissListener(this::onPopupDismiss);
            bottomPopup.setAnimationStyle(R.style.pop_animation);
            // Anchored to the bottom of the decor view and lifted by the navigation bar height.
            bottomPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, DensityUtil2.getNavigationBarHeight(activity));
        }
    }

    private void onPopupCancel(View v) {
        // 点击x按钮，关闭弹窗
        bottomPopup.dismiss();
    }

    private boolean onPopupTouch(View contentView, MotionEvent event) {
        // Consumes the touch only when it closes a popup that is showing.
        if (bottomPopup != null && bottomPopup.getPopupWindow().isShowing()) {
            // 弹窗显示时，点击即关闭
            bottomPopup.dismiss();
            return true;
        }
        return false;
    }

    private void onPopupDismiss() {
        bottomPopup = null;
    }

    @Override
    public void onProductSelected(CheckUserHasXGInfo info) {
        if (bottomPopup != null && bottomPopup.getPopupWindow().isShowing()) {
            bottomPopup.dismiss();
        }
        // The introduction page follows the picked item, and is hidden when the item has none.
        if (!TextUtils.isEmpty(info.getVaccineIntroduce())) {
            introduceUrl = info.getVaccineIntroduce();
            introduceWebView.loadUrl(introduceUrl);
            webViewContainer.setVisibility(View.VISIBLE);
        } else {
            webViewContainer.setVisibility(View.GONE);
        }
        // Order matters: updateProductInfo clears the factory and disables the button, then
        // updateFactoryInfo refills it and re-enables the button if the same item has a factory
        // name. With a product name only, the factory stays empty and the button disabled. With
        // both names, the button ends enabled. With a factory name only, the old product name
        // stays and the button is enabled.
        updateProductInfo(info);
        updateFactoryInfo(info);
        // This line only ever enables the button, so a disabled state left by updateProductInfo
        // stays while the factory text is empty.
        if (!TextUtils.isEmpty(productNameText.getText()) && !TextUtils.isEmpty(factoryNameText.getText())) {
            operationButton.setEnabled(true);
        }
    }

    private void updateProductInfo(CheckUserHasXGInfo info) {
        if (!TextUtils.isEmpty(info.getProductName())) {
            productNo = info.getProductNo();
            productNameText.setText(info.getProductName());
            // A new product drops the earlier factory choice, so the field shows its hint and the
            // button waits for a factory.
            factoryNameText.setHint("请选择");
            factoryNameText.setText("");
            operationButton.setEnabled(false);
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.icon_xg_product);
            // setCompoundDrawables draws with the bounds already set, so the drawable's minimum
            // size is applied first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            factoryNameText.setCompoundDrawables(null, null, drawable, null);
            factoryNameText.setCompoundDrawablePadding(5);
        }
    }

    private void updateFactoryInfo(CheckUserHasXGInfo info) {
        if (!TextUtils.isEmpty(info.getFactoryName())) {
            // The factory number is replaced only when a factory name is present; otherwise the
            // earlier factoryNo remains.
            factoryNo = info.getFactoryNo();
            factoryNameText.setText(info.getFactoryName());
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.icon_xg_product);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            factoryNameText.setCompoundDrawables(null, null, drawable, null);
            factoryNameText.setCompoundDrawablePadding(5);
            operationButton.setEnabled(true);
        }
    }
}
