/*
 * Hosts a web view inflated from common_webview_fragment and registers this fragment as its
 * listener, chrome client and URL client. A page start shows a cancelable loading dialog when a
 * network is available; a page finish or error dismisses it, and an error can also bring up the
 * network-error layout. Links given to onExternalLink load in the view when they start with
 * "file"; otherwise they open through an ACTION_VIEW intent. Subclasses change behaviour by
 * overriding hooks for zoom, loading, error page, title, close button and back navigation. On
 * destroy the view is paused, detached and destroyed.
 */
package com.s10.camera.for_.galaxy.s10.common.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.RelativeLayout;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.webview.core.CommonWebChromeClient;
import com.renvozo.webview.core.CommonWebView;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.framework.common.api.net.NetworkUtils;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppConfig;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.ScrollListenerWebView;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.LoadingDialog;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.ToastUtil;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 基础的webview类
 */

public class BaseWebviewFragment extends BaseFragment implements com.renvozo.webview.a.CommonWebViewListener {

    public static final String TAG = "com.s10.camera.for.galaxy.s10.common.fragment.BaseWebviewFragment";

    /**
     * Set in initWebView from the inflated layout; it is null before onCreateView, which is why
     * the lifecycle methods check it.
     */
    protected ScrollListenerWebView webView;
    public RelativeLayout networkErrorLayout;
    private boolean backNavigating = false;

    private LoadingDialog loadingDialog = null;

