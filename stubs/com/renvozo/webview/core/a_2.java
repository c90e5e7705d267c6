// Stand-in for the web SDK's web view client base: hands links leaving the page to the CommonWebView's listener.
package com.renvozo.webview.core;

import android.net.Uri;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class a_2 extends WebViewClient {

    /**
     * True keeps every link inside the web view without asking the listener.
     */
    protected boolean a() {
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (a() || url == null || !(webView instanceof CommonWebView)) {
            return false;
        }
        com.renvozo.webview.a.a_2 listener = ((CommonWebView) webView).getCommonWebViewListener();
        if (listener == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (listener.a((CommonWebView) webView, uri)) {
            return true;
        }
        return listener.b((CommonWebView) webView, uri);
    }
}
