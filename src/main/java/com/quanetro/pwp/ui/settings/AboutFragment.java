/*
 * Fills the about screen. Three platform links and two open-source attributions become tappable
 * HTML anchors built from string resources, and a version line is composed from the package info.
 * onCreateView inflates the layout and, on tablets, wraps it before populating it, while
 * clearContent repopulates the view that already exists.
 */
package com.quanetro.pwp.ui.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.ui.application.DaggerApplication;
import com.quanetro.pwp.util.AndroidUtils;

public class AboutFragment extends BaseSettingsFragment {

    private View populateAboutLinks(View frag) {

        DaggerActivity activity = DaggerActivity.getInstance();

        TextView windows = (TextView) frag.findViewById(R.id.about_screen_windows_link);
        // Both the href and the link text come from string resources. LinkMovementMethod is what
        // makes an anchor inside a TextView respond to taps.
        windows.setText(Html.fromHtml("<a href=\""+getActivity().getString(R.string.about_screen_windows_link)+"\">"+getActivity().getString(R.string.about_screen_windows_upsell)+"</a>"));
        windows.setMovementMethod(LinkMovementMethod.getInstance());

        TextView mac = (TextView) frag.findViewById(R.id.about_screen_mac_link);
        mac.setText(Html.fromHtml("<a href=\""+getActivity().getString(R.string.about_screen_mac_link)+"\">"+getActivity().getString(R.string.about_screen_mac_upsell)+"</a>"));
        mac.setMovementMethod(LinkMovementMethod.getInstance());

        TextView ios = (TextView) frag.findViewById(R.id.about_screen_ios_link);
        ios.setText(Html.fromHtml("<a href=\""+getActivity().getString(R.string.about_screen_ios_link)+"\">"+getActivity().getString(R.string.about_screen_ios_upsell)+"</a>"));
        ios.setMovementMethod(LinkMovementMethod.getInstance());

        TextView apacheAttribution = (TextView) frag.findViewById(R.id.about_screen_apache_attribution);
        // The attribution string is a format template whose single placeholder receives the
        // anchor, so the link sits inside the surrounding sentence.
        apacheAttribution.setText(Html.fromHtml(String.format(getActivity().getString(R.string.about_screen_opensource_apache),"<a href=\""+getActivity().getString(R.string.about_screen_opensource_link_apache_url)+"\">"+getActivity().getString(R.string.about_screen_opensource_link_apache_text)+"</a>")));
        apacheAttribution.setMovementMethod(LinkMovementMethod.getInstance());

        TextView googleAttribution = (TextView) frag.findViewById(R.id.about_screen_google_attribution);
        // This template takes two anchors, filled in order by the two format arguments.
        googleAttribution.setText(Html.fromHtml(String.format(getActivity().getString(R.string.about_screen_opensource_google),"<a href=\""+getActivity().getString(R.string.about_screen_opensource_link_google_url)+"\">"+getActivity().getString(R.string.about_screen_opensource_link_google_text)+"</a>","<a href=\""+getActivity().getString(R.string.about_screen_opensource_link_commons_url)+"\">"+getActivity().getString(R.string.about_screen_opensource_link_commons_text)+"</a>")));
        googleAttribution.setMovementMethod(LinkMovementMethod.getInstance());

        String version = activity.getResources().getString(R.string.about_screen_version);
        try {
            // Appends the version name and code to the label. For example, versionName 1.2 and
            // versionCode 34 add " 1.2 (34)". If the package cannot be found, the label stands
            // alone.
            version += " "+activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName
                    +" ("+activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode+")";
        } catch (PackageManager.NameNotFoundException ignore) {}

        TextView overrideVersion = (TextView) frag.findViewById(R.id.about_screen_version);
        overrideVersion.setText(version);

        // The build-type view gets replacement text only when the application's log level is 2;
        // otherwise it keeps the layout's text.
        if( DaggerApplication.getInstance().getLogLevel() == 2 ) {
            TextView buildType = (TextView) frag.findViewById(R.id.about_screen_build_type);
            buildType.setText(R.string.about_screen_build_type_amazon);
        }
        return frag;
    }

    @Override
    public void clearContent() {
        View frag = getView();
        // Rebuilds the texts of the current view in place rather than inflating a new one.
        populateAboutLinks(frag);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nowhere to show the screen, so no view is created.
        if( container == null ) {
            return null;
        }
        View frag = inflater.inflate(R.layout.about_screen_fragment, container, false);

        if( AndroidUtils.isTablet() ) {
            frag = wrapForTablet(inflater, frag);
        }

        return populateAboutLinks(frag);
    }

}