    private String title = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This local is the root layout, not the web view field; initWebView finds the web view
        // inside it.
        View webView =  inflater.inflate(R.layout.common_webview_fragment, container, false);
        this.initWebView(webView);
        networkErrorLayout = (RelativeLayout) webView.findViewById(R.id.ll_network_error);
        return webView;
    }

    @Override
    public void onDestroy(){
        // Order matters: pause first, then releaseWebView detaches it while the field is still
        // set, then destroy.
        if (this.webView != null) {
            this.webView.onPause();
            releaseWebView();
            this.webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Any loading dialog is dismissed on pause; the next onPageStarted shows it again.
        dismissLoadingDialog();
        if (this.webView != null) {
            this.webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.webView != null) {
            this.webView.onResume();
        }
    }

    protected boolean isZoomEnabled() {
        return true;
    }

    private void initWebView(View root) {
        this.webView = (ScrollListenerWebView) root.findViewById(R.id.webview);

        WebSettings webSettings = this.webView.getSettings();
        // Both zoom settings follow isZoomEnabled, which is read only here, when the view is
        // created.
        webSettings.setSupportZoom(this.isZoomEnabled());
        webSettings.setBuiltInZoomControls(this.isZoomEnabled());
        Debug.b(TAG, "is webView systemCore=" + this.webView.g());
        // APK downloads are allowed unless AppConfig disables them.
        this.webView.setIsCanDownloadApk(!AppConfig.isApkDownloadDisabled());
        this.webView.setIsCanSaveImageOnLongPress(true);
        this.webView.setCommonWebViewListener(this);

        CommonWebChromeClient webChromeClient = new CommonWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                BaseWebviewFragment.this.onTitleReceived(title);
            }
        };

        this.webView.setWebChromeClient(webChromeClient);
        this.webView.setWebViewClient(new UrlWebViewClient());
        // Long presses on the web view open this fragment's context menu.
        registerForContextMenu(this.webView);
    }

    @Override
    public boolean onOpenChooser(CommonWebView webView) {
        return false;
    }

    @Override
    public boolean onSchemeLink(CommonWebView webView, Uri uri) {
        return false;
    }

    protected boolean isLoadingEnabled() {
        return true;
    }

    /**
     * Returns early when the activity is gone or finishing, or when isLoadingEnabled is false. The
     * dialog is created once and reused, and it is shown only when the network check passes and it
     * is not already showing, so repeated page starts do not stack dialogs. Exceptions are logged
     * rather than thrown.
     */
    public void showLoadingDialog() {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        if (!this.isLoadingEnabled()) {
            return;
        }
        this.createLoadingDialog(true);
        try {
            if (NetworkUtils.isNetworkAvailable(BaseApplication.a())) {
                if (!this.loadingDialog.isShowing()) {
                    // Cancelable is set again on each show, overriding the value chosen when the
                    // dialog was created.
                    this.loadingDialog.setCancelable(true);
                    this.loadingDialog.show();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "showDialog", e);
        }
    }

    public void dismissLoadingDialog() {
        try {
            // Does nothing when no dialog was ever created; exceptions from dismiss are printed
            // and swallowed.
            if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createLoadingDialog(boolean isCancle) {
        // Only the first call builds the dialog for the current activity; later calls keep that
        // dialog along with its flags.
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(getActivity());
            this.loadingDialog.setCanceledOnTouchOutside(false);
            this.loadingDialog.setCancelable(isCancle);
        }
    }

    @Override
    public void onPageError(WebView webView, int errorCode, String description, String url) {
        dismissLoadingDialog();
        // When shouldShowErrorPage allows it, the page is cleared and the error layout shown;
        // goBackIfPossible hides the layout again.
        if (shouldShowErrorPage() && this.webView != null) {

            this.webView.clearView();
            showNetworkErrorLayout();
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        Log.d(TAG, "onPageStarted->url=" + url);

        showLoadingDialog();
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        try {
            Log.d(TAG, "onPageFinished url is " + url);
            dismissLoadingDialog();
            // The close button follows whether there is history to go back to; failures anywhere
            // in this block are logged.
            this.setCloseButtonVisible(this.webView.canGoBack());
            this.backNavigating = false;
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    @Override
    public boolean onExternalLink(CommonWebView webView, Uri uri) {
        return this.loadOrOpenUrl(uri);
    }

    /**
     * Always returns true, including for a null uri and on failure. A URL starting with "file"
     * loads in this web view; anything else goes to an ACTION_VIEW intent, so a local page stays
     * here while a web address goes to another app. If no app can take the intent, a toast is
     * shown.
     */
    public boolean loadOrOpenUrl(Uri uri) {
        if (uri == null) {
            return true;
        }
        try {
            String url = uri.toString();
            Log.d(TAG, ">>>gotoExternal url = " + url);
            if (!TextUtils.isEmpty(url) && url.startsWith("file")) {
                this.getWebView().loadUrl(url);
            } else {
                Uri u = Uri.parse(url);
                this.startActivity(new Intent(Intent.ACTION_VIEW, u));
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "", e);
            //无浏览器
            ToastUtil.showToast(this, this.getString(R.string.common_no_support_connect));
            return true;
        }
    }

    @Override
    public boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {

        // Reports the download as handled without starting one.
        return true;
    }

    /**
     * While history exists, this goes back and returns true; otherwise it returns false so the
     * caller can handle back itself. The error layout is hidden and onBeforeGoBack runs before
     * goBack; both webView and networkErrorLayout must be set, which happens in onCreateView.
     */
    public boolean goBackIfPossible() {
        this.backNavigating = true;
        if (this.webView.canGoBack()) {
            this.networkErrorLayout.setVisibility(View.GONE);
            this.onBeforeGoBack();
            this.webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    protected void onBeforeGoBack() {
    }

    public void setCloseButtonVisible(boolean show) {
        Debug.a(TAG, ">>>>showCloseBtn show=" + show);
    }

    public void onTitleReceived(String title) {

    }

    public void showNetworkErrorLayout() {
        this.networkErrorLayout.setVisibility(View.VISIBLE);
    }

    public void onGotoExternal(String url) {
        Debug.a(TAG, ">>>>onGotoExternal url=" + url);
    }

    public CommonWebView getWebView() {
        return webView;
    }

    public boolean shouldShowErrorPage() {
        return true;
    }

    /**
     * Passes each non-empty URL to onGotoExternal before handing the decision to the library
     * client; empty URLs return false and skip both steps.
     */
    private class UrlWebViewClient extends com.renvozo.webview.core.CommonWebViewClient {
        @Override
        protected boolean keepsAllLinks() {
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, final String url) {
            Log.d(TAG, ">>>shouldOverrideUrlLoading url = " + url);
            if (TextUtils.isEmpty(url)) {
                return false;
            }

            BaseWebviewFragment.this.onGotoExternal(url);
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded only once the web view exists.
        if (webView != null) {
            webView.a(requestCode, resultCode, data);
        }
    }
    /**
     * Removes the web view's children and detaches it from its parent, then clears the
     * accessibility manager's whole mAccessibilityStateChangeListeners list through reflection.
     * Any failure, such as that field being absent, throws before the list is touched and is
     * logged, so onDestroy still goes on to destroy the view.
     */
    private void releaseWebView() {
        try {
            webView.removeAllViews();
            ViewGroup parent = ((ViewGroup) webView.getParent());
            if (parent != null) {
                parent.removeView(webView);
            }
            AccessibilityManager accessibilityManager =
                    (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
            Field field =
                    accessibilityManager.getClass().getDeclaredField("mAccessibilityStateChangeListeners");
            if (field != null) {
                field.setAccessible(true);
                List list = (List) field.get(accessibilityManager);
                if (list != null) {
                    list.clear();
                }
            }
        } catch (Exception e) {
            Debug.c(e);
        }
    }
}
