package com.quanetro.pwp.ui.fragment;

import com.quanetro.pwp.ui.activity.DaggerActivity;

/**
 * Saves the pinned change by passing the card to addCard.
 */
class SavePinnedTask implements Runnable {

	final PinClickListener clickHandler;

	SavePinnedTask( PinClickListener this0 ) {

		clickHandler = this0;
		
		return;
	}

	@Override
	public void run() {
		
		((DaggerActivity) clickHandler.owner.getActivity()).addCard( clickHandler.entry );
	}
}
