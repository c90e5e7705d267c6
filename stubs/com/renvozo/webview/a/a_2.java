// Stand-in for the web SDK's CommonWebView listener: page events and link handling reported to the page's owner.
package com.renvozo.webview.a;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.tencent.smtt.sdk.WebView;

public interface a_2 {

    /** Asked before the web view opens a chooser of its own; true = handled. */
    boolean a(CommonWebView webView);

    /** A link of the SDK's own scheme; true = handled. */
    boolean a(CommonWebView webView, Uri uri);

    /** A link leaving the page; true = handled by the owner. */
    boolean b(CommonWebView webView, Uri uri);

    /** Page load failed. */
    void a(WebView webView, int errorCode, String description, String failingUrl);

    /** Page load started. */
    void a(WebView webView, String url, Bitmap favicon);

    /** Page load finished. */
    void a(WebView webView, String url);

    /** A download was offered; true = handled. */
    boolean a(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);
}
