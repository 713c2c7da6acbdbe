/*
 * Shows a page in a WebView, loaded from the "intent_url" extra (passed through appendSessionId)
 * or from base64-encoded "load_data" HTML, with a title bar, bottom navigation, sharing,
 * collection and text-to-speech built around it. onCreate runs initViews, then initArguments, then
 * bindListeners; initArguments builds the title bar, then the JavaScript bridge, then the WebView,
 * because the WebView registers that bridge. After each finished page, a delayed HtmlParseTask
 * injects script that sends the page HTML and URL to the "local_obj" bridge. The bridge's result
 * listener then either starts the speech player or schedules another parse. urlStates and
 * parseCounts are shared by the navigation callbacks, the back handler, the parse task and the
 * bridge listener. Collection results come back from CollectionLogic as Messages handled in
 * dispatchMessage.
 */
package com.veldanix.jmb.ui.main.knowledge;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.ad.AdController;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicCommonActivity;
import com.veldanix.jmb.logic.binder.logic.BinderLogic;
import com.veldanix.jmb.logic.city.logic.AdConfigManager;
import com.veldanix.jmb.logic.city.model.AdvertInfo;
import com.veldanix.jmb.logic.city.model.CityConfigInfo;
import com.veldanix.jmb.logic.collection.logic.CollectionLogic;
import com.veldanix.jmb.logic.collection.model.CollectionInfo;
import com.veldanix.jmb.logic.healthknowledge.model.BrowserPhotoInfo;
import com.veldanix.jmb.ui.feedback.MineFeedbackActivity;
import com.veldanix.jmb.ui.jzkt.TbsReadFileActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.view.ShareDialog;
import com.veldanix.jmb.ui.mine.ui.BinderDetailActivity;
import com.veldanix.jmb.ui.pdfview.activity.ReadPdfActivity;
import com.veldanix.jmb.ui.user.UserLoginActivity;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.AppUtils;
import com.veldanix.jmb.utils.Base64Utils;
import com.veldanix.jmb.utils.StringUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoard;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：  用WebView展示知识详情，支持分享、收藏和语音播报。
 */
