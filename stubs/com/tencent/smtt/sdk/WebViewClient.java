// Stand-in for the third-party web SDK's WebViewClient: page load callbacks of a WebView.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

public class WebViewClient {

    /**
     * False lets the web view load the URL itself.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }
}
