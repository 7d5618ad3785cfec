/*
 * Shows one card chosen by setCard: its title, pin star, tags, a row for each visible field that
 * has a non-empty value, and its notes. onCreateView inflates the layout and calls populateCard,
 * so setCard must be called first for anything to show. clearContent blanks the views and
 * populates again, and onConfigurationChanged calls it while this fragment is the current one.
 * Taps on the star go to PinClickListener. Each value row either gets links or copies its value
 * when clicked.
 */
package com.quanetro.pwp.ui.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetro.pwp.card.Card;
import com.quanetro.pwp.card.CardField;
import com.quanetro.pwp.model.Guid;
import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;

import java.util.ArrayList;

public class CardFragment extends BaseFragment implements CardHost {

	/**
	 * Layout inflated in onCreateView. Every view lookup in this class goes through it, so
	 * populateCard and clearContent need it set first.
	 */
	View rootView;
	/**
	 * Id of the card to show. populateCard looks it up through the activity on every call.
	 */
	Guid card;

	String  tag = "Card: ";

	
	
	/**
	 * Blanks the title, tags and notes before repopulating. populateCard sets them only when a
	 * card is found, and it leaves the notes text untouched when the notes are empty.
	 */
	@Override
	public void clearContent() {
		((TextView) rootView.findViewById(R.id.view_title)).setText("");

		((TextView) rootView.findViewById(R.id.view_categories)).setText("");

		((TextView) rootView.findViewById(R.id.view_notes)).setText("");

		((ImageView) rootView.findViewById(R.id.view_favorite)).setVisibility(View.INVISIBLE);

		((LinearLayout) rootView.findViewById(R.id.view_table)).removeAllViews();

		populateCard();
	}

	/**
	 * Only stores the id. The view changes on the next populateCard, for example through
	 * clearContent.
	 */
	public void setCard(Guid card) {
		
		this.card = card;
	}

	/**
	 * Removes the top margin of the title card
	 */
	@Override
	public void adjustLayout() {

		// Found among the activity's views rather than through rootView. The margin changes only
		// when the parent layout is a LinearLayout.
		View v = getMainActivity().findViewById(R.id.view_title_cardview);
		ViewGroup.LayoutParams l = v.getLayoutParams();
		
		if( l instanceof LinearLayout.LayoutParams ) {
			
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) l;

			params.setMargins( params.leftMargin, 0, params.rightMargin, params.bottomMargin );
			
			v.setLayoutParams( params );
		}
		
		return;
	}
	
	/**
	 * Overrides base menu management
	 */
	@Override
	public Integer getMenuId() {

		// Tablets get the split list menu; phones get the plain view menu.
		return ((DaggerActivity) getActivity()).isTablet() ? R.menu.tablet_listview_split
				: R.menu.view;
	}
	
	@Override
	public Guid getCurrentCard() {

		return card;
	}

	/**
	 * Left empty; this fragment redraws only through populateCard.
	 */
	@Override
	public void refresh() {
		return;
	}
	
	public void populateCard() {

		DaggerActivity activity = (DaggerActivity) getActivity();

		// No lookup happens when Guid.isZero is true. A null result leaves only the emptied field
		// table.
		Card e = Guid.isZero( card ) ? null : ((DaggerActivity) getActivity()).findCard(card);
		LinearLayout fields = (LinearLayout) rootView.findViewById(R.id.view_table);
		
		// Rows are rebuilt from scratch on each call, so repeated calls never stack duplicate
		// rows.
		fields.removeAllViews();

		if (e != null) {

			TextView t = (TextView) rootView.findViewById(R.id.view_title);
			t.setText(e.getTitle());

			// Favorite toggle
			
			ImageView front = (ImageView) rootView.findViewById(R.id.view_favorite);
			
			front.setVisibility(View.VISIBLE);
			front.setImageResource(e.isPinned() ? R.drawable.star_list_filled : R.drawable.star_list_border);
			front.setEnabled( true );

			// The listener keeps this card and this icon, so a tap can flip the pin and redraw the
			// star without repopulating.
			front.setOnClickListener( new PinClickListener( this, e, front ) );

			t = (TextView) rootView.findViewById(R.id.view_categories);
			t.setText( Card.describeTags( e ) );

			ArrayList<CardField> cf = e.getVisibleFields();
			
			LinearLayout table = (LinearLayout) rootView.findViewById(R.id.view_table);
			// Insert index for the next row. It counts only rows that were actually added, so
			// skipped empty values leave no gaps.
			int offset = 0;
			View v = null;

			for (int i = 0; i < cf.size(); i++) {

				CardField field = cf.get(i);
				
				// A field with an empty value gets no row.
				if( field.getValue().length() > 0 ) {
					
					LayoutInflater i1 = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
					v = i1.inflate(R.layout.view_field, null);
					t = (TextView) v.findViewById(R.id.view_field_title);
					t.setText(field.getLabel());
					
					// Caps the label at half the display width so the value keeps room.
					t.setMaxWidth( activity.getWindowManager().getDefaultDisplay().getWidth() / 2 );
					
					t = (TextView) v.findViewById(R.id.view_field_value);
					t.setText(field.getValue());

					// If hiding cards is enabled, mask the value of hidden fields

					if( field.getType() == 1 && activity.isHidingCardsEnabled() ) {

						// When hiding is enabled, type 1 values are shown masked, as a password.
						t.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}

					int type = field.getType();

					// Each setting pairs with one type: phone with 2, email with 4 and URL with 3.
					// When a pair matches, Linkify runs with all patterns; otherwise the value
					// copies on click. For example, a type 4 field with email linking off gets the
					// copy listener.
					if( (((DaggerActivity) getActivity()).isAutoLinkPhoneEnabled() && type == 2)
							|| (((DaggerActivity) getActivity()).isAutoLinkEmailEnabled() && type == 4)
							|| (((DaggerActivity) getActivity()).isAutoLinkUrlEnabled() &&  type == 3) ) {
						
						// Link the value when linking is enabled for this field type

	    				Linkify.addLinks( t, android.text.util.Linkify.ALL );
					} 
					
					else {
						
						// Otherwise copy the value on click
						
						t.setOnClickListener( new CopyFieldClickListener( this, field, activity ) );
					}
					
					if( v != null ) {
						
						table.addView(v, offset++);
					}
				}
			}
			
			// Hide the separator after the last field
			
			if( v != null ) {
				
				// v is the row inflated last, so only the final row loses its separator. With no
				// rows, nothing changes.
				v.findViewById(R.id.view_field_separator).setVisibility(View.GONE);
			}

			TextView notesText = (TextView) rootView.findViewById(R.id.view_notes);

			String notes = e.getNotes();

			// Empty notes leave the text as it was; the holder card is hidden instead.
			if( notes.length() > 0 ) {

				notesText.setText(notes);
			}
			
			View notesCard = rootView.findViewById( R.id.view_notes_holdercard );
			
			notesCard.setVisibility( notes.length() > 0 ? View.VISIBLE : View.GONE );
		}
		
		return;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// Rebuilds only when the activity's current fragment is a CardFragment.
		if( DaggerActivity.getInstance().getCurrentFragment() instanceof CardFragment ) {
			
			// Forcibly clear and refresh view content

			clearContent(); 
		}

		return;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Without a container, no view is created.
		if (container == null)
			return null;

		View v = null;

		// Inflated without a parent, and kept in rootView for later lookups.
		v = rootView = inflater.inflate(R.layout.view_fragment, null, false);

		populateCard();

		return v;
	}
	
}
