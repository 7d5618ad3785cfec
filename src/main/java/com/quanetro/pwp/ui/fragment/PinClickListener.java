/*
 * Click handler for the favorite star. It flips the card's pinned flag and redraws the star from
 * the new state. It then saves the card through the activity's runWithProgress, using a
 * SavePinnedTask that reads the card back from this listener.
 */
package com.quanetro.pwp.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import com.quanetro.pwp.card.Card;
import com.quanetro.pwp.ui.android.R;

class PinClickListener implements View.OnClickListener {

	final CardFragment owner;
	final Card         entry;
	final ImageView    favoriteIcon;
	
	PinClickListener( CardFragment owner, Card entry, ImageView favoriteImage ) {

		this.owner  = owner;
		this.entry  = entry;
		this.favoriteIcon = favoriteImage;
		
		return;
	}

	@Override
	public void onClick(View v) {

		// Update primary card metadata
		
		boolean selected = !entry.isPinned();

		entry.setPinned( selected );
		favoriteIcon.setImageResource( entry.isPinned() ? R.drawable.star_list_filled : R.drawable.star_list_border );
		
		// Save the card change through the main activity
		
		owner.getMainActivity().runWithProgress( new SavePinnedTask( this ) );

		return;
	}
}
