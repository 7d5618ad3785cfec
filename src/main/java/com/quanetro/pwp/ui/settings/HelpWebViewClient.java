/*
 * Shows the help fragment's progress bar while a page loads and hides it when loading finishes,
 * reaching the bar through the fragment's field.
 */
package com.quanetro.pwp.ui.settings;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class HelpWebViewClient extends WebViewClient {

    /**
     * Each callback reads progressBar from this fragment at the moment the callback runs.
     */
    final HelpSettings fragment;

    HelpWebViewClient(HelpSettings fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        fragment.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        fragment.progressBar.setVisibility(View.VISIBLE);
    }
}
