package com.quanetro.pwp.ui.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Ties the dialog's progress bar to page loading: it is shown when a load starts and hidden when
 * the load finishes.
 */
class ProgressWebViewClient extends WebViewClient
{

    final WebDialogFragment host;

    final ProgressBar progressBar;

    ProgressWebViewClient(WebDialogFragment host, ProgressBar progressBar)
    {
        this.host = host;
        this.progressBar = progressBar;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        // When the page completes loading we hide the progress bar
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
        // When the page starts loading we show the progress bar
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The link is loaded here and true is returned, so followed links stay in this web view
     * instead of going to another app.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Loads the URL specified by the link the user clicked
        view.loadUrl(url);
        return true;
    }
}
