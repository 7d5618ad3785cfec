package com.quanetro.pwp.ui.fragment;

import com.quanetro.pwp.ui.activity.DaggerActivity;

/**
 * Saves the pinned change by passing the card to addCard.
 */
class CardFragment$1$1 implements Runnable {

	final CardFragment$1 clickHandler;

	CardFragment$1$1( CardFragment$1 this0 ) {

		clickHandler = this0;
		
		return;
	}

	@Override
	public void run() {
		
		((DaggerActivity) clickHandler.owner.getActivity()).addCard( clickHandler.entry );
	}
}
