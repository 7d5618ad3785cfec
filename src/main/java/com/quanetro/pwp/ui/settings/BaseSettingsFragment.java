/*
 * Base for the settings screens. On tablets each screen's content is placed inside a card, and
 * adjustLayout then sets that card's margins from the shared spacing and status-bar values.
 * Subclasses call wrapForTablet from onCreateView, and adjustLayout runs after super.adjustLayout.
 */
package com.quanetro.pwp.ui.settings;

import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.ui.fragment.BaseFragment;
import com.quanetro.pwp.ui.fragment.SettingsListFragment;
import com.quanetro.pwp.util.AndroidUtils;

public abstract class BaseSettingsFragment   extends BaseFragment {
    
    
    /**
     * True only on a tablet while the activity's visible fragment is not a SettingsListFragment;
     * it gates the margin change in adjustLayout.
     */
    private boolean isTabletCardLayout() {
        if (!AndroidUtils.isTablet()) return false;
        if (getMainActivity().getVisibleFragment() instanceof SettingsListFragment) return false;
        return true;
    }
    
    /**
     * On a phone the content is returned unchanged. On a tablet the returned root is the inflated
     * frame, with the content added as a child of its CardView.
     */
    protected View wrapForTablet(LayoutInflater inflater, View content) {
        if (!AndroidUtils.isTablet()) return content;
        View wrapper = inflater.inflate(R.layout.setting_tablet_frame, null, false);
        CardView cardView = (CardView) wrapper.findViewById(R.id.setting_tablet_cardview);
        cardView.addView( content );
        
        return wrapper;
    }

    
    @Override
    public void adjustLayout() {
        super.adjustLayout();
        if (isTabletCardLayout()) {
            // The top margin takes the status-bar padding, the sides take the spacing, and the
            // existing bottom margin is kept.
            int spacing = AndroidUtils.getSpacingPx();
            int statusBar = AndroidUtils.getStatusBarPadding();
            View cardView = getMainActivity().findViewById(R.id.setting_tablet_cardview);
            ViewGroup.LayoutParams lp = cardView.getLayoutParams();
            // Margins are applied only when the card's layout params are RelativeLayout ones; any
            // other parent type leaves the card untouched.
            if (lp instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;
                rlp.setMargins(spacing, statusBar, spacing, rlp.bottomMargin);
                cardView.setLayoutParams( rlp );
            }
        }
    }
}
