/*
 * Wraps each WebViewClient handed to setWebViewClient, including the null that every constructor
 * passes, so page start, finish and load errors reach the listener first and then that client.
 * Whether a link is overridden is left to the given client alone, and the answer is false while no
 * client is set.
 */
package com.renvozo.webview.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Stand-in for the web SDK's web view: the system WebView plus the SDK-wide switches set at start
 * (soft id, test/log/developer flags). Page start, finish and errors go to the listener set with
 * setCommonWebViewListener, then to the page's own client.
 */
public class CommonWebView extends WebView {

    private static int softId;
    private static boolean forTest;
    private static boolean writeLog;
    private static boolean forDeveloper;

    private com.renvozo.webview.a.CommonWebViewListener listener;
    private boolean canDownloadApk;
    private boolean canSaveImageOnLongPress;

    public CommonWebView(Context context) {
        super(context);
        setWebViewClient(null);
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(null);
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWebViewClient(null);
    }

    public void setCommonWebViewListener(com.renvozo.webview.a.CommonWebViewListener listener) {
        this.listener = listener;
    }

    public com.renvozo.webview.a.CommonWebViewListener getCommonWebViewListener() {
        return listener;
    }

    public void setIsCanDownloadApk(boolean canDownloadApk) {
        this.canDownloadApk = canDownloadApk;
    }

    public void setIsCanSaveImageOnLongPress(boolean canSave) {
        this.canSaveImageOnLongPress = canSave;
    }

    /**
     * True: the page runs on the system web engine (the only one here).
     */
    public boolean g() {
        return true;
    }

    /**
     * Loads the URL.
     */
    public void a(String url) {
        loadUrl(url);
    }

    /**
     * Activity result for a chooser the web view opened; none is opened here.
     */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void setWebViewClient(final WebViewClient client) {
        super.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client != null && client.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (listener != null) {
                    listener.onPageStarted(view, url, favicon);
                }
                if (client != null) {
                    client.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) {
                    listener.onPageFinished(view, url);
                }
                if (client != null) {
                    client.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (listener != null) {
                    listener.onPageError(view, errorCode, description, failingUrl);
                }
                if (client != null) {
                    client.onReceivedError(view, errorCode, description, failingUrl);
                }
            }
        });
    }

    public static void setSoftId(int id) {
        softId = id;
    }

    public static void setIsForTest(boolean test) {
        forTest = test;
    }

    public static void setWriteLog(boolean log) {
        writeLog = log;
    }

    public static void setIsForDeveloper(boolean developer) {
        forDeveloper = developer;
    }

    public static int getSoftId() {
        return softId;
    }
}
