/*
 * Web view fragment for a single URL. newInstance stores the URL and a long-press-save flag as
 * arguments, and onCreate reads them back, using saved state after recreation. onCreateView loads
 * the URL once the base view is built. Title and close-button changes go to the host activity when
 * it implements Listener.
 */
package com.s10.camera.for_.galaxy.s10.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.webview.core.CommonWebView;

public class CommonWebviewFragment extends BaseWebviewFragment {

    public static final String TAG2 = "com.s10.camera.for.galaxy.s10.common.fragment.CommonWebviewFragment";

    private Listener listener;

    private String url;
    private boolean longPressSave;

    /**
     * The WEBVIEW_URL and LONG_PRESS_SAVE keys must match the ones read in onCreate and written in
     * onSaveInstanceState.
     */
    public static CommonWebviewFragment newInstance(String url, boolean longPressSave) {
        CommonWebviewFragment commonWebViewFragment = new CommonWebviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("WEBVIEW_URL", url);
        bundle.putBoolean("LONG_PRESS_SAVE", longPressSave);
        commonWebViewFragment.setArguments(bundle);
        return commonWebViewFragment;
    }

    @Override
    public void setCloseButtonVisible(boolean show) {
        super.setCloseButtonVisible(show);
        if (this.listener != null) {
            this.listener.onCloseButtonChanged(show);
        }
    }

    @Override
    public void onTitleReceived(String title) {
        if (this.listener != null) {
            this.listener.onTitleChanged(title);
        }
    }

    @Override
    public void showNetworkErrorLayout() {
        super.showNetworkErrorLayout();
    }

    /**
     * Loads only while the web view has no URL, so later calls after a page is showing do nothing;
     * the long-press flag is applied just before that first load, and an empty stored URL leaves
     * the view blank.
     */
    public void showContent() {
        CommonWebView mWebView = this.getWebView();
        if (mWebView != null) {
            if (TextUtils.isEmpty(mWebView.getUrl())) {
                mWebView.setIsCanSaveImageOnLongPress(this.longPressSave);
                Log.d(TAG2, "showContent loadUrl=" + this.url);
                if (!TextUtils.isEmpty(this.url)) {
                    mWebView.a(this.url);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that is not a Listener leaves listener null, so title and close-button events
            // are dropped; the cast failure is ignored.
            this.listener = (Listener) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments;
        // Without saved state, the values come from newInstance arguments, so getArguments() must
        // not be null; long-press saving defaults to true when the key is missing.
        if (savedInstanceState == null) {
            this.url = this.getArguments().getString("WEBVIEW_URL");
            arguments = this.getArguments();
        } else {
            this.url = savedInstanceState.getString("WEBVIEW_URL");
            arguments = savedInstanceState;
        }

        this.longPressSave = arguments.getBoolean("LONG_PRESS_SAVE", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after super.onCreateView has set the web view field that showContent needs.
        this.showContent();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore both values when the fragment is recreated.
        outState.putString("WEBVIEW_URL", this.url);
        outState.putBoolean("LONG_PRESS_SAVE", this.longPressSave);
    }

    public interface Listener {
        void onTitleChanged(String title);

        void onCloseButtonChanged(boolean show);
    }
}
