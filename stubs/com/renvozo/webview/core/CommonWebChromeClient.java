// Stand-in for the web SDK's chrome client base used by CommonWebView pages.
package com.renvozo.webview.core;

import com.tencent.smtt.sdk.WebChromeClient;

public class CommonWebChromeClient extends WebChromeClient {
}