public class KnowledgeActivity extends BasicCommonActivity
        implements View.OnClickListener, DownloadListener {

    public static final String TAG2 = "KnowledgeActivity";
    private static final String HASH_SEPARATOR = "#";

    private BinderLogic binderLogic;
    private CollectionLogic collectionLogic;
    private InJavaScriptLocalObj jsBridge;

    private RelativeLayout containerLayout;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private ImageButton refreshButton;
    private ImageButton stopButton;
    private ProgressBar progressBar;
    private CardView cardView;

    private WebView webView;

    private RelativeLayout playView;
    private CheckBox playCheckBox;

    /**
     * Titles keyed by page URL, filled in onReceivedTitle and reapplied on every progress tick, so
     * going back in history shows that page's title again.
     */
    private Map<String, String> titleCache = new HashMap<>();
    private String funTypeId;
    /**
     * Set when the feedback or login screen is opened from the right title button; the next
     * onResume reloads the page, waits 1000 ms instead of 200 ms before webView.onResume, then
     * clears the flag.
     */
    private boolean reloadOnResume;
    /**
     * Request codes for onActivityResult: the first routes a picked file to filePathCallback, the
     * second makes the WebView reload after a PDF or binder screen returns.
     */
    private int fileChooseRequestCode = 1001;
    private int refreshRequestCode = 1002;

    private boolean needShare;

    /**
     * From the "from_jrkd_model" extra; it turns on the collection button, read-time reporting
     * around onResume and onPause, and pausing speech whenever the page navigates.
     */
    private boolean fromJrkdModel;

    private boolean needRightButton;

    /**
     * Mirrors the collection status last reported through dispatchMessage; toggleCollection uses
     * it to choose between cancelling and querying.
     */
    private boolean collected;

    private boolean showBottomBannerAd;
    private FrameLayout adContainer;
    private AdController adController;
    private CityConfigInfo.AdvertInfo bottomAdvert;
    /**
     * Value passed to audioPlayer.speak when playback starts from the beginning; set by startAudio
     * and cleared when going back.
     */
    private String audioUrl;
    /**
     * True between the player's onSpeechStart and its stop, finish or error callback; togglePlay
     * uses it to choose between resume and a fresh speak.
     */
    private boolean audioPlaying = false;
    private TextToSpeechPlayer audioPlayer;
    /**
     * Last state reported by the player callback, -1 before any report; onClick compares it to
     * TextToSpeechPlayer.STATE_LANG_UNSUPPORTED before trying to play.
     */
    private int playState = -1;
    private boolean fullScreen = false;

    KnowledgeChromeClient chromeClient = new KnowledgeChromeClient();
    /**
     * Callback held while the system file picker is open; onActivityResult answers it once, with
     * one Uri or with null, then clears it.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private String currentUrl;

    /**
     * From the "is_ymzs" extra; when true, only pages whose URL contains shotDetailPage are parsed
     * for speech, and the bridge is told to collect everything.
     */
    private boolean ymzsMode = false;
    private String shotDetailPage = "shotDetail.html";

    /**
     * The three steps must run in this order: initArguments reads views found by initViews, and
     * bindListeners attaches to views and the title button that are already set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_advert_layout);
        initViews();
        initArguments();
        bindListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Caches every view reference later steps use; the play control stays hidden until startAudio
     * finds something to read aloud.
     */
    @JavascriptInterface
    public void initViews() {
        containerLayout = findViewById(R.id.rl_container_view);
        leftButton = findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_rihgt);
        refreshButton = findViewById(R.id.btn_refresh);
        stopButton = findViewById(R.id.btn_stop);
        progressBar = findViewById(R.id.pb);
        cardView = findViewById(R.id.cardView);

        webView = findViewById(R.id.web_view);
        playView = findViewById(R.id.rl_play_view);
        playCheckBox = findViewById(R.id.cb_play);
        playView.setVisibility(View.GONE);
    }

    //5.0版本以上，h5调用js选择文件之后的处理
    private void openFileChooser() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        Intent chooser = Intent.createChooser(intent, "上传文件");
        startActivityForResult(chooser, fileChooseRequestCode);
    }

    /**
     * Turns the decoded JSON payload of a photo-browser link into a BrowserPhotoInfo through Gson.
     */
    private BrowserPhotoInfo parseBrowserPhotoInfo(String parameter) {
        //参数为空返回null
        if (TextUtils.isEmpty(parameter)) {
            return null;
        }
        //解析传递过来的参数
        Gson gson = new Gson();
        BrowserPhotoInfo browserPhotoInfo = gson.fromJson(parameter, BrowserPhotoInfo.class);
        return browserPhotoInfo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the share API first, so share callbacks still fire for results
        // that are not this activity's own.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == fileChooseRequestCode) {
            if (filePathCallback != null) {
                // A cancelled picker gives null data; null must still be delivered so the page's
                // file input can be used again.
                Uri result = (data == null) ? null : data.getData();
                if (result != null) {
                    Uri[] files = new Uri[]{result};
                    filePathCallback.onReceiveValue(files);
                } else {
                    filePathCallback.onReceiveValue(null);
                }

                filePathCallback = null;
            }
        } else if (requestCode == refreshRequestCode) {
            // Reloads so changes made in the PDF reader or binder detail screen show in the page.
            webView.reload();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed and sent to onBackPressed, so WebView history is
        // walked before the activity closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 根据传递过来的数据进行相关任务的初始化，比如根据类型初始化UI；或者初始化一些后台逻辑等等。
     */
    public void initArguments() {
        ymzsMode = getIntent().getBooleanExtra("is_ymzs", false);
        fullScreen = getIntent().getBooleanExtra("is_NeedFull", false);
        fromJrkdModel = getIntent().getBooleanExtra("from_jrkd_model", false);

        // Unless "is_NeedFull" is set, the content container gets 10 dp side margins.
        if (!fullScreen) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) containerLayout.getLayoutParams();
            layoutParams.setMargins(AppUtils.dpToPx(this, 10.0F), 0, AppUtils.dpToPx(this, 10.0F), 0);
            containerLayout.setLayoutParams(layoutParams);
        }
        // initJsBridge must come before initWebView, which registers the bridge object with the
        // WebView.
        initTitleBar();
        initJsBridge();
        initWebView();
    }

    /**
     * Runs on every onResume. The banner shows only if the "showBottomBannerAd" extra is true, an
     * advert config exists and its hlDetailShow is neither empty nor "0"; for example "1" shows it
     * and "0" hides it. The container and controller are created lazily on the first show; later
     * shows only make the container visible again.
     */
    private void showBottomAd() {
        showBottomBannerAd = getIntent().getBooleanExtra("showBottomBannerAd",
                false);
        if (!showBottomBannerAd) {
            return;
        }
        bottomAdvert = AdConfigManager.getInstance()
                .getAdvertInfo(6);
        if (bottomAdvert == null) {
            return;
        }
        String hlDetailShow = bottomAdvert.getHlDetailShow();
        if (!TextUtils.isEmpty(hlDetailShow) && !TextUtils.equals("0", hlDetailShow)) {
            if (adContainer == null) {
                adContainer = findViewById(R.id.ad_container);
                adController = new AdController();
            } else {
                adContainer.setVisibility(View.VISIBLE);
            }

            adController.showAd(this, adContainer, null);

        } else {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets up the title bar from intent extras and places the optional function button and the
     * play control.
     */
    private void initTitleBar() {
        needShare = getIntent().getBooleanExtra("isNeedShare", false);
        needRightButton = getIntent().getBooleanExtra("isNeedRightBtn", false);
        cardView.setRadius(AppUtils.dpToPx(this, 10.0F));
        // With a "title" extra, the right button shows the share icon when needShare is set;
        // without one, the default advert title string is used.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            if (needShare) {
                titleRightButton.setBackground(getResources().getDrawable(R.drawable.jzkt_share_icon));
                setTitleBar(true, getIntent().getStringExtra("title"), true);
            } else {
                setTitleBar(true, getIntent().getStringExtra("title"), false);
            }
            // Runs after the share branch, so the feedback mode wins: its text label replaces any
            // share icon set just above.
            if (needRightButton) {
                setTitleBar(true, getIntent().getStringExtra("title"), true);
                titleRightButton.setBackground(null);
                titleRightButton.setText("问题反馈");
            }

            boolean background_diff = getIntent().getBooleanExtra("bg_diff", false);
            // "bg_diff" drops the card's rounding, background and margins so the page fills the
            // screen edge to edge.
            if (background_diff) {
                cardView.setRadius(0);
                containerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
                containerLayout.setPadding(0, 0, 0, 0);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) containerLayout.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                containerLayout.setLayoutParams(layoutParams);
            }
        } else {
            if (needShare) {
                setTitleBar(true, R.string.title_advert, true);
                titleRightButton.setBackground(getResources().getDrawable(R.drawable.jzkt_share_icon));
            } else {
                setTitleBar(true, R.string.title_advert, false);
            }
        }

        // The title gets whatever width the two buttons and 40 dp leave; for example 1080 px
        // screen − 120 − 120 − 120 px (40 dp at 3x) = 720 px.
        titleText.setWidth(AppDroid.getInstance().screenWidth
                - AppUtils.getViewWidth(titleLeftButton)
                - AppUtils.getViewWidth(titleRightButton)
                - AppUtils.dpToPx(this, 40.0F));

        TextView goFun = findViewById(R.id.tv_go_fun);

        funTypeId = getIntent().getStringExtra("funTypeId");
        // With a funTypeId the function button shows and the play control sits 20 dp above the
        // bottom edge; without one it sits 60 dp up, taking the button's place.
        if (!TextUtils.isEmpty(funTypeId)) {
            goFun.setText(getIntent().getStringExtra("iconName"));
            goFun.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) playView.getLayoutParams()).setMargins(0, 0,
                    AppUtils.dpToPx(this, 10.0F), AppUtils.dpToPx(this, 20.0F));
            goFun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdvertInfo item = new AdvertInfo();
                    item.setBactId(getIntent().getStringExtra("bactId"));
                    item.setProductNo(getIntent().getStringExtra("productNo"));
                    openFunction(StringUtils.parseFunTypeId(funTypeId), null, null, true, item);
                }
            });
        } else {
            goFun.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) playView.getLayoutParams()).setMargins(0, 0, AppUtils.dpToPx(this, 10.0F), AppUtils.dpToPx(this, 60.0F));
        }
    }

    /**
     * The bridge is a lifecycle observer, so it follows this activity's lifecycle events.
     */
    private void initJsBridge() {
        jsBridge = new InJavaScriptLocalObj();
        getLifecycle().addObserver(jsBridge);
        jsBridge.setCollectAll(ymzsMode);
        jsBridge.setListener(new InJavaScriptLocalObj.ResultListener() {
            @Override
            public void onResult(String result) {
                String dxdzUrl = null;
                String audioUrl = null;
                if (!TextUtils.isEmpty(result) && result.contains("@local_obj@")) {
                    String[] results = result.split("@local_obj@");
                    dxdzUrl = results[0];
                    if (results.length > 1) {
                        audioUrl = results[1];
                    }
                }

                if (TextUtils.isEmpty(dxdzUrl)) {
                    return;
                }
                // Only pages recorded in urlStates are handled, and a page marked true (left with
                // back) is skipped, so late results cannot start speech for a page no longer
                // shown.
                Boolean urlVisited = urlStates.get(dxdzUrl);

                if (urlVisited == null) {
                    return;
                }

                if (urlStates != null && urlStates.size() > 0) {
                    boolean visited = urlStates.get(dxdzUrl);
                    if (visited) {
                        return;
                    }
                }

                // When text was found, the retry count is reset and speech set up. Otherwise the
                // page is parsed again one second later while fewer than 5 attempts have run;
                // after the fifth attempt the count is reset and retries stop.
                if (!TextUtils.isEmpty(audioUrl)) {
                    parseCounts.put(dxdzUrl, 0);
                    startAudio(audioUrl);
                } else {
                    if (parseCounts.get(dxdzUrl) != null) {
                        int count = parseCounts.get(dxdzUrl);
                        if (count < 5) {
                            scheduleHtmlParse(dxdzUrl);
                        } else {
                            parseCounts.put(dxdzUrl, 0);
                        }
                    }
                }
            }
        });
    }

    /**
     * JavaScript and DOM storage are enabled for the pages, the cache is bypassed, and media may
     * autoplay without a tap.
     */
    private void initWebView() {
        progressBar.setMax(100);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        // "local_obj" is the name the injected parse script calls as window.local_obj.showSource.
        webView.addJavascriptInterface(jsBridge, "local_obj");
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new KnowledgeWebViewClient());
        //允许混合内容加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        String fromWhere = getIntent().getStringExtra("from_where");
        // Any "from_where" value hides the back, forward, refresh and stop bar.
        if (!TextUtils.isEmpty(fromWhere)) {
            findViewById(R.id.webview_bottom_layout).setVisibility(View.GONE);
        }

        String intentUrl = getIntent().getStringExtra("intent_url");
        String nowIntentUrl = appendSessionId(intentUrl);
        // The loaded URL is kept as the right button's tag; the share click reads it from there.
        titleRightButton.setTag(nowIntentUrl);
        String loadData = getIntent().getStringExtra("load_data");
        if (!TextUtils.isEmpty(nowIntentUrl)) {
            // Marking the start URL unvisited lets bridge results for it through the listener's
            // urlStates check.
            urlStates.put(nowIntentUrl, false);
            webView.loadUrl(nowIntentUrl);
        } else if (!TextUtils.isEmpty(loadData)) {
            // The HTML is passed base64-encoded so WebView does not misread '#', '%' or non-ASCII
            // characters in it.
            webView.loadData(Base64Utils.encodeBase64(loadData), "text/html; charset=UTF-8", "base64");
        }
    }

    /**
     * Every click on these views and on the title right button goes to onClick, which dispatches
     * by view id.
     */
    public void bindListeners() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        webView.setDownloadListener(this);
        titleRightButton.setOnClickListener(this);
        playView.setOnClickListener(this);
    }


    /**
     * Decides for each navigation whether the page, another screen or an outside app handles it.
     */
    public class KnowledgeWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (fromJrkdModel) {
                stopAudioIfPlaying();
            }
            currentUrl = url;
            urlStates.put(url, false);
            if (url.contains("http://") || url.contains("https://")) {
                // An exact match clears the task back to the main screen.
                if ("http://com.veldanix.jmb/intent/success_survey".equals(url)) {
                    Intent intent = new Intent(KnowledgeActivity.this, MainPageUIActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (url.contains(AppConfig.CHILD_CHECK_PDF_URL)) {
                    currentUrl = url;
                    Intent intent = new Intent(KnowledgeActivity.this, ReadPdfActivity.class);
                    intent.putExtra("is_can_send", getIntent().getStringExtra("is_can_send"));
                    intent.putExtra("url", url);
                    intent.putExtra("isNeedSetResult", true);
                    intent.putExtra("rx_title", getIntent().getStringExtra("rx_title"));
                    // Started for a result with refreshRequestCode so the page reloads on return.
                    startActivityForResult(intent, refreshRequestCode);
                } else if (url.contains(AppConfig.CHILD_CHECK_EN_PDF_URL)) {
                    currentUrl = url;
                    Intent intent = new Intent(KnowledgeActivity.this, ReadPdfActivity.class);
                    intent.putExtra("is_can_send", getIntent().getStringExtra("is_can_send"));
                    intent.putExtra("is_english", "1");
                    intent.putExtra("url", url);
                    intent.putExtra("isNeedSetResult", true);
                    intent.putExtra("rx_title", getIntent().getStringExtra("rx_title"));
                    startActivityForResult(intent, refreshRequestCode);
                } else if (url.contains("?" + "com.veldanix.jmb")) {
                    String urll = url.split("com.veldanix.jmb")[0];
                    urll = urll.substring(0, urll.length() - 1);
                    Intent intent = new Intent(KnowledgeActivity.this, TbsReadFileActivity.class);
                    intent.putExtra("title", "详情");
                    intent.putExtra("intent_url", urll);
                    startActivity(intent);
                } else if (url.contains("http://com.veldanix.jmb/child/editChildInfo")) {
                    Intent intent = new Intent(KnowledgeActivity.this, BinderDetailActivity.class);
                    if (AppDroid.getInstance().loadSelectedBinder() != null)
                        intent.putExtra("personCode", AppDroid.getInstance().loadSelectedBinder().getPersonCode());
                    intent.putExtra("RxCheck", "KnowledgeActivity");
                    startActivityForResult(intent, refreshRequestCode);
                } else if (url.contains("webhost.example/?parameters=")) {
                    String[] parameterParts = url.split("webhost.example/\\?parameters=");
                    if (parameterParts.length < 2) {
                        return false;
                    }
                    String urll = parameterParts[1];
                    if (TextUtils.isEmpty(urll)) {
                        return false;
                    }
                    try {
                        // If decoding fails, the raw text is passed to the parser instead.
                        urll = URLDecoder.decode(urll, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    BrowserPhotoInfo browserPhotoInfo = parseBrowserPhotoInfo(urll);
                    if (browserPhotoInfo == null) {
                        return false;
                    }
                    Intent intent = new Intent(KnowledgeActivity.this, PhotoBrowserActivity.class);
                    intent.putExtra("browserPhotoInfo", parseBrowserPhotoInfo(urll));
                    KnowledgeActivity.this.startActivity(intent);
                } else if (isOwnHost(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!request.getUrl().toString().contains("http://") && !request.getUrl().toString().contains("https://")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    shouldOverrideUrlLoading(view, request.getUrl().toString());
                }
            } else {
                shouldOverrideUrlLoading(view, request.toString());
            }
            return true;
        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Deferring to the superclass keeps the default handling, which cancels the load.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                playView.setVisibility(View.GONE);
                if (ymzsMode) {
                    if (url.contains(shotDetailPage)) {
                        if (playView.getVisibility() == View.VISIBLE) {
                            playCheckBox.setChecked(false);
                        }
                        scheduleHtmlParse(url);
                    }
                } else {
                    if (playView.getVisibility() == View.VISIBLE) {
                        playCheckBox.setChecked(false);
                    }
                    scheduleHtmlParse(url);
                }
            }
        }
    }

    public class KnowledgeChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
                    refreshButton.setVisibility(View.GONE);
                    stopButton.setVisibility(View.VISIBLE);
                }
            }

            if (!TextUtils.isEmpty(titleCache.get(view.getUrl()))) {
                titleText.setText(titleCache.get(view.getUrl()));
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            String url = view.getUrl();
            boolean needWebTitle = getIntent().getBooleanExtra("isNeedWebTitle", false);
            boolean isTitleAsUrl = false;

            if (title.contains("http://") || title.contains("https://") || title.contains("html")) {
                isTitleAsUrl = true;
            }

            if ((!TextUtils.isEmpty(title) && !isTitleAsUrl && !title.contains("详情") && needWebTitle)
                    || (url.contains("shop.example"))) {
                if (!view.getUrl().contains(title)) {
                    titleText.setText(title);
                    titleCache.put(view.getUrl(), title);
                }
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            KnowledgeActivity.this.filePathCallback = filePathCallback;
            KnowledgeActivity.this.openFileChooser();
            return true;
        }
    }

    /**
     * Shows one toast per share outcome. An error message containing the app-not-installed text
     * gets its own toast; any other error gets the generic failure toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            showToast(getResources().getString(R.string.share_completed));
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            //未安装对应应用时的错误信息
            if (!TextUtils.isEmpty(throwable.getMessage()) && throwable.getMessage().contains("错误码：2008 错误信息：没有安装应用")) {
                showToast(getResources().getString(R.string.share_failed_uninstall));
            } else {
                showToast(getResources().getString(R.string.share_failed));
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            showToast(getResources().getString(R.string.share_canceled));
        }
    };

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
    }

    /**
     * 在底部显示分享面板
     */
    public void adjustShareBoard(Object object) {
        try {
            Class shareAction = Class.forName("com.umeng.socialize.ShareAction");
            Field field = shareAction.getDeclaredField("mShareBoard");
            field.setAccessible(true);
            ShareBoard shareboard = (ShareBoard) field.get(object);
            shareboard.setClippingEnabled(false);
            shareboard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, AppUtils.getNavigationBarHeight(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                webView.goBack();
                break;
            case R.id.btn_rihgt:
                webView.goForward();
                break;
            case R.id.btn_refresh:
                // Refresh loads the current URL again, which also goes through the WebViewClient.
                webView.loadUrl(webView.getUrl());
                break;
            case R.id.btn_stop:
                webView.stopLoading();
                break;
            case R.id.title_left_btn:
                onBackPressed();
                break;
            case R.id.title_right_btn:
                // In feedback mode the reload flag is set first, so the page reloads when the user
                // returns from the login or feedback screen.
                if (needRightButton) {
                    reloadOnResume = true;
                    if (!AppDroid.getInstance().isLoggedIn()) {
                        startActivity(new Intent(this, UserLoginActivity.class));
                        return;
                    }
                    startActivity(new Intent(this, MineFeedbackActivity.class));
                    return;
                }
                // The share description depends on the source extra: growth and default sources
                // get a prefix, and an empty insert-advert description falls back to a single
                // space.
                String content = " ";
                if (getIntent().getBooleanExtra("from_growth_model", false)) {
                    content = "成长指导-" + getIntent().getStringExtra("content");
                } else if (getIntent().getBooleanExtra("from_jrkd_model", false)) {
                    content = getIntent().getStringExtra("content");
                } else if (getIntent().getBooleanExtra("from_insert_advert", false)) {
                    content = getIntent().getStringExtra("content");
                    if (TextUtils.isEmpty(content)) {
                        content = " ";
                    }
                } else {
                    content = "家长课堂-" + getIntent().getStringExtra("content");
                }
                if (v.getTag() != null) {
                    openShareDialog(v.getTag().toString(), content);
                }
                break;
            case R.id.title_right_second_btn:
                // The collection button acts only for "from_jrkd_model" pages and requires login.
                if (!fromJrkdModel) {
                    break;
                }

                if (!AppDroid.getInstance().isLoggedIn()) {
                    startActivity(new Intent(this, UserLoginActivity.class));
                    return;
                }

                toggleCollection();
                break;
            case R.id.rl_play_view:
                // 1000：没有可用的语音引擎
                if (playState == TextToSpeechPlayer.STATE_LANG_UNSUPPORTED) {
                    audioPlayer.showNoEngineDialog();
                    return;
                }

                togglePlay();
                break;
            default:
                break;
        }
    }

    /**
     * Results come back as Messages in dispatchMessage, which updates collected and the button
     * icon; "1" is the type passed when cancelling.
     */
    private void toggleCollection() {
        String cityCode = getCityCode();
        String aspectId = getIntent().getStringExtra("aspectId");
        if (collected) {
            collectionLogic.cancelCollection(cityCode, aspectId, "1");
        } else {
            collectionLogic.queryCollectStatus(cityCode, aspectId);
        }
    }

    /**
     * Does nothing until startAudio has created a player. The checkbox is flipped first and its
     * new state decides the action: checked resumes speech that was already running or starts
     * speak from the beginning, unchecked pauses.
     */
    private void togglePlay() {
        if (audioPlayer == null) {
            return;
        }

        playCheckBox.toggle();
        if (playCheckBox.isChecked()) {
            if (audioPlaying) {
                audioPlayer.resume();
            } else {
                audioPlayer.speak(audioUrl);
            }
        } else {
            audioPlayer.pause();
        }
    }

    /**
     * Acts only while the box is checked and speech is running; it unchecks the box and pauses the
     * player.
     */
    private void stopAudioIfPlaying() {
        if (audioPlayer == null) {
            return;
        }

        if (playCheckBox.isChecked()) {
            if (audioPlaying) {
                playCheckBox.toggle();
                audioPlayer.pause();
            }
        }
    }

    /**
     * The title is "share_title" or else "title"; the thumbnail is "image_url" or else the bundled
     * logo; the link is built by StringUtils.buildShareUrl. Only WeChat, WeChat Moments and QQ are
     * offered, and outcomes go to shareListener.
     */
    private void openShareDialog(String url, String content) {
        if (getIntent() == null)
            return;
        String title = getIntent().getStringExtra("share_title");
        if (TextUtils.isEmpty(title)) {
            title = getIntent().getStringExtra("title");
        }
        String thumbUrl = getIntent().getStringExtra("image_url");

        UMImage umImage;
        if (TextUtils.isEmpty(thumbUrl)) {
            umImage = new UMImage(this, R.drawable.logo_share);
        } else {
            umImage = new UMImage(this, thumbUrl);
        }

        UMWeb umWeb = new UMWeb(StringUtils.buildShareUrl(url));
        umWeb.setTitle(title);
        umWeb.setThumb(umImage);
        umWeb.setDescription(content);
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.withMedia(umWeb)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ)
                .setCallback(shareListener);
        shareDialog.open();
    }

    /**
     * Both logic objects are bound to the activity handler and lifecycle, so their results arrive
     * as Messages in dispatchMessage.
     */
    @Override
    protected void initView() {
        super.initView();
        collectionLogic = new CollectionLogic();
        collectionLogic.attach(getHandler(), getLifecycle());

        binderLogic = new BinderLogic();
        binderLogic.attach(getHandler(), getLifecycle());
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);

        switch (msg.what) {
            case 2554:
                titleRightSecondButton.setVisibility(View.VISIBLE);
                CollectionInfo collectionInfo = (CollectionInfo) msg.obj;
                if (TextUtils.equals("1", collectionInfo.getIsCollect())) {
                    collected = true;
                    titleRightSecondButton.setBackground(getResources().getDrawable(R.drawable.ic_kd_collected));
                } else {
                    collected = false;
                    titleRightSecondButton.setBackground(getResources().getDrawable(R.drawable.ic_kd_uncollect));
                }
                break;
            case 2552:
                collected = true;
                LogicResult logicResult = (LogicResult) msg.obj;
                showToast(logicResult.getMessage());
                titleRightSecondButton.setBackground(getResources().getDrawable(R.drawable.ic_kd_collected));
                break;
            case 2560:
                collected = false;
                logicResult = (LogicResult) msg.obj;
                showToast(logicResult.getMessage());
                titleRightSecondButton.setBackground(getResources().getDrawable(R.drawable.ic_kd_uncollect));
                break;
            case 2561:
            case 2553:
                String errorMessage = (String) msg.obj;
                if (TextUtils.isEmpty(errorMessage)) {
                    showToast("操作失败");
                } else {
                    showToast(errorMessage);
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        handler2.removeCallbacksAndMessages(null);

        if (adController != null) {
            adController.release();
        }
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        decorView.removeAllViews();

        pauseAudio();
        removeAudio();

        if (audioPlayer != null) {
            audioPlayer.release();
        }

        webView.destroy();
        super.onDestroy();
    }

    /**
     * Returns null when no user info is stored, and that null goes straight to the collection
     * calls.
     */
    private String getCityCode() {
        String cityCode = null;
        if (AppDroid.getInstance().getUserInfo() != null) {
            cityCode = AppDroid.getInstance().getUserInfo().getCityCode();
        }

        return cityCode;
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (fromJrkdModel) {
            SecondTimer.getInstance().start();

            if (AppDroid.getInstance().isLoggedIn()) {
                String aspectId = getIntent().getStringExtra("aspectId");
                if (!TextUtils.isEmpty(aspectId)) {
                    collectionLogic.queryCollectInfo(getCityCode(), aspectId);
                }
            } else {
                titleRightSecondButton.setVisibility(View.VISIBLE);
                titleRightSecondButton.setBackground(getResources().getDrawable(R.drawable.ic_kd_uncollect));
            }
        }
        if (needRightButton && reloadOnResume) {
            webView.reload();
        }
        // webView.onResume runs after a delay: 1000 ms after a feedback reload, otherwise 200 ms.
        long delay = 200;
        if (needRightButton && reloadOnResume) {
            delay = 1000;
        }
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.onResume();
            }
        }, delay);

        // Cleared here so one return from feedback triggers only one reload.
        reloadOnResume = false;
        showBottomAd();

        if (AppDroid.getInstance().isLoggedIn()) {
            binderLogic.requestBinderList("1");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (fromJrkdModel) {
            String aspectId = getIntent().getStringExtra("aspectId");
            collectionLogic.reportReadTime(aspectId, String.valueOf(SecondTimer.getInstance().getSeconds()));
            SecondTimer.getInstance().reset();
        }

        pauseAudio();

        if (playCheckBox.isChecked()) {
            playCheckBox.setChecked(false);
        }

        if (audioPlayer != null) {
            audioPlayer.pause();
        }

        webView.onPause();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            String currentUrl = webView.getUrl();
            urlStates.put(currentUrl, true);

            if (audioPlaying) {
                audioPlaying = false;
            }

            audioUrl = null;

            playView.setVisibility(View.GONE);

            if (playCheckBox.isChecked()) {
                playCheckBox.setChecked(false);
            }

            if (audioPlayer != null) {
                audioPlayer.release();
            }

            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Main-thread handler used only for parse tasks, so onDestroy can cancel them all together.
     */
    private Handler handler2 = new Handler();
    /**
     * Page URL to visited flag: false when a page loads, true once it is left with back. The
     * bridge listener ignores URLs that are missing or true.
     */
    private Map<String, Boolean> urlStates = new HashMap<>();
    /**
     * Page URL to the number of parse injections run; HtmlParseTask raises it and the bridge
     * listener resets it to 0.
     */
    private Map<String, Integer> parseCounts = new HashMap<>();

    /**
     * Runs script against the page element with id 'aduio1'.
     */
    private void pauseAudio() {
        String js = "javascript:document.getElementById('aduio1').pause()";
        webView.loadUrl(js);
    }

    private void removeAudio() {
        String js = "javascript:document.getElementById('aduio1').remove()";
        webView.loadUrl(js);
    }

    /**
     * One parse attempt for one page, run through handler2; skipped if the activity is already
     * destroyed.
     */
    private class HtmlParseTask implements Runnable {
        private String pageUrl;

        public HtmlParseTask(String url) {
            pageUrl = url;
        }

        @Override
        public void run() {
            if (isDestroyed()) {
                return;
            }

            String jsStep1 = "var script = document.createElement('script');";
            String jsStep2 = jsStep1 + "script.type = 'text/javascript';";
            // Reads the markup of the html element and passes it, with the page URL, to the
            // bridge's showSource, which leads to the listener set up in initJsBridge.
            String js = jsStep2 + "var htmlContent = document.getElementsByTagName('html')[0].innerHTML;";
            // The URL is embedded as an escaped literal so quotes or backslashes in it cannot end
            // the string early.
            String new_script = js + "var parserUrl = " + toJsStringLiteral(pageUrl) + ";";
            new_script = new_script + "window.local_obj.showSource(htmlContent,parserUrl)";

            webView.loadUrl("javascript:" + new_script);

            int count = 0;
            if (parseCounts != null && parseCounts.get(pageUrl) != null) {
                count = parseCounts.get(pageUrl);
            }

            // The count is raised after each injection, whatever the result; the listener stops
            // retrying at 5.
            count++;
            parseCounts.put(pageUrl, count);
        }
    }

    private boolean isOwnHost(String url) {
        String startHost = Uri.parse(String.valueOf(getIntent().getStringExtra("intent_url"))).getHost();
        String host = Uri.parse(url).getHost();
        return startHost != null && startHost.equalsIgnoreCase(host);
    }

    private static String toJsStringLiteral(String value) {
        String text = String.valueOf(value);
        StringBuilder builder = new StringBuilder("'");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                builder.append(c);
            } else {
                String hex = Integer.toHexString(c);
                builder.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    builder.append('0');
                }
                builder.append(hex);
            }
        }
        builder.append("'");
        return builder.toString();
    }

    /**
     * The one-second delay gives page scripts time to build the content before its HTML is read.
     */
    private void scheduleHtmlParse(final String pageUrl) {
        handler2.postDelayed(new HtmlParseTask(pageUrl), 1000);
    }

    private void startAudio(final String url) {
        // Wrapped in runOnUiThread because it is called from the bridge listener and touches
        // views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audioUrl = url;

                if (!TextUtils.isEmpty(url)) {
                    playView.setVisibility(View.VISIBLE);
                } else {
                    playView.setVisibility(View.GONE);
                }

                // A new player is created on every call, and its callbacks keep playState,
                // audioPlaying and the checkbox in step with the engine; finishing or an error
                // unchecks the box.
                audioPlayer = new TextToSpeechPlayer(KnowledgeActivity.this);
                audioPlayer.setCallback(new TextToSpeechPlayer.TtsCallback() {
                    @Override
                    public void onStateChanged(int nowState) {
                        playState = nowState;
                    }

                    @Override
                    public void onSpeechStart() {
                        audioPlaying = true;
                    }

                    @Override
                    public void onSpeechStopped() {
                        audioPlaying = false;
                    }

                    @Override
                    public void onSpeechFinished() {
                        audioPlaying = false;

                        if (playCheckBox.isChecked()) {
                            playCheckBox.toggle();
                        }
                    }

                    @Override
                    public void onSpeechError() {
                        if (playCheckBox.isChecked()) {
                            playCheckBox.toggle();
                        }

                        audioPlaying = false;
                        showToast("播放出问题了，换一篇吧");
                    }
                });
                audioPlayer.initEngine(1.0f);
            }
        });
    }
}
