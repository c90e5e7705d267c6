// Stand-in for the web SDK's web view client base: hands links leaving the page to the CommonWebView's listener.
package com.renvozo.webview.core;

import android.net.Uri;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class CommonWebViewClient extends WebViewClient {

    /**
     * True keeps every link inside the web view without asking the listener.
     */
    protected boolean keepsAllLinks() {
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (keepsAllLinks() || url == null || !(webView instanceof CommonWebView)) {
            return false;
        }
        com.renvozo.webview.a.CommonWebViewListener listener = ((CommonWebView) webView).getCommonWebViewListener();
        if (listener == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (listener.onSchemeLink((CommonWebView) webView, uri)) {
            return true;
        }
        return listener.onExternalLink((CommonWebView) webView, uri);
    }
}
