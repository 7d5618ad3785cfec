/*
 * Shows a page from a URL inside a dialog, with a progress spinner centred over the page while it
 * loads and a close button. The WebView, a title text and the spinner are stacked in a
 * RelativeLayout, and ProgressWebViewClient shows or hides the spinner as pages start and finish.
 */
package com.quanetro.pwp.ui.fragment;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;

public class WebDialogFragment extends BaseDialogFragment
{

    /**
     * Fragments need a public no-argument constructor so that the system can recreate them.
     */
    public WebDialogFragment()
    {
    }

    public static WebDialogFragment createLicense(String url)
    {
        WebDialogFragment frag = new WebDialogFragment();
        frag.showWebPage(url);
        return frag;
    }

    private void showWebPage(String url)
    {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(DaggerActivity.getInstance(), R.style.MaterialDialog_Dark);
        RelativeLayout relativeLayout = new RelativeLayout(DaggerActivity.getInstance());

        WebView webView = new WebView(DaggerActivity.getInstance());
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Together with the wide viewport, this first shows pages zoomed out to fit the screen
        // width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

        TextView text = new TextView(DaggerActivity.getInstance());
        text.setText(DaggerActivity.getInstance().getString(R.string.license_agreement));
        text.setBackgroundColor(Color.WHITE);
        text.setTextColor(Color.WHITE);

        ProgressBar progressBar = new ProgressBar(DaggerActivity.getInstance());
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Children added later draw on top, so the progress bar sits over the page.
        relativeLayout.addView(text);
        relativeLayout.addView(webView);
        relativeLayout.addView(progressBar, layoutParams);

        webView.setWebViewClient(new ProgressWebViewClient(this, progressBar));
        builder.setView(relativeLayout);

        builder.setNegativeButton(R.string.str_close, new CloseClickListener(this));

        setDialog(builder.create());
    }
}
