package com.quanetro.pwp.ui.fragment;

import com.quanetro.pwp.ui.activity.DaggerActivity;

/**
 * Saves the pinned change by passing the card to saveCard.
 */
class SavePinnedTask implements Runnable {

	final PinClickListener clickHandler;

	SavePinnedTask( PinClickListener clickHandler ) {

		this.clickHandler = clickHandler;
		
		return;
	}

	@Override
	public void run() {
		
		((DaggerActivity) clickHandler.owner.getActivity()).saveCard( clickHandler.entry );
	}
}
