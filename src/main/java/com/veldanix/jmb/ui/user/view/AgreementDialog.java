/*
 * Shows a popup that cannot be cancelled by an outside tap or the back key; it displays an
 * agreement or other page in a WebView, with two buttons that report the user's choice through two
 * optional listener interfaces. Each instance holds at most one CommonDialog at a time: every show
 * method returns early while that field is set, and only dismiss() clears it. showAgreement loads
 * the fixed protocol URL. showUrlDialog either loads its argument as a URL or, when the instance
 * was built with requireRead, renders it as inline HTML behind a has-read checkbox. The shared
 * WebView client hides the loading overlay and routes link clicks out of the dialog, and the
 * chrome client copies page titles into the header.
 */
package com.veldanix.jmb.ui.user.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.user.model.AgreementInfo;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.ui.user.UserRegisterActivity;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.Base64Utils;
import com.veldanix.jmb.utils.WebViewProxy;

public class AgreementDialog {
    private final String tag = "UserAgreementDialog";
    private Context context;
    /**
     * These views are looked up again on each show call and are read by the WebView client and the
     * click listeners; hasReadLayout and hasReadCheckBox are bound only by showUrlDialog.
     */
    RelativeLayout loadingView;
    LinearLayout hasReadLayout;
    CheckBox hasReadCheckBox;
    TextView refundView;
    TextView agreeView;
    /**
     * Starts true and is set false only by showAgreement. From then on, for this instance, links
     * containing USER_PROTOCOL_PATH open in KnowledgeActivity instead of an external viewer.
     */
    private boolean knowledgeEnabled = true;
    private CommonDialog dialog;
    private Callback callback;
    private Callback2 callback2;
    /**
     * Set only by the two-argument constructor and false otherwise; it decides whether
     * showUrlDialog treats its argument as inline HTML with a read checkbox or as a URL.
     */
    private boolean requireRead;

    /**
     * Both listeners can be set at once; each button notifies Callback first, then Callback2.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The two setters are overloads told apart by parameter type, so passing a bare null literal
     * needs a cast to pick one.
     */
    public void setCallback(Callback2 callback2) {
        this.callback2 = callback2;
    }

    public AgreementDialog(Context context) {
        this.context = context;
        // Screen metrics are cached app-wide the first time any instance is built.
        // displayWidth holds the width and displayHeight the height, and 0 means not yet filled.
        // Later layouts use displayHeight / 2, so a 1920 px tall screen gives 960 px.
        if (AppDroid.getInstance().displayWidth == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            AppDroid.getInstance().displayWidth = screenWidth;
            AppDroid.getInstance().displayHeight = screenHeight;
        }
    }

    /**
     * Caches the screen size the same way as the one-argument constructor, and also stores
     * requireRead.
     */
    public AgreementDialog(Context context, boolean requireRead) {
        this.context = context;
        this.requireRead = requireRead;
        if (AppDroid.getInstance().displayWidth == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            AppDroid.getInstance().displayWidth = screenWidth;
            AppDroid.getInstance().displayHeight = screenHeight;
        }
    }

