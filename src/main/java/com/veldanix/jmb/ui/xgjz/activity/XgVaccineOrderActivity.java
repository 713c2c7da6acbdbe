/*
 * Loads a person's COVID vaccination booking defaults with AdultLogic.queryChildSummary and fills
 * the product, manufacturer, next-date and introduction views from the record. The user can then
 * re-pick a product or a manufacturer from a bottom popup list before the choices go on to
 * SelectYdMzActivity. processMessage handles the result codes declared at the top of the class:
 * the summary record fills the screen, list results open the popup, and a pick from the popup
 * comes back through onProductSelected. productNo, factoryNo, vaccineCode and bactId hold the
 * current choice and feed both the later queries and the next screen. The next button is enabled
 * only after a complete load, or once both a product name and a manufacturer name are shown.
 */
package com.veldanix.jmb.ui.xgjz.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.DensityUtil2;
import com.veldanix.jmb.framework.ui.base.recycleview.RecyclerViewSupportEmpty;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.adult.model.AdultModelObjectBaseInfo;
import com.veldanix.jmb.logic.adult.model.CheckUserHasXGInfo;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.adult.ui.SelectYdMzActivity;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.informed.view.ScrollWebView;
import com.veldanix.jmb.ui.xgjz.view.XgProductAdapter;
import com.veldanix.jmb.ui.znqa.view.BottomPopupWindow;

import java.util.List;

public class XgVaccineOrderActivity extends AdultBaseActivity implements XgProductAdapter.OnProductSelectListener {
    /**
     * These are the msg.what codes that processMessage switches on. Each success code carries a
     * model object in msg.obj, and each failure code carries a String that is shown as a toast.
     */
    private static final int GET_VACCINE_INFO_SUCCESS = 2526;
    private static final int GET_VACCINE_INFO_FAILURE = 2527;
    private static final int GET_VACCINE_PRODUCT_SUCCESS = 2528;//获取疫苗制品成功
    private static final int GET_VACCINE_PRODUCT_FAILURE = 2529;//获取疫苗制品失败
    private static final int GET_VACCINE_FACTORY_SUCCESS = 2540;//获取生产厂家成功
    private static final int GET_VACCINE_FACTORY_FAILURE = 2541;//获取生产厂家失败

    /**
     * Read from the "child_code" extra and passed as the first argument to every AdultLogic query
     * in this class.
     */
    private String childCode;
    /**
     * The current choice is first filled by fillVaccineInfo and then replaced field by field in
     * onProductSelected; openSelectYdMz forwards it together with vaccineCode and bactId.
     */
    private String productNo;
    private String vaccineCode;
    private String bactId;
    private String factoryNo;
    private String vaccineIntroduce;
    /**
     * Set from the "needbacktohome" extra. It selects the title variant with the "关闭" right text
     * and makes onKeyDown swallow the back key.
     */
    private boolean needBackToHome;

    private AdultLogic adultLogic;//请求逻辑类
    private AdultDialog forceExitDialog;
    /**
     * Assigned when a list popup is built and cleared by onPopupDismiss; showProductPopup checks
     * it to avoid opening a second window.
     */
    private BottomPopupWindow popupWindow;
    private CheckUserHasXGInfo checkUserInfo;

