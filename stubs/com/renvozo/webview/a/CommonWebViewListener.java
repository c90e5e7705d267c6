// Stand-in for the web SDK's CommonWebView listener: page events and link handling reported to the page's owner.
package com.renvozo.webview.a;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.tencent.smtt.sdk.WebView;

public interface CommonWebViewListener {

    /** Asked before the web view opens a chooser of its own; true = handled. */
    boolean onOpenChooser(CommonWebView webView);

    /** A link of the SDK's own scheme; true = handled. */
    boolean onSchemeLink(CommonWebView webView, Uri uri);

    /** A link leaving the page; true = handled by the owner. */
    boolean onExternalLink(CommonWebView webView, Uri uri);

    /** Page load failed. */
    void onPageError(WebView webView, int errorCode, String description, String failingUrl);

    /** Page load started. */
    void onPageStarted(WebView webView, String url, Bitmap favicon);

    /** Page load finished. */
    void onPageFinished(WebView webView, String url);

    /** A download was offered; true = handled. */
    boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);
}
