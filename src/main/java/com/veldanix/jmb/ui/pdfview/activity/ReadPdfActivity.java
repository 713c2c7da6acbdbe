/*
 * Displays a downloaded PDF and offers a bottom bar to share it, save its pages as album images,
 * send it to a cloud platform, or open print help. On creation it reads its options from the
 * Intent and requests storage permission. Once permission is granted, through onGranted or
 * onActivityResult, loadPdf starts PdfDownloader, and ResultHandler loads the result into the
 * PDFView and closes the loading view. The same ResultHandler also receives PdfRenderTask's
 * SAVE_SUCCESS and SAVE_FAILED. pdfPath is shared state: initData derives it from the share file
 * name, ResultHandler replaces it with the downloaded path, and sharing and image saving both read
 * it.
 */
package com.veldanix.jmb.ui.pdfview.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.permissions.PermissionHelper;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.children.logic.ChildrenLogic;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.ui.pdfview.download.PdfDownloader;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.DeviceUtils;
import com.veldanix.jmb.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ReadPdfActivity extends BasicActivity implements PermissionHelper.PermissionCallback {

    private PDFView pdfView;
    /**
     * Only a starting value; initData rebuilds it from shareFileName before anything reads it.
     */
    private String pdfPath = FileUtils.getExternalDir().getAbsolutePath() + "/jmb/download/rxjc.pdf";
    private ImageButton titleLeftButton2;
    private TextView titleRightButton2;
    private RelativeLayout bottomView;
    /**
     * Intent value; "1" makes the send-to-cloud and print-help entries visible.
     */
    private String isCanSend;
    /**
     * Falls back to the selected binder's person code when the Intent has none; it is passed with
     * the cloud send request.
     */
    private String childCode;
    private ChildrenLogic childrenLogic;
    private TextView shareText;
    private TextView saveBmpText;
    private TextView sendYptText;
    private TextView helpText;
    private TextView cancelText;
    private View bgView;
    /**
     * Set when a tap on the dimmed background starts hiding the bar and cleared when the hide
     * animation ends, so repeated taps start only one animation.
     */
    private boolean isAnimating = false;
    private ResultHandler resultHandler;
    private PermissionHelper permissionHelper;
    private boolean canSaveBmp = true;
    /** PDF 下载地址 */
    private String url = "";
    /**
     * Shown by loadPdf instead of starting a download when url is empty; defaults to the
     * data_error string.
     */
    private String emptyTips;
    /**
     * Codes that PdfRenderTask posts to resultHandler; ResultHandler tells them apart from the
     * download's code 200.
     */
    public static int SAVE_SUCCESS = 100;
    public static int SAVE_FAILED = 101;
    private String title2 = "";
    private String shareFileName;
    /**
     * When true, leaving through the title back button or the back key first sets RESULT_OK.
     */
    private boolean needSetResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_read_pdf_layout);
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initView() {
        // The logic object is bound to the base activity's handler and lifecycle; the
        // send-to-cloud entry uses it.
        childrenLogic = new ChildrenLogic();
        childrenLogic.bindHandler(getHandler(),getLifecycle());
    }

    private void initViews() {
        pdfView = (PDFView) findViewById(R.id.pdfView);
        titleLeftButton2 = findViewById(R.id.title_left_btn);
        titleRightButton2 = findViewById(R.id.title_right_btn);
        bottomView = findViewById(R.id.rl_bottom_view);
        bgView = findViewById(R.id.bg_view);
        shareText = findViewById(R.id.tv_share);
        saveBmpText = findViewById(R.id.tv_save_bmp);
        sendYptText = findViewById(R.id.tv_send_ypt);
        helpText = findViewById(R.id.tv_help);
        cancelText = findViewById(R.id.tv_cancel);

    }

    private void initData() {
        permissionHelper = new PermissionHelper(this);
        resultHandler = new ResultHandler();
        // titleRightButton is inherited from the base activity and is separate from the
        // titleRightButton2 field found in initViews; its visibility is set from url below.
        titleRightButton.setBackgroundResource(R.drawable.ic_more);
        isCanSend = getIntent().getStringExtra("is_can_send");
        childCode = getIntent().getStringExtra("child_code");
        title2 = getIntent().getStringExtra("rx_title");
        shareFileName = getIntent().getStringExtra("shareFileName");
        needSetResult = getIntent().getBooleanExtra("isNeedSetResult", false);
        // Defaults to true, so the save-to-album entry shows unless the caller turns it off.
        canSaveBmp = getIntent().getBooleanExtra("canSaveBmp", true);
        if (TextUtils.isEmpty(shareFileName)){
            shareFileName = "rxjc.pdf";
        }
        // With no shareFileName this ends in /jmb/download/rxjc.pdf, the same as the field's
        // starting value; the same name is passed to the downloader.
        pdfPath = FileUtils.getExternalDir().getAbsolutePath() + "/jmb/download/"+shareFileName;
        setTitleBar(true, title2, true);
        saveBmpText.setVisibility(canSaveBmp ? View.VISIBLE : View.GONE);

        if ("1".equals(isCanSend)){
            sendYptText.setVisibility(View.VISIBLE);
            helpText.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(childCode) && AppDroid.getInstance().loadSelectedBinder() != null) {
            childCode = AppDroid.getInstance().loadSelectedBinder().getPersonCode();
        }
        url = getIntent().getStringExtra("url");
        emptyTips = getIntent().getStringExtra("urlEmptyTips");
        if (TextUtils.isEmpty(emptyTips)){
            emptyTips = getString(R.string.data_error);
        }
        // INVISIBLE keeps the button's layout space but hides the entry to the bottom bar when
        // there is no download address.
        titleRightButton.setVisibility(TextUtils.isEmpty(url)?View.INVISIBLE:View.VISIBLE);

        // Runs before the permission request, so the loading view is closed ahead of the storage
        // tip.
        closeLoadingView();

        // Passing false lets the storage tip show when permission is missing; a grant leads to
        // onGranted and then loadPdf.
        requestStoragePermission(false);

    }

    /**
     * 请求存储权限
     */
    private void requestStoragePermission(boolean fromBottomBar) {
        // 没有存储权限且不是从底部栏触发时，先提示用户
        if (!permissionHelper.hasPermissions(PermissionHelper.PermissionGroups.STORAGE)){
            // Bottom-bar actions skip the tip, but the request below is still made.
            if (!fromBottomBar){
                showErrorTip("请先在设置中打开存储权限，再重试");
            }
        }
        // Issued in every case, including when permission is already held.
        permissionHelper.request(PermissionHelper.REQUEST_CODE_STORAGE, this);
    }

    /**
     * 下载pdf，完成后由ResultHandler加载到界面中
     */
    private void loadPdf() {
        // The loading view is closed by the PDFView load callback inside ResultHandler.
        showDefaultLoading();
        if (TextUtils.isEmpty(url)) {
            showErrorTip(emptyTips);
        } else {
            try {
                // resultHandler receives the download result; exceptions thrown while starting the
                // download are only printed.
                PdfDownloader.getInstance().download(url, resultHandler, shareFileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initListeners() {
        titleLeftButton2.setOnClickListener(this);
        titleRightButton2.setOnClickListener(this);
        shareText.setOnClickListener(this);
        saveBmpText.setOnClickListener(this);
        sendYptText.setOnClickListener(this);
        helpText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        // Returning true consumes every touch on the dimmed background, so nothing beneath reacts
        // while the bar is open; only a touch while the bar is visible and not already animating
        // starts the hide.
        bgView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isAnimating && bgView.getVisibility() == View.VISIBLE) {
                    isAnimating = true;
                    toggleBottomBar();
                }
                return true;
            }
        });
    }

    /**
     * 底部栏显示/隐藏动画，隐藏完成后重新设置状态栏的颜色
     */
    public void toggleBottomBar() {
        // bgView visibility is the open/closed flag: GONE means closed, so this branch slides the
        // bar in, and the else branch slides it out.
        if (bgView.getVisibility() == View.GONE){
            bottomView.setVisibility(View.VISIBLE);
            bgView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
            bottomView.startAnimation(animation);
        }else {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The views are hidden only when the slide-out ends, so the bar stays visible
                    // while it animates; clearing isAnimating here re-enables background taps.
                    bottomView.setVisibility(View.GONE);
                    bgView.setVisibility(View.GONE);
                    setStatusBarColor(getResources().getColor(R.color.blue));
                    isAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            bottomView.startAnimation(animation);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.loading_view://重新请求权限
                permissionHelper.request(PermissionHelper.REQUEST_CODE_STORAGE, this);
                break;
            case R.id.title_left_btn:
                // Same exit path as onBackPressed when the bar is closed.
                if (needSetResult)setResult(RESULT_OK, new Intent());
                finish();
                break;
            case R.id.title_right_btn://底部栏
                toggleBottomBar();
                break;
            case R.id.tv_cancel:
                toggleBottomBar();
                break;
            case R.id.tv_help://打印帮助
                Intent intent = new Intent(this, KnowledgeActivity.class);
                intent.putExtra("intent_url", AppConfig.getRxrtUrl());
                intent.putExtra("bg_diff", true);
                intent.putExtra("title", "打印帮助");
                startActivity(intent);
                break;
            case R.id.tv_save_bmp:
                toggleBottomBar();
                // The bar is closed first on both paths; without permission, the request runs with
                // the tip suppressed and the save does not start.
                if (!permissionHelper.hasPermissions(PermissionHelper.PermissionGroups.STORAGE)) {
                    requestStoragePermission(true);
                    return;
                }
                // Renders from pdfPath, which ResultHandler has replaced with the downloaded
                // file's path after a finished download; the outcome comes back as SAVE_SUCCESS or
                // SAVE_FAILED.
                new PdfRenderTask(this, resultHandler).execute(new String[]{pdfPath});
                break;
            case R.id.tv_send_ypt:
                toggleBottomBar();
                showProgress("正在发送到云平台，请稍后...");
                // The is_english extra is forwarded as-is, together with childCode and the user's
                // name.
                childrenLogic.requestChildEnglish(childCode, AppDroid.getInstance().getUserInfo().getName(), getIntent().getStringExtra("is_english"));
                break;
            case R.id.tv_share:
                toggleBottomBar();
                if (!permissionHelper.hasPermissions(PermissionHelper.PermissionGroups.STORAGE)) {
                    requestStoragePermission(true);
                    return;
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                File srcFile = new File(pdfPath);
                // The copy gets a 14-digit yyyyMMddHHmmss name, so each share sends its own
                // separately named file rather than the download itself.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                String filePath = FileUtils.getExternalDir().getAbsolutePath() + "/jmb/download/"+format.format(new Date())+".pdf";
                File newFile = new File(filePath);
                try {
                    FileUtils.copyFile(srcFile,newFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // DeviceUtils.getFileUri builds the URI for the copy; on Android N and above the
                // read grant added below lets the receiving app open it.
                shareIntent.putExtra(Intent.EXTRA_STREAM, DeviceUtils.getFileUri(this, newFile));
                shareIntent.setType("application/pdf");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0以上需授予临时读取权限
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                startActivity(Intent.createChooser(shareIntent, "分享"));
                break;
            default:
                break;
        }
    }

    @Override
    public void onGranted() {
        //有权限
        loadPdf();
    }

    @Override
    public void onDenied() {
        //无权限
        showErrorTip("文件下载失败，请返回重试");
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            // For both codes, the text from obj is shown when present, otherwise a fixed default.
            case 2184://发送成功
                showMessage(msg.obj != null ? msg.obj.toString() : "发送成功");
                break;
            case 2185://发送失败
                showMessage( msg.obj != null ? msg.obj.toString() : "发送失败");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rechecks storage permission after any returning activity, whatever the requestCode, and
        // downloads if permission is held.
        if (permissionHelper.hasPermissions(PermissionHelper.PermissionGroups.STORAGE)) {
            //有权限
            loadPdf();
        } else {
            //无权限
            showErrorTip("文件下载失败，请返回重试");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 200 is treated as a finished download whose obj is the file path; if that file
            // does not exist, the message is ignored without any tip.
            if (msg.what == 200) {
                pdfPath = msg.obj.toString();
                if (!new File(pdfPath).exists()){
                    return;
                }
                titleRightButton.setBackgroundResource(R.drawable.ic_more);
                try {
                    // Errors during loading arrive later in onError, while the catch covers
                    // exceptions thrown while setting up the load; the loading view closes only in
                    // loadComplete.
                    pdfView.fromFile(new File(pdfPath))
                            .enableAnnotationRendering(true)
                            .onError(new OnErrorListener() {
                                @Override
                                public void onError(Throwable t) {
                                    showErrorTip("打开文件失败");
                                    t.printStackTrace();
                                }
                            })
                            .onLoad(new OnLoadCompleteListener() {
                                @Override
                                public void loadComplete(int page) {
                                    closeLoadingView();
                                }
                            })
                            .load();
                } catch (Exception e) {
                    showErrorTip("打开文件失败");
                }

            } else if (msg.what == SAVE_SUCCESS){
                // The bitmap list carried in obj is not used here.
                showMessage("已保存到系统相册");
            } else if (msg.what == SAVE_FAILED){
                showMessage(msg.obj.toString());
            } else {
                // Any other code is treated as a failure whose obj carries the text to show.
                String errorText = msg.obj.toString();
                showErrorTip(errorText);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open bottom bar; only when the bar is closed does it set the
        // optional result and leave.
        if (bgView.getVisibility() == View.VISIBLE){
            toggleBottomBar();
        }else {
            if (needSetResult)setResult(RESULT_OK, new Intent());
            super.onBackPressed();
        }
    }
}