    private Button nextOperationButton;//下一步操作按钮
    private LinearLayout nextOrderDateLayout;//下次预约布局
    private LinearLayout webViewContainer;
    private TextView nextOrderDateText;
    private TextView productNameText;
    private TextView factoryNameText;
    private ScrollWebView introduceWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xg_select_vaccine_layout);

        // initWidgets must run first, because initData reads nextOperationButton and
        // introduceWebView and initEvents attaches listeners to the views found there.
        initWidgets();
        initData();
        initEvents();
    }

    private void initWidgets() {
        webViewContainer = findViewById(R.id.ll_xg_web_view);
        nextOrderDateLayout = findViewById(R.id.ll_next_order_date);
        nextOrderDateText = findViewById(R.id.tv_next_order_date);
        productNameText = findViewById(R.id.tv_vaccine_product_name);
        factoryNameText = findViewById(R.id.tv_vaccine_factory_name);
        introduceWebView = findViewById(R.id.vaccine_introduce_web);
        nextOperationButton = findViewById(R.id.btn_next_operation);//下一项操作按钮
    }

    private void initData() {
        childCode = getIntent().getStringExtra("child_code");
        needBackToHome = getIntent().getBooleanExtra("needbacktohome", false);
        if(needBackToHome){
            initTitle(false,"新冠疫苗接种预约",true);
            setRightText("关闭");
            setRightTextSize(16.0F);
        } else {
            initTitle(true,"新冠疫苗接种预约",false);
        }
        // The button starts disabled until the vaccine info loads; picking a product disables it
        // again until a factory name is also shown.
        nextOperationButton.setEnabled(false);
        initWebView();
        // The summary query is sent straight from onCreate, so adultLogic must already have been
        // created by initLogic before this point.
        loadVaccineInfo();
    }

    private void initWebView(){
        introduceWebView.getSettings().setJavaScriptEnabled(true);
        introduceWebView.getSettings().setSupportZoom(true);
        introduceWebView.getSettings().setBuiltInZoomControls(false);
        introduceWebView.getSettings().setDisplayZoomControls(false);
        introduceWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // A plain WebViewClient makes links open inside this view instead of being handed to
        // another app.
        introduceWebView.setWebViewClient(new WebViewClient());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, http resources are allowed inside https introduction pages.
            introduceWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    private void initEvents() {
        productNameText.setOnClickListener(this);//选择疫苗制品
        factoryNameText.setOnClickListener(this);//生产厂家
        nextOperationButton.setOnClickListener(this);//下一项操作按钮
    }

    @Override
    protected void initLogic() {
        adultLogic = new AdultLogic();
        adultLogic.bindHandler(getHandler());
    }

    /**
     * 查询预约所需的疫苗信息
     */
    private void loadVaccineInfo(){
        adultLogic.queryChildSummary(childCode);
    }

    /**
     * 处理所有的点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_btn://标题栏左边按钮
                finish();
                break;
            case R.id.title_right_btn:
                // FLAG_ACTIVITY_CLEAR_TOP finishes every activity above an existing
                // MainPageUIActivity instance in the task, including this one.
                Intent intent = new Intent(this, MainPageUIActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case R.id.tv_vaccine_product_name://选择疫苗制品
                // Passes null as the third argument, whereas the manufacturer-text branch passes
                // the current productNo.
                adultLogic.queryVaccineFactory(childCode, vaccineCode, null);
                break;

            case R.id.tv_vaccine_factory_name://选择生产厂家
                // Nothing happens until a product name is shown; only then is the query sent with
                // the current productNo.
                if (TextUtils.isEmpty(productNameText.getText())){
                    return;
                }
                adultLogic.queryVaccineProduct(childCode, vaccineCode, productNo);
                break;

            case R.id.btn_next_operation://选择接种单位

                // The button can only be reached once it is enabled, which happens after a
                // complete load or once both names are shown.
                openSelectYdMz();
                break;

            default:
                break;
        }
    }

    private void showProductPopup(String title, List<CheckUserHasXGInfo> dataList, String infoType){
        // Refuses to open a second window while one is visible, so a quick second tap or a late
        // second result does not stack popups.
        if(popupWindow != null && popupWindow.getPopupWindow().isShowing()){
            return;
        }

        View popContent = LayoutInflater.from(this).inflate(R.layout.pop_login_type, null);
        // The window is sized to screenHeight plus the status bar height, then shown at the bottom
        // of the decor view, lifted by the navigation bar height.
        popupWindow = new BottomPopupWindow(this, popContent, ViewGroup.LayoutParams.MATCH_PARENT, AppDroid.getInstance().screenHeight + DensityUtil2.getStatusBarHeight(this));

        ImageView dismissImageView = popContent.findViewById(R.id.tv_bottom_pop_cancel);
        TextView titleTextView = popContent.findViewById(R.id.tv_bottom_pop_title);

        RecyclerViewSupportEmpty productListRecyclerView = popContent.findViewById(R.id.list_view_bottom_pop);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        productListRecyclerView.setLayoutManager(layoutManager);//设置列表管理器
        // infoType is passed straight to the adapter: processMessage uses "1" for the product list
        // and "2" for the manufacturer list.
        XgProductAdapter productAdapter = new XgProductAdapter(this, dataList, R.layout.xg_vaccine_item_layout, infoType);
        productListRecyclerView.setAdapter(productAdapter);
        //添加疫苗选择监听器
        productAdapter.setOnProductSelectListener(this);
        titleTextView.setText(title);
        dismissImageView.setOnClickListener(this::onPopupCancel);
        popContent.setOnTouchListener(this::onPopupTouch);
        // Clearing popupWindow on dismiss is what lets the guard at the top of this method open a
        // new popup for the next result.
        popupWindow.getPopupWindow().setOnDismissListener(this::onPopupDismiss);
        popupWindow.setAnimationStyle(R.style.pop_animation);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, DensityUtil2.getNavigationBarHeight(this));
    }

    private void onPopupCancel(View view){
        popupWindow.dismiss();
    }

    /**
     * Closes the popup and consumes the event when one is showing. Touches that reach the root
     * view rather than being consumed by a row therefore close the window.
     */
    private boolean onPopupTouch(View view, MotionEvent event){
        if(popupWindow != null && popupWindow.getPopupWindow().isShowing()){
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    private void onPopupDismiss(){
        popupWindow = null;
    }

    private void openSelectYdMz() {
        Intent intent = getIntent();
        // Reuses this activity's own Intent, so every extra it was started with, such as
        // child_code and needbacktohome, travels on with the extras added below.
        intent.setClass(this, SelectYdMzActivity.class);
        intent.putExtra("fromWhere", "fromXg");//新冠疫苗预约
        intent.putExtra("bact_id", bactId);//bactId
        intent.putExtra("vaccineCode", vaccineCode);//疫苗编码
        intent.putExtra("productNo", productNo);//疫苗制品
        intent.putExtra("factoryNo", factoryNo);//生产厂家
        startActivity(intent);
    }

    @Override
    protected void processMessage(Message msg) {
        super.processMessage(msg);
        switch (msg.what) {
            case GET_VACCINE_INFO_SUCCESS://获取疫苗信息成功
                hideLoading();
                // This is a single-record wrapper, unlike the list wrappers of the factory and
                // product codes. Its data goes to fillVaccineInfo, which returns early on null.
                AdultModelObjectBaseInfo<CheckUserHasXGInfo> vaccineInfo =
                        (AdultModelObjectBaseInfo<CheckUserHasXGInfo>) msg.obj;
                checkUserInfo = vaccineInfo.getData();
                fillVaccineInfo(checkUserInfo);
                break;

            case GET_VACCINE_INFO_FAILURE://获取疫苗信息失败
                showToast(((String) msg.obj));
                break;

            case GET_VACCINE_FACTORY_SUCCESS://生产厂家获取成功
                AdultModelBaseInfo<CheckUserHasXGInfo> factoryItem = (AdultModelBaseInfo<CheckUserHasXGInfo>) msg.obj;
                // The factory and product results open the same popup with different titles and
                // infoType values. The row picked there returns through onProductSelected.
                showProductPopup("选择生产厂家", factoryItem.getData(), "2");
                break;

            case GET_VACCINE_PRODUCT_FAILURE://疫苗制品获取失败
                showToast(((String) msg.obj));
                break;

            case GET_VACCINE_PRODUCT_SUCCESS://疫苗制品获取成功
                AdultModelBaseInfo<CheckUserHasXGInfo> productRecordItem = (AdultModelBaseInfo<CheckUserHasXGInfo>) msg.obj;
                showProductPopup("选择疫苗制品", productRecordItem.getData(), "1");
                break;

            case GET_VACCINE_FACTORY_FAILURE://生产厂家获取失败
                showToast(((String) msg.obj));
                break;

            default:
                break;
        }
    }

    //填充疫苗信息
    private void fillVaccineInfo(CheckUserHasXGInfo productInfo){
        // On the first load, a null record leaves the views empty and the button disabled.
        if(productInfo == null){
            return;
        }
        // A non-empty showMsg stops here. The message goes into the non-cancelable dialog, whose
        // dismissal returns to the home page, and the fields and button stay as they were.
        if(!TextUtils.isEmpty(productInfo.getShowMsg())){
            showErrorDialog(productInfo.getShowMsg());
            return;
        }

        productNo = productInfo.getProductNo();
        factoryNo = productInfo.getFactoryNo();
        vaccineCode = productInfo.getVaccineCode();
        bactId = productInfo.getBactId();
        if (!TextUtils.isEmpty(productInfo.getPreTime())){
            //有预约时间
            nextOrderDateLayout.setVisibility(View.VISIBLE);
            nextOrderDateText.setText(productInfo.getPreTime());
        } else {
            nextOrderDateLayout.setVisibility(View.GONE);
        }
        // The order matters, because updateProductInfo empties the manufacturer text and disables
        // the button. For example, with productName "A" and factoryName "B", the product shows A,
        // the manufacturer is cleared to the hint and then set to B, and the button is enabled
        // below.
        updateProductInfo(productInfo);
        updateFactoryInfo(productInfo);

        // The introduction field is used as a URL for the web view; when it is empty, the whole
        // container is hidden.
        vaccineIntroduce = productInfo.getVaccineIntroduce();
        if(!TextUtils.isEmpty(vaccineIntroduce)){
            introduceWebView.loadUrl(vaccineIntroduce);
            webViewContainer.setVisibility(View.VISIBLE);
        } else {
            webViewContainer.setVisibility(View.GONE);
        }

        nextOperationButton.setEnabled(true);
    }

    private void showErrorDialog(String msg) {
        // The dialog is built only when none exists, so messages arriving while one is open are
        // dropped. The dismiss listener resets forceExitDialog so that a later error can show
        // again.
        if (forceExitDialog == null) {
            forceExitDialog = new AdultDialog(this, R.style.adult_dialog);
            forceExitDialog.setContentLayout(R.layout.dialog_force_exit_layout);
            TextView tvTitle = (TextView) forceExitDialog.findViewById(R.id.tv_error_title);
            TextView tvReLogin = (TextView) forceExitDialog.findViewById(R.id.tv_relogin);
            tvTitle.setText(msg);
            tvReLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    forceExitDialog.dismiss();
                }
            });
            forceExitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    Intent intent = new Intent(XgVaccineOrderActivity.this, MainPageUIActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    forceExitDialog = null;
                }
            });
            // With back and outside touch disabled, the tv_relogin button is the only shown way to
            // dismiss the dialog, and every dismissal starts MainPageUIActivity.
            forceExitDialog.setCanceledOnTouchOutside(false);
            forceExitDialog.setCancelable(false);
            forceExitDialog.show();
        }
    }

    @Override
    public void onProductSelected(CheckUserHasXGInfo productInfo) {
        if(popupWindow != null && popupWindow.getPopupWindow().isShowing()){
            popupWindow.dismiss();
        }

        if(!TextUtils.isEmpty(productInfo.getProductNo())){
            productNo = productInfo.getProductNo();
            updateProductInfo(productInfo);//更新疫苗制品信息
        }

        if(!TextUtils.isEmpty(productInfo.getFactoryNo())){
            factoryNo = productInfo.getFactoryNo();
            updateFactoryInfo(productInfo);//更新生产厂家信息
        }

        // Unlike the two fields above, a row without an introduction hides the web view instead of
        // keeping the previous page.
        if(!TextUtils.isEmpty(productInfo.getVaccineIntroduce())){
            vaccineIntroduce = productInfo.getVaccineIntroduce();
            webViewContainer.setVisibility(View.VISIBLE);
            introduceWebView.loadUrl(vaccineIntroduce);
        } else {
            webViewContainer.setVisibility(View.GONE);
        }

        // For example, picking a product row that has a name but no factoryName empties the
        // manufacturer text in updateProductInfo. The check then fails, and the button stays
        // disabled until a manufacturer row is picked.
        if (!TextUtils.isEmpty(productNameText.getText()) && !TextUtils.isEmpty(factoryNameText.getText())){
            nextOperationButton.setEnabled(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //需要返回首页时不允许通过返回键返回
        if(needBackToHome && keyCode == KeyEvent.KEYCODE_BACK){
            // Returning true consumes the key before the default back handling. Other keys, and
            // back when needBackToHome is false, go to the superclass.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void updateProductInfo(CheckUserHasXGInfo productInfo){
        // A new product name invalidates the manufacturer: the manufacturer text is emptied so the
        // "请选择" hint shows with its selector icon, and the button is disabled. An empty product
        // name changes nothing.
        if(!TextUtils.isEmpty(productInfo.getProductName())){
            productNameText.setText(productInfo.getProductName());
            //生产厂家
            factoryNameText.setText("");
            factoryNameText.setHint("请选择");
            Drawable factoryDrawable = ContextCompat.getDrawable(this, R.drawable.icon_xg_product);
            // Bounds must be set before setCompoundDrawables, because, unlike
            // setCompoundDrawablesWithIntrinsicBounds, it does not size the drawable itself.
            factoryDrawable.setBounds(0, 0, factoryDrawable.getMinimumWidth(), factoryDrawable.getMinimumHeight());
            factoryNameText.setCompoundDrawables(null, null, factoryDrawable, null);
            factoryNameText.setCompoundDrawablePadding(5);
            nextOperationButton.setEnabled(false);
        }
    }

    private void updateFactoryInfo(CheckUserHasXGInfo productInfo){
        // Without a factory name, the text and icon are left as they were, which may be the
        // cleared hint state.
        if(!TextUtils.isEmpty(productInfo.getFactoryName())){
            factoryNameText.setText(productInfo.getFactoryName());
            //生产厂家
            Drawable factoryDrawable = ContextCompat.getDrawable(this, R.drawable.icon_xg_product);
            factoryDrawable.setBounds(0, 0, factoryDrawable.getMinimumWidth(), factoryDrawable.getMinimumHeight());
            factoryNameText.setCompoundDrawables(null, null, factoryDrawable, null);
            factoryNameText.setCompoundDrawablePadding(5);
        }
    }
}