    /**
     * Does nothing while this instance already holds a dialog. Otherwise it always loads
     * USER_PROTOCOL_URL with type=2 appended, and the loading overlay stays visible until
     * onPageFinished hides it.
     */
    public void showAgreement(AgreementInfo agreementInfo) {
        if (dialog != null) {
            return;
        }
        // Must be set before any page loads, so that protocol links clicked inside this popup open
        // KnowledgeActivity.
        knowledgeEnabled = false;
        dialog = new CommonDialog(context, R.style.adult_dialog);
        dialog.setLayout(R.layout.dialog_user_agreement_layout);
        CommonWebView webView = dialog.findViewById(R.id.wv_agreement);
        TextView title = dialog.findViewById(R.id.webView_title);
        loadingView = dialog.findViewById(R.id.rl_loading_view);
        refundView = dialog.findViewById(R.id.tv_refund);
        agreeView = dialog.findViewById(R.id.tv_agree);
        loadingView.setVisibility(View.VISIBLE);
        agreeView.setEnabled(true);
        setupWebView(webView, title);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        layoutParams.height = AppDroid.getInstance().displayHeight / 2;
        webView.setLayoutParams(layoutParams);
        webView.loadUrl(AppConfig.USER_PROTOCOL_URL + "?type=2");
        // The refuse button does not dismiss the dialog; the listener decides what happens, for
        // example by calling dismiss().
        refundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onRefund();
                }
                if (callback2 != null) {
                    callback2.onCancel();
                }
            }
        });
        agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAgree();
                }
                // onAgree runs while the dialog is still visible and onConfirm after it is gone.
                // This dismiss leaves the field set, so later show calls on this instance return
                // at once until dismiss() is called.
                dialog.dismiss();
                if (callback2 != null) {
                    callback2.onConfirm();
                }
            }
        });
        // With both flags off, only the buttons or dismiss() can close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // If the context is not a live Activity, the dialog is built but never shown. The field
        // still stays set, so isShowing() is false while further show calls return early.
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Whether the argument is read as a URL or as HTML text depends on requireRead, not on whether
     * show or showContent was the caller.
     */
    public void showUrlDialog(final String url) {
        if (dialog != null) {
            return;
        }
        dialog = new CommonDialog(context, R.style.adult_dialog);
        dialog.setLayout(R.layout.dialog_user_agreement_layout);
        TextView title = dialog.findViewById(R.id.webView_title);
        CommonWebView webView = dialog.findViewById(R.id.wv_agreement);
        loadingView = dialog.findViewById(R.id.rl_loading_view);
        hasReadLayout = dialog.findViewById(R.id.ll_has_read);
        hasReadCheckBox = dialog.findViewById(R.id.cb_has_read);
        refundView = dialog.findViewById(R.id.tv_refund);
        agreeView = dialog.findViewById(R.id.tv_agree);
        // In read-required mode the checkbox row is shown and the loading overlay is hidden at
        // once. Inline HTML needs no fetch, and this path never installs the client whose
        // onPageFinished would hide the overlay.
        if (requireRead) {
            hasReadLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            refundView.setTypeface(Typeface.DEFAULT_BOLD);
            agreeView.setTypeface(Typeface.DEFAULT_BOLD);
            /*设置确定/取消按钮文字*/
            refundView.setText(context.getString(R.string.person_dialog_cancel));
            agreeView.setText(context.getString(R.string.person_dialog_confirm));
        } else {
            hasReadLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            refundView.setText("不同意");
            agreeView.setText("同意");
        }
        agreeView.setEnabled(true);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        // Only URL mode fixes the WebView at half the screen height; read-required mode keeps the
        // height from the layout, while the loading overlay below is always set to half.
        if (!requireRead) {
            layoutParams.height = AppDroid.getInstance().displayHeight / 2;
        }
        webView.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams loadingLayoutParams = (RelativeLayout.LayoutParams) loadingView.getLayoutParams();
        loadingLayoutParams.height = AppDroid.getInstance().displayHeight / 2;
        loadingView.setLayoutParams(loadingLayoutParams);
        if (requireRead) {
            // The text is Base64-encoded and passed to loadData with the "base64" encoding, so
            // characters such as '#' and '%' reach the page unchanged. The header gets a fixed
            // title because no WebChromeClient is installed on this path to supply one.
            webView.loadData(Base64Utils.encodeBase64(url), "text/html; charset=UTF-8", "base64");
            title.setText("申请注销金苗宝账户");
        } else {
            setupWebView(webView, title);
            webView.loadUrl(url);
        }

        refundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onRefund();
                }
                if (callback2 != null) {
                    callback2.onCancel();
                }
            }
        });
        // Tapping anywhere on the row flips the checkbox, so the box and its label act as one
        // target.
        hasReadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasReadCheckBox.isChecked()) {
                    hasReadCheckBox.setChecked(false);
                } else {
                    hasReadCheckBox.setChecked(true);
                }
            }
        });
        agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In read-required mode, an unchecked box blocks confirming: a toast appears, no
                // callback fires, and the dialog stays open.
                if (requireRead && !hasReadCheckBox.isChecked()) {
                    ((BasicActivity) context).showToast("请选择我已阅读");
                    return;
                }
                if (callback != null) {
                    callback.onAgree();
                }
                dialog.dismiss();
                if (callback2 != null) {
                    callback2.onConfirm();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    public void show(String url) {
        showUrlDialog(url);
    }

    public void showContent(String content) {
        showUrlDialog(content);
    }

    /**
     * Returns false before any show call, after dismiss(), and when the dialog was built but never
     * shown.
     */
    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * Clearing the field is what lets a later show call build a fresh dialog; with no dialog held,
     * the call does nothing.
     */
    public void dismiss() {
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
        dialog = null;
    }

    /**
     * close and dismissDialog are plain aliases of dismiss.
     */
    public void close() {
        dismiss();
    }

    public void dismissDialog() {
        dismiss();
    }

    /**
     * While the dialog is shown, the back key is held back: a button must close it.
     */
    public boolean handleBack() {
        return isShowing();
    }

    /**
     * Used only for URL pages: JavaScript is on, zoom is supported with no on-screen controls, the
     * client below handles links and loading, and the title client is bound to this dialog's
     * header. When WebViewProxy reports a proxy for the context, revertProxy is applied to this
     * WebView.
     */
    private void setupWebView(WebView webView, TextView title) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webView.setWebViewClient(new AgreementWebViewClient());
        webView.setWebChromeClient(new TitleWebChromeClient(title));
        if (WebViewProxy.isProxySet(context)) {
            WebViewProxy.revertProxy(webView, AppDroid.class.getName());
        }
    }

    public class AgreementWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!url.contains("http://") && !url.contains("https://")) {
                return false;
            }
            if (url.contains(AppConfig.USER_PROTOCOL_PATH) && !knowledgeEnabled) {
                Intent intent = new Intent(context, KnowledgeActivity.class);
                intent.putExtra("intent_url", url);
                // Only a UserRegisterActivity host adds the fixed title and the isNeedWebTitle
                // extras.
                if (context instanceof UserRegisterActivity) {
                    intent.putExtra("title", "用户协议");
                    intent.putExtra("isNeedWebTitle", true);
                }
                context.startActivity(intent);
            } else {
                try {
                    Intent intent;
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK lets the launch work from a non-Activity context. If no app can
                    // handle the URL, the exception is caught and returning false lets the WebView
                    // load it in place.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            // Returning true keeps the dialog's WebView on its current page, because the link was
            // handed to another activity.
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            // Hides the overlay on each finished page, including pages reached through links the
            // WebView loads itself.
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    }

    public class TitleWebChromeClient extends WebChromeClient {
        private TextView titleView;

        public TitleWebChromeClient(TextView textView) {
            this.titleView = textView;
        }

        @Override
        public void onProgressChanged(WebView webView, int newState) {
            super.onProgressChanged(webView, newState);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            // 设置 标题
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
        }
    }

    public interface Callback {
        void onAgree();

        void onRefund();
    }

    /**
     * onCancel: the left cancel (不同意) button was tapped; onConfirm: the right confirm (同意) one.
     */
    public interface Callback2 {
        void onCancel();

        void onConfirm();
    }
}
