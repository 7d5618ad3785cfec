/*
 * Shows a help page in a WebView whose address comes from a string resource. Pinch zoom is on
 * without on-screen controls, pages fit a wide viewport, and JavaScript is on. HelpWebViewClient
 * shows and hides the progress bar as each page starts and finishes loading. clearContent sets the
 * view up again and reloads the page.
 */
package com.quanetro.pwp.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.util.AndroidUtils;

public class HelpSettings extends BaseSettingsFragment {

    /**
     * Package-private so HelpWebViewClient can reach the progress bar directly.
     */
    ProgressBar progressBar;
    WebView webView;

    private View setupWebView(View root) {

        webView = (WebView) root.findViewById(R.id.help_web_view);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is set before loadUrl so that this first load reports its start and finish to
        // it.
        webView.setWebViewClient(new HelpWebViewClient(this));

        String url = root.getContext().getResources().getString(R.string.help_screen_link);

        webView.loadUrl(url);
        // loadUrl returns before the client's page callbacks run, so the bar is assigned before
        // they use it.
        progressBar = (ProgressBar) root.findViewById(R.id.help_progress_bar);

        return root;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) { return null; }

        View root = inflater.inflate(R.layout.setting_help, null, false);
        if (AndroidUtils.isTablet()) {
            root = wrapForTablet(inflater, root);
        }
        root = setupWebView(root);
        return root;
    }

    @Override
    public Integer getMenuId() {
        return R.menu.none;
    }

    @Override
    public void clearContent() {
        // Setting up again reloads the help page from the start in the same WebView.
        setupWebView(getView());
    }
}
